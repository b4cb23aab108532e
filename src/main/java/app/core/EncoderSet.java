package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The charsets a QR byte segment may use for a text: ISO-8859-1 (the QR default, no ECI needed),
 * then the caller's preferred charset, then UTF-8, which can encode anything. preferredIndex is the
 * preferred charset's place, or -1.
 */
public final class EncoderSet {
    public final CharsetEncoder[] encoders;
    public final int preferredIndex;

    public EncoderSet(String text, Charset preferred) {
        java.util.ArrayList<CharsetEncoder> list = new java.util.ArrayList<>();
        list.add(StandardCharsets.ISO_8859_1.newEncoder());
        if (preferred != null && !preferred.equals(StandardCharsets.ISO_8859_1) && !preferred.equals(StandardCharsets.UTF_8)) {
            list.add(preferred.newEncoder());
        }
        list.add(StandardCharsets.UTF_8.newEncoder());
        this.encoders = list.toArray(new CharsetEncoder[0]);
        int index = -1;
        for (int i = 0; i < encoders.length; i++) {
            if (preferred != null && encoders[i].charset().equals(preferred)) {
                index = i;
            }
        }
        this.preferredIndex = index;
    }
}
