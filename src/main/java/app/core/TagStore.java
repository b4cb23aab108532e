/*
 * Saves and reloads per-session tags (graphics level, FPS setting, cooler flag, note) as one
 * tab-separated string in the "tags" preferences, under a caller-chosen key. It also turns tags
 * into short display text. write and read use the same field order and the same emptiness rule, so
 * tags with nothing set are removed rather than stored, and read returns null for them.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class TagStore {
   /**
    * Choice lists for the graphics and FPS tags; "Max" matches the special case in describe.
    */
   public static final List graphicsOptions = CollectionUtilsKt.listOf(new String[]{"Low", "Medium", "High", "Ultra"});
   public static final List fpsOptions = CollectionUtilsKt.listOf(new String[]{"30", "60", "90", "120", "Max"});

   public static SessionTags read(Context context, String key) {
      String stored = context.getSharedPreferences("tags", Context.MODE_PRIVATE).getString(key, null);
      if (stored != null) {
         List parts = StringUtils.split(stored, new char[]{'\t'}, 0, 6);
         // Anything but exactly four fields is treated as nothing saved. Empty fields become null,
         // and the cooler field maps "1" to true, "0" to false and anything else to null.
         if (parts.size() == 4) {
            CharSequence graphicsPart = (CharSequence)parts.get(0);
            String graphics = (String)(graphicsPart.length() == 0 ? null : graphicsPart);
            CharSequence fpsPart = (CharSequence)parts.get(1);
            String fps = (String)(fpsPart.length() == 0 ? null : fpsPart);
            String coolerPart = (String)parts.get(2);
            Boolean cooler;
            if (PhoneChecks.objectsEqual(coolerPart, "1")) {
               cooler = Boolean.TRUE;
            } else if (PhoneChecks.objectsEqual(coolerPart, "0")) {
               cooler = Boolean.FALSE;
            } else {
               cooler = null;
            }

            CharSequence notePart = (CharSequence)parts.get(3);
            String note = (String)(notePart.length() == 0 ? null : notePart);
            SessionTags tags = new SessionTags(graphics, fps, cooler, note);
            if (graphics == null && fps == null && cooler == null && (note == null || StringUtils.isBlank(note))) {
               return null;
            }

            return tags;
         }
      }

      return null;
   }

   /**
    * Builds the display parts in fixed order and drops missing ones; the note is never included.
    * For example, graphics "High", fps "60", cooler false and charging give High, 60 FPS setting,
    * No cooler, Charging. Null tags give just Charging, or an empty list.
    */
   public static ArrayList describe(SessionTags tags, boolean charging) {
      String none = null;
      String graphics = tags != null ? tags.graphics : null;
      String fps;
      String fpsText;
      if (tags != null && (fps = tags.fps) != null) {
         fpsText = fps.equals("Max") ? "Max FPS" : fps.concat(" FPS setting");
      } else {
         fpsText = null;
      }

      Boolean cooler;
      String coolerText;
      if (tags != null && (cooler = tags.cooler) != null) {
         coolerText = cooler.booleanValue() ? "Cooler on" : "No cooler";
      } else {
         coolerText = null;
      }

      return CollectionUtilsKt.listOfNotNull(new String[]{graphics, fpsText, coolerText, charging ? "Charging" : none});
   }

   public static String format(SessionTags tags, boolean charging) {
      // Joins the parts with a middle dot, for example "High · 60 FPS setting".
      return ListUtils.joinToString(describe(tags, charging), " \u00b7 ", null, 62);
   }

   public static void write(Context context, String key, SessionTags tags) {
      String note = tags.note;
      Boolean cooler = tags.cooler;
      String fps = tags.fps;
      String graphics = tags.graphics;
      SharedPreferences.Editor editor;
      // With nothing set, the key is removed, which matches what read returns for such tags.
      if (graphics == null && fps == null && cooler == null && (note == null || StringUtils.isBlank(note))) {
         editor = context.getSharedPreferences("tags", Context.MODE_PRIVATE).edit().remove(key);
      } else {
         SharedPreferences.Editor tagEditor = context.getSharedPreferences("tags", Context.MODE_PRIVATE).edit();
         if (graphics == null) {
            graphics = "";
         }

         if (fps == null) {
            fps = "";
         }

         String coolerFlag;
         if (cooler != null) {
            if (cooler) {
               coolerFlag = "1";
            } else {
               coolerFlag = "0";
            }
         } else {
            coolerFlag = null;
         }

         // Null fields are stored as empty strings, which read turns back into null.
         String coolerText = coolerFlag == null ? "" : coolerFlag;
         String noteText = note == null ? "" : note;
         String[] fields = new String[4];
         fields[0] = graphics;
         fields[1] = fps;
         fields[2] = coolerText;
         // Tabs and line breaks would break the tab-separated format
         Pattern pattern = Pattern.compile("[\t\r\n]+");
         // Runs of tabs and line breaks become one space and the ends are trimmed. So a note "
         // hot\tday\n" becomes "hot day", and tags High, 60 and cooler on with that note store as
         // "High\t60\t1\thot day".
         String cleanNote = pattern.matcher(noteText).replaceAll(" ");
         fields[3] = StringUtils.trim(cleanNote).toString();
         editor = tagEditor.putString(key, ListUtils.joinToString(CollectionUtilsKt.listOf(fields), "\t", null, 62));
      }

      editor.apply();
   }
}
