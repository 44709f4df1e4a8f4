package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static final short[][] frameData;
    static int smeltState;
    static EnemyUnit[] enemies;
    static int drillState;
    static int drillResult;
    static final byte[] flagBytes;
    static final int[] valueTable;
    static int frameCounter;
    static int bannerTimer;
    static int viewX;
    static int viewY;
    static boolean paused;
    static int menuIndex;
    static boolean repaintPending;
    static int soundState;
    static int layoutStride;
    static SceneObject[] sceneObjects;
    static int[] slotValues;
    static int blinkPhase;
    static final Font smallFont = Font.getFont(0, 0, 8);
    static int[] bagWeaponIds;
    static int hudMode;
    static int timerArcAngle;
    static int smeltResultItem;
    static final byte[][] gemRecipes;
    static PartyUnit[] partyUnits;
    static int sliderRow;
    static int shopTab;
    static int screenMode;
    static int drillCursor;
    static int forgeState;
    static int workshopPage;
    static int forgeMessage;
    static int gemCursor;
    static String[][] texts;
    static Actor playerActor;
    static MapNpc[][] mapNpcs;
    static int bagWeaponCount;

    final void drawPagedSelection(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        int rowIndex = 0;
        drawSlotGrid(graphics, 15, 52, 150, 30, 5, true, GameState.cursor, true);
        int pageIndex = 0;
        // each page holds five entries
        if (GameState.cursor < 5) {
            drawListPage(graphics, 4, 0, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 10) {
            drawListPage(graphics, 9, 5, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 15) {
            drawListPage(graphics, 14, 10, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 20) {
            drawListPage(graphics, 19, 15, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 25) {
            drawListPage(graphics, 24, 20, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 30) {
            drawListPage(graphics, 29, 25, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        if (GameState.cursor < 35) {
            drawListPage(graphics, 34, 30, GameState.cursor, GameState.pageImages[0]);
            return;
        }
        drawListPage(graphics, 39, 35, GameState.cursor, GameState.pageImages[0]);
    }

    static final void drawStageBanner(Graphics graphics) {
        Object placeholder = null;
        if (hudMode == 0 || hudMode == 1) {
            String title;
            if (hudMode == 1) {
                title = new StringBuffer().append("").append(GameState.chapter).append(" - ")
                        .append(GameState.stageId - 5 * (GameState.chapter - 1) - 2).toString();
            } else {
                title = GameState.chapter == 1 ? texts[4][GameState.stageId] : texts[4][GameState.stageId - 60];
            }
            graphics.setClip(0, 0, 240, 320);
            if (bannerTimer < 25) {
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
            graphics.drawImage(GameState.goldIcon, 180, 1, 20);
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("").append(GameState.gold).toString(), 194, 2, 20);
            graphics.setColor(16773120);
            graphics.drawString(new StringBuffer().append("").append(GameState.gold).toString(), 194, 3, 20);
        }
    }

    final void drawHeroTargetCursor(Graphics graphics) {
        drawBattleBackground(graphics);
        drawBattleUnits(graphics);
        GameState.drawFrame(graphics, GameState.positions[12 + GameState.activeHero * 2] - partyUnits[GameState.activeHero].offsetX - 8, GameState.positions[12 + GameState.activeHero * 2 + 1] - partyUnits[GameState.activeHero].height, 16, 16, 0, GameState.cursorImages[0]);
    }

    final void drawEnemyTargetCursor(Graphics graphics) {
        drawBattleBackground(graphics);
        drawBattleUnits(graphics);
        GameState.drawPointer(graphics, GameState.positions[(layoutStride - 1) * layoutStride + GameState.targetEnemy * 2] + 8 + enemies[GameState.targetEnemy].offsetX,
                GameState.positions[(layoutStride - 1) * layoutStride + (GameState.targetEnemy * 2 + 1)] - (enemies[GameState.targetEnemy].height >> 1) - 5);
    }

    private void drawRibbon(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 35, 20);
        graphics.fillRect(0, y - 1, x + 33, 2);
        graphics.fillRect(x + 1, y + 19, x + 33, 2);
    }

    final void drawShop(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameState.uiImages[6], 17, 183, 20);
        graphics.drawImage(GameState.uiImages[8], 6, 11, 20);
        GameState.drawFrame(graphics, 228, 11, 6, 10, 0, GameState.uiImages[8]);
        graphics.setClip(0, 0, 240, 320);
        drawOptionGrid(graphics, 16, 47, 95, 30, 10, false, -1, false);
        int previousTab = shopTab - 1;
        int currentTab = shopTab;
        int nextTab = shopTab + 1;
        // the eight tabs wrap around at both ends
        int leftTab = previousTab < 0 ? 7 : previousTab;
        int rightTab = nextTab > 7 ? 0 : nextTab;
        GameState.drawRegion(graphics, 0, leftTab * 13, 25, 13, 39, 10, GameState.uiImages[7]);
        GameState.drawRegion(graphics, 25, currentTab * 13, 25, 13, 105, 10, GameState.uiImages[7]);
        GameState.drawRegion(graphics, 0, rightTab * 13, 25, 13, 175, 10, GameState.uiImages[7]);
        graphics.setClip(0, 0, 240, 320);
        drawShadowText(graphics, new StringBuffer().append(" ").append(GameState.gold).toString(), 155, 184, 16314520, 17);
        switch (shopTab) {
            case 0:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 1:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 2:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 3:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 4:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 5:
                drawShopItems(graphics, (new byte[]{})[3], false);
                return;
            case 6:
                drawShopItems(graphics, 1, false);
                break;
            default:
                break;
        }
    }

    static final void drawShadowText(Graphics graphics, String text, int x, int y, int color, int anchor) {
        int textWidth = smallFont.stringWidth("") * text.length();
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

    public final void drawMenuScreen(Graphics graphics) {
        drawMenuBackground(graphics);
        switch (screenMode) {
            case 0:
                drawMainPanel(graphics);
                return;
            case 8:
                drawOptionPanel(graphics);
                return;
            default:
                drawDetailPanel(graphics);
                return;
        }
    }

    final void drawOptionGrid(Graphics graphics, int x, int y, int cellWidth, int cellHeight, int count, boolean showCursor, int selected, boolean wideInset) {
        int slot = 0;
        while (true) {
            if (slot >= count) {
                if (showCursor) {
                    graphics.drawImage(GameState.uiImages[3], x - 1 + (selected % 2 == 0 ? 0 : cellWidth),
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
        Object placeholder = null;
        String title = new StringBuffer().append("").append(GameState.chapter).append(" - ")
                .append(GameState.stageId - 5 * (GameState.chapter - 1) - 2).toString();
        graphics.setColor(16777215);
        graphics.fillRoundRect(66, 8, 120, 25, 10, 10);
        graphics.setColor(3684560);
        graphics.fillRoundRect(69, 11, 114, 19, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(66, 8, 120, 25, 10, 10);
        graphics.drawRoundRect(69, 11, 114, 19, 10, 10);
        drawShadowText(graphics, title, 125, 14, 16777215, 17);
        int[] firstGroupX = new int[mapNpcs[0].length];
        int[] firstGroupY = new int[mapNpcs[0].length];
        int[] secondGroupX = new int[mapNpcs[1].length];
        int[] secondGroupY = new int[mapNpcs[1].length];
        // each 16-pixel tile maps to three minimap pixels
        int playerMapX = playerActor.tileX / 16 * 3 + (playerActor.tileX % 16 == 0 ? 0 : playerActor.tileX % 16 < 5 ? 1 : 2);
        int playerMapY = playerActor.tileY / 16 * 3 + (playerActor.tileY % 16 == 0 ? 0 : playerActor.tileY % 16 < 5 ? 1 : 2);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameState.minimapImage, 240 - GameState.minimapImage.getWidth() >> 1, 320 - GameState.minimapImage.getHeight() >> 1, 20);
        graphics.setColor(16711680);
        graphics.fillRect(playerMapX + (240 - GameState.minimapImage.getWidth() >> 1) + 1 - 2, playerMapY + (320 - GameState.minimapImage.getHeight() >> 1) + 1 - 3, 4, 4);
        for (int marker = 0; marker < mapNpcs[0].length; marker++) {
            graphics.setColor(3575042);
            firstGroupX[marker] = mapNpcs[0][marker].tileX / 16 * 3 + (mapNpcs[0][marker].tileX % 16 == 0 ? 0 : mapNpcs[0][marker].tileX % 16 < 5 ? 1 : 2);
            firstGroupY[marker] = mapNpcs[0][marker].tileY / 16 * 3 + (mapNpcs[0][marker].tileY % 16 == 0 ? 0 : mapNpcs[0][marker].tileY % 16 < 5 ? 1 : 2);
            if (firstGroupX[marker] != 0 && firstGroupY[marker] != 0 && mapNpcs[0][marker].visible) {
                graphics.fillRect(firstGroupX[marker] + (240 - GameState.minimapImage.getWidth() >> 1) + 1 - 2,
                        firstGroupY[marker] + (320 - GameState.minimapImage.getHeight() >> 1) + 1 - 3, 4, 4);
            }
            graphics.setColor(10701504);
            secondGroupX[marker] = mapNpcs[1][marker].tileX / 16 * 3 + (mapNpcs[1][marker].tileX % 16 == 0 ? 0 : mapNpcs[1][marker].tileX % 16 < 5 ? 1 : 2);
            secondGroupY[marker] = mapNpcs[1][marker].tileY / 16 * 3 + (mapNpcs[1][marker].tileY % 16 == 0 ? 0 : mapNpcs[1][marker].tileY % 16 < 5 ? 1 : 2);
            if (secondGroupX[marker] != 0 && secondGroupY[marker] != 0 && mapNpcs[1][marker].visible) {
                graphics.fillRect(secondGroupX[marker] + (240 - GameState.minimapImage.getWidth() >> 1) + 1 - 2,
                        secondGroupY[marker] + (320 - GameState.minimapImage.getHeight() >> 1) + 1 - 3, 4, 4);
            }
        }
        graphics.setColor(0);
        graphics.fillArc(210, 260, 21, 21, 0, 360);
        graphics.setColor(16773120);
        graphics.fillArc(210, 260, 21, 21, 90, timerArcAngle);
        graphics.setColor(16777215);
        graphics.drawArc(210, 260, 20, 20, 0, 360);
    }

    static final void drawWorkshop(Graphics graphics) {
        drawMenuBackground(graphics);
        switch (workshopPage) {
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
                        drawShadowText(graphics, menuItems[item], 120, 160 + item * 25, item == GameState.cursor ? 16777215 : 7709935, 17);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(2406031);
                    graphics.fillRoundRect(13, 30, 220, 120, 15, 15);
                    for (int line = 0; line < helpLines.length; line++) {
                        graphics.setColor(11974707);
                        graphics.drawString(helpLines[line], 113, 32 + line * 25, 17);
                    }
                    if (bagWeaponCount == 0) {
                        drawShadowText(graphics, "\u80cc\u5305\u4e2d\u6ca1\u6709\u6b66\u5668\uff01", 120, 270, 16314520, 17);
                        return;
                    }
                    break;
                }
            case 1:
                if (forgeState != 2) {
                    drawBagList(graphics, GameState.cursor);
                }
                switch (forgeState) {
                    case 1:
                        blinkPhase = blinkPhase > 0 ? 0 : 1;
                        if (blinkPhase == 0) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(8173238);
                            graphics.fillRect(145, 223 + sliderRow * 17, 60, 12);
                            graphics.setColor(0);
                            graphics.drawRect(145, 223 + sliderRow * 17, 60, 12);
                            graphics.setColor(18504);
                            graphics.fillRect(173, 225 + sliderRow * 17, 30, 8);
                            graphics.setColor(537679);
                            graphics.drawRect(173, 225 + sliderRow * 17, 30, 8);
                        }
                        break;
                    case 2:
                        {
                            graphics.setColor(3186904);
                            GameState.drawRegion(graphics, 0, 0, 87, 16, 75, 8, GameState.uiImages[6]);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(GameState.uiImages[8], 120, 105, 17);
                            // the first half of texts[7] holds names, the second half descriptions
                            for (int gem = 0; gem < texts[7].length / 2; gem++) {
                                graphics.setColor(10322);
                                graphics.fillRect(gem % 3 * 60 + 20, gem / 3 * 22 + 41, 6, 6);
                                graphics.setColor(14998741);
                                drawOutlinedText(graphics, texts[7][gem], gem % 3 * 60 + 35, gem / 3 * 22 + 37, 11, 20);
                                if (gem == gemCursor) {
                                    drawOutlinedText(graphics, texts[7][gemCursor + texts[7].length / 2], 120, 108, 11, 17);
                                }
                            }
                            graphics.drawImage(GameState.uiImages[7], 120, 130, 17);
                            graphics.drawImage(GameState.uiImages[3], gemCursor % 3 * 60 + 19, gemCursor / 3 * 22 + 40, 20);
                            byte[] ownedCounts = countMaterials(true, gemRecipes[gemCursor][0], gemRecipes[gemCursor][2], gemRecipes[gemCursor][4]);
                            String[] messages = {"",
                                    "", "",
                                    "", "",
                                    ""};
                            for (int material = 0; material < 3; material++) {
                                drawShadowText(graphics,
                                        new StringBuffer().append(GameState.itemNames[gemRecipes[gemCursor][2 * material]]).append("")
                                        .append(ownedCounts[material]).toString(), 60, material * 27 + 320 - 183,
                                        gemRecipes[gemCursor][2 * material] > 0 ? 16777215 : 7709935, 20);
                                drawShadowText(graphics, new StringBuffer().append("-").append(gemRecipes[gemCursor][2 * material + 1]).toString(), 196,
                                        material * 27 + 320 - 183, gemRecipes[gemCursor][2 * material + 1] <= ownedCounts[material] ? 16777215 : 16711680, 20);
                            }
                            switch (forgeMessage) {
                                case 0:
                                    break;
                                default:
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.setColor(1054761);
                                    graphics.fillRect(0, 290, 240, 30);
                                    graphics.setColor(3233131);
                                    graphics.fillRect(2, 292, 236, 26);
                                    drawShadowText(graphics, messages[forgeMessage - 1], 120, 297, 16314520, 17);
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
                        drawOutlinedText(graphics, "\u6b66\u5668\u9700\u8981\u6253\u5b54\u624d\u53ef\u953b\u9020", 120, 298, 16314520,
                                17);
                        break;
                    default:
                        break;
                }
                if (forgeState != 2) {
                    drawBagCursor(graphics, GameState.cursor);
                    return;
                }
                break;
            case 2:
                switch (smeltState) {
                    case 0:
                        drawBagList(graphics, GameState.cursor);
                        drawBagCursor(graphics, GameState.cursor);
                        return;
                    case 1:
                        {
                            GameState.drawRegion(graphics, 0, 16, 58, 16, 90, 8, GameState.uiImages[6]);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(GameState.uiImages[5], 13, 37, 20);
                            graphics.drawImage(GameState.uiImages[7], 13, 129, 20);
                            drawShadowText(graphics, GameState.itemNames[Actor.weaponTable[bagWeaponIds[GameState.cursor]][0]], 120, 43, 16314520, 17);
                            drawShadowText(graphics, "", 38, 93, 16314520, 20);
                            drawShadowText(graphics,
                                    new StringBuffer().append(Actor.weaponTable[bagWeaponIds[GameState.cursor]][5]).append("~").append(Actor.weaponTable[bagWeaponIds[GameState.cursor]][6])
                                    .toString(), 44, 108, 16314520, 17);
                            if (Actor.weaponTable[bagWeaponIds[GameState.cursor]][10] != 0) {
                                for (int gemSlot = 0; gemSlot < Actor.weaponTable[bagWeaponIds[GameState.cursor]][10]; gemSlot++) {
                                    graphics.setClip(0, 0, 240, 320);
                                    if (Actor.weaponTable[bagWeaponIds[GameState.cursor]][7 + gemSlot] != -1) {
                                        drawShadowText(graphics, texts[7][Actor.weaponTable[bagWeaponIds[GameState.cursor]][7 + gemSlot]], 112, 94 + 17 * gemSlot, 16314520, 20);
                                    }
                                    for (int level = 0; level < Actor.weaponTable[bagWeaponIds[GameState.cursor]][15]; level++) {
                                        int barFill = 0;
                                        int slotLevel;
                                        if (gemSlot == 0) {
                                            slotLevel = Actor.weaponTable[bagWeaponIds[GameState.cursor]][11];
                                        } else if (gemSlot == 1) {
                                            slotLevel = Actor.weaponTable[bagWeaponIds[GameState.cursor]][12];
                                        } else {
                                            slotLevel = Actor.weaponTable[bagWeaponIds[GameState.cursor]][13];
                                        }
                                        if (level < slotLevel) {
                                            int segmentWidth;
                                            int barWidth = (segmentWidth = 28 / Actor.weaponTable[bagWeaponIds[GameState.cursor]][15]) * slotLevel;
                                            graphics.setColor(16142132);
                                            graphics.fillRect(140, 87 + 17 * gemSlot, barWidth, 6);
                                        }
                                    }
                                }
                            }
                            int recipeId;
                            if ((recipeId = Actor.weaponTable[bagWeaponIds[GameState.cursor]][7]) != -1) {
                                drawShadowText(graphics, GameState.itemNames[gemRecipes[recipeId][0]], 52, 138, 16314520, 20);
                                drawShadowText(graphics, GameState.itemNames[gemRecipes[recipeId][2]], 52, 164, 16314520, 20);
                                drawShadowText(graphics, GameState.itemNames[gemRecipes[recipeId][4]], 52, 192, 16314520, 20);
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
                        drawShadowText(graphics, new StringBuffer().append("").append(GameState.itemNames[smeltResultItem]).toString(), 120, 170,
                                16777215, 17);
                        return;
                    default:
                        return;
                }
            case 3:
                drawBagList(graphics, GameState.cursor);
                switch (drillState) {
                    case 0:
                        return;
                    case 1:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(3337145);
                        graphics.fillRoundRect(45, 60, 130, 130, 15, 15);
                        graphics.setColor(10322);
                        graphics.fillRect(96, 111, 6, 6);
                        graphics.fillRect(96, 130, 6, 6);
                        graphics.drawImage(GameState.uiImages[3], 95, 110 + drillCursor * 19, 20);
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
                        if (drillResult == 0) {
                            drawShadowText(graphics, "", 75, 105, 16314520, 20);
                            return;
                        }
                        if (drillResult == 1) {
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
}
