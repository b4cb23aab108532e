/*
 * Defines two fixed checklists of ResultItem entries, one for iPhone and one for Android, each
 * with an id, a title and how-to text. itemsFor picks a list from a platform string. loadResults
 * reads the saved StatusLevel answers for that list's ids into a map. summarize turns a list plus
 * such a map into a short status line. Item ids link all three, because they are the map keys and
 * part of the saved keys; an id missing from the map counts as neither OK, problem nor skipped.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Checklists for buying a used iPhone or Android phone, their summary text and the saved answers. */
public abstract class BuyerChecklist {

    /**
     * Ids must stay stable: loadResults builds each saved key from platform plus id, so renaming
     * an id stops its earlier answer from being read.
     */
    public static final List<ResultItem> iphoneItems = CollectionUtilsKt.listOf(new ResultItem[] {
        new ResultItem("find", "Apple ID and Find My signed out", "Settings → the name at the top → Sign Out, or at least Find My → Find My iPhone off. If it stays on, Activation Lock asks for the seller's Apple ID after a reset and the phone is useless to you."),
        new ResultItem("about", "Model and storage match the listing", "Settings → General → About: Model Name and Capacity. Tap Model Number to see the part number: M or P is a new retail unit, F is refurbished, N is a replacement unit."),
        new ResultItem("battery", "Battery health", "Settings → Battery → Battery Health: Maximum Capacity of 80% or more is fine. \"Service\" or \"Unknown Part\" means a worn or non-Apple battery. iPhone 15 and newer show Cycle Count in Settings → General → About."),
        new ResultItem("parts", "Parts and Service History", "Settings → General → About → Parts and Service History. \"Unknown Part\" means the screen, battery or camera was swapped for a non-Apple part. No such line usually means nothing was replaced."),
        new ResultItem("imei", "IMEI matches the box", "Dial *#06#: the IMEI should match the box, the receipt and Settings → General → About."),
        new ResultItem("carrier", "Not locked to a network", "Settings → General → About → Carrier Lock (or Network Provider Lock) should say No SIM restrictions."),
        new ResultItem("mdm", "Not a company phone", "Settings → General → VPN & Device Management should show no management profile. A profile means a company or school controls it."),
        new ResultItem("screen", "Screen", "Open a white picture, then a black one: look for dead pixels, lines, a yellow tint or burn-in. Drag an app icon over the whole screen to find spots that don't respond. In Control Center, press and hold brightness: True Tone should be there (it's often missing after a cheap screen swap)."),
        new ResultItem("faceid", "Face ID or Touch ID", "Lock and unlock with it. \"Face ID is not available\" in Settings → Face ID & Passcode means it's broken."),
        new ResultItem("cameras", "Cameras", "In Camera, try each zoom (0.5×, 1×, 2× or more), the front camera, Portrait and the flash. Look for blur, spots, a shaking picture or focus that won't lock."),
        new ResultItem("audio", "Speakers, earpiece and mics", "Play a video loud (sound from both ends), record a Voice Memo and play it back, and make a short call to hear the earpiece."),
        new ResultItem("buttons", "Buttons and vibration", "Volume up and down, the side button, and the Action button or silent switch (the phone buzzes)."),
        new ResultItem("charging", "Charging", "Plug in: the battery shows a bolt. Try MagSafe or wireless charging if it has it."),
        new ResultItem("sim", "SIM and calls", "Put in your own SIM: it should get signal and make a call."),
        new ResultItem("radios", "Wi-Fi, Bluetooth and GPS", "Join Wi-Fi (your phone's hotspot works), turn on Bluetooth, and open Maps: the blue dot should find you."),
        new ResultItem("body", "Body", "Cracks, dents, a bent frame. The two screws by the charging port should be clean (scratched means it was opened). With the SIM tray out, a red dot inside the slot means water damage.")
    });

    /**
     * Several ids repeat from the iPhone list (about, battery, screen and others), but saved keys
     * stay apart because loadResults puts the platform string in front of each.
     */
    public static final List<ResultItem> androidItems = CollectionUtilsKt.listOf(new ResultItem[] {
        new ResultItem("truetrace", "Best: run TrueTrace on it", "If the seller lets you install an app, TrueTrace's Phone checker on that phone reads the battery, storage, root, locks and more by itself. Otherwise, go down this list."),
        new ResultItem("google", "Google account removed", "Settings → Accounts (or Passwords & accounts): none of the seller's Google accounts. Otherwise the phone locks after a reset (FRP) and asks for their password."),
        new ResultItem("maker", "Maker account removed", "Xiaomi, Samsung, OPPO, realme, vivo, HUAWEI and HONOR have their own account and Find My Phone. Both should be signed out and off."),
        new ResultItem("about", "Model, RAM and storage match the listing", "Settings → About phone. \"8 GB + 8 GB\" RAM means 8 GB real; the rest is borrowed from storage."),
        new ResultItem("battery", "Battery health", "Settings → Battery → Battery health (Pixel and many Android 14+ phones), or Samsung Members → Diagnostics on Samsung. Under 80% is worn."),
        new ResultItem("imei", "IMEI matches the box", "Dial *#06# and compare with the box and the receipt."),
        new ResultItem("screen", "Screen", "Open a white, a black and a gray picture: look for dead pixels, lines or burn-in. Drag an app icon over the whole screen to find spots that don't respond."),
        new ResultItem("biometrics", "Fingerprint and face unlock", "Lock the phone and unlock it with each."),
        new ResultItem("cameras", "Cameras", "In the camera app, try each zoom, the front camera and the flash. Look for blur, spots or focus that won't lock."),
        new ResultItem("audio", "Speakers, earpiece and mics", "Play a video loud, record a voice note and play it back, and make a short call."),
        new ResultItem("buttons", "Buttons and vibration", "Volume up and down, power, and a buzz."),
        new ResultItem("charging", "Charging", "Plug in: it says Charging, or Fast charging with its own charger."),
        new ResultItem("sim", "SIM and network lock", "Put in your own SIM: it should get signal and call. \"SIM not supported\" means it's locked to a network."),
        new ResultItem("radios", "Wi-Fi, Bluetooth, GPS, NFC", "Join Wi-Fi, turn on Bluetooth, open Maps for the location, and tap a Beep or bank card for NFC."),
        new ResultItem("body", "Body", "Cracks, dents, a bent frame, a gap or glue around the screen (replaced). In the SIM tray slot, a red sticker means water damage.")
    });

    public static List<ResultItem> itemsFor(String platform) {
        // Anything other than exactly "iphone" gets the Android list, including a different case
        // or a typo; a null platform throws NullPointerException from equals.
        return platform.equals("iphone") ? iphoneItems : androidItems;
    }

    /**
     * Counts only ids that are in items, so extra entries in results are ignored. Order of checks:
     * any problem wins; then no OK answer means not checked; then all OK or skipped; otherwise a
     * partial line. Example with 15 items: 2 PROBLEM gives "2 problems" whatever else is set, and
     * 0 problems, 0 OK, 4 skipped gives "Not checked yet".
     */
    public static String summarize(List<ResultItem> items, Map<String, StatusLevel> results) {
        int problems = 0;
        for (ResultItem i : items) {
            // An unanswered id gets null from results.get, which matches none of the StatusLevel
            // constants.
            if (results.get(i.id) == StatusLevel.PROBLEM) problems++;
        }
        int ok = 0;
        for (ResultItem i : items) {
            if (results.get(i.id) == StatusLevel.OK) ok++;
        }
        if (problems > 0) {
            return problems == 1 ? "1 problem" : problems + " problems";
        }
        // A list that has only skipped answers still reads as not checked, because this return
        // comes before skipped items are counted.
        if (ok == 0) return "Not checked yet";
        int skipped = 0;
        for (ResultItem i : items) {
            if (results.get(i.id) == StatusLevel.SKIPPED) skipped++;
        }
        // Unanswered items make this sum fall short of the list size, so a full run of OK and
        // skipped answers is needed for the plain message.
        if (ok + skipped == items.size()) return "No problems";
        // The total is the whole list, skipped items included: 10 OK, 2 skipped and 3 blank out of
        // 15 gives "No problems in 10 of 15".
        return "No problems in " + ok + " of " + items.size();
    }

    /** The results last saved for this platform: SharedPreferences file "buyerlist", keys "platform.id", values StatusLevel names; unreadable values are skipped. */
    public static Map<String, StatusLevel> loadResults(Activity activity, String platform) {
        // Only items with a readable saved value add a pair, so the returned map has no entry for
        // unanswered or unreadable items.
        ArrayList<Pair<String, StatusLevel>> pairs = new ArrayList<>();
        for (ResultItem it : itemsFor(platform)) {
            // The same preferences file is fetched again for each item.
            SharedPreferences p = activity.getSharedPreferences("buyerlist", Context.MODE_PRIVATE);
            // Key example: platform "iphone" and id "battery" give "iphone.battery"; whatever
            // writes the answers has to use this same form.
            StringBuilder sb = new StringBuilder(platform).append(".").append(it.id);
            // A null default marks an item that was never answered.
            String saved = p.getString(sb.toString(), null);
            Pair<String, StatusLevel> pair;
            if (saved != null) {
                Object result = null;
                try {
                    // valueOf is case-sensitive and throws IllegalArgumentException for any string
                    // that is not exactly a constant name.
                    StatusLevel level = StatusLevel.valueOf(saved);
                    result = new Pair<>(it.id, level);
                } catch (Throwable t) {
                    // The failure is kept as a value rather than rethrown, so one bad value drops
                    // only that item instead of failing the whole load.
                    result = new Failure(t);
                }
                pair = (result instanceof Failure) ? null : (Pair<String, StatusLevel>) result;
            } else {
                pair = null;
            }
            if (pair != null) pairs.add(pair);
        }
        // MapFactory.toMap builds the id-to-level map from the collected pairs.
        return MapFactory.toMap(pairs);
    }
}
