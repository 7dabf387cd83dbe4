package libtrust;

/**
 * Stand-in for the native gomobile VPN core's package class libtrust.Libtrust: makes the core.
 */
public abstract class Libtrust {
    public static TrustPoint newTrustPoint(TrustVPNServiceSupportsSet supportSet) {
        return new TrustPoint(supportSet);
    }
}
