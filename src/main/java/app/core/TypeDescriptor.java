package app.core;

/**
 * The universal type a tagged value holds: type and its universal tag number. parseTagged reads
 * the value under a context tag as that type.
 */
public final class TypeDescriptor {
    public final Class type;
    public final byte tag;

    public TypeDescriptor(Class type, byte tag) {
        this.type = type;
        this.tag = tag;
    }

    public Asn1Object parseTagged(TaggedObject tagged, boolean explicit) {
        if (explicit) {
            return tagged.value.get();
        }
        // Implicit: the tagged contents are this type's own contents.
        if (tagged.contents == null) {
            return tagged.value.get();
        }
        byte[] contents = tagged.contents;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        new StreamWriter(buf).writePrimitive(true, tag == 16 || tag == 17 ? tag | 0x20 : tag, contents);
        return Asn1Object.fromBytes(buf.toByteArray());
    }
}
