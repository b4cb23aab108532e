/*
 * Encodes an ASN.1 BIT STRING (tag 3) whose first data byte holds the count of unused trailing
 * bits. Form 0 makes sure those unused bits go out as zeros. Any other form writes its bytes
 * unchanged.
 */
package app.core;

public final class DerBitString extends ByteContainer {
    public final byte form;

    public DerBitString(byte[] data, byte form) {
        super(data);
        this.form = form;
    }

    public DerBitString(byte[] data, int i) {
        super(data, i);
        this.form = 0;
    }

    @Override
    public final void encode(StreamWriter out, boolean explicitTag) {
        byte form = this.form;
        byte[] data = this.data;
        switch (form) {
            case 0:
                // Form 0 needs at least one data byte, since data[0] is read as the pad-bit count.
                // For example, with 3 pad bits the mask 255 << 3 keeps the top five bits of the
                // last byte, so 0x0F becomes 0x08.
                int padBits = data[0] & 0xff;
                int contentLength = data.length;
                int contentLength2 = contentLength - 1;
                byte b = data[contentLength2];
                byte paddedOctet = (byte) ((255 << padBits) & b);
                // If the unused bits are already zero, the stored bytes can be written in one
                // call.
                if (b == paddedOctet) {
                    out.writePrimitive(explicitTag, 3, data);
                    return;
                }
                // Otherwise it writes the same tag and length, then every byte but the last, then
                // the masked last byte, so the output length matches encodedLength.
                out.writeOptionalTag(explicitTag, 3);
                out.writeLength(contentLength);
                out.writeBytes(data, 0, contentLength2);
                out.writeByte(paddedOctet);
                return;
            default:
                out.writePrimitive(explicitTag, 3, data);
                return;
        }
    }

    @Override
    public final int encodedLength(boolean explicitTag) {
        byte form = this.form;
        byte[] data = this.data;
        switch (form) {
            case 0:
                return StreamWriter.sizeWithFlag(explicitTag, data.length);
            default:
                return StreamWriter.sizeWithFlag(explicitTag, data.length);
        }
    }

    @Override
    public final boolean isConstructed() {
        byte form = this.form;
        return false;
    }

    @Override
    public final Asn1Object toDerObject() {
        byte form = this.form;
        switch (form) {
            case 0:
                // Form 0 returns itself, because encode already zeroes its pad bits. Other forms
                // use the superclass conversion.
                return this;
            default:
                return super.toDerObject();
        }
    }

    @Override
    public final Asn1Object toDLObject() {
        byte form = this.form;
        return this;
    }
}
