/*
 * Shows a bottom sheet dialog that lists, in a four-column grid, the activities able to handle a
 * caller-supplied Intent, and passes the picked target on. The grid is built in onViewInflated
 * from the intent field, so setIntent has to be called before the view is inflated.
 * ShareFragmentAdapter reports each tap to this fragment, which may dismiss itself and then
 * forwards the event to its own listener with itself as the fragment argument. Dragging the sheet
 * drives the window dim, the sheet's alpha, the root background and the status bar style, and
 * hiding the sheet dismisses the dialog.
 */
package com.valtavo.ss.fragment.dialogfragment.sharefragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.launcher.JsonUtils;
import app.ui.share.ShareTargetListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gyf.immersionbar.ImmersionBar;
import com.valtavo.ss.fragment.dialogfragment.BaseDialogFragment;

import free.vpn.siavpn.R;

public class ShareFragment extends BaseDialogFragment implements ShareTargetListener {

    @StringRes
    public int titleRes = R.string.share;
    public String title;
    public ShareTargetListener listener;
    public Intent intent;
    /**
     * When true, a chosen target and a long-pressed target both dismiss the dialog before the
     * listener hears of them.
     */
    public boolean dismissOnSelect = true;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setListener(ShareTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public String getFragmentTag() {
        return "share";
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public boolean isStatusBarFitted() {
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleRes = 0;
        updateTitle();
    }

    public final void updateTitle() {
        TextView titleView = findView(R.id.title_text_view);
        // If the title view cannot be found, the call does nothing; onViewInflated calls
        // updateTitle again, so a title set earlier is applied then.
        if (titleView == null)
            return;
        // titleRes defaults to R.string.share and wins over title; setTitle sets it to 0, so the
        // string passed there shows.
        if (titleRes != 0)
            titleView.setText(titleRes);
        else titleView.setText(title);
    }

    @Override
    public void onViewInflated() {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        LinearLayout mainLayout = findView(R.id.main_layout);
        View rootLayout = findView(R.id.root_layout);
        updateTitle();
        setDismissOnClick(rootLayout);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // The adapter gets this same Intent object and sets its component on each tap, so the
        // caller's intent ends up pointing at the last tapped activity.
        ShareFragmentAdapter adapter = new ShareFragmentAdapter(activity, intent);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        int screenHeight = AppUtils.getScreenHeight();
        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        // The sheet may expand to the screen height less the status bar: with a 2000 px screen and
        // an 80 px status bar it is 1920 px tall, and the peek below shows 1000 px of it.
        layoutParams.height = screenHeight - AppUtils.getStatusBarHeight();
        mainLayout.setLayoutParams(layoutParams);

        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(mainLayout);
        behavior.setPeekHeight(screenHeight / 2);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Dialog dialog = getDialog();
                if (dialog == null)
                    return;
                Window window = dialog.getWindow();
                if (window == null)
                    return;

                WindowManager.LayoutParams attributes = window.getAttributes();

                // slideOffset runs from -1 (hidden) through 0 (peek) to 1 (expanded). Between
                // hidden and peek, the sheet fades and the dim grows: at -0.5 the alpha is 0.5 and
                // dimAmount is 0.25, and dimAmount reaches 0.5 at peek.
                if (slideOffset <= 0) {
                    mainLayout.setAlpha(slideOffset + 1.0f);
                    attributes.dimAmount = Math.abs((slideOffset + 1.0f) / 2.0f);
                } else {
                    // Above peek, the dim fades out while the backdrop turns opaque white: at 0.4,
                    // dimAmount is 0.3 and the background alpha is round(0.4 × 255) = 102. Past
                    // 0.5, the status bar flag switches to true.
                    attributes.dimAmount = Math.abs((1.0f - slideOffset) / 2.0f);
                    int color = Color.argb(Math.round(slideOffset * 255), 255, 255, 255);
                    rootLayout.setBackgroundColor(color);
                    if (slideOffset > 0.5f)
                        JsonUtils.setStatusBar(ImmersionBar.with(ShareFragment.this), null, true);
                    else JsonUtils.setStatusBar(ImmersionBar.with(ShareFragment.this), null, false);
                }
                // The attribute object is changed in place, so it has to be written back for the
                // window to pick up the new dim.
                window.setAttributes(attributes);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down closes the fragment rather than leaving an empty
                // dialog window.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    dismiss();
            }
        });
    }

    @Override
    public void configureWindow(@NonNull Window window) {
        super.configureWindow(window);
        window.setWindowAnimations(R.style.DialogFragmentStyle_Transitions_Translate_Bottom);
    }

    @Override
    public void onTargetChosen(ShareFragment fragment, ResolveInfo targetInfo) {
        // The adapter passes null as the fragment; this forwards itself instead, so the outer
        // listener gets this instance.
        if (dismissOnSelect)
            dismiss();
        if (listener != null)
            listener.onTargetChosen(this, targetInfo);
    }

    @Override
    public void onTargetLongPressed(ShareFragment fragment, ResolveInfo targetInfo) {
        // The adapter calls this when starting the chosen activity throws, so here it signals a
        // failed launch rather than a real long press, and it is handled the same way as a choice.
        if (dismissOnSelect)
            dismiss();
        if (listener != null)
            listener.onTargetLongPressed(this, targetInfo);
    }
}
