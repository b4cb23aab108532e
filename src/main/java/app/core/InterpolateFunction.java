/*
 * Maps a numeric sample to a y coordinate for chart drawing by passing the stored y1, y2, v1 and
 * v2 with the sample to RunChartView.valueToY. The CallableRef base is given DeviceDiagnostics,
 * the name y and a signature string. The kind byte is stored, but every constructor and apply2
 * branch behaves the same.
 */
package app.core;

public final class InterpolateFunction extends CallableRef implements Transformer {
    public final byte kind;
    public final float y1;
    public final float y2;
    public final double v1;
    public final double v2;

    public InterpolateFunction(float y1, float y2, double v1, double v2, byte kind) {
        super(DeviceDiagnostics.class, "y", "onDraw$y(FFDDD)F");
        this.kind = kind;
        switch (kind) {
            case 1:
                this.y1 = y1;
                this.y2 = y2;
                this.v1 = v1;
                this.v2 = v2;
                return;
            case 2:
                this.y1 = y1;
                this.y2 = y2;
                this.v1 = v1;
                this.v2 = v2;
                return;
            default:
                this.y1 = y1;
                this.y2 = y2;
                this.v1 = v1;
                this.v2 = v2;
                return;
        }
    }

    @Override // app.core.Transformer
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                // Any Number is accepted and widened to double before the call; a non-Number
                // argument throws ClassCastException.
                double sample = ((Number) obj).doubleValue();
                double t = this.v1;
                double dMin = this.v2;
                return RunChartView.valueToY(this.y1, this.y2, t, dMin, sample);
            case 1:
                double sample2 = ((Number) obj).doubleValue();
                double t2 = this.v1;
                double dMin2 = this.v2;
                return RunChartView.valueToY(this.y1, this.y2, t2, dMin2, sample2);
            default:
                double sample3 = ((Number) obj).doubleValue();
                double t3 = this.v1;
                double dMin3 = this.v2;
                return RunChartView.valueToY(this.y1, this.y2, t3, dMin3, sample3);
        }
    }
}
