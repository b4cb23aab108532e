package app.core;

import java.util.Iterator;

/**
 * A lazily evaluated series of values (Kotlin's Sequence): each iterator() call starts a new pass,
 * and the steps (map, filter, take, drop) run as the elements are pulled.
 */
public interface Sequence<T> {
    Iterator<T> iterator();
}
