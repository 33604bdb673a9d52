package app.defaults;

/**
 * Entry point to the defaults package.
 */
public abstract class Defaults {

    /**
     * Provides the shared instance of DefaultsState.
     */
    public static DefaultsState getInstance() {
        // Delegates to DefaultsHolder, so every caller receives the same shared instance.
        return DefaultsHolder.getInstance();
    }

}
