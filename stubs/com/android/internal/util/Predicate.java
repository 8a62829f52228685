// Stand-in for the hidden framework interface com.android.internal.util.Predicate,
// which Fresco needs and android-all does not ship.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
