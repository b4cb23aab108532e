package app.core;

/**
 * The CSV export's cell writer (UpdateManager.buildCsv): kind 12 for header cells, 13 for row
 * cells, both the same. A cell holding a comma, a quote or a line break is quoted, with its
 * quotes doubled.
 */
public final class MergedLambda implements Transformer {
    public final byte kind;

    public MergedLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object cell) {
        String text = String.valueOf(cell);
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }
}
