package app.core;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.ArrayList;
import java.util.List;

public final class ClaimCheckClickListener implements View.OnClickListener {
    public final EditText ramInput;

    public final CheckStepActivity activity;
    public ClaimCheckClickListener(final DeviceFacts deviceFacts, final CheckStepActivity activity, final EditText ramInput, final EditText storageInput, final EditText refreshInput, final EditText cameraInput) {
        this.phoneSpecs = deviceFacts;
        this.activity = activity;
        this.ramInput = ramInput;
        this.storageInput = storageInput;
        this.refreshInput = refreshInput;
        this.cameraInput = cameraInput;
    }
    public final DeviceFacts phoneSpecs;


    public final EditText storageInput;

    public final EditText refreshInput;
    public final EditText cameraInput;
    @Override
    public void onClick(View v) {
        Result result;

        final Integer ram = NumberParser.parseIntOrNull(this.ramInput.getText().toString());
        final Integer storage = NumberParser.parseIntOrNull(this.storageInput.getText().toString());
        final Integer refresh = NumberParser.parseIntOrNull(refreshInput.getText().toString());
        final Integer cams = NumberParser.parseIntOrNull(cameraInput.getText().toString());
        final ClaimSpec claim = new ClaimSpec(ram, storage, refresh, cams);
        // ClaimSpec equality against an all-null spec detects that no field parsed to a number.
        if (claim.equals(new ClaimSpec(null, null, null, null))) {
            // nothing typed: leave the item untouched instead of forcing a verdict
            result = new Result();
        } else {
            // claims the phone contradicts
            final List<String> problems = new ArrayList<String>();
            // claims that can't be verified on this phone
            final List<String> warnings = new ArrayList<String>();
            // confirmed
            final List<String> found = new ArrayList<String>();
            if (ram != null) {
                final int want = ram;
                final int have = this.phoneSpecs.ramGb;
                // RAM passes when the claim is at most the measured value. The confirmation shows
                // the measured amount, so claiming 6 on an 8 GB phone records 8 GB RAM.
                if (want > have) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("RAM: says ").append(want).append(" GB, has ").append(have).append(" GB");
                    problems.add(sb.toString());
                } else {
                    found.add(have + " GB RAM");
                }
            }

            if (storage != null) {
                final int want = storage;
                final DeviceFacts dev = this.phoneSpecs;
                // Storage that could not be read can't contradict a claim, so it only adds a
                // warning.
                if (dev.storageGb == null) {
                    warnings.add("storage: couldn't read it");
                } else {
                    final int have = dev.storageGb;
                    if (want > have) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("storage: says ").append(ReportKeysKt.formatStorage(want))
                                .append(", has ").append(ReportKeysKt.formatStorage(have));
                        problems.add(sb.toString());
                    } else {
                        found.add(ReportKeysKt.formatStorage(have));
                    }
                }
            }

            if (refresh != null) {
                final int want = refresh;
                final DeviceFacts dev = this.phoneSpecs;
                if (dev.maxHz == null) {
                    warnings.add("refresh rate: not shown");
                } else {
                    final int have = dev.maxHz;
                    // Two hertz of slack absorbs reported rates slightly under the nominal one.
                    // With maxHz 118, a claim of 120 passes (120 > 120 is false) but 121 is a
                    // problem.
                    if (want > have + 2) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("screen: says ").append(want).append(" Hz, goes up to ").append(have).append(" Hz");
                        problems.add(sb.toString());
                    } else {
                        found.add(have + " Hz");
                    }
                }
            }

            if (cams != null) {
                final int want = cams;
                final int have = this.phoneSpecs.backCams;
                // Camera shortfalls never become problems, only warnings, because apps may see
                // fewer lenses than the phone has. A confirmation records the claimed count, not
                // the measured one.
                if (want <= have) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(want).append(" back cameras");
                    found.add(sb.toString());
                } else if (have <= 1) {
                    warnings.add("back cameras: this phone shows apps only its main one, so count the lenses in the camera test");
                } else {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("back cameras: says ").append(want).append(", apps see ").append(have);
                    sb.append(" (small depth and macro lenses are often hidden: count them in the camera test)");
                    warnings.add(sb.toString());
                }
            }

            // Any problem outranks all warnings and confirmations, and the problem text leaves out
            // confirmed items.
            if (!problems.isEmpty()) {
                String text = ListUtils.joinToString(problems, "; ", null, 62);
                text = "Doesn't match: " + text;
                final StatusLevel status = StatusLevel.PROBLEM;
                result = new Result(status, text);
            } else if (!warnings.isEmpty()) {
                String text;
                // When there are both confirmations and warnings, the confirmed part comes first.
                // For example, 8 GB RAM confirmed plus unreadable storage gives text that starts
                // with Matches 8 GB RAM. and then the Check part.
                if (!found.isEmpty()) {
                    final String confirmed = ListUtils.joinToString(found, ", ", null, 62);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Matches ").append(confirmed).append(". ");
                    text = sb.toString();
                } else {
                    text = "";
                }

                text = Helpers.concatThree(text, "Check ", ListUtils.joinToString(warnings, "; ", null, 62));
                final StatusLevel status = StatusLevel.WARN;
                result = new Result(status, text);
            } else {
                String text = ListUtils.joinToString(found, " \u00b7 ", null, 62);
                text = "Matches: " + text;
                final StatusLevel status = StatusLevel.OK;
                result = new Result(status, text);
            }
        }

        Result untouched = result;
        CheckStepActivity plan = this.activity;
        StatusLevel state = untouched.state;
        if (state == StatusLevel.TODO) {
            Toast.makeText(plan, "Type at least one number", Toast.LENGTH_SHORT).show();
        } else {
            // The list keeps nulls for blank fields, so each value holds its fixed position (ram,
            // storage, refresh, cams) before the values are joined with commas.
            String claimText = ListUtils.joinToString(CollectionUtilsKt.listOf(new Integer[] {ram, storage, refresh, cams}), ",", new TypedFormatter((byte) 7), 30);

            plan.getSharedPreferences("phonecheck", Context.MODE_PRIVATE).edit().putString("claim", claimText).apply();
            plan.saveResult(state, untouched.value);
        }
    }
}
