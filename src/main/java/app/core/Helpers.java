/*
 * Stateless static helpers shared across the app. They cover string concatenation shortcuts that
 * append ints and strings in argument order, bulk puts into an OpenSSLProvider, ObjectIdentifier
 * and set updates, a weighted LinearLayout child adder, and a routine that shuts down an executor
 * and waits for it. Apart from closeQuietly, each method is a short sequence of calls with no
 * branching beyond a single check.
 */
package app.core;

import android.media.MediaDrm;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.conscrypt.OpenSSLProvider;

public abstract class Helpers {
    /**
     * Integer.hashCode returns its argument, so this is (value + seed) * factor, and overflow
     * wraps silently. For example, hashMix(3, 31, 17) = 34 * 17 = 578.
     */
    public static int hashMix(int value, int seed, int factor) {
        return (Integer.hashCode(value) + seed) * factor;
    }

    public static String concatIntString(int i, String str) {
        return i + str;
    }

    public static String concatStringInt(String str, int i) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String concatStringIntString(String begin, int i, String end) {
        return new StringBuilder(begin).append(i).append(end).toString();
    }

    public static String concatStringIntStringInt(String begin, int i1, String end, int i2) {
        return new StringBuilder(begin).append(i1).append(end).append(i2).toString();
    }

    public static String concatTwo(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    public static String concatThree(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3).toString();
    }

    public static String concatFour(String s1, String s2, String s3, String s4) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).toString();
    }

    /**
     * The put happens before the concatenation, so the provider is updated even though only s1 +
     * s2 is returned.
     */
    public static String putAndConcat(OpenSSLProvider provider, String key, String value, String s1, String s2) {
        provider.put(key, value);
        return s1 + s2;
    }

    public static StringBuilder builderOf(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    /**
     * Stores both pairs in order, then returns a new empty builder that is unrelated to the stored
     * values.
     */
    public static StringBuilder putPairAndBuilder(OpenSSLProvider provider, String key1, String value1, String key2, String value2) {
        provider.put(key1, value1);
        provider.put(key2, value2);
        return new StringBuilder();
    }

    public static ObjectIdentifier wrapString(String s) {
        return new ObjectIdentifier(s).intern();
    }

    /**
     * Width and height go straight into LayoutParams. Passing 0 with weight 1 makes the child
     * share the leftover space, and -2 means WRAP_CONTENT.
     */
    public static void addLayoutView(int width, int height, float weight, LinearLayout parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height, weight));
    }

    public static void closeQuietly(MediaDrm mediaDrm) throws Exception {
        if (mediaDrm instanceof AutoCloseable) {
            mediaDrm.close();
        } else {
            if (!((Object) mediaDrm instanceof ExecutorService)) {
                throw new IllegalArgumentException();
            }
            ExecutorService executor = (ExecutorService) (Object) mediaDrm;
            // The shared common pool must not be shut down, so it is left running.
            if (executor == ForkJoinPool.commonPool()) {
                return;
            }
            if (executor.isTerminated()) {
                return;
            }
            executor.shutdown();
            boolean terminated = false;
            boolean interrupted = false;
            while (!terminated) {
                try {
                    // Waits in one-day slices until the executor reports termination.
                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException ignored) {
                    // The first interrupt escalates to shutdownNow. Later interrupts are
                    // swallowed, and the loop keeps waiting.
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                // Restores the interrupt status that was swallowed during the wait, so callers can
                // still observe it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The stored value is the builder's whole content, including any text it held before these two
     * appends.
     */
    public static void appendAndPut(StringBuilder builder, String append1, String append2, OpenSSLProvider provider, String key) {
        builder.append(append1);
        builder.append(append2);
        provider.put(key, builder.toString());
    }

    public static void addAllToSet(HashSet set, ObjectIdentifier oid1, ObjectIdentifier oid2, ObjectIdentifier oid3, ObjectIdentifier oid4) {
        set.add(oid1);
        set.add(oid2);
        set.add(oid3);
        set.add(oid4);
    }

    public static void addAllTo(ObjectIdentifier oid, String s1, String s2, String s3, String s4) {
        oid.append(s1);
        oid.append(s2);
        oid.append(s3);
        oid.append(s4);
    }

    public static int decrementChecked(int i) {
        if (i == 0) {
            // Zero is rejected with a NullPointerException from throw null. Any other value, even
            // a negative one, is decremented, so 5 gives 4.
            throw null;
        }
        return i - 1;
    }
}
