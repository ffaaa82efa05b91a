// Stand-in for Firebase Realtime Database (not served here): DataSnapshot, an unchanging view of
// the data at one location of the in-process database; a missing location is an empty snapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /**
     * The path is not checked here, unlike Firebase's DataSnapshot.child.
     */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object node = value;
        for (String s : path.split("/")) {
            if (!s.isEmpty()) node = Store.childOf(node, s);
        }
        return new DataSnapshot(childRef, node);
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in Firebase's key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** A leaf, a Map, or a List where the keys are dense integers, as Firebase gives them. */
    public Object getValue() {
        return Mapper.plain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked")
        T result = (T) Mapper.convert(value, valueType);
        return result;
    }
}
