/*
 * Parses an ASN.1 sequence into a table of certificate-style extensions keyed by OID, and encodes
 * the table back. getInstance turns each element into an Extension, stores it in extensionTable
 * and appends its OID to ordering. toPrimitive walks ordering and looks up each OID in
 * extensionTable to rebuild a DER sequence, so the two fields must change together. A repeated OID
 * is rejected unless PropertyLookup reports the ignore_repeated_extensions property as true.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Extensions
    extends Encodable
{
    /**
     * Maps each extension OID to its Extension; holds no order.
     */
    public Hashtable extensionTable;

    /**
     * OIDs in the order they were read; this list sets the encoding order.
     */
    public Vector ordering;

    /**
     * Returns null for a null sequence. Each element is either a Extension or a sequence of
     * (oid, value) or (oid, critical, value).
     */
    public static Extensions getInstance(Asn1Sequence sequence)
    {
        if (sequence != null)
        {
            // The input is normalised through Asn1Sequence.getInstance before its elements are
            // enumerated.
            Asn1Sequence asn1Seq = Asn1Sequence.getInstance(sequence);

            Extensions extensions = new Extensions();
            extensions.extensionTable = new Hashtable();
            extensions.ordering = new Vector();

            Enumeration e = asn1Seq.getObjects();
            while (e.hasMoreElements())
            {
                Object element = e.nextElement();
                ObjectIdentifier oidConstant = Extension.oidConstant;
                Extension ext;
                if (element instanceof Extension)
                {
                    ext = (Extension) element;
                }
                else if (element != null)
                {
                    Asn1Sequence fields = Asn1Sequence.getInstance(element);
                    ext = new Extension();
                    ValueProvider value;
                    // Two fields mean (oid, value), and criticality defaults to false. Three
                    // fields mean (oid, critical, value). Any other size throws, for example "Bad
                    // sequence size: 4".
                    if (fields.size() == 2)
                    {
                        ext.oid = ObjectIdentifier.getInstance(fields.getObjectAt(0));
                        ext.critical = false;
                        value = fields.getObjectAt(1);
                    }
                    else
                    {
                        if (fields.size() != 3)
                        {
                            ThrowUtil.throwWithIndex(fields.size(), "Bad sequence size: ");
                            return null;
                        }
                        ext.oid = ObjectIdentifier.getInstance(fields.getObjectAt(0));
                        Object criticalObject = fields.getObjectAt(1);
                        DerBoolean critical;
                        // The critical field may already be a DerBoolean, or it may be encoded
                        // bytes that must decode to a DerBoolean through Asn1Object.fromByteArray.
                        // Any other type is rejected by class name.
                        if (criticalObject != null && !(criticalObject instanceof DerBoolean))
                        {
                            if (!(criticalObject instanceof byte[]))
                            {
                                ThrowUtil.throwIllegalArgument("illegal object in getInstance: ".concat(criticalObject.getClass().getName()));
                                return null;
                            }
                            byte[] bytes = (byte[]) criticalObject;
                            try
                            {
                                Class<DerBoolean> type = DerBoolean.class;
                                Asn1Object parsed = Asn1Object.fromByteArray(bytes);
                                if (!type.isInstance(parsed))
                                {
                                    throw new IllegalStateException("unexpected object: ".concat(parsed.getClass().getName()));
                                }
                                critical = (DerBoolean) parsed;
                            }
                            catch (IOException ex)
                            {
                                // An IOException from decoding becomes an IllegalArgumentException
                                // whose message is the prefix followed by the original message.
                                ThrowUtil.throwIllegalArgumentWith(ex.getMessage(), "failed to construct boolean from byte[]: ");
                                return null;
                            }
                        }
                        else
                        {
                            critical = (DerBoolean) criticalObject;
                        }
                        ext.critical = critical.booleanValue();
                        value = fields.getObjectAt(2);
                    }
                    // Both layouts convert the value field through Octets.getInstance.
                    ext.value = Octets.getInstance(value);
                }
                else
                {
                    ext = null;
                }
                Hashtable table = extensions.extensionTable;
                ObjectIdentifier oid = ext.oid;
                if (table.containsKey(oid) && !PropertyLookup.isTrueProperty("org.bouncycastle.x509.ignore_repeated_extensions"))
                {
                    ThrowUtil.throwIllegalArgumentAppend(oid, "repeated extension found: ");
                    return null;
                }
                // When repeats are allowed, put replaces the earlier entry but ordering gains the
                // OID again, so toPrimitive emits the later extension once for each occurrence.
                extensions.extensionTable.put(oid, ext);
                extensions.ordering.addElement(oid);
            }
            return extensions;
        }

        return null;
    }

    @Override
    public final Asn1Object toPrimitive()
    {
        Vector ordering = this.ordering;
        // The TagHeader is sized to the number of OIDs in ordering.
        TagHeader vector = new TagHeader(ordering.size());

        Enumeration e = ordering.elements();
        while (e.hasMoreElements())
        {
            ObjectIdentifier oid = (ObjectIdentifier)e.nextElement();
            vector.add((Extension) this.extensionTable.get(oid));
        }

        DerSequence sequence = new DerSequence(vector, (byte) 0);
        sequence.cachedLength = -1;
        return sequence;
    }

}
