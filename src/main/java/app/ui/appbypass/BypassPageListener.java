/*
 * Callbacks from app bypass pages for creation, selection, toggle and check changes, plus a query
 * for the item count.
 */
package app.ui.appbypass;

import com.valtavo.ss.fragment.dialogfragment.appbypasssetting.AppBypassViewPagerFragment;

public interface BypassPageListener {

    void onPageCreated(AppBypassViewPagerFragment fragment);

    void onPageSelected(AppBypassViewPagerFragment fragment, int position);

    void onPageToggled(AppBypassViewPagerFragment fragment, boolean checked);

    void onPageChecked(AppBypassViewPagerFragment fragment, boolean checked);

    int getItemCount();

}
