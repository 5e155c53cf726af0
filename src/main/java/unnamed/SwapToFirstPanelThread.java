/*
 * Loads the first panel in the background and then makes it the shown one. Both panels are removed
 * from the switcher's components, the first is added back and activated, the second (if any) is
 * deactivated, and the waiting indicator is hidden last.
 */
package unnamed;

/**
 * 切换到第一面板线程
 * 在后台线程中切换到第一个面板的异步任务
 */
final class SwapToFirstPanelThread extends Thread {
  // 目标面板切换器
  private PanelSwitcher target;
  
  /**
   * 构造函数
   * @param target 目标面板切换器
   */
  SwapToFirstPanelThread(PanelSwitcher target) {
    this.target = target;
  }
  
  /**
   * 线程执行方法
   */
  public final void run() {
    PanelSwitcher.loadFirst(target);
    
    // 切换第一和第二面板
    ((ComponentContainer) target).components.removeElement(target.firstPanel);
    ((ComponentContainer) target).components.removeElement(target.secondPanel);
    
    target.showFirst();
    target.addItem(target.firstPanel);
    target.firstPanel.active = true;
    
    if (target.secondPanel != null) {
      target.secondPanel.active = false;
    }
    
    target.firstPanel.refresh();
    GameContext.hideWaiting();
  }
}
