package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import me.yokeyword.fragmentation.SwipeBackLayout;

/**
 * Stand-in for Fragmentation's SwipeBackDialogFragment (me.yokeyword:fragmentationx-swipeback, not
 * served): a DialogFragment whose content is held in a SwipeBackLayout, so it can be swiped away.
 */
public class SwipeBackDialogFragment extends DialogFragment {
    private SwipeBackLayout swipeBackLayout;

    /** Puts view in this fragment's SwipeBackLayout, which is what onCreateView then returns. */
    public View attachToSwipeBack(View view) {
        swipeBackLayout = new SwipeBackLayout(view.getContext());
        swipeBackLayout.attachToFragment(this, view);
        return swipeBackLayout;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
