/*
 * Runs an in-app update flow and builds a CSV export of a recording session. checkForUpdate
 * fetches a small JSON version file, and parseUpdateInfo checks each field in turn before building
 * a FileKind. The outcome is stored in the "updates" preferences, which loadSeenUpdate reads back.
 * downloadApk then streams the APK into the cache while enforcing the announced size and SHA-256,
 * verifyDownload compares the package name, version code and signing certificates with the running
 * app, and installApk commits the file through a PackageInstaller session whose status goes to a
 * broadcast receiver. buildCsv writes one row per second of a SessionReport, using alignToFrames
 * to shift every sampled series onto the frame-second timeline. The class also lazily creates the
 * shared AdbBridge and ShellProvider instances.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.bravara.fpsmeter.update.UpdateActivity;
import com.bravara.fpsmeter.update.Updater$StatusReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {

    public static volatile WeakReference cachedRef;

    /**
     * The three fixed instances differ only in kind, and toString gives kind 2 the text
     * "kotlin.Unit".
     */
    public static final UpdateManager VARIANT_ONE = new UpdateManager((byte) 1);

    public static final UpdateManager VARIANT_TWO = new UpdateManager((byte) 2);

    public static final UpdateManager VARIANT_THREE = new UpdateManager((byte) 3);

    /** The "no value" result under the name the settings rows return ("kotlin.Unit"). */
    public static final UpdateManager UNIT = VARIANT_TWO;

    /**
     * Only toString reads kind; value 2 selects the "kotlin.Unit" text and every other value uses
     * the default Object text.
     */
    public final byte kind;

    public UpdateManager(byte kind) {
        this.kind = kind;
    }

    /** Shifts a per-second series so that its entries line up with the frame seconds of the report. */
    public static final double[] alignToFrames(SessionReport report, double[] series) {
        // Samples may start later than the frame timeline, so the gap is rounded to whole seconds.
        // For example, a 2,400 ms gap gives offset 2, so aligned[2] takes series[0] and aligned[0]
        // and aligned[1] stay empty.
        int offset = DeviceDiagnostics.roundToInt((report.samplesStartWallMs - report.startWallMs) / 1000.0);
        int length = report.fpsPerSecond.length;
        double[] aligned = new double[length];
        for (int i = 0; i < length; i++) {
            // Indices before the first sample or past the end of the series give null, which
            // becomes NaN; formatNumber later prints NaN as an empty CSV cell.
            Double value = ArrayUtils.getOrNull(series, i - offset);
            aligned[i] = value != null ? value.doubleValue() : Double.NaN;
        }
        // The result always has the length of fpsPerSecond, so buildCsv can index every aligned
        // series with the same second.
        return aligned;
    }

    /**
     * Builds the CSV text from fixed columns, then optional per-cluster use and clock columns,
     * then four tag columns when tags are given. Every line ends in CRLF.
     */
    public static String buildCsv(SessionReport report, SessionTags tags) {
        TimeZone timeZone = TimeZone.getDefault();
        List clusterNames = report.groupLabels;
        List chargingSpans = report.chargingRanges;
        // Times follow the device's default time zone, and the US locale keeps the digits ASCII.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(timeZone);
        int[] fps = report.fpsPerSecond;
        int length = fps.length;
        // A set makes the per-row lookup cheap; seconds listed here are written as "no" in the
        // Counted column.
        HashSet uncounted = CollectionHelpers.toHashSet(report.excludedSeconds);
        Integer[] seriesLengths = new Integer[4];
        double[] cpuTemps = report.cpuSeries;
        double[] alignedCpuTemps = alignToFrames(report, cpuTemps);
        double[] alignedBodyTemps = alignToFrames(report, report.skinSeries);
        double[] batteryTemps = report.batterySeries;
        double[] alignedBatteryTemps = alignToFrames(report, batteryTemps);
        double[] alignedCpuUse = alignToFrames(report, report.cpuUsageSeries);
        double[] batteryLevels = report.levelSeries;
        double[] alignedBatteryLevels = alignToFrames(report, batteryLevels);
        double[] power = report.wattsSeries;
        double[] alignedPower = alignToFrames(report, power);
        seriesLengths[0] = cpuTemps.length;
        seriesLengths[1] = batteryLevels.length;
        seriesLengths[2] = power.length;
        seriesLengths[3] = batteryTemps.length;
        // The charging mask is sized to the longest of the four raw series, so it covers each of
        // them before alignment. If no maximum is found, the size is zero.
        Integer longest = (Integer) CollectionHelpers.maxOrNull(CollectionUtilsKt.listOf(seriesLengths));
        int sampleCount;
        if (longest != null) {
            sampleCount = longest;
        } else {
            sampleCount = 0;
        }
        // Charging is built as a 0/1 mask over raw sample indices, so it can be shifted by
        // alignToFrames like every other series.
        double[] charging = new double[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            charging[i] = 0.0;
        }
        // Each span holds a start sample and a sample count.
        for (Pair span : (List<Pair>) chargingSpans) {
            int index = ((Number) span.first).intValue();
            // The end is clipped to the mask length; a span (5, 3) marks samples 5, 6 and 7, and
            // one running past the end stops at the last sample.
            int end = Math.min(sampleCount, ((Number) span.second).intValue() + index);
            for (; index < end; index++) {
                charging[index] = 1.0;
            }
        }
        double[] alignedCharging = alignToFrames(report, charging);
        // The Charging column is left blank only when there are no battery-level samples and no
        // charging spans at all.
        boolean showCharging = !(report.levelSeries.length == 0 && chargingSpans.isEmpty());
        Iterable clusterUse = report.groupUsageSeries;
        // The aligned cluster series keep the order of groupUsageSeries, so index k still belongs
        // to the k-th cluster name.
        ArrayList alignedClusterUse = new ArrayList<>(Iterables.collectionSizeOrDefault(clusterUse, 10));
        for (double[] series : (Iterable<double[]>) clusterUse) {
            alignedClusterUse.add(alignToFrames(report, series));
        }
        Iterable clusterClocks = report.groupMhzSeries;
        ArrayList alignedClusterClocks = new ArrayList<>(Iterables.collectionSizeOrDefault(clusterClocks, 10));
        for (double[] series : (Iterable<double[]>) clusterClocks) {
            alignedClusterClocks.add(alignToFrames(report, series));
        }
        String[] baseHeaders = {"Time", "Second", "FPS", "Counted",
                "Slowest frame (ms)", "CPU temp (°C)", "Body temp (°C)", "Battery temp (°C)",
                "CPU use (%)", "Battery (%)", "Power (W)", "Charging"};
        ArrayList headers = new ArrayList<>(new ArrayCollection(baseHeaders, true));
        int clusterIndex = 0;
        // Each cluster name adds a header only when a series exists at its index. The row loop
        // uses the same two conditions, which keeps the headers and the cells in the same columns.
        for (Object item : clusterNames) {
            int next = clusterIndex + 1;
            // This guards against the index wrapping negative after Integer.MAX_VALUE items.
            if (clusterIndex < 0) {
                CollectionUtilsKt.throwIndexOverflow();
                throw null;
            }
            String name = (String) item;
            if (clusterIndex < alignedClusterUse.size()) {
                headers.add(name + " use (%)");
            }
            if (clusterIndex < alignedClusterClocks.size()) {
                headers.add(name + " clock (MHz)");
            }
            clusterIndex = next;
        }
        List tagValues;
        // Without tags, no tag values are added. Otherwise null fields become empty strings, and
        // the cooler flag becomes "yes", "no" or an empty cell.
        if (tags == null) {
            tagValues = EmptyList.INSTANCE;
        } else {
            String graphics = tags.graphics;
            if (graphics == null) {
                graphics = "";
            }
            String fpsSetting = tags.fps;
            if (fpsSetting == null) {
                fpsSetting = "";
            }
            Boolean cooler = tags.cooler;
            String coolerText = null;
            if (cooler != null) {
                coolerText = cooler ? "yes" : "no";
            }
            String note = tags.note;
            tagValues = CollectionUtilsKt.listOf(new String[]{graphics, fpsSetting,
                    coolerText == null ? "" : coolerText, note == null ? "" : note});
        }
        // The tag headers go last, matching the tag values that each row appends after its cluster
        // cells.
        if (tags != null) {
            CollectionHelpers.addAll(
                    CollectionUtilsKt.listOf(new String[]{"Graphics", "FPS setting", "Cooler", "Note"}), headers);
        }
        // Leading byte order mark so spreadsheet apps read the file as UTF-8.
        StringBuilder sb = new StringBuilder("\ufeff");
        sb.append(ListUtils.joinToString(headers, ",", new MergedLambda((byte) 12), 30));
        sb.append("\r\n");
        // Each second in fpsPerSecond gives exactly one data row.
        for (int second = 0; second < length; second++) {
            double[] slowestFrames = report.frameTimeMaxSeries;
            // The clock time is the session start plus the second index. The slowest-frame value
            // comes straight from frameTimeMaxSeries with a bounds check because that series is
            // not aligned. Charging prints "yes" above 0.5.
            String[] cells = {
                    timeFormat.format(new Date(second * 1000L + report.startWallMs)),
                    String.valueOf(second),
                    String.valueOf(fps[second]),
                    uncounted.contains(Integer.valueOf(second)) ? "no" : "yes",
                    formatNumber(second >= 0 && second < slowestFrames.length
                            ? slowestFrames[second]
                            : Double.NaN, 1),
                    formatNumber(alignedCpuTemps[second], 1),
                    formatNumber(alignedBodyTemps[second], 1),
                    formatNumber(alignedBatteryTemps[second], 1),
                    formatNumber(alignedCpuUse[second], 0),
                    formatNumber(alignedBatteryLevels[second], 0),
                    formatNumber(alignedPower[second], 2),
                    showCharging && !Double.isNaN(alignedCharging[second])
                            ? alignedCharging[second] > 0.5 ? "yes" : "no"
                            : ""};
            ArrayList row = new ArrayList<>(new ArrayCollection(cells, true));
            // The loop walks the indices of the cluster names, not the series lists, so series
            // beyond the last name are never written.
            Iterator indices = CollectionUtilsKt.indices(clusterNames).iterator();
            while (true) {
                IntRangeIterator indexIterator = (IntRangeIterator) indices;
                if (!indexIterator.hasNext()) {
                    break;
                }
                int cluster = indexIterator.nextInt();
                if (cluster < alignedClusterUse.size()) {
                    row.add(formatNumber(((double[]) alignedClusterUse.get(cluster))[second], 0));
                }
                if (cluster < alignedClusterClocks.size()) {
                    row.add(formatNumber(((double[]) alignedClusterClocks.get(cluster))[second], 0));
                }
            }
            // The same tag values repeat on every row, so each row stands on its own when filtered
            // in a spreadsheet.
            CollectionHelpers.addAll(tagValues, row);
            sb.append(ListUtils.joinToString(row, ",", new MergedLambda((byte) 13), 30));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Downloads the announced APK into a fresh cache folder. Along the way it reports progress,
     * honours cancellation, and rejects any file whose length or SHA-256 differs from the update
     * info; a rejected file is deleted.
     */
    public static File downloadApk(Context context, FileKind update, Transformer progress,
            Action cancelled) throws IOException, NoSuchAlgorithmException {
        File dir = new File(context.getCacheDir(), "update");
        // Wiping the folder first removes APKs from earlier attempts, so only the current download
        // remains.
        FileUtils.deleteRecursively(dir);
        dir.mkdirs();
        long sizeBytes = update.sizeBytes;
        // Keep 20 MB free on top of the APK itself.
        if (dir.getUsableSpace() < 20971520L + sizeBytes) {
            // The size is shown in MiB; for example, 52,428,800 bytes is shown as "50.0 MB", and
            // that download would need 70 MiB of usable space.
            Failures.fail(Helpers.concatThree("Not enough free space for the update (",
                    String.format("%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(sizeBytes / 1.048576E06)}, 1)),
                    ")."));
            return null;
        }
        // The file name includes versionName, which parseUpdateInfo has already limited to digits
        // and dots.
        File apk = new File(dir, Helpers.concatThree("truetrace-", update.versionName, ".apk"));
        // The hash is fed chunk by chunk while writing, so the file never has to be read a second
        // time.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        try {
            HttpURLConnection connection;
            try {
                // Network and HTTP failures are reported with a single message that the user can
                // act on.
                connection = openConnection(update.apkUrl);
            } catch (IOException e) {
                throw new IOException("Couldn't download the update. Check your internet and try again.");
            }
            long total = 0L;
            try {
                InputStream input = connection.getInputStream();
                try {
                    FileOutputStream output = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            // Cancellation is checked before every read, so it takes effect within
                            // one 64 KB chunk.
                            if ((Boolean) cancelled.invoke()) {
                                throw new StreamException("Cancelled");
                            }
                            int read = input.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            total += (long) read;
                            // Stopping as soon as the running total passes the declared size means
                            // disk use never exceeds sizeBytes.
                            if (total > sizeBytes) {
                                throw new IOException(
                                        "The download is bigger than the website says. Nothing was installed.");
                            }
                            messageDigest.update(buffer, 0, read);
                            output.write(buffer, 0, read);
                            // The progress callback receives the cumulative number of bytes, not
                            // the size of the current chunk.
                            progress.apply2(Long.valueOf(total));
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            DeviceDiagnostics.closeFinally(output, th);
                        }
                    }
                    output.close();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        DeviceDiagnostics.closeFinally(input, th);
                    }
                }
                input.close();
            } finally {
                connection.disconnect();
            }
            // Together with the check inside the loop, this requires the byte count to equal the
            // announced size exactly.
            if (total != sizeBytes) {
                throw new IOException("The download stopped early. Try again.");
            }
            StringBuilder hex = new StringBuilder();
            // Lowercase two-digit hex matches the form that parseUpdateInfo stores after
            // lowercasing and pattern-checking sha256.
            for (byte b : messageDigest.digest()) {
                hex.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
            }
            if (!hex.toString().equals(update.sha256)) {
                throw new IOException(
                        "The download doesn't match the SHA-256 on the TrueTrace website. Nothing was installed.");
            }
            return apk;
        } catch (IOException e) {
            apk.delete();
            throw e;
        } catch (RuntimeException e) {
            apk.delete();
            Failures.fail("Couldn't download the update. Try again.");
            return null;
        }
    }

    /**
     * Parses two hex characters per byte, and an odd trailing character is ignored. For example,
     * "0aff" gives bytes 10 and -1, because 0xff (255) wraps when cast to byte. A non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        int count = hex.length() / 2;
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            int start = i << 1;
            String pair = hex.substring(start, start + 2);
            FileUtils.checkRadix(16);
            result[i] = (byte) Integer.parseInt(pair, 16);
        }
        return result;
    }

    public static void installApk(UpdateActivity activity, File file) throws IOException {
        PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
        // Mode 1 is PackageInstaller.SessionParams.MODE_FULL_INSTALL, and setting the package name
        // ties the session to this app's package.
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
        sessionParams.setAppPackageName(activity.getPackageName());
        sessionParams.setSize(file.length());
        int sessionId = packageInstaller.createSession(sessionParams);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            // The whole file is written as one entry, and fsync makes sure the bytes are persisted
            // before the session is committed.
            OutputStream output = session.openWrite("truetrace.apk", 0L, file.length());
            try {
                FileInputStream input = new FileInputStream(file);
                try {
                    FileUtils.copyTo(input, output);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        DeviceDiagnostics.closeFinally(input, th);
                    }
                }
                input.close();
                session.fsync(output);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    DeviceDiagnostics.closeFinally(output, th);
                }
            }
            output.close();
            // An explicit intent to the status receiver within this package carries the
            // installer's result.
            Intent action = new Intent(activity, (Class<?>) Updater$StatusReceiver.class)
                    .setAction("com.bravara.fpsmeter.update.STATUS")
                    .setPackage(activity.getPackageName());
            // The session id is used as the request code, so each session has its own
            // PendingIntent. FLAG_MUTABLE lets the installer add its status extras, and commit
            // returns before installation finishes.
            session.commit(PendingIntent.getBroadcast(activity, sessionId, action, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                DeviceDiagnostics.closeFinally(session, th);
            }
        }
        // The session is closed only after commit; the failure path closes it through closeFinally
        // instead.
        session.close();
    }

    /** Reads the bytes as an unsigned little-endian number. */
    public static BigInteger toUnsignedBigInteger(byte[] bytes) {
        if (bytes.length != 0) {
            byte[] reversed = new byte[bytes.length];
            int last = bytes.length - 1;
            for (int i = 0; i <= last; i++) {
                reversed[last - i] = bytes[i];
            }
            bytes = reversed;
        }
        return new BigInteger(1, bytes);
    }

    /**
     * NaN becomes an empty cell. Otherwise the number is formatted with a fixed number of decimals
     * and a US decimal point, so a comma never splits a CSV cell. For example, (3.14159, 1) gives
     * "3.1".
     */
    public static String formatNumber(double v, int decimals) {
        if (Double.isNaN(v)) {
            return "";
        }
        return String.format(Locale.US, Helpers.concatStringIntString("%.", decimals, "f"),
                Arrays.copyOf(new Object[]{Double.valueOf(v)}, 1));
    }

    /**
     * Opens a GET with a 15 s connect timeout, a 30 s read timeout and caching off. Only status
     * 200 returns the open connection; any other code disconnects and reports "HTTP " plus the
     * code.
     */
    public static HttpURLConnection openConnection(String address) throws IOException {
        URLConnection urlConnection = new URL(address).openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestProperty("User-Agent", "TrueTrace/1.0.0");
        httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
        int responseCode = httpURLConnection.getResponseCode();
        if (responseCode == 200) {
            return httpURLConnection;
        }
        httpURLConnection.disconnect();
        Failures.fail(Helpers.concatStringInt("HTTP ", responseCode));
        return null;
    }

    /**
     * Validates the version file field by field, and the first failing check rejects with a
     * user-facing message. A missing or non-positive versionCode instead returns null without
     * rejecting, and checkForUpdate treats that null as "no update".
     */
    public static FileKind parseUpdateInfo(UpdateManager manager, String json) throws MalformedURLException {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            Failures.reject("The update file on the website looks wrong.");
            return null;
        }
        if (root.optInt("schema") != 1) {
            Failures.reject(
                    "The update file on the website is a newer kind. Download TrueTrace from the website instead.");
            return null;
        }
        if (!PhoneChecks.objectsEqual(optTrimmedString(root, "app"), "TrueTrace")) {
            Failures.reject("The update file on the website isn't for TrueTrace.");
            return null;
        }
        JSONObject latest = root.optJSONObject("latest");
        if (latest == null) {
            Failures.reject("The update file on the website looks wrong.");
            return null;
        }
        int versionCode = latest.optInt("versionCode", 0);
        if (versionCode <= 0) {
            return null;
        }
        String versionName = optTrimmedString(latest, "versionName");
        if (versionName == null) {
            versionName = "";
        }
        if (!Pattern.compile("\\d+(\\.\\d+){1,3}").matcher(versionName).matches()) {
            Failures.reject("The update file on the website has no version name.");
            return null;
        }
        // The APK address is resolved against this fixed base, so a relative path lands in the
        // same folder as the version file.
        URL base = new URL("https://updates.example/truetrace/version.json");
        if (!PhoneChecks.objectsEqual(base.getProtocol(), "https")) {
            Failures.reject("Updates need a secure (https) address.");
            return null;
        }
        String apkPath = optTrimmedString(latest, "apk");
        if (apkPath == null) {
            Failures.reject("The update file on the website has no APK.");
            return null;
        }
        // A relative path resolves beside the base, while an absolute address replaces it. Either
        // way the result must keep the base's protocol, host (ignoring case) and port.
        URL apkUrl = new URL(base, apkPath);
        if (!PhoneChecks.objectsEqual(apkUrl.getProtocol(), base.getProtocol())
                || !StringUtil.equalsIgnoreCaseSafe(apkUrl.getHost(), base.getHost())
                || apkUrl.getPort() != base.getPort()) {
            Failures.reject("The update file points away from the TrueTrace website.");
            return null;
        }
        String shaText = optTrimmedString(latest, "sha256");
        // Lowercasing accepts uppercase hex, and the stored value then matches the lowercase
        // digest that downloadApk computes.
        String sha256 = (shaText != null ? shaText : "").toLowerCase(Locale.ROOT);
        if (!Pattern.compile("[0-9a-f]{64}").matcher(sha256).matches()) {
            Failures.reject("The update file on the website has no SHA-256.");
            return null;
        }
        long sizeBytes = latest.optLong("sizeBytes", 0L);
        // The announced size must be between 1 byte and 200 MiB (209,715,200 bytes) inclusive.
        if (1L <= sizeBytes && sizeBytes < 209715201L) {
            JSONArray notesArray = latest.optJSONArray("notes");
            List notes;
            if (notesArray != null) {
                // At most 20 notes are read. Each note is trimmed and cut to 300 characters, and
                // blank entries or the literal text "null" are dropped.
                IntRange range = PhoneChecks.intRange(0, Math.min(notesArray.length(), 20));
                ArrayList collected = new ArrayList<>();
                notes = collected;
                Iterator iterator = range.iterator();
                while (true) {
                    IntRangeIterator indexIterator = (IntRangeIterator) iterator;
                    if (!indexIterator.hasNext()) {
                        break;
                    }
                    String raw = notesArray.optString(indexIterator.nextInt());
                    String trimmed = StringUtils.trim(raw).toString();
                    if (trimmed.length() <= 0 || trimmed.equals("null")) {
                        trimmed = null;
                    }
                    String note = trimmed != null ? StringUtils.take(300, trimmed) : null;
                    if (note != null) {
                        collected.add(note);
                    }
                }
            } else {
                notes = EmptyList.INSTANCE;
            }
            // Defaults apply when fields are absent: minAndroid 11 and minSupportedVersionCode 0.
            // The "released" field may be null.
            return new FileKind(versionName, versionCode, optTrimmedString(latest, "released"), apkUrl.toString(),
                    sizeBytes, sha256, latest.optInt("minAndroid", 11), notes,
                    root.optInt("minSupportedVersionCode", 0));
        }
        Failures.reject("The update file on the website has a wrong APK size.");
        return null;
    }

    /** Reads the whole stream, failing past 64 KB, and closes it. */
    public static byte[] readLimited(InputStream inputStream) throws IOException {
        byte[] byteArray;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
                if (byteArrayOutputStream.size() > 65536) {
                    throw new IOException("Too big");
                }
            }
            byteArray = byteArrayOutputStream.toByteArray();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                DeviceDiagnostics.closeFinally(inputStream, th);
            }
        }
        inputStream.close();
        return byteArray;
    }

    public static String fetchVersionJson() throws IOException {
        HttpURLConnection connection = openConnection("https://updates.example/truetrace/version.json");
        try {
            InputStream inputStream = connection.getInputStream();
            // A leading byte order mark is stripped so that the JSON parser sees "{" first.
            return StringUtils.stripPrefix(new String(readLimited(inputStream), Charsets.UTF_8), "\ufeff");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Hashes the encoded certificate, giving 64 lowercase hex characters, so signer sets can be
     * compared as string sets.
     */
    public static String signatureSha256(Signature signature) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        return sb.toString();
    }

    public static String optTrimmedString(JSONObject jsonObject, String name) {
        // A missing key or a JSON null gives null, and text that is blank after trimming also
        // gives null. Callers therefore check only for null.
        if (jsonObject.isNull(name)) {
            return null;
        }
        String value = jsonObject.optString(name);
        String trimmed = StringUtils.trim(value).toString();
        if (trimmed.length() <= 0) {
            return null;
        }
        return trimmed;
    }

    /** Returns an error message, or null when the downloaded APK may be installed. */
    public static String verifyDownload(Context context, File file, FileKind update)
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Checks run in order: readable archive, same package name, announced version code above
        // 38, signing info present, then signers. The first failing check returns its message.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (packageArchiveInfo == null) {
            return "The download isn't an app Android can read. Nothing was installed.";
        }
        if (!PhoneChecks.objectsEqual(packageArchiveInfo.packageName, context.getPackageName())) {
            return "The download isn't TrueTrace. Nothing was installed.";
        }
        if (packageArchiveInfo.getLongVersionCode() != update.versionCode
                || packageArchiveInfo.getLongVersionCode() <= 38L) {
            return Helpers.concatThree("The download isn't version ", update.versionName, ". Nothing was installed.");
        }
        SigningInfo signingInfo = packageArchiveInfo.signingInfo;
        if (signingInfo == null) {
            return "Couldn't check who signed the download. Nothing was installed.";
        }
        // The signers of the running app are the reference, so a download is accepted only if it
        // matches what is installed now.
        SigningInfo installedSigningInfo =
                packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        if (installedSigningInfo == null) {
            return "Couldn't read this app's own signature.";
        }
        Signature[] installedSigners = installedSigningInfo.getApkContentsSigners();
        ArrayList installedHashes = new ArrayList<>(installedSigners.length);
        for (Signature signature : installedSigners) {
            installedHashes.add(signatureSha256(signature));
        }
        Set installed = ListUtils.toSet(installedHashes);
        Signature[] downloadedSigners = signingInfo.getApkContentsSigners();
        ArrayList downloadedHashes = new ArrayList<>(downloadedSigners.length);
        for (Signature signature : downloadedSigners) {
            downloadedHashes.add(signatureSha256(signature));
        }
        Collection downloaded = ListUtils.toSet(downloadedHashes);
        Set history;
        // With multiple signers no rotation history is used, so only an exact match of the signer
        // sets can pass.
        if (signingInfo.hasMultipleSigners()) {
            history = EmptySet.INSTANCE;
        } else {
            Signature[] signingCertificateHistory = signingInfo.getSigningCertificateHistory();
            if (signingCertificateHistory == null) {
                signingCertificateHistory = new Signature[0];
            }
            ArrayList historyHashes = new ArrayList<>(signingCertificateHistory.length);
            for (Signature signature : signingCertificateHistory) {
                historyHashes.add(signatureSha256(signature));
            }
            history = ListUtils.toSet(historyHashes);
        }
        // Accept the same signers, or a rotated key whose history contains the installed one.
        if (!downloaded.isEmpty() && (downloaded.equals(installed)
                || installed.size() == 1 && history.contains(CollectionHelpers.firstElement(installed)))) {
            // This is reached when the download has signers that equal the installed set exactly,
            // or when a single installed signer appears in the download's rotation history. An
            // empty downloaded set never passes.
            return null;
        }
        return "The download isn't signed by TrueTrace. Nothing was installed.";
    }

    /**
     * Returns the stored version name and required flag only when the stored code is above 38 and
     * a name was saved; otherwise it returns null.
     */
    public static Pair loadSeenUpdate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        if (sharedPreferences.getInt("seen_code", 0) > 38) {
            String name = sharedPreferences.getString("seen_name", null);
            if (name != null) {
                Boolean required = sharedPreferences.getBoolean("seen_required", false);
                return new Pair(name, required);
            }
        }
        return null;
    }

    /**
     * Returns a TextValue for an error or a too-old Android, a SettingEntry for an installable
     * newer version, or a ProbeHolder when there is nothing newer. Each result also updates the
     * "updates" preferences.
     */
    public final BaseProbe checkForUpdate(Context context) {
        BaseProbe result;
        try {
            FileKind update = parseUpdateInfo(this, fetchVersionJson());
            if (update != null && update.versionCode > 38) {
                String release = Build.VERSION.RELEASE;
                // Only the major part of the release string counts: "13.0" gives 13. A release
                // that can't be parsed gives Integer.MAX_VALUE, so the minimum check passes.
                Integer major = NumberParser.parseIntOrNull(StringUtils.substringBefore(release, '.'));
                int androidVersion = major != null ? major.intValue() : Integer.MAX_VALUE;
                int minAndroid = update.minAndroid;
                if (androidVersion < minAndroid) {
                    result = new TextValue("TrueTrace " + update.versionName + " needs Android " + minAndroid
                            + " or newer.");
                } else {
                    // The flag is true when the update no longer supports version codes of 38 or
                    // below, which marks the update as required.
                    result = new SettingEntry(update, 38 < update.minSupportedVersionCode);
                }
            } else {
                // A null result from parsing or a version code of 38 or less means there is no
                // newer version to offer.
                result = new ProbeHolder(update);
            }
        } catch (IllegalArgumentException e) {
            // The exception's own message is shown when it has one; otherwise a generic message
            // about the update file is used.
            String message = e.getMessage();
            if (message == null) {
                message = "The update file on the website looks wrong.";
            }
            result = new TextValue(message);
        } catch (IOException e) {
            result = new TextValue("Couldn't reach the TrueTrace website. Check your internet and try again.");
        }
        // The check time is stored for every outcome, including failures.
        SharedPreferences.Editor editor = context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
                .putLong("last", System.currentTimeMillis());
        if (result instanceof SettingEntry) {
            SettingEntry entry = (SettingEntry) result;
            FileKind update = entry.value;
            editor.putInt("seen_code", update.versionCode).putString("seen_name", update.versionName)
                    .putBoolean("seen_required", entry.enabled);
        } else if (result instanceof ProbeHolder) {
            // When there is nothing newer, any previously stored update is cleared, so
            // loadSeenUpdate returns null.
            editor.remove("seen_code").remove("seen_name").remove("seen_required");
        } else if (!(result instanceof TextValue)) {
            // The three branches above cover every result this method builds.
            throw new UnexpectedStateException();
        }
        editor.apply();
        return result;
    }

    /**
     * Double-checked creation under this instance's lock creates a single AdbBridge, and the
     * application context keeps it from holding an activity.
     */
    public final AdbBridge getStore(Context context) {
        AdbBridge existing = AdbBridge.instance;
        if (existing == null) {
            AdbBridge created;
            synchronized (this) {
                created = AdbBridge.instance;
                if (created == null) {
                    created = new AdbBridge(context.getApplicationContext());
                    AdbBridge.instance = created;
                }
            }
            return created;
        }
        return existing;
    }

    /**
     * Same lazy creation as getStore, but for the shared ShellProvider.
     */
    public final ShellProvider getStats(Context context) {
        ShellProvider existing = ShellProvider.instance;
        if (existing == null) {
            ShellProvider created;
            synchronized (this) {
                created = ShellProvider.instance;
                if (created == null) {
                    created = new ShellProvider(context.getApplicationContext());
                    ShellProvider.instance = created;
                }
            }
            return created;
        }
        return existing;
    }

    /** Same as getStats. */
    public final ShellProvider get(Context context) {
        return getStats(context);
    }

    /** Same as getStats. */
    public final ShellProvider attach(Context context) {
        return getStats(context);
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 2:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
