/*
 * Static wrappers around newer platform calls: a typed read of the Intent stored under the
 * standard extra-intent key, a 4096-aligned ByteBuffer slice, and three registrations of a back
 * callback at priority 0 that behave the same.
 */
package app.core;

import android.content.Intent;
import android.window.OnBackInvokedDispatcher;

import java.nio.ByteBuffer;

public abstract class AndroidCompat {
    public static Object getIntentExtra(Intent intent) {
        return intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
    }

    /**
     * The slice starts at the position rounded up and ends at the limit rounded down to 4096-byte
     * addresses, so it can hold fewer bytes than remain.
     */
    public static ByteBuffer sliceAligned(ByteBuffer byteBuffer) {
        ByteBuffer sliceAligned;
        sliceAligned = byteBuffer.alignedSlice(4096);
        return sliceAligned;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokeCallback backInvokeCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokeCallback);
    }

    public static void registerOnBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokeCallback backInvokeCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokeCallback);
    }

    public static void registerBackInvokedCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokeCallback backInvokeCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokeCallback);
    }
}
