package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

public final class ReportTextSupplier implements Action {

    public final byte variant;

    public final String text;

    public ReportTextSupplier(String str, byte b) {
        this.variant = b;
        this.text = str;
    }

    /**
     * Variants 0 and 1 return text unchanged. Variant 2 returns "Calls work", adding " on " plus
     * text when text is non-null. Any other variant encodes text with Charsets.UTF_8.
     */
    @Override
    public final Object invoke() {
        String str = this.text;
        switch (this.variant) {
            case 0:
            case 1:
                return str;
            case 2:
                return "Calls work".concat(str != null ? " on ".concat(str) : "");
            default:
                // text must be non-null on this path, or getBytes throws NullPointerException.
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                return bytes;
        }
    }
}
