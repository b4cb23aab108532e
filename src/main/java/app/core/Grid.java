/*
 * Records a cols-by-rows grid with screen width and height, a list of missed cells and a long
 * value at. Cell counts are derived from the dimensions and the list size, and equality and
 * hashing cover all six fields.
 */
package app.core;

import java.util.List;

public final class Grid {
    public final int cols;
    public final int rows;
    /** Cells that were missed. */
    public final List missed;
    public final long at;
    /** Screen size. */
    public final int screenW;
    public final int screenH;

    public Grid(int cols, int rows, int screenW, int screenH, List missed, long at) {
        this.cols = cols;
        this.rows = rows;
        this.screenW = screenW;
        this.screenH = screenH;
        this.missed = missed;
        this.at = at;
    }

    /**
     * Counts cells not listed as missed: for a 4 by 6 grid with 3 missed entries, 24 - 3 = 21;
     * duplicate entries are each subtracted, and more entries than cells gives a negative count.
     */
    public final int emptyCount() {
        return cellCount() - missed.size();
    }

    /**
     * The int product can overflow for very large dimensions.
     */
    public final int cellCount() {
        return this.cols * this.rows;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Grid)) {
            return false;
        }
        Grid other = (Grid) obj;
        // missed is compared with List.equals, so both lists need the same elements in the same
        // order.
        if (this.cols != other.cols || this.rows != other.rows || this.screenW != other.screenW || this.screenH != other.screenH || !missed.equals(other.missed) || this.at != other.at) {
            return false;
        }
        return true;
    }

    /**
     * Seeds with cols times 31 and chains the remaining fields in the order equals checks them,
     * adding at last without a final multiply.
     */
    public final int hashCode() {
        int h = Integer.hashCode(this.cols) * 31;
        int h1 = Helpers.hashMix(this.rows, h, 31);
        int h2 = Helpers.hashMix(this.screenW, h1, 31);
        int h3 = Helpers.hashMix(this.screenH, h2, 31);
        int h4 = (missed.hashCode() + h3) * 31;
        return Long.hashCode(this.at) + h4;
    }

    public final String toString() {
        return "Grid(cols=" + this.cols + ", rows=" + this.rows + ", screenW=" + this.screenW + ", screenH=" + this.screenH + ", missed=" + missed + ", at=" + this.at + ")";
    }
}
