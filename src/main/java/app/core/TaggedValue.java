package app.core;

/**
 * A tagged object read from a stream. explicitness follows the parser's codes: 3 read as
 * explicit, 4 as implicit.
 */
public final class TaggedValue extends TaggedObject {
    public final int tagClass;

    public TaggedValue(int explicitness, int tagClass, int tagNumber, ValueProvider value, byte kind) {
        super(explicitness != 4, tagNumber, value, kind);
        this.tagClass = tagClass;
    }
}
