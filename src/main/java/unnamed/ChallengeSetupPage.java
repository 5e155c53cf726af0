/*
 * Lets the player pick a challenge duration and, when GameContext.levelSelectEnabled is set, a
 * level, then sends the challenge request on a background thread. The constructor adds each arrow
 * and button to panel.focusItems in a fixed order, and onSelect maps panel.focusIndex back to
 * actions by that order. With level select the stops are hour arrows 0–1, level arrows 2–3, OK 4
 * and cancel 5; without it they are hour arrows 0–1, OK 2 and cancel 3. The static levelList,
 * playerName and returnState are shared with the request threads, and OK is accepted at most once
 * per second.
 */
package unnamed;

import java.util.Vector;

/**
 * 挑战设置页面
 * 设置挑战参数和关卡的菜单页面
 */
public final class ChallengeSetupPage extends MenuScreen {
  // 返回状态标识
  public static int returnState;
  
  // 玩家名称
  public static String playerName;
  
  // 条目面板
  private TextBox panel;
  
  // 小时数编辑字段
  public EditField hoursField;
  
  // 默认关卡 ID
  public static String defaultLevelId;
  
  // 关卡列表编辑字段
  private EditField levelField;
  
  // 关卡信息列表
  public static Vector levelList;
  
  // 小时数选项
  private final String[] hourOptions = new String[] {
    "6",
    "12",
    "24",
    "48"
  };
  
  // 当前选择的小时数索引
  private int hourIndex = 0;
  
  // 当前选择的关卡索引
  public int levelIndex = 0;
  
  // 模式
  int mode = 1;
  
  // 上一次操作时间戳
  private long lastActionTime = 0L;
  
  /**
   * 构造函数
   */
  public ChallengeSetupPage() {
    title = "发起挑战";
    state = 2;
    levelIndex = 0;
    
    // 从游戏上下文获取关卡列表
    if (levelList == null && GameContext.levelSelectEnabled) {
      // The list is fetched only while the static field is still null, then reused by later pages
      // and read by SelectedLevelThread. fetchLevels must return a non-null list here, because its
      // size is printed.
      levelList = GameContext.fetchLevels();
      System.out.println("++++++=======" + levelList.size());
    }
    
    // 创建主面板
    panel = new TextBox();
    panel.setBounds(contentX, contentY, contentWidth, contentHeight);
    
    panel.wrapFocus = false;
    panel.lineGap = 6;
    panel.itemGap = 8;
    
    font = Fonts.defaultFont;
    
    // The hours field gets a quarter of four fifths of the panel width: a 200-pixel panel gives
    // 160, and the field is 40 pixels wide.
    int panelWidth = panel.width * 4 / 5;
    
    // 持续时间标签
    TextItem label = new TextItem(0, "持续时间：", Fonts.defaultFont);
    panel.addItem(label);
    
    // 小时选项左箭头
    panel.addText("＜", 5876190, Fonts.defaultFont);
    // Registering the arrow as a focus stop right after adding it fixes its focusIndex. onSelect
    // depends on this order of additions, so inserting or reordering stops shifts every index it
    // tests.
    panel.focusItems.addElement(panel.items.lastElement());
    
    // 小时数编辑字段
    hoursField = new EditField(null, font, panelWidth >> 2);
    ((TextItem) hoursField).text = hourOptions[hourIndex];
    panel.addSecondaryItem(hoursField);
    
    // 小时选项右箭头
    panel.appendText("＞", Fonts.defaultFont);
    panel.focusItems.addElement(panel.items.lastElement());
    
    // 单位标签
    panel.addText("小时", 0, Fonts.defaultFont);
    
    // 关卡选择（仅在启用关卡选择时显示）
    String selectedLevel;
    
    if (GameContext.levelSelectEnabled) {
      TextItem levelLabel = new TextItem(0, "选择关卡：", Fonts.defaultFont);
      panel.addItem(levelLabel);
      
      // 关卡选择左箭头
      panel.addText("＜", 5876190, Fonts.defaultFont);
      panel.focusItems.addElement(panel.items.lastElement());
      
      System.out.println("+++++++++++" + defaultLevelId);
      
      // 找到默认关卡的索引
      for (int i = 0; i < levelList.size(); i++) {
        // defaultLevelId must be non-null here. Each match overwrites levelIndex, so the last
        // entry with that id wins. With no match, index 0 stays selected, and an empty levelList
        // fails at the elementAt below.
        if (defaultLevelId.equals(((BattleInfo) levelList.elementAt(i)).id)) {
          levelIndex = i;
        }
      }
      
      // 关卡信息字段
      selectedLevel = ((BattleInfo) levelList.elementAt(levelIndex)).name;
      // The level field is sized to the pixel width of the starting level's name.
      levelField = new EditField(null, Fonts.defaultFont, Fonts.defaultFont.stringWidth(selectedLevel));
      levelField.setWidth(Fonts.defaultFont.stringWidth(selectedLevel));
      ((TextItem) levelField).text = selectedLevel;
      panel.addSecondaryItem(levelField);
      
      // 关卡选择右箭头
      panel.appendText("＞", Fonts.defaultFont);
      panel.focusItems.addElement(panel.items.lastElement());
    }
    
    // 操作按钮
    TextItem startButton = new TextItem(5876190, "确定", panel.font);
    panel.addItem(startButton);
    panel.focusItems.addElement(panel.items.lastElement());
    
    TextItem cancelButton = new TextItem(5876190, "取消", panel.font);
    panel.addSecondaryItem(cancelButton);
    // Adding 10 to the cancel button's spacing sets it apart from OK.
    cancelButton.spacing += 10;
    panel.focusItems.addElement(panel.items.lastElement());
    
    addItem(panel);
    // Focus starts on the left hour arrow, which is stop 0.
    panel.setFocus(0);
    addItem(panel);
    panel.active = true;
  }
  
  /**
   * 处理选择事件
   * @param source 被选中的项
   * @param index 项的索引
   */
  public final void onSelect(Object source, int index) {
    super.onSelect(source, index);
    
    if (GameContext.levelSelectEnabled) {
      if (source == panel) {
        if (panel.focusIndex == 0) {
          // 左箭头 - 减少小时数
          if (hourIndex - 1 >= 0) {
            // The hour choice steps through 6, 12, 24 and 48 and stops at either end without
            // wrapping. The request threads send this field's text.
            hourIndex--;
            ((TextItem) hoursField).text = hourOptions[hourIndex];
          }
        } else if (panel.focusIndex == 1) {
          // 右箭头 - 增加小时数
          if (hourIndex + 1 <= hourOptions.length - 1) {
            hourIndex++;
            ((TextItem) hoursField).text = hourOptions[hourIndex];
          }
        } else if (panel.focusIndex == 2) {
          // 关卡左箭头 - 减少关卡索引
          if (levelIndex - 1 >= 0) {
            // The level index is clamped to the list bounds in the same way, and the field shows
            // the chosen entry's name.
            levelIndex--;
            ((TextItem) levelField).text = ((BattleInfo) levelList.elementAt(levelIndex)).name;
          }
        } else if (panel.focusIndex == 3) {
          // 关卡右箭头 - 增加关卡索引
          if (levelIndex + 1 <= levelList.size() - 1) {
            levelIndex++;
            ((TextItem) levelField).text = ((BattleInfo) levelList.elementAt(levelIndex)).name;
          }
        } else if (panel.focusIndex == 4) {
          // 确定按钮 - 开始关卡
          if (System.currentTimeMillis() - lastActionTime < 1000L) {
            return;
          }
          
          lastActionTime = System.currentTimeMillis();
          
          // 显示等待信息
          GameContext.showWaiting();
          
          // 开始关卡线程
          new SelectedLevelThread(this).start();
        } else if (panel.focusIndex == 5) {
          // 取消按钮 - 返回
          AssetStore.controller.nextPage = ChallengeSetupPage.returnState;
        }
      }
    } else if (source == panel) {
      // Without level select there are only four stops, so OK and cancel sit at 2 and 3, and
      // StartLevelThread requests level "0".
      if (panel.focusIndex == 0) {
        // 左箭头 - 减少小时数
        if (hourIndex - 1 >= 0) {
          hourIndex--;
          ((TextItem) hoursField).text = hourOptions[hourIndex];
        }
      } else if (panel.focusIndex == 1) {
        // 右箭头 - 增加小时数
        if (hourIndex + 1 <= hourOptions.length - 1) {
          hourIndex++;
          ((TextItem) hoursField).text = hourOptions[hourIndex];
        }
      } else if (panel.focusIndex == 2) {
        // 确定按钮 - 开始关卡
        if (System.currentTimeMillis() - lastActionTime < 1000L) {
          return;
        }
        
        lastActionTime = System.currentTimeMillis();
        
        // 显示等待信息
        GameContext.showWaiting();
        
        // 开始关卡线程
        new StartLevelThread(this).start();
      } else if (panel.focusIndex == 3) {
        // 取消按钮 - 返回
        AssetStore.controller.nextPage = ChallengeSetupPage.returnState;
      }
    }
  }
  
  // 处理软键
  public final void handleSoftKey() {
    super.handleSoftKey();
    
    // 焦点在 0~1 时按下，移到 2
    if (panel.focusIndex <= 1 && KeyState.lastKey == 6) {
      // Key 6 moves focus to the first stop of the next row and key 1 to the first stop of the
      // previous row: from 0–1 to 2, from 2–3 to 4 or back to 0, and from 4–5 back to 2.
      panel.setFocus(2);
    }
    // 焦点在 2~3 时按上，移到 0
    else if (panel.focusIndex > 1 && panel.focusIndex <= 3 && KeyState.lastKey == 1) {
      panel.setFocus(0);
    }
    // 焦点在 2~3 时按下，移到 4
    else if (panel.focusIndex > 1 && panel.focusIndex <= 3 && KeyState.lastKey == 6) {
      panel.setFocus(4);
    }
    // 焦点在 4~5 时按上，移到 2
    else if (panel.focusIndex > 3 && panel.focusIndex <= 5 && KeyState.lastKey == 1) {
      panel.setFocus(2);
    }
    
    // The panel's own key handling runs after the row jump, so it sees the new focus.
    panel.handleSoftKey();
  }
  
  public final void refreshFocus() {
    super.refreshFocus();
  }
  
  // 激活焦点
  public final void activateFocus() {
    super.activateFocus();
  }
  
  // 返回上一页
  public final void onBack() {
    // Back sends the controller to the page held in returnState, the same as the cancel button.
    AssetStore.controller.nextPage = ChallengeSetupPage.returnState;
  }
  
  // 显示确认对话框
  static void showMessageDialog(ChallengeSetupPage page, String message) {
    // This builds the notice dialog used for response code 3001, with a PauseReturnAction handler
    // and the labels 查看 and 返回, and places it in screenStack slot 1.
    ConfirmScreen dialog = new PauseReturnAction();
    dialog.okLabel = "查看";
    dialog.cancelLabel = "返回";
    dialog.showMessage(message);
    AssetStore.screenStack[1] = dialog;
  }
}
