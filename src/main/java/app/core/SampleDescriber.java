/*
 * Produces one of two summary strings from a sample list. Kind 0 reports how many samples there
 * are as passing mics, for example 3 samples give "3 mics record and play back clearly". Any other
 * kind lists the samples, joined with commas, after an "Almost silent" prefix.
 */
package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.ArrayList;

public final class SampleDescriber implements Action {
    public final ArrayList samples;
    public final byte kind;

    public SampleDescriber(ArrayList samples, byte kind) {
        this.kind = kind;
        this.samples = samples;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Helpers.concatIntString(samples.size(), " mics record and play back clearly");
            default:
                return "Almost silent: ".concat(ListUtils.joinToString(samples, ", ", null, 62));
        }
    }
}
