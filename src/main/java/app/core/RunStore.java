/*
 * Saves and loads recorded runs, one JSON file per run in a "runs" folder under the app's files
 * directory. saveRun writes sample points and markers as positional arrays and segments as keyed
 * objects, rounding doubles on the way out, into a temp file that is then renamed. parseRun reads
 * the same keys back, accepting a missing marker array and dropping markers whose kind name is not
 * a ScenarioKind. loadRuns parses every file the filter accepts, skips those that fail and sorts
 * the rest, while loadRun checks the id against idPattern before building a path.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.bravara.fpsmeter.OverlayService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON file store for run history. Path: runsDir(ctx)+"/"+id+".json" */
public abstract class RunStore {

    /* json round trip */

    // One decimal; null and NaN become JSON null.
    public static Object r1(Double v) {
        // Rounds half up at one decimal: 36.46 becomes 364.6, then 365, then 36.5; -2.25 becomes
        // -22.5, which Math.round takes to -22, giving -2.2.
        return (v == null || Double.isNaN(v)) ? JSONObject.NULL : (Object) (Math.round(v * 10) / 10.0);
    }

    public static File runsDir(Context ctx) {
        // Created on demand at each call; the result of mkdirs is not used, and an existing folder
        // is left as it is.
        File d = new File(ctx.getFilesDir(), "runs");
        d.mkdirs();
        return d;
    }

    // Constrain ids to live inside runsDir: rejects path tricks ("../…", slashes).
    public static final RegexHolder idPattern = new RegexHolder("[A-Za-z0-9_-]+");

    public static Run parseRun(JSONObject o) throws JSONException {
        // "p", "seg", "id", "start" and "end" are required and getX throws JSONException when they
        // are absent. "m" may be absent, "mode" defaults to "extreme", and isNull is true for both
        // absent and null keys, so "stopAt", "cooler" and "graphics" become null either way.
        JSONArray pts = o.getJSONArray("p");
        JSONArray segA = o.getJSONArray("seg");
        JSONArray mkA = o.optJSONArray("m");
        if (mkA == null) mkA = new JSONArray();

        String id = o.getString("id");
        String mode = o.optString("mode", "extreme");
        long start = o.getLong("start");
        long end = o.getLong("end");
        Integer stopAtPct = o.isNull("stopAt") ? null : Integer.valueOf(o.getInt("stopAt"));
        Boolean cooler = o.isNull("cooler") ? null : Boolean.valueOf(o.getBoolean("cooler"));
        String graphics = o.isNull("graphics") ? null : o.getString("graphics");

        ArrayList<SamplePoint> points = new ArrayList<>();
        for (int i : PhoneChecks.intRange(0, pts.length())) {
            // Positional layout matching saveRun: [sec, pct, batC, cpuC, watts, plugged]; plugged
            // is true only when index 5 equals 1.
            JSONArray a = pts.getJSONArray(i);
            points.add(new SamplePoint(a.getInt(0), a.getInt(1),
                    a.isNull(2) ? null : Double.valueOf(a.getDouble(2)),
                    a.isNull(3) ? null : Double.valueOf(a.getDouble(3)),
                    a.isNull(4) ? null : Double.valueOf(a.getDouble(4)),
                    a.getInt(5) == 1));
        }

        ArrayList<Segment> segs = new ArrayList<>();
        for (int i : PhoneChecks.intRange(0, segA.length())) {
            JSONObject j = segA.getJSONObject(i);
            // A missing or null avg or low reads as 0.0, but bat stays null; optDoubleOrNull runs
            // twice for each of avg and low.
            segs.add(new Segment(
                    j.getString("id"), j.getString("pkg"), j.getString("label"),
                    j.getInt("a"), j.getInt("b"),
                    optDoubleOrNull(j, "avg") == null ? 0.0 : optDoubleOrNull(j, "avg"),
                    optDoubleOrNull(j, "low") == null ? 0.0 : optDoubleOrNull(j, "low"),
                    j.isNull("used") ? null : Integer.valueOf(j.getInt("used")),
                    optDoubleOrNull(j, "bat")));
        }

        ArrayList<RunMarker> marks = new ArrayList<>();
        for (int i : PhoneChecks.intRange(0, mkA.length())) {
            JSONArray a = mkA.getJSONArray(i);
            RunMarker m;
            try {
                // An unknown kind name makes valueOf throw, and only that marker is dropped; an
                // entry that is not an array fails at getJSONArray above and aborts the whole
                // parse.
                m = new RunMarker(a.getInt(0), ScenarioKind.valueOf(a.getString(1)));
            } catch (Throwable err) {
                m = null;
            }
            if (m != null) marks.add(m);
        }

        String endReason = o.isNull("reason") ? null : o.getString("reason");
        return new Run(id, mode, start, end, stopAtPct, cooler, graphics,
                points, segs, marks, endReason);
    }

    // JSONObject has no nullable-double getter: missing and explicit null both
    // read as NaN.
    public static Double optDoubleOrNull(JSONObject o, String key) {
        if (!o.has(key) || o.isNull(key)) return null;
        // optDouble also yields NaN for a value that isn't numeric, such as "abc", so that case
        // returns null too.
        double d = o.optDouble(key);
        return Double.isNaN(d) ? null : Double.valueOf(d);
    }

    public static List<Run> loadRuns(Activity ctx) {
        File[] files = runsDir(ctx).listFiles(new FileNameFilter((byte) 1));
        // listFiles returns null when the folder cannot be listed; an empty array makes the loop
        // run zero times.
        if (files == null) files = new File[0];

        ArrayList<Run> out = new ArrayList<>();
        for (File f : files) {
            Run run;
            try {
                String text = FileUtils.readText(f);
                run = parseRun(new JSONObject(text));
            } catch (Throwable t) {
                run = null; // unreadable files are skipped
            }
            if (run != null) out.add(run);
        }

        // Result order comes from KeyComparator code 11.
        return ListUtils.sortedWith(out, new KeyComparator((byte) 11));
    }

    public static Run loadRun(Context ctx, String id) {
        // The id is checked before any path is built, so "../x" returns null without touching the
        // disk. A bad id, a missing file and a parse failure all return null alike.
        if (!idPattern.pattern.matcher(id).matches()) return null;
        File f = new File(runsDir(ctx), id + ".json");
        if (!f.exists()) return null;
        try {
            return parseRun(new JSONObject(FileUtils.readText(f)));
        } catch (Throwable t) {
            return null;
        }
    }

    public static void saveRun(OverlayService ctx, Run run) throws IOException, JSONException {
        // The run is first written under the ".json.tmp" name in the same folder.
        File tmp = new File(runsDir(ctx), run.id.concat(".json.tmp"));

        JSONObject root = new JSONObject();
        root.put("v", 1);
        root.put("id", run.id);
        root.put("mode", run.mode);
        root.put("start", run.startWallMs);
        root.put("end", run.endWallMs);
        // Absent values are stored as JSONObject.NULL because put with a null value removes the
        // key; parseRun's isNull reads both the same way.
        root.put("stopAt", run.stopAtPct == null ? JSONObject.NULL : (Object) run.stopAtPct);
        root.put("cooler", run.cooler == null ? JSONObject.NULL : (Object) run.cooler);
        root.put("graphics", run.graphics == null ? JSONObject.NULL : (Object) run.graphics);
        root.put("reason", run.endReason == null ? JSONObject.NULL : (Object) run.endReason);

        JSONArray pa = new JSONArray();
        for (SamplePoint p : run.points) {
            // Order must match parseRun's indices. Temperatures are rounded to one decimal through
            // r1; watts to two, for example 3.14159 gives 314.159, then 314, then 3.14.
            List a = CollectionUtilsKt.listOf(
                    p.sec, p.pct, r1(p.batC), r1(p.cpuC),
                    p.watts == null ? JSONObject.NULL : (Object) (Math.round(p.watts.doubleValue() * 100) / 100.0),
                    p.plugged ? 1 : 0);
            pa.put(new JSONArray(a));
        }
        root.put("p", pa);

        JSONArray sa = new JSONArray();
        for (Segment s : run.segments) {
            JSONObject o = new JSONObject();
            o.put("id", s.sessionId);
            o.put("pkg", s.pkg);
            o.put("label", s.label);
            o.put("a", s.startSec);
            o.put("b", s.endSec);
            // avg and low go through r1, so null or NaN is written as JSON null and reads back as
            // 0.0 in parseRun.
            o.put("avg", r1(s.avgFps));
            o.put("low", r1(s.low1Fps));
            o.put("used", s.usedPct == null ? JSONObject.NULL : (Object) s.usedPct);
            o.put("bat", r1(s.batMaxC));
            sa.put(o);
        }
        root.put("seg", sa);

        JSONArray ma = new JSONArray();
        for (RunMarker m : run.markers) {
            // Each marker is stored as [sec, kind name], and parseRun turns the name back with
            // ScenarioKind.valueOf.
            List a = CollectionUtilsKt.listOf(Integer.valueOf(m.sec), m.kind.name());
            ma.put(new JSONArray(a));
        }
        root.put("m", ma);

        String json = root.toString();
        FileUtils.writeText(tmp, json);

        // Write to a temp file first, then move it over the final name.
        File dst = new File(runsDir(ctx), run.id.concat(".json"));
        tmp.renameTo(dst);
    }
}
