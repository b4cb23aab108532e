package app.core;

/**
 * The app's colours for the dark and the light look. There are exactly two instances, DARK and
 * LIGHT, and screens compare palettes by reference to see whether the look changed. Callers read
 * the same colour under several names, so each group below sets all its names to one value.
 */
public final class Palette {
    public static final Palette DARK = new Palette(true);
    public static final Palette LIGHT = new Palette(false);
    /** The look used before anything is saved. */
    public static final Palette DEFAULT = DARK;

    public final boolean isDark;
    public final boolean dark;
    /**
     * The light-mode setting that switches away from this palette: true on the dark palette, false
     * on the light one. The theme toggles store it with DeviceDiagnostics.setLightMode.
     */
    public final boolean light;
    public final boolean lightMode;
    /** Panels have no outline in the dark look, as cards (CompareDialog.makeCardLayout). */
    public final boolean borderless;

    // primary text
    public final int textPrimary;
    public final int textColor;
    public final int primaryText;
    public final int textBody;
    public final int bodyText;
    public final int inkColor;
    public final int e;
    public final int valueColor;
    public final int headerColor;
    /** The game run screen shows a game's name in secondary, and its other cells and hints in primary (muted). */
    public final int secondary;

    // secondary text
    public final int textSecondary;
    public final int secondaryText;
    public final int secondaryColor;
    public final int secondaryTextColor;
    public final int mutedText;
    public final int mutedColor;
    public final int textMuted;
    public final int muted;
    public final int subtle;
    public final int subtext;
    public final int hint;
    public final int hintText;
    public final int labelColor;
    public final int label;
    public final int f;
    public final int neutralColor;
    public final int primary;

    // accent
    public final int accent;
    public final int accentColor;
    public final int highlight;
    public final int tint;
    public final int meterFill;
    public final int onColor;
    public final int chartLine;
    public final int lineColor;
    public final int barColor;
    public final int markerColor;
    public final int i;

    // success
    public final int successColor;
    public final int strongColor;
    public final int iconColor;

    // second series
    public final int blue;
    public final int secondaryAccent;

    // third series
    public final int tertiaryAccent;

    // window background
    public final int background;

    // cards and panels
    public final int card;
    public final int cardColor;
    public final int surface;
    public final int surfaceColor;
    public final int panelColor;
    public final int markerCenterColor;
    public final int inputColor;

    // outlines and dividers
    public final int outline;
    public final int border;
    public final int borderColor;
    public final int divider;
    public final int strokeColor;

    // chart grid
    public final int grid;
    public final int gridColor;

    // meter tracks
    public final int track;
    public final int trackColor;
    public final int meterTrack;

    // alerts
    public final int alert;
    public final int red;
    public final int missColor;
    public final int spikeColor;
    public final int weakColor;

    // warnings
    public final int warning;
    public final int mediumColor;

    private Palette(boolean dark) {
        this.isDark = dark;
        this.dark = dark;
        this.light = dark;
        this.lightMode = dark;
        this.borderless = dark;
        this.textPrimary = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.textColor = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.primaryText = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.textBody = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.bodyText = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.inkColor = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.e = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.valueColor = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.headerColor = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.secondary = dark ? 0xFFF2F4F7 : 0xFF14171C;
        this.textSecondary = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.secondaryText = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.secondaryColor = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.secondaryTextColor = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.mutedText = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.mutedColor = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.textMuted = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.muted = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.subtle = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.subtext = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.hint = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.hintText = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.labelColor = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.label = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.f = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.neutralColor = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.primary = dark ? 0xFF9AA3AE : 0xFF5F6B7A;
        this.accent = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.accentColor = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.highlight = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.tint = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.meterFill = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.onColor = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.chartLine = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.lineColor = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.barColor = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.markerColor = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.i = dark ? 0xFF3DDC97 : 0xFF0F8A6A;
        this.successColor = dark ? 0xFF4ADE80 : 0xFF1E8E3E;
        this.strongColor = dark ? 0xFF4ADE80 : 0xFF1E8E3E;
        this.iconColor = dark ? 0xFF4ADE80 : 0xFF1E8E3E;
        this.blue = dark ? 0xFF60A5FA : 0xFF1A73E8;
        this.secondaryAccent = dark ? 0xFF60A5FA : 0xFF1A73E8;
        this.tertiaryAccent = dark ? 0xFFC084FC : 0xFF8E44C9;
        this.background = dark ? 0xFF0E1116 : 0xFFF4F6F9;
        this.card = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.cardColor = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.surface = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.surfaceColor = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.panelColor = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.markerCenterColor = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.inputColor = dark ? 0xFF1B1F25 : 0xFFFFFFFF;
        this.outline = dark ? 0xFF2C323A : 0xFFD9DEE5;
        this.border = dark ? 0xFF2C323A : 0xFFD9DEE5;
        this.borderColor = dark ? 0xFF2C323A : 0xFFD9DEE5;
        this.divider = dark ? 0xFF2C323A : 0xFFD9DEE5;
        this.strokeColor = dark ? 0xFF2C323A : 0xFFD9DEE5;
        this.grid = dark ? 0xFF262B33 : 0xFFE3E7EC;
        this.gridColor = dark ? 0xFF262B33 : 0xFFE3E7EC;
        this.track = dark ? 0xFF2A3038 : 0xFFE6E9EE;
        this.trackColor = dark ? 0xFF2A3038 : 0xFFE6E9EE;
        this.meterTrack = dark ? 0xFF2A3038 : 0xFFE6E9EE;
        this.alert = dark ? 0xFFFF6B6B : 0xFFD93025;
        this.red = dark ? 0xFFFF6B6B : 0xFFD93025;
        this.missColor = dark ? 0xFFFF6B6B : 0xFFD93025;
        this.spikeColor = dark ? 0xFFFF6B6B : 0xFFD93025;
        this.weakColor = dark ? 0xFFFF6B6B : 0xFFD93025;
        this.warning = dark ? 0xFFF0B44C : 0xFF8A5A00;
        this.mediumColor = dark ? 0xFFF0B44C : 0xFF8A5A00;
    }

    public boolean isDark() {
        return isDark;
    }

    public int getTextPrimary() {
        return textPrimary;
    }

    public int getTextSecondary() {
        return textSecondary;
    }

    public int getHighlightColor() {
        return highlight;
    }

    /** The storage bar in the phone info card. */
    public int getStorageBarColor() {
        return blue;
    }

    /** The clock-speed bars in the phone info card. */
    public int getClockBarColor() {
        return accent;
    }
}
