/*
 * Package-private DefaultsState that holds five collections of any element type, set once at
 * construction.
 */
package app.defaults;

import java.util.Collection;

/**
 * Holds the five collections the state is built from.
 */
class DefaultsStateImpl implements DefaultsState {
    private final Collection<?> first;
    private final Collection<?> second;
    private final Collection<?> third;
    private final Collection<?> fourth;
    private final Collection<?> fifth;

    /**
     * Keeps the references as passed, without copying or null checks, so later changes to a
     * caller's collection show through here.
     */
    DefaultsStateImpl(Collection<?> first, Collection<?> second, Collection<?> third,
                      Collection<?> fourth, Collection<?> fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
