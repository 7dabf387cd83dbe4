package app.country;

/**
 * The activity that notifications open. The app sets it at start.
 */
public class ActivityClasses {
    public static Class<?> mainActivity;
}
