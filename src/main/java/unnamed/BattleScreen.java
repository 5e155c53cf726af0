/*
 * Runs one battle stage of a tile-map defence game on a 240x320 canvas. loadImages loads the stage
 * file and its art, update advances enemies, towers, missiles and waves, render paints whatever
 * screenState shows, and handleKey routes key codes by that same state. screenState is the hub:
 * changeState is its only setter here, and it also loads or drops the images each state needs and
 * shifts timers across pauses. The view scroll offsetX/offsetY, the cursor position
 * turnCount/cursorRow and the per-tile arrays filled by loadLevel are shared by drawing, input and
 * spawning. The expected order is the constructor, then loadImages, then the
 * update/render/handleKey loop, and finally unload.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen implements KeyListener {
	/**
	 * Cursor x in map pixels, despite the name; it is always a multiple of tileSize. Key handlers
	 * step it by tileSize, and findTowerAt, canPlaceTower, drawCursor and drawMap read it as a
	 * position.
	 */
	public int turnCount;
	/**
	 * Read from the stage file by loadLevel and then used as the build money. Building subtracts a
	 * tower's base price, upgrade and purchase checks compare against it, key 0 in placement adds
	 * 200, and the HUD prints it beside costIcon.
	 */
	public int currentLevel;
	/**
	 * Parent of towerLayer, enemyLayer, bullets and portalLayer. paintField paints it in three
	 * passes (1, 2, 3) interleaved with the tile layers, and scrollTo moves it together with the
	 * view.
	 */
	private DisplayGroup groundLayer;
	/**
	 * Each child is a Hazard that update fires whenever its interval has passed since lastTime,
	 * hitting up to a randomly redrawn number of its targets.
	 */
	private final DisplayGroup hazardLayer = new DisplayGroup();
	/**
	 * Holds one Portal per type 11 or type 12 tile found by loadLevel; it is created before
	 * resetLevel and loadLevel so portals can be added while the stage is parsed.
	 */
	private DisplayGroup portalLayer;
	/**
	 * Spawned enemies. update removes an enemy when its cooling timer reaches 15 or when it
	 * reaches an exit, and drawMap marks each one on the minimap.
	 */
	public DisplayGroup enemyLayer;
	/**
	 * Missiles in flight. update removes finished ones, and changeState adds the pause length to
	 * each one when the battle resumes.
	 */
	public DisplayGroup bullets;
	/**
	 * Kept outside groundLayer. paintField calls paintOverlay on each child after the cursor, so
	 * these draw above the field; scrollTo moves this layer too.
	 */
	public DisplayGroup backgroundLayer;
	/**
	 * Placed towers. Its selected child is the tower under the cursor, set through findTowerAt and
	 * setSelected; a selectedIndex of -1 means no tower is selected.
	 */
	public DisplayGroup towerLayer;
	/**
	 * Cursor y in map pixels, a multiple of tileSize, paired with turnCount.
	 */
	public int cursorRow;
	private Entrance[] entrances;
	/**
	 * Static enemy definitions from loadEnemyTypes. Wave rows and unitIds index it by monster
	 * type, and Region.count holds the same count.
	 */
	public static Region[] enemyTypes;
	/**
	 * False until the first '5' or select key in battle. While false, update skips its per-frame
	 * battle work and advanceWave returns at once, so no enemy spawns.
	 */
	public boolean autoMode;
	private boolean paused = false;
	/**
	 * Tutorial dialog lines split on '$' by startTutorial; dialogIndex is the next one to show.
	 */
	private String[] descriptionLines;
	public boolean active;
	/**
	 * Set together with the switch to state 1 outside the tutorial. '#' and '*' need both a
	 * non-zero difficulty and this flag, and in the tutorial '0' needs it to use a tactic.
	 */
	private boolean tacticKeysEnabled;
	/**
	 * Created by loadLevel only for map files whose name starts with "sea"; drawTileLayer draws
	 * water frames from it.
	 */
	private FrameAnimation seaAnimation;
	private int offsetX2 = 0;
	/**
	 * True when this stage is Progress.getCurrentStage(); otherwise drawMissionPanel cuts each
	 * mission line at its first '('.
	 */
	private boolean isCurrentStage;
	/**
	 * Set by drawMissionPanel when the wrapped task text ends within the 220 px clip; when false,
	 * the down arrow shows.
	 */
	private boolean textFits;
	/**
	 * Pixels moved by the current mission-text scroll request, up to two lines.
	 */
	private int scrollProgress;
	/**
	 * 1 scrolls the mission text back up, -1 scrolls it down, and 0 means idle; handleKey only
	 * sets it while it is 0.
	 */
	private int scrollDirection;
	/**
	 * Vertical shift of the mission text in pixels. The -7 key resets it to 0 when the panel
	 * closes.
	 */
	private int scrollOffset;
	/**
	 * Pause menu labels indexed by option id. drawPauseMenu reaches them through menuGridIndices,
	 * and it draws option 5 as a sound on/off line instead of its label.
	 */
	private static final String[] optionLabels = {"\u7ee7\u7eed\u6e38\u620f", "\u8d85\u7ea7\u6b66\u5668", "\u79d1\u6280\u6811",
			"\u4efb\u52a1\u63d0\u793a", "\u6218\u672f\u4ecb\u7ecd", "\u8bbe\u7f6e", "\u5e2e\u52a9",
			"\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
	/**
	 * Option ids of the pause menu rows, top to bottom; the row on screen plus menuRow indexes it,
	 * and handleKey acts on the id it yields.
	 */
	private static int[] menuGridIndices = {0, 2, 3, 5, 6, 7, 8};
	/**
	 * Pixel nudge for the pause menu arrows. handleKey sets 3 or -3 on a move, and drawPauseMenu
	 * applies it for one frame (to the bottom arrow when positive, the top arrow when negative)
	 * and then clears it.
	 */
	private int cursorDirection;
	/**
	 * Per task, whether its tick animation has finished; drawCheckBox animates a done task that
	 * lacks it.
	 */
	private boolean[] tickShown;
	/**
	 * Task whose tick drawCheckBox is animating.
	 */
	private int revealIndex;
	/**
	 * Step 0 to 10 of the tick being revealed.
	 */
	private int tickFrame;
	/**
	 * Pool of Shot objects that fly from dying enemies to goldTarget; update reuses an inactive
	 * one before adding a new one.
	 */
	private ListBuffer goldShots;
	private Image goldImage;
	/**
	 * Fixed screen point every gold shot flies toward.
	 */
	private Motion goldTarget;
	private int goldSpeed;
	/**
	 * Two stacked arrow images for the pause menu; drawPauseMenu takes the upper half for the top
	 * arrow and the lower half for the bottom one.
	 */
	private Image arrowStrip;
	/**
	 * The 60x60 minimap area. loadImages places it at the left edge below the top HUD, and
	 * drawCursor swaps it between the left and right edges.
	 */
	private Rect minimapBox;
	/**
	 * Translucent masks one minimap cell in size, one per colour; drawMap picks the colour by tile
	 * type.
	 */
	private Image maskImageBlack;
	private Image maskImageWhite;
	private Image maskImageBlue;
	private Image maskImageRed;
	private int hoverIndex;
	private boolean hintShown;
	private int dialogX;
	private int dialogY;
	private int menuDepth;
	private int secondCount;
	/**
	 * Start time for the 4000 ms tutorial notices in the pause menu and the shortcut list, set
	 * when those states open.
	 */
	private long loadStartTime;
	private Image gray;
	/**
	 * Row of each type 5 tile, up to five. The slots past the last exit hold -1, and paintField
	 * stops at the first such slot.
	 */
	private int[] exitRows;
	private int[] exitCols;
	/**
	 * View scroll in pixels; scrollTo keeps it at zero or below. Screen x is map x plus offsetX,
	 * so -48 with 24 px tiles shows the map from its third column.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Map column count from loadLevel; a tile's index is row * cols + col.
	 */
	public int cols;
	/**
	 * Base tile id per cell, cut from tilesetImage in layer 1. resetLevel sets it to null, which
	 * makes loadImages load the stage again.
	 */
	public short[] tileIds;
	/**
	 * Upper tile id per cell, cut from mapImage; 255 means no overlay in layer 2.
	 */
	private short[] overlayIds;
	/**
	 * Per-cell type byte: 4 entrance, 5 exit, 0 and 6 buildable depending on the tower, 1 the
	 * cells revealAround marks, 7 to 9 animated water, 10 an overlay drawn above the ground, 11
	 * and 12 portals, and 13 and 14 labelled boxes.
	 */
	private byte[] tileTypes;
	/**
	 * Per-cell transform code 0 to 3 for the overlay tile.
	 */
	private byte[] overlayTypes;
	private byte[] tileState;
	/**
	 * Per-task completion flags, sized by loadLevel from Config.levelHints; advanceWave and
	 * applyLevelSetup set them, and the mission panel ticks them.
	 */
	private boolean[] taskDone;
	/**
	 * Per-tile SpriteSnapshot created by revealAround; paintField draws a mine on every ready one.
	 */
	public SpriteSnapshot[] cells;
	private Image queueNumImage;
	private Image currentSlotImage;
	private int tickCounter;
	private int hudFrame;
	private Image[] buttonImages;
	private Image pic;
	public Decoration[] decorations;
	/**
	 * Whether the tile under the placement cursor accepts the chosen tower. canPlaceTower
	 * refreshes it after each cursor move; it colours the preview and gates the build.
	 */
	private boolean canBuild;
	/**
	 * loadImages calls startTutorial while this is true.
	 */
	private boolean isFirstFrame;
	private boolean isMapLoaded;
	private Image menuWordImage;
	private int panelStage;
	/**
	 * handleKey drops every key while this is true; updateFade sets it during bar animations.
	 */
	private boolean fading;
	/**
	 * Animation sequence used for the build list preview: 1 for types 5 to 7, 3 for the rest.
	 */
	private int previewSequence;
	private int menuIndex;
	private int menuRow;
	/**
	 * Set through selectTarget just before the mission panel (state 10) opens.
	 */
	private int shownTask;
	private int routeStart;
	/**
	 * Tutorial progress. resetLevel sets it to 0 and startTutorial sets it to -1; dialogs,
	 * placements and tactic timers then move it through values such as 7, 9, 11, 114 to 128 and
	 * 130, and many checks compare against those exact values.
	 */
	public int introStep;
	/**
	 * Index of the next tutorial dialog line in descriptionLines.
	 */
	private int dialogIndex;
	/**
	 * When false, changeState(1) switches to state 16 instead, a battle state whose keys first
	 * pass through the tutorial filter. The constructor and unload set it back to true.
	 */
	private boolean exitRequested;
	/**
	 * Enemy count of the current wave; spawning for the wave ends when spawnedCount reaches it.
	 */
	private int waveSize;
	private Image scrollArrowImage;
	private FrameAnimation hudBar;
	private Image honorIcon;
	private Image honorIconsSmall;
	private Image rankImage;
	private int[][] pathGrid;
	private int animFrame2;
	private Image bigFrame;
	/**
	 * Radius of the range ring drawn by drawCursor; cursor moves reset it to 0 so the ring grows
	 * again.
	 */
	private int ringRadius;
	/**
	 * Pause menu opening stage 0 to 5; update raises it by one per frame, and changeState resets
	 * it to 0 on opening.
	 */
	private int menuState;
	/**
	 * 0 when idle and negative while counting ticks after a wave starts.
	 */
	private int waveStartTicks;
	private boolean isVictory;
	/**
	 * When true, the mission panel's forward scroll key does nothing.
	 */
	private boolean defeat;
	private Image headImage;
	private Image hudImage;
	private Image flagImage;
	private Image checkImage;
	private Image statusIcon;
	private Image unitIcon;
	private Image selectHighlight;
	private Image bannerIcon;
	private Image towerIcon;
	private Image skillIcon;
	private Image actionIcon;
	private Image menuIcon;
	private Image selectorImage;
	private Image columnImage;
	private Image researchFrame;
	private Image iconSheet;
	private Image sellIcon;
	private Image statusImage;
	private Image tabTitleSheet;
	private Image nodeIcon;
	private Image frameGrey;
	/**
	 * Stage index, despite its name. It picks "/<n>.stage", the mission texts, hints and rewards,
	 * and 0 is the tutorial stage. The constructor sets 4, and the victory menu raises it by one
	 * on a newly created screen.
	 */
	public int difficulty;
	/**
	 * Starts at -1, which matches no rank, so changeState's cached-rank check loads an image the
	 * first time.
	 */
	private int loadedRank = -1;
	/**
	 * Tactic used by '0' and shown by the tactic list. '#' and '*' move it with wrap-around, and
	 * handleTacticListKey moves it without wrap.
	 */
	public int selectedTactic;
	private String statusText;
	private boolean dialogPending;
	/**
	 * Honor value counted up on the victory panel by 3 per frame; a choice on that panel resets it
	 * to 0 together with nextRankDisplay.
	 */
	private int honorDisplay;
	private int honorDisplayX;
	private Image bossSoldierImage;
	private Image manImage;
	private Image tankImage;
	private Image bossTankImage;
	private Image bossPlaneImage;
	private Image flyImage;
	private Image bossBoatImage;
	private Image boatImage;
	private Image bossMixImage;
	private Image mixImage;
	private Image semicolonImage;
	private Image spImage;
	private int routeIndex;
	private FrameAnimation message;
	/**
	 * drawPanels places the soft-key words with their bottoms this far above the 320 px screen
	 * bottom, at y 312.
	 */
	private static final int barHeight = 8;
	/**
	 * Full height of each fade bar. drawPanels also places the bottom HUD bar this far above 320,
	 * and the minimap starts this far down.
	 */
	public static final int fadeMaxHeight = 28;
	private boolean confirmPending;
	private Counter counter;
	private String tipText;
	private boolean hasSaved;
	/**
	 * Wall time when the countdown was paused. When the battle resumes, changeState turns it into
	 * a duration and adds it to pauseTime.
	 */
	private long countdownPause;
	/**
	 * Countdown start time; drawCountdown and getRemainingSeconds measure elapsed seconds from it.
	 */
	private long pauseTime;
	private int lastUpdateTick;
	/**
	 * Holds the pause start time, then the pause length, which delays tower, enemy and missile
	 * timers on resume. update overwrites it in state 3 with an animation index.
	 */
	private long battlePause;
	/**
	 * Set when stage 8 is cleared. The victory panel then shows a closing message instead of
	 * choices, and its select key leaves for screen 4.
	 */
	private boolean finalVictory;
	public boolean bossWarning;
	private Image shadowImage;
	/**
	 * Honor still needed for the next rank, counted up on the victory panel by 3 per frame until
	 * it reaches the real value.
	 */
	private int nextRankDisplay;
	/**
	 * Frame of the build list preview animation; it restarts at 0 on each selection change.
	 */
	private int previewFrame;
	private int touchX;
	private int touchY;
	private Image costIcon;
	private Image flyTower;
	private int menuTimer;
	/**
	 * Highlighted slot (0 to 4) of the build list carousel.
	 */
	private int activeSlot;
	/**
	 * Tower type shown in the highlighted slot; it moves only through unlocked types, via
	 * nextUnlockedTower.
	 */
	private int activeUnitIndex;
	/**
	 * Number of build list slots available, from Progress.getMaxSlot(); at most five are shown.
	 */
	private int maxSlot;
	/**
	 * Frame counter that every update increments. Blinking uses animTick % 6 > 3, which lights two
	 * frames out of six.
	 */
	public long animTick;
	private int blinkPhase;
	/**
	 * Frame counter used by the mission panel to bob its scroll arrows by 1 px.
	 */
	public int frameCounter;
	private static int savedMenuIndex;
	private static int savedMenuOffset;
	public static int selectedStage;
	private Image backgroundImage;
	private Image foregroundImage;
	private int shakeX;
	private int shakeY;
	private int shakeTime;
	private boolean levelCleared;
    public boolean enabled;
    /**
     * Graphics of the frame being rendered, kept for drawCountdown, which takes no Graphics
     * argument.
     */
    private Graphics cachedGraphics;
    private int tickCount = 0;
    private boolean locked;
    private boolean firstClear;
    private int phase;
    private int step;
    /**
     * Weather emitters chosen by selectWeather. paintField draws them, and updateWeather shifts
     * them when the view scrolls.
     */
    private Emitter[] weather;
    /**
     * Height of the fade bars, moving between 0 and fadeMaxHeight in steps of 2.
     */
    private int fadeLevel;
    /**
     * Victory menu entries in endMenuIndex order. handleVictoryMenuKey treats 0 as next stage, 1
     * as restart and 2 as back to the menu.
     */
    private final static String[] endLabels = new String[] {
        "\u4e0b\u4e00\u6218\u5f79", "\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u83dc\u5355"
    };
    /**
     * Honor text of the victory panel, split at '#' by changeState; its length sets how tall the
     * honor rows are.
     */
    private String[] honorLines;
    /**
     * Defeat menu entries; handleKey treats 0 as restart and 1 as back to the menu.
     */
    private final static String[] retryLabels = new String[] {
        "\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u83dc\u5355"
    };
    /**
     * Map row count from loadLevel.
     */
    public int rows;
    private Image iconImage;
    private Image frameImage;
    private Image tilesetImage;
    /**
     * Highlighted entry on the victory or defeat menu; changeState resets it to 0.
     */
    private int endMenuIndex;
    /**
     * UI frame animation shared by the build list, upgrade panel, shortcut list and tech tree;
     * whichever state needs it first creates it once.
     */
    private FrameAnimation frameDrawer;
    /**
     * Countdown and event data consulted by advanceWave, drawCountdown and drawWaveArrows;
     * loadImages creates a fresh one and unload drops it.
     */
    private Selection countdown;
    /**
     * Step counter of updateLoading; render state 9 draws a line that widens with it.
     */
    private int loadStep;
    private Image digitImage;
    /**
     * Four stat icons stacked vertically, each a quarter of the image's height.
     */
    private Image barSheet;
    /**
     * Current screen: 1 battle, 3 build list, 4 pause menu, 5 placement preview, 6 tower upgrade
     * panel, 9 loading, 10 mission panel, 11 defeat panel, 12 victory panel, 13 tactic list, 15
     * conversation, 16 battle behind the tutorial key filter, 98 shortcut list, 99 tech tree.
     */
    private int screenState;
    /**
     * Tile edge in pixels, set by loadLevel from the tileset width and column count.
     */
    public static int tileSize;
	private boolean failed;
	private int idleTicks;
	private int shortcutSel;
	private int shortcutTop;
	private int arrowOffset;
	private int twinkle;
	private Image imgFrame;
	private Image imgEdgeArrow;
	private Image imgCornerArrow;
    /**
     * Wave triggers from loadLevel; animStep indexes the current one.
     */
    private Trigger[] waves;
    /**
     * Path of the map image, kept so unload can release it from the image cache.
     */
    private String mapImagePath;
    private int selectionIndex = 0;
    private boolean soundOn;
    private int cursorCol;
    private int selectedTower;
    private boolean dragging;
    /**
     * Row of each type 4 tile, up to five, with -1 in the slots past the last; enemies spawn from
     * these cells, indexed by a wave's spawn column.
     */
    private int[] entranceRows;
    private int[] entranceCols;
    /**
     * Per-cell flip code 0 to 3 for the base tile.
     */
    private byte[] tileExtras;
    private boolean[] tileSeen;
    private Image mineImage;
    private Image mineWaterImage;
    /**
     * Icons for the eight tactics; indices 5 to 7 also appear in the shortcut list.
     */
    private Image[] tacticalIcons;
    private Image lockIcon;
    /**
     * Tactics read by loadTactics. paintTactics draws them, and '0' uses the one at
     * selectedTactic.
     */
    public Host[] tactics;
    /**
     * Overlay drawn by paintTactics until its paint call reports that it is finished.
     */
    private GuideOverlay guide;
    private boolean guideVisible;
    private boolean waveStarted;
    private Image moneyDigitImage;
    private int bonusTimer;
    private int score;
    private int lostLives;
    private int selectedSlot;
    private int upgradeLevel;
    /**
     * Packed anchor points per tower type, with x in the high 16 bits and y in the low 16 bits;
     * filled by loadTowerSprites.
     */
    private int[][] towerAnchors;
    /**
     * In the tutorial, set while the player must follow a placement; changeState refuses state 9
     * while it and active are set.
     */
    private boolean educationActive;
    private Image resultImage;
    private Image resultBackground;
    private int pendingCost;
    public int coins;
    /**
     * Index of the current wave. advanceWave moves it forward, and reaching waves.length marks
     * every wave as sent.
     */
    private int animStep;
    /**
     * Enemy routes read by loadLevel; loadImages takes routeStart from the route at routeIndex.
     */
    private RouteData routes;
    /**
     * Tower that the upgrade panel and the sell and upgrade keys act on; set when '5' opens state
     * 6.
     */
    private Actor selectedActor;
    /**
     * Lives left, between 0 and maxEnergy. Enemies that reach an exit subtract from it, and
     * reaching 0 switches to the defeat panel.
     */
    private int energy;
    private int maxEnergy;
    /**
     * 1 only for stage 5 and 0 otherwise; set by resetLevel.
     */
    private int levelMode;
    private int bonusCount;
    /**
     * Quarter seconds since the first update. update runs its slow logic once per change, and the
     * edge arrows slide by gameTick % 5.
     */
    public int gameTick;
    private Image entranceArrowImage;
  
  /**
   * Session holding the tech nodes; loadImages picks or creates it, and the tech tree reads and
   * edits it.
   */
  public static SessionData gameSession;
  
  private Image arrowImage;
  
  private Image cursorImage;
  
  private Image popupImage;
  
  private Image addMoneyImage;
  
  private Image portraitMj;
  
  private Image portraitSj;
  
  private Image portraitDj;
  
  private Image portraitBl;
  
  private Image portraitXm;
  
  private Image winImage;
  
  private Image loseImage;
  
  private Image passImage;
  
  private Image descriptionBoardImage;
  
  private Image techArrowImage;
  
  private Image techTabWordImage;
  
  private Image attackSelectedImage;
  
  private Image attackUnselectedImage;
  
  private Image defendSelectedImage;
  
  private Image defendUnselectedImage;
  
  private Image selectRectImage;
  
  private Image nodeBgImage;
  
  /**
   * First wave shown in the soldier queue. It trails animStep while the queue slides and catches
   * up after 19 frames.
   */
  private int queueStart;
  
  /**
   * Pixels the soldier queue has slid so far, 0 to 19.
   */
  private int scrollStep;
  
  /**
   * Modal dialog. handleKey offers it every key first, and render draws it above every state.
   */
  private Messenger messenger;
  
  private Image queueBgImage;
    /**
     * Tower type records read by loadLevel; indexed by activeUnitIndex or a tower's kind.
     */
    private BattleRecord[] towerTypes;
    private GameCanvas canvas; // For the tutorial
    private String description;
    private int techTab = 0;
    private boolean completed;
    private int stepCounter;
    private String levelPath;
    private SceneData sceneData;
    private int dragStartY;
    private boolean firstPassDone;
    private int hintCount;

    /**
     * Enemies spawned so far from the current wave.
     */
    private int spawnedCount;

    // Timing
    private long firstUpdateTime;
    private long lastTick;
    /**
     * Time the current wave's last enemy spawned.
     */
    private long lastSpawnTime;

    // Shared animation counters
    private int flashPhase;
    private int animPhase;

    private InfoPanel infoPanel;

    private String[] textLines;

    private boolean stateFlag;

    private Image spareImage;

    private Image reserveImage;

    private Rect cursorPoint;

	private static int tilesetColumns; // tileset column count


    /**
     * Column count of mapImage's tileset; upper tile ids are split into source column and row by
     * it.
     */
    private static int mapImageColumns;

    public int status;      // 底层图块集
    private Image mapImage;

    private boolean enemySpawning;


	/**
	 * Only sets defaults. Images, the stage and the layers are created later by loadImages.
	 */
	public BattleScreen(Progress progress) {
		super(progress);
		short[] unusedDefaults = {0, 0, 0};
		this.goldShots = new ListBuffer();
		this.messenger = new Messenger();
		// Gold shots fly toward this fixed screen point, 60 px in and 7 px down.
		this.goldTarget = new Motion(60.0F, 7.0F);
		this.goldSpeed = 10;
		this.minimapBox = null;
		this.maskImageBlack = null;
		this.maskImageWhite = null;
		this.maskImageBlue = null;
		this.maskImageRed = null;
		this.menuDepth = 0;
		this.secondCount = 0;
		this.loadStartTime = 0L;
		this.exitRows = new int[5];
		this.exitCols = new int[5];
		this.entranceRows = new int[5];
		this.entranceCols = new int[5];
		this.tickCounter = 0;
		this.hudFrame = 0;
		this.isFirstFrame = true;
		this.previewSequence = 0;
		this.menuIndex = 0;
		this.menuRow = 0;
		this.shownTask = -1;
		this.introStep = 0;
		this.dialogIndex = 0;
		// True, so that a plain changeState(1) lands in state 1 rather than 16.
		this.exitRequested = true;
		this.waveSize = 0;
		this.isVictory = false;
		this.defeat = false;
		// Stage 4 unless a caller sets difficulty before loadImages runs.
		this.difficulty = 4;
		this.statusText = "";
		this.dialogPending = false;
		this.honorDisplayX = 0;
		this.counter = new Counter();
		this.tipText = "";
		this.hasSaved = false;
		// Default position for dialogs opened with dialogX and dialogY.
		this.dialogX = 176;
		this.dialogY = 150;
		this.battlePause = 0L;
		this.cursorPoint = new Rect(0, 0);
		this.previewFrame = 0;
		this.menuTimer = 0;
		this.blinkPhase = 0;
		this.canvas = progress.getCanvas();
		// Replaced by Progress.getMaxSlot() in loadImages.
		this.maxSlot = 2;
	}

	/**
	 * Prepares a stage in a fixed order: layers, resetLevel, tutorial text, tech-node flags, stage
	 * data, tower sprites, images, minimap masks, tactics, music, then the first state. Each
	 * loader.step() reports progress between groups. loadTowerSprites needs towerTypes, and the
	 * minimap masks need cols and rows, so both must follow loadLevel.
	 */
	public final void loadImages() {
		// Stops any leftover music; the battle track starts near the end of this method.
		SoundManager.getInstance().stop();
		this.activeSlot = 0;
		this.activeUnitIndex = 0;
		this.maxSlot = Progress.getMaxSlot();
		this.countdown = new Selection();
		this.previewFrame = 0;
		this.finalVictory = false;
		this.levelCleared = false;
		this.paused = false;
		LoadingHelper loader = this.screens.getLoader();
		this.cursorPoint.set(0, 0, 0, 0);
		// towerLayer, enemyLayer and bullets are added to groundLayer in this order;
		// backgroundLayer is kept apart.
		this.groundLayer = new DisplayGroup(3);
		this.cursorPoint.set(0, 0, 240, 320);
		this.towerLayer = new DisplayGroup();
		this.groundLayer.addChild(this.towerLayer);
		this.enemyLayer = new DisplayGroup();
		this.groundLayer.addChild(this.enemyLayer);
		this.backgroundLayer = new DisplayGroup();
		this.bullets = new DisplayGroup();
		this.groundLayer.addChild(this.bullets);
		this.portalLayer = new DisplayGroup();
		this.groundLayer.addChild(this.portalLayer);
		// Must follow the layer creation, because it clears backgroundLayer, enemyLayer and
		// bullets. It also sets tileIds to null, which makes the stage load below.
		this.resetLevel();
		loader.step();
		// startTutorial runs after resetLevel, so its introStep of -1 is not overwritten by
		// resetLevel's 0.
		if (isFirstFrame) {
			this.startTutorial();
		}
		if (this.difficulty == 0 || this.difficulty == 1) {
			this.isMapLoaded = false;
		}
		// menu_word.png holds the soft-key words that drawPanels cuts in 15 px rows; a load
		// failure is only printed.
		try {
			this.menuWordImage = ImageUtil.load(this.menuWordImage, "/menu_word.png");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		// A level started from LevelMenuScreen's list always gets a fresh SessionData; otherwise
		// an existing one is reused.
		boolean customLevel = LevelMenuScreen.startLevelPending;
		if (SessionData.instance == null || customLevel) {
			SessionData.instance = new SessionData();
		}
		gameSession = SessionData.instance;
		// Outside such levels, twenty enabled flags are read back from the record store, one byte
		// per tech node, in the same layout changeState writes when the tech tree closes.
		if (!LevelMenuScreen.startLevelPending) {
			SessionData sessionData = gameSession;
			byte[] stageFlags = RecordStoreHelper.readRecord("mapInforJunHun6", 9, 0, 0);
			for (int k = 0; k < 20; ++k) {
				((StageData)sessionData.techNodes.get(k)).enabled = stageFlags[k] != 0;
			}
		} else {
			Progress.setUnlocked(12);
			Progress.unlocked = 12;
		}
		AppRuntime.getInstance().log(this, "\u79d1\u6280\u6811\u521d\u59cb\u5316\u5b8c\u6210");
		// resetLevel cleared tileIds, so this loads the stage: the chosen list entry's bytes for a
		// custom level, or the resource "/<difficulty>.stage", for example "/3.stage". A missing
		// file reads as null and loads nothing.
		if (this.tileIds == null) {
			byte[] stageData;
			if (LevelMenuScreen.startLevelPending) {
				stageData = ((LevelData)LevelMenuScreen.levelList.get(LevelMenuScreen.levelCursor + LevelMenuScreen.levelScroll)).data;
			} else {
				stageData = this.readResource("/" + this.difficulty + ".stage");
			}
			if (stageData != null) {
				this.loadLevel(stageData);
			}
		}
		loader.step();
		// Needs towerTypes, which loadLevel reads from the tower file named in the stage.
		this.loadTowerSprites();
		try {
			this.moneyDigitImage = ImageUtil.load(this.moneyDigitImage, "/num_money.png");
			this.digitImage = ImageUtil.load(this.digitImage, "/num_hp.png");
			this.cursorImage = ImageUtil.load(this.cursorImage, "/cursor.png");
			this.entranceArrowImage = ImageUtil.load(this.entranceArrowImage, "/entrance_arrow.png");
			this.scrollArrowImage = ImageUtil.load(this.scrollArrowImage, "/arrow.png");
			this.hudBar = new FrameAnimation("/", "bar", false);
			this.queueBgImage = ImageUtil.load(this.queueBgImage, "/telescope.png");
			this.boatImage = ImageUtil.load(this.boatImage, "/boat.png");
			this.flyImage = ImageUtil.load(this.flyImage, "/fly.png");
			this.manImage = ImageUtil.load(this.manImage, "/man.png");
			this.tankImage = ImageUtil.load(this.tankImage, "/tk.png");
			this.bossBoatImage = ImageUtil.load(this.bossBoatImage, "/bossboat.png");
			this.bossTankImage = ImageUtil.load(this.bossTankImage, "/bosstk.png");
			this.bossPlaneImage = ImageUtil.load(this.bossPlaneImage, "/bossplane.png");
			this.bossSoldierImage = ImageUtil.load(this.bossSoldierImage, "/bosssoldier.png");
			this.bossMixImage = ImageUtil.load(this.bossMixImage, "/boss_mix.png");
			this.mixImage = ImageUtil.load(this.mixImage, "/mix.png");
			this.honorIcon = ImageUtil.load(this.honorIcon, "/rongyuiconm.png");
			this.honorIconsSmall = ImageUtil.load(this.honorIconsSmall, "/rongyuicons.png");
			this.costIcon = ImageUtil.load(this.costIcon, "/money.png");
			// The rank image path uses the rank number directly, so rank 3 loads "/rank/03.png".
			StringBuffer stringBuffer = new StringBuffer().append("/rank/0").append(Progress.getRank()).append(".png");
			this.rankImage = ImageUtil.load(this.rankImage, stringBuffer.toString());
			this.semicolonImage = ImageUtil.load(this.semicolonImage, "/semicolon.png");
			this.spImage = ImageUtil.load(this.spImage, "/sp.png");
			this.imgEdgeArrow = ImageUtil.load(this.imgEdgeArrow, "/down_arrow.png");
			this.imgCornerArrow = ImageUtil.load(this.imgCornerArrow, "/left_top_arrow.png");
			this.goldImage = ImageUtil.load(this.goldImage, "/gold.png");
			this.arrowStrip = ImageUtil.load(this.arrowStrip, "/main/arrow.png");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		loader.step();
		// The minimap box starts at the left edge, fadeMaxHeight down from the top; drawCursor may
		// move it to the right.
		this.minimapBox = new Rect(0, fadeMaxHeight, 60, 60);
		// size of one map cell inside the 60x60 area
		int i = this.minimapBox.width / this.cols;
		int j = this.minimapBox.height / this.rows;
		// Each mask is created only when missing.
		if (this.maskImageBlack == null) {
			this.maskImageBlack = ImageUtil.createTranslucent(i, j, 0, 50);
		}
		if (this.maskImageWhite == null) {
			this.maskImageWhite = ImageUtil.createTranslucent(i, j, 0xFFFFFF, 50);
		}
		if (this.maskImageBlue == null) {
			this.maskImageBlue = ImageUtil.createTranslucent(i, j, 255, 50);
		}
		if (this.maskImageRed == null) {
			this.maskImageRed = ImageUtil.createTranslucent(i, j, 0xFF0000, 50);
		}
		this.loadTacticalIcons();
		loader.step();
		this.loadTactics();
		loader.step();
		// Loops the battle music (-1) and resumes it only when sound is enabled.
		SoundManager.getInstance().play("game", -1);
		if (SoundManager.getInstance().enabled) {
			SoundManager.getInstance().resume();
		}
		// Stages other than 0 enter battle state 1 with tactic keys on. The tutorial instead opens
		// its first dialog line in state 15 and advances dialogIndex past it.
		if (this.difficulty != 0) {
			this.changeState(1);
			this.tacticKeysEnabled = true;
		} else {
			this.tacticKeysEnabled = false;
			ConversationBox.getInstance().setText(this.descriptionLines[this.dialogIndex]);
			this.changeState(15);
			++this.dialogIndex;
		}
		// A battle's rewards are granted on its first clear only.
		this.firstClear = !LevelMenuScreen.startLevelPending && this.difficulty >= Progress.clearedCount;
		if (this.difficulty == Progress.getCurrentStage()) {
			this.isCurrentStage = true;
		} else {
			this.isCurrentStage = false;
		}
		// routeStart is taken from the route at routeIndex, which loadImages leaves as it was.
		this.routeStart = this.routes.routes[this.routeIndex].start;
	}

	/**
	 * Releases what loadImages and the states loaded: images, animations, actor and enemy
	 * instances, the effect list and the image cache; it also stops the music if it is playing.
	 * hudBar is disposed without a null check, so loadImages must have run first.
	 */
	public final void unload() {
		this.weather = null;
		// Each pooled gold shot is disposed; the pool itself is kept.
		for (int i = 0; i < this.goldShots.size; ++i) {
			this.goldShots.dispose(i);
		}
		// Restores the default, so the next battle's changeState(1) reaches state 1.
		exitRequested = true;
		this.pic = null;
		this.menuWordImage = null;
		this.backgroundImage = null;
		this.foregroundImage = null;
		ImageUtil.release(this.mapImagePath);
		if (seaAnimation != null) {
			seaAnimation.dispose();
		}
		this.seaAnimation = null;
		this.moneyDigitImage = null;
		this.digitImage = null;
		this.cursorImage = null;
		this.entranceArrowImage = null;
		this.scrollArrowImage = null;
		this.hudBar.dispose();
		this.hudBar = null;
		if (this.message != null) {
			this.message.dispose();
		}
		this.message = null;
		this.queueBgImage = null;
		this.boatImage = null;
		this.flyImage = null;
		this.manImage = null;
		this.tankImage = null;
		this.bossBoatImage = null;
		this.bossTankImage = null;
		this.bossPlaneImage = null;
		this.bossSoldierImage = null;
		this.bossMixImage = null;
		this.mixImage = null;
		this.honorIcon = null;
		this.honorIconsSmall = null;
		this.rankImage = null;
		this.semicolonImage = null;
		this.spImage = null;
		this.costIcon = null;
		this.queueNumImage = null;
		this.currentSlotImage = null;
		this.selectedActor = null;
		this.tileIds = null;
		this.imgEdgeArrow = null;
		this.imgCornerArrow = null;
		if (Actor.instances != null) {
			for (int i = 0; i < Actor.instances.length; ++i) {
				if (Actor.instances[i] != null) {
					Actor.instances[i].dispose();
				}
			}
			Actor.instances = null;
		}
		// Region.count, set by loadEnemyTypes, bounds the enemy instance array.
		for (int i = 0; i < Region.count && Enemy.instances != null; ++i) {
			if (Enemy.instances[i] != null) {
				Enemy.instances[i].dispose();
				Enemy.instances[i] = null;
			}
		}
		ConversationBox.getInstance();
		ConversationBox.reset();
		Actor.releaseAll();
		if (this.buttonImages != null) {
			for (int i = 0; i < this.buttonImages.length; ++i) {
				if (this.buttonImages[i] == null) continue;
				this.buttonImages[i] = null;
			}
		}
		EffectManager.getInstance().clear();
		ImageUtil.clear();
		this.countdown = null;
		if (SoundManager.getInstance().playing) {
			SoundManager.getInstance().stop();
		}
	}

	// Marks every type-1 tile within the given radius around (col, row) for the actor.
	public final void revealAround(Actor actor, int col, int row, int radius) {
		// start and end bound the square's first and last cells in row-major order. The range also
		// covers cells from other columns, which the x and y checks then reject. With cols 10, col
		// 5, row 5 and radius 1, start is 44 and end 67; index 49 is row 4, column 9 and is
		// skipped because x > 6.
		int start = (row - radius) * this.cols + col - radius;
		int end = (row + radius) * this.cols + col + radius + 1;
		// Clamping keeps rows above the top and below the bottom from indexing outside the arrays.
		int first = start < 0 ? 0 : start;
		int last = end > this.tileIds.length ? this.tileIds.length : end;
		for (int index = first; index < last; ++index) {
			int x = index % this.cols;
			int y = index / this.cols;
			if ((this.tileTypes[index] & 255) != 1 || x < col - radius || x > col + radius || y < row - radius || y > row + radius) continue;
			// A new snapshot is created and marked at once; an existing one is marked only while
			// it is not yet ready.
			if (this.cells[index] == null) {
				this.cells[index] = new SpriteSnapshot();
				this.cells[index].mark(actor);
			}
			SpriteSnapshot spriteSnapshot = this.cells[index];
			if (spriteSnapshot.ready) continue;
			this.cells[index].mark(actor);
		}
	}

	/**
	 * Draws a bordered box: a base fill, a two-tone rule near the top, a body starting at y + 8
	 * that is height - 16 tall, and a matching two-tone rule near the bottom. drawMissionPanel and
	 * drawTacticList draw the same pattern inline at fixed coordinates.
	 */
	private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(3677738);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(x + 2, y + 2, width - 4, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(x + 2, y + 4, width - 4, 2);
		graphics.setColor(54, 54, 54);
		graphics.fillRect(x + 2, y + 8, width - 4, height - 16);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(x + 2, y + height - 4, width - 4, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(x + 2, y + height - 6, width - 4, 2);
	}

	/**
	 * Draws the pause menu by menuState, which update raises by one per frame up to 5. State 1
	 * draws a 1 px top edge, states 2 to 4 each fill one more third of the 198 px box (132 px at
	 * state 3), and state 5 draws the full menu.
	 */
	private void drawPauseMenu(Graphics graphics) {
		// The box is at least 100 px wide, or 6 px per character of Config.menuTextLength when
		// that is wider, and is centred on the 240 px screen; 20 characters give 120 px at x 60.
		int menuWidth = Config.menuTextLength * 6 > 100 ? Config.menuTextLength * 6 : 100;
		int menuX = (240 - menuWidth) / 2;
		int[] box = new int[]{menuX, 61, menuWidth, 198};
		int boxY = box[1];
		int boxX = box[0];
		int arrowWidth = this.arrowStrip.getWidth();
		int arrowHeight = this.arrowStrip.getHeight() / 2;
		switch (this.menuState) {
			case 5: {
				drawPanel(graphics, boxX, boxY, menuWidth, 198);
				ImageUtil.drawRegion(graphics, this.arrowStrip, 0, 0, arrowWidth, arrowHeight, 0, 118, box[1] + 6 + (this.cursorDirection < 0 ? this.cursorDirection : 0), 17);
				ImageUtil.drawRegion(graphics, this.arrowStrip, 0, arrowHeight, arrowWidth, arrowHeight, 0, 118, box[1] + 15 + 168 - 3 + (this.cursorDirection > 0 ? this.cursorDirection : 0), 17);
				this.cursorDirection = 0;
				// Seven rows, 24 px apart, starting at box y + 15. The highlighted row is white
				// and the rest are amber.
				for (int i = 0; i < 7; ++i) {
					if (this.menuIndex == i) {
						graphics.setColor(0xFFFFFF);
					} else {
						graphics.setColor(255, 196, 0);
					}
					// Option id 5 shows the sound state as one of two fixed strings, chosen by
					// SoundManager.enabled, instead of its label.
					if (menuGridIndices[i + this.menuRow] == 5) {
						if (SoundManager.getInstance().enabled) {
							graphics.drawString("\u97f3\u4e50\uff1a\u5f00", 120, box[1] + 15 + i * 24, 17);
							continue;
						}
						graphics.drawString("\u97f3\u4e50\uff1a\u5173", 120, box[1] + 15 + i * 24, 17);
						continue;
					}
					graphics.drawString(optionLabels[menuGridIndices[i + this.menuRow]], 120, box[1] + 15 + i * 24, 17);
				}
				break;
			}
			case 4: 
			case 3: 
			case 2: {
				graphics.setColor(54, 54, 54);
				graphics.fillRect(box[0], box[1], box[2], box[3] * (this.menuState - 1) / 3);
				break;
			}
			case 1: {
				graphics.setColor(54, 54, 54);
				graphics.fillRect(box[0], box[1], box[2], 1);
				break;
			}
			default:
				break;
		}
		// Tutorial step 124 is a timed notice. 4000 ms after loadStartTime, which loadStateImages
		// sets on entering state 4, the step advances and the battle resumes; until then handleKey
		// ignores keys in this state.
		if (this.active && this.difficulty == 0 && this.introStep == 124) {
			Clock.update();
			if (System.currentTimeMillis() - this.loadStartTime > 4000L) {
				++this.introStep;
				this.changeState(1);
				return;
			}
			// Blinks a red box around the second row, which holds option id 2 while menuRow is 0.
			if ((this.animTick & 2L) == 0L && this.menuState == 5) {
				graphics.setColor(0xFF0000);
				graphics.drawRect(menuX, box[1] + 15 + 24, menuWidth, 24);
			}
		}
	}

	/**
	 * Shows the stage's mission texts in a scrollable, clipped area with a check box per task,
	 * then draws the scroll arrows and the soft keys.
	 */
	private void drawMissionPanel(Graphics graphics) {
		graphics.setColor(3677738);
		graphics.fillRect(10, 30, 220, 260);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(12, 32, 216, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(12, 34, 216, 2);
		graphics.setColor(54, 54, 54);
		graphics.fillRect(12, 38, 216, 244);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(12, 286, 216, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(12, 284, 216, 2);
		String text = "";
		// -1 and -99 list every task, joined with "##"; any other value shows that one task,
		// clamped to the last.
		if (this.shownTask < 0) {
			for (int l = 0; l < Config.missionTexts[this.difficulty].length; ++l) {
				String line = Config.missionTexts[this.difficulty][l];
				if (!this.isCurrentStage && line.indexOf("(") != -1) {
					line = line.substring(0, line.indexOf("("));
				}
				text = new StringBuffer().append(text).append(line).append("##").toString();
			}
		} else {
			if (this.shownTask >= Config.missionTexts[this.difficulty].length) {
				this.shownTask = Config.missionTexts[this.difficulty].length - 1;
			}
			text = new StringBuffer().append(text).append(Config.missionTexts[this.difficulty][this.shownTask]).toString();
		}
		graphics.setClip(30, 50, 180, 220);
		int lineStep = Config.lineHeight + 1;
		// A scroll request moves the text one line per frame for two frames and then clears
		// itself. For lineStep 16 and scrollDirection 1, scrollOffset grows by 32.
		if (this.scrollDirection != 0) {
			this.scrollOffset += lineStep * this.scrollDirection;
			this.scrollProgress += lineStep;
			if (this.scrollProgress >= lineStep * 2) {
				this.scrollProgress = 0;
				this.scrollDirection = 0;
			}
		}
		graphics.setFont(Config.font);
		// Wraps the text at 164 pixels; "##" ends a task, and each task gets a check box.
		int width = 0;
		int end = 1;
		int start = 0;
		int lineCount = 0;
		int taskIndex = 0;
		boolean newTask = true;
		for (; end < text.length(); ++end) {
			if (newTask) {
				drawCheckBox(graphics, 196, 50 + lineCount * (Config.lineHeight + 1) + this.scrollOffset + (Config.lineHeight - 12 >> 1), taskIndex++, 30, 272);
				newTask = false;
			}
			boolean isBreak;
			// Each '#' forces a line break by faking a full width. For text "AB##", the first '#'
			// flushes "AB". The second flushes an empty line and, because the two characters
			// before it are "##", flags a new task, so the next loop pass draws the next check
			// box; tasks are therefore separated by one blank line.
			if (isBreak = text.substring(end - 1, end).equals("#")) {
				width = 164;
			} else {
				width = Config.font.stringWidth(text.substring(start, end));
			}
			// A character that overflows 164 px is pushed back, so it starts the next line.
			if (width > 164) {
				--end;
			}
			graphics.setFont(Config.font);
			if (width >= 164) {
				graphics.setColor(0xFFFFFF);
				graphics.drawString(text.substring(start, isBreak ? end - 1 : end), 30, 50 + lineCount * (Config.lineHeight + 1) + this.scrollOffset, 20);
				if (end - start == 1 && text.substring(start - 1, end).equals("##")) {
					newTask = true;
				}
				start = end;
				++lineCount;
			}
		}
		// The tail shorter than one line is drawn after the loop.
		if (width < 164) {
			graphics.setColor(0xFFFFFF);
			graphics.drawString(text.substring(start, end), 30, 50 + lineCount * (Config.lineHeight + 1) + this.scrollOffset, 20);
			++lineCount;
		}
		graphics.setClip(0, 0, 240, 320);
		// Compares the text's bottom edge, shifted by scrollOffset, with the 220 px clip height;
		// when it overruns, the down arrow is drawn.
		this.textFits = lineCount * (Config.lineHeight + 1) + this.scrollOffset <= 220;
		int arrowWidth = this.scrollArrowImage.getWidth() / 2;
		int arrowHeight = this.scrollArrowImage.getHeight();
		if (!this.textFits) {
			ImageUtil.drawRegionAt(graphics, this.scrollArrowImage, 0, 0, arrowWidth, arrowHeight, 6, 112, 275 + this.frameCounter % 2);
		}
		// The up arrow shows once the text has moved up; both arrows bob 1 px with frameCounter.
		if (this.scrollOffset < 0) {
			ImageUtil.drawRegionAt(graphics, this.scrollArrowImage, arrowWidth, 0, arrowWidth, arrowHeight, 6, 112, 35 + this.frameCounter % 2);
		}
		ImageUtil.drawClipped(graphics, 230, 286, this.menuWordImage, 0, 30, 30, 15, 40);
		this.drawPanels(graphics, 30, 30, 30);
	}

	// Draws a task's check box; the first completed task without a tick plays the tick animation.
	private void drawCheckBox(Graphics graphics, int x, int y, int task, int top, int bottom) {
		// The box is always drawn at x 196 as two nested outlines in one colour and a third
		// outline in another; a finished tick is drawn as the whole checkImage.
		graphics.setColor(6505482);
		graphics.drawRect(196, y, 13, 13);
		graphics.drawRect(197, y + 1, 11, 11);
		graphics.setColor(15642407);
		graphics.drawRect(196, y, 12, 12);
		if (this.taskDone[task] && this.tickShown[task]) {
			graphics.drawImage(this.checkImage, 196, y, 20);
		}
		// revealIndex is recomputed on every call as the first task that is done but not yet
		// ticked, so ticks animate one at a time in task order.
		for (int j = 0; j < this.taskDone.length; ++j) {
			if (this.tickShown[j] || !this.taskDone[j]) continue;
			this.revealIndex = j;
			break;
		}
		if (task == this.revealIndex && this.taskDone[task] && !this.tickShown[task]) {
			// checkImage is a 10-step strip; step tickFrame reveals tickFrame tenths of its width,
			// for example 52 px of a 130 px image at step 4.
			int frameWidth = this.checkImage.getWidth() / 10;
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			// The tick is only drawn while the box lies between y 30 and 302.
			if (y > 30 && y < 302) {
				ImageUtil.drawClipped(graphics, 196, y, this.checkImage, 0, 0, frameWidth * this.tickFrame, this.checkImage.getHeight(), 20);
			}
			// Restores the clip that drawClipped may have changed, since the text clip is still in
			// use by the caller.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			if (this.tickFrame < 10) {
				++this.tickFrame;
				return;
			}
			// After step 10 the tick is kept, and the next done task becomes the one to reveal.
			this.tickShown[task] = true;
			++this.revealIndex;
			this.tickFrame = 0;
		}
	}

    /**
     * Draws the whole seconds left on the active countdown at (138, 25) using cachedGraphics, so
     * it must run inside render. A timeout of 10000 ms starts at 9 and counts down to 0; negative
     * values draw nothing.
     */
    private void drawCountdown() {
        if (!countdown.active) {
            return;
        }
        long totalSeconds = 0;
        CountdownPacket activeCountdown = (CountdownPacket) countdown.items[countdown.current];
        totalSeconds = activeCountdown.timeoutMillis / 1000 - 1;

        long remaining;
        // In state 1 the elapsed time comes from the wall clock. Otherwise it comes from countdownPause.
        // Both are measured from pauseTime.
        if (screenState == 1) {
            Clock.update();
            remaining = (System.currentTimeMillis() - pauseTime) / 1000;
            remaining = totalSeconds - remaining;
        } else {
            remaining = totalSeconds - (countdownPause - pauseTime) / 1000;
        }
        // Caps the value, so a start time in the future cannot show more than the full count.
        if (remaining > totalSeconds) {
            remaining = totalSeconds;
        }
        if (remaining < 0) {
            return;
        }
        GraphicsUtil.drawNumber(cachedGraphics, digitImage, new StringBuffer().append("").append(remaining).toString(), 138, 25, digitImage.getWidth(), digitImage.getHeight() / 10);
    }

    /**
     * Same count as drawCountdown, but returned: -1 when no countdown is active or it has run out,
     * otherwise 0 up to the start value. drawWaveArrows treats 0 to 3 as its closing window.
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
            Clock.update();
            remaining = (System.currentTimeMillis() - pauseTime) / 1000;
            remaining = totalSeconds - remaining;
        } else {
            remaining = totalSeconds - (countdownPause - pauseTime) / 1000;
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
     * Draws and moves every active gold shot in the same pass, so shots only advance while
     * paintField runs. Each shot shows one of three frames picked by ticks % 3, steps its position
     * by its velocity, and is deactivated within 10 px of its target; inactive shots stay in the
     * pool.
     */
    private void drawGoldShots(Graphics g) {
        for (int i = 0; i < goldShots.count; i++) {
            Shot projectile = (Shot) goldShots.get(i);

            if (projectile.active) {
                if (projectile.active && projectile.image != null) {
                    int frameIdx = (int) (projectile.ticks % 3);
                    int frameWidth = projectile.image.getWidth() / 3;
                    int frameHeight = projectile.image.getHeight();
                    GraphicsUtil.drawRegion(g, projectile.image, frameIdx * frameWidth, 0, frameWidth, frameHeight, 0, (int) projectile.position.x, (int) projectile.position.y, Graphics.TOP | Graphics.LEFT);

                    projectile.position.x += projectile.velocity.velocityX;
                    projectile.position.y += projectile.velocity.velocityY;
                    // stops once it is within 10 of its target
                    float distFromStart = Trig.distance(projectile.position, projectile.target);
                    if (distFromStart < 10) {
                        projectile.setActive(false);
                    }
                    projectile.update();
                }
            }
        }
    }

    /**
     * An unknown kind leaves weather unchanged. Only "a" clears them, and it rebuilds only at
     * difficulty 2 and above.
     */
    public final void selectWeather(String kind) {
        if ("a".equals(kind)) {
            weather = null;
            if (difficulty >= 2) {
                weather = WeaponSet.createWeather(16);
            }
        } else if ("b".equals(kind)) {
            if (difficulty >= 2) {
                weather = WeaponSet.createWeather(20);
            } else {
                weather = WeaponSet.createWeather(4);
            }
        } else if ("c".equals(kind)) {
            if (difficulty >= 2) {
                weather = WeaponSet.createWeather(18);
            } else {
                weather = WeaponSet.createWeather(2);
            }
        } else if ("d".equals(kind)) {
            if (difficulty >= 2) {
                weather = WeaponSet.createWeather(17);
            } else {
                weather = WeaponSet.createWeather(1);
            }
        } else if ("e".equals(kind)) {
            if (difficulty >= 2) {
                weather = WeaponSet.createWeather(24);
            } else {
                weather = WeaponSet.createWeather(8);
            }
        }
    }

    /**
     * Paints the minimap: one translucent mask per map cell coloured by tile type, a blinking
     * yellow cursor marker and a red mark per enemy. Cell size is the box size divided by cols and
     * rows, so 20 columns give 3 px cells.
     */
    private void drawMap(Graphics g) {
        // Returns when no stage has been loaded.
        if (tileTypes == null) {
            return;
        }

        int tileW = minimapBox.width / cols;
        int tileH = minimapBox.height / rows;

        int currentTile = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                currentTile = row * cols + col;
                // Types 1 and 10 share the blue mask. 4 uses maskImageBlack, 5 is red, and every
                // other value is white.
                if (tileTypes[currentTile] == 1 || tileTypes[currentTile] == 10) {
                    g.drawImage(maskImageBlue, minimapBox.x + col * tileW, minimapBox.y + row * tileH, Graphics.LEFT | Graphics.TOP);
                } else if (tileTypes[currentTile] == 4) {
                    g.drawImage(maskImageBlack, minimapBox.x + col * tileW, minimapBox.y + row * tileH, Graphics.LEFT | Graphics.TOP);

                } else if (tileTypes[currentTile] == 5) {
                    g.drawImage(maskImageRed, minimapBox.x + col * tileW, minimapBox.y + row * tileH, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(maskImageWhite, minimapBox.x + col * tileW, minimapBox.y + row * tileH, Graphics.LEFT | Graphics.TOP);
                }

            }
        }

        // blinking cursor marker
        if ((animTick & 3) > 1) {
            // Scales the cursor's map position into the box; with tileSize 24, cols 20 and
            // turnCount 240, x is 60 * 240 / 480 = 30 px from the box's left edge.
            int x = minimapBox.x + (minimapBox.width * turnCount / (tileSize * cols));
            int y = minimapBox.y + (minimapBox.height * cursorRow / (tileSize * rows));
            g.setColor(0xffe000);
            g.drawRect(x, y, 2, 2);
        }

        Enemy enemy = null;
        for (int i = 0; i < enemyLayer.children.count; i++) {
            enemy = (Enemy) enemyLayer.getChild(i);

            // Enemy positions are taken relative to offsetX/offsetY. The -1 centres the 3-pixel
            // square that drawRect(…, 2, 2) outlines.
            int markX = minimapBox.x + minimapBox.width * (enemy.position.x - offsetX) / (tileSize * cols) - 1;
            int markY = minimapBox.y + minimapBox.height * (enemy.position.y - offsetY) / (tileSize * rows) - 1;
            g.setColor(0xff0000);
            g.drawRect(markX, markY, 2, 2);
        }
    }

    /**
     * Paints the frame for the current screenState. Most states paint the field first and add
     * their panel on top, and an open messenger dialog is drawn last, over any state.
     */
    public final void render(Graphics graphics) {
        try {    
            // Cached for helpers such as drawCountdown that take no Graphics.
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
            // Build list: a carousel of unlocked tower types above the highlighted type's cost,
            // four stats and description.
            case 3: {
                paintField(cachedGraphics);
                int[] framePos = {
                    5, 31
                };
                frameDrawer.drawFrame(graphics, 2, 0, framePos[0], framePos[1]);
                int[] pos = {
                    12, 59, 217, 45
                };
                int titleY = pos[1] - 1;
                graphics.setColor(68, 56, 40);
                graphics.fillRect(pos[0], pos[1], pos[2], pos[3]);
                graphics.setColor(0);
                graphics.drawRect(pos[0], pos[1], pos[2] - 1, pos[3] - 1);
                int rowY = pos[1];
                int w = scrollArrowImage.getWidth() / 2;
                int h = scrollArrowImage.getHeight();
                GraphicsUtil.drawClipped(graphics, 12, rowY + (btnHeight - h) / 2, scrollArrowImage, 0, 0, w, h,
                         Graphics.LEFT | Graphics.TOP);
                GraphicsUtil.drawClipped(graphics, 229 - w, rowY + (btnHeight - h) / 2, scrollArrowImage, 
                        w, 0, w, h, Graphics.LEFT | Graphics.TOP);
                // Centres as many 38 px slots as fit between the two arrows. With an arrow
                // half-width of 10, five slots fit in 198 px, giving startX = (218 - 190) / 2 + 5
                // = 19.
                int startX = (218 - (218 - w * 2) / 38 * 38) / 2 + 5;
                int idx = activeUnitIndex;
                graphics.drawImage(currentSlotImage, startX + activeSlot * 38, rowY, Graphics.LEFT | Graphics.TOP);
                // y is reused as the last slot index, min(maxSlot, 5) - 1.
                y = maxSlot > 5 ? 5 : maxSlot;
                --y;
                // Slots right of the activeSlot slot are filled walking forward from the active
                // unit.
                for (int i = 0; i < y - activeSlot; ++i) {
                    idx = nextUnlockedTower(idx, 1);
                    int cx = startX + (activeSlot + i + 1) * 38 + 19;
                    Actor.towerSprites[idx]
                            .drawFrame(graphics, 2, 0, cx, rowY + 19 + 5);
                }
                // Slots left of the active one are filled walking backward, nearest first.
                idx = activeUnitIndex;
                for (int i = 0; i < activeSlot; ++i) {
                    idx = nextUnlockedTower(idx, -1);
                    int cx = startX + (activeSlot - 1 - i) * 38 + 19;
                    Actor.towerSprites[idx]
                            .drawFrame(graphics, 2, 0, cx, rowY + 19 + 5);
                }
    
                x = startX + activeSlot * 38 + 19;
                y = rowY + 19 + 5;
                // Types 5, 6 and 7 keep their animation in sequences 0 and 1, and the other types
                // in 2 and 3, the same split loadTowerSprites uses; the preview plays the upgrade
                // sequence.
                if (activeUnitIndex == 7 ||activeUnitIndex == 5 || activeUnitIndex == 6) {
                    previewSequence = 1;
                } else {
                    previewSequence = 3;
                }
                Actor.towerSprites[activeUnitIndex].drawFrame(graphics, previewSequence, previewFrame, x, y);
                previewFrame++;
                // previewFrame wraps to 0 at the frame count of the chosen sequence.
                if (previewFrame >= Actor.towerSprites[activeUnitIndex]
                        .getFrameCount(previewSequence)) {
                    previewFrame = 0;
                }
                
                graphics.setColor(0xffffff);
                graphics.setFont(FontSet.font);
                
                graphics.drawString(this.towerTypes[this.activeUnitIndex].title, 120, titleY, Graphics.HCENTER | Graphics.BOTTOM);
                
                idx = this.activeUnitIndex;
                int[] barpos = new int[] {
                    180, 108
                };
                int[] textpos = {
                    23, 145
                };
                int[] textBox = new int[] {
                    105, 134, 120, 110
                };
                int digitW = digitImage.getWidth();
                int digitH = digitImage.getHeight() / 10;
                // The price shown is entry 0 of the UPGRADE_COST row, the same value
                // handleBuildKey checks before placement.
                graphics.drawImage(costIcon, barpos[0], barpos[1],
                        Graphics.LEFT | Graphics.TOP);
                graphics.setFont(FontSet.font);
                // `costIcon.getHeight() - digitH >> 1` subtracts before shifting, giving the vertical
                // centring offset.
                GraphicsUtil.drawNumber(cachedGraphics, digitImage, String.valueOf(this.towerTypes[idx].targets[BattleRecord.UPGRADE_COST][0]),
                        barpos[0] + costIcon.getWidth() + 5,
                        barpos[1] + (costIcon.getHeight() - digitH >> 1), digitW, digitH);
    
                // w and h are reused: w is one stat icon's height, a quarter of barSheet, and h is
                // its width.
                w = barSheet.getHeight() / 4;
                h = barSheet.getWidth();
                
                // Four rows, 25 px apart: stat row 0, RANGE and INTERVAL at level 0, then level2.
                // The loop's increment also resets y, which holds each value.
                for (int n = 0; n < 4; ++n, y = 0) {
                    switch (n) {
                    case 0:
                        y = this.towerTypes[idx].targets
                        [0][0];
                        break;
                    case 1:
                        y = this.towerTypes[idx].targets
                        [BattleRecord.RANGE][0];
                        break;
                    case 2:
                        y = this.towerTypes[idx].targets[BattleRecord.INTERVAL][0];
                        break;
                    case 3:
                        y = this.towerTypes[idx].level2;
                        break;
                    }
                    GraphicsUtil.drawRegion(graphics, barSheet, 0, n * w, h, w, 0,
                            textpos[0], textpos[1] + n * 25, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawNumber(cachedGraphics, digitImage, String.valueOf(
                            y), textpos[0] + h + 15, textpos[1] + (w - digitH >> 1)
                            + n * 25, digitW, digitH);
                }
    
                graphics.setColor(0xffffff);           
                graphics.fillRect(textBox[0] - 15, textBox[1] - 20, 2, 160);
                GraphicsUtil.drawTextBox(graphics, textBox[0], textBox[1], textBox[2],
                        textBox[3], this.towerTypes[idx].text);
                
                drawPanels(graphics, 30, 3, 2);
                break;
            }
            case 4:
                paintField(cachedGraphics);
                drawPauseMenu(graphics);
                drawPanels(graphics, 3, 30, 2);
                break;
            // Placement preview. mapX/mapY is the cursor in map coordinates.
            case 5: {
                paintField(cachedGraphics);
                int mapX = turnCount;
                int mapY = cursorRow;
                // Adding the scroll offsets turns the cursor into a screen position inside the
                // translated field.
                mapX += offsetX;
                mapY += offsetY;
                x = 0;
                y = 25;
                // Recomputes the field translation by paintField's rule, so the preview tile lands
                // on the painted map; the vertical bound here uses FontSet.viewHeight.
                int vpMaxX = offsetX + (cols - 1) * tileSize - 240;
                int vpMaxY = offsetY + (rows - 1) * tileSize - FontSet.viewHeight;
                if (vpMaxX < 0) {
                    x = -(vpMaxX + tileSize);
                }
                if (vpMaxY < 0) {
                    y = 25 - (vpMaxY + tileSize);
                }
                graphics.translate(x, y);
                // The preview is green when canBuild allows the tile and pink otherwise.
                if (canBuild) {
                    graphics.setColor(0x54aa74);
                } else {
                    graphics.setColor(0xff8888);
                }
                graphics.fillRect(mapX,
                        mapY, tileSize, tileSize);
                Actor.towerSprites[activeUnitIndex].drawFrame(graphics, 0, 0, mapX + tileSize / 2, mapY + tileSize / 2);
                drawCursor(graphics);
                graphics.translate(-x, -y);
                drawPanels(graphics, 30, 3, 2);
                // The HUD and soldier queue are painted again over the preview.
                drawHud(this.cachedGraphics);
                drawSoldierQueue(this.cachedGraphics);
                break;
            }
            case 6:
                paintField(cachedGraphics);
                // renderUpgrade reads selectedActor, so state 6 needs it set.
                renderUpgrade(cachedGraphics);
                break;
            case 7:
                paintField(cachedGraphics);
                break;
            case 9:
                graphics.setColor(0x000000);
                // A 1 px line centred on x 120, 20 px per loadStep unit. For example, 3 spans x
                // 90 to 150.
                graphics.fillRect(120 - loadStep * 10, 160, loadStep * 20, 1);
                break;
            case 10: {
                paintField(cachedGraphics);
                // updateFade in mode 1 shrinks the black bars by 2 px per frame; the mission panel
                // appears only once they are gone.
                if (updateFade(graphics, 1)) {
                    drawMissionPanel(graphics);
                }
                break;
            }
            case 11:
            paintField(cachedGraphics);
                // Defeat panel (mode 0); state 12 below is the victory panel (mode 1).
                drawMenuPanel(graphics, 0);
                break;
            case 12:
                paintField(cachedGraphics); 
                drawMenuPanel(graphics, 1);
                break;
            case 13: {
                // The tactic list covers the whole screen, so the field is not painted.
                drawTacticList(graphics);
                break;
            }
            case 15:
                paintField(cachedGraphics);
                ConversationBox.getInstance().render(graphics, this);
                break;
            case 98:
                paintField(graphics);
                drawShortcuts(graphics);
                break;
            case 99:
                drawTechTree(cachedGraphics);
                break;
            default:
                cachedGraphics.setColor(0x6699ff);
                cachedGraphics.fillRect(0, 0, 240, 320);
    
                break;
            }
            // A showing dialog draws its own soft-key row over any state.
            if (this.messenger != null && this.messenger.isShowing()) {
                drawPanels(graphics, 30, 30, 30);   
                messenger.paint(cachedGraphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the black bars at the top and bottom and returns true once they are settled. Mode 0
     * grows fadeLevel by 2 per call up to fadeMaxHeight (14 calls from 0 to 28), and mode 1
     * shrinks it to 0. fadeLevel only moves in steps of 2 from 0, so both exact end checks are
     * reached.
     */
    public final boolean updateFade(Graphics g, int state) {
        if (state == 0) {
            if (fadeLevel >= fadeMaxHeight) {
                // Once the bars are full, tutorial steps 0 to 3 keep only the bottom bar and step
                // 4 only the top bar.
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
        
 
        // Any other mode draws nothing and reports the bars as settled.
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

    /**
     * Passes the scroll shift to every weather emitter; does nothing when no weather is set.
     */
    private void updateWeather(int width, int height) {
        if (weather == null) {
            return;
        }
        for (int i = 0; i < weather.length; ++i) {
            weather[i].update(width, height);
        }
    }

    /**
     * panelStage is the animation stage. 1–3 grow a line, 4 draws a black band, 5–10 slide the
     * banner image, 11 draws a rule, 12–14 grow the box, and 15–16 show the full panel. Mode 1
     * sits 50 px higher and adds the honor rows.
     */
    private void drawMenuPanel(Graphics gfx, int mode) {
        int y = 0;
        // Rows are at least 24 px tall, or the font line height plus 2 when that is larger.
        int entryHeight = FontSet.lineHeight + 2 > 24 ? FontSet.lineHeight + 2 : 24;
        if (mode == 1) {
            y -= 50;
        }

        int[] bounds = {
            56, 122, 188, 183, 184, 183                              
        };
    
        int[] buttonBox = {
            58, y + 137, 120, entryHeight*3 + 10 
        };
        
        // curY is the banner top: 95 in mode 0 and 45 in mode 1.
        int curY = y + 95;
        int rowHeight = 0;
        // Mode 0 needs two button rows and mode 1 three. With entryHeight 24 and three honor
        // lines, mode 1 puts the button box at 45 + 34 + 72 + 15 = 166.
        if (mode == 0) {
            buttonBox[3] = entryHeight * 2 + 10;
        } else {
            rowHeight = entryHeight;
            // In mode 1 the button box goes below one row per honorLines entry.
            buttonBox[1] = curY + 34 + rowHeight * honorLines.length + 15;
        }
        // lineY is where the opening line and band are drawn, 17 px below the banner top.
        int lineY = curY + 17;
        Image titleImage = null;
        if (mode == 0) {
            titleImage = loseImage;
        } else if (mode == 1) {
            titleImage = winImage;
        }
        // update raises panelStage by one per frame and holds it at 15.
        switch (panelStage) {
        case 1:
            // Stage 1 repaints the field and then falls out of the switch to the growing line
            // below, as stages 2 and 3 do.
            paintField(cachedGraphics);
            break;
    
        case 2:
        case 3:
            break;
        
        // Stage 4 draws a 12 px black band across the screen at the line's height.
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
    
            // The banner's right edge steps through bounds. For example, panelStage 7 anchors it at
            // x 188.
            gfx.drawImage(titleImage, bounds[panelStage - 5], curY,
                    Graphics.RIGHT | Graphics.TOP);
            return;

        case 11: {
            drawPanelBackground(gfx, 34, y);
            gfx.drawImage(titleImage, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
            gfx.setColor(0);
            gfx.fillRect(buttonBox[0], buttonBox[1], buttonBox[2], 1);
            return;
        }
    
        case 12:
        case 13:
        case 14:
            drawPanelBackground(gfx, 34, y);
            gfx.drawImage(titleImage, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
    
            gfx
                    .setColor(0x363636);
    
            gfx.fillRect(buttonBox[0], buttonBox[1], buttonBox[2], buttonBox[3]
                    * (panelStage - 11) / 3);
            // In mode 1 the honor area grows in thirds together with the button box.
            if (mode == 1) {
                gfx.fillRect(0, curY + 34 + 1, 240, (rowHeight * honorLines.length + 10) * (panelStage - 11)
                / 3);
            }
            return;
    
        case 15:
        case 16: {
            drawPanelBackground(gfx, 34, y);
    
            gfx.drawImage(titleImage, bounds[5], curY,
                    Graphics.RIGHT | Graphics.TOP);
    
            // Vertical offset that centres the font line inside an entryHeight-tall row.
            int textOffset = entryHeight - FontSet.lineHeight >> 1;

            if (mode == 1) {
                int honorY = curY + 34 + 6;
                // The honor area holds three rows: honor held, the rank that can be granted with
                // its image, and the honor still needed.
                drawPanel(gfx, 0, honorY - 5, 240, rowHeight * honorLines.length + 10);
                gfx.setColor(0xffc400);
                
                // the displayed honor counts up by 3 per frame
                if (honorDisplay <= GameState.getHonor()) {
                    gfx.drawString(new StringBuffer().append("\u8363\u8a89\u503c\u6301\u6709\uff1a").append(
                            honorDisplay).toString(), 5,
                            honorY + 0 * rowHeight + textOffset, Graphics.LEFT
                                    | Graphics.TOP);
                    honorDisplay += 3;
                } else {
                    gfx.drawString(new StringBuffer().append("\u8363\u8a89\u503c\u6301\u6709\uff1a").append(
                            GameState.getHonor()).toString(), 5,
                            honorY + 0 * rowHeight + textOffset, Graphics.LEFT
                                    | Graphics.TOP);
                }
                String nextRank = new StringBuffer().append("\u53ef\u6388\u4e88\u519b\u8854\uff1a").append(
                        FontSet.rankNames[GameState.getRank()])
                        .toString();
                gfx.drawString(nextRank, 5, honorY + 1 * rowHeight + textOffset, Graphics.LEFT
                        | Graphics.TOP);
                
                int rankTextWidth = FontSet.font.stringWidth(nextRank);
                
                gfx.drawImage(rankImage, rankTextWidth + 5, honorY + textOffset + rowHeight * 1 + (FontSet.lineHeight - rankImage.getHeight() >> 1), 
                        Graphics.LEFT | Graphics.TOP);
                // h is the honor still needed: the next rank's threshold minus the current honor,
                // for example 500 - 320 = 180.
                int h = FontSet.rankThresholds[GameState.getRank() + 1];
                h -= GameState.getHonor();
                
                // Like honorDisplay, nextRankDisplay counts up by 3 per frame until it passes the target.
                // After that the exact value is drawn.
                if (nextRankDisplay <= h) {
                gfx.drawString(new StringBuffer().
                        append("\u4e0b\u6b21\u664b\u5347\u8363\u8a89\u503c\u754c\u9650\uff1a").
                        append(nextRankDisplay).toString(), 5, honorY + 2 * rowHeight + textOffset, Graphics.LEFT
                            | Graphics.TOP);
                    nextRankDisplay += 3;
                } else {
                gfx.drawString(new StringBuffer().
                append("\u4e0b\u6b21\u664b\u5347\u8363\u8a89\u503c\u754c\u9650\uff1a").
                append(h).toString(), 5, honorY + 2 * rowHeight + textOffset, Graphics.LEFT
                            | Graphics.TOP);
                }
            }
            drawPanel(gfx, buttonBox[0], buttonBox[1], buttonBox[2], buttonBox[3]);
    
            // The final-victory panel shows two fixed lines instead of choices;
            // handleVictoryMenuKey then accepts only the select key.
            if (finalVictory == true) {
                gfx.setColor(0xffc400);
                gfx.drawString("\u606d\u559c\u80dc\u5229\u901a\u5173", Platform.width / 2, buttonBox[1] + 20, Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", Platform.width / 2, buttonBox[1] + 50, Graphics.HCENTER | Graphics.TOP);
                return;
            } else {
                // Defeat shows retryLabels and victory shows endLabels; a custom level replaces
                // the first victory entry with a different fixed string.
                int labelCount = endLabels.length;
                
                if (mode == 0) {
                    labelCount = retryLabels.length;
                }
                for (int i = 0; i < labelCount; i++) {
                    // endMenuIndex is the highlighted entry's index.
                    if (endMenuIndex == i) {
                        gfx.setColor(0xffffff);
                    } else {
                        gfx.setColor(0xffc400);
                    }
                    
                    if (mode == 0) {
                            gfx.drawString(retryLabels[i], 120, buttonBox[1] + 5 + i
                            * entryHeight + textOffset, Graphics.HCENTER | Graphics.TOP);
                        
                    } else {
                        
                        if (LevelMenuScreen.startLevelPending && i == 0) {
                            gfx.drawString("\u7ee7\u7eed\u6311\u6218", 120, buttonBox[1] + 5 + i
                                             * entryHeight + textOffset, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            gfx.drawString(endLabels[i], 120, buttonBox[1] + 5 + i
                                     * entryHeight + textOffset, Graphics.HCENTER | Graphics.TOP);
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
        // Stages 1 to 3 draw 80, 160 and 240 px of the line.
        gfx.fillRect(0, lineY, 240 * panelStage / 3, 1);
    }

    /**
     * Draws the 34 px black strip behind the banner at top + 91, with a grey fill and a lighter
     * top rule.
     */
    private static void drawPanelBackground(Graphics g, int height, int top) {
        int y = top + 91;
        g.setColor(0);
        g.fillRect(0, y, 240, 34);
        g.setColor(0x363636);
        g.fillRect(0, y + 1, 240, 32);
        g.setColor(0x5c5857);
        g.fillRect(0, y + 1, 240, 1);
    }

	private void drawShortcuts(Graphics g) {
		// While the battle runs on level 0 with introStep at 127, the list acts as a timed notice:
		// after 4000 ms from loadStartTime it switches to screen 1.
		if (active && difficulty == 0 && introStep == 127) {
			Platform.poll();
			if (System.currentTimeMillis() - loadStartTime > 4000L) {
				// Moving introStep off 127 makes the check above false from now on, so the switch
				// fires only once.
				introStep++;
				exitRequested = true;
				requestState(1);
				return;
			}
		}
		// Lists four entries at a time from FontSet.labels, starting at shortcutTop, in rows 30 px
		// apart; the highlighted entry's description fills the box below.
		int x = 5;
		int y = 31;
		int box_x = 26;
		int box_y = 175;
		int box_w = 187;
		int box_h = 67;
		frameDrawer.drawFrame(g, 2, 0, x, y);
		// Icon and label positions come from the first icon's size and the first label's width, so
		// every row shares one layout.
		int tw = tacticalIcons[0].getWidth();
		int th = tacticalIcons[0].getHeight();
		int labelWidth = FontSet.font.stringWidth(FontSet.labels[0][0]);
		for (int i = 0; i < 4; i++) {
			if (i == shortcutSel) {
				g.setColor(241, 106, 182);
			} else {
				g.setColor(218, 188, 78);
			}
			// Only the first three entries overall have their own icons, tacticalIcons[5] to
			// tacticalIcons[7]; every later entry uses arrowImage.
			if (i + shortcutTop < 3) {
				// Shift binds looser than minus, so x is (240 - labelWidth) / 2.
				g.drawImage(tacticalIcons[i + shortcutTop + 5], 240 - labelWidth >> 1, y + i * 30 + 15 + (FontSet.lineHeight - th >> 1), 17);
			} else {
				g.drawImage(arrowImage, 240 - labelWidth >> 1, y + i * 30 + 15 + (FontSet.lineHeight - th >> 1), 17);
			}
			g.drawString(FontSet.labels[i + shortcutTop][0], tw + 260 >> 1, y + i * 30 + 15, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.fillRect(box_x, box_y - 4, box_w, 2);
		g.fillRect(box_x, box_y + box_h + 2, box_w, 2);
		g.setColor(218, 188, 78);
		GraphicsUtil.drawTextBox(g, box_x, box_y, box_w, box_h, FontSet.labels[shortcutSel + shortcutTop][1]);
		// The footer text cycles red, yellow and green over six frames.
		if (animTick % 6L > 3L) {
			g.setColor(0xFF0000);
		} else if (animTick % 6L > 1L) {
			g.setColor(0xFFFF00);
		} else {
			g.setColor(0x00FF00);
		}
		int entry = shortcutSel + shortcutTop;
		// Entries 0, 1 and 2 name digit keys 1, 3 and 7, the keys state 16 uses during the
		// tutorial to fire tactics 5, 6 and 7.
		if (entry < 3) {
			g.drawString("快捷键 数字键" + (entry == 0 ? 1 : entry == 1 ? 3 : 7), 120, box_y + box_h + 4, Graphics.HCENTER | Graphics.TOP);
		}
		drawPanels(g, 30, 30, 2);
	}

	/**
	 * Moves the highlight through FontSet.labels with four rows visible: shortcutSel is the row
	 * and shortcutTop the first entry shown. Moving past either end wraps to the other; with six
	 * labels, down from the last entry returns to the top, and up from the first shows entries 2
	 * to 5 with row 3 highlighted.
	 */
	private void handleShortcutKey(int key) {
		// Input is ignored while the timed notice in drawShortcuts is counting down.
		if (active && difficulty == 0 && introStep == 127) return;
		switch (key) {
			// -7 returns to the battle; the select keys do nothing here.
			case -7:
				requestState(1);
				break;
			case -5:
			case 53:
				return;
			case -2:
			case 56:
				shortcutSel++;
				if (shortcutSel >= 4) {
					shortcutSel = 3;
					shortcutTop++;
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

	/**
	 * Draws the upgrade panel for selectedActor: its name, the current and next level, the upgrade
	 * cost, and four stat rows showing the value now and after the upgrade. Levels are shown
	 * 1-based, so level index 0 reads as 1 going to 2. At the top level both levels show maxLevel,
	 * the cost stays 0, and both stat columns read the last level.
	 */
	private void renderUpgrade(Graphics g) {
		int[] pos = {57, 46};
		int[] namePos = {65, 53};
		int[] levelPos = {72, 100};
		int[] levelIcon = {0, 0, 17, 12};
		levelIcon[2] = iconSheet.getWidth();
		// The top 12 pixel rows of iconSheet are the level icon. The arrow sits below them.
		int arrowH = iconSheet.getHeight() - levelIcon[3];
		int[] arrowRect = {0, levelIcon[3] + 1, levelIcon[2], arrowH};
		int[] statPos = {65, 140};
		int[] framePos = {66, 226};
		String[] labels = {"威力:", "间歇:", "范围:", "溅射:"};
		BattleRecord record;
		String name = (record = towerTypes[selectedActor.kind]).title;
		int curLevel = selectedActor.level + 1;
		int nextLevel = curLevel + 1;
		int cost = 0;
		if (selectedActor.level >= towerTypes[selectedActor.kind].maxLevel - 1) {
			curLevel = nextLevel = towerTypes[selectedActor.kind].maxLevel;
		} else {
			cost = towerTypes[selectedActor.kind].stats[BattleRecord.UPGRADE_COST][selectedActor.level + 1];
		}
		frameDrawer.drawFrame(g, 3, 0, pos[0], pos[1]);
		g.drawImage(sellIcon, framePos[0], framePos[1], 20);
		g.setColor(255, 197, 0);
		g.setFont(FontSet.font);
		// Names wider than 120 px split over two lines: before the first character above 'z' when
		// that is not the first character, otherwise at the middle.
		if (FontSet.font.stringWidth(name) > 120) {
			// break a long name before its first wide character, or in the middle
			int split = 0;
			for (int k = 0; k < name.length(); k++) {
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
		int digitW = digitImage.getWidth();
		int digitH = digitImage.getHeight() / 10;
		GraphicsUtil.drawClipped(g, 120, levelPos[1] + (levelIcon[3] - arrowRect[3] >> 1), iconSheet, arrowRect[0], arrowRect[1], arrowRect[2], arrowRect[3], 17);
		GraphicsUtil.drawClipped(g, levelPos[0], levelPos[1], iconSheet, levelIcon[0], levelIcon[1], levelIcon[2], levelIcon[3], 20);
		GraphicsUtil.drawNumber(g, digitImage, String.valueOf(curLevel), levelPos[0] + levelIcon[2] + 2, levelPos[1] + levelIcon[3] - digitH, digitW, digitH);
		GraphicsUtil.drawClipped(g, levelPos[0] + 70, levelPos[1], iconSheet, levelIcon[0], levelIcon[1], levelIcon[2], levelIcon[3], 20);
		GraphicsUtil.drawNumber(g, digitImage, String.valueOf(nextLevel), levelPos[0] + levelIcon[2] + 72, levelPos[1] + levelIcon[3] - digitH, digitW, digitH);
		g.drawImage(costIcon, 120 - costIcon.getWidth() - 5, levelPos[1] + 20, 20);
		GraphicsUtil.drawNumber(g, digitImage, String.valueOf(cost), 125, levelPos[1] + 20 + (costIcon.getHeight() - digitH >> 1), digitW, digitH);
		int from = selectedActor.level;
		int to = selectedActor.level + 1;
		if (selectedActor.level >= towerTypes[selectedActor.kind].maxLevel - 1) {
			from = to = towerTypes[selectedActor.kind].maxLevel - 1;
		}
		// Width of one of the three stat columns; with a gap of 5 it is (120 - 10 - 10) / 3 = 33
		// px.
		int colW = (120 - (FontSet.gap << 1) - 10) / 3;
		int iconH = barSheet.getHeight() / 4;
		int iconW = barSheet.getWidth();
		// one row per stat: current value, arrow, value after the upgrade
		for (int row = 0; row < 4; row++) {
			int before = 0;
			int after = 0;
			switch (row) {
				case 0:
					before = towerTypes[selectedActor.kind].stats[0][from];
					after = towerTypes[selectedActor.kind].stats[0][to];
					break;
				case 1:
					before = towerTypes[selectedActor.kind].stats[BattleRecord.INTERVAL][from];
					after = towerTypes[selectedActor.kind].stats[BattleRecord.INTERVAL][to];
					break;
				case 2:
					before = towerTypes[selectedActor.kind].stats[BattleRecord.RANGE][from];
					after = towerTypes[selectedActor.kind].stats[BattleRecord.RANGE][to];
					break;
				case 3:
					before = after = towerTypes[selectedActor.kind].splash;
					break;
				default:
					break;
			}
			GraphicsUtil.drawRegion(g, barSheet, 0, iconH * row, iconW, iconH, 0, statPos[0], statPos[1] + row * 20, 20);
			int valueX = statPos[0] + iconW + 15;
			int valueDy = iconH - digitH >> 1;
			GraphicsUtil.drawNumber(g, digitImage, "" + before, valueX, statPos[1] + row * 20 + valueDy, digitW, digitH);
			GraphicsUtil.drawClipped(g, valueX + colW - digitW, statPos[1] + row * 20 + (iconH - arrowRect[3] >> 1), iconSheet, arrowRect[0], arrowRect[1], arrowRect[2], arrowRect[3], 20);
			GraphicsUtil.drawNumber(g, digitImage, "" + after, valueX + (colW << 1), statPos[1] + row * 20 + valueDy, digitW, digitH);
		}
	}

	/**
	 * Draws the tech tree's header: two tab words at x 52 and 132 from the halves of
	 * techTabWordImage, and a pair of arrows around the tab techTab selects. The arrows are the
	 * third and fourth quarters of techArrowImage.
	 */
	private void drawTabBar(Graphics g, boolean spreadArrows) {
		g.drawImage(descriptionBoardImage, 6, 290, 36);
		int arrowW = techArrowImage.getWidth();
		int arrowH = techArrowImage.getHeight();
		int wordW = techTabWordImage.getWidth();
		int wordH = techTabWordImage.getHeight();
		if (techTab == 0) {
			frameDrawer.drawFrame(g, 0, 0, 5, 2);
			// The arrows frame the tab at x 52 or 132 chosen by techTab. When spreadArrows is set, they
			// spread outward by twice arrowOffset.
			GraphicsUtil.drawRegion(g, techArrowImage, arrowW * 2 / 4, 0, arrowW / 4, arrowH, 0, 52 - wordW / 2 - 3 - (spreadArrows ? arrowOffset << 1 : 0), 10 + wordH / 2 - wordH / 4 - 9, Graphics.RIGHT | Graphics.TOP);
			GraphicsUtil.drawRegion(g, techArrowImage, arrowW * 3 / 4, 0, arrowW / 4, arrowH, 0, 52 + wordW / 2 + 3 + (spreadArrows ? arrowOffset << 1 : 0), 10 + wordH / 2 - wordH / 4 - 9, Graphics.LEFT | Graphics.TOP);
		} else {
			frameDrawer.drawFrame(g, 0, 0, 5, 2);
			GraphicsUtil.drawRegion(g, techArrowImage, arrowW * 2 / 4, 0, arrowW / 4, arrowH, 0, 132 - wordW / 2 - 3 - (spreadArrows ? arrowOffset << 1 : 0), 10 + wordH / 2 - wordH / 4 - 9, Graphics.RIGHT | Graphics.TOP);
			GraphicsUtil.drawRegion(g, techArrowImage, arrowW * 3 / 4, 0, arrowW / 4, arrowH, 0, 132 + wordW / 2 + 3 + (spreadArrows ? arrowOffset << 1 : 0), 10 + wordH / 2 - wordH / 4 - 9, Graphics.LEFT | Graphics.TOP);
		}
		GraphicsUtil.drawRegion(g, techTabWordImage, 0, wordH * 0 / 2, wordW, wordH / 2, 0, 52, 10 + wordH / 2 - wordH / 4 - 9, Graphics.HCENTER | Graphics.TOP);
		GraphicsUtil.drawRegion(g, techTabWordImage, 0, wordH * 1 / 2, wordW, wordH / 2, 0, 132, 10 + wordH / 2 - wordH / 4 - 9, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Paints the tech tree for techTab: links from each node to its children, the node images by
	 * tab and enabled state, the selection frame and description, and the point and star counters.
	 * While no node is selected the arrows pulse and a fixed hint is shown.
	 */
	private void drawTechTree(Graphics g) {
		// y centres a text line inside the description board drawn at the bottom.
		int y = 261 + (descriptionBoardImage.getHeight() - FontSet.lineHeight) / 2;
		int nw = attackSelectedImage.getWidth();
		int nh = attackSelectedImage.getHeight() / 10;
		Platform.fillBackground(g, 0x453828);
		drawPanels(g, 11, 3, 2);
		if (gameSession.getSelectedNode() == null) {
			drawTabBar(g, true);
			// arrowOffset cycles 0 to 3, so the arrows spread by 0 to 6 px.
			arrowOffset = arrowOffset + 1 > 3 ? 0 : arrowOffset + 1;
		} else {
			drawTabBar(g, false);
			arrowOffset = 0;
		}
		g.setColor(0xFFFFFF);
		if (gameSession.getSelectedNode() == null) {
			GraphicsUtil.drawText(g, 8 * 2, y, 208, 27, "左右可选择科技种类，向下可选择该类型拥有的科技");
		}
		for (int i = 0; i < gameSession.getTab(techTab).count; i++) {
			StageData n = (StageData) gameSession.getTab(techTab).get(i);
			for (int j = 0; j < gameSession.getChildren(n).count; j++) {
				StageData child = (StageData) gameSession.getChildren(n).get(j);
				// This runs every frame, so the parents list is created lazily and the indexOf check
				// keeps n from being added twice.
				if (child.parents == null) child.parents = new ListBuffer();
				if (child.parents.indexOf(n) == -1) {
					child.parents.add(n);
				}
				int[] linkColors;
				if (child.enabled) {
					linkColors = new int[]{0x000000, 0xFFED68, 0xB06C21};
				} else {
					linkColors = new int[]{0x483B2A, 0x000000, 0x483B2A};
				}
				// Child links leave the parent spread across a 2 * gap span; with gap 10 and two
				// children they start at n.x - 4 and n.x + 3.
				GraphicsUtil.drawLink(g, n.x - FontSet.gap + (j + 1 << 1) * FontSet.gap / (gameSession.getChildren(n).count + 1), n.y, child.x, child.y + nh, 0, 0, 3, linkColors, child);
			}
			g.drawImage(nodeBgImage, n.x, n.y, 17);
			// Nodes with defend tab use rank - 10 as their frame row. All four sheets are cut using
			// attackSelectedImage's frame height.
			GraphicsUtil.drawRegion(g, n.tab == 0 ? n.enabled ? attackSelectedImage : attackUnselectedImage : n.enabled ? defendSelectedImage : defendUnselectedImage, 0, (n.tab == 0 ? n.rank : n.rank - 10) * nh, nw, nh, 0, n.x, n.y, 17);
			if (n.selected) {
				g.setColor(0xFFFFFF);
				g.drawImage(selectRectImage, n.x, n.y - 2, 17);
				GraphicsUtil.drawText(g, 8 * 2, y, 208, 27, n.description + (n.enabled ? "（已开启）" : "（未开启）"));
			}
		}
		g.setColor(0xFFFFFF);
		// The tech count is drawn against a fixed total of twelve, and two-digit counts move 7 px
		// left.
		GraphicsUtil.drawNumber(g, moneyDigitImage, "" + Progress.getTechCount(), 185 + (Progress.getTechCount() > 9 ? -7 : 0), 55, moneyDigitImage.getWidth(), moneyDigitImage.getHeight() / 10);
		g.drawImage(semicolonImage, 192, 55, 20);
		GraphicsUtil.drawNumber(g, moneyDigitImage, "12", 201, 55, moneyDigitImage.getWidth(), moneyDigitImage.getHeight() / 10);
		g.drawImage(addMoneyImage, 173, 39, 20);
		g.drawImage(spImage, 15, 42 + moneyDigitImage.getHeight() / 20, 6);
		GraphicsUtil.drawNumber(g, moneyDigitImage, "" + Progress.getStars(), 35, 42, moneyDigitImage.getWidth(), moneyDigitImage.getHeight() / 10);
	}

	// blinks edge arrows towards the cells of the next wave that lie outside the view
	private void drawWaveArrows(Graphics g) {
		// Stages 11 and 12 never show these arrows.
		if (difficulty != 12 && difficulty != 11) {
			twinkle++;
			// Arrows appear when at most three enemies remain and the current wave has at most two
			// left to spawn, or when a countdown is in its last three seconds.
			if (enemyLayer.children.count <= 3 && spawnedCount >= waveSize - 2 && animStep < waves.length
					|| getRemainingSeconds() >= 0L && getRemainingSeconds() <= 3L) {
				// Each of the next wave's first three spawn indices gets an arrow; during the last
				// wave nothing is drawn.
				for (int i = 0; i < 3; i++) {
					if (animStep >= waves.length - 1) {
						return;
					}
					int p = waves[animStep + 1].indices[i];
					if (twinkle % 4 < 2) {
						// The view spans tile columns -offsetX/tileSize to (-offsetX + 240)/tileSize. For
						// example, offsetX -96 with tileSize 24 gives columns 4 to 14. Corners are tested
						// before edges, so a cell beyond two sides gets a corner arrow. A cell
						// inside the view draws nothing.
						if (entranceCols[p] < -offsetX / tileSize && entranceRows[p] < -offsetY / tileSize) {
							g.drawImage(imgCornerArrow, 10, 30, 20);
						} else if (entranceCols[p] > (-offsetX + 240) / tileSize && entranceRows[p] < -offsetY / tileSize) {
							GraphicsUtil.drawRegion(g, imgCornerArrow, 0, 0, 35, 35, 5, 230, 30, 24);
						} else if (entranceCols[p] < -offsetX / tileSize && entranceRows[p] > (-offsetY + FontSet.viewHeight) / tileSize) {
							GraphicsUtil.drawRegion(g, imgCornerArrow, 0, 0, 35, 35, 6, 10, 290, 36);
						} else if (entranceCols[p] > (-offsetX + 240) / tileSize && entranceRows[p] > (-offsetY + FontSet.viewHeight) / tileSize) {
							GraphicsUtil.drawRegion(g, imgCornerArrow, 0, 0, 35, 35, 3, 230, 290, 40);
						} else if (entranceCols[p] >= -offsetX / tileSize && entranceCols[p] <= (-offsetX + 240) / tileSize
								&& entranceRows[p] < -offsetY / tileSize) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 1, 120, 30, 17);
						} else if (entranceCols[p] >= -offsetX / tileSize && entranceCols[p] <= (-offsetX + 240) / tileSize
								&& entranceRows[p] > (-offsetY + FontSet.viewHeight) / tileSize) {
							g.drawImage(imgEdgeArrow, 120, 290, 33);
						} else if (entranceRows[p] >= -offsetY / tileSize && entranceRows[p] <= (-offsetY + FontSet.viewHeight) / tileSize
								&& entranceCols[p] < -offsetX / tileSize) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 5, 10, 160, 6);
						} else if (entranceRows[p] >= -offsetY / tileSize && entranceRows[p] <= (-offsetY + FontSet.viewHeight) / tileSize
								&& entranceCols[p] > (-offsetX + 240) / tileSize) {
							GraphicsUtil.drawRegion(g, imgEdgeArrow, 0, 0, 24, 42, 6, 230, 160, 10);
						}
					}
				}
				return;
			}
			return;
		}
	}

    /**
     * Paints the battlefield and everything above it. Under the field translation: tile layers
     * interleaved with the three groundLayer passes, mines, entrance and exit arrows, tutorial
     * build spots, the cursor and overlays. Then in screen space: tutorial text, weather, minimap,
     * the low-life warning, tactics, HUD, soldier queue, gold shots, soft keys, countdown and wave
     * arrows.
     */
    private void paintField(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int translateX = 0;
        int translateY = 25;
        // When the map's far edge is on screen, the field shifts so the last column meets the
        // right edge: with 8 columns of 24 px at offsetX 0, overflowX is -72 and translateX 48.
        // The 25 px vertical base leaves room for the top HUD.
        int overflowX = offsetX + (cols - 1) * tileSize - 240;
        int overflowY = offsetY + (rows - 1) * tileSize - Config.screenHeight;
        if (overflowX < 0) {
            translateX = -(overflowX + tileSize);
        }
        if (overflowY < 0) {
            translateY = 25 - (overflowY + tileSize);
        }
        graphics.translate(translateX, translateY);
        drawTileLayer(graphics, offsetX, offsetY, tileIds, cols, rows, 1);
        groundLayer.paintLayer(graphics, 1, difficulty);
        drawTileLayer(graphics, offsetX, offsetY, tileIds, cols, rows, 2);
        // Each ready snapshot cell shows a mine, mine.png when capturedFacing is 0 and
        // mineWater.png otherwise, centred 10 px into the tile; both images load on first use.
        for (int index = 0; index < cells.length; index++) {
            if (cells[index] != null && cells[index].isReady()) {
                int x = index % cols * tileSize + offsetX;
                int y = index / cols * tileSize + offsetY;
                try {
                    SpriteSnapshot cell;
                    if ((cell = cells[index]).capturedFacing == 0) {
                        this.mineImage = GraphicsUtil.loadImage(this.mineImage, "/mine.png");
                        graphics.drawImage(this.mineImage, x + 10, y + 10, 3);
                    } else {
                        mineWaterImage = GraphicsUtil.loadImage(mineWaterImage, "/mineWater.png");
                        graphics.drawImage(mineWaterImage, x + 10, y + 10, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // moving arrows at the map edges
        for (int index = 0; index < entranceRows.length && (entranceRows[index] != -1 || entranceCols[index] != -1); index++) {
            int firstCol = -offsetX / tileSize;
            int firstRow = -offsetY / tileSize;
            int col = entranceCols[index];
            int row = entranceRows[index];
            int dirX = 0;
            int dirY = 0;
            int transform;
            // An entrance on the bottom row points up, on the top row down, on the right column
            // left and on the left column right; an entrance on none of these edges gets no arrow.
            if (row >= rows - 1) {
                dirY = -1;
                transform = 1;
            } else if (row <= 0) {
                dirY = 1;
                transform = 0;
            } else if (col >= cols - 1) {
                dirX = -1;
                transform = 5;
            } else {
                if (col > 0) {
                    continue;
                }
                dirX = 1;
                transform = 6;
            }
            int step = tileSize / 4;
            // gameTick % 5 gives offsets of 0 to 4 quarter tiles, so the arrow slides up to one
            // whole tile before wrapping.
            int shiftX = step * (gameTick % 5) * dirX;
            int shiftY = step * (gameTick % 5) * dirY;
            int x = (col - firstCol) * tileSize + tileSize / 2 + shiftX;
            int y = (row - firstRow) * tileSize + tileSize / 2 + shiftY;
            int trailX = x - dirX * tileSize;
            int trailY = y - dirY * tileSize;
            if (x >= 0 && x <= 240 + tileSize && y >= 0 && y <= Config.screenHeight + tileSize) {
                // The clip is the entrance tile, so the arrow and its trail one tile behind slide
                // through it and are cut at its edges.
                graphics.setClip(x - shiftX - tileSize / 2, y - shiftY - tileSize / 2, tileSize, tileSize);
                GraphicsUtil.drawTile(graphics, entranceArrowImage, 0, 0, 13, 15, transform, x - 6, y - 7, 20, true);
                GraphicsUtil.drawTile(graphics, entranceArrowImage, 0, 0, 13, 15, transform, trailX - 6, trailY - 7, 20, true);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        // Exit arrows stop at the same first slot whose row and column are both -1.
        for (int index = 0; index < exitRows.length && (exitRows[index] != -1 || exitCols[index] != -1); index++) {
            drawExitArrow(graphics, -offsetX / tileSize, -offsetY / tileSize, index);
        }
        // blinking build spots for the tutorial
        if (animTick % 6L > 3L) {
            graphics.setColor(125, 199, 53);
            // Steps 7 and 11 hatch tiles (3, 6) and (3, 9), the same cells handlePlacementKey
            // insists on at those steps.
            if (difficulty == 0 && introStep == 7) {
                int x = 3 * tileSize + offsetX;
                int y = 6 * tileSize + offsetY;
                for (int line = 0; line < tileSize >> 1; line++) {
                    graphics.drawLine(x + line * 2, y, x + line * 2, y + tileSize);
                    graphics.drawLine(x, y + line * 2, x + tileSize, y + line * 2);
                }
                graphics.drawRect(x, y, tileSize - 1, tileSize - 1);
            }
            if (difficulty == 0 && introStep == 11) {
                int x = 3 * tileSize + offsetX;
                int y = 9 * tileSize + offsetY;
                for (int line = 0; line < tileSize >> 1; line++) {
                    graphics.drawLine(x + line * 2, y, x + line * 2, y + tileSize);
                    graphics.drawLine(x, y + line * 2, x + tileSize, y + line * 2);
                }
                graphics.drawRect(x, y, tileSize, tileSize);
            }
        }
        groundLayer.paintLayer(graphics, 2, difficulty);
        drawTileLayer(graphics, offsetX, offsetY, tileIds, cols, rows, 3);
        groundLayer.paintLayer(graphics, 3, difficulty);
        drawCursor(graphics);
        for (int index = 0; index < backgroundLayer.size(); index++) {
            Sprite sprite;
            if ((sprite = backgroundLayer.getChild(index)) != null) {
                ((Enemy) sprite).paintOverlay(graphics);
            }
        }
        graphics.translate(-translateX, -translateY);
        // The field's clips were set under the translation; the HUD gets the whole screen.
        graphics.setClip(0, 0, 240, 320);
        // Tutorial instructions for the listed steps flash red and yellow just above the bottom
        // HUD; the tech tree state hides them.
        if (difficulty == 0 && active && screenState != 99) {
            if (animTick % 6L > 3L) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16776960);
            }
            int textY = 320 - Config.hudHeight - Config.lineHeight - 4;
            switch (introStep) {
                case 7:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u5728\u7eff\u8272\u4f4d\u7f6e\u5efa\u9020\u673a\u67aa\u7889\u5821\uff01");
                    break;
                case 9:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight, "\u5347\u7ea7\u673a\u67aa\u7889\u5821\uff01");
                    break;
                case 11:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u5728\u7eff\u8272\u4f4d\u7f6e\u5efa\u9020105\u6beb\u7c73\u5e73\u5c04\u70ae\uff01");
                    break;
                case 114:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u6309\u4e0b\u6570\u5b57\u952e1\uff0c\u4f7f\u7528\u8d85\u7ea7\u8f70\u70b8\uff01");
                    break;
                case 117:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u6309\u4e0b\u6570\u5b57\u952e3\uff0c\u4f7f\u7528\u6012\u706b\u71ce\u539f\uff01");
                    break;
                case 120:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u6309\u4e0b\u6570\u5b57\u952e7\uff0c\u4f7f\u7528\u6218\u573a\u6025\u6551\uff01");
                    break;
                case 126:
                    GraphicsUtil.drawText(graphics, 0, textY, 240, Config.lineHeight,
                            "\u6309\u4e0b\u6570\u5b57\u952e9\uff0c\u8fdb\u5165\u5546\u5e97\uff01");
                    break;
                default:
                    break;
            }
        }
        if (weather != null) {
            for (int index = 0; index < weather.length; index++) {
                weather[index].draw(graphics);
                if (weather[index] instanceof Animation) {
                    ((Animation) weather[index]).setFrame(Animation.frames[animStep / 3 % Animation.frames.length]);
                }
            }
        }
        drawMap(graphics);
        // pulsing red warning when only one life is left
        if (energy == 1 && maxEnergy != 1) {
            int phase;
            // phase rises from 0 to 750 and back over 1500 ms, so the border grows from 0 to 30 px
            // and shrinks again; phase 375 gives 15.
            if ((phase = (int) (System.currentTimeMillis() % 1500)) > 750) {
                phase = 1500 - phase;
            }
            GraphicsUtil.drawFlashBorder(cachedGraphics, (phase * 30 << 1) / 1500, 16711680);
        }
        paintTactics(graphics);
        drawHud(graphics);
        drawSoldierQueue(graphics);
        drawGoldShots(graphics);
        // The soft-key set changes once the battle has started.
        if (autoMode) {
            drawPanels(graphics, 1, 30, 0);
        } else if (difficulty == 0 && ConversationBox.getInstance().getLineIndex() == 5) {
            drawPanels(graphics, 1, 30, 0);
            int[] leftButton = {2, 295};
            int[] rightButton = {205, 295};
            if (animTick % 6L > 3L) {
                graphics.setColor(16711680);
                graphics.drawRect(leftButton[0], leftButton[1], 33, 20);
                graphics.drawRect(rightButton[0], rightButton[1], 33, 20);
            }
        } else {
            drawPanels(graphics, 1, 7, 30);
        }
        // The countdown is hidden during the last wave.
        if (screenState == 1 && animStep < waves.length - 1) {
            drawCountdown();
        }
        // In tutorial step 9, once selectedActor reaches state 1 the tutorial moves to step 10 and
        // the screen switches to state 1.
        if (introStep == 9 && selectedActor != null && selectedActor.state == 1) {
            exitRequested = true;
            introStep = 10;
            changeState(1);
        }
        drawWaveArrows(graphics);
        // Tutorial step 4 flashes the soft-key boxes once the battle runs.
        if (autoMode && difficulty == 0 && introStep == 4 && animTick % 6L > 3L) {
            graphics.setColor(16711680);
            graphics.drawRect(1, 295, 32, 19);
            graphics.drawRect(205, 295, 32, 19);
        }
    }

    /**
     * Loads "/tactical/0.png" to "/tactical/7.png" and the lock icon; a failure stops the loop and
     * leaves the remaining entries null.
     */
    private void loadTacticalIcons() {
        tacticalIcons = new Image[8];
        int index = 0;
        try {
            for (; index < tacticalIcons.length; index++) {
                tacticalIcons[index] = GraphicsUtil.loadImage(tacticalIcons[index], "/tactical/" + index + ".png");
            }
            lockIcon = GraphicsUtil.loadImage(lockIcon, "/lockicon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the guide overlay until its paint call reports that it is done, then each tactic's own
     * drawing.
     */
    private void paintTactics(Graphics graphics) {
        if (guideVisible && guide.paint(graphics)) {
            guideVisible = false;
        }
        if (tactics == null) {
            return;
        }
        for (int index = 0; index < tactics.length; index++) {
            tactics[index].draw(graphics);
        }
    }

    /**
     * An unlock flag of 1 shows the tactic's icon; anything else shows the lock icon.
     */
    public final void drawTacticalIcon(Graphics graphics, int index, int x, int y) {
        if (Progress.getTacticUnlocks()[index] == 1) {
            graphics.drawImage(tacticalIcons[index], x, y, 20);
            return;
        }
        graphics.drawImage(lockIcon, x, y, 20);
    }

    /**
     * Returns the bytes of a single read call, up to 30720, or null when the resource is missing
     * or unreadable. An empty stream makes read return -1, the array size is negative, and null
     * comes back through the catch.
     */
    private byte[] readResource(String path) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            byte[] buffer = new byte[30720];
            int read;
            byte[] data = new byte[read = stream.read(buffer)];
            System.arraycopy(buffer, 0, data, 0, read);
            stream.close();
            return data;
        } catch (Exception e) {
            GraphicsUtil.log("\u8bfb\u53d6\u6587\u4ef6\u9519\u8bef" + path);
            return null;
        }
    }

    /**
     * Clears per-stage state before a stage loads: layers, waves, counters, tactics and routes. It
     * sets tileIds to null so loadImages reloads the stage, and sets levelMode to 1 only for stage
     * 5. The layers must already exist.
     */
    private void resetLevel() {
        resultBackground = null;
        resultImage = null;
        guideVisible = false;
        coins = 0;
        bonusTimer = 0;
        offsetX = 0;
        offsetY = 0;
        autoMode = false;
        firstPassDone = false;
        spawnedCount = 0;
        Enemy.resetAll();
        backgroundLayer.clear();
        animStep = 0;
        WaveManager.reset();
        enemyLayer.clear();
        bullets.clear();
        if (difficulty == 5) {
            levelMode = 1;
        } else {
            levelMode = 0;
        }
        score = 0;
        bonusCount = 0;
        lostLives = 0;
        tileIds = null;
        tactics = null;
        pendingCost = 0;
        selectedSlot = -1;
        waveStarted = false;
        waveSize = 0;
        upgradeLevel = 0;
        routes = null;
        introStep = 0;
        educationActive = false;
    }

    /**
     * Only difficulty 0 loads the tutorial. The text is split on '$' and kept across calls. If it
     * cannot be read, the method returns before active and hintCount are reset.
     */
    private void startTutorial() {
        if (difficulty == 0) {
            if (this.guide == null) {
                this.guide = new GuideOverlay();
            }
            // The guide restarts at position 480 each time the tutorial starts.
            this.guide.position = 480;
            if (descriptionLines == null) {
                descriptionLines = GraphicsUtil.split(GraphicsUtil.readText(this, "/conversation/educationTalk.txt"), '$');
            }
            if (descriptionLines == null) {
                return;
            }
            for (int index = 0; index < descriptionLines.length; index++) {
                String line = descriptionLines[index];
                System.out.println(line);
            }
            educationActive = true;
            dialogIndex = 0;
            introStep = -1;
        }
        hintCount = 0;
        active = false;
    }

    /**
     * Reads "/0.tactical": a two-byte little-endian length, then a count byte, then for each
     * tactic a kind byte (0 InstantTactic, 1 TimedTactic) followed by that tactic's data. Only
     * count - 3 tactics are read, so a count of 11 gives 8. Types 5, 6 and 7 are flagged special;
     * they are also the stocked item types the '0' key checks.
     */
    private void loadTactics() {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream("/0.tactical");
            // little-endian length prefix
            int length = resourceAsStream.read() | resourceAsStream.read() << 8;
            byte[] data = new byte[length];
            resourceAsStream.read(data);
            resourceAsStream.close();
            ByteReader reader = new ByteReader(data);
            int count = reader.readInt(1);
            System.out.println("tacticsCount=" + count);
            tactics = new Host[count - 3];
            for (int index = 0; index < tactics.length; index++) {
                int kind = reader.readInt(1);
                Host tactic = null;
                switch (kind) {
                    case 0:
                        tactic = new InstantTactic(this);
                        break;
                    case 1:
                        tactic = new TimedTactic(this);
                        break;
                    default:
                        break;
                }
                // A kind other than 0 or 1 leaves tactic null, and the exception that follows ends
                // loading through the catch.
                tactic.load(reader);
                if (tactic.type == 5 || tactic.type == 6 || tactic.type == 7) {
                    tactic.special = true;
                }
                tactics[index] = tactic;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads sprites for tower 0 and each unlocked type, walking forward with nextUnlockedTower
     * until it reaches a type already loaded. For each type it records one anchor from the base
     * sequence's first frame and one per frame of the upgrade sequence, so a 6-frame upgrade gives
     * 7 entries.
     */
    public final void loadTowerSprites() {
        Actor.towerSprites = new FrameAnimation[towerTypes.length];
        towerAnchors = new int[towerTypes.length][];
        int index = 0;
        try {
            do {
                if (Actor.towerSprites[index] == null) {
                    int baseAnimation = 2;
                    int upgradeAnimation = 3;
                    if (index == 7 || index == 5 || index == 6) {
                        baseAnimation = 0;
                        upgradeAnimation = 1;
                    }
                    Actor.towerSprites[index] = new FrameAnimation("/tower", "tower" + index, true);
                    int count = Actor.towerSprites[index].getFrameCount(upgradeAnimation) + 1;
                    towerAnchors[index] = new int[count];
                    int[] point = Actor.towerSprites[index].getFramePoint(baseAnimation, 0);
                    // x in the high half, y in the low half
                    towerAnchors[index][0] = (point[0] << 16) + point[1];
                    for (int frame = 1; frame < towerAnchors[index].length; frame++) {
                        int[] framePoint = Actor.towerSprites[index].getFramePoint(upgradeAnimation, frame - 1);
                        // Packing example: x 12 and y 30 give (12 << 16) + 30 = 786462.
                        towerAnchors[index][frame] = (framePoint[0] << 16) + framePoint[1];
                    }
                }
                index = nextUnlockedTower(index, 1);
            } while (Actor.towerSprites[index] == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps from index by step (1 or -1), wrapping, until Progress reports an unlocked type.
     * Adding the length keeps the sum non-negative, so -1 from 0 with 12 types gives 11. After a
     * full cycle with none unlocked, it returns the starting index.
     */
    private int nextUnlockedTower(int index, int step) {
        for (int tries = 0; tries < towerTypes.length; tries++) {
            if (Progress.isTowerUnlocked(index = (index + step + towerTypes.length) % towerTypes.length)) {
                return index;
            }
        }
        return index;
    }

    /**
     * Skips a 4-byte int, a byte and a string, then reads a count byte and that many Region
     * definitions. Returns false only when the file cannot be read.
     */
    private boolean loadEnemyTypes(String fileName) {
        byte[] data;
        if ((data = readResource("/" + fileName)) == null) {
            return false;
        }
        ByteReader reader = new ByteReader(data);
        reader.readInt(4);
        reader.readByte();
        reader.readString();
        byte count;
        // The enemy count is stored both in Region.count and as the array length.
        Region.count = count = reader.readByte();
        enemyTypes = new Region[count];
        for (int index = 0; index < count; index++) {
            enemyTypes[index] = new Region();
            enemyTypes[index].read(reader);
        }
        return true;
    }

    /**
     * Parses stage bytes in order: header, starting money and lives, the tower file, the enemy
     * file, the tileset, the map image and size, seven bytes per tile, the waves and the routes.
     * It loads the referenced files and images, records entrance, exit and portal tiles, and
     * places the cursor mid-screen. Values it does not keep are still read to stay aligned with
     * the format.
     */
    private boolean loadLevel(byte[] data) {
        if (data == null) {
            return false;
        }
        ByteReader reader = new ByteReader(data);
        reader.readInt(4);
        reader.readByte();
        reader.readString();
        reader.readString();
        // Stored in currentLevel and used as the build money.
        currentLevel = reader.readInt(2);
        // maxEnergy holds the level's starting life total and energy counts down from it, which is why
        // the one-life warning checks maxEnergy.
        maxEnergy = reader.readInt(2);
        // Progress is reset unless the game is in free play.
        if (!GameState.freePlay) {
            Progress.resetState();
        }
        energy = maxEnergy;
        String towerFile = reader.readString();
        byte[] towerData;
        // A missing tower file leaves towerTypes as it was.
        if ((towerData = readResource("/" + towerFile)) != null) {
            ByteCursor towerReader = new ByteCursor(towerData);
            towerReader.readLittleEndian(4);
            towerReader.readByte();
            byte towerCount = towerReader.readByte();
            towerTypes = new BattleRecord[towerCount];
            for (int index = 0; index < towerCount; index++) {
                towerTypes[index] = new BattleRecord();
                towerTypes[index].readFrom(towerReader);
                towerTypes[index].init();
            }
        }
        String enemyFile = reader.readString();
        reader.readString();
        loadEnemyTypes(enemyFile);
        reader.readInt(2);
        String tilesetFile = reader.readString();
        try {
            tilesetImage = GraphicsUtil.loadImage(tilesetImage, "/" + tilesetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reader.readInt(2);
        int columns;
        tilesetColumns = columns = reader.readInt(2);
        // Tiles are square and as wide as a tileset column: a 192 px tileset with 8 columns gives
        // 24.
        tileSize = tilesetImage.getWidth() / columns;
        String mapFile = reader.readString();
        mapImagePath = "/" + mapFile;
        try {
            if (mapImage == null) {
                mapImage = GraphicsUtil.loadImage(mapImagePath);
            }
            // Maps whose file name starts with "sea" also get an animation named by the file name
            // minus its last four characters, so "sea1.png" uses "sea1".
            if (mapFile.startsWith("sea")) {
                seaAnimation = new FrameAnimation("/", mapFile.substring(0, mapFile.length() - 4), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reader.readInt(2);
        mapImageColumns = reader.readInt(2);
        rows = reader.readInt(2);
        cols = reader.readInt(2);
        reader.readInt(4);
        // rows is the row count and cols the column count, so tile index = row * cols + col.
        // With 12 rows and 10 columns, index 37 is row 3, column 7.
        tileIds = new short[rows * cols];
        overlayIds = new short[rows * cols];
        tileTypes = new byte[rows * cols];
        tileExtras = new byte[rows * cols];
        overlayTypes = new byte[rows * cols];
        tileSeen = new boolean[rows * cols];
        cells = new SpriteSnapshot[rows * cols];
        // The entry arrays are filled with -1 before the tile scan because paintField stops at the
        // first slot whose two values are both -1. This assumes exitRows and exitCols are at least as
        // long as entranceRows.
        for (int index = 0; index < entranceRows.length; index++) {
            entranceRows[index] = -1;
            entranceCols[index] = -1;
            exitRows[index] = -1;
            exitCols[index] = -1;
        }
        // The entrance and exit slot arrays hold five entries each.
        int entranceCount = 0;
        int exitCount = 0;
        int tileCount = reader.readInt(4);
        int portalIndex = 0;
        // Each tile record is seven bytes: base id (2), overlay id (2), type, flip code and
        // overlay transform.
        for (int tile = 0; tile < tileCount; tile++) {
            tileIds[tile] = (short) reader.readInt(2);
            overlayIds[tile] = (short) reader.readInt(2);
            tileTypes[tile] = reader.readByte();
            tileExtras[tile] = reader.readByte();
            overlayTypes[tile] = reader.readByte();
            tileSeen[tile] = true;
            if ((tileTypes[tile] & 0xff) == 4) {
                entranceRows[entranceCount] = tile / cols;
                entranceCols[entranceCount] = tile % cols;
                entranceCount++;
            }
            if ((tileTypes[tile] & 0xff) == 5) {
                // exitRows holds the row and exitCols the column of each type 5 tile.
                exitRows[exitCount] = tile / cols;
                exitCols[exitCount] = tile % cols;
                exitCount++;
            }
            if ((tileTypes[tile] & 0xff) == 11) {
                // Portals get consecutive indices in tile order: type 11 with kind 0 and type 12
                // with kind 1.
                Portal portal = new Portal(this, tile % cols, tile / cols, 0, portalIndex);
                portalLayer.addChild(portal);
                portalIndex++;
            }
            if ((tileTypes[tile] & 0xff) == 12) {
                Portal portal = new Portal(this, tile % cols, tile / cols, 1, portalIndex);
                portalLayer.addChild(portal);
                portalIndex++;
            }
        }
        byte waveCount = reader.readByte();
        waves = new Trigger[waveCount];
        for (int index = 0; index < waveCount; index++) {
            waves[index] = new Trigger(index);
            waves[index].read(reader);
        }
        // WaveManager.init runs only on a 240 px wide display.
        if (Platform.width == 240) {
            WaveManager.init(waves);
        }
        animStep = 0;
        spawnedCount = 0;
        if (bullets != null) {
            bullets.clear();
        }
        if (enemyLayer != null) {
            WaveManager.reset();
            enemyLayer.clear();
        }
        routes = new RouteData();
        routes.read(reader);
        // The cursor starts near the screen centre, snapped to tiles: with tileSize 24, 240 / 24 /
        // 2 * 24 = 120.
        turnCount = 240 / tileSize / 2 * tileSize;
        cursorRow = Config.screenHeight / tileSize / 2 * tileSize;
        // Task arrays are sized from Config.levelHints for stages below 20 outside free play;
        // otherwise they keep earlier values.
        if (difficulty < 20 && !GameState.freePlay) {
            tickShown = new boolean[Config.levelHints[difficulty].length];
            taskDone = new boolean[Config.levelHints[difficulty].length];
        }
        return true;
    }

    /**
     * Scrolls the view only to offsets of zero or below. It moves groundLayer and backgroundLayer
     * by old minus new, 24 for a change from 0 to -24, because sprite positions include the
     * scroll. It returns false and changes nothing when either offset is positive.
     */
    private boolean scrollTo(int newOffsetX, int newOffsetY) {
        if (newOffsetX <= 0 && newOffsetY <= 0) {
            groundLayer.moveBy(this.offsetX - newOffsetX, this.offsetY - newOffsetY);
            backgroundLayer.moveBy(this.offsetX - newOffsetX, this.offsetY - newOffsetY);
            this.offsetX = newOffsetX;
            this.offsetY = newOffsetY;
            return true;
        }
        return false;
    }

    /**
     * Shows text in an informational dialog (id -1) at the default dialog position.
     */
    private void showMessage(String text) {
        messenger.show(-1, text, 4, this, 176, 150);
    }
  
  /**
   * Switches screenState: it guards tutorial steps, releases the leaving state's images, loads the
   * new state's, and pauses or resumes the battle and countdown timers. It returns without
   * switching when a guard refuses, when entering 12 first submits the score, or when loading
   * fails.
   */
  public final void changeState(int newState) {
    // The pause menu opens only from states 1, 16, 13 and 10.
    if (newState == 4 && screenState != 16 && screenState != 1 && screenState != 13 && screenState != 10) {
      return;
    }

    boolean loadResult = false;
 
    if (newState == 1) {
      this.hasSaved = false;
    } else if (newState == 12 && !this.hasSaved) {
      this.hasSaved = true;
      GameEngine.getInstance().submitScore((screenState * 1000 * energy / maxEnergy) + (currentLevel * 100));
      GameEngine.getInstance().setCallback(new Callback(this));
      return;
    }
 
    if (this.difficulty == 0 && introStep < 7 && newState == 9) {
      return;// 防止破坏新手引导
    }
 
    // Tutorial refusals show a fixed message: at step 9, for the tower menu when the selection's
    // state is not 0 or for the build list; and for the build list while a placement is being
    // taught.
    if (this.difficulty == 0 && introStep == 9 && newState == 6
        && ((Sprite)selectedActor).state != 0) {
      this.showMessage("军人以服从命令为天职，按照命令去操作！");
      return;
    } else if (this.difficulty == 0 && introStep == 9 && newState == 9) {
      this.showMessage("军人以服从命令为天职，按照命令去操作！");
      return;
    } else if (this.difficulty == 0 && this.educationActive && this.active
        && newState == 9) {
      this.showMessage("军人以服从命令为天职，按照命令去操作！");
      return;
    }
 
    // Leaving state 1 while inactive stores the pause start time in battlePause. The resume branch
    // below turns it into a duration, so the two blocks must stay paired.
    if (!active && screenState == 1 && newState != 1) {
      Clock.update();
      this.battlePause = System.currentTimeMillis();
    }
    // The countdown is paused separately. countdownPause holds its pause start, and on resume the
    // pause length is added to pauseTime.
    if (screenState == 1 && newState != 1 && countdown.running) {
      Clock.update();
      this.countdownPause = System.currentTimeMillis();
    }
 
    // Drops the images of the state being left.
    switch (screenState) {
      case 2:
        this.portraitBl = null;
        this.portraitSj = null;
        this.portraitDj = null;
        this.portraitMj = null;
        this.portraitXm = null;
        break;
 
      case 3:
        if (this.barSheet != null) {
          this.barSheet = null;
        }
        break;
 
      case 6:
        if (this.barSheet != null) {
          this.barSheet = null;
        }
        this.popupImage = null;
        this.addMoneyImage = null;
        
        break;
      case 99:
        this.techArrowImage = null;
        this.techTabWordImage = null;
        this.descriptionBoardImage = null;
        this.attackSelectedImage = null;
        this.attackUnselectedImage = null;
        this.defendSelectedImage = null;
        this.defendUnselectedImage = null;
        this.selectRectImage = null;
        this.nodeBgImage = null;
        this.addMoneyImage = null;
 
        // Leaving the tech tree writes the twenty node flags back, one byte each, except for
        // custom levels. A node count other than 20 is reported, and nothing is written.
        if (!LevelMenuScreen.startLevelPending) {
          if (gameSession.techNodes.size != 20) {
            AppRuntime.getInstance().reportError(
                gameSession, "科技数和向量大小不匹配！");
            break;
          }
 
          byte[] flags = new byte[20];
 
          for (int i = 0; i < 20; i++) {
            flags[i] =
                (((StageData)gameSession.techNodes.get( i)).enabled) ? (byte) 1
                    : (byte) 0;
          }
 
          RecordStoreHelper.writeRecord("mapInforJunHun6", 9, flags);
        }
    }
 
    // On failure the state does not change, but the images above are already released.
    loadResult = loadStateImages(newState);
 
    // 暂停结束后，顺延各对象的计时
    if (!active && screenState != 1 && newState == 1) {
      if (this.battlePause != 0L) {
        Clock.update();
        this.battlePause =
            (System.currentTimeMillis() - this.battlePause);
      }
      int i;
      // Every tower gets the pause length. Enemies get it only while their motion is running, and
      // ticking enemies also skip battlePause / 250 ticks, 20 for a 5000 ms pause.
      for (i = 0; i < this.towerLayer.children.size; i++) {
        ((Actor) this.towerLayer.getChild( i))
            .addPauseTime(this.battlePause);
      }
 
      for (i = 0; i < this.enemyLayer.children.size; i++) {
        Enemy enemy;
        if ((enemy = (Enemy) this.enemyLayer.getChild( i)).motion.running) {
          enemy.addPauseTime(this.battlePause);
        }
        if (enemy.ticking) {
          enemy.tickCount =
              (int) (enemy.tickCount + this.battlePause / 250L);
        }
      }
 
      for (i = 0; i < this.bullets.children.size; i++) {
        Hazard projectile;
        (projectile = (Hazard) this.bullets.getChild(
            i)).addPauseTime( this.battlePause);
      }
    }
    if (screenState != 1 && newState == 1 && countdown.running) {
      if (this.countdownPause != 0L) {
        Clock.update();
        this.countdownPause =
            (System.currentTimeMillis() - this.countdownPause);
      }
      // Moving pauseTime forward keeps the pause out of drawCountdown's elapsed seconds.
      this.pauseTime += this.countdownPause;
    }
 
    if (loadResult) {
      if (newState == 4) {
        // The pause menu restarts its opening animation.
        this.menuState = 0;
      }
      if (newState == 12 || newState == 11) {
        if (newState == 12) {
          int rank = Progress.getRank();
          StringBuffer text;
          (text = new StringBuffer("荣誉值持有：")).append(Progress.getHonor())
              .append("#可授予军衔：").append(Config.rankNames[rank])
              .append("#下次晋升荣誉值界限：")
              .append(Config.rankThresholds[rank + 1] - Progress.getHonor());
 
          this.honorLines =
              GraphicsUtil.wrapText(text.toString(),
                  Config.font, new char[] {'#'}, 230);
          // loadedRank caches the rank whose image is loaded, so the image is reloaded only when
          // the rank changes. The path uses rank+1, so rank 2 loads /rank/03.png.
          if (rank != this.loadedRank) {
            try {
              this.loadedRank = rank;
              this.rankImage =
                  GraphicsUtil.loadImage(
                      null,
                      new StringBuffer().append("/rank/0").append(rank + 1)
                          .append(".png").toString());
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }
        }
        // Result panels restart their animation with the first entry highlighted.
        this.panelStage = 0;
        this.endMenuIndex = 0;
      }
      // With exitRequested false the battle resumes as state 16, which passes keys through the
      // tutorial filter first.
      if (!exitRequested && newState == 1) {
        this.screenState = 16;
        return;
      }
      this.screenState = newState;
    }
  }
  
  /**
   * Loads what the new state draws and returns true, or false if a load throws; states not listed
   * need nothing. It is synchronized, so two callers cannot run loads on this screen at the same
   * time.
   */
  private synchronized boolean loadStateImages(int state) {
    try {
      switch (state) {
      case 2:
        portraitBl = GraphicsUtil.loadImage(portraitBl,
            "/conversation/bl.png");
        portraitSj = GraphicsUtil.loadImage(portraitSj,
            "/conversation/sj.png");
        portraitDj = GraphicsUtil.loadImage(portraitDj,
            "/conversation/dj.png");
        portraitMj = GraphicsUtil.loadImage(portraitMj,
            "/conversation/mj.png");
        portraitXm = GraphicsUtil.loadImage(portraitXm,
            "/conversation/xm.png");
        break;
      
      case 3:
        if (barSheet == null) {
          barSheet = GraphicsUtil.loadImage(barSheet,
              "/tower_param.png");
        }
        break;
      
      // Entering the pause menu starts the 4000 ms timer that drawPauseMenu checks at tutorial
      // step 124.
      case 4:
      	Clock.update(); 
        loadStartTime = System.currentTimeMillis();
        break;
      
      case 6:
        addMoneyImage =
            GraphicsUtil.loadImage(addMoneyImage,
                "/add_money.png");// 加钱
        iconSheet =
            GraphicsUtil.loadImage(iconSheet,
                "/towerlevel.png");
        sellIcon = GraphicsUtil.loadImage( sellIcon,
            "/towersell.png");
        if (frameDrawer == null) {
          frameDrawer = new FrameAnimation("/",
              "UI", false);
        }
        if (barSheet == null) {
          barSheet = GraphicsUtil.loadImage(barSheet,
              "/tower_param.png");
        }
        break;
      
      case 11:
        loseImage = GraphicsUtil.loadImage(loseImage,
            "/result/lose.png");
        break;
      
      case 12:
        winImage = GraphicsUtil.loadImage(winImage,
            "/result/win.png");
        break;
      
      case 13:
        if (this.tactics != null
            && this.tactics.length != 0) {
          break;
        }
        return true;
        
      case 10:
        this.checkImage =
            GraphicsUtil.loadImage(this.checkImage,
                "/checkbox.png");
        break;
      
      case 14: // 通过
        this.passImage =
            GraphicsUtil.loadImage(this.passImage,
                "/result/tg.png");
        GraphicsUtil
            .wrapText(readTextResource("/result/tg.txt"),
                Config.font, 230);
        break;
      
      case 98:
        if (frameDrawer == null) {
          frameDrawer = new FrameAnimation("/",
              "UI", false);
        }
        if (arrowImage == null) {
          arrowImage = GraphicsUtil.loadImage(arrowImage,
              "/gift_bag.png");
        }
        // The shortcut list opens at its top and starts the timer that drawShortcuts checks at
        // tutorial step 127.
        shortcutSel = shortcutTop = 0;
        Clock.update();
        loadStartTime = System.currentTimeMillis();
        break;
      
      case 99: // 科技树
        this.descriptionBoardImage =
            GraphicsUtil.loadImage(this.descriptionBoardImage,
                "/techtree/descriptionboard.png");
        this.techArrowImage =
            GraphicsUtil.loadImage(this.techArrowImage,
                "/techtree/techarrow.png");
        this.techTabWordImage =
            GraphicsUtil.loadImage(this.techTabWordImage,
                "/techtree/techtabword.png");
        this.attackSelectedImage =
            GraphicsUtil.loadImage(this.attackSelectedImage,
                "/techtree/tech_attack_selected.png");
        this.attackUnselectedImage =
            GraphicsUtil.loadImage(
                this.attackUnselectedImage,
                "/techtree/tech_attack_unselected.png");
        this.defendSelectedImage =
            GraphicsUtil.loadImage(
                this.defendSelectedImage,
                "/techtree/tech_defend_selected.png");
        this.defendUnselectedImage =
            GraphicsUtil.loadImage(
                this.defendUnselectedImage,
                "/techtree/tech_defend_unselected.png");
        this.selectRectImage =
            GraphicsUtil.loadImage(this.selectRectImage,
                "/techtree/select_rect.png");
        this.nodeBgImage =
            GraphicsUtil.loadImage(this.nodeBgImage,
                "/techtree/nodebg.png");
        if (frameDrawer == null) {
          frameDrawer = new FrameAnimation("/",
              "UI", false);
        }
        addMoneyImage =
            GraphicsUtil.loadImage(addMoneyImage,
                "/add_money.png");
        break;
      }
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return false;
  }
  
  /**
   * Reads the resource byte by byte into a 10000-byte buffer and decodes it as UTF-8. A missing
   * resource, or one longer than the buffer, ends in the catch and returns an empty string.
   */
  private String readTextResource(String path) {
    DataInputStream dataStream;
    byte[] buffer;
    try {
      InputStream stream;
      buffer = new byte[10000];
      stream = this.getClass().getResourceAsStream(path);
      dataStream = new DataInputStream(stream);
      int counter;
      int pos = 0;
      for (; (counter = dataStream.read()) != -1; pos++) {
        buffer[pos] = (byte) counter;
      }
      String text = new String(buffer, 0, pos, "UTF-8");
      dataStream.close();
      return text;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return "";
  }
  
  /**
   * Battle keys: digits or arrows move the cursor and scroll near an edge; '5' or select starts
   * the battle and afterwards opens the tower panel or the build list; '0' uses the chosen tactic;
   * '#' and '*' cycle tactics; and the soft keys open the build list or the pause menu.
   */
  private void handleBattleKey(int keyCode) {
    switch (keyCode) {
    /** Key: '0' */
    case 48:
      // A tactic is used only in auto mode, and in the tutorial only once tacticKeysEnabled is set. Item
      // types 5, 6 and 7 need stock above zero; otherwise dialog 8 offers the shop.
      if (this.autoMode && (this.difficulty != 0 || this.tacticKeysEnabled)) {
        if ((tactics[this.selectedTactic].type == 7
            || tactics[this.selectedTactic].type == 5 || tactics[this.selectedTactic].type == 6)
            && Progress.getItemCount(tactics[this.selectedTactic].type) <= 0) {
          this.messenger.show(8, "道具不足，是否去商店购买？", 24, this, dialogX, dialogY);
        } else {
          this.tactics[this.selectedTactic].use();
        }
      }
      break;
 
    /** Key: '9' */
    case 57:
      break;
 
      /** Key: '5' */
    case 53:
    case -5:
      // The first press only starts the battle.
      if (!autoMode) { 
        autoMode = true;
      } else
      if (this.towerLayer.getSelected() != null) {
        this.selectedActor = (Actor) this.towerLayer
            .getSelected();
        this.changeState(6); // 塔的信息
      } else {
        this.changeState(9);
      }
      break;
    case 35: // '#'
      if (difficulty != 0 && this.tacticKeysEnabled) {
        if (tactics == null || this.tactics.length == 0) {
          break;
        }
        // Cycles forward and wraps to 0.
        if (this.selectedTactic < tactics.length - 1) {
          selectedTactic++;
          break;
        }
        selectedTactic = 0;
      }
      break;
 
    case 42: // '*'
      if (difficulty != 0 && this.tacticKeysEnabled) {
        if (tactics == null || this.tactics.length == 0) {
          break;
        }
        if (this.selectedTactic > 0) {
          selectedTactic--;
          break;
        }
        selectedTactic = tactics.length - 1;
      }
      break;
    // -7 opens the build list only once the battle has started.
    case -7:
      if (!autoMode) {
        break;
      }
      changeState(9);
      break;
    case -6:
      changeState(4);
      break;
      /** Key: '6' */
    case 54:
    case -4:
      ringRadius = 0;
      // Scrolls when the cursor is within two or three tiles of the right edge and the map
      // continues further right. With tileSize 24, 239 % 24 = 23 > 12, so the scroll zone starts
      // at 240 - 48 = 192.
      if (turnCount + offsetX >= 240 - tileSize
          * (((239 % tileSize) > (tileSize - (tileSize >> 1))) ? 2 : 3)
          && 240 - offsetX <= (cols - 1) * tileSize) {
        this.scrollTo(this.offsetX - tileSize, this.offsetY);
        // The second argument of updateWeather is 0 for horizontal shifts and 1 for vertical
        // ones.
        this.updateWeather(-tileSize, 0);
      }
      // The cursor stops on the last column; each move also selects the tower under the new
      // position, or none.
      if (turnCount < (cols - 1) * tileSize) {
        turnCount += tileSize;
        Actor sprite = this.findTowerAt(turnCount, this.cursorRow);
        this.towerLayer.setSelected(sprite);
        break;
      }
      break;
      /** Key: '4' */
    case 52:
    case -3:
      ringRadius = 0;
      // Scrolls back when the cursor is within about one tile of the left edge and the view is
      // shifted.
      if (turnCount + offsetX <= tileSize + ((239 % tileSize) > (tileSize - (tileSize >> 1)) ? 0: 1)
          && offsetX < 0
          ) {
        scrollTo(offsetX + tileSize,offsetY);
        updateWeather( tileSize, 0);
      }
      if (turnCount >= tileSize) {
        turnCount -= tileSize;
        Actor tower = findTowerAt(turnCount, cursorRow);
        towerLayer.setSelected(tower);
        break;
      }
      break;
      /** Key: '8' */
    case 56:
    case -2:
      ringRadius  =0;
      // The vertical moves use rows as the row count and Config.screenHeight as the edge,
      // with the same tile-margin rule.
      if ((cursorRow + offsetY) >= (Config.screenHeight - tileSize
          * (((239 % tileSize) > (tileSize - (tileSize >> 1))) ? 2 : 3))
          && Config.screenHeight - offsetY <= (rows - 1) * tileSize) {
        this.scrollTo(this.offsetX, this.offsetY - tileSize);
        this.updateWeather(-tileSize, 1);
      }
      if (cursorRow < (rows - 1) * tileSize) {
        cursorRow += tileSize;
        Actor sprite = this.findTowerAt(this.turnCount,this.cursorRow);
        this.towerLayer.setSelected(sprite);
        break;
      }
      break;
      /** Key: '2' */
    case 50:
    case -1:
      ringRadius = 0;
      if (this.cursorRow + this.offsetY <= tileSize + ((239 % tileSize) > (tileSize - (tileSize >> 1))? 0: 1)
          && this.offsetY < 0) {
        this.scrollTo(this.offsetX, this.offsetY + tileSize);
        this.updateWeather(tileSize, 1);
      }
      if (cursorRow >= tileSize) {
        cursorRow -= tileSize;
        Actor tower = this.findTowerAt(turnCount,this.cursorRow);
        this.towerLayer.setSelected(tower);
      }
      break;
    }
  }
  
  /**
   * Draws the wave queue at the top: a lookout image that animates when one of the next three
   * waves passes isSoldierReady, and up to four wave icons 19 px apart in a 52x17 window. Each
   * icon shows the wave's unit type, 4 when the types are mixed, using the boss image when the
   * wave passes isSoldierReady.
   */
  private void drawSoldierQueue(Graphics graphics) {
  	int[] housePos = {95,3};
    int[] frameSize = {208,0,69,18};
    int[] unitPos = {111,7};
    boolean hasUnit = false;
    int frames = 3;
    int frameWidth = this.queueBgImage.getWidth();
    int frameHeight = this.queueBgImage.getHeight() / frames;
    // animFrame steps 0, 1, 2 over six frames.
    int animFrame = (int) ((this.animTick % 6L) / 2L);
    for (int i = 0;
        i < (this.queueStart > this.waves.length - 3 ? this.waves.length
            - this.queueStart
            : 3); i++) {
      if (this.isSoldierReady(this.waves[this.queueStart
          + i])) {
        hasUnit = true;
        break;
      }
    }
    int viewY = hasUnit ? animFrame * frameHeight : 0;
    graphics.drawRegion(this.queueBgImage, 0, viewY,
        frameWidth, frameHeight, 0, housePos[0], housePos[1],
        20);

    graphics.setClip(unitPos[0] - 6,3, 52,17);
    // 图标队列向左滚动一格
    if (this.queueStart < animStep)
    {
      // The icons slide left 1 px per frame. After 19 frames, one icon width, queueStart catches
      // up with animStep and the offset is dropped; frame 5 of a slide draws every icon 5 px left.
      this.scrollStep++;
      unitPos[0] -= this.scrollStep;
      if (this.scrollStep == 19) {
        this.scrollStep = 0;
        this.queueStart = animStep;
        unitPos[0] += 19;
      }
    }
  	int iconCount = 4;
    // Fewer than four icons are shown near the end of the waves.
    if (this.queueStart > this.waves.length - 4) {
      iconCount = this.waves.length - this.queueStart;
    }

    for (int i = 0; i < iconCount; i++) {
      int unitType = -1;
      Trigger monsterSpawnAction = this.waves[this.queueStart
          + i];
      // A wave's type is the type of its units when all three slots agree, 4 when they differ, and
      // -1 when every slot is empty, which is reported as an error.
      for (int j = 0; j < 3; j++) {
        if (monsterSpawnAction.unitIds[j] != -1) {

          if (unitType == -1) 
          {
            unitType = enemyTypes[monsterSpawnAction.unitIds[j]].type;
          }
          else if (unitType != enemyTypes[monsterSpawnAction.unitIds[j]].type)
          {
            unitType = 4;
          }
        }
      }
      if (unitType < 0) {
        AppRuntime.getInstance().reportError(
            this,
            new StringBuffer().append("m_nSoldierTypeIndex ：")
                .append(this.queueStart).append("\nnI : ").append(i)
                .toString());
      }
      switch (unitType) {
        case 0:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.bossSoldierImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.manImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 1:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.bossTankImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.tankImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 2:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.bossPlaneImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.flyImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 3:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.bossBoatImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.boatImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;
        case 4:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.bossMixImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.mixImage, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;
      }
    }
    graphics.setClip(0, 0, 240, 320);
    // Tutorial step 2 flashes a red box around the queue.
    if (this.autoMode && this.difficulty == 0 && this.introStep == 2) {
      if (this.animTick % 6L > 3L) {
        graphics.setColor(16711680);
        graphics.drawRect(
            housePos[0] - 1, housePos[1], frameSize[2] + 2, frameSize[3]);
      }
    }
  }

  /**
   * True when any of the wave's params is 5000 or more; a null wave or missing or empty params
   * give false.
   */
  private boolean isSoldierReady(Trigger monsterSpawnAction) {
    if (monsterSpawnAction == null) {
      return false;
    }
    int[] params;
    if ((params = monsterSpawnAction.params) != null && params.length != 0) {
      for (int i = 0; i < params.length; i++) {
        if (params[i] >= 5000) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  /**
   * Draws the rank image and twinkles its stars. Ranks 1, 5 and 9 have one star, 2, 6 and 10 two,
   * 3, 7 and 11 three, and 4, 8 and 12 four, at fixed points; any other rank has none. Over a
   * 38-frame cycle a star is a cross of arm 1, 2, 1, then nothing at frames 6 and 7, then 1, 2, 4,
   * 2, 1 up to frame 14, and nothing from 15 to 37.
   */
  private void drawRankStars(Graphics graphics) {
    graphics.drawImage(this.rankImage, 2, 3, 20);
    int rank;
    Motion[] positions;
    rank = Progress.getRank();
    positions =
        rank == 1 ? new Motion[] {new Motion(24.0F, 11.0F)}
            : rank == 0 ? null
                : rank == 5 ? new Motion[] {new Motion(24.0F, 11.0F)}
                    : rank == 9 ? new Motion[] {new Motion(24.0F, 11.0F)}
                        : rank == 2 ? new Motion[] {new Motion(18.0F, 11.0F),
                            new Motion(32.0F, 11.0F)}
                            : rank == 6 ? new Motion[] {new Motion(18.0F, 11.0F),
                                new Motion(32.0F, 11.0F)}
                                : rank == 10 ? new Motion[] {new Motion(18.0F, 11.0F),
                                    new Motion(32.0F, 11.0F)}
                                    : rank == 3 ? new Motion[] {new Motion(14.0F, 11.0F),
                                        new Motion(25.0F, 11.0F),
                                        new Motion(36.0F, 11.0F)}
                                        : rank == 7 ? new Motion[] {
                                            new Motion(14.0F, 11.0F),
                                            new Motion(25.0F, 11.0F),
                                            new Motion(36.0F, 11.0F)}
                                            : rank == 11 ? new Motion[] {
                                                new Motion(14.0F, 11.0F),
                                                new Motion(25.0F, 11.0F),
                                                new Motion(36.0F, 11.0F)}
                                                : rank == 4 ? new Motion[] {
                                                    new Motion(10.0F, 11.0F),
                                                    new Motion(20.0F, 11.0F),
                                                    new Motion(30.0F, 11.0F),
                                                    new Motion(40.0F, 11.0F)}
                                                    : rank == 8 ? new Motion[] {
                                                        new Motion(10.0F, 11.0F),
                                                        new Motion(20.0F, 11.0F),
                                                        new Motion(30.0F, 11.0F),
                                                        new Motion(40.0F, 11.0F)}
                                                        : rank == 12 ? new Motion[] {
                                                            new Motion(10.0F, 11.0F),
                                                            new Motion(20.0F, 11.0F),
                                                            new Motion(30.0F, 11.0F),
                                                            new Motion(40.0F, 11.0F)}
                                                            : null;
    
    if (positions == null)
      return;
    for (int i = 0; i < positions.length; i++) {
      int x = (int) positions[i].x;
      int y = (int) positions[i].y;
      int color = 16777215;
      int frame;
      if ((frame = (int) (this.animTick % 38L)) < 2) {
        graphics.setColor(color);
        graphics
            .drawLine(x - 1, y, x + 1, y);
        graphics
            .drawLine(x, y - 1, x, y + 1);
      } else if (frame < 4) {
        graphics.setColor(color);
        graphics
            .drawLine(x - 2, y, x + 2, y);
        graphics
            .drawLine(x, y - 2, x, y + 2);
      } else if (frame < 6) {
        graphics.setColor(color);
        graphics
            .drawLine( x - 1, y, x + 1, y);
        graphics
            .drawLine( x, y - 1, x, y + 1);
      } else if (frame >= 8) {
        if (frame < 9) {
          graphics.setColor(color);
          graphics
              .drawLine(x - 1, y, x + 1, y);
          graphics
              .drawLine(x, y - 1, x, y + 1);
        } else if (frame < 10) {
          graphics.setColor(color);
          graphics
              .drawLine(x - 2, y, x + 2, y);
          graphics
              .drawLine(x, y - 2, x, y + 2);
        } else if (frame < 12) {
          graphics.setColor(color);
          graphics
              .drawLine(x - 4, y, x + 4, y);
          graphics
              .drawLine(x, y - 4, x, y + 4);
        } else if (frame < 14) {
          graphics.setColor(color);
          graphics
              .drawLine(x - 2, y, x + 2, y);
          graphics
              .drawLine(x, y - 2, x, y + 2);
        } else if (frame < 15) {
          graphics.setColor(color);
          graphics
              .drawLine(x - 1, y, x + 1, y);
          graphics
              .drawLine(x, y - 1, x, y + 1);
        }
      }
    }
  }
  
  /**
   * Draws a white cross whose arms reach size pixels from (x, y).
   */
  private static void drawCrosshair(Graphics graphics, int x, int y, int size) {
    graphics.setColor(16777215);
    graphics.drawLine(x - size, y, x + size, y);
    graphics.drawLine(x, y - size, x, y + size);
  }
  
  private void drawPanels(Graphics graphics, int leftFrame, int centerFrame, int rightFrame) {
    // The HUD sits fadeMaxHeight above the 320 px bottom. The three bar pieces are placed at x 3,
    // 120 and 237, and each frame index selects a 15 px row of menuWordImage.
    hudBar.drawFrame(graphics, 0, 0, 0, 320 - fadeMaxHeight);
    
    // Anchors 36, 40 and 33 attach the words by their bottom-left, bottom-right and bottom-centre;
    // frame 3, for example, is the strip starting at y 45.
    GraphicsUtil.drawRegion(graphics, 3, 320 - barHeight, menuWordImage,
        0, leftFrame * 15, 30, 15, 36);
    GraphicsUtil.drawRegion(graphics, 237, 320 - barHeight, menuWordImage,
        0, rightFrame * 15, 30, 15, 40);
    GraphicsUtil.drawRegion(graphics, 120, 320 - barHeight,
        menuWordImage, 0, centerFrame * 15, 30, 15, 33);
  }

    /**
     * Build list keys: left and right move the highlight and step activeUnitIndex through unlocked
     * types; select checks the tutorial's required type and the price, then enters placement
     * (state 5); -7 returns to the battle.
     */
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

                if (activeSlot > 0) {
                    activeSlot -= 1;
                } else {
                    activeSlot = 0;
                }

                // activeSlot is the clamped visible slot, while activeUnitIndex is advanced
                // separately through nextUnlockedTower, so the two can drift apart at the ends.
                activeUnitIndex = nextUnlockedTower(activeUnitIndex, -1);
                previewFrame = 0;
                return;

            case -4:
            case 54:
                animFrame2 = 0;
                // At most 5 slots are shown. With maxSlot 8, activeSlot stops at 4.
                int maxSlots = (maxSlot > 5) ? 5 : maxSlot;

                if (activeSlot < maxSlots - 1) {
                    activeSlot += 1;
                } else {
                    activeSlot = maxSlots - 1;
                }

                activeUnitIndex = nextUnlockedTower(activeUnitIndex, 1);
                previewFrame = 0;
                return;

            case -5:
            case 53:
                // The tutorial accepts only type 0 at step 7, type 1 at step 11, type 7 at step 70
                // and type 9 at step 130.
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
                // The price is the first entry of the UPGRADE_COST row. It is compared against
                // currentLevel, which acts as the money balance here.
                int price = unitData.targets[BattleRecord.UPGRADE_COST][0];

                // Entering placement clears the tower selection and checks the tile under the
                // cursor; without enough money, a dialog shows the price and the balance.
                if (currentLevel >= price) {
                    towerLayer.selectedIndex = -1;
                    changeState(5);
                    canBuild = canPlaceTower();
                } else {
                    messenger.show(-1, "\u60A8\u7684\u91D1\u94B1\u4E0D\u8DB3\u3002$\u8D2D\u4E70\u9632\u5FA1\u5854\u9700\u8981\u91D1\u94B1" + price + "\uFF0C\u4F60\u76EE\u524D\u62E5\u6709\u91D1\u94B1" + currentLevel,
                              4, this, 176, 150);
                }

                return;

            case 57:
                return;
        }
    }

    /**
     * Takes a screen position, removes the scroll and tests the tile under it for type 6; with
     * tileSize 24, cols 10 and zero offsets, x 50 and y 30 give index 12.
     */
    public final boolean isBlockedTile(int x, int y) {
        x -= offsetX;
        y -= offsetY;
        int index = ((y / tileSize) * cols) + x / tileSize;
        short tileId = (short) tileTypes[index];

        if ((tileId & 0xFF) == 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the tile under the cursor: type 0 takes any tower whose flagB is not MODE_HARD, type
     * 6 only towers with a non-zero flagB, and every other type none. An occupied tile is refused,
     * and findTowerAt updates selectedIndex when it finds the occupant.
     */
    private boolean canPlaceTower() {
        int attr = 0;
        short tileId = (short) tileTypes[((cursorRow / tileSize) * cols) + (turnCount / tileSize)];

        boolean allowed = true;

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
            if (null != findTowerAt(turnCount, cursorRow)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * True only in state 1 after the battle has started.
     */
    public final boolean isBattleRunning() {
        if (this.autoMode) {
            if (screenState == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Routes a key to the handler for screenState after two filters: keys are dropped while a fade
     * runs, and an open messenger dialog gets each key first and may consume it.
     */
    public final void handleKey(int keyCode) {
        if (fading) {
            return;
        }

        if (messenger.handleKey(keyCode) == true) {
            return;
        }

        switch (screenState) {
            case 1:
                handleBattleKey(keyCode);
                break;

            case 3:
                handleBuildKey(keyCode);
                break;

            case 4:
                if (active && difficulty == 0 && introStep == 124) {
                    return;
                }

                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // The highlighted row plus menuRow picks an option id. Ids 7 and 8 open
                        // confirmations that handleDialogAnswer handles as dialogs 4 and 3.
                        switch (menuGridIndices[this.menuRow + this.menuIndex]) {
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
                                // Custom levels show a notice instead of the mission panel.
                                if (LevelMenuScreen.startLevelPending) {
                                    messenger.show(-1, "挑战此关卡！", 4, this, dialogX, dialogY);
                                } else {
                                    scrollOffset = 0;
                                    selectTarget(-1);
                                }
                                break;

                            case 4:
                                changeState(13);
                                break;

                            case 5:
                                // Toggles SoundManager between enabled and disabled.
                                if (SoundManager.getInstance().enabled) {
                                    SoundManager.getInstance().disable();
                                } else {
                                    SoundManager.getInstance().enable();
                                }
                                break;

                            case 6:
                                // The long help text is shown in a dialog; dialogResult is cleared
                                // first.
                                Messenger.dialogResult = 0;
                                messenger.show("\u672c\u6e38\u620f\u5177\u6709\u4e92\u52a8\u529f\u80fd\uff0c\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf\uff0c\u6d41\u91cf\u8d44\u8d39\u6309\u4e2d\u56fd\u79fb\u52a8\u6d41\u91cf\u8d44\u8d39\u6807\u51c6\u6536\u53d6\u3002$\u6e38\u620f\u4e2d\uff0c\u4f60\u5c06\u4ee3\u8868\u76df\u519b\u5728\u5317\u975e\u5bf9\u6297\u6cd5\u897f\u65af\uff0c\u5171\u4e5d\u5927\u6218\u5f79\uff0c\u53d6\u5f97\u963f\u62c9\u66fc\u6218\u5f79\u7684\u6700\u7ec8\u80dc\u5229\u3002$\u4e00\u3001\u6280\u5de7\u63d0\u793a\uff1a$\u30101\u3011\u6e38\u620f\u56de\u5b57\u5f62\u7684\u9053\u8def\u4f0f\u51fb\u654c\u4eba\u6210\u6548\u5927\u3002$\u30102\u3011\u4f4e\u7ea7\u522b\u7684\u5854\u6570\u76ee\u8d8a\u591a\uff0c\u5bf9\u4ed8\u5c0f\u5175\u8d8a\u6709\u6548\u3002$\u30103\u3011\u654c\u4eba\u9996\u9886\u8981\u7528\u9ad8\u7ea7\u522b\u7684\u5854\u5bf9\u6297\u8f83\u6709\u6548\u3002$\u30104\u3011\u901a\u8fc7\u6307\u5b9a\u5173\u5361\u53ef\u5f00\u542f\u5404\u79cd\u9632\u5fa1\u5854\u3002$\u30105\u3011\u901a\u8fc7\u6307\u5b9a\u5173\u5361\u53ef\u5f00\u542f\u6218\u672f\uff0c\u6218\u672f\u6709\u51b7\u5374\u65f6\u95f4\uff0c\u8981\u6d3b\u7528\u3002$\u30106\u3011\u901a\u8fc7\u5173\u5361\u53ef\u83b7\u5f97\u79d1\u6280\u70b9\uff0c\u79d1\u6280\u70b9\u53ef\u6fc0\u6d3b\u79d1\u6280\u6811\u7684\u79d1\u6280\uff0c\u79d1\u6280\u5206\u4e3a\u8fdb\u653b\u8fdb\u548c\u9632\u5b882\u4e2a\u5206\u652f\u3002$\u30107\u3011\u901a\u8fc7\u5173\u5361\u53ef\u83b7\u5f97\u8363\u8a89\u503c\uff0c\u8363\u8a89\u503c\u8d8a\u9ad8\uff0c\u73a9\u5bb6\u519b\u8854\u8d8a\u9ad8\u3002$\u30108\u3011\u79d1\u6280\u6811\u53ef\u4ee5\u91cd\u7f6e\uff0c\u91cd\u7f6e\u4e00\u6b21\u6d88\u8017\u8363\u8a89\u503c200\uff0c\u73a9\u5bb6\u6d88\u8017\u8363\u8a89\u503c\uff0c\u4f1a\u5bfc\u81f4\u519b\u8854\u964d\u4f4e\u3002$\u4e8c\u3001\u64cd\u4f5c\u8bf4\u660e\uff1a$\u3010\u65b9\u5411\u952e\u3011\u79fb\u52a8\u5149\u6807/\u9009\u9879\u3002$\u3010\u5de6\u8f6f\u952e\u3011\u5bf9\u5e94\u5f53\u524d\u754c\u9762\u5de6\u4fa7\u529f\u80fd\u3002$\u3010\u53f3\u8f6f\u952e\u3011\u5bf9\u5e94\u5f53\u524d\u754c\u9762\u53f3\u4fa7\u529f\u80fd\u3002$\u3010\u786e\u5b9a\u952e\u3011\u786e\u5b9a/\u5efa\u9020/\u5347\u7ea7\u3002$\u3010*\u952e\u3011\u6e38\u620f\u754c\u9762\u4e2d\uff0c\u4e0b\u65b9\u529f\u80fd\u6761\u6218\u672f\u9009\u5355\u5411\u5de6\u5207\u6362\u3002$\u3010#\u952e\u3011\u6e38\u620f\u754c\u9762\u4e2d\uff0c\u4e0b\u65b9\u529f\u80fd\u6761\u6218\u672f\u9009\u5355\u5411\u53f3\u5207\u6362\u3002$\u30100\u952e\u3011\u4f7f\u7528\u5f53\u524d\u6218\u672f\u3002\u6ce8\uff1a\u6218\u672f\u6709\u51b7\u5374\u65f6\u95f4\u3002$\u30102/4/6/8\u952e\u3011\u540c\u65b9\u5411\u952e\uff0c\u79fb\u52a8\u5149\u6807/\u9009\u9879",
                                         4, this);
                                break;

                            case 7:
                                messenger.show(4,
                                             "\u60A8\u786E\u5B9A\u8981\u91CD\u65B0\u5F00\u59CB\u6E38\u620F\u5417\uFF1F",
                                             24, this, dialogX,
                                             dialogY);
                                break;

                            case 8:
                                messenger.show(3,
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
                        menuIndex++;

                        // With seven ids and seven rows, menuGridIndices.length - 6 - 1 is 0, so
                        // moving past the last row wraps to the top, and moving above the first
                        // wraps to the last.
                        if (menuIndex > 6) {
                            menuRow++;
                            menuIndex = 6;

                            if (menuRow > (menuGridIndices.length - 6 - 1)) {
                                menuRow = 0;
                                menuIndex = 0;
                            }
                        }

                        break;

                    case -1:
                    case 50:
                        cursorDirection = -3;
                        menuIndex -= 1;

                        if (menuIndex < 0) {
                            menuIndex = 0;
                            menuRow -= 1;

                            if (menuRow < 0) {
                                menuRow = (menuGridIndices.length - 6 - 1);
                                menuIndex = 6;
                            }
                        }

                        break;
                }

                break;

            case 5:
                handlePlacementKey(keyCode);
                break;

            case 6:
                handleTowerMenuKey(keyCode);
                break;

            case 98:
                handleShortcutKey(keyCode);
                break;

            case 99:
                switch (keyCode) {
                    case -5:
                    case 53:
                        // Buying a node needs a point, and its prerequisites bought, while it is
                        // not yet enabled; confirm dialog 7 makes the purchase.
                        if (gameSession.getSelectedNode() != null) {
                            if ((Progress.getPoints() == 0) && !gameSession.getSelectedNode().enabled) {
                                messenger.show(0, "点数不足", 4, this, dialogX, dialogY);
                                return;
                            }

                            if (!gameSession.getSelectedNode().enabled && !gameSession.prerequisitesBought(
                                    gameSession.getSelectedNode())) {
                                messenger.show(0, "需要前置科技", 4, this, dialogX, dialogY);
                                return;
                            }

                            if ((Progress.getPoints() > 0) && !gameSession.getSelectedNode().enabled && gameSession
                                    .prerequisitesBought(gameSession.getSelectedNode())) {
                                messenger.show(7,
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

                        for (int index = 0; index < gameSession.techNodes.count; index++) {
                            if (((StageData) gameSession.techNodes.get(index)).enabled) {
                                allDisabled = false;
                                break;
                            }
                        }

                        if (allDisabled) {
                            messenger.show(99, "科技树无需重置", 4, this, dialogX, dialogY);
                            return;
                        } else {
                            // Resetting costs 200; confirm dialog 6 is handled by
                            // handleDialogAnswer, which performs the reset.
                            int honor = Progress.getRenown();

                            if (honor < 200) {
                                messenger.show(99, "重置科技树需要200荣誉，目前荣誉不足", 4, this, dialogX, dialogY);
                                return;
                            } else {
                                messenger.show(6, "重置科技树需要消耗200荣誉", 24, this, dialogX, dialogY);
                            }
                        }

                        break;

                    case -3:
                    case 52:
                        if (gameSession.getSelectedNode() != null) {
                            gameSession.shift(-1);
                            return;
                        } else {
                            // With no stage selected, left and right toggle techTab between 0
                            // and 1.
                            techTab = techTab == 0 ? 1 : 0;
                            return;
                        }

                    case -1:
                    case 50:
                        if (gameSession.getSelectedNode() != null) {
                            // A stage with null prerequisites is only marked unselected by this key and does
                            // not scroll.
                            if (gameSession.getSelectedNode().prerequisites == null) {
                                gameSession.getSelectedNode().selected = false;
                                return;
                            }

                            gameSession.scroll(-1);
                            return;
                        }

                        break;

                    case -2:
                    case 56:
                        if (gameSession.getSelectedNode() != null) {
                            gameSession.scroll(1);
                            return;
                        } else {
                            // With no stage selected, this marks as selected every stage whose
                            // tab equals techTab (0 or 1) and whose prerequisites is null.
                            for (int i = 0; i < gameSession.techNodes.count; i++) {
                                if ((((StageData) (gameSession.techNodes.get(i))).tab == techTab) && (((StageData) (gameSession.techNodes.get(i))).prerequisites == null)) {
                                    ((StageData) (gameSession.techNodes.get(i))).selected = true;
                                }
                            }

                            return;
                        }

                    case -4:
                    case 54:
                        if (gameSession.getSelectedNode() == null) {
                            techTab = techTab == 0 ? 1 : 0;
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
                        // scrollDirection is only set while it is 0, so a queued move is never
                        // overwritten. Moving back needs a negative scrollOffset, and moving
                        // forward is blocked on defeat.
                        if (this.scrollDirection == 0) {
                            if (this.scrollOffset < 0) {
                                this.scrollDirection = 1;
                                break;
                            }
                        }

                        break;

                    case -4:
                    case -2:
                    case 56:
                        if (this.scrollDirection == 0) {
                            if (this.defeat) {
                                break;
                            }

                            this.scrollDirection = -1;
                        }

                        break;

                    case -7:
                        this.scrollOffset = 0;

                        if (this.levelCleared) {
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
                        // SoundManager is stopped before any choice is acted on, including the
                        // confirmation dialog.
                        SoundManager.getInstance().stop();

                        switch (endMenuIndex) {
                            case 0: // restart
                                // Switches to screen 5, the id getSceneId reports for this screen,
                                // which restarts the stage.
                                canvas.switchScreen(1, 5, 0);
                                return;

                            case 1: // back to menu
                                messenger.show(3,
                                             "\u60A8\u786E\u5B9A\u8981\u8FD4\u56DE\u4E3B\u83DC\u5355\u5417\uFF1F",
                                             24, this, dialogX, dialogY);
                                break;
                        }

                        break;

                    case -2:
                        if (endMenuIndex < (retryLabels.length - 1)) {
                            endMenuIndex++;
                        }

                        break;

                    case -1:
                        if (endMenuIndex > 0) {
                            endMenuIndex--;
                        }

                        break;
                }

                break;

            case 12:
                handleVictoryMenuKey(keyCode);
                break;

            case 13:
                handleTacticListKey(keyCode);
                break;

            case 15:
                ConversationBox.getInstance().onKey(keyCode);
                break;

            case 16:
                // In the tutorial's tactic steps only the requested digit works: '1' at 114 fires
                // tactic 5, '3' at 117 tactic 6, '7' at 120 tactic 7, and '9' at 126 opens the
                // shortcut list. Each accepted key advances introStep, and any other key shows a
                // refusal.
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

                handleBattleKey(keyCode);

                // handleBattleKey may set exitRequested, which returns the screen to state 1.
                if (exitRequested) {
                    changeState(1);
                }

                return;
        }
    }

    /**
     * Victory menu keys: up and down move among the three entries, and select stops the music and
     * acts on endMenuIndex.
     */
    private void handleVictoryMenuKey(int keyCode) {
        // While finalVictory is set, only -5 is handled, and it leaves straight to screen 4.
        if (finalVictory) {
            if (keyCode == -5) {
                SoundManager.getInstance().stop();
                canvas.switchScreen(1, 4, 1);
            }

            return;
        }

        switch (keyCode) {
            case -1:
            case 50:
                if (endMenuIndex > 0) {
                    endMenuIndex -= 1;
                }

                break;

            case -2:
            case 56:
                if (endMenuIndex < (endLabels.length - 1)) {
                    endMenuIndex += 1;
                }

                break;

            case -5:
            case 53:
                SoundManager.getInstance().stop();

                switch (endMenuIndex) {
                    case 0: // next campaign
                        // A custom level returns to the level menu in its state 7. Otherwise a new
                        // battle screen is created with its difficulty raised by one (3 becomes
                        // 4), and story screen 8 is shown for that chapter.
                        if (LevelMenuScreen.startLevelPending) {
                            canvas.switchScreen(1, 4, 0);
                            ((LevelMenuScreen) canvas.getCurrentScreen()).changeState(7);
                        } else {
                            BattleScreen screen =
                                (BattleScreen) screens.createScreen(5);
                            int chapter = screen.difficulty += 1;
                            StoryScreen.setChapter(chapter, 5);
                            canvas.switchScreen(1,
                                           8, 0);
                        }

                        // The menu music starts looping after the switch.
                        SoundManager.getInstance().play("bg", -1);

                        if (SoundManager.getInstance().enabled) {
                            SoundManager.getInstance().resume();
                        }

                        break;

                    case 1: // restart
                        canvas.switchScreen(1, 5, 0);
                        break;

                    case 2: // back to menu
                        messenger.show(3,
                                     "\u60A8\u786E\u5B9A\u8981\u8FD4\u56DE\u4E3B\u83DC\u5355\u5417\uFF1F",
                                     24, this, dialogX, dialogY);
                        break;
                }

                // The counted-up honor figures restart at 0 for the next panel.
                nextRankDisplay = honorDisplay = 0;
                break;
        }
    }

    private void handleTacticListKey(int keyCode) {
        switch (keyCode) {
            case -1:
                if (selectedTactic > 0) {
                    selectedTactic -= 1;
                }

                break;

            case -2:
                // Keeps selectedTactic + 3 a valid index into tactics. With 8 tactics, selectedTactic
                // stays in 0..4. With fewer than 4 tactics, it never increases.
                if (selectedTactic < (tactics.length - 4)) {
                    selectedTactic += 1;
                }

                break;

            case -5:
                break;

            // -7 goes back to the pause menu.
            case -7:
                changeState(4);
                break;
        }
    }

    // ──── Tactic card list drawing ────────────────────────────────────

    private void drawTacticList(Graphics g) {
        g.setColor(3677738);
        g.fillRect(10, 30, 220, 260);
        // Border shadow
        g.setColor(24, 23, 23);
        g.fillRect(12, 32, 216, 2);
        g.setColor(102, 96, 97);
        g.fillRect(12, 34, 216, 2);
        // Inner panel
        g.setColor(54, 54, 54);
        g.fillRect(12, 38, 216, 244);
        // Border bottom
        g.setColor(24, 23, 23);
        g.fillRect(12, 286, 216, 2);
        g.setColor(102, 96, 97);
        g.fillRect(12, 284, 216, 2);
        // Back button
        g.setColor(16776960);
        g.drawString("\u8fd4\u56de", 228, 286, 40);

        if (tactics == null || tactics.length == 0) {
            g.setColor(16777215);
            g.drawString("\u76ee\u524d\u65e0\u53ef\u7528\u6218\u672f", 120, 70, 17);
        } else {
            // selectedTactic selects the shown tactic and must stay below tactics.length.
            tactics[selectedTactic].drawAt(g, 50, 40);
            g.setColor(16777215);
            g.drawString(tactics[selectedTactic].name, 120, 40, 17);
            g.fillRect(10, 51 + FontSet.lineHeight, 220, 1);
            tactics[selectedTactic].drawIn(g, 12, 70, 216, 220);
        }
    }

    // ──── Main update / game loop ──────────────────────────────────────

    public final void update() {
        try {
            if (firstUpdateTime == 0L) { Clock.update(); firstUpdateTime = System.currentTimeMillis(); }
            Clock.update();
            // 1300 ms after the first update, gameTick is 5.
            gameTick = (int)(System.currentTimeMillis() - firstUpdateTime) / 250;
            EffectManager.getInstance().add(this);

            // Logic stepped every 250 ms
            if (gameTick != lastTick) {
                switch (screenState) {
                case 1:
                    for (int i = 0; i < towerLayer.children.count; i++) {
                        Actor actor = (Actor) towerLayer.getChild(i);
                        actor.advance(actor.animSteps);
                    }
                    for (int i = 0; i < enemyLayer.children.count; i++) {
                        Enemy e = (Enemy) enemyLayer.getChild(i);
                        if (e.status.active) e.step(e.status);
                    }
                    advanceWave();
                    // After a wave starts, waveStartTicks counts down from -1 once per tick. It reaches
                    // -33 and goes back to 0 after 32 ticks, about 8 seconds.
                    if (waveStartTicks < 0) waveStartTicks--;
                    if (waveStartTicks < -32) waveStartTicks = 0;
                    break;
                case 3:
                    int h = towerAnchors[activeUnitIndex].length;
                    // battlePause cycles from 0 to length-2 of the active route. A route needs at
                    // least two entries; with one, the modulo divides by zero and the catch below
                    // skips the rest of the frame.
                    battlePause = gameTick % (h - 1);
                    break;
                }
                lastTick = gameTick;
                // gameTick % 4 == 0 passes once a second, because this block runs once per new
                // tick.
                if (gameTick % 4 == 0) {
                    secondCount++;
                    switch (screenState) {
                    case 1:
                    case 16:
                        if (autoMode) {
                            for (int i = 0; i < towerLayer.children.count; i++) {
                                Actor actor = (Actor) towerLayer.getChild(i);
                                if (actor.fired) actor.reset();
                            }
                            for (int i = 0; i < enemyLayer.children.count; i++) {
                                Enemy e = (Enemy) enemyLayer.getChild(i);
                                if (e.dirty) e.refreshStatus(e.pendingStatus, null);
                            }
                            for (int j = 0; j < tactics.length; j++)
                                tactics[j].update();
                        }
                        break;
                    }
                    if (difficulty == 0) {
                        // Tutorial steps 115, 118 and 121 wait for tactics 5, 6 and 7 to report
                        // zero seconds left, then move to the next step and return to state 1.
                        if (introStep == 115 && tactics[5].getRemainingSeconds() == 0) {
                            introStep++; exitRequested = true; changeState(1);
                        }
                        if (introStep == 118 && tactics[6].getRemainingSeconds() == 0) {
                            introStep++; exitRequested = true; changeState(1);
                        }
                        if (introStep == 121 && tactics[7].getRemainingSeconds() == 0) {
                            introStep++; exitRequested = true; changeState(1);
                        }
                    }
                }
            }

            // State-specific per-frame logic
            animTick++;
            switch (screenState) {
            case 1:
                if (!autoMode) break;
                // ---- dying enemies and enemies reaching the goal ----
                if (energy > 0) {
                    for (int i = 0; i < enemyLayer.children.count; i++) {
                        Enemy e = (Enemy) enemyLayer.getChild(i);
                        // A cooling enemy lingers 15 frames before removal. On its first frame it
                        // launches a gold shot from just above it toward goldTarget, reusing an
                        // inactive shot when one exists.
                        if (e.cooling) {
                            if (e.timer >= 15) {
                                e.owner.aliveCount--;
                                enemyLayer.removeObject(e);
                                e.dispose();
                                // Keeps the index on the enemy that moved into the removed slot.
                                i--;
                            } else {
                                if (e.timer++ == 0) {
                                    int ax = e.position.x;
                                    int ay = e.position.y - 5;
                                    Shot s = null;
                                    // reuse an inactive shot if there is one
                                    for (int j = 0; j < goldShots.count; j++) {
                                        Shot cur = (Shot) goldShots.get(j);
                                        if (!cur.active) { s = cur; break; }
                                    }
                                    if (s == null) {
                                        s = new Shot(new Motion(ax, ay), goldTarget, goldImage, goldSpeed);
                                        goldShots.add(s);
                                    } else {
                                        s.position = new Motion(ax, ay);
                                        s.velocity.setAngle(Trig.angleBetween(s.position, s.target));
                                        s.setActive(true);
                                    }
                                }
                            }
                        } else {
                            // move returns true when the enemy has reached an exit. Lives then
                            // drop by the owner's stat 4 for its level, floored at 0, and reaching
                            // 0 switches to the defeat panel and stops the loop.
                            boolean hit = e.move(tileTypes, cols, rows, exitCols, exitRows);
                            if (hit) {
                                e.owner.aliveCount--;
                                if (energy >= e.owner.stat(e.level, 4)) {
                                    energy -= e.owner.stat(e.level, 4);
                                } else {
                                    energy = 0;
                                }
                                enemyLayer.removeObject(e);
                                e.dispose();
                                i--;
                                if (energy <= 0) {
                                    changeState(11);
                                    break;
                                }
                            }
                        }
                    }
                }
                // ---- actors ----
                for (int i = 0; i < towerLayer.children.count; i++)
                    ((Actor) towerLayer.getChild(i)).update();
                // ---- missiles ----
                int index = 0;
                // Finished missiles are removed and the index stepped back, so the next missile is
                // not skipped.
                while (index < bullets.children.count) {
                    Sprite s = bullets.getChild(index);
                    if (s == null) break;
                    if (((Missile) s).finished) {
                        bullets.removeObject(s);
                        index--;
                    } else {
                        ((Missile) s).update();
                    }
                    index++;
                }
                // ---- enemies ----
                for (int i = 0; i < enemyLayer.children.count; i++) {
                    Enemy e = (Enemy) enemyLayer.getChild(i);
                    if (e.status.active && !e.paused)
                        e.moveStep();
                }
                // ---- hazards ----
                for (int k = 0; k < hazardLayer.children.count; k++) {
                    Hazard hazard = (Hazard) hazardLayer.getChild(k);
                    // A hazard fires once lastTime + interval has passed, and its timer restarts
                    // from now.
                    long nextFire = hazard.lastTime + hazard.interval;
                    Clock.update();
                    boolean ready;
                    if (nextFire <= System.currentTimeMillis()) {
                        Clock.update();
                        hazard.lastTime = System.currentTimeMillis();
                        ready = true;
                    } else {
                        ready = false;
                    }
                    if (ready) {
                        hazard.fire((Enemy) null);
                        DisplayGroup targets = hazard.targets;
                        // Targets over the limit are removed at random; damage then goes to at
                        // most limit of the rest, and a new limit is drawn between minTargets and
                        // maxTargets.
                        int over = targets.children.count - hazard.limit;
                        // drop random targets until at most limit remain
                        for (int j = 0; j < over; j++)
                            targets.removeObject(targets.getChild(
                                MathUtil.nextInt(0, targets.children.count)));
                        int applied = 0;
                        for (int j = 0; j < hazard.targets.children.count; j++) {
                            ((Enemy) hazard.targets.getChild(j)).hit(hazard.damage);
                            applied++;
                            if (applied >= hazard.limit) break;
                        }
                        if (applied != 0) hazard.triggered = true;
                        hazard.limit = MathUtil.nextInt(hazard.minTargets, hazard.maxTargets);
                    }
                }
                break;
            case 4:
                // The pause menu's opening animation climbs to 5 and holds.
                if (menuState < 5) menuState++; else menuState = 5;
                break;
            case 9:
                updateLoading();
                break;
            case 11:
                // panelStage climbs by one per frame and then holds at 15.
                if (panelStage < 15) panelStage++; else panelStage = 15;
                break;
            case 12:
                if (panelStage < 15) panelStage++; else panelStage = 15;
                break;
            }
            // ---- shared animation counters ----
            flashPhase++;
            frameCounter++;
            blinkPhase++;
            animPhase++;
            // The counters wrap: flashPhase at 0 to 11, blinkPhase at 0 to 7 and animPhase at 0 to
            // 15, which drawTileLayer turns into water frames 0 to 1, 0 to 1 and 0 to 2.
            if (flashPhase > 11) flashPhase = 0;
            if (blinkPhase > 7) blinkPhase = 0;
            if (animPhase > 15) animPhase = 0;
        } catch (Exception e1) { e1.printStackTrace(); }
    }

    // ──── Wave advancement logic ───────────────────────────────────────

    private void advanceWave() {
        if (!autoMode) return;
        // ──── All waves spawned and the field is clear: level finished ────
        if (enemyLayer.children.count == 0 && animStep >= waves.length) {
            levelCleared = true;
            if (difficulty == 8) finalVictory = true;
            // Rewards are granted first. The mission panel (-99) follows unless the last task is
            // done, in which case the victory panel opens directly.
            applyLevelSetup();
            // check all option flags
            boolean allFalse = true;
            for (int i = 0; i < taskDone.length; i++)
                if (taskDone[i]) { allFalse = false; break; }
            if (allFalse) { selectTarget(-99); return; }
            if (!taskDone[taskDone.length - 1]) { selectTarget(-99); return; }
            changeState(12);
            return;
        }

        // ──── Intro dialogue system ────
        if (introStep <= 5 && difficulty == 0 && animStep == 0) {
            // The tutorial's opening dialogs play in order before any wave starts, one line per
            // call.
            if (introStep == 0) active = true;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15);
            dialogIndex++;
            return;
        }

        // ──── Per-level wave advancement ────
        waveCheck:
        if (spawnedCount >= waveSize && animStep <= waves.length - 1) {
            if (countdown.active || enemyLayer.size() != 0) {
                if (countdown.active) {
                    if (enemyLayer.size() == 0 && animStep == waves.length - 1) {
                        // last wave cleared: advance at once
                    } else if (animStep < waves.length - 1) {
                        // The delay counts from lastSpawnTime. For example, a time of 10000 and a
                        // delay of 3000 lets the next wave start on the first tick after 13000.
                        long fireTime = lastSpawnTime
                            + ((DelayPacket) countdown.activeFrames[countdown.frameCount]).delay;
                        Clock.update();
                        if (fireTime >= Clock.now()) break waveCheck;
                    } else break waveCheck;
                } else break waveCheck;
            }
            // A wave set to clear the field without a countdown also wipes enemies, missiles and
            // enemy targets.
            if (!countdown.active && countdown.clearBetweenWaves) {
                Enemy.clearTargets();
                enemyLayer.clear();
                Missile.resetAll();
                bullets.clear();
            }
            EffectManager.getInstance().add(this);
            // Wave 0 only moves on once firstPassDone is set. That happens further down on the first pass,
            // so wave 1 starts on a later call at the earliest.
            if (animStep == 0) {
                if (firstPassDone) {
                    waveStartTicks = -1;
                    waveSize = waves[++animStep].enemyCount;
                    spawnedCount = 0;
                    currentLevel = MathUtil.clamp(currentLevel, 5);
                }
            } else {
                // Moving past the final wave marks tasks done and shows the mission panel: tasks 0
                // to 2, all listed, in the tutorial, and task 0 elsewhere.
                if (animStep >= waves.length - 1) {
                    if (difficulty == 0) {
                        taskDone[0] = true; taskDone[1] = true; taskDone[2] = true;
                        selectTarget(-1);
                    } else {
                        taskDone[0] = true;
                        selectTarget(0);
                    }
                }
                animStep++;
                // Past the last wave nothing more spawns, and the next call with an empty field
                // ends the stage.
                if (animStep > waves.length - 1) return;
                waveStartTicks = -1;
                waveSize = waves[animStep].enemyCount;
                spawnedCount = 0;
                currentLevel = MathUtil.clamp(currentLevel, 5);
            }
            if (difficulty != 0 || animStep != 11) {
                // In the tutorial, the starts of waves 1 and 2 show tasks 2 and 0.
                if (difficulty == 0 && animStep == 1) { selectTarget(2); return; }
                if (difficulty == 0 && animStep == 2) { selectTarget(0); return; }
            }
            // check for boss warning events
            for (int i = 0; i < countdown.entryCount; i++) {
                Packet evt;
                if (((evt = countdown.activeFrames[i]).kind == 0)
                    && ((EventPacket) evt).step == animStep) {
                    bossWarning = true;
                    ConversationBox.getInstance().setText(evt.message);
                    changeState(15);
                    return;
                }
            }
        }

        // ──── Initial boss warning ────
        if (hintCount == 0 && animStep == 0 && difficulty != 0) {
            for (int i = 0; i < countdown.entryCount; i++) {
                Packet evt;
                if (((evt = countdown.activeFrames[i]).kind == 0)
                    && ((EventPacket) evt).step == animStep) {
                    bossWarning = true;
                    ConversationBox.getInstance().setText(evt.message);
                    changeState(15);
                    hintCount++;
                    return;
                }
            }
        }

        // ──── Tutorial dialogue branches (intro hand-holding) ────
        firstPassDone = true;
        // Most tutorial branches below show the next dialog line at their step and return before
        // spawning, so no enemy appears on that tick.
        if (introStep == 6 && difficulty == 0 && spawnedCount > 1 && animStep == 0) {
            exitRequested = false; educationActive = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 8 && difficulty == 0) {
            exitRequested = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 10 && difficulty == 0 && spawnedCount == 0 && animStep == 1) {
            exitRequested = false; educationActive = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 12 && difficulty == 0 && spawnedCount == 0 && animStep == 2) {
            active = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        // Step 13 at wave 8, with the wave fully spawned, only marks a dialog as pending and moves
        // to step 14.
        if (introStep == 13 && difficulty == 0 && spawnedCount == waveSize && animStep == 8) {
            dialogPending = true; introStep++; return;
        }
        if (introStep == 14 && difficulty == 0 && spawnedCount == 0 && animStep == 9) {
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++;
        }
        if (introStep == 128 && difficulty == 0) {
            active = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 13 && difficulty == 0 && spawnedCount == 0 && animStep == 11) {
            ConversationBox.getInstance().setText(descriptionLines[11]);
            changeState(15); dialogIndex++; return;
        }

        // ──── Spawn the next enemy of the current wave ────
        if (animStep >= waves.length) return;
        Trigger wave = waves[animStep];
        if (spawnedCount >= wave.enemyCount) return;

        // Column 6 of the spawn row picks the spawn point, an index into both entranceCols and
        // entranceRows.
        int spawnCol = wave.valueAt(spawnedCount, 6);
        Sprite lastSpawn;
        // check if too close to previous spawn
        if (spawnedCount != 0 && (lastSpawn = (Enemy) enemyLayer.getChild(enemyLayer.size() - 1)) != null) {
            int tileCx = entranceCols[spawnCol] * tileSize + offsetX + tileSize / 2;
            int tileCy = entranceRows[spawnCol] * tileSize + offsetY + tileSize / 2;
            int enemyW = Enemy.sprites[lastSpawn.type].bounds(1, 0)[0];
            int enemyH = Enemy.sprites[lastSpawn.type].bounds(0, 0)[1];
            boolean overlaps = false;
            if (((Math.abs(lastSpawn.getX() - tileCx) < enemyW) || (Math.abs(lastSpawn.getX() - tileCx) < tileSize))
                && ((Math.abs(lastSpawn.getY() - tileCy) < enemyH) || (Math.abs(lastSpawn.getY() - tileCy) < tileSize))) {
                overlaps = true;
            }
            if ((wave.valueAt(spawnedCount, 0) != 2 || spawnedCount % 3 == 0) && overlaps) return;
        }

        // create enemy
        int monsterType = wave.valueAt(spawnedCount, 2);
        cursorPoint.set(entranceCols[spawnCol] * tileSize + offsetX + tileSize / 2,
                       entranceRows[spawnCol] * tileSize + offsetY + tileSize / 2, 0, 0);
        Enemy spawned = Enemy.create(this, cursorPoint, wave,
                                      monsterType, enemyTypes[monsterType], spawnedCount);

        // starting tile and direction
        spawned.moveX = entranceCols[spawnCol];
        spawned.moveY = entranceRows[spawnCol];
        // Enemies entering from the top row start with direction 2, from the left column direction
        // 1, and all others direction 3.
        if (entranceRows[spawnCol] <= 0) {
            spawned.setDirection(2);
        } else if (entranceCols[spawnCol] <= 0) {
            spawned.setDirection(1);
        } else {
            spawned.setDirection(3);
        }
        // offset grouped spawns sideways
        if (wave.valueAt(spawnedCount, 0) == 3) {
            int off = spawnedCount % 2 == 0 ? 1 : -1;
            if (spawned.direction != 2 && spawned.direction != 0)
                spawned.setY(spawned.getY() + off * 4);
            else
                spawned.setX(spawned.getX() + off * 4);
        } else if (wave.valueAt(spawnedCount, 0) == 2
                   && (spawnedCount % 3 == 1 || spawnedCount % 3 == 2)) {
            int off = spawnedCount % 3 == 1 ? 1 : -1;
            if (spawned.direction != 2 && spawned.direction != 0)
                spawned.setY(spawned.getY() + off * 4);
            else
                spawned.setX(spawned.getX() + off * 4);
        }
        if (wave.enemyCount < 3)
            spawned.fromSmallWave = true;
        spawned.prepare();
        enemyLayer.addChild(spawned);
        spawnedCount++;
        // lastSpawnTime marks when the wave's last enemy spawned, and the next-wave delay counts
        // from it.
        if (spawnedCount >= wave.enemyCount) {
            Clock.update();
            lastSpawnTime = Clock.now();
        }
    }


    /**
     * Placement keys: arrows move the preview cursor by one tile, scrolling near the edges, and
     * refresh canBuild; select builds the tower and returns to battle; -7 cancels.
     */
    private void handlePlacementKey(int key) {
        switch (key) {
            case -7:
                towerLayer.selectedIndex = -1;
                changeState(1);
                return;

            case 50:
            case -1:
                // The scroll margin is tileSize, plus 1 when the partial tile on a 240-pixel edge
                // is at most half a tile. With tileSize 16, 239 % 16 = 15 > 8, so the margin is
                // 16. With tileSize 32, 15 is not above 16, so the margin is 33. This scroll runs
                // before the edge check and only while the view is already shifted (offsetY < 0).
                if (cursorRow + offsetY <= tileSize + (239 % tileSize > tileSize - (tileSize >> 1) ? 0 : 1) && offsetY < 0) {
                    scrollTo(offsetX, offsetY + tileSize);
                }
                if (cursorRow < tileSize) {
                    break;
                }
                cursorRow -= tileSize;
                canBuild = canPlaceTower();

                break;

            case 52:
            case -3:
                // Same margin rule as the up key, for the left edge.
                if (turnCount + offsetX <= tileSize + (239 % tileSize > tileSize - (tileSize >> 1) ? 0 : 1) && offsetX < 0) {
                    scrollTo(offsetX + tileSize, offsetY);
                }
                if (turnCount < tileSize) {
                    break;
                }
                turnCount -= tileSize;
                canBuild = canPlaceTower();

                break;

            case 54:
            case -4:
                // Scrolls right when the cursor is within two or three tiles of the right edge and
                // more map lies beyond.
                if (turnCount + offsetX >= 240 - tileSize * (239 % tileSize > tileSize - (tileSize >> 1) ? 2 : 3) && 240 - offsetX <= (cols - 1) * tileSize) {
                    scrollTo(offsetX - tileSize, offsetY);
                }
                if (turnCount >= (cols - 1) * tileSize) {
                    break;
                }
                turnCount += tileSize;
                canBuild = canPlaceTower();

                break;

            case 56:
            case -2:
                if (cursorRow + offsetY >= FontSet.viewHeight - tileSize * (239 % tileSize > tileSize - (tileSize >> 1) ? 2 : 3) && FontSet.viewHeight - offsetY <= (rows - 1) * tileSize) {
                    scrollTo(offsetX, offsetY - tileSize);
                }
                // rows serves as the row count, so the cursor stops on the last row.
                if (cursorRow >= (rows - 1) * tileSize) {
                    break;
                }
                cursorRow += tileSize;
                canBuild = canPlaceTower();

                break;

            case -5:
            case 53:
                // Tutorial steps 7 and 11 accept only tiles (3, 6) and (3, 9).
                if (difficulty == 0 && introStep == 7 && (turnCount != 3 * tileSize || cursorRow != 6 * tileSize)) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (difficulty == 0 && introStep == 11 && (turnCount != 3 * tileSize || cursorRow != 9 * tileSize)) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (canBuild) {
                    // The tower is centred on the tile in screen space, with the sprite's first
                    // frame point passed as the last two values.
                    cursorPoint.set(turnCount + offsetX + tileSize / 2, cursorRow + offsetY + tileSize / 2, Actor.towerSprites[activeUnitIndex].getFramePoint(0, 0)[0], Actor.towerSprites[activeUnitIndex].getFramePoint(0, 0)[1]);

                    Actor tower = new Actor(this, cursorPoint, towerTypes[activeUnitIndex]);

                    towerLayer.addChild(tower);
                    towerLayer.setSelected(tower);

                    // The base price is paid from currentLevel.
                    currentLevel -= towerTypes[activeUnitIndex].targets[BattleRecord.UPGRADE_COST][0];


                    changeState(1);

                    // The first changeState(1) may land on state 16 while exitRequested is false.
                    // The tutorial branches set it and switch again to reach state 1, moving step
                    // 7 to 8, 11 to 12 and 70 to 80.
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
     * Sell (-6), upgrade (53 or -5) and close (-7) act on selectedActor.
     */
    private void handleTowerMenuKey(int key) {
        switch (key) {
            case -6:
                if (difficulty == 0 && active) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }

                int retrieved = 0;

                if (selectedActor != null) {
                    int i;
                    // The sale value starts as the sum of every price paid up to the current
                    // level. It then loses (sum - scaleDown(sum, 2)) divided by the session value
                    // stored under a fixed key, or by 1 when that value is 0. Confirming dialog 1
                    // sells the tower.
                    for (i = 0; i <= selectedActor.level; i++) {
                        retrieved += towerTypes[((Sprite) selectedActor).state].targets[BattleRecord.UPGRADE_COST][i];
                    }

                    retrieved -= (retrieved - GraphicsUtil.scaleDown(retrieved, 2)) / (SessionData.toInt(gameSession.get("\u56de\u6536")) == 0 ? 1 : SessionData.toInt(gameSession.get("\u56de\u6536")));


                }
                messenger.show(1, "\u60a8\u5c06\u83b7\u5f97\u91d1\u94b1\uff1a" + retrieved + "\uff0c\u662f\u5426\u51fa\u552e", 24, this, 176, 150);

                // Offering to sell a tower whose state is 7 also marks every selectable enemy.
                if (((Sprite) selectedActor).state == 7) {
                    int i;
                    for (i = 0; i < enemyLayer.children.count; i++) {
                        Enemy enemy;
                        if (((enemy = (Enemy) enemyLayer.getChild(i)).selectable)) {
                            enemy.marked = true;
                        }
                    }
                }
                break;

            case 53:
            case -5:
                // While the tutorial is active, only step 9 allows upgrading.
                if (difficulty == 0 && (introStep != 9 || difficulty != 0) && active) {
                    showMessage("\u519b\u4eba\u4ee5\u670d\u4ece\u547d\u4ee4\u4e3a\u5929\u804c\uff0c\u6309\u7167\u547d\u4ee4\u53bb\u64cd\u4f5c\uff01");
                    return;
                }
                if (selectedActor.upgrading) {
                    messenger.show(-1, "\u4e0a\u6b21\u5347\u7ea7\u5c1a\u672a\u5b8c\u6210\u3002\u8bf7\u7a0d\u5019\u3002", 4, this, dialogX, dialogY);

                    return;
                }
                // The top level is reached when level equals the type's description value minus
                // one.
                if (selectedActor.level == towerTypes[((Sprite) selectedActor).state].description - 1) {
                    messenger.show(-1, "\u5df2\u7ecf\u5347\u5230\u9876\u7ea7\u4e86\uff01", 4, this, dialogX, dialogY);

                    return;
                }
                int upgradeCost = towerTypes[((Sprite) selectedActor).state].targets[BattleRecord.UPGRADE_COST][selectedActor.level + 1];
                // The cost of the next level is compared with currentLevel; when it suffices, the
                // battle resumes and the tower starts its upgrade.
                if (currentLevel >= upgradeCost) {
                    changeState(1);
                    selectedActor.startUpgrade();


                } else {
                    messenger.show(-1, "\u5347\u7ea7\u9632\u5fa1\u5854\u9700\u8981\u91d1\u94b1" + upgradeCost + "\uff0c\u4f60\u76ee\u524d\u62e5\u6709\u91d1\u94b1" + currentLevel, 4, this, dialogX, dialogY);

                }
                break;

            case -7:
                changeState(1);
                break;
        }
    }

    /**
     * Staged loader driven by loadStep and called repeatedly.
     */
    private void updateLoading() {

        try {
            // Step 2 loads the build list's images and step 4 switches to state 3; each call
            // advances one step. A fresh screen therefore spends five frames here, and after the
            // switch loadStep is left at 1.
            switch (loadStep) {

                case 2: {


                    scrollArrowImage = GraphicsUtil.loadImage(scrollArrowImage, "/arrow.png");
                    addMoneyImage = GraphicsUtil.loadImage(addMoneyImage, "/add_money.png");

                    currentSlotImage = GraphicsUtil.loadImage(currentSlotImage, "/selecttowercurr.png");

                    costIcon = GraphicsUtil.loadImage(costIcon, "/money.png");

                    if (frameDrawer == null) {

                        frameDrawer = new FrameAnimation("/", "UI", false);
                    }
                }
                break;

                case 4: {

                    loadStep = 0;
                    changeState(3);
                    break;
                }

            }
            loadStep++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds lives, positive or negative, and clamps the result to 0..maxEnergy.
     */
    public final void addEnergy(int amount) {
        energy += amount;
        if (energy >= maxEnergy) {

            energy = maxEnergy;
        }
        if (energy < 0) {

            energy = 0;
        }
    }

    /**
     * Draws the top HUD: lives as energy and maxEnergy with a coloured bar, money beside the rank
     * image, the rank stars, and tutorial highlights.
     */
    private void drawHud(Graphics g) {
        int coinW = costIcon.getWidth();
        int coinH = costIcon.getHeight();

        int[] heartPos = {161, 0};
        int[] barPanel = {128, 0, 79, 26};
        int[] energyBar = {174, 13, 62, 7};
        int[] heartCountPos = {175, 2};


        hudBar.drawFrame(g, 1, 0, 0, 0);

        int digitW = digitImage.getWidth();
        int digitH = digitImage.getHeight() / 10;

        g.setColor(16777215);
        g.setFont(FontSet.font);
        GraphicsUtil.drawNumber(g, digitImage, "" + energy, heartCountPos[0], energyBar[1] - digitH, digitW, digitH);
        // Assumes each digit advances digitW + 1; the coin and the maxEnergy value are placed after
        // that width.
        int heartTextWidth = String.valueOf(energy).length() * (digitW + 1);
        g.drawImage(semicolonImage, heartCountPos[0] + heartTextWidth, energyBar[1] - digitH, 20);
        g.setClip(0, 0, 240, 320);

        GraphicsUtil.drawNumber(g, digitImage, "" + maxEnergy, heartCountPos[0] + heartTextWidth + semicolonImage.getWidth(), energyBar[1] - digitH, digitW, digitH);

        // Scaling by 300 keeps the thirds in integers. With maxEnergy 10, energy 7 or more is green
        // (2100 >= 2000), 4 to 6 is yellow, and 3 or less is red.
        int energyScaled = energy * 300;
        int fullScaled = maxEnergy * 300;
        // setup energy bar progress color
        if (energyScaled >= (fullScaled << 1) / 3)
            g.setColor(130, 232, 18);
        else if (energyScaled < (fullScaled << 1) / 3 && energyScaled > fullScaled / 3)
            g.setColor(228, 201, 0);
        else if (energyScaled <= fullScaled / 3)
            g.setColor(251, 0, 0);

        // energy bar filled
        if (energy == maxEnergy) {
            g.fillRoundRect(energyBar[0], energyBar[1], energyBar[2], energyBar[3], 8, 8);
        } else if (energy != 0) {
            // Reached only when 0 < energy < maxEnergy. When maxEnergy is 0, energy is clamped to 0 and
            // takes the branch above, so this never divides by zero.
            g.fillRoundRect(energyBar[0], energyBar[1], energyBar[2] * energy / maxEnergy, energyBar[3], 8, 8);
        }

        // energy bar border
        g.setColor(0);
        g.drawRoundRect(energyBar[0], energyBar[1], energyBar[2], energyBar[3], 8, 8);

        int moneyDigitW = moneyDigitImage.getWidth();
        int moneyDigitH = moneyDigitImage.getHeight() / 10;

        int[] rankPos = {2, 3};
        int[] costPos = {rankPos[0] + rankImage.getWidth() + 1, (rankImage.getHeight() - costIcon.getHeight() >> 1) + rankPos[1]};
        int[] barPos = {95, 3};
        int[] menuRect = {208, 0, 69, 24};
        int[] optionsRect = {37, 0, 97, 25};

        g.drawImage(costIcon, costPos[0], costPos[1], 20);
        GraphicsUtil.drawNumber(g, moneyDigitImage, String.valueOf(currentLevel), costPos[0] + coinW + 1, costPos[1] + 4, moneyDigitW, moneyDigitH);

        drawRankStars(g);

        // Tutorial steps 0, 1 and 3 flash red boxes around the rank, the money and the life
        // display.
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

    /**
     * Draws the cursor inside the translated field: a range ring while placing or while a tower is
     * selected, otherwise the two-frame cursor sprite. It first moves the minimap to the opposite
     * side when the cursor's tile overlaps it.
     */
    private void drawCursor(Graphics g) {
        int cursorDrawX;
        int cursorDrawY;

        boolean coversMinimap;

        int relX;
        int relY;

        cursorDrawX = turnCount + offsetX + tileSize / 2;
        cursorDrawY = cursorRow + offsetY + tileSize / 2;

        // move the toggle button to the other side when the cursor covers it
        relX = turnCount + offsetX;
        relY = cursorRow + offsetY + fadeMaxHeight;
        // Either the tile's left edge or its right edge inside the box counts as covering it.
        coversMinimap = (relX >= minimapBox.x) && (relX <= minimapBox.x + minimapBox.width) &&
                (relY >= minimapBox.y) && (relY <= minimapBox.y + minimapBox.height);
        if (!coversMinimap) {
            relX = turnCount + offsetX + tileSize;
            coversMinimap = (relX >= minimapBox.x) && (relX <= minimapBox.x + minimapBox.width) &&
                    (relY >= minimapBox.y) && (relY <= minimapBox.y + minimapBox.height);
        }
        if (coversMinimap) {
            if (minimapBox.x == 0) {
                minimapBox.setPosition(240 - minimapBox.width, minimapBox.y);
            } else {
                minimapBox.setPosition(0, minimapBox.y);
            }
        }

        {
            g.setColor(16777215);

            // display cursor
            if (screenState == 5 || ((Actor) towerLayer.getSelected()) != null) {
                int range;
                if (screenState == 5) {
                    range = towerTypes[activeUnitIndex].targets[BattleRecord.RANGE][0];
                } else {
                    range = ((Actor) towerLayer.getSelected()).range;
                }
                int aniFrame = (int) (animTick % 7L);
                // The ring brightens from dark to white over seven frames.
                g.setColor((255 * (aniFrame + 1) / 7), (255 * (aniFrame + 1) / 7), (255 * (aniFrame + 1) / 7));
                // The ring grows to range over seven ticks, then stays full because ringRadius ==
                // range holds. A selection with a different range restarts the growth.
                ringRadius = (ringRadius == range) ? range : ((aniFrame + 1) * range) / 7;

                int selectedTowerType;
                if (screenState == 5) {
                    selectedTowerType = towerTypes[activeUnitIndex].kind;
                } else {
                    selectedTowerType = ((Sprite) ((Actor) towerLayer.getSelected())).state;
                }


                // Widens the clip by the translation, so the ring is not cut at the field's edge.
                g.setClip(0, 0, 240 + Math.abs(g.getTranslateX()), 320 + Math.abs(g.getTranslateY()));
                // Tower types 5 and 6 show a square range instead of a circle.
                if (selectedTowerType == 5 || selectedTowerType == 6) {
                    g.drawRect((cursorDrawX) - ringRadius, (cursorDrawY) - ringRadius, 2 * ringRadius, 2 * ringRadius);
                } else {
                    g.drawArc((cursorDrawX) - ringRadius, (cursorDrawY) - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
                }

                return;
            } else {
                // Otherwise the cursor sprite alternates between its two halves every four frames.
                int aniFrame = cursorImage.getWidth() / 2;
                GraphicsUtil.drawRegion(g, (cursorDrawX) - tileSize / 2, (cursorDrawY) - tileSize / 2, cursorImage, (int) (animTick / 4L % 2L) * aniFrame, 0, aniFrame, aniFrame, 20);
            }
        }
    }

    /**
     * Looks up a tower by cursor position in map pixels: adding the scroll gives screen space, and
     * a tower matches only when its position equals the tile's centre exactly. A match also sets
     * towerLayer.selectedIndex; no match returns null and leaves selectedIndex unchanged.
     */
    public final Actor findTowerAt(int x, int y) {
        x += offsetX;
        y += offsetY;

        int i;
        for (i = 0; i < towerLayer.children.count; i++) {
            Sprite actor = (Actor) towerLayer.getChild(i);
            if (actor.position.x == x + tileSize / 2 && actor.position.y == y + tileSize / 2) {
                if (i < towerLayer.children.count) {
                    towerLayer.selectedIndex = i;

                }
                break;
            }
        }
        if (i >= towerLayer.children.count) return null;
        else {

            return (Actor) towerLayer.getChild(i);
        }
    }

    /**
     * Draws the sliding arrow pair for exit slot i, like the entrance arrows but pointing out of
     * the map and cut from the second 13 px frame of entranceArrowImage. viewCol and viewRow are
     * the first visible column and row.
     */
    private void drawExitArrow(Graphics g, int viewCol, int viewRow, int i) {
        int x, y;
        // exitCols holds the column and exitRows the row.
        int col = exitCols[i];
        int row = exitRows[i];
        int transform = 0;
        int dirX = 0;
        int dirY = 0;

        // Bottom-row exits point down, top-row exits up, right-column exits right and left-column
        // exits left; an interior exit keeps direction 0, so its arrows do not slide.
        if (row >= rows - 1) {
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
        // gameTick % 5 gives 0..4 quarter-tile steps; with tileSize 16 the offset runs 0, 4, 8,
        // 12, 16.
        x = step * (gameTick % 5) * dirX;
        y = step * (gameTick % 5) * dirY;

        int arrowX = (col - viewCol) * tileSize + tileSize / 2 + x;
        int arrowY = (row - viewRow) * tileSize + tileSize / 2 + y;
        int trailX = arrowX - dirX * tileSize;
        int trailY = arrowY - dirY * tileSize;
        if (arrowX >= 0 && arrowX <= 240 + tileSize && arrowY >= 0 && arrowY <= FontSet.viewHeight + tileSize) {
            g.setClip(arrowX - x - tileSize / 2, arrowY - y - tileSize / 2, tileSize, tileSize);
            GraphicsUtil.drawTile(g, entranceArrowImage, 13, 0, 13, 15, transform, arrowX - 6, arrowY - 7, 20, true);
            GraphicsUtil.drawTile(g, entranceArrowImage, 13, 0, 13, 15, transform, trailX - 6, trailY - 7, 20, true);
            g.setClip(0, 0, 240, 320);
        }
    }
	/**
	 * Draws one tile layer for the visible part of the map. Layer 1 is the base tiles from
	 * tilesetImage, layer 2 the overlays from mapImage except on type 10 cells, and layer 3 the
	 * type 10 overlays, water animations and labelled boxes. Each layer is a separate call so
	 * groundLayer's passes fit between them.
	 */
	private void drawTileLayer(Graphics g, int vx, int vy, short[] cells, int cols, int rows, int layer) {
		if (cells == null) return;
		g.setColor(0xFFFFFF);

		// With vx -100 and tileSize 24, drawing starts at column 4 shifted 4 px left.
		int startCol = -vx / tileSize;
		int startRow = -vy / tileSize;
		int offX = -vx % tileSize;
		int offY = -vy % tileSize;

		// 裁剪到屏幕区域
		g.setClip(0, 0, 240+ Math.abs(g.getTranslateX()), 320+ Math.abs(g.getTranslateY()));

		// One extra row and column cover the partly shown tiles at the far edges.
		for (int row = startRow; row < rows && row < startRow + (FontSet.screenHeight / tileSize) + 1; row++) {
			for (int col = startCol; col < cols && col < startCol + (240 / tileSize) + 1; col++) {
				int screenX = (col - startCol) * tileSize - offX ;
				int screenY = (row - startRow) * tileSize - offY ;

				int tidx = row * cols + col;
				// 图块编号始终取自 tileIds，cells 只用于判空
				int tid = tileIds[tidx];
				int flip = tileExtras[tidx] & 0xFF;

				if (layer == 1 ){
					// tilesetColumns is the column count of tilesetImage. Example: 8 columns,
					// tileSize 24, tid 19 gives sx 72 and sy 48.
					int sx = (tid % tilesetColumns) * tileSize;
                    int sy = (tid / tilesetColumns) * tileSize;
                    // Flip codes 1, 2 and 3 pass transforms 1, 2 and 5 to drawRegionTransformed;
                    // other codes draw nothing.
                    switch(flip ){
                    case 0:
                        GraphicsUtil.drawRegion(g, screenX, screenY, tilesetImage,  sx, sy, tileSize, tileSize, 20 );
                        break;
                    case 1:
                        GraphicsUtil.drawRegionTransformed(g, tilesetImage, sx, sy, tileSize, tileSize, 1,screenX,screenY);
                        break;
                    case 2:
                        GraphicsUtil.drawRegionTransformed(g, tilesetImage, sx, sy, tileSize, tileSize, 2,screenX, screenY);
                        break;
                    case 3:
                        GraphicsUtil.drawRegionTransformed(g, tilesetImage, sx, sy, tileSize, tileSize, 5,screenX, screenY);
                        break;
                    }
				}

                if (layer == 2) {
					// Type 10 cells keep their overlay for layer 3, so it draws above
					// groundLayer's second pass.
					if (tileTypes[tidx] == (byte) 10) {
						continue;
					}
					int upperId = overlayIds[tidx];
					if (upperId == 255) {
						continue;
					}
					int ty2 = ((int) overlayTypes[tidx]) & 0xFF;
					int sx = (upperId % mapImageColumns) * tileSize;
                    int sy = (upperId / mapImageColumns) * tileSize;
                    switch(ty2){
                        case 0:
                            GraphicsUtil.drawRegion(g, screenX, screenY, mapImage,  sx, sy, tileSize, tileSize, 20 );
                            break;
                        case 1:
                            GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 1,screenX,screenY);
                            break;
                        case 2:
                            GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 2,screenX, screenY);
                            break;
                        case 3:
                            GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 5,screenX, screenY);
                            break;
                    }
				}

				{

					// 3). Effects（动态覆盖层）
					if (layer == 3) {

						if (tileTypes[tidx] == (byte) 10) {

							int upperId = overlayIds[tidx];
							int ty2 = ((int) overlayTypes[tidx]) & 0xFF;
							int sx = (upperId % mapImageColumns) * tileSize;
							int sy = (upperId / mapImageColumns) * tileSize;
							switch (ty2) {
							case 0:
                                GraphicsUtil.drawRegion(g, screenX, screenY, mapImage,  sx, sy, tileSize, tileSize, 20 );
								break;
							case 1:
                                GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 1, screenX, screenY);
								break;
							case 2:
                                GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 2, screenX, screenY);
								break;
							case 3:
                                GraphicsUtil.drawRegionTransformed(g, mapImage, sx, sy, tileSize, tileSize, 5, screenX, screenY);
								break;
							}

						}
						// Water frames come from the shared counters; types 13 and 14 get fixed 24
						// px green boxes, each with one character.
						if (seaAnimation != null) {

							int et = tileTypes[tidx] & 0xFF;
							switch (et) {
							case 7:
								seaAnimation.drawFrame(g, 0, blinkPhase >> 2, screenX, screenY);
								break;
							case 8:
								seaAnimation.drawFrame(g, 2, flashPhase >> 3, screenX, screenY);
								break;
							case 9:
								seaAnimation.drawFrame(g, 1, animPhase / 6, screenX, screenY);
								break;
							case 13:
								g.setColor(0x00FF00);
								g.fillRect(screenX, screenY, 24, 24);
								g.setColor(0xFFFFFF);
								g.drawString("\u5165", screenX, screenY, Graphics.TOP | Graphics.LEFT);
								break;
							case 14:
								g.setColor(0x00FF00);
								g.fillRect(screenX, screenY, 24, 24);
								g.setColor(0xFFFFFF);
								g.drawString("\u51fa", screenX, screenY, Graphics.TOP | Graphics.LEFT);
								break;
							}
						}
					}

				}
			}
		}
	}

    /**
     * dialog selects which dialog's command table applies; command is the command received in it.
     */
    public final void handleDialogAnswer(int dialog, int command) {
        switch (dialog) {
        case 1: {
            switch (command) {
            // In most dialogs here, command 8 is the confirm answer and 16 the cancel answer.
            case 8: {
                if (this.selectedActor != null) {
                    this.selectedActor.sell();
                }

                this.towerLayer.selectedIndex = -1;
            }
            // 取消选择后同样回到状态 1
            case 16: {
                changeState(1);
                break;
            }
            }
            break;
        }
        case 2: {
            switch (command) {
            // Cancel goes back to the pause menu; confirm switches to screen 5.
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                this.canvas.switchScreen(1, 5, 0);
                break;
            }
            }
            break;
        }
        case 3: {
            switch (command) {
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                this.canvas.switchScreen(1, 4, 0);
                break;
            }
            }
            break;
        }
        case 4: {
            switch (command) {
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                // The restart confirmation clears the stage and the engine before switching to
                // screen 5.
                this.resetLevel();
                GameEngine.getInstance().reset();
                this.canvas.switchScreen(1, 5, 0);
                break;
            }
            }
            break;
        }
        case 5: {
            switch (command) {
            case 2: {
                ++this.introStep;
                this.changeState(1);
            }
            }
            break;
        }
        case 7: {
            switch (command) {
            case 16: {
				this.changeState(99);
                break;
            }
            case 8: {
				// Buying a node enables it, spends one point, saves outside custom levels, and
				// applies the node's index to every tower type.
				gameSession.getSelectedNode().enabled = true;
				GameState.setPoints(GameState.getPoints() - 1);
				if (!LevelMenuScreen.startLevelPending) {
					GameState.save();
				}
				for (int p = 0; p < this.towerTypes.length; ++p) {
					this.towerTypes[p].selectAt(gameSession.getSelectedNode().index);
				}
				this.changeState(99);
                break;
            }
            }
            break;
        }
        case 6: {
            switch (command) {
            case 8: {
                int index;
                // Clears every tech node, then restores each tower type's targets from
                // baseValues and its level to maxLevel.
                for (index = 0; index < gameSession.techNodes.count; ++index) {
					((StageData) gameSession.techNodes.get(index)).enabled = false;
					((StageData) gameSession.techNodes.get(index)).selected = false;
				}
				this.techTab= 0;
                index = 0;
                while (index < this.towerTypes.length) {
                    int j = 0;
                    while (j < this.towerTypes[index].targets.length) {
                        int k = 0;
                        while (k < this.towerTypes[index].targets[j].length) {
                            this.towerTypes[index].targets[j][k] = this.towerTypes[index].baseValues[j][k];
                            ++k;
                        }
                        ++j;
                    }
                    this.towerTypes[index].level2 = this.towerTypes[index].maxLevel;
                    ++index;
                }
                Actor.state = Actor.initialState;
                // 按原位置与等级重建场上所有单位
                int towerCount = this.towerLayer.children.count;
                int rebuiltCount = 0;
                // Rebuilds each tower: the first child is copied at the same tile and level, the
                // copy is appended and the original removed. After towerCount rounds every tower
                // has been replaced once and the order is kept; with towers A, B, C the list goes
                // B C A', then C A' B', then A' B' C'.
                while (rebuiltCount < towerCount) {
                    Actor first = (Actor) this.towerLayer.getChild(0);
                    int px = first.tileX * tileSize;
                    int py = first.tileY * tileSize;
                    int type = first.kind;
                    int upgrades = first.level;
                    this.cursorPoint.set(px + this.offsetX + tileSize / 2, py + this.offsetY + tileSize / 2,
                            Actor.towerSprites[type].frameSize(0, 0)[0], Actor.towerSprites[type].frameSize(0, 0)[1]);
                    Actor rebuilt = new Actor(this, this.cursorPoint, this.towerTypes[type]);
                    for (int k = 0; k < upgrades; ++k) {
                        rebuilt.upgrade();
                    }
                    this.towerLayer.addChild(rebuilt);
                    this.towerLayer.removeObject((Object) this.towerLayer.getChild(0));
                    ++rebuiltCount;
                }
                // Points return to savedPoints, and 200 is taken from the money.
                GameState.setPoints(GameState.savedPoints);
                GameState.setMoney(GameState.getMoney() - 200);
                GameState.save();
                this.changeState(99);
                break;
            }
            case 16: {
                this.changeState(99);
            }
            }
            break;
        }
        // Confirming the shop offer made by the '0' key opens the shortcut list.
        case 8: {
            switch (command) {
            case 8: {
                this.changeState(98);
            }
            }
            break;
        }
        case 0:
        case 99: {
            break;
        }
        }
    }

    public final void requestState(int id) {
        changeState(id);
    }

    /** 获取游戏状态ID。 */
    public final int getSceneId() {
        // Matches the id passed to screens.createScreen(5) and canvas.switchScreen(1, 5, 0)
        // elsewhere in this class.
        return 5;
    }

    /**
     * -99 and -1 skip the revealed check. Any other task must be a valid taskDone index, and an
     * already revealed cell is refused.
     */
    public final boolean selectTarget(int task) {
        // Custom levels never open the mission panel.
        if (LevelMenuScreen.startLevelPending) {
            return false;
        }
        if (task != -99 && task != -1 && this.taskDone[task]) {
            return false;
        }
        // -1 and -99 list every task; any other value shows that one task.
        this.shownTask = task;
        this.changeState(10);
        return true;
    }

    /**
     * Grants the stage result. Rewards in the firstClear block apply only when firstClear is set. The next
     * stage is always unlocked and the game saved, whichever branch runs.
     */
    private void applyLevelSetup() {
        if (this.firstClear) {
			// Stages 0 to 7 each unlock their towers, and stages 3 to 7 also add one item.
			switch (this.difficulty) {
			case 0: {
				GameState.unlockTower(4);
				GameState.unlockTower(5);
				GameState.unlockTower(9);
				break;
			}
			case 1: {
				GameState.unlockTower(6);
				GameState.unlockTower(7);
				break;
			}
			case 2: {
				GameState.unlockTower(10);
				break;
			}
			case 3: {
				GameState.unlockTower(8);
				GameState.addItem(0, 1);
				break;
			}
			case 4: {
				GameState.unlockTower(11);
				GameState.addItem(2, 1);
				break;
			}
			case 5: {
				GameState.unlockTower(3);
				GameState.addItem(1, 1);
				break;
			}
			case 6: {
				GameState.unlockTower(2);
				GameState.addItem(4, 1);
				break;
			}
			case 7: {
				GameState.unlockTower(2);
				GameState.addItem(3, 1);
			}
			}
			this.taskDone[0] = true;
			this.loadedRank = GameState.getScore();
			// stageRewards holds two entries per stage, money then points; stage 3 reads entries 6
			// and 7.
			GameState.setMoney(GameState.getMoney() + FontSet.stageRewards[this.difficulty << 1]);
			GameState.setPoints(GameState.getPoints()
					+ FontSet.stageRewards[(this.difficulty << 1) + 1]);
			GameState.savedPoints += FontSet.stageRewards[(this.difficulty << 1) + 1];
        }
		// Outside custom levels, every finished task is saved as a mission flag.
		if (!LevelMenuScreen.startLevelPending) {
			for (int i = 0; i < this.taskDone.length; ++i) {
				if (this.taskDone[i]) {
					GameState.setMissionFlag(this.difficulty, i, (byte) 1);
				}
			}
		} else if (this.maxEnergy - this.energy <= 0) {
			if (this.currentLevel >= 750) {
				GameState.setMoney(GameState.getMoney() + 500);
			} else if (this.currentLevel >= 500) {
				GameState.setMoney(GameState.getMoney() + 400);
			} else if (this.currentLevel >= 400) {
				GameState.setMoney(GameState.getMoney() + 400);
			} else if (this.currentLevel >= 300) {
				GameState.setMoney(GameState.getMoney() + 300);
			} else if (this.currentLevel >= 250) {
				GameState.setMoney(GameState.getMoney() + 200);
			} else if (this.currentLevel >= 150) {
				GameState.setMoney(GameState.getMoney() + 150);
			} else {
				GameState.setMoney(GameState.getMoney() + 100);
			}
			if (this.currentLevel < 500) {
				if (this.maxEnergy - this.energy < 3) {
					GameState.setMoney(GameState.getMoney() + 200);
				} else if (this.currentLevel >= 400) {
					GameState.setMoney(GameState.getMoney() + 150);
				} else if (this.currentLevel >= 250) {
					GameState.setMoney(GameState.getMoney() + 90);
				} else if (this.currentLevel >= 150) {
					GameState.setMoney(GameState.getMoney() + 50);
				} else {
					GameState.setMoney(GameState.getMoney() + 20);
				}
			}
		} else if (this.maxEnergy - this.energy < 6) {
			GameState.setMoney(GameState.getMoney() + 10);
		} else if (this.maxEnergy - this.energy < 10) {
			GameState.setMoney(GameState.getMoney() + 5);
		}
		GameState.unlockStage(this.difficulty + 1);
        GameState.save();
    }
}
