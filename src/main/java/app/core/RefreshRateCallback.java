/*
 * Measures the display's actual refresh rate. The callback re-posts itself on each Choreographer
 * frame, records frame timestamps after a 0.6 s warm-up, and evaluates once 3.6 s have passed
 * since startNanos. The rate is one second divided by the median positive gap between recorded
 * timestamps. That rate is compared with the screen's stated maximum to set the activity's verdict
 * actions, status text, note and labels. The shared Flag stops the loop, and the callback is not
 * re-posted after evaluation.
 */
package app.core;

import android.view.Choreographer;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RefreshRateCallback implements Choreographer.FrameCallback {

    public final Flag stopped;

    public final long startNanos;

    public final ArrayList frameTimes;

    public final CheckStepActivity activity;

    public final Integer maxRefreshRate;

    public RefreshRateCallback(Flag flag, long j, ArrayList arrayList, CheckStepActivity checkStepActivity, Integer num) {
        this.stopped = flag;
        this.startNanos = j;
        this.frameTimes = arrayList;
        this.activity = checkStepActivity;
        this.maxRefreshRate = num;
    }

    @Override
    public final void doFrame(long j) {
        if (!this.stopped.value) {
            // Elapsed seconds since the start; for example, a frame at startNanos + 1.2e9 ns gives
            // 1.2.
            double d = (j - this.startNanos) / 1.0E9d;
            ArrayList arrayList = this.frameTimes;
            // Frames in the first 0.6 s are skipped, which leaves a window of about 3 s of
            // timestamps.
            if (d > 0.6d) {
                arrayList.add(Long.valueOf(j));
            }
            if (d >= 3.6d) {
                Double rate = null;
                // Fewer than 20 samples leave rate null, and the status text then asks the user to
                // try again.
                if (arrayList.size() >= 20) {
                    // Gaps between consecutive frame timestamps
                    Iterator iterator = arrayList.iterator();
                    Iterable intervals;
                    if (!iterator.hasNext()) {
                        intervals = EmptyList.INSTANCE;
                    } else {
                        ArrayList differences = new ArrayList();
                        Object previous = iterator.next();
                        while (iterator.hasNext()) {
                            Object current = iterator.next();
                            differences.add(Long.valueOf(((Number) current).longValue() - ((Number) previous).longValue()));
                            previous = current;
                        }
                        intervals = differences;
                    }
                    // Zero or negative gaps are dropped before the median is taken.
                    ArrayList positive = new ArrayList();
                    for (Object interval : intervals) {
                        if (((Number) interval).longValue() > 0L) {
                            positive.add(interval);
                        }
                    }
                    // Median frame interval
                    List sortedIntervals = ListUtils.sorted(positive);
                    // Takes the upper median at index size/2. For example, gaps of 8.3e6, 8.4e6
                    // and 16.7e6 ns pick 8.4e6, which gives about 119 Hz.
                    rate = Double.valueOf(1.0E9d / ((Number) sortedIntervals.get(sortedIntervals.size() / 2)).doubleValue());
                }
                CheckStepActivity checkStepActivity = this.activity;
                if (rate != null) {
                    List checks = ReportKeysKt.checks;
                    double rateValue = rate.doubleValue();
                    // Math.rint rounds halves to even for the shown Hz, so 59.5 shows 60 and 60.5
                    // also shows 60.
                    int rounded = (int) Math.rint(rateValue);
                    Result result = new Result(StatusLevel.INFO, "Measured " + rounded + " Hz");
                    Integer num = this.maxRefreshRate;
                    // With a known positive maximum, a rate of at least 90% of it is OK and
                    // anything lower is WARN; a maximum of 120 needs 108 Hz. Without a maximum the
                    // result stays INFO.
                    if (num != null && num.intValue() > 0) {
                        result = rateValue >= ((double) num.intValue()) * 0.9d ? new Result(StatusLevel.OK, "Measured " + rounded + " Hz · the screen offers up to " + num + " Hz") : new Result(StatusLevel.WARN, "Measured " + rounded + " Hz, but the screen says up to " + num + " Hz");
                    }
                    checkStepActivity.yesAction = new VerdictLabelProvider(result, (byte) 2);
                    checkStepActivity.noAction = new VerdictLabelProvider(result, (byte) 3);
                    String text = result.value;
                    StatusLevel state = result.state;
                    // Any state other than OK or INFO leaves the step open, with advice and custom
                    // answer labels so the user decides. OK and INFO finish the step with the
                    // message.
                    if (state != StatusLevel.OK && state != StatusLevel.INFO) {
                        TextView statusText = checkStepActivity.statusText;
                        if (statusText != null) {
                            statusText.setText(text);
                        }
                        checkStepActivity.addNote("Set the screen to its highest refresh rate in Settings \u2192 Display, turn off battery saver, then measure again. Still low means the screen isn't what it says.");
                        checkStepActivity.setLabels("Lower than it says", "Fine");
                        return;
                    }
                    if (text == null) {
                        text = "";
                    }
                    checkStepActivity.finishWith(text, text);
                    return;
                }
                TextView statusText = checkStepActivity.statusText;
                if (statusText != null) {
                    statusText.setText("Couldn't count the frames. Try again.");
                }
                return;
            }
            // Re-posting is needed before the 3.6 s mark because a posted frame callback runs only
            // once.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
