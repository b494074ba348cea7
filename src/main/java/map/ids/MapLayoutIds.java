/*
 * Int identifiers by name. text_bubble is assigned at class initialization and is not inlined into
 * callers.
 */
package map.ids;

public final class MapLayoutIds {
    public static final int info_window = 2131492968;

    public static final int text_bubble;

    public static final int webview = 2131493037;

    static {
        text_bubble = 2131493036;
    }
}
