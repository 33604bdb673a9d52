package app.defaults;

/**
 * The shared defaults state that Defaults hands out.
 */
public interface DefaultsState {
}
