/*
 * Holds attribute data for a RecyclerView style: an array of attribute ids plus named index
 * constants that give each attribute's position in that array.
 */
package android.support.v7.d;

public final class b
{
    public static final int[] RecyclerView = {
        android.R.attr.orientation
        , 2130772061
        , 2130772062
        , 2130772063
        , 2130772064
    };
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 3;
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_stackFromEnd = 4;
}
