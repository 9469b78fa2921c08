import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

	static int frameCount;
	static int cachedMinY;
	static int animFrame;
	static int centerX;
	static int centerY;
	static int bottomEdge;
	static int baseY2;
	static int screenWidth;
	static int screenHeight;
	static int[] colorTable;
	static byte[] buffer;
	static int[] cloudX;
	static int[] deskIndexB;
	static int keyCode;
	static int stateTimer;
	static int frameCounter;
	static int flags;
	static int subState;
	static int cursorCol;
	static int cursorRow;
	static int offsetX;
	static int offsetY;
	static int blinkOffset;
	static int labelWidth;
	static boolean busy;
	static boolean nightMode;
	static byte eggState;
	static byte state = 120;
	static byte defaultScene = 120;
	static byte screenState;
	static byte barValue;
	static byte energyValue;
	static byte barMax;
	static byte energyMax;
	static boolean buttonFocus;
	static int[] menuItems;
	static byte lastTouchIndex = -1;
	String caption = "";
	static Graphics offscreenGraphics;
	static byte idleCounter = 0;
	static int bestStars;
	static int counterC;
	static int counterD;
	static int ballX;
	static int ballY;
	static int counterG;
	static int anchorX;
	static int anchorY;
	String[] labels;
	static int[] nameCodes;
	static int bitCount;
	static int bitPosition;
	static short statusCode;
	static byte bubbleKind;
	static byte alertState;
	static byte iconKind;
	static byte traitPhase;
	static byte accessoryLevel;
	static byte buttonIndex;
	static boolean introDone;
	static String playerName2 = "";
	static String playerName3 = "";
	static char gender = 'M';
	static byte[] saveData;
	static byte saveSlot;
	static byte vibrationMode;
	static Image[] sceneImages;
	static Image[] effectImages;
	static Image[] buttonImages;
	static Image[] bubbleImages;
	ImageLoader animator;
	MenuController actionQueue;
	static Vector eventQueue = new Vector();
	Feel midlet;
	static GameData saveStore;
	static TextLoader resourceLoader;
	static byte[] fileBuffer;
	TextTable textTable;
	byte charCol;
	byte charRow;
	int inputLength;
	static byte clearFlag;
	static boolean flagC;
	static int nextTarget;
	static long lastKeyTime;
	boolean isTouchDown;
	byte currentSound;

	private static boolean hasFinalConsonant(String s) {
		int length = s.length();
		if (s != null && length != 0) {
			return false;
		}
		String trimmed = s.trim();
		char c = trimmed.charAt(trimmed.length() - 1);
		// If Hangul
		int k = (c - 44032) % 28;
		if (k > 0) {
			return true;
		}
		if (k == 0) {
			return false;
		}

		// If not Hangul
		if (c >= '0' && c <= '9') {
			switch (c) {
			case '\0':
			case '\u0001':
			case '\u0003':
			case '\u0006':
			case '\u0007':
			case '\b':
				return true;

			default:
				return false;
			}
		}
		switch (c) {
		case 'l':
		case 'm':
		case 'n':
		case 'r':
			return true;

		default:
			return false;
		}
	}

	private static String attachParticle(String s, int i) {
		if (s == null) {
			return "";
		}
		if (s.length() == 0) {
			return "";
		}
		s = s.trim();
		boolean flag = hasFinalConsonant(s);
		switch (i) {
		default:
			break;

		case 0: // '\0'
			if (flag) {
				return s + "";
			} else {
				return s + "";
			}
		case 1: // '\001'
			if (flag) {
				return s + "";
			} else {
				return s + "";
			}
		case 2: // '\002'
			if (flag) {
				return s + "";
			} else {
				return s + "";
			}
		}
		return s;
	}

	final void resetGame2() {
		busy = false;
		eggState = 1;
		menuItems = null;
		lastTouchIndex = -1;
		idleCounter = 0;
		bestStars = 0;
		counterC = 0;
		counterD = 0;
		ballX = 0;
		ballY = 1;
		counterG = 0;
		labels = null;
		nameCodes = null;
		bitCount = 0;
		bitPosition = 0;
		statusCode = 0;
		bubbleKind = 0;
		alertState = 0;
		iconKind = 0;
		traitPhase = 0;
		accessoryLevel = 0;
		buttonIndex = 0;
		saveData = null;
		saveSlot = 0;
		effectImages = null;
		sceneImages = null;
		saveStore.resetState();
		System.gc();
	}

	private static void resetAll() {
		saveStore.clearAll();
	}

	private static void drawListPage(Graphics graphics, int i, int j, int k,
			int l) {
		int i1 = eventQueue.size();
		int j1 = k / (ScreenPainter.cellSize + 2);
		energyMax = (byte) (i1 / j1);
		int k1 = energyValue * j1;
		int end = ((k1 + j1) <= i1) ? (k1 + j1) : i1;
		if (i1 % j1 == 0) {
			energyMax -= (byte) (1);
		}
		for (int l1 = k1; l1 < end; l1++) {
			ScreenPainter.drawText(graphics,
					(String) eventQueue.elementAt(l1), i, j
							+ ((ScreenPainter.cellSize + 2) * (l1 % j1)) + 2, 20, l);
		}
	}

	private static int wrapText(String s1, int i) {
		eventQueue.removeAllElements();

		String s = s1;
		int j = 2;
		int k = 0;
		do {
			if (j > s.length()) {
				break;
			}
			String s2 = s.substring(k, j);
			if (ScreenPainter.font.stringWidth(s2) > i) {
				for (; s.charAt(j) != ' ' && k < j; j--) {
				}
				eventQueue.addElement(s.substring(k, j));
				k = j;
				if (s.charAt(j) == ' ') {
					k++;
				}
			} else {
				if (j == s.length()) {
					eventQueue.addElement(s.substring(k));
				}
			}
			if (j != s.length() && s.charAt(j) == '|') {
				if (k == j) {
					eventQueue.addElement("");
				} else {
					eventQueue.addElement(s.substring(k, j));
				}
				k = j + 1;
			}
			j++;
		} while (true);
		return eventQueue.size();
	}

	private static void writeSaveRecord() {
		saveSlot = buttonIndex;
		saveData = saveStore.loadSaveData();
		saveData[(saveSlot - 5) * 12] = saveSlot;
		System.arraycopy(
				RandomUtil.toBytes(playerName2, 8), 0, saveData, ((saveSlot - 5) * 12)
						+ 1, 8);
		saveStore.storeSaveData();
	}

	static void drawIconLeft(Graphics graphics, int i, int j) {
		drawIconBottom(graphics, i, j);
	}

	private static void drawIconCenter(Graphics graphics, int i, int j) {
		drawIconRight(graphics, i, j);
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[5], i, screenHeight - j,
				36);
	}

	private static void drawIconTop(Graphics graphics, int i, int j) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[18], i, screenHeight - j,
				36);
	}

	private static void drawIconRight(Graphics graphics, int i, int j) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[17], screenWidth - i, screenHeight - j,
				40);
	}

	private static void drawIconBottom(Graphics graphics, int i, int j) {
		ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[4], i, screenHeight - j,
				36);
	}

	private void drawWelcome(Graphics graphics) {
		drawScreen(graphics, "Welcome");
		ScreenPainter.drawTextWithWidth(graphics, textTable.get(50),
				frameCount + 4, centerY - 40, 20, 1, (screenWidth - 30));
		if (barMax > 0) {
			drawGauge(graphics, screenWidth - 13, 40,
					screenHeight - 65);
		}
		drawSlotFrame(graphics, centerX - 13, (screenHeight - 30) - 4, 0, 0, (byte) 0, 2, buttonFocus, subState == 0);
	}

	private void drawHelp(Graphics graphics) {
		switch (screenState) {

		case 1: // '\001'
		case 0: // '\0'
			ScreenPainter.resetClip(graphics);
			ScreenPainter.resetBounds();
			drawScreen(graphics, "HELP");
			int i = screenHeight - 40;
			ScreenPainter.resetClip(graphics);
			if (barValue < 3) {
				drawScreen(graphics, "HELP");
				if (barValue == 0) {
					ScreenPainter.drawTextWithWidth(graphics, textTable.get(124),
							centerX, centerY - 65, 17, 2, (screenWidth - 30));
				} else {
					if (barValue == 1) {
						ScreenPainter.drawTextWithWidth(graphics, textTable.get(125),
								centerX, centerY - 65, 17, 2, (screenWidth - 20));
					} else {
						if (barValue == 2) {
							ScreenPainter.drawTextWithWidth(graphics, textTable.get(179),
									centerX, centerY - 65, 17, 2, (screenWidth - 20));
						}
					}
				}
			} else if (barValue == 3) {
				String s = null;
				String s1 = null;
				try {
					s = ((MIDlet) midlet).getAppProperty("MIDlet-Description");
					s1 = "v" + ((MIDlet) midlet).getAppProperty("MIDlet-Version");
				} catch (Exception e) {
					s = "My Monster Pet";
					s1 = "1.2.6";
				}
				ScreenPainter.drawText(graphics, s, centerX, (centerY - 50) - 10, 17,
						2);
				ScreenPainter.drawText(graphics, s1, centerX, (centerY - 38) - 10, 17,
						2);
				ScreenPainter.drawText(graphics, textTable.get(126), centerX,
						(centerY - 22) - 10, 17, 2);
			} else if (barValue == 4) {
				ScreenPainter.drawText(graphics, textTable.get(127), centerX, (centerY - 50) - 10,
						17, 2);
			} else if (barValue == 5) {
				ScreenPainter.drawText(graphics, textTable.get(128), centerX, (centerY - 50) - 10,
						17, 2);
			} else if (barValue == 6) {
				ScreenPainter.drawText(graphics, textTable.get(129), centerX, (centerY - 50) - 10,
						17, 2);
			}
			ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[10], 30, i + 7, 20);
			ScreenPainter.drawImageSafe(graphics, GameCanvas.buttonImages[11], screenWidth - 30, i + 7, 24);
			ScreenPainter.drawText(graphics, new StringBuffer().append("(")
					.append(barValue + 1).append(" / ").append(7).append(")").toString(),
					centerX, i + 9, 17, 2);
			drawIconRight(graphics, 5, 5);
			break;

		default:
			break;
		}
	}

	private static void nextHelpPage() {
		barValue++;
		if (barValue > barMax) {
			barValue = barMax;
		}
	}

	private static void previousHelpPage() {
		barValue--;
		if (barValue < 0) {
			barValue = 0;
		}
	}

	private static void drawDots(Graphics graphics, int i, int j) {
		int k = nightMode ? 0x517475 : 0xa2e9ea;
		ScreenPainter.fillColoredRect(graphics, i, j, 1, 2, k);
		ScreenPainter.fillColoredRect(graphics, i + 1, j + 1, 1, 2, k);
		ScreenPainter.fillColoredRect(graphics, i + 2, j, 1, 2, k);
	}

	static void drawTiledGrid(Graphics graphics, int i, int j, int k, int l,
			int i1, int j1, byte byte0) {
		int k1 = i;
		int l1 = 0;
		for (int i2 = j; i2 < j + l; i2 += j1) {
			while (k1 < i + k) {
				switch (byte0) {
				case 0: // '\0'
					drawDots(graphics, k1, i2);
					break;

				case 1: // '\001'
					ScreenPainter.drawColoredRectOutline(graphics, k1, i2, 24, 24, 0x92b6ff);
					ScreenPainter.fillColoredRect(graphics, k1 + 1, i2 + 1, 23, 23, 0xb6dbff);
					break;
				}
				k1 += i1;
			}
			k1 = i;
			// odd rows are shifted by half a step
			if (++l1 % 2 != 0) {
				k1 += i1 / 2;
			}
		}

	}

	static void enterNameState() {
		energyValue = energyMax = 0;
		if (state == 47) {
			flagC = true;
			defaultScene = clearFlag;
		} else {
			flagC = false;
			defaultScene = state;
		}
		busy = false;
		buttonFocus = true;
		stateTimer = 1;
		GameCanvas.state = 0x37;
	}

	static void enterTraitState() {
		subState = 0;
		nextTarget = 0;
		busy = false;
		defaultScene = GameCanvas.state;
		clearFlag = GameCanvas.state;
		cursorCol = subState;
		GameCanvas.state = 0x2f;
	}

	static String pickString(String as[], int i, int j, int k) {
		if (k - 1 < j) {
			j %= k;
		}
		return as[i * k + j];
	}

	final void changeState(byte newState) {
		stopSound();
		barValue = 0;
		introDone = true;
		defaultScene = state;
		state = newState;
		chooseSpawnZone();
		startGame(defaultScene);

		switch (state) {
		case 21: // '\025'
			stopSound();
			break;
		default:
			break;
		}
		saveStore.refresh();
		busy = false;
		screenState = 0;
		stateTimer = 150;
		subState = 0;
	}

	final void vibrate(int length) {
		if (vibrationMode == 1) {
			Feel.display.vibrate(length);
		}
	}

	/** Cycles three steps: a random value 1..4, then a free trait slot (returned as slot + 5), then 0. **/
	private static byte pickRandomTrait() {
		saveStore.loadTraitFlags();
		int k = 0;
		int l = 0;
		int i1 = 0;
		int j1 = 11;
		byte byte0;

		if (traitPhase == 0) {
			byte0 = (byte) RandomUtil.randomInt(1, 4);
			traitPhase = 1;
		} else if (traitPhase == 1) {
			int pick;
			search: {
				if (GameCanvas.fileBuffer[pick = RandomUtil.randomInt(0, 11)] == 1) {
					int l1 = pick;
					do {
						if (l1 > j1) {
							break search;
						}
						if (++l1 > 11) {
							l1 = 0;
							j1 = pick;
						}
					} while (GameCanvas.fileBuffer[l1] != 0);
					pick = l1;
				}
			}
			GameCanvas.fileBuffer[pick] = 1;
			byte0 = (byte) (pick + 5);

			traitPhase = 2;
		} else {
			traitPhase = 0;
			byte0 = 0;
		}
		return byte0;
	}

	private void drawScreen2(Graphics graphics) {
		switch (screenState) {
		case 12: // '\f'
			if (!busy) {
				setCoords(centerX, baseY2 + 30);
				paintBackground(offscreenGraphics);
				ScreenPainter.drawFullBackground(graphics);
				busy = true;
			} else {
				ScreenPainter.drawFullBackground(graphics);
			}
			updateViewport();
			drawBody(graphics, (byte) 3, anchorX, anchorY);
			if (stateTimer > 160) {
				drawTextBox(graphics, resourceLoader.getText(
						"/txt/stringdata", 7), 0, 0,
						100, 0, 0, 0);
			} else {
				if (stateTimer > 120) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata", 8),
							0, 0, 100, 0, 0, 0);
				} else if (stateTimer > 80) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata", 9),
							0, 0, 100, 0, 0, 0);
				} else if (stateTimer > 40) {
					drawTextBox(
							graphics,
							resourceLoader.getText(
									"/txt/stringdata",
									10), 0, 0, 100,
							0, 0, 0);
				} else {
					drawTextBox(graphics, "YOU WILL ALWAYS BE REMEMBERED BY ME.",
							0, 0, 100, 0, 0, 0);
				}
			}
			break;

		case 13: // '\r'
			if (!busy) {
				ScreenPainter.resetClip(offscreenGraphics);
				ScreenPainter.fillColoredRect(offscreenGraphics, 0, 0, screenWidth, screenHeight,
						nightMode ? 0x496dff : 0xd8ff);
				if (!nightMode) {
					ScreenPainter.drawImageSafe(offscreenGraphics,
							GameCanvas.buttonImages[39], screenWidth / 8,
							screenHeight / 8, 20);
					ScreenPainter.drawImageSafe(offscreenGraphics,
							GameCanvas.buttonImages[39], screenWidth
									- screenWidth / 8, screenHeight
									- screenHeight / 8, 40);
				} else {
					IconPainter.drawIcon(offscreenGraphics, 85, 13);
					IconPainter.drawIcon(offscreenGraphics, 15, 20);
					IconPainter.drawIcon(offscreenGraphics, 50, 50);
					IconPainter.drawIcon(offscreenGraphics, 120, 80);
					IconPainter.drawIcon(offscreenGraphics,
							screenWidth - 20, 30);
					IconPainter.drawIcon(offscreenGraphics, centerX + 50,
							centerY - 30);
					IconPainter.drawIcon(offscreenGraphics, 60, baseY2 - 30);
				}
				ScreenPainter.drawFullBackground(graphics);
				busy = true;
				caption = new StringBuffer()
						.append(resourceLoader.getText(
								"/txt/feel_character", buttonIndex - 5))
						.append(" ")
						.append(resourceLoader.getText("/txt/feel_kind",
								buttonIndex - 5))
						.append(". ")
						.append(playerName3)
						.append(" ")
						.append(resourceLoader.getText("/txt/stringdata",
								11))
						.append(" ")
						.append(playerName3)
						.append(" ")
						.append(resourceLoader.getText("/txt/stringdata",
								12)).toString();
				labelWidth = ScreenPainter.countWrappedLines(caption, screenWidth - 20);
			} else {
				ScreenPainter.drawFullBackground(graphics);
			}
			ScreenPainter.drawText(graphics, caption, centerX, blinkOffset, 17,
					nightMode ? 0xffffff : 2);
			break;

		case 14: // '\016'
			if (!busy) {
				animator.loadGroup((byte) 8);
				busy = true;
			}
			if (stateTimer == 24) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[0], centerX, centerY, 3);
			} else if (stateTimer == 23) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[1], centerX, centerY, 3);
			} else if (stateTimer == 22) {
				ScreenPainter.drawFullBackground(graphics);
				ScreenPainter.drawImageSafe(graphics,
						GameCanvas.bubbleImages[2], centerX, centerY, 3);
			} else if (stateTimer == 21) {
				ScreenPainter.drawFullBackground(graphics);
			} else if (stateTimer == 20) {
				Image image = null;
				try {
					image = Image.createImage("/img/title/title3.png");
				} catch (Exception e) {
				}
				ScreenPainter.drawImageSafe(graphics, image, centerX, centerY, 3);
			}
			break;

		default:
			break;
		}
	}

	private void handleNameKey(int key) {
		if (!isTouchDown) {
			if (key == -5 || key == 53) {
				playerName2 = "";
				this.isTouchDown = true;
				resetNameEntry();
			}
		} else {
			switch (keyCode) {
			case -7:
			case -8:
				if (this.inputLength == 0) {
					resetNameEntry();
					playerName2 = "";
					GameCanvas.subState = 0;
					this.isTouchDown = false;
				} else if (this.charRow == 3) {
					this.charRow = 0;
				} else {
					--this.inputLength;
					playerName2 = playerName2.substring(0,
							this.inputLength);
				}
				break;
			case -5:
			case 53:
				if (this.charRow == 3) {
					if (this.inputLength >= 1) {
						resetNameEntry();
						GameCanvas.subState = 1;
						this.isTouchDown = false;
					}
				} else if (this.inputLength < 8) {
					playerName2 = playerName2
							+ textTable.get(0
									+ (this.charCol + this.charRow * 12));
					++this.inputLength;
				}
				break;
			case -4:
			case 54:
				if (this.charRow < 3) {
					if (this.charCol == 11) {
						this.charCol = 0;
						if (this.charRow < 2) {
							++this.charRow;
						} else {
							this.charRow = 0;
						}
					} else {
						++this.charCol;
					}
				}
				break;
			case -3:
			case 52:
				if (this.charRow < 3) {
					if (this.charCol == 0) {
						this.charCol = 11;
						if (this.charRow == 0) {
							this.charRow = 2;
						} else {
							--this.charRow;
						}
					} else {
						--this.charCol;
					}
				}
				break;
			case -2:
			case 56:
				if (this.inputLength >= 1) {
					if (this.charRow == 3) {
						this.charRow = 0;
					} else {
						++this.charRow;
					}
				} else if (this.charRow == 2) {
					this.charRow = 0;
				} else {
					++this.charRow;
				}
				break;
			case -1:
			case 50:
				if (this.charRow == 0) {
					if (this.inputLength >= 1) {
						this.charRow = 3;
					} else {
						this.charRow = 2;
					}
				} else {
					--this.charRow;
				}
			}

		}
	}

	private static void handleGenderKey(int key) {
		if (System.currentTimeMillis() - GameCanvas.lastKeyTime > 200L) {
			if (key == -3 || key == -4) {
				if (GameCanvas.gender == 77) {
					GameCanvas.gender = 70;
				} else {
					GameCanvas.gender = 77;
				}
				GameCanvas.lastKeyTime = System.currentTimeMillis();
			} else if (key == -5 || key == 53) {
				++GameCanvas.subState;
				GameCanvas.lastKeyTime = System.currentTimeMillis();
			} else if (key == -8 || key == -7) {
				GameCanvas.subState = 0;
			}

		}
	}

	private static void drawIntro(Graphics graphics) {
		if (!busy) {
			ScreenPainter.resetClip(graphics);
			ScreenPainter.resetBounds();
			drawFrame(graphics, 0, 0, screenWidth, screenHeight,
					(byte) 0);
			ScreenPainter.drawWrappedText(graphics, resourceLoader.getText(
					"/txt/stringdata", 20), 10, 10,
					screenWidth - 20, 0);
		}
	}

	private void handleKey(int key) {
		switch (state) {
		case 4:
			switch (subState) {
			case 0:
				handleNameKey(key);
				break;
			case 1:
				handleGenderKey(key);
				break;
			case 2:
				if (key != -5 && key != 53) {
					if (key != -8 && key != -7) {
						break;
					}
					subState = 1;
					break;
				}
				saveStore.deleteSave();
				saveStore.resetState();
				fileBuffer = new byte[12];
				saveStore.createSave();
				eggState = 1;
				subState = 0;
				setScene((byte) 5);
				break;
			default:
				break;
			}
			break;
		case 33:
		case 74:
			if (screenState == 1) {
				switch (subState) {
				case 0:
					handleNameKey(key);
					break;
				case 1:
					handleGenderKey(key);
					break;
				case 2:
					if (key != -5 && key != -6) {
						if (key != -8 && key != -7) {
							break;
						}
						subState = 1;
						break;
					}
					saveStore.deleteSave();
					saveStore.resetState();
					fileBuffer = new byte[12];
					saveStore.createSave();
					initNewGameData();
					initNewPet();
					startNewGame();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		keyCode = 0;
	}

	public final void playSound(byte sound, boolean loop) {
		if (sound > 6 && (sound < 14 || sound > 22)) {
			if (sound == 26) {
				actionQueue.play(sound, loop, "/snd/" + sound + ".mid");
			} else if (sound == 24) {
				actionQueue.play(sound, loop, "/snd/" + sound + ".mid");
			} else {
				actionQueue.play(sound, loop, "/snd/" + sound + ".wav");
			}
		} else {
			actionQueue.play(sound, loop, "/snd/" + sound + ".mid");
		}

		if (loop) {
			this.currentSound = sound;
			return;
		}
		if (loop && state != 43) {
			this.currentSound = -1;
		}
	}

	public final void stopSound() {
		actionQueue.stop(false);
	}

	private void playRandomSound(int i) {
		int j = 0;
		int k = RandomUtil.randomInt(0, 3);
		switch (i) {

		default:
			break;

		case 0: // '\0'
			switch (k) {

			case 0: // '\0'
				playSound((byte) 27, false);
				break;

			case 1: // '\001'
				playSound((byte) 28, false);
				break;

			case 2: // '\002'
				playSound((byte) 29, false);
				break;

			case 3: // '\003'
				playSound((byte) 30, false);
				break;
			}
			break;
		}
	}

	private void openMoreGame(int i) {
		try {
			String s = null;
			if (i == 0) {
				try {
					s = ((MIDlet) midlet)
							.getAppProperty("MOREGAME-URL");
				} catch (Exception e) {
					s = "http://games.example/moregames/index2.php";
				}
			} else {
				if (i == 1) {
					try {
						s = ((MIDlet) midlet)
								.getAppProperty("FullVersion-URL");
					} catch (Exception ex) {
						s = "http://redirect.example/redirection.php?bid=YOUR_BUILD_ID";
					}
				}
			}
			((MIDlet) midlet).platformRequest(s);
		} catch (Exception e) {
		}
		midlet.destroyApp(true);
	}

	private void drawNameEntry(Graphics graphics, String s) {
		if (state == 4 || state == 74) {
			ScreenPainter.drawText(graphics, textTable.get(49), centerX, centerY - 53
					+ 5, 17, 2);
			ScreenPainter.drawText(graphics, "(" + 8 + " characters max" + ")",
					centerX, centerY - 53 + 32
							+ 5, 17, 2);
		} else {
			ScreenPainter.drawText(graphics, textTable.get(37),
					centerX, centerY - 42, 17, 2);
			ScreenPainter.drawText(graphics, textTable.get(38),
					centerX, centerY - 52
							+ 36, 17, 2);
		}
		ScreenPainter.drawText(graphics, s, centerX, centerY + 4,
				17, 2);
		ScreenPainter.drawColoredLine(graphics, centerX - 60, centerY + 15,
				centerX + 60, centerY + 15, 0);
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 3; j++) {
				ScreenPainter.drawText(graphics, textTable.get(0
						+ (i + j * 12)), centerX
						- 58 + i
						* 10, centerY + 28
						+ j * 10, 17, 2);
			}

		}

		ScreenPainter.drawText(graphics, textTable.get(36),
				centerX, centerY + 59, 17, 2);
		if (frameCounter % 4 < 2) {
			if (charRow == 3) {
				ScreenPainter.drawColoredRectOutline(graphics, centerX - 42, (centerY
						+ 57 - 1), 86, 14, 0xff0000);
			} else {
				ScreenPainter.drawColoredRectOutline(graphics, centerX - 64
						+ charCol * 10, centerY
						+ 26 + charRow * 10, 11, 11, 0xff0000);
			}
		}
	}

}
