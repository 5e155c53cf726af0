/*
 * Sends the challenge request for the selected level off the UI thread. It reads the level id from
 * the shared static list at owner.levelIndex, together with the trimmed hours text and playerName,
 * and then hides the waiting indicator that the page showed. Code "0" stores the battle id and
 * level id and advances the controller; "3001" opens the page's notice dialog; any other code
 * shows the message as an error; a null response ends the thread with nothing further done.
 */
package unnamed;

/**
 * 选择关卡线程
 * 在后台线程中以所选关卡发起挑战的异步任务
 */
final class SelectedLevelThread extends Thread {
  // 父级页面
  private ChallengeSetupPage owner;
  
  /**
   * 构造函数
   * @param owner 父级挑战设置页面
   */
  SelectedLevelThread(ChallengeSetupPage owner) {
    this.owner = owner;
  }
  
  /**
   * 线程执行方法
   */
  public final void run() {
    // 获取选中的关卡 ID
    String levelId = ((BattleInfo) ChallengeSetupPage.levelList.elementAt(owner.levelIndex)).id;
    
    // 发起挑战请求
    LevelResponse response = GameContext.requestChallenge(
        owner.mode,
        ((TextItem) owner.hoursField).text.trim(),
        ChallengeSetupPage.playerName,
        levelId
    );
    
    // 清除等待状态
    GameContext.hideWaiting();
    
    if (response != null) {
      if ("0".equals(response.code)) {
        // 请求成功
        GameContext.battleId = response.id;
        GameContext.startChallenge();
        
        // 保存关卡 ID
        GameContext.levelId = levelId;
        
        // 进入下一页面
        System.out.println("....................levelId:" + levelId);
        AssetStore.controller.next();
      } else if ("3001".equals(response.code)) {
        // 提示信息
        ChallengeSetupPage.showMessageDialog(owner, response.message);
      } else {
        // 显示错误信息
        GameContext.showError(response.message);
      }
    }
  }
}
