package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/** quest table: [0] quest type, [2] required count */
	public static final byte[][] dropTable;
	public static final short[][] spriteTable;
	static int storedValue;
	static int[][] valueGrid;
	static int storedIndex;
	/** frame of the floating damage number */
	static int damageFrame;
	static Enemy[] enemies;
	static boolean optionFlag;
	static int storedCount;
	static boolean toggleFlag;
	static int storedOffset;
	/** ticks of the floating damage number */
	static int damageTicks;
	/** whether the floating damage number is shown */
	static boolean damageVisible;
	static int storedLevel;
	static int colorIndex;
	/** whether the countdown timer is shown */
	static boolean timerVisible;
	static int storedSelection;
	static boolean gameStarted;
	static int storedTimer;
	static int storedStep;
	public static int sharedState;
	static int storedTarget;
	static int enemyCount;
	static int storedPosition;
	static Effect[] effects;
	static int storedTotal;
	static Effect[] extraEffects;
	static long lastTime;
	static int supplyCount;
	static int[] flashPixels;

	static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** characters of the current line shown so far */
	static int visibleChars;
	static int[] skillSlots;
	/** current game state */
	static int gameState;
	static int questProgress;
	static int lineSpeakerId;
	static boolean flashPending;
	boolean sendSucceeded;
	static int questIndex;
	static byte[] questFlags;
	static int linePortraitId;
	/** all lines of the current page are shown */
	static boolean pageComplete;
	static byte dialogType;
	static int scrollOffset;
	static String scriptText;
	static int pageIndex;
	static Npc[] npcs;
	/** countdown timer in seconds */
	static int timerSeconds;
	static int currentLine;
	static int linesPerPage;
	static int dialogChoice;
	String[][] dialogTexts;
	static int shopCategory;
	static int shopState;
	static int damageX;
	static int damageY;
	static long sessionStart;
	static final int[] blinkColors;
	static String[][] textTable;
	/** number of entries in lines */
	static int lineCount;
	static String[] lines;
	static int blinkCounter;
	static GameResources resources;
	static int damageValue;
	static int stateTicks;
	static Player player;
	static MapObject[][] mapObjects;

	public final void drawMusicSettings(Graphics graphics) {
		int[] is = {788488, 1379597, 1905170, 2627865, 3744547, 4861229, 4861229, 4861229, 4861229, 4861229, 3744547,
				2627865, 1905170, 1379597, 788488};
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// gradient title band
		for (int row = 0; row < is.length; row++) {
			graphics.setColor(is[row]);
			graphics.fillRect(0, 17 + row * 5, 240, 5);
		}
		drawHighlight(graphics, 103, GameResources.cursor == 0 ? 123 : 159, 4861229);
		drawShadowText(graphics, "\u97f3\u4e50\u8bbe\u7f6e", 120, 45, 12093833, 17);
		drawShadowText(graphics, "\u5f00\u542f", 120, 125, 12093833, 17);
		drawShadowText(graphics, "\u5173\u95ed", 120, 161, 12093833, 17);
	}

	/**
	 * Slides the scroll image up from the bottom once stateTicks reaches 40,
	 * and back down otherwise.
	 */
	static final void drawScrollingImage(Graphics graphics) {
		if (gameState == 0 || gameState == 1) {
			// From 40 ticks on, the image rises one pixel per frame, stopping when fully shown;
			// before that it moves back down toward offset 0.
			if (stateTicks >= 40) {
				scrollOffset--;
				if (scrollOffset <= -GameResources.scrollImage.getHeight()) {
					scrollOffset = -GameResources.scrollImage.getHeight();
				}
			} else {
				scrollOffset = scrollOffset < 0 ? ++scrollOffset : 0;
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(GameResources.scrollImage, 0, 320 + scrollOffset, 20);
			drawHeader(graphics, 45, false);
		}
	}

	final void drawPanelFrame(Graphics graphics, int style, int x, int y) {
		graphics.setClip(0, 0, 240, 320);
		switch (style) {
			case -1:
				graphics.drawImage(GameResources.images[12], x, y + 10, 20);
				return;
			case 1:
				GameResources.drawRegion(graphics, 0, 0, GameResources.images[12].getWidth(), 23, x, y, GameResources.images[12]);
				GameResources.drawRegion(graphics, 0, 119, GameResources.images[12].getWidth(), 3, x, y + 23, GameResources.images[12]);
				return;
			case 2:
				GameResources.drawRegion(graphics, 0, 0, GameResources.images[12].getWidth(), 61, x, y, GameResources.images[12]);
				GameResources.drawRegion(graphics, 0, 119, GameResources.images[12].getWidth(), 3, x, y + 60, GameResources.images[12]);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws text broken at '&' or every lineLength characters, with a shadow.
	 */
	static final void drawWrappedText(Graphics graphics, String text, int x, int y, int lineLength, int anchor) {
		int length = text.length();
		String[] rows = new String[50];
		int column = 0;
		int rowCount = 0;
		for (int index = 0; index < length; index++) {
			// A new row starts at '&' or when the row is full; the '&' itself is never drawn.
			if (text.charAt(index) == '&' || column == lineLength) {
				column = 0;
				rowCount++;
			}
			if (text.charAt(index) != '&') {
				if (rows[rowCount] == null) {
					rows[rowCount] = text.substring(index, index + 1);
				} else {
					rows[rowCount] = new StringBuffer().append(rows[rowCount]).append(text.charAt(index)).toString();
				}
				column++;
			}
		}
		// Counts the last, partly filled row. At most 50 rows fit in the array.
		if (column > 0 && column <= lineLength) {
			rowCount++;
		}
		graphics.setClip(0, 0, 240, 320);
		for (int row = 0; row < rowCount; row++) {
			graphics.setColor(0);
			// The black copy one pixel down and to the right is the shadow, drawn first so the
			// text covers it.
			graphics.drawString(rows[row], x + 1, y + row * 19 + 1, anchor);
			// In game state 14 the text colour cycles through blinkColors.
			graphics.setColor(gameState == 14 ? blinkColors[colorIndex] : 16314520);
			graphics.drawString(rows[row], x, y + row * 19, anchor);
		}
	}

	/**
	 * Draws the current page of text one character per call.
	 *
	 * @param mode 1: finish the current line, 2: finish the whole page
	 */
	public static final void drawTypewriterText(Graphics graphics, String text, int x, int y, int pageLines, int maxWidth, int lineSpacing, int mode, int color) {
		linesPerPage = pageLines;
		// The text is split only while lineCount is 0, so a new text is shown only after lineCount
		// is reset.
		if (lineCount == 0) {
			splitLines(text, smallFont, maxWidth);
		}
		if (mode == 1) {
			visibleChars = lines[currentLine].length();
		} else if (mode == 2) {
			// Index of the last line on the current page, for example page 2 with 3 lines per page
			// gives 3 - 1 + 2 * 3 = 8.
			currentLine = linesPerPage - 1 + pageIndex * linesPerPage;
			if (currentLine >= lineCount) {
				currentLine = lineCount - 1;
				visibleChars = lines[currentLine].length();
			} else {
				visibleChars = lines[currentLine].length();
			}
		}
		if (visibleChars >= lines[currentLine].length()) {
			// Inside the page the next line starts typing; at the page's last line the page is
			// marked complete instead.
			if (currentLine < linesPerPage - 1 + pageIndex * linesPerPage) {
				currentLine++;
				visibleChars = 0;
			} else {
				pageComplete = true;
			}
			// Past the last line of the whole text, the last line stays fully shown and the page
			// counts as complete.
			if (currentLine >= lineCount) {
				currentLine = lineCount - 1;
				visibleChars = lines[currentLine].length();
				pageComplete = true;
			}
		} else {
			visibleChars++;
		}
		String shown = lines[currentLine].substring(0, visibleChars);
		// Row on screen within the page; the earlier rows of the page are redrawn in full before
		// the partly shown one.
		int row = currentLine % linesPerPage;
		for (int previous = 0; previous < row; previous++) {
			graphics.setColor(0);
			graphics.drawString(lines[previous + pageIndex * linesPerPage], x + 1, y + previous * (smallFont.getHeight() + lineSpacing) + 1, 20);
			graphics.setColor(color);
			graphics.drawString(lines[previous + pageIndex * linesPerPage], x, y + previous * (smallFont.getHeight() + lineSpacing), 20);
		}
		graphics.setColor(0);
		graphics.drawString(shown, x + 1, y + row * (smallFont.getHeight() + lineSpacing) + 1, 20);
		graphics.setColor(color);
		graphics.drawString(shown, x, y + row * (smallFont.getHeight() + lineSpacing), 20);
	}

	final void drawQuestInfo(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (questIndex < questFlags.length && questFlags[questIndex] == 1) {
			if (textTable != null) {
				drawWrappedText(graphics, textTable[0][questIndex], 120, 65, 10, 17);
				drawWrappedText(graphics, textTable[1][questIndex], 31, 99, 10, 20);
			}
			drawWrappedText(graphics, "\u4efb\u52a1\u76ee\u6807", 120, 228, 10, 17);
			// counting quests show their progress
			if (dropTable[questIndex][0] >= 1 && dropTable[questIndex][0] <= 3 && questIndex != 11 && questIndex != 14) {
				drawWrappedText(graphics,
						new StringBuffer().append(textTable[2][questIndex]).append("  ").append(questProgress).append(" / ").append(dropTable[questIndex][2])
						.toString(), 120, 249, 20, 17);
			} else {
				drawWrappedText(graphics, textTable[2][questIndex], 120, 249, 10, 17);
			}
			return;
		}
		// Quest 16 and then quest 15 supply the texts shown when the current quest is not flagged
		// active.
		if (questIndex == 16) {
			drawWrappedText(graphics, textTable[0][16], 120, 66, 10, 17);
			drawWrappedText(graphics, textTable[1][16], 31, 99, 10, 20);
			return;
		}
		drawWrappedText(graphics, textTable[0][15], 120, 66, 10, 17);
		drawWrappedText(graphics, textTable[1][15], 31, 99, 10, 20);
	}

	/**
	 * Draws the damage number rising above the target.
	 */
	public static final void drawDamageNumber(Graphics graphics) {
		if (damageVisible) {
			// The number moves up one frame every 4 ticks and disappears after 5 frames, so it
			// shows for 20 ticks. Each frame raises it by 14 pixels.
			if (++damageTicks % 4 == 0) {
				damageFrame++;
			}
			if (damageFrame < 5) {
				// Half the width of the digits, 9 pixels each, so the number is centred on
				// damageX. The stored value is negated before it is shown.
				int halfWidth = String.valueOf(-damageValue).length() * 9 >> 1;
				drawImageNumber(graphics, GameResources.numberImage, String.valueOf(-damageValue), damageX - halfWidth, damageY - 30 - damageFrame * 7 * 2 - 9);
				return;
			}
			// All damage-number state is cleared so the next hit starts from frame 0.
			damageVisible = false;
			damageTicks = 0;
			damageFrame = 0;
			damageValue = 0;
		}
	}

	/**
	 * Draws the countdown timer as m:ss, blinking red in the last minute.
	 */
	static final void drawTimer(Graphics graphics) {
		if (timerVisible) {
			int spare = 0;
			StringBuffer buffer;
			(buffer = new StringBuffer()).append(timerSeconds / 60);
			buffer.append(":");
			int seconds;
			// Seconds are zero-padded, for example 65 seconds shows as 1:05.
			if ((seconds = timerSeconds % 60) < 10) {
				buffer.append("0");
			}
			buffer.append(seconds);
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(190, 20, 40, 20);
			graphics.setColor(16773120);
			graphics.drawRect(190, 20, 40, 20);
			// Under one minute the text alternates red and white each time blinkCounter changes.
			if (timerSeconds < 60 && (blinkCounter & 1) == 0) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(16777215);
			}
			graphics.drawString(buffer.toString(), 195, 22, 20);
		}
	}

	/**
	 * Draws a small right-pointing arrow.
	 */
	static final void drawArrow(Graphics graphics, int x, int y) {
		graphics.setColor(12640373);
		graphics.drawLine(x, y, x, y + 7);
		graphics.drawLine(x + 1, y + 1, x + 1, y + 6);
		graphics.drawLine(x + 2, y + 2, x + 2, y + 5);
		graphics.drawLine(x + 3, y + 3, x + 3, y + 4);
	}

	static final void drawPopupMenu(Graphics graphics, String[] items, int x, int y, int selected) {
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(GameResources.images[13], x, y, 20);
		for (int index = 0; index < items.length; index++) {
			if (index == selected) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3186904);
				graphics.fillRoundRect(x + 21, y + 7 + index * 20, 45, 20, 15, 15);
			}
			drawShadowText(graphics, items[index], x + 27, y + 7 + index * 20, index == selected ? 16777215 : 7709935, 20);
		}
	}

	final void drawShop(Graphics graphics) {
		switch (shopState) {
			case 2:
			case 7:
			case 9:
				{
					graphics.setClip(0, 0, 240, 320);
					drawSelectionGrid(graphics, 16, 47, 95, 30, 10, true, GameResources.cursor, false);
					graphics.drawImage(GameResources.images[6], 14, 183, 20);
					drawShadowText(graphics, new StringBuffer().append(" ").append(GameResources.money).toString(), 152, 185, 16314520, 17);
					drawPanelFrame(graphics, 2, 28, 230);
					graphics.setClip(0, 0, 240, 320);
					int row = 0;
					int column = 0;
					int cursor;
					// ten items per page
					if ((cursor = GameResources.cursor) < 10) {
						drawItemRange(graphics, 0, 9, 0, 10);
					} else if (cursor < 20) {
						drawItemRange(graphics, 10, 19, 1, 10);
					} else if (cursor < 30) {
						drawItemRange(graphics, 20, 29, 2, 10);
					} else {
						drawItemRange(graphics, 30, 39, 3, 10);
					}
					drawItemSummary(graphics);
					return;
				}
			case 8:
				drawShadowText(graphics, "\u8d2d\u4e70", 120, 140, GameResources.cursor == 0 ? 16777215 : 7709935, 17);
				drawShadowText(graphics, "\u51fa\u552e", 120, 180, GameResources.cursor == 1 ? 16777215 : 7709935, 17);
				return;
			default:
				drawShopBackground(graphics);
				switch (shopState) {
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
						graphics.setClip(0, 0, 240, 320);
						drawSelectionGrid(graphics, 16, 47, 95, 30, 10, true, GameResources.cursor, false);
						drawCategoryTitle(graphics, shopCategory, true);
						// Stats are drawn only when the cursor points inside this category's list.
						if (GameResources.cursor < GameResources.shopLists[shopCategory].length) {
							short[] item = GameResources.itemTable[GameResources.shopLists[shopCategory][GameResources.cursor]];
							drawShadowText(graphics, new StringBuffer().append(item[3]).append("").toString(), 60, 187, 16314520, 20);
							drawPanelFrame(graphics, 2, 28, 230);
							graphics.setClip(0, 0, 240, 320);
							drawItemStats(graphics, item);
						}
						drawBagStatus(graphics);
						if (shopState == 4) {
							drawPanelFrame(graphics, 1, 28, 296);
							graphics.setClip(0, 0, 240, 320);
							drawShadowText(graphics, "\u5305\u88f9\u5df2\u6ee1", 120, 298, 16314520, 17);
						}
						break;
					default:
						break;
				}
				return;
		}
	}

	static final void drawSkillInfo(Graphics graphics, int slot) {
		graphics.setClip(0, 0, 240, 320);
		if (skillSlots[slot] != -1 && Player.skillTable[skillSlots[slot]][10] != 0) {
			for (int entry = 0; entry < Player.skillTable[skillSlots[slot]][10]; entry++) {
				graphics.setClip(0, 0, 240, 320);
				if (Player.skillTable[skillSlots[slot]][7 + entry] != -1) {
					drawShadowText(graphics, textTable[7][Player.skillTable[skillSlots[slot]][7 + entry]], 175, 203 + 18 * entry, 16314520, 17);
				}
				for (int step = 0; step < Player.skillTable[skillSlots[slot]][15]; step++) {
					int spare = 0;
					int level;
					if (entry == 0) {
						level = Player.skillTable[skillSlots[slot]][11];
					} else if (entry == 1) {
						level = Player.skillTable[skillSlots[slot]][12];
					} else {
						level = Player.skillTable[skillSlots[slot]][13];
					}
					if (step < level) {
						int unit;
						// Each level fills 28 / maxLevel pixels, for example a maximum of 4 gives
						// 7 pixels per level.
						int width = (unit = 28 / Player.skillTable[skillSlots[slot]][15]) * level;
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(16139828);
						graphics.fillRect(174, 226 + 17 * entry, width, 7);
					}
				}
			}
			return;
		}
	}

	public final void drawOutlinedText(Graphics graphics, int x, int y, String text, int shadowColor, int color, int anchor) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(shadowColor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	final void drawConfirmDialog(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawImage(GameResources.dialogImage, 120, 140, 17);
		if (dialogType == 1) {
			drawOutlinedText(graphics, 124, 159, dialogTexts[1][0 + dialogType], 0, 16773197, 17);
			drawOutlinedText(graphics, 124, 179, dialogTexts[1][0 + dialogType + 1], 0, 16773197, 17);
		} else {
			if (dialogType == 0) {
				drawOutlinedText(graphics, 124, 161, dialogTexts[1][0 + dialogType], 0, 16773197, 17);
			}
			if (dialogType == 2) {
				drawOutlinedText(graphics, 124, 161, dialogTexts[1][0 + dialogType + 1], 0, 16773197, 17);
			}
		}
		graphics.setColor(3186904);
		graphics.fillRoundRect(80 + dialogChoice * 50, 205, 45, 20, 20, 20);
		for (int option = 0; option < 2; option++) {
			// Picks the two option labels: index dialogType for the first and 3 for the second,
			// for example dialogType 1 uses labels 1 and 3.
			drawOutlinedText(graphics, 85 + option * 50, 205, dialogTexts[0][dialogType + 0 + option * (3 - dialogType)], 0, 7709935, 20);
		}
		drawOutlinedText(graphics, 85 + dialogChoice * 50, 205, dialogTexts[0][dialogType + 0 + dialogChoice * (3 - dialogType)], 0, 16777215, 20);
	}

	final void drawSendResult(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawImage(GameResources.dialogImage, 120, 140, 17);
		if (sendSucceeded) {
			drawOutlinedText(graphics, 120, 175, "\u53d1\u9001\u6210\u529f", 0, 16773197, 17);
			return;
		}
		drawOutlinedText(graphics, 120, 175, "\u53d1\u9001\u5931\u8d25", 0, 16773197, 17);
	}

	static final boolean extraEffectsCleared() {
		for (int index = 0; index < extraEffects.length; index++) {
			if (extraEffects[index].active) {
				return false;
			}
		}
		return true;
	}

	static final void enterStage(int stage) {
		clearScene();
		if (stage == 0) {
			// Stage 0 also resets the chapter data.
			GameResources.resetChapter(0);
		}
		MapObject.stageIndex = stage;
		GameResources.mapId = MapObject.stageTable[stage][0];
		player.setPosition(MapObject.stageTable[stage][1], MapObject.stageTable[stage][2]);
		player.setDirection(MapObject.stageTable[stage][3]);
		player.frame = 0;
		// Both speeds are set to 1 before the stage's action is applied.
		Player current = player;
		player.speedX = 1;
		current.speedY = 1;
		player.setAction(MapObject.stageTable[stage][8]);
		gameState = 10;
		setTransition(4);
	}

	static final void restartStage() {
		clearScene();
		GameResources.resetState();
		GameResources.resetCounters();
		GameResources.resetFlags();
		GameResources.applyMode(3);
		// Restarting uses the stage's respawn point in columns 4 to 7, not the entry point used by
		// enterStage.
		short[] stage = MapObject.stageTable[MapObject.stageIndex];
		player.setPosition(stage[5], stage[6]);
		player.setDirection(stage[7]);
		GameResources.mapId = stage[4];
		gameState = 0;
		setTransition(4);
	}

	/**
	 * Collects the active NPCs (type 1) and enemies (type 2) and sorts them
	 * for drawing.
	 */
	final void collectDrawEntries() {
		int count = 0;
		for (int index = 0; index < npcs.length; index++) {
			if (npcs[index].active) {
				addEntry(count, 1, index, npcs[index].y);
				count++;
			}
		}
		// Only the first enemyCount enemies are checked. The entry type is 1 for NPCs and 2 for
		// enemies, and entries are sorted by y for drawing.
		for (int index = 0; index < enemyCount; index++) {
			if (enemies[index].active) {
				addEntry(count, 2, index, enemies[index].y);
				count++;
			}
		}
		sortEntries(count);
	}

	static final void drawFlashOverlay(Graphics graphics, int unusedArg) {
		if (flashPending) {
			graphics.setClip(0, 0, 240, 320);
			graphics.clipRect(0, 0, 240, 320);
			// The red overlay buffer is built on each flash and released straight after, so the
			// full-screen array is not held between flashes.
			flashPixels = createTintPixels(240, 320, 100);
			if (flashPixels != null) {
				graphics.drawRGB(flashPixels, 0, 240, 0, 0, 240, 320, true);
			}
			flashPixels = null;
			flashPending = false;
		}
	}

	final boolean isQuestComplete() {
		// Type 0 quests count as complete at once, and type 4 never completes here.
		if (dropTable[questIndex][0] == 0) {
			return true;
		}
		if (dropTable[questIndex][0] != 4) {
			return checkQuest(questIndex, -1);
		}
		return false;
	}

	final void startNewGame() {
		resetWorld();
		Player.resetStatics();
		player.setup(35, 100, 2, 100);
		npcs[0].init(1, 150, 205, 236, 999, 999, 210, 100, 6, 10, 0, 999, 999, 0, 100, 100, 84, 8);
		npcs[1].init(3, 150, 212, 205, 999, 999, 110, 100, 6, 2, 0, 999, 999, 1, 100, 100, 84, 8);
		npcs[2].init(4, 150, 212, 267, 999, 999, 155, 100, 7, 7, 0, 999, 999, 2, 100, 100, 84, 8);
		GameResources.flags[0] = 1;
		resources.resetInventory();
		resources.resetEquipment();
		resources.resetStores();
		resources.resetRecords();
		gameStarted = true;
		// A new game starts with one enemy slot in use and supplyCount at 50.
		enemyCount = 1;
		supplyCount = 50;
		GameResources.stageLimit = 6;
		setTransition(5);
	}

	/**
	 * Returns the first inactive particle, not looking at the last slot.
	 */
	static final Particle findInactive(Particle[] particles) {
		// The last slot is never returned.
		for (int index = 0; index < particles.length - 1; index++) {
			if (!particles[index].active) {
				return particles[index];
			}
		}
		return null;
	}

	static final int findFreeEffect() {
		for (int index = 0; index < effects.length; index++) {
			if (!effects[index].active) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Maps a key code to the game's key id.
	 */
	protected final byte mapKey(int keyCode) {
		// Soft keys, navigation keys and the number pad 2, 4, 5, 6, 8 both map to the same ids.
		// Unknown codes give 0.
		switch (keyCode) {
			case -7:
				return 6;
			case -6:
				return -6;
			case -5:
			case 53:
				return 5;
			case -4:
			case 54:
				return 4;
			case -3:
			case 52:
				return 3;
			case -2:
			case 56:
				return 2;
			case -1:
			case 50:
				return 1;
			case 35:
				return 11;
			case 42:
				return 12;
			case 48:
				return 7;
			default:
				return 0;
		}
	}

	static final int findFreeMapObject(int group) {
		for (int index = 0; index < mapObjects[group].length; index++) {
			if (!mapObjects[group][index].active) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Takes the next line from scriptText. The first two characters of the
	 * text encode lineSpeakerId and linePortraitId.
	 */
	public static final String nextScriptLine() {
		Object result = null;
		for (int index = 0; index < scriptText.length(); index++) {
			// The speaker and portrait ids are read from the first two characters on every pass,
			// so both are set before the line is returned. Digits give 0 to 9 and 'I' to 'P'
			// continue with 10 to 17; 'a' to 'z' give 0 to 25 and 'A' to 'H' continue with 26 to
			// 33.
			if (scriptText.charAt(0) <= '9') {
				lineSpeakerId = scriptText.charAt(0) - 48;
			} else if (scriptText.charAt(0) >= 'I' && scriptText.charAt(0) <= 'P') {
				lineSpeakerId = scriptText.charAt(0) - 63;
			}
			if (scriptText.charAt(1) >= 'a' && scriptText.charAt(1) <= 'z') {
				linePortraitId = scriptText.charAt(1) - 97;
			} else if (scriptText.charAt(1) >= 'A' && scriptText.charAt(1) <= 'H') {
				linePortraitId = scriptText.charAt(1) - 39;
			}
			if (scriptText.charAt(index) == '\n') {
				// The two id characters are cut off a line ended by a newline.
				String line = scriptText.substring(2, index);
				scriptText = scriptText.substring(index + 1);
				return line;
			}
			if (index == scriptText.length() - 1) {
				// The final line, with no newline after it, is returned whole, including its two
				// id characters.
				String line = scriptText.substring(0);
				scriptText = "";
				return line;
			}
		}
		// Reached only when scriptText is empty.
		return scriptText;
	}

	static final int[] createShadePixels(int width, int height, int alpha) {
		int[] is = new int[width * height];
		for (int index = 0; index < width * height; index++) {
			is[index] = alpha << 24 | 0;
		}
		return is;
	}

	static final int[] createTintPixels(int width, int height, int alpha) {
		int[] is = new int[width * height];
		for (int index = 0; index < width * height; index++) {
			// The alpha is ORed over a top byte that is already 0x50, so the resulting alpha
			// carries bits from both.
			is[index] = alpha << 24 | 0x50ff0000;
		}
		return is;
	}

	/**
	 * Breaks text into lines no wider than maxWidth, appending them to lines.
	 */
	public static final void splitLines(String text, Font font, int maxWidth) {
		String rest = text;
		int guess = 1;
		int spare = 0;
		while (!rest.equals("")) {
			int indexOf;
			// An embedded newline is taken as the break only when it comes after position 0 and
			// the text before it is narrower than maxWidth; otherwise the line is fitted by width
			// alone.
			if ((indexOf = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, indexOf - 1)) >= maxWidth) {
				indexOf = -1;
			}
			if (indexOf == -1) {
				if (guess > rest.length()) {
					indexOf = rest.length();
				} else {
					indexOf = guess;
					int step = font.stringWidth(rest.substring(0, indexOf)) > maxWidth ? -1 : 1;
					if (indexOf < rest.length()) {
						// Walks indexOf by step until the prefix fits and one more character would
						// not, or the end of rest is reached. The starting guess is the previous
						// line's length, so lines of similar width need few steps.
						while ((font.stringWidth(rest.substring(0, indexOf)) > maxWidth
								|| font.stringWidth(rest.substring(0, indexOf + 1)) <= maxWidth)
								&& (indexOf += step) != rest.length()) {}
					}
				}
			}
			// The next line's search starts from this line's length.
			guess = indexOf;
			lineCount++;
			// Appends after the existing entries; lineCount must be reset to 0 before a new text,
			// or its lines follow the old ones. There is no bound check against the size of lines.
			lines[lineCount - 1] = rest.substring(0, indexOf);
			if (indexOf == rest.length()) {
				rest = "";
				continue;
			}
			// A newline that ended the line is dropped so the next line does not start with it.
			if ((rest = rest.substring(indexOf)).substring(0, 1).equals("\n")) {
				rest = rest.substring(1);
			}
		}
	}

	static final void addPlayTime() {
		lastTime = System.currentTimeMillis();
		// Adds the whole seconds since sessionStart; sessionStart is not moved forward here, so a
		// second call counts the same time again.
		GameResources.playSeconds += (int) ((lastTime - sessionStart) / 1000L);
	}
}
