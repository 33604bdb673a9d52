/*
 * Contract for adding or removing a callback on a target value, and for linking a target with an
 * actor through a rule.
 */
package app.defaults;

import kotlin.jvm.functions.Function1;

public interface Subscriber {
    void link(values.Value target, values.Value actor, rules.Rule rule);

    void unsubscribe(values.Value target, Function1 callback);

    void subscribe(values.Value target, Function1 callback);
}
