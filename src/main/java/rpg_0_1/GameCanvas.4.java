package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static final short[][] spriteData;
    static byte[] stateBytes;
    int drawStep;
    static int x;
    static int y;
    static int stepCount;
    static int storyTextX;
    static int saveStatus;
    static int pendingState;
    static int fadeStep;
    static int eventId;
    static int frameCount;
    static int targetIndex;
    static int moveDelay;
    static int scrollBarOffset;
    static int equipOption;
    public static int gameMode;
    static int floorCursor;
    static int cursor;
    static int keyDelay;
    static int effectTimer;
    static int menuState;
    static byte storyFlag;
    static int[] itemSlots;
    static int subCursor;
    static int menuScreen;
    static int loadProgress;
    static final short[][] tileData;
    static int itemOption;
    static Hero[] heroes;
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
            graphics.drawImage(Game.uiImages[0], 0, 0, 20);
            graphics.drawImage(Game.uiImages[17], 0, 160, 20);
            // The clip is set before filling so that the full-screen fill only paints the inner
            // panel area.
            graphics.setClip(9, 35, 227, 276);
            graphics.setColor(802029);
            graphics.fillRect(0, 0, 240, 320);
            // The tab strip image holds seven stacked frames, and the frame for menuTab is cut out
            // of it. The tab icons sit side by side in seven columns, spaced 25 pixels apart.
            Game.drawRegion(graphics, 0, Game.menuTab * Game.uiImages[2].getHeight() / 7, Game.uiImages[2].getWidth(),
                    Game.uiImages[2].getHeight() / 7, 9, 5, Game.uiImages[2]);
            Game.drawRegion(graphics, Game.uiImages[1].getWidth() / 7 * Game.menuTab, 0, Game.uiImages[1].getWidth() / 7,
                    Game.uiImages[1].getHeight(), 65 + Game.menuTab * 25, 5, Game.uiImages[1]);
            switch (menuScreen) {
                case 0:
                    graphics.setClip(0, 0, 240, 320);
                    switch (Game.menuTab) {
                        case 0:
                            drawEquipPanel(graphics, false, false);
                            break;
                        case 1:
                            drawItemPanel(graphics, false);
                            break;
                        case 2:
                            drawHeroStatus(graphics, -1);
                            break;
                        case 3:
                            drawDetailPanel(graphics, false);
                            break;
                        case 4:
                            drawHeroStatus(graphics, -1);
                            break;
                        case 5:
                            drawFrame(graphics, 1, 28, 62);
                            drawFrame(graphics, -1, 28, 86);
                            drawFrame(graphics, 2, 28, 226);
                            drawSystemPanel(graphics);
                            break;
                        case 6:
                            // Each pass of the outer loop redraws all five labels. Only the button
                            // background changes position per pass.
                            for (int i1 = 0; i1 < 5; i1++) {
                                Game.drawRegion(graphics, 0, 0, Game.uiImages[8].getWidth(), Game.uiImages[8].getHeight(),
                                        26, 58 + 45 * i1, Game.uiImages[8]);
                                graphics.setColor(16777215);
                                for (int i2 = 0; i2 < 5; i2++) {
                                    graphics.drawString(menuItems[i2], 118, 67 + 45 * i2, 17);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (menuState) {
                        case 0:
                            drawEquipPanel(graphics, true, false);
                            break;
                        case 1:
                        case 5:
                            drawEquipPanel(graphics, true, true);
                            graphics.setClip(0, 0, 240, 320);
                            // Slots holding -1 are empty, and no description is shown for them.
                            if (Inventory.equipSlots[cursor][subCursor] != -1) {
                                // the last entry of an item's data row is its description index
                                short s1 = Game.itemData[Inventory.equipSlots[cursor][subCursor]][Game.itemData[Inventory.equipSlots[cursor][subCursor]].length - 1];
                                drawWrappedText(graphics, Game.strings[s1], 20, 200, 11, 20);
                            }
                            if (menuState == 5) {
                                drawOptionMenu(graphics, new String[]{"\u88c5\u5907", "\u5378\u4e0b", "\u8fd4\u56de"}, 51, 68, equipOption);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            drawHeroPortrait(graphics, selectedHero);
                            drawEquipChoices(graphics, selectedHero);
                            graphics.setClip(0, 0, 240, 320);
                            if (menuState == 3) {
                                drawOptionMenu(graphics, new String[]{"\u88c5\u5907", "\u4e22\u5f03", "\u8fd4\u56de"}, 51, 68, itemOption);
                                break;
                            }
                            if (menuState == 4) {
                                graphics.setColor(1054761);
                                graphics.fillRect(0, 290, 240, 30);
                                graphics.setColor(3233131);
                                graphics.fillRect(2, 292, 236, 26);
                                drawText(graphics, "\u7ea7\u522b\u4e0d\u591f", 88, 300, 16314520, 17);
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
                        if (menuState != 2) {
                            drawItemPanel(graphics, true);
                        }
                        if (menuState == 1) {
                            drawOptionMenu(graphics, new String[]{"\u4f7f\u7528", "\u4e22\u5f03", "\u8fd4\u56de"}, 54, 71, subCursor);
                            break;
                        }
                        if (menuState == 2) {
                            drawHeroStatus(graphics, selectedHero);
                            break;
                        }
                        // States 3 and 5 fall through to the shared bottom banner below. State 4
                        // instead blanks the screen and fades.
                        if (menuState != 3 && menuState != 5) {
                            if (menuState == 4) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 240, 320);
                                drawText(graphics, "\u56de\u57ce\u4e86\uff01", 120, 200, 16314520, 17);
                                drawFade(graphics, fadeStep);
                            }
                            break;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(1054761);
                        graphics.fillRect(0, 290, 240, 30);
                        graphics.setColor(3233131);
                        graphics.fillRect(2, 292, 236, 26);
                        drawText(graphics, menuState == 3 ? "\u4e0d\u53ef\u4ee5\u4f7f\u7528" : "\u65e0\u6cd5\u4e22\u5f03", 120, 300,
                                16314520, 17);
                        break;
                    }
                case 3:
                    if (menuState == 0) {
                        drawHeroStatus(graphics, cursor);
                        break;
                    }
                    drawHeroDetail(graphics);
                    break;
                case 4:
                    drawDetailPanel(graphics, true);
                    break;
                case 5:
                    if (menuState == 0) {
                        drawHeroStatus(graphics, cursor);
                        break;
                    }
                    graphics.setClip(0, 0, 240, 320);
                    drawListLines(graphics, 15, 52, 200, 30, 5, true, listCursor, false);
                    drawFrame(graphics, 2, 28, 200);
                    graphics.setClip(0, 0, 240, 320);
                    // each hero owns 8 entries; they are shown five to a page
                    if (listCursor < 5) {
                        // Only the first five entries go on page one even if the hero has more.
                        int i1 = heroes[cursor].skillCount > 5 ? 5 : heroes[cursor].skillCount;
                        for (int i2 = 0; i2 < i1; i2++) {
                            drawText(graphics,
                                    new StringBuffer().append(texts[5][i2 + cursor * 8]).append("    / ").append(skillValues[i2 + cursor * 8])
                                    .toString(), 48, 42 + i2 * 30, i2 == listCursor ? 16777215 : 7709935, 20);
                        }
                    } else {
                        // The second page shows the entries from index 5 up to skillCount. The row
                        // index is offset by five when matched against listCursor.
                        for (int i1 = 0; i1 < heroes[cursor].skillCount - 5; i1++) {
                            drawText(graphics,
                                    new StringBuffer().append(texts[5][i1 + 5 + (cursor << 3)]).append("    / ")
                                    .append(skillValues[i1 + 5 + (cursor << 3)]).toString(), 48, 42 + i1 * 30,
                                    i1 + 5 == listCursor ? 16777215 : 7709935, 20);
                        }
                    }
                    // The description is looked up with the same hero*8 base, so listCursor must
                    // stay below 8 and below skillCount.
                    drawWrappedText(graphics, texts[6][listCursor + (cursor << 3)], 29, 204, 10, 20);
                    break;
                case 7:
                    switch (menuState) {
                        case 0:
                            for (int i1 = 0; i1 < 5; i1++) {
                                Game.drawRegion(graphics, 0, 0, Game.uiImages[8].getWidth(), Game.uiImages[8].getHeight(),
                                        120 - (Game.uiImages[8].getWidth() >> 1), 58 + 45 * i1, Game.uiImages[8]);
                                graphics.setColor(16777215);
                                graphics.drawString(menuItems[i1], 118, 67 + 45 * i1, 17);
                            }
                            for (int i1 = 0; i1 < 2; i1++) {
                                // Clips each marker to a 13x10 box so only that part of the shared
                                // image is drawn.
                                graphics.setClip(40 + 149 * i1, 72 + 45 * listCursor, 13, 10);
                                graphics.drawImage(Game.uiImages[9], 40 + 149 * i1, 72 + 45 * listCursor, 20);
                            }
                            break;
                        case 1:
                            {
                                int[] is = new int[3];
                                graphics.setClip(0, 0, 240, 320);
                                for (int i1 = 0; i1 < 4; i1++) {
                                    // saved play time in seconds, split into hours, minutes and seconds
                                    is[0] = Game.saveRecords[i1 * 2 + 1] / 3600;
                                    // Example: 3725 seconds gives 1 hour, then (3725-3600)/60 = 2
                                    // minutes, then 5 seconds, displayed as 01:02:05.
                                    is[1] = (Game.saveRecords[i1 * 2 + 1] - is[0] * 3600) / 60;
                                    is[2] = Game.saveRecords[i1 * 2 + 1] - is[0] * 3600 - is[1] * 60;
                                    Game.drawRegion(graphics, 0, 0, Game.uiImages[8].getWidth(), Game.uiImages[8].getHeight(),
                                            120 - (Game.uiImages[8].getWidth() >> 1), 55 + 45 * i1, Game.uiImages[8]);
                                    // saveRecords holds two ints per slot: a used flag (1 means a
                                    // record exists) and the play time. Four slots therefore read
                                    // indices 0..7.
                                    if (Game.saveRecords[i1 * 2] == 1) {
                                        drawText(graphics,
                                                new StringBuffer().append(is[0] < 10 ? "0" : "").append(is[0])
                                                .append("\uff1a").append(is[1] < 10 ? "0" : "").append(is[1])
                                                .append("\uff1a").append(is[2] < 10 ? "0" : "").append(is[2]).toString(),
                                                120, 64 + i1 * 45, 16777215, 17);
                                    } else {
                                        drawText(graphics, "\u65e0\u8bb0\u5f55", 120, 63 + i1 * 45, 16777215, 17);
                                        graphics.setColor(16777215);
                                        graphics.drawString("\u786e\u5b9a", 9, 295, 20);
                                        graphics.drawString("\u8fd4\u56de", 200, 295, 20);
                                    }
                                }
                                for (int i1 = 0; i1 < 2; i1++) {
                                    // Two cursor marks are drawn on either side of the selected
                                    // slot. Each is clipped to 13x10, so only the top-left part of
                                    // uiImages[9] shows.
                                    graphics.setClip(40 + 149 * i1, 68 + 45 * cursor, 13, 10);
                                    graphics.drawImage(Game.uiImages[9], 40 + 149 * i1, 68 + 45 * cursor, 20);
                                }
                                graphics.setClip(0, 0, 240, 320);
                                // Only statuses 1, 2 and 3 open a message box. Any other value
                                // leaves the slot list alone.
                                if (saveStatus != 1 && saveStatus != 2 && saveStatus != 3) {
                                    break;
                                }
                                drawMessageBox(graphics, 76, 96, 76, 26);
                                if (saveStatus == 1) {
                                    drawText(graphics, "\u4fdd\u5b58\u6210\u529f", 120, 103, 16777215, 17);
                                    break;
                                }
                                if (saveStatus == 2) {
                                    drawText(graphics, "\u4fdd\u5b58\u5931\u8d25", 120, 103, 16777215, 17);
                                    break;
                                }
                                if (saveStatus == 3) {
                                    drawText(graphics, "\u5b58\u50a8\u65e0\u6548", 120, 103, 16777215, 17);
                                }
                                break;
                            }
                        case 2:
                            {
                                int[] is = new int[3];
                                graphics.setClip(0, 0, 240, 320);
                                for (int i1 = 0; i1 < 4; i1++) {
                                    is[0] = Game.saveRecords[i1 * 2 + 1] / 3600;
                                    is[1] = (Game.saveRecords[i1 * 2 + 1] - is[0] * 3600) / 60;
                                    is[2] = Game.saveRecords[i1 * 2 + 1] - is[0] * 3600 - is[1] * 60;
                                    Game.drawRegion(graphics, 0, 0, Game.uiImages[8].getWidth(), Game.uiImages[8].getHeight(),
                                            120 - (Game.uiImages[8].getWidth() >> 1), 55 + 45 * i1, Game.uiImages[8]);
                                    if (Game.saveRecords[i1 * 2] == 1) {
                                        drawText(graphics,
                                                new StringBuffer().append(is[0] < 10 ? "0" : "").append(is[0])
                                                .append("\uff1a").append(is[1] < 10 ? "0" : "").append(is[1])
                                                .append("\uff1a").append(is[2] < 10 ? "0" : "").append(is[2]).toString(),
                                                120, 64 + i1 * 45, 16777215, 17);
                                    } else {
                                        drawText(graphics, "\u65e0\u8bb0\u5f55", 120, 63 + i1 * 45, 16777215, 17);
                                        graphics.setColor(16777215);
                                        graphics.drawString("\u786e\u5b9a", 9, 295, 20);
                                        graphics.drawString("\u8fd4\u56de", 200, 295, 20);
                                    }
                                }
                                for (int i1 = 0; i1 < 2; i1++) {
                                    graphics.setClip(40 + 149 * i1, 68 + 45 * cursor, 13, 10);
                                    graphics.drawImage(Game.uiImages[9], 40 + 149 * i1, 68 + 45 * cursor, 20);
                                }
                                graphics.setClip(0, 0, 240, 320);
                                // On the load screen, status 1 means the chosen slot is empty. On
                                // the save screen, the same value means success.
                                if (saveStatus == 1) {
                                    drawMessageBox(graphics, 76, 96, 76, 26);
                                    drawText(graphics, "\u65e0\u5b58\u6863", 120, 103, 16777215, 17);
                                }
                                break;
                            }
                        case 3:
                            graphics.setClip(0, 0, 240, 320);
                            drawText(graphics, "\u97f3\u4e50\u8bbe\u7f6e", 120, 100, 16777215, 17);
                            if (Game.musicOn) {
                                drawText(graphics, "\u6309\u786e\u5b9a\u952e\u5173\u95ed\u97f3\u4e50", 120, 135, 16777215, 17);
                                break;
                            }
                            drawText(graphics, "\u6309\u786e\u5b9a\u952e\u5f00\u542f\u97f3\u4e50", 120, 135, 16777215, 17);
                            break;
                        case 4:
                            graphics.setClip(0, 0, 240, 320);
                            drawHelpPage(graphics, cursor);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append(" draw game menu er: ").append(e1).toString());
        }
    }

    /**
     * Draws i5 list rows spaced i4 apart from (i1, i2), each with a bullet and a two-tone
     * underline i3 wide. If z1 is set, it then highlights row i6 of the current page.
     */
    static final void drawListLines(Graphics graphics, int i1, int i2, int i3, int i4, int i5, boolean z1, int i6, boolean z2) {
        int i7 = 0;
        while (true) {
            if (i7 >= i5) {
                // highlight the selected row, wrapping the selection onto the visible page
                if (z1) {
                    // Rows past the first page use i6 % i5, so with five rows a selection of 7
                    // lands on row 2. The highlight image is offset one pixel up and left of the
                    // row origin.
                    graphics.drawImage(Game.uiImages[3], i1 - 1, i2 - 1 + i4 * (i6 <= i5 - 1 ? i6 : i6 % i5), 20);
                    graphics.setColor(3186904);
                    // When z2 is set the pill starts 35 pixels in, clearing room for an item icon.
                    // Otherwise it starts 12 pixels in. The width shrinks to match so the right
                    // edge stays about the same.
                    graphics.fillRoundRect(i1 + (z2 ? 35 : 12), i2 + i4 * (i6 <= i5 - 1 ? i6 : i6 % i5) - 10,
                            i3 - (z2 ? 40 : 18), 20, 20, 20);
                }
                return;
            }
            graphics.setColor(10322);
            graphics.fillRect(i1, i2 + i4 * i7, 6, 6);
            graphics.setColor(2510740);
            graphics.drawLine(i1, i2 + i7 * i4 + 9, i1 + i3, i2 + i7 * i4 + 9);
            graphics.setColor(5010874);
            graphics.drawLine(i1, i2 + i7 * i4 + 10, i1 + i3, i2 + i7 * i4 + 10);
            i7++;
        }
    }

    private void drawFloorSelect(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(Game.floorImages[0], 120, 30, 17);
        graphics.setColor(16287675);
        // Each floor row is 22 pixels tall. The marker and the selection bar follow floorCursor,
        // not the scroll offset.
        graphics.fillRect(75, floorCursor * 22 + 59 + 8, 7, 7);
        graphics.drawImage(Game.floorImages[1], 85, floorCursor * 22 + 53 + 6, 20);
        // The clip limits the list to its window, so rows scrolled by floorScroll are cut off at
        // its edges.
        graphics.setClip(70, 59, 101, 129);
        for (int i1 = 0; i1 < Game.floorIds.length; i1++) {
            // Floors not yet opened show a placeholder instead of their name. Index 0 always uses
            // its own fixed name rather than a numbered one.
            if (Game.floorOpen[i1] == 1) {
                graphics.setColor(0);
                // Each label is drawn twice, once dark and once offset one pixel up-left, to give
                // a shadow. The current floor gets a different top colour.
                graphics.drawString(i1 == 0 ? "\u4f3d\u7eb3\u5c14"
                        : new StringBuffer().append("\u7b2c").append(i1).append("\u5c42").toString(), 113,
                        i1 * 22 + 55 + 6 + floorScroll, 17);
                if (Game.currentFloor == Game.floorIds[i1]) {
                    graphics.setColor(12829381);
                    graphics.drawString(i1 == 0 ? "\u4f3d\u7eb3\u5c14"
                            : new StringBuffer().append("\u7b2c").append(i1).append("\u5c42").toString(), 112,
                            i1 * 22 + 54 + 6 + floorScroll, 17);
                } else {
                    graphics.setColor(6879480);
                    graphics.drawString(i1 == 0 ? "\u4f3d\u7eb3\u5c14"
                            : new StringBuffer().append("\u7b2c").append(i1).append("\u5c42").toString(), 112,
                            i1 * 22 + 54 + 6 + floorScroll, 17);
                }
            } else {
                graphics.setColor(0);
                graphics.drawString("\uff1f\uff1f\uff1f", 113, i1 * 22 + 55 + 6 + floorScroll, 17);
                graphics.setColor(6879480);
                graphics.drawString("\uff1f\uff1f\uff1f", 112, i1 * 22 + 54 + 6 + floorScroll, 17);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(4094710);
        graphics.fillRect(174, 67 + scrollBarOffset, 3, 8);
        graphics.setColor(63736);
        graphics.drawLine(175, 68 + scrollBarOffset, 175, 73 + scrollBarOffset);
    }

    private void drawStoryScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(Game.storyImage, -2, 24, 20);
        graphics.setColor(16777215);
        // The first line shows only while both storyFlag and storyStep are 0. The second line
        // shows from step 2 on, so step 1 shows neither.
        if (storyFlag == 0 && storyStep == 0) {
            graphics.drawString(texts[10][0], storyTextX, 300, 20);
        }
        if (storyStep >= 2) {
            graphics.drawString(texts[10][1], storyTextX, 300, 20);
        }
    }

    public final void drawGameWorld(Graphics graphics) {
        try {
            // drawStep records how far drawing got, for the error report below
            drawStep = 1;
            Game.drawBackground(graphics);
            drawStep = 2;
            Game.drawMapLayer(graphics);
            drawStep = 3;
            drawScene(graphics);
            drawStep = 4;
            Game.drawObjects(graphics);
            drawStep = 5;
            Game.drawForeground(graphics);
            drawStep = 6;
            drawActors(graphics);
            // drawStep is set to 6 again here, so a failure in drawActors or drawMapTop reports
            // the same value.
            drawMapTop(graphics);
            drawStep = 6;
            // The counters advance only when the draw gets this far. A failure earlier in the
            // frame skips the increment.
            Game.frameCounter++;
            drawStep = 7;
            frameCount++;
            Inventory.draw(graphics);
            drawStep = 8;
            EffectLayer.draw(graphics);
            drawStep = 9;
            drawNpcs(graphics);
            drawEffects(graphics);
            drawStep = 10;
            drawStatusBar(graphics);
            drawStep = 11;
            drawLabel(graphics, 200, 298, "\u79d8\u7c4d", 0, 16777215, 20);
            drawLabel(graphics, 5, 298, "\u83dc\u5355", 0, 16777215, 20);
            drawStep = 12;
            drawDialog(graphics);
            drawStep = 13;
            drawTip(graphics);
            drawStep = 14;
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append(" game world draw err: ").append(e1).toString());
            System.out.println(new StringBuffer().append("bug=================").append(drawStep).toString());
        }
    }

    final void drawLoading(Graphics graphics) {
        // Maps loadProgress 0..200 onto a bar width of 0..100 pixels inside the 102-pixel trough,
        // e.g. 120 gives 120*1000/200/10 = 60. The multiply comes first so integer division keeps
        // precision. A progress above 200 would draw past the frame.
        int i1 = loadProgress * 1000 / 200 / 10;
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(9794829);
        graphics.fillRect(78, 290, 104, 10);
        graphics.setColor(0);
        graphics.fillRect(79, 291, 102, 8);
        graphics.setColor(2631720);
        graphics.fillRect(80, 292, i1, 6);
        graphics.setColor(6710886);
        graphics.fillRect(80, 293, i1, 4);
        graphics.setColor(10066329);
        graphics.fillRect(80, 294, i1, 2);
    }

    final void drawSellList(Graphics graphics, int i1, int i2, int i3, Image image) {
        try {
            // Clamps the page end to the last occupied slot so rows past it are never read. i2 is
            // the first slot of the page, and rows are drawn relative to it.
            int i4 = lastItemIndex > i1 ? i1 : lastItemIndex;
            for (int i5 = i2; i5 <= i4; i5++) {
                // Empty slots hold -1 and leave their row blank rather than pulling later items
                // up.
                if (itemSlots[i5] != -1) {
                    int[] is = Inventory.items[itemSlots[i5]];
                    // The icon frame is stored 1-based in the item row, so one is subtracted
                    // before choosing the tile.
                    Game.drawTile(graphics, 29, (i5 - i2) * 30 + 45, 16, 16, is[2] - 1, image);
                    drawText(graphics, new StringBuffer().append(Game.strings[is[0]]).append(" * ").append(is[4]).toString(), 53,
                            (i5 - i2) * 30 + 42, i5 == i3 ? 16777215 : 7709935, 20);
                    // The gold line is redrawn for every occupied row but always at the same spot,
                    // so the result does not depend on which rows are filled.
                    drawText(graphics, new StringBuffer().append("\u91d1\u5e01\uff1a").append(Game.gold).toString(), 33, 204,
                            16314520, 20);
                    if (i5 == i3) {
                        // items sell for half their price
                        drawText(graphics,
                                new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(Game.itemData[is[0]][3] >> 1)
                                .toString(), 33, 222, 16314520, 20);
                    }
                }
            }
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append(" drawGoodMode2 er : ").append(e1).toString());
        }
    }

    final void drawItemRows(Graphics graphics, int i1, int i2, int i3, Image image) {
        // Same clamp as the sell list: the page runs from slot i2 to the lesser of i1 and
        // lastItemIndex.
        int i4 = lastItemIndex > i1 ? i1 : lastItemIndex;
        for (int i5 = i2; i5 <= i4; i5++) {
            if (itemSlots[i5] != -1) {
                int[] is = Inventory.items[itemSlots[i5]];
                Game.drawTile(graphics, 29, (i5 - i2) * 30 + 38 + 5, 16, 16, is[2] - 1, image);
                drawText(graphics, new StringBuffer().append(Game.strings[is[0]]).append(" * ").append(is[4]).toString(), 53,
                        (i5 - i2) * 30 + 41, i5 == i3 ? 16777215 : 7709935, 20);
                if (i5 == i3) {
                    drawWrappedText(graphics, Game.strings[is[3]], 30, 204, 10, 20);
                }
            }
        }
    }

    /**
     * With z1 set, this draws the paged, cursor-driven list backed by itemSlots. Without it, it
     * draws a plain preview of the first five items straight from Inventory.items.
     */
    final void drawItemPanel(Graphics graphics, boolean z1) {
        drawFrame(graphics, 2, 28, 200);
        graphics.setClip(0, 0, 240, 320);
        drawListLines(graphics, 15, 50, 200, 30, 5, z1, cursor, true);
        if (z1) {
            // show the page of five rows that holds the cursor
            if (cursor < 5) {
                drawItemRows(graphics, 4, 0, cursor, Game.iconImages[1]);
            } else if (cursor < 10) {
                drawItemRows(graphics, 9, 5, cursor, Game.iconImages[1]);
            } else if (cursor < 15) {
                drawItemRows(graphics, 14, 10, cursor, Game.iconImages[1]);
            } else if (cursor < 20) {
                drawItemRows(graphics, 19, 15, cursor, Game.iconImages[1]);
            } else if (cursor < 25) {
                drawItemRows(graphics, 24, 20, cursor, Game.iconImages[1]);
            } else if (cursor < 30) {
                drawItemRows(graphics, 29, 25, cursor, Game.iconImages[1]);
            } else if (cursor < 35) {
                drawItemRows(graphics, 34, 30, cursor, Game.iconImages[1]);
            } else if (cursor < 40) {
                drawItemRows(graphics, 39, 35, cursor, Game.iconImages[1]);
            }
            return;
        }
        int i3 = 0;
        for (int i4 = 0; i4 < Inventory.items.length; i4++) {
            // The preview skips empty entries and those whose type field is 11, and it stops
            // counting after five shown.
            if (Inventory.items[i4][0] != -1 && i3 < 5 && Inventory.items[i4][1] != 11) {
                Game.drawTile(graphics, 29, i3 * 30 + 38 + 5, 16, 16, Inventory.items[i4][2] - 1, Game.iconImages[1]);
                drawText(graphics, new StringBuffer().append(Game.strings[Inventory.items[i4][0]]).append("    * ").append(Inventory.items[i4][4]).toString(),
                        53, i3 * 30 + 41, 7709935, 20);
                i3++;
            }
        }
    }
}
