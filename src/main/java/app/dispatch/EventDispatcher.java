/*
 * Delivers events to a list of subscribers, each on the thread it asks for. A subclass calls
 * dispatch with a Consumer that makes the actual callback. For every subscriber, the call is
 * wrapped in a Runnable and handed to GaiaContext's UI or background runner according to
 * getThreadMode.
 */
package app.dispatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import dispatch.FeatureType;
import gaia.GaiaContext;

public abstract class EventDispatcher<S extends Subscriber2> {

  private final List<S> subscribers = new CopyOnWriteArrayList<>();

  private static void invokeConsumer(
      Consumer consumer,
      Subscriber2 subscriber) {

    consumer.accept(subscriber);

  }

  private void dispatchEvent(
      Consumer consumer,
      Subscriber2 subscriber) {

    scheduleOnThread((S) subscriber, () -> invokeConsumer(consumer, subscriber));

  }

  private void scheduleOnThread(S s, Runnable runnable) {
    ThreadMode threadMode = s.getThreadMode();

    switch (threadMode){
      case UI_THREAD:
        GaiaContext.getInstance().runOnUiThread(runnable);
        break;
      case BACKGROUND:
        GaiaContext.getInstance().runInBackground(runnable);
        break;
    }

  }

  /**
   * 发送事件
   * @param consumer 订阅者
   */
  protected void dispatch(Consumer<S> consumer) {
    // Runs over a snapshot of the list, so subscribing or unsubscribing during dispatch affects
    // only later events.
    subscribers.forEach((subscriber) -> {
      dispatchEvent(consumer, subscriber);
    });
  }

  /**
   * 清空所有订阅者
   */
  public void clearSubscribers() {
    subscribers.clear();
  }

  /**
   * 设置订阅者
   * @param subscriber 订阅者
   */
  public void subscribe(S subscriber) {
    // Duplicates are judged by equals, so subscribing the same subscriber twice still delivers
    // each event once.
    if (!subscribers.contains(subscriber)) {
      subscribers.add(subscriber);
    }
  }

  /**
   * 取消订阅
   * @param subscriber 订阅者
   */
  public void unsubscribe(S subscriber) {
    subscribers.remove(subscriber);
  }

  /**
   * 唯一标识
   */
  public abstract FeatureType getLogger();
}
