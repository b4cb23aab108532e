/*
 * Fills a LinearLayout with one screen test's result on the ScreenTestActivity host: tag 0 renders
 * the touch grid outcome from a Grid, and any other tag renders the ghost touch outcome from a
 * Ghost. Each branch adds, in order, a labeled badge, a heading, a note and a row of two buttons
 * through the host's add methods. totalBoxes drives the badge and, for ghost touch, the count
 * shown; results supplies the rest.
 */
package app.core;

import android.widget.LinearLayout;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.List;

public final class ResultRenderer implements Transformer {

    public final byte tag;
    public final ScreenTestActivity activity;
    public final int totalBoxes;
    /**
     * Held as Object and cast per tag, so a Grid paired with a non-zero tag fails with
     * ClassCastException.
     */
    public final Object results;

    public ResultRenderer(ScreenTestActivity host, int total, Object res, byte tag) {
        this.tag = tag;
        this.activity = host;
        this.totalBoxes = total;
        this.results = res;
    }

    // Tag 0 renders the touch grid result, any other tag the ghost touch result
    @Override
    public final Object apply2(Object obj) {
        byte t = this.tag;
        Object res = this.results;
        int total = this.totalBoxes;
        switch ((t)) {
            case 0: {
                Grid g = (Grid) res;
                LinearLayout layout = (LinearLayout) obj;
                ScreenTestActivity host = this.activity;
                int missed = total;
                ThemedViews theme = host.ui;
                // The host's ui must be set before rendering; throw null ends the branch so the
                // code below can use theme.
                if (theme == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                host.addLabeledView(layout, "Touch grid",
                        theme.makeBadge(missed > 0,
                                missed == 0 ? "None missed" : Helpers.concatIntString(missed, " missed")));
                int covered = g.emptyCount();
                int cols = g.cols;
                int rows = g.rows;
                List<?> missedList = g.missed;
                // The big number is g.emptyCount(), shown over g.cellCount().
                host.addHeading(layout, String.valueOf(covered),
                        Helpers.concatStringIntString("of ", g.cellCount(), " boxes"));
                int size = missedList.size();
                String note;
                // The note is chosen from the size of g.missed, not from totalBoxes: none, one, or
                // several; several whose position text begins with "different" get a fixed
                // sentence.
                if (size == 0) {
                    note = "Every box responded, edges and corners included.";
                } else {
                    String where = SharedLists.describeScreenPosition(missedList, cols, rows);
                    if (size == 1) {
                        note = Helpers.concatThree("The missed box is in ", where,
                                ". Drag there again to check it isn't the screen.");
                    } else if (where.startsWith("different")) {
                        note = "The missed boxes are in different parts of the screen. Drag over them again to check it isn't the screen.";
                    } else {
                        note = Helpers.concatThree("The missed boxes are in ", where,
                                ". Drag there again to check it isn't the screen.");
                    }
                }
                host.addNote(layout, note);
                if (missed > 0) {
                    String btn = host.getButtonLabel();
                    ButtonAction back = new ButtonAction(host, (byte) 7);
                    // Takes the position text up to its first space. Example: a text beginning
                    // "corner" makes the hint "Retry the corner"; a text beginning "different"
                    // falls to "Retry missed boxes".
                    String positionWord = StringUtils.substringBefore(
                            SharedLists.describeScreenPosition(missedList, cols, rows), ' ');
                    // Name the area in the retry button when the missed boxes share one
                    String hint;
                    switch (positionWord) {
                        case "edge":
                        case "side":
                        case "corner":
                            hint = "Retry the ".concat(positionWord);
                            break;
                        default:
                            hint = "Retry missed boxes";
                            break;
                    }
                    // With misses, the row pairs the host's button label (ButtonAction 7) with the
                    // retry hint (ActionTask 14 on this grid); with none, it pairs Run again
                    // (ButtonAction 8) with the button label (ButtonAction 9).
                    host.addRow(layout, btn, back, hint,
                            new ActionTask(host, g, (byte) 14));
                } else {
                    host.addRow(layout, "Run again", new ButtonAction(host, (byte) 8),
                            host.getButtonLabel(), new ButtonAction(host, (byte) 9));
                }
                break;
            }
            default: {
                Ghost gh = (Ghost) res;
                LinearLayout layout2 = (LinearLayout) obj;
                ScreenTestActivity host2 = this.activity;
                int missed2 = total;
                ThemedViews theme2 = host2.ui;
                if (theme2 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                host2.addLabeledView(layout2, "Ghost touch",
                        theme2.makeBadge(missed2 > 0,
                                missed2 == 0 ? "None seen" : SharedLists.describeTouches(missed2)));
                String seen = String.valueOf(missed2);
                // Example: a count of 1 gives "1" over "touch in 20 s" when the Ghost ran 20
                // seconds; any other count uses "touches".
                String label = missed2 == 1 ? "touch" : "touches";
                int seconds = gh.seconds;
                host2.addHeading(layout2, seen,
                        new StringBuilder(label).append(" in ").append(seconds).append(" s").toString());
                host2.addNote(layout2,
                        missed2 == 0 ? "Nothing touched the screen while your hands were off. No ghost touches."
                                : "The screen reported " + (missed2 == 1 ? "a touch" : "touches")
                                + " by itself; the red " + (missed2 == 1 ? "dot shows" : "dots show")
                                + " where. Clean the screen, take off a loose screen protector, unplug the charger and run it again.");
                // Ghost results always get Run again (ButtonAction 3) and the host's button label
                // (ButtonAction 4).
                host2.addRow(layout2, "Run again", new ButtonAction(host2, (byte) 3),
                        host2.getButtonLabel(), new ButtonAction(host2, (byte) 4));
                break;
            }
        }
        // Both tags return the same constant.
        return UpdateManager.VARIANT_TWO;
    }


}
