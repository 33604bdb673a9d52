package app.defaults;

import kotlin.collections.l0_2;

public abstract class DefaultsHolder {

    // Shared instance built from five empty collections
    private static final DefaultsState instance =
            new DefaultsStateImpl(l0_2.g() , l0_2.g(), l0_2.g(), l0_2.g(), l0_2.g());

    /**
     * The field is built once at class initialization; every call returns it.
     */
    public static DefaultsState getInstance() {
        return instance;
    }

}
