/*
 * Keeps action links in a map keyed by integer id and refuses an add whose id already holds a
 * link. Removing one entry or all entries calls close on the affected links before the map drops
 * them.
 */
package com.samsung.android.sdk.pen.engine;

import java.util.HashMap;

public class SpenActionLinkManager {
    private HashMap<Integer, SpenActionLink> mData;

    SpenActionLinkManager() {
        this.mData = null;
        this.mData = new HashMap<>(100);
    }

    public SpenActionLink get(int id) {
        return this.mData.get(Integer.valueOf(id));
    }

    public boolean add(int id, SpenActionLink value) {
        // A key mapped to null reads as absent here, so add may overwrite such an entry and return
        // true.
        if (this.mData.get(Integer.valueOf(id)) != null) {
            return false;
        }
        this.mData.put(Integer.valueOf(id), value);
        return true;
    }

    public boolean remove(int id) {
        // An id mapped to null counts as missing, so remove returns false and leaves that entry in
        // place.
        if (this.mData.get(Integer.valueOf(id)) == null) {
            return false;
        }
        close(id);
        this.mData.remove(Integer.valueOf(id));
        return true;
    }

    public void close(int id) {
        SpenActionLink value = this.mData.get(Integer.valueOf(id));
        if (value != null) {
            value.close();
        }
    }

    public void closeAll() {
        // Calls close on every non-null value; an entry added with a null value is skipped.
        for (Integer id : this.mData.keySet()) {
            close(id.intValue());
        }
    }

    public void removeAll() {
        closeAll();
        this.mData.clear();
    }
}
