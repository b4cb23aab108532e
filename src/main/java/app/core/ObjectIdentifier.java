/*
 * Converts between dotted OID text and DER content bytes when it is built, so each instance holds
 * both forms; equality, hash and toString use only the dotted id. The string constructor encodes
 * through encodeArcs and writeArc, and the byte constructor decodes through decodeArcs.
 * getInstance accepts an instance, a wrapper whose value is one, or encoded bytes. intern keeps
 * one shared instance per dotted id in a static pool.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * ASN.1 OBJECT IDENTIFIER. id is the dotted form; identifier the DER contents (base-128 arcs, the
 * first two folded into one).
 */
public final class ObjectIdentifier extends Asn1Object {
    public final String id;
    public final byte[] identifier;

    public ObjectIdentifier(String id) {
        this.id = id;
        this.identifier = encodeArcs(id);
    }

    public ObjectIdentifier(byte[] contents) {
        // The input array is cloned, so later changes by the caller do not alter this OID.
        this.identifier = contents.clone();
        this.id = decodeArcs(contents);
    }

    public static ObjectIdentifier getInstance(Object o) {
        // A null argument is returned as null.
        if (o == null || o instanceof ObjectIdentifier) {
            return (ObjectIdentifier) o;
        }
        if (o instanceof ValueProvider && ((ValueProvider) o).get() instanceof ObjectIdentifier) {
            return (ObjectIdentifier) ((ValueProvider) o).get();
        }
        if (o instanceof byte[]) {
            // The bytes are parsed as a complete encoded object and then cast, so bytes that
            // decode to another type fail with ClassCastException.
            return (ObjectIdentifier) Asn1Object.fromBytes((byte[]) o);
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    /** The child arc id.arc. */
    public ObjectIdentifier withArc(String arc) {
        return new ObjectIdentifier(this.id + "." + arc);
    }

    public ObjectIdentifier branch(String arc) {
        return withArc(arc);
    }

    public ObjectIdentifier append(String arc) {
        return withArc(arc);
    }

    static final java.util.concurrent.ConcurrentHashMap<String, ObjectIdentifier> POOL = new java.util.concurrent.ConcurrentHashMap<>();

    /** One shared instance per OID. */
    public ObjectIdentifier intern() {
        // putIfAbsent is atomic, so concurrent callers with the same id all receive the first
        // stored instance.
        ObjectIdentifier existing = POOL.putIfAbsent(id, this);
        return existing != null ? existing : this;
    }

    public boolean sameAs(ObjectIdentifier other) {
        return other != null && this.id.equals(other.id);
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof ObjectIdentifier && this.id.equals(((ObjectIdentifier) other).id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        out.writePrimitive(withTag, 6, this.identifier);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.identifier.length);
    }

    static byte[] encodeArcs(String id) {
        String[] arcs = id.split("\\.");
        // At least two arcs are required because the first two are folded into one value; a lone
        // "1" is rejected.
        if (arcs.length < 2) {
            throw new IllegalArgumentException("string " + id + " not an OID");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs are combined as first * 40 + second; for example, 1.2 gives 42.
        writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, new BigInteger(arcs[i]));
        }
        return out.toByteArray();
    }

    static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        // This is the number of 7-bit groups, with a minimum of one so that zero is written as a
        // single 0x00 byte; for example, 840 has 10 bits and needs 2 groups.
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int g = groups - 1; g >= 0; g--) {
            int b = arc.shiftRight(7 * g).intValue() & 0x7f;
            // Every group except the last has the 0x80 continuation bit set, so 840 is written as
            // 0x86 0x48.
            out.write(g > 0 ? b | 0x80 : b);
        }
    }

    static String decodeArcs(byte[] contents) {
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (byte b : contents) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) == 0) {
                if (first) {
                    // The first value splits into a top arc of 0, 1 or 2, and any value of 80 or
                    // more belongs to top arc 2; for example, 42 decodes to 1.2 and 100 to 2.20.
                    int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                    sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                    first = false;
                } else {
                    sb.append('.').append(arc);
                }
                // The value is reset after each finished arc so that the next arc starts from
                // zero.
                arc = BigInteger.ZERO;
            }
        }
        return sb.toString();
    }
}
