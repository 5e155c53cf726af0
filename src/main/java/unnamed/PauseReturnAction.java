/*
 * Confirm handler for the notice dialog: result 1 sets the controller's next page to 3, and any
 * other result sleeps 600 ms on the calling thread.
 */
package unnamed;

/**
 * 提示对话框的确认处理
 */
final class PauseReturnAction extends ConfirmScreen {
  /**
   * 结果为 1 时返回页面 3，否则稍作等待
   */
  public final void onConfirm() {
    if (result == 1) {
      AssetStore.controller.nextPage = 3;
    } else {
      try {
        Thread.sleep(600L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
