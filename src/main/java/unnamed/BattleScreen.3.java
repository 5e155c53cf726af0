package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and drives several battle-related panels: the shortcut list, the tower upgrade panel, the
 * tech tree and the edge arrows that point at the next wave.
 */
public final class BattleScreen extends GameScreen implements ScreenListener {
	public DisplayGroup dGroup;
	public DisplayGroup sGroup;
	private BattleRecord[] techList;
	private Trigger[] trigList;
	public boolean running;
	public static TechSession gameSession;
	private int techNav = 0;
	private int mode = 0;
	private boolean dirty;
	private boolean failed;
	private int idleTicks;
	private boolean locked;
	private int shortcutSel;
	private int shortcutTop;
	private long startTime;
	private Image imgRecHead;
	private int[] Id_id;
	private int[] Param;
	public int ofsY;
	public int ofsX;
	private Image imgCursor;
	private int arrowOffset;
	private int twinkle;
	private Image[] imgStash;
	private Image imgFrame;
	private int waveTotal;
	public int blacky;
	private boolean exiting;
	private Image imgEdgeArrow;
	private Image imgBtnBorder;
	private Image dot;
	private int waveCount;
	private Image imgLevelArrow;
	private Image imgUpgradeFrame;
	private Image imgCoinSmall;
	private Image imgBarTech;
	private Image imgStar;
	private Image imgPoor;
	private Image imgBattleTop;
	private Image imgStashSplash;
	private Image imgUnitFrame;
	private Image imgTechNode;
	private Image imgState;
	public int real_level;
	private Image imgLevel;
	private Image imgPayBar;
	private int waveIndex;
	private AnimationPlayer render;
	private Actor face;
	private Image imgLevelSmall;
	private Image imgDigits;
	private Image imgCoin;
	private Image imgStatIcons;
	public long animTick;
	private int stageId;
	public static int TILE;

	private void render_shortcuts(Graphics g) {
		// While the battle runs on level 0 with blacky at 127, the list acts as a timed notice:
		// after 4000 ms from startTime it switches to screen 1.
		if (running && real_level == 0 && blacky == 127) {
			Platform.poll();
			if (System.currentTimeMillis() - startTime > 4000L) {
				// Moving blacky off 127 makes the check above false from now on, so the switch
				// fires only once.
				blacky++;
				exiting = true;
				opScreen(1);
				return;
			}
		}
		int x = 5;
		int y = 31;
		int box_x = 26;
		int box_y = 175;
		int box_w = 187;
		int box_h = 67;
		render.drawFrame(g, 2, 0, x, y);
		int tw = imgStash[0].getWidth();
		int th = imgStash[0].getHeight();
		int wpad = FontSet.font.stringWidth(FontSet.labels[0][0]);
		for (int i = 0; i < 4; i++) {
			if (i == shortcutSel) {
				g.setColor(241, 106, 182);
			} else {
				g.setColor(218, 188, 78);
			}
			// Only the first three entries overall have their own icons, imgStash[5] to
			// imgStash[7]; every later entry uses imgRecHead.
			if (i + shortcutTop < 3) {
				// Shift binds looser than minus, so x is (240 - wpad) / 2.
				g.drawImage(imgStash[i + shortcutTop + 5], 240 - wpad >> 1, y + i * 30 + 15 + (FontSet.lineHeight - th >> 1), 17);
			} else {
				g.drawImage(imgRecHead, 240 - wpad >> 1, y + i * 30 + 15 + (FontSet.lineHeight - th >> 1), 17);
			}
			g.drawString(FontSet.labels[i + shortcutTop][0], tw + 260 >> 1, y + i * 30 + 15, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.fillRect(box_x, box_y - 4, box_w, 2);
		g.fillRect(box_x, box_y + box_h + 2, box_w, 2);
		g.setColor(218, 188, 78);
		GraphicsUtil.drawWrappedText(g, box_x, box_y, box_w, box_h, FontSet.labels[shortcutSel + shortcutTop][1]);
		// Cycles through six ticks: 4 and 5 red, 2 and 3 yellow, 0 and 1 green.
		if (animTick % 6L > 3L) {
			g.setColor(0xFF0000);
		} else if (animTick % 6L > 1L) {
			g.setColor(0xFFFF00);
		} else {
			g.setColor(0x00FF00);
		}
		int i2 = shortcutSel + shortcutTop;
		if (i2 < 3) {
			// Only the first three entries have a digit shortcut: entry 0 uses key 1, entry 1 uses
			// key 3 and entry 2 uses key 7.
			g.drawString("快捷键 数字键" + (i2 == 0 ? 1 : i2 == 1 ? 3 : 7), 120, box_y + box_h + 4, Graphics.HCENTER | Graphics.TOP);
		}
		drawPanels(g, 30, 30, 2);
	}

	private void procShortcuts(int key) {
		// Input is ignored while the timed notice in render_shortcuts is counting down.
		if (running && real_level == 0 && blacky == 127) return;
		// The list shows a window of four rows. shortcutSel is the row inside the window and
		// shortcutTop is the first label shown. The window needs at least four labels.
		switch (key) {
			case -7:
				opScreen(1);
				break;
			case -5:
			// Codes 50, 53 and 56 are the digit keys 2, 5 and 8, paired with the device direction
			// and select codes.
			case 53:
				return;
			case -2:
			case 56:
				shortcutSel++;
				if (shortcutSel >= 4) {
					shortcutSel = 3;
					shortcutTop++;
					// Scrolling past the last label wraps to the first entry.
					if (shortcutTop > FontSet.labels.length - 4) {
						shortcutSel = 0;
						shortcutTop = 0;
						return;
					}
				}
				break;
			case -1:
			case 50:
				shortcutSel--;
				if (shortcutSel < 0) {
					shortcutSel = 0;
					shortcutTop--;
					// Scrolling above the first label wraps to the last entry.
					if (shortcutTop < 0) {
						shortcutSel = 3;
						shortcutTop = FontSet.labels.length - 4;
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	private void renderUpgrade(Graphics g) {
		int[] pos = {57, 46};
		int[] namePos = {65, 53};
		int[] levelPos = {72, 100};
		int[] levelIcon = {0, 0, 17, 12};
		levelIcon[2] = imgLevelArrow.getWidth();
		// The top 12 pixel rows of imgLevelArrow are the level icon. The arrow sits below them.
		int arrowH = imgLevelArrow.getHeight() - levelIcon[3];
		int[] arrowRect = {0, levelIcon[3] + 1, levelIcon[2], arrowH};
		int[] statPos = {65, 140};
		int[] framePos = {66, 226};
		String[] labels = {"威力:", "间歇:", "范围:", "溅射:"};
		BattleRecord record;
		String name = ((NamedRecord) (record = techList[((Tower) face).kind])).name;
		// Levels are stored from 0 and shown from 1.
		int curLevel = face.level + 1;
		int nextLevel = curLevel + 1;
		int cost = 0;
		// At the top level, both numbers show maxLevel and the cost stays 0.
		if (face.level >= techList[((Tower) face).kind].maxLevel - 1) {
			curLevel = nextLevel = techList[((Tower) face).kind].maxLevel;
		} else {
			cost = techList[((Tower) face).kind].stats[BattleRecord.UPGRADE_COST][face.level + 1];
		}
		render.drawFrame(g, 3, 0, pos[0], pos[1]);
		g.drawImage(imgUpgradeFrame, framePos[0], framePos[1], 20);
		g.setColor(255, 197, 0);
		g.setFont(FontSet.font);
		if (FontSet.font.stringWidth(name) > 120) {
			// break a long name before its first wide character, or in the middle
			int split = 0;
			for (int k = 0; k < name.length(); k++) {
				// Any character above 'z' counts as wide, such as a CJK glyph. If the first wide
				// character is at index 0, or there is none, the name splits in half. For example,
				// 7 characters split into 3 and 4.
				if (name.charAt(k) > 'z') {
					split = k;
					break;
				}
			}
			if (split == 0) {
				g.drawString(name.substring(0, name.length() >> 1), 120, namePos[1], 17);
				g.drawString(name.substring(name.length() >> 1), 120, namePos[1] + FontSet.lineHeight, 17);
			} else {
				g.drawString(name.substring(0, split), 120, namePos[1], 17);
				g.drawString(name.substring(split), 120, namePos[1] + FontSet.lineHeight, 17);
			}
		} else {
			g.drawString(name, 120, namePos[1], 17);
		}
		int digitW = imgDigits.getWidth();
		// The digit strip stacks ten glyphs vertically. For example, a 100 px tall strip gives 10
		// px per glyph.
		int digitH = imgDigits.getHeight() / 10;
		GraphicsUtil.drawImagePart(g, 120, levelPos[1] + (levelIcon[3] - arrowRect[3] >> 1), imgLevelArrow, arrowRect[0], arrowRect[1], arrowRect[2], arrowRect[3], 17);
		GraphicsUtil.drawImagePart(g, levelPos[0], levelPos[1], imgLevelArrow, levelIcon[0], levelIcon[1], levelIcon[2], levelIcon[3], 20);
		GraphicsUtil.drawNumber(g, imgDigits, String.valueOf(curLevel), levelPos[0] + levelIcon[2] + 2, levelPos[1] + levelIcon[3] - digitH, digitW, digitH);
		GraphicsUtil.drawImagePart(g, levelPos[0] + 70, levelPos[1], imgLevelArrow, levelIcon[0], levelIcon[1], levelIcon[2], levelIcon[3], 20);
		GraphicsUtil.drawNumber(g, imgDigits, String.valueOf(nextLevel), levelPos[0] + levelIcon[2] + 72, levelPos[1] + levelIcon[3] - digitH, digitW, digitH);
		g.drawImage(imgCoin, 120 - imgCoin.getWidth() - 5, levelPos[1] + 20, 20);
		GraphicsUtil.drawNumber(g, imgDigits, String.valueOf(cost), 125, levelPos[1] + 20 + (imgCoin.getHeight() - digitH >> 1), digitW, digitH);
		int from = face.level;
		int to = face.level + 1;
		// At the top level, both columns read the last stats entry, so before and after are equal.
		if (face.level >= techList[((Tower) face).kind].maxLevel - 1) {
			from = to = techList[((Tower) face).kind].maxLevel - 1;
		}
		// For example, with gap 5 the column is (120 - 10 - 10) / 3 = 33 px.
		int colW = (120 - (FontSet.gap << 1) - 10) / 3;
		int iconH = imgStatIcons.getHeight() / 4;
		int iconW = imgStatIcons.getWidth();
		// one row per stat: current value, arrow, value after the upgrade
		for (int row = 0; row < 4; row++) {
			int before = 0;
			int after = 0;
			switch (row) {
				case 0:
					before = techList[((Tower) face).kind].stats[0][from];
					after = techList[((Tower) face).kind].stats[0][to];
					break;
				case 1:
					before = techList[((Tower) face).kind].stats[BattleRecord.INTERVAL][from];
					after = techList[((Tower) face).kind].stats[BattleRecord.INTERVAL][to];
					break;
				case 2:
					before = techList[((Tower) face).kind].stats[BattleRecord.RANGE][from];
					after = techList[((Tower) face).kind].stats[BattleRecord.RANGE][to];
					break;
				case 3:
					// Splash does not vary by level.
					before = after = techList[((Tower) face).kind].splash;
					break;
				default:
					break;
			}
			GraphicsUtil.drawRegion(g, imgStatIcons, 0, iconH * row, iconW, iconH, 0, statPos[0], statPos[1] + row * 20, 20);
			int valueX = statPos[0] + iconW + 15;
			int valueDy = iconH - digitH >> 1;
			GraphicsUtil.drawNumber(g, imgDigits, "" + before, valueX, statPos[1] + row * 20 + valueDy, digitW, digitH);
			GraphicsUtil.drawImagePart(g, valueX + colW - digitW, statPos[1] + row * 20 + (iconH - arrowRect[3] >> 1), imgLevelArrow, arrowRect[0], arrowRect[1], arrowRect[2], arrowRect[3], 20);
			GraphicsUtil.drawNumber(g, imgDigits, "" + after, valueX + (colW << 1), statPos[1] + row * 20 + valueDy, digitW, digitH);
		}
	}

	private void drawTabBar(Graphics g, boolean hors) {
		g.drawImage(imgCoinSmall, 6, 290, 36);
		int sw = imgBarTech.getWidth();
		int sh = imgBarTech.getHeight();
		int gw = imgStar.getWidth();
		int gh = imgStar.getHeight();
		if (techNav == 0) {
			render.drawLayer(g, 0, 0, 5, 2);
			// The arrows frame the tab at x 52 or 132 chosen by techNav. When hors is set, they
			// spread outward by twice arrowOffset.
			GraphicsUtil.drawRegion(g, imgBarTech, sw * 2 / 4, 0, sw / 4, sh, 0, 52 - gw / 2 - 3 - (hors ? arrowOffset << 1 : 0), 10 + gh / 2 - gh / 4 - 9, Graphics.RIGHT | Graphics.TOP);
			GraphicsUtil.drawRegion(g, imgBarTech, sw * 3 / 4, 0, sw / 4, sh, 0, 52 + gw / 2 + 3 + (hors ? arrowOffset << 1 : 0), 10 + gh / 2 - gh / 4 - 9, Graphics.LEFT | Graphics.TOP);
		} else {
			render.drawLayer(g, 0, 0, 5, 2);
			GraphicsUtil.drawRegion(g, imgBarTech, sw * 2 / 4, 0, sw / 4, sh, 0, 132 - gw / 2 - 3 - (hors ? arrowOffset << 1 : 0), 10 + gh / 2 - gh / 4 - 9, Graphics.RIGHT | Graphics.TOP);
			GraphicsUtil.drawRegion(g, imgBarTech, sw * 3 / 4, 0, sw / 4, sh, 0, 132 + gw / 2 + 3 + (hors ? arrowOffset << 1 : 0), 10 + gh / 2 - gh / 4 - 9, Graphics.LEFT | Graphics.TOP);
		}
		GraphicsUtil.drawRegion(g, imgStar, 0, gh * 0 / 2, gw, gh / 2, 0, 52, 10 + gh / 2 - gh / 4 - 9, Graphics.HCENTER | Graphics.TOP);
		GraphicsUtil.drawRegion(g, imgStar, 0, gh * 1 / 2, gw, gh / 2, 0, 132, 10 + gh / 2 - gh / 4 - 9, Graphics.HCENTER | Graphics.TOP);
	}

	private void render_btech(Graphics g) {
		int y = 261 + (imgCoinSmall.getHeight() - FontSet.lineHeight) / 2;
		int nw = imgPoor.getWidth();
		int nh = imgPoor.getHeight() / 10;
		Display.fillBackground(g, 0x453828);
		drawPanels(g, 11, 3, 2);
		if (gameSession.getSelection() == null) {
			drawTabBar(g, true);
			// While nothing is selected, arrowOffset cycles 0 to 3 to animate the tab arrows. A
			// selection stops them at 0.
			arrowOffset = arrowOffset + 1 > 3 ? 0 : arrowOffset + 1;
		} else {
			drawTabBar(g, false);
			arrowOffset = 0;
		}
		g.setColor(0xFFFFFF);
		if (gameSession.getSelection() == null) {
			GraphicsUtil.drawText(g, 8 * 2, y, 208, 27, "左右可选择科技种类，向下可选择该类型拥有的科技");
		}
		for (int i = 0; i < gameSession.getRow(techNav).count; i++) {
			StageData n = (StageData) gameSession.getRow(techNav).get(i);
			for (int j = 0; j < gameSession.getChildren(n).count; j++) {
				StageData child = (StageData) gameSession.getChildren(n).get(j);
				// This runs every frame, so the owner list is created lazily and the indexOf check
				// keeps n from being added twice.
				if (child.owner == null) child.owner = new LevelList();
				if (child.owner.indexOf(n) == -1) {
					child.owner.add(n);
				}
				int[] lrgb;
				if (child.enabled) {
					lrgb = new int[]{0x000000, 0xFFED68, 0xB06C21};
				} else {
					lrgb = new int[]{0x483B2A, 0x000000, 0x483B2A};
				}
				// Spreads link starts across the parent. With gap 12 and three children, the
				// offsets are -6, 0 and +6. One child starts at n.x.
				GraphicsUtil.drawLink(g, n.x - FontSet.gap + (j + 1 << 1) * FontSet.gap / (gameSession.getChildren(n).count + 1), n.y, child.x, child.y + nh, 0, 0, 3, lrgb, child);
			}
			g.drawImage(imgState, n.x, n.y, 17);
			// Nodes with a cost use rank - 10 as their frame row. All four sheets are cut using
			// imgPoor's frame height.
			GraphicsUtil.drawRegion(g, n.cost == 0 ? n.enabled ? imgPoor : imgBattleTop : n.enabled ? imgStashSplash : imgUnitFrame, 0, (n.cost == 0 ? n.rank : n.rank - 10) * nh, nw, nh, 0, n.x, n.y, 17);
			if (n.unlocked) {
				g.setColor(0xFFFFFF);
				g.drawImage(imgTechNode, n.x, n.y - 2, 17);
				GraphicsUtil.drawText(g, 8 * 2, y, 208, 27, n.description + (n.enabled ? "（已开启）" : "（未开启）"));
			}
		}
		g.setColor(0xFFFFFF);
		// Moves the count 7 px left once it has two digits.
		GraphicsUtil.drawNumber(g, imgLevelSmall, "" + Progress.getCoins(), 185 + (Progress.getCoins() > 9 ? -7 : 0), 55, imgLevelSmall.getWidth(), imgLevelSmall.getHeight() / 10);
		g.drawImage(imgLevel, 192, 55, 20);
		GraphicsUtil.drawNumber(g, imgLevelSmall, "12", 201, 55, imgLevelSmall.getWidth(), imgLevelSmall.getHeight() / 10);
		g.drawImage(imgPayBar, 173, 39, 20);
		g.drawImage(dot, 15, 42 + imgLevelSmall.getHeight() / 20, 6);
		GraphicsUtil.drawNumber(g, imgLevelSmall, "" + Progress.getStars(), 35, 42, imgLevelSmall.getWidth(), imgLevelSmall.getHeight() / 10);
	}

	// blinks edge arrows towards the cells of the next wave that lie outside the view
	private void render_mont(Graphics g) {
		// Stages 11 and 12 never show wave arrows.
		if (stageId != 12 && stageId != 11) {
			twinkle++;
			// Arrows show when three or fewer actors remain near the last waves, or when 0 to 3
			// seconds remain.
			if (dGroup.children.count <= 3 && waveCount >= waveTotal - 2 && waveIndex < trigList.length
					|| getRemainingSeconds() >= 0L && getRemainingSeconds() <= 3L) {
				for (int i = 0; i < 3; i++) {
					// Stops when there is no next trigger.
					if (waveIndex >= trigList.length - 1) {
						return;
					}
					int p = trigList[waveIndex + 1].indices[i];
					// Arrows show on two of every four frames.
					if (twinkle % 4 < 2) {
						// The view spans tile columns -ofsX/TILE to (-ofsX + 240)/TILE. For
						// example, ofsX -96 with TILE 24 gives columns 4 to 14. Corners are tested
						// before edges, so a cell beyond two sides gets a corner arrow. A cell
						// inside the view draws nothing.
						if (Param[p] < -ofsX / TILE && Id_id[p] < -ofsY / TILE) {
							g.drawImage(imgBtnBorder, 10, 30, 20);
						} else if (Param[p] > (-ofsX + 240) / TILE && Id_id[p] < -ofsY / TILE) {
							GraphicsUtil.drawRegion(g, imgBtnBorder, 0, 0, 35, 35, 5, 230, 30, 24);
						} else if (Param[p] < -ofsX / TILE && Id_id[p] > (-ofsY + FontSet.viewHeight) / TILE) {
							GraphicsUtil.drawRegion(g, imgBtnBorder, 0, 0, 35, 35, 6, 10, 290, 36);
						} else if (Param[p] > (-ofsX + 240) / TILE && Id_id[p] > (-ofsY + FontSet.viewHeight) / TILE) {
							GraphicsUtil.drawRegion(g, imgBtnBorder, 0, 0, 35, 35, 3, 230, 290, 40);
						} else if (Param[p] >= -ofsX / TILE && Param[p] <= (-ofsX + 240) / TILE
								&& Id_id[p] < -ofsY / TILE) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 1, 120, 30, 17);
						} else if (Param[p] >= -ofsX / TILE && Param[p] <= (-ofsX + 240) / TILE
								&& Id_id[p] > (-ofsY + FontSet.viewHeight) / TILE) {
							g.drawImage(imgEdgeArrow, 120, 290, 33);
						} else if (Id_id[p] >= -ofsY / TILE && Id_id[p] <= (-ofsY + FontSet.viewHeight) / TILE
								&& Param[p] < -ofsX / TILE) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 5, 10, 160, 6);
						} else if (Id_id[p] >= -ofsY / TILE && Id_id[p] <= (-ofsY + FontSet.viewHeight) / TILE
								&& Param[p] > (-ofsX + 240) / TILE) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 6, 230, 160, 10);
						}
					}
				}
				return;
			}
			return;
		}
	}
}
