/*
 * Reads Build.VERSION.SDK_INT by reflection once, when the class loads. Any failure, such as the
 * class being absent, leaves sdkInt null, as does a value that is not a positive Integer.
 */
package app.core;

public abstract class SdkVersion {
   public static final Integer sdkInt;

   static {
      Integer value;
      try {
         Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
         if (field instanceof Integer) {
            value = (Integer)field;
         } else {
            value = null;
         }
      } catch (Throwable e) {
         value = null;
      }

      sdkInt = value != null && value.intValue() > 0 ? value : null;
   }
}
