/*
 * Shows one page of ranking records for the challenge in the static challenge field, which must be
 * set before the page is built. The constructor fetches up to 10 records starting at rank 1 by
 * challenge.id and reads the player's rank and score from GameContext after that fetch. It then
 * fills a scrollable list with one two-line text item per record. An empty result gets a
 * placeholder item; otherwise a page-info item with the player's rank and score is appended.
 */
package unnamed;

import java.util.Vector;

/**
 * 擂台战况页面
 * 显示排名列表的菜单页面
 */
public final class WarSituationPage extends MenuScreen {
  // 起始排名
  private int firstRank = 1;
  
  // 每页行数
  private int pageSize = 10;
  
  // 我的排名
  private int playerRank;
  
  // 我的分数
  private int playerScore;
  
  // 列表面板
  private Container listPanel;
  
  // 战况数据
  public static LevelResponse challenge;
  
  // 排名列表
  private Vector entries;
  
  /**
   * 构造函数
   */
  public WarSituationPage() {
    title = "擂台战况";
    state = 2;
    
    // 获取排名数据
    entries = GameContext.fetchRanking(firstRank, pageSize, challenge.id);
    
    // 获取我的排名和分数
    playerRank = GameContext.playerRank;
    playerScore = GameContext.playerScore;
    firstRank = playerScore;
    
    // 创建列表面板
    listPanel = new ScrollList();
    listPanel.setWidth(contentWidth);
    listPanel.scrollable = true;
    listPanel.setBounds(contentX, contentY, contentWidth, contentHeight);
    
    // 添加排名条目
    int count = entries.size();
    
    for (int i = 0; i < count; i++) {
      RankRecord record = (RankRecord) entries.elementAt(i);
      TextAreaItem item = new TextAreaItem();
      
      item.y = listPanel.screenWidth;
      
      TextBox textArea = new TextBox();
      textArea.leftPadding = 5;
      textArea.topPadding = 2;
      textArea.lineGap = 2;
      textArea.font = Fonts.defaultFont;
      textArea.framed = false;
      item.layout(textArea);
      
      // Each record becomes two lines, for example "3. abc" followed by "分数:120".
      textArea.addLine(record.rank + ". " + record.name, 0);
      textArea.addLine("分数:" + record.score, 0);
      textArea.active = false;
      textArea.setFocus(0);
      item.layout(textArea);
      
      listPanel.addItem(item);
      item.layout(textArea);
    }
    
    // 添加底部项
    if (entries.size() == 0) {
      // The placeholder's size argument is width / 40 cast to a byte, for example 6 for a
      // 240-pixel page.
      listPanel.addItem(HitTest.createEmptyItem(listPanel.screenWidth, (byte) (width / 40)));
    } else {
      HitTest.addPageInfo(listPanel, width, playerRank, playerScore);
    }
    
    addItem(listPanel);
    listPanel.active = true;
    listPanel.invalidate();
  }
  
  // 处理软键
  public final void handleSoftKey() {
    super.handleSoftKey();
    
    // Soft keys reach the list only while it is active.
    if (listPanel.active) {
      listPanel.handleSoftKey();
    }
  }
  
  // 选择项
  public final void onSelect(Object source, int index) {
    super.onSelect(source, index);
  }
  
  // 返回上一页
  public final void onBack() {
    // Back goes to page 3.
    AssetStore.controller.nextPage = 3;
  }
}
