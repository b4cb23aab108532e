package app.core;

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
    // Bit 2 forces scale 1.0. Bits 0x20, 0x40 and 0x80 turn on CPU, battery temperature and
    // battery percent. Bit 0x100 forces Hz off. Background is opaque black at opacity 50 and
    // shown.
    this(LayoutMode.PILL, (defaults & 2) != 0 ? 1.0f : baseScale, -16777216, 50, true,
            (defaults & 0x20) != 0, (defaults & 0x40) != 0, (defaults & 0x80) != 0,
            (defaults & 0x100) != 0 ? false : showHz);
  }

  static {
    // Eight ARGB colour ints. The first is opaque black and the second (-1) is opaque white.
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
   * A set bit keeps that field from style, and a clear bit takes the argument. Bits follow
   * constructor order, 1 for layout up to 256 for showHz. So flags 0x1FF returns an equal copy,
   * and 0 uses every argument.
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
    // A hidden background, or opacity below 40, always gives false. The weights sum to 1, so white
    // (255,255,255) scores 1.0. Mid grey 128 scores about 0.50, which is not above 0.6.
    if (this.showBackground && this.opacity >= 40) {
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
    // Uses the same nine fields as equals, so equal styles hash equal. layout must be non-null
    // here.
    int result = this.layout.hashCode() * 31;
    result = (Float.hashCode(this.scale) + result) * 31;
    result = Helpers.hashStep(this.bgColor, result, 31);
    result = Helpers.hashStep(this.opacity, result, 31);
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
    // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
    // Float.hashCode.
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


}
