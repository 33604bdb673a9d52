/*
 * Declares Rule, an empty interface with nothing to implement.
 */
package rules;

public interface Rule {
}
