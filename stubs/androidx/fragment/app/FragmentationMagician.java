package androidx.fragment.app;

import java.util.List;

/**
 * Stand-in for Fragmentation's FragmentationMagician (me.yokeyword:fragmentationx, not served): reads a
 * FragmentManager's fragments.
 */
public class FragmentationMagician {

    /** The fragments the manager holds, in the order they were added. */
    public static List<Fragment> getActiveFragments(FragmentManager fragmentManager) {
        return fragmentManager.getFragments();
    }
}
