/*
 * Writes a fixed byte array to whatever OutputStream apply2 receives and returns
 * UpdateManager.VARIANT_TWO. All four kind branches do the same write. The stream is neither
 * flushed nor closed here, so the caller keeps ownership of it. Any failure, including a checked
 * IOException, leaves as the original exception through sneakyThrow instead of being wrapped.
 */
package app.core;

import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import java.io.OutputStream;

public final class StreamWriteAction implements Transformer {
    public final byte kind;
    public final byte[] data;

    public StreamWriteAction(byte[] bArr, byte kind) {
        this.kind = kind;
        this.data = bArr;
    }

    @Override // app.core.Transformer
    public final Object apply2(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    OutputStream it = (OutputStream) obj;
                    it.getClass();
                    it.write(this.data);
                    return UpdateManager.VARIANT_TWO;
                }
                case 1: {
                    OutputStream it2 = (OutputStream) obj;
                    it2.getClass();
                    it2.write(this.data);
                    return UpdateManager.VARIANT_TWO;
                }
                case 2: {
                    OutputStream it3 = (OutputStream) obj;
                    it3.getClass();
                    it3.write(this.data);
                    return UpdateManager.VARIANT_TWO;
                }
                default: {
                    OutputStream it4 = (OutputStream) obj;
                    it4.getClass();
                    it4.write(this.data);
                    return UpdateManager.VARIANT_TWO;
                }
            }
        } catch (Throwable th) {
            // sneakyThrow always throws, so the throw keyword here only lets the method end
            // without a return value.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the exact Throwable passed in is thrown
        // unchanged.
        throw (T) thrown;
    }
}
