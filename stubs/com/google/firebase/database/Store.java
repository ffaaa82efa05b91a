// Stand-in for Firebase Realtime Database (not served here): the in-process database behind the
// stand-in classes, playing the game's server. The data is a tree as Firebase keeps it: maps with
// children in Firebase's key order, leaves Long / Double / Boolean / String; null or an empty map
// removes a node. Each write makes a new tree (the old one stays whole for snapshots and diffs),
// then posts the listeners' events and the completion to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps the whole database in memory and applies each write at once to this one client, so nothing
 * is shared between devices as it is through Firebase's servers.
 */
final class Store {
    /** Firebase's child order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener value, ChildEventListener child, boolean once) {
            this.ref = ref;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    private Object data;
    private boolean connected = true;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Object[]> disconnectWrites = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastRandom = new int[12];

    Store() {
        reset();
    }

    /** Back to the server data of server-data.json, online, with no listeners or onDisconnect writes. */
    synchronized void reset() {
        for (Registration r : registrations) r.active = false;
        registrations.clear();
        disconnectWrites.clear();
        connected = true;
        try (InputStream in = Store.class.getResourceAsStream("server-data.json")) {
            data = in == null ? null : toTree(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Object.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- paths and values

    static String join(String path, String child) {
        StringBuilder out = new StringBuilder(path);
        for (String s : child.split("/")) {
            if (s.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(s);
        }
        return out.toString();
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** The value as Firebase stores it (beans as maps of their properties, lists keyed "0", "1" ...). */
    @SuppressWarnings("unchecked")
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        Map<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<Object>) v) {
                Object child = toTree(o);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
        } else {
            return toTree(Mapper.properties(v));
        }
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings("unchecked")
    static Object childOf(Object node, String key) {
        return node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
    }

    private Object valueAt(Object root, boolean online, String path) {
        if (path.equals(".info") || path.startsWith(".info/")) {
            // Under .info only connected exists here, whereas Firebase also serves
            // .info/serverTimeOffset, which reads as null in this stub.
            root = Collections.singletonMap(".info", Collections.singletonMap("connected", online));
        }
        Object node = root;
        if (path.isEmpty()) return node;
        for (String s : path.split("/")) node = childOf(node, s);
        return node;
    }

    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(castMap(node));
        Object child = put(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) copy.remove(segs[i]);
        else copy.put(segs[i], child);
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** Replaces ServerValue placeholders: the time, or the stored number plus the increment. */
    private static Object resolve(Object v, Object existing) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = castMap(v);
        Object sv = map.get(".sv");
        // The time comes from the device clock, whereas Firebase fills in the server's time.
        if ("timestamp".equals(sv)) return System.currentTimeMillis();
        if (sv instanceof Map) {
            Object delta = castMap(sv).get("increment");
            if (!(existing instanceof Number)) return delta;
            if (existing instanceof Long && delta instanceof Long) {
                long a = (Long) existing, b = (Long) delta;
                long sum = a + b;
                if (((a ^ sum) & (b ^ sum)) >= 0) return sum;
            }
            return toTree(((Number) existing).doubleValue() + ((Number) delta).doubleValue());
        }
        Map<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), resolve(e.getValue(), childOf(existing, e.getKey())));
        }
        return out;
    }

    // ---- writes

    Task<Void> write(String path, Object tree, DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        synchronized (this) {
            Object before = data;
            apply(path, tree);
            fire(before, connected);
        }
        // Posted twice, as after a server round trip: the completions come after the events of
        // the writes made in the same turn of the main looper.
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> post(() -> {
            // The error is always null because no write fails here, unlike Firebase, which passes
            // a DatabaseError when a write is denied or cannot be made.
            if (listener != null) listener.onComplete(null, ref);
            done.setResult(null);
        }));
        return done.getTask();
    }

    private void apply(String path, Object tree) {
        String[] segs = path.isEmpty() ? new String[0] : path.split("/");
        data = put(data, segs, 0, resolve(tree, valueAt(data, connected, path)));
    }

    synchronized Task<Void> onDisconnect(String path, Object tree) {
        disconnectWrites.add(new Object[] {path, tree});
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    synchronized void goOffline() {
        if (!connected) return;
        Object before = data;
        connected = false;
        for (Object[] w : disconnectWrites) apply((String) w[0], w[1]);
        disconnectWrites.clear();
        fire(before, true);
    }

    /** 20 characters: the time in 8, then 12 random ones counted up within one millisecond, so keys sort by creation. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            lastPushTime = now;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- listeners

    synchronized void listen(Registration r) {
        // Nothing here calls onCancelled, whereas Firebase calls it when a read is denied.
        Object now = valueAt(data, connected, r.ref.path);
        if (!r.once) registrations.add(r);
        if (r.child != null) {
            String prev = null;
            if (now instanceof Map) {
                for (Map.Entry<String, Object> e : castMap(now).entrySet()) {
                    postChild(r, 0, e.getKey(), e.getValue(), prev);
                    prev = e.getKey();
                }
            }
        } else {
            post(() -> {
                if (r.active) r.value.onDataChange(new DataSnapshot(r.ref, now));
            });
        }
    }

    synchronized void unlisten(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.ref.path.equals(path) && (r.value == listener || r.child == listener)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Posts the events of every listener whose data differs between the old state and now. */
    private void fire(Object oldData, boolean oldConnected) {
        for (Registration r : new ArrayList<>(registrations)) {
            Object before = valueAt(oldData, oldConnected, r.ref.path);
            Object after = valueAt(data, connected, r.ref.path);
            if (Objects.equals(before, after)) continue;
            if (r.value != null) {
                post(() -> {
                    if (r.active) r.value.onDataChange(new DataSnapshot(r.ref, after));
                });
                continue;
            }
            Map<String, Object> was = before instanceof Map ? castMap(before) : Collections.emptyMap();
            Map<String, Object> is = after instanceof Map ? castMap(after) : Collections.emptyMap();
            for (Map.Entry<String, Object> e : was.entrySet()) {
                if (!is.containsKey(e.getKey())) postChild(r, 2, e.getKey(), e.getValue(), null);
            }
            for (int pass = 0; pass < 2; pass++) {
                String prev = null;
                for (Map.Entry<String, Object> e : is.entrySet()) {
                    Object old = was.get(e.getKey());
                    if (pass == 0 && old == null) postChild(r, 0, e.getKey(), e.getValue(), prev);
                    if (pass == 1 && old != null && !old.equals(e.getValue())) postChild(r, 1, e.getKey(), e.getValue(), prev);
                    prev = e.getKey();
                }
            }
        }
    }

    /** kind 0: added, 1: changed, 2: removed. */
    private static void postChild(Registration r, int kind, String key, Object value, String prev) {
        post(() -> {
            if (!r.active) return;
            DataSnapshot s = new DataSnapshot(r.ref.child(key), value);
            if (kind == 0) r.child.onChildAdded(s, prev);
            else if (kind == 1) r.child.onChildChanged(s, prev);
            else r.child.onChildRemoved(s);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
