/*
 * Keeps a single DefaultsState whose five lists start empty and hands it to every caller.
 */
package app.defaults;

import kotlin.collections.CollectionsKt;

public abstract class DefaultsHolder {

    // Shared instance built from five empty collections
    private static final DefaultsState instance =
            new DefaultsStateImpl(CollectionsKt.emptyList() , CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());

    /**
     * Returns the same object on each call; it is created once, when the class initializes.
     */
    public static DefaultsState getInstance() {
        return instance;
    }

}
