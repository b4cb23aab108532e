package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * Maps a fixed kind code to the text of one check result. The text is chosen on every call and
 * nothing is cached.
 */
public final class CheckResultText implements Action {
    public final byte kind;

    public CheckResultText(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Codes 0 to 28 each have their own text. They are positional, so renumbering a case
        // changes what every caller already passing that code shows.
        switch (this.kind) {
            case 0:
                int i = CheckStepActivity.defaultState;
                return "Blurry, spots or a camera won't open";
            case 1:
                int i2 = CheckStepActivity.defaultState;
                return "Matches the box";
            case 2:
                int i3 = CheckStepActivity.defaultState;
                return "Doesn't match the box";
            case 3:
                int i4 = CheckStepActivity.defaultState;
                return "Plugged in but not charging";
            case 4:
                int i5 = CheckStepActivity.defaultState;
                return "Won't charge, or the port is loose";
            case 5:
                int i6 = CheckStepActivity.defaultState;
                return "Network locked";
            case 6:
                int i7 = CheckStepActivity.defaultState;
                return "No light sensor";
            case 7:
                int i8 = CheckStepActivity.defaultState;
                return "Doesn't change with the light";
            case 8:
                int i9 = CheckStepActivity.defaultState;
                return "No fingerprint sensor";
            case 9:
                int i10 = CheckStepActivity.defaultState;
                return "Works";
            case 10:
                int i11 = CheckStepActivity.defaultState;
                return "Won't read a finger";
            case 11:
                int i12 = CheckStepActivity.defaultState;
                return "Quiet, noisy or silent";
            case 12:
                int i13 = CheckStepActivity.defaultState;
                return "No compass";
            case 13:
                int i14 = CheckStepActivity.defaultState;
                return "Doesn't turn with the phone";
            case 14:
                int i15 = CheckStepActivity.defaultState;
                return "Hears no satellites";
            case 15:
                int i16 = CheckStepActivity.defaultState;
                // Code 15 returns the shared UpdateManager value, not a string literal. Callers of
                // invoke get an Object and should not assume every result is text.
                return UpdateManager.VARIANT_TWO;
            case 16:
                int i17 = CheckStepActivity.defaultState;
                return "Signed out";
            case 17:
                int i18 = CheckStepActivity.defaultState;
                return "Still signed in: the phone can be locked from afar";
            case 18:
                int i19 = CheckStepActivity.defaultState;
                return "Clear";
            case 19:
                int i20 = CheckStepActivity.defaultState;
                return "Quiet or crackling";
            case 20:
                int i21 = CheckStepActivity.defaultState;
                return "No NFC";
            case 21:
                int i22 = CheckStepActivity.defaultState;
                return "Won't read a card";
            case 22:
                int i23 = CheckStepActivity.defaultState;
                return "Both sides clear";
            case 23:
                int i24 = CheckStepActivity.defaultState;
                return "You heard a problem (quiet, buzzing or one side out)";
            case 24:
                int i25 = CheckStepActivity.defaultState;
                return "Wi-Fi connects, Bluetooth turns on";
            case 25:
                int i26 = CheckStepActivity.defaultState;
                return "Wi-Fi won't connect or Bluetooth won't turn on";
            case 26:
                int i27 = CheckStepActivity.defaultState;
                return "No proximity sensor";
            case 27:
                int i28 = CheckStepActivity.defaultState;
                return "Doesn't sense a hand";
            case 28:
                int i29 = CheckStepActivity.defaultState;
                return "Removed";
            // Every code not listed falls through to here, including negatives and 29 and up. A
            // wrong code shows the "Still signed in" warning and raises no error.
            default:
                int i30 = CheckStepActivity.defaultState;
                return "Still signed in: remove it before you pay";
        }
    }
}
