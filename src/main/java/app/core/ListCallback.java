/*
 * Combiner that forwards a list of samples and a Boolean flag to SampleCollector.addSamples,
 * stamped with System.currentTimeMillis. Both classId branches do the same forwarding.
 */
package app.core;

import com.bravara.fpsmeter.OverlayService;

import java.util.List;

public final class ListCallback implements Combiner {
    public final /* synthetic */ byte $r8$classId;
    public final /* synthetic */ SampleCollector f$0;

    public /* synthetic */ ListCallback(SampleCollector sampleCollector, byte classId) {
        this.$r8$classId = classId;
        this.f$0 = sampleCollector;
    }

    @Override // app.core.Combiner
    public final Object combine(Object samples, Object flag) {
        List list;
        byte classId = this.$r8$classId;
        SampleCollector sampleCollector = this.f$0;
        switch (classId) {
            case 0:
                boolean running = OverlayService.running;
                list = (List) samples;
                // samples must be a non-null List and flag a Boolean. A null list throws here, and
                // a wrong type fails the cast.
                list.getClass();
                sampleCollector.addSamples(list, ((Boolean) flag).booleanValue(), System.currentTimeMillis());
                return UnitValue.INSTANCE;
            default:
                list = (List) samples;
                list.getClass();
                sampleCollector.addSamples(list, ((Boolean) flag).booleanValue(), System.currentTimeMillis());
                return UnitValue.INSTANCE;
        }
    }
}
