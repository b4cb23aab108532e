/*
 * Fills a dialog's content layout with a report's tag editor: a title and caption, three choice
 * sections for graphics, in-game FPS setting and cooler, then a free-text note and a save button.
 * combine receives the LinearLayout to fill and the Dialog it sits in, and hands the dialog to the
 * submit action. The activity's palette must already be set, because every styling step reads it;
 * a missing palette raises a not-initialized error naming "pal".
 */
package app.core;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.ReportActivity;

public final class TagsSectionBuilder implements Combiner {

    public final CompareDialog ui;

    public final ReportActivity activity;

    /**
     * These three holders go to the section readers and writers and also to the save action, so
     * all of them work on the same objects.
     */
    public final RegexHolder graphics;

    public final RegexHolder fpsSetting;

    public final RegexHolder cooler;

    public final SessionTags tags;

    public final SessionReport source;

    public TagsSectionBuilder(CompareDialog ui, ReportActivity activity, RegexHolder exportOptions, RegexHolder exportOptions2, RegexHolder exportOptions3, SessionTags sessionTags, SessionReport sessionReport) {
        this.ui = ui;
        this.activity = activity;
        this.graphics = exportOptions;
        this.fpsSetting = exportOptions2;
        this.cooler = exportOptions3;
        this.tags = sessionTags;
        this.source = sessionReport;
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Dialog dialog = (Dialog) obj2;
        linearLayout.addView(CompareDialog.makeText(this.ui, "Tags", 0, 18.0f, 2));
        Palette captionPalette = activity.palette;
        if (captionPalette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        TextView caption = CompareDialog.makeText(ui, "They show on the report, the result card and the CSV.", captionPalette.mutedColor, 13.0f, 8);
        // Padding goes through the activity's dp conversion, with 2 above and 4 below, to separate
        // the caption from the title and the first section.
        caption.setPadding(0, activity.dp(2), 0, activity.dp(4));
        linearLayout.addView(caption);
        // Each section reads and writes through the same RegexHolder with the same kind byte, so
        // the value shown and the value saved stay paired.
        ReportActivity.addTagSection(linearLayout, ui, activity, "Graphics", TagStore.graphicsOptions, new ReportValueSupplier(graphics, (byte) 0), new SettingWriter(graphics, (byte) 0));
        ReportActivity.addTagSection(linearLayout, ui, activity, "FPS setting in the game", TagStore.fpsOptions, new ReportValueSupplier(fpsSetting, (byte) 1), new SettingWriter(fpsSetting, (byte) 1));
        // Unlike the first two sections, the cooler choices are a fixed two-item list built right
        // here.
        ReportActivity.addTagSection(linearLayout, ui, activity, "Cooler", CollectionUtilsKt.listOf(new String[]{"Cooler on", "No cooler"}), new ReportValueSupplier(cooler, (byte) 2), new SettingWriter(cooler, (byte) 2));
        View noteHeader = CompareDialog.makeHeader(ui, "Note", null, 6);
        // Only the top padding is replaced, with 12dp; the header keeps the rest of the padding
        // that makeHeader gave it.
        noteHeader.setPadding(noteHeader.getPaddingLeft(), activity.dp(12), noteHeader.getPaddingRight(), noteHeader.getPaddingBottom());
        linearLayout.addView(noteHeader);
        EditText editText2 = new EditText(linearLayout.getContext());
        String str;
        // A missing note starts the field empty.
        if ((str = tags.note) == null) {
            str = "";
        }
        editText2.setText(str);
        editText2.setHint("Ranked, 5-stack, aircon on");
        Palette palette = activity.palette;
        // The palette is re-read before each use. If any read finds it null, control falls to the
        // not-initialized error at the end, and the field is never added.
        if (palette != null) {
            editText2.setTextColor(palette.textColor);
            Palette palette2 = activity.palette;
            if (palette2 != null) {
                editText2.setHintTextColor(palette2.mutedColor);
                editText2.setTextSize(14.0f);

                Palette palette3 = activity.palette;
                if (palette3 != null) {
                    editText2.setBackground(CompareDialog.makeRoundedBackground(ui, palette3.surfaceColor, 12, null, 12));
                    editText2.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10));
                    editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    // Input is capped at 80 characters, and the length filter cuts longer typed or
                    // pasted text.
                    editText2.setFilters((InputFilter[]) new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(80)});
                    linearLayout.addView(editText2);
                    // The save action receives the note field itself and the dialog, along with
                    // the report and the three holders.
                    TextView makePrimaryButton = ui.makePrimaryButton("Save tags", true, new ReportSubmitAction(activity, source, graphics, fpsSetting, cooler, editText2, dialog));
                    // The button spans the full width, with a 14dp gap above it.
                    LinearLayout.LayoutParams linearLayout4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout4.topMargin = activity.dp(14);
                    linearLayout.addView(makePrimaryButton, linearLayout4);
                    return UnitValue.INSTANCE;
                }
            }
        }
        PhoneChecks.throwNotInitialized("pal");
        throw null;
    }
}
