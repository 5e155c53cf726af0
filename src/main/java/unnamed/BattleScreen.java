package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen
extends GameScreen
implements ScreenListener {
	public int turnCount;
	public int currentLevel;
	private DisplayGroup groundLayer;
	public DisplayGroup effectLayer2;
	private DisplayGroup bullets;
	public DisplayGroup backgroundLayer;
	public DisplayGroup overlayLayer;
	public int cursorRow;
	private Entrance[] entrances;
	public static Region[] animations2;
	public boolean autoMode;
	private long lastTouchTimeLong = 0L;
	private Route[] routes;
	private Graphics bufferGraphics;
	private boolean paused = false;
	private GameCanvas collisionChecker;
	private String[] descriptionLines;
	public boolean active;
	private boolean needsReload;
	private String imageGroupName;
	private FrameAnimation effectLayer;
	public static SessionData gameSession;
	private int offsetX2 = 0;
	private int offsetY = 0;
	private boolean isCurrentStage;
	private boolean textFits;
	private int dragStartX;
	private int pendingAction;
	private int scrollOffset;
	private static final String[] optionLabels = {"\u7ee7\u7eed\u6e38\u620f", "\u8d85\u7ea7\u6b66\u5668", "\u79d1\u6280\u6811",
			"\u4efb\u52a1\u63d0\u793a", "\u6218\u672f\u4ecb\u7ecd", "\u8bbe\u7f6e", "\u5e2e\u52a9",
			"\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
	private static int[] menuGridIndices = {0, 2, 3, 5, 6, 7, 8};
	private int cursorDirection;
	private boolean[] tickShown;
	private int revealIndex;
	private int confirmState;
	private ListBuffer eventQueue;
	private Image goldImage;
	private Motion motion;
	private int moveSpeed;
	private Image arrowStrip;
	private Animation[] animations;
	private Rect toggleButton;
	private Image maskImageBlack;
	private Image maskImageWhite;
	private Image maskImageBlue;
	private Image maskImageRed;
	private int hoverIndex;
	private boolean hintShown;
	private static final String[] victoryOptions = {"\u4e0b\u4e00\u6218\u5f79", "\u91cd\u65b0\u5f00\u59cb",
			"\u8fd4\u56de\u83dc\u5355"};
	private String[] resultOptions;
	private static final String[] defeatOptions = {"\u91cd\u65b0\u5f00\u59cb", "\u8fd4\u56de\u83dc\u5355"};
	private int dialogX;
	private int dialogY;
	private int menuDepth;
	private int animFrame;
	private long loadStartTime;
	private Image gray;
	private int[] moveDx;
	private int[] moveDy;
	private int[] moveHintRow;
	private int[] moveHintCol;
	public int offsetX;
	public int offsetY2;
	public int rows;
	public int cols;
	public short[] tileIds;
	private short[] overlayIds;
	private byte[] tileTypes;
	private byte[] overlayTypes;
	private byte[] tileState;
	private boolean[] optionEnabled;
	public SpriteSnapshot[] cells;
	private Image hImageCursor;
	private Image queueNumImage;
	private Image panelImage;
	private int tickCounter;
	private int hudFrame;
	private Image[] buttonImages;
	private Image pic;
	public Decoration[] decorations;
	private Messenger messenger;
	private boolean canBuild;
	private boolean isFirstFrame;
	private boolean isMapLoaded;
	private Image menuWordImage;
	private int colOffset;
	private boolean fading;
	private int panelTop;
	private int menuCol;
	private int menuRow;
	private int lastIndex;
	private int routeStart;
	public int introStep;
	private int dialogIndex;
	private boolean exitRequested;
	private int comboCount;
	private Image scrollArrowImage;
	private Image arrowIcon;
	private Image cornerIcon;
	private FrameAnimation sprites;
	private Image coinIcon;
	private Image rongyuIconsSmall;
	private Image rankImage;
	private int[][] pathGrid;
	private boolean[] cellRevealed;
	private int animFrame2;
	private Image bigFrame;
	private int dragOffsetX;
	private int menuState;
	private int hintIndex;
	private boolean isVictory;
	private long elapsedTime2;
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
	private Image bigIcon;
	private Image statusImage;
	private Image tabTitleSheet;
	private Image nodeIcon;
	private Image frameGrey;
	public int difficulty;
	private int bonusPoints;
	public int difficulty2;
	private String statusText;
	private boolean dialogPending;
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
	private static final int barHeight = 8;
	public static final int fadeMaxHeight = 28;
	private boolean confirmPending;
	private Counter counter;
	private String tipText;
	private boolean hasSaved;
	private int dialogWidth;
	private int dialogHeight;
	private Selection selection;
	private long elapsedTicks;
	private long pauseTime;
	private int lastUpdateTick;
	private long elapsedTime;
	private boolean isRunning;
	public boolean bossWarning;
	private Rect viewport;
	private Actor selectedActor;
	private int pendingStageId;
	private Image shadowImage;
	private int panelY;
	private int hoverTicks;
	private Image telescopeImage;
	private Image hpDigits;
	private int touchX;
	private int touchY;
	private Image moneyDigits;
	private Image costIcon;
	private Image flyTower;
	private int menuTimer;
	private int dropIndex;
	private int activeUnitIndex;
	private int maxSlot;
	public long animTick;
	private int blinkPhase;
	public int frameCounter;
	private Image entranceArrow;
	private static int savedMenuIndex;
	private static int savedMenuOffset;
	public static int selectedStage;
	private Image backgroundImage;
	private Image foregroundImage;
	private int shakeX;
	private int shakeY;
	private int shakeTime;
	private boolean isTimerRunning;

	public BattleScreen(Progress progress) {
		super(progress);
		short[] unusedDefaults = {0, 0, 0};
		this.eventQueue = new ListBuffer();
		this.motion = new Motion(60.0F, 7.0F);
		this.moveSpeed = 10;
		this.toggleButton = null;
		this.maskImageBlack = null;
		this.maskImageWhite = null;
		this.maskImageBlue = null;
		this.maskImageRed = null;
		this.menuDepth = 0;
		this.animFrame = 0;
		this.loadStartTime = 0L;
		this.moveDx = new int[5];
		this.moveDy = new int[5];
		this.moveHintRow = new int[5];
		this.moveHintCol = new int[5];
		this.tickCounter = 0;
		this.hudFrame = 0;
		this.isFirstFrame = true;
		this.panelTop = 0;
		this.menuCol = 0;
		this.menuRow = 0;
		this.lastIndex = -1;
		this.introStep = 0;
		this.dialogIndex = 0;
		this.exitRequested = true;
		this.comboCount = 0;
		this.isVictory = false;
		this.defeat = false;
		this.difficulty = 4;
		this.statusText = "";
		this.dialogPending = false;
		this.honorDisplayX = 0;
		this.counter = new Counter();
		this.tipText = "";
		this.hasSaved = false;
		this.dialogWidth = 176;
		this.dialogHeight = 150;
		this.elapsedTime = 0L;
		new ListBuffer();
		this.viewport = new Rect(0, 0);
		this.hoverTicks = 0;
		this.menuTimer = 0;
		this.blinkPhase = 0;
		this.collisionChecker = progress.getCanvas();
		// Overwritten in load with Progress.getMaxSlot().
		this.maxSlot = 2;
	}

	public final void load() {
		// Any playing sound stops before loading; the "game" track starts only once loading is
		// done.
		SoundManager.getInstance().stop();
		this.dropIndex = 0;
		this.activeUnitIndex = 0;
		this.maxSlot = Progress.getMaxSlot();
		this.hoverTicks = 0;
		this.isRunning = false;
		this.isTimerRunning = false;
		this.paused = false;
		LoadingScreen loader = this.host.getLoader();
		this.viewport.set(0, 0, 0, 0);
		// overlayLayer, effectLayer2 and bullets are added to groundLayer in this order;
		// backgroundLayer is kept apart.
		this.groundLayer = new DisplayGroup(3);
		this.viewport.set(0, 0, 240, 320);
		this.overlayLayer = new DisplayGroup();
		this.groundLayer.add(this.overlayLayer);
		this.effectLayer2 = new DisplayGroup();
		this.groundLayer.add(this.effectLayer2);
		this.backgroundLayer = new DisplayGroup();
		this.bullets = new DisplayGroup();
		this.groundLayer.add(this.bullets);
		loader.step();
		if (isFirstFrame) {
			this.startIntro();
		}
		if (this.difficulty == 0 || this.difficulty == 1) {
			this.isMapLoaded = false;
		}
		try {
			this.menuWordImage = ImageUtil.load(this.menuWordImage, "/menu_word.png");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		boolean customLevel = LevelBrowser.startLevelPending;
		// A level started from the browser always gets a fresh session; otherwise an existing
		// session is kept across loads.
		if (SessionData.instance == null || customLevel) {
			SessionData.instance = new SessionData();
		}
		gameSession = SessionData.instance;
		if (!LevelBrowser.startLevelPending) {
			SessionData sessionData = gameSession;
			// The record must hold at least 20 bytes; a nonzero byte enables that stage.
			byte[] arrby = RecordStoreHelper.readRecord("mapInforJunHun6", 9, 0, 0);
			for (int k = 0; k < 20; ++k) {
				((StageData)sessionData.stages.get(k)).enabled = arrby[k] != 0;
			}
		} else {
			Progress.setUnlocked(12);
			Progress.unlocked = 12;
		}
		GameScreen.progressListener.onProgress(this, "\u79d1\u6280\u6811\u521d\u59cb\u5316\u5b8c\u6210");
		// Parsed only while no map is held; unload clears tileIds so the next load reads the stage
		// again.
		if (this.tileIds == null) {
			byte[] stageData;
			if (LevelBrowser.startLevelPending) {
				stageData = ((LevelData)LevelBrowser.levelList.get(LevelBrowser.levelCursor + LevelBrowser.levelScroll)).data;
			} else {
				// The stage file is named after difficulty, so the default 4 reads "/4.stage".
				stageData = this.readResource("/" + this.difficulty + ".stage");
			}
			if (stageData != null) {
				this.parseStage(stageData);
			}
		}
		loader.step();
		this.setupMap();
		// All these loads share one catch, so one failure leaves every image after it unloaded.
		try {
			this.moneyDigits = ImageUtil.load(this.moneyDigits, "/num_money.png");
			this.hpDigits = ImageUtil.load(this.hpDigits, "/num_hp.png");
			this.hImageCursor = ImageUtil.load(this.hImageCursor, "/cursor.png");
			this.entranceArrow = ImageUtil.load(this.entranceArrow, "/entrance_arrow.png");
			this.scrollArrowImage = ImageUtil.load(this.scrollArrowImage, "/arrow.png");
			this.sprites = new FrameAnimation("/", "bar", false);
			this.telescopeImage = ImageUtil.load(this.telescopeImage, "/telescope.png");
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
			this.coinIcon = ImageUtil.load(this.coinIcon, "/rongyuiconm.png");
			this.rongyuIconsSmall = ImageUtil.load(this.rongyuIconsSmall, "/rongyuicons.png");
			this.costIcon = ImageUtil.load(this.costIcon, "/money.png");
			StringBuffer stringBuffer = new StringBuffer().append("/rank/0").append(Progress.getRank()).append(".png");
			this.rankImage = ImageUtil.load(this.rankImage, stringBuffer.toString());
			this.semicolonImage = ImageUtil.load(this.semicolonImage, "/semicolon.png");
			this.spImage = ImageUtil.load(this.spImage, "/sp.png");
			this.arrowIcon = ImageUtil.load(this.arrowIcon, "/down_arrow.png");
			this.cornerIcon = ImageUtil.load(this.cornerIcon, "/left_top_arrow.png");
			this.goldImage = ImageUtil.load(this.goldImage, "/gold.png");
			this.arrowStrip = ImageUtil.load(this.arrowStrip, "/main/arrow.png");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		loader.step();
		this.toggleButton = new Rect(0, fadeMaxHeight, 60, 60);
		// size of one map cell inside the 60x60 area
		int i = this.toggleButton.width / this.rows;
		// rows and cols must be nonzero here, as they divide the 60x60 area.
		int j = this.toggleButton.height / this.cols;
		// Created only while null; unload leaves these set, so later loads keep the cell size they
		// were made with.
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
		this.loadMenuImages();
		loader.step();
		this.createLayers();
		this.resetState();
		loader.step();
		SoundManager.getInstance().play("game", -1);
		if (SoundManager.getInstance().enabled) {
			SoundManager.getInstance().resume();
		}
		// Difficulty 0 starts in state 15 with the first description line shown and dialogIndex
		// pointing past it; every other value starts in state 1.
		if (this.difficulty != 0) {
			this.changeState(1);
			this.needsReload = true;
		} else {
			this.needsReload = false;
			ConversationBox.getInstance().setText(this.descriptionLines[this.dialogIndex]);
			this.changeState(15);
			++this.dialogIndex;
		}
		// isCurrentStage decides whether the mission panel keeps the "(...)" part of each task.
		if (this.difficulty == Progress.getCurrentStage()) {
			this.isCurrentStage = true;
		} else {
			this.isCurrentStage = false;
		}
		// routes must be filled and routeIndex in range by this point.
		this.routeStart = this.routes[this.routeIndex].start;
	}

	public final void unload() {
		this.animations = null;
		// Each queued event is disposed, but the queue itself is not emptied here.
		for (int i2 = 0; i2 < this.eventQueue.size; ++i2) {
			this.eventQueue.dispose(i2);
		}
		exitRequested = true;
		this.pic = null;
		this.menuWordImage = null;
		this.backgroundImage = null;
		this.foregroundImage = null;
		ImageUtil.release(this.imageGroupName);
		if (effectLayer != null) {
			effectLayer.dispose();
		}
		this.effectLayer = null;
		this.moneyDigits = null;
		this.hpDigits = null;
		this.hImageCursor = null;
		this.entranceArrow = null;
		this.scrollArrowImage = null;
		this.sprites.dispose();
		this.sprites = null;
		if (this.message != null) {
			this.message.dispose();
		}
		this.message = null;
		this.telescopeImage = null;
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
		this.coinIcon = null;
		this.rongyuIconsSmall = null;
		this.rankImage = null;
		this.semicolonImage = null;
		this.spImage = null;
		this.costIcon = null;
		this.queueNumImage = null;
		this.panelImage = null;
		this.selectedActor = null;
		this.tileIds = null;
		this.arrowIcon = null;
		this.cornerIcon = null;
		// Actors are disposed before the array is dropped, and enemies are disposed and cleared
		// slot by slot.
		if (Actor.instances != null) {
			for (int i3 = 0; i3 < Actor.instances.length; ++i3) {
				if (Actor.instances[i3] != null) {
					Actor.instances[i3].dispose();
				}
			}
			Actor.instances = null;
		}
		for (int i4 = 0; i4 < Region.count && Enemy.instances != null; ++i4) {
			if (Enemy.instances[i4] != null) {
				Enemy.instances[i4].dispose();
				Enemy.instances[i4] = null;
			}
		}
		ConversationBox.getInstance();
		ConversationBox.reset();
		Actor.releaseAll();
		if (this.buttonImages != null) {
			for (int i5 = 0; i5 < this.buttonImages.length; ++i5) {
				if (this.buttonImages[i5] == null) continue;
				this.buttonImages[i5] = null;
			}
		}
		EffectManager.getInstance().clear();
		ImageUtil.clear();
		this.selection = null;
		// Sound is stopped only if it is playing.
		if (SoundManager.getInstance().playing) {
			SoundManager.getInstance().stop();
		}
	}

	// Marks every type-1 tile within the given radius around (col, row) for the actor.
	public final void revealAround(Actor actor, int col, int row, int radius) {
		// Scans whole rows, so for cols=10, col=3, row=2, radius=1 it walks indices 12..34, which
		// wrap into columns outside 2..4; the x/y test below drops those.
		int start = (row - radius) * this.cols + col - radius;
		int end = (row + radius) * this.cols + col + radius + 1;
		int first = start < 0 ? 0 : start;
		int last = end > this.tileIds.length - 1 ? this.tileIds.length - 1 : end;
		for (int index = first; index < last; ++index) {
			int x = index % this.cols;
			int y = index / this.cols;
			// Only type-1 tiles are touched; other tile types never get a snapshot here.
			if ((this.tileTypes[index] & 255) != 1 || x < col - radius || x > col + radius || y < row - radius || y > row + radius) continue;
			// A new snapshot is marked right away; an existing one is marked only while still
			// unmarked, so the first actor to mark a cell keeps it.
			if (this.cells[index] == null) {
				this.cells[index] = new SpriteSnapshot();
				this.cells[index].mark(actor);
			}
			SpriteSnapshot spriteSnapshot = this.cells[index];
			if (spriteSnapshot.marked) continue;
			this.cells[index].mark(actor);
		}
	}

	private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(3677738);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(x + 2, y + 2, width - 4, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(x + 2, y + 4, width - 4, 2);
		graphics.setColor(54, 54, 54);
		// The middle fill is height - 16 tall, so height must be at least 16.
		graphics.fillRect(x + 2, y + 8, width - 4, height - 16);
		graphics.setColor(24, 23, 23);
		graphics.fillRect(x + 2, y + height - 4, width - 4, 2);
		graphics.setColor(102, 96, 97);
		graphics.fillRect(x + 2, y + height - 6, width - 4, 2);
	}

	private void drawPauseMenu(Graphics graphics) {
		// At least 100 pixels wide, or 6 pixels per menu character; centred on a 240-wide screen.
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
				// The arrow nudge from cursorDirection lasts one frame only.
				this.cursorDirection = 0;
				// There are seven rows and seven grid entries, so menuRow must stay 0 or the
				// lookup runs past the array.
				for (int i = 0; i < 7; ++i) {
					if (this.menuCol == i) {
						graphics.setColor(0xFFFFFF);
					} else {
						graphics.setColor(255, 196, 0);
					}
					// Entry 5 shows the sound on/off label in place of its plain label.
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
				// States 2..4 grow the box to a third, two thirds and all of 198; state 3 gives
				// 198 * 2 / 3 = 132.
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
		// In this intro step the menu closes 4 s after loadStartTime; until then the second row
		// blinks in red whenever bit 1 of animTick is clear.
		if (this.active && this.difficulty == 0 && this.introStep == 124) {
			Guide.tick();
			if (System.currentTimeMillis() - this.loadStartTime > 4000L) {
				++this.introStep;
				this.changeState(1);
				return;
			}
			if ((this.animTick & 2L) == 0L && this.menuState == 5) {
				graphics.setColor(0xFF0000);
				graphics.drawRect(menuX, box[1] + 15 + 24, menuWidth, 24);
			}
		}
	}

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
		// -1 lists every task, joined with "##"; any other value shows that one task, clamped to
		// the last.
		if (this.lastIndex == -1) {
			for (int l = 0; l < Config.missionTexts[this.difficulty].length; ++l) {
				String line = Config.missionTexts[this.difficulty][l];
				// Outside the current stage, each task drops the text from its first "(" on.
				if (!this.isCurrentStage && line.indexOf("(") != -1) {
					line = line.substring(0, line.indexOf("("));
				}
				text = new StringBuffer().append(text).append(line).append("##").toString();
			}
		} else {
			if (this.lastIndex >= Config.missionTexts[this.difficulty].length) {
				this.lastIndex = Config.missionTexts[this.difficulty].length - 1;
			}
			text = new StringBuffer().append(text).append(Config.missionTexts[this.difficulty][this.lastIndex]).toString();
		}
		graphics.setClip(30, 50, 180, 220);
		int lineStep = Config.lineHeight + 1;
		// A scroll request moves the text one line per frame for two frames and then clears
		// itself. For lineStep 16 and pendingAction 1, scrollOffset grows by 32.
		if (this.pendingAction != 0) {
			this.scrollOffset += lineStep * this.pendingAction;
			this.dragStartX += lineStep;
			if (this.dragStartX >= lineStep * 2) {
				this.dragStartX = 0;
				this.pendingAction = 0;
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
			// A '#' forces width to 164 so the line is flushed without it. Each "##" flushes
			// twice: the text before it, then an empty line.
			if (isBreak = text.substring(end - 1, end).equals("#")) {
				width = 164;
			} else {
				width = Config.font.stringWidth(text.substring(start, end));
			}
			if (width > 164) {
				// Backs up one character so the flushed line stays within 164 pixels; the loop's
				// ++end then starts the next line at that character.
				--end;
			}
			graphics.setFont(Config.font);
			if (width >= 164) {
				graphics.setColor(0xFFFFFF);
				graphics.drawString(text.substring(start, isBreak ? end - 1 : end), 30, 50 + lineCount * (Config.lineHeight + 1) + this.scrollOffset, 20);
				// This only matches the empty line flushed by the second '#', so the next line
				// gets a new check box. The text must not begin with '#', or start - 1 is negative
				// here.
				if (end - start == 1 && text.substring(start - 1, end).equals("##")) {
					newTask = true;
				}
				start = end;
				++lineCount;
			}
		}
		if (width < 164) {
			graphics.setColor(0xFFFFFF);
			graphics.drawString(text.substring(start, end), 30, 50 + lineCount * (Config.lineHeight + 1) + this.scrollOffset, 20);
			++lineCount;
		}
		graphics.setClip(0, 0, 240, 320);
		// True when the last line's bottom is within the 220-pixel clip height; otherwise the down
		// arrow is drawn.
		this.textFits = lineCount * (Config.lineHeight + 1) + this.scrollOffset <= 220;
		int arrowWidth = this.scrollArrowImage.getWidth() / 2;
		int arrowHeight = this.scrollArrowImage.getHeight();
		if (!this.textFits) {
			ImageUtil.drawRegionAt(graphics, this.scrollArrowImage, 0, 0, arrowWidth, arrowHeight, 6, 112, 275 + this.frameCounter % 2);
		}
		if (this.scrollOffset < 0) {
			ImageUtil.drawRegionAt(graphics, this.scrollArrowImage, arrowWidth, 0, arrowWidth, arrowHeight, 6, 112, 35 + this.frameCounter % 2);
		}
		ImageUtil.drawClipped(graphics, 230, 286, this.menuWordImage, 0, 30, 30, 15, 40);
		this.drawPanels(graphics, 30, 30, 30);
	}

	// Draws a task's check box; the first completed task without a tick plays the tick animation.
	private void drawCheckBox(Graphics graphics, int x, int y, int task, int top, int bottom) {
		graphics.setColor(6505482);
		graphics.drawRect(196, y, 13, 13);
		graphics.drawRect(197, y + 1, 11, 11);
		graphics.setColor(15642407);
		graphics.drawRect(196, y, 12, 12);
		if (this.cellRevealed[task] && this.tickShown[task]) {
			graphics.drawImage(this.checkImage, 196, y, 20);
		}
		// revealIndex becomes the first task that is revealed but not yet ticked, so ticks animate
		// one at a time in task order.
		for (int j2 = 0; j2 < this.cellRevealed.length; ++j2) {
			if (this.tickShown[j2] || !this.cellRevealed[j2]) continue;
			this.revealIndex = j2;
			break;
		}
		if (task == this.revealIndex && this.cellRevealed[task] && !this.tickShown[task]) {
			// The tick strip holds 10 frames; the clipped width grows by one frame per call, and
			// after the tenth the task counts as ticked.
			int frameWidth = this.checkImage.getWidth() / 10;
			// drawClipped changes the clip, so it is saved here and restored after.
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			if (y > 30 && y < 302) {
				ImageUtil.drawClipped(graphics, 196, y, this.checkImage, 0, 0, frameWidth * this.confirmState, this.checkImage.getHeight(), 20);
			}
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			if (this.confirmState < 10) {
				++this.confirmState;
				return;
			}
			this.tickShown[task] = true;
			++this.revealIndex;
			this.confirmState = 0;
		}
	}

}
