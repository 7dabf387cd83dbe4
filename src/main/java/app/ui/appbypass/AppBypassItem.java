package app.ui.appbypass;

/**
 * 应用数据。
 */
public class AppBypassItem {

    /**
     * 包名。
     */
    public String packageName;

    /**
     * 应用名称。
     */
    public String appName;

    /**
     * 是否启用绕过机制。
     */
    public boolean enabled = true;

}
