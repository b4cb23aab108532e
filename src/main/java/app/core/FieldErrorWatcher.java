/*
 * Text watcher tied to one input field and its error label: after any edit it hides the label and,
 * when the field's background is a GradientDrawable, redraws the border in the palette's border
 * colour at a width of toPx(1). It does nothing before or during a change.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// Hides a field's inline error and restores its normal border once the user edits it.
public final class FieldErrorWatcher implements TextWatcher {
    public final Palette borderColor;
    /**
     * Used only to turn the stroke width of 1 into pixels through toPx.
     */
    public final ThemedViews density;
    public final EditText inputField;
    public final TextView errorView;

    public FieldErrorWatcher(TextView errorLabel, EditText field, ThemedViews density, Palette palette) {
        this.errorView = errorLabel;
        this.inputField = field;
        this.density = density;
        this.borderColor = palette;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs after every change, so the error disappears as soon as any edit lands, even when
        // the new text is still invalid.
        this.errorView.setVisibility(View.GONE);
        Drawable background = this.inputField.getBackground();
        // Any other kind of background keeps its current border; only the label is hidden.
        GradientDrawable drawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (drawable != null) {
            Integer num = 1;
            drawable.setStroke(this.density.toPx(num), this.borderColor.border);
        }
    }

    /**
     * Only afterTextChanged acts; this callback and onTextChanged do nothing.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
