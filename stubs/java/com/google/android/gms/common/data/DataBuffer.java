// Stand-in for Google Play services' DataBuffer (Play services are not available here): a list
// of results that is emptied by release().
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
    private final List<T> items;

    public DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public T get(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public void release() {
        items.clear();
    }
}
