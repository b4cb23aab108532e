/*
 * Runs and shows a thirty-second ping test whose pings go out through a shell connection. Samples
 * live in `pings`, with null for a lost reply. `onCreate` restores the last run from preferences,
 * and `onResume` reads the active network, then calls `buildContent`. `buildContent` rebuilds the
 * whole screen from `testing`, `done`, `pings` and `systemLabel`. Summaries come from `PingStats`,
 * and the two saved per-network results come from `PhoneChecks`. The activity is recreated when
 * the theme palette changes, so views are never built with a stale palette.
 */
package com.bravara.fpsmeter.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.ConnectionInfo;
import app.core.Helpers;
import app.core.LazyConnectionState;
import app.core.NetworkTestAction;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.PingChart;
import app.core.PingStats;
import app.core.ServiceState;
import app.core.ShellProvider;
import app.core.TestRecord;
import app.core.ThemedViews;
import app.core.DeviceDiagnostics;

/**
 * The network test: sixty pings to Cloudflare over thirty seconds, with average ping,
 * jitter, lost pings and spikes.
 */
public final class NetworkTestActivity extends Activity {

    public static final int FIRST_INDEX = 0;

    public ThemedViews ui;
    public Palette pal;
    public LinearLayout root;

    /** The samples of the current or last test. */
    public List<Double> pings = Collections.emptyList();
    public volatile boolean testing;
    /**
     * True once a finished result is available, either restored from preferences in onCreate or
     * from a run; buildContent then shows the summary, chart legend and "Test again".
     */
    public boolean done;
    /** Set to end a run early; the ping worker checks it between batches. */
    public volatile boolean stopRequested;
    /** When the current run started, in now() time. */
    public long startMark;

    /** What the phone is on, read off the active network on resume. */
    public ConnectionInfo systemLabel;

    /**
     * Every use casts get() to ShellProvider, so this state must hold one.
     */
    public final LazyConnectionState connection =
            new LazyConnectionState(new NetworkTestAction(this, (byte) 0));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));

        // The saved run is one comma-separated string of ping values under "last". A restored
        // result marks the screen as done, so it opens on the summary instead of "Not tested yet".
        SharedPreferences prefs = getSharedPreferences("network", MODE_PRIVATE);
        String saved = prefs.getString("last", null);
        if (saved != null && saved.length() > 0) {
            // The -1 limit keeps trailing empty fields, so "12.5,,30," restores four samples,
            // [12.5, null, 30, null], keeping lost pings at their positions.
            String[] parts = saved.split(",", -1);
            List<Double> parsed = new ArrayList<>(parts.length);
            for (String part : parts) {
                // Fields that are not numbers read back as null.
                Double value;
                try {
                    value = Double.parseDouble(part);
                } catch (NumberFormatException ignored) {
                    value = null;
                }
                parsed.add(value);
            }
            pings = parsed;
            done = true;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // testing is volatile, so other threads see this write without extra locking.
        testing = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Palette current = DeviceDiagnostics.getThemeMode(this);
        // Palettes are compared by reference. On a change the activity is recreated and returns at
        // once, so no content is built with the old palette.
        if (current != pal) {
            recreate();
            return;
        }
        // Re-read on every resume, so a switch between Wi-Fi and mobile data made while away shows
        // up when the screen returns.
        systemLabel = systemLabel();
        buildContent();
    }

    public final void buildContent() {
        // The screen is rebuilt from scratch on each call. Clearing first keeps repeated calls
        // from stacking views, and the order of the adds below is the order on screen.
        root.removeAllViews();

        View toolbar = ui.makeToolbar(ThemedViews.makeText(ui, "Network test", 0, 20f, 2),
                new NetworkTestAction(this, (byte) 1));
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                toolbar.getPaddingRight(), ui.toPx(4));
        root.addView(toolbar);

        // The test rides the shell. No shell, no test.
        boolean connected = ((ShellProvider) connection.get()).getState() == ServiceState.READY;
        PingStats stats = PingStats.summarize(pings);

        // A run already in progress keeps being shown even if the shell is no longer ready; only
        // an idle screen falls back to the setup prompt.
        if (!connected && !testing) {
            TextView lead = ThemedViews.makeText(ui,
                    "Connect TrueTrace first. The pings go out through the same connection "
                            + "that reads FPS.", pal.hint, 13f, 8);
            lead.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
            lead.setLineSpacing(0f, 1.15f);
            root.addView(lead);
            root.addView(ui.makePrimaryButton("Set up connection", true,
                    new NetworkTestAction(this, (byte) 2)), buttonLayoutParams());
            addHistorySection();
            addAboutSection();
            return;
        }

        CharSequence headline;
        // The headline shows the newest reply that came back, skipping trailing lost pings.
        // Seconds are samples divided by two with integer division, so 25 samples read "12 s of
        // 30". With only nulls so far the number is a dash.
        if (testing && !pings.isEmpty()) {
            int last = pings.size() - 1;
            while (last >= 0 && pings.get(last) == null) last--;
            Double latest = last >= 0 ? pings.get(last) : null;
            String num = latest != null ? String.valueOf(DeviceDiagnostics.roundToInt(latest)) : "–";
            headline = buildPingHeadline(num,
                    "ms now · " + (pings.size() / 2) + " s of 30");
        } else if (testing) {
            headline = new SpannableString("Testing…");
        } else if (done) {
            headline = stats.average != null
                    ? buildPingHeadline(String.valueOf(DeviceDiagnostics.roundToInt(stats.average)), "ms average ping")
                    : new SpannableString("No replies");
        } else {
            headline = new SpannableString("Not tested yet");
        }
        TextView headlineView = ThemedViews.makeText(ui, headline, 0,
                (done && stats.average != null) || (testing && !pings.isEmpty()) ? 30f : 20f,
                2);
        // Tabular figures keep every digit the same width, so the number does not shift sideways
        // as it updates during a run.
        headlineView.setFontFeatureSettings("tnum");
        headlineView.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
        root.addView(headlineView);

        String line;
        if (testing) {
            line = "Testing for 30 seconds. Keep this screen open.";
        } else if (done) {
            PingStats summary = PingStats.summarize(pings);
            int received = summary.received;
            if (received == 0) {
                line = "No replies came back. Check that the phone is online, then test again.";
            } else {
                // Spikes are measured against the median reply, as in the summary's count.
                double baseline = summary.median;
                ArrayList<Integer> spikeIndices = new ArrayList<>();
                int index = 0;
                for (Double ping : pings) {
                    // Lost pings are skipped but still counted in index, so indices stay aligned
                    // with positions in pings.
                    if (ping != null && PingStats.isSpike(ping, baseline)) {
                        spikeIndices.add(index);
                    }
                    index++;
                }
                String spikeText;
                int spikeCount = spikeIndices.size();
                if (spikeCount == 0) {
                    spikeText = "Steady the whole time";
                } else if (spikeCount == 1) {
                    int at = spikeIndices.get(0);
                    Double value = pings.get(at);
                    double position = at;
                    // Where in the 30 seconds the single spike fell.
                    String when = position < pings.size() * 0.1 ? "at the start"
                            : position >= pings.size() * 0.9 ? "near the end"
                            : "at " + DeviceDiagnostics.roundToInt(position / pings.size() * 30.0) + " s";
                    spikeText = "One " + DeviceDiagnostics.roundToInt(value) + " ms spike " + when;
                } else {
                    // With any spike, the slowest reply is a spike too, so it is the worst one.
                    spikeText = spikeIndices.size() + " spikes, the worst "
                            + DeviceDiagnostics.roundToInt(summary.maximum) + " ms";
                }
                int sent = summary.sent;
                // Lost is sent minus received. For example, 60 sent and 57 received gives "3 of 60
                // pings lost".
                int lost = sent - received;
                String lossText = lost == 0 ? "no pings lost" : lost + " of " + sent + " pings lost";
                line = PingStats.rating(summary) + ". " + spikeText + "; " + lossText + ".";
            }
        } else {
            line = "60 pings over 30 seconds: "
                    + "average ping, jitter, lost pings and spikes, the numbers that "
                    + "decide lag in online games.";
        }
        TextView sentence = ThemedViews.makeText(ui, line, pal.hint, 13f, 8);
        sentence.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(10));
        sentence.setLineSpacing(0f, 1.15f);
        root.addView(sentence);

        // The chart and stats appear during a run and after it; the legend is added only for a
        // finished result.
        if (testing || done) {
            LinearLayout chartCard = ThemedViews.makeCardLayout(ui);
            PingChart chart = new PingChart(chartCard.getContext(), pal, pings);
            chartCard.addView(chart, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(150)));
            if (done) {
                LinearLayout legend = new LinearLayout(chartCard.getContext());
                legend.setOrientation(LinearLayout.HORIZONTAL);
                legend.setPadding(0, ui.toPx(8), 0, 0);
                TextView pingKey = createLegendLabel(pal.blue, "Ping");
                legend.addView(pingKey);
                TextView spikeKey = createLegendLabel(pal.red, "Spike or lost");
                spikeKey.setPadding(ui.toPx(16), 0, 0, 0);
                legend.addView(spikeKey);
                chartCard.addView(legend);
            }
            ((LinearLayout.LayoutParams) chartCard.getLayoutParams()).bottomMargin = ui.toPx(8);
            root.addView(chartCard);

            LinearLayout statsCard = ThemedViews.makeCardLayout(ui);
            statsCard.setOrientation(LinearLayout.HORIZONTAL);
            // A statistic that cannot be computed is passed as null and shown as a dash. Loss
            // needs at least one ping sent and spikes need at least one reply.
            String avg = stats.average != null ? String.valueOf(DeviceDiagnostics.roundToInt(stats.average)) : null;
            addStatRow(statsCard, "Average", avg, " ms", true);
            String jitter = stats.jitter != null
                    ? String.format(Locale.US, "%.1f", stats.jitter.doubleValue()) : null;
            addStatRow(statsCard, "Jitter", jitter, " ms", false);
            String loss = stats.sent > 0
                    ? String.valueOf(DeviceDiagnostics.roundToInt(stats.lossPercent)) : null;
            addStatRow(statsCard, "Loss", loss, "%", false);
            String spikes = stats.received > 0
                    ? String.valueOf(stats.spikeCount) : null;
            addStatRow(statsCard, "Spikes", spikes, "", false);
            root.addView(statsCard);
        }

        // What the phone is on: the kind of network, its signal, and where the pings go.
        ConnectionInfo info = systemLabel;
        // The connection section is left out when systemLabel() found no active network or
        // connectivity service.
        if (info != null) {
            root.addView(ThemedViews.makeLabeledRow(ui, "Connection",
                    info.isWifi ? "Wi-Fi" : "Mobile data", 4));
            LinearLayout conn = ui.makePaddedCard();
            conn.addView(ui.makeRow("Network", "The phone's data connection", info.label, false, null));
            String signal = info.signal;
            if (signal != null) {
                conn.addView(ui.makeRow("Signal", null, signal, true, null));
            }
            conn.addView(ui.makeRow("Test server", null, "Cloudflare 1.1.1.1", true, null));
            root.addView(conn);
        }

        // While a run is going the only action is Stop. Otherwise the label depends on whether a
        // result already exists.
        if (testing) {
            root.addView(ui.makePrimaryButton("Stop", false, new NetworkTestAction(this, (byte) 3)),
                    buttonLayoutParams());
        } else {
            String action = done ? "Test again" : "Start test";
            root.addView(ui.makePrimaryButton(action, true, new NetworkTestAction(this, (byte) 4)),
                    buttonLayoutParams());
        }

        addHistorySection();
        addAboutSection();
    }

    /**
     * The last saved result for mobile data and for Wi-Fi, tested against the same server.
     */
    public final void addHistorySection() {
        // Each network type keeps its own saved record, selected by the boolean; either may be
        // null if that network was never tested.
        TestRecord wifi = PhoneChecks.loadNetworkSample(this, true);
        TestRecord mobile = PhoneChecks.loadNetworkSample(this, false);

        root.addView(ThemedViews.makeLabeledRow(ui, "Your last tests", "Same server", 4));
        LinearLayout card = ui.makePaddedCard();

        // Only the Wi-Fi row passes last = true, so it is the final row of the card.
        addHistoryRow(card, this, "Mobile data", mobile, false);
        addHistoryRow(card, this, "Wi-Fi", wifi, true);
        root.addView(card);

        // The tip to test on both networks is shown only while at least one of the two records is
        // missing.
        if (wifi != null && mobile != null) {
            return;
        }
        TextView tip = ThemedViews.makeText(ui, "Run the test once on Wi-Fi and once on mobile data, in the same spot, to see which is better for games here.", pal.textColor, 12.5f, 8);
        tip.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(10));
        tip.setLineSpacing(0f, 1.15f);
        root.addView(tip);
    }

    /**
     * Static, so it reaches the views through the activity passed in. A null record shows "Not
     * tested yet" with a dash in place of the result.
     */
    public static final void addHistoryRow(LinearLayout card, NetworkTestActivity activity,
                                           String label, TestRecord s, boolean last) {
        String main;
        String aux;
        if (s != null) {
            // s.ts is read as epoch milliseconds and formatted in the device locale as month
            // abbreviation, day and 12-hour time.
            String when = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date(s.ts));
            main = s.label + " · " + when;
            aux = s.avgPing + " ms · " + s.quality;
        } else {
            main = "Not tested yet";
            aux = "–";
        }
        card.addView(activity.ui.makeRow(label, main, aux, last, null));
    }

    /**
     * Where the pings go and what counts as a spike, stated on the screen.
     */
    public final void addAboutSection() {
        root.addView(ThemedViews.makeLabeledRow(ui, "About the test", null, 6));
        LinearLayout card = ThemedViews.makeCardLayout(ui);
        TextView body = ThemedViews.makeText(ui,
                "60 pings to Cloudflare (1.1.1.1), the nearest of its servers, "
                        + "every half second for 30 seconds. They go out through the phone's "
                        + "shell, the same connection that reads FPS. A spike is a reply more "
                        + "than 1.3 times the usual and at least 20 ms slower.",
                pal.textColor, 12.5f, 8);
        body.setLineSpacing(0f, 1.2f);
        card.addView(body);
        root.addView(card);
    }

    /**
     * Reads what the phone is on from the active network: the Wi-Fi standard, band and
     * signal, or the mobile network type and signal level. Null when there is no
     * active network.
     */
    public final ConnectionInfo systemLabel() {
        // Each early null return leads buildContent to omit the connection section.
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        String signal = null;
        if (cm == null) {
            return null;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return null;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            WifiInfo wifiInfo = null;
            // From Android 12 (S) the WifiInfo is taken from the network's transport info. On
            // older versions, or when that is not a WifiInfo, it falls back to
            // WifiManager.getConnectionInfo().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                TransportInfo transportInfo = caps.getTransportInfo();
                if (transportInfo instanceof WifiInfo) {
                    wifiInfo = (WifiInfo) transportInfo;
                }
            }
            if (wifiInfo == null) {
                WifiManager wm = getSystemService(WifiManager.class);
                if (wm != null) {
                    wifiInfo = wm.getConnectionInfo();
                }
            }

            String standard = null;
            if (wifiInfo != null) {
                // Only the standard codes 4, 5, 6 and 8 get a numbered name. Any other code, or no
                // WifiInfo, leaves the plain label "Wi-Fi".
                int wifiStandard = wifiInfo.getWifiStandard();
                if (wifiStandard == 4) {
                    standard = "Wi-Fi 4";
                } else if (wifiStandard == 5) {
                    standard = "Wi-Fi 5";
                } else if (wifiStandard == 6) {
                    standard = "Wi-Fi 6";
                } else if (wifiStandard == 8) {
                    standard = "Wi-Fi 7";
                }
            }
            if (standard == null) {
                standard = "Wi-Fi";
            }

            String band = null;
            if (wifiInfo != null) {
                // Frequencies are in MHz with inclusive lower and exclusive upper bounds. For
                // example, 5180 falls in 4900–5900 and gives "5 GHz". A frequency outside all
                // three ranges leaves no band, so the label is the standard alone.
                int frequency = wifiInfo.getFrequency();
                if (2400 <= frequency && frequency < 2501) {
                    band = "2.4 GHz";
                } else if (4900 <= frequency && frequency < 5901) {
                    band = "5 GHz";
                } else if (5925 <= frequency && frequency < 7126) {
                    band = "6 GHz";
                }
            }
            String label = band != null ? standard + " · " + band : standard;

            if (wifiInfo != null) {
                int rssi = wifiInfo.getRssi();
                // Only readings in the valid dBm range are shown.
                if (-126 <= rssi && rssi < 0) {
                    WifiManager wm = getSystemService(WifiManager.class);
                    signal = (wm != null
                            ? wm.calculateSignalLevel(rssi) + " of "
                            + wm.getMaxSignalLevel() + " bars · " : "") + rssi + " dBm";
                }
            }
            return new ConnectionInfo(label, true, signal);
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            String networkType = null;
            // The mobile network type is read only when the shell is ready; otherwise it stays
            // null and the label falls back to "Mobile data".
            if (((ShellProvider) connection.get()).getState() == ServiceState.READY) {
                // getCode is the shell's mobile network type (op 12).
                String types = ((ShellProvider) connection.get()).getCode();
                if (types != null) {
                    String[] parts = types.split(",", -1);
                    List<String> trimmed = new ArrayList<>(parts.length);
                    for (String part : parts) {
                        trimmed.add(part.trim());
                    }
                    String found = null;
                    // The shell's answer may list several comma-separated types. The first
                    // non-empty one that is not "Unknown" wins, so " Unknown, NR" picks "NR".
                    for (String type : trimmed) {
                        if (type.length() > 0 && !type.equalsIgnoreCase("Unknown")) {
                            found = type;
                            break;
                        }
                    }
                    networkType = found;
                    if (found != null) {
                        // Known types become generation names, so "NR" becomes "5G" and "HSPAP"
                        // becomes "3G". Types not listed, such as "CDMA", are shown as reported,
                        // keeping their original case.
                        switch (found.toUpperCase(Locale.US)) {
                            case "LTE_CA":
                                networkType = "LTE+";
                                break;
                            case "NR":
                                networkType = "5G";
                                break;
                            case "LTE":
                                networkType = "LTE";
                                break;
                            case "EDGE":
                            case "GPRS":
                                networkType = "2G";
                                break;
                            case "HSPA":
                            case "UMTS":
                            case "HSDPA":
                            case "HSPAP":
                            case "HSUPA":
                                networkType = "3G";
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            Integer level;
            // Any throwable from reading the signal level leaves level null rather than failing
            // the screen.
            try {
                TelephonyManager tm = getSystemService(TelephonyManager.class);
                if (tm != null) {
                    SignalStrength signalStrength = tm.getSignalStrength();
                    level = signalStrength != null ? signalStrength.getLevel() : null;
                } else {
                    level = null;
                }
            } catch (Throwable ignored) {
                level = null;
            }
            String label = networkType == null ? "Mobile data" : networkType;
            // In this branch signal is still null from its declaration, so without a level the
            // Signal row is omitted. A level of 3 reads "3 of 4 bars".
            String bars = level != null ? level + " of 4 bars" : signal;
            return new ConnectionInfo(label, false, bars);
        }
        // A non-null result for transports other than Wi-Fi and cellular, so the section still
        // appears, labelled "Other" with no signal row.
        return new ConnectionInfo("Other", false, null);
    }

    /** Monotonic milliseconds, unaffected by clock changes during a run. */
    public final long now() {
        return android.os.SystemClock.elapsedRealtime();
    }

    public final LinearLayout.LayoutParams buttonLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every full-width button gets the same 12 dp gap below it.
        lp.bottomMargin = ui.toPx(12);
        return lp;
    }

    public final TextView createLegendLabel(int color, String text) {
        TextView t = ThemedViews.makeText(ui, text, pal.textColor, 12f, 8);
        // The dot is an 8 dp coloured circle drawn at the start edge of the label, so it lands on
        // the correct side in right-to-left layouts.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setSize(ui.toPx(8), ui.toPx(8));
        t.setCompoundDrawablesRelativeWithIntrinsicBounds(dot, null, null, null);
        t.setCompoundDrawablePadding(ui.toPx(6));
        return t;
    }

    /**
     * The big number, with the unit line after it smaller, in the secondary colour.
     */
    public final SpannableString buildPingHeadline(String number, String unitLine) {
        SpannableString text = new SpannableString(number + " " + unitLine);
        // The spans start at number.length(), so they cover the space and the unit line but not
        // the number. "42 ms average ping" keeps "42" at the view's size and draws " ms average
        // ping" at 14 dp, the true flag meaning dip units.
        text.setSpan(new AbsoluteSizeSpan(14, true),
                number.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(new ForegroundColorSpan(pal.textColor),
                number.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(new TypefaceSpan("sans-serif"),
                number.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public final void addStatRow(LinearLayout card, String label, String value,
                                 String unit, boolean first) {
        // Every column after the first is preceded by a divider 1 px wide and as tall as the card,
        // with a 10 dp gap before the next column.
        if (!first) {
            View sep = ui.makeDivider();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    1, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMarginEnd(ui.toPx(10));
            card.addView(sep, lp);
        }
        LinearLayout col = new LinearLayout(NetworkTestActivity.this);
        col.setOrientation(LinearLayout.VERTICAL);

        TextView labelView = ThemedViews.makeText(ui, label, pal.textColor, 12f, 8);
        col.addView(labelView);

        CharSequence val = "–";
        // The unit follows the number, smaller and in the secondary colour.
        if (value != null) {
            // The styled span runs from the end of the value, so "4.3" plus " ms" keeps "4.3" at
            // 18 and shows " ms" at 12 dp in the text colour.
            SpannableString vs = new SpannableString(value.concat(unit));
            vs.setSpan(new AbsoluteSizeSpan(12, true),
                    value.length(), vs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vs.setSpan(new ForegroundColorSpan(pal.textColor),
                    value.length(), vs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            val = vs;
        }
        TextView num = ThemedViews.makeText(ui, val, 0, 18f, 2);
        num.setFontFeatureSettings("tnum");
        col.addView(num);
        // A zero width with weight 1 gives each stat column an equal share of the card, whatever
        // its text length.
        card.addView(col, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
}
