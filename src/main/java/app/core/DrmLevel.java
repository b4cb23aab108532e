package app.core;

import java.util.List;

/**
 * One streaming app on the phone info page: its title, the short logo text on its coloured
 * tile, its package names in launch order, the tile colour and whether it needs Widevine for
 * HD.
 */
public final class DrmLevel {
    public final String title;
    public final String logo;
    public final List packages;
    /** Same list as packages, under the name the launch action reads. */
    public final List packageNames;
    public final int color;
    public final boolean needsWidevine;

    public DrmLevel(String title, String logo, List packages, int color, boolean needsWidevine) {
        this.title = title;
        this.logo = logo;
        this.packages = packages;
        this.packageNames = packages;
        this.color = color;
        this.needsWidevine = needsWidevine;
    }

    /** The logo text drawn on the tile. */
    public final String getName() {
        return logo;
    }

    /** The app's title, beside the tile. */
    public final String getNote() {
        return title;
    }

    public final int getColor() {
        return color;
    }

    public final boolean getNeedsWidevine() {
        return needsWidevine;
    }
}
