/*
 * Receives NFC tag discoveries on the reader thread and hands a short technology name to the check
 * step on the UI thread.
 */
package app.core;

import android.nfc.NfcAdapter;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class NfcTagCallback implements NfcAdapter.ReaderCallback {
    public final CheckStepActivity activity;

    public NfcTagCallback(CheckStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTagDiscovered(android.nfc.Tag tag) {
        String[] techList = tag.getTechList();
        String tech;
        if (techList.length == 0) {
            tech = null;
        } else {
            tech = techList[0];
        }
        // Keeps the text after the last dot of the first technology class, so
        // android.nfc.tech.IsoDep becomes IsoDep; a tag with no technologies gives "card".
        String name = tech != null
                ? tech.substring(tech.lastIndexOf('.') + 1) : "card";
        CheckStepActivity self = activity;
        self.runOnUiThread(new CheckStepRunnable(self, name, (byte) 1));
    }
}
