/*
 * Immutable value holding an id, a payload, a signature and an optional url, with equality and
 * hashing over all four. The url may be null: hashCode uses 0 for it and equals compares it
 * through a null-tolerant helper. The id, payload and signature are dereferenced in both methods,
 * so they must be non-null.
 */
package app.core;

public final class Sealed {
    public final String id;
    public final String payload;
    public final String signature;
    public final String url;

    // Public constructor
    public Sealed(String id, String payload, String signature, String url) {
        this.id = id;
        this.payload = payload;
        this.signature = signature;
        this.url = url;
    }

    @Override
    public String toString() {
        // The signature is labelled "sig" in the text form.
        return Helpers.builderOf("Sealed(id=", id, ", payload=", payload, ", sig=").append(signature).append(", url=").append(url).append(")").toString();
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + payload.hashCode();
        result = 31 * result + signature.hashCode();
        return 31 * result + (url == null ? 0 : url.hashCode());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Sealed)) return false;
        Sealed seal = (Sealed) other;

        return id.equals(seal.id)
                && payload.equals(seal.payload)
                && signature.equals(seal.signature)
                && PhoneChecks.objectsEqual(url, seal.url);
    }
}
