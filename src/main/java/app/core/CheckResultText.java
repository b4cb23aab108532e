/*
 * Supplies one fixed, short result label for a phone check, chosen by the byte kind given at
 * construction. Because kind is final, the same instance returns the same answer on every invoke
 * call.
 */
package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class CheckResultText implements Action {
    /**
     * Selects which label invoke returns; several checks use neighbouring kinds, such as 12 and 13
     * for the compass and 20 and 21 for NFC.
     */
    public final byte kind;

    public CheckResultText(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "Blurry, spots or a camera won't open";
            case 1:
                return "Matches the box";
            case 2:
                return "Doesn't match the box";
            case 3:
                return "Plugged in but not charging";
            case 4:
                return "Won't charge, or the port is loose";
            case 5:
                return "Network locked";
            case 6:
                return "No light sensor";
            case 7:
                return "Doesn't change with the light";
            case 8:
                return "No fingerprint sensor";
            case 9:
                return "Works";
            case 10:
                return "Won't read a finger";
            case 11:
                return "Quiet, noisy or silent";
            case 12:
                return "No compass";
            case 13:
                return "Doesn't turn with the phone";
            case 14:
                return "Hears no satellites";
            case 15:
                // Kind 15 returns the shared UpdateManager.VARIANT_TWO object rather than a string
                // literal.
                return UpdateManager.VARIANT_TWO;
            case 16:
                return "Signed out";
            case 17:
                return "Still signed in: the phone can be locked from afar";
            case 18:
                return "Clear";
            case 19:
                return "Quiet or crackling";
            case 20:
                return "No NFC";
            case 21:
                return "Won't read a card";
            case 22:
                return "Both sides clear";
            case 23:
                return "You heard a problem (quiet, buzzing or one side out)";
            case 24:
                return "Wi-Fi connects, Bluetooth turns on";
            case 25:
                return "Wi-Fi won't connect or Bluetooth won't turn on";
            case 26:
                return "No proximity sensor";
            case 27:
                return "Doesn't sense a hand";
            case 28:
                return "Removed";
            // Every kind not listed above, including negative values and values from 29 upward,
            // falls through to this sign-out warning rather than failing.
            default:
                return "Still signed in: remove it before you pay";
        }
    }
}
