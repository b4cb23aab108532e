package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.regex.Matcher;

/**
 * Base of the update and file status types (FileRecord, TimedValue, VerifiedDownload, ...), and a
 * bag of static helpers with Kotlin's io and regex semantics: whole-stream reads, closing with a
 * cause, and the first regex match from an index as a MatchSequence. The areas add their app
 * members below.
 */
public abstract class BaseFileEntry {
    /** The rest of the stream's bytes. */
    public static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, stream.available()));
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        return readBytes(stream);
    }

    /** The rest of the reader's text. */
    public static String readText(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    public static void closeWith(AutoCloseable resource, Throwable cause) {
        DeviceDiagnostics.closeFinally(resource, cause);
    }

    public static int checkRadix(int radix) {
        return FileUtils.checkRadix(radix);
    }

    /** The first match at or after from, or null when there is none. */
    public static MatchSequence match(Matcher matcher, int from, CharSequence input) {
        if (!matcher.find(from)) {
            return null;
        }
        return new MatchSequence(matcher, input);
    }

    // --- A1: the home device card ---

    /** The home device card's summary of this phone; read on a worker thread (MainActivityTask 3). */
    public static PhoneInfo loadPhoneInfo(com.bravara.fpsmeter.MainActivity activity) {
        return PhoneInfo.read(activity.getApplicationContext());
    }
}
