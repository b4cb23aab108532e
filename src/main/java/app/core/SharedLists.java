/*
 * Turns touch points into a phrase naming where on the screen they fall, and turns counts into
 * singular or plural phrases. describeScreenPosition puts each point into a 3 by 3 grid of thirds
 * and keeps the distinct rows and columns. It picks a phrase from how many rows and columns there
 * are and whether the points hug the screen's corners. COLORS is a fixed list for callers to pick
 * from.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of named colours ({@link Pair}s of name and ARGB value) and helpers that turn touch
 * positions and counts into sentences.
 */
public abstract class SharedLists
{
  public static final String describeScreenPosition(final List points, final int width,
      final int height) {
    if (points.isEmpty()) {
      return "";
    } else {
      // Row of each point: 0 = top third, 1 = middle third, 2 = bottom third
      final ArrayList rows = new ArrayList(Iterables.collectionSizeOrDefault(points, 10));
      for (final Object point : points) {
        final double y = ((Number) ((Pair) point).second).intValue();
        int row = 2;
        // With height 900, y 299 is row 0, y 300 is row 1 and y 600 is row 2, since the bottom
        // third starts at 2 * height / 3.
        if (y < height / 3.0) {
          row = 0;
        } else if (!(y >= (height << 1) / 3.0)) {
          row = 1;
        }
        rows.add(Integer.valueOf(row));
      }
      final List colY = CollectionHelpers.distinct(rows);

      // Column of each point: 0 = left third, 1 = center third, 2 = right third
      final ArrayList columns = new ArrayList(Iterables.collectionSizeOrDefault(points, 10));
      for (final Object point : points) {
        final double x = ((Number) ((Pair) point).first).intValue();
        // Columns use the same thirds: with width 1080, x below 360 is left and x from 720 up is
        // right.
        columns.add(Integer.valueOf(x < width / 3.0 ? 0 : x >= (width << 1) / 3.0 ? 2 : 1));
      }
      final List colX = CollectionHelpers.distinct(columns);

      String result;
      // Points spread over more than one row and more than one column get the generic phrase.
      // Otherwise a varying row or column falls back to index 1, which is middle or center.
      if (colY.size() > 1 && colX.size() > 1) {
        result = "different parts of the screen";
      } else {
        final String vertical = (String) CollectionUtilsKt.listOf(new String[]{"top", "middle", "bottom"})
            .get(colY.size() == 1 ? ((Number) colY.get(0)).intValue() : 1);
        final String horizontal = (String) CollectionUtilsKt.listOf(new String[]{"left", "center", "right"})
            .get(colX.size() == 1 ? ((Number) colX.get(0)).intValue() : 1);

        // True when every point lies next to both a vertical and a horizontal screen edge
        boolean inCorner;
        if (points.isEmpty()) {
          inCorner = true;
        } else {
          inCorner = true;
          for (final Object point : points) {
            final Pair pair = (Pair) point;
            final int x = ((Number) pair.first).intValue();
            final int y = ((Number) pair.second).intValue();
            // A point counts as in a corner only when it lies within 2 pixels of a left or right
            // edge and also of a top or bottom edge, for example (0,0) or (width-1, height-2).
            if (!((x <= 1 || x >= width - 2) && (y <= 1 || y >= height - 2))) {
              inCorner = false;
              break;
            }
          }
        }

        // Example: points (0,0) and (1,1) give "the top-left corner", while (10,10) alone is in
        // the same cell but falls through to "the top left".
        if (colY.size() == 1 && colX.size() == 1 && !PhoneChecks.objectsEqual(vertical, "middle") && !PhoneChecks
            .objectsEqual(horizontal, "center") && inCorner) {
          result = "the " + vertical + '-' + horizontal + " corner";
        } else if (colY.size() == 1 && colX.size() == 1 && PhoneChecks.objectsEqual(vertical, "middle") && PhoneChecks.objectsEqual(horizontal, "center")) {
          result = "the middle of the screen";
        } else if (colY.size() == 1 && colX.size() == 1) {
          // A single cell in the middle row reads as a side, and a single cell in the center
          // column reads as an edge.
          if (!PhoneChecks.objectsEqual(vertical, "middle")) {
            if (PhoneChecks.objectsEqual(horizontal, "center")) {
              result = Helpers.concatThree("the ", vertical, " edge");
            } else {
              result = Helpers.concatFour("the ", vertical, " ", horizontal);
            }
          } else {
            result = Helpers.concatThree("the ", horizontal, " side");
          }
        } else if (colY.size() == 1) {
          // One row with several columns names the row, so a middle row gives "the middle of the
          // screen". Several rows in one column name the column, and the center column gives the
          // same middle phrase.
          result = Helpers.concatThree("the ", vertical, " of the screen");
        } else if (PhoneChecks.objectsEqual(horizontal, "center")) {
          result = "the middle of the screen";
        } else {
          result = Helpers.concatThree("the ", horizontal, " side");
        }
      }

      return result;
    }
  }

  /**
   * Only a count of exactly 1 is singular, so 0 reads as "0 fingers".
   */
  public static final String describeFingers(final int count) { return count == 1 ? "1 finger" : Helpers.concatIntString(count, " fingers"); }

  public static final String describeTouches(final int count) { return count == 1 ? "1 touch" : Helpers.concatIntString(count, " touches"); }

  static {
    // Colour values are signed ARGB ints; with a full alpha byte, every one here is negative.
    COLORS = CollectionUtilsKt.listOf(new Pair[]{new Pair("White", -1), new Pair("Black", -16777216), new Pair("Red", -65536), new Pair("Green", -16711936), new Pair("Blue", -16776961), new Pair("Gray", -8355712)});
  }

  public static final List COLORS;
}
