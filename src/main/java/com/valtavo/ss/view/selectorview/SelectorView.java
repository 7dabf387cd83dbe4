/*
 * A text view used as a drop-down. choiceList holds the labels and currentIndex the chosen one,
 * and setCurrentIndex turns the index into the shown text. Each click builds a fresh PopupMenu
 * from the current list, so list changes appear on the next click.
 */
package com.valtavo.ss.view.selectorview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current choice; a click opens the list of choices and picking one makes it current.
 * A disabled view is dimmed and does not open the list.
 */
public class SelectorView extends AppCompatTextView implements View.OnClickListener {
    public List<String> choiceList = new ArrayList<>();
    public int currentIndex;

    public SelectorView(Context context) {
        this(context, null);
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    /**
     * Re-applies the stored index so the label matches the new list; an index that is now out of
     * range shows empty text but is kept.
     */
    public void setChoiceList(List<String> choiceList) {
        this.choiceList = choiceList;
        setCurrentIndex(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        // An index of -1 or one past the end shows an empty label instead of throwing.
        setText(index >= 0 && index < choiceList.size() ? choiceList.get(index) : "");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        for (int i = 0; i < choiceList.size(); i++) {
            // Each item's id and order both equal its list position, so the click listener can use
            // the id directly as the new index.
            popupMenu.getMenu().add(0, i, i, choiceList.get(i));
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            setCurrentIndex(item.getItemId());
            return true;
        });
        popupMenu.show();
    }
}
