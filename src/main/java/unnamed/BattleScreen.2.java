package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen implements KeyListener {

    public int turnCount;
    public int cursorRow;
    public DisplayGroup effectLayer2;
    public DisplayGroup effectLayer;
    private BattleRecord[] towerTypes;
    public boolean enabled;
    private long gameTime = 0L;
    private Graphics cachedGraphics;
    private int tickCount = 0;
    private boolean locked;
    private boolean dirty;
    private int phase;
    private int step;
    private ListBuffer eventQueue;
    private Emitter[] animations;
    private Rect toggleButton;
    private Image maskImageWhite;
    private Image maskImageBlue;
    private Image cursorImage;
    private Image maskImageRed;
    private int fadeLevel;
    private boolean fading;
    private final static String[] endLabels = new String[] {
        "\u4e0b\u4e00\u6218\u5f79", "\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u83dc\u5355"
    };
    private String[] buttonLabels;
    private final static String[] retryLabels = new String[] {
        "\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u83dc\u5355"
    };
    private int honorDisplay;
    private int panelY;
    public int offsetY2;
    public int offsetX;
    public int cellWidth;
    public int cols;
    private byte[] tileTypes;
    private Image iconImage;
    private Image frameImage;
    private Image overlayImage;
    public int introStep;
    private Image rankImage;
    private Image arrowImage2;
    private int dragState;
    private int colOffset;
    private Image backBuffer;
    private Image frontBuffer;
    public int difficulty;
    private FrameAnimation frameDrawer;
    public static final int fadeMaxHeight;
    private boolean canBuild;
    private Messenger messenger;
    private Selection countdown;
    private long pauseTime;
    private boolean isRunning;
    private int bannerWidth;
    private Image panelImage;
    private int panelTop;
    private int hoverTicks;
    private Image countdownDigits;
    private Image digitImage;
    private Image costIcon;
    private Image barSheet;
    private int activeUnitIndex;
    private int dropIndex;
    private int maxSlot;
    public long animTick;
    private int screenState;
    public static int tileSize;

    private void drawCountdown() {
        if (!countdown.active) {
            return;
        }
        long totalSeconds = 0;
        CountdownPacket activeCountdown = (CountdownPacket) countdown.items[countdown.current];
        // Whole seconds minus one. For example, a 30000 ms timeout gives 29, so the display counts
        // 29 down to 0.
        totalSeconds = activeCountdown.timeoutMillis / 1000 - 1;

        long remaining;
        // In state 1 the elapsed time comes from the wall clock. Otherwise it comes from gameTime.
        // Both are measured from pauseTime.
        if (screenState == 1) {
            AppTimer.tick();
            remaining = (System.currentTimeMillis() - pauseTime) / 1000;
            remaining = totalSeconds - remaining;
        } else {
            remaining = totalSeconds - (gameTime - pauseTime) / 1000;
        }
        // Clamped so that a pauseTime later than the clock never shows more than the full count.
        if (remaining > totalSeconds) {
            remaining = totalSeconds;
        }
        // After expiry nothing is drawn.
        if (remaining < 0) {
            return;
        }
        // The digit strip holds 10 glyphs stacked vertically, so each glyph is height / 10 tall.
        GraphicsUtil.drawDigits(cachedGraphics, countdownDigits, new StringBuffer().append("").append(remaining).toString(), 138, 25, countdownDigits.getWidth(), countdownDigits.getHeight() / 10);
    }

    /**
     * Same computation as drawCountdown. Returns -1 both when no countdown is active and when it
     * has run out.
     */
    private long getRemainingSeconds() {
        if (!countdown.active) {
            return -1;
        }
        long totalSeconds = 0;
        CountdownPacket activeCountdown = (CountdownPacket) countdown.items[countdown.current];
        totalSeconds = activeCountdown.timeoutMillis / 1000 - 1;
        long remaining;
        if (screenState == 1) {
            AppTimer.tick();
            remaining = (System.currentTimeMillis() - pauseTime) / 1000;
            remaining = totalSeconds - remaining;
        } else {
            remaining = totalSeconds - (gameTime - pauseTime) / 1000;
        }
        if (remaining > totalSeconds) {
            remaining = totalSeconds;
        }
        if (remaining < 0) {
            return -1;
        }
        return remaining;
    }

    /**
     * Each live projectile is drawn first and then moved by its velocity, so a frame shows where
     * it was before this step.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < eventQueue.count; i++) {
            Projectile projectile = (Projectile) eventQueue.get(i);

            if (projectile.alive) {
                if (projectile.alive && projectile.image != null) {
                    // Picks one of three frames laid side by side. For example, ticks 7 gives
                    // frame 1 at x = frameWidth.
                    int frameIdx = (int) (((Ticker) projectile).ticks % 3);
                    int frameWidth = projectile.image.getWidth() / 3;
                    int frameHeight = projectile.image.getHeight();
                    GraphicsUtil.drawRegion(g, projectile.image, frameIdx * frameWidth, 0, frameWidth, frameHeight, 0, (int) projectile.position.x, (int) projectile.position.y, Graphics.TOP | Graphics.LEFT);

                    projectile.position.x += projectile.velocity.velocityX;
                    projectile.position.y += projectile.velocity.velocityY;
                    // stops once it is within 10 of its target
                    float distFromStart = Trig.quadrantAngle(projectile.position, projectile.target);
                    if (distFromStart < 10) {
                        projectile.setAlive(false);
                    }
                    // Still called on the frame the projectile is marked dead.
                    projectile.update();
                }
            }
        }
    }

    /**
     * An unknown kind leaves animations unchanged. Only "a" clears them, and it rebuilds only at
     * difficulty 2 and above.
     */
    public final void selectAnimation(String kind) {
        if ("a".equals(kind)) {
            animations = null;
            if (difficulty >= 2) {
                animations = WeaponSet.createWeapons(16);
            }
        } else if ("b".equals(kind)) {
            // For b, c, d and e the difficulty 2+ argument is the low one plus 16 (4→20, 2→18,
            // 1→17, 8→24).
            if (difficulty >= 2) {
                animations = WeaponSet.createWeapons(20);
            } else {
                animations = WeaponSet.createWeapons(4);
            }
        } else if ("c".equals(kind)) {
            if (difficulty >= 2) {
                animations = WeaponSet.createWeapons(18);
            } else {
                animations = WeaponSet.createWeapons(2);
            }
        } else if ("d".equals(kind)) {
            if (difficulty >= 2) {
                animations = WeaponSet.createWeapons(17);
            } else {
                animations = WeaponSet.createWeapons(1);
            }
        } else if ("e".equals(kind)) {
            if (difficulty >= 2) {
                animations = WeaponSet.createWeapons(24);
            } else {
                animations = WeaponSet.createWeapons(8);
            }
        }
    }

    private void drawMap(Graphics g) {
        if (tileTypes == null) {
            return;
        }

        // Integer division, so leftover pixels stay empty. For example, width 60 over 12 gives 5
        // px per tile.
        int tileW = toggleButton.width / cellWidth;
        int tileH = toggleButton.height / cols;

        int currentTile = 0;
        for (int i2 = 0; i2 < cellWidth; i2++) {
            for (int j1 = 0; j1 < cols; j1++) {
                currentTile = i2 * cellWidth + j1;
                // Types 1 and 10 share the blue mask. 4 uses cursorImage, 5 is red, and every
                // other value is white.
                if (tileTypes[currentTile] == 1 || tileTypes[currentTile] == 10) {
                    g.drawImage(maskImageBlue, toggleButton.x + j1 * tileW, toggleButton.y + i2 * tileH, Graphics.LEFT | Graphics.TOP);
                } else if (tileTypes[currentTile] == 4) {
                    g.drawImage(cursorImage, toggleButton.x + j1 * tileW, toggleButton.y + i2 * tileH, Graphics.LEFT | Graphics.TOP);

                } else if (tileTypes[currentTile] == 5) {
                    g.drawImage(maskImageRed, toggleButton.x + j1 * tileW, toggleButton.y + i2 * tileH, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(maskImageWhite, toggleButton.x + j1 * tileW, toggleButton.y + i2 * tileH, Graphics.LEFT | Graphics.TOP);
                }

            }
        }

        // blinking cursor marker
        if ((animTick & 3) > 1) {
            // Shown on ticks 2 and 3 of every 4. The world position is scaled to the map box by
            // its share of tileSize * cols.
            int x = toggleButton.x + (toggleButton.width * turnCount / (tileSize * cols));
            int y = toggleButton.y + (toggleButton.height * cursorRow / (tileSize * cellWidth));
            g.setColor(0xffe000);
            g.drawRect(x, y, 2, 2);
        }

        Enemy e2 = null;
        for (int i = 0; i < effectLayer2.children.count; i++) {
            e2 = (Enemy) effectLayer2.getChild(i);

            // Enemy positions are taken relative to offsetX/offsetY2. The -1 centres the 3-pixel
            // square that drawRect(…, 2, 2) outlines.
            int markX = toggleButton.x + toggleButton.width * (e2.position.x - offsetX) / (tileSize * cols) - 1;
            int markY = toggleButton.y + toggleButton.height * (e2.position.y - offsetY2) / (tileSize * cellWidth) - 1;
            g.setColor(0xff0000);
            g.drawRect(markX, markY, 2, 2);
        }
    }

    /**
     * Paints the current screenState. Any exception is printed and swallowed, so a failed frame
     * does not escape render.
     */
    public final void render(Graphics graphics) {
        try {    
            cachedGraphics = graphics;
            cachedGraphics.setFont(FontSet.font);
            int x = 0, y = 0;
            int btnHeight = 40;
    
            switch (screenState) {
            case 1:
            case 16:
                paintField(cachedGraphics);
                break;
            case 2:
                paintField(cachedGraphics);
                break;
            case 3: {
                paintField(cachedGraphics);
                int[] e1 = {
                    5, 31
                };
                frameDrawer.drawFrame(graphics, 2, 0, e1[0], e1[1]);
                int[] pos = {
                    12, 59, 217, 45
                };
                int titleY = pos[1] - 1;
                graphics.setColor(68, 56, 40);
                graphics.fillRect(pos[0], pos[1], pos[2], pos[3]);
                graphics.setColor(0);
                graphics.drawRect(pos[0], pos[1], pos[2] - 1, pos[3] - 1);
                int rowY = pos[1];
                int w = arrowImage2.getWidth() / 2;
                int h = arrowImage2.getHeight();
                GraphicsUtil.drawImagePart(graphics, 12, rowY + (btnHeight - h) / 2, arrowImage2, 0, 0, w, h,
                         Graphics.LEFT | Graphics.TOP);
                GraphicsUtil.drawImagePart(graphics, 229 - w, rowY + (btnHeight - h) / 2, arrowImage2, 
                        w, 0, w, h, Graphics.LEFT | Graphics.TOP);
                // Centres as many 38 px slots as fit between the two arrows. For example, with w =
                // 10, 198 / 38 = 5 slots, so startX = (218 - 190) / 2 + 5 = 19.
                int startX = (218 - (218 - w * 2) / 38 * 38) / 2 + 5;
                int idx = activeUnitIndex;
                graphics.drawImage(panelImage, startX + dropIndex * 38, rowY, Graphics.LEFT | Graphics.TOP);
                // y is reused here as the last slot index: min(maxSlot, 5) - 1.
                y = maxSlot > 5 ? 5 : maxSlot;
                --y;
                // Slots right of the dropIndex slot are filled walking forward from the active
                // unit.
                for (int i = 0; i < y - dropIndex; ++i) {
                    idx = nextValidIndex(idx, 1);
                    int cx = startX + (dropIndex + i + 1) * 38 + 19;
                    UnitSprite.sprites[idx]
                            .drawFrame(graphics, 2, 0, cx, rowY + 19 + 5);
                }
                idx = activeUnitIndex;
                // Slots to the left walk backward, nearest first.
                for (int i = 0; i < dropIndex; ++i) {
                    idx = nextValidIndex(idx, -1);
                    int cx = startX + (dropIndex - 1 - i) * 38 + 19;
                    UnitSprite.sprites[idx]
                            .drawFrame(graphics, 2, 0, cx, rowY + 19 + 5);
                }
    
                x = startX + dropIndex * 38 + 19;
                y = rowY + 19 + 5;
                // Units 5, 6 and 7 animate with sequence 1, all others with 3.
                if (activeUnitIndex == 7 ||activeUnitIndex == 5 || activeUnitIndex == 6) {
                    panelTop = 1;
                } else {
                    panelTop = 3;
                }
                UnitSprite.sprites[activeUnitIndex].drawFrame(graphics, panelTop, hoverTicks, x, y);
                hoverTicks++;
                // hoverTicks wraps to 0 at the frame count of the chosen sequence.
                if (hoverTicks >= UnitSprite.sprites[activeUnitIndex]
                        .frameCount(panelTop)) {
                    hoverTicks = 0;
                }
                
                graphics.setColor(0xffffff);
                graphics.setFont(FontSet.font);
                
                // titleY is one pixel above the panel, and BOTTOM anchoring puts the title just
                // over it.
                graphics.drawString(this.towerTypes[this.activeUnitIndex].title, 120, titleY, Graphics.HCENTER | Graphics.BOTTOM);
                
                idx = this.activeUnitIndex;
                int[] barpos = new int[] {
                    180, 108
                };
                int[] textpos = {
                    23, 145
                };
                int[] textpos1 = new int[] {
                    105, 134, 120, 110
                };
                int w6 = digitImage.getWidth();
                int h6 = digitImage.getHeight() / 10;
                graphics.drawImage(costIcon, barpos[0], barpos[1],
                        Graphics.LEFT | Graphics.TOP);
                graphics.setFont(FontSet.font);
                // `costIcon.getHeight() - h6 >> 1` subtracts before shifting, giving the vertical
                // centring offset.
                GraphicsUtil.drawDigits(cachedGraphics, digitImage, String.valueOf(this.towerTypes[idx].targets[BattleRecord.STATE_DONE][0]),
                        barpos[0] + costIcon.getWidth() + 5,
                        barpos[1] + (costIcon.getHeight() - h6 >> 1), w6, h6);
    
                // barSheet holds four stacked rows. Here w is one row's height and h the sheet
                // width.
                w = barSheet.getHeight() / 4;
                h = barSheet.getWidth();
                
                // The update clause resets y to 0 after each row. Rows are 25 px apart.
                for (int n = 0; n < 4; ++n, y = 0) {
                    switch (n) {
                    case 0:
                        y = this.towerTypes[idx].targets
                        [0][0];
                        break;
                    case 1:
                        y = this.towerTypes[idx].targets
                        [BattleRecord.STATE_ACTIVE][0];
                        break;
                    case 2:
                        y = this.towerTypes[idx].targets[BattleRecord.STATE_PAUSED][0];
                        break;
                    case 3:
                        y = this.towerTypes[idx].level2;
                        break;
                    }
                    GraphicsUtil.drawRegion(graphics, barSheet, 0, n * w, h, w, 0,
                            textpos[0], textpos[1] + n * 25, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawDigits(cachedGraphics, digitImage, String.valueOf(
                            y), textpos[0] + h + 15, textpos[1] + (w - h6 >> 1)
                            + n * 25, w6, h6);
                }
    
                graphics.setColor(0xffffff);           
                graphics.fillRect(textpos1[0] - 15, textpos1[1] - 20, 2, 160);
                GraphicsUtil.drawTextBox(graphics, textpos1[0], textpos1[1], textpos1[2],
                        textpos1[3], this.towerTypes[idx].text);
                
                drawPanels(graphics, 30, 3, 2);
                break;
            }
            case 4:
                paintField(cachedGraphics);
                drawOptionsMenu(graphics);
                drawPanels(graphics, 3, 30, 2);
                break;
            // Placement preview. x2/y2 is the cursor in map coordinates.
            case 5: {
                paintField(cachedGraphics);
                int x2 = turnCount;
                int y2 = cursorRow;
                x2 += offsetX;
                y2 += offsetY2;
                x = 0;
                y = 25;
                // When the map is narrower than the 240 px screen, vpMaxX is negative and the view
                // shifts right. For example, offsetX 0, cols 10, tileSize 16 gives 144 - 240 =
                // -96, so x = 80.
                int vpMaxX = offsetX + (cols - 1) * tileSize - 240;
                int vpMaxY = offsetY2 + (cellWidth - 1) * tileSize - FontSet.viewHeight;
                if (vpMaxX < 0) {
                    x = -(vpMaxX + tileSize);
                }
                if (vpMaxY < 0) {
                    // Same for height, on top of the fixed 25 px top offset.
                    y = 25 - (vpMaxY + tileSize);
                }
                graphics.translate(x, y);
                if (canBuild) {
                    // Green when the tile is buildable, red otherwise.
                    graphics.setColor(0x54aa74);
                } else {
                    graphics.setColor(0xff8888);
                }
                graphics.fillRect(x2,
                        y2, tileSize, tileSize);
                UnitSprite.sprites[activeUnitIndex].drawAt(graphics, 0, 0, x2 + tileSize / 2, y2 + tileSize / 2);
                drawCursor(graphics);
                // The translation is undone before the panels and HUD so they stay fixed on
                // screen.
                graphics.translate(-x, -y);
                drawPanels(graphics, 30, 3, 2);
                drawHud(this.cachedGraphics);
                drawSoldierQueue(this.cachedGraphics);
                break;
            }
            case 6:
                paintField(cachedGraphics);
                drawStats(cachedGraphics);
                break;
            case 7:
                paintField(cachedGraphics);
                break;
            case 9:
                graphics.setColor(0x000000);
                // A 1 px line centred on x 120, 20 px per bannerWidth unit. For example, 3 spans x
                // 90 to 150.
                graphics.fillRect(120 - bannerWidth * 10, 160, bannerWidth * 20, 1);
                break;
            case 10: {
                paintField(cachedGraphics);
                // The message box appears only once the bars have shrunk away.
                if (updateFade(graphics, 1)) {
                    drawMessageBox(graphics);
                }
                break;
            }
            case 11:
            paintField(cachedGraphics);
                drawMenuPanel(graphics, 0);
                break;
            case 12:
                paintField(cachedGraphics); 
                drawMenuPanel(graphics, 1);
                break;
            case 13: {
                drawResearchPrompt(graphics);
                break;
            }
            case 15:
                paintField(cachedGraphics);
                ConversationBox.getInstance().render(graphics, this);
                break;
            case 98:
                paintField(graphics);
                drawShortcutMenu(graphics);
                break;
            case 99:
                drawResearchList(cachedGraphics);
                break;
            default:
                cachedGraphics.setColor(0x6699ff);
                cachedGraphics.fillRect(0, 0, 240, 320);
    
                break;
            }
            // The messenger overlay is painted last, over any state.
            if (this.messenger != null && this.messenger.isShowing()) {
                drawPanels(graphics, 30, 30, 30);   
                messenger.paint(cachedGraphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the fade is complete. State 0 grows black bars by 2 per frame up to
     * fadeMaxHeight. State 1 shrinks them by 2. Any other state returns true without drawing.
     */
    public final boolean updateFade(Graphics g, int state) {
        if (state == 0) {
            if (fadeLevel >= fadeMaxHeight) {
                // At full height, difficulty 0 with introStep 0–3 keeps only the bottom bar, and
                // introStep 4 keeps only the top one.
                if (difficulty == 0 && introStep > -1 && introStep < 4) {
                    drawBottomFade(g, fadeMaxHeight);
                } else if (difficulty == 0 && introStep == 4) {
                    drawTopFade(g, fadeMaxHeight);
                } else {
                    drawFadeBars(g, fadeMaxHeight);
                }
                return true;
            }
            drawFadeBars(g, fadeLevel);
            fadeLevel += 2;
            fading = true;
            return false;
        }
        if (state == 1) {
            if (fadeLevel == 0) {
                fading = false;
                return true;
            }
            drawFadeBars(g, fadeLevel);
            fadeLevel -= 2;
            fading = true;
            return false;
        }
        
 
        return true;
    }

    public final void setFading(boolean value) {
        fading = value;
    }

    public final void drawFadeBars(Graphics g, int h) {
        drawTopFade(g, h);
        drawBottomFade(g, h);
    }

    private static void drawTopFade(Graphics g, int h) {
        g.setColor(0);
        g.fillRect(0, 0, 240, h);
    }

    private static void drawBottomFade(Graphics g, int h) {
        g.setColor(0);
        g.fillRect(0, 320 - h, 240, 320);
    }

    private void updateAnimations(int width, int height) {
        if (animations == null) {
            return;
        }
        for (int i = 0; i < animations.length; ++i) {
            animations[i].update(width, height);
        }
    }

    /**
     * colOffset is the animation stage. 1–3 grow a line, 4 draws a black band, 5–10 slide the
     * banner image, 11 draws a rule, 12–14 grow the box, and 15–16 show the full panel. Mode 1
     * sits 50 px higher and adds the honor rows.
     */
    private void drawMenuPanel(Graphics gfx, int mode) {
        int y = 0;
        // Row height is the font line plus 2, but never below 24.
        int y1 = FontSet.lineHeight + 2 > 24 ? FontSet.lineHeight + 2 : 24;
        if (mode == 1) {
            y -= 50;
        }

        int[] bounds = {
            56, 122, 188, 183, 184, 183                              
        };
    
        int[] b1Pos = {
            58, y + 137, 120, y1*3 + 10 
        };
        
        int curY = y + 95;
        int rowHeight = 0;
        if (mode == 0) {
            b1Pos[3] = y1 * 2 + 10;
        } else {
            rowHeight = y1;
            // In mode 1 the button box goes below one row per buttonLabels entry.
            b1Pos[1] = curY + 34 + rowHeight * buttonLabels.length + 15;
        }
        int lineY = curY + 17;
        Image buffer = null;
        if (mode == 0) {
            buffer = frontBuffer;
        } else if (mode == 1) {
            buffer = backBuffer;
        }
        switch (colOffset) {
        case 1:
            paintField(cachedGraphics);
            break;
    
        case 2:
        case 3:
            break;
        
        case 4:
            gfx.setColor(0);
            gfx.fillRect(0, lineY, 240, 12);
            return;
    
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            drawPanelBackground(gfx, 34, y);
    
            // The banner's right edge steps through bounds. For example, colOffset 7 anchors it at
            // x 188.
            gfx.drawImage(buffer, bounds[colOffset - 5], curY,
                    Graphics.RIGHT | Graphics.TOP);
            return;

        case 11: {
            drawPanelBackground(gfx, 34, y);
            gfx.drawImage(buffer, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
            gfx.setColor(0);
            gfx.fillRect(b1Pos[0], b1Pos[1], b1Pos[2], 1);
            return;
        }
    
        case 12:
        case 13:
        case 14:
            drawPanelBackground(gfx, 34, y);
            gfx.drawImage(buffer, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
    
            gfx
                    .setColor(0x363636);
    
            // Multiplies before dividing: 12 shows a third of the height, 13 two thirds, 14 all of
            // it.
            gfx.fillRect(b1Pos[0], b1Pos[1], b1Pos[2], b1Pos[3]
                    * (colOffset - 11) / 3);
            if (mode == 1) {
                gfx.fillRect(0, curY + 34 + 1, 240, rowHeight * buttonLabels.length + 10 * (colOffset - 11)
                / 3);
            }
            return;
    
        case 15:
        case 16: {
            drawPanelBackground(gfx, 34, y);
    
            gfx.drawImage(buffer, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
    
            // Vertical offset that centres the font line inside a y1-tall row.
            int offsetColor = y1 - FontSet.lineHeight >> 1;

            if (mode == 1) {
                int hoffset = curY + 34 + 6;
                drawPanel(gfx, 0, hoffset - 5, 240, rowHeight * buttonLabels.length + 10);
                gfx.setColor(0xffc400);
                
                // the displayed honor counts up by 3 per frame
                if (honorDisplay <= GameState.getHonor()) {
                    gfx.drawString(new StringBuffer().append("\u8363\u8a89\u503c\u6301\u6709\uff1a").append(
                            honorDisplay).toString(), 5,
                            hoffset + 0 * rowHeight + offsetColor, Graphics.LEFT
                                    | Graphics.TOP);
                    honorDisplay += 3;
                } else {
                    gfx.drawString(new StringBuffer().append("\u8363\u8a89\u503c\u6301\u6709\uff1a").append(
                            GameState.getHonor()).toString(), 5,
                            hoffset + 0 * rowHeight + offsetColor, Graphics.LEFT
                                    | Graphics.TOP);
                }
                String nextRank = new StringBuffer().append("\u53ef\u6388\u4e88\u519b\u8854\uff1a").append(
                        FontSet.rankNames[GameState.getRank()])
                        .toString();
                gfx.drawString(nextRank, 5, hoffset + 1 * rowHeight + offsetColor, Graphics.LEFT
                        | Graphics.TOP);
                
                int hpt = FontSet.font.stringWidth(nextRank);
                
                gfx.drawImage(rankImage, hpt + 5, hoffset + offsetColor + rowHeight * 1 + (FontSet.lineHeight - rankImage.getHeight() >> 1), 
                        Graphics.LEFT | Graphics.TOP);
                // Honor still needed for the next rank. The thresholds table must have an entry at
                // rank + 1.
                int h = FontSet.rankThresholds[GameState.getRank() + 1];
                h -= GameState.getHonor();
                
                // Like honorDisplay, panelY counts up by 3 per frame until it passes the target.
                // After that the exact value is drawn.
                if (panelY <= h) {
                gfx.drawString(new StringBuffer().
                        append("\u4e0b\u6b21\u664b\u5347\u8363\u8a89\u503c\u754c\u9650\uff1a").
                        append(panelY).toString(), 5, hoffset + 2 * rowHeight + offsetColor, Graphics.LEFT
                            | Graphics.TOP);
                    panelY += 3;
                } else {
                gfx.drawString(new StringBuffer().
                append("\u4e0b\u6b21\u664b\u5347\u8363\u8a89\u503c\u754c\u9650\uff1a").
                append(h).toString(), 5, hoffset + 2 * rowHeight + offsetColor, Graphics.LEFT
                            | Graphics.TOP);
                }
            }
            drawPanel(gfx, b1Pos[0], b1Pos[1], b1Pos[2], b1Pos[3]);
    
            if (isRunning == true) {
                gfx.setColor(0xffc400);
                gfx.drawString("\u606d\u559c\u80dc\u5229\u901a\u5173", Display.width / 2, b1Pos[1] + 20, Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", Display.width / 2, b1Pos[1] + 50, Graphics.HCENTER | Graphics.TOP);
                return;
            } else {
                // Mode 1 shows all three endLabels, mode 0 the two retryLabels.
                int labelCount = endLabels.length;
                
                if (mode == 0) {
                    labelCount = retryLabels.length;
                }
                for (int i = 0; i < labelCount; i++) {
                    // dragState is the highlighted entry's index.
                    if (dragState == i) {
                        gfx.setColor(0xffffff);
                    } else {
                        gfx.setColor(0xffc400);
                    }
                    
                    if (mode == 0) {
                            gfx.drawString(retryLabels[i], 120, b1Pos[1] + 5 + i
                            * y1 + offsetColor, Graphics.HCENTER | Graphics.TOP);
                        
                    } else {
                        
                        // When a level start is pending, the first mode 1 entry gets different
                        // text.
                        if (LevelMenuScreen.startLevelPending && i == 0) {
                            gfx.drawString("\u7ee7\u7eed\u6311\u6218", 120, b1Pos[1] + 5 + i
                                             * y1 + offsetColor, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            gfx.drawString(endLabels[i], 120, b1Pos[1] + 5 + i
                                     * y1 + offsetColor, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
            }
            return;
        }
        default:
            return;
        }
        // opening animation: a line growing across the screen
        gfx.setColor(0);
        // Only stages 1–3 reach here. Width 80, 160 and then 240 px.
        gfx.fillRect(0, lineY, 240 * colOffset / 3, 1);
    }

    private static void drawPanelBackground(Graphics g, int height, int y1) {
        // Placed 91 px below the panel's y. Black edges and a one-pixel light line frame the grey
        // band.
        int y = y1 + 91;
        g.setColor(0);
        g.fillRect(0, y, 240, 34);
        g.setColor(0x363636);
        g.fillRect(0, y + 1, 240, 32);
        g.setColor(0x5c5857);
        g.fillRect(0, y + 1, 240, 1);
    }

}
