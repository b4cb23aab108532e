/*
 * Serves as two unrelated callbacks, and the meaning of contextA and contextB depends on the role.
 * As an address callback, it stores a positive value into an AtomicInteger and releases a
 * CountDownLatch. As a combiner, it fills a dialog layout with a "Compare with" heading and one
 * row for each of up to ten runs from a list, each row wired to an ActionListener for that run and
 * dialog. Each role casts the two context fields to the types it expects, so the constructor
 * arguments must match the role the object is used in.
 */
package app.core;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.ui.GameRunActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class ComparePanelBuilder implements AddressCallback, Combiner {
    public final Object contextA;
    public final Object contextB;

    public ComparePanelBuilder(Object first, Object second) {
        this.contextA = first;
        this.contextB = second;
    }

    @Override // app.core.AddressCallback
    public final void onAddress(InetAddress inetAddress, int value) {
        AtomicInteger atomicInteger = (AtomicInteger) this.contextA;
        CountDownLatch countDownLatch = (CountDownLatch) this.contextB;
        // A null address, or a value of zero or less, leaves both the counter and the latch
        // untouched, so a waiter keeps waiting.
        if (inetAddress == null || value <= 0) {
            return;
        }
        // The value is set before the latch opens, so a thread released from await sees the new
        // value.
        atomicInteger.set(value);
        countDownLatch.countDown();
    }

    @Override // app.core.Combiner
    public final Object combine(Object layoutArg, Object dialogArg) {
        GameRunActivity gameRunActivity = (GameRunActivity) this.contextA;
        ArrayList arrayList = (ArrayList) this.contextB;
        LinearLayout linearLayout = (LinearLayout) layoutArg;
        Dialog dialog = (Dialog) dialogArg;
        linearLayout.getClass();
        ThemedViews themedViews = gameRunActivity.ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout.addView(ThemedViews.makeText(themedViews, "Compare with", 0, 18.0f, 2));
        // Only the first ten runs get a row. index counts the rows, and makeRow receives index >
        // 0, so the first row is built differently from the rest.
        Iterator it = ListUtils.take(arrayList, 10).iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionUtilsKt.throwIndexOverflow();
                throw null;
            }
            Run run = (Run) next;
            ThemedViews rowUi = gameRunActivity.ui;
            if (rowUi == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            // A run whose mode equals "endurance" is titled "Gaming Endurance"; any other mode
            // gets "Extreme Gaming Test".
            linearLayout.addView(rowUi.makeRow(PhoneChecks.objectsEqual(run.mode, "endurance") ? "Gaming Endurance" : "Extreme Gaming Test", GameRunActivity.describeRun(run), null, index > 0, new ActionListener(gameRunActivity, run, dialog, (byte) 2)));
            index = nextIndex;
        }
        return UpdateManager.VARIANT_TWO;
    }
}
