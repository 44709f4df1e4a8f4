package rpg_0_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static final short[][] spriteTable;
    static int[][] gridValues;
    static boolean actionPending;
    static int cooldown;
    static int cursorIndex;
    static final byte[] charWidths;
    static int dialogIndex;
    static int maxEquipIndex;
    static int cursorMax;
    static boolean isEnding;
    static int dirCount;
    static int frameTick;
    static int actionCounter;
    static int heroIndex;
    static int counter;
    static int elapsed;
    static int textX;
    static int selectedSlot;
    static int phase;
    static boolean isDebug;
    static byte difficulty;
    static int curChild;
    static byte battleFlag;
    static int gameState;
    static final Font smallFont = Font.getFont(0, 0, 8);
    static final Font largeFont = Font.getFont(64, 1, 16);
    static int animStep;
    static int nextChild;
    String[] helpTexts;
    static final short[][] battleLayout;
    static int battleState;
    static int hintIndex;
    static int nextScreen;
    static int screenState;
    static int animIndex;
    static int bannerX;
    static Unit[] units;
    static int dialogIndex2;
    static int shopMode;
    static boolean isRecording;
    static int difficulty2;
    static String[][] textTable;
    static int blinkFrame;
    static int chestCount;
    static Chaser hero;
    static Monster[][] actorTable;
    static int effectCount;

    /**
     * Shop modes 2, 7 and 9 draw the level bar and sell buttons, and mode 8 draws only the
     * buy/sell choice. Every other mode draws the gold panel first and then branches again on the
     * same shopMode.
     */
    final void drawScene(Graphics g) {
        switch (shopMode) {
            case 2:
            case 7:
            case 9:
                paintLevelBar(g);
                drawSellButtons(g);
                return;
            case 8:
                drawShadowText(g, "购买", 120, 140, GameData.menuCursor == 0 ? 16777215 : 7709935, 17);
                drawShadowText(g, "出售", 120, 180, GameData.menuCursor == 1 ? 16777215 : 7709935, 17);
                return;
            default:
                g.setClip(0, 0, 240, 320);
                g.drawImage(GameData.images[6], 14, 185, 20);
                g.setColor(569520);
                g.fillRect(17, 208, 143, 20);
                String gold_val = "" + GameData.gold;
                drawShadowText(g, gold_val, 173, 186, 16776960, 17);
                switch (shopMode) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        g.setClip(0, 0, 240, 320);
                        drawOptionRows(g, 16, 47, 95, 30, 10, true, GameData.menuCursor, false);
                        drawOptions(g, dialogIndex2, true);
                        g.setClip(0, 0, 240, 320);
                        // The cursor can sit past the end of the current item list. In that case
                        // no price, icon or description is drawn, so itemLists[dialogIndex2] is
                        // never indexed out of range.
                        if (GameData.menuCursor < GameData.itemLists[dialogIndex2].length) {
                            short[] item = GameData.itemData[GameData.itemLists[dialogIndex2][GameData.menuCursor]];
                            drawShadowText(g, item[3] + "", 60, 187, 16314520, 20);
                            drawFramedPanel2(g, 2, 28, 230);
                            GameData.drawIcon(g, 20, 210, 16, 16, item[2] - 1, GameData.iconSheets[0]);
                            // Descriptions sit in the upper half of glyphs, so item[0] is an
                            // offset from the midpoint. For example, with 40 entries the text for
                            // item[0] = 3 is glyphs[20 + 3].
                            drawWrappedText(g, GameData.glyphs[(GameData.glyphs.length + 1) / 2 + item[0]], 30, 234, 10, 20);
                        }
                        drawShopFooter(g);
                        return;
                    case 4: // 包裹已满
                        drawFramedPanel2(g, 1, 28, 298);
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
        String[] lines = splitLines(helpTexts[index]);
        for (int i = 0; i < lines.length; i++) {
            drawWrappedText(g, lines[i], 20, 48 + i * 20, 12, 20);
        }
        // Help always reports three pages, so helpTexts is expected to have three entries, with
        // index running from 0 to 2.
        drawShadowText(g, (index + 1) + " / 3", 120, 290, 16314520, 17);
    }

    static final void drawMarkers(Graphics g) {
        if (GameData.sceneType == 1) {
            GameData.drawTile(g, 0, 0, 18, 18, GameData.cellX(575), GameData.cellY(145), GameData.sheet);
            GameData.drawTile(g, 36, 0, 18, 18, GameData.cellX(143), GameData.cellY(449), GameData.sheet);
            GameData.drawTile(g, 18, 0, 18, 18, GameData.cellX(607), GameData.cellY(449), GameData.sheet);
        }
        // The assignment refreshes hero.target every frame, even when the test fails. Because &&
        // binds tighter than ||, isBattleActive() alone is enough to show the marker.
        if ((hero.target = hero.findNearestTarget()) != null && resolveCollision(false) && nextScreen != 10 || isBattleActive()) {
            actionCounter++;
            // The icon frame flips on count 5 and back on count 10, so the marker blinks with a
            // 10-frame period.
            if (actionCounter == 5) {
                blinkFrame = 1;
            } else if (actionCounter == 10) {
                blinkFrame = 0;
                actionCounter = 0;
            }
            GameData.drawIcon(g, hero.posX - GameData.cameraX - 6, hero.posY - GameData.cameraY - 40, 15, 14, blinkFrame, GameData.iconSheet);
        }
    }

    private void drawSkipScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // difficulty2 values 0 to 3 index textTable[9] directly. Larger values index it with
        // difficulty2 - 1, and text is drawn only below 7.
        if (difficulty2 <= 3) {
            g.drawImage(GameData.backgrounds[0], bannerX, 40, 20);
            if (battleFlag == 0) {
                drawWrappedText(g, textTable[9][difficulty2], 120, 242, 13, 17);
            }
        } else {
            g.setColor(16777215);
            // The white flash appears only on frames where frameTick is a multiple of 30 or 32.
            if (battleFlag == 0 && (frameTick % 30 == 0 || frameTick % 32 == 0)) {
                g.fillRect(0, 0, 240, 280);
            }
            g.drawImage(GameData.backgrounds[1], 120 - GameData.backgrounds[1].getWidth(), 30, 20);
            GameData.drawFrameBox(g, 120, 30, 76, 125, 0, GameData.backgrounds[1]);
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
        int rowTemp = 0;
        int skipCount = 0;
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
                    GameData.menuCursor = 0;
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
                    GameData.menuCursor = 0;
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
                    GameData.resetBattle();
                    GameData.loadStage();
                    GameData.clearEnemies();
                    animStep = 1;
                    nextScreen = 4;
                    GameData.setupScene(4);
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
                    GameData.resetBattle();
                    GameData.loadStage();
                    animStep = 1;
                    nextScreen = 4;
                    GameData.setupScene(4);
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
                    enterStage2(-1);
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
                    GameData.sceneType = Monster.eventTable[Monster.scriptId][4];
                    animStep = 0;
                    handleKey(4);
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
                    GameData.resetBattle();
                    GameData.clearEnemies();
                    isRecording = false;
                    // effectCount picks which actor in row 1 is made visible again. It must be a
                    // valid index into actorTable[1].
                    actorTable[1][effectCount].visible = true;
                    actorTable[1][effectCount].setAction((byte) 2);
                    pushScreen(1);
                    nextScreen = 4;
                    GameData.setupScene(nextScreen);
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
                    drawExpBar(g);
                    break;
            }
            return;
        }
        if ((battleState == 5 || battleState == 9)) {
            drawLoadingScreen(g);
            drawOutlinedText(g, "准备战斗...", 16777215, 16711680, 120, 90, 17, largeFont);
            return;
        }
        if (Monster.scriptId == 3 || Monster.scriptId == 1) {
            drawExpBar(g);
        } else {
            // -1 means no hint has been picked yet. Once one is chosen it stays the same on later
            // frames until hintIndex is reset to -1.
            if (hintIndex == -1) {
                hintIndex = GameData.randomInt(0, textTable[8].length);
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
            g.drawImage(GameData.backgrounds[0], 120, 160 - (GameData.backgrounds[0].getHeight() >> 1), 17);
        }
    }

    final void drawCharacterList(Graphics g) {
        drawCommandBar(g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameData.panels[2], 35, 53, 20);
        GameData.drawFrameBox(g, 120, 53, 85, 130, 0, GameData.panels[2]);
        switch (Unit.mode2) {
            case 0:
                // Each unit owns eight skill slots in textTable[5] and [6]: unit 0 uses 0 to 7,
                // unit 1 uses 8 to 15, and unit 2 uses 16 to 23. selectedSlot is local to the
                // unit, so it is offset by 8 or 16 below.
                for (int n = 0; n < units[0].skillLevel; n++) {
                    // The slots form two columns 78 px apart and rows 18 px apart. For example,
                    // slot 3 goes at x 44 + 78 = 122, y 65 + 18 = 83.
                    GameData.drawTile(g, 14 * n, 0, 14, 14, 44 + n % 2 * 78, 65 + n / 2 * 18, GameData.icons[6]);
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
                    GameData.drawTile(g, 14 * (n - 8), 14, 14, 14, 44 + (n - 8) % 2 * 78, 65 + (n - 8) / 2 * 18, GameData.icons[6]);
                    g.setClip(0, 0, 240, 320);
                    if (n != selectedSlot + 8)
                        g.setColor(6710886);
                    else
                        g.setColor(65535);
                    g.drawString(textTable[5][n], 64 + (n - 8) % 2 * 78, 63 + (n - 8) / 2 * 18, 20);
                }
                g.setColor(9998456);
                g.setClip(38, 153, 160, 24);
                g.drawString(textTable[6][selectedSlot + 8], textX, 158, 20);
                if (textX > -smallFont.stringWidth("好") * textTable[6][selectedSlot + 8].length() + 30)
                    --textX;
                else
                    textX = 160;
                break;
            case 2:
                for (int n = 16; n < 16 + units[2].skillLevel; ++n) {
                    GameData.drawTile(g, 14 * (n - 16), 28, 14, 14, 44 + (n - 16) % 2 * 78, 65 + (n - 16) / 2 * 18, GameData.icons[6]);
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
        GameData.drawTile(g, animIndex * 16, 0, 16, 16, 43 + selectedSlot % 2 * 78, 64 + selectedSlot / 2 * 18, GameData.icons[7]);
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
                g.drawImage(GameData.bgImages[0], 0, 0, 20);
                g.setClip(0, 0, 240, 320);
                while (n < 2) {
                    g.setColor(12640373);
                    // The three coloured lines and two black lines form a striped bar on each side
                    // of the highlighted row. The left bar starts at x 0 and the right at x 162,
                    // and both follow menuCursor in 20 px steps.
                    g.drawLine(162 * n, 106 + GameData.menuCursor * 20 + 3 + 30, 75 + 165 * n, 106 + GameData.menuCursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 108 + GameData.menuCursor * 20 + 3 + 30, 75 + 165 * n, 108 + GameData.menuCursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 110 + GameData.menuCursor * 20 + 3 + 30, 75 + 165 * n, 110 + GameData.menuCursor * 20 + 3 + 30);
                    g.setColor(0);
                    g.drawLine(162 * n, 107 + GameData.menuCursor * 20 + 3 + 30, 75 + 165 * n, 107 + GameData.menuCursor * 20 + 3 + 30);
                    g.drawLine(162 * n, 109 + GameData.menuCursor * 20 + 3 + 30, 75 + 165 * n, 109 + GameData.menuCursor * 20 + 3 + 30);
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
                g.drawString(menuItems[GameData.menuCursor], 120, 103 + GameData.menuCursor * 20 + 30, 17);
                break;
            }
            case 3:
                drawFramedPanel(g, 20, 34, 1);
                drawArrowIcon(g, 65, GameData.menuCursor == 0 ? 85 : 126);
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
                drawPagedText(g, GameData.menuCursor);
                drawShadowText(g, "返回", 200, 295, 12640373, 20);
                break;
            case 2: {
                // save slot times as hours, minutes, seconds
                timeParts = new int[3];
                g.drawImage(GameData.bgImages[0], 0, 0, 20);
                // timeRecords holds a pair for each of four slots: index 2i is a flag (1 means
                // saved) and 2i+1 is the play time in seconds.
                for (int i = 0; i < 4; i++) {
                    // The seconds are split into hours, minutes and seconds. For example, 3725
                    // gives 1, 2 and 5, shown as 01:02:05 with zero padding.
                    timeParts[0] = GameData.timeRecords[i * 2 + 1] / 3600;
                    timeParts[1] = (GameData.timeRecords[i * 2 + 1] - timeParts[0] * 3600) / 60;
                    timeParts[2] = GameData.timeRecords[i * 2 + 1] - timeParts[0] * 3600 - timeParts[1] * 60;
                    if (GameData.menuCursor == i) {
                        g.setColor(2702402);
                        g.fillRect(0, 136 + GameData.menuCursor * 20, 240, 20);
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
                if (cursorMax == 1) {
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
}
