package app.ui;

import com.valtavo.ss.fragment.BaseFragment;

/**
 * A generic callback to BaseFragment.
 */
public interface BaseFragmentCallback {

    /**
     * Single abstract method, so a lambda or method reference can implement it.
     */
    void accept(BaseFragment  fragment);
}
