// Stand-in for Realm's io.realm.Realm: a small working object store (the real library's native code cannot load on this JVM).
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.exceptions.RealmError;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared in-memory store (class to list of the very objects created) that is written to
 * "default.realm" in the files dir as JSON on every commit and read back by {@link #init}.
 * All access goes through one lock, so a service thread may write while screens read.
 */
public final class Realm {

    static final Object LOCK = new Object();
    private static final String FILE_NAME = "default.realm";
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();
    private static File filesDir;

    private volatile boolean closed;

    private Realm() {
    }

    /** Replaces the in-memory store with what the file in context.getFilesDir() holds. */
    public static void init(Context context) {
        load(context.getFilesDir());
    }

    /** Same as {@link #init} for a plain directory; an absent or unreadable file gives an empty store. */
    static void load(File dir) {
        Map<Class<?>, List<Object>> read = new LinkedHashMap<>();
        File file = new File(dir, FILE_NAME);
        if (file.isFile()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    Class<?> type = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                    List<Object> objects = new ArrayList<>();
                    for (JsonElement element : entry.getValue().getAsJsonArray()) {
                        objects.add(GSON.fromJson(element, type));
                    }
                    read.put(type, objects);
                }
            } catch (Exception | LinkageError e) {
                read.clear();
            }
        }
        synchronized (LOCK) {
            for (List<Object> objects : STORE.values()) {
                markRemoved(objects);
            }
            STORE.clear();
            STORE.putAll(read);
            filesDir = dir;
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Writes are applied at once under the store lock, so there is nothing to begin. */
    public void beginTransaction() {
    }

    /** Writes the whole store to the file (when a files dir is known). */
    public void commitTransaction() {
        synchronized (LOCK) {
            if (filesDir == null) {
                return;
            }
            JsonObject root = new JsonObject();
            for (Map.Entry<Class<?>, List<Object>> entry : STORE.entrySet()) {
                JsonArray array = new JsonArray();
                for (Object object : entry.getValue()) {
                    array.add(GSON.toJsonTree(object));
                }
                root.add(entry.getKey().getName(), array);
            }
            File file = new File(filesDir, FILE_NAME);
            File tmp = new File(filesDir, FILE_NAME + ".tmp");
            try {
                filesDir.mkdirs();
                Files.write(tmp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                RealmError error = new RealmError("Could not write " + file);
                error.initCause(e);
                throw error;
            }
        }
    }

    /**
     * Writes are applied at once (see {@link #beginTransaction}), so there is nothing held back to
     * drop: the objects made stay in memory and reach the file with the next commit.
     */
    public void cancelTransaction() {
    }

    /** Makes a new object with the no-arg constructor and keeps it in the store right away. */
    public <E> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        synchronized (LOCK) {
            List<Object> objects = STORE.get(clazz);
            if (objects == null) {
                objects = new ArrayList<>();
                STORE.put(clazz, objects);
            }
            objects.add(object);
        }
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Results are snapshots taken at query time, so there is nothing to refresh. */
    public void setAutoRefresh(boolean autoRefresh) {
    }

    /** A copy of the objects of one class, in the order they were stored. */
    @SuppressWarnings("unchecked")
    static <E> List<E> snapshot(Class<E> clazz) {
        synchronized (LOCK) {
            List<Object> objects = STORE.get(clazz);
            return objects == null ? new ArrayList<E>() : new ArrayList<>((List<E>) objects);
        }
    }

    /** Removes these exact instances from the store. */
    static void remove(Collection<?> doomed) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        set.addAll(doomed);
        synchronized (LOCK) {
            for (List<Object> objects : STORE.values()) {
                objects.removeIf(set::contains);
            }
            markRemoved(set);
        }
    }

    private static void markRemoved(Collection<?> objects) {
        for (Object object : objects) {
            if (object instanceof RealmObject) {
                ((RealmObject) object).removed = true;
            }
        }
    }
}
