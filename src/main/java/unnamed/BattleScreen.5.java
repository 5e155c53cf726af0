package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen implements KeyListener {
  public int turnCount;
  
  public int cursorRow;
  
  public DisplayGroup effectLayer2;
  
  private DisplayGroup bullets;
  
  public DisplayGroup baseLayer;
  
  public DisplayGroup overlayLayer;
  
  public int currentLevel;
  
  public static Region[] animations2;
  
  public boolean autoMode;
  
  private long elapsedTicks = 0L;
  
  private Trigger[] monsters;
  
  private String[] descriptionLines;
  
  public boolean active;
  
  private boolean needsReload;
  
  private FrameAnimation effectLayer;
  
  public static SessionData gameSession;
  
  /**
   * Rank index of the currently loaded rankImage.
   */
  private int bonusPoints = 0;
  
  private boolean defeat;
  
  private int confirmState;
  
  private String[] buttonLabels;
  
  private int offsetY;
  
  private int giftOffset;
  
  private long loadStartTime;
  
  private Image arrowImage;
  
  public int offsetY2;
  
  public int offsetX;
  
  public int cellWidth;
  
  public int cols;
  
  private Image cursorImage2;
  
  private Image panelImage2;
  
  public GameItem[] tactics;
  
  private Image barImage;
  
  public int introStep;
  
  private boolean exitRequested;
  
  private FrameAnimation hud;
  
  private Image rankImage;
  
  private Image popupImage;
  
  private int dragState;
  
  private int menuState;
  
  private int colOffset;
  
  private boolean educationActive;
  
  /**
   * Holds the pause start timestamp while paused, then the pause length after resuming.
   */
  private long elapsedTime;
  
  /**
   * Set once the win score has been submitted; cleared on entering state 1.
   */
  private boolean hasSaved;
  
  private Image addMoneyImage;
  
  private Image iconSheet;
  
  private Image bigIcon;
  
  private Image checkboxImage;
  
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
  
  public int difficulty;
  
  /** COMMENT: 选中的行动按钮 */
  public int difficulty2;
  
  private int animFrame3;
  
  private int scrollStep;
  
  private Image type0ReadyIcon;
  
  private Image type0Icon;
  
  private Image type1Icon;
  
  private Image type1ReadyIcon;
  
  private Image type2ReadyIcon;
  
  private Image type2Icon;
  
  private Image type3ReadyIcon;
  
  private Image type3Icon;
  
  private Image mixedReadyIcon;
  
  private Image mixedIcon;
  
  private int animStep;
  
  private FrameAnimation frameDrawer;
  
  private static final int barHeight;
  
  public static final int fadeMaxHeight;
  
  private Messenger dialog2;
  
  private int dialogX;
  
  private int dialogY;
  
  private Selection countdown;
  
  private long elapsedTime2;
  
  private Actor battleState;
  
  private Image queueBgImage;
  
  private int energy;
  
  private int kills;
  
  private Image barSheet;
  
  private int dragOffsetX;
  
  public long animTick;
  
  private int screenState;
  
  public static int tileSize;
  
  public final void changeState(int newState) {
    // State 4 is honoured only from states 16, 1, 13 or 10; from any other state the request is
    // dropped.
    if (newState == 4 && screenState != 16 && screenState != 1 && screenState != 13 && screenState != 10) {
      return;
    }

    boolean loadResult = false;
 
    if (newState == 1) {
      this.hasSaved = false;
    } else if (newState == 12 && !this.hasSaved) {
      this.hasSaved = true;
      GameEngine.getInstance().submitScore((screenState * 1000 * energy / kills) + (currentLevel * 100));
      GameEngine.getInstance().setCallback(new Callback(this));
      return;
    }
 
    // In the tutorial (difficulty 0), state 9 is refused until introStep reaches 7. At step 9, or
    // while the education prompt is active, the listed transitions only show an order message
    // instead.
    if (this.difficulty == 0 && introStep < 7 && newState == 9) {
      return;// 防止破坏新手引导
    }
 
    if (this.difficulty == 0 && introStep == 9 && newState == 6
        && ((Sprite)battleState).state != 0) {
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
 
    // Leaving state 1 while inactive stores the pause start time in elapsedTime. The resume branch
    // below turns it into a duration, so the two blocks must stay paired.
    if (!active && screenState == 1 && newState != 1) {
      Timer.update();
      this.elapsedTime = System.currentTimeMillis();
    }
    // The countdown is paused separately. elapsedTicks holds its pause start, and on resume the
    // pause length is added to elapsedTime2.
    if (screenState == 1 && newState != 1 && countdown.running) {
      Timer.update();
      this.elapsedTicks = System.currentTimeMillis();
    }
 
    // Releases the images owned by the state being left, before the new state's images are loaded.
    // Each case must match what loadStateImages loads for that state.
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
 
        // Saves the 20 tech enabled flags as bytes of 1 or 0 to record 9 of "mapInforJunHun6",
        // unless a level start is pending. If the tech vector does not hold exactly 20 entries, an
        // error is reported and nothing is written.
        if (!LevelMenuScreen.startLevelPending) {
          if (gameSession.techs.size != 20) {
            AppRuntime.getInstance().reportError(
                gameSession, "科技数和向量大小不匹配！");
            break;
          }
 
          byte[] as = new byte[20];
 
          for (int i1 = 0; i1 < 20; i1++) {
            as[i1] =
                (((StageData)gameSession.techs.get( i1)).enabled) ? (byte) 1
                    : (byte) 0;
          }
 
          RecordStoreHelper.writeRecord("mapInforJunHun6", 9, as);
        }
    }
 
    // If loading fails, screenState is left as it was, but the old state's images have already
    // been released above.
    loadResult = loadStateImages(newState);
 
    // 暂停结束后，顺延各对象的计时
    if (!active && screenState != 1 && newState == 1) {
      if (this.elapsedTime != 0L) {
        Timer.update();
        this.elapsedTime =
            (System.currentTimeMillis() - this.elapsedTime);
      }
      DisplayGroup displaygroup;
      int i1;
      Actor actor;
      for (i1 = 0; i1 < (displaygroup = this.overlayLayer).children.size; i1++) {
        (actor = (Actor) this.overlayLayer.getChild( i1))
            .addPauseTime(this.elapsedTime);
      }
 
      for (i1 = 0; i1 < (displaygroup = this.effectLayer2).children.size; i1++) {
        Enemy flag;
        if ((flag = (Enemy) this.effectLayer2.getChild( i1)).motion.running) {
          flag.addPauseTime(this.elapsedTime);
        }
        if (flag.ticking) {
          flag.tickCount =
              (int) (flag.tickCount + this.elapsedTime / 250L);
        }
      }
 
      for (i1 = 0; i1 < (displaygroup = this.bullets).children.size; i1++) {
        Hazard projectile;
        (projectile = (Hazard) this.bullets.getChild(
            i1)).addPauseTime( this.elapsedTime);
      }
    }
    if (screenState != 1 && newState == 1 && countdown.running) {
      if (this.elapsedTicks != 0L) {
        Timer.update();
        this.elapsedTicks =
            (System.currentTimeMillis() - this.elapsedTicks);
      }
      this.elapsedTime2 += this.elapsedTicks;
    }
 
    if (loadResult) {
      if (newState == 4) {
        this.menuState = 0;
      }
      if (newState == 12 || newState == 11) {
        if (newState == 12) {
          int i3 = Progress.getRank();
          StringBuffer stringbuffer;
          (stringbuffer = new StringBuffer("荣誉值持有：")).append(Progress.getHonor())
              .append("#可授予军衔：").append(Config.rankNames[i3])
              .append("#下次晋升荣誉值界限：")
              .append(Config.rankThresholds[i3 + 1] - Progress.getHonor());
 
          this.buttonLabels =
              GraphicsUtil.wrapText(stringbuffer.toString(),
                  Config.font, new char[] {'#'}, 230);
          // bonusPoints caches the rank whose image is loaded, so the image is reloaded only when
          // the rank changes. The path uses rank+1, so rank 2 loads /rank/03.png.
          if (i3 != this.bonusPoints) {
            try {
              this.bonusPoints = i3;
              this.rankImage =
                  GraphicsUtil.loadImage(
                      null,
                      new StringBuffer().append("/rank/0").append(i3 + 1)
                          .append(".png").toString());
            } catch (Exception exception) {
              Exception exception1 = exception;
              exception.printStackTrace();
            }
          }
        }
        this.colOffset = 0;
        this.dragState = 0;
      }
      // Entering state 1 without exitRequested goes to state 16 instead.
      if (!exitRequested && newState == 1) {
        this.screenState = 16;
        return;
      }
      this.screenState = newState;
    }
  }
  
  /**
   * Loads the images a state needs. It returns false only if something throws, and changeState
   * then keeps the old state.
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
        // States 3 and 6 share barSheet and load it only when it is null.
        if (barSheet == null) {
          barSheet = GraphicsUtil.loadImage(barSheet,
              "/tower_param.png");
        }
        break;
      
      case 4:
      	Timer.update(); 
        loadStartTime = System.currentTimeMillis();
        break;
      
      case 6:
        addMoneyImage =
            GraphicsUtil.loadImage(addMoneyImage,
                "/add_money.png");// 加钱
        iconSheet =
            GraphicsUtil.loadImage(iconSheet,
                "/towerlevel.png");
        bigIcon = GraphicsUtil.loadImage( bigIcon,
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
      
      // State 13 loads nothing, and both branches end in true.
      case 13:
        if (this.tactics != null
            && this.tactics.length != 0) {
          break;
        }
        return true;
        
      case 10:
        this.checkboxImage =
            GraphicsUtil.loadImage(this.checkboxImage,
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
        // Opening the gift screen resets both scroll offsets to 0 and restarts the load timer.
        offsetY = giftOffset = 0;
        Timer.update();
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
      Exception exception1 = exception;
      exception.printStackTrace();
    }
    return false;
  }
  
  /**
   * Reads a resource byte by byte and decodes it as UTF-8. Any exception, including a resource
   * longer than the 10000-byte buffer, gives "".
   */
  private String readTextResource(String path) {
    DataInputStream datainputstream;
    byte[] buffer;
    try {
      InputStream inputstream;
      buffer = new byte[10000];
      inputstream = this.getClass().getResourceAsStream(path);
      datainputstream = new DataInputStream(inputstream);
      int counter;
      int pos = 0;
      for (; (counter = datainputstream.read()) != -1; pos++) {
        buffer[pos] = (byte) counter;
      }
      String score = new String(buffer, 0, pos, "UTF-8");
      datainputstream.close();
      return score;
    } catch (Exception exception) {
      Exception exception1 = exception;
      exception.printStackTrace();
    }
    return "";
  }
  
  private void handleKeyCode(int keyCode) {
    switch (keyCode) {
    /** COMMENT: '0' */
    case 48:
      // A tactic is used only in auto mode, and in the tutorial only once needsReload is set. Item
      // types 5, 6 and 7 need stock above zero; otherwise dialog 8 offers the shop.
      if (this.autoMode && (this.difficulty != 0 || this.needsReload)) {
        if ((tactics[this.difficulty2].type == 7
            || tactics[this.difficulty2].type == 5 || tactics[this.difficulty2].type == 6)
            && Progress.getItemCount(tactics[this.difficulty2].type) <= 0) {
          this.dialog2.showDialog(8, "道具不足，是否去商店购买？", 24, this, dialogX, dialogY);
        } else {
          this.tactics[this.difficulty2].use();
        }
      }
      break;
 
    /** COMMENT: '9' */
    case 57:
      break;
 
      /** COMMENT: '5' */
    case 53:
    case -5:
      // The first press only switches auto mode on. Later presses open tower info (state 6) for
      // the selected overlay actor, or state 9 if none is selected.
      if (!autoMode) { 
        autoMode = true;
      } else
      if (this.overlayLayer.getSelected() != null) {
        this.battleState = (Actor) this.overlayLayer
            .getSelected();
        this.changeState(6); // 塔的信息
      } else {
        this.changeState(9);
      }
      break;
    case 35: // '#'
      if (difficulty != 0 && this.needsReload) {
        if (tactics == null || this.tactics.length == 0) {
          break;
        }
        // Cycles the selected tactic with wrap-around. With 3 tactics, '#' goes from 2 to 0 and
        // '*' goes from 0 to 2.
        if (this.difficulty2 < tactics.length - 1) {
          difficulty2++;
          break;
        }
        difficulty2 = 0;
      }
      break;
 
    case 42: // '*'
      if (difficulty != 0 && this.needsReload) {
        if (tactics == null || this.tactics.length == 0) {
          break;
        }
        if (this.difficulty2 > 0) {
          difficulty2--;
          break;
        }
        difficulty2 = tactics.length - 1;
      }
      break;
    case -7:
      if (!autoMode) {
        break;
      }
      changeState(9);
      break;
    case -6:
      changeState(4);
      break;
      /** COMMENT: '6' */
    case 54:
    case -4:
      dragOffsetX = 0;
      // Scrolls the map one tile left when the cursor gets within a 2- or 3-tile margin of the 240
      // px right edge and more map lies beyond. The margin is 2 tiles when 239 % tileSize exceeds
      // half a tile, otherwise 3. For tileSize 24, 239 % 24 = 23 > 12, so scrolling starts at
      // turnCount + offsetX >= 192. For tileSize 32, 15 > 16 fails, so the margin is 3 tiles.
      if (turnCount + offsetX >= 240 - tileSize
          * (((239 % tileSize) > (tileSize - (tileSize >> 1))) ? 2 : 3)
          && 240 - offsetX <= (cols - 1) * tileSize) {
        this.scrollMap(this.offsetX - tileSize, this.offsetY2);
        // The second argument of updateAnimations is 0 for horizontal shifts and 1 for vertical
        // ones.
        this.updateAnimations(-tileSize, 0);
      }
      // turnCount is the cursor x in pixels. It stops at the last column, (cols - 1) * tileSize.
      if (turnCount < (cols - 1) * tileSize) {
        turnCount += tileSize;
        Actor sprite = this.findTowerAt(turnCount, this.cursorRow);
        this.overlayLayer.setSelected(sprite);
        break;
      }
      break;
      /** COMMENT: '4' */
    case 52:
    case -3:
      dragOffsetX = 0;
      // Mirror of the right-hand case. It scrolls back only while offsetX is negative, that is,
      // while the map is shifted left.
      if (turnCount + offsetX <= tileSize + ((239 % tileSize) > (tileSize - (tileSize >> 1)) ? 0: 1)
          && offsetX < 0
          ) {
        scrollMap(offsetX + tileSize,offsetY2);
        updateAnimations( tileSize, 0);
      }
      if (turnCount >= tileSize) {
        turnCount -= tileSize;
        Actor sprite1 = findTowerAt(turnCount, cursorRow);
        overlayLayer.setSelected(sprite1);
        break;
      }
      break;
      /** COMMENT: '8' */
    case 56:
    case -2:
      dragOffsetX  =0;
      // The vertical moves use cellWidth as the row count and Config.screenHeight as the edge,
      // with the same tile-margin rule.
      if ((cursorRow + offsetY2) >= (Config.screenHeight - tileSize
          * (((239 % tileSize) > (tileSize - (tileSize >> 1))) ? 2 : 3))
          && Config.screenHeight - offsetY2 <= (cellWidth - 1) * tileSize) {
        this.scrollMap(this.offsetX, this.offsetY2 - tileSize);
        this.updateAnimations(-tileSize, 1);
      }
      if (cursorRow < (cellWidth - 1) * tileSize) {
        cursorRow += tileSize;
        Actor sprite = this.findTowerAt(this.turnCount,this.cursorRow);
        this.overlayLayer.setSelected(sprite);
        break;
      }
      break;
      /** COMMENT: '2' */
    case 50:
    case -1:
      dragOffsetX = 0;
      if (this.cursorRow + this.offsetY2 <= tileSize + ((239 % tileSize) > (tileSize - (tileSize >> 1))? 0: 1)
          && this.offsetY2 < 0) {
        this.scrollMap(this.offsetX, this.offsetY2 + tileSize);
        this.updateAnimations(tileSize, 1);
      }
      if (cursorRow >= tileSize) {
        cursorRow -= tileSize;
        Actor sprite2 = this.findTowerAt(turnCount,this.cursorRow);
        this.overlayLayer.setSelected(sprite2);
      }
      break;
    }
  }
  
  /**
   * Draws the spawn queue: an animated house background, then up to 4 trigger icons spaced 19 px
   * apart inside a 52x17 clip.
   */
  private void drawSoldierQueue(Graphics graphics) {
  	int[] housePos = {95,3};
    int[] frameSize = {208,0,69,18};
    int[] unitPos = {111,7};
    boolean hasUnit = false;
    int frames = 3;
    int frameWidth = this.queueBgImage.getWidth();
    int frameHeight = this.queueBgImage.getHeight() / frames;
    // Gives frames 0,0,1,1,2,2 over each 6 ticks. The house animates only if one of the next 3
    // queued triggers is ready; otherwise frame 0 stays.
    int animFrame = (int) ((this.animTick % 6L) / 2L);
    for (int i1 = 0;
        i1 < (this.animFrame3 > this.monsters.length - 3 ? this.monsters.length
            - this.animFrame3
            : 3); i1++) {
      if (this.isSoldierReady(this.monsters[this.animFrame3
          + i1])) {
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
    if (this.animFrame3 < animStep)
    {
      this.scrollStep++;
      unitPos[0] -= this.scrollStep;
      if (this.scrollStep == 19) {
        this.scrollStep = 0;
        this.animFrame3 = animStep;
        unitPos[0] += 19;
      }
    }
  	int i5 = 4;
    // A fourth icon is drawn so the next one can slide into the clip; near the end of the queue
    // only the remaining triggers are drawn.
    if (this.animFrame3 > this.monsters.length - 4) {
      i5 = this.monsters.length - this.animFrame3;
    }

    for (int i = 0; i < i5; i++) {
      int soldieType = -1;
      Trigger monsterSpawnAction = this.monsters[this.animFrame3
          + i];
      for (int j = 0; j < 3; j++) {
        if (monsterSpawnAction.unitIds[j] != -1) {

          // One shared type across the trigger's unit ids picks that type's icon, and mixed types
          // use icon 4. A trigger with no units leaves -1, which is reported and draws nothing.
          if (soldieType == -1) 
          {
            soldieType = animations2[monsterSpawnAction.unitIds[j]].type;
          }
          else if (soldieType != animations2[monsterSpawnAction.unitIds[j]].type)
          {
            soldieType = 4;
          }
        }
      }
      if (soldieType < 0) {
        errorReporter.report(
            this,
            new StringBuffer().append("m_nSoldierTypeIndex ：")
                .append(this.animFrame3).append("\nnI : ").append(i)
                .toString());
      }
      switch (soldieType) {
        case 0:
          if (this.isSoldierReady(monsterSpawnAction)) {
            // Anchor 16 | 1 is TOP | HCENTER.
            graphics.drawImage(
                this.type0ReadyIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.type0Icon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 1:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.type1ReadyIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.type1Icon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 2:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.type2ReadyIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.type2Icon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;

        case 3:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.type3ReadyIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.type3Icon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;
        case 4:
          if (this.isSoldierReady(monsterSpawnAction)) {
            graphics.drawImage(
                this.mixedReadyIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          } else {
            graphics.drawImage(
                this.mixedIcon, unitPos[0] + i * 19, unitPos[1], 16 | 1);
          }
          break;
      }
    }
    // Restores the full 240x320 clip. In tutorial step 2 the house is outlined in red on ticks 4
    // and 5 of every 6.
    graphics.setClip(0, 0, 240, 320);
    if (this.autoMode && this.difficulty == 0 && this.introStep == 2) {
      if (this.animTick % 6L > 3L) {
        graphics.setColor(16711680);
        graphics.drawRect(
            housePos[0] - 1, housePos[1], frameSize[2] + 2, frameSize[3]);
      }
    }
  }

  /**
   * A trigger counts as ready when any param is at least 5000. Null or empty params give false.
   */
  private boolean isSoldierReady(Trigger monsterSpawnAction) {
    if (monsterSpawnAction == null) {
      return false;
    }
    int[] dps;
    if ((dps = monsterSpawnAction.params) != null && dps.length != 0) {
      for (int i = 0; i < dps.length; i++) {
        if (dps[i] >= 5000) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  private void drawRankStars(Graphics graphics) {
    graphics.drawImage(this.rankImage, 2, 3, 20);
    int i;
    Motion[] positions;
    i = Progress.getRank();
    // Star count repeats every 4 ranks: ranks 1, 5 and 9 get 1 star, and so on up to ranks 4, 8
    // and 12 with 4. Rank 0 and ranks above 12 get none.
    positions =
        i == 1 ? new Motion[] {new Motion(24.0F, 11.0F)}
            : i == 0 ? null
                : i == 5 ? new Motion[] {new Motion(24.0F, 11.0F)}
                    : i == 9 ? new Motion[] {new Motion(24.0F, 11.0F)}
                        : i == 2 ? new Motion[] {new Motion(18.0F, 11.0F),
                            new Motion(32.0F, 11.0F)}
                            : i == 6 ? new Motion[] {new Motion(18.0F, 11.0F),
                                new Motion(32.0F, 11.0F)}
                                : i == 10 ? new Motion[] {new Motion(18.0F, 11.0F),
                                    new Motion(32.0F, 11.0F)}
                                    : i == 3 ? new Motion[] {new Motion(14.0F, 11.0F),
                                        new Motion(25.0F, 11.0F),
                                        new Motion(36.0F, 11.0F)}
                                        : i == 7 ? new Motion[] {
                                            new Motion(14.0F, 11.0F),
                                            new Motion(25.0F, 11.0F),
                                            new Motion(36.0F, 11.0F)}
                                            : i == 11 ? new Motion[] {
                                                new Motion(14.0F, 11.0F),
                                                new Motion(25.0F, 11.0F),
                                                new Motion(36.0F, 11.0F)}
                                                : i == 4 ? new Motion[] {
                                                    new Motion(10.0F, 11.0F),
                                                    new Motion(20.0F, 11.0F),
                                                    new Motion(30.0F, 11.0F),
                                                    new Motion(40.0F, 11.0F)}
                                                    : i == 8 ? new Motion[] {
                                                        new Motion(10.0F, 11.0F),
                                                        new Motion(20.0F, 11.0F),
                                                        new Motion(30.0F, 11.0F),
                                                        new Motion(40.0F, 11.0F)}
                                                        : i == 12 ? new Motion[] {
                                                            new Motion(10.0F, 11.0F),
                                                            new Motion(20.0F, 11.0F),
                                                            new Motion(30.0F, 11.0F),
                                                            new Motion(40.0F, 11.0F)}
                                                            : null;
    
    if (positions == null)
      return;
    for (int i2 = 0; i2 < positions.length; i2++) {
      int x = (int) positions[i2].x;
      int y = (int) positions[i2].y;
      int color = 16777215;
      int frame;
      // Twinkle over a 38-tick cycle. Ticks 0 to 5 pulse small, ticks 6 and 7 are blank, ticks 8
      // to 14 pulse up to an arm of 4 px, and the rest are blank.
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
  
  private static void drawCrosshair(Graphics graphics, int x, int y, int size) {
    graphics.setColor(16777215);
    graphics.drawLine(x - size, y, x + size, y);
    graphics.drawLine(x, y - size, x, y + size);
  }
  
  private void drawPanels(Graphics graphics, int leftFrame, int centerFrame, int rightFrame) {
    // The HUD sits fadeMaxHeight above the 320 px bottom. The three bar pieces are placed at x 3,
    // 120 and 237, and each frame index selects a 15 px row of barImage.
    hud.draw(graphics, 0, 0, 0, 320 - fadeMaxHeight);
    
    GraphicsUtil.drawRegion(graphics, 3, 320 - barHeight, barImage,
        0, leftFrame * 15, 30, 15, 36);
    GraphicsUtil.drawRegion(graphics, 237, 320 - barHeight, barImage,
        0, rightFrame * 15, 30, 15, 40);
    GraphicsUtil.drawRegion(graphics, 120, 320 - barHeight,
        barImage, 0, centerFrame * 15, 30, 15, 33);
  }
}
