package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameScreen implements ScreenListener {

    public int turnCount;

    public int cursorRow;

    public DisplayGroup effectLayer2;

    public DisplayGroup extraLayer;

    public DisplayGroup overlayLayer;

    public int currentLevel;

    private BattleRecord[] towerTypes;

    public boolean autoMode;

    private InfoPanel infoPanel;

    private String[] textLines;

    public boolean active;

    public static SessionData settings;

    private int counter = 0;

    private boolean fading;

    private int bonusPoints;

    private int dragStartX;

    private Rect toggleButton;

    private boolean stateFlag;

    private int[] moveDx;

    private int[] moveDy;

    public int offsetY2;

    public int offsetX;

    public int cellWidth;

    public int cols;

    private Image cursorImage2;

    private Image spareImage;

    private Image reserveImage;

    public int introStep;

    private boolean exitRequested;

    private FrameAnimation hud;

    private Image rankImage;

    private Image arrowImage2;

    private boolean educationActive;

    private Image addMoneyImage;

    public int difficulty;

    private Image coinImage;

    private FrameAnimation frameDrawer;

    public static final int fadeMaxHeight;

    private boolean canBuild;

    private Messenger dialog2;

    private int dialogX;

    private int dialogY;

    private Rect cursorPoint;

    private Actor battleState;

    private int bannerWidth;

    private Image panelImage;

    private Image digitImage;

    private int energy;

    private int kills;

    private Image bannerImage;

    private Image costIcon;

    private int dragOffsetX;

    private int activeUnitIndex;

    public long animTick;

    private int screenState;

    public int animFrame4;

    private Image enemySprite;

    public static int tileSize;


    /**
     * Moves the build cursor one tile per press and builds on fire. Digit codes 50, 52, 54 and 56
     * pair with the negative codes for up, left, right and down.
     */
    private void onKeyAction(int key) {
        switch (key) {
            case -7:
                overlayLayer.selectedIndex = -1;
                changeState(1);
                return;

            case 50:
            case -1:
                // The scroll margin is tileSize, plus 1 when the partial tile on a 240-pixel edge
                // is at most half a tile. With tileSize 16, 239 % 16 = 15 > 8, so the margin is
                // 16. With tileSize 32, 15 is not above 16, so the margin is 33. This scroll runs
                // before the edge check and only while the view is already shifted (offsetY2 < 0).
                if (cursorRow + offsetY2 <= tileSize + (239 % tileSize > tileSize - (tileSize >> 1) ? 0 : 1) && offsetY2 < 0) {
                    scrollMap(offsetX, offsetY2 + tileSize);
                }
                // cursorRow and turnCount are pixel offsets in whole tiles. This keeps the row at
                // 0 or more, while the scroll above still runs at the edge.
                if (cursorRow < tileSize) {
                    break;
                }
                cursorRow -= tileSize;
                canBuild = canPlaceTower();

                break;

            case 52:
            case -3:
                if (turnCount + offsetX <= tileSize + (239 % tileSize > tileSize - (tileSize >> 1) ? 0 : 1) && offsetX < 0) {
                    scrollMap(offsetX + tileSize, offsetY2);
                }
                if (turnCount < tileSize) {
                    break;
                }
                turnCount -= tileSize;
                canBuild = canPlaceTower();

                break;

            case 54:
            case -4:
                // Scrolls while the cursor is within two or three tiles of the right edge and the
                // map still extends past the screen; the same partial-tile test picks 2 or 3.
                if (turnCount + offsetX >= 240 - tileSize * (239 % tileSize > tileSize - (tileSize >> 1) ? 2 : 3) && 240 - offsetX <= (cols - 1) * tileSize) {
                    scrollMap(offsetX - tileSize, offsetY2);
                }
                // Keeps turnCount at most (cols - 1) * tileSize, the last column.
                if (turnCount >= (cols - 1) * tileSize) {
                    break;
                }
                turnCount += tileSize;
                canBuild = canPlaceTower();

                break;

            case 56:
            case -2:
                if (cursorRow + offsetY2 >= FontSet.viewHeight - tileSize * (239 % tileSize > tileSize - (tileSize >> 1) ? 2 : 3) && FontSet.viewHeight - offsetY2 <= (cellWidth - 1) * tileSize) {
                    scrollMap(offsetX, offsetY2 - tileSize);
                }
                // cellWidth serves as the row count, so the cursor stops on the last row.
                if (cursorRow >= (cellWidth - 1) * tileSize) {
                    break;
                }
                cursorRow += tileSize;
                canBuild = canPlaceTower();

                break;

            case -5:
            case 53:
                // Tutorial steps 7 and 11 accept a build only at column 3, row 6 (step 7) or
                // column 3, row 9 (step 11). Anywhere else the warning shows and nothing is built.
                if (difficulty == 0 && introStep == 7 && (turnCount != 3 * tileSize || cursorRow != 6 * tileSize)) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (difficulty == 0 && introStep == 11 && (turnCount != 3 * tileSize || cursorRow != 9 * tileSize)) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (canBuild) {
                    // Tower centers are stored at the tile middle including the scroll offset;
                    // findTowerAt matches on exactly this point.
                    cursorPoint.setBounds(turnCount + offsetX + tileSize / 2, cursorRow + offsetY2 + tileSize / 2, Actor.templates[activeUnitIndex].offsetFor(0, 0)[0], Actor.templates[activeUnitIndex].offsetFor(0, 0)[1]);

                    Actor actor_0 = new Actor(this, cursorPoint, towerTypes[activeUnitIndex]);

                    overlayLayer.removeChild(actor_0);
                    overlayLayer.setSelected(actor_0);

                    // Deducts the level-0 price from currentLevel, the money shown in the HUD.
                    currentLevel -= towerTypes[activeUnitIndex].targets[BattleRecord.STATE_DONE][0];


                    changeState(1);

                    // Steps 7, 11 and 70 advance and also set exitRequested before a second
                    // changeState(1); step 110 only advances.
                    if (introStep == 7) {

                        exitRequested = true;
                        changeState(1);

                        introStep = 8;

                    }
                    if (introStep == 11) {
                        introStep = 12;
                        exitRequested = true;
                        changeState(1);

                    }


                    if (introStep == 70) {
                        introStep = 80;
                        exitRequested = true;
                        changeState(1);

                    }

                    if (introStep == 110) {
                        introStep = 120;

                    }

                    if (difficulty == 0 && active) {
                        educationActive = true;
                    }
                }
                break;

            // key 0 grants 200 extra money
            case 48:
                currentLevel += 200;
                break;
        }
    }

    /**
     * Sell (-6), upgrade (53 or -5) and close (-7) act on battleState.
     */
    private void onGameKey(int key) {
        switch (key) {
            case -6:
                if (difficulty == 0 && active) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }

                int retrieved = 0;

                if (battleState != null) {
                    int i;
                    // Sums the price of every level up to the current one; levels 0 and 1 costing
                    // 100 and 200 give 300.
                    for (i = 0; i <= battleState.level; i++) {
                        retrieved += towerTypes[((Sprite) battleState).state].targets[BattleRecord.STATE_DONE][i];
                    }

                    // The refund keeps the summed cost minus a share of (total - scaleDown(total,
                    // 2)). The divisor comes from settings, and a stored 0 is read as 1, so it
                    // never divides by zero. With divisor 1 the refund is scaleDown(total, 2);
                    // larger divisors shrink the deduction.
                    retrieved -= (retrieved - GraphicsUtil.scaleDown(retrieved, 2)) / (SessionData.toInt(settings.get("\u56de\u6536")) == 0 ? 1 : SessionData.toInt(settings.get("\u56de\u6536")));


                }
                dialog2.show(1, "\u60a8\u5c06\u83b7\u5f97\u91d1\u94b1\uff1a" + retrieved + "\uff0c\u662f\u5426\u51fa\u552e", 24, this, 176, 150);

                // For tower type 7, opening the sell dialog marks every selectable enemy.
                if (((Sprite) battleState).state == 7) {
                    int i;
                    for (i = 0; i < effectLayer2.children.count; i++) {
                        Enemy enemy_1;
                        if (((enemy_1 = (Enemy) effectLayer2.getChild(i)).selectable)) {
                            enemy_1.marked = true;
                        }
                    }
                }
                break;

            case 53:
            case -5:
                // With difficulty 0 this reduces to introStep != 9, so an active tutorial allows
                // upgrades only at step 9.
                if (difficulty == 0 && (introStep != 9 || difficulty != 0) && active) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (battleState.upgrading) {
                    dialog2.show(-1, "\u4e0a\u6b21\u5347\u7ea7\u5c1a\u672a\u5b8c\u6210\u3002\u8bf7\u7a0d\u5019\u3002", 4, this, dialogX, dialogY);

                    return;
                }
                // description is the level count, so the top level is description - 1.
                if (battleState.level == towerTypes[((Sprite) battleState).state].description - 1) {
                    dialog2.show(-1, "\u5df2\u7ecf\u5347\u5230\u9876\u7ea7\u4e86\uff01", 4, this, dialogX, dialogY);

                    return;
                }
                // Price of the next level, from the same table the sell refund sums.
                int upgradeCost = towerTypes[((Sprite) battleState).state].targets[BattleRecord.STATE_DONE][battleState.level + 1];
                if (currentLevel >= upgradeCost) {
                    changeState(1);
                    battleState.completeUpgrade();


                } else {
                    dialog2.show(-1, "\u5347\u7ea7\u9632\u5fa1\u5854\u9700\u8981\u91d1\u94b1" + upgradeCost + "\uff0c\u4f60\u76ee\u524d\u62e5\u6709\u91d1\u94b1" + currentLevel, 4, this, dialogX, dialogY);

                }
                break;

            case -7:
                changeState(1);
                break;
        }
    }

    /**
     * Staged loader driven by bannerWidth and called repeatedly.
     */
    private void loadImages() {

        try {
            switch (bannerWidth) {

                case 2: {


                    arrowImage2 = GraphicsUtil.loadImage(arrowImage2, "/arrow.png");
                    addMoneyImage = GraphicsUtil.loadImage(addMoneyImage, "/add_money.png");

                    panelImage = GraphicsUtil.loadImage(panelImage, "/selecttowercurr.png");

                    costIcon = GraphicsUtil.loadImage(costIcon, "/money.png");

                    if (frameDrawer == null) {

                        frameDrawer = new FrameAnimation("/", "UI", false);
                    }
                }
                break;

                case 4: {

                    bannerWidth = 0;
                    changeState(3);
                    break;
                }

            }
            // Each call advances one step, and only steps 2 and 4 do work. An exception skips this
            // increment, so a failed load at step 2 is retried on the next call. After step 4
            // resets the counter to 0, this leaves it at 1.
            bannerWidth++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addProgress(int amount) {
        energy += amount;
        // Clamps energy to 0..kills.
        if (energy >= kills) {

            energy = kills;
        }
        if (energy < 0) {

            energy = 0;
        }
    }

    private void drawHud(Graphics g1) {
        Graphics g = g1;
        int coinW = costIcon.getWidth();
        int coinH = costIcon.getHeight();

        int[] heartPos = {161, 0};
        int[] barPanel = {128, 0, 79, 26};
        int[] energyBar = {174, 13, 62, 7};
        int[] heartCountPos = {175, 2};


        hud.draw(g, 1, 0, 0, 0);

        int digitW = digitImage.getWidth();
        // The digit strip holds ten glyphs stacked vertically, so one digit is a tenth of the
        // image height.
        int digitH = digitImage.getHeight() / 10;

        g.setColor(16777215);
        g.setFont(FontSet.font);
        GraphicsUtil.drawNumber(g, digitImage, "" + energy, heartCountPos[0], energyBar[1] - digitH, digitW, digitH);
        // Assumes each digit advances digitW + 1; the coin and the kills value are placed after
        // that width.
        int heartTextWidth = String.valueOf(energy).length() * (digitW + 1);
        g.drawImage(coinImage, heartCountPos[0] + heartTextWidth, energyBar[1] - digitH, 20);
        g.setClip(0, 0, 240, 320);

        GraphicsUtil.drawNumber(g, digitImage, "" + kills, heartCountPos[0] + heartTextWidth + coinImage.getWidth(), energyBar[1] - digitH, digitW, digitH);

        // Scaling by 300 keeps the thirds in integers. With kills 10, energy 7 or more is green
        // (2100 >= 2000), 4 to 6 is yellow, and 3 or less is red.
        int pitchPercent = energy * 300;
        int pitchFull = kills * 300;
        // setup energy bar progress color
        if (pitchPercent >= (pitchFull << 1) / 3)
            g.setColor(130, 232, 18);
        else if (pitchPercent < (pitchFull << 1) / 3 && pitchPercent > pitchFull / 3)
            g.setColor(228, 201, 0);
        else if (pitchPercent <= pitchFull / 3)
            g.setColor(251, 0, 0);

        // energy bar filled
        if (energy == kills) {
            g.fillRoundRect(energyBar[0], energyBar[1], energyBar[2], energyBar[3], 8, 8);
        } else if (energy != 0) {
            // Reached only when 0 < energy < kills. When kills is 0, energy is clamped to 0 and
            // takes the branch above, so this never divides by zero.
            g.fillRoundRect(energyBar[0], energyBar[1], energyBar[2] * energy / kills, energyBar[3], 8, 8);
        }

        // energy bar border
        g.setColor(0);
        g.drawRoundRect(energyBar[0], energyBar[1], energyBar[2], energyBar[3], 8, 8);

        int moneyDigitW = bannerImage.getWidth();
        int moneyDigitH = bannerImage.getHeight() / 10;

        int[] rankPos = {2, 3};
        int[] costPos = {rankPos[0] + rankImage.getWidth() + 1, (rankImage.getHeight() - costIcon.getHeight() >> 1) + rankPos[1]};
        int[] barPos = {95, 3};
        int[] menuRect = {208, 0, 69, 24};
        int[] optionsRect = {37, 0, 97, 25};

        g.drawImage(costIcon, costPos[0], costPos[1], 20);
        GraphicsUtil.drawNumber(g, bannerImage, String.valueOf(currentLevel), costPos[0] + coinW + 1, costPos[1] + 4, moneyDigitW, moneyDigitH);

        drawRankStars(g);

        // In the tutorial the highlight shows on ticks 4 and 5 of every 6. Steps 0, 1 and 3
        // outline the rank, the money and the energy bar.
        if (difficulty == 0 && animTick % 6L > 3L) {
            g.setColor(16711680);
            switch (introStep) {
                case 0:

                    g.drawRect(rankPos[0] - 1, rankPos[1] - 1, rankImage.getWidth() + 2, rankImage.getHeight() + 2);
                    return;

                case 1:

                    g.drawRect(costPos[0] - 1, costPos[1] - 1, (moneyDigitW + 1) * String.valueOf(currentLevel).length() - 2 + costIcon.getWidth() + 4, coinH + 2);
                    return;

                case 3:

                    g.drawRect(energyBar[0] - 1, heartCountPos[1] - 1, energyBar[2] + 2, energyBar[3] + 2 + energyBar[1] - heartCountPos[1]);
                    break;
            }
        }
    }

    private void drawCursor(Graphics g) {
        int cursorDrawX;
        int cursorDrawY;

        boolean barHit;

        int relX;
        int relY;

        cursorDrawX = turnCount + offsetX + tileSize / 2;
        cursorDrawY = cursorRow + offsetY2 + tileSize / 2;

        // move the toggle button to the other side when the cursor covers it
        relX = turnCount + offsetX;
        relY = cursorRow + offsetY2 + fadeMaxHeight;
        barHit = (relX >= toggleButton.x) && (relX <= toggleButton.x + toggleButton.width) &&
                (relY >= toggleButton.y) && (relY <= toggleButton.y + toggleButton.height);
        if (!barHit) {
            // Also tests the tile's right edge, so an overlap from either side moves the button.
            relX = turnCount + offsetX + tileSize;
            barHit = (relX >= toggleButton.x) && (relX <= toggleButton.x + toggleButton.width) &&
                    (relY >= toggleButton.y) && (relY <= toggleButton.y + toggleButton.height);
        }
        if (barHit) {
            if (toggleButton.x == 0) {
                toggleButton.setPosition(240 - toggleButton.width, toggleButton.y);
            } else {
                toggleButton.setPosition(0, toggleButton.y);
            }
        }

        {
            g.setColor(16777215);

            // display cursor
            if (screenState == 5 || ((Actor) overlayLayer.getSelected()) != null) {
                int range;
                if (screenState == 5) {
                    range = towerTypes[activeUnitIndex].targets[BattleRecord.STATE_ACTIVE][0];
                } else {
                    range = ((Actor) overlayLayer.getSelected()).range;
                }
                int aniFrame = (int) (animTick % 7L);
                g.setColor((255 * (aniFrame + 1) / 7), (255 * (aniFrame + 1) / 7), (255 * (aniFrame + 1) / 7));
                // The ring grows to range over seven ticks, then stays full because dragOffsetX ==
                // range holds. A selection with a different range restarts the growth.
                dragOffsetX = (dragOffsetX == range) ? range : ((aniFrame + 1) * range) / 7;

                int selectedTowerType;
                if (screenState == 5) {
                    selectedTowerType = towerTypes[activeUnitIndex].kind;
                } else {
                    selectedTowerType = ((Sprite) ((Actor) overlayLayer.getSelected())).state;
                }


                // Widens the clip by the translation so a ring reaching past the view edge is
                // still drawn.
                g.setClip(0, 0, 240 + Math.abs(g.getTranslateX()), 320 + Math.abs(g.getTranslateY()));
                // Types 5 and 6 show a square range; all others show a circle.
                if (selectedTowerType == 5 || selectedTowerType == 6) {
                    g.drawRect((cursorDrawX) - dragOffsetX, (cursorDrawY) - dragOffsetX, 2 * dragOffsetX, 2 * dragOffsetX);
                } else {
                    g.drawArc((cursorDrawX) - dragOffsetX, (cursorDrawY) - dragOffsetX, dragOffsetX << 1, dragOffsetX << 1, 0, 360);
                }

                return;
            } else {
                // The cursor image holds two square frames side by side, switching every 4 ticks.
                int aniFrame = cursorImage2.getWidth() / 2;
                GraphicsUtil.drawRegion(g, (cursorDrawX) - tileSize / 2, (cursorDrawY) - tileSize / 2, cursorImage2, (int) (animTick / 4L % 2L) * aniFrame, 0, aniFrame, aniFrame, 20);
            }
        }
    }

    /**
     * x and y are map offsets like turnCount. A tower matches only if its center is that tile's
     * middle, and a match also becomes the selection. Returns null when none matches.
     */
    public final Actor findTowerAt(int x, int y) {
        x += offsetX;
        y += offsetY2;

        int i;
        for (i = 0; i < overlayLayer.children.count; i++) {
            Sprite actor = (Actor) overlayLayer.getChild(i);
            if (actor.position.x == x + tileSize / 2 && actor.position.y == y + tileSize / 2) {
                DisplayGroup displayGroup_1 = overlayLayer;
                int selectedIndex = i;
                if (selectedIndex < displayGroup_1.children.count) {
                    displayGroup_1.selectedIndex = selectedIndex;

                }
                break;
            }
        }
        if (i >= overlayLayer.children.count) return null;
        else {

            return (Actor) overlayLayer.getChild(i);
        }
    }

    private void drawMonsterAt(Graphics g, int viewCol, int viewRow, int i) {
        int x, y;
        // moveDy holds the column and moveDx the row.
        int col = moveDy[i];
        int row = moveDx[i];
        int transform = 0;
        int dirX = 0;
        int dirY = 0;

        // Monsters on an edge tile step outward: bottom row down, top row up, right column right,
        // left column left. Interior tiles get no direction and stay put.
        if (row >= cellWidth - 1) {
            dirY = 1;
            transform = 0;
        } else if (row <= 0) {
            dirY = -1;
            transform = 1;
        } else if (col >= cols - 1) {
            dirX = 1;
            transform = 6;
        } else if (col <= 0) {
            dirX = -1;
            transform = 5;
        }

        int step = tileSize / 4;
        // animFrame4 % 5 gives 0..4 quarter-tile steps; with tileSize 16 the offset runs 0, 4, 8,
        // 12, 16.
        x = step * (animFrame4 % 5) * dirX;
        y = step * (animFrame4 % 5) * dirY;

        int monX = (col - viewCol) * tileSize + tileSize / 2 + x;
        int monY = (row - viewRow) * tileSize + tileSize / 2 + y;
        int monLastX = monX - dirX * tileSize;
        int monLastY = monY - dirY * tileSize;
        // Allows up to one tile past the right and bottom edges.
        if (monX >= 0 && monX <= 240 + tileSize && monY >= 0 && monY <= FontSet.viewHeight + tileSize) {
            // Clips to the starting tile, so the sprite and its copy one tile behind only show
            // inside it.
            g.setClip(monX - x - tileSize / 2, monY - y - tileSize / 2, tileSize, tileSize);
            // The 13x15 frame is shifted by 6 and 7 to center it on the point.
            GraphicsUtil.drawImageRegion(g, enemySprite, 13, 0, 13, 15, transform, monX - 6, monY - 7, 20, true);
            GraphicsUtil.drawImageRegion(g, enemySprite, 13, 0, 13, 15, transform, monLastX - 6, monLastY - 7, 20, true);
            g.setClip(0, 0, 240, 320);
        }
    }

}
