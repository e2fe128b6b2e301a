/*
 * Groups values into per-key FIFO lists guarded by one lock: offer appends, poll takes the oldest
 * value for a key, remove drops the first equal value, and drainAll feeds everything to a consumer
 * then clears. poll and remove delete a key once its list empties.
 */
package app.ixdazo;

import java.util.LinkedList;
import java.util.function.Consumer;

/**
 * 以key为键,以LinkedList为值的键值对集合。该集合接口与Queue<E>相似，但以key出现。
 * 该集合可以堆积key相同的多个值，同一key下的值保持入队列的顺序。目前底层默认使用LinkedList
 * 所有操作都在同一把锁内同步
 */
public class KeyedValueQueue<K, V> {

    private final Object lock = new Object();
    /**
     * Each key owns its own LinkedList, created on the first offer for that key.
     */
    private final androidx.collection.ArrayMap<K, LinkedList<V>> queues = new androidx.collection.ArrayMap<>();

    private static void drainList(Consumer c, Object o, LinkedList list) {
        // Values of one key reach the consumer in insertion order.
        list.forEach(c);
    }

    /**
     * 将所有key下的元素依次交给c处理，然后清空
     */
    public void drainAll(Consumer<V> c) {
        synchronized (lock) {
            if (c != null) {
                // The consumer runs while the lock is held, so other threads block until draining
                // ends; a null consumer just clears.
                queues.forEach((k, v) -> drainList(c, k, v));
            }
            queues.clear();
        }
    }

    /**
     * 出队操作
     */
    public V poll(K key) {
        synchronized (lock) {
            LinkedList<V> list = queues.get(key);
            V value = null;
            if (list != null) {
                // Returns null for an absent key, and also when the stored value itself was null.
                value = list.poll();
                if (list.isEmpty()) {
                    queues.remove(key);
                }
            }
            return value;
        }
    }

    /**
     * 入队操作
     */
    public void offer(K key, V value) {
        synchronized (lock) {
            LinkedList<V> list = queues.get(key);
            if (list == null) {
                list = new LinkedList<>();
                queues.put(key, list);
            }
            list.add(value);
        }
    }

    /**
     * 删除key下第一次出现的value
     */
    public void remove(K key, V value) {
        synchronized (lock) {
            LinkedList<V> list = queues.get(key);
            if (list != null) {
                list.remove(value);
                if (list.isEmpty()) {
                    queues.remove(key);
                }
            }
        }
    }
}
