package app.recordtv.library;

/**
 * Static container class for holding the app's developer keys.
 */
public class DeveloperKey {

    /**
     * These are compile-time constants, so Java inlines them into referencing classes; changing
     * them needs those classes rebuilt.
     */
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

    public static final String FLURRY_DEV_KEY = "YOUR_FLURRY_KEY";

}
