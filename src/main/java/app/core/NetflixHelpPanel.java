/*
 * Fills a dialog's vertical layout with help for checking the streaming app's playback quality: a
 * title, an explanation and numbered steps on a rounded card. Next comes either a button that
 * opens the app or a note that it isn't installed. Below that, a row of answer buttons lets the
 * user record what the app shows, each wired to a QualityDialogAction bound to the page, the
 * dialog and a mode byte. combine is the only entry point, and its two arguments must be a
 * LinearLayout and a Dialog.
 */
package app.core;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NetflixHelpPanel implements Combiner {
   public final PhoneInfoPage page;
   /**
    * Set by the caller; it decides between the open button and the not-installed note.
    */
   public final boolean netflixInstalled;

   public NetflixHelpPanel(PhoneInfoPage page, boolean netflixInstalled) {
      this.page = page;
      this.netflixInstalled = netflixInstalled;
   }

   @Override
   public final Object combine(Object parent, Object owner) {
      LinearLayout layout = (LinearLayout)parent;
      Dialog dialog = (Dialog)owner;
      layout.addView(ThemedViews.makeText(this.page.ui, "Check Netflix", 0, 17.0F, 2));
      TextView intro = ThemedViews.makeText(this.page.ui, "Netflix gives HD only to phone models it has certified, even when the phone is Widevine L1. No other app can see this, so check it in Netflix:", this.page.theme.secondaryTextColor, 13.0F, 8);
      intro.setPadding(0, this.page.ui.toPx(6), 0, this.page.ui.toPx(8));
      intro.setLineSpacing(0.0F, 1.2F);
      layout.addView(intro);
      TextView steps = ThemedViews.makeText(this.page.ui, "1.  Open Netflix\n2.  My Netflix \u203a Menu \u203a App Settings\n3.  Playback Specification", 0, 14.0F, 10);
      steps.setBackground(ThemedViews.makeRoundedBackground(this.page.ui, this.page.theme.cardColor, 10, (Integer)null, 12));
      steps.setPadding(this.page.ui.toPx(14), this.page.ui.toPx(12), this.page.ui.toPx(14), this.page.ui.toPx(12));
      steps.setLineSpacing(0.0F, 1.35F);
      layout.addView(steps);
      if (this.netflixInstalled) {
         TextView openButton = this.page.ui.makeSegmentButton("Open Netflix", true, new LaunchAction(this.page, (byte)1));
         LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         openParams.topMargin = this.page.ui.toPx(12);
         layout.addView(openButton, openParams);
      } else {
         TextView missing = ThemedViews.makeText(this.page.ui, "Netflix isn't installed on this phone.", this.page.theme.secondaryTextColor, 12.5F, 8);
         missing.setPadding(0, this.page.ui.toPx(10), 0, 0);
         layout.addView(missing);
      }

      TextView question = ThemedViews.makeText(this.page.ui, "What does Netflix show?", 0, 14.0F, 2);
      question.setPadding(0, this.page.ui.toPx(16), 0, this.page.ui.toPx(8));
      layout.addView(question);
      LinearLayout row = new LinearLayout(layout.getContext());
      // The answer buttons sit side by side.
      row.setOrientation(LinearLayout.HORIZONTAL);
      // The mode bytes are 2 for HD, 0 for SD only and 1 for Clear.
      TextView hdButton = this.page.ui.makeSegmentButton("HD", false, new QualityDialogAction(this.page, dialog, (byte)2));
      // Width 0 with weight 1 gives each visible button an equal share of the row, and the end
      // margins keep them apart.
      LinearLayout.LayoutParams hdParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      hdParams.setMarginEnd(this.page.ui.toPx(8));
      row.addView(hdButton, hdParams);
      TextView sdButton = this.page.ui.makeSegmentButton("SD only", false, new QualityDialogAction(this.page, dialog, (byte)0));
      LinearLayout.LayoutParams sdParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      sdParams.setMarginEnd(this.page.ui.toPx(8));
      row.addView(sdButton, sdParams);
      TextView clearButton = this.page.ui.makeSegmentButton("Clear", false, new QualityDialogAction(this.page, dialog, (byte)1));
      boolean saved;
      // Clear is shown only when StreamingCatalog.read finds a saved answer; otherwise it is gone
      // and the other two buttons split the row.
      if (StreamingCatalog.read(this.page.activity) != null) {
         saved = true;
      } else {
         saved = false;
      }

      clearButton.setVisibility(saved ? 0 : 8);
      row.addView(clearButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
      layout.addView(row);
      TextView footer = ThemedViews.makeText(this.page.ui, "Saved on this phone only. It shows in Phone info and in Copy phone info.", this.page.theme.secondaryTextColor, 12.0F, 8);
      footer.setPadding(0, this.page.ui.toPx(8), 0, 0);
      layout.addView(footer);
      // The return value is a fixed constant, not anything built here; the layout is changed in
      // place.
      return UpdateManager.VARIANT_TWO;
   }
}
