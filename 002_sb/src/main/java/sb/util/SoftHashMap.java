package sb.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values the garbage collector may take when memory runs short, a cache. The values
 * used last (as many as given to the constructor) are held firmly; an entry whose value was taken
 * is gone from the map.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();

    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    /** The values used last, held firmly. */
    private final LinkedList<V> hardCache = new LinkedList<V>();

    private final int hardSize;

    public SoftHashMap() {
        this(100);
    }

    /**
     * @param hardSize how many of the values used last are held firmly
     */
    public SoftHashMap(int hardSize) {
        this.hardSize = hardSize;
    }

    @Override
    public V get(Object key) {
        SoftValue<K, V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map.remove(key);
            return null;
        }
        hardCache.addFirst(value);
        if (hardCache.size() > hardSize) {
            hardCache.removeLast();
        }
        return value;
    }

    @Override
    public V put(K key, V value) {
        expungeStaleEntries();
        SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(value, key, queue));
        return (old == null) ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        expungeStaleEntries();
        SoftValue<K, V> old = map.remove(key);
        return (old == null) ? null : old.get();
    }

    @Override
    public void clear() {
        hardCache.clear();
        expungeStaleEntries();
        map.clear();
    }

    @Override
    public int size() {
        expungeStaleEntries();
        return map.size();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expungeStaleEntries();
        Set<Map.Entry<K, V>> result = new HashSet<Map.Entry<K, V>>();
        for (Map.Entry<K, SoftValue<K, V>> entry : map.entrySet()) {
            V value = entry.getValue().get();
            if (value != null) {
                result.add(new SimpleEntry<K, V>(entry.getKey(), value));
            }
        }
        return result;
    }

    /**
     * Removes the entries whose values the garbage collector took.
     */
    @SuppressWarnings("unchecked")
    private void expungeStaleEntries() {
        SoftValue<K, V> ref;
        while ((ref = (SoftValue<K, V>) queue.poll()) != null) {
            if (map.get(ref.key) == ref) {
                map.remove(ref.key);
            }
        }
    }

    private static class SoftValue<K, V> extends SoftReference<V> {
        private final K key;

        SoftValue(V value, K key, ReferenceQueue<? super V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
