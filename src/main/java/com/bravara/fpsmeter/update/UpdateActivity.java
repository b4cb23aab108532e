/*
 * Shows the app's update screen and drives it from a single status value: each change goes through
 * setStatus, which stores the new status and rebuilds the whole view tree in render. onCreate
 * builds the themed scroll page, registers statusListener with UpdateManager through a weak
 * reference and starts a check on a background thread. onDestroy removes that registration again.
 * render picks the status card by the status object's type, or by equality with the UpdateStates
 * singletons, and the card's buttons carry the actions for the next step. onResume picks up an
 * install that was waiting for the install-from-this-source permission. Below the card sit an
 * automatic-check switch and a footer, both read from the "updates" preferences.
 */
package com.bravara.fpsmeter.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.core.Action;
import app.core.ActionTask;
import app.core.BaseFileEntry;
import app.core.BaseProbe;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.DispatchFunction;
import app.core.FileKind;
import app.core.FileRecord;
import app.core.FileSource;
import app.core.Helpers;
import app.core.InstallAction;
import app.core.ListUtils;
import app.core.Pair;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.ProbeHolder;
import app.core.SettingEntry;
import app.core.SourceHolder;
import app.core.StringUtil;
import app.core.StringUtils;
import app.core.TextTransform;
import app.core.TextValue;
import app.core.ThemedViews;
import app.core.TimedValue;
import app.core.Transformer;
import app.core.UnexpectedStateException;
import app.core.UpdateAction;
import app.core.UpdateCheckTask;
import app.core.UpdateManager;
import app.core.UpdateStates;
import app.core.VerifiedDownload;

public final class UpdateActivity extends Activity {
    /** Read by the helpers that touch this class first; it holds no state of its own. */
    public static int NO_FLAG;

    /**
     * UpdateManager holds this listener only through a WeakReference, so its static slot does not
     * keep a destroyed activity reachable. onDestroy compares against this same instance, so the
     * field must keep one object for the activity's lifetime.
     */
    public final DispatchFunction statusListener = new DispatchFunction(this, (byte) 8);
    /**
     * pal, ui and root are set in onCreate. Every later read checks for null and throws through
     * PhoneChecks.throwNotInitialized, so render and the add helpers must not run before onCreate.
     */
    public Palette pal;
    public ThemedViews ui;
    public LinearLayout root;
    /**
     * The current screen state, which starts as the checking singleton. Within this class it
     * changes only through setStatus, which also redraws.
     */
    public BaseFileEntry status = UpdateStates.checking;
    public Pair pendingInstall;
    public long lastCheckTime;
    /**
     * Set at the start of onDestroy. Because the field is volatile, a thread other than the main
     * thread sees the write without extra locking.
     */
    public volatile boolean destroyed;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Palette theme;
        // A null palette fails here, naming the field, before any view is built.
        theme = DeviceDiagnostics.getThemeMode(this);
        pal = theme;
        if (theme == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        // ThemedViews is built with the palette. root must exist before startCheck runs, because
        // startCheck renders at once through setStatus.
        ui = new ThemedViews(this, theme);
        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));
        DispatchFunction dispatchFunction = statusListener;
        // Calling getClass() serves only as a null check: it throws NullPointerException if the
        // listener is missing.
        dispatchFunction.getClass();
        // A later activity that registers overwrites this slot, which is why onDestroy compares
        // before it clears.
        UpdateManager.cachedRef = new WeakReference<>(dispatchFunction);
        // This call comes last, so render finds root, ui and pal already set.
        startCheck();
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        DispatchFunction dispatchFunction = statusListener;
        dispatchFunction.getClass();
        Reference reference = UpdateManager.cachedRef;
        // The slot is cleared only when it still holds this activity's listener. Example: activity
        // A registers, then B registers, then A is destroyed. cachedRef then points to B's
        // listener, so it stays in place and B keeps receiving status.
        if ((reference != null ? (Transformer) reference.get() : null) == dispatchFunction) {
            UpdateManager.cachedRef = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BaseFileEntry baseFileEntry = status;
        // Only the permission-request state (FileSource) needs work when the user returns from
        // settings. Any other status is left as it is.
        FileSource fileSource = baseFileEntry instanceof FileSource ? (FileSource) baseFileEntry : null;
        if (fileSource != null) {
                // If installs from this source were allowed while the user was away, the install
                // starts at once with the stored kind and file. Otherwise the permission card is
                // drawn again so the user can retry.
                if (getPackageManager().canRequestPackageInstalls()) {
                    startInstall(fileSource.kind, fileSource.file);
                } else {
                    render();
                }
        }
    }

    public final void setStatus(BaseFileEntry baseFileEntry) {
        status = baseFileEntry;
        // The status is stored even after destruction, but nothing is drawn into a destroyed
        // activity.
        if (!isDestroyed()) {
            render();
        }
    }

    public final void startInstall(FileKind fileKind, File file) {
        pendingInstall = new Pair(fileKind, file);
        // The verified card is shown before installApk runs. If installApk throws, the status
        // becomes a FileRecord that keeps the same kind and file, so render offers an Install
        // button for that file instead of only a new check.
        setStatus(new VerifiedDownload(fileKind, file));
        try {
            UpdateManager.installApk(this, file);
        } catch (Exception exception) {
            setStatus(new FileRecord(Helpers.concatTwo("Android's installer didn't start: ", exception.getMessage()), fileKind, file));
        }
    }

    public final void startCheck() {
        setStatus(UpdateStates.checking);
        // The checking card is already drawn when the thread starts. Each call starts its own
        // thread.
        new Thread(new UpdateCheckTask(this, (byte) 1)).start();
    }

    public final void render() {
        LinearLayout linearLayout = root;
        if (linearLayout == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        // Every call rebuilds from nothing, so clearing first keeps repeated renders from stacking
        // copies of each section.
        linearLayout.removeAllViews();
        LinearLayout linearLayout2 = root;
        if (linearLayout2 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews = ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // The sections are added in fixed order: toolbar, the installed-version line, the status
        // card, the auto-check card and the footer.
        linearLayout2.addView(themedViews.makeToolbar(ThemedViews.makeText(themedViews, "Updates", 0, 20.0f, 2), new UpdateAction(this, (byte) 0)));
        LinearLayout linearLayout3 = root;
        if (linearLayout3 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews2 = ui;
        if (themedViews2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        Palette palette = pal;
        if (palette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        TextView makeText = ThemedViews.makeText(themedViews2, "This phone has TrueTrace 1.0.0.", palette.f, 13.0f, 8);
        ThemedViews themedViews3 = ui;
        if (themedViews3 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int paddingStart = themedViews3.toPx(4);
        ThemedViews themedViews4 = ui;
        if (themedViews4 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int paddingEnd = themedViews4.toPx(4);
        ThemedViews themedViews5 = ui;
        if (themedViews5 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        makeText.setPadding(paddingStart, 0, paddingEnd, themedViews5.toPx(12));
        linearLayout3.addView(makeText);
        LinearLayout linearLayout4 = root;
        if (linearLayout4 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews6 = ui;
        if (themedViews6 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        LinearLayout makeCardLayout = ThemedViews.makeCardLayout(themedViews6);
        BaseFileEntry baseFileEntry = status;
        // The three singletons (checking, verifying, updated) are matched by equality and every
        // other status by type. A status that fits no branch throws UnexpectedStateException, as
        // does an unknown source type below.
        if (PhoneChecks.objectsEqual(baseFileEntry, UpdateStates.checking)) {
            addBody(makeCardLayout, "Checking the TrueTrace website…");
        } else if (baseFileEntry instanceof SourceHolder) {
            // A finished check carries its result in source. ProbeHolder means nothing newer,
            // SettingEntry a newer release, and TextValue an error message shown as text.
            BaseProbe baseProbe = ((SourceHolder) baseFileEntry).source;
            if (baseProbe instanceof ProbeHolder) {
                addHeading(makeCardLayout, "You have the latest version");
                FileKind fileKind = ((ProbeHolder) baseProbe).kind;
                // A null kind still counts as up to date, with a generic sentence instead of the
                // version name.
                addBody(makeCardLayout, fileKind != null ? Helpers.concatThree("TrueTrace ", fileKind.versionName, " is the newest on the website.") : "There's nothing newer on the website.");
                addButton(makeCardLayout, "Check again", false, new UpdateAction(this, (byte) 2));
            } else if (baseProbe instanceof SettingEntry) {
                SettingEntry settingEntry = (SettingEntry) baseProbe;
                FileKind fileKind2 = settingEntry.value;
                Collection collection = fileKind2.notes;
                // When enabled is true, a pill saying the installed version is no longer supported
                // is added under the summary.
                boolean z = settingEntry.enabled;
                addHeading(makeCardLayout, "TrueTrace " + fileKind2.versionName + " is out");
                String[] strArr = new String[2];
                strArr[0] = fileKind2.released;
                Object[] objArr = new Object[1];
                // The size is shown in MiB with one decimal. Example: 15728640 / 1048576 = 15.0,
                // shown as "15.0 MB". String.format uses the default locale, so the decimal mark
                // can be a comma.
                objArr[0] = fileKind2.sizeBytes / 1048576.0d;
                String format = String.format("%.1f MB", Arrays.copyOf(objArr, 1));
                strArr[1] = format;
                // listOfNotNull drops a null release date, so the line then holds only the size.
                // Otherwise the date and size are joined with a spaced middle dot.
                addBody(makeCardLayout, ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(strArr), "  ·  ", null, 62));
                if (z) {
                    ThemedViews themedViews7 = ui;
                    if (themedViews7 == null) {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                    TextView makePill = themedViews7.makePill("This version is no longer supported");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ThemedViews themedViews8 = ui;
                    if (themedViews8 == null) {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                    layoutParams.topMargin = themedViews8.toPx(8);
                    makeCardLayout.addView(makePill, layoutParams);
                }
                // Release notes appear only when the list is non-empty, one note per line, each
                // passed through the TextTransform.
                if (!collection.isEmpty()) {
                    ThemedViews themedViews9 = ui;
                    if (themedViews9 == null) {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                    String joinToString = ListUtils.joinToString(collection, "\n", new TextTransform((byte) 7), 30);
                    Palette palette2 = pal;
                    if (palette2 == null) {
                        PhoneChecks.throwNotInitialized("pal");
                        throw null;
                    }
                    TextView makeText2 = ThemedViews.makeText(themedViews9, joinToString, palette2.e, 13.5f, 8);
                    ThemedViews themedViews10 = ui;
                    if (themedViews10 == null) {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                    makeText2.setPadding(0, themedViews10.toPx(10), 0, 0);
                    makeText2.setLineSpacing(0.0f, 1.25f);
                    makeCardLayout.addView(makeText2);
                }
                addButton(makeCardLayout, "Download and install", true, new ActionTask(this, fileKind2, (byte) 16));
            } else if (baseProbe instanceof TextValue) {
                addHeading(makeCardLayout, "Couldn't check");
                addBody(makeCardLayout, ((TextValue) baseProbe).value);
                addButton(makeCardLayout, "Try again", true, new UpdateAction(this, (byte) 3));
            } else {
                throw new UnexpectedStateException();
            }
        } else if (baseFileEntry instanceof TimedValue) {
            TimedValue timedValue = (TimedValue) baseFileEntry;
            // timeoutMillis is used as the bytes received so far: it is formatted in MB and is the
            // numerator of the bar. Example: 5242880 of 20971520 bytes shows "5.0 MB of 20.0 MB"
            // and a fraction of 0.25.
            long j = timedValue.timeoutMillis;
            FileKind fileKind3 = timedValue.info;
            long j2 = fileKind3.sizeBytes;
            addHeading(makeCardLayout, "Downloading TrueTrace ".concat(fileKind3.versionName));
            String format2 = String.format("%.1f MB", Arrays.copyOf(new Object[]{j / 1048576.0d}, 1));
            String format3 = String.format("%.1f MB", Arrays.copyOf(new Object[]{j2 / 1048576.0d}, 1));
            addBody(makeCardLayout, format2 + " of " + format3);
            ThemedViews themedViews11 = ui;
            if (themedViews11 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            // Both values are cast to float, so the division gives a fraction rather than an
            // integer quotient.
            float f = (float) j;
            float f2 = (float) j2;
            Palette palette3 = pal;
            if (palette3 == null) {
                PhoneChecks.throwNotInitialized("pal");
                throw null;
            }
            LinearLayout makeProgressBar = themedViews11.makeProgressBar(f / f2, palette3.i, 8);
            ThemedViews themedViews12 = ui;
            if (themedViews12 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            int px = themedViews12.toPx(8);
            // The bar spans the card width and is 8 dp tall.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
            ThemedViews themedViews13 = ui;
            if (themedViews13 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            layoutParams2.topMargin = themedViews13.toPx(10);
            makeCardLayout.addView(makeProgressBar, layoutParams2);
            addButton(makeCardLayout, "Cancel", false, new UpdateAction(this, (byte) 4));
        } else if (PhoneChecks.objectsEqual(baseFileEntry, UpdateStates.verifying)) {
            addBody(makeCardLayout, "Checking the download: SHA-256 and who signed it…");
        } else if (baseFileEntry instanceof FileSource) {
            addHeading(makeCardLayout, "Allow TrueTrace to install its update");
            addBody(makeCardLayout, "Android asks this once. On the next screen, turn on \"Allow from this source\", then come back here.");
            // Only Build.MANUFACTURER is compared here, ignoring case. BRAND is not checked,
            // unlike in the auto-check hint below.
            if (StringUtil.equalsIgnoreCaseSafe(Build.MANUFACTURER, "Xiaomi")) {
                addBody(makeCardLayout, "On Xiaomi, Redmi and POCO, a red \"Danger\" screen comes first. It's the warning HyperOS shows for any app that installs updates. Tick the box, wait for the OK button, tap it, then come back here.");
            }
            addButton(makeCardLayout, "Open settings", true, new UpdateAction(this, (byte) 5));
        } else if (baseFileEntry instanceof VerifiedDownload) {
            addHeading(makeCardLayout, "Checked: it's from TrueTrace");
            addBody(makeCardLayout, "The SHA-256 matches the website and it's signed like this app. Tap Update on Android's screen.");
            VerifiedDownload verifiedDownload = (VerifiedDownload) baseFileEntry;
            // The reopen button needs a kind and a file that still exists on disk. Without them
            // the card shows only text.
            if (verifiedDownload.kind != null) {
                File file = verifiedDownload.file;
                if (file != null && file.exists()) {
                    addButton(makeCardLayout, "Open the installer again", false, new InstallAction(this, baseFileEntry, (byte) 0));
                }
            }
        } else if (baseFileEntry instanceof FileRecord) {
            addHeading(makeCardLayout, "Not updated");
            FileRecord fileRecord = (FileRecord) baseFileEntry;
            addBody(makeCardLayout, fileRecord.name);
            File file2 = fileRecord.file;
            // With the file still on disk and a kind present, the install can be retried from that
            // file. Otherwise Try again is offered instead.
            if (file2 != null && file2.exists() && fileRecord.kind != null) {
                addButton(makeCardLayout, "Install", true, new InstallAction(this, baseFileEntry, (byte) 1));
            } else {
                addButton(makeCardLayout, "Try again", true, new UpdateAction(this, (byte) 6));
            }
        } else if (PhoneChecks.objectsEqual(baseFileEntry, UpdateStates.updated)) {
            addHeading(makeCardLayout, "Updated");
            addBody(makeCardLayout, "Open TrueTrace again to use the new version.");
        } else {
            throw new UnexpectedStateException();
        }
        // The card is attached only after its branch has filled it.
        linearLayout4.addView(makeCardLayout);
        LinearLayout linearLayout5 = root;
        if (linearLayout5 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews14 = ui;
        if (themedViews14 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        LinearLayout makePaddedCard = themedViews14.makePaddedCard();
        // This row puts a text column on the left and the switch on the right, and is at least 52
        // dp tall.
        LinearLayout linearLayout6 = new LinearLayout(makePaddedCard.getContext());
        linearLayout6.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout6.setGravity(Gravity.CENTER_VERTICAL);
        ThemedViews themedViews15 = ui;
        if (themedViews15 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout6.setMinimumHeight(themedViews15.toPx(52));
        LinearLayout linearLayout7 = new LinearLayout(linearLayout6.getContext());
        linearLayout7.setOrientation(LinearLayout.VERTICAL);
        ThemedViews themedViews16 = ui;
        if (themedViews16 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout7.addView(ThemedViews.makeText(themedViews16, "Check once a day", 0, 14.0f, 10));
        ThemedViews themedViews17 = ui;
        if (themedViews17 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // Phones of these brands don't allow background checks, so the hint differs for them
        List listOf = CollectionUtilsKt.listOf(new String[]{Build.MANUFACTURER, Build.BRAND});
        String autoCheckHint = "Also while TrueTrace is closed: a notification when a new version is out";
        // MANUFACTURER and BRAND are tried in turn, and null values are skipped. Each value is
        // trimmed and lowercased with Locale.ROOT, so the result does not depend on the device
        // language, then tested with startsWith against each prefix. The labeled break leaves both
        // loops at the first match.
        if (!listOf.isEmpty()) {
            Iterator it = listOf.iterator();
            search:
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str != null) {
                    List prefixes = CollectionUtilsKt.listOf(new String[]{"tecno", "infinix", "itel"});
                    if (!prefixes.isEmpty()) {
                        Iterator it2 = prefixes.iterator();
                        while (it2.hasNext()) {
                            String str2 = (String) it2.next();
                            String strTrim = StringUtils.trim(str).toString().toLowerCase(Locale.ROOT);
                            if (strTrim.startsWith(str2)) {
                                autoCheckHint = "When TrueTrace is open. TECNO, Infinix and itel phones don't let apps check while closed, so open TrueTrace now and then, or watch Northwind Media for new versions.";
                                break search;
                            }
                        }
                    }
                }
            }
        }
        Palette palette4 = pal;
        if (palette4 == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        linearLayout7.addView(ThemedViews.makeText(themedViews17, autoCheckHint, palette4.f, 12.0f, 8));
        // A width of 0 with weight 1 makes the text column take all the width the switch leaves.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        ThemedViews themedViews18 = ui;
        if (themedViews18 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        layoutParams3.setMarginEnd(themedViews18.toPx(10));
        linearLayout6.addView(linearLayout7, layoutParams3);
        ThemedViews themedViews19 = ui;
        if (themedViews19 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        Context context = linearLayout6.getContext();
        context.getClass();
        // The switch starts from the "auto" key in the "updates" preferences, which defaults to
        // true. UpdateJob reads the same key and default, and when the value is false it cancels
        // its scheduled job.
        linearLayout6.addView(themedViews19.makeSwitch(context.getSharedPreferences("updates", Context.MODE_PRIVATE).getBoolean("auto", true), new DispatchFunction(linearLayout6, (byte) 9)));
        makePaddedCard.addView(linearLayout6);
        linearLayout5.addView(makePaddedCard);
        // "last" holds the last check time in epoch milliseconds. The default of 0, used when the
        // key was never written, hides the "Last checked" prefix.
        long j3 = getSharedPreferences("updates", Context.MODE_PRIVATE).getLong("last", 0L);
        LinearLayout linearLayout8 = root;
        if (linearLayout8 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        ThemedViews themedViews20 = ui;
        if (themedViews20 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        // DateFormat styles 2 and 3 are MEDIUM for the date and SHORT for the time, both formatted
        // in the default locale.
        String concatTwo = (j3 > 0 ? Helpers.concatThree("Last checked ", DateFormat.getDateTimeInstance(2, 3).format(new Date(j3)), ". ") : "") + "TrueTrace only reads version.json from its website, and the update itself when you tap Download. Nothing about you or this phone is sent.";
        Palette palette5 = pal;
        if (palette5 == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        TextView makeText3 = ThemedViews.makeText(themedViews20, concatTwo, palette5.f, 12.0f, 8);
        ThemedViews themedViews21 = ui;
        if (themedViews21 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int paddingStart2 = themedViews21.toPx(4);
        ThemedViews themedViews22 = ui;
        if (themedViews22 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int paddingTop = themedViews22.toPx(2);
        ThemedViews themedViews23 = ui;
        if (themedViews23 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        makeText3.setPadding(paddingStart2, paddingTop, themedViews23.toPx(4), 0);
        makeText3.setLineSpacing(0.0f, 1.2f);
        linearLayout8.addView(makeText3);
    }

    /**
     * Each add helper appends one themed view to the card it is given. Each reads ui when called,
     * so it fails through throwNotInitialized if used before onCreate.
     */
    public final void addHeading(LinearLayout linearLayout, String txt) {
        ThemedViews themedViews = ui;
        if (themedViews == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        linearLayout.addView(ThemedViews.makeText(themedViews, txt, 0, 16.0f, 2));
    }

    public final void addBody(LinearLayout linearLayout, String txt) {
        ThemedViews themedViews = ui;
        if (themedViews != null) {
            Palette palette = pal;
            if (palette == null) {
                PhoneChecks.throwNotInitialized("pal");
                throw null;
            }
            // If either ui read is null, control falls to the shared throw below, which names ui.
            // A null pal throws here on its own.
            TextView makeText = ThemedViews.makeText(themedViews, txt, palette.f, 13.5f, 8);
            ThemedViews themedViews2 = ui;
            if (themedViews2 != null) {
                int px = themedViews2.toPx(4);
                makeText.setPadding(0, px, 0, 0);
                makeText.setLineSpacing(0.0f, 1.2f);
                linearLayout.addView(makeText);
                return;
            }
        }
        PhoneChecks.throwNotInitialized("ui");
        throw null;
    }

    public final void addButton(LinearLayout linearLayout, String txt, boolean primary, Action action) {
        ThemedViews themedViews = ui;
        if (themedViews != null) {
            TextView makePrimaryButton = themedViews.makePrimaryButton(txt, primary, action);
            // Buttons fill the card width, with a 14 dp gap above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ThemedViews themedViews2 = ui;
            if (themedViews2 != null) {
                layoutParams.topMargin = themedViews2.toPx(14);
                linearLayout.addView(makePrimaryButton, layoutParams);
                return;
            }
        }
        PhoneChecks.throwNotInitialized("ui");
        throw null;
    }
}
