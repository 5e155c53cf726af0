package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen implements KeyListener {
    public int viewCenterX;
    public int viewCenterY;
    private DisplayGroup groundLayer;
    public DisplayGroup unitLayer;
    private DisplayGroup portalLayer;
    public DisplayGroup backgroundLayer;
    public DisplayGroup bulletLayer;
    public int initialFunds;
    private TowerType[] towerTypes;
    public static EnemyType[] enemyTypes;
    public boolean autoMode;
    private Trigger[] monsters;
    private Graphics cachedGraphics;
    private String[] tutorialLines;
    public boolean active;
    private String mapImagePath;
    private SpriteData seaSprite;
    private int selectionIndex = 0;
    private boolean paused;
    private boolean soundOn;
    private int cursorCol;
    private int cursorRow;
    private boolean[] levelFlags;
    private int selectedTower;
    private Effect[] animations;
    private boolean dragging;
    private int dragStartX;
    private int[] mineRows;
    private int[] mineCols;
    private int[] moveDx;
    private int[] moveDy;
    public int offsetY2;
    public int offsetX;
    public int cellWidth;
    public int cols;
    private short[] tileIds;
    private short[] overlayIds;
    private byte[] tileTypes;
    private byte[] overlayTypes;
    private byte[] tileExtras;
    private boolean[] tileSeen;
    public SpriteSnapshot[] cells;
    private Image panelImage2;
    private Image buttonImage;
    private Image[] tacticalIcons;
    private Image lockIcon;
    public Host[] tactics;
    private GuideOverlay guide;
    private boolean guideVisible;
    private boolean waveStarted;
    private Image bannerImage;
    private int bonusTimer;
    private boolean gameOver;
    private int score;
    private int lostLives;
    private int selectedSlot;
    private int upgradeLevel;
    public int introStep;
    private int tutorialLine;
    private boolean exitRequested;
    private int tutorialTimer;
    private int[][] towerAnchors;
    private boolean[] levelFlagsDone;
    private int spawnTimer;
    private boolean educationActive;
    private Image resultImage;
    private Image resultBackground;
    public int difficulty;
    private int pendingCost;
    public int coins;
    private int comboCount;
    private int animStep;
    private Messenger messenger;
    private RouteData routes;
    private Actor battleState;
    private Image iconImage;
    private int energy;
    private int kills;
    private Image frameImage;
    private int levelMode;
    private int bonusCount;
    public long animTick;
    private int screenState;
    public int animFrame4;
    private Image enemySprite;
    private static int tilesetColumns;
    private static int tilesetRows;
    public static int tileSize;
    private Image tilesetImage;
    private Image mapImage;

    private void paintField(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int translateX = 0;
        // Drawing starts 25 pixels down. The translate is undone before the HUD is drawn, so field
        // and HUD code must stay on their own side of that pair.
        int translateY = 25;
        // A negative overflow means the map is narrower than the screen. With offsetX 0, 10
        // columns and tileSize 20, overflow is 180 - 240 = -60, so the map is drawn 40 pixels to
        // the right.
        int overflowX = offsetX + (cols - 1) * tileSize - 240;
        int overflowY = offsetY2 + (cellWidth - 1) * tileSize - Config.screenHeight;
        if (overflowX < 0) {
            translateX = -(overflowX + tileSize);
        }
        if (overflowY < 0) {
            translateY = 25 - (overflowY + tileSize);
        }
        graphics.translate(translateX, translateY);
        // The order of tile layers 1 to 3, interleaved with the ground layer passes, decides what
        // overlaps what; mines, arrows and hints sit between layer 2 and layer 3.
        drawTileLayer(graphics, offsetX, offsetY2, tileIds, cols, cellWidth, 1);
        groundLayer.paintLayer(graphics, 1, difficulty);
        drawTileLayer(graphics, offsetX, offsetY2, tileIds, cols, cellWidth, 2);
        for (int index = 0; index < cells.length; index++) {
            if (cells[index] != null && cells[index].isReady()) {
                int x = index % cols * tileSize + offsetX;
                int y = index / cols * tileSize + offsetY2;
                try {
                    SpriteSnapshot cell;
                    if ((cell = cells[index]).mode == 0) {
                        this.panelImage2 = GraphicsUtil.loadImage(this.panelImage2, "/mine.png");
                        // Anchor 3 centres the image at 10 pixels into the cell. Passing the held
                        // image back to loadImage lets it be loaded once and reused.
                        graphics.drawImage(this.panelImage2, x + 10, y + 10, 3);
                    } else {
                        buttonImage = GraphicsUtil.loadImage(buttonImage, "/mineWater.png");
                        graphics.drawImage(buttonImage, x + 10, y + 10, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // moving arrows at the map edges
        for (int index = 0; index < mineRows.length && (mineRows[index] != -1 || mineCols[index] != -1); index++) {
            // Arrow positions are relative to the first visible tile. With offsetX -40 and
            // tileSize 20, firstCol is 2.
            int firstCol = -offsetX / tileSize;
            int firstRow = -offsetY2 / tileSize;
            int col = mineCols[index];
            int row = mineRows[index];
            int dirX = 0;
            int dirY = 0;
            int transform;
            if (row >= cellWidth - 1) {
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
            // animFrame4 % 5 gives offsets of 0 to 4 quarter tiles, so the arrow slides up to one
            // whole tile before wrapping.
            int shiftX = step * (animFrame4 % 5) * dirX;
            int shiftY = step * (animFrame4 % 5) * dirY;
            int x = (col - firstCol) * tileSize + tileSize / 2 + shiftX;
            int y = (row - firstRow) * tileSize + tileSize / 2 + shiftY;
            int trailX = x - dirX * tileSize;
            int trailY = y - dirY * tileSize;
            if (x >= 0 && x <= 240 + tileSize && y >= 0 && y <= Config.screenHeight + tileSize) {
                // The clip keeps the sliding arrow inside its own cell. The trailing copy, one
                // tile behind, fills the part of the cell the first arrow has left, and the clip
                // is then reset to the full screen.
                graphics.setClip(x - shiftX - tileSize / 2, y - shiftY - tileSize / 2, tileSize, tileSize);
                GraphicsUtil.drawTile(graphics, enemySprite, 0, 0, 13, 15, transform, x - 6, y - 7, 20, true);
                GraphicsUtil.drawTile(graphics, enemySprite, 0, 0, 13, 15, transform, trailX - 6, trailY - 7, 20, true);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        for (int index = 0; index < moveDx.length && (moveDx[index] != -1 || moveDy[index] != -1); index++) {
            drawMonsterAt(graphics, -offsetX / tileSize, -offsetY2 / tileSize, index);
        }
        // blinking build spots for the tutorial
        if (animTick % 6L > 3L) {
            graphics.setColor(125, 199, 53);
            if (difficulty == 0 && introStep == 7) {
                int x = 3 * tileSize + offsetX;
                int y = 6 * tileSize + offsetY2;
                for (int line = 0; line < tileSize >> 1; line++) {
                    graphics.drawLine(x + line * 2, y, x + line * 2, y + tileSize);
                    graphics.drawLine(x, y + line * 2, x + tileSize, y + line * 2);
                }
                graphics.drawRect(x, y, tileSize - 1, tileSize - 1);
            }
            if (difficulty == 0 && introStep == 11) {
                int x = 3 * tileSize + offsetX;
                int y = 9 * tileSize + offsetY2;
                for (int line = 0; line < tileSize >> 1; line++) {
                    graphics.drawLine(x + line * 2, y, x + line * 2, y + tileSize);
                    graphics.drawLine(x, y + line * 2, x + tileSize, y + line * 2);
                }
                graphics.drawRect(x, y, tileSize, tileSize);
            }
        }
        groundLayer.paintLayer(graphics, 2, difficulty);
        drawTileLayer(graphics, offsetX, offsetY2, tileIds, cols, cellWidth, 3);
        groundLayer.paintLayer(graphics, 3, difficulty);
        drawCursor(graphics);
        for (int index = 0; index < backgroundLayer.size(); index++) {
            Sprite sprite;
            if ((sprite = backgroundLayer.getChild(index)) != null) {
                ((Unit) sprite).paintOverlay(graphics);
            }
        }
        graphics.translate(-translateX, -translateY);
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
        if (animations != null) {
            for (int index = 0; index < animations.length; index++) {
                animations[index].draw(graphics);
                if (animations[index] instanceof Animation) {
                    ((Animation) animations[index]).setFrame(Animation.frames[animStep / 3 % Animation.frames.length]);
                }
            }
        }
        drawMap(graphics);
        // pulsing red warning when only one life is left
        if (energy == 1 && kills != 1) {
            int phase;
            // phase is a triangle wave that rises from 0 to 750 and falls back over 1500 ms. The
            // border width (phase * 60) / 1500 therefore runs from 0 to 30 pixels.
            if ((phase = (int) (System.currentTimeMillis() % 1500)) > 750) {
                phase = 1500 - phase;
            }
            GraphicsUtil.drawFlashBorder(cachedGraphics, (phase * 30 << 1) / 1500, 16711680);
        }
        paintTactics(graphics);
        drawHud(graphics);
        drawSoldierQueue(graphics);
        drawEffects(graphics);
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
        // The countdown is drawn only while animStep is before the last wave index.
        if (screenState == 1 && animStep < monsters.length - 1) {
            drawCountdown();
        }
        // In tutorial step 9, once battleState reaches state 1 the tutorial moves to step 10 and
        // the screen switches to state 1.
        if (introStep == 9 && battleState != null && battleState.state == 1) {
            exitRequested = true;
            introStep = 10;
            changeState(1);
        }
        drawEnemyMarkers(graphics);
        if (autoMode && difficulty == 0 && introStep == 4 && animTick % 6L > 3L) {
            graphics.setColor(16711680);
            graphics.drawRect(1, 295, 32, 19);
            graphics.drawRect(205, 295, 32, 19);
        }
    }

    /**
     * All eight icons and the lock icon share one try block, so one failed load leaves the
     * remaining images null.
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

    public final void drawTacticalIcon(Graphics graphics, int index, int x, int y) {
        // An unlock flag of 1 shows the icon; any other value shows the lock. Anchor 20 is
        // top-left.
        if (Progress.getTacticUnlocks()[index] == 1) {
            graphics.drawImage(tacticalIcons[index], x, y, 20);
            return;
        }
        graphics.drawImage(lockIcon, x, y, 20);
    }

    /**
     * The result comes from a single read into a 30720-byte buffer, so it is never longer than
     * that. Any exception, including a missing resource, logs the path and returns null.
     */
    private byte[] readResource(String path) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            byte[] buffer = new byte[30720];
            int read;
            byte[] data = new byte[read = stream.read(buffer)];
            System.arraycopy(buffer, 0, data, 0, read);
            return data;
        } catch (Exception e) {
            GraphicsUtil.log("\u8bfb\u53d6\u6587\u4ef6\u9519\u8bef" + path);
            return null;
        }
    }

    private void resetLevel() {
        resultBackground = null;
        resultImage = null;
        guideVisible = false;
        coins = 0;
        bonusTimer = 0;
        offsetX = 0;
        offsetY2 = 0;
        autoMode = false;
        gameOver = false;
        spawnTimer = 0;
        Unit.resetAll();
        backgroundLayer.clear();
        animStep = 0;
        WaveManager.reset();
        unitLayer.clear();
        bulletLayer.clear();
        // Only difficulty 5 plays in level mode 1.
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
        comboCount = 0;
        upgradeLevel = 0;
        routes = null;
        introStep = 0;
        educationActive = false;
    }

    /**
     * Only difficulty 0 loads the tutorial. The text is split on '$' and kept across calls. If it
     * cannot be read, the method returns before active and tutorialTimer are reset.
     */
    private void startTutorial() {
        if (difficulty == 0) {
            if (this.guide == null) {
                this.guide = new GuideOverlay();
            }
            this.guide.position = 480;
            if (tutorialLines == null) {
                tutorialLines = GraphicsUtil.split(GraphicsUtil.readText(this, "/conversation/educationTalk.txt"), '$');
            }
            if (tutorialLines == null) {
                return;
            }
            for (int index = 0; index < tutorialLines.length; index++) {
                String line = tutorialLines[index];
                System.out.println(line);
            }
            educationActive = true;
            tutorialLine = 0;
            introStep = -1;
        }
        tutorialTimer = 0;
        active = false;
    }

    /**
     * The resource starts with a two-byte little-endian length. Entries are then read for the
     * record count minus three, and tactic types 5, 6 and 7 are marked special.
     */
    private void loadTactics() {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream("/0.tactical");
            // little-endian length prefix
            int length = resourceAsStream.read() | resourceAsStream.read() << 8;
            byte[] data = new byte[length];
            resourceAsStream.read(data);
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
     * Loads sprites and anchor points for tower 0 and then for each unlocked tower in turn,
     * stopping when nextUnlockedTower returns a tower already loaded.
     */
    public final void loadTowerSprites() {
        Actor.towerSprites = new SpriteData[towerTypes.length];
        towerAnchors = new int[towerTypes.length][];
        int index = 0;
        try {
            do {
                if (Actor.towerSprites[index] == null) {
                    int baseAnimation = 2;
                    int upgradeAnimation = 3;
                    // Towers 5, 6 and 7 take their base and upgrade frames from animations 0 and
                    // 1; all other towers use 2 and 3.
                    if (index == 7 || index == 5 || index == 6) {
                        baseAnimation = 0;
                        upgradeAnimation = 1;
                    }
                    Actor.towerSprites[index] = new SpriteData("/tower", "tower" + index, true);
                    int count = Actor.towerSprites[index].getFrameCount(upgradeAnimation) + 1;
                    towerAnchors[index] = new int[count];
                    int[] point = Actor.towerSprites[index].getFramePoint(baseAnimation, 0);
                    // x in the high half, y in the low half
                    towerAnchors[index][0] = (point[0] << 16) + point[1];
                    for (int frame = 1; frame < towerAnchors[index].length; frame++) {
                        int[] framePoint = Actor.towerSprites[index].getFramePoint(upgradeAnimation, frame - 1);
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
     * Adding towerTypes.length keeps the index non-negative when step is -1: with 8 types, index 0
     * steps back to 7. If no tower is unlocked, a full cycle with step 1 returns the starting
     * index.
     */
    private int nextUnlockedTower(int index, int step) {
        for (int tries = 0; tries < towerTypes.length; tries++) {
            if (Progress.isTowerUnlocked(index = (index + step + towerTypes.length) % towerTypes.length)) {
                return index;
            }
        }
        return index;
    }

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
        // The enemy count is stored both in EnemyType.count and as the array length.
        EnemyType.count = count = reader.readByte();
        enemyTypes = new EnemyType[count];
        for (int index = 0; index < count; index++) {
            enemyTypes[index] = new EnemyType();
            enemyTypes[index].read(reader);
        }
        return true;
    }

    /**
     * Parses a level file in its fixed field order; every readInt/readString whose result is
     * dropped only advances the reader, so removing one shifts all later fields. Returns false
     * only when data is null.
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
        initialFunds = reader.readInt(2);
        // kills holds the level's starting life total and energy counts down from it, which is why
        // the one-life warning checks kills.
        kills = reader.readInt(2);
        if (!GameState.freePlay) {
            Progress.resetState();
        }
        energy = kills;
        String towerFile = reader.readString();
        byte[] towerData;
        if ((towerData = readResource("/" + towerFile)) != null) {
            ByteReader towerReader = new ByteReader(towerData);
            towerReader.readInt(4);
            towerReader.readByte();
            byte towerCount = towerReader.readByte();
            towerTypes = new TowerType[towerCount];
            for (int index = 0; index < towerCount; index++) {
                towerTypes[index] = new TowerType();
                towerTypes[index].read(towerReader);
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
        // Tiles are square and sized from the tileset width, so a 320-pixel-wide tileset with 16
        // columns gives tileSize 20. The tileset image must have loaded, or this line throws.
        tileSize = tilesetImage.getWidth() / columns;
        String mapFile = reader.readString();
        mapImagePath = "/" + mapFile;
        try {
            // mapImage is loaded only when it is still null, so an image already held is reused by
            // later loads. For sea maps, the last four characters of the file name are dropped to
            // get the sprite name.
            if (mapImage == null) {
                mapImage = GraphicsUtil.loadImage(mapImagePath);
            }
            if (mapFile.startsWith("sea")) {
                seaSprite = new SpriteData("/", mapFile.substring(0, mapFile.length() - 4), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reader.readInt(2);
        tilesetRows = reader.readInt(2);
        cellWidth = reader.readInt(2);
        cols = reader.readInt(2);
        reader.readInt(4);
        // cellWidth is the row count and cols the column count, so tile index = row * cols + col.
        // With 12 rows and 10 columns, index 37 is row 3, column 7.
        tileIds = new short[cellWidth * cols];
        overlayIds = new short[cellWidth * cols];
        tileTypes = new byte[cellWidth * cols];
        tileExtras = new byte[cellWidth * cols];
        overlayTypes = new byte[cellWidth * cols];
        tileSeen = new boolean[cellWidth * cols];
        cells = new SpriteSnapshot[cellWidth * cols];
        // The entry arrays are filled with -1 before the tile scan because paintField stops at the
        // first slot whose two values are both -1. This assumes moveDx and moveDy are at least as
        // long as mineRows.
        for (int index = 0; index < mineRows.length; index++) {
            mineRows[index] = -1;
            mineCols[index] = -1;
            moveDx[index] = -1;
            moveDy[index] = -1;
        }
        int entranceCount = 0;
        int exitCount = 0;
        int tileCount = reader.readInt(4);
        int portalIndex = 0;
        for (int tile = 0; tile < tileCount; tile++) {
            tileIds[tile] = (short) reader.readInt(2);
            overlayIds[tile] = (short) reader.readInt(2);
            tileTypes[tile] = reader.readByte();
            tileExtras[tile] = reader.readByte();
            overlayTypes[tile] = reader.readByte();
            tileSeen[tile] = true;
            if ((tileTypes[tile] & 0xff) == 4) {
                mineRows[entranceCount] = tile / cols;
                mineCols[entranceCount] = tile % cols;
                entranceCount++;
            }
            if ((tileTypes[tile] & 0xff) == 5) {
                // moveDx holds the row and moveDy the column of each type 5 tile.
                moveDx[exitCount] = tile / cols;
                moveDy[exitCount] = tile % cols;
                exitCount++;
            }
            if ((tileTypes[tile] & 0xff) == 11) {
                // Portal takes the column before the row; type 11 portals get kind 0 and type 12
                // kind 1, and both share one running index.
                Portal portal = new Portal(this, tile % cols, tile / cols, 0, portalIndex);
                portalLayer.add(portal);
                portalIndex++;
            }
            if ((tileTypes[tile] & 0xff) == 12) {
                Portal portal = new Portal(this, tile % cols, tile / cols, 1, portalIndex);
                portalLayer.add(portal);
                portalIndex++;
            }
        }
        byte waveCount = reader.readByte();
        monsters = new Trigger[waveCount];
        for (int index = 0; index < waveCount; index++) {
            monsters[index] = new Trigger(index);
            monsters[index].read(reader);
        }
        // Waves are registered with WaveManager only when the screen width is 240.
        if (ScreenInfo.width == 240) {
            WaveManager.init(monsters);
        }
        animStep = 0;
        spawnTimer = 0;
        if (bulletLayer != null) {
            bulletLayer.clear();
        }
        if (unitLayer != null) {
            WaveManager.reset();
            unitLayer.clear();
        }
        routes = new RouteData();
        routes.read(reader);
        // Integer division snaps the view centre to a tile boundary: with tileSize 20, 240 / 20 /
        // 2 * 20 = 120, and with tileSize 32 it is 7 / 2 * 32 = 96.
        viewCenterX = 240 / tileSize / 2 * tileSize;
        viewCenterY = Config.screenHeight / tileSize / 2 * tileSize;
        // Hint flags are sized from Config.levelHints, which has entries only for difficulties
        // below 20, and are not created in free play.
        if (difficulty < 20 && !GameState.freePlay) {
            levelFlagsDone = new boolean[Config.levelHints[difficulty].length];
            levelFlags = new boolean[Config.levelHints[difficulty].length];
        }
        return true;
    }

    /**
     * Offsets are never positive: a request is applied only when both values are 0 or less, and
     * otherwise nothing changes and false is returned. The layers are shifted by the difference
     * before the stored offsets are replaced.
     */
    private boolean scrollTo(int newOffsetX, int newOffsetY) {
        if (newOffsetX <= 0 && newOffsetY <= 0) {
            groundLayer.scroll(this.offsetX - newOffsetX, this.offsetY2 - newOffsetY);
            backgroundLayer.scroll(this.offsetX - newOffsetX, this.offsetY2 - newOffsetY);
            this.offsetX = newOffsetX;
            this.offsetY2 = newOffsetY;
            return true;
        }
        return false;
    }

    private void showMessage(String text) {
        messenger.show(-1, text, 4, this, 176, 150);
    }
}
