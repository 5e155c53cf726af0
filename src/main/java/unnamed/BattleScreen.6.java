package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen whose key handling is split by screenState. Each state has its own handler, and
 * tutorial checks (difficulty 0 with a specific introStep) take priority over normal input.
 */
public final class BattleScreen extends BaseScreen implements KeyListener {
    public int turnCount;
    public int cursorRow;
    public DisplayGroup mainLayer;
    public DisplayGroup overlayLayer;
    public int currentLevel;
    private BattleRecord[] towerTypes;
    public boolean autoMode;
    private long elapsedTicks = 0L;
    private Trigger[] monsters;
    private Graphics cachedGraphics;
    private boolean paused = false;
    private GameCanvas canvas;
    private String[] descriptionLines;
    public boolean active; // For the tutorial
    private String description;
    public static SessionData gameSession;
    private int menuCursor = 0;
    private boolean completed;
    private boolean defeat;
    private int pendingAction;
    private int scrollOffset;
    /**
     * Maps the state-4 menu position (menuRow + menuCol) to the action case run on confirm. With 7
     * entries and menuCol capped at 6, menuRow can only be 0, so the index stays within 0..6.
     */
    private static int[] menuGridIndices = {
        0,
        2,
        3,
        5,
        6,
        7,
        8
    };
    private int cursorDirection;
    private int revealIndex;
    private int stepCounter;
    private boolean fading;
    /**
     * The length of this array bounds dragState in handleSubmenuKey to 0..2.
     */
    private static final String[] endLabels = {
        "\u4e0b\u4e00\u6218\u5f79",
        "\u91cd\u65b0\u5f00\u59cb",
        "\u8fd4\u56de\u83dc\u5355"
    };
    /**
     * The length of this array bounds dragState in state 11 to 0..1.
     */
    private static final String[] retryLabels = {
        "\u91cd\u65b0\u5f00\u59cb",
        "\u8fd4\u56de\u83dc\u5355"
    };
    private int honorDisplay;
    private int panelY;
    public int offsetY2;
    public int offsetX;
    public int cols;
    private byte[] tileTypes;
    private Image panelImage2;
    private Image barImage;
    private Image buttonImage;
    public Host[] tactics;
    private Image frameImage;
    private int animFrame2;
    private int menuCol;
    private int menuRow;
    public int introStep;
    private boolean exitRequested;
    private int dragState;
    public int difficulty;
    public int difficulty2;
    private boolean canBuild;
    private Messenger dialog2;
    private int dialogX;
    private int dialogY;
    private boolean isRunning;
    private int hoverTicks;
    private int activeUnitIndex;
    private int dropIndex;
    private int maxSlot;
    private int screenState;
    /**
     * This is static, so every instance shares it. It is the divisor for all tile lookups and must
     * be nonzero.
     */
    public static int tileSize;
    private boolean isTimerRunning;

    private void handleBuildKey(int key) {
        switch (key) {
            case -6:
                return;

            case -7:
                changeState(1);
                return;

            case -3:
            case 52:
                animFrame2 = 0;

                if (dropIndex > 0) {
                    dropIndex -= 1;
                } else {
                    dropIndex = 0;
                }

                // dropIndex is the clamped visible slot, while activeUnitIndex is advanced
                // separately through nextValidIndex, so the two can drift apart at the ends.
                activeUnitIndex = nextValidIndex(activeUnitIndex, -1);
                hoverTicks = 0;
                return;

            case -4:
            case 54:
                animFrame2 = 0;
                // At most 5 slots are shown. With maxSlot 8, dropIndex stops at 4.
                int maxSlots = (maxSlot > 5) ? 5 : maxSlot;

                if (dropIndex < maxSlots - 1) {
                    dropIndex += 1;
                } else {
                    dropIndex = maxSlots - 1;
                }

                activeUnitIndex = nextValidIndex(activeUnitIndex, 1);
                hoverTicks = 0;
                return;

            case -5:
            case 53:
                // In the tutorial, steps 7, 11, 70 and 130 accept only unit 0, 1, 7 and 9
                // respectively. Any other choice shows a message and builds nothing.
                if ((difficulty == 0) && (introStep == 7)) {
                    if (activeUnitIndex != 0) {
                        showMessage("\u519B\u4EBA\u4EE5\u670D\u4ECE\u547D\u4EE4\u4E3A\u5929\u804C\uFF0C\u6309\u7167\u547D\u4EE4\u53BB\u64CD\u4F5C\uFF01");
                        return;
                    }
                } else if ((difficulty == 0) && (introStep == 11)) {
                    if (activeUnitIndex != 1) {
                        showMessage("\u519B\u4EBA\u4EE5\u670D\u4ECE\u547D\u4EE4\u4E3A\u5929\u804C\uFF0C\u6309\u7167\u547D\u4EE4\u53BB\u64CD\u4F5C\uFF01");
                        return;
                    }
                } else if ((difficulty == 0) && (introStep == 70)) {
                    if (activeUnitIndex != 7) {
                        showMessage("\u519B\u4EBA\u4EE5\u670D\u4ECE\u547D\u4EE4\u4E3A\u5929\u804C\uFF0C\u6309\u7167\u547D\u4EE4\u53BB\u64CD\u4F5C\uFF01");
                        return;
                    }
                } else if ((difficulty == 0) && (introStep == 130)) {
                    if (activeUnitIndex != 9) {
                        showMessage("\u519B\u4EBA\u4EE5\u670D\u4ECE\u547D\u4EE4\u4E3A\u5929\u804C\uFF0C\u6309\u7167\u547D\u4EE4\u53BB\u64CD\u4F5C\uFF01");
                        return;
                    }
                }

                BattleRecord unitData = (towerTypes[activeUnitIndex]);
                // The price is the first entry of the STATE_DONE row. It is compared against
                // currentLevel, which acts as the money balance here.
                int price = unitData.targets[BattleRecord.STATE_DONE][0];

                if (currentLevel >= price) {
                    // The overlay selection is cleared before entering placement state 5. canBuild
                    // is then evaluated for the tile already under the cursor.
                    overlayLayer.selectedIndex = -1;
                    changeState(5);
                    canBuild = canPlaceTower();
                } else {
                    dialog2.show(-1, "\u60A8\u7684\u91D1\u94B1\u4E0D\u8DB3\u3002$\u8D2D\u4E70\u9632\u5FA1\u5854\u9700\u8981\u91D1\u94B1" + price + "\uFF0C\u4F60\u76EE\u524D\u62E5\u6709\u91D1\u94B1" + currentLevel,
                              4, this, 176, 150);
                }

                return;

            case 57:
                return;
        }
    }

    /**
     * Converts screen coordinates to a row-major tile index. With tileSize 16, cols 10, and
     * coordinates 35 and 20 past the offsets, this gives row 1, column 2, index 12. The
     * coordinates must lie inside the map. Otherwise the index is out of range, and small negative
     * values truncate toward zero into row or column 0.
     */
    public final boolean isBlockedTile(int x, int y) {
        x -= offsetX;
        y -= offsetY2;
        int index = ((y / tileSize) * cols) + x / tileSize;
        short tileId = (short) tileTypes[index];

        // The byte is masked so that it is read as unsigned. Only tile type 6 counts as blocked.
        if ((tileId & 0xFF) == 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * turnCount is the x coordinate and cursorRow the y. Unlike isBlockedTile, no offset is
     * subtracted, so both are used directly as map coordinates.
     */
    private boolean canPlaceTower() {
        int attr = 0;
        short tileId = (short) tileTypes[((cursorRow / tileSize) * cols) + (turnCount / tileSize)];

        boolean allowed = true;

        // Tile 0 rejects towers whose flagB is MODE_HARD, tile 6 rejects towers whose flagB is 0,
        // and every other tile type rejects all towers.
        switch (tileId & 0xFF) {
            case 0:
                if (towerTypes[activeUnitIndex].flagB == BattleRecord.MODE_HARD) {
                    allowed = false;
                }
                break;

            case 6:
                if (towerTypes[activeUnitIndex].flagB == 0) {
                    allowed = false;
                }
                break;

            default:
                allowed = false;
                break;
        }

        if (!allowed) {
            return false;
        } else {
            // Even on an allowed tile, a tile already holding a tower is refused.
            if (null != findTowerAt(turnCount, cursorRow)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns true only when autoMode is on and the screen is in state 1.
     */
    public final boolean isBattleRunning() {
        if (this.autoMode) {
            if (screenState == 1) {
                return true;
            }
        }

        return false;
    }

    public final void handleKeyPress(int keyCode) {
        // All input is dropped while fading. After that, the dialog gets the key first, and a key
        // it consumes never reaches the screen state.
        if (fading) {
            return;
        }

        if (dialog2.handleKey(keyCode) == true) {
            return;
        }

        switch (screenState) {
            case 1:
                handleKeyCode(keyCode);
                break;

            case 3:
                handleBuildKey(keyCode);
                break;

            case 4:
                // Tutorial step 124 locks the whole state-4 menu.
                if (active && difficulty == 0 && introStep == 124) {
                    return;
                }

                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        switch (menuGridIndices[this.menuRow + this.menuCol]) {
                            case 0:
                                changeState(1);
                                break;

                            case 1:
                                changeState(98);
                                break;

                            case 2:
                                changeState(99);
                                break;

                            case 3:
                                // While startLevelPending is set, a dialog is shown instead of
                                // selecting a target. Otherwise the scroll is reset before
                                // selectTarget(-1).
                                if (LevelMenuScreen.startLevelPending) {
                                    dialog2.show(-1, "挑战此关卡！", 4, this, dialogX, dialogY);
                                } else {
                                    scrollOffset = 0;
                                    selectTarget(-1);
                                }
                                break;

                            case 4:
                                changeState(13);
                                break;

                            case 5:
                                // Toggles AppContext between enabled and disabled.
                                if (AppContext.getInstance().enabled) {
                                    AppContext.getInstance().disable();
                                } else {
                                    AppContext.getInstance().enable();
                                }
                                break;

                            case 6:
                                // The shared dialogResult is reset before the help dialog opens.
                                Messenger.dialogResult = 0;
                                dialog2.show("\u672c\u6e38\u620f\u5177\u6709\u4e92\u52a8\u529f\u80fd\uff0c\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf\uff0c\u6d41\u91cf\u8d44\u8d39\u6309\u4e2d\u56fd\u79fb\u52a8\u6d41\u91cf\u8d44\u8d39\u6807\u51c6\u6536\u53d6\u3002$\u6e38\u620f\u4e2d\uff0c\u4f60\u5c06\u4ee3\u8868\u76df\u519b\u5728\u5317\u975e\u5bf9\u6297\u6cd5\u897f\u65af\uff0c\u5171\u4e5d\u5927\u6218\u5f79\uff0c\u53d6\u5f97\u963f\u62c9\u66fc\u6218\u5f79\u7684\u6700\u7ec8\u80dc\u5229\u3002$\u4e00\u3001\u6280\u5de7\u63d0\u793a\uff1a$\u30101\u3011\u6e38\u620f\u56de\u5b57\u5f62\u7684\u9053\u8def\u4f0f\u51fb\u654c\u4eba\u6210\u6548\u5927\u3002$\u30102\u3011\u4f4e\u7ea7\u522b\u7684\u5854\u6570\u76ee\u8d8a\u591a\uff0c\u5bf9\u4ed8\u5c0f\u5175\u8d8a\u6709\u6548\u3002$\u30103\u3011\u654c\u4eba\u9996\u9886\u8981\u7528\u9ad8\u7ea7\u522b\u7684\u5854\u5bf9\u6297\u8f83\u6709\u6548\u3002$\u30104\u3011\u901a\u8fc7\u6307\u5b9a\u5173\u5361\u53ef\u5f00\u542f\u5404\u79cd\u9632\u5fa1\u5854\u3002$\u30105\u3011\u901a\u8fc7\u6307\u5b9a\u5173\u5361\u53ef\u5f00\u542f\u6218\u672f\uff0c\u6218\u672f\u6709\u51b7\u5374\u65f6\u95f4\uff0c\u8981\u6d3b\u7528\u3002$\u30106\u3011\u901a\u8fc7\u5173\u5361\u53ef\u83b7\u5f97\u79d1\u6280\u70b9\uff0c\u79d1\u6280\u70b9\u53ef\u6fc0\u6d3b\u79d1\u6280\u6811\u7684\u79d1\u6280\uff0c\u79d1\u6280\u5206\u4e3a\u8fdb\u653b\u8fdb\u548c\u9632\u5b882\u4e2a\u5206\u652f\u3002$\u30107\u3011\u901a\u8fc7\u5173\u5361\u53ef\u83b7\u5f97\u8363\u8a89\u503c\uff0c\u8363\u8a89\u503c\u8d8a\u9ad8\uff0c\u73a9\u5bb6\u519b\u8854\u8d8a\u9ad8\u3002$\u30108\u3011\u79d1\u6280\u6811\u53ef\u4ee5\u91cd\u7f6e\uff0c\u91cd\u7f6e\u4e00\u6b21\u6d88\u8017\u8363\u8a89\u503c200\uff0c\u73a9\u5bb6\u6d88\u8017\u8363\u8a89\u503c\uff0c\u4f1a\u5bfc\u81f4\u519b\u8854\u964d\u4f4e\u3002$\u4e8c\u3001\u64cd\u4f5c\u8bf4\u660e\uff1a$\u3010\u65b9\u5411\u952e\u3011\u79fb\u52a8\u5149\u6807/\u9009\u9879\u3002$\u3010\u5de6\u8f6f\u952e\u3011\u5bf9\u5e94\u5f53\u524d\u754c\u9762\u5de6\u4fa7\u529f\u80fd\u3002$\u3010\u53f3\u8f6f\u952e\u3011\u5bf9\u5e94\u5f53\u524d\u754c\u9762\u53f3\u4fa7\u529f\u80fd\u3002$\u3010\u786e\u5b9a\u952e\u3011\u786e\u5b9a/\u5efa\u9020/\u5347\u7ea7\u3002$\u3010*\u952e\u3011\u6e38\u620f\u754c\u9762\u4e2d\uff0c\u4e0b\u65b9\u529f\u80fd\u6761\u6218\u672f\u9009\u5355\u5411\u5de6\u5207\u6362\u3002$\u3010#\u952e\u3011\u6e38\u620f\u754c\u9762\u4e2d\uff0c\u4e0b\u65b9\u529f\u80fd\u6761\u6218\u672f\u9009\u5355\u5411\u53f3\u5207\u6362\u3002$\u30100\u952e\u3011\u4f7f\u7528\u5f53\u524d\u6218\u672f\u3002\u6ce8\uff1a\u6218\u672f\u6709\u51b7\u5374\u65f6\u95f4\u3002$\u30102/4/6/8\u952e\u3011\u540c\u65b9\u5411\u952e\uff0c\u79fb\u52a8\u5149\u6807/\u9009\u9879",
                                         4, this);
                                break;

                            case 7:
                                dialog2.show(4,
                                             "\u60A8\u786E\u5B9A\u8981\u91CD\u65B0\u5F00\u59CB\u6E38\u620F\u5417\uFF1F",
                                             24, this, dialogX,
                                             dialogY);
                                break;

                            case 8:
                                dialog2.show(3,
                                             "\u60A8\u786E\u5B9A\u8981\u8FD4\u56DE\u4E3B\u83DC\u5355\u5417\uFF1F",
                                             24, this, dialogX, dialogY);
                                break;
                        }

                        break;

                    case -7:
                        changeState(1);
                        break;

                    case -2:
                    case 56:
                        cursorDirection = 3;
                        menuCol++;

                        if (menuCol > 6) {
                            menuRow++;
                            menuCol = 6;

                            // Moving down past column 6 wraps to row 0, column 0, because no
                            // second row exists. From the last entry, down returns to the first.
                            if (menuRow > (menuGridIndices.length - 6 - 1)) {
                                menuRow = 0;
                                menuCol = 0;
                            }
                        }

                        break;

                    case -1:
                    case 50:
                        cursorDirection = -3;
                        menuCol -= 1;

                        if (menuCol < 0) {
                            menuCol = 0;
                            menuRow -= 1;

                            if (menuRow < 0) {
                                // Moving up from the first entry wraps to column 6, which is the
                                // last table value, 8.
                                menuRow = (menuGridIndices.length - 6 - 1);
                                menuCol = 6;
                            }
                        }

                        break;
                }

                break;

            case 5:
                handleKeyAction(keyCode);
                break;

            case 6:
                onGameKey(keyCode);
                break;

            case 98:
                handleKey(keyCode);
                break;

            case 99:
                switch (keyCode) {
                    case -5:
                    case 53:
                        if (gameSession.getSelectedStage() != null) {
                            // The checks run in order. Having no points is reported before a
                            // missing prerequisite. A stage that is already enabled passes all
                            // three checks and nothing happens.
                            if ((Progress.getPoints() == 0) && !gameSession.getSelectedStage().enabled) {
                                dialog2.show(0, "点数不足", 4, this, dialogX, dialogY);
                                return;
                            }

                            if (!gameSession.getSelectedStage().enabled && !gameSession.hasPrerequisite(
                                    gameSession.getSelectedStage())) {
                                dialog2.show(0, "需要前置科技", 4, this, dialogX, dialogY);
                                return;
                            }

                            // Only this branch asks for confirmation, via dialog id 7. The earlier
                            // branches just inform.
                            if ((Progress.getPoints() > 0) && !gameSession.getSelectedStage().enabled && gameSession
                                    .hasPrerequisite(gameSession.getSelectedStage())) {
                                dialog2.show(7,
                                             "升级此科技？",
                                             24, this, dialogX,
                                             dialogY);
                                return;
                            }
                        }

                        break;

                    case -7:
                        changeState(1);
                        return;

                    case -6:
                        // The tech tree only needs a reset when some stage is enabled
                        boolean allDisabled = true;

                        // Scans for any enabled stage. If none is found, a reset is refused as
                        // unnecessary.
                        for (int index = 0; index < gameSession.stages.count; index++) {
                            if (((StageData) gameSession.stages.get(index)).enabled) {
                                allDisabled = false;
                                break;
                            }
                        }

                        if (allDisabled) {
                            dialog2.show(99, "科技树无需重置", 4, this, dialogX, dialogY);
                            return;
                        } else {
                            // A renown balance of at least 200 is required. Nothing is deducted
                            // here; the request only goes out through dialog id 6.
                            int honor = Progress.getRenown();

                            if (honor < 200) {
                                dialog2.show(99, "重置科技树需要200荣誉，目前荣誉不足", 4, this, dialogX, dialogY);
                                return;
                            } else {
                                dialog2.show(6, "重置科技树需要消耗200荣誉", 24, this, dialogX, dialogY);
                            }
                        }

                        break;

                    case -3:
                    case 52:
                        if (gameSession.getSelectedStage() != null) {
                            gameSession.shift(-1);
                            return;
                        } else {
                            // With no stage selected, left and right toggle menuCursor between 0
                            // and 1.
                            menuCursor = menuCursor == 0 ? 1 : 0;
                            return;
                        }

                    case -1:
                    case 50:
                        if (gameSession.getSelectedStage() != null) {
                            // A stage with null names is only marked locked by this key and does
                            // not scroll.
                            if (gameSession.getSelectedStage().names == null) {
                                gameSession.getSelectedStage().unlocked = false;
                                return;
                            }

                            gameSession.scroll(-1);
                            return;
                        }

                        break;

                    case -2:
                    case 56:
                        if (gameSession.getSelectedStage() != null) {
                            gameSession.scroll(1);
                            return;
                        } else {
                            // With no stage selected, this marks as unlocked every stage whose
                            // cost equals menuCursor (0 or 1) and whose names is null.
                            for (int i = 0; i < gameSession.stages.count; i++) {
                                if ((((StageData) (gameSession.stages.get(i))).cost == menuCursor) && (((StageData) (gameSession.stages.get(i))).names == null)) {
                                    ((StageData) (gameSession.stages.get(i))).unlocked = true;
                                }
                            }

                            return;
                        }

                    case -4:
                    case 54:
                        if (gameSession.getSelectedStage() == null) {
                            menuCursor = menuCursor == 0 ? 1 : 0;
                            return;
                        } else {
                            gameSession.shift(1);
                            return;
                        }
                }

                break;

            case 10:
                switch (keyCode) {
                    case -3:
                    case -1:
                    case 50:
                        // pendingAction is only set while it is 0, so a queued move is never
                        // overwritten. Moving back needs a negative scrollOffset, and moving
                        // forward is blocked on defeat.
                        if (this.pendingAction == 0) {
                            if (this.scrollOffset < 0) {
                                this.pendingAction = 1;
                                break;
                            }
                        }

                        break;

                    case -4:
                    case -2:
                    case 56:
                        if (this.pendingAction == 0) {
                            if (this.defeat) {
                                break;
                            }

                            this.pendingAction = -1;
                        }

                        break;

                    case -7:
                        this.scrollOffset = 0;

                        // Exit goes to state 12 while the timer runs. Otherwise a pending task
                        // notice is shown once through state 15, with its flag cleared first,
                        // before returning to state 1.
                        if (this.isTimerRunning) {
                            changeState(12);
                        } else {
                            this.revealIndex = 0;

                            if (ConversationBox.getInstance().taskNoticeShown) {
                                ConversationBox.getInstance().taskNoticeShown = false;
                                changeState(15);
                            } else {
                                changeState(1);
                            }
                        }
                        break;
                }

                break;

            case 11:
                switch (keyCode) {
                    case -5:
                        // AppContext is stopped before any choice is acted on, including the
                        // confirmation dialog.
                        AppContext.getInstance().stop();

                        switch (dragState) {
                            case 0: // restart
                                canvas.switchScreen(1, 5, 0);
                                return;

                            case 1: // back to menu
                                dialog2.show(3,
                                             "\u60A8\u786E\u5B9A\u8981\u8FD4\u56DE\u4E3B\u83DC\u5355\u5417\uFF1F",
                                             24, this, dialogX, dialogY);
                                break;
                        }

                        break;

                    case -2:
                        if (dragState < (retryLabels.length - 1)) {
                            dragState++;
                        }

                        break;

                    case -1:
                        if (dragState > 0) {
                            dragState--;
                        }

                        break;
                }

                break;

            case 12:
                handleSubmenuKey(keyCode);
                break;

            case 13:
                handleScrollKey(keyCode);
                break;

            case 15:
                ConversationBox.getInstance().onKey(keyCode);
                break;

            case 16:
                // The tutorial steps listed here accept only a specific numeric key: 49, 51, 55
                // and 57 are the MIDP KEY_NUM1, 3, 7 and 9. Those keys activate tactics 5, 6 and
                // 7, or open state 98, and advance introStep by one. At steps 115, 118 and 121
                // every key only shows the message.
                if (active && difficulty == 0 &&
                    (introStep == 114 || introStep == 115 || introStep == 117 || introStep == 118 || introStep == 120 || introStep == 121 || introStep == 126)) {
                    if (introStep == 114 && keyCode == 49) {
                        tactics[5].activate();
                        introStep += 1;
                    } else if (introStep == 117 && keyCode == 51) {
                        tactics[6].activate();
                        introStep += 1;
                    } else if (introStep == 120 && keyCode == 55) {
                        tactics[7].activate();
                        introStep += 1;
                    } else if ((introStep == 126) && (keyCode == 57)) {
                        changeState(98);
                        introStep += 1;
                    } else {
                        showMessage("\u519B\u4EBA\u4EE5\u670D\u4ECE\u547D\u4EE4\u4E3A\u5929\u804C\uFF0C\u6309\u7167\u547D\u4EE4\u53BB\u64CD\u4F5C\uFF01");
                    }

                    return;
                }

                handleKeyCode(keyCode);

                // handleKeyCode may set exitRequested, which returns the screen to state 1.
                if (exitRequested) {
                    changeState(1);
                }

                return;
        }
    }

    private void handleSubmenuKey(int keyCode) {
        // While isRunning is set, only -5 is handled, and it leaves straight to screen 4.
        if (isRunning) {
            if (keyCode == -5) {
                AppContext.getInstance().stop();
                canvas.switchScreen(1, 4, 1);
            }

            return;
        }

        switch (keyCode) {
            case -1:
            case 50:
                if (dragState > 0) {
                    dragState -= 1;
                }

                break;

            case -2:
            case 56:
                if (dragState < (endLabels.length - 1)) {
                    dragState += 1;
                }

                break;

            case -5:
            case 53:
                AppContext.getInstance().stop();

                switch (dragState) {
                    case 0: // next campaign
                        if (LevelMenuScreen.startLevelPending) {
                            canvas.switchScreen(1, 4, 0);
                            canvas.getCurrentScreen().enterState(7);
                        } else {
                            BattleScreen screen =
                                (BattleScreen) screenFactory.getScreen(5);
                            // Increments the stored difficulty on the shared state-5 screen and
                            // passes the new value on as the chapter, so the next battle loads
                            // that chapter.
                            int chapter = screen.difficulty += 1;
                            StoryScreen.setChapter(chapter, 5);
                            canvas.switchScreen(1,
                                           8, 0);
                        }

                        AppContext.getInstance().setBackground("bg", -1);

                        if (AppContext.getInstance().enabled) {
                            AppContext.getInstance().reset();
                        }

                        break;

                    case 1: // restart
                        canvas.switchScreen(1, 5, 0);
                        break;

                    case 2: // back to menu
                        dialog2.show(3,
                                     "\u60A8\u786E\u5B9A\u8981\u8FD4\u56DE\u4E3B\u83DC\u5355\u5417\uFF1F",
                                     24, this, dialogX, dialogY);
                        break;
                }

                // Cleared after any confirm, so the end panel starts from zero the next time it is
                // shown.
                panelY = honorDisplay = 0;
                break;
        }
    }

    private void handleScrollKey(int keyCode) {
        switch (keyCode) {
            case -1:
                if (difficulty2 > 0) {
                    difficulty2 -= 1;
                }

                break;

            case -2:
                // Keeps difficulty2 + 3 a valid index into tactics. With 8 tactics, difficulty2
                // stays in 0..4. With fewer than 4 tactics, it never increases.
                if (difficulty2 < (tactics.length - 4)) {
                    difficulty2 += 1;
                }

                break;

            case -5:
                break;

            // -7 returns to the state-4 menu.
            case -7:
                changeState(4);
                break;
        }
    }
}
