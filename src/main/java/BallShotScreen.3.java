/**
 * Runs the mini-game screens (GameCanvas.state 20 to 34): tick() advances each screen's sub-state
 * on its timer, and setState() enters a sub-state; GameCanvas.screenState holds the current one.
 */
public final class BallShotScreen {
	GameCanvas game;

	private static final short barX2 = (short) (GameCanvas.centerX + 40);
	private byte menuCursorMode;
	private int hitMask;
	private byte blinkTimer;
	private byte landedCount;
	private boolean active2;
	private byte variant;
	private int cursorX;
	private int cursorY;
	short startX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
	static short lanes[];

	private short barY2;
	private short barX;
	private byte direction;
	private int bellTimer;
	private byte lastEvent;
	int originX;
	int boardHeight2;
	static int[] frameSlots;
	String[] askTexts;
	static int[] bgLayer;
	static int[] heights;
	static int[] cursorYs;
	int menuIndex;
	int lastY;
	byte count;
	byte level;
	int score;
	byte hitCount2;
	static int buffer2[] = new int[50];
	static int slotY[] = new int[50];
	int cursorX2;
	int cursorY2;
	int aimX;
	int index;
	private static final short centerX = (short) GameCanvas.centerX;
	private static final short centerY = (short) (GameCanvas.baseY2 + 20);
	private boolean flagVisible;
	private short anchorX;
	private short anchorY;
	private short leftBarX;
	private short orbitY;
	private short hitX;
	private short hitY2;
	private boolean finished;

	private static final short arrowY = (short) (GameCanvas.screenHeight - 8 - 8);
	private int coolA;
	private int coolB;
	private short blockX;
	private short blockY;
	private short streak;
	private short bestStreak;

	private byte leftCount;
	private byte rightCount;

	private byte clickMode;
	private byte clickSpeed;
	private byte clickDelay;
	private byte bonusTimer;
	private int clickTotal;
	private byte clickSound;
	private int satisfaction;
	private byte bounceCount;
	int boardX;
	int boardY;
	int choiceStep;
	int choiceTimer;
	int frame;
	int choiceIndex;
	boolean done;
	int[][] grid;
	int[] columnSums;
	int[] buffer;
	int fadeX, active;
	byte fadeLevel, mode;
	boolean hasHit;
	int boardLeft, counterD, ballScreenX;
	int ballY;
	int ballSpeed;
	int cursorW;
	int bonusCount;
	byte comboStep;
	static byte saveBuffer[];
	byte[] cells;
	static boolean saved;
	public short bellLane;
	byte facing;
	static final int hitLineX = GameCanvas.centerX - 35;
	static final int dropY2 = GameCanvas.baseY2 + 15;
	byte bitmapData[] = null;

	byte animId;

	// Counts the state timer down and moves the current screen on to its next sub-state.
	final void tick() {
		switch (GameCanvas.state) {
		case 20:
			switch (GameCanvas.screenState) {
			case 0:

				// Each screen's opening sub-state 0 counts its intro timer down and then enters
				// play (sub-state 1).
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}

				break;

			case 1:

				// In play, the timer is only kept cycling (wrapping back to 99 or 100); the play
				// sub-state is left by other code, not by this timer.
				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 99;

				break;

			case 2:
			case 3:
			case 4:

				// Sub-states 2 to 4 are the result pauses; when they end, the score is applied to
				// vitality and the screen is reset.
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.busy = false;
					GameCanvas.adjustVitality(score);
					reset();
				}

				break;

			case 5:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.screenState = 0;
					game.changeState((byte) 11);
				}

				break;
			}
			break;
		case 22:

			if (--GameCanvas.stateTimer < 0) {
				GameCanvas.stateTimer = 0;

				switch (GameCanvas.screenState) {
				case 0:
					setState((byte) 1);
					break;
				case 2:
					GameCanvas.bestScoreB = 0;
					GameCanvas.bubbleKind = 0;
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 11);
					break;
				case 3:
					advanceShot();
					break;
				case 4:
					// Falls through into default with no effect; cursorX2 moves by -cursorY2, so
					// each pass shifts it by the value set from cameraMode in sub-state 0.
					cursorX2 += cursorY2 * -1;
					setState((byte) 1);
				default:
					break;
				}
			}

			break;

		case 23:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0) {
					setState((byte) 1);
				}

				break;

			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				if (boardHeight2 > 0)
					boardHeight2--;

				if (bellTimer > 0 && menuCursorMode == 2) {
					bellTimer--;
					hitMask = 0;
				}
				break;
			case 2:
				// Uses == 0, not < 0, so a timer entering this sub-state at 0 or below would go
				// negative and never leave it.
				if (--GameCanvas.stateTimer == 0) {
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 11);
				}
				break;
			default:
				break;
			}
			break;
		case 24:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);

				break;
			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				if (!flagVisible)
					update();
				break;

			case 2:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);

				} else if (GameCanvas.stateTimer == 10)
					if (finished)
						setState((byte) 3);
					else if (GameCanvas.musicEnabled)
						game.playSound((byte) 10, false);

				break;

			case 3:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 11);
				}

				break;

			}
			break;
		case 25:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0) {
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 2, true);

					setState((byte) 1);
				}

				break;

			case 1:

				if (--GameCanvas.stateTimer < 0)
					GameCanvas.stateTimer = 100;

				break;

			case 2:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					GameCanvas.alertState = 0;
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 11);
				} else if (GameCanvas.stateTimer == 10 && GameCanvas.musicEnabled)
					game.playSound((byte) 11, false);

				break;

			case 3:

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.setCoords(GameCanvas.anchorX + 20, GameCanvas.anchorY);
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				} else if (GameCanvas.stateTimer == 16) {
					GameCanvas.setCoords(GameCanvas.anchorX - 10, GameCanvas.anchorY);
					cursorX = GameCanvas.anchorX - 6;
					cursorY = GameCanvas.anchorY + 10;
				}

				break;

			case 4:

				if (--GameCanvas.stateTimer == 0) {
					// Five landed shots end the round; landedCount is raised in setState(4) before
					// this timer runs out.
					if (landedCount == 5)
						setState((byte) 2);
					else
						setState((byte) 1);
				} else if (GameCanvas.stateTimer == 18) {
					cursorX = GameCanvas.anchorX + 4;
					cursorY = GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] / 2;
				}

				break;
			}
			break;
		case 30:
			if (GameCanvas.screenState == 0) {
				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}
			} else if (GameCanvas.screenState == 2 && GameCanvas.stateTimer == 0) {

				GameCanvas.adjustVitality(Effects.vitalityCost);
				GameCanvas.grid = GameCanvas.popInt();

				// The maze arrays are dropped before the garbage collector is called, so their
				// memory can be freed before the next screen loads.
				grid = null;
				columnSums = null;
				buffer = null;
				System.gc();
				game.changeState((byte) 21);

			}
			break;
		case 31:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);

				break;

			case 1:

				if (--GameCanvas.stateTimer == 0)
					GameCanvas.stateTimer = 100;

				if (bellTimer > 0)
					bellTimer--;
				break;

			case 2:

				// These sub-states do not count the timer down here; they rely on setState having
				// set it to 1 and on it reaching 0 elsewhere.
				if (GameCanvas.stateTimer == 0)
					setState((byte) 3);
				break;

			case 3:
				if (GameCanvas.stateTimer == 0) {

					GameCanvas.adjustVitality(Effects.vitalityCost);
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 21);
				}
				break;
			}
			break;
		case 32:
			switch (GameCanvas.screenState) {
			case 0:

				if (--GameCanvas.stateTimer < 0)
					setState((byte) 1);
				break;

			case 1:

				if (--GameCanvas.stateTimer == 0)
					GameCanvas.stateTimer = 99;

				// Each cooldown clears its own effect only on the tick it reaches zero; a zero
				// counter is left alone.
				if (clickSpeed > 0 && --clickSpeed == 0) {
					coolB = 0;
					finished = false;
				}

				if (clickMode > 0)
					if (--clickMode == 0) {
						coolA = 0;
						finished = false;
					}

				if (clickDelay > 0)
					clickDelay--;

				if (bonusTimer > 0)
					bonusTimer--;

				// bounceCount cycles back to 100 once started and never stays at zero.
				if (bounceCount > 0)
					if (--bounceCount == 0)
						bounceCount = 100;
				break;

			case 2:

				if (GameCanvas.stateTimer != 0)
					break;

				game.stopSound();
				setState((byte) 3);
				break;
			case 3:
				if (GameCanvas.stateTimer == 0) {
					GameCanvas.adjustVitality(Effects.vitalityCost);
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 21);
				}
				break;
			}
			break;
		case 33:

			if (--GameCanvas.stateTimer < 0)
				GameCanvas.stateTimer = 0;

			break;

		case 34:
			switch (GameCanvas.screenState) {
			case 0:
				// With fewer than 10 attempts the screen leaves through sub-state 8 before its
				// timer is counted down.
				if (GameCanvas.attempts < 10) {
					setState((byte) 8);
					break;
				}

				if (--GameCanvas.stateTimer < 0) {
					GameCanvas.stateTimer = 0;
					setState((byte) 1);
				}

				break;

			case 6:
				if (GameCanvas.stateTimer == 0) {
					if (bonusCount == 0) {
						// saveBuffer must already exist and be at least as long as cells, or
						// arraycopy throws.
						System.arraycopy(cells, 0, saveBuffer, 0, cells.length);
						GameCanvas.levelCounts = new int[1];
						GameCanvas.levelCounts[0] = GameCanvas.imageCount;
						GameCanvas.descTexts = new String[1];
						GameCanvas.descTexts[0] = GameCanvas.playerName3;
						GameCanvas.keyChars = new char[1];
						GameCanvas.keyChars[0] = GameCanvas.gender;
						GameCanvas.nameTexts = new String[1];
						GameCanvas.nameTexts[0] = game.getNameText();
						GameCanvas.soundData = new byte[1][];
						GameCanvas.soundData[0] = cells;
						GameCanvas.bgmState = 1;
						saved = true;
						GameCanvas.saveStore.save();
						// Saving costs 10 attempts, clamped at zero; sub-state 0 of this screen
						// jumps straight to 8 when fewer than 10 remain.
						GameCanvas.attempts -= 10;
						if (GameCanvas.attempts < 0)
							GameCanvas.attempts = 0;
						GameCanvas.cooldown = 600;
						setState((byte) 9);
					} else if (bonusCount == 1) {
						setState((byte) 3);
					}
				}
				break;
			case 7:
				if (GameCanvas.stateTimer == 0) {
					// bonusCount picks the branch: 0 reloads the cells first, and 1 goes straight
					// to sub-state 4.
					GameCanvas.stateTimer = 0;
					if (bonusCount == 0) {
						loadCells();
						GameCanvas.busy = false;
						setState((byte) 4);
						break;
					}
					if (bonusCount == 1) {
						setState((byte) 4);
						break;
					}
				}
				break;
			case 8:
			case 9:
				if (GameCanvas.stateTimer == 0) {
					// Drops the cells array before leaving for state 21.
					cells = null;
					GameCanvas.grid = GameCanvas.popInt();
					game.changeState((byte) 21);
				}
				break;
			}
			break;

		default:
			break;
		}

		return;
	}

	// Enters the given sub-state of the current screen.
	final void setState(byte action) {

		switch (GameCanvas.state) {
		case 20:

			// The anchor is placed again on every entry to a sub-state, before any action moves
			// it.
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 15);
			lastY = GameCanvas.anchorY + 18;

			switch (action) {
			case 0:
				GameCanvas.stateTimer = 10;
				menuIndex = GameCanvas.echo;
				score = 0;
				shuffleOrder();
				level = -1;
				break;

			case 1:
				GameCanvas.busy = false;
				break;

			case 2:
				GameCanvas.busy = false;

				// Score bands for the result: 90+, 70+, 50+, 30+, above 0. A score of 0 or below
				// leaves variant and the sound as they were.
				if (score >= 90) {
					variant = 0;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (score >= 70) {
					variant = 1;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score >= 50) {
					variant = 2;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score >= 30) {
					variant = 3;
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				} else if (score > 0) {
					variant = 4;
					game.stopSound();
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 8, false);
				}
				GameCanvas.stateTimer = 30;
				break;

			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				score = 0;
				GameCanvas.stateTimer = 10;
				break;

			case 4:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				score = 0;
				GameCanvas.stateTimer = 10;
				break;

			case 5:
				if (GameCanvas.musicEnabled) {
					game.stopSound();
					game.playSound((byte) 12, false);
				}
				GameCanvas.stateTimer = 10;
				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = action;

			break;

		case 22:

			GameCanvas.keyCode = 0;
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 5);

			switch (action) {
			case 0:
				GameCanvas.stateTimer = 20;

				GameCanvas.bonusFlag = false;
				// bestStars must be at least 1, or the index into buffer2 is -1; buffer2 holds 50
				// entries.
				index = GameCanvas.bestStars - 1;
				cursorX2 = buffer2[index];
				// The aim point is the slot value jittered by up to 7 either way.
				aimX = cursorX2 + Rand.range(-7, 7);
				cursorY2 = GameCanvas.cameraMode + 2;

				GameCanvas.soundOn = false;
				break;

			case 2:
				GameCanvas.stateTimer = 30;

				break;

			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 24, false);

				GameCanvas.adjustMood(Effects.shotMood);

				GameCanvas.stateTimer = 10;
				variant = (byte) Rand.range(0, 4);
				break;
			case 4:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 7, false);

				GameCanvas.stateTimer = 18;
				variant = (byte) Rand.range(0, 4);
				break;
			}

			GameCanvas.screenState = action;
			GameCanvas.busy = false;
			break;
		case 23:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			switch (action) {
			case 0:
				GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.screenHeight - 40);

				GameCanvas.stateTimer = 0;
				lastEvent = 2;
				menuCursorMode = 2;
				// Screen width is stored in barY2 and a baseY2-derived value in barX; the names
				// look swapped, so keep the pairing as it is.
				barY2 = (short) (GameCanvas.screenWidth - 25);
				barX = (short) (GameCanvas.baseY2 - 12);

				GameCanvas.stateTimer = 10;
				break;
			case 1:

				GameCanvas.stateTimer = 100;
				break;
			case 2:

				GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.screenHeight - 40);

				GameCanvas.adjustMood(100);
				GameCanvas.stateTimer = 20;
				break;
			}
			GameCanvas.screenState = action;
			GameCanvas.busy = false;
			break;

		case 24:
			GameCanvas.setCoords(centerX, centerY + 32);

			switch (action) {
			case 0:
				// The upper bound mixes centerY into an x range, so the horizontal spread depends
				// on the vertical centre.
				leftBarX = (short) Rand.range(centerX - 40, centerY + 40);
				orbitY = (short) Rand.range(centerY - 40, centerY + 40);
				updateOrbit();
				GameCanvas.stateTimer = 10;

				break;
			case 1:
				GameCanvas.stateTimer = 0;
				break;
			case 2:

				game.vibrate(100);

				updateState2();

				variant = (byte) Rand.range(0, 4);

				GameCanvas.stateTimer = 25;
				hitX = (short) (anchorX + 5);
				hitY2 = (short) (anchorY - 4);

				break;
			case 3:

				if (GameCanvas.musicEnabled)
					game.playSound((byte) 9, false);

				GameCanvas.alertState = 0;
				GameCanvas.counterD = 0;
				GameCanvas.stateTimer = 20;
				break;
			}
			GameCanvas.busy = false;
			GameCanvas.screenState = action;
			break;

		case 25:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 10);

			switch (action) {
			case 0:
				GameCanvas.busy = false;
				GameCanvas.stateTimer = 0;
				menuCursorMode = 2;
				active2 = true;
				landedCount = 0;

				blinkTimer = 0;

				GameCanvas.stateTimer = 10;

				break;
			case 1:
				GameCanvas.stateTimer = 0;
				break;
			case 2:
				GameCanvas.busy = false;
				GameCanvas.adjustMood(Effects.bellMood);

				GameCanvas.stateTimer = 20;
				break;
			case 3:

				variant = (byte) Rand.range(0, 4);

				GameCanvas.stateTimer = 20;
				cursorX = GameCanvas.anchorX + 15;
				cursorY = GameCanvas.anchorY - 10;
				break;

			case 4:
				GameCanvas.busy = false;
				landedCount++;
				GameCanvas.stateTimer = 20;
				blinkTimer = 18;
				variant = (byte) Rand.range(0, 4);

				cursorX = GameCanvas.anchorX + 20 + 6;
				// The cursor's vertical position depends on the width of the current button
				// character.
				cursorY = GameCanvas.anchorY - GameCanvas.charWidths[GameCanvas.buttonIndex] + 24;

				break;
			}

			GameCanvas.screenState = action;
			break;
		case 30:
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 20);

			switch (action) {
			case 0:

				Layout.resetBounds();
				hasHit = false;
				setupBoard((byte) 20);
				carveMaze();
				traceWall((byte) 2);

				columnSums = null;
				System.gc();

				GameCanvas.stateTimer = 20;
				break;

			case 2:
				game.currentSound = -1;
				Layout.resetBounds();
				GameCanvas.stateTimer = 1;
				done = true;

				if (hasHit) {
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (GameCanvas.musicEnabled)
					game.playSound((byte) 10, false);

				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = action;

			break;

		case 31:

			hitMask = 0;
			GameCanvas.keyCode = 0;
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 30);

			switch (action) {
			case 0:

				GameCanvas.stateTimer = 0;
				facing = -1;
				resetLayout();
				satisfaction = 0;
				streak = 0;
				landedCount = 0;
				bestStreak = 0;
				bellLane = 1;
				GameCanvas.stateTimer = 10;
				GameCanvas.busy = false;
				break;

			case 1:
				GameCanvas.stateTimer = 100;
				break;

			case 2:

				game.currentSound = -1;
				game.stopSound();

				// Five points per landed item, minus two per missed item, plus the best streak;
				// e.g. 8 of 10 landed with a best streak of 3 gives 40 - 4 + 3 = 39. bitmapData
				// must be non-null here, or this throws.
				satisfaction = landedCount * 5 + (bitmapData.length - landedCount) * -2 + bestStreak;
				done = true;
				GameCanvas.stateTimer = 1;
				break;
			case 3:

				game.currentSound = -1;
				GameCanvas.adjustMood(satisfaction);
				Effects.record(satisfaction);
				if (GameCanvas.musicEnabled)
					game.playSound(satisfaction < 0 ? (byte) 7 : (byte) 9, false);

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			}

			GameCanvas.screenState = action;
			GameCanvas.busy = false;
			break;

		case 32:
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 30);

			switch (action) {
			case 0:
				game.stopSound();
				leftCount = 0;
				rightCount = 0;
				// Both block coordinates start at the arrow row near the bottom of the screen.
				blockX = blockY = arrowY;
				clickSpeed = 0;
				clickMode = 0;
				clickDelay = 0;
				streak = 0;
				bestStreak = 0;
				satisfaction = 0;
				bestStreak = 0;
				landedCount = 0;
				GameCanvas.stateTimer = 10;

				// The start direction is picked at random as +2 or -2.
				direction = (byte) (Rand.range(0, 1) == 0 ? 2 : -2);
				clickSound = 50;
				break;

			case 1:
				GameCanvas.stateTimer = 0;
				break;

			case 2:
				game.currentSound = -1;
				// The best streak is added to satisfaction once, as the round ends.
				satisfaction += bestStreak;

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			case 3:

				game.currentSound = -1;
				done = true;
				GameCanvas.stateTimer = 1;
				GameCanvas.adjustMood(satisfaction);
				Effects.record(satisfaction);
				if (GameCanvas.musicEnabled)
					game.playSound(satisfaction < 0 ? (byte) 7 : (byte) 9, false);
				break;
			}

			GameCanvas.busy = false;
			GameCanvas.screenState = action;
			break;

		case 33:

			GameCanvas.keyCode = 0;

			switch (action) {
			case 0:
				done = true;
				GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 10);
				frame = 0;
				choiceIndex = Rand.range(1, 4);

				break;
			case 1:
				GameCanvas.busy = false;
				GameCanvas.setCoords(50, GameCanvas.screenHeight - 1);

				boardX = GameCanvas.centerX;
				boardY = GameCanvas.centerY - 35;

				GameCanvas.stateTimer = 30;
				GameCanvas.keyCode = 0;
				break;

			case 2:
				game.currentSound = -1;

				// Even choice indices (2 or 4 from the 1 to 4 range) get sound 9; odd ones get
				// sound 23.
				if (choiceIndex % 2 == 0) {
					if (GameCanvas.musicEnabled)
						game.playSound((byte) 9, false);
				} else if (GameCanvas.musicEnabled)
					game.playSound((byte) 23, false);

				GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.centerY + 10);

				// The anchor as it stands after setCoords is saved into prevX and musicTrack.
				GameCanvas.prevX = GameCanvas.anchorX;
				GameCanvas.musicTrack = GameCanvas.anchorY;
				break;

			case 3:
				game.currentSound = -1;
				GameCanvas.addTicks(Effects.choiceTicks);
				GameCanvas.stateTimer = 20;
				if (GameCanvas.musicEnabled)
					game.playSound((byte) 9, false);
				break;
			case 4:

				done = true;
				GameCanvas.stateTimer = 1;
				break;
			}
			GameCanvas.screenState = action;
			GameCanvas.busy = false;
			break;

		case 34:
			GameCanvas.setCoords(GameCanvas.centerX, GameCanvas.baseY2 + 5);

			switch (action) {
			case 0:
				comboStep = -1;
				GameCanvas.busy = false;
				GameCanvas.stateTimer = 1;
				break;
			case 1:
				GameCanvas.busy = false;
				break;
			case 2:
				GameCanvas.busy = false;

				break;
			case 3:
				GameCanvas.refresh = true;

				GameCanvas.busy = false;

				break;
			case 4:

				GameCanvas.refresh = true;
				GameCanvas.busy = false;
				break;
			case 6:
				bonusCount = 0;
				GameCanvas.stateTimer = 1;
				GameCanvas.refresh = true;
				break;
			// Sub-states 6 to 9 each arm a one-tick timer and set bonusCount, which tick() reads
			// to pick the next step.
			case 7:
				bonusCount = 1;
				GameCanvas.stateTimer = 1;
				GameCanvas.refresh = true;
				break;
			case 8:

				GameCanvas.stateTimer = 1;
				bonusCount = 0;
				GameCanvas.refresh = true;
				break;

			case 9:
				GameCanvas.adjustMood(Effects.saveMood);
				Effects.record(Effects.saveMood);

				GameCanvas.stateTimer = 1;
				bonusCount = 0;
				GameCanvas.refresh = true;
				break;
			}
			GameCanvas.screenState = action;

			GameCanvas.busy = false;
			break;
		}

	}

}
