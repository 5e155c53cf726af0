/*
 * Runs the game's main menu and its sub-screens: animated title and scrolling item list, help and
 * about text, options, quit and more-games prompts, a local custom-level list, a remote level
 * browser and an honor page. The framework drives it through loadImages, start, update, render,
 * handleKey and unload, and the int field state picks which branch each of render and handleKey
 * runs. Key handlers only move cursors and call changeState, and render draws from those same
 * fields on the next frame. The local level list, its cursor and scroll are static and shared with
 * addLevel. Level data lives in the record store "mapInforJunHun6", and yes/no dialogs report back
 * through handleDialogAnswer.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主菜单场景
 */
public final class LevelMenuScreen extends BaseScreen implements KeyListener {
    private Image menuBack = null;
    /**
     * Height of one row in the 11-row word strip, set in loadImages as the strip height / 11, so
     * row n is the label for menu action n.
     */
    private int itemHeight;
    private int itemWidth;
    private int barHeight;
    private Image menuWord = null;
    private Image border = null;
    private Image wordNotSelected = null;
    private Image wordSelected = null;
    private Image selectBg = null;
    private Image unselectBg = null;
    /**
     * Row of the highlight within the four visible menu rows, 0 to 3; pageOffset is how many
     * entries of itemIndices are scrolled off the top.
     */
    private int cursorInPage = 0;
    private int pageOffset = 0;
    private Image arrowImage = null;
    private Image techArrow = null;
    /**
     * One-frame nudge for the scroll arrows: -5 lifts the up arrow and +5 drops the down arrow.
     * render clears it after drawing.
     */
    private int scrollOffset = 0;
    /**
     * Title animation built in loadImages; titleFrame walks its sequence 0 one frame per render.
     */
    private FrameAnimation titleAnimation;
    /**
     * Stays false until the title animation reaches its last frame, and STATE_MENU ignores every
     * key until then.
     */
    private boolean introDone = false;
    private Image lastLogo = null;
    /**
     * Absolute index into itemIndices, always recomputed as pageOffset + cursorInPage after a
     * move.
     */
    private int selectedIndex;
    /**
     * Each value is both the action id switched on in handleKey and the row drawn from the word
     * strips, so reordering this array reorders the menu and its labels together.
     */
    private int[] itemIndices = {
        0, 3, 4, 6, 7, 8, 9, 10};
    private static String[] helpText = null;
    private static String[] aboutText = null;
    /**
     * Element 0 is the x of help and about text, element 1 its current y; drawTextPanel lowers y
     * by 2 each frame and both menu entries reset it to two lines above the screen bottom.
     */
    private int[] textScroll = {
        10, Platform.height - (Config.fontHeight << 1)};
    /**
     * Holds one of the STATE_ constants below; changeState is the path that also prepares level
     * lists, while simple screens assign it directly.
     */
    private int state = STATE_MENU;
    private Image barImage;
    private int optionIndex;
    /**
     * True while the options screen shows the reset-progress yes/no prompt instead of the two
     * options.
     */
    private boolean confirmingInit = false;
    private String[] optionLabels = {"声音", "初始化"};
    /**
     * Fetches the remote list (mode 1) and level files (mode 2); its busy and mode fields drive
     * what drawRemoteLevels shows.
     */
    private ConnectionThread mapDownloader;
    private int titleFrame = 0;
    private GameMIDlet midlet;
    public Messenger messageBox;
    /**
     * Static countdown for the title shake: render decrements it each frame and shakes only while
     * it is between 1 and 38, so the first two frames are still; pressing select sets it to 0 at
     * once.
     */
    private static int shakeAmount = 40;
    private int dialogWidth = 176;
    private int dialogHeight = 150;
    public static String statusText = "";
    /**
     * Set true before switching screens for a custom level from the local list and false for the
     * normal start entry, so the next screen can tell which was chosen.
     */
    public static boolean startLevelPending;
    /**
     * Local custom levels loaded from the record store; static so it survives new menu instances
     * and addLevel can append to it.
     */
    public static ListBuffer levelList = new ListBuffer();
    public static ListBuffer remoteLevelList = new ListBuffer();
    /**
     * Selected row within the visible page, shared by the local and remote lists; the selected
     * entry is levelCursor + levelScroll.
     */
    public static int levelCursor = 0;
    public static int levelScroll = 0;
    /**
     * Rows that fit in 264 pixels at fontHeight + 4 per row; for example fontHeight 18 gives 264 /
     * 22 = 12 rows.
     */
    private int visibleRows = 264 / (Config.fontHeight + 4);
    private static final int STATE_MENU = 0;
    private static final int STATE_HELP = 1;
    private static final int STATE_ABOUT = 2;
    private static final int STATE_OPTIONS = 3;
    private static final int STATE_QUIT = 4;
    private static final int STATE_MORE_GAMES = 5;
    private static final int STATE_LOADING = 6;
    private static final int STATE_LEVEL_SELECT = 7;
    private static final int STATE_LEVEL_BROWSE = 8;
    private static final int STATE_HONOR = 9;
    private Image rankImage;
    private Image titleWord;
    private Image rankWordImage;
    private Image redNumbers;
    private Image goldNumbers;
    private int frameCount;

    /**
     * The dialog box and downloader are created here so handleKey and render can use them before
     * loadImages runs.
     */
    public LevelMenuScreen(Progress progress) {
        super(progress);
        messageBox = new Messenger();
        optionIndex = 0;
        mapDownloader = new ConnectionThread(this);
    }

    /**
     * An open dialog takes every key first; otherwise the key is handled by the branch for the
     * current state, and each branch leaves through the labelled break or a return with the same
     * effect.
     */
    public final void handleKey(int keyCode) {
        if (messageBox.isShowing()) {
            messageBox.handleKey(keyCode);
            return;
        }
        byState: switch (state) {
            case STATE_MENU:
                if (introDone) {
                    LevelMenuScreen menu = this;
                    switch (keyCode) {
                        case -5:
                        case 53:
                            // Selecting skips the intro: shaking stops and the title jumps to its
                            // final frame.
                            shakeAmount = 0;
                            menu.titleFrame = menu.titleAnimation.getFrameCount(0) - 1;
                            // The action comes from itemIndices, not the raw position; for example
                            // position 5 holds 8 and opens the about screen.
                            switch (menu.itemIndices[menu.selectedIndex]) {
                                case 0:
                                    startLevelPending = false;
                                    menu.screens.switchTo(1, 9, 0);
                                    break;
                                case 1:
                                    if (Progress.clearedCount < 9) {
                                        menu.messageBox.show(-1, "完成所有战役才能开启挑战模式", 4, menu, menu.dialogWidth, menu.dialogHeight);
                                        break;
                                    }
                                    menu.changeState(7);
                                    break;
                                case 2:
                                    menu.changeState(8);
                                    break;
                                case 3:
                                    GameEngine.getInstance().open((Callback) null);
                                    break;
                                case 4:
                                    GameEngine.getInstance().back(null);
                                    break;
                                case 5:
                                    menu.changeState(9);
                                    break;
                                case 6:
                                    menu.confirmingInit = false;
                                    menu.state = STATE_OPTIONS;
                                    break;
                                case 7:
                                    menu.textScroll[1] = Platform.height - (Config.fontHeight << 1);
                                    menu.state = STATE_HELP;
                                    break;
                                case 8:
                                    menu.textScroll[1] = Platform.height - (Config.fontHeight << 1);
                                    menu.state = STATE_ABOUT;
                                    break;
                                case 9:
                                    menu.screens.pause();
                                    menu.midlet = menu.screens.getCanvas().getMidlet();
                                    menu.midlet.showMoreGames();
                                    break;
                                case 10:
                                    menu.state = STATE_QUIT;
                                default:
                                    break byState;
                            }
                            return;
                        case -4:
                        case -2:
                        case 54:
                        case 56:
                            // Down: at the bottom row the page scrolls one item, and past the last
                            // page (pageOffset 4 with 8 items and 4 rows) both wrap to the top.
                            // From pageOffset 4, cursor 3 (item 7) the next press gives item 0.
                            if (menu.cursorInPage == 3) {
                                if (menu.pageOffset != menu.itemIndices.length - 4) {
                                    menu.pageOffset++;
                                } else {
                                    menu.pageOffset = 0;
                                    menu.cursorInPage = 0;
                                }
                            } else {
                                menu.cursorInPage++;
                            }
                            // Starts the down arrow's nudge, which render draws and then clears.
                            menu.scrollOffset = 5;
                            menu.selectedIndex = menu.pageOffset + menu.cursorInPage;
                            return;
                        case -3:
                        case -1:
                        case 50:
                        case 52:
                            // Up mirrors down: at the top row the page scrolls back, and from the
                            // very first item it wraps to pageOffset 4, cursor 3, the last of 8
                            // items.
                            if (menu.cursorInPage == 0) {
                                if (menu.pageOffset != 0) {
                                    menu.pageOffset--;
                                } else {
                                    menu.pageOffset = menu.itemIndices.length - 4;
                                    menu.cursorInPage = 3;
                                }
                            } else {
                                menu.cursorInPage--;
                            }
                            menu.scrollOffset = -5;
                            menu.selectedIndex = menu.pageOffset + menu.cursorInPage;
                        default:
                            break byState;
                    }
                }
                return;
            case STATE_HELP:
            case STATE_ABOUT: {
                LevelMenuScreen menu = this;
                switch (keyCode) {
                    case -7:
                        menu.state = STATE_MENU;
                    default:
                        break byState;
                }
            }
            case STATE_OPTIONS: {
                LevelMenuScreen menu = this;
                // While the reset prompt is up, -6 confirms and -7 cancels; both return to the
                // two-option view.
                if (confirmingInit) {
                    switch (keyCode) {
                        case -7:
                            menu.confirmingInit = false;
                            break byState;
                        case -6:
                            menu.confirmingInit = false;
                            // The success notice uses dialog id -1, which handleDialogAnswer has
                            // no case for.
                            Progress.resetProgress();
                            menu.messageBox.show(-1, "初始化成功。", 4, menu, menu.dialogWidth, menu.dialogHeight);
                            break byState;
                        default:
                            break byState;
                    }
                } else {
                    switch (keyCode) {
                        case -7:
                            menu.state = STATE_MENU;
                            break byState;
                        case -5:
                            switch (menu.optionIndex) {
                                case 0:
                                    if (SoundManager.getInstance().enabled) {
                                        SoundManager.getInstance().disable();
                                    } else {
                                        SoundManager.getInstance().enable();
                                    }
                                    break byState;
                                case 1:
                                    menu.confirmingInit = true;
                                default:
                                    break byState;
                            }
                        case -2:
                        case -1:
                            // Only two options exist, so up and down both flip between 0 and 1.
                            menu.optionIndex = 1 - menu.optionIndex;
                            break byState;
                        default:
                            break byState;
                    }
                }
            }
            case STATE_QUIT: {
                LevelMenuScreen menu = this;
                switch (keyCode) {
                    case -7:
                        menu.state = STATE_MENU;
                        menu.lastLogo = null;
                        break byState;
                    case -6:
                        System.out.println("keyIsExitGame");
                        menu.midlet = menu.screens.getCanvas().getMidlet();
                        menu.midlet.exitGame();
                        break byState;
                    default:
                        break byState;
                }
            }
            case STATE_MORE_GAMES: {
                LevelMenuScreen menu = this;
                switch (keyCode) {
                    case -7:
                        menu.screens.resume();
                        break byState;
                    case -6:
                        menu.midlet = menu.screens.getCanvas().getMidlet();
                        menu.midlet.showMoreGames();
                        menu.midlet.exitGame();
                        break byState;
                    default:
                        break byState;
                }
            }
            case STATE_LOADING:
                break;
            case STATE_LEVEL_SELECT: {
                LevelMenuScreen menu = this;
                // pageSize is the number of usable rows: the smaller of visibleRows and
                // levelCount. singlePage is 1 when the whole list fits on one page, in which case
                // the cursor wraps without scrolling.
                int pageSize = menu.visibleRows < Progress.levelCount ? menu.visibleRows : Progress.levelCount;
                int singlePage = menu.visibleRows >= Progress.levelCount ? 1 : 0;
                switch (keyCode) {
                    case -7:
                        levelCursor = 0;
                        levelScroll = 0;
                        menu.changeState(0);
                        break byState;
                    case -6:
                        if (Progress.levelCount > 0) {
                            // Dialog id 0 is the delete prompt. Its answer comes back through
                            // handleDialogAnswer dialogId 0, which removes entry levelCursor +
                            // levelScroll.
                            String name = ((LevelData) LevelMenuScreen.levelList.get(levelCursor + levelScroll)).name;
                            menu.messageBox.show(0, "删除关卡《" + name + "》？", 24, menu, menu.dialogWidth, menu.dialogHeight);
                            break byState;
                        }
                        break;
                    case -5:
                    case 53:
                        if (Progress.levelCount > 0) {
                            startLevelPending = true;
                            // State is set back to STATE_MENU so the main menu shows when this
                            // screen returns.
                            menu.screens.switchTo(1, 5, 0);
                            menu.state = STATE_MENU;
                            break byState;
                        }
                        break;
                    case -2:
                    case 56:
                        // Down: stay put while the new row is on the page and still a real level;
                        // otherwise wrap on a single page, or pin the cursor to the last row and
                        // scroll. With 15 levels and 12 rows, scroll 3 cursor 11 is level 14, and
                        // one more press exceeds 15 - 12 = 3 and wraps to 0, 0.
                        if (++levelCursor <= pageSize - 1 && levelCursor + levelScroll <= Progress.levelCount - 1) {
                            break;
                        }
                        if (singlePage != 0) {
                            levelCursor = 0;
                            break byState;
                        }
                        levelCursor = pageSize - 1;
                        if (++levelScroll > Progress.levelCount - menu.visibleRows) {
                            levelScroll = 0;
                            levelCursor = 0;
                        }
                        break;
                    case -1:
                    case 50:
                        // Up: below row 0 a single page wraps to its last row; otherwise the page
                        // scrolls back, and scrolling above the top jumps to the last page. With
                        // 15 levels and 12 rows, from 0, 0 that is cursor 11, scroll 3, which is
                        // level 14.
                        if (--levelCursor < 0) {
                            if (singlePage != 0) {
                                levelCursor = pageSize - 1;
                                break byState;
                            }
                            levelCursor = 0;
                            if (--levelScroll < 0) {
                                levelCursor = pageSize - 1;
                                levelScroll = Progress.levelCount - menu.visibleRows;
                                break byState;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case STATE_LEVEL_BROWSE: {
                LevelMenuScreen menu = this;
                // While a list or file is loading only -7 is accepted, so the cursor cannot move
                // over a list that is being filled.
                if (!menu.mapDownloader.busy || keyCode == -7) {
                    ListBuffer remoteList;
                    int pageSize = menu.visibleRows < (remoteList = LevelMenuScreen.remoteLevelList).size ? menu.visibleRows : (remoteList = LevelMenuScreen.remoteLevelList).size;
                    int singlePage = menu.visibleRows >= LevelMenuScreen.remoteLevelList.size ? 1 : 0;
                    switch (keyCode) {
                        case -7:
                            menu.changeState(0);
                            break byState;
                        case -6:
                            ListBuffer remoteList2;
                            if ((remoteList2 = LevelMenuScreen.remoteLevelList).size > 0) {
                                LevelData levelData;
                                // A level already marked downloaded only gets a notice. Otherwise
                                // dialog id 1 asks for confirmation, and its answer arrives in
                                // handleDialogAnswer dialogId 1.
                                if ((levelData = (LevelData) LevelMenuScreen.remoteLevelList.get(levelCursor + levelScroll)).downloaded) {
                                    menu.messageBox.show(-1, "此关卡已经下载！", 4, menu, menu.dialogWidth, menu.dialogHeight);
                                    break byState;
                                }
                                String name = levelData.name;
                                menu.messageBox.show(1, "确认下载《" + name + "》？", 24, menu, menu.dialogWidth, menu.dialogHeight);
                                break byState;
                            }
                            break;
                        case -5:
                            break byState;
                        case -2:
                        case 56:
                            // Same paging as the local list, but bounded only by page size and the
                            // remote list size.
                            if (++levelCursor > pageSize - 1) {
                                if (singlePage != 0) {
                                    levelCursor = 0;
                                    break byState;
                                }
                                levelCursor = pageSize - 1;
                                ListBuffer browseList;
                                if (++levelScroll > (browseList = LevelMenuScreen.remoteLevelList).size - menu.visibleRows) {
                                    levelScroll = 0;
                                    levelCursor = 0;
                                }
                            }
                            break;
                        case -1:
                        case 50:
                            if (--levelCursor < 0) {
                                if (singlePage != 0) {
                                    levelCursor = pageSize - 1;
                                    break byState;
                                }
                                levelCursor = 0;
                                if (--levelScroll < 0) {
                                    levelCursor = pageSize - 1;
                                    ListBuffer browseList;
                                    levelScroll = (browseList = LevelMenuScreen.remoteLevelList).size - menu.visibleRows;
                                    break byState;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case STATE_HONOR: {
                LevelMenuScreen menu = this;
                switch (keyCode) {
                    case -7:
                        menu.state = STATE_MENU;
                        break byState;
                    default:
                        break byState;
                }
            }
            default:
                break byState;
        }
        return;
    }

    /**
     * Fills the screen and draws the bar image at the top and again at the bottom, each time also
     * as a copy at x = width with transform 2, which in MIDP Sprite numbering is TRANS_MIRROR.
     */
    private void drawBackground(Graphics graphics) {
        int height = barImage.getHeight();
        int width = barImage.getWidth();
        Platform.fillBackground(graphics, 4536360);
        graphics.drawImage(barImage, 0, 0, 20);
        int bottomY = Platform.height - height;
        GraphicsUtil.drawRegion(graphics, barImage, 0, 0, width, height, 2, width, 0, 20);
        graphics.drawImage(barImage, 0, bottomY, 20);
        GraphicsUtil.drawRegion(graphics, barImage, 0, 0, width, height, 2, width, bottomY, 20);
    }

    /**
     * Draws one frame of the auto-scrolling help or about text; each call also moves the text up
     * by 2 pixels, so it scrolls once per render.
     */
    private void drawTextPanel(Graphics graphics, String[] text) {
        drawBackground(graphics);
        GraphicsUtil.drawClipped(graphics, 237, 315, menuWord, 0, 30, 30, 15, 40);
        if (text == null || text.length == 0) {
            return;
        }
        // The clip keeps lines out of the top and bottom 32 pixels where the bars sit; the full
        // clip is restored after the loop.
        graphics.setClip(0, 32, Platform.width, Platform.height - 64);
        graphics.setColor(16777215);
        graphics.setFont(Config.font);
        int firstLine = Math.abs(textScroll[1] / Config.fontHeight);
        if (textScroll[1] > 0) {
            firstLine = 0;
        }
        // One more line than fits on screen covers a line partly shown at the bottom.
        int rows = Platform.height / Config.fontHeight + 1;
        int end = firstLine + rows > text.length ? text.length : firstLine + rows;
        for (int line = firstLine; line < end; line++) {
            graphics.drawString(text[line], textScroll[0], textScroll[1] + line * Config.fontHeight, 0);
        }
        graphics.setClip(0, 0, Platform.width, Platform.height);
        textScroll[1] -= 2;
        // Once the last line has risen above y 30 the text restarts from the bottom; 20 lines of
        // 16 pixels restart when y drops below -290.
        if (textScroll[1] + text.length * Config.fontHeight < 30) {
            textScroll[1] = Platform.height - (Config.fontHeight << 1);
        }
    }

    /**
     * Draws the current state's screen, then any open dialog on top, so the dialog always covers
     * the screen under it.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case STATE_MENU: {
                // 标题出现时的屏幕震动
                if (shakeAmount > 0 && shakeAmount < 39) {
                    graphics.translate((GraphicsUtil.randomInt(0, 3) - 1) * shakeAmount / 10, (GraphicsUtil.randomInt(0, 3) - 1) * shakeAmount / 10);
                }
                // Counts down every frame, including the still frames, and stays at 0 once
                // reached.
                if (--shakeAmount < 0) {
                    shakeAmount = 0;
                }
                Graphics canvas = graphics;
                LevelMenuScreen menu = this;
                canvas.drawImage(menu.menuBack, 0, 0, 20);
                // Holds the title on its last frame once the animation has run out, including
                // after select forced it there.
                if (menu.titleFrame >= menu.titleAnimation.getFrameCount(0) - 1) {
                    menu.titleFrame = menu.titleAnimation.getFrameCount(0) - 1;
                }
                menu.titleAnimation.drawFrame(canvas, 0, menu.titleFrame, 120, 80);
                menu.titleFrame++;
                // The menu unlocks only when the counter lands on the last frame, which ends the
                // intro.
                if (!menu.introDone && menu.titleFrame == menu.titleAnimation.getFrameCount(0) - 1) {
                    menu.introDone = true;
                }
                if (menu.introDone) {
                    int height = menu.border.getHeight();
                    int width = menu.wordNotSelected.getWidth();
                    int rowHeight = menu.wordNotSelected.getHeight() / 11;
                    int bgHeight = menu.unselectBg.getHeight();
                    int arrowWidth = menu.arrowImage.getWidth();
                    int arrowHalfHeight = menu.arrowImage.getHeight() / 2;
                    canvas.drawImage(menu.border, 120, 320 - height - 25, 17);
                    // Rows start just below the top arrow half, inside the border image whose
                    // bottom sits 25 pixels above the 320-pixel screen bottom.
                    int rowsY = 320 - height - 25 + arrowHalfHeight + 11;
                    for (int row = 0; row < 4; row++) {
                        if (row == menu.cursorInPage) {
                            canvas.drawImage(menu.selectBg, 120, rowsY + bgHeight * row, 17);
                            // The selected row uses the highlighted word strip; each label is
                            // centered vertically in its background row.
                            GraphicsUtil.drawRegion(canvas, menu.wordSelected, 0, rowHeight * menu.itemIndices[menu.pageOffset + row], width, rowHeight, 0, 120, rowsY + bgHeight * row + (bgHeight - rowHeight) / 2, 17);
                        } else {
                            canvas.drawImage(menu.unselectBg, 120, rowsY + bgHeight * row, 17);
                            GraphicsUtil.drawRegion(canvas, menu.wordNotSelected, 0, rowHeight * menu.itemIndices[menu.pageOffset + row], width, rowHeight, 0, 120, rowsY + bgHeight * row + (bgHeight - rowHeight) / 2, 17);
                        }
                    }
                    // The arrow image holds the up arrow in its top half and the down arrow in its
                    // bottom half; each is shifted only by a nudge in its own direction.
                    GraphicsUtil.drawRegion(canvas, menu.arrowImage, 0, 0, arrowWidth, arrowHalfHeight, 0, 120, 320 - height - 25 + 9 + (menu.scrollOffset < 0 ? menu.scrollOffset : 0), 17);
                    GraphicsUtil.drawRegion(canvas, menu.arrowImage, 0, arrowHalfHeight, arrowWidth, arrowHalfHeight, 0, 120, 277 + (menu.scrollOffset > 0 ? menu.scrollOffset : 0), 17);
                    menu.scrollOffset = 0;
                }
                break;
            }
            case STATE_HELP:
                drawTextPanel(graphics, helpText);
                graphics.setColor(16447632);
                // The title row for help is strip row 7, matching its action id; (barHeight -
                // itemHeight) >> 1 centers it in the top bar.
                GraphicsUtil.drawRegion(graphics, wordNotSelected, 0, itemHeight * 7, itemWidth, itemHeight, 0, 120, this.barHeight - itemHeight >> 1, 17);
                break;
            case STATE_ABOUT:
                drawTextPanel(graphics, aboutText);
                graphics.setColor(16447632);
                GraphicsUtil.drawRegion(graphics, wordNotSelected, 0, itemHeight << 3, itemWidth, itemHeight, 0, 120, this.barHeight - itemHeight >> 1, 17);
                break;
            case STATE_OPTIONS: {
                Graphics canvas = graphics;
                LevelMenuScreen menu = this;
                drawBackground(canvas);
                canvas.setFont(Config.font);
                if (!menu.confirmingInit) {
                    GraphicsUtil.drawClipped(canvas, 237, 315, menu.menuWord, 0, 30, 30, 15, 40);
                    canvas.setClip(0, 0, 240, 320);
                    // The selected option gets a white marker string behind it; rows sit at center
                    // - 40 for sound and at center for reset.
                    for (int i = 0; i < menu.optionLabels.length; i++) {
                        if (menu.optionIndex == i) {
                            canvas.setColor(16777215);
                            canvas.drawString("<                 >", Platform.width >> 1, (Platform.height >> 1) + (i - 1) * 40, 17);
                        } else {
                            canvas.setColor(16447632);
                        }
                        if (i == 0) {
                            if (SoundManager.getInstance().enabled) {
                                canvas.drawString(menu.optionLabels[i] + ":开", Platform.width >> 1, (Platform.height >> 1) - 40, 17);
                            } else {
                                canvas.drawString(menu.optionLabels[i] + ":关", Platform.width >> 1, (Platform.height >> 1) - 40, 17);
                            }
                        } else {
                            canvas.drawString(menu.optionLabels[i], Platform.width >> 1, Platform.height >> 1, 17);
                        }
                    }
                } else {
                    canvas.setColor(16447632);
                    canvas.setFont(Config.font);
                    canvas.drawString("是否初始化?", Platform.width >> 1, Platform.height >> 1, 17);
                    // Prompt view: labels from menuWord go in both bottom corners, matching -6
                    // confirming and -7 cancelling.
                    GraphicsUtil.drawClipped(canvas, 3, 315, menu.menuWord, 0, 75, 15, 15, 36);
                    GraphicsUtil.drawClipped(canvas, 237, 315, menu.menuWord, 15, 75, 15, 15, 40);
                }
                graphics.setColor(16447632);
                GraphicsUtil.drawRegion(graphics, wordNotSelected, 0, itemHeight * 6, itemWidth, itemHeight, 0, 120, this.barHeight - itemHeight >> 1, 17);
                break;
            }
            case STATE_QUIT: {
                Graphics canvas = graphics;
                LevelMenuScreen menu = this;
                drawBackground(canvas);
                canvas.setColor(14277786);
                canvas.drawString("确定要退出么?", Platform.width >> 1, Platform.height >> 1, 33);
                canvas.setColor(16711680);
                canvas.drawString("确定", 3, Platform.height - 5, 36);
                canvas.setColor(14277786);
                canvas.drawString("取消", Platform.width - 3, Platform.height - 5, 40);
                break;
            }
            case STATE_MORE_GAMES: {
                Graphics canvas = graphics;
                LevelMenuScreen menu = this;
                canvas.setColor(0);
                canvas.fillRect(0, 0, 240, 320);
                // A failed logo load is caught so the text and key labels are still drawn.
                try {
                    menu.lastLogo = GraphicsUtil.loadImage(menu.lastLogo, "/logo/last.png");
                    canvas.drawImage(menu.lastLogo, 120, 160, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                canvas.setColor(16777215);
                canvas.drawString("更多精彩游戏", Platform.width >> 1, 110, 17);
                canvas.drawString("尽在游戏频道", Platform.width >> 1, 140, 17);
                canvas.drawString("wap.gamechannel.example", Platform.width >> 1, 170, 17);
                canvas.setColor(16711680);
                canvas.drawString("确定", 3, Platform.height, 36);
                canvas.setColor(16777215);
                canvas.drawString("退出", Platform.width - 3, Platform.height, 40);
                break;
            }
            case STATE_LEVEL_SELECT:
                drawLocalLevels(graphics);
                break;
            case STATE_LEVEL_BROWSE:
                drawRemoteLevels(graphics);
                break;
            case STATE_HONOR: {
                Graphics canvas = graphics;
                LevelMenuScreen menu = this;
                drawBackground(canvas);
                canvas.setColor(16777215);
                int titleWidth = menu.titleWord.getWidth();
                int titleRowHeight = menu.titleWord.getHeight() / 4;
                menu.techArrow.getWidth();
                menu.techArrow.getHeight();
                int rankWordWidth = menu.rankWordImage.getWidth();
                int rankRowHeight = menu.rankWordImage.getHeight() / 4;
                int digitWidth = menu.redNumbers.getWidth();
                int digitHeight = menu.redNumbers.getHeight() / 10;
                menu.frameCount++;
                // Row 1 of the four-row title strip is the page title; the two rank words stand
                // above the columns at x 60 and 180.
                GraphicsUtil.drawClipped(canvas, 120, 7, menu.titleWord, 0, titleRowHeight, titleWidth, titleRowHeight, 17);
                GraphicsUtil.drawClipped(canvas, 237, 315, menu.menuWord, 0, 30, 30, 15, 40);
                GraphicsUtil.drawClipped(canvas, 3, 315, menu.menuWord, 0, 195, 30, 15, 36);
                Object unused = null;
                GraphicsUtil.drawClipped(canvas, 60, 140, menu.rankWordImage, 0, rankRowHeight * 3, rankWordWidth, rankRowHeight, 33);
                GraphicsUtil.drawClipped(canvas, 180, 140, menu.rankWordImage, 0, rankRowHeight, rankWordWidth, rankRowHeight, 33);
                canvas.drawImage(menu.rankImage, 60, 150, 17);
                String score = "" + Progress.getScore();
                // Score digits are centered on x 180 using the red strip's digit size: "1250" with
                // digitWidth 12 starts at 180 - 4 * 13 / 2 = 154. The y shifts with the rank image
                // height: (320 + 60 - 16) >> 1 - 10 = 172 for a 60-pixel image and 16-pixel
                // digits.
                GraphicsUtil.drawNumber(canvas, menu.goldNumbers, score, 180 - score.length() * (digitWidth + 1) / 2, (320 + menu.rankImage.getHeight() - digitHeight >> 1) - 10, digitWidth, digitHeight);
                break;
            }
            default:
                break;
        }
        if (messageBox.isShowing()) {
            messageBox.paint(graphics);
        }
    }

    /**
     * Matches the five loader.step calls in loadImages.
     */
    public final int getLoadSteps() {
        return 5;
    }

    /**
     * While the downloader is busy only a status line appears (mode 1 reading the list, mode 2
     * downloading); otherwise the remote list is drawn like the local one.
     */
    private void drawRemoteLevels(Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(16777215);
        GraphicsUtil.drawRegion(graphics, wordNotSelected, 0, itemHeight << 1, itemWidth, itemHeight, 0, 120, barHeight - itemHeight >> 1, 17);
        GraphicsUtil.drawClipped(graphics, 237, 315, menuWord, 0, 30, 30, 15, 40);
        if (mapDownloader.busy) {
            if (mapDownloader.mode == 1) {
                graphics.drawString("关卡读取中...", 120, 160, 65);
                return;
            } else if (mapDownloader.mode == 2) {
                graphics.drawString("关卡下载中...", 120, 160, 65);
                return;
            }
            return;
        }
        ListBuffer remoteList;
        if ((remoteList = LevelMenuScreen.remoteLevelList).size <= 0) {
            graphics.drawString("现在没有可用关卡", 120, 160, 65);
            return;
        }
        GraphicsUtil.drawClipped(graphics, 3, 315, menuWord, 0, 120, 30, 15, 36);
        ListBuffer remoteList2;
        ListBuffer remoteList3;
        // Draws one row more than a page, so a partly shown row at the bottom is filled; the loop
        // also stops at the end of the list.
        int count = visibleRows + 1 < (remoteList2 = LevelMenuScreen.remoteLevelList).size ? visibleRows + 1 : (remoteList3 = LevelMenuScreen.remoteLevelList).size;
        ListBuffer remoteList4;
        for (int row = 0; row < count && levelScroll + row < (remoteList4 = LevelMenuScreen.remoteLevelList).size; row++) {
            LevelData levelData;
            String name = (levelData = (LevelData) LevelMenuScreen.remoteLevelList.get(row + levelScroll)).name;
            // Entries already downloaded are drawn in grey (0x777777) and the rest in white.
            if (levelData.downloaded) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(16777215);
            }
            // Only the selected row scrolls a name of 240 pixels or wider; other rows are drawn
            // centered and clipped to the area between the bars.
            if (row == levelCursor && Config.font.stringWidth(name) >= 240) {
                GraphicsUtil.drawScrollText(graphics, 0, barHeight + (Config.fontHeight + 4) * row + 2, 240, Config.fontHeight, name);
            } else {
                graphics.setClip(0, barHeight, 240, 320 - (barHeight << 1));
                graphics.drawString(name, 120, barHeight + (Config.fontHeight + 4) * row + 2, 17);
                graphics.setClip(0, 0, 240, 320);
            }
            if (row == levelCursor) {
                graphics.setColor(16711680);
                graphics.drawRect(0, barHeight + (Config.fontHeight + 4) * row, 239, Config.fontHeight + 4);
            }
        }
    }

    /**
     * Resets the shared cursor and scroll, then fills the local list from storage only if it is
     * empty.
     */
    private void initLevelList() {
        levelCursor = 0;
        levelScroll = 0;
        ListBuffer localList;
        // The list is static and loaded once. Later additions go through addLevel, and deletions
        // go through handleDialogAnswer.
        if ((localList = levelList).size > 0) {
            return;
        }
        for (int i = 0; i < Progress.levelCount; i++) {
            // Level i is stored in record 11 + i, so the first level is record 11.
            byte[] data = RecordStoreHelper.readRecord("mapInforJunHun6", 10 + (i + 1), 0, 0);
            LevelData levelData = new LevelData(data);
            AppRuntime.getInstance().log(this, "初始化关卡 ------- " + levelData.name);
            levelList.add(levelData);
        }
    }

    /**
     * Parses a downloaded level, stores it after the existing levels, appends it to the list and
     * saves the new count. Any exception skips the rest, so the count grows only after storing
     * succeeds.
     */
    public static void addLevel(byte[] data) {
        try {
            if (data == null) {
                return;
            }
            LevelData levelData;
            if ((levelData = new LevelData(data)).name != null) {
                RecordStore store;
                // Deleting shifts records down without removing the last one, so a spare slot can
                // exist; if the store holds more than 10 + levelCount records, slot 11 +
                // levelCount is overwritten, otherwise a record is appended. With 3 levels and 14
                // records, record 14 is reused.
                if ((store = RecordStore.openRecordStore("mapInforJunHun6", true)).getNumRecords() > 10 + Progress.levelCount) {
                    store.closeRecordStore();
                    RecordStoreHelper.writeRecord("mapInforJunHun6", 10 + Progress.levelCount + 1, data);
                } else {
                    store.addRecord(data, 0, data.length);
                    store.closeRecordStore();
                }
            } else {
                // A level without a name is neither stored nor listed.
                return;
            }
            AppRuntime.getInstance().log(null, "添加关卡------- " + levelData.name);
            levelList.add(levelData);
            Progress.levelCount++;
            Progress.saveLevelCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the local custom-level list with title row 1, key labels and a red box around
     * levelCursor; with no levels only a hint line is drawn.
     */
    private void drawLocalLevels(Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(16777215);
        GraphicsUtil.drawRegion(graphics, wordNotSelected, 0, itemHeight, itemWidth, itemHeight, 0, 120, barHeight - itemHeight >> 1, 17);
        GraphicsUtil.drawClipped(graphics, 237, 315, menuWord, 0, 30, 30, 15, 40);
        if (Progress.levelCount <= 0) {
            graphics.drawString("无关卡文件，请下载", 120, 160, 65);
            return;
        }
        GraphicsUtil.drawClipped(graphics, 3, 315, menuWord, 0, 180, 30, 15, 36);
        GraphicsUtil.drawClipped(graphics, 120, 320 - (barHeight - itemHeight >> 1), menuWord, 0, 105, 30, 15, 33);
        ListBuffer localList;
        ListBuffer localList2;
        // Same row count and bounds as drawRemoteLevels: one row past a page, never past the list
        // end.
        int count = visibleRows + 1 < (localList = LevelMenuScreen.levelList).size ? visibleRows + 1 : (localList2 = LevelMenuScreen.levelList).size;
        ListBuffer localList3;
        for (int row = 0; row < count && levelScroll + row < (localList3 = LevelMenuScreen.levelList).size; row++) {
            String name = ((LevelData) LevelMenuScreen.levelList.get(row + levelScroll)).name;
            graphics.setColor(14277786);
            if (row == levelCursor && Config.font.stringWidth(name) >= 240) {
                GraphicsUtil.drawScrollText(graphics, 0, barHeight + (Config.fontHeight + 4) * row + 2, 240, Config.fontHeight, name);
            } else {
                graphics.setClip(0, barHeight, 240, 320 - (barHeight << 1));
                graphics.drawString(name, 120, barHeight + (Config.fontHeight + 4) * row + 2, 17);
                graphics.setClip(0, 0, 240, 320);
            }
            if (row == levelCursor) {
                graphics.setColor(16711680);
                graphics.drawRect(0, barHeight + (Config.fontHeight + 4) * row, 239, Config.fontHeight + 4);
            }
        }
    }

    /**
     * Word-wraps help and about text to 200 pixels once; the arrays are static, so later instances
     * reuse them.
     */
    public final void start() {
        if (helpText == null) {
            helpText = GraphicsUtil.wrapText("本游戏具有互动功能，使用互动功能将会产生流量，流量资费按中国移动流量资费标准收取。$游戏中，你将代表盟军在北非对抗法西斯，共九大战役，取得阿拉曼战役的最终胜利。$一、技巧提示：$【1】游戏回字形的道路伏击敌人成效大。$【2】低级别的塔数目越多，对付小兵越有效。$【3】敌人首领要用高级别的塔对抗较有效。$【4】通过指定关卡可开启各种防御塔。$【5】通过指定关卡可开启战术，战术有冷却时间，要活用。$【6】通过关卡可获得科技点，科技点可激活科技树的科技，科技分为进攻进和防守2个分支。$【7】通过关卡可获得荣誉值，荣誉值越高，玩家军衔越高。$【8】科技树可以重置，重置一次消耗荣誉值200，玩家消耗荣誉值，会导致军衔降低。$二、操作说明：$【方向键】移动光标/选项。$【左软键】对应当前界面左侧功能。$【右软键】对应当前界面右侧功能。$【确定键】确定/建造/升级。$【*键】游戏界面中，下方功能条战术选单向左切换。$【#键】游戏界面中，下方功能条战术选单向右切换。$【0键】使用当前战术。注：战术有冷却时间。$【2/4/6/8键】同方向键，移动光标/选项", Config.font, 200);
        }
        if (aboutText == null) {
            aboutText = GraphicsUtil.wrapText("游戏名称：军魂6决战北非$公司名称：示范软件工作室$公司网址：www.studio.example$客服电话：0000000001,0000000002,0000000003$客服E-mail：service@studio.example$版本号:1.0.0$ $示范软件工作室为《军魂6决战北非》游戏的软件著作权人。示范软件工作室在中国大陆从事本游戏的商业运营。示范软件工作室同时负责处理本游戏运营的相关客户服务及技术支持。", Config.font, 200);
        }
    }

    /**
     * Loads every menu image in five steps that report progress; an exception stops loading at
     * that point and is only printed.
     */
    public final void loadImages() {
        LoadingHelper loader = screens.getLoader();
        try {
            loader.step();
            menuBack = GraphicsUtil.loadImage("/main/menuBack.png");
            menuWord = GraphicsUtil.loadImage(menuWord, "/menu_word.png");
            barImage = GraphicsUtil.loadImage("/bar.png");
            border = GraphicsUtil.loadImage("/main/border6.png");
            wordNotSelected = GraphicsUtil.loadImage("/main/menu_word_not_selected.png");
            wordSelected = GraphicsUtil.loadImage("/main/menu_word_selected.png");
            loader.step();
            selectBg = GraphicsUtil.loadImage("/main/select_bg.png");
            unselectBg = GraphicsUtil.loadImage("/main/unselect_bg.png");
            arrowImage = GraphicsUtil.loadImage("/main/arrow.png");
            techArrow = GraphicsUtil.loadImage("/techtree/techarrow.png");
            titleAnimation = new FrameAnimation("/main", "title", true);
            loader.step();
            rankImage = GraphicsUtil.loadImage(rankImage, "/rank/0" + (Progress.getRank() + 1) + ".png");
            titleWord = GraphicsUtil.loadImage("/titleword.png");
            rankWordImage = GraphicsUtil.loadImage("/rankWord.png");
            loader.step();
            redNumbers = GraphicsUtil.loadImage("/num_red.png");
            goldNumbers = GraphicsUtil.loadImage("/num_gold.png");
            // Row size for title labels on sub-screens comes from the 11-row strip, as in render's
            // menu branch.
            itemHeight = wordNotSelected.getHeight() / 11;
            itemWidth = wordNotSelected.getWidth();
            this.barHeight = barImage.getHeight();
            loader.step();
            // Background music starts looping only once across menu loads; it resumes only when
            // sound is enabled.
            if (!SoundManager.getInstance().musicStarted) {
                SoundManager.getInstance().play("bg", -1);
                if (SoundManager.getInstance().enabled) {
                    SoundManager.getInstance().resume();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the arrow nudge 2 toward zero each tick in the menu. From 5 it goes 3, 1, -1, and
     * render's reset after drawing is what brings it to 0.
     */
    public final void update() {
        if (state == STATE_MENU) {
            if (scrollOffset > 0) {
                scrollOffset -= 2;
            } else if (scrollOffset < 0) {
                scrollOffset += 2;
            } else {
                scrollOffset = 0;
            }
        }
    }

    /**
     * Releases these menu images and disposes the title animation before dropping it; render's
     * menu branch needs loadImages again before use.
     */
    public final void unload() {
        menuBack = null;
        wordNotSelected = null;
        barImage = null;
        menuWord = null;
        border = null;
        techArrow = null;
        if (titleAnimation != null) {
            titleAnimation.dispose();
        }
        titleAnimation = null;
    }

    /**
     * Prepares data for the new state before assigning it, so the next render already has the list
     * or rank image it needs.
     */
    public final void changeState(int newState) {
        switch (newState) {
            case STATE_LEVEL_SELECT:
                initLevelList();
                break;
            case STATE_LEVEL_BROWSE:
                LevelMenuScreen menu = this;
                try {
                    // The local list is loaded too, since the cursor and scroll are shared and
                    // reset there. The remote list is cleared, then requested in mode 1.
                    menu.initLevelList();
                    remoteLevelList.clear();
                    menu.mapDownloader.request("http://gamedownload.studio.example:5084/Default.aspx?id=5108&type=1", 1);
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            case STATE_HONOR:
                // Honor won since the menu loaded may have raised the rank.
                rankImage = GraphicsUtil.loadImage("/rank/0" + (Progress.getRank() + 1) + ".png");
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Receives yes/no answers from dialogs opened with ids 0 (delete local level) and 1 (download
     * remote level); answer 8 is the one acted on.
     */
    public final void handleDialogAnswer(int dialogId, int answer) {
        switch (dialogId) {
            case 0:
                if (answer == 8) {
                    // 后续关卡记录前移一位
                    for (int i = levelCursor + levelScroll; i < Progress.levelCount - 1; i++) {
                        RecordStoreHelper.writeRecord("mapInforJunHun6", 10 + (i + 1), RecordStoreHelper.readRecord("mapInforJunHun6", 10 + (i + 2), 0, 0));
                    }
                    levelList.removeAt(levelCursor + levelScroll);
                    Progress.levelCount--;
                    Progress.saveLevelCount();
                    // If the deleted entry was the last one, the cursor steps back one row and,
                    // below row 0, the scroll steps back instead. From 5 levels at cursor 4,
                    // scroll 0, deleting leaves 4 levels and cursor 3.
                    if (levelCursor + levelScroll >= Progress.levelCount && --levelCursor < 0) {
                        levelCursor = 0;
                        if (--levelScroll < 0) {
                            levelScroll = 0;
                        }
                    }
                    return;
                }
                break;
            case 1:
                // The download request goes in mode 2, which drawRemoteLevels shows as downloading
                // until the downloader is no longer busy.
                if (answer == 8) {
                    new ByteWriter();
                    try {
                        // Dialog 1 requests the chosen file by its fileName in mode 2 (download).
                        String url = "http://gamedownload.studio.example:5084/Default.aspx?id=5108&type=2&fname=" + ((LevelData) remoteLevelList.get(levelCursor + levelScroll)).fileName;
                        mapDownloader.request(url, 2);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
