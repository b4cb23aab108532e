package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.nio.file.Files;

/**
 * File helpers with Kotlin's io semantics: whole-file UTF-8 text and bytes, recursive delete,
 * stream copy. I/O failures propagate unchanged (the callers catch them where they need to).
 */
public final class FileUtils {
    private FileUtils() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneaky(e);
        }
    }

    public static String readText(File file) {
        return new String(readBytes(file), Charsets.UTF_8);
    }

    /** Replaces the file's content with the text in UTF-8. */
    public static void writeText(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(Charsets.UTF_8));
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneaky(e);
        }
    }

    /**
     * Deletes the file or the folder with everything in it, walking bottom-up so each folder is
     * empty when its turn comes; true when all of it went. It goes on after a failure.
     */
    public static boolean deleteRecursively(File file) {
        boolean ok = true;
        Iterator it = new SeriesIterable(file).iterator();
        while (it.hasNext()) {
            File item = (File) it.next();
            ok = (item.delete() || !item.exists()) && ok;
        }
        return ok;
    }

    /** Copies the rest of the input to the output; returns the bytes copied. */
    public static long copyTo(InputStream input, OutputStream output) {
        try {
            long total = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) >= 0) {
                output.write(buffer, 0, n);
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneaky(e);
        }
    }

    /** The radix, when Character.digit accepts it. */
    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
        return radix;
    }
}
