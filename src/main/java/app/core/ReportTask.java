/*
 * Runs one tag-chip toggle. It reads the current value from source, passes null to the callback
 * when that value equals expected and expected otherwise, and then rebuilds the chips in target
 * from items.
 */
package app.core;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.List;

public final class ReportTask implements Action {
    public final Transformer callback;
    public final Action source;
    public final String expected;
    public final FlowLayout target;
    public final List items;
    public final ThemedViews ui;

    public ReportTask(Transformer callback, Action source, String expected, FlowLayout target, List items, ThemedViews ui) {
        this.callback = callback;
        this.source = source;
        this.expected = expected;
        this.target = target;
        this.items = items;
        this.ui = ui;
    }

    @Override
    public final Object invoke() {
        Object value = this.source.invoke();
        // If source returns "fast" and expected is "fast", the callback receives null; if source
        // returns anything else, it receives "fast".
        String selected = PhoneChecks.objectsEqual(value, this.expected) ? null : this.expected;
        this.callback.apply2(selected);
        ReportActivity.fillTagChips(this.target, this.items, this.ui, this.source, this.callback);
        return UpdateManager.VARIANT_TWO;
    }
}
