package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布类，负责游戏的渲染和交互
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static final short[][] chapterTable;
	public static final short[][] spriteTable;
	static final int[] buffer;
	static int coinReserve;
	static int battleTimer;
	static int colorIndex;
	static int frameTick;
	static boolean busy;
	static int actionCounter;
	static int animStep;
	static int cooldown;
	public static int cursorRow;
	static int frameRate;
	static int selectedSlot;
	static int phase;
	static byte battleFlag;
	static int blink;
	static final Font largeFont = Font.getFont(64, 1, 16);
	static int[] itemSlots;
	static int screenState;
	static boolean dirty;
	static int activeEvent;
	static byte[] eventFlags2;
	static int bgOffset;
	static Unit[] units;
	static int animState;
	static int dialogIndex2;
	static int buttonIndex;
	static int shopMode;
	static String[] elementNames;
	static int bagCount;

	/** 渲染背包面板的物品列表 */
	final void drawBagPanel(final Graphics g, final boolean isLargeFormat) {
		final boolean largePanel = isLargeFormat;
		drawFramedPanel2(g, 2, 28, 200);
		Graphics cx2 = g;
		cx2.setClip(0, 0, 240, 320);
		drawScrollBar(cx2, 15, 50, 200, 30, 5, largePanel, selectedSlot, true);
		int qty = 0;
		if (largePanel) {
			// With largePanel set, each matching slot redraws the same five-row page chosen by
			// selectedSlot, so the page depends on the cursor, not on the slot. Cursor values of
			// 40 or more draw nothing.
			for (int slot = 0; slot < Chaser.effectSlots.length; ++slot) {
				if (Chaser.effectSlots[slot][0] != -1 && Chaser.effectSlots[slot][1] == 11) {
					if (selectedSlot < 5) {
						drawItemList(cx2, 4, 0, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 10) {
						drawItemList(cx2, 9, 5, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 15) {
						drawItemList(cx2, 14, 10, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 20) {
						drawItemList(cx2, 19, 15, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 25) {
						drawItemList(cx2, 24, 20, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 30) {
						drawItemList(cx2, 29, 25, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 35) {
						drawItemList(cx2, 34, 30, selectedSlot, GameData.iconImages[1]);
					} else if (selectedSlot < 40) {
						drawItemList(cx2, 39, 35, selectedSlot, GameData.iconImages[1]);
					}
				}
			}
		} else {
			for (int slot = 0; slot < Chaser.effectSlots.length; ++slot) {
				// The compact list shows at most five matching entries, stacked 30 pixels apart,
				// and skips empty slots (first field -1).
				if (Chaser.effectSlots[slot][0] != -1 && qty < 5 && Chaser.effectSlots[slot][1] == 11) {
					GameData.drawIcon(g, 29, qty * 30 + 38 + 7, 16, 16,
						Chaser.effectSlots[slot][2] - 1, GameData.iconImages[1]);
					g.setColor(0xFFFFFF);
					g.setClip(0, 0, 240, 320);
					drawShadowText(g,
						new StringBuffer().append(GameData.itemNames[Chaser.effectSlots[slot][0]])
						.append(" * ").append(Chaser.effectSlots[slot][4]).toString(),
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
			GameData.drawIcon(g, 18 + (i - page * pageSize) % 2 * 110,
				35 + ((i - page * pageSize) >> 1) * 30 + 4,
				16, 16, GameData.itemStats[GameData.shopStock[8][i]][2] - 1, GameData.iconImages[0]);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g,
				GameData.itemNames[GameData.itemStats[GameData.shopStock[8][i]][0]],
				36 + (i - page * pageSize) % 2 * 110,
				37 + ((i - page * pageSize) >> 1) * 30,
				GameData.cursorIndex == i ? 0xFFFFFF : 0x75A4EF, 20);
		}
	}

	/** 渲染状态或商店画面 */
	final void drawStateScreen(final Graphics g) {
		switch (shopMode) {
			case 2:
			case 7:
			case 9:
				paintLevelBar(g);
				drawSellButtons(g);
				return;
			case 8:
				drawShadowText(g, "\u8d2d\u4e70", 120, 140,
					GameData.cursorIndex == 0 ? 0xFFFFFF : 0x75A4EF, 17);
				drawShadowText(g, "\u51fa\u552e", 120, 180,
					GameData.cursorIndex == 1 ? 0xFFFFFF : 0x75A4EF, 17);
				return;
			case 1:
			case 3:
			case 5:
			case 6:
			{
				Graphics cx2 = g;
				cx2.setClip(0, 0, 240, 320);
				drawOptionRows(cx2, 9, 38 + 6 + 2, 110, 30, 10, true, GameData.cursorIndex, true);
				// Pages hold ten entries each: a cursor of 0-9 shows page 0, 10-19 page 1, and
				// anything from 20 up shows page 2.
				if (GameData.cursorIndex < 10) {
					drawItemGrid(g, 0, 10);
				} else if (GameData.cursorIndex < 20) {
					drawItemGrid(g, 1, 10);
				} else {
					drawItemGrid(g, 2, 10);
				}
				g.setClip(0, 0, 240, 320);
				// The grid is always drawn from shopStock[8], but the price and name shown here
				// come from shopStock[dialogIndex2]. The two only match when dialogIndex2 is 8.
				final short[] selectedItem = GameData.itemStats[GameData.shopStock[dialogIndex2][GameData.cursorIndex]];
				drawShadowText(g,
					new StringBuffer().append("\u4ef7\u683c\uff1a").append(selectedItem[3]).toString(),
					132, 185 + 37, 0xF8F098, 20);
				drawShadowText(g,
					new StringBuffer().append("\u91d1\u5e01\uff1a").append(GameData.gold).toString(),
					25, 185 + 37, 0xF8F098, 20);
				// The last element of a stats row is used as the name index for the description
				// text.
				drawWrappedText(g, GameData.itemNames[selectedItem[selectedItem.length - 1]],
					13 + 16, 230 + 10, 10, 20);
				paintShop(g);
				return;
			}
			case 4:
				drawFramedPanel2(g, 1, 28, 298);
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
		g.drawImage(GameData.images[0], 0, 0, 20);
		g.drawImage(GameData.images[17], 0, 160, 20);
		g.drawImage(GameData.images[11], 0, 4, 20);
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
					.append(GameData.itemNames[GameData.rewardItem])
					.append("*").append(GameData.rewardCount).toString(),
					120, 96 + 9, 11, 17);
			}
		}
	}

	/** 绘制可出售物品列表及选中项的价格和属性 */
	final void drawItemSlots(final Graphics g, int pageMin, int pageMax, int totalItems,
	                          final int cols) {
		int lineSpacing = 0;
		// pageMax is capped at bagCount, and the loop includes pageMax itself.
		pageMax = bagCount >= pageMax ? pageMax : bagCount;
		// 遍历并绘制所有可用物品
		for (int i = pageMin; i <= pageMax; ++i) {
			if (itemSlots[i] != -1) {
				// The offset from the page start picks the cell. An even offset goes to the left
				// column and an odd one to the right, with rows 30 pixels apart. For example,
				// offset 3 lands in the right column, second row.
				lineSpacing = i - totalItems * cols;
				if (!isBlockingState(dialogIndex2)) {
					drawShadowText(g,
						GameData.itemNames[Chaser.actorSlots[itemSlots[i]][0]],
						32 + 95 * (lineSpacing % 2), 44 - 6 + 30 * (lineSpacing >> 1),
						GameData.cursorIndex == i ? 0xFFFFFF : 0x75A4EF, 20);
					if (GameData.cursorIndex == i) {
						drawWrappedText(g,
							new StringBuffer().append(
								GameData.itemStats[Chaser.actorSlots[itemSlots[i]][0]][3] >> 1)
								.append("").toString(),
							60, 12 + 175, 11, 20);
						drawStats(g, GameData.itemStats[Chaser.actorSlots[itemSlots[i]][0]]);
					}
				} else {
					drawWrappedText(g,
						GameData.itemNames[Chaser.actorSlots[itemSlots[i]][3]],
						32 + 95 * (lineSpacing % 2), 44 - 6 + 30 * (lineSpacing >> 1),
						GameData.cursorIndex == i ? 0xFFFFFF : 0x75A4EF, 20);
					if (GameData.cursorIndex == i) {
						drawWrappedText(g,
							new StringBuffer().append(
								GameData.itemStats[Chaser.actorSlots[itemSlots[i]][0]][3] / 2)
								.append("").toString(),
							60, 175 + 6, 11, 20);
						drawStats(g, GameData.itemStats[Chaser.actorSlots[itemSlots[i]][0]]);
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
			final int hpBarW = barWidth * units[i].hp / units[i].maxHp;
			final int mpBarW = barWidth * units[i].mp / units[i].maxMp;
			final int expBarW = barWidth * units[i].exp / units[i].expNext;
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
				GameData.drawDigits(g, units[i].hp,
					textX - (String.valueOf(units[i].hp).length() * 4) + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].maxHp,
					textX - (String.valueOf(units[i].maxHp).length() * 4) + 18 + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].mp,
					textX - (String.valueOf(units[i].mp).length() * 4) + textStep * i,
					yPos - 9 + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].maxMp,
					textX - (String.valueOf(units[i].maxMp).length() * 4) + 18 + textStep * i,
					yPos - 9 + bgOffset,
					4, 5, GameData.digitImages[2]);
			} else { // 非全屏模式下绘制HP/MP数值
				g.setClip(0, 0, 240, 320);
				GameData.drawDigits(g, units[i].hp,
					textX - (String.valueOf(units[i].hp).length() * 4) + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].maxHp,
					textX - (String.valueOf(units[i].maxHp).length() * 4) + 18 + textStep * i,
					yPos - 18 + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].mp,
					textX - (String.valueOf(units[i].mp).length() * 4) + textStep * i,
					yPos - 9 + bgOffset + 2,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].maxMp,
					textX - (String.valueOf(units[i].maxMp).length() * 4) + 18 + textStep * i,
					yPos - 9 + bgOffset + 2,
					4, 5, GameData.digitImages[2]);
			}
			if (fullscreen) {
				GameData.drawDigits(g, units[i].exp,
					textX - (String.valueOf(units[i].exp).length() * 4) + textStep * i,
					yPos + bgOffset,
					4, 5, GameData.digitImages[2]);
				GameData.drawDigits(g, units[i].expNext,
					textX - (String.valueOf(units[i].expNext).length() * 4) + 18 + textStep * i,
					yPos + bgOffset,
					4, 5, GameData.digitImages[2]);
			}
		}
	}

	/** 绘制装备详细属性面板（攻击力、防御力、HP百分比等） */
	static final void drawEquipDetails(final Graphics g, final int category, final int index) {
		switch (category) {
			case 4:
				// Only the first positive column among 5 to 9 is shown. If a slot has both defence
				// and attack, only defence appears.
				if (Chaser.actorSlots[index][5] > 0) { // 防御
					drawShadowText(g,
						new StringBuffer().append("\u9632 ")
						.append(GameData.itemStats[Chaser.actorSlots[index][0]][5]).toString(),
						175, 134, 0xF8F098, 17);
				} else if (Chaser.actorSlots[index][6] > 0) { // 攻击
					drawShadowText(g,
						new StringBuffer().append("\u653b ")
						.append(GameData.itemStats[Chaser.actorSlots[index][0]][6]).toString(),
						175, 134, 0xF8F098, 17);
				} else if (Chaser.actorSlots[index][7] > 0) { // 生命上限
					drawShadowText(g, "\u751f\u547d\u4e0a\u9650 +", 175, 134,
						0xF8F098, 17);
					drawShadowText(g,
						new StringBuffer().append(Chaser.actorSlots[index][7]).append("%")
						.toString(), 175, 134 + 20, 0xF8F098, 17);
				} else if (Chaser.actorSlots[index][8] > 0) { // 魔法上限
					drawShadowText(g, "\u9b54\u6cd5\u4e0a\u9650 +", 175, 134,
						0xF8F098, 17);
					drawShadowText(g,
						new StringBuffer().append(Chaser.actorSlots[index][8]).append("%")
						.toString(), 175, 134 + 20, 0xF8F098, 17);
				} else if (Chaser.actorSlots[index][9] > 0) { // 怒气
					drawShadowText(g,
						new StringBuffer().append("\u6012\u6c14 ")
						.append(Chaser.actorSlots[index][9]).toString(),
						175, 134, 0xF8F098, 17);
				}
				break;
			case 5:
			case 6:
			case 7:
				drawShadowText(g,
					new StringBuffer().append("\u9632 ")
					.append(GameData.itemStats[Chaser.actorSlots[index][0]][5]).toString(),
					175, 134, 0xF8F098, 17);
				drawShadowText(g,
					new StringBuffer().append("\u7b49\u7ea7\uff1a").append(Chaser.actorSlots[index][4])
					.toString(), 175, 152, 0xF8F098, 17);
				break;
			default:
				drawShadowText(g,
					new StringBuffer().append("\u653b ")
					.append(GameData.itemStats[Chaser.actorSlots[index][0]][5])
					.append("~").append(GameData.itemStats[Chaser.actorSlots[index][0]][6]).toString(),
					175, 134, 0xF8F098, 17);
				drawShadowText(g,
					new StringBuffer().append("\u7b49\u7ea7\uff1a").append(Chaser.actorSlots[index][4])
					.toString(), 175, 152, 0xF8F098, 17);
				// index is already used as an array index above, so -1 would fail before this
				// check is reached. Only categories 8 to 10 draw the rows.
				if (index != -1 && category >= 8 && category <= 10) {
					// Column 14 sets the number of rows drawn, and rows below the count in column
					// 10 get the darker filled style.
					for (int i = 0; i < Chaser.actorSlots[index][14]; ++i) {
						if (Chaser.actorSlots[index][10] > i) {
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
		GameData.drawIcon(g, 165, 45, 16, 16,
			Chaser.actorSlots[index][2] - 1,
			GameData.iconImages[0]);
	}

	/** 绘制角色属性面板 */
	static final void drawStatsPanel(final Graphics g) {
		int[] hpA = {
			units[selectedSlot].level,
			units[selectedSlot].stamina,
			units[selectedSlot].hp,
			units[selectedSlot].mp,
			units[selectedSlot].exp,
			units[selectedSlot].attack,
			units[selectedSlot].defense,
			units[selectedSlot].agility,
			units[selectedSlot].luck
		};
		int[] maxA = {
			units[selectedSlot].staminaMax,
			units[selectedSlot].maxHp,
			units[selectedSlot].maxMp,
			units[selectedSlot].expNext
		};
		g.setClip(0, 0, 240, 320);
		for (int j = 0; j < hpA.length; ++j) {
			g.drawImage(GameData.images[6], 55 + 15, 55 + j * 25, 20);
			// Image 7 is cut into hpA.length equal horizontal strips, and row j draws strip j as
			// its label.
			GameData.drawPanelRegion(g, 0, j * (GameData.images[7].getHeight() / hpA.length),
				GameData.images[7].getWidth(), GameData.images[7].getHeight() / hpA.length,
				24, 56 - 3 + j * 25,
				GameData.images[7]);
			g.setClip(0, 0, 240, 320);
			// Row 0 (level) and rows past maxA.length show a single value. Rows 1 to 4 pair the
			// value with maxA[j-1], so stamina is paired with staminaMax, hp with maxHp, and so
			// on.
			if (j <= 0 || j > maxA.length) {
				drawWrappedText(g,
					new StringBuffer().append(hpA[j]).append("").toString(),
					120, 55 + j * 25 - 3, 11, 17);
			} else {
				drawWrappedText(g,
					new StringBuffer().append(hpA[j]).append(" / ")
					.append(maxA[j - 1]).toString(),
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
				g.drawString(elementNames[Unit.textIndex], actionCounter, 40, 17);
				g.setColor(0x00FFFF);
				g.drawString(elementNames[Unit.textIndex], 240 - actionCounter, 40,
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
				g.drawString(elementNames[Unit.textIndex], 120, 40, 17);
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
	final void drawOptionButtons(final Graphics g2, final int selected) {
		Graphics cx1 = g2;
		for (int i = 0; i < 3; i++) {
			GameData.drawPanelRegion(cx1, 3, 3, 207, 70, 15, 50 + i * 78,
				GameData.images[5]);
			if (i == selected) {
				cx1.setClip(0, 0, 240, 320);
				cx1.drawImage(GameData.images[5], 12, 47 + i * 78, 20);
			}
			drawBar(cx1, 90, 76 + i * 78, i, 105);
			// Image 15 is split into three equal-width columns, one icon for each option row.
			GameData.drawPanelRegion(cx1, i * (GameData.images[15].getWidth() / 3),
				0, GameData.images[15].getWidth() / 3,
				GameData.images[15].getHeight(), 43, 67 + i * 78,
				GameData.images[15]);
		}
	}

	/** 绘制出售界面按钮（出售/取消） */
	final void drawSellButtons(final Graphics g) {
		// Mode 7 shows the sell and cancel choice selected by buttonIndex. Mode 9 shows only a
		// "cannot sell" message, and mode 2 draws nothing here.
		if (shopMode == 7) {
			drawFramedPanel2(g, 1, 28, 298);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g, "\u51fa\u552e", 80,
				300, buttonIndex == 0 ? 0xFFFFFF : 0x75A4EF, 20);
			drawShadowText(g, "\u53d6\u6d88", 120, 300,
				buttonIndex == 1 ? 0xFFFFFF : 0x75A4EF, 20);
		} else if (shopMode == 9) {
			drawFramedPanel2(g, 1, 28, 298);
			g.setClip(0, 0, 240, 320);
			drawShadowText(g, "\u65e0\u6cd5\u51fa\u552e", 120, 298, 0xFFFFFF, 17);
		}
	}
}
