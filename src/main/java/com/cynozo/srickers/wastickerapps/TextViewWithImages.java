/*
 * Turns inline markers of the form [img src=name/] into pictures: each setText call wraps the text
 * in a Spannable, and every marker is overlaid with an ImageSpan of the app's mipmap resource of
 * that name, scaled to a square of the current line height.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends TextView {

  public TextViewWithImages(
      Context context,
      AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public TextViewWithImages(
      Context context,
      AttributeSet attrs) {
    super(context, attrs);
  }

  public TextViewWithImages(
      Context context) {
    super(context);
  }

  @Override
  public void setText(
      CharSequence text,
      BufferType type) {
    // Whatever buffer type the caller asks for, the text is converted and stored as SPANNABLE so
    // the image spans survive.
    Spannable s = buildImageSpannable(getContext(), text, getLineHeight(), getCurrentTextColor());
    super.setText(s, TextView.BufferType.SPANNABLE);
  }

  private static Spannable buildImageSpannable(
      Context context,
      CharSequence text,
      int lineHeight,
      int color) {
    Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);

    addImageSpans(context, spannable, lineHeight, color);

    return spannable;
  }

  private static boolean addImageSpans(
      Context context,
      Spannable spannable,
      int lineHeight,
      final int color) {

    boolean hasSpans = false;
    // \Q...\E quotes the brackets literally; group 1 is the name of letters, digits and
    // underscores, e.g. "Hi [img src=smile/]" gives "smile".
    Pattern refImg = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");

    Matcher matcher = refImg.matcher(spannable);

    while (matcher.find()) {
      boolean set = true;
      // Image spans lying wholly inside this marker are removed so a new one can replace them; a
      // span reaching past the marker leaves set false, and the marker is left without a new span.
      for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
        if (spannable.getSpanStart(span) >= matcher.start() &&
            spannable.getSpanEnd(span) <= matcher.end()) {
          spannable.removeSpan(span);
        } else {
          set = false;
          break;
        }
      }
      String resname = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
      // The marker name is looked up only among mipmap resources of the app's own package.
      int id = context.getResources().getIdentifier(resname, "mipmap", context.getPackageName());
      if (set) {
        hasSpans = true;
        // created span based on image id
        spannable.setSpan(
            createImageSpan(
                context,
                id,
                lineHeight,
                color),
            matcher.start(),
            matcher.end(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return hasSpans;
  }

  private static ImageSpan createImageSpan(
      Context context,
      int itemId,
      int lineHeight,
      int color) {
    // mutate() gives this span its own drawable state; the bounds make it a lineHeight square,
    // aligned to the bottom of the line.
    Drawable d = context.getResources().getDrawable(itemId);
    d.mutate();
    d.setBounds(0, 0, lineHeight, lineHeight);
    return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
  }
}
