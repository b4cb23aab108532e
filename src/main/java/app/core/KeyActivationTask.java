/*
 * Runs one of two button actions chosen by mode. The default mode checks a pasted key against this
 * phone's device code. On success it stores the key in a normalized, dash-grouped form, clears the
 * cached entitlement, dismisses the dialog and recreates the activity; on failure it shows a
 * message and outlines the input. Mode 0 toggles a buyer checklist item's status in preferences
 * and refreshes the list.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.check.BuyerChecklistActivity;

import java.util.ArrayList;

public final class KeyActivationTask implements Action {
         public final byte mode;
         
         public final  Activity activity;
         
         public final  Object input;
         
         public final  Object holder;
         
         public final  Object output;
         
         public final  Object extra;
      public KeyActivationTask(final Activity activity,final Object input,final Object holder,final Object output,final Object extra, byte mode) {
          this.mode=mode;
        this.activity=activity;
        this.input=input;
        this.holder=holder;
        this.output=output;
        this.extra=extra;
      }

      @Override
      public final Object invoke() {
        switch (this.mode) {
             default: {
                final Activity activity = this.activity;
                final EditText input = (EditText) this.input;
                final Dialog holder = (Dialog) this.holder;
                final TextView output = (TextView) this.output;
                final ThemedViews extra = (ThemedViews) this.extra;
                final String device = LicenseChecker.deviceCode(activity);
                final String typed = input.getText().toString();

                final LicenseResult v = LicenseVerifier.verifyLicense(typed,
                        LicenseChecker.deviceCode(activity),
                        (byte[])LicenseChecker.keyHolder.get());

                // Verdict.skip is the accepted case: only this verdict reaches the storing branch
                // here and the null message below.
                if (v.equals(Verdict.skip)) {
                    final TableRecord parsedKey = LicenseVerifier.parseKey(typed);
                    final SharedPreferences.Editor editor = activity.getSharedPreferences("entitlements", Context.MODE_PRIVATE).edit();
                    // keyText must still hold at least 10 characters after the prefix is stripped,
                    // or the substring calls below throw.
                    final String keyText = StringUtils.stripPrefix(LicenseVerifier.normalizeKey(parsedKey.text), "PFM");
                    final byte[] keyBytes = ArrayUtils.concatBytes(parsedKey.rawBytes, parsedKey.checksum);

                    // Base32 with the Crockford alphabet
                    final StringBuilder builder = new StringBuilder();
                    final int length = keyBytes.length;
                    int bitCount = 0;
                    int carry = 0;
                    for (int index = 0; index < length; index++) {
                        // carry holds fewer than 5 leftover bits, so bits stays small. Each byte
                        // adds 8 bits, and 5-bit groups are taken from them high to low.
                        final int bits = carry << 8 | keyBytes[index] & 0xff;
                        bitCount += 8;
                        while (bitCount >= 5) {
                            bitCount -= 5;
                            builder.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt(bits >> bitCount & 0x1f));
                        }
                        carry = bits & (1 << bitCount) - 1;
                    }
                    // Leftover bits are padded on the right to a full 5-bit group. For a single
                    // byte 0xFF, the top five bits give 31 (Z), then the leftover 7 shifted left
                    // by 2 gives 28 (W), so the byte encodes as ZW.
                    if (bitCount > 0) {
                        builder.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt(carry << 5 - bitCount & 0x1f));
                    }
                    final String encoded = builder.toString();
                    final String first = keyText.substring(0, 5);
                    final String second = keyText.substring(5, 10);

                    // Split into groups of 8 characters joined by dashes
                    final int encodedLength = encoded.length();
                    // Capacity is the group count rounded up: 20 characters give 20 / 8 + 1 = 3
                    // groups, of 8, 8 and 4 characters.
                    final ArrayList groups = new ArrayList<>(encodedLength / 8 + (encodedLength % 8 == 0 ? 0 : 1));
                    int end;
                    for (int start = 0; start >= 0 && start < encodedLength; start = end) {
                        end = start + 8;
                        final CharSequence group = encoded.subSequence(start, end >= 0 && end <= encodedLength ? end : encodedLength);
                        groups.add(group.toString());
                    }
                    final String grouped = ListUtils.joinToString(groups, "-", null, 62);
                    // commit writes synchronously, so the key is saved before the activity is
                    // recreated below.
                    editor.putString("key", Helpers.builderOf("PFK1-", first, "-", second, "-").append(grouped).toString()).commit();
                    LicenseChecker.cachedEntitlement = null;
                }

                String msg;
                if (v.equals(Verdict.skip)) {
                    msg = null;
                } else if (v.equals(Verdict.bad)) {
                    msg = "Paste your key first.";
                } else if (v.equals(Verdict.warn)) {
                    msg = "That isn't a whole key. Copy all of it from the message (it starts with PFK1) and paste it again.";
                } else if (v instanceof OtherDeviceResult) {
                    final OtherDeviceResult keyForOther = (OtherDeviceResult)v;
                    msg = "This key is for " + keyForOther.keyTarget + ". This phone's code is " + device + ": send us this code for its key.";
                } else if (v.equals(Verdict.good)) {
                    msg = "This key doesn't match. Copy it again from the message without changing anything.";
                } else {
                    // Any verdict outside the five handled kinds is treated as an impossible
                    // state.
                    throw new UnexpectedStateException();
                }

                if (msg == null) {
                    holder.dismiss();
                    Toast.makeText(activity, "Pro is on for this phone", Toast.LENGTH_SHORT).show();
                    activity.recreate();
                } else {
                    output.setText(msg);
                    output.setVisibility(View.VISIBLE);

                    final Drawable it = input.getBackground();
                    GradientDrawable bg;
                    // Only a GradientDrawable background gets a stroke of width toPx(1) in the
                    // message colour; other backgrounds keep their look.
                    if (it instanceof GradientDrawable) {
                        bg = (GradientDrawable)it;
                    } else {
                        bg = null;
                    }

                    if (bg != null) {
                        bg.setStroke(extra.toPx(Integer.valueOf(1)), output.getCurrentTextColor());
                    }
                }

                return UpdateManager.VARIANT_TWO;
            }
             
      case 0: {
        final BuyerChecklistActivity activity = (BuyerChecklistActivity) this.activity;
        final String listId = (String) this.input;
        final ResultItem item = (ResultItem) this.holder;
        final StatusLevel prev = (StatusLevel) this.output;
        final StatusLevel next = (StatusLevel) this.extra;

        StringBuilder builder;
        SharedPreferences.Editor editor;

        final String id = item.id;

        // choosing the status that is already set clears it
        final StatusLevel seqToShow = (next == prev) ? null : next;

        editor = activity.getSharedPreferences("buyerlist", Context.MODE_PRIVATE).edit();

        if (seqToShow == null) {
            // Both branches build the same listId.id key (list a and item b give a.b), so clearing
            // removes exactly the value that a choice wrote.
            builder = new StringBuilder(listId);
            builder.append(".");
            builder.append(id);
            editor.remove(builder.toString());
        } else {
            final String key = Helpers.concatThree(listId, ".", id);
            final String name = seqToShow.name();
            editor.putString(key, name);
        }

        // apply changes and repopulate UI
        editor.apply();
        activity.populateViews();

        return UpdateManager.VARIANT_TWO;
    }
        }
      }
   }
