/*
 * Named int identifiers, all compile-time constants except text, which the static block sets and
 * callers read at run time.
 */
package map.ids;

public final class MapViewIds {
    public static final int adjust_height = 2131296292;

    public static final int adjust_width = 2131296293;

    public static final int hybrid = 2131296479;

    public static final int none = 2131296589;

    public static final int normal = 2131296590;

    public static final int satellite = 2131296638;

    public static final int terrain = 2131296703;

    public static final int text;

    /**
     * The value differs from MapLayoutIds.webview, so the two same-named fields must not be
     * swapped.
     */
    public static final int webview = 2131296842;

    public static final int window = 2131296846;

    public static final int wrap_content = 2131296849;

    static {
        text = 2131296704;
    }
}
