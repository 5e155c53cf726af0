/*
 * Mirror of SwapToFirstPanelThread for the second panel. It loads that panel, removes both panels
 * from the switcher's components, adds and activates the second, deactivates the first if present,
 * refreshes it, and finally hides the waiting indicator.
 */
package unnamed;

/**
 * 切换到第二面板线程
 * 在后台线程中切换到第二个面板的异步任务
 */
final class SwapToSecondPanelThread extends Thread {
  // 目标面板切换器
  private PanelSwitcher target;
  
  /**
   * 构造函数
   * @param target 目标面板切换器
   */
  SwapToSecondPanelThread(PanelSwitcher target) {
    this.target = target;
  }
  
  /**
   * 线程执行方法
   */
  public final void run() {
    PanelSwitcher.loadSecond(target);
    
    // 切换第一和第二面板
    ((ComponentContainer) target).components.removeElement(target.firstPanel);
    ((ComponentContainer) target).components.removeElement(target.secondPanel);
    
    target.showSecond();
    target.addItem(target.secondPanel);
    target.secondPanel.active = true;
    
    if (target.firstPanel != null) {
      target.firstPanel.active = false;
    }
    
    target.secondPanel.refresh();
    GameContext.hideWaiting();
  }
}
