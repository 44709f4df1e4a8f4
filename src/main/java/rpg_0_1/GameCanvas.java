package rpg_0_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas implements Runnable {
	String[] helpLines2;
	static int[] keyBuffer;
	public static String[] textTable;
	public static final byte[][] dropTable;
	public static final short[][] levelTable;
	public static final short[][] rewardTable;
	public static final byte[][] stageFlags;
	static int levelIndex;
	static byte[] scriptActions;
	static int[][] markers;
	static int keyPressed;
	static int lastKey;
	static Effect[] sprites;
	static boolean scriptPending;
	static int scriptIndex;
	static boolean paused;
	static int previousState;
	static int questId;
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
	static boolean blocked;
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
	static int bonusPoints;
	static int bonusCount;
	static int bonusStep;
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
	static int mapHeight;
	Thread gameThread = new Thread(this);
	String appKey;
	static GameData battleHandler;
	static int encounterRate;
	static int attackCount;
	static int elapsedSeconds;
	static TrapEntity[] npcSprites;
	static int keepRate;
	static int mpPool;
	static int coinReserve;
	static int currentEvent;
	static GameInfo gameInfo;
	static Monster[][] actorTable;
	static int defBonus;
	static int atkBonus;

	static {
		smallFont.getHeight();
		cardData = new byte[][]{{44, 2, 52, 4, 55, 3}, {42, 3, 45, 5, 60, 2}, {53, 2, 69, 6, 48, 4}, {54, 5, 67, 4, 49, 3},
				{56, 4, 63, 5, 41, 2}, {59, 3, 47, 5, 62, 4}, {64, 5, 70, 5, 46, 3}, {66, 2, 57, 5, 65, 4},
				{43, 5, 58, 5, 61, 5}};
		keyBuffer = new int[4];
		units = new Unit[3];
		actorTable = new Monster[2][15];
		sprites = new Effect[3];
		heroSlots = new Projectile[6];
		effectSprites = new Projectile[6];
		npcSprites = null;
		markers = new int[35][3];
		itemSlots = new int[40];
		heroOrder = new byte[3];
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
		scrollLimit = 480;
		textOffset = 0;
		menuTop = 0;
		scriptIndex = 0;
		// Battle actions played back one by one by runScript()
		scriptActions = new byte[]{2, 9, 2, 9, 2, 2, 2, 11, 9, 2, 11, 2, 2, 11, 2, 2};
		elementNames = new String[]{"\u706b\u9e1f\u51b2\u51fb", "\u5730\u72f1\u70c8\u706b", "\u7bad\u96e8\u91cd\u91cd"};
		heroPositions = new int[]{205, 235, 212, 205, 212, 265};
		shopItems = new int[10];
		stageCleared = new byte[15];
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
		messageLog = new String[20];
		logIndex = -1;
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
		choiceIndex = -1;
		mapSea = false;
		mapTool = false;
		mapFly = false;
		mapSky = false;
		mapRope = false;
		mapEscape = false;
		difficulty = 1;
		cheatCode = 0;
		int[] colors = {16777215, 16711680, 65280, 255};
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
		Globals.canvas = this;
		changeState(0);
		gameThread.start();
		clear();
		setFullScreenMode(true);
	}

	static final void showEffectAt(int px, int py, int kind) {
		showEffect(px - 10, py - 45, kind, true);
	}

	public static final void clear() {
		gameInfo = new GameInfo();
		battleHandler = new GameData();
		for (int i = 0; i < units.length; i++) {
			units[i] = new Unit();
			units[i].active = false;
		}
		for (int i = 0; i < heroSlots.length; i++) {
			heroSlots[i] = new Projectile();
		}
		for (int i = 0; i < effectSprites.length; i++) {
			effectSprites[i] = new Projectile();
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Effect();
		}
		GameInfo.clearTables();
		GameData.drawPhase = 0;
	}

	// Plays the next scripted battle action once one is pending.
	static final void runScript() {
		if (scriptPending) {
			switch (battleStep) {
				case 0:
					if (scriptIndex < scriptActions.length) {
						int lastTarget = units[Unit.current].lastTarget;
						switch (scriptActions[scriptIndex]) {
							case 2:
								Unit.action = 2;
								if (lastTarget == -1) {
									GameData.target = GameData.targets[0];
								} else if (!isValidTarget(lastTarget)) {
									GameData.target = GameData.targets[0];
								} else {
									GameData.target = lastTarget;
								}
								startAttack();
								break;
							case 9:
								Unit.action = 9;
								if (lastTarget == -1) {
									GameData.target = GameData.targets[0];
								} else if (!isValidTarget(lastTarget)) {
									GameData.target = GameData.targets[0];
								} else {
									GameData.target = lastTarget;
								}
								if (Unit.current == 0) {
									if (units[0].anger >= 100) {
										startAttack();
										break;
									}
									System.out.println(new StringBuffer().append("player[0].anger = ").append(units[0].anger)
											.toString());
									battleStep = 10;
									break;
								}
								if (Unit.current == 1) {
									if (units[1].anger >= 100) {
										startAttack();
										break;
									}
									System.out.println(new StringBuffer().append("player[1].anger = ").append(units[1].anger)
											.toString());
									battleStep = 10;
									break;
								}
								if (units[2].anger >= 100) {
									skillCaster = 2;
									GameData.caster = 2;
									GameData.selecting = true;
									skillActive = true;
									units[2].setAction((byte) 9);
									setBattleStep(1);
									break;
								}
								System.out.println(new StringBuffer().append("player[2].anger = ").append(units[2].anger)
										.toString());
								battleStep = 10;
								break;
							case 11:
								Unit.action = 11;
								itemTimer = 30;
								if (lastTarget == -1) {
									GameData.target = GameData.targets[0];
								} else if (!isValidTarget(lastTarget)) {
									GameData.target = GameData.targets[0];
								} else {
									GameData.target = lastTarget;
								}
								GameData.itemTarget = GameData.pickTarget(4, units[Unit.current].position);
								startItemUse();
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
		gameInfo.setup(left, top, width, height);
		screenState = 12;
		gameState = 4;
	}

	// Puts the selected bag item into the current hero's slot; the item it replaces goes back into the bag.
	final void swapEquipment() {
		int[] item = GameInfo.items[itemSlots[bagCursor]];
		byte oldItem = GameInfo.equipment[teamCursor][equipSlot];
		GameInfo.equipment[teamCursor][equipSlot] = (byte) item[0];
		byte[] savedStats = new byte[11];
		if (oldItem != -1) {
			System.arraycopy(GameInfo.equipment[teamCursor], 5, savedStats, 0, 11);
		}
		for (int i = 5; i < 16; i++) {
			GameInfo.equipment[teamCursor][i] = (byte) item[i];
		}
		applyEquipment(item[1], item[0], oldItem, teamCursor);
		GameInfo.removeItem(itemSlots[bagCursor], item[1]);
		if (oldItem != -1) {
			GameInfo.addItem(oldItem, GameData.itemDefs[oldItem][1], GameData.itemDefs[oldItem][2],
					GameData.itemDefs[oldItem][GameData.itemDefs[oldItem].length - 1], false, itemSlots[bagCursor]);
			for (int i = 0; i < savedStats.length; i++) {
				GameInfo.items[itemSlots[bagCursor]][5 + i] = savedStats[i];
			}
		} else {
			for (int i = 0; i < 11; i++) {
				GameInfo.items[itemSlots[bagCursor]][5 + i] = -1;
			}
			itemSlots[bagCursor] = -1;
		}
		equipState = 2;
	}

	public static final void setBattleStep(int step) {
		battleStep = step;
		GameData.onBattleStep(step);
	}

	public static final void setSubState(int page) {
		menuPage = page;
	}

	public static final void pushScreen(int screen) {
		questId = screenState;
		screenState = screen;
		GameData.onScreenChange(screen);
	}

	public static final void changeState(int state) {
		if (gameState == 7) {
			GameData.onStateChange(state);
			enterState(state);
			return;
		}
		previousState = gameState;
		switch (state) {
			case 0:
			case 1:
			case 3:
			case 6:
			case 8:
				enterState(state);
				return;
			case 4:
			case 5:
			case 9:
				// these states are entered through state 7 first
				pendingState = state;
				gameState = 7;
				transitionStep = -1;
				if (!GameData.locked) {
					battleHandler.prepareState(state);
				}
				break;
			default:
				break;
		}
	}

	public final static void hasCoins(int amount) {
		if (units[0].coins >= amount) {
			blocked = true;
			return;
		}
		blocked = false;
	}
}
