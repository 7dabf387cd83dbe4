package go;

/**
 * Stand-in for gomobile's go.Seq, the bridge that loads the native VPN core. The core here is plain
 * Java (libtrust.TrustPoint), so this only keeps the application context it is given.
 */
public abstract class Seq {
    public static Object context;

    public static void setContext(Object context) {
        Seq.context = context;
    }
}
