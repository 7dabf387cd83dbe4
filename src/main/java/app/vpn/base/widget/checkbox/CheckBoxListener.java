package app.vpn.base.widget.checkbox;

import com.valtavo.ss.view.checkbox.CheckBox;

public interface CheckBoxListener {
    /**
     * fromUser is true only for a click; changes made in code report false.
     */
    void onCheckedChanged(CheckBox checkBox, boolean checked, boolean fromUser);
}
