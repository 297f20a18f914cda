package com.renvivex.sports.draftkit.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ArrayAdapter whose item ids follow the items, not their positions, so a row keeps its id when
 * DynamicListView moves it. The map is keyed by identity: two equal items, or two null items, are
 * not merged into one entry by equals.
 */
public class StableArrayAdapter<T> extends ArrayAdapter<T> {
    List<T> objects;
    Map<T, Long> idMap = new IdentityHashMap<>();

    /**
     * The list is kept by reference, as ArrayAdapter keeps it, so reordering it in place reorders
     * the rows. Subclasses pass 0 as the resource and inflate their rows in getView.
     */
    public StableArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        rebuildMapIds();
    }

    /**
     * Gives every item in the list its current position as its id.
     */
    public void rebuildMapIds() {
        idMap.clear();
        for (int i = 0; i < objects.size(); ++i) {
            idMap.put(objects.get(i), (long) i);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        Long id = idMap.get(getItem(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
