package app.core;

import android.widget.EditText;

import app.core.prefs.CommonPrefs;
import app.data.StringPair;
import app.launcher.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存登录邮箱和密码的实用类。
 *
 */
public class CredentialHistory {

    /**
     * 邮箱和密码对。
     */
    public List<StringPair> history;

    /**
     * 是否记住登录过的邮箱和密码。
     */
    public boolean keepHistory;


    /**
     * 实例化历史登录数据。
     */
    public CredentialHistory() {
        // Reads the stored history from key "w". A missing entry gives null, and an unparseable
        // one yields an empty list below.
        String json = CommonPrefs.getInstance().getString("w", null);
        json = JsonUtils.decodeBase64(json);

        List<StringPair> list = JsonUtils.parseJsonType(json, new StringPairListToken().getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        this.history = list;
        // Keeping history is on by default when "v" has never been stored.
        this.keepHistory = CommonPrefs.getInstance().getBoolean("v", true);

    }

    /**
     * 根据输入框中的邮箱恢复密码。
     *
     * @param emailEdit    邮箱输入框
     * @param passwordEdit 密码输入框
     */
    public void restoreForInput(EditText emailEdit, EditText passwordEdit) {
        // Only reads data. It fills the password box for the email currently in the email box and
        // writes nothing.
        String email = emailEdit.getText().toString();

        restoreInput(email, passwordEdit);
    }

    /**
     * 恢复密码。
     *
     * @param email        邮箱
     * @param passwordEdit 密码输入框
     */
    public void restoreInput(String email, EditText passwordEdit) {
        // Takes the first entry equal to a pair built from the email alone, so a match depends on
        // StringPair.equals. With no match, the box is left unchanged.
        StringPair key = new StringPair(email);
        for (StringPair pair : history) {
            if (pair.equals(key)) {
                passwordEdit.setText(pair.second);
                break;
            }
        }
    }

    /**
     * 缓存用户登录数据。
     *
     * @param email    邮箱
     * @param password 密码
     */
    public void addHistoryEntry(String email, String password) {
        StringPair pair = new StringPair(email, password);
        // Removes an equal older entry first, so a repeated email moves to the end instead of
        // appearing twice. When keepHistory is false, the entry is only removed.
        history.remove(pair);
        if (keepHistory) {
            history.add(pair);
        }
        // Drops one oldest entry, which keeps at most 5 when the list grows one at a time.
        if (history.size() > 5) {
            history.remove(0);
        }

        String historyJson = JsonUtils.toJson(history);
        // Persisted under "w", the key the constructor reads.
        CommonPrefs.getInstance().putEncodedString("w", historyJson);
    }
}
