package app.dispatch;

/**
 * 运行线程的状态
 */
public enum ThreadMode {

  // ui线程
  UI_THREAD,

  // 后台线程
  BACKGROUND
}
