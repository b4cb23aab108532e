/*
 * Holds an ASN.1 distinguished name as an array of RelativeDistinguishedName elements, together
 * with the DER sequence that encodes them. getInstance converts sequences, and the two-argument
 * constructor takes a style and elements; both fill elements and encodedValue, and get returns
 * that sequence. equals compares encodings first and falls back to PhoneChecks.objectsEqual.
 * hashCode XORs per-attribute hashes and caches the result. toString renders comma-separated RDNs,
 * putting '+' between the attributes of a multi-valued RDN and using the style's symbols table.
 */
package app.core;

import java.util.Hashtable;

public final class DistinguishedName extends Encodable implements ChoiceValue {
  /**
   * Style given to every instance that getInstance builds.
   */
  public static final NameStyle DEFAULT_TYPE = NameStyle.INSTANCE;

  /**
   * Supplies the symbols table that toString passes to appendTypeAndValue; the no-argument
   * constructor leaves it null.
   */
  public NameStyle converter;
  public RelativeDistinguishedName[] elements;
  public DerSequence encodedValue;
  /**
   * Memoized result of hashCode, valid only once hashComputed is true, since 0 is also a possible
   * hash.
   */
  public int cachedHash;
  public boolean hashComputed;

  /**
   * Returns a DistinguishedName argument as is and null for null. Anything else is read as a
   * sequence, and each element becomes a RelativeDistinguishedName: sets are wrapped, and null
   * elements stay null.
   */
  public static DistinguishedName getInstance(final Object o) {
    if (o instanceof DistinguishedName) {
      return (DistinguishedName) o;
    } else if (o != null) {
      final Asn1Sequence inst = Asn1Sequence.from(o);
      final DistinguishedName result = new DistinguishedName();
      final int size = inst.size();
      result.converter = DEFAULT_TYPE;
      // One slot per input element, filled in order, so the indexes match the source sequence.
      result.elements = new RelativeDistinguishedName[size];

      boolean isDerObj = true;
      for (int i = 0; i != size; i++) {
        final ValueProvider obj = inst.elementAt(i);
        final RelativeDistinguishedName rdn;
        if (obj instanceof RelativeDistinguishedName) {
          rdn = (RelativeDistinguishedName) obj;
        } else if (obj != null) {
          final Asn1Set ds;
          if (obj instanceof Asn1Set) {
            ds = (Asn1Set) obj;
          } else {
            // Other providers are resolved to their underlying ASN.1 object, which must itself be
            // a set.
            final Asn1Object parsed = obj.get();
            if (parsed instanceof Asn1Set) {
              ds = (Asn1Set) parsed;
            } else {
              Failures.reject("unknown object in getInstance: " + obj.getClass().getName());
              // Reached only if Failures.reject returns instead of throwing.
              return null;
            }
          }
          rdn = new RelativeDistinguishedName();
          rdn.data = ds;
        } else {
          rdn = null;
        }
        // Stays true only while every element was already a RelativeDistinguishedName or null. In
        // that case the input's own DER form is reused; otherwise a new DerSequence is built from
        // the converted elements.
        isDerObj &= (obj == rdn);
        result.elements[i] = rdn;
      }

      if (isDerObj) {
        // The cast expects toDer to produce a DerSequence.
        result.encodedValue = (DerSequence) inst.toDer();
      } else {
        result.encodedValue = new DerSequence(result.elements, (byte) 0);
      }

      return result;
    }
    return null;
  }

  @Override
  public final Asn1Object get() {
    return encodedValue;
  }

  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    // Only names and sequences can compare equal; anything else, including null, is rejected here.
    if (!(obj instanceof DistinguishedName) && !(obj instanceof Asn1Sequence)) {
      return false;
    }

    Asn1Object derO = ((ValueProvider) obj).get();

    // Identical encodings count as equal without converting the other side.
    if (this.encodedValue.matches(derO)) {
      return true;
    } else {
      try {
        // Otherwise the other side is converted through getInstance, and any exception raised
        // during conversion or comparison means not equal.
        return PhoneChecks.objectsEqual(this, getInstance(obj));
      } catch (Exception e) {
        return false;
      }
    }
  }

  public DistinguishedName() {
  }

  public DistinguishedName(final NameStyle converter, final RelativeDistinguishedName[] elements) {
    this.converter = converter;
    // The array itself is copied, so later writes to the caller's array don't change this name;
    // the encoding is built from the copy.
    this.elements = elements.clone();
    this.encodedValue = new DerSequence(this.elements, (byte) 0);
  }

  public final int hashCode() {
    if (hashComputed) {
      return cachedHash;
    }

    // The flag is set before the loop, and the final value is stored below.
    hashComputed = true;
    int hashCode = 0;
    final RelativeDistinguishedName[] rdns = this.elements.clone();

    for (int i = 0; i != rdns.length; i++) {
      RelativeDistinguishedName rdn = rdns[i];
      // Null elements contribute nothing to the hash.
      if (rdn == null) {
        continue;
      }
      if (rdn.data.components.length > 1) {
        AttributeTypeValue[] atv = rdn.all();
        // hash ^ is order-independent
        for (int j = 0; j != atv.length; j++) {
          // Each attribute adds the hash of its value's DN string, XORed with a hash of its type
          // identifier bytes. Because XOR cancels repeats, a name made of two identical
          // single-valued RDNs hashes to 0, since h ^ h = 0.
          hashCode ^= DeviceDiagnostics.toDnString(atv[j].value).hashCode() ^ DeviceDiagnostics.hashBytes(atv[j].type.identifier);
        }
      } else {
        // A single-valued RDN contributes only its first attribute.
        hashCode ^= DeviceDiagnostics.toDnString(rdns[i].first().value).hashCode() ^ DeviceDiagnostics.hashBytes(rdn.first().type.identifier);
      }
    }

    cachedHash = hashCode;
    return hashCode;
  }

  public final String toString() {
    final NameStyle style = this.converter;
    final StringBuffer buffer = new StringBuffer();
    final RelativeDistinguishedName[] rdns = this.elements.clone();

    boolean first = true;
    for (int i = 0; i < rdns.length; i++) {
      // The comma is appended before the null check, so a null element still leaves an empty slot;
      // for example, [A, null, B] renders as A,,B.
      if (first) {
        first = false;
      } else {
        buffer.append(',');
      }
      RelativeDistinguishedName rdn = rdns[i];
      if (rdn == null) {
        continue;
      }
      Hashtable symbols = style.symbols;
      if (rdn.data.components.length > 1) {
        AttributeTypeValue[] atv = rdn.all();
        boolean firstAtv = true;
        for (int j = 0; j != atv.length; j++) {
          if (firstAtv) {
            firstAtv = false;
          } else {
            buffer.append('+');
          }
          DeviceDiagnostics.appendTypeAndValue(buffer, atv[j], symbols);
        }
      } else if (rdn.first() != null) {
        DeviceDiagnostics.appendTypeAndValue(buffer, rdn.first(), symbols);
      }
    }
    return buffer.toString();
  }
}
