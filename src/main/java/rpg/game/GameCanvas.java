package rpg.game;

import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	String[] helpLines2;
	static int[] keyBuffer;
	public static String[][] textTable;
	public static final byte[][] dropTable;
	public static final short[][] levelTable;
	public static final short[][] rewardTable;
	public static final byte[][] stageFlags;
	static int levelIndex;
	static byte[] scriptActions;
	static int[][] markers;
	static int keyPressed;
	static int lastKey;
	static Actor[] sprites;
	static boolean scriptPending;
	static int scriptIndex;
	static boolean paused;
	static int previousState;
	static int lastScreen;
	static boolean skillActive;
	static int ticks;
	static boolean soundOn;
	static boolean vibrateOn;
	int cursor;
	static int x;
	static int y;
	static final byte[] stageBackgrounds;
	static int scrollX;
	static int screenWidth;
	static int frameCounter;
	static boolean dialogShown;
	static int textOffset;
	static final int[] buffer;
	static int cameraX;
	static int cameraY;
	static int targetX;
	static int targetY;
	static boolean menuOpen;
	static int menuCursor;
	static int menuTop;
	static int menuCount;
	static int selectedItem;
	static boolean confirmShown;
	static int battleTimer;
	static boolean battleOver;
	static int selectedSkill;
	static int itemTimer;
	public static int money;
	static int enemyIndex;
	static int targetIndex;
	static int teamCursor;
	static Projectile[] heroSlots;
	static int heroSlotCount;
	static Projectile[] effectSprites;
	static boolean autoBattle;
	static long lastTime;
	static int frameDelay;
	static int equipState;
	static byte difficulty;
	static int expGain;
	static int[] levelExp;
	static byte saveSlot;
	static byte[] purchaseFlags;
	static int scrollY;
	static int battleStep;
	static boolean musicOn;
	static int animFrame;
	final static Font smallFont = Font.getFont(0, 0, 8);
	final static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	static int textScroll;
	static int[] itemSlots;
	static final byte[][] iconLayouts;
	static int equipSlot;
	static int menuPage;
	static int screenState;
	static int screenTimer;
	static int selectedRow;
	static int selectedCol;
	String[] helpTexts;
	static int pageCount;
	static int pageIndex;
	static int[] shopItems;
	static final short[][] regions;
	static int visibleRows;
	static boolean hasSave;
	static boolean levelOk;
	static boolean superMap;
	static boolean stealthMode;
	static boolean angerBoost;
	static int pendingState;
	static int transitionStep;
	static int transitionTimer;
	static int gameState;
	static int screenHeight;
	static int loadProgress;
	private final static byte[][] cardData;
	static int cardIndex;
	static int cardCount;
	boolean choiceResult;
	static int shopCursor;
	static boolean shopOpen;
	static int shopPage;
	static byte[] stageCleared;
	int[] buttonCosts;
	static int buttonIndex;
	static boolean paymentPending;
	static String message;
	static byte cheatCode;
	static int messageTimer;
	static String gameTitle;
	static int lineCount;
	String[][] choiceLabels;
	String[] priceLabels;
	static int dialogIndex;
	static int dialogLine;
	static Unit[] units;
	static int[] heroPositions;
	static int partySize;
	static boolean isHeroDead;
	static byte[] levelValues;
	static int scrollLimit;
	static int skillCaster;
	static int creditsY;
	static int creditsTimer;
	String hintText;
	String choiceText;
	static int bagCursor;
	static int bagOffset;
	static byte[] heroOrder;
	koonsky.sendMessage.MessageSender smsSender;
	static boolean mapTool;
	static boolean mapSky;
	static boolean mapSea;
	static boolean mapRope;
	static boolean mapFly;
	static boolean mapEscape;
	static int choiceIndex;
	static int choiceRow;
	String[][] labels;
	static int fightEnemyCount;
	static int shakeFramesY;
	static int shakeStepY;
	static int curtainStep;
	static int curtainTime;
	static int confirmStep;
	static int battleState;
	static int referCount;
	static int skillId;
	static int hoverIndex;
	String[] mainMenuItems;
	static boolean isCreditDone;
	static long recordTime;
	static int spriteIndex;
	static final int[] fadeColors;
	static String[] elementNames;
	static String[][] dialogPages;
	static int dialogPage;
	static String[] messageLog;
	static int logIndex;
	static boolean infoShowing;
	static int mapTrapDelayIndex;
	static byte[] mapData;
	static int mapIndex;
	int inputIndex;
	static int mapWidth;
	static int menuLevel;
	Thread gameThread = new Thread(this);
	String appKey;
	static GameData battleHandler;
	static int resultPage;
	static int questCounter;
	static int elapsedSeconds;
	static TrapEntity[] npcSprites;
	static int keepRate;
	static int shakeFramesX;
	static int coinReserve;
	static int currentEvent;
	static Chaser gameInfo;
	static Monster[][] actorTable;
	static int defBonus;
	static int shakeStepX;

	static {
		smallFont.getHeight();
		cardData = new byte[][]{{44, 2, 52, 4, 55, 3}, {42, 3, 45, 5, 60, 2}, {53, 2, 69, 6, 48, 4}, {54, 5, 67, 4, 49, 3},
				{56, 4, 63, 5, 41, 2}, {59, 3, 47, 5, 62, 4}, {64, 5, 70, 5, 46, 3}, {66, 2, 57, 5, 65, 4},
				{43, 5, 58, 5, 61, 5}};
		keyBuffer = new int[4];
		units = new Unit[3];
		actorTable = new Monster[2][15];
		sprites = new Actor[3];
		heroSlots = new Projectile[6];
		effectSprites = new Projectile[6];
		npcSprites = null;
		gridValues = new int[35][3];
		itemSlots = new int[40];
		// the shop, smithy and weapon-detail code read the bag list under these names
		slotList = bagWeaponIds = skillSlots = itemSlots;
		heroOrder = new byte[3];
		// the battle item list: two pages of four rows (drawFightGoods)
		bufferBytes = new byte[8];
		visibleRows = 5;
		dialogLine = 0;
		screenWidth = 240;
		screenHeight = 360;
		heroSlotCount = 0;
		cameraY = 0;
		musicOn = true;
		spriteIndex = 0;
		levelValues = new byte[]{5, 7, 10, 15, 15, 15, 15, 15, 10, 15, 25, 25, 30, 35, 50, 70, 10, 15, 20, 40, 60, 50, 60, 100};
		animFrame = 0;
		purchaseFlags = new byte[6];
		mapTrapDelayIndex = 0;
		mapIndex = 0;
		fadeColors = new int[]{0, 5066061, 10066329, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
				16777215, 10066329, 5066061, 0};
		buffer = new int[]{11908533, 6502755, 4855882, 3215409, 2687017, 2687017, 2687017, 2687017, 2687017, 2687017,
				3213361, 3739705};
		dialogShown = false;
		elapsedSeconds = 480;
		textOffset = 0;
		menuTop = 0;
		scriptIndex = 0;
		// Battle actions played back one by one by runScript()
		scriptActions = new byte[]{2, 9, 2, 9, 2, 2, 2, 11, 9, 2, 11, 2, 2, 11, 2, 2};
		elementNames = new String[]{"\u706b\u9e1f\u51b2\u51fb", "\u5730\u72f1\u70c8\u706b", "\u7bad\u96e8\u91cd\u91cd"};
		heroPositions = new int[]{205, 235, 212, 205, 212, 265};
		eventFlags = new int[10];
		eventFlags2 = new byte[15];
		levelTable = new short[][]{{0, -1, 0, 1, 2, 0, 1, 2, -1, 0, 255, -1}, {1, 1, 1, 2, 2, 3, 4, 5, -1, 0, 256, -1},
				{2, 2, 2, 1, 1, 6, 7, 8, -1, 0, 257, 270}, {3, 3, 3, -3, 1, -1, 10, 11, 3, 76, -1, -1},
				{4, 4, 4, 1, 1, 12, 13, 14, -1, 69, 258, 268}, {5, 5, 5, -4, 1, -1, 16, 17, 4, 0, -1, -1},
				{6, 6, 6, 1, -5, 18, 19, -1, 5, -1, 259, 269}, {7, 7, 7, -5, 1, -1, 22, 23, 5, 0, -1, -1},
				{8, 8, 8, 7, 7, 25, -1, 26, -1, 77, 260, 253}, {9, 9, 9, -6, 1, -1, -1, 28, 6, -1, 261, -1},
				{10, 10, 10, 1, 1, 29, 30, 31, -1, 59, 263, -1}, {11, 11, 11, 1, 2, 32, 33, 34, -1, 0, 264, -1},
				{12, 12, 12, 2, 2, 35, 36, 37, -1, 30, 265, 268}, {13, 13, 13, 1, 1, 39, 40, 41, -1, 0, 266, 270},
				{14, 14, 14, 1, -8, 42, 43, -1, 8, -1, 267, 271}};
		stageFlags = new byte[][]{{0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1},
				{0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}};
		dropTable = new byte[][]{{0, 2, -1}, {1, 71, 1}, {2, 22, 8}, {3, -1, 5}, {1, 72, 7}, {2, 32, 1}, {5, 4, -1},
				{1, 73, 7}, {4, -1, -1}, {0, 1, -1}, {2, 4, 8}, {6, -1, -1}, {1, 74, 3}, {3, -1, 5}, {2, 33, 1}};
		rewardTable = new short[][]{{3, 0}, {1, 500}, {1, 800}, {2, 1}, {2, 3}, {1, 1000}, {-1, 0}, {1, 1200}, {2, 1}, {-1, 0},
				{2, 3}, {1, 1500}, {3, 1}, {1, 2000}, {-1, 0}};
		dialogPages = null;
		textTable = null;
		creditsY = 0;
		textScroll = 0;
		lines = new String[20];
		eventId = -1;
		stageBackgrounds = new byte[]{0, 1, 2, 3, 4, 5, 6, 0, 6, 0, 6, 7, 8, 8, 8};
		regions = new short[][]{{31, 13, 16, 19}, {31, 1, 9, 9}, {0, 0, 15, 7}, {15, 0, 16, 7}, {40, 0, 10, 9},
				{15, 7, 16, 25}, {0, 7, 15, 25}};
		iconLayouts = new byte[][]{{1, -16, -19, -1, 0, -19, 6, -8, -33}, {1, -16, -19, -1, 0, -19, 2, -9, -9, 6, -8, -33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 6, -8, -33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 4, -16, -16, 6, -8, -33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 4, -16, -16, -4, 0, -16, 6, -8, -33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 4, -16, -16, -4, 0, -16, -3, 0, -9, 6, -8, -33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 4, -16, -16, -4, 0, -16, -3, 0, -9, -2, 0, -9, 6, -8,
				-33},
				{1, -16, -19, -1, 0, -19, 2, -9, -9, 3, -16, -9, 4, -16, -16, -4, 0, -16, -3, 0, -9, -2, 0, -9, 6, -8,
				-33}, {7, -8, -33}};
		new TrapEntity();
		purchaseType = -1;
		mapSea = false;
		mapTool = false;
		mapFly = false;
		mapSky = false;
		mapRope = false;
		mapEscape = false;
		difficulty = 1;
		cheatCode = 0;
		int[] colors = {16777215, 16711680, 65280, 255};
		// the quest, reward, recipe and colour tables are read under these names too
		chapterTable = levelTable;
		completeConditions = dropTable;
		chargeTab = dropTable;
		acceptConditions = stageFlags;
		spriteTable = rewardTable;
		gemRecipes = cardData;
		recipeTable = cardData;
		blinkColors = fadeColors;
		colorLevels = fadeColors;
		stripeColors = buffer;
		formationIndex = stageBackgrounds;
		formations = iconLayouts;
		battleLayout = regions;
		charWidths = new byte[20];
	}

	public GameCanvas(GameMIDlet dlet) {
		helpTexts = new String[]{"\u8fd9\u662f\u4e00\u4e2a\u53d1\u751f\u5728\u795e\u79d8\u9b54\u5854&\u4e2d\u7684\u5192\u9669\u6545\u4e8b\uff0c\u73a9\u5bb6\u8981\u64cd&\u4f5c\u6218\u58eb\u3001\u5f13\u7bad\u624b\u4e0e\u6cd5\u5e08\u7ec4&\u6210\u7684\u4e09\u4eba\u56e2\u961f\u6765\u8fdb\u884c\u5947\u5999&\u7684\u63a2\u9669\u3002\u5176\u4e2d\u6218\u58eb\u4ee5\u5176\u5f3a&\u5927\u7684\u7269\u7406\u653b\u51fb\u548c\u8f85\u52a9\u9b54\u6cd5&\u6297\u654c\uff0c\u5f13\u7bad\u624b\u5219\u4ee5\u654f\u6377\u8457&\u79f0\uff0c\u800c\u6cd5\u5e08\u80fd\u64cd\u7eb5\u5f3a\u5927\u7684&\u5143\u7d20\u7cfb\u9b54\u6cd5\u3002\u6e38\u620f\u4ee5\u6d41\u884c&\u7684\u201c\u602a\u7269\u884c\u8d70\u201d\u9047\u654c\u6a21\u5f0f&\u66ff\u4ee3\u4e86\u4f20\u7edfRPG\u4e2d\u67af\u71e5\u7684&\u201c\u8e29\u5730\u96f7\u201d\u6a21\u5f0f\uff0c\u53ef\u4ee5\u8ba9\u73a9&",
				"\u5bb6\u5c0f\u5fc3\u907f\u5f00\u602a\u7269\u7684\u89c6\u7ebf\uff0c&\u907f\u514d\u65e0\u8c13\u7684\u6218\u6597\u3002\u5176\u4e2d\u602a&\u7269\u4eec\u90fd\u6709\u7740\u81ea\u5df1\u7684\u89c6\u91ce\uff0c&\u4e00\u65e6\u73a9\u5bb6\u88ab\u53d1\u73b0\uff0c\u5b83\u4eec\u5c31&\u4f1a\u6b7b\u6b7b\u7684\u8ffd\u7740\u4e0d\u653e\u3002\u503c\u5f97&\u4e00\u63d0\u7684\u662f\uff0c\u6bcf\u4e2a\u602a\u7269\u90fd\u4f1a&\u6389\u843d\u5404\u79cd\u5947\u7279\u7684\u6750\u6599\uff0c\u5229&\u7528\u8fd9\u4e9b\u6750\u6599\u53ef\u4ee5\u5728\u94c1\u5320\u5904&\u5229\u7528\u6e38\u620f\u4e2d\u72ec\u7279\u7684\u953b\u9020\u7cfb&\u7edf\u6765\u6253\u9020\u51fa\u66f4\u5f3a\u5927\u7684\u6b66\u5668&\u6e38\u620f\u4e2d\u6709\u7740\u6570\u5341\u79cd\u4e30\u5bcc\u7684&\u6b66\u5668\u88c5\u5907\uff0c\u5b83\u4eec\u7684\u6570\u91cf\u4f1a&",
				"\u6839\u636e\u5267\u60c5\u7684\u6df1\u5165\u800c\u4e0d\u65ad\u7684&\u589e\u52a0\u3002& &\u64cd\u4f5c\u8bf4\u660e\uff1a&\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u5f39\u51fa\u79d8\u7c4d&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u5f39\u51fa\u83dc\u5355&\u65b9\u5411\u952e\uff1a\u4eba\u7269\u884c\u8d70&\u201c0\u201d\u952e\uff1a\u5f00\u542f/\u5173\u95ed\u7f29\u7565&\u5730\u56fe\uff08\u53ea\u5728\u8ff7\u5bab\u4e2d\u663e\u793a\uff09&\u201c5\u201d\u952e/\u4e2d\u95f4\u952e\uff1a\u4e0e\u4eba\u7269\u5bf9\u8bdd&"};
		appKey = "YOUR_APP_ID";
		helpLines2 = new String[]{"\u638c\u63a7\u5929\u4e0b \u7edd\u5bf9\u7cbe\u54c1", "www.publisher.example",
				"\u624b\u673a\u8bbf\u95ee http://wap.publisher.example", "\u5c06\u6709\u66f4\u591a\u7cbe\u5f69\uff01",
				"\u5168\u56fd\u5ba2\u670d\u70ed\u7ebf:", "000-00000000", "\u5ba2\u6237\u652f\u6301\u90ae\u7bb1:",
				"support@publisher.example", "\u5185\u5bb9\u63d0\u4f9b\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4"};
		cursor = 0;
		mainMenuItems = new String[]{"\u4fdd\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u97f3\u4e50\u5f00\u5173",
				"\u5e2e\u52a9\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"};
		choiceLabels = new String[][]{{"\u7ecf\u9a8c\u589e\u52a0\u4e09\u500d", "\u5151\u6362\u91d1\u5e01\u4e09\u4e07",
				"\u8d85\u7ea7\u5730\u56fe", "\u589e\u52a0\u6012\u6c14\u6062\u590d", "\u6f5c\u884c\u5927\u6cd5",
				"\u8fde\u53473\u7ea7"},
				{"\u83b7\u5f97\u7ecf\u9a8c\u63d0\u5347\u539f\u6765\u7684\u4e09\u500d",
				"\u76f4\u63a5\u83b7\u5f97\u4e09\u4e07\u91d1\u5e01",
				"\u8ff7\u5bab\u4e2d\u5f00\u542f\u8d85\u7ea7\u5730\u56fe",
				"\u63d0\u5347\u6218\u6597\u65f6\u589e\u52a0\u7684\u6012\u6c14\u503c",
				"\u8ff7\u5bab\u4e2d\u7684\u654c\u4eba\u65e0\u6cd5\u770b\u89c1\u4f60",
				"\u56e2\u961f\u5168\u4f53\u8fde\u53473\u7ea7"}};
		buttonCosts = new int[]{2, 2, 2, 2, 2, 2, 2};
		priceLabels = new String[]{"\u5143", "(\u5df2\u8d2d\u4e70)", "(\u5df2\u4e0a\u9650)"};
		choiceResult = false;
		labels = new String[][]{{"\u786e\u5b9a", "\u5f00\u542f", "\u590d\u6d3b", "\u8fd4\u56de"},
				{"\u786e\u5b9a\u8d2d\u4e70\u6b64\u529f\u80fd?",
				"\u5c06\u6709\u66f4\u6fc0\u52a8\u4eba\u5fc3\u7684\u573a\u666f",
				"\u7b49\u4f60\u5f00\u542f\uff0c\u662f\u5426\u5f00\u542f\uff1f", "\u662f\u5426\u5168\u4f53\u590d\u6d3b"}};
		hintText = "\u7ec8\u8eab\u5f00\u542f\uff0c\u63a5\u4e0b\u6765\u5c06\u6709\u66f4\u6fc0\u52a8\u4eba\u5fc3\u7684\u5173\u5361\u7b49\u60a8\u6311\u6218";
		choiceText = "\u5168\u4f53\u539f\u5730\u590d\u6d3b,\u8d60\u9001\u8840\u503c50%.";
		smsSender = koonsky.sendMessage.MessageSender.create(dlet, appKey);
		Sprite.stage = this;
		changeState(0);
		gameThread.start();
		clear();
		setFullScreenMode(true);
	}

	static final void showEffectAt(int px, int py, int kind) {
		spawnEffect(px - 10, py - 45, kind, true);
	}

	public static final void clear() {
		hero = new Chaser();
		battleHandler = new GameData();
		for (int i = 0; i < units.length; i++) {
			units[i] = new Unit();
			units[i].visible = false;
		}
		for (int i = 0; i < heroSlots.length; i++) {
			heroSlots[i] = new Projectile();
		}
		for (int i = 0; i < effectSprites.length; i++) {
			effectSprites[i] = new Projectile();
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Actor();
		}
		Chaser.clearTables();
		GameData.bounceIndex = 0;
	}

	// Plays the next scripted battle action once one is pending.
	static final void runScript() {
		if (scriptPending) {
			switch (gameState) {
				case 0:
					if (scriptIndex < scriptActions.length) {
						int lastTarget = units[Unit.actingUnit].homeX;
						switch (scriptActions[scriptIndex]) {
							case 2:
								Unit.mode = 2;
								if (lastTarget == -1) {
									GameData.slotValue = GameData.slotValues[0];
								} else if (!isPartyMember(lastTarget)) {
									GameData.slotValue = GameData.slotValues[0];
								} else {
									GameData.slotValue = lastTarget;
								}
								commitAction();
								break;
							case 9:
								Unit.mode = 9;
								if (lastTarget == -1) {
									GameData.slotValue = GameData.slotValues[0];
								} else if (!isPartyMember(lastTarget)) {
									GameData.slotValue = GameData.slotValues[0];
								} else {
									GameData.slotValue = lastTarget;
								}
								if (Unit.actingUnit == 0) {
									if (units[0].speed >= 100) {
										commitAction();
										break;
									}
									System.out.println(new StringBuffer().append("player[0].speed = ").append(units[0].speed)
											.toString());
									gameState = 10;
									break;
								}
								if (Unit.actingUnit == 1) {
									if (units[1].speed >= 100) {
										commitAction();
										break;
									}
									System.out.println(new StringBuffer().append("player[1].speed = ").append(units[1].speed)
											.toString());
									gameState = 10;
									break;
								}
								if (units[2].speed >= 100) {
									skillCaster = 2;
									GameData.cursorPos = 2;
									GameData.flagY = true;
									skillActive = true;
									units[2].setAction((byte) 9);
									setBattleStep(1);
									break;
								}
								System.out.println(new StringBuffer().append("player[2].speed = ").append(units[2].speed)
										.toString());
								gameState = 10;
								break;
							case 11:
								Unit.mode = 11;
								itemTimer = 30;
								if (lastTarget == -1) {
									GameData.slotValue = GameData.slotValues[0];
								} else if (!isPartyMember(lastTarget)) {
									GameData.slotValue = GameData.slotValues[0];
								} else {
									GameData.slotValue = lastTarget;
								}
								selectedSkill = GameData.randomRange(0, 4);
								advanceAttack();
								break;
							default:
								break;
						}
						scriptIndex++;
					}
					break;
				default:
					break;
			}
			scriptPending = false;
		}
	}

	static final void showInfo(int left, int top, int width, int height) {
		hero.beginTracking(left, top, width, height);
		screenState = 12;
		nextScreen = 4;
	}

	// Puts the selected bag item into the current hero's slot; the item it replaces goes back into the bag.
	final void swapEquipment() {
		int[] item = Chaser.equipRows[itemSlots[itemCursor]];
		byte oldItem = Chaser.tileFlags[selectedSlot][actionCursor];
		Chaser.tileFlags[selectedSlot][actionCursor] = (byte) item[0];
		byte[] savedStats = new byte[11];
		if (oldItem != -1) {
			System.arraycopy(Chaser.tileFlags[selectedSlot], 5, savedStats, 0, 11);
		}
		for (int i = 5; i < 16; i++) {
			Chaser.tileFlags[selectedSlot][i] = (byte) item[i];
		}
		applyItemEffect(item[1], item[0], oldItem, selectedSlot);
		Chaser.removeItem(itemSlots[itemCursor], item[1]);
		if (oldItem != -1) {
			Chaser.addItem(oldItem, GameData.shopData[oldItem][1], GameData.shopData[oldItem][2],
					GameData.shopData[oldItem][GameData.shopData[oldItem].length - 1], false, itemSlots[itemCursor]);
			for (int i = 0; i < savedStats.length; i++) {
				Chaser.equipRows[itemSlots[itemCursor]][5 + i] = savedStats[i];
			}
		} else {
			for (int i = 0; i < 11; i++) {
				Chaser.equipRows[itemSlots[itemCursor]][5 + i] = -1;
			}
			itemSlots[itemCursor] = -1;
		}
		menuLevel = 2;
	}

	public static final void setBattleStep(int step) {
		gameState = step;
		GameData.prepareState(step);
	}

	public static final void setSubState(int page) {
		menuPage = page;
	}

	public static final void pushScreen(int screen) {
		lastScreen = screenState;
		screenState = screen;
		GameData.loadGameRes(screen);
	}

	public static final void changeState(int state) {
		if (nextScreen == 7) {
			GameData.playMusic(state);
			setState2(state);
			return;
		}
		previousState = nextScreen;
		switch (state) {
			case 0:
			case 1:
			case 3:
			case 6:
			case 8:
				setState2(state);
				return;
			case 4:
			case 5:
			case 9:
				// these states are entered through state 7 first
				pendingState = state;
				nextScreen = 7;
				hintIndex = -1;
				if (!GameData.threadRunning) {
					battleHandler.startLoadThread(state);
				}
				break;
			default:
				break;
		}
	}

	public final static void checkLevel(int requiredLevel) {
		if (units[0].level >= requiredLevel) {
			levelOk = true;
			return;
		}
		levelOk = false;
	}
    String[] messageLines;
    public static final byte[][] completeConditions;
    public static final short[][] chapterTable;
    public static final byte[][] acceptConditions;
    static int loadStep;
    static int[][] aRenderGroups;
    static int highestRenderCount;
    static int cursorY;
    static final byte[] formationIndex;
    static int talkTarget;
    static int cursorX;
    static boolean onExit;
    static int menuIndex;
    static final int[] stripeColors;
    static int subState;
    static int effectFrame;
    static int dirCount;
    static boolean questCompleted;
    static byte talkMode;
    static byte[] saveData;
    static boolean keyLocked;
    static final byte[][] formations;
    static int questProgress;
    static int selectedIcon;
    static int effectTimer;
    static int effectStep;
    static final short[][] battleLayout;
    static boolean questFlag;
    static boolean questUpdated;
    static int activeEvent;
    // Quest states: 0 = not taken, 1 = accepted, 2 = finished.
    static byte[] eventFlags2;
    static int iconIndex;
    static boolean dialogDone;
    static String dialogText;
    static String inputText;
    static int dialogChar;
    static int dialogTimer;
    static int shopMode;
    static int dialogCount;
    static String[] dialogBuffer;
    static boolean dialogActive;
    static int blinkCounter;
    static int blinkFrame;
    static int effectX;
    static int effectY;
    static int stripeScroll;
    static Chaser hero;

    // Hands in accepted quests at the given NPC; -1 checks quests that finish without an NPC.
    public static final void checkQuestTurnIn(int npcId) {
        for (int quest = 0; quest < chapterTable.length; quest++) {
            if (eventFlags2[quest] == 1) {
                if (npcId != -1) {
                    if (chapterTable[quest][4] == npcId) {
                        // Column 2 set to -1 means the quest has no completion condition and
                        // finishes on talking to the hand-in NPC alone.
                        if (chapterTable[quest][2] != -1) {
                            if (isConditionMet(quest, npcId)) {
                                eventFlags2[quest] = 2;
                                // Quest 8 finishing does not raise dirty, matching
                                // checkQuestAccept, which also skips it for quest 8.
                                if (quest != 8) {
                                    dirty = true;
                                }
                                // Progress is cleared before the finishing dialog and reward so
                                // the next quest starts counting from zero.
                                resetQuestProgress();
                                if (chapterTable[quest][7] != -1 && resolveCollision(true)) {
                                    startDialog(chapterTable[quest][7]);
                                    pushScreen(6);
                                    questCompleted = true;
                                }
                                if (chapterTable[quest][9] != -1) {
                                    applyReward(quest);
                                }
                            } else if (chapterTable[quest][6] != -1) {
                                if (chapterTable[quest][3] == npcId && resolveCollision(true)) {
                                    startDialog(chapterTable[quest][6]);
                                    pushScreen(6);
                                } else {
                                    if (resolveCollision(true)) {
                                        // Quest 5 shows dialog 16 here instead of the NPC's usual
                                        // line.
                                        if (quest == 5) {
                                            startDialog(16);
                                        } else {
                                            startDialog(actorTable[0][heroIndex].talkDialog);
                                        }
                                    }
                                    pushScreen(6);
                                }
                            }
                        } else {
                            eventFlags2[quest] = 2;
                            dirty = true;
                            if (chapterTable[quest][7] != -1 && resolveCollision(true)) {
                                startDialog(chapterTable[quest][7]);
                                pushScreen(6);
                                questCompleted = true;
                            }
                            if (chapterTable[quest][9] != -1) {
                                applyReward(quest);
                            }
                        }
                    } else if (chapterTable[quest][3] == npcId && resolveCollision(true)) {
                        startDialog(chapterTable[quest][6]);
                        pushScreen(6);
                    } else if (resolveCollision(true)) {
                        startDialog(actorTable[0][heroIndex].talkDialog);
                        pushScreen(6);
                    }
                } else if (eventFlags2[quest] == 1 && chapterTable[quest][4] <= 0
                        && Math.abs(chapterTable[quest][4]) == chapterTable[quest][8] && isConditionMet(quest, npcId)) {
                    eventFlags2[quest] = 2;
                    dirty = true;
                    resetQuestProgress();
                    if (chapterTable[quest][8] != -1) {
                        runEvent(chapterTable[quest][8]);
                    }
                }
            }
        }
    }

    public static final boolean isConditionMet(int quest, int npcId) {
        // Column 0 of completeConditions picks the test; columns 1 and 2 hold its item or NPC id
        // and its required amount.
        switch (completeConditions[quest][0]) {
            case 0:
                if (npcId != -1 && npcId == completeConditions[quest][1]) {
                    return true;
                }
                break;
            case 1:
                // Inventory rows hold the item id in column 0 and the count in column 4.
                for (int slot = 0; slot < Chaser.itemRows.length; slot++) {
                    if (Chaser.itemRows[slot][0] == completeConditions[quest][1]
                            && Chaser.itemRows[slot][4] >= completeConditions[quest][2]) {
                        System.out.println("jjjjjjjjjjjjjjjjjjjjjjjj");
                        // Items are only taken when handed in at the finishing NPC; quest 7 keeps
                        // them here, since canAccept for quest 8 takes them instead.
                        if (npcId != -1 && npcId == chapterTable[quest][4] && quest != 7) {
                            // One item is consumed per unit of questCounter, not per required
                            // amount.
                            for (int n = 0; n < questCounter; n++) {
                                Chaser.removeItem(slot, 12);
                            }
                            return true;
                        }
                        return true;
                    }
                }
                break;
            case 2:
                if (questFlag) {
                    return true;
                }
                break;
            case 3:
                if (questCounter >= completeConditions[quest][2]) {
                    return true;
                }
                break;
            case 4:
                // Case 4 never returns true; it only opens a dialog screen while talkMode is 0, so
                // such a quest cannot finish through this test.
                if (talkMode == 0) {
                    if (quest == 8) {
                        startDialog(26);
                    }
                    pushScreen(6);
                }
                break;
            case 6:
                {
                    // Every listed item has to be carried in the given amount.
                    byte[] itemIds = {57, 68, 44, 51};
                    byte[] amounts = {10, 10, 10, 10};
                    int[] slots = new int[itemIds.length];
                    int found = 0;
                    // found counts matching slots; an item id takes only one slot (Chaser.addItem
                    // bumps the count of a row it already has), so it counts distinct listed items.
                    for (int slot = 0; slot < Chaser.itemRows.length; slot++) {
                        for (int k = 0; k < itemIds.length; k++) {
                            if (Chaser.itemRows[slot][0] == itemIds[k] && Chaser.itemRows[slot][4] >= amounts[k]) {
                                slots[k] = slot;
                                found++;
                            }
                        }
                    }
                    // Items are consumed only at the finishing NPC; with npcId -1 the check passes
                    // and nothing is taken.
                    if (found >= itemIds.length) {
                        if (npcId != -1 && npcId == chapterTable[quest][4]) {
                            for (int k = 0; k < itemIds.length; k++) {
                                for (int n = 0; n < amounts[k]; n++) {
                                    Chaser.removeItem(slots[k], 11);
                                }
                            }
                            return true;
                        }
                        return true;
                    }
                    break;
                }
            default:
                break;
        }
        return false;
    }

    // Offers the next quest at the given NPC; -1 checks quests that start without an NPC.
    public static final void checkQuestAccept(int npcId) {
        for (int quest = 0; quest < chapterTable.length; quest++) {
            if (eventFlags2[quest] == 0) {
                // Quests run strictly in order: while the previous quest is still accepted and not
                // finished, no later quest is offered.
                if (quest != 0 && eventFlags2[quest - 1] == 1) {
                    return;
                }
                if (npcId != -1) {
                    if (chapterTable[quest][3] == npcId) {
                        // Column 1 set to -1 means no accept condition; the quest is taken at once
                        // but activeEvent is not moved to it.
                        if (chapterTable[quest][1] != -1) {
                            if (canAccept(quest)) {
                                eventFlags2[quest] = 1;
                                activeEvent = quest;
                                if (quest != 8) {
                                    dirty = true;
                                }
                                if (chapterTable[quest][5] != -1 && resolveCollision(true)) {
                                    startDialog(chapterTable[quest][5]);
                                    pushScreen(6);
                                }
                            } else if (resolveCollision(true)) {
                                startDialog(actorTable[0][heroIndex].talkDialog);
                                pushScreen(6);
                            }
                        } else {
                            eventFlags2[quest] = 1;
                            dirty = true;
                            if (chapterTable[quest][5] != -1 && resolveCollision(true)) {
                                startDialog(chapterTable[quest][5]);
                                pushScreen(6);
                            }
                        }
                    } else if (resolveCollision(true)) {
                        startDialog(actorTable[0][heroIndex].talkDialog);
                        pushScreen(6);
                    }
                } else if (quest != 0 && eventFlags2[quest - 1] == 2 && chapterTable[quest][3] <= 0
                        && Math.abs(chapterTable[quest][3]) == chapterTable[quest][8] && chapterTable[quest][1] != -1
                        && canAccept(quest)) {
                    eventFlags2[quest] = 1;
                    activeEvent = quest;
                    dirty = true;
                    if (chapterTable[quest][8] != -1) {
                        runEvent(chapterTable[quest][8]);
                    }
                }
            }
        }
    }

    private static boolean canAccept(int quest) {
        switch (acceptConditions[quest][0]) {
            case 0:
                // Accepting needs the previous quest finished; quest 0 would read index -1 and
                // throw.
                if (eventFlags2[quest - 1] == 2) {
                    // Accepting quest 8 takes the items counted by quest 7's completion condition,
                    // its required amount, from every slot that qualifies.
                    if (quest == 8) {
                        for (int slot = 0; slot < Chaser.itemRows.length; slot++) {
                            if (Chaser.itemRows[slot][0] == completeConditions[7][1]
                                    && Chaser.itemRows[slot][4] >= completeConditions[7][2]) {
                                for (int n = 0; n < completeConditions[7][2]; n++) {
                                    Chaser.removeItem(slot, 12);
                                }
                            }
                        }
                        return true;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    static final void resetActors() {
        for (int row = 0; row < actorTable.length; row++) {
            for (int col = 0; col < actorTable[row].length; col++) {
                // The first null entry ends the whole reset, including the effect counters below,
                // so tables must be filled from the front without gaps.
                if (actorTable[row][col] == null) {
                    return;
                }
                if (actorTable[row][col].visible) {
                    actorTable[row][col].waitCounter = 0;
                    actorTable[row][col].visible = false;
                }
            }
        }
        stripeScroll = 0;
        effectStep = 0;
        effectY = 0;
        effectTimer = 0;
        effectX = 0;
        effectFrame = 0;
    }

    static final void resetUnits() {
        for (int i = 0; i < units.length; i++) {
            units[i].attackBuff = 0;
            units[i].guard = 0;
            units[i].cooldown = 0;
            units[i].burst = 0;
            units[i].reserved = 0;
            // 10 is the base action speed every unit returns to once buffs are removed.
            units[i].lastFrame = 10;
            units[i].cooldownTimer = 0;
        }
    }

    private static void resetQuestProgress() {
        questCounter = 0;
        questFlag = false;
        Actor.scoreAwarded = false;
    }

    // Tests whether a box anchored at its bottom centre overlaps the hero's box.
    static final boolean overlapsHero(int x, int y, int width, int height, boolean withOffset) {
        // Boxes are anchored at the bottom centre: a width of 20 at x 100 spans 90 to 110, and a
        // height of 30 at y 200 spans 170 to 200.
        int heroLeft = hero.posX - (hero.width >> 1);
        int heroTop = hero.posY - hero.height;
        int heroWidth = hero.width;
        int heroHeight = hero.height;
        int left = x - (width >> 1);
        // Edges that only touch count as overlap because the comparisons are inclusive.
        if (heroLeft + (withOffset ? hero.velocityX : 0) <= left + width
                && heroLeft + heroWidth + (withOffset ? hero.velocityX : 0) >= left
                && heroTop + (withOffset ? hero.velocityY : 0) <= y
                && heroTop + heroHeight + (withOffset ? hero.velocityY : 0) >= y - height) {
            return true;
        }
        return false;
    }

    static final void updateContacts() {
        int misses = 0;
        if (npcSprites == null) {
            return;
        }
        for (int i = 0; i < npcSprites.length; i++) {
            if (npcSprites[i] != null) {
                // Anchored or attached objects, and types 14 and 15, are tested against the hero
                // box shifted by the hero's offset.
                if (!npcSprites[i].anchored && !npcSprites[i].attached && npcSprites[i].animGroup != 14
                        && npcSprites[i].animGroup != 15) {
                    // Types 8 and 9 use their separate trigger area instead of their drawn box.
                    if (npcSprites[i].animGroup != 8 && npcSprites[i].animGroup != 9) {
                        npcSprites[i].touching = overlapsHero(npcSprites[i].posX, npcSprites[i].posY,
                                npcSprites[i].width, npcSprites[i].height, false);
                    } else {
                        npcSprites[i].touching = overlapsHero(npcSprites[i].clipX, npcSprites[i].clipY,
                                npcSprites[i].clipWidth, npcSprites[i].clipHeight, false);
                    }
                } else {
                    npcSprites[i].touching = overlapsHero(npcSprites[i].posX, npcSprites[i].posY,
                            npcSprites[i].width, npcSprites[i].height, true);
                }
                // Touching a type 16 object sets onExit; it is cleared only once every slot has
                // missed, so one null slot keeps it from ever being cleared.
                if (npcSprites[i].touching && npcSprites[i].animGroup == 16) {
                    onExit = true;
                } else {
                    misses++;
                    if (misses == npcSprites.length) {
                        onExit = false;
                    }
                }
            }
        }
    }

    static final void spawnEffect(int x, int y, int kind, boolean flag) {
        int slot;
        if ((slot = firstInactiveEffect()) != -1) {
            effectSprites[slot].showNumber(x, y, kind, flag);
        }
    }

    static final void addMapObject(short[] data) {
        for (int i = 0; i < npcSprites.length; i++) {
            // Every slot must be non-null; when all are active the object is silently dropped.
            if (!npcSprites[i].visible) {
                npcSprites[i].loadFromData(data, i);
                return;
            }
        }
    }

    // The last three effect slots are reserved.
    static final int firstInactiveEffect() {
        // The last three slots belong to the secondary drawing pass in paintSprites and are never
        // handed out here.
        for (int i = 0; i < effectSprites.length - 3; i++) {
            if (!effectSprites[i].visible) {
                return i;
            }
        }
        return -1;
    }

    static final void resetDialog() {
        dialogTimer = 0;
        currentLine = 0;
        visibleChars = 0;
        pageIndex = 0;
        pageComplete = false;
        lineCount = 0;
        lines = null;
        // The talked-to actor goes back to its resting frame before the target is released;
        // restFrame -1 means it has none.
        if (hero.target != null && hero.target.spareValue != -1) {
            hero.target.frameOffset = hero.target.facingDir = hero.target.spareValue;
        }
        lines = new String[20];
        hero.target = null;
        System.gc();
    }

    static final boolean isInputEmpty() {
        if (scriptText.equals("")) {
            return true;
        }
        return false;
    }

    private void paintMessage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(12640373);
        for (int i = 0; i < messageLines.length; i++) {
            g.drawString(messageLines[i], 120, 50 + i * 20, 17);
        }
    }

    final void paintWorld(Graphics g) {
        buildRows();
        for (int i = 0; i < sortCount; i++) {
            switch (gridValues[i][0]) {
                case 1:
                    hero.draw(g);
                    break;
                case 2:
                    actorTable[0][gridValues[i][1]].draw(g);

                    // Blinking marker above an NPC that has something to say for the current quest.
                    if (activeEvent < eventFlags2.length && ((eventFlags2[activeEvent] == 0 && actorTable[0][gridValues[i][1]].actorType == chapterTable[activeEvent][3]) || (eventFlags2[activeEvent] == 1 && actorTable[0][gridValues[i][1]].actorType == chapterTable[activeEvent][4] && isQuestComplete()) || (eventFlags2[activeEvent] == 2 && activeEvent + 1 < chapterTable.length && actorTable[0][gridValues[i][1]].actorType == chapterTable[activeEvent + 1][3]))) {
                        // blinkCounter toggles the frame every 5 paints: frame 1 at 5, frame 0 and
                        // a reset at 10.
                        blinkCounter++;
                        if (blinkCounter == 5) {
                            blinkFrame = 1;
                        } else if (blinkCounter == 10) {
                            blinkFrame = 0;
                            blinkCounter = 0;
                        }
                        // The marker is 14 by 16, centred on the actor and drawn 35 pixels above
                        // its position.
                        GameData.drawCell(g, actorTable[0][gridValues[i][1]].posX - GameData.scrollX - 7, actorTable[0][gridValues[i][1]].posY - GameData.scrollY - 35, 14, 16, blinkFrame, GameData.cloudImage);
                    }

                    break;
                case 3:
                    actorTable[1][gridValues[i][1]].draw(g);
                    break;
                case 4:
                    npcSprites[gridValues[i][1]].render(g);
                    break;
            }
        }
    }

    final void paintOverlay(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameData.battleImages[3], 0, 0, 20);
        GameData.drawCellMirrored(g, 120, 0, 120, 24, 0, GameData.battleImages[3]);

        if (gameState != 6) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].visible && units[i].state != 8) {
                    units[i].drawFrame(g, 222 - units[i].cooldownTimer, 4, units[i].kind2, GameData.hudImages[0]);
                }
            }
            for (int i = 0; i < fightEnemyCount; i++) {
                if (sprites[i].visible) {
                    sprites[i].drawFrame(g, 222 - sprites[i].cooldownTimer, 4, sprites[i].category, GameData.hudImages[5]);
                }
            }
        }
    }

    // Draws the light circle around the hero and blacks out the rest of the screen.
    static final void paintLight(Graphics g) {
        if (GameData.circleImage != null) {
            int radius = GameData.circleImage.getWidth() >> 1;
            g.setClip(0, 0, 240, 320);
            if (screenState != 12) {
                g.drawImage(GameData.circleImage, GameData.toScreenX(hero.posX - radius), GameData.toScreenY(hero.posY - radius), 20);
                g.setColor(0);
                // The four black rectangles fill screen above, below, left and right of the light
                // image; a side where the hero is within half the image of the map edge gets zero
                // size.
                g.fillRect(0, 0, 240, (hero.posY < radius) ? 0 : Math.abs(GameData.scrollY - (hero.posY - radius)));
                g.fillRect(0, GameData.toScreenY(hero.posY + radius), 240, 320 - GameData.toScreenY(hero.posY + radius));
                g.fillRect(0, 0, (hero.posX < radius) ? 0 : Math.abs(GameData.scrollX - (hero.posX - radius)), 320);
                g.fillRect(GameData.toScreenX(hero.posX + radius), 0, 240 - Math.abs(GameData.scrollX - (hero.posX + radius)), 320);
            } else {
                // Screen state 12 places the light on the hero's screen position rather than
                // converting from world coordinates.
                g.drawImage(GameData.circleImage, hero.tileX - radius, hero.tileY - radius, 20);
                g.setColor(0);
                g.fillRect(0, 0, 240, hero.tileY - radius);
                g.fillRect(0, hero.tileY + radius, 240, 320 - (hero.tileY + radius));
                g.fillRect(0, 0, hero.tileX - radius, 320);
                g.fillRect(hero.tileX + radius, 0, 240 - (hero.tileX + radius), 320);
            }
        }
    }

    final void drawBar(Graphics g, int x, int y, int unitIndex, int barWidth) {
        // Filled from the right by the missing share: barWidth 60 with hp 30 of 120 blanks the last
        // 45 pixels. maxHp and maxMp must not be zero, while maxRage is checked.
        int v = barWidth * units[unitIndex].energy / units[unitIndex].startHp;
        g.setClip(0, 0, 240, 320);
        g.setColor(3215629);
        g.fillRect(v + x, y, barWidth - v, 6);
        v = barWidth * units[unitIndex].altX / units[unitIndex].altY;
        g.setColor(3215629);
        g.fillRect(v + x, y + 11, barWidth - v, 6);
        g.setColor(3215629);
        if (units[unitIndex].dir != 0) {
            v = barWidth * units[unitIndex].speed / units[unitIndex].dir;
            g.fillRect(v + x, y + 22, barWidth - v, 6);
        }
    }

    final void paintShop(Graphics g) {
        if (shopState != 1) {
            drawPanelFrame(g, 1, 28, 296);
        }
        g.setClip(0, 0, 240, 320);
        if (shopState == 3) {
            drawShadowText(g, "\u8d2d\u4e70", 80, 298, (yesNo == 0) ? 16777215 : 7709935, 20);
            drawShadowText(g, "\u53d6\u6d88", 120, 298, (yesNo == 1) ? 16777215 : 7709935, 20);
        }
        if (shopState == 5) {
            drawShadowText(g, "\u91d1\u5e01\u4e0d\u8db3", 120, 298, 16314520, 17);
        }
        if (shopState == 6) {
            drawShadowText(g, "\u7b49\u7ea7\u4e0d\u591f", 120, 298, 16314520, 17);
        }
    }

    final void paintMarker(Graphics g) {
        if ((screenState == 10 || screenState == 11) && GameData.overlayImage != null) {
            g.setClip(0, 0, 240, 320);
            if (Monster.scriptId == 7) {
                g.drawImage(GameData.overlayImage, 100 - GameData.scrollX, 75 - GameData.scrollY, 20);
            } else if (Monster.scriptId == 8) {
                g.drawImage(GameData.overlayImage, 104 - GameData.scrollX, 135 - GameData.scrollY, 20);
            }
        }
    }

    // Each formation holds triples of (sprite index, x offset, y offset); a negative index draws mirrored.
    final void drawSprites(Graphics g, int id) {
        if (id < formationIndex.length) {
            byte[] offsets = formations[formationIndex[id]];
            // Entries are taken three at a time; a trailing partial triple is ignored.
            for (int j = 0; j < offsets.length / 3; j++) {
                int side = 0;
                if (offsets[j * 3] < 0) {
                    side = 1;
                }
                int sprite_idx = Math.abs(offsets[3 * j]);
                // Sprite indices start at 1, so index 0 in a formation would read
                // battleLayout[-1].
                short[] spriteData = battleLayout[sprite_idx - 1];
                switch (side) {
                    case 0:
                        GameData.drawFrame(g, spriteData, 120 + offsets[j * 3 + 1], 160 + offsets[j * 3 + 2], 0, GameData.transImages[2]);
                        break;
                    case 1:
                        // Mirrored entries flip the x offset around the screen centre at 120.
                        GameData.drawFrame(g, spriteData, 120 - offsets[j * 3 + 1], 160 + offsets[j * 3 + 2], 1, GameData.transImages[2]);
                        break;
                }
            }
        }
    }

    public static final void paintDialog(Graphics g) {
        if (dialogActive) {
            paintStatusBar(g);
            drawTypewriterText(g, dialogText, 8, 260, 3, 225, -4, 0, 16773120);
        }
    }

    public static final void paintStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(8, 224, 34, 33);
        g.setColor(0);
        g.fillRect(10, 226, 30, 29);
        g.setColor(16777215);
        g.fillRect(40, 231, 96, 25);
        g.setColor(0);
        g.fillRect(42, 233, 92, 21);
        g.setColor(16777215);
        g.fillRect(7, 256, 230, 67);
        g.setColor(0);
        g.fillRect(9, 258, 226, 61);
        // Icons sit in a 6-wide grid of 20-pixel cells: icon 8 is taken from column 2, row 1, at
        // (40, 20).
        GameData.drawRegion(g, (linePortraitId % 6) * 20, (linePortraitId / 6) * 20, 20, 20, 14, 233, GameData.transImages[3]);
        drawWrappedText(g, textTable[3][lineSpeakerId], 89, 236, 10, 17);
    }

    final void drawOptions(Graphics g, int set, boolean highlight) {
        for (int j = 0; j < GameData.shopStock[set].length; j++) {
            drawShadowText(g, GameData.messages[GameData.shopData[GameData.shopStock[set][j]][0]], j % 2 * 95 + 31, (j >> 1) * 30 + 40, (highlight && j == GameData.cursor) ? 16777215 : 7709935, 20);
        }
    }

    static final void paintItems(Graphics g) {
        int l = heroSlots.length;

        for (int i = 0; i < l; i++) {
            if (heroSlots[i].visible) {
                heroSlots[i].paintAndTick(g);
            }
        }
    }

    // One stripe per colour, starting at the given colour index and wrapping around.
    static final void drawStripes(Graphics g, int x, int y, int stripeWidth, int stripeHeight, int colorIndex) {
        int stripe = 0;
        while (stripe < stripeColors.length) {
            // colorIndex must be within stripeColors; after the last colour it wraps to 0, so e.g.
            // with 12 colours and a start of 10 the order is 10, 11, 0, 1 and onward.
            g.setColor(stripeColors[colorIndex]);
            if (colorIndex >= stripeColors.length - 1) {
                colorIndex = -1;
            }
            g.fillRect(x + stripe * stripeWidth, y, stripeWidth, stripeHeight);
            stripe++;
            colorIndex++;
        }
    }

    static final void drawScrollingStripes(Graphics g, int x, int y, int stripeWidth, int stripeHeight, int colorIndex, int layer) {
        // The 12 assumes stripeColors holds 12 colours, one stripe each.
        int patternWidth = 12 * stripeWidth;
        // One extra copy plus the inclusive loop keeps the screen covered while the offset moves
        // left by up to a whole pattern.
        int repeats = 240 / patternWidth + 1;
        for (int n = 0; n <= repeats; n++) {
            // Layer 0 scrolls by blinkCounter, which the quest marker also advances, so the two
            // share one counter.
            drawStripes(g, x + n * patternWidth + (layer == 0 ? blinkCounter : stripeScroll), y, stripeWidth, stripeHeight, colorIndex);
        }
        // Wrap the scroll offset once a whole pattern has moved off screen.
        if (x + patternWidth + (layer == 0 ? blinkCounter : stripeScroll) <= 0) {
            if (layer == 0) {
                blinkCounter = 0;
                return;
            }
            stripeScroll = 0;
        }
    }

    static final void paintSprites(Graphics g) {
        int l = effectSprites.length - 3;
        for (int i = 0; i < l; i++) {
            if (effectSprites[i].visible) {
                g.setClip(0, 0, 240, 320);
                effectSprites[i].paintAndTick(g);
            }
            // Every pass also draws the slot three further on, which reaches into the reserved
            // last three slots.
            effectSprites[3 + i].paintNumber(g);
        }

    }

    final void drawStats(Graphics g, short[] skillArray) {
        g.setClip(0, 0, 240, 320);
        // Types below 11 are buffs; type 6 to 10 picks the label and its matching value, so type 6
        // shows the value in column 7.
        if (skillArray[0] < 11) {
            String[] statNames = {"\u751f\u547d\u4e0a\u9650", "\u9b54\u6cd5\u4e0a\u9650", "\u6012\u6c14\u503c", "\u653b", "\u9632"};
            short[] statValues = {skillArray[7], skillArray[8], skillArray[9], skillArray[6], skillArray[5]};
            drawShadowText(g, new StringBuffer().append(statNames[skillArray[0] - 6]).append("\u589e\u52a0").append(statValues[skillArray[0] - 6]).append("%").toString(), 80, 207, 16314520, 20);
            drawWrappedText(g, GameData.messages[skillArray[10]], 29, 117 * 2, 10, 20);
        } else {
            switch (skillArray[1]) {
                case 5:
                case 6:
                case 7:
                    drawShadowText(g, "\u9632", 64, 207, 16314520, 20);
                    drawWrappedText(g, new StringBuffer().append(skillArray[5]).append("").toString(), 47 * 2, 207, 16314520, 17);
                    drawWrappedText(g, GameData.messages[skillArray[9]], 29, 117 * 2, 10, 20);
                    drawShadowText(g, new StringBuffer().append("\u7ea7\u522b\uff1a").append(skillArray[4]).toString(), 122, 207, 16314520, 20);
                    break;
                case 8:
                case 9:
                case 10:
                    drawShadowText(g, "\u653b", 64, 207, 16314520, 20);
                    drawShadowText(g, new StringBuffer().append(skillArray[5]).append("~").append(skillArray[6]).toString(), 52 * 2, 207, 16314520, 17);
                    drawShadowText(g, new StringBuffer().append("\u7ea7\u522b\uff1a").append(skillArray[4]).toString(), 66 * 2, 207, 16314520, 20);
                    drawWrappedText(g, GameData.messages[skillArray[13]], 29, 117 * 2, 10, 20);
                    break;
            }
        }
    }

	// Drawing routines for the equipment, bag, item, main-menu and battle screens.
    static int tickCount;
    static int[][] gridValues;
    static int gridCount;
    static int levelNo;
    static boolean isDebug;
    static boolean dialogOpen;
    static int questStep;
    static boolean isBusy;
    static int damageValue;
    static boolean isLoading;
    static boolean isPaused;
    int drawPhase;
    static int comboCount;
    static int frameTick;
    static boolean inputLocked;
    static int counter;
    static int actionState;
    static boolean showHint;
    static boolean needsRedraw;
    static int cooldown;
    static int selectedSlot;
    static int phase;
    static int maxEquipIndex;
    static int[] frameBuffer;
    static byte battleFlag;
    static byte[] bufferBytes;
    static boolean encounterFlag;
    static int actionCursor;
    static int cursorIndex;
    static boolean isFullMap;
    static int nextScreen;
    static boolean hasSave2;
    static boolean canContinue;
    static boolean isLocked;
    static boolean hasBonus;
    static int bagCount;

    final void drawEquipPanel(Graphics g, boolean drawUnlockMarker, boolean drawLevel) {
        String[] emptyLabels = new String[]{"\u6b66\u5668\u672a\u88c5\u5907", "\u5934\u90e8\u672a\u88c5\u5907", "\u8eab\u4f53\u672a\u88c5\u5907", "\u8db3\u90e8\u672a\u88c5\u5907", "\u9970\u54c1\u672a\u88c5\u5907"};
        g.setClip(0, 0, 240, 320);
        drawListLines(g, 15, 52, 150, 30, 5, drawLevel, actionCursor, true);
        for (int i = 0; i < 5; i++) {
            // A value of -1 in the slot table means nothing is equipped in that slot, so the
            // matching "not equipped" label is shown instead.
            if (Chaser.tileFlags[selectedSlot][i] != -1) {
                byte id = Chaser.tileFlags[selectedSlot][i];
                // Icon indices in itemData are stored 1-based, so 1 is subtracted before drawing.
                GameData.drawCell(g, 29, 40 + (i * 30), 16, 16, GameData.shopData[id][2] - 1, GameData.smallImages[0]);
                drawShadowText(g, GameData.messages[GameData.shopData[id][0]], 54, 45 + (i * 30), (drawLevel && i == actionCursor) ? 16777215 : 7709935, 20);
            } else {
                drawShadowText(g, emptyLabels[i], 54, 42 + (i * 30), (drawLevel && i == actionCursor) ? 16777215 : 7709935, 20);
            }
        }
        // For menuLevel 1 or 5, only the selected unit's portrait and marker are drawn, and the
        // method returns before the loop over all units.
        if (menuLevel == 1 || menuLevel == 5) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameData.battleImages[4], 167, 46 + (selectedSlot * 50), 20);
            // The portrait strip holds three frames side by side. Each unit's frame is one third
            // of the image width, starting at unit * width / 3.
            GameData.drawRegion(g, selectedSlot * GameData.battleImages[16].getWidth() / 3, 0, GameData.battleImages[16].getWidth() / 3, GameData.battleImages[16].getHeight(), 172, 51 + (selectedSlot * 50), GameData.battleImages[16]);
            return;
        }
        for (int unit = 0; unit < units.length; unit++) {
            GameData.drawRegion(g, 3, 3, 56, 49, 170, 49 + (unit * 50), GameData.battleImages[4]);
            if (drawUnlockMarker && unit == selectedSlot) {
                g.setClip(0, 0, 240, 320);
                // Pages of seven: offset 0–6 shows entries 0–6, offset 7–13 shows entries 7–13,
                // and so on up to 34. Any offset of 35 or more falls to the last page.
                g.drawImage(GameData.battleImages[4], 167, 46 + (selectedSlot * 50), 20);
            }
            GameData.drawRegion(g, unit * GameData.battleImages[16].getWidth() / 3, 0, GameData.battleImages[16].getWidth() / 3, GameData.battleImages[16].getHeight(), 172, 51 + (unit * 50), GameData.battleImages[16]);
        }
    }

    static final void drawBagItems(Graphics graphics, int itemIdx, int start, int end) {
        // The loop stops at end inclusive, or at bagCount when that comes first. For start 7, end
        // 13 and bagCount 10, it draws indices 7, 8 and 9.
        for (int i = start; i < (bagCount > end ? end + 1 : bagCount); i++) {
            if (itemSlots[i] != -1) {
                graphics.setClip(0, 0, 240, 320);
                if (itemSlots[i] != -1) {
                    // Rows are placed relative to the page start, so the first entry on every page
                    // sits at y 38.
                    drawShadowText(graphics, GameData.messages[Chaser.equipRows[itemSlots[i]][0]], 31, 38 + ((i - start) * 30), i == itemIdx ? 16777215 : 7709935, 20);
                }
                // Only the entry under the cursor gets its equipment details drawn.
                if (itemIdx == i && itemSlots[i] != -1) {
                    drawEquipDetails(graphics, Chaser.equipRows[itemSlots[i]][1], itemSlots[i]);
                }
            }
        }
    }

    // Shows the bag in pages of seven entries, picking the page that holds the cursor.
    static final void drawItemDetail(Graphics g, int offset) {
        g.setClip(0, 0, 240, 320);
        drawListLines(g, 15, 47, 105, 30, 7, true, offset, false);
        g.drawImage(GameData.battleImages[14], 175, 40, 17);
        if (offset < 7) {
            drawBagItems(g, offset, 0, 6);
        } else if (offset < 14) {
            drawBagItems(g, offset, 7, 13);
        } else if (offset < 21) {
            drawBagItems(g, offset, 14, 20);
        } else if (offset < 28) {
            drawBagItems(g, offset, 21, 27);
        } else if (offset < 35) {
            drawBagItems(g, offset, 28, 34);
        } else {
            // The last page passes bagCount as its end. drawBagItems then stops at bagCount, so
            // the page can run past seven entries when the bag holds more than 42.
            drawBagItems(g, offset, 35, bagCount);
        }
    }

    final void drawLoadingScreen(Graphics graphics) {
        short[] tilesetSize = new short[]{0, 0, 85, 78};
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(2105376);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(GameData.loadingImage, 0, 0, 20);
        GameData.drawFrame(graphics, tilesetSize, 155, 0, 1, GameData.loadingImage);
        GameData.drawFrame(graphics, tilesetSize, 0, 242, 2, GameData.loadingImage);
        GameData.drawFrame(graphics, tilesetSize, 155, 242, 3, GameData.loadingImage);
        graphics.setColor(5526738);
        // The bar width and the percent text are both scaled from cursorIndex. At cursorIndex 200
        // the width is 230 and the text reads 100%. At 100 they are 115 and 50%.
        int width = 1150 * cursorIndex / 1000;
        // The division runs in integer steps. For cursorIndex 37 it gives 37000/200 = 185, then
        // /10 = 18%.
        int percentage = cursorIndex * 1000 / 200 / 10;
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(5, 316, width, 3);
        graphics.setColor(16773120);
        graphics.drawString(new StringBuffer().append(percentage).append("%").toString(), 120, 280, 17);
    }

    private void drawCachedFrame(Graphics graphics) {
        if (nextScreen != 7 && battleFlag > 0) {
            graphics.setClip(0, 0, 240, 320);
            // The stored RGB frame is painted only once. Clearing frameBuffer afterwards means the
            // next call skips drawRGB until a new frame is stored.
            if ((isPaused || needsRedraw) && frameBuffer != null) {
                // The scan length of 240 matches the buffer width, so frameBuffer must hold at
                // least 240*320 values.
                graphics.drawRGB(frameBuffer, 0, 240, 0, 0, 240, 320, true);
                frameBuffer = null;
            }
        }
    }

    public final void drawEscapeResult(Graphics g) {
        g.setClip(0, 0, 240, 320);
        drawShadowBox(g, 71, 96, 86, 26);
        if (resultPage == 0) {
            g.drawString("\u987a\u5229\u9003\u8131\uff01", 120, 104, 17);
        } else {
            g.drawString("\u9003\u8dd1\u5931\u8d25\uff01", 120, 104, 17);
        }
    }

    final void drawSprites(Graphics g) {
        // Builds gridValues and sortCount, which set the paint order for this frame. Each entry
        // pairs a kind (1 for a unit, 2 for a sprite) with its index. Any other kind is skipped.
        collectDrawEntries();
        for (int i = 0; i < sortCount; i++) {
            switch (gridValues[i][0]) {
                case 1:
                    units[gridValues[i][1]].paint(g);
                    break;
                case 2:
                    sprites[gridValues[i][1]].paint(g);
                    break;
                default:
                    break;
            }
        }
    }

    final void drawBattleBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (!isBusy) {
            if (GameData.introImages[3] != null) {
                g.drawImage(GameData.introImages[3], 0, 18, 20);
                GameData.drawCellMirrored(g, 120, 18, 120, 264, 0, GameData.introImages[3]);
            }
        } else if (Unit.mode != 9 || Unit.actingUnit == 2) {
            int tick = frameTick;
            // While busy and outside the battleState 9 case, the screen flashes white on frames
            // that are multiples of 10 or 12.
            if (tick % 10 == 0 || tick % 12 == 0) {
                g.setColor(16777215);
                g.fillRect(0, 24, 240, 286);
            }
        } else {
            drawFadeStripes(g);
        }
        drawSprites(g);
        for (int slot = 0; slot < 3; slot++) {
            g.setClip(0, 0, 240, 320);
            // The three HUD panels are 81 pixels apart: 79 plus slot << 1.
            g.drawImage(GameData.hudImages[0], 3 + (slot * 79) + (slot << 1), 286, 20);
            GameData.drawRegion(g, slot * 18, 0, 18, 26, (slot * 79) + (slot << 1) + 7, 290, GameData.hudImages[1]);
        }
        drawStatBars(g, 49, true);
    }

    static final void drawFadeStripes(Graphics g) {
        // These counters change on every call, so each frame shifts the stripes.
        blinkCounter -= 15;
        defBonus -= 7;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawScrollingStripes(g, 0, 45, 8, 1, 0, 1);
        drawScrollingStripes(g, 0, 70, 8, 1, 10, 1);
        drawScrollingStripes(g, 0, 95, 8, 1, 5, 1);
        drawScrollingStripes(g, 0, 120, 8, 1, 2, 1);
        drawScrollingStripes(g, 0, 137, 8, 1, 6, 1);
        drawScrollingStripes(g, 0, 50, 24, 2, 7, 0);
        drawScrollingStripes(g, 0, 82, 24, 2, 4, 0);
        drawScrollingStripes(g, 0, 114, 24, 2, 9, 0);
        drawScrollingStripes(g, 0, 155, 24, 2, 3, 0);
    }

    final void drawFightGoods(Graphics g) {
        int b = 0;
        try {
            drawCommandBar(g);
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameData.hudImages[2], 35, 53, 20);
            GameData.drawCellMirrored(g, 120, 53, 85, 130, 0, GameData.hudImages[2]);
            // Nothing beyond the command bar and the panel is drawn until there is an equipped
            // index and the icon and item tables are loaded.
            if (!(maxEquipIndex == -1 || GameData.winImages == null || GameData.shopData == null)) {
                // Slots below 4 are on the first page and the rest are on the second. The
                // highlight row is placed with the same offset the list uses.
                if (selectedSlot < 4) {
                    // These five nested rectangles, each a different colour, make the gradient
                    // highlight behind the selected row.
                    g.setColor(9133849);
                    g.fillRect(40, 65 + (selectedSlot * 20), 136, 17);
                    g.setColor(10842136);
                    g.fillRect(41, 67 + (selectedSlot * 20), 134, 14);
                    g.setColor(12550423);
                    g.fillRect(42, 69 + (selectedSlot * 20), 132, 11);
                    g.setColor(14258710);
                    g.fillRect(42, 71 + (selectedSlot * 20), 132, 8);
                    g.setColor(15966997);
                    g.fillRect(42, 73 + (selectedSlot * 20), 132, 5);
                    // The first page lists slots 0 to 3, stopping early when maxEquipIndex is
                    // smaller.
                    for (b = 0; b <= (maxEquipIndex <= 3 ? maxEquipIndex : 3); b++) {
                        if (bufferBytes[b] != -1) {
                            if (b == selectedSlot) {
                                g.setColor(16120515);
                            } else {
                                g.setColor(11971479);
                            }
                            GameData.drawCell(g, 49, (b * 20) + 65, 10, 16, Chaser.itemRows[bufferBytes[b]][2] - 1, GameData.winImages[2]);
                            g.setClip(0, 0, 240, 320);
                            g.drawString(GameData.messages[Chaser.itemRows[bufferBytes[b]][0]], 63, ((b * 20) + 65) - 1, 20);
                            g.drawString(new StringBuffer().append(" * ").append(Chaser.itemRows[bufferBytes[b]][4]).toString(), 144, (b * 20) + 65, 20);
                        }
                    }
                } else {
                    g.setColor(9133849);
                    g.fillRect(40, 65 + ((selectedSlot - 4) * 20), 136, 17);
                    g.setColor(10842136);
                    g.fillRect(41, 67 + ((selectedSlot - 4) * 20), 134, 14);
                    g.setColor(12550423);
                    g.fillRect(42, 69 + ((selectedSlot - 4) * 20), 132, 11);
                    g.setColor(14258710);
                    g.fillRect(42, 71 + ((selectedSlot - 4) * 20), 132, 8);
                    g.setColor(15966997);
                    g.fillRect(42, 73 + ((selectedSlot - 4) * 20), 132, 5);
                    // The second page lists slots 4 to maxEquipIndex. Rows are shifted up by 4 so
                    // slot 4 draws in the first row.
                    for (b = 4; b <= maxEquipIndex; b++) {
                        if (bufferBytes[b] != -1) {
                            if (b == selectedSlot) {
                                g.setColor(16120515);
                            } else {
                                g.setColor(11971479);
                            }
                            GameData.drawCell(g, 49, ((b - 4) * 20) + 65, 10, 16, Chaser.itemRows[bufferBytes[b]][2] - 1, GameData.winImages[2]);
                            g.setClip(0, 0, 240, 320);
                            g.drawString(GameData.messages[Chaser.itemRows[bufferBytes[b]][0]], 80, ((b - 4) * 20) + 65, 20);
                            g.drawString(new StringBuffer().append("* ").append(Chaser.itemRows[bufferBytes[b]][4]).toString(), 140, ((b - 4) * 20) + 65, 20);
                        }
                    }
                }
                g.setColor(16120515);
                g.setClip(38, 153, 160, 24);
                // Scrolls the description leftwards and wraps it back to the right edge.
                if (cooldown > (0 - smallFont.stringWidth("\u597d") * textTable[6][selectedSlot].length()) + 30) {
                    cooldown--;
                } else {
                    cooldown = 160;
                }
                // Uses bufferBytes[selectedSlot] without the -1 check the list loops make. The
                // catch block below logs any exception this row throws instead of letting it
                // propagate.
                g.drawString(GameData.messages[Chaser.itemRows[bufferBytes[selectedSlot]][3]], cooldown + 20, 158, 20);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" drawFightGoods er : ").append(e).toString());
        }
    }

    final void drawMapScene(Graphics graphics) {
        drawBattleBackground(graphics);
        paintOverlay(graphics);
    }

    final void drawCommandBar(Graphics g) {
        drawBattleBackground(g);
        paintOverlay(g);
        // When phase is 14, the six command icons are left out. The background, overlay and cursor
        // are still drawn.
        if (phase != 14) {
            g.setColor(0);
            g.fillRect(0, 24, 240, 30);
            for (int i = 0; i < 6; i++) {
                if (GameData.cursor == i) {
                    GameData.drawCell(g, 36 + (i * 28), 26, 26, 26, 0, GameData.hudImages[1]);
                } else {
                    GameData.drawCell(g, 36 + (i * 28), 26, 26, 26, 1, GameData.hudImages[1]);
                }
                GameData.drawCell(g, 39 + (i * 28), 30, 20, 20, i, GameData.hudImages[4]);
            }
            if (phase == 0) {
                GameData.drawCell(g, 36 + (GameData.cursor * 28), 56, 27, 13, GameData.cursor, GameData.hudImages[3]);
            }
        }
        GameData.drawCellMirrored(g, (units[Unit.actingUnit].posX - units[Unit.actingUnit].width) - 8 - GameData.scrollX, ((units[Unit.actingUnit].posY - units[Unit.actingUnit].height) + 15) - GameData.scrollY, 16, 16, 0, GameData.fingerImages[0]);
        if (gameState == 10) {
            g.setClip(0, 0, 240, 320);
            drawShadowBox(g, 79, 96, 76, 26);
            g.drawString("\u6012\u6c14\u4e0d\u8db3", 120, 105, 17);
        }
    }

    final void drawVictoryResult(Graphics g) {
        g.setClip(0, 0, 240, 320);
        drawSprites(g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameData.winImages[1], 57, 0, 20);
        g.drawImage(GameData.winImages[0], 20, 40, 20);
        GameData.drawCellMirrored(g, 120, 0, 63, 25, 0, GameData.winImages[1]);
        GameData.drawCellMirrored(g, 120, 40, 100, 120, 0, GameData.winImages[0]);
        // The title colour depends on whether counter is above 2.
        if (counter > 2) {
            g.setColor(65526);
        } else {
            g.setColor(16771328);
        }
        g.setClip(0, 0, 240, 320);
        g.drawString("\u6218\u6597\u80dc\u5229", 120, 3, 17);
        if (resultPage == 0) {
            // With isFullMap set, the reward lines appear one after another as battleTimer passes
            // 6, 12 and 18. Without it, all lines show at once.
            if (battleTimer > 6 || !isFullMap) {
                g.drawString(new StringBuffer().append("\u7ecf\u9a8c+").append(GameData.rewardBase).toString(), 120, 51, 17);
            }
            if (battleTimer > 12 || !isFullMap) {
                g.drawString(new StringBuffer().append("\u91d1\u5e01+").append(GameData.rewardTime).toString(), 120, 91, 17);
            }
            if (battleTimer > 18 || !isFullMap) {
                // A full bag takes priority over any item reward text.
                if (dialogOpen) {
                    g.drawString("\u80cc\u5305\u5df2\u6ee1\uff01", 120, 131, 17);
                } else if (GameData.pendingEvent != -1) {
                    // Item ids above 40 are shown with a count, and lower ids are shown by name
                    // only.
                    if (GameData.pendingEvent > 40) {
                        g.drawString(new StringBuffer().append(GameData.messages[GameData.pendingEvent]).append("+").append(GameData.eventRepeat).toString(), 120, 131, 17);
                    } else {
                        g.drawString(GameData.messages[GameData.pendingEvent], 120, 131, 17);
                    }
                } else {
                    g.drawString("\u7269\u54c1\u65e0", 120, 131, 17);
                }
            }
        } else if (resultPage == 1) {
            if (units[0].startLevel < units[0].level) {
                g.drawString(new StringBuffer().append("\u5170\u65af\u5347\u81f3").append(units[0].level).append("\u7ea7").toString(), 120, 51, 17);
            }
            if (units[1].startLevel < units[1].level) {
                g.drawString(new StringBuffer().append("\u8499\u514b\u5347\u81f3").append(units[1].level).append("\u7ea7").toString(), 120, 91, 17);
            }
            if (units[2].startLevel < units[2].level) {
                g.drawString(new StringBuffer().append("\u5f17\u96f7\u59c6\u5347\u81f3").append(units[2].level).append("\u7ea7").toString(), 120, 131, 17);
            }
        } else if (resultPage == 2) {
            if (units[0].flashing) {
                // Each unit's skill names sit in its own block of eight in textTable[5], at
                // offsets 0, 8 and 16. skillLevel is 1-based.
                g.drawString(new StringBuffer().append("\u5170\u65af\u4e60\u5f97").append(textTable[5][units[0].skillLevel - 1]).toString(), 120, 51, 17);
            }
            if (units[1].flashing) {
                g.drawString(new StringBuffer().append("\u8499\u514b\u4e60\u5f97").append(textTable[5][(units[1].skillLevel + 8) - 1]).toString(), 120, 91, 17);
            }
            if (units[2].flashing) {
                g.drawString(new StringBuffer().append("\u5f17\u96f7\u59c6\u4e60\u5f97").append(textTable[5][(units[2].skillLevel + 16) - 1]).toString(), 120, 131, 17);
            }
        }
    }

    /**
     * Draws the outline colour at the four one-pixel neighbours first, then draws the main colour
     * on top, so the text gets a one-pixel border.
     */
    static final void drawOutlinedText(Graphics g, String text, int textColor, int outlineColor, int x, int y, int anchor, Font font) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Several states share the world view, and states 6 and 11 add the dialog on top of it.
     * drawTransition runs last for every state, so it always covers the screen contents.
     */
    public final void drawCurrentScreen(Graphics g) {
        switch (screenState) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 13:
                drawGameWorld(g);
                break;
            case 2:
                drawGameMenu(g);
                break;
            case 3:
                drawOptionsMenu(g);
                break;
            case 4:
                drawStoryScreen(g);
                break;
            case 5:
                drawFailScreen(g);
                break;
            case 6:
            case 11:
                drawGameWorld(g);
                // The minimap is drawn under the dialog only when encounterFlag is set and
                // lastScreen is 9.
                if (encounterFlag && lastScreen == 9) {
                    drawMinimap(g);
                }
                paintDialog(g);
                break;
            case 7:
                drawWorkshop(g);
                break;
            case 8:
                drawGameWorld(g);
                drawFloorSelect(g);
                break;
            case 9:
                drawGameWorld(g);
                drawMinimap(g);
                break;
            case 14:
                drawSkipScreen(g);
                break;
            case 16:
                drawMainMenu(g);
                break;
            case 17:
                drawConfirmDialog(g);
                break;
            case 18:
                drawSendResult(g);
                break;
            default:
                break;
        }
        drawTransition(g);
    }

    final void drawFailScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(GameData.failImage, 120, 80, 17);
        g.setColor(16711680);
        g.drawString("\u884c\u52a8\u5931\u8d25\uff0c\u5168\u5458\u9635\u4ea1", 120, 180, 17);
        g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u83dc\u5355", 120, 220, 17);
    }

    final void drawFightScene(Graphics g) {
        // step records how far the frame got. The catch block logs it, so a failure can be traced
        // to a single call.
        int step = 0;
        try {
            switch (gameState) {
                case 0:
                case 10:
                    drawCommandBar(g);
                    paintItems(g);
                    break;
                case 1:
                case 7:
                    // The scene under the title animation is drawn only while GameData.threadRunning is
                    // false.
                    if (!GameData.threadRunning) {
                        step = 1;
                        drawMapScene(g);
                        step = 2;
                        paintItems(g);
                        drawFlashOverlay(g, 1358888960);
                    }
                    step = 3;
                    drawTitleAnimation(g);
                    break;
                case 3:
                case 11:
                    step = 4;
                    drawCharacterList(g);
                    break;
                case 4:
                    step = 5;
                    drawEnemyTargetCursor(g);
                    paintItems(g);
                    drawTitleAnimation(g);
                    break;
                case 5:
                    drawFightGoods(g);
                    break;
                case 6:
                    drawMapScene(g);
                    paintItems(g);
                    drawVictoryResult(g);
                    break;
                case 8:
                    drawEscapeResult(g);
                    break;
                case 9:
                    drawHeroTargetCursor(g);
                    break;
                case 12:
                    drawHeroTargetCursor(g);
                    break;
                case 13:
                    drawConfirmDialog(g);
                    break;
                case 14:
                    drawSendResult(g);
                    break;
                default:
                    break;
            }
            // Sprites and the transition are drawn after every state, on top of the state's own
            // screen.
            paintSprites(g);
            drawTransition(g);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" drawGameFight er : ").append(e).append(" bug :").append(step).toString());
        }
    }

    public final void drawMainMenu(Graphics g) {
        int a = 0;
        int b = 0;
        int c = 0;
        drawBackground(g);
        drawOutlinedText(g, 120, 6, "\u6e38\u620f\u79d8\u7c4d", 0, 16777215, 17);
        drawListLines(g, 18, 51, 175, 30, choiceLabels[0].length, false, purchaseIndex, true);
        // purchaseIndex is wrapped into the label count when it runs past the list, so the highlight
        // always lands on a visible row.
        g.drawImage(GameData.battleImages[3], 17, 50 + (30 * (purchaseIndex <= choiceLabels[0].length - 1 ? purchaseIndex : purchaseIndex % choiceLabels[0].length)), 20);
        g.setColor(3186904);
        g.fillRoundRect(28, (45 + (30 * (purchaseIndex <= choiceLabels[0].length - 1 ? purchaseIndex : purchaseIndex % choiceLabels[0].length))) - 5, 175, 20, 20, 20);
        for (int i = 0; i < choiceLabels[0].length; i++) {
            // Entries that are locked, already owned, or, for entry 5, reached when all three
            // units have level 151 are drawn greyed out with the second price label.
            if ((i == 0 && isLocked) || ((i == 2 && canContinue) || ((i == 3 && hasSave2) || ((i == 4 && hasBonus) || (i == 5 && units[1].level == 151 && units[0].level == 151 && units[2].level == 151))))) {
                drawOutlinedText(g, 116, 40 + (i * 30), new StringBuffer().append(choiceLabels[0][i]).append(this.priceLabels[1]).toString(), 0, 7171436, 17);
            } else {
                drawOutlinedText(g, 116, (47 + (i * 30)) - 7, new StringBuffer().append(choiceLabels[0][i]).append("(").append(this.buttonCosts[i]).append(this.priceLabels[0]).append(")").toString(), 0, 7709935, 17);
            }
        }
        g.setColor(569520);
        g.fillRoundRect(15, 228, 210, 40, 20, 20);
        drawOutlinedText(g, 120, 237, choiceLabels[1][purchaseIndex], 0, 16777215, 17);
    }
    static byte[] stateBytes;
    int drawStep;
    static int stepCount;
    static int storyTextX;
    static int saveStatus;
    static int fadeStep;
    static int eventId;
    static int frameCount;
    static int moveDelay;
    static int scrollBarOffset;
    static int equipOption;
    public static int gameMode;
    static int floorCursor;
    static int keyDelay;
    static int menuState;
    static byte storyFlag;
    static int subCursor;
    static int menuScreen;
    static int itemOption;
    static Unit[] heroes;
    static byte[] skillValues;
    static int selectedHero;
    String[] menuItems;
    static int storyStep;
    static String[][] texts;
    int listCursor;
    static int floorScroll;
    static int lastItemIndex;

    public final void drawGameMenu(Graphics graphics) {
        try {
            graphics.drawImage(GameData.battleImages[0], 0, 0, 20);
            graphics.drawImage(GameData.battleImages[17], 0, 160, 20);
            // The clip is set before filling so that the full-screen fill only paints the inner
            // panel area.
            graphics.setClip(9, 35, 227, 276);
            graphics.setColor(802029);
            graphics.fillRect(0, 0, 240, 320);
            // The tab strip image holds seven stacked frames, and the frame for GameData.cursor is cut out
            // of it. The tab icons sit side by side in seven columns, spaced 25 pixels apart.
            GameData.drawRegion(graphics, 0, GameData.cursor * GameData.battleImages[2].getHeight() / 7, GameData.battleImages[2].getWidth(),
                    GameData.battleImages[2].getHeight() / 7, 9, 5, GameData.battleImages[2]);
            GameData.drawRegion(graphics, GameData.battleImages[1].getWidth() / 7 * GameData.cursor, 0, GameData.battleImages[1].getWidth() / 7,
                    GameData.battleImages[1].getHeight(), 65 + GameData.cursor * 25, 5, GameData.battleImages[1]);
            switch (menuPage) {
                case 0:
                    graphics.setClip(0, 0, 240, 320);
                    switch (GameData.cursor) {
                        case 0:
                            drawEquipPanel(graphics, false, false);
                            break;
                        case 1:
                            drawItemPanel(graphics, false);
                            break;
                        case 2:
                            drawOptionButtons(graphics, -1);
                            break;
                        case 3:
                            drawBagPanel(graphics, false);
                            break;
                        case 4:
                            drawOptionButtons(graphics, -1);
                            break;
                        case 5:
                            drawPanelFrame(graphics, 1, 28, 62);
                            drawPanelFrame(graphics, -1, 28, 86);
                            drawPanelFrame(graphics, 2, 28, 226);
                            drawQuestInfo(graphics);
                            break;
                        case 6:
                            // Each pass of the outer loop redraws all five labels. Only the button
                            // background changes position per pass.
                            for (int row = 0; row < 5; row++) {
                                GameData.drawRegion(graphics, 0, 0, GameData.battleImages[8].getWidth(), GameData.battleImages[8].getHeight(),
                                        26, 58 + 45 * row, GameData.battleImages[8]);
                                graphics.setColor(16777215);
                                for (int entry = 0; entry < 5; entry++) {
                                    graphics.drawString(mainMenuItems[entry], 118, 67 + 45 * entry, 17);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (menuLevel) {
                        case 0:
                            drawEquipPanel(graphics, true, false);
                            break;
                        case 1:
                        case 5:
                            drawEquipPanel(graphics, true, true);
                            graphics.setClip(0, 0, 240, 320);
                            // Slots holding -1 are empty, and no description is shown for them.
                            if (Chaser.tileFlags[selectedSlot][actionCursor] != -1) {
                                // the last entry of an item's data row is its description index
                                short descId = GameData.shopData[Chaser.tileFlags[selectedSlot][actionCursor]][GameData.shopData[Chaser.tileFlags[selectedSlot][actionCursor]].length - 1];
                                drawWrappedText(graphics, GameData.messages[descId], 20, 200, 11, 20);
                            }
                            if (menuLevel == 5) {
                                drawPopupMenu(graphics, new String[]{"\u88c5\u5907", "\u5378\u4e0b", "\u8fd4\u56de"}, 51, 68, dialogIndex);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            drawSkillInfo(graphics, itemCursor);
                            drawItemDetail(graphics, itemCursor);
                            graphics.setClip(0, 0, 240, 320);
                            if (menuLevel == 3) {
                                drawPopupMenu(graphics, new String[]{"\u88c5\u5907", "\u4e22\u5f03", "\u8fd4\u56de"}, 51, 68, confirmStep);
                                break;
                            }
                            if (menuLevel == 4) {
                                graphics.setColor(1054761);
                                graphics.fillRect(0, 290, 240, 30);
                                graphics.setColor(3233131);
                                graphics.fillRect(2, 292, 236, 26);
                                drawShadowText(graphics, "\u7ea7\u522b\u4e0d\u591f", 88, 300, 16314520, 17);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    {
                        graphics.setClip(0, 0, 240, 320);
                        // State 2 swaps the item list for the hero status view, so the list is not
                        // drawn underneath it.
                        if (menuLevel != 2) {
                            drawItemPanel(graphics, true);
                        }
                        if (menuLevel == 1) {
                            drawPopupMenu(graphics, new String[]{"\u4f7f\u7528", "\u4e22\u5f03", "\u8fd4\u56de"}, 54, 71, actionCursor);
                            break;
                        }
                        if (menuLevel == 2) {
                            drawOptionButtons(graphics, itemCursor);
                            break;
                        }
                        // States 3 and 5 fall through to the shared bottom banner below. State 4
                        // instead blanks the screen and fades.
                        if (menuLevel != 3 && menuLevel != 5) {
                            if (menuLevel == 4) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 240, 320);
                                drawShadowText(graphics, "\u56de\u57ce\u4e86\uff01", 120, 200, 16314520, 17);
                                drawFade(graphics, fadeStep);
                            }
                            break;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(1054761);
                        graphics.fillRect(0, 290, 240, 30);
                        graphics.setColor(3233131);
                        graphics.fillRect(2, 292, 236, 26);
                        drawShadowText(graphics, menuLevel == 3 ? "\u4e0d\u53ef\u4ee5\u4f7f\u7528" : "\u65e0\u6cd5\u4e22\u5f03", 120, 300,
                                16314520, 17);
                        break;
                    }
                case 3:
                    if (menuLevel == 0) {
                        drawOptionButtons(graphics, selectedSlot);
                        break;
                    }
                    drawStatsPanel(graphics);
                    break;
                case 4:
                    drawBagPanel(graphics, true);
                    break;
                case 5:
                    if (menuLevel == 0) {
                        drawOptionButtons(graphics, selectedSlot);
                        break;
                    }
                    graphics.setClip(0, 0, 240, 320);
                    drawListLines(graphics, 15, 52, 200, 30, 5, true, cursor, false);
                    drawPanelFrame(graphics, 2, 28, 200);
                    graphics.setClip(0, 0, 240, 320);
                    // each hero owns 8 entries; they are shown five to a page
                    if (cursor < 5) {
                        // Only the first five entries go on page one even if the hero has more.
                        int shown = units[selectedSlot].skillLevel > 5 ? 5 : units[selectedSlot].skillLevel;
                        for (int row = 0; row < shown; row++) {
                            drawShadowText(graphics,
                                    new StringBuffer().append(textTable[5][row + selectedSlot * 8]).append("    / ").append(levelValues[row + selectedSlot * 8])
                                    .toString(), 48, 42 + row * 30, row == cursor ? 16777215 : 7709935, 20);
                        }
                    } else {
                        // The second page shows the entries from index 5 up to skillLevel. The row
                        // index is offset by five when matched against cursor.
                        for (int row = 0; row < units[selectedSlot].skillLevel - 5; row++) {
                            drawShadowText(graphics,
                                    new StringBuffer().append(textTable[5][row + 5 + (selectedSlot << 3)]).append("    / ")
                                    .append(levelValues[row + 5 + (selectedSlot << 3)]).toString(), 48, 42 + row * 30,
                                    row + 5 == cursor ? 16777215 : 7709935, 20);
                        }
                    }
                    // The description is looked up with the same hero*8 base, so cursor must
                    // stay below 8 and below skillLevel.
                    drawWrappedText(graphics, textTable[6][cursor + (selectedSlot << 3)], 29, 204, 10, 20);
                    break;
                case 7:
                    switch (menuLevel) {
                        case 0:
                            for (int row = 0; row < 5; row++) {
                                GameData.drawRegion(graphics, 0, 0, GameData.battleImages[8].getWidth(), GameData.battleImages[8].getHeight(),
                                        120 - (GameData.battleImages[8].getWidth() >> 1), 58 + 45 * row, GameData.battleImages[8]);
                                graphics.setColor(16777215);
                                graphics.drawString(mainMenuItems[row], 118, 67 + 45 * row, 17);
                            }
                            for (int side = 0; side < 2; side++) {
                                // Clips each marker to a 13x10 box so only that part of the shared
                                // image is drawn.
                                graphics.setClip(40 + 149 * side, 72 + 45 * cursor, 13, 10);
                                graphics.drawImage(GameData.battleImages[9], 40 + 149 * side, 72 + 45 * cursor, 20);
                            }
                            break;
                        case 1:
                            {
                                int[] time = new int[3];
                                graphics.setClip(0, 0, 240, 320);
                                for (int slot = 0; slot < 4; slot++) {
                                    // saved play time in seconds, split into hours, minutes and seconds
                                    time[0] = GameData.timeRecords[slot * 2 + 1] / 3600;
                                    // Example: 3725 seconds gives 1 hour, then (3725-3600)/60 = 2
                                    // minutes, then 5 seconds, displayed as 01:02:05.
                                    time[1] = (GameData.timeRecords[slot * 2 + 1] - time[0] * 3600) / 60;
                                    time[2] = GameData.timeRecords[slot * 2 + 1] - time[0] * 3600 - time[1] * 60;
                                    GameData.drawRegion(graphics, 0, 0, GameData.battleImages[8].getWidth(), GameData.battleImages[8].getHeight(),
                                            120 - (GameData.battleImages[8].getWidth() >> 1), 55 + 45 * slot, GameData.battleImages[8]);
                                    // timeRecords holds two ints per slot: a used flag (1 means a
                                    // record exists) and the play time. Four slots therefore read
                                    // indices 0..7.
                                    if (GameData.timeRecords[slot * 2] == 1) {
                                        drawShadowText(graphics,
                                                new StringBuffer().append(time[0] < 10 ? "0" : "").append(time[0])
                                                .append("\uff1a").append(time[1] < 10 ? "0" : "").append(time[1])
                                                .append("\uff1a").append(time[2] < 10 ? "0" : "").append(time[2]).toString(),
                                                120, 64 + slot * 45, 16777215, 17);
                                    } else {
                                        drawShadowText(graphics, "\u65e0\u8bb0\u5f55", 120, 63 + slot * 45, 16777215, 17);
                                        graphics.setColor(16777215);
                                        graphics.drawString("\u786e\u5b9a", 9, 295, 20);
                                        graphics.drawString("\u8fd4\u56de", 200, 295, 20);
                                    }
                                }
                                for (int side = 0; side < 2; side++) {
                                    // Two cursor marks are drawn on either side of the selected
                                    // slot. Each is clipped to 13x10, so only the top-left part of
                                    // battleImages[9] shows.
                                    graphics.setClip(40 + 149 * side, 68 + 45 * selectedSlot, 13, 10);
                                    graphics.drawImage(GameData.battleImages[9], 40 + 149 * side, 68 + 45 * selectedSlot, 20);
                                }
                                graphics.setClip(0, 0, 240, 320);
                                // Only statuses 1, 2 and 3 open a message box. Any other value
                                // leaves the slot list alone.
                                if (saveStatus != 1 && saveStatus != 2 && saveStatus != 3) {
                                    break;
                                }
                                drawShadowBox(graphics, 76, 96, 76, 26);
                                if (saveStatus == 1) {
                                    drawShadowText(graphics, "\u4fdd\u5b58\u6210\u529f", 120, 103, 16777215, 17);
                                    break;
                                }
                                if (saveStatus == 2) {
                                    drawShadowText(graphics, "\u4fdd\u5b58\u5931\u8d25", 120, 103, 16777215, 17);
                                    break;
                                }
                                if (saveStatus == 3) {
                                    drawShadowText(graphics, "\u5b58\u50a8\u65e0\u6548", 120, 103, 16777215, 17);
                                }
                                break;
                            }
                        case 2:
                            {
                                int[] time = new int[3];
                                graphics.setClip(0, 0, 240, 320);
                                for (int slot = 0; slot < 4; slot++) {
                                    time[0] = GameData.timeRecords[slot * 2 + 1] / 3600;
                                    time[1] = (GameData.timeRecords[slot * 2 + 1] - time[0] * 3600) / 60;
                                    time[2] = GameData.timeRecords[slot * 2 + 1] - time[0] * 3600 - time[1] * 60;
                                    GameData.drawRegion(graphics, 0, 0, GameData.battleImages[8].getWidth(), GameData.battleImages[8].getHeight(),
                                            120 - (GameData.battleImages[8].getWidth() >> 1), 55 + 45 * slot, GameData.battleImages[8]);
                                    if (GameData.timeRecords[slot * 2] == 1) {
                                        drawShadowText(graphics,
                                                new StringBuffer().append(time[0] < 10 ? "0" : "").append(time[0])
                                                .append("\uff1a").append(time[1] < 10 ? "0" : "").append(time[1])
                                                .append("\uff1a").append(time[2] < 10 ? "0" : "").append(time[2]).toString(),
                                                120, 64 + slot * 45, 16777215, 17);
                                    } else {
                                        drawShadowText(graphics, "\u65e0\u8bb0\u5f55", 120, 63 + slot * 45, 16777215, 17);
                                        graphics.setColor(16777215);
                                        graphics.drawString("\u786e\u5b9a", 9, 295, 20);
                                        graphics.drawString("\u8fd4\u56de", 200, 295, 20);
                                    }
                                }
                                for (int side = 0; side < 2; side++) {
                                    graphics.setClip(40 + 149 * side, 68 + 45 * selectedSlot, 13, 10);
                                    graphics.drawImage(GameData.battleImages[9], 40 + 149 * side, 68 + 45 * selectedSlot, 20);
                                }
                                graphics.setClip(0, 0, 240, 320);
                                // On the load screen, status 1 means the chosen slot is empty. On
                                // the save screen, the same value means success.
                                if (saveStatus == 1) {
                                    drawShadowBox(graphics, 76, 96, 76, 26);
                                    drawShadowText(graphics, "\u65e0\u5b58\u6863", 120, 103, 16777215, 17);
                                }
                                break;
                            }
                        case 3:
                            graphics.setClip(0, 0, 240, 320);
                            drawShadowText(graphics, "\u97f3\u4e50\u8bbe\u7f6e", 120, 100, 16777215, 17);
                            if (GameData.soundOn) {
                                drawShadowText(graphics, "\u6309\u786e\u5b9a\u952e\u5173\u95ed\u97f3\u4e50", 120, 135, 16777215, 17);
                                break;
                            }
                            drawShadowText(graphics, "\u6309\u786e\u5b9a\u952e\u5f00\u542f\u97f3\u4e50", 120, 135, 16777215, 17);
                            break;
                        case 4:
                            graphics.setClip(0, 0, 240, 320);
                            drawPagedText(graphics, selectedSlot);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw game menu er: ").append(e).toString());
        }
    }

    /**
     * Draws rowCount list rows spaced rowHeight apart from (left, top), each with a bullet and a two-tone
     * underline width wide. If highlight is set, it then highlights row selected of the current page.
     */
    static final void drawListLines(Graphics graphics, int left, int top, int width, int rowHeight, int rowCount, boolean highlight, int selected, boolean withIcon) {
        int row = 0;
        while (true) {
            if (row >= rowCount) {
                // highlight the selected row, wrapping the selection onto the visible page
                if (highlight) {
                    // Rows past the first page use selected % rowCount, so with five rows a selection of 7
                    // lands on row 2. The highlight image is offset one pixel up and left of the
                    // row origin.
                    graphics.drawImage(GameData.battleImages[3], left - 1, top - 1 + rowHeight * (selected <= rowCount - 1 ? selected : selected % rowCount), 20);
                    graphics.setColor(3186904);
                    // When withIcon is set the pill starts 35 pixels in, clearing room for an item icon.
                    // Otherwise it starts 12 pixels in. The width shrinks to match so the right
                    // edge stays about the same.
                    graphics.fillRoundRect(left + (withIcon ? 35 : 12), top + rowHeight * (selected <= rowCount - 1 ? selected : selected % rowCount) - 10,
                            width - (withIcon ? 40 : 18), 20, 20, 20);
                }
                return;
            }
            graphics.setColor(10322);
            graphics.fillRect(left, top + rowHeight * row, 6, 6);
            graphics.setColor(2510740);
            graphics.drawLine(left, top + row * rowHeight + 9, left + width, top + row * rowHeight + 9);
            graphics.setColor(5010874);
            graphics.drawLine(left, top + row * rowHeight + 10, left + width, top + row * rowHeight + 10);
            row++;
        }
    }

    private void drawFloorSelect(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameData.transImages[0], 120, 30, 17);
        graphics.setColor(16287675);
        // Each floor row is 22 pixels tall. The marker and the selection bar follow floorRow,
        // not the scroll offset.
        graphics.fillRect(75, floorRow * 22 + 59 + 8, 7, 7);
        graphics.drawImage(GameData.transImages[1], 85, floorRow * 22 + 53 + 6, 20);
        // The clip limits the list to its window, so rows scrolled by floorListY are cut off at
        // its edges.
        graphics.setClip(70, 59, 101, 129);
        for (int floor = 0; floor < GameData.levelMarks.length; floor++) {
            // Floors not yet opened show a placeholder instead of their name. Index 0 always uses
            // its own fixed name rather than a numbered one.
            if (GameData.progressFlags[floor] == 1) {
                graphics.setColor(0);
                // Each label is drawn twice, once dark and once offset one pixel up-left, to give
                // a shadow. The current floor gets a different top colour.
                graphics.drawString(floor == 0 ? "\u4f3d\u7eb3\u5c14"
                        : new StringBuffer().append("\u7b2c").append(floor).append("\u5c42").toString(), 113,
                        floor * 22 + 55 + 6 + floorListY, 17);
                if (GameData.stageId == GameData.levelMarks[floor]) {
                    graphics.setColor(12829381);
                    graphics.drawString(floor == 0 ? "\u4f3d\u7eb3\u5c14"
                            : new StringBuffer().append("\u7b2c").append(floor).append("\u5c42").toString(), 112,
                            floor * 22 + 54 + 6 + floorListY, 17);
                } else {
                    graphics.setColor(6879480);
                    graphics.drawString(floor == 0 ? "\u4f3d\u7eb3\u5c14"
                            : new StringBuffer().append("\u7b2c").append(floor).append("\u5c42").toString(), 112,
                            floor * 22 + 54 + 6 + floorListY, 17);
                }
            } else {
                graphics.setColor(0);
                graphics.drawString("\uff1f\uff1f\uff1f", 113, floor * 22 + 55 + 6 + floorListY, 17);
                graphics.setColor(6879480);
                graphics.drawString("\uff1f\uff1f\uff1f", 112, floor * 22 + 54 + 6 + floorListY, 17);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(4094710);
        graphics.fillRect(174, 67 + floorBarY, 3, 8);
        graphics.setColor(63736);
        graphics.drawLine(175, 68 + floorBarY, 175, 73 + floorBarY);
    }

    private void drawStoryScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(GameData.winImage, -2, 24, 20);
        graphics.setColor(16777215);
        // The first line shows only while both battleFlag and fadeState are 0. The second line
        // shows from step 2 on, so step 1 shows neither.
        if (battleFlag == 0 && fadeState == 0) {
            graphics.drawString(textTable[10][0], textX, 300, 20);
        }
        if (fadeState >= 2) {
            graphics.drawString(textTable[10][1], textX, 300, 20);
        }
    }

    public final void drawGameWorld(Graphics graphics) {
        try {
            // drawStep records how far drawing got, for the error report below
            drawStep = 1;
            GameData.scrollMap(graphics);
            drawStep = 2;
            GameData.drawAnimatedLayer(graphics);
            drawStep = 3;
            drawTimer(graphics);
            drawStep = 4;
            GameData.drawAnimatedTopLayer(graphics);
            drawStep = 5;
            GameData.drawTopLayer(graphics);
            drawStep = 6;
            paintWorld(graphics);
            // drawStep is set to 6 again here, so a failure in paintWorld or paintLight reports
            // the same value.
            paintLight(graphics);
            drawStep = 6;
            // The counters advance only when the draw gets this far. A failure earlier in the
            // frame skips the increment.
            GameData.bounceIndex++;
            drawStep = 7;
            frameCount++;
            Chaser.drawLetterbox(graphics);
            drawStep = 8;
            TrapEntity.drawCoinCount(graphics);
            drawStep = 9;
            drawMarkers(graphics);
            paintMarker(graphics);
            drawStep = 10;
            drawScrollingImage(graphics);
            drawStep = 11;
            drawOutlinedText(graphics, 200, 298, "\u79d8\u7c4d", 0, 16777215, 20);
            drawOutlinedText(graphics, 5, 298, "\u83dc\u5355", 0, 16777215, 20);
            drawStep = 12;
            drawQuestPopup(graphics);
            drawStep = 13;
            drawStageBanner(graphics);
            drawStep = 14;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" game world draw err: ").append(e).toString());
            System.out.println(new StringBuffer().append("bug=================").append(drawStep).toString());
        }
    }

    final void drawLoading(Graphics graphics) {
        // Maps loadProgress 0..200 onto a bar width of 0..100 pixels inside the 102-pixel trough,
        // e.g. 120 gives 120*1000/200/10 = 60. The multiply comes first so integer division keeps
        // precision. A progress above 200 would draw past the frame.
        int barWidth = loadProgress * 1000 / 200 / 10;
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(9794829);
        graphics.fillRect(78, 290, 104, 10);
        graphics.setColor(0);
        graphics.fillRect(79, 291, 102, 8);
        graphics.setColor(2631720);
        graphics.fillRect(80, 292, barWidth, 6);
        graphics.setColor(6710886);
        graphics.fillRect(80, 293, barWidth, 4);
        graphics.setColor(10066329);
        graphics.fillRect(80, 294, barWidth, 2);
    }

    final void drawSellList(Graphics graphics, int end, int start, int selected, Image image) {
        try {
            // Clamps the page end to the last occupied slot so rows past it are never read. start is
            // the first slot of the page, and rows are drawn relative to it.
            int last = bagCount > end ? end : bagCount;
            for (int slot = start; slot <= last; slot++) {
                // Empty slots hold -1 and leave their row blank rather than pulling later items
                // up.
                if (itemSlots[slot] != -1) {
                    int[] item = Chaser.itemRows[itemSlots[slot]];
                    // The icon frame is stored 1-based in the item row, so one is subtracted
                    // before choosing the tile.
                    GameData.drawCell(graphics, 29, (slot - start) * 30 + 45, 16, 16, item[2] - 1, image);
                    drawShadowText(graphics, new StringBuffer().append(GameData.messages[item[0]]).append(" * ").append(item[4]).toString(), 53,
                            (slot - start) * 30 + 42, slot == selected ? 16777215 : 7709935, 20);
                    // The gold line is redrawn for every occupied row but always at the same spot,
                    // so the result does not depend on which rows are filled.
                    drawShadowText(graphics, new StringBuffer().append("\u91d1\u5e01\uff1a").append(money).toString(), 33, 204,
                            16314520, 20);
                    if (slot == selected) {
                        // items sell for half their price
                        drawShadowText(graphics,
                                new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(GameData.shopData[item[0]][3] >> 1)
                                .toString(), 33, 222, 16314520, 20);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" drawGoodMode2 er : ").append(e).toString());
        }
    }

    final void drawItemRows(Graphics graphics, int end, int start, int selected, Image image) {
        // Same clamp as the sell list: the page runs from slot start to the lesser of end and
        // bagCount.
        int last = bagCount > end ? end : bagCount;
        for (int slot = start; slot <= last; slot++) {
            if (itemSlots[slot] != -1) {
                int[] item = Chaser.itemRows[itemSlots[slot]];
                GameData.drawCell(graphics, 29, (slot - start) * 30 + 38 + 5, 16, 16, item[2] - 1, image);
                drawShadowText(graphics, new StringBuffer().append(GameData.messages[item[0]]).append(" * ").append(item[4]).toString(), 53,
                        (slot - start) * 30 + 41, slot == selected ? 16777215 : 7709935, 20);
                if (slot == selected) {
                    drawWrappedText(graphics, GameData.messages[item[3]], 30, 204, 10, 20);
                }
            }
        }
    }

    /**
     * With paged set, this draws the paged, cursor-driven list backed by itemSlots. Without it, it
     * draws a plain preview of the first five items straight from Chaser.itemRows.
     */
    final void drawItemPanel(Graphics graphics, boolean paged) {
        drawPanelFrame(graphics, 2, 28, 200);
        graphics.setClip(0, 0, 240, 320);
        drawListLines(graphics, 15, 50, 200, 30, 5, paged, selectedSlot, true);
        if (paged) {
            // show the page of five rows that holds the cursor
            if (selectedSlot < 5) {
                drawItemRows(graphics, 4, 0, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 10) {
                drawItemRows(graphics, 9, 5, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 15) {
                drawItemRows(graphics, 14, 10, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 20) {
                drawItemRows(graphics, 19, 15, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 25) {
                drawItemRows(graphics, 24, 20, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 30) {
                drawItemRows(graphics, 29, 25, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 35) {
                drawItemRows(graphics, 34, 30, selectedSlot, GameData.smallImages[1]);
            } else if (selectedSlot < 40) {
                drawItemRows(graphics, 39, 35, selectedSlot, GameData.smallImages[1]);
            }
            return;
        }
        int shown = 0;
        for (int slot = 0; slot < Chaser.itemRows.length; slot++) {
            // The preview skips empty entries and those whose type field is 11, and it stops
            // counting after five shown.
            if (Chaser.itemRows[slot][0] != -1 && shown < 5 && Chaser.itemRows[slot][1] != 11) {
                GameData.drawCell(graphics, 29, shown * 30 + 38 + 5, 16, 16, Chaser.itemRows[slot][2] - 1, GameData.smallImages[1]);
                drawShadowText(graphics, new StringBuffer().append(GameData.messages[Chaser.itemRows[slot][0]]).append("    * ").append(Chaser.itemRows[slot][4]).toString(),
                        53, shown * 30 + 41, 7709935, 20);
                shown++;
            }
        }
    }

    // darkens the whole screen with a black layer of the given alpha (0 clear .. 255 black)
    static final void drawFade(Graphics graphics, int alpha) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRGB(createShadePixels(240, 320, alpha), 0, 240, 0, 0, 240, 320, true);
    }
    public static final short[][] spriteTable;
    static boolean actionPending;
    static final byte[] charWidths;
    static int cursorMax;
    static boolean isEnding;
    static int actionCounter;
    static int heroIndex;
    static int elapsed;
    static int textX;
    static int curChild;
    static int animStep;
    static int nextChild;
    static int hintIndex;
    static int animIndex;
    static int bannerX;
    static int dialogIndex2;
    static boolean isRecording;
    static int difficulty2;
    static int chestCount;
    static int effectCount;

    /**
     * Shop modes 2, 7 and 9 draw the level bar and sell buttons, and mode 8 draws only the
     * buy/sell choice. Every other mode draws the gold panel first and then branches again on the
     * same shopState.
     */
    final void drawScene(Graphics g) {
        switch (shopState) {
            case 2:
            case 7:
            case 9:
                drawPagedSelection(g);
                drawSellButtons(g);
                return;
            case 8:
                drawShadowText(g, "购买", 120, 140, GameData.cursor == 0 ? 16777215 : 7709935, 17);
                drawShadowText(g, "出售", 120, 180, GameData.cursor == 1 ? 16777215 : 7709935, 17);
                return;
            default:
                g.setClip(0, 0, 240, 320);
                g.drawImage(GameData.battleImages[6], 14, 185, 20);
                g.setColor(569520);
                g.fillRect(17, 208, 143, 20);
                drawShadowText(g, "" + money, 173, 186, 16776960, 17);
                switch (shopState) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        g.setClip(0, 0, 240, 320);
                        drawOptionGrid(g, 16, 47, 95, 30, 10, true, GameData.cursor, false);
                        drawOptions(g, shopList, true);
                        g.setClip(0, 0, 240, 320);
                        // The cursor can sit past the end of the current item list. In that case
                        // no price, icon or description is drawn, so GameData.shopStock[shopList] is
                        // never indexed out of range.
                        if (GameData.cursor < GameData.shopStock[shopList].length) {
                            short[] item = GameData.shopData[GameData.shopStock[shopList][GameData.cursor]];
                            drawShadowText(g, item[3] + "", 60, 187, 16314520, 20);
                            drawPanelFrame(g, 2, 28, 230);
                            GameData.drawCell(g, 20, 210, 16, 16, item[2] - 1, GameData.smallImages[0]);
                            // Descriptions sit in the upper half of GameData.messages, so item[0] is an
                            // offset from the midpoint. For example, with 40 entries the text for
                            // item[0] = 3 is messages[20 + 3].
                            drawWrappedText(g, GameData.messages[(GameData.messages.length + 1) / 2 + item[0]], 30, 234, 10, 20);
                        }
                        paintShop(g);
                        return;
                    case 4: // 包裹已满
                        drawPanelFrame(g, 1, 28, 298);
                        g.setClip(0, 0, 240, 320);
                        drawShadowText(g, "包裹已满", 120, 298, 16314520, 17);
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    private void drawPagedText(Graphics g, int index) {
        String[] lines = splitFields(helpTexts[index]);
        for (int i = 0; i < lines.length; i++) {
            drawWrappedText(g, lines[i], 20, 48 + i * 20, 12, 20);
        }
        // Help always reports three pages, so helpTexts is expected to have three entries, with
        // index running from 0 to 2.
        drawShadowText(g, (index + 1) + " / 3", 120, 290, 16314520, 17);
    }

    static final void drawMarkers(Graphics g) {
        if (GameData.stageId == 1) {
            GameData.drawRegion(g, 0, 0, 18, 18, GameData.toScreenX(575), GameData.toScreenY(145), GameData.signImage);
            GameData.drawRegion(g, 36, 0, 18, 18, GameData.toScreenX(143), GameData.toScreenY(449), GameData.signImage);
            GameData.drawRegion(g, 18, 0, 18, 18, GameData.toScreenX(607), GameData.toScreenY(449), GameData.signImage);
        }
        // The assignment refreshes hero.target every frame, even when the test fails. Because &&
        // binds tighter than ||, anyNpcTouching() alone is enough to show the marker.
        if ((hero.target = hero.findNearestTarget()) != null && resolveCollision(false) && nextScreen != 10 || anyNpcTouching()) {
            actionCounter++;
            // The icon frame flips on count 5 and back on count 10, so the marker blinks with a
            // 10-frame period.
            if (actionCounter == 5) {
                blinkFrame = 1;
            } else if (actionCounter == 10) {
                blinkFrame = 0;
                actionCounter = 0;
            }
            GameData.drawCell(g, hero.posX - GameData.scrollX - 6, hero.posY - GameData.scrollY - 40, 15, 14, blinkFrame, GameData.fontImage);
        }
    }

    private void drawSkipScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // difficulty2 values 0 to 3 index textTable[9] directly. Larger values index it with
        // difficulty2 - 1, and text is drawn only below 7.
        if (difficulty2 <= 3) {
            g.drawImage(GameData.introImages[0], bannerX, 40, 20);
            if (battleFlag == 0) {
                drawWrappedText(g, textTable[9][difficulty2], 120, 242, 13, 17);
            }
        } else {
            g.setColor(16777215);
            // The white flash appears only on frames where frameTick is a multiple of 30 or 32.
            if (battleFlag == 0 && (frameTick % 30 == 0 || frameTick % 32 == 0)) {
                g.fillRect(0, 0, 240, 280);
            }
            g.drawImage(GameData.introImages[1], 120 - GameData.introImages[1].getWidth(), 30, 20);
            GameData.drawCellMirrored(g, 120, 30, 76, 125, 0, GameData.introImages[1]);
            if (battleFlag == 0 && difficulty2 < 7) {
                drawWrappedText(g, textTable[9][difficulty2 - 1], 120, 233, 13, 17);
            }
        }
        drawShadowText(g, "按“0”键跳过", 120, 290, 16773120, 17);
    }

    /**
     * Each shutter phase draws 14 horizontal bands 24 px apart or 11 vertical bands 22 px apart.
     * The local offset starts at frameTick and changes by 1 and 2 alternately from band to band,
     * so neighbouring bands are staggered. Phases that set a screen and then switch to a closing
     * phase cover the screen first, so the screen swap happens while it is hidden.
     */
    private final void drawTransition(Graphics g) {
        int row;
        int y;
        int offset = frameTick;
        int halfOffset = 1;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        switch (phase) {
            case 1: // row-based slide up (from bottom)
                y = 312;
                for (row = 0; row < 14; row++) {
                    // The height is 38 - offset, which shrinks as offset grows. Once it reaches
                    // zero or less, fillRect draws nothing, so the bands vanish one after another
                    // from the bottom.
                    g.fillRect(0, y + offset - 20, 240, 38 - offset);
                    offset += (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y -= 24;
                }
                // Over 14 bands offset gains 1+2+1+2... = 21. The check passes once frameTick + 21
                // >= 50, that is from frameTick 29.
                if (offset >= 50) {
                    phase = 0;
                }
                break;
            case 2: // row-based slide in (from top)
                y = 0;
                for (row = 0; row < 14; row++) {
                    g.fillRect(0, y, 240, offset);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 24;
                }
                // Over 14 bands offset loses 21. It can only end at 24 or more if it never hit the
                // zero clamp, so the phase completes from frameTick 45. At that point every band
                // is at least 24 px tall and the screen is fully covered.
                if (offset >= 24) {
                    // The new screen is set only while the shutter covers everything, then phase 1
                    // opens it again from frameTick 0.
                    screenState = chestCount;
                    phase = 1;
                    frameTick = 0;
                    GameData.cursor = 0;
                }
                break;
            case 3: // column-based slide up (from right)
                y = 220;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y + offset - 10, 0, 30 - offset, 320);
                    offset += (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y -= 22;
                }
                // Eleven bands add 1+2+...+1 = 16, so this phase ends from frameTick 34.
                if (offset >= 50) {
                    phase = 0;
                }
                break;
            case 4: // column-based slide in (from left)
                y = 0;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 0, offset, 320);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 22;
                }
                // Eleven bands subtract 16, so coverage is complete, with each column at least 22
                // px wide, from frameTick 38.
                if (offset >= 22) {
                    screenState = chestCount;
                    phase = 3;
                    frameTick = 0;
                    GameData.cursor = 0;
                }
                break;
            case 5: // row-based slide out (upward, shrinking)
                y = 312;
                for (row = 0; row < 14; row++) {
                    g.fillRect(0, y, 240, 24 - offset);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y -= 24;
                }
                // The same rule as phase 2 applies, ending from frameTick 45. Here the height is
                // 24 - offset, so the bands shrink to nothing as frameTick grows.
                if (offset >= 24) {
                    phase = 0;
                }
                break;
            case 6: // column-based slide out (leftward, shrinking)
                y = 220;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 0, 22 - offset, 320);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y -= 22;
                }
                if (offset >= 22) {
                    phase = 0;
                }
                break;

            case 8: // circular expanding reveal
                g.setColor(0);
                // Shift binds looser than minus, so this is (240 - d) / 2 with d = frameTick * 10,
                // which keeps the circle centred at 120,160. At frameTick 30 the diameter is 300.
                g.fillArc(240 - frameTick * 10 >> 1, 320 - frameTick * 10 >> 1, frameTick * 10, frameTick * 10, 0, 360);
                // The stage is reloaded only once the circle has grown for 30 ticks. Phase 1 then
                // reopens the view with frameTick reset.
                if (frameTick >= 30) {
                    isRecording = false;
                    GameData.releaseFightResources();
                    GameData.loadStage();
                    GameData.clearEnemies();
                    animStep = 1;
                    nextScreen = 4;
                    GameData.loadLevelResources(4);
                    phase = 1;
                    frameTick = 0;
                    counter = 0;
                }
                break;
            case 9: // column-based slide in (from left), then reload the stage
                y = 0;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 0, offset, 320);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 22;
                }
                if (offset >= 22) {
                    GameData.clearEnemies();
                    isRecording = false;
                    GameData.releaseFightResources();
                    GameData.loadStage();
                    animStep = 1;
                    nextScreen = 4;
                    GameData.loadLevelResources(4);
                    phase = 3;
                    frameTick = 0;
                }
                break;
            case 10: // row-based slide in (from top), then enter the stage
                y = 0;
                for (row = 0; row < 14; row++) {
                    g.fillRect(0, y, 240, offset);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 24;
                }
                if (offset >= 24) {
                    screenState = chestCount;
                    phase = 1;
                    frameTick = 0;
                    runEvent(-1);
                }
                break;
            case 11: // column-based slide in (from left), then move the hero to the event position
                y = 0;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 0, offset, 320);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 22;
                }
                if (offset >= 22) {
                    // Event columns 4 to 7 give the scene type, hero x, hero y and frame offset
                    // for the current scriptId. They are applied only while the screen is covered.
                    hero.setPosition(Monster.eventTable[Monster.scriptId][5], Monster.eventTable[Monster.scriptId][6]);
                    hero.setFrameOffset(Monster.eventTable[Monster.scriptId][7]);
                    GameData.stageId = Monster.eventTable[Monster.scriptId][4];
                    animStep = 0;
                    changeState(4);
                    phase = 3;
                    frameTick = 0;
                }
                break;
            case 12: // column-based slide in (from left), then restore the actor
                y = 0;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 0, offset, 320);
                    offset -= (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 22;
                }
                if (offset >= 22) {
                    GameData.releaseFightResources();
                    GameData.clearEnemies();
                    isRecording = false;
                    // effectCount picks which actor in row 1 is made visible again. It must be a
                    // valid index into actorTable[1].
                    actorTable[1][effectCount].visible = true;
                    actorTable[1][effectCount].setAction((byte) 2);
                    pushScreen(1);
                    nextScreen = 4;
                    GameData.loadLevelResources(nextScreen);
                    phase = 3;
                    frameTick = 0;
                }
                break;
            case 13: // column-based slide in (from right, band mode)
                y = 220;
                for (row = 0; row < 11; row++) {
                    // Band mode limits the shutter to a 30 px strip at y = 24 instead of the full
                    // height.
                    g.fillRect(y + offset - 10, 24, 30 - offset, 30);
                    offset = offset + (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y -= 22;
                }
                if (offset >= 50) {
                    phase = 0;
                    // When the band closes on screen 9, actionPending is raised so the pending
                    // action runs after the transition finishes.
                    if (nextScreen == 9) {
                        actionPending = true;
                    }
                }
                break;
            case 14: // column-based slide out (to left, band mode)
                y = 0;
                for (row = 0; row < 11; row++) {
                    g.fillRect(y, 24, offset, 30);
                    offset = offset - (halfOffset != 0 ? 1 : 2);
                    halfOffset = halfOffset == 0 ? 1 : 0;
                    if (offset < 0) {
                        offset = 0;
                    }
                    y += 22;
                }
                if (offset >= 22) {
                    screenState = chestCount;
                    phase = 13;
                    frameTick = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void drawTip(Graphics g) {
        if (animStep == 10) {
            switch (Monster.scriptId) {
                case 2:
                case 4:
                case 5:
                case 6:
                    drawLoadingScreen(g);
                    g.setColor(16773120);
                    g.drawString("动画加载中", 120, 90, 17);
                    break;
                case 3:
                case 1:
                default:
                    drawLoading(g);
                    break;
            }
            return;
        }
        if ((pendingState == 5 || pendingState == 9)) {
            drawLoadingScreen(g);
            drawOutlinedText(g, "准备战斗...", 16777215, 16711680, 120, 90, 17, largeFont);
            return;
        }
        if (Monster.scriptId == 3 || Monster.scriptId == 1) {
            drawLoading(g);
        } else {
            // -1 means no hint has been picked yet. Once one is chosen it stays the same on later
            // frames until hintIndex is reset to -1.
            if (hintIndex == -1) {
                hintIndex = GameData.randomRange(0, textTable[8].length);
            }
            drawLoadingScreen(g);
            g.setColor(16773120);
            g.drawString("小提示", 120, 30, 17);
            if (hintIndex != -1) {
                drawWrappedText(g, textTable[8][hintIndex], 120, 60, 10, 17);
            }
        }
    }

    public final void drawSplash(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        // The logo is drawn only while counter is at most 30. After that the splash is plain
        // white.
        if (counter <= 30) {
            g.drawImage(GameData.introImages[0], 120, 160 - (GameData.introImages[0].getHeight() >> 1), 17);
        }
    }

    final void drawCharacterList(Graphics g) {
        drawCommandBar(g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameData.hudImages[2], 35, 53, 20);
        GameData.drawCellMirrored(g, 120, 53, 85, 130, 0, GameData.hudImages[2]);
        switch (Unit.actingUnit) {
            case 0:
                // Each unit owns eight skill slots in textTable[5] and [6]: unit 0 uses 0 to 7,
                // unit 1 uses 8 to 15, and unit 2 uses 16 to 23. selectedSlot is local to the
                // unit, so it is offset by 8 or 16 below.
                for (int n = 0; n < units[0].skillLevel; n++) {
                    // The slots form two columns 78 px apart and rows 18 px apart. For example,
                    // slot 3 goes at x 44 + 78 = 122, y 65 + 18 = 83.
                    GameData.drawRegion(g, 14 * n, 0, 14, 14, 44 + n % 2 * 78, 65 + n / 2 * 18, GameData.hudImages[6]);
                    g.setClip(0, 0, 240, 320);
                    if (n != selectedSlot)
                        g.setColor(6710886);
                    else
                        g.setColor(65535);
                    g.drawString(textTable[5][n], 64 + n % 2 * 78, 63 + n / 2 * 18, 20);
                }
                g.setColor(9998456);
                g.setClip(38, 153, 160, 24);
                g.drawString(textTable[6][selectedSlot], textX + 20, 158, 20);
                // The description scrolls left one pixel per frame. Once it has moved its full
                // width (character count times the width of one glyph) minus 30 past the left
                // edge, it restarts at x 160.
                if (textX > -smallFont.stringWidth("好") * textTable[6][selectedSlot].length() + 30)
                    textX--;
                else
                    textX = 160;
                break;
            case 1:
                for (int n = 8; n < 8 + units[1].skillLevel; ++n) {
                    GameData.drawRegion(g, 14 * (n - 8), 14, 14, 14, 44 + (n - 8) % 2 * 78, 65 + (n - 8) / 2 * 18, GameData.hudImages[6]);
                    g.setClip(0, 0, 240, 320);
                    if (n != selectedSlot + 8)
                        g.setColor(6710886);
                    else
                        g.setColor(65535);
                    g.drawString(textTable[5][n], 64 + (n - 8) % 2 * 78, 63 + (n - 8) / 2 * 18, 20);
                }
                g.setColor(9998456);
                g.setClip(38, 153, 160, 24);
                g.drawString(textTable[6][selectedSlot + 8], textX + 20, 158, 20);
                if (textX > -smallFont.stringWidth("好") * textTable[6][selectedSlot + 8].length() + 30)
                    --textX;
                else
                    textX = 160;
                break;
            case 2:
                for (int n = 16; n < 16 + units[2].skillLevel; ++n) {
                    GameData.drawRegion(g, 14 * (n - 16), 28, 14, 14, 44 + (n - 16) % 2 * 78, 65 + (n - 16) / 2 * 18, GameData.hudImages[6]);
                    g.setClip(0, 0, 240, 320);
                    if (n != selectedSlot + 16)
                        g.setColor(6710886);
                    else
                        g.setColor(65535);
                    g.drawString(textTable[5][n], 64 + (n - 16) % 2 * 78, 63 + (n - 16) / 2 * 18, 20);
                }
                g.setColor(9998456);
                g.setClip(38, 153, 160, 24);
                g.drawString(textTable[6][selectedSlot + 16], textX + 20, 158, 20);
                if (textX > -smallFont.stringWidth("好") * textTable[6][selectedSlot + 16].length() + 30)
                    --textX;
                else
                    textX = 160;
                break;
            default:
                break;
        }
        // The cursor animation cycles through frames 0, 1 and 2.
        animIndex = animIndex < 2 ? ++animIndex : 0;
        GameData.drawRegion(g, animIndex * 16, 0, 16, 16, 43 + selectedSlot % 2 * 78, 64 + selectedSlot / 2 * 18, GameData.hudImages[7]);
        // gameState 11 overlays the message box on top of the list.
        if (gameState == 11) {
            g.setClip(0, 0, 240, 320);
            drawShadowBox(g, 75, 96, 90, 26);
            g.drawString("魔力不足", 120, 98, 17);
        }
    }

    public final void drawMenuScreen(Graphics g) {
        int[] timeParts;
        switch (screenState) {
            case 0: {
                String[] menuItems = new String[]{"\u65b0\u7684\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u73a9\u53cb\u793e\u533a", "\u9000\u51fa\u6e38\u620f"};
                int n = 0;
                g.setClip(0, 0, 240, 320);
                g.drawImage(GameData.titleImage, 0, 0, 20);
                g.setClip(0, 0, 240, 320);
                while (n < 2) {
                    g.setColor(12640373);
                    // The three coloured lines and two black lines form a striped bar on each side
                    // of the highlighted row. The left bar starts at x 0 and the right at x 162,
                    // and both follow GameData.cursor in 20 px steps.
                    g.drawLine(162 * n, 106 + GameData.cursor * 20 + 3 + 30, 75 + 165 * n, 106 + GameData.cursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 108 + GameData.cursor * 20 + 3 + 30, 75 + 165 * n, 108 + GameData.cursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 110 + GameData.cursor * 20 + 3 + 30, 75 + 165 * n, 110 + GameData.cursor * 20 + 3 + 30);
                    g.setColor(0);
                    g.drawLine(162 * n, 107 + GameData.cursor * 20 + 3 + 30, 75 + 165 * n, 107 + GameData.cursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 109 + GameData.cursor * 20 + 3 + 30, 75 + 165 * n, 109 + GameData.cursor * 20 + 3 + 30);
                    ++n;
                }
                n = 0;
                while (n < menuItems.length) {
                    g.setColor(0);
                    // Each item is drawn 1 px down and right in black, then in grey, to give a
                    // shadow. The selected item is then redrawn in its highlight colour.
                    g.drawString(menuItems[n], 121, 104 + n * 20 + 30, 17);
                    g.setColor(8947848);
                    g.drawString(menuItems[n], 120, 103 + n * 20 + 30, 17);
                    ++n;
                }
                g.setColor(12837749);
                g.drawString(menuItems[GameData.cursor], 120, 103 + GameData.cursor * 20 + 30, 17);
                break;
            }
            case 3:
                drawFramedPanel(g, 20, 34, 1);
                drawArrow(g, 65, GameData.cursor == 0 ? 85 : 126);
                drawShadowText(g, "音乐设置", 120, 14, 12640373, 17);
                drawShadowText(g, "开启", 120, 80, 9687194, 17);
                drawShadowText(g, "关闭", 120, 120, 211013786, 17);
                drawShadowText(g, "确定", 9, 295, 12640373, 20);
                drawShadowText(g, "返回", 200, 295, 12640373, 20);
                break;
            case 4:
                g.setClip(0, 0, 240, 320);
                g.setColor(8041866);
                g.fillRect(0, 0, 240, 320);
                g.setColor(5800048);
                g.fillRect(7, 9, 226, 302);
                drawShadowText(g, "游戏帮助", 120, 14, 12640373, 17);
                drawPagedText(g, GameData.cursor);
                drawShadowText(g, "返回", 200, 295, 12640373, 20);
                break;
            case 2: {
                // save slot times as hours, minutes, seconds
                timeParts = new int[3];
                g.drawImage(GameData.titleImage, 0, 0, 20);
                // timeRecords holds a pair for each of four slots: index 2i is a flag (1 means
                // saved) and 2i+1 is the play time in seconds.
                for (int i = 0; i < 4; i++) {
                    // The seconds are split into hours, minutes and seconds. For example, 3725
                    // gives 1, 2 and 5, shown as 01:02:05 with zero padding.
                    timeParts[0] = GameData.timeRecords[i * 2 + 1] / 3600;
                    timeParts[1] = (GameData.timeRecords[i * 2 + 1] - timeParts[0] * 3600) / 60;
                    timeParts[2] = GameData.timeRecords[i * 2 + 1] - timeParts[0] * 3600 - timeParts[1] * 60;
                    if (GameData.cursor == i) {
                        g.setColor(2702402);
                        g.fillRect(0, 136 + GameData.cursor * 20, 240, 20);
                        g.setColor(14569728);
                    } else {
                        g.setColor(16706746);
                    }
                    if (GameData.timeRecords[i * 2] == 1) {
                        g.drawString(new StringBuffer().append(timeParts[0] < 10 ? "0" : "").append(timeParts[0]).append("\uff1a").append(timeParts[1] < 10 ? "0" : "").append(timeParts[1]).append("\uff1a").append(timeParts[2] < 10 ? "0" : "").append(timeParts[2]).toString(), 120, 139 + i * 20, 17);
                    } else {
                        g.drawString("\u65e0\u8bb0\u5f55", 120, 140 + i * 20 - 3, 17);
                        g.setColor(16777215);
                        g.drawString("\u786e\u5b9a", 9, 295, 20);
                        g.drawString("\u8fd4\u56de", 200, 295, 20);
                    }
                }
                if (saveStatus == 1) {
                    drawShadowBox(g, 80, 133, 76, 26);
                    g.drawString("\u65e0\u8bb0\u5f55", 93, 140, 20);
                }
                break;
            }
            case 5:
                drawFramedPanel(g, 20, 34, 1);
                drawLines(g);
                drawShadowText(g, "关于", 120, 14, 12640373, 17);
                drawShadowText(g, "返回", 200, 295, 12640373, 20);
                break;
            default:
                break;
        }
        // The transition is painted last so its bands cover whichever menu screen was drawn.
        drawTransition(g);
    }

    // the about screen: one centred row per line of helpLines2
    private void drawLines(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16706746);
        for (int i = 0; i < helpLines2.length; i++) {
            g.drawString(helpLines2[i], 120, 50 + i * 25, 17);
        }
    }
	static int colorIndex;
	static boolean busy;
	public static int dialogScriptId;
	static int floorRow;
	static int blink;
	static boolean dirty;
	static int bgOffset;
	static int animState;

	/** 渲染背包面板的物品列表 */
	final void drawBagPanel(final Graphics g, final boolean largePanel) {
		drawPanelFrame(g, 2, 28, 200);
		g.setClip(0, 0, 240, 320);
		drawListLines(g, 15, 50, 200, 30, 5, largePanel, selectedSlot, true);
		int qty = 0;
		if (largePanel) {
			// With largePanel set, each matching slot redraws the same five-row page chosen by
			// selectedSlot, so the page depends on the cursor, not on the slot. Cursor values of
			// 40 or more draw nothing.
			for (int slot = 0; slot < Chaser.itemRows.length; ++slot) {
				if (Chaser.itemRows[slot][0] != -1 && Chaser.itemRows[slot][1] == 11) {
					if (selectedSlot < 5) {
						drawItemRows(g, 4, 0, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 10) {
						drawItemRows(g, 9, 5, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 15) {
						drawItemRows(g, 14, 10, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 20) {
						drawItemRows(g, 19, 15, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 25) {
						drawItemRows(g, 24, 20, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 30) {
						drawItemRows(g, 29, 25, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 35) {
						drawItemRows(g, 34, 30, selectedSlot, GameData.smallImages[1]);
					} else if (selectedSlot < 40) {
						drawItemRows(g, 39, 35, selectedSlot, GameData.smallImages[1]);
					}
				}
			}
		} else {
			for (int slot = 0; slot < Chaser.itemRows.length; ++slot) {
				// The compact list shows at most five matching entries, stacked 30 pixels apart,
				// and skips empty slots (first field -1).
				if (Chaser.itemRows[slot][0] != -1 && qty < 5 && Chaser.itemRows[slot][1] == 11) {
					GameData.drawCell(g, 29, qty * 30 + 38 + 7, 16, 16,
						Chaser.itemRows[slot][2] - 1, GameData.smallImages[1]);
					g.setColor(0xFFFFFF);
					g.setClip(0, 0, 240, 320);
					drawShadowText(g,
						new StringBuffer().append(GameData.messages[Chaser.itemRows[slot][0]])
						.append(" * ").append(Chaser.itemRows[slot][4]).toString(),
						53, qty * 30 + 38 + 3, 0x75A4EF, 20);
					++qty;
				}
			}
		}
	}

	/** 渲染物品网格（指定页和每页数量） */
	final void drawItemGrid(final Graphics g, final int page, final int pageSize) {
		// Indices run from page*pageSize to (page+1)*pageSize-1. With page 1 and pageSize 10 that
		// is 10..19, laid out as two columns 110 pixels apart and five rows 30 pixels apart.
		for (int i = page * pageSize; i < (page + 1) * pageSize; ++i) {
			GameData.drawCell(g, 18 + (i - page * pageSize) % 2 * 110,
				35 + ((i - page * pageSize) >> 1) * 30 + 4,
				16, 16, GameData.shopData[GameData.shopStock[8][i]][2] - 1, GameData.smallImages[0]);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g,
				GameData.messages[GameData.shopData[GameData.shopStock[8][i]][0]],
				36 + (i - page * pageSize) % 2 * 110,
				37 + ((i - page * pageSize) >> 1) * 30,
				GameData.cursor == i ? 0xFFFFFF : 0x75A4EF, 20);
		}
	}

	/** 渲染状态或商店画面 */
	final void drawStateScreen(final Graphics g) {
		switch (shopState) {
			case 2:
			case 7:
			case 9:
				drawPagedSelection(g);
				drawSellButtons(g);
				return;
			case 8:
				drawShadowText(g, "\u8d2d\u4e70", 120, 140,
					GameData.cursor == 0 ? 0xFFFFFF : 0x75A4EF, 17);
				drawShadowText(g, "\u51fa\u552e", 120, 180,
					GameData.cursor == 1 ? 0xFFFFFF : 0x75A4EF, 17);
				return;
			case 1:
			case 3:
			case 5:
			case 6:
			{
				g.setClip(0, 0, 240, 320);
				drawOptionGrid(g, 9, 38 + 6 + 2, 110, 30, 10, true, GameData.cursor, true);
				// Pages hold ten entries each: a cursor of 0-9 shows page 0, 10-19 page 1, and
				// anything from 20 up shows page 2.
				if (GameData.cursor < 10) {
					drawItemGrid(g, 0, 10);
				} else if (GameData.cursor < 20) {
					drawItemGrid(g, 1, 10);
				} else {
					drawItemGrid(g, 2, 10);
				}
				g.setClip(0, 0, 240, 320);
				// The grid is drawn from shopStock[8] and the price and name from
				// shopStock[shopList]; drawOptionsMenu draws this screen only for list 8.
				final short[] selectedItem = GameData.shopData[GameData.shopStock[shopList][GameData.cursor]];
				drawShadowText(g,
					new StringBuffer().append("\u4ef7\u683c\uff1a").append(selectedItem[3]).toString(),
					132, 185 + 37, 0xF8F098, 20);
				drawShadowText(g,
					new StringBuffer().append("\u91d1\u5e01\uff1a").append(money).toString(),
					25, 185 + 37, 0xF8F098, 20);
				// The last element of a stats row is used as the name index for the description
				// text.
				drawWrappedText(g, GameData.messages[selectedItem[selectedItem.length - 1]],
					13 + 16, 230 + 10, 10, 20);
				paintShop(g);
				return;
			}
			case 4:
				drawPanelFrame(g, 1, 28, 298);
				g.setClip(0, 0, 240, 320);
				drawShadowText(g, "\u5305\u88f9\u5df2\u6ee1", 120, 300, 0xF8F098, 17);
				return;
			default:
				return;
		}
	}

	/** 绘制界面背景图层并填充内容区域 */
	static final void drawBackground(final Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(GameData.battleImages[0], 0, 0, 20);
		g.drawImage(GameData.battleImages[17], 0, 160, 20);
		g.drawImage(GameData.battleImages[11], 0, 4, 20);
		// The later fillRect covers the whole screen, but the clip limits the blue fill to the
		// content area at (9,35), sized 227x276.
		g.setClip(9, 35, 227, 276);
		g.setColor(0x0C3CED);
		g.fillRect(0, 0, 240, 320);
	}

	/** 绘制带边框的通用菜单面板 */
	static final void drawFramedPanel(final Graphics g, final int x, final int y,
	                                   final int rows) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x7AB58A);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x588070);
		g.fillRect(7, 9, 226, 302);
		if (rows != 0) {
			for (int row = 0; row < rows; ++row) {
				g.setColor(0x445850);
				g.drawLine(x, y + row * 18, 240 - x, y + row * 18);
				g.setColor(0x445850);
				g.drawLine(x, y - 1 + row * 18, x, y + 2 + row * 18);
				g.drawLine(240 - x, y - 1 + row * 18,
					240 - x, y + 2 + row * 18);
				g.setColor(0x77B386);
				g.drawLine(x + 1, y + 1 + row * 18,
					240 - x - 1, y + 1 + row * 18);
			}
		}
	}

	/** 绘制任务提示弹窗 */
	final void drawQuestPopup(final Graphics g) {
		// The popup shows when dirty is set outside screen states 6, 10 and 11, with phase and
		// battleFlag both zero. It also shows in state 10 while Monster.scriptId is 5.
		if ((dirty && screenState != 6 && screenState != 11 && screenState != 10
			&& phase == 0 && battleFlag == 0)
			|| (dirty && screenState == 10 && Monster.scriptId == 5)) {
			g.setClip(0, 0, 240, 320);
			drawShadowBox(g, 50, 96, 140, 26);
			if (eventFlags2[activeEvent] == 1) {
				drawWrappedText(g, "\u63a5\u5230\u65b0\u4efb\u52a1", 120, 96 + 9,
					11, 17);
				return;
			}
			if (eventFlags2[activeEvent] == 2) {
				// Column 9 equal to -1 gives the plain completion text with no reward line.
				if (chapterTable[activeEvent][9] == -1) {
					drawWrappedText(g, "\u4efb\u52a1\u5b8c\u6210", 120, 105, 11, 17);
					return;
				}
				if (activeEvent == 0) {
					drawWrappedText(g, "\u5f97\u5230\u6b66\u5668", 120, 96 + 9,
						11, 17);
					return;
				}
				// A spriteTable type of 1 means a money reward, and column 1 holds the amount. Any
				// other type falls through to the reward item and count.
				if (spriteTable[activeEvent][0] == 1) {
					drawWrappedText(g,
						new StringBuffer().append("\u5f97\u5230")
						.append(spriteTable[activeEvent][1])
						.append("\u91d1\u94b1").toString(), 120, 96 + 9, 11, 17);
					return;
				}
				drawWrappedText(g,
					new StringBuffer().append("\u5f97\u5230")
					.append(GameData.messages[GameData.pendingEvent])
					.append("*").append(GameData.eventRepeat).toString(),
					120, 96 + 9, 11, 17);
			}
		}
	}

	/** 绘制可出售物品列表及选中项的价格和属性 */
	final void drawItemSlots(final Graphics g, int pageMin, int pageMax, int page,
	                          final int pageSize) {
		int pageOffset = 0;
		// pageMax is capped at bagCount, and the loop includes pageMax itself.
		pageMax = bagCount >= pageMax ? pageMax : bagCount;
		// 遍历并绘制所有可用物品
		for (int i = pageMin; i <= pageMax; ++i) {
			if (itemSlots[i] != -1) {
				// The offset from the page start picks the cell. An even offset goes to the left
				// column and an odd one to the right, with rows 30 pixels apart. For example,
				// offset 3 lands in the right column, second row.
				pageOffset = i - page * pageSize;
				if (!isBlockingState(shopList)) {
					drawShadowText(g,
						GameData.messages[Chaser.equipRows[itemSlots[i]][0]],
						32 + 95 * (pageOffset % 2), 44 - 6 + 30 * (pageOffset >> 1),
						GameData.cursor == i ? 0xFFFFFF : 0x75A4EF, 20);
					if (GameData.cursor == i) {
						drawWrappedText(g,
							new StringBuffer().append(
								GameData.shopData[Chaser.equipRows[itemSlots[i]][0]][3] >> 1)
								.append("").toString(),
							60, 12 + 175, 11, 20);
						drawStats(g, GameData.shopData[Chaser.equipRows[itemSlots[i]][0]]);
					}
				} else {
					drawWrappedText(g,
						GameData.messages[Chaser.equipRows[itemSlots[i]][3]],
						32 + 95 * (pageOffset % 2), 44 - 6 + 30 * (pageOffset >> 1),
						GameData.cursor == i ? 0xFFFFFF : 0x75A4EF, 20);
					if (GameData.cursor == i) {
						drawWrappedText(g,
							new StringBuffer().append(
								GameData.shopData[Chaser.equipRows[itemSlots[i]][0]][3] / 2)
								.append("").toString(),
							60, 175 + 6, 11, 20);
						drawStats(g, GameData.shopData[Chaser.equipRows[itemSlots[i]][0]]);
					}
				}
			}
		}
	}

	/** 绘制三层边框的矩形提示框 */
	static final void drawShadowBox(final Graphics g, final int x, final int y,
	                                 final int width, final int height) {
		// Three nested fills, each inset by 2 pixels, leave a 2-pixel outer ring and a 2-pixel
		// inner ring around an area of exactly width x height at (x+4, y+4). The colour is left
		// white for any text drawn next.
		g.setColor(0xEB990B);
		g.fillRect(x, y, width + 8, height + 8);
		g.setColor(0x7B4208);
		g.fillRect(x + 2, y + 2, width + 4, height + 4);
		g.setColor(0x576526);
		g.fillRect(x + 4, y + 4, width, height);
		g.setColor(0xFFFFFF);
	}

	/** 渲染暂停界面 */
	static final void drawPauseScreen(final Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFF000);
		g.drawString("\u6682\u505c\u4e2d\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120,
			160, 17);
	}

	/** 渲染角色状态面板（HP/MP/经验值条） */
	static final void drawStatBars(final Graphics g, final int barWidth, final boolean fullscreen) {
		// blink toggles between 0 and 1 on each call, which drives the flashing of a full
		// experience bar.
		blink = blink > 0 ? 0 : 1;
		for (int i = 0; i < 3; ++i) {
			// Bar width is scaled as barWidth*value/max in integer arithmetic, multiplying first
			// to keep precision. With barWidth 50, hp 30 and maxHp 120, the bar is 12 pixels. A
			// max of zero throws ArithmeticException.
			final int hpBarW = barWidth * units[i].energy / units[i].startHp;
			final int mpBarW = barWidth * units[i].altX / units[i].altY;
			final int expBarW = barWidth * units[i].speed / units[i].dir;
			g.setClip(0, 0, 240, 320);
			int xPos;
			int xStep;
			int yOff;
			int yPos;
			int textX;
			int textStep;
			if (fullscreen) {
				xPos = 26;
				xStep = 81;
				yOff = 314;
				yPos = 308;
				textX = 47;
				textStep = 81;
			} else {
				xPos = 43;
				xStep = 74;
				yOff = 350;
				yPos = 344;
				textX = 62;
				textStep = 74;
			}
			if (hpBarW > 0) {
				g.setColor(0xFF2900);
				g.fillRect(xPos + xStep * i, yOff - 18 + bgOffset, hpBarW, 2);
			}
			if (mpBarW > 0) {
				if (fullscreen) {
					g.setColor(0x009EEA);
					g.fillRect(xPos + xStep * i, yOff - 9 + bgOffset, mpBarW, 2);
				} else {
					g.setColor(0x009EEA);
					g.fillRect(xPos + xStep * i, yOff - 7 + bgOffset, mpBarW, 2);
				}
			}
			if (fullscreen && expBarW > 0) {
				// A bar that has reached full width (exp equal to expNext) alternates between
				// green and white each frame.
				if (expBarW == barWidth) {
					g.setColor(blink == 0 ? 0x58C10B : 0xFFFFFF);
					g.fillRect(xPos + xStep * i, yOff + bgOffset, expBarW, 2);
				} else {
					g.setColor(0x58C10B);
					g.fillRect(xPos + xStep * i, yOff + bgOffset, expBarW, 2);
				}
			}
			if (fullscreen) { // 全屏模式下绘制HP/MP数字
				g.setClip(0, 0, 240, 320);
				// Each current value is shifted left by 4 pixels per digit so that it ends near
				// textX. The maximum is drawn 18 pixels further right.
				GameData.drawNumber(g, units[i].energy,
					textX - (String.valueOf(units[i].energy).length() * 4) + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].startHp,
					textX - (String.valueOf(units[i].startHp).length() * 4) + 18 + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].altX,
					textX - (String.valueOf(units[i].altX).length() * 4) + textStep * i,
					yPos - 9 + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].altY,
					textX - (String.valueOf(units[i].altY).length() * 4) + 18 + textStep * i,
					yPos - 9 + bgOffset,
					4, 5, GameData.fingerImages[2]);
			} else { // 非全屏模式下绘制HP/MP数值
				g.setClip(0, 0, 240, 320);
				GameData.drawNumber(g, units[i].energy,
					textX - (String.valueOf(units[i].energy).length() * 4) + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].startHp,
					textX - (String.valueOf(units[i].startHp).length() * 4) + 18 + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].altX,
					textX - (String.valueOf(units[i].altX).length() * 4) + textStep * i,
					yPos - 9 + bgOffset + 2,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].altY,
					textX - (String.valueOf(units[i].altY).length() * 4) + 18 + textStep * i,
					yPos - 9 + bgOffset + 2,
					4, 5, GameData.fingerImages[2]);
			}
			if (fullscreen) {
				GameData.drawNumber(g, units[i].speed,
					textX - (String.valueOf(units[i].speed).length() * 4) + textStep * i,
					yPos + bgOffset,
					4, 5, GameData.fingerImages[2]);
				GameData.drawNumber(g, units[i].dir,
					textX - (String.valueOf(units[i].dir).length() * 4) + 18 + textStep * i,
					yPos + bgOffset,
					4, 5, GameData.fingerImages[2]);
			}
		}
	}

	/** 绘制装备详细属性面板（攻击力、防御力、HP百分比等） */
	static final void drawEquipDetails(final Graphics g, final int category, final int index) {
		switch (category) {
			case 4:
				// Only the first positive column among 5 to 9 is shown. If a slot has both defence
				// and attack, only defence appears.
				if (Chaser.equipRows[index][5] > 0) { // 防御
					drawShadowText(g,
						new StringBuffer().append("\u9632 ")
						.append(GameData.shopData[Chaser.equipRows[index][0]][5]).toString(),
						175, 134, 0xF8F098, 17);
				} else if (Chaser.equipRows[index][6] > 0) { // 攻击
					drawShadowText(g,
						new StringBuffer().append("\u653b ")
						.append(GameData.shopData[Chaser.equipRows[index][0]][6]).toString(),
						175, 134, 0xF8F098, 17);
				} else if (Chaser.equipRows[index][7] > 0) { // 生命上限
					drawShadowText(g, "\u751f\u547d\u4e0a\u9650 +", 175, 134,
						0xF8F098, 17);
					drawShadowText(g,
						new StringBuffer().append(Chaser.equipRows[index][7]).append("%")
						.toString(), 175, 134 + 20, 0xF8F098, 17);
				} else if (Chaser.equipRows[index][8] > 0) { // 魔法上限
					drawShadowText(g, "\u9b54\u6cd5\u4e0a\u9650 +", 175, 134,
						0xF8F098, 17);
					drawShadowText(g,
						new StringBuffer().append(Chaser.equipRows[index][8]).append("%")
						.toString(), 175, 134 + 20, 0xF8F098, 17);
				} else if (Chaser.equipRows[index][9] > 0) { // 怒气
					drawShadowText(g,
						new StringBuffer().append("\u6012\u6c14 ")
						.append(Chaser.equipRows[index][9]).toString(),
						175, 134, 0xF8F098, 17);
				}
				break;
			case 5:
			case 6:
			case 7:
				drawShadowText(g,
					new StringBuffer().append("\u9632 ")
					.append(GameData.shopData[Chaser.equipRows[index][0]][5]).toString(),
					175, 134, 0xF8F098, 17);
				drawShadowText(g,
					new StringBuffer().append("\u7b49\u7ea7\uff1a").append(Chaser.equipRows[index][4])
					.toString(), 175, 152, 0xF8F098, 17);
				break;
			default:
				drawShadowText(g,
					new StringBuffer().append("\u653b ")
					.append(GameData.shopData[Chaser.equipRows[index][0]][5])
					.append("~").append(GameData.shopData[Chaser.equipRows[index][0]][6]).toString(),
					175, 134, 0xF8F098, 17);
				drawShadowText(g,
					new StringBuffer().append("\u7b49\u7ea7\uff1a").append(Chaser.equipRows[index][4])
					.toString(), 175, 152, 0xF8F098, 17);
				// index is already used as an array index above, so -1 would fail before this
				// check is reached. Only categories 8 to 10 draw the rows.
				if (index != -1 && category >= 8 && category <= 10) {
					// Column 14 sets the number of rows drawn, and rows below the count in column
					// 10 get the darker filled style.
					for (int i = 0; i < Chaser.equipRows[index][14]; ++i) {
						if (Chaser.equipRows[index][10] > i) {
							g.setColor(0x4848);
							g.fillRect(139, 167 + i * 17 + 25, 62, 14);
							g.setColor(0);
							g.drawRect(139, 167 + i * 17 + 25, 62, 14);
							g.setColor(0x4848);
							g.fillRect(168, 170 + i * 17 + 25, 30, 8);
							g.setColor(0x08344F);
							g.drawRect(168, 170 + i * 17 + 25, 30, 8);
						} else {
							g.setColor(0x08B0B0);
							g.fillRect(139, 167 + i * 17 + 25, 62, 14);
							g.setColor(0x4848);
							g.drawRect(139, 167 + i * 17 + 25, 62, 14);
						}
					}
				}
				break;
		}
		if (category == 8) {
			drawShadowText(g, "\u5170\u65af", 175, 84, 0xF8F098, 17);
		} else if (category == 10) {
			drawShadowText(g, "\u5f17\u96f7\u59c6", 175, 84, 0xF8F098, 17);
		} else if (category == 9) {
			drawShadowText(g, "\u8499\u514b", 175, 84, 0xF8F098, 17);
		} else {
			drawShadowText(g, "\u5168\u90e8", 175, 84, 0xF8F098, 17);
		}
		// The icon column is 1-based, hence the -1 when selecting the icon frame.
		GameData.drawCell(g, 165, 45, 16, 16,
			Chaser.equipRows[index][2] - 1,
			GameData.smallImages[0]);
	}

	/** 绘制角色属性面板 */
	static final void drawStatsPanel(final Graphics g) {
		int[] values = {
			units[selectedSlot].level,
			units[selectedSlot].gold,
			units[selectedSlot].energy,
			units[selectedSlot].altX,
			units[selectedSlot].speed,
			units[selectedSlot].attackPower,
			units[selectedSlot].defense,
			units[selectedSlot].moveSpeed,
			units[selectedSlot].damage
		};
		int[] maxValues = {
			units[selectedSlot].bonus,
			units[selectedSlot].startHp,
			units[selectedSlot].altY,
			units[selectedSlot].dir
		};
		g.setClip(0, 0, 240, 320);
		for (int j = 0; j < values.length; ++j) {
			g.drawImage(GameData.battleImages[6], 55 + 15, 55 + j * 25, 20);
			// Image 7 is cut into values.length equal horizontal strips, and row j draws strip j as
			// its label.
			GameData.drawRegion(g, 0, j * (GameData.battleImages[7].getHeight() / values.length),
				GameData.battleImages[7].getWidth(), GameData.battleImages[7].getHeight() / values.length,
				24, 56 - 3 + j * 25,
				GameData.battleImages[7]);
			g.setClip(0, 0, 240, 320);
			// Row 0 (level) and rows past maxValues.length show a single value. Rows 1 to 4 pair the
			// value with maxValues[j-1], so stamina is paired with staminaMax, hp with maxHp, and so
			// on.
			if (j <= 0 || j > maxValues.length) {
				drawWrappedText(g,
					new StringBuffer().append(values[j]).append("").toString(),
					120, 55 + j * 25 - 3, 11, 17);
			} else {
				drawWrappedText(g,
					new StringBuffer().append(values[j]).append(" / ")
					.append(maxValues[j - 1]).toString(),
					120, 55 + j * 25 - 3, 11, 17);
			}
		}
	}
	/** 渲染数字字符串（使用图像化字体） */
	public static final void drawNumberString(final Graphics g, final Image img, final String s,
	                                           final int startX, final int startY) {
		// The digit strip holds 11 equal cells: '0' to '9' at cells 0 to 9 and '-' at cell 10. Any
		// other character gives an index outside that range.
		final int charWidth = img.getWidth() / 11;
		final int charHeight = img.getHeight();
		for (int i = 0; i < s.length(); ++i) {
			int index = 0;
			switch (s.charAt(i)) {
				case '-':
					index = 10;
					break;
				default:
					index = s.charAt(i) - '0';
					break;
			}
			// The clip shows one cell, and the image is shifted left by index*charWidth so that
			// the wanted glyph falls inside it.
			g.setClip(startX + charWidth * i, startY, charWidth, charHeight);
			g.drawImage(img, startX + charWidth * i - (index * charWidth), startY, 20);
		}
		g.setClip(0, 0, 240, 320);
	}

	/** 绘制文字动画（两侧汇合后变色闪烁） */
	final void drawTitleAnimation(final Graphics g) {
		switch (animState) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				g.setFont(largeFont);
				g.setColor(0x0000FF);
				g.setClip(0, 0, 240, 320);
				g.drawString(elementNames[Unit.actingUnit], actionCounter, 40, 17);
				g.setColor(0x00FFFF);
				g.drawString(elementNames[Unit.actingUnit], 240 - actionCounter, 40,
					17);
				// The two copies move toward each other 11 pixels per frame, starting from
				// opposite edges, until actionCounter reaches at least 120, the screen centre. At
				// 0, 11, ... 121 that takes 12 steps before the stage changes.
				if (actionCounter < 120) {
					actionCounter += 11;
					return;
				}
				animState = 3;
				actionCounter = 0;
				return;
			case 3:
				g.setFont(largeFont);
				g.setColor(200, GameData.randomRange(100, 200), 50);
				g.setClip(0, 0, 240, 320);
				g.drawString(elementNames[Unit.actingUnit], 120, 40, 17);
				// The centred text flashes with a random green channel for 15 frames (counter 0 to
				// 14), then the animation resets to idle.
				if (++actionCounter > 14) {
					animState = 0;
					actionCounter = 0;
				}
				return;
			default:
				return;
		}
	}

	/** 绘制三个选项面板及其图标 */
	final void drawOptionButtons(final Graphics g, final int selected) {
		for (int i = 0; i < 3; i++) {
			GameData.drawRegion(g, 3, 3, 207, 70, 15, 50 + i * 78,
				GameData.battleImages[5]);
			if (i == selected) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(GameData.battleImages[5], 12, 47 + i * 78, 20);
			}
			drawBar(g, 90, 76 + i * 78, i, 105);
			// Image 15 is split into three equal-width columns, one icon for each option row.
			GameData.drawRegion(g, i * (GameData.battleImages[15].getWidth() / 3),
				0, GameData.battleImages[15].getWidth() / 3,
				GameData.battleImages[15].getHeight(), 43, 67 + i * 78,
				GameData.battleImages[15]);
		}
	}

	/** 绘制出售界面按钮（出售/取消） */
	final void drawSellButtons(final Graphics g) {
		// Mode 7 shows the sell and cancel choice selected by yesNo. Mode 9 shows only a
		// "cannot sell" message, and mode 2 draws nothing here.
		if (shopState == 7) {
			drawPanelFrame(g, 1, 28, 298);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g, "\u51fa\u552e", 80,
				300, yesNo == 0 ? 0xFFFFFF : 0x75A4EF, 20);
			drawShadowText(g, "\u53d6\u6d88", 120, 300,
				yesNo == 1 ? 0xFFFFFF : 0x75A4EF, 20);
		} else if (shopState == 9) {
			drawPanelFrame(g, 1, 28, 298);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g, "\u65e0\u6cd5\u51fa\u552e", 120, 298, 0xFFFFFF, 17);
		}
	}
    static int smeltState;
    static int drillState;
    static int drillResult;
    static int bannerTimer;
    static int viewX;
    static int viewY;
    static boolean repaintPending;
    static int soundState;
    static int[] slotValues;
    static int blinkPhase;
    static int[] bagWeaponIds;
    static int hudMode;
    static int timerArcAngle;
    static int smeltResultItem;
    static final byte[][] gemRecipes;
    static int sliderRow;
    static int shopTab;
    static int screenMode;
    static int drillCursor;
    static int forgeState;
    static int workshopPage;
    static int forgeMessage;
    static int gemCursor;
    static int bagWeaponCount;

    final void drawPagedSelection(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawListLines(graphics, 15, 52, 150, 30, 5, true, GameData.cursor, true);
        // each page holds five entries
        if (GameData.cursor < 5) {
            drawSellList(graphics, 4, 0, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 10) {
            drawSellList(graphics, 9, 5, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 15) {
            drawSellList(graphics, 14, 10, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 20) {
            drawSellList(graphics, 19, 15, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 25) {
            drawSellList(graphics, 24, 20, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 30) {
            drawSellList(graphics, 29, 25, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        if (GameData.cursor < 35) {
            drawSellList(graphics, 34, 30, GameData.cursor, GameData.smallImages[0]);
            return;
        }
        drawSellList(graphics, 39, 35, GameData.cursor, GameData.smallImages[0]);
    }

    static final void drawStageBanner(Graphics graphics) {
        if (screenState == 0 || screenState == 1) {
            String title;
            if (screenState == 1) {
                title = new StringBuffer().append("").append(GameData.level).append(" - ")
                        .append(GameData.stageId - 5 * (GameData.level - 1) - 2).toString();
            } else {
                title = GameData.level == 1 ? textTable[4][GameData.stageId] : textTable[4][GameData.stageId - 60];
            }
            graphics.setClip(0, 0, 240, 320);
            if (frameCount < 25) {
                graphics.setColor(16777215);
                graphics.fillRoundRect(60, 8, 120, 25, 10, 10);
                graphics.setColor(3684560);
                graphics.fillRoundRect(63, 11, 114, 19, 10, 10);
                graphics.setColor(0);
                graphics.drawRoundRect(60, 8, 120, 25, 10, 10);
                graphics.drawRoundRect(63, 11, 114, 19, 10, 10);
                drawShadowText(graphics, title, 120, 12, 16777215, 17);
                return;
            }
            graphics.drawImage(GameData.goldImage, 180, 1, 20);
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("").append(money).toString(), 194, 2, 20);
            graphics.setColor(16773120);
            graphics.drawString(new StringBuffer().append("").append(money).toString(), 194, 3, 20);
        }
    }

    final void drawHeroTargetCursor(Graphics graphics) {
        drawBattleBackground(graphics);
        paintOverlay(graphics);
        GameData.drawCellMirrored(graphics, GameData.hotspots[12 + GameData.cursorPos * 2] - units[GameData.cursorPos].width - 8, GameData.hotspots[12 + GameData.cursorPos * 2 + 1] - units[GameData.cursorPos].height, 16, 16, 0, GameData.fingerImages[0]);
    }

    final void drawEnemyTargetCursor(Graphics graphics) {
        drawBattleBackground(graphics);
        paintOverlay(graphics);
        GameData.drawFinger(graphics, GameData.hotspots[(fightEnemyCount - 1) * fightEnemyCount + GameData.slotValue * 2] + 8 + sprites[GameData.slotValue].width,
                GameData.hotspots[(fightEnemyCount - 1) * fightEnemyCount + (GameData.slotValue * 2 + 1)] - (sprites[GameData.slotValue].height >> 1) - 5);
    }

    private void drawRibbon(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 35, 20);
        graphics.fillRect(0, y - 1, x + 33, 2);
        graphics.fillRect(x + 1, y + 19, x + 33, 2);
    }

    final void drawShopBackground(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameData.battleImages[6], 17, 183, 20);
        graphics.drawImage(GameData.battleImages[8], 6, 11, 20);
        GameData.drawCellMirrored(graphics, 228, 11, 6, 10, 0, GameData.battleImages[8]);
        graphics.setClip(0, 0, 240, 320);
        drawOptionGrid(graphics, 16, 47, 95, 30, 10, false, -1, false);
        int previousTab = shopCategory - 1;
        int currentTab = shopCategory;
        int nextTab = shopCategory + 1;
        // the eight tabs wrap around at both ends
        int leftTab = previousTab < 0 ? 7 : previousTab;
        int rightTab = nextTab > 7 ? 0 : nextTab;
        GameData.drawRegion(graphics, 0, leftTab * 13, 25, 13, 39, 10, GameData.battleImages[7]);
        GameData.drawRegion(graphics, 25, currentTab * 13, 25, 13, 105, 10, GameData.battleImages[7]);
        GameData.drawRegion(graphics, 0, rightTab * 13, 25, 13, 175, 10, GameData.battleImages[7]);
        graphics.setClip(0, 0, 240, 320);
        drawShadowText(graphics, new StringBuffer().append(" ").append(money).toString(), 155, 184, 16314520, 17);
        switch (shopCategory) {
            case 0:
                drawOptions(graphics, 5, false);
                return;
            case 1:
                drawOptions(graphics, 6, false);
                return;
            case 2:
                drawOptions(graphics, 7, false);
                return;
            case 3:
                drawOptions(graphics, 2, false);
                return;
            case 4:
                drawOptions(graphics, 3, false);
                return;
            case 5:
                drawOptions(graphics, 4, false);
                return;
            case 6:
                drawOptions(graphics, 1, false);
                break;
            default:
                break;
        }
    }

    static final void drawShadowText(Graphics graphics, String text, int x, int y, int color, int anchor) {
        int textWidth = smallFont.stringWidth("好") * text.length();
        if (anchor == 20) {
            graphics.setClip(x, y, textWidth, smallFont.getHeight());
        } else if (anchor == 17) {
            graphics.setClip(x - textWidth / 2, y, textWidth, smallFont.getHeight());
        }
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    public final void drawOptionsMenu(Graphics graphics) {
        drawBackground(graphics);
        switch (shopList) {
            case 0:
                drawScene(graphics);
                return;
            case 8:
                drawStateScreen(graphics);
                return;
            default:
                drawShop(graphics);
                return;
        }
    }

    final void drawOptionGrid(Graphics graphics, int x, int y, int cellWidth, int cellHeight, int count, boolean showCursor, int selected, boolean wideInset) {
        int slot = 0;
        while (true) {
            if (slot >= count) {
                if (showCursor) {
                    graphics.drawImage(GameData.battleImages[3], x - 1 + (selected % 2 == 0 ? 0 : cellWidth),
                            y - 1 + cellHeight * (selected <= count - 1 ? selected / 2 : selected % count / 2), 20);
                    graphics.setColor(3186904);
                    graphics.fillRoundRect(x + (wideInset ? 24 : 12) + (selected % 2 == 0 ? 0 : cellWidth),
                            y + 1 + cellHeight * (selected <= count - 1 ? selected / 2 : selected % count / 2) - 10, cellWidth - (wideInset ? 27 : 15), 20, 20, 20);
                }
                return;
            }
            graphics.setColor(10322);
            graphics.fillRect(slot % 2 * cellWidth + x, (slot >> 1) * cellHeight + y, 6, 6);
            graphics.setColor(2510740);
            graphics.drawLine(x + slot % 2 * cellWidth, y + (slot >> 1) * cellHeight + 11, x + slot % 2 * cellWidth + cellWidth,
                    y + (slot >> 1) * cellHeight + 11);
            graphics.setColor(5010874);
            graphics.drawLine(x + slot % 2 * cellWidth, y + (slot >> 1) * cellHeight + 12, x + slot % 2 * cellWidth + cellWidth,
                    y + (slot >> 1) * cellHeight + 12);
            slot++;
        }
    }

    private void drawMinimap(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        String title = new StringBuffer().append("").append(GameData.level).append(" - ")
                .append(GameData.stageId - 5 * (GameData.level - 1) - 2).toString();
        graphics.setColor(16777215);
        graphics.fillRoundRect(66, 8, 120, 25, 10, 10);
        graphics.setColor(3684560);
        graphics.fillRoundRect(69, 11, 114, 19, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(66, 8, 120, 25, 10, 10);
        graphics.drawRoundRect(69, 11, 114, 19, 10, 10);
        drawShadowText(graphics, title, 125, 14, 16777215, 17);
        int[] firstGroupX = new int[actorTable[0].length];
        int[] firstGroupY = new int[actorTable[0].length];
        int[] secondGroupX = new int[actorTable[1].length];
        int[] secondGroupY = new int[actorTable[1].length];
        // each 16-pixel tile maps to three minimap pixels
        int playerMapX = hero.posX / 16 * 3 + (hero.posX % 16 == 0 ? 0 : hero.posX % 16 < 5 ? 1 : 2);
        int playerMapY = hero.posY / 16 * 3 + (hero.posY % 16 == 0 ? 0 : hero.posY % 16 < 5 ? 1 : 2);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameData.minimap, 240 - GameData.minimap.getWidth() >> 1, 320 - GameData.minimap.getHeight() >> 1, 20);
        graphics.setColor(16711680);
        graphics.fillRect(playerMapX + (240 - GameData.minimap.getWidth() >> 1) + 1 - 2, playerMapY + (320 - GameData.minimap.getHeight() >> 1) + 1 - 3, 4, 4);
        for (int marker = 0; marker < actorTable[0].length; marker++) {
            graphics.setColor(3575042);
            firstGroupX[marker] = actorTable[0][marker].posX / 16 * 3 + (actorTable[0][marker].posX % 16 == 0 ? 0 : actorTable[0][marker].posX % 16 < 5 ? 1 : 2);
            firstGroupY[marker] = actorTable[0][marker].posY / 16 * 3 + (actorTable[0][marker].posY % 16 == 0 ? 0 : actorTable[0][marker].posY % 16 < 5 ? 1 : 2);
            if (firstGroupX[marker] != 0 && firstGroupY[marker] != 0 && actorTable[0][marker].visible) {
                graphics.fillRect(firstGroupX[marker] + (240 - GameData.minimap.getWidth() >> 1) + 1 - 2,
                        firstGroupY[marker] + (320 - GameData.minimap.getHeight() >> 1) + 1 - 3, 4, 4);
            }
            graphics.setColor(10701504);
            secondGroupX[marker] = actorTable[1][marker].posX / 16 * 3 + (actorTable[1][marker].posX % 16 == 0 ? 0 : actorTable[1][marker].posX % 16 < 5 ? 1 : 2);
            secondGroupY[marker] = actorTable[1][marker].posY / 16 * 3 + (actorTable[1][marker].posY % 16 == 0 ? 0 : actorTable[1][marker].posY % 16 < 5 ? 1 : 2);
            if (secondGroupX[marker] != 0 && secondGroupY[marker] != 0 && actorTable[1][marker].visible) {
                graphics.fillRect(secondGroupX[marker] + (240 - GameData.minimap.getWidth() >> 1) + 1 - 2,
                        secondGroupY[marker] + (320 - GameData.minimap.getHeight() >> 1) + 1 - 3, 4, 4);
            }
        }
        graphics.setColor(0);
        graphics.fillArc(210, 260, 21, 21, 0, 360);
        graphics.setColor(16773120);
        graphics.fillArc(210, 260, 21, 21, 90, mapEnergy);
        graphics.setColor(16777215);
        graphics.drawArc(210, 260, 20, 20, 0, 360);
    }

    static final void drawWorkshop(Graphics graphics) {
        drawBackground(graphics);
        switch (smithyState) {
            case 0:
                {
                    String[] menuItems = {"", "", "",
                            ""};
                    String[] helpLines = {"\u5e26\u5b54\u7684\u6b66\u5668\u53ef\u901a\u8fc7\u9576\u5d4c",
                            "",
                            "\u6548,\u7d20\u6750\u901a\u8fc7\u6253\u602a\u5f97\u5230",
                            "\u4e5f\u53ef\u4ee5\u5728\u7d20\u6750\u5c4b\u4e70\u5230\u82e5",
                            "\u6b66\u5668\u6ca1\u6709\u5b54\u9700\u6253\u5b54"};
                    for (int item = 0; item < menuItems.length; item++) {
                        drawShadowText(graphics, menuItems[item], 120, 160 + item * 25, item == GameData.cursor ? 16777215 : 7709935, 17);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(2406031);
                    graphics.fillRoundRect(13, 30, 220, 120, 15, 15);
                    for (int line = 0; line < helpLines.length; line++) {
                        graphics.setColor(11974707);
                        graphics.drawString(helpLines[line], 113, 32 + line * 25, 17);
                    }
                    if (bagCount == 0) {
                        drawShadowText(graphics, "\u80cc\u5305\u4e2d\u6ca1\u6709\u6b66\u5668\uff01", 120, 270, 16314520, 17);
                        return;
                    }
                    break;
                }
            case 1:
                if (forgeState != 2) {
                    drawItemDetail(graphics, GameData.cursor);
                }
                switch (forgeState) {
                    case 1:
                        blinkPhase = blinkPhase > 0 ? 0 : 1;
                        if (blinkPhase == 0) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(8173238);
                            graphics.fillRect(145, 223 + socketIndex * 17, 60, 12);
                            graphics.setColor(0);
                            graphics.drawRect(145, 223 + socketIndex * 17, 60, 12);
                            graphics.setColor(18504);
                            graphics.fillRect(173, 225 + socketIndex * 17, 30, 8);
                            graphics.setColor(537679);
                            graphics.drawRect(173, 225 + socketIndex * 17, 30, 8);
                        }
                        break;
                    case 2:
                        {
                            graphics.setColor(3186904);
                            GameData.drawRegion(graphics, 0, 0, 87, 16, 75, 8, GameData.battleImages[6]);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(GameData.battleImages[8], 120, 105, 17);
                            // the first half of textTable[7] holds names, the second half descriptions
                            for (int gem = 0; gem < textTable[7].length / 2; gem++) {
                                graphics.setColor(10322);
                                graphics.fillRect(gem % 3 * 60 + 20, gem / 3 * 22 + 41, 6, 6);
                                graphics.setColor(14998741);
                                drawWrappedText(graphics, textTable[7][gem], gem % 3 * 60 + 35, gem / 3 * 22 + 37, 11, 20);
                                if (gem == recipeCursor) {
                                    drawWrappedText(graphics, textTable[7][recipeCursor + textTable[7].length / 2], 120, 108, 11, 17);
                                }
                            }
                            graphics.drawImage(GameData.battleImages[7], 120, 130, 17);
                            graphics.drawImage(GameData.battleImages[3], recipeCursor % 3 * 60 + 19, recipeCursor / 3 * 22 + 40, 20);
                            byte[] ownedCounts = lookupIndices(true, gemRecipes[recipeCursor][0], gemRecipes[recipeCursor][2], gemRecipes[recipeCursor][4]);
                            String[] messages = {"",
                                    "", "",
                                    "", "",
                                    ""};
                            for (int material = 0; material < 3; material++) {
                                drawShadowText(graphics,
                                        new StringBuffer().append(GameData.messages[gemRecipes[recipeCursor][2 * material]]).append("")
                                        .append(ownedCounts[material]).toString(), 60, material * 27 + 320 - 183,
                                        gemRecipes[recipeCursor][2 * material] > 0 ? 16777215 : 7709935, 20);
                                drawShadowText(graphics, new StringBuffer().append("-").append(gemRecipes[recipeCursor][2 * material + 1]).toString(), 196,
                                        material * 27 + 320 - 183, gemRecipes[recipeCursor][2 * material + 1] <= ownedCounts[material] ? 16777215 : 16711680, 20);
                            }
                            switch (forgeResult) {
                                case 0:
                                    break;
                                default:
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.setColor(1054761);
                                    graphics.fillRect(0, 290, 240, 30);
                                    graphics.setColor(3233131);
                                    graphics.fillRect(2, 292, 236, 26);
                                    drawShadowText(graphics, messages[forgeResult - 1], 120, 297, 16314520, 17);
                                    break;
                            }
                            break;
                        }
                    case 3:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(1054761);
                        graphics.fillRect(0, 290, 240, 30);
                        graphics.setColor(3233131);
                        graphics.fillRect(2, 292, 236, 26);
                        drawShadowText(graphics, "\u6b66\u5668\u9700\u8981\u6253\u5b54\u624d\u53ef\u953b\u9020", 120, 298, 16314520,
                                17);
                        break;
                    default:
                        break;
                }
                if (forgeState != 2) {
                    drawSkillInfo(graphics, GameData.cursor);
                    return;
                }
                break;
            case 2:
                switch (dismantleStep) {
                    case 0:
                        drawItemDetail(graphics, GameData.cursor);
                        drawSkillInfo(graphics, GameData.cursor);
                        return;
                    case 1:
                        {
                            GameData.drawRegion(graphics, 0, 16, 58, 16, 90, 8, GameData.battleImages[6]);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(GameData.battleImages[5], 13, 37, 20);
                            graphics.drawImage(GameData.battleImages[7], 13, 129, 20);
                            drawShadowText(graphics, GameData.messages[Chaser.equipRows[bagWeaponIds[GameData.cursor]][0]], 120, 43, 16314520, 17);
                            drawShadowText(graphics, "", 38, 93, 16314520, 20);
                            drawShadowText(graphics,
                                    new StringBuffer().append(Chaser.equipRows[bagWeaponIds[GameData.cursor]][5]).append("~").append(Chaser.equipRows[bagWeaponIds[GameData.cursor]][6])
                                    .toString(), 44, 108, 16314520, 17);
                            if (Chaser.equipRows[bagWeaponIds[GameData.cursor]][10] != 0) {
                                for (int gemSlot = 0; gemSlot < Chaser.equipRows[bagWeaponIds[GameData.cursor]][10]; gemSlot++) {
                                    graphics.setClip(0, 0, 240, 320);
                                    if (Chaser.equipRows[bagWeaponIds[GameData.cursor]][7 + gemSlot] != -1) {
                                        drawShadowText(graphics, textTable[7][Chaser.equipRows[bagWeaponIds[GameData.cursor]][7 + gemSlot]], 112, 94 + 17 * gemSlot, 16314520, 20);
                                    }
                                    for (int level = 0; level < Chaser.equipRows[bagWeaponIds[GameData.cursor]][15]; level++) {
                                        int slotLevel;
                                        if (gemSlot == 0) {
                                            slotLevel = Chaser.equipRows[bagWeaponIds[GameData.cursor]][11];
                                        } else if (gemSlot == 1) {
                                            slotLevel = Chaser.equipRows[bagWeaponIds[GameData.cursor]][12];
                                        } else {
                                            slotLevel = Chaser.equipRows[bagWeaponIds[GameData.cursor]][13];
                                        }
                                        if (level < slotLevel) {
                                            int barWidth = 28 / Chaser.equipRows[bagWeaponIds[GameData.cursor]][15] * slotLevel;
                                            graphics.setColor(16142132);
                                            graphics.fillRect(140, 87 + 17 * gemSlot, barWidth, 6);
                                        }
                                    }
                                }
                            }
                            int recipeId;
                            if ((recipeId = Chaser.equipRows[bagWeaponIds[GameData.cursor]][7]) != -1) {
                                drawShadowText(graphics, GameData.messages[gemRecipes[recipeId][0]], 52, 138, 16314520, 20);
                                drawShadowText(graphics, GameData.messages[gemRecipes[recipeId][2]], 52, 164, 16314520, 20);
                                drawShadowText(graphics, GameData.messages[gemRecipes[recipeId][4]], 52, 192, 16314520, 20);
                                return;
                            }
                            drawShadowText(graphics, "", 52, 138, 16314520, 20);
                            drawShadowText(graphics, "", 52, 164, 16314520, 20);
                            drawShadowText(graphics, "", 52, 192, 16314520, 20);
                            return;
                        }
                    case 2:
                        graphics.setClip(0, 0, 240, 320);
                        drawShadowText(graphics, "\u606d\u559c\u7194\u89e3\u6210\u529f\uff01", 120, 150, 16777215, 17);
                        drawShadowText(graphics, new StringBuffer().append("").append(GameData.messages[obtainedItem]).toString(), 120, 170,
                                16777215, 17);
                        return;
                    default:
                        return;
                }
            case 3:
                drawItemDetail(graphics, GameData.cursor);
                switch (upgradeStep) {
                    case 0:
                        return;
                    case 1:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(3337145);
                        graphics.fillRoundRect(45, 60, 130, 130, 15, 15);
                        graphics.setColor(10322);
                        graphics.fillRect(96, 111, 6, 6);
                        graphics.fillRect(96, 130, 6, 6);
                        graphics.drawImage(GameData.battleImages[3], 95, 110 + upgradeChoice * 19, 20);
                        drawShadowText(graphics, "", 58, 86, 16314520, 20);
                        drawShadowText(graphics, "", 106, 106, 16314520, 20);
                        drawShadowText(graphics, "", 106, 124, 16314520, 20);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(1054761);
                        graphics.fillRect(0, 290, 240, 30);
                        graphics.setColor(3233131);
                        graphics.fillRect(2, 292, 236, 26);
                        drawShadowText(graphics, "\u9700\u8981\u6d88\u8d39\u91d1\u5e01100", 120, 297, 16314520, 17);
                        return;
                    case 2:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(3337145);
                        graphics.fillRoundRect(45, 60, 130, 130, 15, 15);
                        if (upgradeResult == 0) {
                            drawShadowText(graphics, "", 75, 105, 16314520, 20);
                            return;
                        }
                        if (upgradeResult == 1) {
                            drawShadowText(graphics, "", 75, 105, 16314520, 20);
                            return;
                        }
                        drawShadowText(graphics, "", 75, 105, 16314520, 20);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
	static int storedValue;
	static int[][] valueGrid;
	static int storedIndex;
	/** frame of the floating damage number */
	static int damageFrame;
	static boolean optionFlag;
	static int storedCount;
	static boolean toggleFlag;
	static int storedOffset;
	/** ticks of the floating damage number */
	static int damageTicks;
	/** whether the floating damage number is shown */
	static boolean damageVisible;
	static int storedLevel;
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
	static int storedTotal;
	static int supplyCount;
	static int[] flashPixels;


	/** characters of the current line shown so far */
	static int visibleChars;
	static int[] skillSlots;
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
	static String[] lines;
	static int stateTicks;

	public final void drawMusicSettings(Graphics graphics) {
		int[] bandColors = {788488, 1379597, 1905170, 2627865, 3744547, 4861229, 4861229, 4861229, 4861229, 4861229, 3744547,
				2627865, 1905170, 1379597, 788488};
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// gradient title band
		for (int row = 0; row < bandColors.length; row++) {
			graphics.setColor(bandColors[row]);
			graphics.fillRect(0, 17 + row * 5, 240, 5);
		}
		drawRibbon(graphics, 103, GameData.cursor == 0 ? 123 : 159, 4861229);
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
				if (scrollOffset <= -GameData.statusBarImage.getHeight()) {
					scrollOffset = -GameData.statusBarImage.getHeight();
				}
			} else {
				scrollOffset = scrollOffset < 0 ? ++scrollOffset : 0;
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(GameData.statusBarImage, 0, 320 + scrollOffset, 20);
			drawStatBars(graphics, 45, false);
		}
	}

	final void drawPanelFrame(Graphics graphics, int style, int x, int y) {
		graphics.setClip(0, 0, 240, 320);
		switch (style) {
			case -1:
				graphics.drawImage(GameData.battleImages[12], x, y + 10, 20);
				return;
			case 1:
				GameData.drawRegion(graphics, 0, 0, GameData.battleImages[12].getWidth(), 23, x, y, GameData.battleImages[12]);
				GameData.drawRegion(graphics, 0, 119, GameData.battleImages[12].getWidth(), 3, x, y + 23, GameData.battleImages[12]);
				return;
			case 2:
				GameData.drawRegion(graphics, 0, 0, GameData.battleImages[12].getWidth(), 61, x, y, GameData.battleImages[12]);
				GameData.drawRegion(graphics, 0, 119, GameData.battleImages[12].getWidth(), 3, x, y + 60, GameData.battleImages[12]);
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
			// On screen 14 the text colour cycles through blinkColors.
			graphics.setColor(screenState == 14 ? blinkColors[colorIndex] : 16314520);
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
						new StringBuffer().append(textTable[2][questIndex]).append("  ").append(questCounter).append(" / ").append(dropTable[questIndex][2])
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
				drawNumberString(graphics, GameData.numberImage, String.valueOf(-damageValue), damageX - halfWidth, damageY - 30 - damageFrame * 7 * 2 - 9);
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
		if (busy) {
			StringBuffer buffer;
			(buffer = new StringBuffer()).append(elapsedSeconds / 60);
			buffer.append(":");
			int seconds;
			// Seconds are zero-padded, for example 65 seconds shows as 1:05.
			if ((seconds = elapsedSeconds % 60) < 10) {
				buffer.append("0");
			}
			buffer.append(seconds);
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(190, 20, 40, 20);
			graphics.setColor(16773120);
			graphics.drawRect(190, 20, 40, 20);
			// Under one minute the text alternates red and white each time blinkCounter changes.
			if (elapsedSeconds < 60 && (blinkCounter & 1) == 0) {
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
		graphics.drawImage(GameData.battleImages[13], x, y, 20);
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
					drawOptionGrid(graphics, 16, 47, 95, 30, 10, true, GameData.cursor, false);
					graphics.drawImage(GameData.battleImages[6], 14, 183, 20);
					drawShadowText(graphics, new StringBuffer().append(" ").append(money).toString(), 152, 185, 16314520, 17);
					drawPanelFrame(graphics, 2, 28, 230);
					graphics.setClip(0, 0, 240, 320);
					int cursor;
					// ten items per page
					if ((cursor = GameData.cursor) < 10) {
						drawItemSlots(graphics, 0, 9, 0, 10);
					} else if (cursor < 20) {
						drawItemSlots(graphics, 10, 19, 1, 10);
					} else if (cursor < 30) {
						drawItemSlots(graphics, 20, 29, 2, 10);
					} else {
						drawItemSlots(graphics, 30, 39, 3, 10);
					}
					drawSellButtons(graphics);
					return;
				}
			case 8:
				drawShadowText(graphics, "\u8d2d\u4e70", 120, 140, GameData.cursor == 0 ? 16777215 : 7709935, 17);
				drawShadowText(graphics, "\u51fa\u552e", 120, 180, GameData.cursor == 1 ? 16777215 : 7709935, 17);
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
						drawOptionGrid(graphics, 16, 47, 95, 30, 10, true, GameData.cursor, false);
						drawOptions(graphics, shopList, true);
						// Stats are drawn only when the cursor points inside this category's list.
						if (GameData.cursor < GameData.shopStock[shopList].length) {
							short[] item = GameData.shopData[GameData.shopStock[shopList][GameData.cursor]];
							drawShadowText(graphics, new StringBuffer().append(item[3]).append("").toString(), 60, 187, 16314520, 20);
							drawPanelFrame(graphics, 2, 28, 230);
							graphics.setClip(0, 0, 240, 320);
							drawStats(graphics, item);
						}
						paintShop(graphics);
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
		if (skillSlots[slot] != -1 && Chaser.equipRows[skillSlots[slot]][10] != 0) {
			for (int entry = 0; entry < Chaser.equipRows[skillSlots[slot]][10]; entry++) {
				graphics.setClip(0, 0, 240, 320);
				if (Chaser.equipRows[skillSlots[slot]][7 + entry] != -1) {
					drawShadowText(graphics, textTable[7][Chaser.equipRows[skillSlots[slot]][7 + entry]], 175, 203 + 18 * entry, 16314520, 17);
				}
				for (int step = 0; step < Chaser.equipRows[skillSlots[slot]][15]; step++) {
					int level;
					if (entry == 0) {
						level = Chaser.equipRows[skillSlots[slot]][11];
					} else if (entry == 1) {
						level = Chaser.equipRows[skillSlots[slot]][12];
					} else {
						level = Chaser.equipRows[skillSlots[slot]][13];
					}
					if (step < level) {
						// Each level fills 28 / maxLevel pixels, for example a maximum of 4 gives
						// 7 pixels per level.
						int width = 28 / Chaser.equipRows[skillSlots[slot]][15] * level;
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
		graphics.drawImage(GameData.smallImages[2], 120, 140, 17);
		if (cheatCode == 1) {
			drawOutlinedText(graphics, 124, 159, labels[1][0 + cheatCode], 0, 16773197, 17);
			drawOutlinedText(graphics, 124, 179, labels[1][0 + cheatCode + 1], 0, 16773197, 17);
		} else {
			if (cheatCode == 0) {
				drawOutlinedText(graphics, 124, 161, labels[1][0 + cheatCode], 0, 16773197, 17);
			}
			if (cheatCode == 2) {
				drawOutlinedText(graphics, 124, 161, labels[1][0 + cheatCode + 1], 0, 16773197, 17);
			}
		}
		graphics.setColor(3186904);
		graphics.fillRoundRect(80 + confirmCursor * 50, 205, 45, 20, 20, 20);
		for (int option = 0; option < 2; option++) {
			// Picks the two option labels: index cheatCode for the first and 3 for the second,
			// for example cheatCode 1 uses labels 1 and 3.
			drawOutlinedText(graphics, 85 + option * 50, 205, labels[0][cheatCode + 0 + option * (3 - cheatCode)], 0, 7709935, 20);
		}
		drawOutlinedText(graphics, 85 + confirmCursor * 50, 205, labels[0][cheatCode + 0 + confirmCursor * (3 - cheatCode)], 0, 16777215, 20);
	}

	final void drawSendResult(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawImage(GameData.smallImages[2], 120, 140, 17);
		if (choiceResult) {
			drawOutlinedText(graphics, 120, 175, "\u53d1\u9001\u6210\u529f", 0, 16773197, 17);
			return;
		}
		drawOutlinedText(graphics, 120, 175, "\u53d1\u9001\u5931\u8d25", 0, 16773197, 17);
	}

	static final boolean extraEffectsCleared() {
		for (int index = 0; index < effectSprites.length; index++) {
			if (effectSprites[index].visible) {
				return false;
			}
		}
		return true;
	}

	static final void enterStage(int stage) {
		resetActors();
		if (stage == 0) {
			// Stage 0 also loads the hero's image.
			GameData.loadActorImage(0);
		}
		Monster.scriptId = stage;
		GameData.stageId = Monster.eventTable[stage][0];
		hero.setPosition(Monster.eventTable[stage][1], Monster.eventTable[stage][2]);
		hero.setFrameOffset(Monster.eventTable[stage][3]);
		hero.frameStep = 0;
		// Both speeds are set to 1 before the hero's script for the stage (column 8) starts.
		hero.velocityX = 1;
		hero.velocityY = 1;
		hero.setScript(Monster.eventTable[stage][8]);
		// screen 10 is the cutscene: loadSceneResources then loads the scene's cartoon actors
		screenState = 10;
		changeState(4);
	}

	static final void restartStage() {
		resetActors();
		GameData.resetState();
		GameData.resetCounters();
		GameData.resetFlags();
		GameData.prepareState(3);
		// Restarting uses the stage's respawn point in columns 4 to 7, not the entry point used by
		// enterStage.
		short[] stage = Monster.eventTable[Monster.scriptId];
		hero.setPosition(stage[5], stage[6]);
		hero.setFrameOffset(stage[7]);
		GameData.stageId = stage[4];
		screenState = 0;
		changeState(4);
	}

	/**
	 * Collects the active NPCs (type 1) and enemies (type 2) and sorts them
	 * for drawing.
	 */
	final void collectDrawEntries() {
		int count = 0;
		for (int index = 0; index < units.length; index++) {
			if (units[index].visible) {
				setRow(count, 1, index, units[index].posY);
				count++;
			}
		}
		// Only the first fightEnemyCount enemies (the fight's enemy count) are checked. The entry type
		// is 1 for NPCs and 2 for enemies, and entries are sorted by y for drawing.
		for (int index = 0; index < fightEnemyCount; index++) {
			if (sprites[index].visible) {
				setRow(count, 2, index, sprites[index].posY);
				count++;
			}
		}
		sortByDepth(count);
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
			return isConditionMet(questIndex, -1);
		}
		return false;
	}

	final void startNewGame() {
		resetGame();
		Chaser.clearTables();
		hero.spawnAt(35, 100, 2, 100);
		units[0].initUnit(1, 150, 205, 236, 999, 999, 210, 100, 6, 10, 0, 999, 999, 0, 100, 100, 84, 8);
		units[1].initUnit(3, 150, 212, 205, 999, 999, 110, 100, 6, 2, 0, 999, 999, 1, 100, 100, 84, 8);
		units[2].initUnit(4, 150, 212, 267, 999, 999, 155, 100, 7, 7, 0, 999, 999, 2, 100, 100, 84, 8);
		GameData.progressFlags[0] = 1;
		battleHandler.readFrames();
		battleHandler.readRoles();
		battleHandler.readEffects();
		battleHandler.readShop();
		// the monsters' patrol tracks, as loadSavedGame reads them
		GameData.readDataArray(3);
		gameStarted = true;
		markTime();
		// A new game opens with a one-enemy fight under event 50.
		fightEnemyCount = 1;
		currentEvent = 50;
		GameData.townLevelCount = 6;
		changeState(5);
	}

	/**
	 * Returns the first inactive particle, not looking at the last slot.
	 */
	static final Projectile findInactive(Projectile[] particles) {
		// The last slot is never returned.
		for (int index = 0; index < particles.length - 1; index++) {
			if (!particles[index].visible) {
				return particles[index];
			}
		}
		return null;
	}

	static final int findFreeEffect() {
		for (int index = 0; index < heroSlots.length; index++) {
			if (!heroSlots[index].visible) {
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
		for (int index = 0; index < actorTable[group].length; index++) {
			if (!actorTable[group][index].visible) {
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
				// The final line, with no newline after it, loses its two id characters too.
				String line = scriptText.substring(2);
				scriptText = "";
				return line;
			}
		}
		// Reached only when scriptText is empty.
		return scriptText;
	}

	static final int[] createShadePixels(int width, int height, int alpha) {
		int[] pixels = new int[width * height];
		for (int index = 0; index < width * height; index++) {
			pixels[index] = alpha << 24;
		}
		return pixels;
	}

	static final int[] createTintPixels(int width, int height, int alpha) {
		int[] pixels = new int[width * height];
		for (int index = 0; index < width * height; index++) {
			pixels[index] = alpha << 24 | 0xff0000;
		}
		return pixels;
	}

	/**
	 * Breaks text into lines no wider than maxWidth, appending them to lines.
	 */
	public static final void splitLines(String text, Font font, int maxWidth) {
		String rest = text;
		int guess = 1;
		while (!rest.equals("")) {
			int breakAt;
			// An embedded newline is taken as the break only when it comes after position 0 and
			// the text before it is narrower than maxWidth; otherwise the line is fitted by width
			// alone.
			if ((breakAt = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, breakAt)) >= maxWidth) {
				breakAt = -1;
			}
			if (breakAt == -1) {
				if (guess > rest.length()) {
					breakAt = rest.length();
				} else {
					breakAt = guess;
					int step = font.stringWidth(rest.substring(0, breakAt)) > maxWidth ? -1 : 1;
					if (breakAt < rest.length()) {
						// Walks breakAt by step until the prefix fits and one more character would
						// not, or the end of rest is reached. The starting guess is the previous
						// line's length, so lines of similar width need few steps.
						while ((font.stringWidth(rest.substring(0, breakAt)) > maxWidth
								|| font.stringWidth(rest.substring(0, breakAt + 1)) <= maxWidth)
								&& (breakAt += step) != rest.length()) {}
					}
				}
			}
			// The next line's search starts from this line's length.
			guess = breakAt;
			lineCount++;
			// Appends after the existing entries; lineCount must be reset to 0 before a new text,
			// or its lines follow the old ones. There is no bound check against the size of lines.
			lines[lineCount - 1] = rest.substring(0, breakAt);
			if (breakAt == rest.length()) {
				rest = "";
				continue;
			}
			// A newline that ended the line is dropped so the next line does not start with it.
			if ((rest = rest.substring(breakAt)).substring(0, 1).equals("\n")) {
				rest = rest.substring(1);
			}
		}
	}

	static final void addPlayTime() {
		lastTime = System.currentTimeMillis();
		// Adds the whole seconds since markTime's recordTime and moves recordTime on by them, so
		// each second counts once however often this runs.
		GameData.playTime += (int) ((lastTime - recordTime) / 1000L);
		recordTime += (lastTime - recordTime) / 1000L * 1000L;
	}
    public static final boolean resolveCollision(boolean set) {
        // Centres are converted to left edges: hero.posX and target.posX are horizontal centres, so
        // subtracting half the width gives the left edge of each box. Example: x 100, width 20
        // gives left edge 90.
        int heroLeft = hero.posX - (hero.width >> 1), targetLeft = hero.target.posX - (hero.target.width >> 1);
        // Direction 0 checks for a target above the hero, 1 below, 2 to the left and 3 to the
        // right. Each case needs overlap on the other axis so a diagonal neighbour never counts.
        switch (hero.frameOffset) {
            case 0:
                // y is the bottom edge of each box, since the target's top is taken as target.y -
                // target.height. Here the hero must be below the target's bottom while the
                // horizontal spans overlap; touching edges count because the tests use <= and >=.
                if (hero.posY > hero.target.posY && heroLeft <= targetLeft + hero.target.width && heroLeft + hero.width >= targetLeft) {
                    // turn the target to face the hero
                    if (set) hero.target.facingDir = hero.target.frameOffset = 1;
                    return true;
                }
                break;
            case 1:
                // The hero's bottom must be above the target's top. The target then faces the
                // opposite way (0), back towards the hero.
                if (hero.posY < hero.target.posY - hero.target.height && heroLeft <= targetLeft + hero.target.width && heroLeft + hero.width >= targetLeft) {
                    if (set) hero.target.facingDir = hero.target.frameOffset = 0;
                    return true;
                }
                break;
            case 2:
                // The hero's left edge must be at or past the target's right edge, and the
                // vertical spans must overlap, including when the edges only touch.
                if (heroLeft >= targetLeft + hero.target.width && hero.posY >= hero.target.posY - hero.target.height && hero.posY - hero.height <= hero.target.posY) {
                    if (set) hero.target.facingDir = hero.target.frameOffset = 3;
                    return true;
                }
                break;
            case 3:
                // heroLeft <= targetLeft only compares left edges, so any overlap where the hero's left edge is at
                // or left of the target's passes. This case is looser than case 2.
                if (heroLeft <= targetLeft && hero.posY >= hero.target.posY - hero.target.height && hero.posY - hero.height <= hero.target.posY) {
                    if (set) hero.target.facingDir = hero.target.frameOffset = 2;
                    return true;
                }
                break;
        }
        // Clearing spareValue happens on every miss, including when set is false, so even a
        // probe call changes the target's state.
        hero.target.spareValue = -1;
        return false;
    }

    /**
     * The screen id is narrowed to a byte before it is stored, so values outside -128..127 wrap.
     * enterState still gets the full int.
     */
    static final void setState2(int state) {
        nextScreen = (byte) state;
        enterState(state);
    }

    public final void hideNotify() {
        // Screen 6 is the paused screen. The check keeps a second hide from overwriting the saved
        // screen with 6, which would make resume return to the pause screen.
        if (nextScreen != 6) {
            GameData.stopMusic();
            // The screen to resume is stored in chestCount. handleInput case 6 restores it on the
            // next key press.
            chestCount = nextScreen;
            // Screens 17/18 and game states 13/14 are left as they are; for every other state, the
            // game changes to state 6 as the app is hidden.
            if (screenState != 18 && screenState != 17 && gameState != 14 && gameState != 13) changeState(6);
        }
    }

    /**
     * This runs only when the active event is in state 1 and its drop entry has type 3. Each call
     * adds one count, and when the count reaches the drop entry's index-2 target, events 3 and 13
     * queue follow-up event ids.
     */
    static final void updateQuestProgress() {
        if (eventFlags2[activeEvent] == 1 && dropTable[activeEvent][0] == 3) {
            questCounter++;
            // The actorType of the talked-to actor, minus 29, picks a flag slot. It needs actorType
            // >= 29, or the index goes negative and throws.
            eventFlags[actorTable[0][heroIndex].actorType - 29] = 1;
            if (questCounter >= dropTable[activeEvent][2]) {
                if (activeEvent == 3) eventId = 245;
                else if (activeEvent == 13) eventId = 251;
            }
        }
    }

    /**
     * States 3 and 8 reload the scene. State 4 recentres the camera. States 5 and 9 reset the menu
     * cursor. All other states do nothing.
     */
    protected static final void enterState(int state) {
        switch (state) {
            case 3:
            case 8:
                GameData.loadMenuImages();
                GameData.loadTitleImage();
                GameData.loadLoadingImages();
                // The battle flag moves from state 2 to 3 once the scene has been rebuilt.
                if (battleFlag == 2) battleFlag = 3;
                for (int idx = 0; idx < TrapEntity.doneFlags.length; idx++) {
                    // -1 marks every trap as not done, so the reloaded scene can fire its traps
                    // again.
                    TrapEntity.doneFlags[idx] = -1;
                }
                return;
            case 0:
                GameData.loadLogo();
                GameData.initMusic();
                return;
            case 4:
                // The camera is placed so the hero sits 120 px right and 160 px down from its
                // origin; for example, a 240x320 screen with the hero at the centre.
                GameData.scrollX = hero.posX - 120;
                GameData.scrollY = hero.posY - 160;
                GameData.initMapBuffer();
                return;
            case 5:
            case 9:
                GameData.cursor = 0;
            // Cases 5 and 9 fall through to here on purpose. They only reset GameData.cursor.
            default:
                return;
        }
    }

    /**
     * index is used both as the scriptTexts entry for the script and, through dialogScriptId, as the
     * dialog id that advanceDialog checks later.
     */
    public static final void startDialog(int index) {
        dialogActive = true;
        dialogScriptId = index;
        scriptText = scriptTexts[dialogScriptId];
        dialogText = nextScriptLine();
        GameData.openDialog();
    }

    static final void buildShopSlots() {
        // Every slot starts at -1 (empty) before refilling. maxEquipIndex then counts up from -1,
        // so it ends as the highest filled slot index, or -1 when there are none.
        for (int s = 0; s < bufferBytes.length; s++) bufferBytes[s] = -1;
        maxEquipIndex = -1;
        if (GameData.shopStock == null || Chaser.itemRows == null) {
            System.out.println(" shop null or goods null");
        } else {
            // An effect slot is listed once for each matching goods entry in shop table 9. The
            // loop also stops adding items once findFreeByteSlot returns -1.
            for (int effectSlot = 0; effectSlot < Chaser.itemRows.length; effectSlot++) {
                if (Chaser.itemRows[effectSlot][0] != -1) {
                    for (int stockIndex = 0; stockIndex < GameData.shopStock[9].length; stockIndex++) {
                        if (Chaser.itemRows[effectSlot][0] == GameData.shopStock[9][stockIndex]) {
                            int slot = findFreeByteSlot();
                            if (slot != -1) {
                                // The buffer holds effect-slot indices as bytes. Indices above 127
                                // would wrap negative.
                                bufferBytes[slot] = (byte) effectSlot;
                                maxEquipIndex++;
                            }
                        }
                    }
                }
            }
        }
    }

    static final void resetGame() {
        clearShopState();
        GameData.progress = 0;
        // A new game replaces these with fresh zeroed arrays rather than clearing the old ones in
        // place.
        TrapEntity.savedState = new int[7][5];
        TrapEntity.savedSwitchData = new short[26][6];
        TrapEntity.storedCount = 0;
        TrapEntity.switchValues = new short[22];
        eventFlags2 = new byte[15];
        activeEvent = 0;
        questCounter = 0;
        questStep = 0;
        for (int i = 0; i < 2; i++) {
            GameData.actorImages[i] = null;
        }
        GameData.loadActorImage(0);
    }

    static final void resetCounters2() {
        animState = 0;
        actionCounter = 0;
    }

    static final void clearShopState() {
        shopState = 0;
        shopCategory = 0;
    }

    protected final void handleInput() {
        // Key codes are moved from the pending slots (2 and 3) to the current slots (1 and 0).
        // Only slot 2 is cleared, so the last keyCode in slot 3 carries over into the next frame.
        keyBuffer[1] = keyBuffer[2];
        keyBuffer[0] = keyBuffer[3];
        keyBuffer[2] = 0;
        try {
            switch (nextScreen) {
                case 1:
                    soundPromptKey(keyBuffer[1]);
                    return;
                case 3:
                    if (battleFlag == 0) titleKey(keyBuffer[1]);
                    return;
                case 4:
                    dispatchKey(keyBuffer[1], keyBuffer[0]);
                    return;
                case 5:
                    handleMenuKey(keyBuffer[1]);
                    return;
                case 6:
                    // Any key press ends the pause and returns to the screen saved in hideNotify.
                    if (keyBuffer[1] != 0) {
                        nextScreen = chestCount;
                        GameData.playMusic(chestCount);
                    }
                    return;
                case 9:
                    runScript();
                    return;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("input error , ex = ").append(ex).toString());
        }
    }

    /**
     * A fire key (5) first completes the current page at once. A second press turns the page, or
     * closes the dialog when it is on its last line.
     */
    static final void advanceDialog(int key) {
        if (key == 5 && dialogActive) {
            if (!pageComplete) {
                // linesPerPage is the number of lines per page. The last line shown is the end of
                // the current page, capped at the final line. For example, with 4 lines per page,
                // page 1 and 6 lines gives index 5.
                if (lineCount <= linesPerPage * (pageIndex + 1)) {
                    currentLine = lineCount - 1;
                } else {
                    currentLine = (pageIndex + 1) * linesPerPage - 1;
                }
                // visibleChars becomes the full length of the last line, which marks it as fully
                // revealed.
                visibleChars = lines[currentLine].length();
            } else {
                // lineCount / linesPerPage is the last page index, so the page only moves forward
                // while more pages remain.
                if (lineCount != -1 && pageIndex < lineCount / linesPerPage) {
                    pageIndex += 1;
                    pageComplete = false;
                }
                if (currentLine == lineCount - 1) {
                    if (isInputEmpty()) {
                        if (screenState == 11) {
                            pushScreen(10);
                        } else {
                            GameData.closeDialog();
                            dialogActive = false;
                            // The event-2 / event-3 flag combination starts phase 10 in place of
                            // the usual post-dialog handling.
                            if (eventFlags2[2] == 2 && eventFlags2[3] == 0) {
                                phase = 10;
                                frameTick = 0;
                                counter = 0;
                            } else {
                                if (actorTable[0][heroIndex].getZone() == 1) {
                                    // Role-1 actors are turned off and count toward quest
                                    // progress, unless the quest id is 9.
                                    if (lastScreen != 9) {
                                        actorTable[0][heroIndex].visible = false;
                                        updateQuestProgress();
                                        pushScreen(1);
                                    }
                                } else if (eventId != -1) {
                                    pushScreen(1);
                                } else if (GameData.stageId >= 3 && GameData.stageId <= 62) {
                                    screenState = 1;
                                } else {
                                    screenState = 0;
                                }
                                // The actor kind and the dialog id pick a follow-up screen. Kinds
                                // 4, 6 and 13 open shop screen 3, each with its own shopList.
                                if (actorTable[0][heroIndex].actorType == 2 && dialogScriptId == 228 && eventFlags2[1] == 2) {
                                    pushScreen(7);
                                } else if (actorTable[0][heroIndex].actorType == 4) {
                                    shopList = 0;
                                    shopState = 8;
                                    pushScreen(3);
                                } else if (actorTable[0][heroIndex].actorType == 6) {
                                    shopList = 8;
                                    shopState = 8;
                                    pushScreen(3);
                                } else if (actorTable[0][heroIndex].actorType == 13) {
                                    shopList = 1;
                                    shopState = 8;
                                    pushScreen(3);
                                }
                                // Certain dialog ids start a follow-up after the dialog closes:
                                // 25/37 start a battle, 26 gives a reward and marks event 8, 229
                                // opens screen 9, and 252 sets busy.
                                if (dialogScriptId == 25 || dialogScriptId == 37) {
                                    battleFlag = 3;
                                    shouldRefresh = true;
                                } else if (dialogScriptId == 26) {
                                    applyReward(8);
                                    eventFlags2[8] = 2;
                                    dirty = true;
                                } else if (dialogScriptId == 229) {
                                    encounterFlag = false;
                                    pushScreen(9);
                                } else if (dialogScriptId == 252) {
                                    busy = true;
                                }
                            }
                        }
                    } else {
                        dialogText = nextScriptLine();
                    }
                    // resetDialog runs after the last line, whichever branch was taken.
                    resetDialog();
                }
            }
        }
    }

    public final void dispatchKey(int key, int keyCode) {
        switch (screenState) {
            case 0:
            case 1:
                onCommand(key, keyCode);
                break;
            case 2:
                onKeyInput(key);
                break;
            case 3:
                shopKey(key);
                break;
            case 4:
            case 10:
            case 12:
            default:
                break;
            case 5:
                if (key != 0 && battleFlag == 0) {
                    battleFlag = 1;
                    fadeIn = true;
                }
                break;
            case 6:
            case 11:
                advanceDialog(key);
                // Dialog screens also send the key to keyReleased, so a held key does not advance
                // several lines at once.
                keyReleased(key);
                break;
            case 7:
                smithyKey(key);
                break;
            case 8:
                handleFloorSelectKey(key);
                break;
            case 9:
                if (key == 7) {
                    pushScreen(1);
                }
                break;
            case 13:
                if (key != 0) {
                    // The map return flag takes priority over a dirty flag that is still pending;
                    // the flag is cleared so it fires only once, and the key is consumed so a
                    // chest left closed by a full bag does not take the same press again.
                    if (TrapEntity.showBag) {
                        screenState = 1;
                        nextScreen = 4;
                        TrapEntity.showBag = false;
                        keyBuffer[1] = 0;
                    } else {
                        if (dirty) {
                            dirty = false;
                            pushScreen(10);
                        }
                    }
                }
                break;
            case 14:
                if (key == 7) {
                    startNewGame();
                }
                break;
            case 16:
                onMenuKey(key);
                break;
            case 17:
                handlePurchaseKey(key);
                break;
            case 18:
                applyPurchaseResult(key);
                break;
        }
    }

    final void handleMenuKey(int key) {
        switch (gameState) {
            case 0:
                if (phase == 0) {
                    switch (key) {
                        case -6:
                        case 5:
                            // A last target of -1, or one that fails isPartyMember, makes
                            // the code fall back to the first default target in the attack, skill
                            // and item branches.
                            int lastTarget = units[Unit.actingUnit].homeX;

                            switch (GameData.cursor) {
                                case 5:
                                    int value;
                                    // GameData.randomRange(0, 6) is 3 with the chance set by that method's
                                    // range. Only that roll sets the rate to 0, and events 44 and
                                    // 50 always force 1.
                                    int r = GameData.randomRange(0, 6);
                                    if (r != 3 || currentEvent == 44 || currentEvent == 50) {
                                        value = 1;
                                    } else {
                                        value = 0;
                                    }
                                    resultPage = value;
                                    counter = 0;
                                    setBattleStep(8);
                                    break;
                                case 3:
                                    setBattleStep(5);
                                    break;
                                case 2:
                                    Unit.mode = 11;
                                    cooldown = 30;
                                    setBattleStep(3);
                                    if (lastTarget == -1) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else if (!isPartyMember(lastTarget)) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else {
                                        GameData.slotValue = lastTarget;
                                    }
                                    break;
                                case 1:
                                    Unit.mode = 9;
                                    if (lastTarget == -1) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else if (!isPartyMember(lastTarget)) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else {
                                        GameData.slotValue = lastTarget;
                                    }
                                    if (Unit.actingUnit == 0) {
                                        // Units 0 and 1 go to target selection when power is full
                                        // (>= 100). Unit 2's full-power action starts at once with
                                        // no target choice. Power below 100 shows state 10.
                                        if (units[0].speed >= 100) {
                                            setBattleStep(4);
                                        } else {
                                            gameState = 10;
                                        }
                                    } else if (Unit.actingUnit == 1) {
                                        if (units[1].speed >= 100) {
                                            setBattleStep(4);
                                        } else {
                                            gameState = 10;
                                        }
                                    } else if (units[2].speed >= 100) {
                                        animState = 2;
                                        GameData.cursorPos = 2;
                                        GameData.flagY = true;
                                        isBusy = true;
                                        units[2].setAction((byte) 9);
                                        setBattleStep(1);
                                    } else {
                                        gameState = 10;
                                    }
                                    break;
                                case 0:
                                    Unit.mode = 2;
                                    setBattleStep(4);
                                    if (lastTarget == -1) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else if (!isPartyMember(lastTarget)) {
                                        GameData.slotValue = GameData.slotValues[0];
                                    } else {
                                        GameData.slotValue = lastTarget;
                                    }
                                    break;
                                case 4:
                                    units[Unit.actingUnit].cooldownTimer = 0;
                                    units[Unit.actingUnit].decayTimers();
                                    // Guarding sets the guard value to the unit's level and counts
                                    // one more guard use.
                                    units[Unit.actingUnit].guard = units[Unit.actingUnit].level;
                                    units[Unit.actingUnit].extra++;
                                    units[Unit.actingUnit].setAction((byte) 5);
                                    isRecording = false;
                                    setBattleStep(1);
                                    break;
                            }
                            break;
                        case 3:
                            GameData.cursorPrevWrap(0, 5);
                            break;
                        case 4:
                            GameData.cursorNextWrap(5, 0);
                            break;
                    }
                }
                if (key == 5) {
                    phase = 0;
                    break;
                }
                break;
            case 1:
            case 2:
                break;
            case 3: {
                int[] lastSkill = new int[]{units[0].skillLevel - 1, units[1].skillLevel - 1, units[2].skillLevel - 1};
                switch (key) {
                    case -6:
                    case 5:
                        selectedSkill = selectedSlot;
                        selectedSlot = 0;
                        advanceAttack();
                        break;
                    case 1:
                        // The grid has two columns: moving up steps back 2 within range. Moving
                        // down adds 2 while below the last slot.
                        if (selectedSlot >= 2 && selectedSlot <= lastSkill[Unit.actingUnit]) {
                            selectedSlot -= 2;
                        }
                        if (selectedSlot >= lastSkill[Unit.actingUnit]) {
                            selectedSlot -= 0;
                        }
                        cooldown = 30;
                        break;
                    case 2:
                        if (selectedSlot < lastSkill[Unit.actingUnit] - 1) {
                            if ((selectedSlot - 1) % 2 <= 1) {
                                selectedSlot += 2;
                            } else if (selectedSlot % 2 >= 2) {
                                selectedSlot = 0;
                            }
                        }
                        cooldown = 30;
                        break;
                    case 3:
                        selectedSlot = selectedSlot != 0 ? --selectedSlot : 0;
                        cooldown = 30;
                        break;
                    case 4:
                        // Left and right are clamped at 0 and the unit's last skill index; they do
                        // not wrap.
                        selectedSlot = selectedSlot != lastSkill[Unit.actingUnit] ? ++selectedSlot : lastSkill[Unit.actingUnit];
                        cooldown = 30;
                        break;
                    case 6:
                        gameState = 0;
                        selectedSlot = 0;
                        break;
                }
                break;
            }
            case 4:
                int lastSlot = fightEnemyCount - Actor.killCount - 1;
                switch (key) {
                    case -6:
                    case 5:
                        commitAction();
                        break;
                    case 1:
                        GameData.slotPrev(lastSlot, 0);
                        break;
                    case 2:
                        GameData.slotNext(lastSlot, 0);
                        break;
                    case 6:
                        setBattleStep(0);
                        break;
                }
                break;
            case 5:
                switch (key) {
                    case -6:
                    case 5:
                        if (maxEquipIndex != -1 && bufferBytes[selectedSlot] != -1) {
                            GameData.cursorPos = Unit.actingUnit;
                            // Effect type 14 is the rebirth item. inTown records it for the
                            // target-selection state 12.
                            if (Chaser.itemRows[bufferBytes[selectedSlot]][1] == 14) {
                                inTown = true;
                            } else {
                                inTown = false;
                            }
                            setBattleStep(12);
                        }
                        break;
                    case 1:
                        cooldown = 25;
                        if (maxEquipIndex != -1) {
                            // The item list wraps from the top slot to maxEquipIndex and back, and
                            // only when at least one item exists.
                            selectedSlot = selectedSlot != 0 ? --selectedSlot : maxEquipIndex;
                        }
                        break;
                    case 2:
                        cooldown = 25;
                        if (maxEquipIndex != -1) {
                            selectedSlot = selectedSlot != maxEquipIndex ? ++selectedSlot : 0;
                        }
                        break;
                    case 6:
                        setBattleStep(0);
                        break;
                }
                break;
            case 6:
                switch (key) {
                    case -6:
                    case 5:
                        isFullMap = false;
                        if (!hasSave && canBuy) {
                            if (resultPage == 0 && (units[0].level > units[0].startLevel || units[1].level > units[1].startLevel || units[2].level > units[2].startLevel)) {
                                resultPage = 1;
                            } else if (anyHeroActive()) {
                                resultPage = 2;
                            } else if (extraEffectsCleared()) {
                                canBuy = false;
                                frameTick = 0;
                                counter = 0;
                                phase = 9;
                            }
                        }
                        break;
                }
            case 7:
            case 8:
                break;
            case 9:
                switch (key) {
                    case -6:
                    case 5:
                        units[Unit.actingUnit].setAction((byte) 11);
                        setBattleStep(1);
                        break;
                    case 1:
                        GameData.moveHeroCursorUp(0, 2);
                        break;
                    case 2:
                        GameData.moveHeroCursorDown(0, 2);
                        break;
                    case 6:
                        cooldown = 30;
                        setBattleStep(3);
                        break;
                }
                break;
            case 10:
                if (key != 0) {
                    gameState = 0;
                    break;
                }
                break;
            case 11:
                if (key != 0) {
                    gameState = 3;
                    cooldown = 30;
                    break;
                }
                break;
            case 12:
                switch (key) {
                    case -6:
                    case 5: {
                        int[] item = Chaser.itemRows[bufferBytes[selectedSlot]];
                        if (item[1] == 3) {
                            units[GameData.cursorPos].speed += GameData.shopData[item[0]][4];
                            // Restored values are capped at their maximums. Power uses stat column
                            // 4; hp uses column 4 and mp column 5.
                            if (units[GameData.cursorPos].speed >= units[GameData.cursorPos].dir) {
                                units[GameData.cursorPos].speed = units[GameData.cursorPos].dir;
                            }
                        } else if (item[1] == 14) {
                            System.out.println("use rebirth");
                        } else {
                            units[GameData.cursorPos].energy += GameData.shopData[item[0]][4];
                            units[GameData.cursorPos].altX += GameData.shopData[item[0]][5];
                            if (units[GameData.cursorPos].energy >= units[GameData.cursorPos].startHp) {
                                units[GameData.cursorPos].energy = units[GameData.cursorPos].startHp;
                            }
                            if (units[GameData.cursorPos].altX >= units[GameData.cursorPos].altY) {
                                units[GameData.cursorPos].altX = units[GameData.cursorPos].altY;
                            }
                        }
                        // pendingDamage shows the amount restored, taking hp first, then mp, or -1
                        // when neither is positive.
                        if (GameData.shopData[item[0]][4] > 0) {
                            units[GameData.cursorPos].pendingDamage = GameData.shopData[item[0]][4];
                        } else if (GameData.shopData[item[0]][5] > 0) {
                            units[GameData.cursorPos].pendingDamage = GameData.shopData[item[0]][5];
                        } else {
                            units[GameData.cursorPos].pendingDamage = -1;
                        }
                        Chaser.removeItem(bufferBytes[selectedSlot], item[1]);
                        // A -1 in item[4] means the effect is gone, so its shop slot is cleared.
                        // Otherwise the slot stays in place for later uses.
                        if (item[4] == -1) {
                            bufferBytes[selectedSlot] = -1;
                        }
                        units[Unit.actingUnit].cooldownTimer = 0;
                        units[Unit.actingUnit].setAction((byte) 15);
                        setBattleStep(1);
                        break;
                    }
                    case 1:
                        GameData.moveHeroCursorUp(0, 2);
                        break;
                    case 2:
                        GameData.moveHeroCursorDown(0, 2);
                        break;
                    case 6:
                        setBattleStep(5);
                        break;
                }
                break;
            case 13:
                handlePurchaseKey(key);
                break;
            case 14:
                applyPurchaseResult(key);
                break;
        }
    }

    public static String[] scriptTexts;
    static int cursor2;
















    static boolean shouldRefresh;













    static int chapterNo;



    static int[] eventFlags;

    static boolean canBuy;






    static boolean choiceMade;

    static String footerText;



    static boolean inTown;


    static int lastPlayer;





    static String[] dialogLines;





	/**
	 * Canvas for the game's menus and screens; all navigation state is static, so one instance drives
	 * everything and input handlers read and write the same fields.
	 */
    public static final byte[][] chargeTab;
    static Actor[] actors;
    static boolean running;
    static boolean redraw;
    static int timer;
    static boolean showHelp;
    static int mapEnergy;
    static int mapStep;
    static int lastChoice;
    static int itemCursor;
    static boolean sceneReady;
    static int tipIndex;
    static int floorListY;
    static int floorIndex;
    static int lastIndex;
    static int returnScreen;
    static Chaser hora;

    /**
     * Routes a key code to the open menu page. Nothing happens while counter is non-zero. Codes 1
     * and 2 step a cursor up and down, 5 and -6 both confirm, and 6 backs out one level. menuLevel
     * holds the sub-level inside a page.
     */
    public final void onKeyInput(final int key) {
        if (counter == 0) {
            switch (menuPage) {
                case 0:
                    switch (key){
                        case -6:
                        case 5:
                            // Confirm on the top menu opens the page chosen by
                            // GameData.cursor. Each entry resets selectedSlot and menuLevel so
                            // the new page starts at its first row. State 5 has no case, so
                            // confirming on it does nothing.
                            switch (GameData.cursor) {
                                case 0:
                                    selectedSlot = 0;
                                    menuLevel = 0;
                                    setSubState(1);
                                    break;
                                case 1:
                                    selectedSlot = 0;
                                    menuLevel = 0;
                                    collectOthers(11);
                                    setSubState(2);
                                    break;
                                case 2:
                                    selectedSlot = 0;
                                    menuLevel = 0;
                                    setSubState(3);
                                    break;
                                case 3:
                                    collectSlots(11);
                                    // collectSlots runs before the check, so it applies even
                                    // when the bag is empty. The page opens only if bagCount is
                                    // non-zero.
                                    if (bagCount != 0) {
                                        selectedSlot = 0;
                                        setSubState(4);
                                    }
                                    break;
                                case 4:
                                    selectedSlot = 0;
                                    menuLevel = 0;
                                    setSubState(5);
                                    break;
                                case 6:
                                    menuLevel = 0;
                                    selectedSlot = 0;
                                    setSubState(7);
                                    break;
                            }
                            break;
                        case 4:
                            GameData.cursorNextWrap(6, 0);
                            break;
                        case 6:
                            selectedSlot = 0;
                            menuLevel = 0;
                            // Back leaves the menu. Progress 3 through 62 inclusive returns to
                            // screen 1; anything else returns to screen 0.
                            if (GameData.stageId >= 3 && GameData.stageId <= 62) {
                                screenState = 1;
                            } else {
                                screenState = 0;
                            }
                            break;
                        case 3:
                            GameData.cursorPrevWrap(0, 6);
                            break;
                    }
                    break;
                case 1:
                    switch (menuLevel) {
                        case 0:
                            switch (key) {
                                case 1:
                                    // Party members are rows 0 to 2, clamped at both ends, not
                                    // wrapped.
                                    selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                    break;
                                case -6:
                                case 5:
                                    actionCursor = 0;
                                    menuLevel = 1;
                                    break;
                                case 6:
                                    selectedSlot = 0;
                                    menuPage = 0;
                                    break;
                            }
                            break;
                        case 1:
                            switch (key) {
                                case 1:
                                    actionCursor = (actionCursor <= 0) ? 0 : actionCursor - 1;
                                    break;
                                case 2:
                                    // Five actions, 0 to 4. The same index also picks an equipment
                                    // slot and an entry of slotTypes.
                                    actionCursor = (actionCursor >= 4) ? 4 : actionCursor + 1;
                                    break;
                                case -6:
                                case 5:
                                    dialogIndex = 0;
                                    menuLevel = 5;
                                    break;
                                case 6:
                                    menuLevel = 0;
                                    break;
                            }
                            break;
                        case 2:
                            switch (key) {
                                case 1:
                                    itemCursor = (itemCursor <= 0) ? 0 : itemCursor - 1;
                                    break;
                                case 2:
                                    // With an empty bag the cursor stays at 0, so bagCount - 1
                                    // never makes it -1.
                                    if (bagCount == 0) {
                                        itemCursor = 0;
                                    } else {
                                        itemCursor = (itemCursor >= bagCount - 1) ? (bagCount - 1) : itemCursor + 1;
                                    }
                                    break;
                                case -6:
                                case 5:
                                    // Slots holding -1 are empty and cannot be opened.
                                    if (itemSlots[itemCursor] != -1) {
                                        confirmStep = 0;
                                        menuLevel = 3;
                                    }
                                    break;
                                case 6:
                                    menuLevel = 1;
                                    break;
                            }
                            break;
                        case 3:
                            switch (key) {
                                case 1:
                                    confirmStep = (confirmStep <= 0) ? 0 : confirmStep - 1;
                                    break;
                                case 2:
                                    confirmStep = (confirmStep >= 2) ? 2 : confirmStep + 1;
                                    break;
                                case -6:
                                case 5:
                                    if (confirmStep == 0) {
                                        // Column 4 of the slot's equipRows row is compared with
                                        // the member's level, so the swap only happens if level
                                        // covers it. Otherwise menuLevel 4 shows a notice, and any
                                        // key returns to the list.
                                        if (units[selectedSlot].level >= Chaser.equipRows[itemSlots[itemCursor]][4]) {
                                            swapEquipment();
                                        } else {
                                            menuLevel = 4;
                                        }
                                    } else if (confirmStep == 1) {
                                        // Second option: release the slot's effect and mark it
                                        // empty (-1) before going back to the list.
                                        Chaser.removeItem(itemSlots[itemCursor], Chaser.equipRows[itemSlots[itemCursor]][1]);
                                        itemSlots[itemCursor] = -1;
                                        menuLevel = 2;
                                    } else {
                                        menuLevel = 2;
                                    }
                                    break;
                                case 6:
                                    menuLevel = 2;
                                    break;
                            }
                            break;
                        case 4:
                            if (key != 0) {
                                menuLevel = 2;
                            }
                            break;
                        case 5:
                            switch (key) {
                                case 1:
                                    dialogIndex = (dialogIndex <= 0) ? 0 : dialogIndex - 1;
                                    break;
                                case 2:
                                    dialogIndex = (dialogIndex >= 2) ? 2 : dialogIndex + 1;
                                    break;
                                case -6:
                                case 5:
                                    // Maps actionCursor to an action code. Action 0 never uses
                                    // this table; it uses selectedSlot + 8 instead, so each member
                                    // gets its own code, 8 to 10.
                                    byte slotTypes[] = {8, 5, 6, 7, 4};
                                    if (dialogIndex == 0) {
                                        itemCursor = 0;
                                        if (actionCursor != 0) {
                                            collectByType(slotTypes[actionCursor]);
                                        } else {
                                            collectByType(selectedSlot + 8);
                                        }
                                        menuLevel = 2;
                                    } else if (dialogIndex == 1) {
                                        // Unequip: -1 in the equipment slot means empty. The 11
                                        // bytes after the five slots are copied first, because
                                        // applyItemEffect may change the row before they are
                                        // moved.
                                        byte equipped = Chaser.tileFlags[selectedSlot][actionCursor];
                                        if (equipped != -1) {
                                            // the 11 bytes after the first five slots travel with slot 0
                                            byte[] savedStats = new byte[11];
                                            System.arraycopy(Chaser.tileFlags[selectedSlot], 5, savedStats, 0, 11);
                                            applyItemEffect(slotTypes[actionCursor], -1, equipped, selectedSlot);
                                            // Slot 0 needs a free actor slot so its trailing bytes
                                            // can go with it. If the bag is full, only a message
                                            // is logged and the item stays equipped. Its effect
                                            // has already been removed by applyItemEffect at this
                                            // point.
                                            if (actionCursor == 0) {
                                                int freeSlot = Chaser.findFreeEquipRow();
                                                if (freeSlot != -1) {
                                                    Chaser.addItem(equipped, GameData.shopData[equipped][1], GameData.shopData[equipped][2], GameData.shopData[equipped][GameData.shopData[equipped].length - 1], false,
                                                            freeSlot);
                                                    // Moves each trailing byte into the new slot, from
                                                    // index 5 on, and clears it on the member, so the
                                                    // data exists in one place only.
                                                    for (int k = 0; k < savedStats.length; k++) {
                                                        Chaser.equipRows[freeSlot][5 + k] = savedStats[k];
                                                        Chaser.tileFlags[selectedSlot][5 + k] = -1;
                                                    }
                                                    Chaser.tileFlags[selectedSlot][0] = -1;
                                                } else {
                                                    System.out.println("bei bao man");
                                                }

                                            } else {
                                                // Other slots pass -1 as the target, leaving slot
                                                // choice to addItem. The equipment slot is cleared
                                                // even if the add finds no room.
                                                Chaser.addItem(equipped, GameData.shopData[equipped][1], GameData.shopData[equipped][2], GameData.shopData[equipped][GameData.shopData[equipped].length - 1], false, -1);
                                                Chaser.tileFlags[selectedSlot][actionCursor] = -1;
                                            }
                                        }
                                        menuLevel = 1;
                                    } else {
                                        menuLevel = 1;
                                    }
                                    break;
                                case 6:
                                    menuLevel = 1;
                                    break;
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (menuLevel) {
                        case 0:
                            switch (key) {
                                case 1:
                                    selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                    break;
                                case 2:
                                    if (bagCount == 0) {
                                        selectedSlot = 0;
                                    } else {
                                        selectedSlot = (selectedSlot >= bagCount - 1) ? (bagCount - 1) : selectedSlot + 1;
                                    }
                                    break;
                                case -6:
                                case 5:
                                    if (itemSlots[selectedSlot] != -1) {
                                        actionCursor = 0;
                                        menuLevel = 1;
                                    }
                                    break;
                                case 6:
                                    selectedSlot = 0;
                                    menuPage = 0;
                                    break;
                            }
                            break;
                        case 1:
                            switch (key) {
                                case 1:
                                    actionCursor = (actionCursor <= 0) ? 0 : actionCursor - 1;
                                    break;

                                case 2:
                                    actionCursor = (actionCursor >= 2) ? 2 : actionCursor + 1;
                                    break;

                                case -6:
                                case 5:
                                    if (actionCursor == 0) {
                                        final int item[];
                                        // Column 1 of itemRows is the item kind. Kinds below 4
                                        // go to a member picker. Kind 13 opens the special page
                                        // only when activeEvent indexes a valid dropTable row.
                                        // Every other kind shows a notice (menuLevel 3).
                                        if ((item = Chaser.itemRows[itemSlots[selectedSlot]])[1] < 4) {
                                            itemCursor = 0;
                                            menuLevel = 2;
                                        } else {
                                            if (item[1] == 13) {
                                                if (activeEvent < dropTable.length) {
                                                    coinReserve = 0;
                                                    itemCursor = 0;
                                                    menuLevel = 4;
                                                } else {
                                                    itemCursor = 0;
                                                    menuLevel = 3;
                                                }
                                            } else {
                                                itemCursor = 0;
                                                menuLevel = 3;
                                            }
                                        }
                                    } else if (actionCursor == 1) {
                                        // Kind 12 cannot be discarded and shows a locked notice
                                        // (menuLevel 5). Any other kind is released, and the bag
                                        // slot is emptied once the count in column 4 drops below
                                        // 1.
                                        if (Chaser.itemRows[itemSlots[selectedSlot]][1] != 12) {
                                            Chaser.removeItem(itemSlots[selectedSlot], Chaser.itemRows[itemSlots[selectedSlot]][1]);
                                            if (Chaser.itemRows[itemSlots[selectedSlot]][4] < 1) {
                                                itemSlots[selectedSlot] = -1;
                                            }
                                            actionCursor = 0;
                                            menuLevel = 0;
                                        } else {
                                            menuLevel = 5;
                                        }
                                    } else {
                                        actionCursor = 0;
                                        menuLevel = 0;
                                    }
                                    break;
                                case 6:
                                    actionCursor = 0;
                                    menuLevel = 0;
                                    break;
                            }
                            break;
                        case 2:
                            switch (key) {
                                case 1:
                                    itemCursor = (itemCursor <= 0) ? 0 : itemCursor - 1;
                                    break;
                                case 2:
                                    itemCursor = (itemCursor >= 2) ? 2 : itemCursor + 1;
                                    break;
                                case -6:
                                case 5:
                                    if (itemSlots[selectedSlot] != -1) {
                                        final int item[];
                                        // Kinds 13 to 15 (column 2) do nothing on this page. Only
                                        // kinds below 4 are used on the member at itemCursor.
                                        switch ((item = Chaser.itemRows[itemSlots[selectedSlot]])[2]) {
                                            case 13:
                                            case 14:
                                            case 15:
                                                break;

                                            default:
                                                if (item[2] < 4) {
                                                    // Kind 3 adds itemData column 4 to hp, capped at
                                                    // maxHp. For example, hp 90 + 30 with maxHp 100
                                                    // gives 100.
                                                    if (item[1] == 3) {
                                                        units[itemCursor].speed += GameData.shopData[item[0]][4];
                                                        if (units[itemCursor].speed >= units[itemCursor].dir) {
                                                            units[itemCursor].speed = units[itemCursor].dir;
                                                        }
                                                    } else {
                                                        System.out.println("blood   and   anger........................");
                                                        // Other kinds add column 4 to mp and column 5 to
                                                        // exp, but only when mp is non-zero. Both are then
                                                        // capped at their maximums.
                                                        if (units[itemCursor].energy != 0) {
                                                            units[itemCursor].energy += GameData.shopData[item[0]][4];
                                                            units[itemCursor].altX += GameData.shopData[item[0]][5];
                                                        } else {
                                                            System.out.println("zzenme ban ..................");
                                                        }
                                                        if (units[itemCursor].energy >= units[itemCursor].startHp) {
                                                            units[itemCursor].energy = units[itemCursor].startHp;
                                                        }
                                                        if (units[itemCursor].altX >= units[itemCursor].altY) {
                                                            units[itemCursor].altX = units[itemCursor].altY;
                                                        }
                                                    }
                                                    // The item is used up even when mp was zero and
                                                    // nothing was added.
                                                    Chaser.removeItem(itemSlots[selectedSlot], item[1]);
                                                    if (Chaser.itemRows[itemSlots[selectedSlot]][4] < 1) {
                                                        itemSlots[selectedSlot] = -1;
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                    break;

                                case 6:
                                    itemCursor = 0;
                                    actionCursor = 0;
                                    menuLevel = 0;
                                    break;
                            }
                            break;
                        case 3:
                            if (key != 0) {
                                menuLevel = 0;
                            }
                            break;
                        case 4:
                            // This page waits until coinReserve reaches charWidths.length, working
                            // as a frame countdown. Only after that does it teleport.
                            if (coinReserve < charWidths.length) {
                                break;
                            }
                            // The effect row is read before saveMapState and loadChapter, so
                            // releasing it below uses the slot chosen before the reload.
                            final int effect[] = Chaser.itemRows[itemSlots[selectedSlot]];
                            TrapEntity.saveMapState();
                            GameData.loadChapter(0);

                            // Progress is saved first so the screen choice below uses the
                            // value from before the jump. The reset puts the chaser at a fixed
                            // start point, 380, 400.
                            int oldStage = GameData.stageId;
                            GameData.stageId = 1;
                            hero.posX = 380;
                            hero.posY = 400;
                            Chaser.removeItem(itemSlots[selectedSlot], effect[1]);
                            if (effect[4] < 1) {
                                itemSlots[selectedSlot] = -1;
                            }

                            selectedSlot = 0;
                            menuLevel = 0;
                            changeState(4);
                            // Returns to screen 0 only if the old progress was already 1.
                            screenState = oldStage != 1 ? 1 : 0;
                            pushScreen(0);
                            break;
                        case 5:
                            switch (key) {
                                case 5:
                                case 6:
                                    itemCursor = 0;
                                    actionCursor = 0;
                                    menuLevel = 0;
                                    break;
                            }
                            break;
                    }
                    break;
                case 3:
                    if (menuLevel == 0) {
                        switch (key) {
                            case 1:
                                selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                break;
                            case -6:
                            case 5:
                                menuLevel = 1;
                                break;
                            case 6:
                                selectedSlot = 0;
                                menuPage = 0;
                                break;
                        }
                    }
                    else {
                        switch (key) {
                            case 6:
                                menuLevel = 0;
                                break;
                        }
                    }
                    break;
                case 4:
                    switch (key) {
                        case 1:
                            selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                            break;
                        case 2:
                            if (bagCount == 0) {
                                selectedSlot = 0;
                            } else {
                                selectedSlot = (selectedSlot >= bagCount - 1) ? (bagCount - 1) : selectedSlot + 1;
                            }
                            break;
                        case 6:
                            selectedSlot = 0;
                            menuPage = 0;
                            break;
                    }
                    break;
                case 5:
                    int maxIndex[];
                    if (menuLevel == 0) {
                        switch (key) {
                            case 1:
                                selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                break;
                            case -6:
                            case 5:
                                menuLevel = 1;
                                break;
                            case 6:
                                selectedSlot = 0;
                                menuPage = 0;
                                break;
                        }

                    } else {
                        // Each member's skill list runs from 0 to skillLevel - 1. The cursor wraps
                        // at both ends; for example, with skillLevel 3 it goes 2 to 0 on down.
                        maxIndex = new int[]{
                                units[0].skillLevel - 1,
                                units[1].skillLevel - 1,
                                units[2].skillLevel - 1
                        };
                        switch (key) {
                            case 1:
                                cursor = cursor != 0 ? cursor - 1 : maxIndex[selectedSlot];
                                break;
                            case 2:
                                cursor = cursor != maxIndex[selectedSlot] ? cursor + 1 : 0;
                                break;
                            case 6:
                                menuLevel = 0;
                                cursor = 0;
                                break;
                        }
                    }
                    break;
                case 6:
                    break;
                case 7:
                    if (menuLevel == 0) {
                        switch (key) {
                            case 1:
                                cursor = (cursor != 0) ? cursor - 1 : 0;
                                break;
                            case 2:
                                cursor = (cursor != 4) ? cursor + 1 : 4;
                                break;

                            case -6:
                            case 5:
                                selectedSlot = 0;
                                if (cursor == 0) {
                                    // New-save and load pages start from a fresh 8-entry time record
                                    // list when none can be read.
                                    if (!GameData.loadTimeRecord()) {
                                        GameData.timeRecords = new int[8];
                                    }
                                    menuLevel = 1;
                                    saveStatus = 0;
                                } else if (cursor == 1) {
                                    if (!GameData.loadTimeRecord()) {
                                        GameData.timeRecords = new int[8];
                                    }
                                    menuLevel = 2;
                                    saveStatus = 0;
                                } else if (cursor == 2) {
                                    menuLevel = 3;
                                } else if (cursor == 3) {
                                    menuLevel = 4;
                                } else {
                                    // Quit to title: clears menu state, chapter flags (13
                                    // chapters), and every equipment slot to -1 before
                                    // changeState(3).
                                    GameData.cursor = 0;
                                    cursor = 0;
                                    screenState = 0;
                                    difficulty2 = 2;
                                    GameData.stageId = 0;
                                    GameData.progressFlags = new int[13];

                                    for (int n = 0; n < Chaser.tileFlags.length; n++) {
                                        for (int nn = 0; nn < Chaser.tileFlags[n].length; nn++) {
                                            Chaser.tileFlags[n][nn] = -1;
                                        }
                                    }

                                    changeState(3);
                                }
                                break;
                            case 6:
                                menuPage = 0;
                                cursor = 0;
                                menuLevel = 0;
                                selectedSlot = 0;
                                break;
                        }
                    } else if (menuLevel == 1) {
                        if (saveStatus == 0) {
                            switch (key) {
                                case 1:
                                    // Four save slots, 0 to 3, clamped at both ends.
                                    selectedSlot = (selectedSlot != 0) ? --selectedSlot : 0;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot != 3) ? ++selectedSlot : 3;
                                    break;
                                case -6:
                                case 5:
                                    // Outcomes: 3 means busy, 2 means no space or no free slot, 1
                                    // means saved after markTime.
                                    if (!busy) {
                                        if (!(GameData.saveRecord(selectedSlot) && GameData.saveTime(selectedSlot))) {
                                            saveStatus = 2;
                                        } else {
                                            markTime();
                                            saveStatus = 1;
                                        }
                                    } else {
                                        saveStatus = 3;
                                    }

                                    cursor = 0;
                                    break;
                                case 6:
                                    menuLevel = 0;
                                    selectedSlot = 0;
                                    saveStatus = 0;
                                    setSubState(7);
                                    break;
                            }
                        } else if (key != 0) {
                            // The result notice closes only once the time records can be read again.
                            if (GameData.loadTimeRecord()) {
                                saveStatus = 0;
                            }
                        }
                    } else if (menuLevel == 2) {
                        if (saveStatus == 0) {
                            switch (key) {
                                case 1:
                                    selectedSlot = (selectedSlot != 0) ? --selectedSlot : 0;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot != 3) ? ++selectedSlot : 3;
                                    break;

                                case -6:
                                case 5:
                                    loadSavedGame(selectedSlot);
                                    break;
                                case 6:
                                    menuLevel = 0;
                                    selectedSlot = 0;
                                    saveStatus = 0;
                                    setSubState(7);
                                    break;
                            }
                        } else if (key != 0) {
                            saveStatus = 0;
                        }
                    } else if (menuLevel == 3) {
                        switch (key) {
                            case -6:
                            case 5:
                                // Turning sound back on restarts the track for nextScreen.
                                if (GameData.soundOn) {
                                    GameData.soundOn = false;
                                    GameData.stopMusic();
                                } else {
                                    GameData.soundOn = true;
                                    GameData.playMusic(nextScreen);
                                }
                                break;
                            case 6:
                                menuLevel = 0;
                                selectedSlot = 0;
                                setSubState(7);
                                break;
                        }
                    } else if (menuLevel == 4) {
                        switch (key) {
                            case 1:
                                // The three entries wrap around, unlike the clamped lists
                                // elsewhere.
                                selectedSlot = (selectedSlot != 0) ? --selectedSlot : 2;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot != 2) ? ++selectedSlot : 0;
                                break;
                            case 6:
                                menuLevel = 0;
                                selectedSlot = 0;
                                setSubState(7);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Chapter select. floorIndex is the chapter index and floorRow a display row limited to 0 to 5;
     * both move together.
     */
    private void handleFloorSelectKey(final int key) {
        switch (key) {
            case 1:
                floorIndex = floorIndex > 0 ? floorIndex - 1 : 0;
                floorRow = floorRow > 0 ? floorRow - 1 : 0;
                break;
            case 2:
                floorIndex = floorIndex < GameData.levelMarks.length - 1 ? floorIndex + 1 : GameData.levelMarks.length - 1;
                floorRow = floorRow < 5 ? floorRow + 1 : 5;
                break;
            case 5:
            case -6:
                // Locked chapters (flag 0), or the chapter already reached, are ignored.
                if (GameData.progressFlags[floorIndex] == 0 || GameData.stageId == GameData.levelMarks[floorIndex]) {
                    break;
                }
                TrapEntity.saveMapState();
                GameData.releaseTransImages();

                // Progress is kept for the screen choice. Position and facing come from
                // GameData.stageSpawns, three values per chapter: x, y, facing.
                int oldStage = GameData.stageId;
                GameData.stageId = GameData.levelMarks[floorIndex];
                hero.posX = GameData.stageSpawns[floorIndex * 3];
                hero.posY = GameData.stageSpawns[floorIndex * 3 + 1];
                hero.facing = GameData.stageSpawns[floorIndex * 3 + 2];
                changeState(4);
                // Chapter 0 always returns to screen 1. Others use screen 0 only if the old
                // progress was 1.
                if (floorIndex == 0) {
                    screenState = 1;
                    pushScreen(0);
                } else {
                    screenState = oldStage != 1 ? 1 : 0;
                    pushScreen(1);
                }
                break;
            case 6:
                // Back clears all chapter-select state and returns to the screen stored in
                // returnScreen.
                GameData.releaseTransImages();
                screenState = returnScreen;
                floorIndex = 0;
                floorRow = 0;
                lastIndex = 0;
                returnScreen = 0;
                floorListY = 0;
                break;
        }
    }

    public final void onCommand(int command, int commandType) {
        // Commands count only when no battle and no phase is active.
        if (battleFlag == 0 && phase == 0) {
            switch (command) {
                case 6: {
                    cheatCode = 0;
                    pushScreen(16);
                    break;
                }
                case 7: {
                    // Screen 9 opens only when continuing is allowed, the screen is 1, and mapEnergy
                    // remain.
                    if (canContinue) {
                        if (screenState == 1) {
                            if (mapEnergy > 0) {
                                choiceIndex = 0;
                                pushScreen(9);
                            }
                        }
                    }
                    break;
                }
                case -6: {
                    menuPage = 0;
                    GameData.cursor = 0;
                    selectedSlot = 0;
                    choiceIndex = 0;

                    // counter = 1 blocks onKeyInput until it is cleared. When the active event
                    // charges by item (type 1), questCounter becomes the stock of the matching
                    // item. If several slots match, the last one wins.
                    counter = 1;
                    if (activeEvent < dropTable.length) {
                        for (int n = 0; n < Chaser.itemRows.length; n++) {
                            if (chargeTab[activeEvent][0] == 1) {
                                if (Chaser.itemRows[n][0] == chargeTab[activeEvent][1]) {
                                    questCounter = Chaser.itemRows[n][4];
                                }
                            }
                        }
                    }
                    pushScreen(2);
                    break;
                }
                default: {
                    hero.onAction(commandType);
                    break;
                }
            }

            // The dirty flag is handled once per non-zero command. Event flag 8 = 2 with flag 9 =
            // 0 then loads map 261 and opens screen 6.
            if (dirty) {
                if (screenState != 6) {
                    if (command != 0) {
                        dirty = false;
                        keyReleased(command);
                        if (eventFlags2[8] == 2) {
                            if (eventFlags2[9] == 0) {
                                startDialog(261);
                                pushScreen(6);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onMenuKey(final int code) {
        switch (code) {
            case 1:
                purchaseIndex = (purchaseIndex != 0) ? --purchaseIndex : 0;
                break;
            case 2:
                purchaseIndex = (purchaseIndex != 5) ? ++purchaseIndex : 5;
                break;
            case 5:
            case -6: {
                // && binds tighter than ||, so each pair reads as "this option chosen and locked".
                // Option 1 always shows the tip. Option 5 needs every member's level to be 151.
                if (purchaseIndex == 0 && !isLocked || purchaseIndex == 2 && !canContinue || purchaseIndex == 3 && !hasSave2
                        || purchaseIndex == 4 && !hasBonus || purchaseIndex == 1
                        || purchaseIndex == 5 && units[1].level != 151 || purchaseIndex == 5 && units[0].level != 151
                        || purchaseIndex == 5 && units[2].level != 151) {
                    pushScreen(17);
                    purchaseType = 16;
                }
                break;

            }
            case 6: {
                purchaseType = -1;
                // Same progress range as the main menu: 3 to 62 selects screen 1.
                if (GameData.stageId >= 3 && GameData.stageId <= 62) {
                    screenState = 1;
                } else {
                    screenState = 0;
                }
                pushScreen(screenState);
                break;
            }
        }
    }
	// Key handling for the title menu, the shop, the smithy and the sound prompt.
   static int[] menuFlags;
   public static String[] textLines;
   static int dismantleStep;
   static int pendingValue;
   static boolean toggled;
   static int tick;
   static boolean enabled;
   static int upgradeStep;
   static int upgradeResult;
   static int textScrollLimit;
   static int popupState;
   static int fadeAlpha;
   static int gauge;
   static int animTimer;
   static int transition;
   static byte loadStage;
   static int[] slotList;
   static boolean buyAllowed;
   static int currentMusic;
   static int obtainedItem;
   static final byte[][] recipeTable;
   static int confirmChoice;
   static int titleScreen;
   static int socketIndex;
   static int shopList;
   static int yesNo;
   static int upgradeChoice;
   static int smithyState;
   static int forgeResult;
   static int recipeCursor;
   static int textLine;
   static int slotCount;

   /**
    * Handles keys on the title screen and its sub-screens. Nothing changes while a transition
    * (phase) is running, but frameTick still advances by 2 on every call, keyed or not.
    */
   public final void titleKey(int key) {
      if (phase == 0) {
         switch (screenState) {
            case 0:
               switch (key) {
                  case -6:
                  case 5:
                     switch (GameData.cursor) {
                        case 0:
                           // Frees the first two cached images before loading the stage's strings.
                           for (int i = 0; i < 2; i++) {
                              GameData.actorImages[i] = null;
                           }
                           scriptTexts = GameData.readStrings(0);
                           GameData.messages = GameData.readStrings(1);
                           GameData.readStringArray(2);
                           nextScreen = 4;
                           pushScreen(14);
                           battleFlag = 3;
                           fadeIn = true;
                           dirCount = 255;
                           frameTick = 0;
                           difficulty2 = 0;
                           bannerX = 0;
                           // The same three text-scroll resets appear wherever a text screen
                           // opens. textX is 240 each time.
                           textX = 240;
                           break;
                        case 1:
                           // This re-check always passes, because the outer test already required
                           // phase == 0. It only matters if this branch is ever reached
                           // another way.
                           if (phase == 0) {
                              GameData.loadTimeRecord();
                              // The menu entries start either phase 2 or phase 4.
                              // chestCount names the title screen to show once the phase
                              // ends.
                              phase = 2;
                              frameTick = 0;
                              chestCount = 2;
                              saveStatus = 0;
                           }
                           break;
                        case 2:
                           if (phase == 0) {
                              phase = 4;
                              frameTick = 0;
                              chestCount = 3;
                           }
                           break;
                        case 3:
                           if (phase == 0) {
                              phase = 4;
                              frameTick = 0;
                              chestCount = 4;
                           }
                           break;
                        case 4:
                           if (phase == 0) {
                              phase = 2;
                              frameTick = 0;
                              chestCount = 5;
                           }
                           break;
                        case 5:
                           // Both paths break, so a failed platform request only logs the error
                           // and leaves the menu where it was.
                           try {
                              GameMIDlet.instance.platformRequest("http://wap.games.example");
                              break;
                           } catch (ConnectionNotFoundException e) {
                              System.out.println(new StringBuffer().append("\u66f4\u591a\u7cbe\u5f69 err  = ")
                                      .append(e).toString());
                              break;
                           }
                        case 6:
                           GameData.stopMusic();
                           // -1 marks no track as current. Turning sound back on in screen 3
                           // passes this value to playMusic.
                           nextScreen = -1;
                           break;
                        default:
                           break;
                     }
                     break;
                  case 1:
                     GameData.cursorPrevWrap(0, 6);
                     break;
                  case 2:
                     GameData.cursorNextWrap(6, 0);
                     break;
                  default:
                     break;
               }
               break;
            case 2:
               // While a popup is open, any nonzero key only closes it. Menu keys are not handled
               // until saveStatus is back to 0.
               if (saveStatus == 0) {
                  switch (key) {
                     case -6:
                     case 5:
                        loadSavedGame(GameData.cursor);
                        difficulty2 = 0;
                        bannerX = 0;
                        textX = 240;
                        break;
                     case 1:
                        GameData.cursorPrevWrap(0, 3);
                        break;
                     case 2:
                        GameData.cursorNextWrap(3, 0);
                        break;
                     case 6:
                        if (phase == 0) {
                           phase = 4;
                           frameTick = 0;
                           chestCount = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               }
               if (key != 0) {
                  saveStatus = 0;
               }
               break;
            case 3:
               switch (key) {
                  case -6:
                  case 5:
                     // Confirm only acts when the choice differs from the current setting, so
                     // reselecting the active option does not restart or stop the music.
                     if (GameData.cursor == 0 && !GameData.soundOn) {
                        GameData.soundOn = true;
                        GameData.playMusic(nextScreen);
                        break;
                     }
                     if (GameData.cursor == 1 && GameData.soundOn) {
                        GameData.soundOn = false;
                        GameData.stopMusic();
                     }
                     break;
                  case 1:
                     GameData.cursorPrevWrap(0, 1);
                     break;
                  case 2:
                     GameData.cursorNextWrap(1, 0);
                     break;
                  case 6:
                     if (phase == 0) {
                        phase = 2;
                        frameTick = 0;
                        chestCount = 0;
                     }
                     // The cursor is reset even when the phase check fails. Back therefore
                     // always homes the cursor, even if it does not leave the screen.
                     GameData.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            case 4:
               switch (key) {
                  case 1:
                     GameData.cursorPrevWrap(0, 2);
                     break;
                  case 2:
                     GameData.cursorNextWrap(2, 0);
                     break;
                  case 6:
                     if (phase == 0) {
                        phase = 2;
                        frameTick = 0;
                        chestCount = 0;
                     }
                     GameData.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            case 5:
               switch (key) {
                  case 6:
                     // Unlike the other back actions, this one does not check phase. Inside
                     // this method it is always 0 here anyway.
                     phase = 4;
                     frameTick = 0;
                     chestCount = 0;
                     GameData.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }
      frameTick += 2;
   }

   /**
    * Handles keys for the shop. shopState selects the sub-screen: 0 category list, 1 buy list, 2
    * sell list, 3 buy confirm, 4–6 message popups, 7 sell confirm, 8 buy/sell choice, 9 a refusal
    * shown when selling fails.
    */
   public final void shopKey(int key) {
      System.out.println("shop..................");
      switch (shopState) {
         case 1:
            {
               int length = GameData.shopStock[shopList].length;
               switch (key) {
                  case -6:
                  case 5:
                     // Selecting past the end of the list does nothing. Column 3 of itemData is
                     // used as the price throughout.
                     if (GameData.cursor < GameData.shopStock[shopList].length) {
                        // List 8 skips the levelOk check, so it can always be bought from when
                        // gold is enough.
                        if (shopList == 8) {
                           if (money >= GameData.shopData[GameData.shopStock[shopList][GameData.cursor]][3]) {
                              yesNo = 0;
                              shopState = 3;
                              break;
                           }
                           shopState = 5;
                           break;
                        }
                        if (levelOk) {
                           if (money >= GameData.shopData[GameData.shopStock[shopList][GameData.cursor]][3]) {
                              yesNo = 0;
                              shopState = 3;
                              break;
                           }
                           shopState = 5;
                           break;
                        }
                        // State 6 is reached only when levelOk is false, and state 5 only when
                        // gold is short.
                        shopState = 6;
                     }
                     break;
                  case 1:
                     // The buy list is laid out in two columns, so up and down move the cursor by
                     // 2. For example, with length 7, up from 5 goes to 3.
                     if (GameData.cursor >= 2 && GameData.cursor < length) {
                        GameData.cursor -= 2;
                     }
                     // Pulls a cursor at or past the last index back by one.
                     if (GameData.cursor >= length - 1) {
                        GameData.cursor--;
                     }
                     animTimer = 0;
                     break;
                  case 2:
                     if (GameData.cursor < length - 2) {
                        // In Java, (cursor - 1) % 2 is always -1, 0 or 1, so this test always
                        // passes. The else branch can never run, because cursor % 2 is never 2 or
                        // more.
                        if ((GameData.cursor - 1) % 2 <= 1) {
                           GameData.cursor += 2;
                        } else if (GameData.cursor % 2 >= 2) {
                           GameData.cursor = 0;
                        }
                     }
                     animTimer = 0;
                     break;
                  case 3:
                     GameData.cursorPrevWrap(0, length - 1);
                     animTimer = 0;
                     break;
                  case 4:
                     GameData.cursorNextWrap(length - 1, 0);
                     animTimer = 0;
                     break;
                  case 6:
                     GameData.cursor = 0;
                     // Back goes to the buy/sell choice for item shops and to the category list
                     // otherwise.
                     if (isBlockingState(shopList)) {
                        shopState = 8;
                        break;
                     }
                     shopState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
         case 2:
            switch (key) {
               case -6:
               case 5:
                  if (isBlockingState(shopList)) {
                     // Sold-out entries are -1 in slotList and cannot be selected.
                     if (slotList[GameData.cursor] != -1) {
                        shopState = 7;
                     }
                     break;
                  }
                  if (slotList[GameData.cursor] != -1) {
                     shopState = 7;
                  }
                  break;
               case 1:
                  if (!isBlockingState(shopList)) {
                     if (GameData.cursor >= 2 && GameData.cursor < bagCount) {
                        GameData.cursor -= 2;
                     }
                     // The bagCount != 0 guard keeps an empty list from pushing the cursor to -1.
                     if (GameData.cursor > bagCount - 1 && bagCount != 0) {
                        GameData.cursor--;
                     }
                     animTimer = 0;
                     break;
                  }
                  // Item shops use a single column, so up and down step by 1. The cursor is
                  // clamped to the range 0..bagCount-1.
                  GameData.cursor = GameData.cursor <= 0 ? 0 : --GameData.cursor;
                  break;
               case 2:
                  {
                     if (!isBlockingState(shopList)) {
                        if (GameData.cursor < bagCount - 2) {
                           if ((GameData.cursor - 1) % 2 <= 1) {
                              GameData.cursor += 2;
                           } else if (GameData.cursor % 2 >= 2) {
                              GameData.cursor = 0;
                           }
                        }
                        animTimer = 0;
                        break;
                     }
                     // For an empty list, last is 0, so the cursor cannot go negative.
                     int last = bagCount == 0 ? 0 : bagCount - 1;
                     GameData.cursor = GameData.cursor >= last ? last : ++GameData.cursor;
                     break;
                  }
               case 3:
                  GameData.cursor = GameData.cursor <= 0 ? 0 : --GameData.cursor;
                  animTimer = 0;
                  break;
               case 4:
                  {
                     int last = bagCount == 0 ? 0 : bagCount - 1;
                     GameData.cursor = GameData.cursor >= last ? last : ++GameData.cursor;
                     break;
                  }
               case 6:
                  GameData.cursor = 0;
                  shopState = 8;
                  break;
               default:
                  break;
            }
            return;
         case 3:
            // confirm a purchase
            switch (key) {
               case -6:
               case 5:
                  if (yesNo == 0) {
                     byte itemId = -1;
                     // If the guard fails, itemId stays -1, and the itemData lookup in the next
                     // line would then throw.
                     if (GameData.cursor < GameData.shopStock[shopList].length && shopList != -1) {
                        itemId = GameData.shopStock[shopList][GameData.cursor];
                     }
                     // The purchase is charged only after addItem succeeds. A full inventory leads
                     // to state 4 with no gold taken.
                     if (!Chaser.addItem(itemId, GameData.shopData[itemId][1], GameData.shopData[itemId][2], GameData.shopData[itemId][GameData.shopData[itemId].length - 1], false, -1)) {
                        shopState = 4;
                        break;
                     }
                     shopState = 1;
                     // The price is looked up again from the cursor instead of from itemId. This
                     // gives the same value only because the cursor has not moved since the lookup
                     // above.
                     Chaser.subTime(GameData.shopData[GameData.shopStock[shopList][GameData.cursor]][3]);
                     break;
                  }
                  yesNo = 0;
                  shopState = 1;
                  break;
               case 3:
                  // yesNo is kept within 0..1. Here 0 means yes.
                  yesNo = yesNo != 0 ? --yesNo : 0;
                  break;
               case 4:
                  yesNo = yesNo != 1 ? ++yesNo : 1;
                  break;
               case 6:
                  yesNo = 0;
                  shopState = 1;
                  break;
               default:
                  break;
            }
            return;
         case 4:
         case 5:
         case 6:
            if (key != 0) {
               shopState = 1;
               return;
            }
            break;
         case 7:
            // confirm a sale
            switch (key) {
               case -6:
               case 5:
                  {
                     if (yesNo == 0) {
                        int itemIndex;
                        if (isBlockingState(shopList)) {
                           // slotList holds indices into itemRows in item shops and into
                           // equipRows otherwise. The item id is column 0 of that slot.
                           itemIndex = Chaser.itemRows[slotList[GameData.cursor]][0];
                        } else {
                           itemIndex = Chaser.equipRows[slotList[GameData.cursor]][0];
                        }
                        // Items of type 12 cannot be sold, and state 9 reports that.
                        if (GameData.shopData[itemIndex][1] != 12) {
                           // Items sell for half their price, rounded down. For example, a price
                           // of 75 gives 37.
                           Chaser.addTime(GameData.shopData[itemIndex][3] >> 1);
                           Chaser.removeItem(slotList[GameData.cursor], GameData.shopData[itemIndex][1]);
                           // Types 4–10 are single equipment pieces, so their entry always
                           // empties. Other items are stacks and empty only when the count in
                           // column 4 drops below 1.
                           switch (GameData.shopData[itemIndex][1]) {
                              case 4:
                              case 5:
                              case 6:
                              case 7:
                              case 8:
                              case 9:
                              case 10:
                                 slotList[GameData.cursor] = -1;
                                 break;
                              default:
                                 // This reads itemRows even when the slot index came from
                                 // equipRows. It is only correct because the earlier switch
                                 // catches types 4–10.
                                 if (Chaser.itemRows[slotList[GameData.cursor]][4] < 1) {
                                    slotList[GameData.cursor] = -1;
                                 }
                                 break;
                           }
                           shopState = 2;
                           break;
                        }
                        shopState = 9;
                        break;
                     }
                     yesNo = 0;
                     shopState = 2;
                     break;
                  }
               case 3:
                  yesNo = yesNo != 0 ? --yesNo : 0;
                  break;
               case 4:
                  yesNo = yesNo != 1 ? ++yesNo : 1;
                  break;
               case 6:
                  yesNo = 0;
                  shopState = 2;
                  break;
               default:
                  break;
            }
            return;
         case 8:
            // buy / sell choice
            switch (key) {
               case -6:
               case 5:
                  if (GameData.cursor == 0) {
                     // The cursor is reset to 0 on both branches, so the next list starts at its
                     // top entry.
                     GameData.cursor = 0;
                     if (isBlockingState(shopList)) {
                        animTimer = 0;
                        shopState = 1;
                        break;
                     }
                     shopState = 0;
                     break;
                  }
                  GameData.cursor = 0;
                  // Builds the sell list. List 0 and list 8 go through collectSlots, with -1 and
                  // 11 respectively. Every other list uses fillSlotList(6).
                  if (shopList == 0) {
                     collectSlots(-1);
                  } else if (shopList == 8) {
                     collectSlots(11);
                  } else {
                     fillSlotList(6);
                  }
                  shopState = 2;
                  break;
               case 1:
                  GameData.cursorPrevClamp(0);
                  break;
               case 2:
                  GameData.cursorNextClamp(1);
                  break;
               case 6:
                  // Leaving the shop restores the saved game state after switching back to screen
                  // 0.
                  GameData.releaseMenuImages();
                  GameData.cursor = 0;
                  pushScreen(0);
                  TrapEntity.saveMapState();
                  break;
               default:
                  break;
            }
            return;
         case 9:
            // Keys other than 5 and 6 leave the refusal message on screen. Note that -6 does not
            // dismiss it here.
            if (key != 5 && key != 6) {
               break;
            }
            yesNo = 0;
            shopState = 2;
            break;
         default:
            // category selection
            switch (key) {
               case -6:
               case 5:
                  switch (shopCategory) {
                     case 0:
                        {
                           // Only index 3 of each four-entry array is ever used, so each category
                           // maps to one fixed list. For example, category 0 maps to list 5.
                           shopList = (new byte[]{13, 19, 25, 5})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 1:
                        {
                           shopList = (new byte[]{14, 20, 26, 6})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 2:
                        {
                           shopList = (new byte[]{15, 21, 27, 7})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 3:
                        {
                           shopList = (new byte[]{10, 16, 22, 2})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 4:
                        {
                           shopList = (new byte[]{11, 17, 23, 3})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 5:
                        {
                           shopList = (new byte[]{12, 18, 24, 4})[3];
                           GameData.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 6:
                        // Category 6 opens list 1 directly.
                        shopList = 1;
                        GameData.cursor = 0;
                        shopState = 1;
                        break;
                     case 7:
                        // Category 7 goes straight to the buy/sell choice without opening a list.
                        shopState = 8;
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  // The category index wraps around within 0..7.
                  shopCategory = shopCategory <= 0 ? 7 : --shopCategory;
                  break;
               case 4:
                  shopCategory = shopCategory >= 7 ? 0 : ++shopCategory;
                  break;
               case 6:
                  shopState = 8;
                  break;
               default:
                  break;
            }
            return;
      }
   }

   /**
    * Handles keys for the smithy. smithyState 0 is the menu, 1 is forging, 2 is dismantling and 3
    * is upgrading. Each sub-mode keeps its own step field.
    */
   static final void smithyKey(int key) {
      switch (smithyState) {
         case 0:
            switch (key) {
               case -6:
               case 5:
                  switch (GameData.cursor) {
                     case 0:
                        // Each action is refused while bagCount is 0, so the sub-modes can index
                        // slotList[cursor] without checking for an empty list.
                        if (bagCount != 0) {
                           smithyState = 1;
                           GameData.cursor = 0;
                        }
                        break;
                     case 1:
                        if (bagCount != 0) {
                           dismantleStep = 0;
                           GameData.cursor = 0;
                           smithyState = 2;
                        }
                        break;
                     case 2:
                        if (bagCount != 0) {
                           smithyState = 3;
                           upgradeStep = 0;
                           GameData.cursor = 0;
                        }
                        break;
                     case 3:
                        pushScreen(0);
                        GameData.cursor = 0;
                        // Quitting through the menu entry also clears the held key. Quitting with
                        // the back key does not.
                        keyBuffer[3] = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  GameData.cursorPrevClamp(0);
                  break;
               case 2:
                  GameData.cursorNextClamp(3);
                  break;
               case 6:
                  pushScreen(0);
                  break;
               default:
                  break;
            }
            return;
         case 1:
            // forging gems into equipment sockets
            switch (forgeState) {
               case 0:
                  switch (key) {
                     case -6:
                     case 5:
                        // Column 10 of the equipment slot must be nonzero before sockets can be
                        // chosen. Otherwise state 3 shows a notice that the next key dismisses.
                        if (Chaser.equipRows[slotList[GameData.cursor]][10] != 0) {
                           socketIndex = 0;
                           forgeState = 1;
                           break;
                        }
                        forgeState = 3;
                        break;
                     case 1:
                        GameData.cursorPrevClamp(0);
                        break;
                     case 2:
                        GameData.cursorNextClamp(bagCount - 1);
                        break;
                     case 6:
                        GameData.cursor = 0;
                        smithyState = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  switch (key) {
                     case -6:
                     case 5:
                        recipeCursor = 0;
                        forgeResult = 0;
                        forgeState = 2;
                        break;
                     case 6:
                        socketIndex = 0;
                        forgeState = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 2:
                  if (forgeResult == 0) {
                     switch (key) {
                        case -6:
                        case 5:
                           {
                              int socketed;
                              // Columns 7 onward hold the recipe in each socket, and -1 means
                              // empty. A socket that holds a different recipe is refused with
                              // result 1, while the same recipe can be stacked.
                              if ((socketed = Chaser.equipRows[slotList[GameData.cursor]][7 + socketIndex]) != -1 && socketed != recipeCursor) {
                                 forgeResult = 1;
                                 break;
                              }
                              // A forge costs 100 gold. The checks run in order: gold (result 2),
                              // materials (result 3), then the socket level in column
                              // 11+socketIndex against the cap in column 15 (result 4).
                              if (money >= 100) {
                                 if (hasMaterials()) {
                                    if (Chaser.equipRows[slotList[GameData.cursor]][11 + socketIndex] < Chaser.equipRows[slotList[GameData.cursor]][15]) {
                                       money -= 100;
                                       // In each recipe row, even indices 0, 2 and 4 are material
                                       // ids and odd indices 1, 3 and 5 are the counts to consume.
                                       // For example, {a,2,b,1,c,0} removes two of a and one of b.
                                       byte[] materials = lookupIndices(false, recipeTable[recipeCursor][0], recipeTable[recipeCursor][2], recipeTable[recipeCursor][4]);
                                       for (int i = 0; i < 3; i++) {
                                          for (int j = 0; j < recipeTable[recipeCursor][2 * i + 1]; j++) {
                                             Chaser.removeItem(materials[i], 11);
                                          }
                                       }
                                       Chaser.equipRows[slotList[GameData.cursor]][7 + socketIndex] = recipeCursor;
                                       // Result 5 means the first forge into an empty-level
                                       // socket, and result 6 means a level-up. The level is
                                       // increased after this test, so the test sees the old
                                       // value.
                                       if (Chaser.equipRows[slotList[GameData.cursor]][11 + socketIndex] == 0) {
                                          forgeResult = 5;
                                       } else {
                                          forgeResult = 6;
                                       }
                                       Chaser.equipRows[slotList[GameData.cursor]][11 + socketIndex]++;
                                       break;
                                    }
                                    forgeResult = 4;
                                    break;
                                 }
                                 forgeResult = 3;
                                 break;
                              }
                              forgeResult = 2;
                              break;
                           }
                        case 1:
                           // The recipe grid has 9 entries laid out three per row. Up moves back 3
                           // from rows 2 and 3.
                           if (recipeCursor >= 3 && recipeCursor < 9) {
                              recipeCursor -= 3;
                           }
                           if (recipeCursor >= 8) {
                              recipeCursor--;
                           }
                           break;
                        case 2:
                           if (recipeCursor < 6) {
                              // (recipeCursor - 1) % 3 is always 2 or less, so any cursor below 6
                              // moves down by 3. The else branch can never run.
                              if ((recipeCursor - 1) % 3 <= 2) {
                                 recipeCursor += 3;
                              } else if (recipeCursor % 3 >= 3) {
                                 recipeCursor = 0;
                              }
                           }
                           break;
                        case 3:
                           // Left and right wrap around within 0..8.
                           recipeCursor = recipeCursor != 0 ? --recipeCursor : 8;
                           break;
                        case 4:
                           recipeCursor = recipeCursor != 8 ? ++recipeCursor : 0;
                           break;
                        case 6:
                           recipeCursor = 0;
                           forgeState = 1;
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  // While a forge result is shown, any nonzero key clears it and returns to the
                  // recipe grid.
                  if (key != 0) {
                     forgeResult = 0;
                  }
                  break;
               case 3:
                  if (key != 0) {
                     forgeState = 0;
                  }
                  break;
               default:
                  break;
            }
            return;
         case 2:
            // dismantling equipment
            if (dismantleStep == 0) {
               switch (key) {
                  case -6:
                  case 5:
                     if (slotList[GameData.cursor] != -1) {
                        confirmChoice = 0;
                        dismantleStep = 1;
                     }
                     break;
                  case 1:
                     GameData.cursorPrevClamp(0);
                     break;
                  case 2:
                     GameData.cursorNextClamp(bagCount - 1);
                     break;
                  case 6:
                     // Backing out refills the list with fillSlotList(25) before returning to the
                     // menu.
                     fillSlotList(25);
                     GameData.cursor = 0;
                     smithyState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (dismantleStep == 1) {
               switch (key) {
                  case -6:
                  case 5:
                     if (confirmChoice == 0) {
                        int recipe;
                        if ((recipe = Chaser.equipRows[slotList[GameData.cursor]][7]) != -1) {
                           // For a socketed item, 1 to 3 copies of one material from its
                           // first-socket recipe are returned. picks maps the count to a recipe
                           // column, for example count 2 gives column 2, the second material.
                           int count = GameData.randomRange(1, 3);
                           byte[] picks = {0, 0, 2, 4};
                           byte result;
                           obtainedItem = result = recipeTable[recipe][picks[count]];
                           for (int i = 0; i < count; i++) {
                              // addItem results are ignored here, so copies that do not fit are
                              // lost while the equipment is still removed.
                              Chaser.addItem(result, GameData.shopData[result][1], GameData.shopData[result][2], GameData.shopData[result][GameData.shopData[result].length - 1], false, -1);
                           }
                        } else {
                           // An unsocketed item returns one of three fixed items, as 1 + column 10
                           // copies when column 10 is positive. For example, a value of 2 gives 3
                           // copies.
                           int amount = 1;
                           if (Chaser.equipRows[slotList[GameData.cursor]][10] > 0) {
                              amount = 1 + Chaser.equipRows[slotList[GameData.cursor]][10];
                           }
                           int pick = GameData.randomRange(0, 2);
                           byte[] picks;
                           obtainedItem = (picks = new byte[]{56, 57, 58})[pick];
                           for (int i = 0; i < amount; i++) {
                              Chaser.addItem(picks[pick], GameData.shopData[picks[pick]][1], GameData.shopData[picks[pick]][2],
                                      GameData.shopData[picks[pick]][GameData.shopData[picks[pick]].length - 1], false, -1);
                           }
                        }
                        Chaser.removeItem(slotList[GameData.cursor], Chaser.equipRows[slotList[GameData.cursor]][1]);
                        // The dismantled entry is marked -1, so it cannot be selected again from
                        // this list.
                        slotList[GameData.cursor] = -1;
                        dismantleStep = 2;
                        break;
                     }
                     dismantleStep = 0;
                     break;
                  case 6:
                     dismantleStep = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (key != 0) {
               dismantleStep = 0;
            }
            return;
         case 3:
            // upgrading equipment
            if (upgradeStep == 0) {
               switch (key) {
                  case -6:
                  case 5:
                     upgradeChoice = 0;
                     upgradeStep = 1;
                     break;
                  case 1:
                     GameData.cursorPrevClamp(0);
                     break;
                  case 2:
                     GameData.cursorNextClamp(bagCount - 1);
                     break;
                  case 6:
                     GameData.cursor = 0;
                     smithyState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (upgradeStep == 1) {
               switch (key) {
                  case -6:
                  case 5:
                     if (upgradeChoice == 0) {
                        if (money >= 100) {
                           // An upgrade costs 100 gold and raises column 10 by one, up to the cap
                           // in column 14. Result 1 means the cap was reached, and result 2 means
                           // not enough gold.
                           if (Chaser.equipRows[slotList[GameData.cursor]][10] < Chaser.equipRows[slotList[GameData.cursor]][14]) {
                              money -= 100;
                              Chaser.equipRows[slotList[GameData.cursor]][10]++;
                              upgradeResult = 0;
                           } else {
                              upgradeResult = 1;
                           }
                        } else {
                           upgradeResult = 2;
                        }
                        upgradeStep = 2;
                        break;
                     }
                     upgradeChoice = 0;
                     upgradeStep = 0;
                     break;
                  case 1:
                  case 2:
                     // The yes/no choice toggles between 0 and 1 with either vertical key.
                     upgradeChoice = upgradeChoice == 0 ? 1 : 0;
                     break;
                  case 6:
                     upgradeChoice = 0;
                     upgradeStep = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            // Any key after a result returns to the confirm prompt, not to the item list.
            if (key != 0) {
               upgradeStep = 1;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Handles keys for the startup sound prompt. Confirm and back both accept the highlighted
    * choice, where 0 means sound on, and then move to state 3.
    */
   public final void soundPromptKey(int key) {
      switch (key) {
         case -6:
         case 5:
         case 6:
            if (GameData.cursor == 0) {
               GameData.soundOn = true;
               GameData.playMusic(-1);
            } else {
               GameData.soundOn = false;
            }
            changeState(3);
            break;
         case 1:
         case 2:
            // With two options, either vertical key toggles the cursor between 0 and 1.
            GameData.cursor = GameData.cursor > 0 ? 0 : 1;
            return;
         default:
            break;
      }
   }
   static int sortCount;
   static boolean isWaiting;
   static int bossIndex;
   static boolean isDefeated;
   static boolean isLoaded;
   static byte expMultiplier;
   static byte defeatStage;
   static byte[] itemFlags;
   static boolean hasItem;
   static byte[] taskStates;
   static int purchaseIndex;
   static boolean statsUnlocked;
   static boolean isPaidUnlock;
   static boolean maxMultiplier;
   static boolean reviveOffer;
   static boolean teleported;
   static int purchaseType;
   static int confirmCursor;
   static byte[] fightLineup;

   // Confirm dialog of a paid purchase: fire/5 confirms or declines, 3/4 move the cursor.
   final void handlePurchaseKey(int key) {
      try {
         switch (key) {
            case -6:
            case 5:
               switch (confirmCursor) {
                  case 0:
                     smsSender.reset();
                     if (reviveOffer) {
                        // The revive offer takes priority over purchaseType, so a revive is sent
                        // with code "6" and the price in buttonCosts[5], whatever shop item is
                        // selected.
                        choiceResult = smsSender.send(this, choiceText, "6", buttonCosts[5], false);
                        setBattleStep(14);
                        break;
                     }
                     // For shop purchases the code string sent equals purchaseIndex ("0" to "5")
                     // and the price is buttonCosts[purchaseIndex]; any other index sends nothing
                     // and leaves choiceResult as it was.
                     if (purchaseType == 16) {
                        if (purchaseIndex == 0) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "0", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 1) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "1", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 2) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "2", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 3) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "3", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 4) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "4", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 5) {
                           choiceResult = smsSender.send(this, choiceLabels[1][purchaseIndex], "5", buttonCosts[purchaseIndex], false);
                        }
                     } else {
                        // Other paid offers send hintText with code "5" and the price in
                        // buttonCosts[6], so buttonCosts needs at least seven entries.
                        choiceResult = smsSender.send(this, hintText, "5", buttonCosts[6], false);
                     }
                     // Screen 18 waits for the send result, which applyPurchaseResult then
                     // applies.
                     pushScreen(18);
                     break;
                  case 1:
                     // Declining clears choiceResult so that a later applyPurchaseResult call
                     // grants nothing.
                     choiceResult = false;
                     if (purchaseType == 16) {
                        pushScreen(16);
                        break;
                     }
                     if (reviveOffer) {
                        setBattleStep(7);
                        fadeIn = true;
                        battleFlag = 1;
                        reviveOffer = false;
                        break;
                     }
                     teleported = false;
                     // Declining a teleport puts the hero back at x = 120 on the current map.
                     hero.posX = 120;
                     // Maps 3 to 62 use screen state 1 and all other maps use state 0; the same
                     // split appears wherever this file picks a map screen.
                     if (GameData.stageId >= 3 && GameData.stageId < 63) {
                        pushScreen(1);
                        break;
                     }
                     pushScreen(0);
                     break;
                  default:
                     break;
               }
               break;
            case 3:
               // Moves the cursor left and clamps it at 0.
               confirmCursor = confirmCursor != 0 ? --confirmCursor : 0;
               break;
            case 4:
               // Moves the cursor right and clamps it at 1, so the dialog has only two choices.
               confirmCursor = confirmCursor != 1 ? ++confirmCursor : 1;
               break;
            default:
               break;
         }
      } catch (Exception e) {
         System.out.println("inputsend ex = " + e);
      }
   }

   // Applies the outcome of a finished purchase (type 16: shop item, type 17: revive or teleport).
   final void applyPurchaseResult(int done) {
      // A zero argument leaves every purchase flag unchanged, so this can be called before a
      // result exists.
      if (done != 0) {
         if (purchaseType == 16) {
            if (choiceResult) {
               switch (purchaseIndex) {
                  case 0:
                     // Each purchase triples the multiplier: 1, 3, 9, then 27. isLocked is
                     // set only on the step that reaches exactly 9; a start value other than 1 or
                     // 3 never sets it.
                     difficulty *= 3;
                     if (difficulty == 9) {
                        isLocked = true;
                     }
                     break;
                  case 1:
                     money += 30000;
                     break;
                  case 2:
                     canContinue = true;
                     break;
                  case 3:
                     for (int i = 0; i < units.length; i++) {
                        Unit unit = units[i];
                        // Sets both equipment levels of every unit to 200, not only the three
                        // front heroes.
                        units[i].dir = 200;
                        unit.speed = 200;
                     }
                     hasSave2 = true;
                     break;
                  case 4:
                     hasBonus = true;
                     break;
                  case 5:
                     System.out.println("lianshengsanji>>>>>>>>>>>>>>>>>>>>>>.");
                     // Only the first three units are affected, so units must hold at least three
                     // entries.
                     for (int i = 0; i < 3; i++) {
                        // Levels 148 and below gain three levels, for example 148 becomes 151.
                        // Higher levels are set straight to 151, so 151 is the cap this path
                        // allows.
                        if (units[i].level <= 148) {
                           for (int n = 1; n <= 3; n++) {
                              units[i].addLevelProgress(1);
                           }
                        } else {
                           units[i].level = 151;
                        }
                     }
                     break;
                  default:
                     break;
               }
               pushScreen(16);
               purchaseType = -1;
               GameData.cursor = 0;
            } else if (!choiceResult) {
               pushScreen(16);
               purchaseType = -1;
               GameData.cursor = 0;
            }
         } else if (purchaseType == 17) {
            if (choiceResult) {
               if (reviveOffer) {
                  // revive fallen heroes and restore half of everyone's HP
                  for (int i = 0; i < units.length; i++) {
                     // State 8 marks a fallen hero. Reviving also puts the hero back into
                     // heroOrder at its own index.
                     if (units[i].state == 8) {
                        units[i].setState((byte) 0);
                        heroOrder[i] = (byte) i;
                     }
                     // Half of maxHp is added and then clamped; for example maxHp 300 and hp 200
                     // gives 350, clamped to 300. The heal number shown is always the full half,
                     // even if clamping reduced it.
                     units[i].energy += units[i].startHp >> 1;
                     if (units[i].energy > units[i].startHp) {
                        units[i].energy = units[i].startHp;
                     }
                     showEffectAt(units[i].posX, units[i].posY, units[i].startHp >> 1);
                  }
                  setBattleStep(1);
               } else {
                  teleported = true;
                  // A paid teleport moves the hero to map 53 at (330, 168). changeState(4) then runs
                  // with the new map already set.
                  GameData.stageId = 53;
                  hero.posX = 330;
                  hero.posY = 168;
                  changeState(4);
                  // Map 53 lies in 3..62, so with no change in between this branch picks screen
                  // state 1.
                  if (GameData.stageId >= 3 && GameData.stageId < 63) {
                     pushScreen(1);
                  } else {
                     pushScreen(0);
                  }
               }
               reviveOffer = false;
               purchaseType = -1;
            } else if (!choiceResult) {
               if (reviveOffer) {
                  // A declined revive sends the battle into defeat (state 7, fading out) and
                  // refreshes hero stats before the map screen is picked.
                  setBattleStep(7);
                  fadeIn = true;
                  battleFlag = 1;
                  healHeroes();
                  if (GameData.stageId >= 3 && GameData.stageId < 63) {
                     pushScreen(1);
                  } else {
                     pushScreen(0);
                  }
                  reviveOffer = false;
               } else {
                  teleported = false;
                  hero.posX = 120;
                  if (GameData.stageId >= 3 && GameData.stageId < 63) {
                     pushScreen(1);
                  } else {
                     pushScreen(0);
                  }
                  purchaseType = -1;
               }
            }
         }
         // Every accepted result ends here with no pending purchase type and the menu reset,
         // whatever the branch before it did.
         purchaseType = -1;
         GameData.cursor = 0;
      }
   }

   static final boolean isFightScreen() {
      return nextScreen == 9;
   }

   static final boolean hasMaterials() {
      // cardData[recipeCursor] holds three (item id, required amount) pairs at columns 0/1, 2/3 and
      // 4/5. Items not found count as 0, so any positive requirement for them fails.
      byte[] ownedCounts = lookupIndices(true, cardData[recipeCursor][0], cardData[recipeCursor][2], cardData[recipeCursor][4]);

      for (int i = 0; i < 3; i++) {
         if (ownedCounts[i] < cardData[recipeCursor][2 * i + 1]) {
            return false;
         }
      }

      return true;
   }

   public final void keyPressed(int key) {
      // Index 2 records the latest press for one-shot handling and index 3 holds the key while it
      // stays down; keyReleased clears only index 3.
      keyBuffer[2] = keyBuffer[3] = mapKey(key);
   }

   public final void keyReleased(int key) {
      keyBuffer[3] = 0;
   }

   public final void keyRepeated(int key) {
   }

   static final boolean anyHeroActive() {
      for (int i = 0; i < units.length; i++) {
         // Returns true for any acting hero, except when resultPage is 2, which always yields
         // false.
         if (units[i].flashing && resultPage != 2) {
            return true;
         }
      }

      return false;
   }

   static final void loadCartoonActors() {
      try {
         if (Monster.regionTable[Monster.scriptId] != null) {
            // regionTable rows have six shorts each; trailing values that do not fill a whole row
            // are ignored.
            int count = Monster.regionTable[Monster.scriptId].length / 6;

            for (int row = 0; row < count; row++) {
               short[] script = new short[6];

               for (int d = 0; d < 6; d++) {
                  script[d] = Monster.regionTable[Monster.scriptId][d + row * 6];
               }

               int j;
               // Column 0 of a row selects the actorTable group. Rows with no free cell are
               // skipped, and no image is loaded for them.
               if ((j = findFreeMapObject(script[0])) != -1) {
                  actorTable[script[0]][j].spawn(script);
                  // Actor image 7 in scripts 2 and 4 first frees image group 3 and then loads a
                  // framed image; npcColorsA and npcColorsB are indexed from actor 6, so this
                  // path needs an id of at least 6.
                  if (Monster.scriptId != 2 && Monster.scriptId != 4 || script[1] != 7) {
                     GameData.loadActorImage(script[1]);
                  } else {
                     GameData.readColorArray(3);
                     if (GameData.actorImages[script[1]] == null) {
                        GameData.actorImages[script[1]] = GameData.loadColoredImage("/res/actor/p" + script[1] + ".png", GameData.npcColorsA[script[1] - 6], GameData.npcColorsB[script[1] - 6], false);
                     }
                  }
               }
            }
         }

         if (Monster.scriptId == 7) {
            GameData.overlayImage = GameData.loadImage("/res/boss.png");
         }

         if (Monster.scriptId == 8) {
            GameData.overlayImage = GameData.loadImage("/res/boss1.png");
         }

         // Asks the VM to reclaim the images just replaced before the scene continues.
         System.gc();
      } catch (Exception e) {
         System.out.println(" load cartoon actor er : " + e);
      }
   }

   static final void loadNpcRows(int startRow, int rowCount) {
      short[] npcData = new short[GameData.enemyImageStart];

      for (int i = 0; i < rowCount; i++) {
         for (int j = 0; j < GameData.enemyImageStart; j++) {
            // startRow must not be -1 when rowCount is positive; initNpcs passes -1 only with a
            // count of 0, so the loop body never runs then.
            npcData[j] = GameData.doorList[startRow * GameData.enemyImageStart + j];
         }

         addMapObject(npcData);
         GameData.loadTextImage(16);
         startRow++;
      }
   }

   static final void loadFightResources() {
      resetUnits();

      for (int i = 0; i < heroOrder.length; i++) {
         heroOrder[i] = (byte) i;
      }

      // The fight opens in battle step 1: everyone's timer runs until the first hero is ready.
      gameState = 1;
      blinkCounter = 0;
      defBonus = 0;
      GameData.cursor = 0;
      GameData.rewardTime = 0;
      GameData.rewardBase = 0;
      GameData.enemyMagic = Chaser.tileFlags[0][7];
      // One lineup slot per enemy: fightEnemyCount is used as the enemy count of the fight.
      fightLineup = new byte[fightEnemyCount];
      // last reached step, printed when loading fails
      int step = 1;
      byte[] fixedSpriteIds = {14, 18, 20};

      try {
         step = 2;

         for (int i = 0; i < units.length; i++) {
            // The first hero gets type 1 and the others i + 2, so type 2 is never given here.
            // heroPositions holds x,y pairs per unit.
            units[i].initUnit(i == 0 ? 1 : i + 2, units[i].level, heroPositions[i * 2], heroPositions[i * 2 + 1], units[i].energy, units[i].startHp, units[i].attackPower, units[i].defense, units[i].moveSpeed, units[i].damage, units[i].gold, units[i].altX, units[i].altY, i, units[i].speed, units[i].dir, units[i].bonus, units[i].skillLevel);
         }

         step = 3;

         for (int i = 0; i < 4; i++) {
            GameData.slotValues[i] = (byte) i;
         }

         step = 4;
         // A normal random fight is loaded unless event 50 is running, or event 44 is running with
         // eventFlags2[5] == 1 (quest 5 under way) and no item; those two cases load a single boss.
         if ((currentEvent != 44 || hasItem || eventFlags2[5] != 1) && currentEvent != 50) {
            step = 9;

            for (int i = 0; i < fightEnemyCount; i++) {
               byte spriteId = GameData.extraRows[GameData.level - 1][GameData.randomRange(0, GameData.extraRows[GameData.level - 1].length)];
               fightLineup[i] = spriteId;
               // In three-enemy fights, ids 25 and 26 in slot 1 or 2 force fixed companions (14 or
               // 18, or 20); otherwise the third enemy is changed to repeat slot 1 so the group
               // holds at most two kinds.
               if (fightEnemyCount == 3) {
                  if (fightLineup[1] != 25 && fightLineup[1] != 26 && fightLineup[2] != 25 && fightLineup[2] != 26) {
                     if (i == 2) {
                        if (fightLineup[0] != fightLineup[1]) {
                           if (spriteId == fightLineup[0] && spriteId != fightLineup[1]) {
                              spriteId = fightLineup[1];
                           }
                        } else if (spriteId != fightLineup[1]) {
                           spriteId = fightLineup[1];
                        }
                     }
                  } else {
                     if (i == 1) {
                        spriteId = fightLineup[i] == 25 ? (GameData.randomRange(1, 11) % 2 == 0 ? fixedSpriteIds[0] : fixedSpriteIds[1]) : fixedSpriteIds[2];
                     } else if (i == 2) {
                        spriteId = fightLineup[i] == 25 ? fightLineup[1] : fixedSpriteIds[2];
                     }

                     // Writes back the forced id; the other branch replaces only the id loaded,
                     // not the stored lineup entry.
                     fightLineup[i] = spriteId;
                  }
               }

               step = 10;
               // hotspots is indexed by group size: for 3 enemies the base is (3-1)*3 = 6,
               // and enemy i reads 6+2i and 7+2i.
               sprites[i].load(GameData.actorData[spriteId], i, GameData.hotspots[(fightEnemyCount - 1) * fightEnemyCount + i * 2], GameData.hotspots[(fightEnemyCount - 1) * fightEnemyCount + (i * 2 + 1)], spriteId, currentEvent > 39);
               GameData.loadFightEnemy(spriteId);
            }
         } else {
            step = 5;
            if (GameData.stageId == 0) {
               step = 6;
               sprites[0].load(GameData.actorData[34], 0, GameData.hotspots[0], GameData.hotspots[1], 34, false);
               step = 7;
               GameData.loadFightEnemy(34);
            } else {
               step = 8;
               // Event 44 uses boss 32 and the other case (event 50) uses 33; map 0 always uses
               // enemy 34.
               int bossId = currentEvent == 44 ? 32 : 33;
               sprites[0].load(GameData.actorData[bossId], 0, GameData.hotspots[0], GameData.hotspots[1], bossId, false);
               GameData.loadFightEnemy(bossId);
            }
         }

         animIndex = 0;
         step = 11;
         computeFightStats();
         GameData.loadFightRes();
      } catch (Exception e) {
         System.out.println(" load fight res err : " + e + " bug:" + step);
      }
   }

   static final void computeFightStats() {
   }

   static final void fillSlotList(int offset) {
      bagOffset = 0;

      for (int j = 0; j < itemSlots.length; j++) {
         itemSlots[j] = -1;
      }

      bagCount = 0;

      for (int i = 0; i < Chaser.equipRows.length; i++) {
         if (offset == 25) {
            // With offset 25 the list takes kinds 26 to 40 and kinds above 92; any other offset
            // takes every kind at or above it.
            if (Chaser.equipRows[i][0] > offset && Chaser.equipRows[i][0] <= 40 || Chaser.equipRows[i][0] > 92) {
               int slot;
               if ((slot = findFreeItemSlot()) != -1) {
                  itemSlots[slot] = i;
               }

               // bagCount counts all matches, even those with no free slot left, so it can exceed
               // itemSlots.length.
               bagCount++;
            }
         } else if (Chaser.equipRows[i][0] >= offset) {
            int slot;
            if ((slot = findFreeItemSlot()) != -1) {
               itemSlots[slot] = i;
            }

            bagCount++;
         }
      }
   }

   static final void initNpcs() {
      int spawned = 0;
      int firstRow = -1;
      int fixedCount = GameData.trapData.length / GameData.coloredLevelStart;

      for (int row = 0; row < GameData.doorList.length / GameData.enemyImageStart; row++) {
         // Column 9 of each NPC row holds the map id. Matching rows are assumed to be consecutive,
         // because loading starts at the first match and reads spawned rows in a row.
         if (GameData.stageId == GameData.doorList[9 + row * GameData.enemyImageStart]) {
            spawned++;
            if (firstRow == -1) {
               firstRow = row;
            }
         }
      }

      // Fixed NPCs fill the first fixedCount entries and map NPCs the rest.
      npcSprites = new TrapEntity[fixedCount + spawned];

      for (int spriteId = 0; spriteId < fixedCount + spawned; spriteId++) {
         npcSprites[spriteId] = new TrapEntity();
      }

      if (npcSprites == null) {
         return;
      }

      // The fixed NPC sprites must be set up before loadNpcRows adds the map ones.
      initFightSprites(fixedCount);
      loadNpcRows(firstRow, spawned);
      System.gc();
   }

   public final void loadSavedGame(int slot) {
      // A failed load leaves all state unchanged and only sets saveStatus 1, the "no record" notice.
      if (!GameData.loadRecord(slot)) {
         System.out.println("loadGameRecord................................");
         saveStatus = 1;
         return;
      }

      for (int j = 0; j < 2; j++) {
         GameData.actorImages[j] = null;
      }

      hasSave = false;
      busy = false;
      GameData.readDataArray(3);
      scriptTexts = GameData.readStrings(0);
      GameData.messages = GameData.readStrings(1);
      GameData.readStringArray(2);
      GameData.playTime = GameData.timeRecords[slot * 2 + 1];
      markTime();
      selectedSlot = 0;
      cursor = 0;
      GameData.resetPlayer();
      GameData.loadActorImage(0);
      hero.resetState();
      // remember the map NPCs' state so createNpcs can restore it
      GameData.savedNpcs = new int[actorTable[0].length * 4];

      for (int i = 0; i < actorTable[0].length; i++) {
         GameData.savedNpcs[i * 4] = actorTable[0][i].posX;
         GameData.savedNpcs[i * 4 + 1] = actorTable[0][i].posY;
         GameData.savedNpcs[i * 4 + 2] = actorTable[0][i].frameOffset;
         GameData.savedNpcs[i * 4 + 3] = actorTable[0][i].pathPos;
      }

      // Unlike the other checks, this one writes screenState directly and uses an inclusive 62.
      if (GameData.stageId >= 3 && GameData.stageId <= 62) {
         screenState = 1;
      } else {
         screenState = 0;
      }

      changeState(4);
   }

   static final void loadSceneResources() {
      try {
         battleHandler.readSkip();
         GameData.findLevel();
         battleHandler.loadMap();
         battleHandler.readFrames();
         battleHandler.readRoles();
         battleHandler.readEffects();
         GameData.readDataArray(0);
         GameData.readDataArray(2);
         // Screen state 10 is the cartoon scene; it skips events and normal NPCs, and only scripts
         // 5, 7 and 8 load enemy and collision data.
         if (screenState != 10) {
            battleHandler.readNpcs();
            battleHandler.readTraps();
            battleHandler.readDoors();
            initNpcs();
            createNpcs();
            battleHandler.readShop();
            if (screenState == 1) {
               battleHandler.buildMinimap();
            }
         } else {
            loadCartoonActors();
            if (Monster.scriptId == 5 || Monster.scriptId == 7 || Monster.scriptId == 8) {
               battleHandler.readTraps();
               battleHandler.readDoors();
               initNpcs();
            }
         }

         GameData.loadHudImages();
         animStep = 0;
         System.gc();
      } catch (Exception e) {
         System.out.println(" load scene res : " + e);
      }
   }

   private static void initFightSprites(int count) {
      comboCount = 0;
      short[] spriteData = new short[GameData.coloredLevelStart];

      for (int i = 0; i < count; i++) {
         for (int j = 0; j < GameData.coloredLevelStart; j++) {
            // spriteData is reused between rows, so columns are copied only while that slot is
            // inactive; an active slot keeps the values of the row before.
            if (!npcSprites[i].visible) {
               spriteData[j] = GameData.trapData[comboCount * GameData.coloredLevelStart + j];
            }
         }

         npcSprites[i] = new TrapEntity(spriteData);
         GameData.loadTextImage(spriteData[1]);
         comboCount++;
      }
   }

   static final void createNpcs() {
      try {
         if (GameData.stageId == 57 && activeEvent == 16) {
            return;
         }

         if (screenState == 1) {
            GameData.restoreNpcs = false;
         }

         comboCount = 0;

         for (int i = 0; i < GameData.npcData.length / GameData.townLevelCount; i++) {
            int group = 0;
            short[] script = new short[GameData.townLevelCount];
            // Ids above 38 go to actorTable group 1 and all others to group 0.
            if (GameData.npcData[0 + i * GameData.townLevelCount] > 38) {
               group = 1;
            }

            int cell;
            if ((cell = findFreeMapObject(group)) > -1) {
               // Ids 29 to 38 are created only while their eventFlags entry (id - 29) is 0; all
               // other ids are always created.
               boolean create = GameData.npcData[0 + i * GameData.townLevelCount] <= 28 || GameData.npcData[0 + i * GameData.townLevelCount] > 38 || GameData.npcData[0 + i * GameData.townLevelCount] > 28 && GameData.npcData[0 + i * GameData.townLevelCount] <= 38 && eventFlags[GameData.npcData[0 + i * GameData.townLevelCount] - 29] == 0;
               if (create) {
                  for (int j = 0; j < GameData.townLevelCount; j++) {
                     // Copies from row comboCount, which advances only when a cell was free, so it
                     // can lag behind i once a group is full.
                     script[j] = GameData.npcData[comboCount * GameData.townLevelCount + j];
                  }

                  // Saved positions are restored only on normal maps for group 0. Restoring stops
                  // after the last script row, which also drops the saved array.
                  if (GameData.restoreNpcs && screenState == 0 && group == 0) {
                     script[2] = (short) GameData.savedNpcs[i * 4];
                     script[3] = (short) GameData.savedNpcs[i * 4 + 1];
                     script[4] = (short) GameData.savedNpcs[i * 4 + 2];
                     actorTable[0][i].pathPos = GameData.savedNpcs[i * 4 + 3];
                     if (i == GameData.npcData.length / GameData.townLevelCount - 1) {
                        GameData.restoreNpcs = false;
                        GameData.savedNpcs = null;
                     }
                  }

                  actorTable[group][cell].spawnAt(script, cell);
                  if (script[0] != 2 && script[0] != 27 && script[0] != 28) {
                     GameData.loadActorImage(script[1]);
                  } else {
                     GameData.readColorArray(3);
                     if (GameData.actorImages[script[1]] == null) {
                        GameData.actorImages[script[1]] = GameData.loadColoredImage("/res/actor/p" + script[1] + ".png", GameData.npcColorsA[script[1] - 6], GameData.npcColorsB[script[1] - 6], false);
                     }
                  }

                  // The task icon is loaded once, when the new NPC is the target of the current
                  // task step: eventFlags2 0 and 1 read columns 3 and 4 of the active chapter, and
                  // 2 reads column 3 of the next one.
                  if ((eventFlags2[activeEvent] == 0 && script[0] == chapterTable[activeEvent][3] || eventFlags2[activeEvent] == 2 && script[0] == chapterTable[activeEvent + 1][3] || eventFlags2[activeEvent] == 1 && script[0] == chapterTable[activeEvent][4]) && GameData.cloudImage == null) {
                     GameData.cloudImage = GameData.loadImage(GameData.getImagePath(3, "taskmsg"));
                  }
               }

               comboCount++;
            }
         }
      } catch (Exception e) {
         System.out.println("create NPC error ,ex = " + e);
      }
   }

   static final byte[] lookupIndices(boolean counts, int first, int second, int third) {
      byte[] result = new byte[]{0, 0, 0};

      // When several entries match an id, the last one wins; ids not found stay 0 in the result.
      for (int j = 0; j < Chaser.itemRows.length; j++) {
         if (Chaser.itemRows[j][0] == first) {
            if (counts) {
               result[0] = (byte) Chaser.itemRows[j][4];
            } else {
               result[0] = (byte) j;
            }
         } else if (Chaser.itemRows[j][0] == second) {
            if (counts) {
               result[1] = (byte) Chaser.itemRows[j][4];
            } else {
               result[1] = (byte) j;
            }
         } else if (Chaser.itemRows[j][0] == third) {
            if (counts) {
               result[2] = (byte) Chaser.itemRows[j][4];
            } else {
               result[2] = (byte) j;
            }
         }
      }

      return result;
   }

   static final int findFreeNpcSlot() {
      // Slots 0 to 2 are never handed out by this search.
      for (int j = 3; j < effectSprites.length; j++) {
         if (!effectSprites[j].visible) {
            return j;
         }
      }

      return -1;
   }

   public static final void runEvent(int index) {
      checkQuestTurnIn(index);
      // checkQuestAccept runs only if checkQuestTurnIn left questCompleted false; the flag is then
      // cleared for the next call.
      if (!questCompleted) {
         checkQuestAccept(index);
      }

      questCompleted = false;
   }

   public static final void applyReward(int quest) {
      GameData.pendingEvent = chapterTable[quest][9];
      GameData.eventRepeat = spriteTable[quest][1];
      switch (spriteTable[quest][0]) {
         case 0:
            return;
         case 1:
            money += spriteTable[quest][1];
            return;
         case 2:
            for (int i = 0; i < GameData.eventRepeat; i++) {
               Chaser.addItem(GameData.pendingEvent, GameData.shopData[GameData.pendingEvent][1], GameData.shopData[GameData.pendingEvent][2], GameData.shopData[GameData.pendingEvent][GameData.shopData[GameData.pendingEvent].length - 1], true, -1);
            }
            return;
         case 3:
            // A type-3 reward with item 0 gives items 26, 99 and 104 once each instead of the
            // listed item.
            if (chapterTable[quest][9] == 0) {
               Chaser.addItem(26, GameData.shopData[26][1], GameData.shopData[26][2], GameData.shopData[26][GameData.shopData[26].length - 1], false, -1);
               Chaser.addItem(99, GameData.shopData[99][1], GameData.shopData[99][2], GameData.shopData[99][GameData.shopData[99].length - 1], false, -1);
               Chaser.addItem(104, GameData.shopData[104][1], GameData.shopData[104][2], GameData.shopData[104][GameData.shopData[104].length - 1], false, -1);
               return;
            }
            Chaser.addItem(GameData.pendingEvent, GameData.shopData[GameData.pendingEvent][1], GameData.shopData[GameData.pendingEvent][2], GameData.shopData[GameData.pendingEvent][GameData.shopData[GameData.pendingEvent].length - 1], true, -1);
            break;
         default:
            break;
      }
   }

   // Bubble sort of the first entries of gridValues by their third column.
   final void sortByDepth(int count) {
      sortCount = count;
      int last = count;
      while (--last >= 0) {
         for (int i = 0; i < last; i++) {
            // Entries whose first column is 0 are never moved forward, and later entries can only
            // pass them by being swapped backward.
            if (gridValues[i][0] != 0 && gridValues[i][2] > gridValues[i + 1][2]) {
               int[] swap;
               (swap = new int[3])[0] = gridValues[i][0];
               swap[1] = gridValues[i][1];
               swap[2] = gridValues[i][2];
               gridValues[i][0] = gridValues[i + 1][0];
               gridValues[i + 1][0] = swap[0];
               gridValues[i][1] = gridValues[i + 1][1];
               gridValues[i + 1][1] = swap[1];
               gridValues[i][2] = gridValues[i + 1][2];
               gridValues[i + 1][2] = swap[2];
            }
         }
      }
   }

   public final void paint(Graphics g) {
      try {
         g.setFont(smallFont);
         switch (nextScreen) {
            case 0:
               drawSplash(g);
               break;
            case 1:
               drawMusicSettings(g);
               break;
            case 3:
               drawMenuScreen(g);
               break;
            case 4:
               drawCurrentScreen(g);
               break;
            case 5:
            case 9:
               drawFightScene(g);
               break;
            case 6:
               drawPauseScreen(g);
               break;
            case 7:
               drawTip(g);
               break;
            default:
               break;
         }

         drawCachedFrame(g);
      } catch (Exception e) {
         System.out.println("paint error , ex = " + e);
      }
   }

   // Every 50 frames outside dungeons, living heroes regain a tenth of their HP and MP.
   static final void healHeroes() {
      if (screenState == 0 && frameTick % 50 == 0) {
         for (int j = 0; j < 3; j++) {
            // Fallen heroes (hp 0) are not healed.
            if (units[j].energy != 0) {
               // Heals a tenth of the maximum, or up to full when less than a tenth is missing.
               // For example maxHp 100 with hp 95 gives 100, and hp 50 gives 60.
               units[j].energy = units[j].energy < units[j].startHp && units[j].startHp - units[j].energy > units[j].startHp / 10 ? units[j].energy + units[j].startHp / 10 : units[j].startHp;
               units[j].altX = units[j].altX < units[j].altY && units[j].altY - units[j].altX > units[j].altY / 10 ? units[j].altX + units[j].altY / 10 : units[j].altY;
            }
         }
      }
   }
	// Main game canvas: runs the game loop and updates the battle, menu and screen state,
	// plus helpers for unit stats, party slots and row tables.
    static int stepValue;
    static boolean flagActive;
    static boolean aiActive;
    static boolean flagReady;
    int viewMode;
    static int offsetValue;
    static int limitValue;
    static boolean flagDone;
    static boolean flagLocked;
    static int markerIndex;
    static int markerCount;
    static int scoreValue;
    static int floorBarY;
    static boolean fadeIn;
    static int selectIndex;
    public static int sharedValue;
    static int scrollValue;
    static boolean flagBusy;
    static long timestamp;
    static int delayValue;
    static int waitValue;
    static int gapValue;
    static int stepIndex;
    static int gangState;
    static boolean continueFlag;
    static final int[] colorLevels;
    int grid;
    static int resumeScreen;

    static final void initUnitStats() {
        // eight stat bytes per unit
        byte[] defaultStats = {58, 12, 100, 7, 0, 6, 1, 1, 25, 33, 100, 2, 0, 6, 1, 1, 40, 20, 100, 5, 0, 7, 1, 1};
        for (int i = 0; i < units.length; ++i) {
            // Each unit reads 8 bytes starting at i * 8, so the table covers exactly three units;
            // a fourth unit would read past the 24 bytes and throw ArrayIndexOutOfBoundsException.
            units[i].energy = defaultStats[i * 8];
            // HP and max HP both start from the same byte, offset 0. For unit 1 that gives 25
            // for each.
            units[i].startHp = defaultStats[i * 8];
            // Offset 1 feeds both altX and altY, so every unit begins with altX equal to its base
            // value.
            units[i].altX = defaultStats[i * 8 + 1];
            units[i].altY = defaultStats[i * 8 + 1];
            // With hasSave2 set, speed and guard start at double the table value. For unit 0 that
            // is 100 * 2 = 200.
            if (hasSave2) {
                units[i].speed = defaultStats[i * 8 + 2] * 2;
                units[i].guard = defaultStats[i * 8 + 2] * 2;
            } else {
                units[i].speed = defaultStats[i * 8 + 2];
                units[i].guard = defaultStats[i * 8 + 2];
            }

            units[i].damage = defaultStats[i * 8 + 3];
            units[i].gold = defaultStats[i * 8 + 4];
            units[i].moveSpeed = defaultStats[i * 8 + 5];
            units[i].level = defaultStats[i * 8 + 6];
            units[i].skillLevel = defaultStats[i * 8 + 7];

        }
    }

    static final int findFreeItemSlot() {
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    static final int countDeadUnits() {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].state == 8) {
                count++;
            }
        }
        return count;
    }

    static final int getApproachOffsetX() {
        int offset = sprites[GameData.slotValue].width;
        switch (sprites[GameData.slotValue].actorType) {
            case 11:
            case 18:
                // Types 11 and 18 keep the attacker twice as far away.
                offset *= 2;
                break;
        }
        return offset;
    }

    static final int getApproachOffsetY() {
        int offset = sprites[GameData.slotValue].height / 2;
        switch (fightEnemyCount) {
            case 1:
                if (sprites[GameData.slotValue].actorType != 19) {
                    offset = 0;
                } else {
                    offset = -offset;
                }
                break;
            case 2:
                if (GameData.slotValue == 0) {
                    switch (sprites[GameData.slotValue].actorType) {
                        case 14:
                        case 15:
                            offset = -offset;
                            break;
                        case 28:
                            // For type 28 with half-height h, the offset is 10 - 2h. For example,
                            // h = 12 gives -14.
                            offset = 10 - 2 * offset;
                            break;
                    }
                }
                break;
            case 3:
                if (GameData.slotValue == 0) {
                    offset = -offset;
                    break;
                }
                if (GameData.slotValue == 1) {
                    offset = -offset;
                } else {
                    // For enemy slots other than 0 and 1, the offset is tripled, so a half-height of 8
                    // becomes 24.
                    offset += 2 * offset;
                }
                break;
        }
        return offset;
    }

    static final boolean isPartyMember(int typeId) {
        // Only the first fightEnemyCount - killCount party ids are searched. A zero or negative count
        // always gives false.
        int liveCount = fightEnemyCount - Actor.killCount;
        for (int i = 0; i < liveCount; i++) {
            if (typeId == GameData.slotValues[i]) {
                return true;
            }
        }
        return false;
    }

    static final int getBonusFor(int typeId, int type) {
        int bonus = 0;
        if (fightEnemyCount == 1) {
            if (Actor.activeIndex == 2) {
                switch (typeId) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 18:
                    case 19:
                    case 25:
                    case 26:
                    case 28:
                        bonus = 20;
                        break;
                }
            }
        } else if (fightEnemyCount == 2) {
            if (type == 0) {
                if (Actor.activeIndex == 0) {
                    bonus = 20;
                } else if (Actor.activeIndex == 1) {
                    bonus = 0;
                } else {
                    bonus = 20;
                }
            } else if (Actor.activeIndex == 0) {
                bonus = 3;
            } else if (Actor.activeIndex == 1) {
                bonus = 0;
            } else {
                bonus = 5;
            }
        } else if (type == 0) {
            if (Actor.activeIndex == 2 && typeId != 15) {
                bonus = 15;
            }
        } else if (type == 1) {
            if (Actor.activeIndex == 0) {
                if (typeId != 15) {
                    bonus = 20;
                }
            } else if (Actor.activeIndex == 2 && typeId != 15) {
                bonus = 20;
            }
        }
        return bonus;
    }

    // Splits on '&'; each field must be terminated by '&'.
    static final String[] splitFields(String text) {
        try {
            Vector vector = new Vector();
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '&') {
                    vector.addElement(text.substring(start, i));
                    start = i + 1;
                }
            }

            // A string with no '&' gives an empty array, not null.
            String fields[] = new String[vector.size()];
            vector.copyInto(fields);
            return fields;
        } catch (Exception e) {
            System.out.println("retunStr error  = " + e);
        }
        return null;
    }

    final void resetSession() {
        GameData.cursor = 0;

        grid = 0;
        elapsed = 0;

        difficulty2 = 2;

        GameData.spareY = 0;
        GameData.progressFlags = new int[13];

        for (int i = 0; i < Chaser.tileFlags.length; i++) {
            for (int j = 0; j < Chaser.tileFlags[i].length; j++) {
                Chaser.tileFlags[i][j] = -1;
            }
        }

        continueFlag = false;

        purchaseType = -1;
    }

    static final int findFreeByteSlot() {
        for (int i = 0; i < bufferBytes.length; i++) {
            if (bufferBytes[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    public final void run() {
        // The loop runs until nextScreen is -1, and then the MIDlet quits.
        while (nextScreen != -1) {
            try {
                // Each frame targets at least 50 ms, about 20 frames per second, by busy-waiting
                // after repaint. A slow frame simply runs long and is never shortened.
                long startTime = System.currentTimeMillis() + 50L;

                this.handleInput();
                this.tick();
                this.repaint();
                this.serviceRepaints();
                while (startTime > System.currentTimeMillis()) {
                }
            } catch (Exception e) {
                System.out.println(" run er : " + e);
            }
        }
        GameMIDlet.quit();
    }

    static final boolean hasActiveEntity() {
        for (int i = 0; i < fightEnemyCount; i++) {
            if (sprites[i].visible && sprites[i].state != 0) {
                return true;
            }
        }
        for (int i = 0; i < effectSprites.length; i++) {
            if (effectSprites[i].visible) {
                return true;
            }
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i].visible && units[i].state != 0 && units[i].state != 8) {
                return true;
            }
        }
        return false;
    }

    static final void collectByType(int targetType) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // bagCount counts every match, even when itemSlots is full, so it can exceed the number of
        // slots actually stored.
        for (int i = 0; i < Chaser.equipRows.length; i++) {
            if (Chaser.equipRows[i][1] == targetType) {
                int index = findFreeItemSlot();
                if (index != -1) {
                    itemSlots[index] = i;
                }
                bagCount++;
            }
        }

    }

    static final void advanceAttack() {
        GameData.cursorPos = Unit.actingUnit;
        inTown = false;
        switch (Unit.actingUnit) {
            case 0:
                // Unit thresholds are stored in groups of eight skills: unit 1 uses offset 8 and
                // unit 2 uses offset 16.
                if (units[Unit.actingUnit].altX >= levelValues[selectedSkill]) {
                    if (selectedSkill > 3) {
                        units[Unit.actingUnit].setAction((byte) 11);
                        setBattleStep(1);
                    } else {
                        setBattleStep(9);
                    }
                } else {
                    gameState = 11;
                }
                break;
            case 1:
                if (units[1].altX >= levelValues[selectedSkill + 8]) {
                    switch (selectedSkill) {
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            Unit.multiTarget = true;
                            aiActive = true;
                            units[1].setAction((byte) 11);
                            setBattleStep(1);
                            break;
                        default:
                            if (isFightScreen()) {
                                commitAction();
                            } else {
                                setBattleStep(4);
                            }
                            break;
                    }
                } else {
                    gameState = 11;
                }
                break;
            case 2:
                if (units[2].altX >= levelValues[selectedSkill + 16]) {
                    if (selectedSkill == 3 || selectedSkill == 7) {
                        inTown = true;
                    }
                    switch (selectedSkill) {
                        case 1:
                            if (isFightScreen()) {
                                commitAction();
                            } else {
                                setBattleStep(4);
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            Unit.multiTarget = true;
                            units[2].setAction((byte) 11);
                            setBattleStep(1);
                            break;
                        default:
                            setBattleStep(9);
                            break;
                    }
                } else {
                    gameState = 11;
                }
                break;
        }
    }

    static final void commitAction() {
        Actor.target = GameData.slotValue;
        switch (Unit.actingUnit) {
            case 0:
                // The unit is placed at the target's x minus getApproachOffsetX, and offset vertically
                // by getApproachOffsetY.
                units[0].setPosition2(sprites[GameData.slotValue].posX - getApproachOffsetX(), sprites[GameData.slotValue].posY + getApproachOffsetY());
                units[0].homeX = GameData.slotValue;
                Unit.multiTarget = false;
                if (Unit.mode == 11) {
                    units[0].setAction((byte) 11);
                    break;
                }
                if (Unit.mode == 9) {
                    aiActive = true;
                    GameData.cursorPos = 0;
                    gangState = 2;
                    units[0].setAction((byte) 9);
                    break;
                }
                units[0].setAction((byte) 1);
                break;
            case 1:
                units[1].homeX = GameData.slotValue;
                Unit.multiTarget = false;
                if (Unit.mode == 11) {
                    aiActive = true;
                    units[1].setAction((byte) 11);
                    break;
                }
                if (Unit.mode == 9) {
                    aiActive = true;
                    GameData.cursorPos = 1;
                    gangState = 2;
                    units[1].setAction((byte) 13);
                    break;
                }
                units[1].setAction((byte) 13);
                break;
            case 2:
                Unit.multiTarget = false;
                units[2].homeX = GameData.slotValue;
                if (Unit.mode == 11) {
                    units[2].setAction((byte) 11);
                    break;
                }
                if (Unit.mode == 9) {
                    aiActive = true;
                    GameData.cursorPos = 2;
                    Unit.multiTarget = true;
                    units[2].setAction((byte) 9);
                    break;
                }
                units[2].setAction((byte) 10);
                break;
        }

        setBattleStep(1);
    }

    static final void collectSlots(int typeId) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // A typeId of -1 collects every occupied effect slot. Any other value collects only slots
        // whose type field matches it.
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] != -1) {

                int index = findFreeItemSlot();
                if (typeId == -1) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                } else if (Chaser.itemRows[i][1] == typeId) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                }
            }

        }

    }

    static final void collectOthers(int typeId) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // Slots whose column 0 holds -1 are empty and skipped. bagCount can exceed the number of
        // indices stored, as in collectByType.
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] != -1) {
                int index = findFreeItemSlot();

                if (Chaser.itemRows[i][1] != typeId) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                }
            }

        }

    }

    final void buildRows() {
        int count = 0;
        if (hero != null) {
            setRow(count, 1, 0, hero.posY);
            count++;
        }

        // actorTable[1] is indexed with the length of actorTable[0], so it must be at least as
        // long.
        for (int i = 0; i < actorTable[0].length; i++) {
            if (actorTable[0][i].visible) {
                setRow(count, 2, i, actorTable[0][i].posY);
                count++;
            }
            if (actorTable[1][i].visible) {
                setRow(count, 3, i, actorTable[1][i].posY);
                count++;
            }
        }

        if (screenState != 10 && screenState != 11 && npcSprites != null) {
            for (int i = 0; i < npcSprites.length; i++) {
                if (npcSprites[i] != null && npcSprites[i].visible) {
                    // NPC rows sort by posY minus height. Rows 10 and 11 leave NPCs out of the
                    // list.
                    setRow(count, 4, i, npcSprites[i].posY - npcSprites[i].height);
                    count++;
                }
            }
        }
        // Only the first count rows of gridValues are valid, and gridValues must have room for
        // every active entry.
        sortByDepth(count);
    }

    final void setRow(int row, int type, int index, int y) {
        gridValues[row][0] = type;
        gridValues[row][1] = index;
        gridValues[row][2] = y;
    }

    static final void setShake(int step, int atk, int count, int mp) {
        shakeStepY = step;
        shakeStepX = atk;
        shakeFramesY = count;
        shakeFramesX = mp;
    }

    static final void markTime() {
        recordTime = System.currentTimeMillis();
    }

    public final void showNotify() {
        if (screenState == 18 || screenState == 17 || gameState == 14 || gameState == 13) {
            // On return from screens 17 or 18, or game states 13 or 14, the saved chestCount is
            // restored.
            nextScreen = chestCount;
            GameData.playMusic(chestCount);
        }
    }

    static final boolean anyNpcTouching() {
        if (npcSprites != null) {
            for (int i = 0; i < npcSprites.length; i++) {
                // Every entry is dereferenced without a null check, so the array must hold no null
                // elements.
                if ((npcSprites[i].animGroup == 0 || npcSprites[i].animGroup == 5 || npcSprites[i].animGroup == 13) && npcSprites[i].touching) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    protected final void tick() {
        try {
            updateFade();
            switch (nextScreen) {
                case 0:
                    tickIdle();
                    break;
                case 4:
                    updateScreen();
                    break;
                case 5:
                case 9:
                    updateBattle();
                    break;
                case 7:
                    advanceFade();
                    break;
            }
        } catch (Exception e) {
            System.out.println("update error , ex = " + e);
        }
    }

    static final void updateActors() {
        for (int i = 0; i < units.length; i++) {
            if (units[i].visible) {
                units[i].update2();
            }
        }
        for (int i = 0; i < fightEnemyCount; i++) {
            if (sprites[i].visible) {
                sprites[i].tick(i);
            }
        }
    }

    static final void updateHeroSlots() {
        if (heroSlots != null) {
            for (int i = 0; i < heroSlots.length; i++) {
                if (heroSlots[i] != null) {
                    if (heroSlots[i].visible) {
                        heroSlots[i].stepAnimation();
                        // release the slot once the linked sprite is gone
                        if (heroSlots[i].targetIndex != -1 && !sprites[heroSlots[i].targetIndex].visible) {
                            heroSlots[i].visible = false;
                            sprites[heroSlots[i].targetIndex].siblingIndex = 0;
                            heroSlots[i].targetIndex = -1;
                        }
                    } else if (heroSlots[i].targetIndex != -1) {
                        sprites[heroSlots[i].targetIndex].siblingIndex = 0;
                        heroSlots[i].targetIndex = -1;
                    }
                }
            }
        }
    }

    static final void updateEffects() {
        // The last three effect sprites are never animated by this loop, so only slots below
        // length - 3 advance on their own.
        for (int i = 0; i < effectSprites.length - 3; i++) {
            if (effectSprites[i].visible) {
                effectSprites[i].advanceFrame();
            }
        }
    }

    final void updateFade() {
        // The fade steps 15 per frame, taking 17 frames from 0 to 255. Flag 1 becomes 2 at full
        // brightness, and flag 3 then fades back to 0.
        if (battleFlag > 0) {
            if (fadeIn) {
                dirCount += 15;
                if (dirCount >= 255) {
                    dirCount = 255;
                    if (battleFlag != 3) {
                        battleFlag = 2;
                    }
                    if (battleFlag == 3) {
                        fadeIn = false;
                        isPaused = true;
                    }
                }
            }
            if (isPaused) {
                dirCount -= 15;
                if (dirCount <= 0) {
                    dirCount = 0;
                    isPaused = false;
                    counter = 0;
                    battleFlag = 0;
                    // After fade-out, the pending event is retried. If event 12 is 2 and event 13
                    // is 0, map 38 is loaded.
                    if (activeEvent < eventFlags2.length) {
                        isConditionMet(activeEvent, -1);
                        if (eventFlags2[12] == 2) {
                            if (eventFlags2[13] == 0) {
                                startDialog(38);
                                pushScreen(6);
                            }
                        }
                    }
                }
            }
            // The pixel buffer is rebuilt on every frame while a fade is active.
            frameBuffer = createShadePixels(240, 320, dirCount);
        }
    }

    static final void updateBattleEnd() {
        // The counter is compared before the increment, so it climbs to 6 and then restarts at 0,
        // a cycle of seven ticks.
        if (counter++ > 5) {
            counter = 0;
        }
        battleTimer++;
        int index;
        if (isFullMap) {
            // With a full map, effects are placed at ticks 1, 7 and 13 at y 90, 125 and 162. A
            // tick with no free slot skips its effect and does not retry.
            if (battleTimer == 1) {
                index = firstInactiveEffect();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.scrollX, 90 + GameData.scrollY, 7);
                }
            } else if (battleTimer == 7) {
                index = firstInactiveEffect();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.scrollX, 125 + GameData.scrollY, 7);
                }
            } else if (battleTimer == 13) {
                index = firstInactiveEffect();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.scrollX, 162 + GameData.scrollY, 7);
                }
            }
        }
        // At tick 80, if every unit's level is at or below its startLevel, the end phase starts, but
        // only when phase is still 0. Otherwise resultPage moves from 0 to 1.
        if (battleTimer == 80) {
            if (units[0].level <= units[0].startLevel && units[1].level <= units[1].startLevel && units[2].level <= units[2].startLevel) {
                if (phase == 0) {
                    canBuy = false;
                    phase = 8;
                    frameTick = 0;
                    counter = 0;
                }
            } else if (resultPage == 0) {
                resultPage = 1;
            }
        }
        // Once resultPage is 2, only the tick-170 check runs, and the tick-130 branch below is
        // skipped.
        if (resultPage == 2) {
            if (canBuy && battleTimer == 170) {
                canBuy = false;
                phase = 8;
                frameTick = 0;
                counter = 0;
            }
            return;
        }
        // At tick 130, any active hero pushes the ending out to tick 170 by setting resultPage
        // to 2. With no hero active the end phase starts at once.
        if (canBuy && battleTimer == 130) {
            if (anyHeroActive()) {
                if (resultPage != 2) {
                    resultPage = 2;
                }
                return;
            }
            canBuy = false;
            phase = 8;
            frameTick = 0;
            counter = 0;
        }
    }

    public final void updateScreen() {
        switch (screenState) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 13:
                updateWorld();
                break;
            case 2:
                updateGameMenu();
                break;
            case 3:
                checkShopItemLevel();
                break;
            case 4:
                updateIntro();
                break;
            case 5:
                if (battleFlag == 2) {
                    // back on the title menu, as the in-game quit leaves it
                    screenState = 0;
                    changeState(3);
                    elapsed = 0;
                    GameData.savedNpcs = null;
                    GameData.spareY = 0;
                    System.gc();
                }
                break;
            case 6:
                collectActorTopTiles();
                break;
            case 8:
                updateScrollOffset();
                break;
            case 9:
                if (encounterFlag) {
                    startDialog(229);
                    pushScreen(6);
                }
                // Credits fall by one on every even frameTick, with a floor of 5. Reaching that
                // floor switches to screen 1.
                if (frameTick % 2 == 0) {
                    mapEnergy--;
                }
                if (mapEnergy <= 5) {
                    mapEnergy = 5;
                    pushScreen(1);
                }
                break;
            case 14:
                updateBannerScroll();
                break;
        }
        // frameTick advances only while no fade runs: 10 per frame on the menu and 2 elsewhere.
        if (battleFlag == 0) {
            if (screenState == 2) {
                frameTick += 10;
            } else {
                frameTick += 2;
            }
        }
        coinReserve++;
    }

    static final void updateBattle() {
        switch (gameState) {
            case 0:
                updateActors();
                break;
            case 1:
                try {
                    for (int i = 0; i < units.length; i++) {
                        if (units[i].visible) {
                            if (units[i].state == 0) {
                                switch (units[i].phase) {
                                    case 0:
                                    case 1:
                                        // Units in state 0 with phase 0 or 1 hand control to
                                        // the player when in range, but only while some sprite is
                                        // still unhit.
                                        if (Actor.killCount != fightEnemyCount
                                                && units[i].readyAfter(222)) {
                                            aiActive = false;
                                            isRecording = true;
                                            Unit.actingUnit = i;
                                            frameTick = 0;
                                            phase = 14;
                                            resetCounters2();
                                            setBattleStep(0);
                                        }
                                        break;
                                }
                            }
                            units[i].update2();

                        }
                    }
                    updateHeroSlots();
                    // The stage ends only when killCount equals fightEnemyCount, the unit at actingUnit is
                    // idle in state 0, and no hero slot is active.
                    if (Actor.killCount == fightEnemyCount && units[Unit.actingUnit].state == 0 && extraEffectsCleared()) {
                        // The opening fight of a new game goes on to stage 0 and restores the
                        // default stats. The flag is cleared, so this happens only once.
                        if (gameStarted) {
                            enterStage(0);
                            gameStarted = false;
                            initUnitStats();
                        } else {
                            isFullMap = true;
                            setBattleStep(6);
                        }
                    }
                    for (int i = 0; i < fightEnemyCount; i++) {
                        if (sprites[i].visible) {
                            sprites[i].tick(i);
                        }
                    }
                    break;
                } catch (Exception e) {
                    System.out.println(" updateGameFight er : " + e);
                }
                break;
            case 4:
            case 9:
            case 12:
                updateActors();
                updateHeroSlots();
                break;
            case 6:
                for (int i = 0; i < units.length; i++) {
                    if (units[i].visible) {
                        units[i].update2();
                    }
                }
                updateBattleEnd();
                break;
            case 7:
                if (battleFlag == 2) {
                    pushScreen(5);
                    nextScreen = 4;
                    break;
                }
                break;
            case 8:
                // After 30 frames in state 8, resultPage 0 goes to phase 12. Any other value
                // resets the current unit and resumes state 1.
                if (counter == 30) {
                    if (resultPage == 0) {
                        frameTick = 0;
                        phase = 12;
                    } else {
                        units[Unit.actingUnit].cooldownTimer = 0;
                        units[Unit.actingUnit].decayTimers();
                        units[Unit.actingUnit].setAction((byte) 0);
                        isRecording = false;
                        setBattleStep(1);
                    }
                }
                counter++;
                break;
            default:
                break;
        }

        // The tick rate depends on game state: 4 per frame in state 0, 2 in state 6, and 1
        // otherwise.
        if (gameState == 0) {
            frameTick += 4;
        } else if (gameState == 6) {
            frameTick += 2;
        } else {
            frameTick++;
        }
        updateEffects();
    }

    private void updateBannerScroll() {
        if (battleFlag == 0) {
            // colorIndex can reach colorLevels.length, one past the last index, so readers must
            // bound-check it.
            if (frameTick != 0 && frameTick % 3 == 0 && colorIndex < colorLevels.length) {
                colorIndex++;
            }
            // Every 84 frames difficulty2 steps up. A fade starts at 3 and again at 7. The banner
            // scrolls left only while difficulty2 is at most 3, and stops at the image's right
            // edge.
            if (difficulty2 <= 3) {
                bannerX--;
                if (bannerX <= 240 - GameData.introImages[0].getWidth()) {
                    bannerX = 240 - GameData.introImages[0].getWidth();
                }
                if (frameTick >= 84) {
                    frameTick = 0;
                    colorIndex = 0;
                    difficulty2++;
                    if (difficulty2 == 3) {
                        battleFlag = 1;
                        fadeIn = true;
                    }

                }
            } else if (frameTick >= 84) {
                frameTick = 0;
                colorIndex = 0;
                difficulty2++;
                if (difficulty2 == 7) {
                    battleFlag = 1;
                    fadeIn = true;
                }
            }
        } else {
            if (battleFlag == 2) {
                if (difficulty2 == 3) {
                    difficulty2 = 4;
                    battleFlag = 3;
                } else if (difficulty2 == 7) {
                    // After the second fade both scene images are released and a new game starts,
                    // fading back in from full.
                    GameData.introImages[0] = GameData.introImages[1] = null;

                    startNewGame();
                    battleFlag = 3;
                    dirCount = 255;
                    frameTick = difficulty2 = bannerX = 0;
                    textX = 240;
                }
            }
        }
    }

    public final void updateGameMenu() {
        try {
            // Menu images load once, when counter is 1; counter is then reset to 0. Icon 10 is
            // skipped.
            if (counter == 1) {
                GameData.loadBattleMenu();
                for (int i = 5; i < 16; i++) {
                    if (i != 10) {
                        System.out.println("i==================" + i);
                        GameData.battleImages[i] = GameData.loadImage(GameData.getImagePath(4, "g" + i));
                    }
                }
                // Labels load only when both are still null.
                if (GameData.smallImages[1] == null && GameData.smallImages[2] == null) {
                    GameData.smallImages[1] = GameData.loadImage(GameData.getImagePath(3, "s1"));
                    GameData.smallImages[2] = GameData.loadImage(GameData.getImagePath(3, "deliver"));
                }
                counter = 0;
            }
        } catch (Exception e) {
            System.out.println("game menu update error , ex = " + e);
        }
    }

    private void updateScrollOffset() {
        if (floorRow == 0) {
            // lastIndex 0 allows up scrolling; lastIndex 1 needs floorIndex of at least 5.
            if (floorIndex <= GameData.levelMarks.length - 6) {
                lastIndex = 0;
            }
        } else if (floorRow == 5) {
            if (floorIndex >= 5) {
                lastIndex = 1;
            }
        } else {
            lastIndex = 2;
        }
        if (keyBuffer[1] == 1 || keyBuffer[1] == 50) {
            if (lastIndex == 0) {
                // Offsets are 22 per step for floorListY and 16 for floorBarY. For example, floorIndex
                // 3 gives -66 and 48.
                floorListY = -floorIndex * 22;
                floorBarY = floorIndex * 16;
            }
        } else {
            if (keyBuffer[1] == 2 || keyBuffer[1] == 56) {
                if (lastIndex == 1) {
                    // The lower page counts from step 5, so floorIndex 7 gives -44 and 32.
                    floorListY = -(floorIndex - 5) * 22;
                    floorBarY = (floorIndex - 5) * 16;
                }
            }
        }
    }






    static boolean ready;


    static int animSpeed;
    static int fadeState;
    static int pendingKey;

    static int sceneId;
    static int selection;
    static long lastTick;
    static int menuOffset;
    static byte modeFlag;
    static int stageIndex;
    static int[] scoreValues;

    // Slides the title text, then the banner image, into place.
    private void updateIntro() {
        int slideWidth;
        if (battleFlag == 0) {

            switch (fadeState) {
                case 0:
                case 2:
                    textX -= 3;
                    // In phase 0 the title text scrolls left until it is fully off screen, i.e.
                    // its length in characters times the width of one wide glyph. In phase 2 it
                    // stops at x = 10.
                    if (textX <= (fadeState == 0 ? -textTable[10][0].length() * smallFont.stringWidth("汪") : 10)) {
                        textX = fadeState == 0 ?
                                240 :
                                10;
                        // The phases run 0 (text out), 1 (banner in), 2 (text in), 3 (done). Phase
                        // 0 restarts the text at the right edge (240) for phase 2.
                        fadeState = fadeState == 0 ? 1 : 3;

                        // Reaching phase 3 ends the intro: battleFlag 1 together with fadeIn
                        // starts the fade-out.
                        if (fadeState == 3) {
                            battleFlag = 1;
                            fadeIn = true;
                        }
                    }
                    break;

                case 1:
                    bannerX -= 3;
                    // The banner stops flush with the right edge of a 240-pixel screen. For
                    // example, a 100-pixel banner settles at x = 140.
                    slideWidth = 240 - GameData.winImage.getWidth();
                    if (bannerX <= slideWidth) {
                        bannerX =slideWidth;
                        fadeState = 2;
                    }
                    break;
            }
            return;
        }
        // After the intro, the banner image and title strings are dropped and a collection is
        // requested, so their memory is freed before the next screen loads.
        if (battleFlag == 2 && fadeState == 3) {
            screenState = 0;
            changeState(3);
            elapsed = 0;
            fadeState = 2;
            GameData.winImage = null;
            textTable = null;
            System.gc();
        }
    }

    /**
     * This is the per-frame world step. Any exception is caught and printed, so one bad frame does
     * not stop the game loop.
     */
    static final void updateWorld() {
        try {

        // Only phase 0 moves the hero, NPCs and monsters. Markers, timers and event checks still
        // run in other phases.
        if (phase == 0) {
            if (hero != null) {
                hero.tick2();
            }
            updateNpcs();
            // On screens 12 and 13 the monster tables are not ticked. Screen 12 runs the hero's
            // chase step below instead.
            if (screenState != 13 && screenState != 12) {
                for(int i=0; i<actorTable[0].length; i++) {
                    if(actorTable[0][i].visible) {
                        if(screenState == 10)
                            actorTable[0][i].frameUpdate();
                        else
                            actorTable[0][i].frameUpdate();
                    }
                    if(actorTable[1][i].visible) {
                        actorTable[1][i].frameUpdate();
                    }
                }
            }
        }
        collectActorTopTiles();
        if (screenState == 12)
            hero.updateChase();
        // A pending eventId is consumed once. It is reset to -1 after its map loads, so the event
        // does not retrigger every frame.
        if (phase == 0)
            if (eventId != -1) {
                startDialog(eventId);
                pushScreen(6);
                eventId = -1;
            }

        if ( eventFlags2[14]  == 2 && activeEvent == 14 )
        {
            activeEvent = 16 ;
            enterStage(9);
        }
        if (battleFlag == 2 && GameData.stageId == 62) {
            pushScreen(4);
            battleFlag = 3;
        }

        if (GameData.stageId == 58) {
            // The entry on map 58 fires once. doneFlags[5] changes from -1 to 1, and it is skipped
            // while GameData.threadRunning is set.
            if (TrapEntity.doneFlags[5] == -1 && !GameData.threadRunning) {
                startDialog(252);
                pushScreen(6);
                TrapEntity.doneFlags[5] = 1;
            }
        }
        if (TrapEntity.cooldown > 0)
            TrapEntity.cooldown--;
        // mapEnergy grows by 1 every fourth frame and stops once it passes 360.
        if (mapEnergy <= 360)
            if (frameTick % 4 == 0)
                mapEnergy++;
        addPlayTime();
        updateTimer();

        } catch (Exception e) {
            System.out.println(" game word update er : " + e);
        }
    }

    final void advanceFade() {
        // The fade accelerates: the step grows by 5 each frame unless frozen. With the default
        // step 5, cursorIndex goes 5, 15, 30, 50 and so on until it reaches 200.
        cursorIndex += animSpeed;
        if (!GameData.threadRunning)
            animSpeed += 5;
        if (cursorIndex >= 200) {
            cursorIndex = 200;
            // At full fade the frame is painted and held for 500 ms before the pending state is
            // applied. Then the step resets to 5 and the fade restarts from 0.
            if (!GameData.threadRunning) {
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException exp) {
                    exp.printStackTrace();
                }
                changeState(pendingState);
                if (battleFlag == 2)
                    battleFlag = 3;
                cursorIndex = 0;
                animSpeed = 5;
                if(screenState != 10) Monster.scriptId = -1;
            }
            else
                cursorIndex -= animSpeed;
        }
    }

    public final void tickIdle() {
        counter++;
        // After more than 30 ticks, state 1 is entered and the first two cached resources are
        // released.
        if (counter > 30) {
            changeState(1);
            counter = 0;
            GameData.introImages[0] = null;
            GameData.introImages[1] = null;
        }
    }

    // Alternates the view offsets to shake the screen.
    static final void updateShake() {
        // Each shake frame adds the offset, then flips its sign. This moves the view back and
        // forth by the same amount for shakeFramesX (X) or shakeFramesY (Y) frames.
        if (shakeFramesX > 0) {
            GameData.scrollX += shakeStepX;
            shakeStepX = -shakeStepX;
            shakeFramesX--;
        }
        if (shakeFramesY > 0) {
            GameData.scrollY += shakeStepY;
            shakeStepY = -shakeStepY;
            shakeFramesY--;
        }
    }


    static final void collectActorTopTiles() {
        // Only the first sortCount rows of gridValues are live. Column 0 selects hero (1), or
        // actorTable row 0 (2) or row 1 (3); column 1 is the actor index.
        for(int i=0; i<sortCount; i++) {
            switch (gridValues[i][0]) {
                case 1:
                    GameData.collectTopTiles(hero.posX - 8, hero.posY - 26, hero.posX + 8, hero.posY);
                    break;
                case 2:
                    GameData.collectTopTiles(actorTable[0][gridValues[i][1]].posX
                                              - 8,
                              actorTable[0][gridValues[i][1]].posY
                              - 16, actorTable[0][gridValues[i][1]].posX + 8,
                              actorTable[0][gridValues[i][1]].posY);
                    break;
                case 3:
                    GameData.collectTopTiles(actorTable[1][gridValues[i][1]].posX
                                              - 8,
                              actorTable[1][gridValues[i][1]].posY
                              - 16, actorTable[1][gridValues[i][1]].posX + 8,
                              actorTable[1][gridValues[i][1]].posY);
                    break;
                default:
                    break;
            }
        }
    }

    public final void checkShopItemLevel() {
        // The kind value in column 0 of shopData decides the result. Below 10 and 41 to 69 need no
        // level (levelOk is set); 10 to 40, 78 to 92 and above 92 go to checkLevel with column 4.
        if (GameData.cursor < GameData.shopStock[shopList].length) {
            byte itemId =  GameData.shopStock[shopList][GameData.cursor];
            if (GameData.shopData[itemId][0] < 10) {
                levelOk = true;
                return;
            }
            if (GameData.shopData[itemId][0] < 26) {
                checkLevel(GameData.shopData[itemId][4]);
                return;
            }
            if (GameData.shopData[itemId][0] < 41) {
                checkLevel(GameData.shopData[itemId][4]);
                return;
            }
            if (GameData.shopData[itemId][0] < 70) {
                levelOk = true;
                return;
            }
            if (GameData.shopData[itemId][0] > 77
                && GameData.shopData[itemId][0] < 93) {
                checkLevel(GameData.shopData[itemId][4]);
                return;
            }
            if (GameData.shopData[itemId][0] > 92)
                checkLevel(GameData.shopData[itemId][4]);
        }
    }

    static final void updateTimer() {
        // The countdown drops one second every 17 frames while busy. When it reaches 0, screen 5
        // is pushed with 4 queued as the next screen.
        if (busy && blinkCounter++ >= 16) {
            blinkCounter = 0;
            elapsedSeconds--;
        }
        if (elapsedSeconds <= 0) {
            pushScreen(5);
            nextScreen = 4;
        }
    }

    static final void updateNpcs() {
        if(screenState != 10 && screenState != 11) {
            if(npcSprites != null) {
                for(int i=0; i<npcSprites.length; i++) {
                    if(npcSprites[i] != null && npcSprites[i].visible) {
                        npcSprites[i].update4();
                    }
                }
            }
        }
    }

    /**
     * Applies the stat change of swapping item srcB for srcA on units[slot]. A value of -1 means
     * no item on that side. For type 4, attack and defense take a tenth: a stat of 30 gives 3.
     */
    static final void applyItemEffect(int effectType, int srcA, int srcB, int slot) {
        switch (effectType) {
            case 4:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].startHp += (GameData.shopData[srcA][7] - GameData.shopData[srcB][7]) * 100 / 100;
                        units[slot].altY += GameData.shopData[srcA][8] - GameData.shopData[srcB][8];
                        units[slot].attackPower += (GameData.shopData[srcA][6] - GameData.shopData[srcB][6]) * 10 / 100;
                        units[slot].defense += (GameData.shopData[srcA][5] - GameData.shopData[srcB][5]) * 10 / 100;
                    } else {
                        units[slot].startHp += GameData.shopData[srcA][7] * 100 / 100;
                        units[slot].altY += GameData.shopData[srcA][8] * 100 / 100;
                        units[slot].attackPower += GameData.shopData[srcA][6] * 10 / 100;
                        units[slot].defense += GameData.shopData[srcA][5] * 10 / 100;
                    }
                    return;
                }
                // Here srcA is -1, so srcB is removed. srcB must then not be -1 as well, or the
                // shopData lookup fails.
                units[slot].startHp -= (GameData.shopData[srcB][7] * 100) / 100;
                units[slot].altY -= GameData.shopData[srcB][8];
                units[slot].attackPower -= (GameData.shopData[srcB][6] * 10) / 100;
                units[slot].defense -= (GameData.shopData[srcB][5] * 10) / 100;
                return;
            case 5:
            case 6:
            case 7:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].defense += (GameData.shopData[srcA][5] - GameData.shopData[srcB][5]);
                    } else {
                        units[slot].defense += GameData.shopData[srcA][5];
                    }
                    return;
                }
                units[slot].defense -= GameData.shopData[srcB][5];
                return;

            case 8:
            case 9:
            case 10:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].attackPower += (GameData.shopData[srcA][5] - GameData.shopData[srcB][5]);
                    } else {
                        units[slot].attackPower += GameData.shopData[srcA][5];
                    }
                    return;
                }
                units[slot].attackPower -= GameData.shopData[srcB][5];
                return;
        }
    }

    final boolean isBlockingState(int state) {
        switch (state) {
            case 0:
            case 8:
                return true;
            default:
                return false;
        }
    }

    static final int findHitMonster(int[] box, int kind) {
        // Returns the first visible actor not in state 2 that overlaps box. Actors checked before
        // it that miss have engaged cleared; actors after it are left unchanged.
        for (int i=0; i<actorTable[kind].length; i++) {
            if(actorTable[kind][i].visible && actorTable[kind][i].state != 2) {
                if(actorTable[kind][i].overlaps(box)) {
                    return i;
                } else {
                    actorTable[kind][i].engaged = false;
                }
            }
        }
        return -1;
    }

}
