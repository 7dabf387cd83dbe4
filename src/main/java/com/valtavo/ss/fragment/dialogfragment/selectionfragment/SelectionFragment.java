/*
 * A confirmation dialog with a message, an optional title, and yes and cancel buttons that report
 * the choice to a SelectionListener. Callers can set texts, visibility and cancelability either
 * before or after the view exists. Each TextBinding stores its value and applies it to its
 * TextView when onViewInflated binds it, or at once if the view is already bound. Either button
 * dismisses the dialog before calling the listener. While cancelable is true, tapping the content
 * view also dismisses it.
 */
package com.valtavo.ss.fragment.dialogfragment.selectionfragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.valtavo.ss.fragment.dialogfragment.BaseDialogFragment;

import free.vpn.siavpn.R;

public class SelectionFragment extends BaseDialogFragment {
    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public boolean isStatusBarFitted() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return "selection_fragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.selection_fragment;
    }

    public TextBinding message = new TextBinding();
    public TextBinding yesText = new TextBinding();
    public TextBinding cancelText = new TextBinding();
    /**
     * The title starts hidden and becomes visible only through setTitleRes. The other three
     * bindings start visible.
     */
    public TextBinding title = new TextBinding(View.GONE);

    /**
     * Defaults to true. setCancelable and onViewInflated both use it to either install a
     * click-to-dismiss listener on contentView or clear that listener.
     */
    public boolean cancelable = true;
    public SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setCancelTextRes(int cancelRes) {
        this.cancelText.setTextRes(cancelRes);
        this.cancelText.setVisibility(View.VISIBLE);
    }

    public void setCancelVisibility(int visibility) {
        this.cancelText.setVisibility(visibility);
    }

    public void setMessageRes(int messageRes) {
        this.message.setTextRes(messageRes);
    }

    public void setTitleRes(int titleRes) {
        this.title.setTextRes(titleRes);
        this.title.setVisibility(View.VISIBLE);
    }

    public void setYesTextRes(int yesRes) {
        this.yesText.setTextRes(yesRes);
        this.yesText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.yes_button) {
            // Dismisses before notifying, so the listener runs after the dialog has been asked to
            // close. With no listener, the tap only dismisses.
            this.dismiss();

            if (this.listener != null) {
                this.listener.onConfirm();
            }
        } else if (id == R.id.my_cancel_button) {
            this.dismiss();

            if (this.listener != null) {
                this.listener.onCancel();
            }
        }
    }

    /**
     * Overrides the base cancelable setter. Until contentView exists only the field changes, and
     * onViewInflated applies it later.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (this.contentView != null) {
            if (this.cancelable) {
                this.setDismissOnClick(this.contentView);
            } else {
                this.contentView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onViewInflated() {
        final TextView messageTextView = this.findView(R.id.msg_text_view);
        final View yesButton = this.findView(R.id.yes_button);
        final TextView yesTextView = this.findView(R.id.yes_text_view);
        final View cancelButton = this.findView(R.id.my_cancel_button);
        final TextView cancelTextView = this.findView(R.id.cancel_text_view);
        final TextView titleTextView = this.findView(R.id.title_text_view);

        this.message.bind(messageTextView);
        this.yesText.bind(yesTextView);
        this.cancelText.bind(cancelTextView);
        this.title.bind(titleTextView);
        yesButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Applies a cancelable value that was set before the view existed, using the same logic as
        // setCancelable.
        if (this.cancelable) {
            this.setDismissOnClick(this.contentView);
        } else {
            this.contentView.setOnClickListener(null);
        }
    }

    /**
     * Sets a plain string and clears useRes, so a later bind shows this text instead of any
     * resource set earlier.
     */
    public void setMessage(String message) {
        TextBinding binding = this.message;
        binding.text = message;
        binding.useRes = false;
        if (binding.textView != null) {
            binding.textView.setText(binding.text);
        }
    }

    /**
     * Holds one text and its visibility so that values set before the view exists survive until
     * bind. useRes is null while nothing has been set, true for a resource id and false for a
     * plain string.
     */
    public class TextBinding {
        public Boolean useRes;
        public int textRes;
        public String text;
        public TextView textView;
        public int visibility = View.VISIBLE;

        public TextBinding() {
        }

        public TextBinding(int visibility) {
            this.visibility = visibility;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
            if (this.textView != null) {
                this.textView.setVisibility(this.visibility);
            }

        }

        public void setTextRes(int textRes) {
            this.textRes = textRes;
            this.useRes = true;
            if (this.textView != null) {
                this.textView.setText(this.textRes);
            }
        }

        @SuppressLint("WrongConstant")
        public void bind(TextView textView) {
            this.textView = textView;
            // When useRes is null, the TextView keeps the text from its layout. Visibility is
            // applied in every case.
            if (this.useRes != null) {
                if (this.useRes) {
                    this.textView.setText(this.textRes);
                } else {
                    this.textView.setText(this.text);
                }
            }

            this.textView.setVisibility(visibility);
        }
    }

    public interface SelectionListener {
        void onConfirm();

        void onCancel();
    }
}
