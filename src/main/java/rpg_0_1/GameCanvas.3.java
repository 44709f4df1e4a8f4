package rpg_0_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Drawing routines for the equipment, bag, item, main-menu and battle screens.
public final class GameCanvas extends Canvas implements Runnable {
    public static final short[][] clipRects;
    static int tickCount;
    static int[][] gridValues;
    static int gridCount;
    static int levelNo;
    static Actor[] sprites;
    static boolean isDebug;
    static int dialogIndex;
    static boolean dialogOpen;
    static int questStep;
    static int questId;
    static boolean isBusy;
    static int damageValue;
    static boolean isLoading;
    static boolean isPaused;
    int drawPhase;
    static int comboCount;
    static boolean hasSave;
    static int mapIndex;
    static int frameTick;
    static int battleTimer;
    static boolean inputLocked;
    static int counter;
    static int actionState;
    static boolean showHint;
    static boolean needsRedraw;
    static int bagOffset;
    static int cooldown;
    static int selectedSlot;
    static int phase;
    static Projectile[] effectSprites;
    static long lastTime;
    static int currentEvent;
    static int mapHeight;
    static byte difficulty;
    static int maxEquipIndex;
    static int[] frameBuffer;
    static byte battleFlag;
    static byte[] bufferBytes;
    static int encounterRate;
    static int gameState;
    static boolean encounterFlag;
    static final Font smallFont = Font.getFont(0, 0, 8);
    static int[] itemSlots;
    static int actionCursor;
    static int screenState;
    static int cursorIndex;
    static boolean isFullMap;
    static int nextScreen;
    int[] buttonCosts;
    String[][] choiceLabels;
    String[] priceLabels;
    static int choiceIndex;
    static Unit[] units;
    static boolean hasSave2;
    static boolean canContinue;
    static boolean isLocked;
    static boolean hasBonus;
    static String[][] textTable;
    static int blinkCounter;
    static int defBonus;
    static int bagCount;

    final void drawEquipPanel(Graphics g, boolean drawUnlockMarker, boolean drawLevel) {
        String[] emptyLabels = new String[]{"\u6b66\u5668\u672a\u88c5\u5907", "\u5934\u90e8\u672a\u88c5\u5907", "\u8eab\u4f53\u672a\u88c5\u5907", "\u8db3\u90e8\u672a\u88c5\u5907", "\u9970\u54c1\u672a\u88c5\u5907"};
        g.setClip(0, 0, 240, 320);
        drawScrollBar(g, 15, 52, 150, 30, 5, drawLevel, actionCursor, true);
        for (int i = 0; i < 5; i++) {
            // A value of -1 in the slot table means nothing is equipped in that slot, so the
            // matching "not equipped" label is shown instead.
            if (Chaser.tileFlags[selectedSlot][i] != (byte) -1) {
                byte id = Chaser.tileFlags[selectedSlot][i];
                // Icon indices in itemData are stored 1-based, so 1 is subtracted before drawing.
                GameData.drawIcon(g, 29, 40 + (i * 30), 16, 16, GameData.itemData[id][2] - 1, GameData.itemIcons[0]);
                drawShadowText(g, GameData.itemNames[GameData.itemData[id][0]], 54, 45 + (i * 30), (drawLevel && i == actionCursor) ? 16777215 : 7709935, 20);
            } else {
                drawShadowText(g, emptyLabels[i], 54, 42 + (i * 30), (drawLevel && i == actionCursor) ? 16777215 : 7709935, 20);
            }
        }
        // For mapHeight 1 or 5, only the selected unit's portrait and marker are drawn, and the
        // method returns before the loop over all units.
        if (mapHeight == 1 || mapHeight == 5) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameData.uiImages[4], 167, 46 + (selectedSlot * 50), 20);
            // The portrait strip holds three frames side by side. Each unit's frame is one third
            // of the image width, starting at unit * width / 3.
            GameData.drawPanelFrame(g, selectedSlot * GameData.uiImages[16].getWidth() / 3, 0, GameData.uiImages[16].getWidth() / 3, GameData.uiImages[16].getHeight(), 172, 51 + (selectedSlot * 50), GameData.uiImages[16]);
            return;
        }
        for (int unit = 0; unit < units.length; unit++) {
            GameData.drawPanelFrame(g, 3, 3, 56, 49, 170, 49 + (unit * 50), GameData.uiImages[4]);
            if (drawUnlockMarker && unit == selectedSlot) {
                g.setClip(0, 0, 240, 320);
                // Pages of seven: offset 0–6 shows entries 0–6, offset 7–13 shows entries 7–13,
                // and so on up to 34. Any offset of 35 or more falls to the last page.
                g.drawImage(GameData.uiImages[4], 167, 46 + (selectedSlot * 50), 20);
            }
            GameData.drawPanelFrame(g, unit * GameData.uiImages[16].getWidth() / 3, 0, GameData.uiImages[16].getWidth() / 3, GameData.uiImages[16].getHeight(), 172, 51 + (unit * 50), GameData.uiImages[16]);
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
                    drawShadowText(graphics, GameData.itemNames[Chaser.actorSlots[itemSlots[i]][0]], 31, 38 + ((i - start) * 30), i == itemIdx ? 16777215 : 7709935, 20);
                }
                // Only the entry under the cursor gets its equipment details drawn.
                if (itemIdx == i && itemSlots[i] != -1) {
                    drawEquipDetails(graphics, Chaser.actorSlots[itemSlots[i]][1], itemSlots[i]);
                }
            }
        }
    }

    // Shows the bag in pages of seven entries, picking the page that holds the cursor.
    static final void drawItemDetail(Graphics g, int offset) {
        int a = 0;
        int b = 0;
        g.setClip(0, 0, 240, 320);
        drawScrollBar(g, 15, 47, 105, 30, 7, true, offset, false);
        g.drawImage(GameData.uiImages[14], 175, 40, 17);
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
        short[] tilesetSize = new short[]{(short) 0, (short) 0, (short) 85, (short) 78};
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(2105376);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(GameData.backdrop, 0, 0, 20);
        GameData.drawTileset(graphics, tilesetSize, 155, 0, 1, GameData.backdrop);
        GameData.drawTileset(graphics, tilesetSize, 0, 242, 2, GameData.backdrop);
        GameData.drawTileset(graphics, tilesetSize, 155, 242, 3, GameData.backdrop);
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
        if (encounterRate == 0) {
            g.drawString("\u987a\u5229\u9003\u8131\uff01", 120, 104, 17);
        } else {
            g.drawString("\u9003\u8dd1\u5931\u8d25\uff01", 120, 104, 17);
        }
    }

    final void drawSprites(Graphics g) {
        // Builds gridValues and gridCount, which set the paint order for this frame. Each entry
        // pairs a kind (1 for a unit, 2 for a sprite) with its index. Any other kind is skipped.
        collectVisibleItems();
        for (int i = 0; i < gridCount; i++) {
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
            if (GameData.panelImages[3] != null) {
                g.drawImage(GameData.panelImages[3], 0, 18, 20);
                GameData.drawTiled(g, 120, 18, 120, 264, 0, GameData.panelImages[3]);
            }
        } else if (Unit.battleState != 9 || Unit.mode2 == 2) {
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
            GameData.drawPanelFrame(g, slot * 18, 0, 18, 26, (slot * 79) + (slot << 1) + 7, 290, GameData.hudIcons[1]);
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
        int a = 0;
        try {
            drawCommandBar(g);
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameData.hudImages[2], 35, 53, 20);
            GameData.drawTiled(g, 120, 53, 85, 130, 0, GameData.hudImages[2]);
            // Nothing beyond the command bar and the panel is drawn until there is an equipped
            // index and the icon and item tables are loaded.
            if (!(maxEquipIndex == -1 || GameData.fightIcons == null || GameData.itemData == null)) {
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
                        if (bufferBytes[b] != (byte) -1) {
                            if (b == selectedSlot) {
                                g.setColor(16120515);
                            } else {
                                g.setColor(11971479);
                            }
                            GameData.drawIcon(g, 49, (b * 20) + 65, 10, 16, Chaser.effectSlots[bufferBytes[b]][2] - 1, GameData.heroImages[2]);
                            g.setClip(0, 0, 240, 320);
                            g.drawString(GameData.itemNames[Chaser.effectSlots[bufferBytes[b]][0]], 63, ((b * 20) + 65) - 1, 20);
                            g.drawString(new StringBuffer().append(" * ").append(Chaser.effectSlots[bufferBytes[b]][4]).toString(), 144, (b * 20) + 65, 20);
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
                        if (bufferBytes[b] != (byte) -1) {
                            if (b == selectedSlot) {
                                g.setColor(16120515);
                            } else {
                                g.setColor(11971479);
                            }
                            GameData.drawIcon(g, 49, ((b - 4) * 20) + 65, 10, 16, Chaser.effectSlots[bufferBytes[b]][2] - 1, GameData.heroImages[2]);
                            g.setClip(0, 0, 240, 320);
                            g.drawString(GameData.itemNames[Chaser.effectSlots[bufferBytes[b]][0]], 80, ((b - 4) * 20) + 65, 20);
                            g.drawString(new StringBuffer().append("* ").append(Chaser.effectSlots[bufferBytes[b]][4]).toString(), 140, ((b - 4) * 20) + 65, 20);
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
                g.drawString(GameData.itemNames[Chaser.effectSlots[bufferBytes[selectedSlot]][3]], cooldown + 20, 158, 20);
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
            int mask = 0;
            for (int i = 0; i < 6; i++) {
                if (GameData.menuCursor == i) {
                    GameData.drawIcon(g, 36 + (i * 28), 26, 26, 26, 0, GameData.hudImages[1]);
                } else {
                    GameData.drawIcon(g, 36 + (i * 28), 26, 26, 26, 1, GameData.hudImages[1]);
                }
                GameData.drawIcon(g, 39 + (i * 28), 30, 20, 20, i, GameData.hudIcons[4]);
            }
            if (phase == 0) {
                GameData.drawIcon(g, 36 + (GameData.menuCursor * 28), 56, 27, 13, GameData.menuCursor, GameData.hudIcons[3]);
            }
        }
        // The cursor's x comes from units[Unit.mode2], but its height term comes from
        // units[GameData.activeUnit].
        GameData.drawTiled(g, (units[Unit.mode2].posX - units[Unit.mode2].width) - 8 - GameData.offsetX, ((units[Unit.mode2].posY - units[GameData.activeUnit].height) + 15) - GameData.offsetY, 16, 16, 0, GameData.cursorImages[0]);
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
        g.drawImage(GameData.heroImages[1], 57, 0, 20);
        g.drawImage(GameData.heroImages[0], 20, 40, 20);
        GameData.drawTiled(g, 120, 0, 63, 25, 0, GameData.heroImages[1]);
        GameData.drawTiled(g, 120, 40, 100, 120, 0, GameData.heroImages[0]);
        // The title colour depends on whether counter is above 2.
        if (counter > 2) {
            g.setColor(65526);
        } else {
            g.setColor(16771328);
        }
        g.setClip(0, 0, 240, 320);
        g.drawString("\u6218\u6597\u80dc\u5229", 120, 3, 17);
        if (encounterRate == 0) {
            // With isFullMap set, the reward lines appear one after another as battleTimer passes
            // 6, 12 and 18. Without it, all lines show at once.
            if (battleTimer > 6 || !isFullMap) {
                g.drawString(new StringBuffer().append("\u7ecf\u9a8c+").append(GameData.expReward).toString(), 120, 51, 17);
            }
            if (battleTimer > 12 || !isFullMap) {
                g.drawString(new StringBuffer().append("\u91d1\u5e01+").append(GameData.coinReward).toString(), 120, 91, 17);
            }
            if (battleTimer > 18 || !isFullMap) {
                // A full bag takes priority over any item reward text.
                if (dialogOpen) {
                    g.drawString("\u80cc\u5305\u5df2\u6ee1\uff01", 120, 131, 17);
                } else if (GameData.itemReward != -1) {
                    // Item ids above 40 are shown with a count, and lower ids are shown by name
                    // only.
                    if (GameData.itemReward > 40) {
                        g.drawString(new StringBuffer().append(GameData.itemNames[GameData.itemReward]).append("+").append(GameData.itemCount).toString(), 120, 131, 17);
                    } else {
                        g.drawString(GameData.itemNames[GameData.itemReward], 120, 131, 17);
                    }
                } else {
                    g.drawString("\u7269\u54c1\u65e0", 120, 131, 17);
                }
            }
        } else if (encounterRate == 1) {
            if (units[0].startLevel < units[0].targetLevel) {
                g.drawString(new StringBuffer().append("\u5170\u65af\u5347\u81f3").append(units[0].targetLevel).append("\u7ea7").toString(), 120, 51, 17);
            }
            if (units[1].startLevel < units[1].targetLevel) {
                g.drawString(new StringBuffer().append("\u8499\u514b\u5347\u81f3").append(units[1].targetLevel).append("\u7ea7").toString(), 120, 91, 17);
            }
            if (units[2].startLevel < units[2].targetLevel) {
                g.drawString(new StringBuffer().append("\u5f17\u96f7\u59c6\u5347\u81f3").append(units[2].targetLevel).append("\u7ea7").toString(), 120, 131, 17);
            }
        } else if (encounterRate == 2) {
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
                drawWorld(g);
                break;
            case 2:
                drawGameMenu(g);
                break;
            case 3:
                drawOptionsMenu(g);
                break;
            case 4:
                drawStartScreen(g);
                break;
            case 5:
                drawFailScreen(g);
                break;
            case 6:
            case 11:
                drawWorld(g);
                // The comparison grid is drawn under the dialog only when encounterFlag is set and
                // questId is 9.
                if (encounterFlag && questId == 9) {
                    paintCompareGrid(g);
                }
                paintDialog(g);
                break;
            case 7:
                drawFightOutcome(g);
                break;
            case 8:
                drawWorld(g);
                drawMapPanel(g);
                break;
            case 9:
                drawWorld(g);
                paintCompareGrid(g);
                break;
            case 14:
                drawSkipScreen(g);
                break;
            case 16:
                drawMainMenu(g);
                break;
            case 17:
                drawDialogChoices(g);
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
        g.drawImage(GameData.loseImage, 120, 80, 17);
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
                    // The scene under the title animation is drawn only while battleReady is
                    // false.
                    if (!GameData.battleReady) {
                        step = 1;
                        drawMapScene(g);
                        step = 2;
                        paintItems(g);
                        drawOverlayCapture(g, 1358888960);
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
                    paintNpcSprite(g);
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
                    paintPlayerSprite(g);
                    break;
                case 12:
                    paintPlayerSprite(g);
                    break;
                case 13:
                    drawDialogChoices(g);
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
        drawShadowedString(g, 120, 6, "\u6e38\u620f\u79d8\u7c4d", 0, 16777215, 17);
        drawScrollBar(g, 18, 51, 175, 30, choiceLabels[0].length, false, choiceIndex, true);
        // choiceIndex is wrapped into the label count when it runs past the list, so the highlight
        // always lands on a visible row.
        g.drawImage(GameData.uiImages[3], 17, 50 + (30 * (choiceIndex <= choiceLabels[0].length - 1 ? choiceIndex : choiceIndex % choiceLabels[0].length)), 20);
        g.setColor(3186904);
        g.fillRoundRect(28, (45 + (30 * (choiceIndex <= choiceLabels[0].length - 1 ? choiceIndex : choiceIndex % choiceLabels[0].length))) - 5, 175, 20, 20, 20);
        for (int i = 0; i < choiceLabels[0].length; i++) {
            // Entries that are locked, already owned, or, for entry 5, reached when all three
            // units have targetLevel 151 are drawn greyed out with the second price label.
            if ((i == 0 && isLocked) || ((i == 2 && canContinue) || ((i == 3 && hasSave2) || ((i == 4 && hasBonus) || (i == 5 && units[1].targetLevel == 151 && units[0].targetLevel == 151 && units[2].targetLevel == 151))))) {
                drawShadowedString(g, 116, 40 + (i * 30), new StringBuffer().append(choiceLabels[0][i]).append(this.priceLabels[1]).toString(), 0, 7171436, 17);
            } else {
                // The price shown comes from buttonCosts[choiceIndex], the cursor's entry, not
                // from entry i.
                drawShadowedString(g, 116, (47 + (i * 30)) - 7, new StringBuffer().append(choiceLabels[0][i]).append("(").append(this.buttonCosts[choiceIndex]).append(this.priceLabels[0]).append(")").toString(), 0, 7709935, 17);
            }
        }
        g.setColor(569520);
        g.fillRoundRect(15, 228, 210, 40, 20, 20);
        drawShadowedString(g, 120, 237, choiceLabels[1][choiceIndex], 0, 16777215, 17);
    }
}
