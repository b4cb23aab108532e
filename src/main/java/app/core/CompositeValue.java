/*
 * Writes a composite under tag 49. cachedSize keeps the summed encoded length of the children once
 * it has been computed. encode writes that total as the length and then the children, and
 * encodedLength reuses the same total, so the header and body agree. The main constructor takes
 * kind directly. The header, no-argument and two-array constructors give kind 1, and the
 * explicit-flag and vector constructors give kind 0.
 */
package app.core;

/**
 * Kind 0 encodes children through toPrimitive and a DER stream; any other kind uses toDerObject
 * and a BER stream. Every constructor starts cachedSize at -1.
 */
public final class CompositeValue extends Asn1Composite {
    /**
     * Only 0 has its own branch in encode, encodedLength and toPrimitive; every other value takes
     * the default path.
     */
    public final byte kind;
    /**
     * A negative value means the children's total is not yet known. Once set, it is returned
     * without recomputing, even if children change.
     */
    public int cachedSize = -1;

    public CompositeValue(ValueProvider[] items, byte kind) {
        super(items);
        this.kind = kind;
    }

    @Override
    public final void encode(StreamWriter out, boolean explicit) {
        switch (kind) {
            case 0:
                out.writeOptionalTag(explicit, 49);
                SelfNode derOutputStream = out.newDerOutputStream();
                ValueProvider[] derProviders = elements;
                int length = derProviders.length;
                // When the size is not cached yet and there are at most 16 children, each child is
                // converted once, its length is summed, and the converted objects are reused for
                // writing. For example, three children of lengths 3, 5 and 10 write a length of
                // 18.
                if (cachedSize < 0 && length <= 16) {
                    Asn1Object[] encoded = new Asn1Object[length];
                    int total = 0;
                    for (int i = 0; i < length; i++) {
                        Asn1Object asn1Obj = derProviders[i].get().toPrimitive();
                        encoded[i] = asn1Obj;
                        total += asn1Obj.encodedLength(true);
                    }
                    cachedSize = total;
                    out.writeLength(total);
                    for (int i = 0; i < length; i++) {
                        encoded[i].encode(derOutputStream, true);
                    }
                    return;
                }
                // With a cached size or more than 16 children, the length comes from
                // sizeOfChildren and each child is converted again while it is written.
                out.writeLength(sizeOfChildren());
                for (int i = 0; i < length; i++) {
                    derProviders[i].get().toPrimitive().encode(derOutputStream, true);
                }
                return;
            default:
                out.writeOptionalTag(explicit, 49);
                BerOutputWriter berOutputStream = out.newBerOutputStream();
                ValueProvider[] berProviders = elements;
                int count = berProviders.length;
                // Same single conversion pass as the kind 0 branch, but through toDerObject and
                // the BER writer.
                if (cachedSize < 0 && count <= 16) {
                    Asn1Object[] encoded = new Asn1Object[count];
                    int total = 0;
                    for (int i = 0; i < count; i++) {
                        Asn1Object derObject = berProviders[i].get().toDerObject();
                        encoded[i] = derObject;
                        total += derObject.encodedLength(true);
                    }
                    cachedSize = total;
                    out.writeLength(total);
                    for (int i = 0; i < count; i++) {
                        berOutputStream.writeObject(encoded[i]);
                    }
                    return;
                }
                // On this path, writeObject receives each provider's value from get() directly
                // rather than its toDerObject form.
                out.writeLength(sizeOfChildrenAlt());
                for (int i = 0; i < count; i++) {
                    berOutputStream.writeObject(berProviders[i].get());
                }
                return;
        }
    }

    @Override
    public final int encodedLength(boolean explicit) {
        switch (kind) {
            case 0:
                // Adds the header size, controlled by explicit, to the children total; the total
                // is computed on first use.
                return StreamWriter.sizeWithFlag(explicit, sizeOfChildren());
            default:
                return StreamWriter.sizeWithFlag(explicit, sizeOfChildrenAlt());
        }
    }

    @Override
    public final Asn1Object toPrimitive() {
        Asn1Object self = this;
        switch (kind) {
            case 0:
                // For kind 0, the object returns itself only when encodedForm is already set;
                // otherwise it uses the parent's conversion.
                if (encodedForm == null) {
                    self = super.toPrimitive();
                }
                return self;
            default:
                return super.toPrimitive();
        }
    }

    @Override
    public final Asn1Object toDerObject() {
        switch (kind) {
            default:
                // Every kind returns the object unchanged.
                return this;
        }
    }

    /**
     * Sums the toPrimitive length of each child, stores the sum in cachedSize and returns it, so
     * later calls skip the loop. An empty composite caches 0.
     */
    public final int sizeOfChildren() {
        int size = cachedSize;
        if (size >= 0) {
            return size;
        }
        int count = 0;
        for (ValueProvider vp : elements) {
            count += vp.get().toPrimitive().encodedLength(true);
        }
        cachedSize = count;
        return count;
    }

    /**
     * Same as sizeOfChildren but through toDerObject. Both methods share cachedSize, so whichever
     * runs first fixes the value the other returns.
     */
    public final int sizeOfChildrenAlt() {
        int size = cachedSize;
        if (size >= 0) {
            return size;
        }
        int count = 0;
        for (ValueProvider vp : elements) {
            count += vp.get().toDerObject().encodedLength(true);
        }
        cachedSize = count;
        return count;
    }

    public CompositeValue(TagHeader header) {
        super(header);
        this.kind = 1;
    }

    public CompositeValue(boolean explicit, ValueProvider[] value) {
        super(explicit, value);
        this.kind = 0;
    }

    public CompositeValue(ElementVector vector) {
        super(vector);
        this.kind = 0;
    }

    public CompositeValue() {
        super();
        this.kind = 1;
    }

    public CompositeValue(ValueProvider[] first, ValueProvider[] second) {
        super(first, second);
        this.kind = 1;
    }
}
