package unnamed;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists kept in memory by group id. A group registered with a Type is saved as JSON in
 * "<group>.json" of the directory the supplier gives (nothing is saved while it gives null);
 * a memory group is never saved; a limited group keeps its first {@code limit} items.
 */
public class CollectionCache {
    public interface DirSupplier {
        File getDir();
    }

    private static class Group {
        Type type;
        int limit;
        ArrayList list;
    }

    private final DirSupplier dirSupplier;
    private final HashMap<Integer, Group> groups = new HashMap<>();
    private final Gson gson = new Gson();

    public CollectionCache(DirSupplier dirSupplier) {
        this.dirSupplier = dirSupplier;
    }

    public synchronized void registerGroup(int id, Type type) {
        registerLimitedGroup(id, type, 0);
    }

    public synchronized void registerMemoryGroup(int id) {
        registerLimitedGroup(id, null, 0);
    }

    public synchronized void registerLimitedGroup(int id, Type type, int limit) {
        Group group = new Group();
        group.type = type;
        group.limit = limit;
        groups.put(id, group);
    }

    /**
     * null until the group is loaded or set.
     */
    public synchronized ArrayList<? extends Object> getList(int id) {
        Group group = groups.get(id);
        return group != null ? group.list : null;
    }

    /**
     * Replaces the group's list (trimmed to its limit) and saves it.
     */
    public synchronized void setList(int id, ArrayList<? extends Object> list) {
        Group group = groups.get(id);
        if (group != null) {
            group.list = list;
            save(id);
        }
    }

    /**
     * Inserts at index (or at the end when index is past it) and saves; the group is loaded
     * first if it was not.
     */
    public synchronized void insert(int id, int index, Object item) {
        Group group = groups.get(id);
        if (group != null) {
            if (group.list == null) {
                load(id);
            }
            group.list.add(Math.min(index, group.list.size()), item);
            save(id);
        }
    }

    public synchronized boolean remove(int id, Object item) {
        Group group = groups.get(id);
        if (group == null) {
            return false;
        }
        if (group.list == null) {
            load(id);
        }
        boolean removed = group.list.remove(item);
        if (removed) {
            save(id);
        }
        return removed;
    }

    /**
     * Reads the group's file; a missing or unreadable file gives an empty list.
     */
    public synchronized void load(int id) {
        Group group = groups.get(id);
        if (group == null || group.type == null) {
            return;
        }
        ArrayList list = null;
        File file = file(id);
        if (file != null && file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                list = gson.fromJson(reader, group.type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        group.list = list != null ? list : new ArrayList();
        trim(group);
    }

    public synchronized void loadAll() {
        for (Integer id : groups.keySet()) {
            load(id);
        }
    }

    /**
     * Writes the group's list (trimmed to its limit) to its file.
     */
    public synchronized void save(int id) {
        Group group = groups.get(id);
        if (group == null || group.list == null) {
            return;
        }
        trim(group);
        File file = group.type != null ? file(id) : null;
        if (file != null) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                gson.toJson(group.list, group.type, writer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every list from memory; the files stay.
     */
    public synchronized void release() {
        for (Group group : groups.values()) {
            group.list = null;
        }
    }

    private File file(int id) {
        File dir = dirSupplier.getDir();
        return dir != null ? new File(dir, id + ".json") : null;
    }

    private void trim(Group group) {
        while (group.limit > 0 && group.list.size() > group.limit) {
            group.list.remove(group.list.size() - 1);
        }
    }
}
