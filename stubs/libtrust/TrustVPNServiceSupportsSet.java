package libtrust;

/**
 * Stand-in for the native gomobile VPN core's callback interface, which the VPN service implements.
 * Each call returns 0 on success and non-zero on failure.
 */
public interface TrustVPNServiceSupportsSet {
    long onEmitStatus(long status, String msg);

    long prepare();

    long protect(long fd);

    long sendFd();

    long setup(String cfg);

    long shutdown();
}
