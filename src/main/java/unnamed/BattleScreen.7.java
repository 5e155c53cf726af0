package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// BattleScreen — main battle scene controller + game loop
// Manages: tactics, enemy spawning, wave progression, missiles,
//          hazards, intro dialogue sequence

public final class BattleScreen extends GameScreen implements ScreenListener {

    // ──── Fields ───────────────────────────────────────────────────────

    public int turnCount;

    // Display groups
    private DisplayGroup backgroundLayer;
    public DisplayGroup effectLayer2;      // enemies
    private DisplayGroup groundLayer;      // hazards
    public DisplayGroup bullets;           // missiles
    public DisplayGroup overlayLayer;      // actors

    public int currentLevel;

    // Sprite sheets for enemies
    public static Region[] animations2;

    public boolean autoMode;

    // Wave configuration
    private Trigger[] monsters;

    private Graphics cachedGraphics;
    private boolean paused = false;

    // Resources
    private String[] descriptionLines;
    public boolean active;
    private String levelPath;
    private SceneData sceneData;

    // Session data (save file)
    public static SessionData gameSession;

    private int bonusPoints = 0;
    private boolean fading;
    private boolean defeat;
    private int dragStartX;
    private int dragStartY;

    // Shots
    private ListBuffer eventQueue;
    private Image goldImage;
    private Motion origin;
    private int frameDelay;

    private Image frameImage;
    private int fadeLevel;
    private boolean dirty;

    // Spawn points
    private int[] mineRows;
    private int[] mineCols;

    // Path
    private int[] moveDx;
    private int[] moveDy;

    // Layout
    public int offsetY2;
    public int offsetX;
    public int cellWidth;
    public int cols;

    // Tile map
    private byte[] tileTypes;

    // Image references
    private Image buttonImage;
    private Image barImage;
    private Image panelImage2;
    private Image cursorImage;

    // Tactics
    public Host[] tactics;

    private boolean dialogPending;
    private Image cursorImage2;
    private int animFrame;
    private boolean flagC;
    private int elapsedTime;
    private int comboCount;
    public int introStep;
    private int dialogIndex;
    private boolean exitRequested;
    private int hintCount;

    // Route table, indexed by activeUnitIndex
    private int[][] routeTable;

    // Menu option enabled flags
    private boolean[] optionEnabled;

    private int optionCount;
    private int menuState;
    private int colOffset;
    private boolean educationActive;
    public int difficulty;
    public int difficulty2;
    private int animStep;
    private Selection countdown;

    // Timing
    private long lastTouchTime;
    private long lastReleaseTime;
    private int hintIndex;
    private long waveClearTime;

    private boolean isRunning;
    public boolean bossWarning;
    private Cursor cursorPoint;
    private int energy;
    private int activeUnitIndex;
    public long animTick;
    private int screenState;
    public int animFrame4;
    public static int tileSize;

    // Shared animation counters
    private int flashPhase;
    private int blinkPhase;
    private int animPhase;

    private boolean isTimerRunning;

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
            // difficulty2 selects the shown tactic and must stay below tactics.length.
            tactics[difficulty2].drawAt(g, 50, 40);
            g.setColor(16777215);
            g.drawString(tactics[difficulty2].name, 120, 40, 17);
            // The separator sits one font line below the title.
            g.fillRect(10, 51 + FontSet.lineHeight, 220, 1);
            tactics[difficulty2].drawIn(g, 12, 70, 216, 220);
        }
    }

    // ──── Main update / game loop ──────────────────────────────────────

    public final void update() {
        // Any exception ends this frame early and prints its trace. The animation counters at the
        // bottom are then not advanced for that frame.
        try {
            if (lastTouchTime == 0L) { Clock.update(); lastTouchTime = System.currentTimeMillis(); }
            Clock.update();
            // Game time is counted in 250 ms ticks from the first update call. For example, 1300
            // ms after start gives tick 5.
            animFrame4 = (int)(System.currentTimeMillis() - lastTouchTime) / 250;
            Screens.get().add(this);

            // Logic stepped every 250 ms
            if (animFrame4 != lastReleaseTime) {
                switch (screenState) {
                case 1:
                    for (int i = 0; i < overlayLayer.children.count; i++) {
                        Actor actor = (Actor) overlayLayer.getChild(i);
                        actor.advance(actor.animSteps);
                    }
                    for (int i = 0; i < effectLayer2.children.count; i++) {
                        Enemy e = (Enemy) effectLayer2.getChild(i);
                        if (e.status.active) e.step(e.status);
                    }
                    advanceWave();
                    // After a wave starts, hintIndex counts down from -1 once per tick. It reaches
                    // -33 and goes back to 0 after 32 ticks, about 8 seconds.
                    if (hintIndex < 0) hintIndex--;
                    if (hintIndex < -32) hintIndex = 0;
                    break;
                case 3:
                    int h = routeTable[activeUnitIndex].length;
                    // elapsedTime cycles from 0 to length-2 of the active route. A route needs at
                    // least two entries; with one, the modulo divides by zero and the catch below
                    // skips the rest of the frame.
                    elapsedTime = animFrame4 % (h - 1);
                    break;
                }
                // Storing the tick here makes the block above run once per tick, however often
                // update is called.
                lastReleaseTime = animFrame4;
                // Every fourth tick, about once a second, the slower per-second work runs.
                if (animFrame4 % 4 == 0) {
                    animFrame++;
                    switch (screenState) {
                    case 1:
                    case 16:
                        if (autoMode) {
                            for (int i = 0; i < overlayLayer.children.count; i++) {
                                Actor actor = (Actor) overlayLayer.getChild(i);
                                if (actor.ready) actor.reset();
                            }
                            for (int i = 0; i < effectLayer2.children.count; i++) {
                                Enemy e = (Enemy) effectLayer2.getChild(i);
                                if (e.dirty) e.refreshStatus(e.pendingStatus, null);
                            }
                            for (int j = 0; j < tactics.length; j++)
                                tactics[j].update();
                        }
                        break;
                    }
                    if (difficulty == 0) {
                        // The tutorial waits at steps 115, 118 and 121 until tactic 5, 6 or 7
                        // finishes its countdown. In difficulty 0 this needs at least eight
                        // tactics.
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
                    for (int i = 0; i < effectLayer2.children.count; i++) {
                        Enemy e = (Enemy) effectLayer2.getChild(i);
                        if (e.cooling) {
                            if (e.timer >= 15) {
                                e.owner.bullets--;
                                effectLayer2.removeObject(e);
                                e.dispose();
                            } else {
                                // The post-increment makes the gold shot spawn only on the first
                                // cooling frame. The enemy is removed once the timer reaches 15.
                                if (e.timer++ == 0) {
                                    int ax = e.position.x;
                                    int ay = e.position.y - 5;
                                    Shot s = null;
                                    // reuse an inactive shot if there is one
                                    for (int j = 0; j < eventQueue.count; j++) {
                                        Shot cur = (Shot) eventQueue.get(j);
                                        if (!cur.active) { s = cur; break; }
                                    }
                                    // Inactive shots are reused, so a new Shot is only allocated
                                    // when every queued one is still active.
                                    if (s == null) {
                                        s = new Shot(new Motion(ax, ay), origin, goldImage, frameDelay);
                                        eventQueue.add(s);
                                    } else {
                                        s.position = new Motion(ax, ay);
                                        s.track.add(Trig.angleBetween(s.position, s.target));
                                        s.setActive(true);
                                    }
                                }
                            }
                        } else {
                            boolean hit = e.move(tileTypes, cols, cellWidth, moveDy, moveDx);
                            if (hit) {
                                e.owner.bullets--;
                                // Energy never goes below zero. For example, energy 3 against a
                                // cost of 5 leaves 0, not -2.
                                if (energy >= e.owner.stat(e.level, 4)) {
                                    energy -= e.owner.stat(e.level, 4);
                                } else {
                                    energy = 0;
                                }
                                effectLayer2.removeObject(e);
                                e.dispose();
                                if (energy <= 0) {
                                    // This break only leaves the enemy loop, so actors, missiles
                                    // and hazards still update in the frame that triggers state
                                    // 11.
                                    changeState(11);
                                    break;
                                }
                            }
                        }
                    }
                }
                // ---- actors ----
                for (int i = 0; i < overlayLayer.children.count; i++)
                    ((Actor) overlayLayer.getChild(i)).update();
                // ---- missiles ----
                int bi = 0;
                while (bi < bullets.children.count) {
                    Sprite s = bullets.getChild(bi);
                    if (s == null) break;
                    if (((Missile) s).finished) {
                        bullets.removeObject(s);
                    } else {
                        ((Missile) s).update();
                    }
                    bi++;
                }
                // ---- enemies ----
                for (int i = 0; i < effectLayer2.children.count; i++) {
                    Enemy e = (Enemy) effectLayer2.getChild(i);
                    if (e.status.active && !e.paused)
                        e.moveStep();
                }
                // ---- hazards ----
                for (int k = 0; k < groundLayer.children.count; k++) {
                    Hazard hz = (Hazard) groundLayer.getChild(k);
                    long nextFire = hz.lastTime + hz.interval;
                    Clock.update();
                    boolean ready;
                    if (nextFire <= System.currentTimeMillis()) {
                        Clock.update();
                        // The next interval is measured from the actual firing time, not from the
                        // scheduled one.
                        hz.lastTime = System.currentTimeMillis();
                        ready = true;
                    } else {
                        ready = false;
                    }
                    if (ready) {
                        hz.fire((Target) null);
                        DisplayGroup targets = hz.targets;
                        // If there are no more targets than the limit, over is zero or negative
                        // and nothing is dropped.
                        int over = targets.children.count - hz.limit;
                        // drop random targets until at most limit remain
                        for (int j = 0; j < over; j++)
                            targets.removeObject(targets.getChild(
                                MathUtil.nextInt(0, targets.children.count)));
                        int applied = 0;
                        for (int j = 0; j < hz.targets.children.count; j++) {
                            ((Enemy) hz.targets.getChild(j)).hit(hz.damage);
                            applied++;
                            if (applied >= hz.limit) break;
                        }
                        // A hazard is only marked triggered when it hit at least one enemy.
                        if (applied != 0) hz.triggered = true;
                        // A new target limit is drawn after every firing, within minTargets and
                        // maxTargets.
                        hz.limit = MathUtil.nextInt(hz.minTargets, hz.maxTargets);
                    }
                }
                break;
            case 4:
                // menuState climbs by one per frame and then holds at 5.
                if (menuState < 5) menuState++; else menuState = 5;
                break;
            case 9:
                updateLoading();
                break;
            case 11:
                // colOffset climbs by one per frame and then holds at 15.
                if (colOffset < 15) colOffset++; else colOffset = 15;
                break;
            case 12:
                if (colOffset < 15) colOffset++; else colOffset = 15;
                break;
            }
            // ---- shared animation counters ----
            flashPhase++;
            blinkPhase++;
            animPhase++;
            // flashPhase cycles over 12 frames, blinkPhase over 8 and animPhase over 16.
            if (flashPhase > 11) flashPhase = 0;
            if (blinkPhase > 7) blinkPhase = 0;
            if (animPhase > 15) animPhase = 0;
        } catch (Exception e1) { e1.printStackTrace(); }
    }

    // ──── Wave advancement logic ───────────────────────────────────────

    private void advanceWave() {
        if (!autoMode) return;
        // ──── All waves spawned and the field is clear: level finished ────
        if (effectLayer2.children.count == 0 && animStep >= monsters.length) {
            isTimerRunning = true;
            if (difficulty == 8) isRunning = true;
            applyLevelSetupTail();
            // check all option flags
            boolean allFalse = true;
            for (int i = 0; i < optionEnabled.length; i++)
                if (optionEnabled[i]) { allFalse = false; break; }
            if (allFalse) { selectTarget(-99); return; }
            // State 12 is only entered when the last option is enabled. Otherwise
            // selectTarget(-99) is called instead.
            if (!optionEnabled[optionEnabled.length - 1]) { selectTarget(-99); return; }
            changeState(12);
            return;
        }

        // ──── Intro dialogue system ────
        if (introStep <= 5 && difficulty == 0 && animStep == 0) {
            if (introStep == 0) active = true;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15);
            dialogIndex++;
            return;
        }

        // ──── Per-level wave advancement ────
        waveCheck:
        if (optionCount >= comboCount && animStep <= monsters.length - 1) {
            if (countdown.active || effectLayer2.size() != 0) {
                if (countdown.active) {
                    if (effectLayer2.size() == 0 && animStep == monsters.length - 1) {
                        // last wave cleared: advance at once
                    } else if (animStep < monsters.length - 1) {
                        // The delay counts from waveClearTime. For example, a time of 10000 and a
                        // delay of 3000 lets the next wave start on the first tick after 13000.
                        long fireTime = waveClearTime
                            + ((DelayPacket) countdown.activeFrames[countdown.frameCount]).delay;
                        Clock.update();
                        if (fireTime >= Clock.now()) break waveCheck;
                    } else break waveCheck;
                } else break waveCheck;
            }
            // Clearing between waves wipes enemies, missiles and their targets before the next
            // wave loads.
            if (!countdown.active && countdown.clearBetweenWaves) {
                Enemy.clearTargets();
                effectLayer2.clearChildren();
                Missile.resetAll();
                bullets.clearChildren();
            }
            Screens.get().add(this);
            // Wave 0 only moves on once flagC is set. That happens further down on the first pass,
            // so wave 1 starts on a later call at the earliest.
            if (animStep == 0) {
                if (flagC) {
                    hintIndex = -1;
                    comboCount = monsters[++animStep].enemyCount;
                    optionCount = 0;
                    currentLevel = MathUtil.clamp(currentLevel, 5);
                }
            } else {
                // Reaching the last wave enables options before the step advances. Difficulty 0
                // enables the first three.
                if (animStep >= monsters.length - 1) {
                    if (difficulty == 0) {
                        optionEnabled[0] = true; optionEnabled[1] = true; optionEnabled[2] = true;
                        selectTarget(-1);
                    } else {
                        optionEnabled[0] = true;
                        selectTarget(0);
                    }
                }
                animStep++;
                // Past the last wave nothing is loaded. The finish check at the top handles it
                // once the field is empty.
                if (animStep > monsters.length - 1) return;
                hintIndex = -1;
                comboCount = monsters[animStep].enemyCount;
                optionCount = 0;
                currentLevel = MathUtil.clamp(currentLevel, 5);
            }
            if (difficulty != 0 || animStep != 11) {
                // In difficulty 0, waves 1 and 2 open with a selectTarget call and return,
                // skipping the event check below.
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
        flagC = true;
        if (introStep == 6 && difficulty == 0 && optionCount > 1 && animStep == 0) {
            exitRequested = false; educationActive = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 8 && difficulty == 0) {
            exitRequested = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 10 && difficulty == 0 && optionCount == 0 && animStep == 1) {
            exitRequested = false; educationActive = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 12 && difficulty == 0 && optionCount == 0 && animStep == 2) {
            active = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        // This step needs no dialogue. It only sets dialogPending and moves introStep on.
        if (introStep == 13 && difficulty == 0 && optionCount == comboCount && animStep == 8) {
            dialogPending = true; introStep++; return;
        }
        // There is no return here, so the same call may still spawn an enemy below.
        if (introStep == 14 && difficulty == 0 && optionCount == 0 && animStep == 9) {
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++;
        }
        if (introStep == 128 && difficulty == 0) {
            active = false;
            ConversationBox.getInstance().setText(descriptionLines[dialogIndex]);
            changeState(15); dialogIndex++; return;
        }
        if (introStep == 13 && difficulty == 0 && optionCount == 0 && animStep == 11) {
            // This always shows line 11, whatever dialogIndex is, yet dialogIndex still advances.
            ConversationBox.getInstance().setText(descriptionLines[11]);
            changeState(15); dialogIndex++; return;
        }

        // ──── Spawn the next enemy of the current wave ────
        if (animStep >= monsters.length) return;
        Trigger wave = monsters[animStep];
        if (optionCount >= wave.enemyCount) return;

        // Column 6 of the spawn row picks the spawn point, an index into both mineCols and
        // mineRows.
        int spawnCol = wave.valueAt(optionCount, 6);
        Sprite lastSpawn;
        // check if too close to previous spawn
        if (optionCount != 0 && (lastSpawn = (Enemy) effectLayer2.getChild(effectLayer2.size() - 1)) != null) {
            // Tile centre example: column 3 with tileSize 16 and offsetX 8 gives 3*16+8+8 = 64.
            int tileCx = mineCols[spawnCol] * tileSize + offsetX + tileSize / 2;
            int tileCy = mineRows[spawnCol] * tileSize + offsetY2 + tileSize / 2;
            int enemyW = Enemy.sprites[lastSpawn.type].bounds(1, 0)[0];
            int enemyH = Enemy.sprites[lastSpawn.type].bounds(0, 0)[1];
            boolean overlaps = false;
            if (((Math.abs(lastSpawn.getX() - tileCx) < enemyW) || (Math.abs(lastSpawn.getX() - tileCx) < tileSize))
                && ((Math.abs(lastSpawn.getY() - tileCy) < enemyH) || (Math.abs(lastSpawn.getY() - tileCy) < tileSize))) {
                overlaps = true;
            }
            // In formation 2, only every third enemy waits for spacing, so the other two spawn
            // beside it.
            if ((wave.valueAt(optionCount, 0) != 2 || optionCount % 3 == 0) && overlaps) return;
        }

        // create enemy
        int monsterType = wave.valueAt(optionCount, 2);
        cursorPoint.setBounds(mineCols[spawnCol] * tileSize + offsetX + tileSize / 2,
                       mineRows[spawnCol] * tileSize + offsetY2 + tileSize / 2, 0, 0);
        Enemy spawned = Enemy.create(this, cursorPoint, wave,
                                      monsterType, animations2[monsterType], optionCount);

        // starting tile and direction
        spawned.moveX = mineCols[spawnCol];
        spawned.moveY = mineRows[spawnCol];
        // A spawn on the top row gets direction 2, one in the left column gets direction 1, and
        // any other gets 3.
        if (mineRows[spawnCol] <= 0) {
            spawned.setDirection(2);
        } else if (mineCols[spawnCol] <= 0) {
            spawned.setDirection(1);
        } else {
            spawned.setDirection(3);
        }
        // offset grouped spawns sideways
        if (wave.valueAt(optionCount, 0) == 3) {
            int off = optionCount % 2 == 0 ? 1 : -1;
            if (spawned.direction != 2 && spawned.direction != 0)
                spawned.setY(spawned.getY() + off * 4);
            else
                spawned.setX(spawned.getX() + off * 4);
        } else if (wave.valueAt(optionCount, 0) == 2
                   && (optionCount % 3 == 1 || optionCount % 3 == 2)) {
            // In formation 2, indices 1 and 2 of each triple shift +4 and -4 px. Index 0 stays
            // centred.
            int off = optionCount % 3 == 1 ? 1 : -1;
            if (spawned.direction != 2 && spawned.direction != 0)
                spawned.setY(spawned.getY() + off * 4);
            else
                spawned.setX(spawned.getX() + off * 4);
        }
        if (wave.enemyCount < 3)
            spawned.fromSmallWave = true;
        spawned.prepare();
        effectLayer2.addChild(spawned);
        optionCount++;
        // waveClearTime marks when the wave's last enemy spawned, and the next-wave delay counts
        // from it.
        if (optionCount >= wave.enemyCount) {
            Clock.update();
            waveClearTime = Clock.now();
        }
    }
}
