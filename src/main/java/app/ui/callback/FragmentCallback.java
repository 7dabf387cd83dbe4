/*
 * Single-method callback that receives an androidx Fragment to act on.
 */
package app.ui.callback;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {

    void accept(Fragment fragment);
}
