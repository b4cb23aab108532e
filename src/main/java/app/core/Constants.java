package app.core;

/** Holds one shared instance. */
public abstract class Constants {
    /**
     * Created once when the class loads, so every reader shares this instance.
     */
    public static final SharedInstance shared = new SharedInstance();
}
