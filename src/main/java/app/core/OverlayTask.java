/*
 * Runs one overlay-service call on whatever thread executes it: action 2 hides the control bar,
 * and every other action value, whether 0, 1 or any unknown one, calls keepOnScreen(5).
 */
package app.core;

import com.bravara.fpsmeter.OverlayService;

/** Runnable posted to the overlay service. */
public final class OverlayTask implements Runnable {
    public final byte action;
    public final OverlayService service;

    public OverlayTask(OverlayService service, byte action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                service.keepOnScreen(5);
                break;
            case 1:
                service.keepOnScreen(5);
                break;
            case 2:
                service.hideControlBar();
                break;
            default:
                service.keepOnScreen(5);
                break;
        }
    }
}
