/*
 * Fills a dialog's LinearLayout with the report-sharing options. It adds a title that depends on
 * isListing, then a muted explanatory note, then three rows. Each row hands the same dialog,
 * activity and shareFiles map to a DialogAction of kind 0, 1 or 2. The activity's ui and pal
 * fields are read again before each use, and a null value goes to throwNotInitialized.
 */
package app.core;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReportViewPopulator implements Combiner {
    public final PhoneCheckActivity activity;
    public final boolean isListing;
    /**
     * This map is passed unchanged to all three DialogAction instances, so every row shares it.
     */
    public final LinkedHashMap shareFiles;

    public ReportViewPopulator(PhoneCheckActivity phoneCheckActivity, boolean z, LinkedHashMap linkedHashMap) {
        this.activity = phoneCheckActivity;
        this.isListing = z;
        this.shareFiles = linkedHashMap;
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Dialog dialog = (Dialog) obj2;
        PhoneCheckActivity phoneCheckActivity = this.activity;
        ThemedViews themedViews = phoneCheckActivity.ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // isListing changes only the title text; the rows below are the same in both cases.
        String str = this.isListing ? "Report for your listing" : "Phone check report";
        linearLayout.addView(ThemedViews.makeText(themedViews, str, 0, 18.0f, 2));
        ThemedViews themedViews2 = phoneCheckActivity.ui;
        if (themedViews2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        Map map = StatusLetters.letterByStatus;
        Palette palette = phoneCheckActivity.pal;
        if (palette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        // The note uses the palette's muted colour at 12.5 so it reads as secondary to the 18
        // title.
        TextView makeText = ThemedViews.makeText(themedViews2,
            "A picture with a QR code: whoever scans it sees what TrueTrace found, so the picture can't be edited to say more.",
            palette.mutedText, 12.5f, 8);
        ThemedViews themedViews3 = phoneCheckActivity.ui;
        if (themedViews3 != null) {
            // Padding of 4 above and 8 below, each converted with toPx, separates the note from
            // the title and from the rows.
            int topPadding = themedViews3.toPx(4);
            ThemedViews themedViews4 = phoneCheckActivity.ui;
            if (themedViews4 != null) {
                makeText.setPadding(0, topPadding, 0, themedViews4.toPx(8));
                // A line-spacing multiplier of 1.15 loosens the note, which is long enough to
                // wrap.
                makeText.setLineSpacing(0.0f, 1.15f);
                linearLayout.addView(makeText);
                ThemedViews themedViews5 = phoneCheckActivity.ui;
                if (themedViews5 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                LinkedHashMap linkedHashMap = this.shareFiles;
                // The share row uses kind 0 and is the only row that passes false as its fourth
                // argument; the PDF and save rows pass true.
                linearLayout.addView(themedViews5.makeRow("Share the picture",
                    "For Marketplace, Carousell or the chat", (String) null, false,
                    new DialogAction(dialog, phoneCheckActivity, linkedHashMap, (byte) 0)));
                ThemedViews themedViews6 = phoneCheckActivity.ui;
                if (themedViews6 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                linearLayout.addView(themedViews6.makeRow("Share as PDF", (String) null,
                    (String) null, true, new DialogAction(dialog, phoneCheckActivity, linkedHashMap,
                    (byte) 1)));
                ThemedViews themedViews7 = phoneCheckActivity.ui;
                if (themedViews7 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                linearLayout.addView(themedViews7.makeRow("Save the picture",
                    "Downloads/TrueTrace", (String) null, true,
                    new DialogAction(dialog, phoneCheckActivity, linkedHashMap, (byte) 2)));
                // This return is reached once five views have been added: the title, the note and
                // the three rows.
                return UpdateManager.VARIANT_TWO;
            }
        }
        // This point is reached only when one of the two nested ui reads above finds null.
        PhoneChecks.throwNotInitialized("ui");
        throw null;
    }
}
