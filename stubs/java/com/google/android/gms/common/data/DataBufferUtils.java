// Stand-in for Google Play services' DataBufferUtils (Play services are not available here).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < buffer.getCount(); i++) {
            // Adds the items unfrozen, while the real method adds each item's freeze() copy.
            items.add(buffer.get(i));
        }
        buffer.release();
        return items;
    }
}
