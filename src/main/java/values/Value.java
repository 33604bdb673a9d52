/*
 * Declares Value, an empty interface with nothing to implement.
 */
package values;

public interface Value {
}
