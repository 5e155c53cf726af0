/*
 * Battle selection over nine battles: handleKey moves selectedIndex around a 0 to 8 ring and, on
 * confirm, prepares a BattleScreen and switches screens. render draws the map markers, the
 * selector and the selected battle's title strip each frame. loadImages must run before render,
 * because render uses the images it loads, and it also seeds selectedIndex from
 * GameState.currentBattle. start reads the unlock limit into maxUnlocked, which gates
 * confirmation, the lock icon and the selector offsets. While messageBox is showing, it takes
 * every key and all painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleSelectScreen extends BaseScreen implements KeyListener, FontSet {
    private Messenger messageBox = new Messenger();
    private String[][] battleNames = {
        {"利比亚狼烟", "激战埃及", "西迪拜大撤退"},
        {"坚守马特鲁港", "阿盖拉反攻", "马达拉旌旗"},
        {"巴尔干壁垒", "非洲军团来袭", "隆美尔的阴影"}
    };
    /**
     * One entry per row of battleNames: the full row length for rows before the unlock row, column
     * + 1 for the unlock row, -1 after it; start fills it.
     */
    private int[] battleCounts;
    private int maxUnlocked;
    private Image barImage;
    private Image titleWordImage;
    private Image selectBarImage;
    private Image techArrowImage;
    private int arrowHeight;
    private int unlockColumn;
    private int unlockRow;
    private Image bgImage;
    private Image downBarImage;
    private Image arrowImage;
    private Image battleItemsImage;
    private Image lockImage;
    private Image lockedBattleImage;
    private Image unlockBattleImage;
    private Image completedBattleImage;
    private Image selectorImage;
    /**
     * Ranges from 0 to 8 and indexes itemX, itemY and the nine frames of battleItemsImage.
     */
    private int selectedIndex;
    /**
     * Counts rendered frames; animation frames are picked from it by modulo.
     */
    private int frameCounter;
    /**
     * Marker centres: x from the left, y measured upward from the top of the down bar.
     */
    private int[] itemX;
    private int[] itemY;
    /**
     * A move key sets it to plus or minus 5 and the next render clears it, so for one frame the
     * arrow on the side of travel is drawn 5 pixels further out.
     */
    private int slideOffset;
    private Image menuWordImage;

    @Override
    public final void handleKey(int keyCode) {
        if (messageBox.isShowing()) {
            messageBox.handleKey(keyCode);
            return;
        }

        switch (keyCode) {
            case -6:
            case -5:
            case '5':
                // A battle past maxUnlocked can still be highlighted, but confirming it only shows
                // the message.
                if (selectedIndex > maxUnlocked) {
                    messageBox.show("当前关卡未激活", 4, this);
                    return;
                }
                ((BattleScreen) screens.createScreen(5)).difficulty = selectedIndex;
                StoryScreen.setChapter(selectedIndex, 5);
                screens.switchTo(1, 8, 0);
                break;
            case -7:
                screens.switchTo(1, 4, 0);
                break;
            case -4:
            case -2:
            case '6':
            case '8':
                // Moving wraps from 8 to 0 here, and the opposite keys wrap from 0 to 8.
                slideOffset = 5;
                if (selectedIndex >= 8) {
                    selectedIndex = 0;
                    break;
                }
                selectedIndex++;
                break;
            case -3:
            case -1:
            case '2':
            case '4':
                slideOffset = -5;
                if (selectedIndex <= 0) {
                    selectedIndex = 8;
                    break;
                }
                selectedIndex--;
                break;
        }
    }

    public final void render(Graphics g) {
        if (messageBox.isShowing()) {
            messageBox.paint(g);
            return;
        }
        Platform.fillBackground(g, 4536360);
        // Anchor 36 is BOTTOM|LEFT, so the background's bottom edge rests on the top of the down
        // bar; 320 is the layout height this screen assumes.
        g.drawImage(bgImage, 0, 320 - BattleScreen.fadeMaxHeight - downBarImage.getHeight(), 36);
        int downBarY = 320 - BattleScreen.fadeMaxHeight - downBarImage.getHeight();
        g.drawImage(downBarImage, 0, downBarY, 0);
        // battle_items.png stacks nine equal title frames: a 270-pixel strip gives 30-pixel
        // frames, index 2 is copied from y 60 and it is centred at x 120 on the bar.
        int battleItemHeight = battleItemsImage.getHeight() / 9;
        GraphicsUtil.drawRegion(g, battleItemsImage, 0, battleItemHeight * selectedIndex, battleItemsImage.getWidth(), battleItemHeight, 0, 120, downBarY + (downBarImage.getHeight() - battleItemHeight) / 2, 17);
        // The arrow image holds two frames, the left arrow above the right one.
        int arrowFrameHeight = arrowImage.getHeight() / 2;
        int leftArrowX = 120 - battleItemsImage.getWidth() / 2 - arrowImage.getWidth() - 10;
        int rightArrowX = 120 + battleItemsImage.getWidth() / 2 + 10;
        int arrowY = downBarY + (downBarImage.getHeight() - arrowFrameHeight) / 2;
        GraphicsUtil.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowFrameHeight, 0, leftArrowX + (slideOffset < 0 ? slideOffset : 0), arrowY, 20);
        GraphicsUtil.drawRegion(g, arrowImage, 0, arrowFrameHeight, arrowImage.getWidth(), arrowFrameHeight, 0, rightArrowX + (slideOffset > 0 ? slideOffset : 0), arrowY, 20);
        slideOffset = 0;
        // The lock icon is decided by maxUnlocked, while the markers below are decided by
        // GameState.currentBattle.
        if (selectedIndex > maxUnlocked) {
            g.drawImage(lockImage, 120, arrowY + 2, 17);
        }
        int unlockHeight = unlockBattleImage.getHeight() / 6;
        int lockedHeight = lockedBattleImage.getHeight() / 3;
        int completedHeight = completedBattleImage.getHeight() / 6;
        int selectorHeight = selectorImage.getHeight() / 6;
        // Each marker is chosen by comparing its index with currentBattle: the current battle uses
        // the 6-frame unlocked animation, later ones the 3-frame locked one and earlier ones the
        // 6-frame completed one.
        for (int i = 0; i < 9; i++) {
            int markerY = 320 - BattleScreen.fadeMaxHeight - downBarImage.getHeight() - this.itemY[i];
            if (i == GameState.currentBattle) {
                int frame = frameCounter % 6;
                // Anchor 3 is HCENTER|VCENTER, so itemX and markerY give the marker centre before
                // the 20-pixel lift.
                GraphicsUtil.drawRegion(g, unlockBattleImage, 0, unlockHeight * frame, unlockBattleImage.getWidth(), unlockHeight, 0, itemX[i], markerY - 20, 3);
            }
            if (i > GameState.currentBattle) {
                int frame = frameCounter % 3;
                GraphicsUtil.drawRegion(g, lockedBattleImage, 0, lockedHeight * frame, lockedBattleImage.getWidth(), lockedHeight, 0, itemX[i], markerY - 20, 3);
            }
            if (i < GameState.currentBattle) {
                int frame = frameCounter % 6;
                GraphicsUtil.drawRegion(g, completedBattleImage, 0, completedHeight * frame, completedBattleImage.getWidth(), completedHeight, 0, itemX[i], markerY - 20, 3);
            }
        }
        int selectorFrame = frameCounter % 6;
        int selectorX = itemX[selectedIndex];
        int selectorY = 320 - BattleScreen.fadeMaxHeight - downBarImage.getHeight() - itemY[selectedIndex];
        // 选择框位置随关卡状态（已完成/当前/未解锁）微调
        if (selectedIndex < maxUnlocked) {
            selectorX -= 3;
            selectorY -= 29;
        } else if (selectedIndex == maxUnlocked) {
            selectorX--;
            selectorY -= 32;
        } else if (selectedIndex > maxUnlocked) {
            selectorX -= 5;
            selectorY -= 25;
        }
        GraphicsUtil.drawRegion(g, selectorImage, 0, selectorHeight * selectorFrame, selectorImage.getWidth(), selectorHeight, 0, selectorX, selectorY, 3);
        int barHeight = barImage.getHeight();
        int barWidth = barImage.getWidth();
        // The bar is drawn at the top and at the bottom, twice each time: once as is at x 0 and
        // once with transform 2 starting at x equal to its width.
        g.drawImage(barImage, 0, 0, 20);
        int bottomY = Platform.height - barHeight;
        GraphicsUtil.drawRegion(g, barImage, 0, 0, barWidth, barHeight, 2, barWidth, 0, 20);
        g.drawImage(barImage, 0, bottomY, 20);
        GraphicsUtil.drawRegion(g, barImage, 0, 0, barWidth, barHeight, 2, barWidth, bottomY, 20);
        GraphicsUtil.drawRegion(g, 120, 7, titleWordImage, 0, 0, titleWordImage.getWidth(), titleWordImage.getHeight() / 4, 17);
        selectBarImage.getHeight();
        // Two 30-by-15 regions of menu_word.png, from y 30 and y 105, are anchored bottom-right
        // (40) near x 237 and bottom-left (36) near x 3, both at y 312.
        GraphicsUtil.drawRegion(g, 237, 312, menuWordImage, 0, 30, 30, 15, 40);
        GraphicsUtil.drawRegion(g, 3, 312, menuWordImage, 0, 105, 30, 15, 36);
        ++frameCounter;
        // Past Integer.MAX_VALUE the counter turns negative; resetting it keeps every frameCounter
        // % n non-negative, so source regions stay inside the images.
        if (frameCounter == Integer.MIN_VALUE) {
            frameCounter = 0;
        }
    }

    @Override
    public final int getLoadSteps() {
        return 5;
    }

    public final void start() {
        maxUnlocked = GameState.getMaxUnlocked();
        // The clamp keeps the row and column below inside the 3-by-3 name table.
        if (maxUnlocked >= 9) {
            maxUnlocked = 8;
        }
        // For example, maxUnlocked 4 gives column 1, row 1 and battleCounts {3, 2, -1}, and 8
        // gives {3, 3, 3}.
        unlockColumn = maxUnlocked % battleNames.length;
        unlockRow = maxUnlocked / battleNames.length;
        for (int i = 0; i < battleNames.length; ++i) {
            if (i < unlockRow) {
                battleCounts[i] = battleNames[i].length;
                continue;
            }
            if (i == unlockRow) {
                battleCounts[i] = unlockColumn + 1;
                continue;
            }
            battleCounts[i] = -1;
        }
    }

    public final void loadImages() {
        try {
            barImage = GraphicsUtil.loadImage("/bar.png");
            titleWordImage = GraphicsUtil.loadImage("/titleword.png");
            menuWordImage = GraphicsUtil.loadImage("/menu_word.png");
            selectBarImage = GraphicsUtil.loadImage("/main/select_bar.png");
            new FrameAnimation("/", "UI", false);
            techArrowImage = GraphicsUtil.loadImage("/techtree/techarrow.png");
            techArrowImage.getWidth();
            arrowHeight = techArrowImage.getHeight();
            bgImage = GraphicsUtil.loadImage("/main/bg6.png");
            downBarImage = GraphicsUtil.loadImage("/main/downbar.png");
            arrowImage = GraphicsUtil.loadImage("/main/arrow_left_right.png");
            battleItemsImage = GraphicsUtil.loadImage("/main/battle_items.png");
            lockImage = GraphicsUtil.loadImage("/main/lock.png");
            lockedBattleImage = GraphicsUtil.loadImage("/main/locked_battle.png");
            unlockBattleImage = GraphicsUtil.loadImage("/main/unlock_battle.png");
            completedBattleImage = GraphicsUtil.loadImage("/main/completed_battle.png");
            selectorImage = GraphicsUtil.loadImage("/main/battle_selector.png");
            // The selection starts on the current battle and is clamped to 8 when that is 9 or
            // more.
            selectedIndex = GameState.currentBattle;
            if (selectedIndex >= 9) {
                selectedIndex = 8;
            }
            // The "select" music starts only if the sound is on.
            SoundManager.getInstance().play("select", -1);
            if (SoundManager.getInstance().enabled) {
                SoundManager.getInstance().resume();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void unload() {
        barImage = null;
        titleWordImage = null;
        menuWordImage = null;
        selectBarImage = null;
        techArrowImage = null;
    }

    @Override
    public final void onTargetSet(int nextScreen) {
    }

    @Override
    public final void onParamSet(int value) {
    }

    public BattleSelectScreen(Progress state) {
        super(state);
        battleCounts = new int[]{-1, -1, -1};
        maxUnlocked = 0;
        // Marker positions for the nine battles, in selectedIndex order.
        itemX = new int[]{166, 214, 165, 130, 113, 94, 64, 21, 33};
        itemY = new int[]{97, 62, 14, 45, 93, 129, 65, 29, 102};
        for (int i = 0; i < itemX.length; ++i) {
            itemX[i] = (int) ((double) itemX[i] / 240.0 * 240.0);
            itemY[i] = (int) ((double) itemY[i] / 320.0 * 320.0);
        }
    }

    @Override
    public final void handleDialogAnswer(int dialogId, int answer) {
    }
}
