package app.config.model;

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
}
