/*
 * Contract for dispatcher subscribers; callbacks run on the UI thread unless getThreadMode is
 * overridden.
 */
package app.dispatch;

import dispatch.FeatureType;

public interface Subscriber2 {

  

  /**
   * 在哪个线程运行
   */
  default ThreadMode getThreadMode(){
    return ThreadMode.UI_THREAD;
  }

  /**
   * 唯一标识
   */
  FeatureType getLogger();
}
