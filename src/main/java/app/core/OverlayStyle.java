package app.core;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

public final class OverlayStyle {

  public final LayoutMode layout;
  public final float scale;
  public final int bgColor;
  public final int opacity;
  public final boolean showBackground;
  public final boolean showCpu;
  public final boolean showBatteryTemp;
  public final boolean showBatteryPct;
  public final boolean showHz;

  /**
   * Fixed list of eight colour ints, built once in the static block and shared by every caller.
   */
  public static final List<Integer> PALETTE;

  public OverlayStyle(LayoutMode mode, float baseScale, int bg, int opacity,
                      boolean showBackground, boolean showCpu,
                      boolean showBatteryTemp, boolean showBatteryPct,
                      boolean showHz) {
    this.layout         = mode;
    this.scale          = baseScale;
    this.bgColor        = bg;
    this.opacity        = opacity;
    this.showBackground = showBackground;
    this.showCpu        = showCpu;
    this.showBatteryTemp = showBatteryTemp;
    this.showBatteryPct  = showBatteryPct;
    this.showHz          = showHz;
  }

  // Bits set in defaults select the default scale and switch on the optional readouts
  public OverlayStyle(float baseScale, int defaults, boolean showHz) {
    // Example: defaults 511 (0x1FF) has bit 2 set, so scale becomes 1.0 whatever baseScale is;
    // bits 0x20, 0x40 and 0x80 turn on CPU, battery temperature and battery percent; bit 0x100
    // forces showHz false. Layout is always PILL, opacity 50 and the background shown.
    this(LayoutMode.PILL, (defaults & 2) != 0 ? 1.0f : baseScale, -16777216, 50, true,
            (defaults & 0x20) != 0, (defaults & 0x40) != 0, (defaults & 0x80) != 0,
            (defaults & 0x100) != 0 ? false : showHz);
  }

  static {
    PALETTE = CollectionUtilsKt.listOf(new Integer[]{
            Integer.valueOf(-16777216),
            Integer.valueOf(-1),
            Integer.valueOf(-10523782),
            Integer.valueOf(-14774694),
            Integer.valueOf(-13733928),
            Integer.valueOf(-2605010),
            Integer.valueOf(-8761384),
            Integer.valueOf(-2055394)});
  }

  /**
   * Each set flag bit keeps that field from style, and a clear bit takes the matching argument:
   * bit 1 layout, 2 scale, 4 bgColor, 8 opacity, 16 showBackground, 32 showCpu, 64
   * showBatteryTemp, 128 showBatteryPct, 256 showHz. Example: flags 0x1FD keeps everything but
   * scale, so the result is style with baseScale put in; flags 0 builds the style entirely from
   * the arguments.
   */
  public static OverlayStyle copy(OverlayStyle style, LayoutMode layoutMode,
                                  float baseScale, int bgColor, int opacity,
                                  boolean showBackground, boolean showCpu,
                                  boolean showBatteryTemp, boolean showBatteryPct,
                                  boolean showHz, int flags) {
    LayoutMode mode  = (flags & 1)   != 0 ? style.layout           : layoutMode;
    float s          = (flags & 2)   != 0 ? style.scale             : baseScale;
    int bg           = (flags & 4)   != 0 ? style.bgColor           : bgColor;
    int op           = (flags & 8)   != 0 ? style.opacity           : opacity;
    boolean bkgd     = (flags & 16)  != 0 ? style.showBackground    : showBackground;
    boolean cpu      = (flags & 32)  != 0 ? style.showCpu           : showCpu;
    boolean bTemp    = (flags & 64)  != 0 ? style.showBatteryTemp   : showBatteryTemp;
    boolean bPct     = (flags & 128) != 0 ? style.showBatteryPct    : showBatteryPct;
    boolean hz       = (flags & 256) != 0 ? style.showHz            : showHz;
    return new OverlayStyle(mode,
            s, bg, op, bkgd, cpu, bTemp, bPct, hz);
  }

  // True when a visible background has a relative luminance above 0.6
  public final boolean isDarkBackground() {
    // A hidden background or an opacity under 40 returns false, whatever the colour.
    if (this.showBackground && this.opacity >= 40) {
      // Rec. 709 luma weights on 0–255 channels, divided by 255 to give 0..1. Example: channels
      // (255, 255, 255) give 1.0 and return true; (128, 128, 128) give about 0.50 and return
      // false.
      double red = ((double) Color.red(this.bgColor)) * 0.2126d;
      double green = ((double) Color.green(this.bgColor)) * 0.7152d;
      return (((((double) Color.blue(this.bgColor)) * 0.0722d) +
              (green + red))
              / 255.0d) > 0.6d;
    }
    return false;
  }

  @Override
  public final String toString() {
    return "OverlayStyle(layout=" + this.layout + ", scale=" + this.scale +
            ", bgColor=" + this.bgColor + ", opacity=" + this.opacity +
            ", showBackground=" + this.showBackground +
            ", showCpu=" + this.showCpu +
            ", showBatteryTemp=" + this.showBatteryTemp +
            ", showBatteryPct=" + this.showBatteryPct +
            ", showHz=" + this.showHz + ")";
  }

  @Override
  public final int hashCode() {
    // Combines every field that equals compares, so equal styles hash alike; the bgColor and
    // opacity steps go through Helpers.hashMix.
    int result = this.layout.hashCode() * 31;
    result = (Float.hashCode(this.scale) + result) * 31;
    result = Helpers.hashMix(this.bgColor, result, 31);
    result = Helpers.hashMix(this.opacity, result, 31);
    result = (Boolean.hashCode(this.showBackground) + result) * 31;
    result = (Boolean.hashCode(this.showCpu) + result) * 31;
    result = (Boolean.hashCode(this.showBatteryTemp) + result) * 31;
    result = (Boolean.hashCode(this.showBatteryPct) + result) * 31;
    return Boolean.hashCode(this.showHz) + result;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof OverlayStyle)) return false;
    OverlayStyle that = (OverlayStyle) other;
    // Scale is compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, which
    // matches Float.hashCode in hashCode.
    return this.layout == that.layout
            && Float.compare(this.scale, that.scale) == 0
            && this.bgColor == that.bgColor
            && this.opacity == that.opacity
            && this.showBackground == that.showBackground
            && this.showCpu == that.showCpu
            && this.showBatteryTemp == that.showBatteryTemp
            && this.showBatteryPct == that.showBatteryPct
            && this.showHz == that.showHz;
  }

  /**
   * The saved style from the "overlay_style" preferences; missing keys take the default style
   * (the one Reset applies).
   */
  public static OverlayStyle readStyle(android.content.Context ctx) {
    android.content.SharedPreferences p = ctx.getSharedPreferences("overlay_style", Context.MODE_PRIVATE);
    // Flags 511 give the defaults: scale 1.0 (the 0.0f argument is ignored), CPU and both battery
    // readouts on, showHz false.
    OverlayStyle d = new OverlayStyle(0.0f, 511, false);
    LayoutMode layout = d.layout;
    try {
      // Layout is stored by enum name, so renaming a LayoutMode constant makes older saved values
      // fall back to the default.
      layout = LayoutMode.valueOf(p.getString("layout", d.layout.name()));
    } catch (IllegalArgumentException ignored) {
      // An unknown stored name keeps the default layout.
    }
    // Each key is read on its own, so a partly saved style mixes saved values with defaults.
    return new OverlayStyle(layout, p.getFloat("scale", d.scale), p.getInt("bg", d.bgColor),
            p.getInt("opacity", d.opacity), p.getBoolean("showBg", d.showBackground), p.getBoolean("cpu", d.showCpu),
            p.getBoolean("batTemp", d.showBatteryTemp), p.getBoolean("batPct", d.showBatteryPct), p.getBoolean("hz", d.showHz));
  }

  /** The overlay's saved top-left position (x, y) in pixels; a drag saves it. */
  public static Pair<Integer, Integer> namedCorner(android.content.Context ctx) {
    android.content.SharedPreferences p = ctx.getSharedPreferences("overlay_style", Context.MODE_PRIVATE);
    // Defaults (24, 160) apply until a position has been saved.
    return new Pair<>(p.getInt("x", 24), p.getInt("y", 160));
  }

  /** The folder of saved session reports, files/sessions/<id>.json. */
  public static java.io.File sessionsDir(android.content.Context ctx) {
    java.io.File d = new java.io.File(ctx.getFilesDir(), "sessions");
    // Called before every read and write, so the folder exists on first use.
    d.mkdirs();
    return d;
  }

  /** Saves one session report as files/sessions/<id>.json (temp file, then rename). */
  public static void saveSession(android.content.Context ctx, SessionReport r) {
    try {
      writeSession(ctx, r);
    } catch (java.io.IOException | org.json.JSONException e) {
      // Callers run on worker threads without a checked-exception path; a failed save ends them.
      throw new IllegalStateException("Couldn't save the session report", e);
    }
  }

  private static void writeSession(android.content.Context ctx, SessionReport r) throws java.io.IOException, org.json.JSONException {
    org.json.JSONObject o = new org.json.JSONObject();
    // Format version 1; parseSession does not read it, so it only marks the layout of the file.
    o.put("v", 1);
    o.put("sessionId", r.sessionId).put("packageName", r.packageName).put("label", r.label);
    o.put("startWallMs", r.startWallMs).put("endWallMs", r.endWallMs).put("firstFrameWallMs", r.firstFrameWallMs);
    o.put("frames", r.frames).put("avgFps", r.avgFps).put("medianFps", r.medianFps).put("maxFps", r.maxFps).put("minFps", r.minFps);
    o.put("low1Fps", r.low1Fps).put("low5Fps", r.low5Fps).put("frameTimeP99Ms", r.frameTimeP99Ms).put("jank", r.jank).put("bigJank", r.bigJank);
    o.put("stabilityPct", r.stabilityPct).put("gapFreePercent", r.gapFreePercent).put("awaySeconds", r.awaySeconds);
    org.json.JSONArray fps = new org.json.JSONArray();
    for (int v : r.fpsPerSecond) fps.put(v);
    o.put("fpsPerSecond", fps);
    org.json.JSONArray drops = new org.json.JSONArray();
    for (Object d : r.drops) {
      FpsDrop f = (FpsDrop) d;
      // Each drop is stored as a three-element array [startSec, lengthSec, minFps]; parseSession
      // reads the same positions back.
      drops.put(new org.json.JSONArray().put(f.startSec).put(f.lengthSec).put(f.minFps));
    }
    o.put("drops", drops);
    // putNullable writes JSON null instead of dropping the key, because JSONObject.put with a null
    // value removes the entry.
    putNullable(o, "cpuMaxC", r.cpuMaxC); putNullable(o, "cpuAvgC", r.cpuAvgC); putNullable(o, "gpuMaxC", r.gpuMaxC);
    putNullable(o, "skinMaxC", r.skinMaxC); putNullable(o, "skinAvgC", r.skinAvgC); putNullable(o, "batteryStartC", r.batteryStartC);
    putNullable(o, "batteryMaxC", r.batteryMaxC); putNullable(o, "avgWatts", r.avgWatts); putNullable(o, "maxWatts", r.maxWatts);
    o.put("energyWh", r.energyWh).put("unpluggedSeconds", r.unpluggedSeconds);
    putNullable(o, "batteryStartPct", r.batteryStartPct); putNullable(o, "batteryEndPct", r.batteryEndPct);
    o.put("chargedDuring", r.chargedDuring).put("maxThermalStatus", r.maxThermalStatus).put("throttledSeconds", r.throttledSeconds);
    o.put("samplesStartWallMs", r.samplesStartWallMs);
    o.put("cpuSeries", doubles(r.cpuSeries)).put("skinSeries", doubles(r.skinSeries)).put("batterySeries", doubles(r.batterySeries));
    o.put("wattsSeries", doubles(r.wattsSeries));
    putNullable(o, "cpuUsageAvg", r.cpuUsageAvg); putNullable(o, "cpuUsageMax", r.cpuUsageMax);
    o.put("cpuUsageSeries", doubles(r.cpuUsageSeries));
    o.put("groupLabels", new org.json.JSONArray(r.groupLabels));
    org.json.JSONArray gu = new org.json.JSONArray(), gm = new org.json.JSONArray();
    for (Object a : r.groupUsageSeries) gu.put(doubles((double[]) a));
    for (Object a : r.groupMhzSeries) gm.put(doubles((double[]) a));
    o.put("groupUsageSeries", gu).put("groupMhzSeries", gm);
    o.put("frameTimeMaxSeries", doubles(r.frameTimeMaxSeries));
    org.json.JSONArray st = new org.json.JSONArray();
    for (Object s : r.stutters) {
      IndexedDouble d = (IndexedDouble) s;
      // Stutters are stored as [index, value]; parseSession swaps them back into the IndexedDouble
      // constructor order (value, index).
      st.put(new org.json.JSONArray().put(d.index).put(d.value));
    }
    o.put("stutters", st);
    o.put("excludedSeconds", new org.json.JSONArray(r.excludedSeconds));
    o.put("maintainedFps", r.maintainedFps).put("mostCommonFps", r.mostCommonFps).put("levelSeries", doubles(r.levelSeries));
    putNullable(o, "drainPctPerHour", r.drainPctPerHour); putNullable(o, "usedUnpluggedPct", r.usedUnpluggedPct);
    org.json.JSONArray cr = new org.json.JSONArray();
    // Charging ranges are stored as two-element arrays of the pair's first and second values.
    for (Object c : r.chargingRanges) cr.put(new org.json.JSONArray().put(((Pair) c).first).put(((Pair) c).second));
    o.put("chargingRanges", cr);
    // Writing to a .json.tmp name first means a write that fails midway leaves only the temp file,
    // which loadSessions skips because its name does not end in .json; the rename then puts the
    // complete file in place.
    java.io.File tmp = new java.io.File(sessionsDir(ctx), r.sessionId + ".json.tmp");
    java.nio.file.Files.write(tmp.toPath(), o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    tmp.renameTo(new java.io.File(sessionsDir(ctx), r.sessionId + ".json"));
  }

  /** Reads one saved session; null when the id is not a plain name, or the file is missing or unreadable. */
  public static SessionReport loadSession(android.content.Context ctx, String id) {
    // The pattern allows only letters, digits, underscore and hyphen, so an id holding a path
    // separator or a dot is refused.
    if (id == null || !id.matches("[A-Za-z0-9_-]+")) return null;
    try {
      java.io.File f = new java.io.File(sessionsDir(ctx), id + ".json");
      return parseSession(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8)));
    } catch (Throwable t) {
      return null;
    }
  }

  /** All saved sessions, newest first; unreadable files are left out. */
  public static List<SessionReport> loadSessions(android.content.Context ctx) {
    java.util.ArrayList<SessionReport> out = new java.util.ArrayList<>();
    java.io.File[] files = sessionsDir(ctx).listFiles();
    if (files != null) {
      for (java.io.File f : files) {
        String n = f.getName();
        if (!n.endsWith(".json")) continue;
        // Removing the five characters of ".json" gives the id; names that fail loadSession's
        // pattern, such as ones with extra dots, are dropped.
        SessionReport r = loadSession(ctx, n.substring(0, n.length() - 5));
        if (r != null) out.add(r);
      }
    }
    java.util.Collections.sort(out, new KeyComparator((byte) 12));
    return out;
  }

  /**
   * Builds a SessionReport from the object writeSession produces. Every non-nullable key is read
   * with a strict getter, so a missing or mistyped one throws JSONException, while nullable fields
   * use optD and optI. The argument order must follow the SessionReport constructor exactly.
   */
  public static SessionReport parseSession(org.json.JSONObject o) throws org.json.JSONException {
    org.json.JSONArray fpsA = o.getJSONArray("fpsPerSecond");
    int[] fps = new int[fpsA.length()];
    for (int i = 0; i < fps.length; i++) fps[i] = fpsA.getInt(i);
    java.util.ArrayList drops = new java.util.ArrayList();
    org.json.JSONArray dA = o.getJSONArray("drops");
    for (int i = 0; i < dA.length(); i++) {
      org.json.JSONArray a = dA.getJSONArray(i);
      drops.add(new FpsDrop(a.getInt(0), a.getInt(1), a.getInt(2)));
    }
    java.util.ArrayList stutters = new java.util.ArrayList();
    org.json.JSONArray sA = o.getJSONArray("stutters");
    for (int i = 0; i < sA.length(); i++) {
      org.json.JSONArray a = sA.getJSONArray(i);
      // Element 0 is the index and element 1 the value, as writeSession stored them.
      stutters.add(new IndexedDouble(a.getDouble(1), a.getInt(0)));
    }
    java.util.ArrayList labels = new java.util.ArrayList(), gu = new java.util.ArrayList(), gm = new java.util.ArrayList(), excluded = new java.util.ArrayList(), ranges = new java.util.ArrayList();
    org.json.JSONArray lA = o.getJSONArray("groupLabels");
    for (int i = 0; i < lA.length(); i++) labels.add(lA.getString(i));
    org.json.JSONArray guA = o.getJSONArray("groupUsageSeries"), gmA = o.getJSONArray("groupMhzSeries");
    for (int i = 0; i < guA.length(); i++) gu.add(toDoubles(guA.getJSONArray(i)));
    for (int i = 0; i < gmA.length(); i++) gm.add(toDoubles(gmA.getJSONArray(i)));
    org.json.JSONArray eA = o.getJSONArray("excludedSeconds");
    for (int i = 0; i < eA.length(); i++) excluded.add(eA.getInt(i));
    org.json.JSONArray cA = o.getJSONArray("chargingRanges");
    for (int i = 0; i < cA.length(); i++) ranges.add(new Pair<>(cA.getJSONArray(i).getInt(0), cA.getJSONArray(i).getInt(1)));
    return new SessionReport(o.getString("sessionId"), o.getString("packageName"), o.getString("label"), o.getLong("startWallMs"),
            o.getLong("endWallMs"), o.getLong("firstFrameWallMs"), o.getInt("frames"), o.getDouble("avgFps"), o.getInt("medianFps"),
            o.getInt("maxFps"), o.getInt("minFps"), o.getDouble("low1Fps"), o.getDouble("low5Fps"), o.getDouble("frameTimeP99Ms"),
            o.getInt("jank"), o.getInt("bigJank"), o.getDouble("stabilityPct"), o.getDouble("gapFreePercent"), o.getInt("awaySeconds"),
            fps, drops, optD(o, "cpuMaxC"), optD(o, "cpuAvgC"), optD(o, "gpuMaxC"), optD(o, "skinMaxC"), optD(o, "skinAvgC"),
            optD(o, "batteryStartC"), optD(o, "batteryMaxC"), optD(o, "avgWatts"), optD(o, "maxWatts"), o.getDouble("energyWh"),
            o.getInt("unpluggedSeconds"), optI(o, "batteryStartPct"), optI(o, "batteryEndPct"), o.getBoolean("chargedDuring"),
            o.getInt("maxThermalStatus"), o.getInt("throttledSeconds"), o.getLong("samplesStartWallMs"),
            toDoubles(o.getJSONArray("cpuSeries")), toDoubles(o.getJSONArray("skinSeries")), toDoubles(o.getJSONArray("batterySeries")),
            toDoubles(o.getJSONArray("wattsSeries")), optD(o, "cpuUsageAvg"), optD(o, "cpuUsageMax"), toDoubles(o.getJSONArray("cpuUsageSeries")),
            labels, gu, gm, toDoubles(o.getJSONArray("frameTimeMaxSeries")), stutters, excluded, o.getInt("maintainedFps"),
            o.getInt("mostCommonFps"), toDoubles(o.getJSONArray("levelSeries")), optD(o, "drainPctPerHour"), optI(o, "usedUnpluggedPct"), ranges);
  }

  private static void putNullable(org.json.JSONObject o, String key, Object v) throws org.json.JSONException {
    o.put(key, v == null ? org.json.JSONObject.NULL : v);
  }

  // JSON has no NaN: a missing reading is written as null and read back as NaN.
  private static org.json.JSONArray doubles(double[] a) {
    org.json.JSONArray out = new org.json.JSONArray();
    for (double d : a) out.put(Double.isNaN(d) ? org.json.JSONObject.NULL : (Object) Double.valueOf(d));
    return out;
  }

  private static double[] toDoubles(org.json.JSONArray a) {
    double[] out = new double[a.length()];
    // A stored null turns back into NaN, reversing doubles.
    for (int i = 0; i < out.length; i++) out[i] = a.isNull(i) ? Double.NaN : a.optDouble(i);
    return out;
  }

  private static Double optD(org.json.JSONObject o, String k) {
    // isNull is true both for a missing key and for a stored JSON null, so files that lack a
    // nullable key still load with null there.
    return o.isNull(k) ? null : Double.valueOf(o.optDouble(k));
  }

  private static Integer optI(org.json.JSONObject o, String k) {
    // As with optD, a missing or null key gives null, so an absent battery percentage stays
    // distinct from 0.
    return o.isNull(k) ? null : Integer.valueOf(o.optInt(k));
  }
}
