package app.core;

import android.widget.EditText;

import app.core.prefs.CommonPrefs;
import app.data.StringPair;
import app.launcher.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对请求参数做历史记录的实用类。
 *
 */
public class SearchHistory {

    /**
     * 请求参数。
     */
    public List<StringPair> history;

    /**
     * 是否保存以前请求的参数。
     */
    public boolean keepHistory;


    /**
     * 实例化历史请求数据。
     */
    public SearchHistory() {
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
     * 根据输入框中的请求路径恢复请求参数。
     *
     * @param httpPathEdit    HTTP 请求的路径
     * @param httpContentEdit HTTP 请求的参数
     */
    public void saveInput(EditText httpPathEdit, EditText httpContentEdit) {
        // Only reads data. It fills the content box for the path currently in the path box and
        // writes nothing.
        String path = httpPathEdit.getText().toString();

        restoreInput(path, httpContentEdit);
    }

    /**
     * 恢复请求参数。
     *
     * @param path            HTTP 请求的路径
     * @param httpContentEdit HTTP 请求的参数
     */
    public void restoreInput(String path, EditText httpContentEdit) {
        // Takes the first entry equal to a pair built from the path alone, so a match depends on
        // StringPair.equals. With no match, the box is left unchanged.
        StringPair key = new StringPair(path);
        for (StringPair pair : history) {
            if (pair.equals(key)) {
                httpContentEdit.setText(pair.second);
                break;
            }
        }
    }

    /**
     * 缓存用户请求数据。
     *
     * @param path    请求路径
     * @param content 请求参数
     */
    public void addHistoryEntry(String path, String content) {
        StringPair pair = new StringPair(path, content);
        // Removes an equal older entry first, so a repeated path moves to the end instead of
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
