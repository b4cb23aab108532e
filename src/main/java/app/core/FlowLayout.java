/*
 * Measures its children, then places them in rows that wrap, with a fixed spacing gap between
 * neighbors and between rows. onMeasure and onLayout apply the same wrap test, so the measured
 * height covers the rows that layout later places, as long as the width matches.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// Places children left to right and wraps to a new row when the next child no longer fits.
public final class FlowLayout extends ViewGroup {
    /**
     * The gap in pixels, used both after each child in a row and between rows.
     */
    public final int spacing;

    public FlowLayout(Context context, int spacing) {
        super(context);
        this.spacing = spacing;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentWidth = (right - left) - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();
        int xPos = 0;
        int yPos = 0;
        int rowHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            int space = spacing;
            // The xPos > 0 test makes a child wider than the content area start its own row
            // instead of leaving an empty row above it. Example: contentWidth 100, spacing 10,
            // three children 40 wide: the second goes at x 50, xPos becomes 100, and the third
            // (100 + 40 > 100) wraps to x 0.
            if (xPos > 0 && xPos + child.getMeasuredWidth() > contentWidth) {
                xPos = 0;
                yPos += rowHeight + space;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + xPos, getPaddingTop() + yPos,
                    getPaddingLeft() + xPos + child.getMeasuredWidth(), getPaddingTop() + yPos + child.getMeasuredHeight());
            // xPos carries a trailing gap, so the wrap test counts the gap after the previous
            // child but not after the new one.
            xPos += child.getMeasuredWidth() + space;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();
        int totalHeight = 0;
        int rowHeight = 0;
        int rowWidth = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Children are measured against the full spec width, not the padded width, with height
            // spec 0, which is UNSPECIFIED.
            measureChild(child, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), 0);
            int space = spacing;
            if (rowWidth > 0 && rowWidth + child.getMeasuredWidth() > availableWidth) {
                totalHeight += rowHeight + space;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += child.getMeasuredWidth() + space;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The last row's height is added here because rows are summed only when one wraps. With no
        // children, only the padding is left.
        int totalContentHeight = totalHeight + rowHeight;
        int parentHeight = totalContentHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the spec size, whatever the spec mode.
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
