package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameScreen implements ScreenListener {

	private static int pendingStageId; // tileset column count


    /**
     * Column count of hintImage's tileset; upper tile ids are split into source column and row by
     * it.
     */
    private static int fieldSeed;



    public int offsetY2;

    public int offsetX;
    public int currentLevel;

    public int status;

    private int lastIndex;
    private Bounds cursorPoint;
    private Actor battleState;
    public int difficulty;
    private GameCanvas collisionChecker;

    private int energy;

    private int turnCount;
    private int kills;

    public DisplayGroup backgroundLayer;
    public DisplayGroup overlayLayer;  // entity 层
    private DisplayGroup effectLayer2;
    public DisplayGroup bullets;

    public static Region[] animations2;

    private boolean[] cellRevealed;
    private byte[] tileExtras;   // 底层图块翻转方式
    private short[] tileIds;       // 底层图块编号
    private byte[] tileTypes;    // 格子类型
    private short[] overlayIds;    // 上层图块编号
    private byte[] overlayTypes; // 上层图块翻转方式

    private Image overlayImage;      // 底层图块集
    private Image hintImage;    // 上层图块集
    private Image panelImage2;

    private int animPhase, blinkPhase, flashPhase;
    public static int tileSize;            // 地图格子像素大小

    private long elapsedTicks = 0;

    public int introStep;

    private boolean enemySpawning;
    private String[] descriptionLines;
    private boolean fading;
    private boolean paused = false;
    public boolean autoMode;
    public static SessionData gameSession;
	private String levelPath;
    private AnimationPlayer effectLayer;
    private int bonusPoints = 0;
    private int menuCursor = 0;
    private boolean exitRequested;
    private boolean[] optionEnabled;
    private boolean dirty;
    private BattleRecord[] towerTypes;
	/**
	 * Draws one pass of the map: layer 1 is the base tiles, layer 2 the upper tiles, layer 3 the
	 * upper tiles of type-10 cells plus animated and marker cells. vx and vy must be zero or
	 * negative; a positive value gives a negative start column and tile index.
	 */
	private void drawTileLayer(Graphics g, int vx, int vy, short[] cells, int cols, int rows, int layer) {
		if (cells == null) return;
		Graphics g2 = g;
		g2.setColor(0xFFFFFF);

		int startCol = -vx / tileSize;
		int startRow = -vy / tileSize;
		// Example: vx = -50 and tileSize = 24 give startCol 2 and offX 2, so column 2 is drawn at
		// screenX -2.
		int offX = -vx % tileSize;
		int offY = -vy % tileSize;

		// 裁剪到屏幕区域
		g.setClip(0, 0, 240+ Math.abs(g.getTranslateX()), 320+ Math.abs(g.getTranslateY()));

		// The extra +1 row and column cover the partly visible tile at the far edge once the view
		// is scrolled by a fraction of a tile.
		for (int row = startRow; row < rows && row < startRow + (FontSet.screenHeight / tileSize) + 1; row++) {
			for (int col = startCol; col < cols && col < startCol + (240 / tileSize) + 1; col++) {
				int screenX = (col - startCol) * tileSize - offX ;
				int screenY = (row - startRow) * tileSize - offY ;

				Graphics g3 = g2;
                int tx = screenX;
                int ty = screenY;
				int tidx = row * cols + col;
				// 图块编号始终取自 tileIds，cells 只用于判空
				int ch = tileIds[tidx];
				int ey0 = tileExtras[tidx] & 0xFF;
				int tid = ch;

				if (layer == 1 ){
					// pendingStageId is the column count of overlayImage. Example: 8 columns,
					// tileSize 24, tid 19 gives sx 72 and sy 48.
					int sx = (tid % pendingStageId) * tileSize;
                    int sy = (tid / pendingStageId) * tileSize;
                    // Flip code 0 draws the tile unchanged with anchor 20 (TOP | LEFT). Codes 1 to
                    // 3 pass transforms 1, 2 and 5. Any other code draws nothing.
                    switch(ey0 ){
                    case 0:
                        GraphicsUtil.drawRegion(g3, tx, ty, overlayImage,  sx, sy, tileSize, tileSize, 20 );
                        break;
                    case 1:
                        GraphicsUtil.drawRegionTransformed(g3, overlayImage, sx, sy, tileSize, tileSize, 1,tx,ty);
                        break;
                    case 2:
                        GraphicsUtil.drawRegionTransformed(g3, overlayImage, sx, sy, tileSize, tileSize, 2,tx, ty);
                        break;
                    case 3:
                        GraphicsUtil.drawRegionTransformed(g3, overlayImage, sx, sy, tileSize, tileSize, 5,tx, ty);
                        break;
                    }
				}

                if (layer == 2) {
					// Type-10 cells are skipped here and drawn in layer 3, so their upper tile
					// lands on top of whatever is drawn between the two passes.
					if (tileTypes[tidx] == (byte) 10) {
						continue;
					}
					int ch2 = overlayIds[tidx];
					// 255 marks a cell with no upper tile.
					if (ch2 == 255) {
						continue;
					}
					int ty2 = ((int) overlayTypes[tidx]) & 0xFF;
					int tid2 = ch2;
					int sx2 = (tid2 % fieldSeed) * tileSize;
                    int sy2 = (tid2 / fieldSeed) * tileSize;
                    switch(ty2){
                        case 0:
                            GraphicsUtil.drawRegion(g3, tx, ty, hintImage,  sx2, sy2, tileSize, tileSize, 20 );
                            break;
                        case 1:
                            GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 1,tx,ty);
                            break;
                        case 2:
                            GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 2,tx, ty);
                            break;
                        case 3:
                            GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 5,tx, ty);
                            break;
                    }
				}

				{

					// 3). Effects（动态覆盖层）
					if (layer == 3) {

						if (tileTypes[tidx] == (byte) 10) {

							ch = overlayIds[tidx];
							int ty2 = ((int) overlayTypes[tidx]) & 0xFF;
							int tid2 = ch;
							int sx2 = (tid2 % fieldSeed) * tileSize;
							int sy2 = (tid2 / fieldSeed) * tileSize;
							switch (ty2) {
							case 0:
                                GraphicsUtil.drawRegion(g3, tx, ty, hintImage,  sx2, sy2, tileSize, tileSize, 20 );
								break;
							case 1:
                                GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 1, tx, ty);
								break;
							case 2:
                                GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 2, tx, ty);
								break;
							case 3:
                                GraphicsUtil.drawRegionTransformed(g3, hintImage, sx2, sy2, tileSize, tileSize, 5, tx, ty);
								break;
							}

						}
						if (effectLayer != null) {

							int et = tileTypes[tidx] & 0xFF;
							// Frame rates differ per type: type 7 advances every 4 blink ticks,
							// type 8 every 8 flash ticks, type 9 every 6 anim ticks.
							switch (et) {
							case 7:
								effectLayer.drawFrame(g3, 0, blinkPhase >> 2, tx, ty);
								break;
							case 8:
								effectLayer.drawFrame(g3, 2, flashPhase >> 3, tx, ty);
								break;
							case 9:
								effectLayer.drawFrame(g3, 1, animPhase / 6, tx, ty);
								break;
							case 13:
								g3.setColor(0x00FF00);
								// Marker cells use a fixed 24-pixel square, whatever tileSize is.
								g3.fillRect(tx, ty, 24, 24);
								g3.setColor(0xFFFFFF);
								g3.drawString("\u5165", tx, ty, Graphics.TOP | Graphics.LEFT);
								break;
							case 14:
								g3.setColor(0x00FF00);
								g3.fillRect(tx, ty, 24, 24);
								g3.setColor(0xFFFFFF);
								g3.drawString("\u51fa", tx, ty, Graphics.TOP | Graphics.LEFT);
								break;
							}
						}
					}

				}
			}
		}
	}

    /**
     * i selects which dialog's command table applies; m is the command received in it.
     */
    public final void handleCommand(int i, int m) {
        switch (i) {
        case 1: {
            switch (m) {
            case 8: {
                if (this.battleState != null) {
                    this.battleState.deselect();
                }

                this.overlayLayer.selectedIndex = -1;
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
            switch (m) {
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                this.collisionChecker.switchScreen(1, 5, 0);
                break;
            }
            }
            break;
        }
        case 3: {
            switch (m) {
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                this.collisionChecker.switchScreen(1, 4, 0);
                break;
            }
            }
            break;
        }
        case 4: {
            switch (m) {
            case 16: {
                this.changeState(4);
                break;
            }
            case 8: {
                this.resetState();
                GameEngine.getInstance().reset();
                this.collisionChecker.switchScreen(1, 5, 0);
                break;
            }
            }
            break;
        }
        case 5: {
            switch (m) {
            case 2: {
                ++this.introStep;
                this.changeState(1);
            }
            }
            break;
        }
        case 7: {
            switch (m) {
            case 16: {
				this.changeState(99);
                break;
            }
            case 8: {
				// Spends one point on the current entry. Saving is skipped while a level start is
				// pending, then every tower type takes the entry's index.
				gameSession.currentEntry().enabled = true;
				GameState.setPoints(GameState.getPoints() - 1);
				if (!LevelMenuScreen.startLevelPending) {
					GameState.save();
				}
				for (int p = 0; p < this.towerTypes.length; ++p) {
					this.towerTypes[p].selectAt(gameSession.currentEntry().index);
				}
				this.changeState(99);
                break;
            }
            }
            break;
        }
        case 6: {
            switch (m) {
            case 8: {
                int pp;
                // Clears every session entry, then restores each tower type's targets from
                // currentValues and its level to maxLevel.
                for (pp = 0; pp < gameSession.items.count; ++pp) {
					((SessionEntry) gameSession.items.get(pp)).enabled = false;
					((SessionEntry) gameSession.items.get(pp)).unlocked = false;
				}
				this.menuCursor= 0;
                pp = 0;
                while (pp < this.towerTypes.length) {
                    int j = 0;
                    while (j < this.towerTypes[pp].targets.length) {
                        int ad = 0;
                        while (ad < this.towerTypes[pp].targets[j].length) {
                            this.towerTypes[pp].targets[j][ad] = this.towerTypes[pp].currentValues[j][ad];
                            ++ad;
                        }
                        ++j;
                    }
                    this.towerTypes[pp].level2 = this.towerTypes[pp].maxLevel;
                    ++pp;
                }
                Actor.state = Actor.initialState;
                // 按原位置与等级重建场上所有单位
                int cc = this.overlayLayer.children.count;
                int ccc = 0;
                while (ccc < cc) {
                    Actor first = (Actor) this.overlayLayer.getChild(0);
                    int px = first.tileX * tileSize;
                    int py = first.tileY * tileSize;
                    int type = first.kind.index;
                    int upgrades = first.level;
                    // Rebuilt at the tile centre plus the view offset. Example: tileX 3, tileSize
                    // 24, offsetX 10 gives x 94.
                    this.cursorPoint.set(px + this.offsetX + tileSize / 2, py + this.offsetY2 + tileSize / 2,
                            Actor.templates[type].frameSize(0, 0)[0], Actor.templates[type].frameSize(0, 0)[1]);
                    Actor rebuilt = new Actor(this, this.cursorPoint, this.towerTypes[type]);
                    for (int k = 0; k < upgrades; ++k) {
                        rebuilt.upgrade();
                    }
                    this.overlayLayer.addChild(rebuilt);
                    this.overlayLayer.removeObject((Object) this.overlayLayer.getChild(0));
                    ++ccc;
                }
                // Points return to savedPoints and the reset costs 200 money.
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
        case 8: {
            switch (m) {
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
        return 5;
    }

    /**
     * -99 and -1 skip the revealed check. Any other x must be a valid cellRevealed index, and an
     * already revealed cell is refused.
     */
    public final boolean selectTarget(int x) {
        if (LevelMenuScreen.startLevelPending) {
            return false;
        }
        if (x != -99 && x != -1 && this.cellRevealed[x]) {
            return false;
        }
        this.lastIndex = x;
        this.changeState(10);
        return true;
    }

    /**
     * Grants the stage result. Rewards in the dirty block apply only when dirty is set. The next
     * stage is always unlocked and the game saved, whichever branch runs.
     */
    private void applyLevelSetup() {
        if (this.dirty) {
			switch (this.difficulty) {
			case 0: {
				GameState.unlockItem(4);
				GameState.unlockItem(5);
				GameState.unlockItem(9);
				break;
			}
			case 1: {
				GameState.unlockItem(6);
				GameState.unlockItem(7);
				break;
			}
			case 2: {
				GameState.unlockItem(10);
				break;
			}
			case 3: {
				GameState.unlockItem(8);
				GameState.addItem(0, 1);
				break;
			}
			case 4: {
				GameState.unlockItem(11);
				GameState.addItem(2, 1);
				break;
			}
			case 5: {
				GameState.unlockItem(3);
				GameState.addItem(1, 1);
				break;
			}
			case 6: {
				GameState.unlockItem(2);
				GameState.addItem(4, 1);
				break;
			}
			case 7: {
				GameState.unlockItem(2);
				GameState.addItem(3, 1);
			}
			}
			this.optionEnabled[0] = true;
			this.bonusPoints = GameState.getScore();
			// stageRewards holds a money and points pair per difficulty. Difficulty 3 reads
			// indices 6 and 7.
			GameState.setMoney(GameState.getMoney() + FontSet.stageRewards[this.difficulty << 1]);
			GameState.setPoints(GameState.getPoints()
					+ FontSet.stageRewards[(this.difficulty << 1) + 1]);
			// savedPoints gets the same points, so the reset in command table 6 keeps this reward.
			GameState.savedPoints += FontSet.stageRewards[(this.difficulty << 1) + 1];
        }
		if (!LevelMenuScreen.startLevelPending) {
			for (int i = 0; i < this.optionEnabled.length; ++i) {
				if (this.optionEnabled[i]) {
					GameState.setStageFlag(this.difficulty, i, (byte) 1);
				}
			}
		} else if (this.kills - this.energy <= 0) {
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
				if (this.kills - this.energy < 3) {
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
		} else if (this.kills - this.energy < 6) {
			GameState.setMoney(GameState.getMoney() + 10);
		} else if (this.kills - this.energy < 10) {
			GameState.setMoney(GameState.getMoney() + 5);
		}
		GameState.unlockStage(this.difficulty + 1);
        GameState.save();
    }

}
