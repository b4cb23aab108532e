/*
 * Shows the app's open source credits on one scrolling page. onCreate builds a toolbar and an
 * intro line, then one card holding a block for each entry in licenses. Below that it shows one
 * card for each of four license texts read from the app's assets. All views go into a single
 * vertical root that is set as content before it is filled, so nothing is drawn until onCreate
 * returns.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import app.core.BaseFileEntry;
import app.core.Charsets;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.Failure;
import app.core.LicenseInfo;
import app.core.Pair;
import app.core.Palette;
import app.core.StringUtils;
import app.core.SwitchCallable;
import app.core.ThemedViews;

public final class LicensesActivity extends Activity {
    /** Read (and ignored) by SwitchCallable 7 before it closes the screen; it carries no state. */
    public static final int state = 0;
    public final List<LicenseInfo> licenses = CollectionUtilsKt.listOf(
        new LicenseInfo(
            "libadb-android",
            "Connects to the phone's own Wireless debugging",
            "Copyright 2021 Jordan Sample",
            "Apache License 2.0 (used under its Apache-2.0 option)",
            "code.example/jsample/libadb-android"),
        new LicenseInfo(
            "Shizuku",
            "Pairing steps, ported to TrueTrace's own code",
            "Copyright Robin Sample and contributors",
            "Apache License 2.0",
            "github.com/RikkaApps/Shizuku"),
        new LicenseInfo(
            "Shizuku API",
            "Connects to the Shizuku app, the other way",
            "Copyright (c) 2021 Robin Sample",
            "MIT License",
            "github.com/RikkaApps/Shizuku-API"),
        new LicenseInfo(
            "BoringSSL",
            "SPAKE2 for pairing, ported to Kotlin; also inside Conscrypt",
            "Copyright 2016 The BoringSSL Authors",
            "Apache License 2.0",
            "boringssl.googlesource.com/boringssl"),
        new LicenseInfo(
            "Conscrypt",
            "TLS 1.3 for Wireless debugging",
            "Copyright 2016 The Android Open Source Project",
            "Apache License 2.0 (with NOTICE below)",
            "github.com/google/conscrypt"),
        new LicenseInfo(
            "Bouncy Castle",
            "Makes TrueTrace's own adb certificate",
            "Copyright (c) 2000-2026 The Legion of the Bouncy Castle Inc.",
            "MIT License",
            "bouncycastle.org"),
        new LicenseInfo(
            "ZXing",
            "Draws the QR code on the Phone checker's report",
            "Copyright 2007-2026 ZXing authors",
            "Apache License 2.0",
            "github.com/zxing/zxing"),
        new LicenseInfo(
            "Kotlin standard library",
            "The language TrueTrace is written in",
            "Copyright 2010-2026 JetBrains s.r.o. and Kotlin Programming Language contributors",
            "Apache License 2.0",
            "kotlinlang.org"),
        new LicenseInfo(
            "AndroidX Annotation",
            "Used by libadb-android",
            "Copyright The Android Open Source Project",
            "Apache License 2.0",
            "developer.android.com/jetpack/androidx"));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Palette pal = DeviceDiagnostics.getThemeMode(this);
        ThemedViews ui = new ThemedViews(this, pal);
        LinearLayout root = new LinearLayout(this);
        // Setting the wrapped root as content first is fine because the children added below are
        // laid out later.
        setContentView(ui.makeScrollPage(root));

        root.addView(ui.makeToolbar(ThemedViews.makeText(ui, "Open source licenses", 0, 18f, 2), new SwitchCallable(this, (byte) 7)));

        TextView intro = ThemedViews.makeText(ui, "TrueTrace is built with these open source projects. Thank you to their authors.", pal.secondaryText, 13f, 8);
        // toPx turns the same 4 into the left and right padding; the bottom uses 12.
        Integer num = 4;
        intro.setPadding(ui.toPx(num), 0, ui.toPx(num), ui.toPx(12));
        intro.setLineSpacing(0f, 1.2f);
        root.addView(intro);

        LinearLayout card = ThemedViews.makeCardLayout(ui);
        // Index-tracking loop. i counts the entries already drawn, and a divider is drawn only
        // when i > 0, so n entries get n - 1 dividers (nine entries give eight).
        Iterator it = this.licenses.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = i + 1;
            // A negative i could only come from int overflow after more than Integer.MAX_VALUE
            // entries, so this branch never runs for this nine-entry list.
            if (i < 0) {
                CollectionUtilsKt.throwIndexOverflow();
                throw null;
            }
            LicenseInfo item = (LicenseInfo) next;
            if (i > 0) {
                // Full-width divider one pixel tall, with 10 units of space above and below from
                // toPx.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.topMargin = ui.toPx(new Integer(10));
                layoutParams.bottomMargin = ui.toPx(new Integer(10));
                card.addView(ui.makeDivider(), layoutParams);
            }
            card.addView(ThemedViews.makeText(ui, item.name, 0, 14.5f, 2));
            TextView info = ThemedViews.makeText(ui, item.description + "\n" + item.copyright + "\n" + item.license + " · " + item.url, pal.secondaryText, 12.5f, 8);
            info.setPadding(0, ui.toPx(new Integer(3)), 0, 0);
            info.setLineSpacing(0f, 1.2f);
            info.setTextIsSelectable(true);
            card.addView(info);
            i = nextIndex;
        }
        root.addView(card);

        // Each pair is a heading and a file name under the licenses/ asset folder, so the first
        // card reads licenses/apache-2.0.txt.
        Iterator it2 = CollectionUtilsKt.listOf(
            new Pair("Apache License 2.0", "apache-2.0.txt"),
            new Pair("MIT License (Bouncy Castle)", "bouncycastle.txt"),
            new Pair("MIT License (Shizuku API)", "shizuku-api-mit.txt"),
            new Pair("Conscrypt NOTICE", "conscrypt-notice.txt")).iterator();
        while (it2.hasNext()) {
            Pair pair = (Pair) it2.next();
            String title = (String) pair.first;
            String fileName = (String) pair.second;
            root.addView(ThemedViews.makeLabeledRow(ui, title, null, 6));
            LinearLayout card2 = ThemedViews.makeCardLayout(ui);
            Object result;
            // A missing or unreadable asset shows as empty text.
            try {
                InputStream inputStreamOpen = getAssets().open("licenses/" + fileName);
                Charset charset = Charsets.UTF_8;
                // Reads the asset as UTF-8 through an 8192-character buffer.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStreamOpen, charset), 8192);
                // If reading fails, closeFinally closes the reader with the error attached, and
                // the rethrow sends control to the outer catch. On success the reader is closed
                // explicitly below.
                try {
                    result = BaseFileEntry.readText(bufferedReader);
                } catch (Throwable readError) {
                    DeviceDiagnostics.closeFinally(bufferedReader, readError);
                    throw readError;
                }
                bufferedReader.close();
            } catch (Throwable error) {
                result = new Failure(error);
            }
            // Replacing the Failure with "" keeps the String cast below from throwing.
            if (result instanceof Failure) {
                result = "";
            }
            // Surrounding whitespace is trimmed. A monospace face at 11 keeps the plain-text
            // license layout lined up.
            TextView textViewMakeText = ThemedViews.makeText(ui, StringUtils.trim((String) result).toString(), pal.secondaryText, 11.0f, 8);
            textViewMakeText.setTypeface(Typeface.MONOSPACE);
            textViewMakeText.setTextIsSelectable(true);
            card2.addView(textViewMakeText);
            root.addView(card2);
        }
    }
}
