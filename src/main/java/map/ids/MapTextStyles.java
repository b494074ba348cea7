/*
 * Named int identifiers. Both Bubble fields are assigned in the static block, so readers fetch
 * them at run time rather than inlining them.
 */
package map.ids;

public final class MapTextStyles {
    public static final int Bubble_TextAppearance_Dark;

    public static final int Bubble_TextAppearance_Light;

    public static final int ClusterIcon_TextAppearance = 2131886282;

    static {
        Bubble_TextAppearance_Dark = 2131886277;
        Bubble_TextAppearance_Light = 2131886278;
    }
}
