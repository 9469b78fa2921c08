import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {
   GameCanvas game;
   /**
    * There are 9 colours, indexed by key 0..8 and by cell value. Index 7 is white and 8 is black.
    */
   static final int[] palette = new int[]{16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0};
   static short[] lanes;
   public static final short bellX;
   private byte landedCount;
   private int hitMask;
   private short streak;
   private short bestStreak;
   private int satisfaction;
   String[] choices = new String[]{"Yes", "No"};
   private int bellTimer;
   int boardX;
   int choiceStep;
   int choiceTimer;
   int choiceDelay;
   int frame;
   int choiceIndex;
   boolean done;
   int[][] answerGrid;
   public byte keyCode;
   public byte activeCount;
   public int itemCount;
   public short[] itemX;
   public short[] itemY;
   static int[] bgLayer;
   public short bellLane;
   byte[] bitmapData = null;
   public byte idle;
   static int index2;
   int desX;
   String[] labels;
   String[] askTexts;
   int columnSums;
   int[] buffer;
   int[] valueTable;
   int curCol;
   int curRow;
   int lastY;
   byte answer;
   byte level;
   int cursorX;
   int cursorY;
   int fadeX;
   /**
    * For example, a 176 width gives (176-47)/2 = 64.
    */
   short sideMargin = (short)((GameCanvas.screenWidth - 40 - 7) / 2);
   int boardLeft;
   int boardTop;
   int boardWidth;
   int boardHeight;
   int cellHeight;
   int cellWidth;
   int imageId;
   int backBuffer;
   int jumpSpeed;
   int barHeight;
   int dropY;
   int dropSpeed;
   int counterD;
   int hitY;
   int hitW;
   int hitH;
   int ballScreenX;
   int ballY;
   int ballSpeed;
   int cursorW;
   int cursorH;
   int boxX;
   int boxY;
   int boxW;
   int boxH;
   int innerPad;
   int labelY;
   byte deltaX;
   byte deltaY;
   boolean cellDirty;
   boolean bonusDone;
   boolean boardDirty;
   int cellX;
   int cellY;
   byte comboStep;
   byte comboLimit;
   byte[] cells;
   static final int hitLineX;
   static final int dropX;
   static final int dropY2;
   byte animId;
   public byte[] answers;
   String[] songNames = new String[]{"\"School Bell\"", "\"Splash Splash\"", "\"Stone Bridge\"", "\"Same Same\"", "\"Butterfly\"", "\"With a Clenched Fist!\"", "\"Shoes\"", "\"Sweep Sweep\"", "\"Airplane\"", "\"Wild Rabbit\""};

   final void paintScene(Graphics g) {
      switch(GameCanvas.screenState) {
      case 0:
         this.drawDialog(g);
         return;
      case 1:
         // busy marks the one-time full repaint of a state. Later frames repaint only what
         // changed.
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.resetBounds();
            ScreenPainter.drawFullBackground(g);
            GameCanvas.busy = true;
         }

         // The full board is redrawn only when flagged. Otherwise only the moved cell and the hint
         // are refreshed.
         if (this.boardDirty) {
            this.paintCursor(GameCanvas.offscreenGraphics);
            this.paintBoard(GameCanvas.offscreenGraphics);
            this.boardDirty = false;
         }

         this.redrawCell(GameCanvas.offscreenGraphics);
         this.paintSelection(GameCanvas.offscreenGraphics);
         this.paintKeyHighlight(GameCanvas.offscreenGraphics);
         ScreenPainter.drawFullBackground(g);
         this.paintHint(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 2:
         if (!GameCanvas.busy) {
            ScreenPainter.resetBounds();
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            this.redrawCell(GameCanvas.offscreenGraphics);
            this.paintSelection(GameCanvas.offscreenGraphics);
            ScreenPainter.drawFullBackground(g);
            GameCanvas.busy = true;
         } else {
            ScreenPainter.setBoundsWithOrigin(this.imageId, this.backBuffer, this.jumpSpeed * 9, this.barHeight);
            ScreenPainter.drawFullBackground(g);
            this.paintHint(g);
            this.paintKeyHighlight(g);
         }

         this.paintSelection(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 3:
      case 4:
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.resetBounds();
            ScreenPainter.drawFullBackground(g);
            // bonusDone is set by resetCells. The board is repainted here once, then the flag
            // drops.
            if (this.bonusDone) {
               this.paintBoard(GameCanvas.offscreenGraphics);
               this.paintCursor(GameCanvas.offscreenGraphics);
               ScreenPainter.drawFullBackground(g);
               this.bonusDone = false;
            }

            this.paintKeyHighlight(g);
            GameCanvas.busy = true;
         } else {
            ScreenPainter.setBoundsWithOrigin(this.dropY, this.dropSpeed, 100, 20);
         }

         this.paintButtons(g);
         GameCanvas.drawIconLeft(g, 5, 5);
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[18], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
         return;
      case 6:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptYesNo(g);
         return;
      case 7:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptAlt(g);
         return;
      case 8:
         ScreenPainter.drawFullBackground(g);
         this.paintLockedMessage(g);
         return;
      case 9:
         ScreenPainter.drawFullBackground(g);
         this.paintPromptThree(g);
      default:
      }
   }

   private void computeLayout() {
      this.cellWidth = (GameCanvas.screenWidth - 40) / 14;
      this.cellHeight = (GameCanvas.screenHeight - 80) / 12;
      this.cellHeight = this.cellHeight > this.cellWidth ? this.cellWidth : this.cellHeight;
      this.cellWidth = this.cellHeight;
      // Cells are forced square by taking the smaller of the width and height fits. For example, a
      // 176x208 screen gives (176-40)/14 = 9 and (208-80)/12 = 10, so cells are 9, and the board
      // is 14*9+3 = 129 by 12*9+3 = 111.
      this.boardWidth = 14 * this.cellWidth + 3;
      this.boardHeight = 12 * this.cellHeight + 3;
      // The +20 pushes the board right of true centre. With the 176-wide example and a 129-wide
      // board, boardLeft = (176+20-129)/2 = 33.
      this.boardLeft = (GameCanvas.screenWidth + 20 - this.boardWidth) / 2;
      this.boardTop = 7;
      // Nine colour keys span the screen less 10 pixels. On a 176-wide screen each is (176-10)/9 =
      // 18 wide, and the leftover is split so imageId = 5+(176-162)/2 = 12.
      this.jumpSpeed = (GameCanvas.screenWidth - 10) / 9;
      this.barHeight = 11;
      this.imageId = 5 + (GameCanvas.screenWidth - this.jumpSpeed * 9) / 2;
      // The key bar sits 10 pixels below the board's bottom edge, measured from the fixed board
      // top of 7.
      this.backBuffer = 7 + this.boardHeight + 10;
      this.hitW = this.imageId + 3;
      this.hitH = this.backBuffer + this.barHeight + 1;
      this.ballScreenX = this.jumpSpeed - 1;
      this.dropY = GameCanvas.centerX - 40;
      this.dropSpeed = this.hitH + 13;
      this.counterD = GameCanvas.centerX;
      this.hitY = this.dropSpeed;
      // The preview box sits 26 pixels left of the board at the board's top. paintBoard writes one
      // pixel per cell into it, so it must be at least 14x12 inside its 16x14 outline.
      this.ballY = this.boardLeft - 26;
      this.ballSpeed = this.boardTop;
      this.cursorW = 16;
      this.cursorH = 14;
      this.boxX = 5;
      this.boxY = this.backBuffer - 2;
      this.boxW = GameCanvas.screenWidth - 10;
      this.boxH = this.barHeight + 33;
      this.innerPad = this.boxX + 2;
      this.labelY = this.hitH + 9;
   }

   /**
    * 7 indexes white (16777215) in palette. Resetting fills every cell white and flags the board
    * for a full repaint on the next state 3/4 paint.
    */
   private void resetCells() {
      for(int cell = 0; cell < this.cells.length; ++cell) {
         this.cells[cell] = 7;
      }

      this.bonusDone = true;
   }

   private void paintCursor(Graphics g) {
      ScreenPainter.drawColoredRectOutline(g, this.ballY, this.ballSpeed, this.cursorW, this.cursorH, 7171498);
      ScreenPainter.fillColoredRect(g, this.ballY + 1, this.ballSpeed + 1, this.cursorW - 2, this.cursorH - 2, 16777215);
   }

   private void paintKeyHighlight(Graphics g) {
      if (this.comboStep != this.comboLimit) {
         ScreenPainter.resetBounds();
         // palette has 9 entries (indices 0-8), so comboLimit must stay within 0..8.
         ScreenPainter.fillColoredRect(g, this.ballY + 1, this.boardTop + this.boardHeight - this.barHeight, this.jumpSpeed - 1, this.barHeight - 1, palette[this.comboLimit]);
      }

   }

   private void paintBoard(Graphics g) {
      ScreenPainter.drawColoredRectOutline(g, this.boardLeft, this.boardTop, this.boardWidth, this.boardHeight, 28159);
      ScreenPainter.setClipIfPositive(g, this.boardLeft + 1, this.boardTop + 1, this.boardWidth - 1, this.boardHeight - 1);
      ScreenPainter.drawColoredRectOutline(g, this.boardLeft, this.boardTop, this.boardWidth, this.boardHeight, 7274495);
      ScreenPainter.resetClip(g);
      int row;
      int col = row = 0;

      // each cell is drawn on the board and as one pixel in the preview next to it
      for(int cell = 0; cell < this.cells.length; ++cell) {
         // Cells are stored row-major, 14 per row: cell = row*14 + col.
         col = cell % 14;
         row = RandomUtil.divide(cell, 14);
         ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + row * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[cell]]);
         // The same colour goes to a single pixel in the preview box, one pixel per cell.
         ScreenPainter.fillColoredRect(g, this.ballY + 1 + col, this.ballSpeed + 1 + row, 1, 1, palette[this.cells[cell]]);
      }

      for(int line = 0; line * this.cellHeight < this.boardHeight; ++line) {
         ScreenPainter.drawColoredLine(g, this.boardLeft + 1, this.boardTop + 1 + line * this.cellHeight, this.boardLeft + this.boardWidth - 2, this.boardTop + 1 + line * this.cellHeight, 11983871);
      }

      for(int line = 0; line * this.cellWidth < this.boardWidth; ++line) {
         ScreenPainter.drawColoredLine(g, this.boardLeft + 1 + line * this.cellWidth, this.boardTop + 1, this.boardLeft + 1 + line * this.cellWidth, this.boardTop + this.boardHeight - 2, 11983871);
      }

      // The dirty bounds end on the preview pixel of the last cell drawn. For an empty cells array
      // that is the preview's top-left pixel.
      ScreenPainter.setBounds(this.ballY + 1 + col, this.ballSpeed + 1 + row, 1, 1);
   }

   private void paintSelection(Graphics g) {
      if (this.cellDirty) {
         // The selected cell is repainted on the board and in the preview, then cleared, so each
         // change is drawn once.
         ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + this.cellX * this.cellWidth, this.boardTop + 2 + this.cellY * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[this.cellX + this.cellY * 14]]);
         ScreenPainter.fillColoredRect(g, this.ballY + 1 + this.cellX, this.ballSpeed + 1 + this.cellY, 1, 1, palette[this.cells[this.cellX + this.cellY * 14]]);
         this.cellDirty = false;
      }

   }

   private void paintButtons(Graphics g) {
      GameCanvas.drawSlotFrame(g, this.dropY, this.dropSpeed, 0, 0, (byte)4, 2, GameCanvas.buttonFocus, GameCanvas.screenState == 3);
      GameCanvas.drawSlotFrame(g, this.counterD, this.hitY, 0, 0, (byte)5, 2, GameCanvas.buttonFocus, GameCanvas.screenState == 4);
   }

   private void paintKeys(Graphics g) {
      for(int key = 0; key < 9; ++key) {
         ScreenPainter.drawColoredRectOutline(g, this.imageId + key * this.jumpSpeed - key, this.backBuffer, this.jumpSpeed, this.barHeight, 18336);
         // Keys step by jumpSpeed-1 so neighbouring outlines share one pixel column. The fill is 2
         // smaller to stay inside the outline.
         ScreenPainter.fillColoredRect(g, this.imageId + key * (this.jumpSpeed - 1) + 1, this.backBuffer + 1, this.jumpSpeed - 2, this.barHeight - 2, palette[key]);
         ScreenPainter.drawImageSafe(g, GameCanvas.plantImages[key + 1], this.hitW + key * this.ballScreenX, this.hitH, 20);
      }

   }

   private void paintHint(Graphics g) {
      switch(GameCanvas.screenState) {
      case 1:
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[24], this.boardLeft + 1 + this.cellWidth / 2 + this.cellX * this.cellWidth, this.boardTop + this.cellHeight + this.cellY * this.cellHeight, 36);
         return;
      case 2:
         ScreenPainter.drawImageSafe(g, GameCanvas.buttonImages[24], this.imageId + this.jumpSpeed / 2 + (this.jumpSpeed - 1) * this.comboLimit, this.backBuffer + 1 + this.barHeight / 2, 36);
         return;
      default:
      }
   }

   private void paintPromptYesNo(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.getText(119), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 23, GameCanvas.centerY + 34, 0, 0, (byte)1, 2, true, this.choiceIndex == 0);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX + 3, GameCanvas.centerY + 34, 0, 0, (byte)2, 2, true, this.choiceIndex == 1);
   }

   private void paintPromptAlt(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.getText(120), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 23, GameCanvas.centerY + 34, 0, 0, (byte)1, 2, true, this.choiceIndex == 0);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX + 3, GameCanvas.centerY + 34, 0, 0, (byte)2, 2, true, this.choiceIndex == 1);
   }

   private void paintLockedMessage(Graphics g) {
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 50, GameCanvas.screenWidth - 2, 110, (byte)0);
      // The remaining amount is 10 minus attempts.
      ScreenPainter.drawText(g, (new StringBuffer()).append("The picture frame game can be played after acquiring 10 dollars from the fortune telling game. You still need ").append(10 - GameCanvas.attempts).append(" more dollars.").toString(), GameCanvas.centerX, GameCanvas.centerY - 33, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 35, 0, 0, (byte)0, 2, true, this.choiceIndex == 0);
   }

   private void paintPromptThree(Graphics g) {
      ScreenPainter.resetClip(g);
      ScreenPainter.resetBounds();
      GameCanvas.drawFrame(g, 1, GameCanvas.centerY - 40, GameCanvas.screenWidth - 2, 100, (byte)0);
      ScreenPainter.drawText(g, this.game.textTable.getText(121), GameCanvas.centerX, GameCanvas.centerY - 26, 17, 2);
      GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 40, 0, 0, (byte)0, 2, true, this.choiceIndex == 0);
   }

   private void redrawCell(Graphics g) {
      int col = this.cellX - this.deltaX;
      int row = this.cellY - this.deltaY;
      // This is how many cells the hint image (about 11 pixels) can cover, plus one. With 9-pixel
      // cells, 11/9+1 = 2 columns and 2 rows, so a 3x3 block is cleared.
      int spanCols = 11 / this.cellWidth + 1;
      int spanRows = 11 / this.cellHeight + 1;
      ScreenPainter.setClipIfPositive(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + (row - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      ScreenPainter.drawFullBackground(g);
      ScreenPainter.resetClip(g);
      // The previous cell sits deltaX/deltaY back from the current one. Those deltas are zeroed at
      // the end, so a second call repaints the current cell only.
      ScreenPainter.fillColoredRect(g, this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + row * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[row * 14 + col]]);
      int left = this.boardLeft + 2 + col * this.cellWidth;
      int top = this.boardTop + 2 + row * this.cellHeight;

      // repaint the cells covered by the hint image above the previous position
      for(int dx = 0; dx < spanCols + 1; ++dx) {
         for(int dy = 0; dy < spanRows + 1; ++dy) {
            // Cells outside the 14x12 grid are skipped, so the hint near an edge or the top row
            // never indexes past cells.
            if (col + dx >= 0 && col + dx < 14 && row - dy >= 0 && row - dy < 12) {
               ScreenPainter.fillColoredRect(g, left + dx * this.cellWidth, top + -dy * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1, palette[this.cells[(row - dy) * 14 + col + dx]]);
            }
         }
      }

      // The dirty area covers both the old and the new hint positions, so the flush repaints both.
      ScreenPainter.setBoundsWithOrigin(this.boardLeft + 2 + col * this.cellWidth, this.boardTop + 2 + (row - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      ScreenPainter.expandBoundsBy(this.boardLeft + 2 + this.cellX * this.cellWidth, this.boardTop + 2 + (this.cellY - spanRows) * this.cellHeight, (spanCols + 1) * this.cellWidth, (spanRows + 1) * this.cellHeight);
      this.deltaX = 0;
      this.deltaY = 0;
   }

   /**
    * The note arrays and answers must exist before setLevelParams and the state change, which may
    * use them.
    */
   final void startSession() {
      index2 = 0;
      this.game.stopSound();
      this.itemX = new short[20];
      this.itemY = new short[20];
      this.answers = new byte[3];
      this.setLevelParams(GameCanvas.cameraMode);
      this.setState((byte)0);
   }

   final void tick() {
      // Once the countdown goes negative, a note spawns on half of the ticks. The countdown then
      // restarts from keyCode.
      --this.itemCount;
      if (this.itemCount < 0 && RandomUtil.randomRange(1, 2) % 2 == 0) {
         this.spawnNote();
         this.itemCount = this.keyCode;
      }

   }

   private void spawnNote() {
      // At most itemX.length (20) notes are on screen. idle counts the notes of the song not yet
      // spawned.
      if (this.activeCount >= 0 && this.activeCount < this.itemX.length && this.idle > 0) {
         this.itemX[this.activeCount] = 10;
         // The lane is 0..3. Each lane is drawn 4 pixels below the previous one.
         this.itemY[this.activeCount] = (short)RandomUtil.randomRange(0, 3);
         ++this.activeCount;
         --this.idle;
      }
   }

   /**
    * Later notes shift left one slot so on-screen notes stay packed and in order.
    */
   private void removeNote(int index) {
      --this.activeCount;
      if (index >= 0) {
         while(index < this.activeCount) {
            this.itemX[index] = this.itemX[index + 1];
            this.itemY[index] = this.itemY[index + 1];
            ++index;
         }

         if (this.activeCount == 0 && this.idle == 0) {
            System.currentTimeMillis();
         }

      }
   }

   final void paintPhase(Graphics g) {
      switch(GameCanvas.screenState) {
      case 0:
         if (!GameCanvas.busy) {
            ScreenPainter.resetBounds();
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            this.paintScreen2(GameCanvas.offscreenGraphics);
            paintBackdrop(GameCanvas.offscreenGraphics);
            GameCanvas.drawStage(GameCanvas.offscreenGraphics);
            ScreenPainter.drawLinesPage(GameCanvas.offscreenGraphics, 0, -8, GameCanvas.cloudX, GameCanvas.cloudY);
            ScreenPainter.drawCommandList(GameCanvas.offscreenGraphics, 0, -8, layoutB);
            ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.effectImages2[10], hitLineX, GameCanvas.anchorY, 36);
            ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics, GameCanvas.effectImages2[11], dropX, dropY2, 36);
            paintFrame(GameCanvas.offscreenGraphics);
            ScreenPainter.drawFullBackground(g);
            this.game.drawMessage(g, (new StringBuffer()).append("This time ").append(this.songNames[this.animId]).append("!!").toString(), 0, 0, 80, 13649824, 16767231, 0);
            GameCanvas.busy = true;
            GameCanvas.setCoords(GameCanvas.anchorX, GameCanvas.anchorY);
         } else {
            GameCanvas.drawCursor(g);
            ScreenPainter.drawFullBackground(g);
            ScreenPainter.resetClip(g);
         }

         this.paintSprites(g);
         return;
      case 1:
         if (!GameCanvas.busy) {
            ScreenPainter.resetClip(g);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            ScreenPainter.setBoundsWithOrigin(5, GameCanvas.screenHeight - 5, GameCanvas.screenWidth - 10, 1);
            GameCanvas.busy = true;
         } else {
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            paintBackdrop(g);
            paintBlink(g);
         }

         this.paintSprites(g);

         for(int note = 0; note < this.activeCount; ++note) {
            // The note image depends on its lane (12 + lane), and the y position rises 4 pixels
            // per lane from the staff base.
            ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[12 + this.itemY[note]], this.itemX[note], (short)(GameCanvas.screenHeight - 7 - 16 - 8 + this.itemY[note] * 4), 24);
         }

         // The bell image alternates every 3 state ticks.
         if (GameCanvas.stateTimer % 6 < 3) {
            ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[2], bellX, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4, 20);
         } else {
            ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[3], bellX, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4, 20);
         }

         if (this.bellTimer <= 0) {
            return;
         } else {
            if (this.streak > 2) {
               this.paintMeter(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 32 - 8);
            }

            this.paintBellHit(g, this.hitMask);
            // The hit burst and answers show only for a hit (low four mask bits) during the first
            // frames of bellTimer.
            if (this.bellTimer > 5 && (this.hitMask & 15) != 0) {
               ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[4], bellX + 3, GameCanvas.screenHeight - 7 - 16 - 8 + this.bellLane * 4 + 2, 3);
               this.paintAnswers(g);
               return;
            }

            return;
         }
      case 2:
         if (!GameCanvas.busy) {
            ScreenPainter.setClipIfPositive(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            ScreenPainter.resetClip(g);
            ScreenPainter.setBoundsWithOrigin(GameCanvas.centerX - 40, GameCanvas.centerY - 50, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.drawFramedBox(g, GameCanvas.centerX - 50, GameCanvas.centerY - 60, 100, 120, (byte)1, "RESULTS!");
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Landed ").append(Integer.toString(this.landedCount)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 25, 60, 18, 16777215);
            // Missed is the notes counted in index2 less those landed.
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Missed ").append(Integer.toString(index2 - this.landedCount)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 5, 60, 18, 16777215);
            ScreenPainter.drawLabeledBox(g, (new StringBuffer()).append("Combo ").append(Integer.toString(this.bestStreak)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY + 15, 60, 18, 16777215);
            GameCanvas.busy = true;
         }

         GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 11, GameCanvas.centerY + 40, 25, 13, (byte)0, 2, this.done, true);
         return;
      case 3:
         if (!GameCanvas.busy) {
            ScreenPainter.setBoundsWithOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            ScreenPainter.drawBackgroundImage(g, 0, 0, 20);
            GameCanvas.drawFrame(g, 0, GameCanvas.centerY - 40, GameCanvas.screenWidth - 1, 90, (byte)0);
            // A negative satisfaction picks the consolation text instead of the points line.
            ScreenPainter.drawTextDirect(g, this.satisfaction < 0 ? "" : "Excellent!", GameCanvas.centerX, GameCanvas.centerY - 25, 17, 2);
            ScreenPainter.drawTextWithWidth(g, this.satisfaction < 0 ? "Maybe I'll sing the real song next time." : (new StringBuffer()).append("I earned ").append(Integer.toString(this.satisfaction)).append(" satisfaction points!").toString(), GameCanvas.centerX, this.satisfaction < 0 ? GameCanvas.centerY - 10 : GameCanvas.centerY - 6, 17, 1, GameCanvas.screenWidth - 20);
         }

         GameCanvas.drawSlotFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 25 + 2, 25, 13, (byte)0, 2, this.done, true);
         GameCanvas.busy = true;
      default:
      }
   }

   private void paintBellHit(Graphics g, int mask) {
      if ((mask & 15) != 0) {
         // The score pops up as bellTimer falls from 20, moving up one pixel per tick. A hit shows
         // +5 on the left and a miss shows -2 on the right.
         ScreenPainter.drawSignedNumber(g, 5, GameCanvas.centerX - 35, GameCanvas.screenHeight - 33 - 8 - (20 - this.bellTimer), 36, 1, 0);
      } else if ((mask & 240) != 0) {
         ScreenPainter.drawSignedNumber(g, -2, GameCanvas.screenWidth - 35, GameCanvas.screenHeight - 33 - 8 - (20 - this.bellTimer), 36, 1, 0);
      }

   }

   private static void paintFrame(Graphics g) {
      for(int line = 0; line < 5; ++line) {
         ScreenPainter.drawColoredLine(g, 5, GameCanvas.screenHeight - 31 - 8 + 8 + line * 4, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 31 - 8 + 8 + line * 4, 9408672);
      }

      ScreenPainter.fillColoredRect(g, GameCanvas.screenWidth - 7, GameCanvas.screenHeight - 31 - 8 + 8, 2, 16, 9408672);
      ScreenPainter.fillColoredRect(g, GameCanvas.screenWidth - 9, GameCanvas.screenHeight - 31 - 8 + 8, 1, 16, 9408672);
      ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[0], 5, GameCanvas.screenHeight - 31 - 8 + 8, 20);
   }

   private void paintAnswers(Graphics g) {
      for(int slot = 0; slot < this.answers.length; ++slot) {
         ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[this.answers[slot]], GameCanvas.anchorX + 10 * (slot + 1), GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.cameraMode], 17);
      }

   }

   private void randomizeAnswers() {
      for(int slot = 0; slot < this.answers.length; ++slot) {
         // Each answer is an effect image index in 5..9, drawn by paintAnswers.
         this.answers[slot] = (byte)RandomUtil.randomRange(5, 9);
      }

   }

   private static void paintBackdrop(Graphics g) {
      // blinking lights, skipped where the two images stand
      for(int x = -5; x < GameCanvas.screenWidth; x += 20) {
         if (x < hitLineX + 3 || x > hitLineX + 5) {
            if (x < dropX - 2 || x > dropX + 40) {
               ScreenPainter.fillColoredRect(g, x, GameCanvas.baseY2 - 5, 3, 3, GameCanvas.frameCounter % 6 > 3 ? 55551 : 16720127);
            }
         }

         if (x + 10 < hitLineX + 3 || x + 10 > hitLineX + 5) {
            if (x + 10 < dropX - 2 || x + 10 > dropX + 40) {
               ScreenPainter.fillColoredRect(g, x + 10, GameCanvas.baseY2 - 5, 3, 3, GameCanvas.frameCounter % 6 > 3 ? 16720127 : 55551);
            }
         }
      }

   }

   private static void paintBlink(Graphics g) {
      if (GameCanvas.frameCounter % 4 < 2) {
         ScreenPainter.drawImageSafe(g, GameCanvas.effectImages2[1], dropX + 12, dropY2 - 9, 36);
      }

   }

   private void pickSong() {
      this.animId = (byte)RandomUtil.randomRange(0, 9);
      this.bitmapData = null;
      byte[] songBytes = null;
      // Songs 0, 2, 3, 7, 8 and 9 have their data doubled, and the others are loaded once.
      if (this.animId != 0 && this.animId != 2 && this.animId != 3 && this.animId != 7 && this.animId != 8 && this.animId != 9) {
         this.bitmapData = GameCanvas.resourceLoader.readBytes((new StringBuffer()).append("/dat/song_").append(this.animId).toString());
      } else {
         // these songs are played twice in a row
         songBytes = GameCanvas.resourceLoader.readBytes((new StringBuffer()).append("/dat/song_").append(this.animId).toString());
         this.bitmapData = new byte[songBytes.length * 2];
         System.arraycopy(songBytes, 0, this.bitmapData, 0, songBytes.length);
         System.arraycopy(songBytes, 0, this.bitmapData, songBytes.length, songBytes.length);
      }

      // The data length, stored as a byte, sets how many notes the round will spawn.
      this.idle = (byte)this.bitmapData.length;
   }

   static {
      // These depend on GameCanvas screen sizes, so those must be set before this class is first
      // used.
      bellX = (short)(GameCanvas.screenWidth - 20);
      hitLineX = GameCanvas.centerX - 35;
      dropX = GameCanvas.centerX + 20;
      dropY2 = GameCanvas.baseY2 + 15;
   }
}
