/*
 * BaseFileEntry subclass that carries one String value set at construction.
 */
package app.core;

public final class StringEntry extends BaseFileEntry {
    public final String value;

    public StringEntry(String value) {
        super();
        this.value = value;
    }
}
