package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the touch grid (kind 0) and the multi-touch test (kind 1). Each is saved in prefs
 * "tests", where PhoneChecks.loadTestResults reads them back for the screen check.
 */
public final class GridListener {
    public final ScreenTestActivity activity;
    public final byte kind;

    public GridListener(ScreenTestActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Saves the grid, with its missed boxes as "col,row;col,row", and shows the result card at the
     * bottom. Back then moves on, like the card's Next button.
     */
    public final void onGridFinished(Grid grid) {
        activity.getSharedPreferences("tests", Context.MODE_PRIVATE).edit()
                .putInt("gridCols", grid.cols).putInt("gridRows", grid.rows)
                .putInt("gridW", grid.screenW).putInt("gridH", grid.screenH)
                .putString("gridMissed", formatCells(grid.missed))
                .putLong("gridAt", grid.at).apply();
        View card = activity.createCard(new ResultRenderer(activity, grid.missed.size(), grid, (byte) 0));
        activity.frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        activity.backHandler = new ButtonAction(activity, (byte) 7);
    }

    /** Saves the most fingers seen and whether the four-finger hold was kept, then moves on. */
    public final void onResult(MultiTouchTest result) {
        activity.getSharedPreferences("tests", Context.MODE_PRIVATE).edit()
                .putInt("multiFingers", result.maxFingers).putBoolean("multiClaw", result.clawHeld)
                .putLong("multiAt", result.at).apply();
        activity.advance();
    }

    public static String formatCells(List cells) {
        StringBuilder sb = new StringBuilder();
        for (Object cell : cells) {
            Pair pair = (Pair) cell;
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(pair.first).append(',').append(pair.second);
        }
        return sb.toString();
    }

    /** The inverse of formatCells; parts that are not two numbers are skipped. */
    public static List parseCells(String text) {
        ArrayList cells = new ArrayList();
        if (text == null) {
            return cells;
        }
        for (String part : text.split(";")) {
            String[] xy = part.split(",");
            if (xy.length == 2) {
                try {
                    cells.add(new Pair(Integer.valueOf(xy[0].trim()), Integer.valueOf(xy[1].trim())));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return cells;
    }
}
