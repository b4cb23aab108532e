/*
 * Builds themed Android views in code: text, cards, labelled and clickable rows, stat columns,
 * buttons, chips, badges, switches, progress bars, toolbars, scrolling pages and a bottom-sheet
 * dialog. Each builder takes its colours from the Palette in theme, switching on isDark, and takes
 * sizes in dp that toPx turns into pixels with the density read in the constructor. Static helpers
 * take an int flag mask whose bits 2, 4 and 8 pick defaults. showDialog, adjustForKeyboard and
 * scrollFocusIntoView keep a focused field above the on-screen keyboard. The last block maps
 * further names onto these builders.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

public abstract class CompareDialog {
  /**
   * Pixels per dp, read once in the constructor. At 2.0, toPx(16) gives 32.
   */
  public final float density;

  public final Activity activity;
  public final Typeface typeface;
  /**
   * Drives every colour choice; the same object is also stored in palette.
   */
  public final app.core.Palette theme;
  /** The same palette and activity under the names other screens read. */
  public final Palette palette;
  public final Activity context;

  /**
   * Bit 8 set gives regular weight, otherwise the medium typeface. Bit 2 set replaces color with
   * textPrimary. Example: makeRow passes color 0 with flags 10, which gives textPrimary at regular
   * weight.
   */
  public static TextView makeText(
      CompareDialog dialog, CharSequence title, int color, float title1, int i) {

    // True means bold, since it is passed as createTextView's bold argument.
    boolean reg = (i & 8) == 0;
    int trueColor = (i & 2) != 0 ? dialog.theme.textPrimary : color;
    float myTitle = title1;
    CharSequence title2 = title;

    return dialog.createTextView(title2, trueColor, myTitle, reg);
  }

  public static LinearLayout makeCardLayout(CompareDialog dialog) {
    LinearLayout myCard = new LinearLayout(dialog.activity);
    myCard.setOrientation(LinearLayout.VERTICAL);
    Palette theme = dialog.theme;
    // dark themes draw the card without an outline
    Integer sw = theme.isDark ? null : Integer.valueOf(theme.outline);

    // Flags 8 leaves bit 4 clear, so a non-null outline colour is kept.
    myCard.setBackground(makeRoundedBackground(dialog, theme.card, 16, sw, 8));

    int hPad = 16;
    int vPad = 14;
    myCard.setPadding(
        dialog.toPx(hPad), dialog.toPx(vPad), dialog.toPx(hPad), dialog.toPx(vPad));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = dialog.toPx(12);
    myCard.setLayoutParams(params);
    return myCard;
  }

  /**
   * Bit 2 drops the value. The label takes all spare width through weight 1, which pushes the
   * value to the end of the row.
   */
  public static LinearLayout makeLabeledRow(CompareDialog dialog, String sb, String val, int i) {
    if ((i & 2) != 0) {
      val = null;
    }

    LinearLayout row = new LinearLayout(dialog.activity);

    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    int p = 2;
    // The bottom padding is 6dp against 2dp on the other sides.
    row.setPadding(dialog.toPx(p), dialog.toPx(p), dialog.toPx(p), dialog.toPx(6));
    LinearLayout.LayoutParams textParams =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    TextView labelView = makeText(dialog, sb, dialog.theme.textSecondary, 12f, 8);
    row.addView(labelView, textParams);
    if (val != null) {
      int sc = dialog.theme.textSecondary;
      TextView valView = makeText(dialog, val, sc, 12f, 8);
      row.addView(valView);
    }
    return row;
  }

  public static IconView makeIconButton(
      CompareDialog dialog, IconKind kind, String s, Action onClick) {

    IconView iconView = new IconView(dialog.activity, kind, dialog.theme.textSecondary);
    iconView.setContentDescription(s);
    iconView.setOnClickListener(new ClickAction(onClick, (byte) 2));
    return iconView;
  }

  public static LinearLayout makeRowWithDivider(
      CompareDialog dialog, String title, String subtitle, String trailing, Action onClick) {
    return dialog.makeRow(title, subtitle, trailing, true, onClick);
  }

  public static GradientDrawable makeRoundedBackground(
      CompareDialog dialog, int fillColor, int radiusDp, Integer strokeColor, int flags) {
    // Bit 4 discards the stroke even when a colour is given. The stroke width is fixed at 1dp.
    // Callers pass 12 for no outline and 8 to keep one.
    return dialog.makeRoundedDrawable(
        fillColor, radiusDp, (flags & 4) != 0 ? null : strokeColor, 1);
  }

  @SuppressWarnings("unchecked")
  public static LinearLayout makeStatsRow(CompareDialog dialog, List rows, float fontsize, int i) {
    float actualValueFontSize = (i & 2) != 0 ? 19f : fontsize;
    Palette theme = dialog.theme;
    int defaultColor = theme.textPrimary;
    Activity activity = dialog.activity;
    LinearLayout row = new LinearLayout(activity);
    row.setOrientation(LinearLayout.HORIZONTAL);

    row.setPadding(0, dialog.toPx(4), 0, dialog.toPx(4));
    for (Triple stat : (List<Triple>) rows) {
      final String label = (String) stat.first;
      final String value = (String) stat.second;
      final String detail = (String) stat.third;

      LinearLayout cell = new LinearLayout(activity);
      cell.setOrientation(LinearLayout.VERTICAL);
      cell.setGravity(Gravity.CENTER_HORIZONTAL);
      TextView lbl = makeText(dialog, label, theme.textSecondary, 11.5f, 8);
      lbl.setGravity(Gravity.CENTER);
      cell.addView(lbl);
      TextView val = dialog.createTextView(value, defaultColor, actualValueFontSize, true);
      val.setGravity(Gravity.CENTER);
      // A single line keeps long values from making one column taller than the others.
      val.setMaxLines(1);
      cell.addView(val);
      // A null detail adds no third line.
      if (detail != null) {
        TextView d = makeText(dialog, detail, theme.textSecondary, 11f, 8);
        d.setGravity(Gravity.CENTER);
        cell.addView(d);
      }
      row.addView(
          cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }
    return row;
  }

  public static TextView makeButton(
      CompareDialog dialog, String text, boolean b, Action onClick, int i) {
    // Bit 4 turns the outline off, bit 2 turns filling off even when b is true, and bit 8 leaves
    // the button without a click listener. With flags 0 and b true the chip is filled, because
    // makeChipButton checks filled before outlined.
    boolean outlined = (i & 4) == 0;
    boolean filled = (i & 2) == 0 && b;

    return dialog.makeChipButton(text, filled, outlined, (i & 8) != 0 ? null : onClick);
  }

  public final Switch makeSwitch(boolean checked, Transformer changeAction) {
    Switch sw = new Switch(activity);
    sw.setChecked(checked);
    // ColorStateList takes the first entry that matches. The empty state set matches everything,
    // so it must come after state_checked to act as the unchecked case.
    int[][] states =
        new int[][] {
          new int[] {android.R.attr.state_checked}, new int[0],
        };

    // The checked thumb is black on dark themes and white on light ones. The unchecked thumb uses
    // textSecondary.
    int thumb = theme.isDark ? 0xFF000000 : 0xFFFFFFFF;
    int thumbOff = theme.textSecondary;
    sw.setThumbTintList(new ColorStateList(states, new int[] {thumb, thumbOff}));
    int onColor = theme.textPrimary;
    int offColor = getSurfaceColor();
    sw.setTrackTintList(new ColorStateList(states, new int[] {onColor, offColor}));
    // SRC makes the tint replace the track's own drawing rather than blend with it.
    sw.setTrackTintMode(PorterDuff.Mode.SRC);

    sw.setOnCheckedChangeListener(new CheckedChangeListener(changeAction, (byte) 1));
    return sw;
  }

  public final TextView makeBadge(boolean b, String sb) {
    boolean dark = theme.isDark;
    int textColor;
    int backColor;

    // b chooses between two fixed colour pairs, and each pair has a dark-theme and a light-theme
    // value.
    if (b) {
      textColor = dark ? -28785 : -3790808;
      backColor = dark ? -12968929 : -136984;
    } else {
      textColor = dark ? -10495796 : -16746133;
      backColor = dark ? -15585235 : -2231312;
    }
    TextView badge = createTextView(sb, textColor, 12f, true);
    // A 999dp radius is more than half of any badge height, so the ends draw as semicircles. Flags
    // 12 drop the outline.
    badge.setBackground(makeRoundedBackground(this, backColor, 999, null, 12));
    int hPad = 8;
    int vPad = 1;
    // The bottom padding is one dp more than the top.
    badge.setPadding(toPx(hPad), toPx(vPad), toPx(hPad), toPx(vPad + 1));
    return badge;
  }

  public final TextView makePill(String label) {
    int textColor = theme.isDark ? -1002420 : -7710208;
    TextView pill = createTextView(label, textColor, 12f, true);
    int sc = theme.isDark ? -12964334 : -3626;

    pill.setBackground(makeRoundedBackground(this, sc, 999, null, 12));
    int hPad = 8;
    int vPad = 2;
    pill.setPadding(toPx(hPad), toPx(1), toPx(hPad), toPx(vPad));
    return pill;
  }

  /**
   * The clamped fraction times 100 becomes layout weights. The fill gets max(pct, 2) and the
   * spacer gets 100 - pct. Example: 0.005 gives pct 0.5, so the fill weighs 2 and the spacer 99.5,
   * and a tiny value still shows a sliver. 1.0 gives a spacer of weight 0. A height of 8dp gives a
   * 5dp corner radius.
   */
  public final LinearLayout makeProgressBar(float fraction, int fillColor, int heightDp) {

    LinearLayout track = new LinearLayout(activity);
    track.setOrientation(LinearLayout.HORIZONTAL);
    int trackColor = theme.track;

    track.setBackground(makeRoundedBackground(this, trackColor, heightDp / 2 + 1, null, 12));
    float pct = PhoneChecks.clampFloat(fraction, 0f, 1f) * 100f;
    // At zero or below no fill view is added, so the track shows empty.
    if (pct > 0f) {
      View fill = new View(activity);
      fill.setBackground(makeRoundedBackground(this, fillColor, heightDp / 2 + 1, null, 12));
      track.addView(
          fill,
          new LinearLayout.LayoutParams(
              0, LinearLayout.LayoutParams.MATCH_PARENT, Math.max(pct, 2f)));
    }
    View fillSpace = new View(activity);
    track.addView(
        fillSpace,
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100f - pct));
    track.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPx(heightDp)));
    return track;
  }

  public final TextView makeSegmentButton(String label, boolean selected, Action fullMax) {
    // Selected text contrasts with the accent fill. Unselected text uses textPrimary.
    int textColor = selected ? (theme.isDark ? -16501716 : -1) : theme.textPrimary;

    TextView button = createTextView(label, textColor, 14.5f, true);
    button.setGravity(Gravity.CENTER);
    if (selected) {
      button.setBackground(makeRoundedBackground(this, theme.accent, 12, null, 12));
    } else {
      // Colour 0 is a transparent fill. Flags 8 keep the textSecondary outline.
      button.setBackground(makeRoundedBackground(this, 0, 12, theme.textSecondary, 8));
    }
    int pad = 12;
    button.setPadding(toPx(pad), toPx(pad), toPx(pad), toPx(pad));
    button.setOnClickListener(new ClickAction(fullMax, (byte) 6));
    return button;
  }

  public final LinearLayout makePaddedCard() {
    LinearLayout card = makeCardLayout(this);
    // Replaces the 16/14dp padding set by makeCardLayout with 14/2dp.
    card.setPadding(toPx(14), toPx(2), toPx(14), toPx(2));
    return card;
  }

  public final TextView makeCaption(String text) {
    TextView caption = createTextView(text, theme.textSecondary, 11f, true);

    caption.setBackground(makeRoundedBackground(this, getSurfaceColor(), 999, null, 12));

    int hPad = 7;
    int vPad = 1;
    caption.setPadding(toPx(hPad), toPx(vPad), toPx(hPad), toPx(vPad));
    caption.setLetterSpacing(0.05f);

    return caption;
  }

  public final TextView makeChipButton(
      String title, boolean filled, boolean outlined, Action onClick) {
    // There are three styles. Filled uses inverse colours and bold text. Outlined has a
    // transparent fill with the theme outline. Otherwise the chip sits on the surface colour. A
    // null onClick leaves the chip without a listener.
    int textColor =
        filled
            ? (theme.isDark ? 0xFF000000 : 0xFFFFFFFF)
            : (outlined ? theme.textSecondary : theme.textPrimary);
    TextView chip = createTextView(title, textColor, 13f, filled);
    if (filled) {
      int sc = !theme.isDark ? theme.textPrimary : 0xFFFFFFFF;
      chip.setBackground(makeRoundedBackground(this, sc, 999, null, 12));
    } else if (outlined) {
      chip.setBackground(makeRoundedBackground(this, 0, 999, theme.outline, 8));
    } else {
      chip.setBackground(makeRoundedBackground(this, getSurfaceColor(), 999, null, 12));
    }
    int hPad = 11;
    int vPad = 5;
    chip.setPadding(toPx(hPad), toPx(vPad), toPx(hPad), toPx(vPad));
    if (onClick != null) {
      chip.setOnClickListener(new ClickAction(onClick, (byte) 5));
    }
    return chip;
  }

  public CompareDialog(Activity activity, Palette myTheme) {
    this.theme = myTheme;
    this.palette = myTheme;
    this.activity = activity;
    this.context = activity;
    Typeface create = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    // getClass throws NullPointerException if create returned null, so construction fails here
    // rather than later.
    create.getClass();

    this.typeface = create;
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    // Stored once, so toPx keeps using this value for the object's lifetime.
    this.density = dm.density;
  }

  public final TextView createTextView(
      CharSequence myText, int color, float textSize, boolean bold) {
    TextView tv = new TextView(this.activity);
    tv.setText(myText);
    tv.setTextColor(color);
    // The float overload of setTextSize takes sp, so text follows the user's font scale.
    tv.setTextSize(textSize);
    if (bold) {
      tv.setTypeface(this.typeface);
    }
    return tv;
  }

  public final View makeDivider() {
    View dividerView = new View(activity);
    int sc = theme.outline;
    dividerView.setBackgroundColor(sc);

    return dividerView;
  }

  /**
   * Truncates toward zero: 14dp at density 2.625 is 36.75, which gives 36. A null dp throws on
   * unboxing.
   */
  public final int toPx(Integer dp) {
    float f = dp.floatValue() * this.density;
    return (int) f;
  }

  /**
   * Pads the bottom by the part of the scroll view that the keyboard covers. Example: bounds
   * bottom 2400 and keyboard 900 leave 1500 free, so a view ending at 2300 gets 800 padding. A
   * view ending at 2500 is clamped to 900. With no keyboard the padding is 0. Nothing happens
   * while the view is detached.
   */
  public final void adjustForKeyboard(final ScrollView scrollView) {

    if (scrollView.isAttachedToWindow()) {
      WindowInsets insets = scrollView.getRootWindowInsets();
      int imeBottom = 0;
      if (insets != null) {
        Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
        if (imeInsets != null) {
          imeBottom = imeInsets.bottom;
        }
      }
      int[] loc = new int[2];
      scrollView.getLocationOnScreen(loc);
      int scrollViewBottom = loc[1] + scrollView.getHeight();
      WindowMetrics metrics = activity.getWindowManager().getMaximumWindowMetrics();
      Rect bounds = metrics.getBounds();
      bounds.getClass();

      int availableBottom = bounds.bottom - imeBottom;
      int desiredBottomPadding = 0;
      if (imeBottom > 0) {
        int interceptedByKeyboard = scrollViewBottom - availableBottom;
        desiredBottomPadding = PhoneChecks.clampInt(interceptedByKeyboard, 0, imeBottom);
      }
      // A padding change re-lays out the view, so the scroll is posted to run afterwards. If the
      // padding is unchanged, a focused EditText is scrolled to at once.
      if (scrollView.getPaddingBottom() != desiredBottomPadding) {
        // The left, top and right padding are reset to 0 as well.
        scrollView.setPadding(0, 0, 0, desiredBottomPadding);
        Runnable action = new ScrollTask(this, scrollView, (byte) 0);
        scrollView.post(action);
      } else {
        View focus = scrollView.findFocus();
        if (focus instanceof EditText) {
          scrollFocusIntoView(scrollView);
        }
      }
    }
  }

  /**
   * Fixed fill colours for chips, captions, unselected buttons and the unchecked switch track, one
   * per theme brightness.
   */
  public final int getSurfaceColor() {
    int sc;
    if (theme.isDark) {
      sc = -14539220;
    } else {
      sc = -1446673;
    }
    return sc;
  }

  public final int getDividerColor() {
    int sc;
    if (theme.isDark) {
      sc = -744863;
    } else {
      sc = -3911649;
    }
    return sc;
  }

  /**
   * When onBack is non-null, a 36dp back icon leads the row. Each trailing view is a 40dp square,
   * and the varargs may be empty.
   */
  public final LinearLayout makeToolbar(View title, Action onBack, View... trailing) {

    LinearLayout row = new LinearLayout(activity);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(toPx(2), toPx(4), 0, toPx(12));
    if (onBack != null) {
      int sc = theme.textPrimary;
      IconView backView = new IconView(activity, IconKind.BACK, sc);
      backView.setContentDescription("Back");
      Object myAction = new ClickAction(onBack, (byte) 7);

      backView.setOnClickListener((View.OnClickListener) myAction);
      int w = toPx(36);
      int h = toPx(36);
      LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(w, h);
      backParams.setMarginEnd(toPx(4));
      row.addView(backView, backParams);
    }
    // Weight 1 lets the title take the space between the back icon and the
    // trailing actions.
    row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    for (View action : trailing) {
      row.addView(action, new LinearLayout.LayoutParams(toPx(40), toPx(40)));
    }
    return row;
  }

  /**
   * Stacks an optional divider above a row holding a title, an optional subtitle and optional
   * trailing text. Only a non-null onClick makes the row clickable and appends a chevron to the
   * trailing text.
   */
  public final LinearLayout makeRow(
      String title, String subtitle, String trailing, boolean withDivider, Action onClick) {

    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    if (withDivider) {
      // add divider
      View divider = makeDivider();
      // The height 1 is not passed through toPx, so the divider stays one pixel on any density.
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
      root.addView(divider, dividerParams);
    }
    LinearLayout row = new LinearLayout(activity);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);

    row.setPadding(0, toPx(11), 0, toPx(11));
    LinearLayout textColumn = new LinearLayout(activity);
    textColumn.setOrientation(LinearLayout.VERTICAL);
    textColumn.addView(makeText(this, title, 0, 14f, 10));
    if (subtitle != null) {
      TextView subtitleView = makeText(this, subtitle, theme.textSecondary, 12f, 8);

      textColumn.addView(subtitleView);
    }

    // Weight 1 pushes the trailing text to the row's end.
    row.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    if (trailing != null) {
      String overridefrom = trailing;
      if (onClick != null) {
        overridefrom = trailing.concat("  \u203a");
      }
      int sc = theme.textSecondary;
      TextView trailingView = makeText(this, overridefrom, sc, 13.5f, 8);
      int rPad = 8;
      trailingView.setPadding(toPx(rPad), 0, 0, 0);
      row.addView(trailingView);
    }
    if (onClick != null) {
      row.setClickable(true);
      Object handler = new ClickAction(onClick, (byte) 3);
      row.setOnClickListener((View.OnClickListener) handler);
    }
    root.addView(row);
    return root;
  }

  /**
   * Overwrites the content's orientation and padding, whatever the caller set. The page background
   * and the system bars both follow the theme.
   */
  public final ScrollView makeScrollPage(LinearLayout content) {
    // wrap LinearLayout in scrollView
    content.setOrientation(LinearLayout.VERTICAL);
    int h = 14;
    int vPad = 8;
    int bottomPad = 24;
    content.setPadding(toPx(h), toPx(vPad), toPx(h), toPx(bottomPad));
    ScrollView scroll = new ScrollView(activity);
    Palette p = theme;
    int background = p.background;
    scroll.setBackgroundColor(background);
    scroll.addView(content);
    View.OnApplyWindowInsetsListener obj = new SystemBarsPaddingListener((byte) 2);
    scroll.setOnApplyWindowInsetsListener(obj);
    Palette defaults = Palette.DEFAULT;
    Activity a = activity;
    DeviceDiagnostics.applyThemeBars(a, p);
    return scroll;
  }

  public final TextView makePrimaryButton(String title, boolean b, Action onClick) {
    // b gives the inverse fill with contrasting text. Otherwise the button uses the surface colour
    // and textPrimary. The click listener is attached in both cases.
    int textColor = !b ? theme.textPrimary : (theme.isDark ? -16777216 : -1);
    TextView button = createTextView(title, textColor, 14f, true);
    button.setGravity(Gravity.CENTER);
    int myColor;
    if (b) {

      if (theme.isDark) {
        myColor = -1;
      } else {
        myColor = theme.textPrimary;
      }
    } else {
      myColor = getSurfaceColor();
    }

    button.setBackground(makeRoundedBackground(this, myColor, 999, null, 12));
    // A 44dp minimum height keeps the button tall when the text is short.
    button.setMinHeight(toPx(44));
    int hPadding = 14;
    int vPadding = 10;
    button.setPadding(toPx(hPadding), toPx(vPadding), toPx(hPadding), toPx(vPadding));

    button.setOnClickListener(new ClickAction(onClick, (byte) 4));

    return button;
  }

  /**
   * Converts the radius and stroke width from dp. The stroke is drawn only when strokeColor is
   * non-null.
   */
  public final GradientDrawable makeRoundedDrawable(
      int color, int radiusDp, Integer strokeColor, int strokeWidthDp) {
    GradientDrawable gradient = new GradientDrawable();
    gradient.setColor(color);
    gradient.setCornerRadius(toPx(radiusDp));
    if (strokeColor != null) {
      gradient.setStroke(toPx(strokeWidthDp), strokeColor.intValue());
    }
    return gradient;
  }

  /**
   * Shows a bottom sheet. The panel has rounded top corners and a small handle bar. The combiner
   * then receives the sheet and the dialog, so anything it appends lands below the handle. The
   * sheet is wrapped in a ScrollView that re-scrolls when insets, focus or layout change.
   */
  public final Dialog showDialog(Combiner combiner) {

    Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(1);
    Palette p = theme;

    int sheetColor;
    if (p.isDark) {
      sheetColor = -14999771;
    } else {
      sheetColor = -1;
    }

    LinearLayout sheet = new LinearLayout(activity);
    sheet.setOrientation(LinearLayout.VERTICAL);

    int sheetRadius = 20;
    float f = toPx(sheetRadius);
    GradientDrawable sheetBg = new GradientDrawable();
    sheetBg.setColor(sheetColor);
    // only the top corners are rounded
    sheetBg.setCornerRadii(new float[] {f, f, f, f, 0f, 0f, 0f, 0f});
    sheet.setBackground(sheetBg);

    int hPad = 20;
    int bottomPad = 22;
    sheet.setPadding(toPx(hPad), toPx(10), toPx(hPad), toPx(bottomPad));
    Context ctx = sheet.getContext();

    View handleView = new View(ctx);
    int handleColor = p.outline;
    handleView.setBackground(makeRoundedBackground(this, handleColor, 2, null, 12));
    int handleW = 36;
    int handleH = 4;
    LinearLayout.LayoutParams handleParams =
        new LinearLayout.LayoutParams(toPx(handleW), toPx(handleH));

    handleParams.gravity = Gravity.CENTER_HORIZONTAL;
    handleParams.bottomMargin = toPx(14);
    sheet.addView(handleView, handleParams);
    combiner.combine(sheet, dialog);
    ScrollView sv = new ScrollView(activity);
    sv.setVerticalScrollBarEnabled(false);
    sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    sv.addView(sheet);
    // The insets listener and the layout listener share this one task.
    ScrollTask scrollTask = new ScrollTask(this, sv, (byte) 2);

    sv.setOnApplyWindowInsetsListener(new InsetsListener(scrollTask, (byte) 2));
    ViewTreeObserver vto = sv.getViewTreeObserver();
    ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new FocusScroller(sv, this);

    vto.addOnGlobalFocusChangeListener(focusListener);
    LayoutListener layoutListener = new LayoutListener(scrollTask);
    sv.addOnLayoutChangeListener(layoutListener);
    dialog.setContentView(sv);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setSoftInputMode(16);
      // A transparent window background lets the rounded top corners show.
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setGravity(Gravity.BOTTOM);
      window.setLayout(-1, -2);
      window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }
    // Shown only after every window setting is applied.
    dialog.show();
    return dialog;
  }

  /**
   * Keeps the focused view with a 76dp buffer above bottomLimit, the visible height minus the
   * keyboard padding. Example: height 1200 and padding 400 give a limit of 800. A field ending at
   * 900 at density 2 needs 900 + 152 = 1052, so at scroll 0 the view scrolls to 252.
   */
  public final void scrollFocusIntoView(ScrollView scrollView) {

    View focus = scrollView.findFocus();
    if (focus != null) {
      Rect bounds = new Rect();
      focus.getDrawingRect(bounds);
      // Converts the rectangle into the scroll view's content coordinates, which is why scrollY is
      // added to the limit below.
      scrollView.offsetDescendantRectToMyCoords(focus, bounds);
      int bottomLimit = scrollView.getHeight() - scrollView.getPaddingBottom();
      int fieldBottom = bounds.bottom;
      int keyboardBuffer = 76;
      int fieldBottomWithBuffer = (fieldBottom + toPx(keyboardBuffer));
      // Returns early only when the field's buffered bottom and its top are both inside the
      // viewport.
      if (fieldBottomWithBuffer <= bottomLimit + scrollView.getScrollY()) {
        if (bounds.top >= scrollView.getScrollY()) {
          return;
        }
      }
      int newY = fieldBottomWithBuffer - bottomLimit;
      // Negative targets clamp to 0.
      scrollView.smoothScrollTo(0, newY < 0 ? 0 : newY);
    }
  }

  // --- A0: the kit's other names, used on ThemedViews and CompareDialog; each delegates ---

  public static TextView makeTextDefaults(CompareDialog ui, CharSequence text, int color, float sp, int flags) {
    return makeText(ui, text, color, sp, flags);
  }

  public static TextView RequestNotification(CompareDialog ui, CharSequence text, int color, float sp, int flags) {
    return makeText(ui, text, color, sp, flags);
  }

  public static TextView label(CompareDialog ui, CharSequence text, int color, float sp, int flags) {
    return makeText(ui, text, color, sp, flags);
  }

  public static TextView scaledText(CompareDialog ui, CharSequence text, int color, float sp, int flags) {
    return makeText(ui, text, color, sp, flags);
  }

  /** The compiled default-argument form: the last int is the same flag mask makeText reads. */
  public static TextView makeText$default(CompareDialog ui, CharSequence text, int color, float sp, int flags) {
    return makeText(ui, text, color, sp, flags);
  }

  /**
   * The forms below delegate unchanged, so behaviour changes belong in the methods they call.
   */
  public static LinearLayout makeCard(CompareDialog ui) {
    return makeCardLayout(ui);
  }

  public final LinearLayout makeCardLayout() {
    return makeCardLayout(this);
  }

  public final LinearLayout card() {
    return makeCardLayout(this);
  }

  public static GradientDrawable roundedBackground(CompareDialog ui, int fillColor, int radiusDp, Integer strokeColor, int flags) {
    return makeRoundedBackground(ui, fillColor, radiusDp, strokeColor, flags);
  }

  public static TextView makeButton$default(CompareDialog ui, String text, boolean filled, Action onClick, int flags) {
    return makeButton(ui, text, filled, onClick, flags);
  }

  /** The button with all flags clear: outlined, filled when asked, clickable. */
  public final TextView makeButton(String text, boolean filled, Action onClick) {
    // With flags 0, b alone decides filling.
    return makeButton(this, text, filled, onClick, 0);
  }

  public static LinearLayout makeStatsRow$default(CompareDialog ui, List rows, float fontSize, int flags) {
    return makeStatsRow(ui, rows, fontSize, flags);
  }

  public static LinearLayout makeSectionTitle(CompareDialog ui, String label, String value, int flags) {
    return makeLabeledRow(ui, label, value, flags);
  }

  public static LinearLayout makeHeader(CompareDialog ui, String label, String value, int flags) {
    return makeLabeledRow(ui, label, value, flags);
  }

  public static LinearLayout makeInfoRow(CompareDialog ui, String title, String subtitle, String trailing, Action onClick) {
    return makeRowWithDivider(ui, title, subtitle, trailing, onClick);
  }

  /**
   * Takes a View title, unlike the static makeHeader that takes label strings. Overload resolution
   * picks between them.
   */
  public final LinearLayout makeHeader(View title, Action onBack, View... trailing) {
    return makeToolbar(title, onBack, trailing);
  }

  public final LinearLayout makeBackBar(View title, Action onBack, View... trailing) {
    return makeToolbar(title, onBack, trailing);
  }

  public final LinearLayout makeTitleRow(View title, Action onBack, View... trailing) {
    return makeToolbar(title, onBack, trailing);
  }

  public final LinearLayout makeTitleBar(View title, Action onBack, View... trailing) {
    return makeToolbar(title, onBack, trailing);
  }

  public final LinearLayout titleBar(View title, Action onBack, View... trailing) {
    return makeToolbar(title, onBack, trailing);
  }

  public final ScrollView makeScreen(LinearLayout content) {
    return makeScrollPage(content);
  }

  public final ScrollView screen(LinearLayout content) {
    return makeScrollPage(content);
  }

  public final TextView button(String title, boolean primary, Action onClick) {
    return makePrimaryButton(title, primary, onClick);
  }

  public final LinearLayout row(String title, String subtitle, String trailing, boolean withDivider, Action onClick) {
    return makeRow(title, subtitle, trailing, withDivider, onClick);
  }

  public final LinearLayout makeToolRow(String title, String subtitle, String trailing, boolean withDivider, Action onClick) {
    return makeRow(title, subtitle, trailing, withDivider, onClick);
  }

  public final LinearLayout makeLinkCard(String title, String subtitle, String trailing, boolean withDivider, Action onClick) {
    return makeRow(title, subtitle, trailing, withDivider, onClick);
  }

  /** A choice row; the trailing text is the "●" marker of the current choice, or empty. */
  public final LinearLayout makeChoice(String title, String subtitle, String marker, boolean withDivider, Action onClick) {
    return makeRow(title, subtitle, marker, withDivider, onClick);
  }

  public final TextView makeText(CharSequence text, int color, float sp, boolean bold) {
    return createTextView(text, color, sp, bold);
  }

  public final TextView makeValueText(CharSequence text, int color, float sp, boolean bold) {
    return createTextView(text, color, sp, bold);
  }

  /** A muted hint line in place of a value. */
  public final TextView makeHint(String text) {
    // Flags 8 give regular weight in mutedText.
    return makeText(this, text, theme.mutedText, 13.5f, 8);
  }

  public final int dp(Integer dp) {
    // The same truncating conversion as toPx.
    return toPx(dp);
  }

  public final Dialog showSheet(Combiner content) {
    return showDialog(content);
  }

  public final Palette getTheme() {
    return theme;
  }
}
