/*
 * Builds the settings screen and keeps it current across resumes. onCreate stores the theme
 * palette, a ThemedViews helper and an empty root inside a scroll page. Every onResume first
 * checks whether the theme has changed and recreates the activity if it has. Otherwise it rebuilds
 * the whole list through buildSettingsList, which adds a toolbar, a plan card and three sections
 * through addSection. onResume also posts two delayed TaskRunnable checks, recorded in
 * pendingTasks so that onPause can cancel them. Every method reads ui, root and palette after
 * onCreate has set them and throws through throwNotInitialized if one is still null.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.ConnectionRowBinder;
import app.core.DeviceDiagnostics;
import app.core.LicenseChecker;
import app.core.LicenseVerifier;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.ServiceState;
import app.core.SettingsActionTask;
import app.core.SettingsRowBuilder;
import app.core.ShellProvider;
import app.core.TableRecord;
import app.core.TaskRunnable;
import app.core.ThemedViews;
import app.core.Transformer;
import app.core.UpdateManager;

public final class SettingsActivity extends Activity {
    /** Read (and ignored) by TaskRunnable 16 before it rebuilds; it carries no state. */
    public static final int initialSection = 0;
    /**
     * Set once in onCreate; every later read is null-checked first.
     */
    public ThemedViews ui;
    public LinearLayout root;
    public Palette palette;
    /**
     * Holds the runnables posted in onResume so onPause can remove the ones that have not run yet.
     * It is cleared each time so it never grows past the two from one resume.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Clears root first, so calling this again on each resume replaces the list instead of
     * stacking a second copy.
     */
    public final void buildSettingsList() {
        ViewGroup viewGroup = this.root;
        if (viewGroup == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        viewGroup.removeAllViews();
        ViewGroup viewGroup2 = this.root;
        if (viewGroup2 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        View viewMakeToolbar = themedViews.makeToolbar(ThemedViews.makeText(themedViews, "Settings", 0, 20.0f, 2), new SettingsActionTask(this, (byte) 3));
        // Keeps the toolbar's own left, top and right padding and replaces only the bottom with 6
        // units.
        int paddingLeft = viewMakeToolbar.getPaddingLeft();
        int paddingTop = viewMakeToolbar.getPaddingTop();
        int paddingRight = viewMakeToolbar.getPaddingRight();
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        viewMakeToolbar.setPadding(paddingLeft, paddingTop, paddingRight, themedViews2.toPx(new Integer(6)));
        viewGroup2.addView(viewMakeToolbar);
        // Only the READY state counts; this flag is passed to the Connection section's binder.
        boolean isReady = ShellProvider.NULL_CALLBACK.getStats(this).getState() == ServiceState.READY;
        // The signature check alone decides the "Pro" or "Free" title and whether the purchase
        // rows appear. The stored key only feeds the detail text.
        boolean zHasValidSignature = LicenseChecker.hasValidSignature(this);
        TableRecord tablePages = null;
        // The key is read only when isLicensed is true. A missing "key" preference becomes ""
        // before parsing, and tablePages stays null otherwise.
        if (LicenseChecker.isLicensed(this)) {
            LocalDate localDate = LicenseVerifier.CUTOFF_DATE;
            String strParseKey = getSharedPreferences("entitlements", Context.MODE_PRIVATE).getString("key", null);
            if (strParseKey == null) {
                strParseKey = "";
            }
            tablePages = LicenseVerifier.parseKey(strParseKey);
        }
        ViewGroup viewGroup3 = this.root;
        if (viewGroup3 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        viewGroup3.addView(ThemedViews.makeLabeledRow(themedViews3, "Your plan", null, 6));
        ViewGroup viewGroup4 = this.root;
        if (viewGroup4 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        LinearLayout linearLayoutMakeCardLayout = ThemedViews.makeCardLayout(themedViews4);
        LinearLayout linearLayout = new LinearLayout(linearLayoutMakeCardLayout.getContext());
        // The smaller detail text lines
        // up with the bottom of the plan name.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        ThemedViews themedViews5 = this.ui;
        if (themedViews5 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout.setPadding(0, 0, 0, themedViews5.toPx(new Integer(10)));
        ThemedViews themedViews6 = this.ui;
        if (themedViews6 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout.addView(ThemedViews.makeText(themedViews6, zHasValidSignature ? "Pro" : "Free", 0, 20.0f, 2));
        ThemedViews themedViews7 = this.ui;
        if (themedViews7 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        String planDetail;
        // Three cases for the detail text. With a parsed record it reads "Key no. " plus offset
        // and "since" plus the date length days after CUTOFF_DATE, in the default locale. For
        // example, offset 12 and length 30 give key number 12 and the date 30 days past the
        // cutoff. With a valid signature but no record it shows "Test build" next to "Pro".
        // Otherwise it shows "FPS only".
        if (tablePages != null) {
            int i = tablePages.offset;
            LocalDate localDatePlusDays = LicenseVerifier.CUTOFF_DATE.plusDays(tablePages.length);
            planDetail = "Key no. " + i + " · since " + localDatePlusDays.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault()));
        } else if (zHasValidSignature) {
            planDetail = "Test build";
        } else {
            planDetail = "FPS only";
        }
        Palette palette = this.palette;
        if (palette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        TextView textViewMakeText = ThemedViews.makeText(themedViews7, planDetail, palette.secondaryText, 13.0f, 8);
        ThemedViews themedViews8 = this.ui;
        if (themedViews8 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int pxInt = themedViews8.toPx(new Integer(8));
        ThemedViews themedViews9 = this.ui;
        if (themedViews9 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // The 8-unit left gap separates the detail from the plan name, and the 3-unit bottom
        // padding adjusts its line against the larger title.
        textViewMakeText.setPadding(pxInt, 0, 0, themedViews9.toPx(new Integer(3)));
        linearLayout.addView(textViewMakeText);
        linearLayoutMakeCardLayout.addView(linearLayout);
        ThemedViews themedViews10 = this.ui;
        if (themedViews10 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        Context context = linearLayoutMakeCardLayout.getContext();
        // The row's value is the device code followed by "  Copy"; SettingsActionTask 4 handles
        // the tap.
        linearLayoutMakeCardLayout.addView(themedViews10.makeRow("Device code", "Send this with your GCash payment", LicenseChecker.deviceCode(context) + "  Copy", true, new SettingsActionTask(this, (byte) 4)));
        // The purchase and key-entry rows appear only while the signature check fails.
        if (!zHasValidSignature) {
            ThemedViews themedViews11 = this.ui;
            if (themedViews11 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            linearLayoutMakeCardLayout.addView(themedViews11.makeRow("Get Pro", "Check this phone, then pay with GCash", null, true, new SettingsActionTask(this, (byte) 5)));
            ThemedViews themedViews12 = this.ui;
            if (themedViews12 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            linearLayoutMakeCardLayout.addView(themedViews12.makeRow("Enter key", null, null, true, new SettingsActionTask(this, (byte) 6)));
        }
        viewGroup4.addView(linearLayoutMakeCardLayout);
        // The sections are added in this order below the plan card, each filled by its own
        // builder.
        addSection("Connection", new ConnectionRowBinder(this, isReady));
        addSection("Look and measuring", new SettingsRowBuilder(this, (byte) 0));
        addSection("About", new SettingsRowBuilder(this, (byte) 1));
    }

    /**
     * Adds a heading row, then a padded card. The builder fills the card through apply2 before it
     * is attached to root.
     */
    public final void addSection(String title, Transformer builder) {
        ViewGroup viewGroup = this.root;
        if (viewGroup == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        viewGroup.addView(ThemedViews.makeLabeledRow(themedViews, title, null, 6));
        ViewGroup viewGroup2 = this.root;
        if (viewGroup2 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        LinearLayout linearLayoutMakePaddedCard = themedViews2.makePaddedCard();
        builder.apply2(linearLayoutMakePaddedCard);
        viewGroup2.addView(linearLayoutMakePaddedCard);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Palette pal = DeviceDiagnostics.getThemeMode(this);
        // Stored so onResume can tell whether the theme mode has changed since this instance was
        // created.
        this.palette = pal;
        if (pal == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        this.ui = new ThemedViews(this, pal);
        LinearLayout linearLayout = new LinearLayout(this);
        this.root = linearLayout;
        ThemedViews themedViews = this.ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // Only the empty scroll page is set here; the content is built in onResume, which always
        // follows onCreate.
        setContentView(themedViews.makeScrollPage(linearLayout));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The palettes are compared by reference. On a change, recreate rebuilds the activity with
        // the new colors, and the early return skips building and scheduling on the old instance.
        Palette currentPalette = DeviceDiagnostics.getThemeMode(this);
        Palette palette = this.palette;
        if (palette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        if (currentPalette != palette) {
            recreate();
            return;
        }
        buildSettingsList();
        UpdateManager updateManager = ShellProvider.NULL_CALLBACK;
        // The source name is captured before refresh and handed to both delayed tasks.
        String sourceName = updateManager.getStats(this).getSourceName();
        updateManager.getStats(this).refresh();
        // The same check is posted at 1500 ms and 5000 ms after resume.
        for (long j : new long[]{1500L, 5000L}) {
            LinearLayout linearLayout = this.root;
            if (linearLayout == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            Runnable task = new TaskRunnable(this, sourceName, (byte) 16);
            // Recorded before posting so onPause can always find it.
            pendingTasks.add(task);
            linearLayout.postDelayed(task, j);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        LinearLayout linearLayout = this.root;
        // Guards against a pause before onCreate set root; the list is still cleared either way.
        if (linearLayout != null) {
            for (Runnable task : pendingTasks) {
                linearLayout.removeCallbacks(task);
            }
        }
        pendingTasks.clear();
    }
}
