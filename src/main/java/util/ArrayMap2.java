/*
 * A Map whose storage is the flat array inherited from LayoutResources: entry i keeps its key at
 * array[2*i] and its value at array[2*i+1], for the first count entries. The entry, key and value
 * views all come from one MapCollections helper. That helper is created on first use, and its
 * callbacks read this array and write through this map's own put, setValueAt, removeAt and clear
 * methods. putAll reserves room before inserting, and containsAll checks the collection through
 * the same helper class.
 */
package util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap2<K, V> extends LayoutResources<K, V> implements Map<K, V> {
    /**
     * Stays null until a view or helper callback is first needed, then is reused for every later
     * view request.
     */
    MapCollections<K, V> mapCollections;

    public ArrayMap2() {
    }

    public ArrayMap2(int capacity) {
        super(capacity);
    }

    public ArrayMap2(LayoutResources map) {
        super(map);
    }

    /**
     * Lazily creates the helper that backs the entry, key and value views of this map.
     */
    private MapCollections<K, V> getCollections() {
        if (mapCollections == null) {
            mapCollections = new MapCollections<K, V>() {
                @Override protected int getSize() {
                    return ArrayMap2.this.count;
                }
                @Override protected Object getArrayValue(int index, int offset) {
                    // Each entry takes two slots, offset 0 for the key and 1 for the value, so
                    // index 3 with offset 1 reads array[7].
                    return ArrayMap2.this.array[(index << 1) + offset];
                }
                @Override protected int findKeyIndex(Object object) {
                    return ArrayMap2.this.indexOfKey(object);
                }
                @Override protected int findValueIndex(Object object) {
                    return ArrayMap2.this.indexOfValue(object);
                }
                @Override protected Map<K, V> getMap() {
                    return ArrayMap2.this;
                }
                @Override protected void putEntry(K key, V value) {
                    ArrayMap2.this.put(key, value);
                }
                @Override protected V replaceValueAt(int index, V object) {
                    return ArrayMap2.this.setValueAt(index, object);
                }
                @Override protected void removeEntryAt(int index) {
                    ArrayMap2.this.removeAt(index);
                }
                @Override protected void clearMap() {
                    ArrayMap2.this.clear();
                }
            };
        }
        return mapCollections;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Requests room for the current count plus every incoming entry before any put. For
        // example, 4 stored entries and 3 incoming ones reserve 7; incoming keys that already
        // exist overwrite their entries, so part of that room may go unused.
        final int size = count + map.size();
        ensureCapacity(size);
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public boolean containsAll(Collection<?> collection) {
        return MapCollections.containsAllKeys(this, collection);
    }
}
