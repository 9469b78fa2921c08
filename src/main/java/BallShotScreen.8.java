import javax.microedition.lcdui.Graphics;

public final class BallShotScreen {
    GameCanvas game;

    // Layout
    private int boardOffsetX; // Board left edge
    private int boardOffsetY; // Board top edge
    short startX = (short)((int)(GameCanvas.screenWidth - 40 - 7) / 2);
    int originX;
    int boardHeight2;
    static int[] frameSlots;
    static int[] icons;
    String[] labels;
    int lastY;
    byte level;

    short[] penalties = new short[]{30, 20, 10};

    boolean hintShown;
    String[] choices = new String[]{"Yes", "No"};
    int boardX;
    int boardY;
    int choiceStep;
    int choiceTimer;
    int choiceDelay;
    int frame;
    boolean done;
    int[][] maze; // Per-cell wall, visit and marker bits
    int[] columnSums; // Carving stack: packed column, row and direction
    int[] buffer; // Solver stack: packed column, row and direction
    int curCol;
    int curRow;
    int fieldHeight; // Solver column
    int gridH; // Solver row
    int fadeX; // Last solver snapshot (column << 16 | row << 8 | direction)
    int active; // Cell width
    int cellH; // Cell height
    int fadeH; // Board size in cells
    int exitCol;
    int exitRow;
    int flashTimer; // Carving stack index
    int flashLimit; // Solver stack index
    byte pendingDir;
    byte fadeLevel;
    byte moveDir;
    byte mode;
    boolean firstMove;
    boolean hasHit;
    int dirBits; // Direction chosen by the carver
    int boardTop;
    int boardHeight;
    int jumpSpeed;
    int barHeight;
    int ballY;
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    int innerPad;
    int labelY;
    static byte[] saveBuffer;
    byte[] cells;

    static void drawIcon(Graphics graphics, int x, int y){
        ScreenPainter.fillColoredRect(graphics, x, y + 20, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 9, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 8, y + 15, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 21, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 18, y + 15, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 12, 1, 3, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 10, y + 15, 3, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 14, y + 15, 3, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 13, y + 16, 1, 3, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 28, y, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 27, y + 1, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 29, y + 1, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 28, y + 2, 1, 1, 16777215);
        ScreenPainter.fillColoredRect(graphics, x + 27, y + 25, 1, 1, 16777215);
    }
    private void setupBoard(int size){
        GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 20);
        curCol = 0; curRow = 0; fadeX = 0; gridH = 0; fieldHeight=0; active=0; cellH=0; fadeH=0; exitCol = 0; exitRow = 0;
        // -1 marks the solver stack as empty; pushSnapshot pre-increments before it writes.
        flashTimer=0;flashLimit=-1;
        pendingDir=0; fadeLevel=0;
        fadeH = size;
        firstMove=true;
        maze = null; columnSums = null; buffer=null;maze = new int[fadeH][fadeH];
        for (int i = 0; i < maze.length; i++) { for (int j = 0; j < maze[0].length; j++) {  
                maze[i][j] = 0; }
        }
        columnSums = new int[fadeH * fadeH];
        for (int i = 0; i < columnSums.length; i++) {
            columnSums[i] = 0;
        }
        buffer = new int[fadeH * fadeH];
        for (int i = 0; i < buffer.length; i++) {  buffer[i] = 0;  }
        Math.min(GameCanvas.screenWidth, GameCanvas.screenHeight - 20);
        // One pixel is subtracted so the closing east and south lines stay on screen, e.g. width
        // 176 and size 8 gives 175/8 = 21-pixel cells.
        active = (GameCanvas.screenWidth - 1) / size;
        // The bottom 20 pixels are kept free of the board, as with the same margin in
        // boardOffsetY.
        cellH = (GameCanvas.screenHeight - 20 - 1) / size;
        boardOffsetX = (GameCanvas.screenWidth - active * fadeH) / 2;
        boardOffsetY = (GameCanvas.screenHeight - 20 - cellH * fadeH) / 2;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) { maze[x][y] = 0; }
        }
        // Outer walls
        for (int i = 0; i < size; i++) {
            maze[i][0] |= 0x8000;         // Top wall
            maze[i][size - 1] |= 0x2000;  // Bottom wall
            maze[size - 1][i] |= 0x4000;  // Right wall
            maze[0][i] |= 0x1000;         // Left wall
        }
        // The start row goes into the left column and the exit into the right column; both are
        // inclusive random picks in 0..size-1.
        int startRow = RandomUtil.randomBetween(0, size - 1); // Random start, exit positions
        maze[0][startRow] |= 0x0002;  // Start marker in the left column
        // 0x0400 is counted as an entry bit, so the carver treats the start cell as already
        // visited.
        maze[0][startRow]|=0x0400; 
        curCol=0;fieldHeight=0; curRow = startRow;gridH=startRow;
        flashTimer = 0;
        int endRow = size - 1;
        int endCol = RandomUtil.randomBetween(0, size - 1);
        maze[endRow][endCol] |= 0x0001;  // Exit marker in the right column
        maze[endRow][endCol] |= 0x0010; 
        // exitCol holds the column index size-1 and exitRow the random row, matching how the exit
        // is drawn.
        exitCol = endRow;
        exitRow = endCol;           
    }
    final void begin2(){
        setupBoard(GameCanvas.cameraMode);
        setState((byte) 0);
    }
    private int pickDirection() {
        // Closes walls towards already visited neighbours and collects the unvisited ones
        int[] dirs={0,0,0};
        int numUnvisited=0;
        // North side is open only when none of the north wall (0x8000), north passage (0x0080) or
        // north-entry (0x0800) bits are set; the other sides use the same three-bit pattern
        // shifted one place per direction.
        if((maze[curCol][curRow] & 0x8880) == 0){
            // Any bit in 0x0f00 means the neighbour was already entered during carving, so a wall
            // is closed on both sides instead of offering that neighbour.
            if((maze[curCol][curRow-1] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x8000;
                maze[curCol][curRow-1] |= 0x2000;
            } else dirs[numUnvisited++] = 0;
        }
        if((maze[curCol][curRow] & 0x4440) == 0){
            if((maze[curCol+1][curRow] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x4000;
                maze[curCol+1][curRow] |= 0x1000;
            } else dirs[numUnvisited++] = 1;
        }
        if((maze[curCol][curRow] & 0x2220) == 0){
            if((maze[curCol][curRow+1] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x2000;
                maze[curCol][curRow+1] |= 0x8000;
            } else dirs[numUnvisited++] = 2;
        }
        if((maze[curCol][curRow] & 0x1110) == 0){
            if((maze[curCol-1][curRow] & 0x0f00) != 0){
                maze[curCol][curRow] |= 0x1000;
                maze[curCol-1][curRow] |= 0x4000;
            } else dirs[numUnvisited++] = 3;
        }
        // Returns -1 when every side is walled or already used, which makes the carver backtrack.
        if(numUnvisited == 0) return -1;
        if(numUnvisited == 1) return dirs[0];
        return dirs[RandomUtil.randomBetween(0, numUnvisited - 1)];
    }
    private int backtrack(){
        // Steps back to the previous stack entry and restores that cell; returns -1 when the stack
        // is exhausted.
        flashTimer--;
        if(flashTimer != -1){ curCol= (columnSums[flashTimer] & 0x00ff00) >> 8; curRow = columnSums[flashTimer] & 0x00000ff;} else return flashTimer;
        return flashTimer;
    }
    private void carveMaze() { // Generate maze
        dirBits = 0;
        while (true) {
            // Save current position and direction
            columnSums[flashTimer] = curCol<<8;
            columnSums[flashTimer] |= curRow;
            columnSums[flashTimer] |= dirBits<<16;
            // Back up until a cell with an unvisited neighbour is found
            while((dirBits = pickDirection())==-1){ if(backtrack()==-1) return; }
            // 0x80>>dirBits records the passage leaving this cell: north 0x80, east 0x40, south
            // 0x20, west 0x10.
            maze[curCol][curRow] |= 0x80>>dirBits;
            switch (dirBits) {
                case 0: curRow--; break;   // North
                case 1: curCol++; break;   // East  
                case 2: curRow++; break;   // South
                case 3: curCol--; break;   // West
            }
            flashTimer++;
            // Mark the side the new cell was entered from
            maze[curCol][curRow] |= 0x0800>>((dirBits+2)%4);
        }
    }
    /**
     * State 0 shows the board and instructions, state 1 the moving markers and state 2 the result;
     * the busy flag makes the static parts render only once per state.
     */
    final void paint2(Graphics graphics){
        switch (GameCanvas.screenState) {
                case 0: {
                    if(!GameCanvas.busy) {
                        ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                        drawBoard(GameCanvas.offscreenGraphics);
                        GameCanvas.drawIconLeft(GameCanvas.offscreenGraphics, 0,0);
                        ScreenPainter.fillFullBackground(graphics);
                        ScreenPainter.resetBounds();
                        GameCanvas.busy = true;
                        if (GameCanvas.musicEnabled) game.playSound((byte) 2,true);
                    } else {
                        ScreenPainter.restoreClip(graphics);
                        ScreenPainter.drawBackgroundImage(graphics, 0, 0, 20);
                        ScreenPainter.resetClip(graphics);
                        GameCanvas.drawBody(graphics, (byte) 3, GameCanvas.anchorX, GameCanvas.anchorY);
                        ScreenPainter.drawImageSafe(graphics,GameCanvas.flowerImages[3],
                                curCol * active + boardOffsetX + (active / 2) + 1,
                                curRow * cellH + boardOffsetY + (cellH / 2) + 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.drawImageSafe(graphics,GameCanvas.flowerImages[1],
                                (boardOffsetX + exitCol * active + ((active / 2) + GameCanvas.frameCounter%2)),
                                (boardOffsetY + exitRow * cellH + (cellH / 2)),
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.drawColoredRectOutline(graphics,((curCol * active + boardOffsetX + (active / 2)-2-GameCanvas.frameCounter%3)),
                                (curRow * cellH + boardOffsetY + (cellH / 2)-2-GameCanvas.frameCounter%3),
                                (5+ GameCanvas.frameCounter%3*2),
                                (5+ GameCanvas.frameCounter%3*2),
                                0xffff00);
                        game.drawTextBox(graphics,"Reach your opponent's side side first!",0,0,80,0,0,0);
                    }
                    break;
                }
                case 1: {
                    if(!GameCanvas.busy) {
                        ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
                        ScreenPainter.fillFullBackground(graphics);
                        ScreenPainter.drawImageSafe(GameCanvas.offscreenGraphics,GameCanvas.flowerImages[1],
                                (boardOffsetX + exitCol * active + ((active / 2) + GameCanvas.frameCounter%2)),
                                (boardOffsetY + exitRow * cellH + (cellH / 2)),
                                Graphics.HCENTER | Graphics.VCENTER);
                        ScreenPainter.fillFullBackground(graphics);
                        drawMarkers(graphics);
                        GameCanvas.busy = true;
                    } else {
                        ScreenPainter.restoreClip(graphics);
                        ScreenPainter.fillFullBackground(graphics);
                        drawMarkers(graphics);
                    }
                    break;
                }
                case 2:
                    ScreenPainter.resetClip(graphics);
                    drawResult(graphics);
                    break;
        }
    }
    private void drawMarkers(Graphics graphics) {
        int prevOffsetX = 0, prevOffsetY = 0;
        // Directions 1 to 4 shift the marker half a cell toward the pending side; 0 leaves it
        // centred.
        switch(pendingDir){
            case 1: prevOffsetX = 0; prevOffsetY = -cellH/2; break; // North
            case 2: prevOffsetX = active/2; prevOffsetY = 0; break; // East 
            case 3: prevOffsetX = 0; prevOffsetY = cellH/2; break;  // South
            case 4: prevOffsetX = -active/2; prevOffsetY = 0; break; // West
        }
        // The 24x24 bounds around each marker limit the next repaint to the sprite areas.
        ScreenPainter.setBoundsWithOrigin((curCol * active + boardOffsetX + prevOffsetX + (active / 2) + 1)-12,
                (curRow * cellH + boardOffsetY + prevOffsetY + (cellH / 2) + 1)-12,
                24,
                24);
        ScreenPainter.drawImageSafe(graphics,GameCanvas.flowerImages[3],
                curCol * active + boardOffsetX + prevOffsetX + (active / 2) + 1,
                curRow * cellH + boardOffsetY + prevOffsetY + (cellH / 2) + 1,
                Graphics.HCENTER | Graphics.VCENTER);
        prevOffsetX = 0; prevOffsetY = 0;
        switch(fadeLevel){
            case 1: prevOffsetX = 0; prevOffsetY = -cellH/2; break; // North
            case 2: prevOffsetX = active/2; prevOffsetY = 0; break; // East 
            case 3: prevOffsetX = 0; prevOffsetY = cellH/2; break;  // South
            case 4: prevOffsetX = -active/2; prevOffsetY = 0; break; // West
        }
        // The hint sprite position is decoded from the snapshot: bits 16-23 give the column and
        // bits 8-15 the row.
        ScreenPainter.expandBoundsBy((fadeX>>16&0xff) * active + boardOffsetX + prevOffsetX + (active / 2) + 1-12,
                (fadeX>>8&0xff) * cellH + boardOffsetY + prevOffsetY + (cellH / 2) + 1-12,
                24,
                24);
        ScreenPainter.drawImageSafe(graphics,GameCanvas.flowerImages[2],
                ((fadeX>>16&0xff) * active + boardOffsetX + prevOffsetX + (active / 2) + 1),
                ((fadeX>>8&0xff) * cellH + boardOffsetY + prevOffsetY + (cellH / 2) + 1),
                Graphics.HCENTER | Graphics.VCENTER);
    }
    private void drawResult(Graphics graphics){
        if(!GameCanvas.busy){
            ScreenPainter.fillFullBackground(graphics);
            GameCanvas.drawFrame(graphics,0,GameCanvas.centerY-30,GameCanvas.screenWidth-1,80,(byte)0);
            ScreenPainter.drawTextDirect(graphics,(hasHit?"Excellent!":""),GameCanvas.centerX,GameCanvas.centerY-18,Graphics.TOP | Graphics.HCENTER,2);
            if(hasHit) ScreenPainter.drawText(graphics,"I earned "+Catalog.points+" satisfaction points!",GameCanvas.centerX,GameCanvas.centerY-5,Graphics.TOP | Graphics.HCENTER,1);
            else ScreenPainter.drawText(graphics,"Better luck next time...",GameCanvas.centerX,GameCanvas.centerY-5,Graphics.TOP | Graphics.HCENTER,1);
            GameCanvas.busy = true;
        }
        // The slot frame sits 4 pixels lower after a win to leave room for the extra text line.
        GameCanvas.drawSlotFrame(graphics,GameCanvas.centerX-13,(hasHit?GameCanvas.centerY+25+4:GameCanvas.centerY+25),25,13,(byte)0,2,done,true);
    }
    private void drawBoard(Graphics graphics){
        int colorCur = 0;
        ScreenPainter.fillColoredRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x6D92AB);
        // Each camera mode fills three nested bands, inset by 1/8 and 1/4 of the board size.
        switch(GameCanvas.cameraMode){
            case 0:
                colorCur = 0xB6FF;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, active * fadeH, cellH * fadeH, colorCur); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 8), boardOffsetY + (cellH * fadeH / 8),
                    active * fadeH - (active * fadeH / 8) * 2, cellH * fadeH - (cellH * fadeH / 8) * 2, 0x6D92FF); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 4), boardOffsetY + (cellH * fadeH / 4),
                    active * fadeH - (active * fadeH / 4) * 2, cellH * fadeH - (cellH * fadeH / 4) * 2, 0x92FF); // Inner band
                break;
            case 1:
                colorCur = 0xbbab;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, active * fadeH, cellH * fadeH, colorCur); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 8), boardOffsetY + (cellH * fadeH / 8),
                    active * fadeH - (active * fadeH / 8) * 2, cellH * fadeH - (cellH * fadeH / 8) * 2, 0x4992AB); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 4), boardOffsetY + (cellH * fadeH / 4),
                    active * fadeH - (active * fadeH / 4) * 2, cellH * fadeH - (cellH * fadeH / 4) * 2, 0x92AB); // Inner band
                break;
            case 2:
                colorCur = 0x9292ff;
                ScreenPainter.fillColoredRect(graphics, boardOffsetX, boardOffsetY, active * fadeH, cellH * fadeH, colorCur); // Outer band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 8), boardOffsetY + (cellH * fadeH / 8),
                    active * fadeH - (active * fadeH / 8) * 2, cellH * fadeH - (cellH * fadeH / 8) * 2, 0x4992FF); // Middle band
                ScreenPainter.fillColoredRect(graphics, boardOffsetX + (active * fadeH / 4), boardOffsetY + (cellH * fadeH / 4),
                    active * fadeH - (active * fadeH / 4) * 2, cellH * fadeH - (cellH * fadeH / 4) * 2, 0x6D6DFF); // Inner band
                break;

        }
        
        ScreenPainter.setColor(graphics, 0xFFFFFF);
        // Only north and west walls are drawn per cell; the last row's south and last column's
        // east walls close the grid, so shared walls are drawn once.
        for (int x = 0; x < fadeH; x++) {
            for (int y = 0; y < fadeH; y++) { // draw set walls
                if ((maze[x][y] & 0x8000) != 0)  // North
                    ScreenPainter.drawLine(graphics,x * (active)+boardOffsetX,y * (cellH)+boardOffsetY,
                        x * (active)+boardOffsetX+active,y * (cellH)+boardOffsetY);
                if ((maze[x][y] & 0x1000) != 0)  // West
                    ScreenPainter.drawLine(graphics,x * (active)+boardOffsetX,y * (cellH)+boardOffsetY,
                        x * (active)+boardOffsetX,y * (cellH)+boardOffsetY+cellH);
            }
            if ((maze[x][fadeH-1] & 0x2000) != 0)  // South
                ScreenPainter.drawLine(graphics,x * (active)+boardOffsetX,fadeH * (cellH)+boardOffsetY,
                    x * (active)+boardOffsetX+active,fadeH * (cellH)+boardOffsetY);
            if ((maze[fadeH-1][x] & 0x4000) != 0)  // East
                ScreenPainter.drawLine(graphics,fadeH * (active)+boardOffsetX, x * (cellH)+boardOffsetY,
                    fadeH * (active)+boardOffsetX,x * (cellH)+boardOffsetY+cellH);
        }
        // The cursor and exit cells are filled with the outer band colour so their wall lines stay
        // visible above and below.
        ScreenPainter.fillColoredRect(graphics, curCol * active+boardOffsetX, curRow * cellH+boardOffsetY+1, active, cellH-2, colorCur);
        ScreenPainter.fillColoredRect(graphics, exitCol * active+boardOffsetX+1, exitRow * cellH+boardOffsetY+1, active, cellH-2, colorCur);
    }
    /**
     * A move takes two accepted calls: the first sets pendingDir to draw the marker half a cell
     * ahead, and the second completes the step into the next cell.
     */
    private void moveCursor(int i1, int i2) {
        if(!canMove(i1,i2)) return;
        if(pendingDir!=0){
            switch (moveDir) {
                case 1: curRow--; break; // North
                case 2: curCol++; break; // East
                case 3: curRow++; break; // South
                case 4: curCol--; break; // West
            }
            pendingDir=0;
            firstMove=false;
        } else pendingDir=moveDir;
    }
    private void toggleHint(){
        // The first press pops the most recent solver snapshot and shows its direction as a hint;
        // the next press hides it again.
        if(fadeLevel==0) { fadeX=popSnapshot(); fadeLevel=(byte)(fadeX&0x000000ff); }
        else fadeLevel = 0;
    }
    private boolean canMove(int i1, int i2) {
        // Drop a held direction that no longer runs along a corridor
        if(!firstMove && mode==0) {
            if(moveDir==1|moveDir==3){
                if((maze[i1][i2] & 0x1000) == 0 || (maze[i1][i2] & 0x4000) == 0)
                    moveDir=0;
            }
            else if(moveDir==4|moveDir==2)
                if((maze[i1][i2] & 0x8000) == 0 || (maze[i1][i2] & 0x2000) == 0)
                    moveDir=0;
        }
        // Take over the requested direction once its side is open
        switch(mode){
            // A requested direction in mode replaces moveDir only when that side of the cell is
            // open, and mode is then cleared.
            case 1: if((maze[i1][i2] & 0x8000) == 0) {moveDir= mode; mode=0;} break; // North
            case 2: if((maze[i1][i2] & 0x4000) == 0) {moveDir= mode; mode=0;} break; // East 
            case 3: if((maze[i1][i2] & 0x2000) == 0) {moveDir= mode; mode=0;} break; // South
            case 4: if((maze[i1][i2] & 0x1000) == 0) {moveDir= mode; mode=0;} break; // West
        }
        // The current direction is allowed if its side has no wall
        switch (moveDir) {
            case 1: return (maze[i1][i2] & 0x8000) == 0; // North
            case 2: return (maze[i1][i2] & 0x4000) == 0; // East 
            case 3: return (maze[i1][i2] & 0x2000) == 0; // South
            case 4: return (maze[i1][i2] & 0x1000) == 0; // West
        }
        // A moveDir of 0, or any value other than 1 to 4, blocks the move.
        return false;
    }
    private void traceWall(byte walls){
        // Wall-following walk until the exit cell is reached
        while((maze[fieldHeight][gridH] & 0x0001) == 0){
            byte result;
            if((result = checkWall(walls)) == 0) { // open and not yet walked: advance
                pushSnapshot(walls);
                markWall(walls);
                // After each step the heading turns one counter-clockwise (1 north, 2 east, 3
                // south, 4 west, wrapping 1 to 4) so the walk keeps one hand on the wall.
                walls = (byte)(walls - 1);
                if(walls<1) walls = 4;
            }
            else if(result == 1) { // open but walked back: retreat
                popSnapshot();
                markWall(walls);
                walls = (byte)(walls - 1);
                if(walls<1) walls = 4;
            }
            else if(result == 2) { // wall: turn
                // At a wall the heading turns clockwise, wrapping 4 back to 1.
                walls = (byte)(walls + 1);
                if(walls>4) walls = 1;
            }
        }
    }
    /**
     * Returns 0 when the side is open and the neighbour has not left through the reverse side, 1
     * when the walk is retracing its own step, and 2 when there is a wall.
     */
    private byte checkWall(byte direction){
        byte result=2;
        switch(direction){
            case 1:
                if((maze[fieldHeight][gridH] & 0x8000) ==0) { // no north wall
                    // Bits 0x10000 to 0x80000 record solver steps out of a cell (west, south,
                    // east, north); a neighbour that stepped back this way shows the walk is
                    // returning.
                    if((maze[fieldHeight][gridH-1] & 0x20000) !=0) result = 1;
                    else result = 0;
                } break;
            case 2:
                if((maze[fieldHeight][gridH] & 0x4000) ==0) { // no east wall
                    if((maze[fieldHeight+1][gridH] & 0x10000) !=0) result = 1;
                    else result = 0;
                } break;
            case 3:
                if((maze[fieldHeight][gridH] & 0x2000) ==0) { // no south wall
                    if((maze[fieldHeight][gridH+1] & 0x80000) !=0) result = 1;
                    else result = 0;
                } break;

            case 4:
                if((maze[fieldHeight][gridH] & 0x1000) ==0) { // no west wall
                    if((maze[fieldHeight-1][gridH] & 0x040000) !=0) result = 1;
                    else result = 0;
                } break;
        }
        return result;
    }
    /**
     * Snapshots pack column << 16, row << 8 and the direction in the low byte; 99 is returned
     * instead of writing when the stack is full.
     */
    private int pushSnapshot(byte directionWalls){
        flashLimit=flashLimit+1;
        // Stack full
        if(flashLimit>buffer.length-1) return 99;
        fadeX =0 ;
        fadeX |= fieldHeight<<16;
        fadeX |= gridH<<8;
        fadeX |= directionWalls;
        buffer[flashLimit] = fadeX;
        return buffer[flashLimit];
    }
    /**
     * 99 also signals an empty stack, so callers that decode the result would read direction 99
     * and column and row 0.
     */
    private int popSnapshot(){
        // Stack empty
        if(flashLimit<0){ return 99;}
        else {
            flashLimit--;
            return buffer[flashLimit+1];
        }
    }
    private void markWall(byte direction){
        switch(direction){
            // Records the step taken out of the current cell before moving the solver to the
            // neighbour.
            case 1: maze[fieldHeight][gridH] |= 0x80000; gridH--; break; // north
            case 2: maze[fieldHeight][gridH] |= 0x40000; fieldHeight++; break; // east
            case 3: maze[fieldHeight][gridH] |= 0x20000; gridH++; break; // south
            case 4: maze[fieldHeight][gridH] |= 0x10000; fieldHeight--; break; // west 
        }
    }


    private void checkGoal() {
        // 0x0001 is the exit bit, so the player wins once the cursor stands on the exit cell.
        if((maze[curCol][curRow] & 0x0001) ==1) {
            hasHit= true;
            GameCanvas.adjustMood(Catalog.points);
            Catalog.addPoints(Catalog.points);
            setState((byte)2);
            return;
        }
        // Otherwise the round ends without a win once the shown solver snapshot sits on the start
        // cell (0x0002).
        if((maze[fadeX>>16&0xff][fadeX>>8&0xff] & 0x0002) ==2) {
            setState((byte)2);
        }
    }
    
    
    final void restart() {
        GameCanvas.firstMove=true;
        computeLayout();
        // Works on a copy so the game cannot change saveBuffer; saveBuffer must be loaded before
        // restart is called.
        cells = new byte[saveBuffer.length];
        System.arraycopy(saveBuffer,0,cells,0,cells.length);
        setState((byte)0);
    }
    static void stopGame(){
        GameCanvas.saveStore.stop();
    }
    // ==================== DIALOG ====================
    
    private void drawDialog(Graphics graphics) {
        if(!GameCanvas.busy) {
            ScreenPainter.resetClip(GameCanvas.offscreenGraphics);
            // Border
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,0, 0,GameCanvas.screenWidth, GameCanvas.screenHeight,0x47a0);
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,1, 1,GameCanvas.screenWidth-2, GameCanvas.screenHeight-2,0xffff);
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,2, 2,GameCanvas.screenWidth-4, GameCanvas.screenHeight-4,0x47a0);
            // Background
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,3, 3,GameCanvas.screenWidth-6, GameCanvas.screenHeight-6,0x49B6FF);
            // Message box with cut corners
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX + 1, boxY, boxW - 2, 1, 16777215);
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX, boxY + 1, boxW, boxH - 2, 16777215);
            ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,boxX + 1, (boxY + boxH) - 1, boxW - 2, 1, 16777215);
            ScreenPainter.drawColoredRectOutline(GameCanvas.offscreenGraphics,ballY,boardTop+boardHeight-barHeight-1,jumpSpeed+1,barHeight+1,0x6D6DAA);
            // Dashed line
            for (int j1 = 0; j1 * 6 < boxW; j1++) {
                ScreenPainter.fillColoredRect(GameCanvas.offscreenGraphics,innerPad + j1 * 6, labelY, 3, 1,0x49B6FF);
            }
            paintBoard(GameCanvas.offscreenGraphics);
            paintButtons(GameCanvas.offscreenGraphics);
            paintKeys(GameCanvas.offscreenGraphics);
            paintCursor(GameCanvas.offscreenGraphics);
            ScreenPainter.fillFullBackground(graphics);
            paintKeyHighlight(graphics);
            ScreenPainter.resetBounds();
            GameCanvas.busy = true;
        }
    }
}
