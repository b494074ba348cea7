/*
 * Named int identifiers. bubble_mask and bubble_shadow are set in the static block, so unlike the
 * others they are not compile-time constants copied into callers.
 */
package map.ids;

public final class MapDrawableIds {
    public static final int bubble_mask;

    public static final int bubble_shadow;

    public static final int common_full_open_on_phone = 2131230838;

    public static final int powered_by_google_dark = 2131231173;

    public static final int powered_by_google_light = 2131231174;

    static {
        bubble_mask = 2131230829;
        bubble_shadow = 2131230832;
    }
}
