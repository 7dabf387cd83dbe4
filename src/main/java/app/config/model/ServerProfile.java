package app.config.model;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

/**
 * One server as JsonUtils turns it into a core config. configType 0 is vmess, 1 shadowsocks and 3
 * socks; configVersion 2 marks requestHost and path as already split.
 */
public class ServerProfile {
    public String id;
    public int configType;
    public int configVersion;
    public String address;
    public int port;
    /**
     * The vmess user id, or the shadowsocks password.
     */
    public String password;
    public int alterId;
    /**
     * The vmess security, or the shadowsocks method.
     */
    public String security;
    public String network;
    public String headerType;
    public String requestHost;
    public String path;
    public String streamSecurity;

    /**
     * Reads a server link: "vmess://" + base64 of its JSON (v, add, port, id, aid, scy, net, type,
     * host, path, tls; before v 2, host holds "host;path") or "ss://" + base64url of
     * "method:password" + "@host:port#name". Anything else, or a link that does not decode, gives null.
     */
    public static ServerProfile parse(String url) {
        try {
            ServerProfile profile = new ServerProfile();
            if (url.startsWith("vmess://")) {
                JSONObject json = new JSONObject(new String(Base64.decode(url.substring(8), Base64.DEFAULT), "UTF-8"));
                profile.configType = 0;
                profile.configVersion = json.optInt("v", 1);
                profile.id = json.optString("ps");
                profile.address = json.getString("add");
                profile.port = Integer.parseInt(json.getString("port"));
                profile.password = json.getString("id");
                profile.alterId = json.optInt("aid");
                profile.security = json.optString("scy", "auto");
                profile.network = json.optString("net", "tcp");
                profile.headerType = json.optString("type", "none");
                profile.requestHost = json.optString("host");
                profile.path = json.optString("path");
                profile.streamSecurity = json.optString("tls");
                return profile;
            }
            if (url.startsWith("ss://")) {
                Uri uri = Uri.parse(url);
                String user = new String(Base64.decode(uri.getUserInfo(), Base64.URL_SAFE | Base64.NO_PADDING), "UTF-8");
                profile.configType = 1;
                profile.id = uri.getFragment();
                profile.address = uri.getHost();
                profile.port = uri.getPort();
                profile.security = user.substring(0, user.indexOf(':'));
                profile.password = user.substring(user.indexOf(':') + 1);
                profile.network = "tcp";
                profile.requestHost = "";
                profile.path = "";
                return profile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
