/*
 * Text watcher that reacts only after text changes, choosing its action by kind. Kind 0 copies the
 * new text into a ConnectActivity's code field. Any other kind hides the given TextView. The
 * before-change and on-change callbacks do nothing.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.ConnectActivity;

public final class TextWatcherAdapter implements TextWatcher {
    public final byte kind;
    public final KeyEvent.Callback view;

    /**
     * The callback must be a ConnectActivity for kind 0 and a TextView for other kinds, or the
     * cast in afterTextChanged fails.
     */
    public TextWatcherAdapter(android.view.KeyEvent.Callback view, byte kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        byte kind = this.kind;
        android.view.KeyEvent.Callback view = this.view;
        switch (kind) {
            case 0:
                ConnectActivity activity = (ConnectActivity) view;
                String text = editable != null ? editable.toString() : null;
                // A null editable is stored as "", so this path never writes null into code.
                if (text == null) {
                    text = "";
                }
                activity.code = text;
                break;
            default:
                ((TextView) view).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        byte kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        byte kind = this.kind;
    }
}
