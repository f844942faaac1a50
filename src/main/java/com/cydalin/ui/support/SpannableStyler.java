/*
 * Builds a SpannableStringBuilder one segment at a time. The Builder holds one current text and a
 * set of pending style settings. setText and build call applySpans, which appends the current
 * text, covers only that new range with one span per pending setting, and resets each setting so
 * the next segment starts unstyled. build returns the same accumulated builder every time, so
 * calling it again appends the current text a second time.
 */
package com.cydalin.ui.support;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.cydalin.main.AppBootstrap;

/**
 * Helper for styling spannables.
 */

public class SpannableStyler {
    /**
     * Starts a builder whose first segment is text; nothing is appended until setText or build
     * runs.
     */
    public static Builder newBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        /**
         * Sentinel meaning no colour was chosen; a colour equal to this value is treated as unset
         * and gets no span.
         */
        private int NO_COLOR = 0x12000000;

        private CharSequence text;
        private boolean hasBitmap;
        private Bitmap bitmap;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasUri;
        private Uri uri;
        private boolean hasResId;
        private int resId;
        private ClickableSpan clickableSpan;
        private String url;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        private boolean hasLeadingMargin;
        private int leadingMarginFirst;
        private int leadingMarginRest;
        private int quoteColor;
        private boolean hasBullet;
        private int bulletGapWidth;
        private int bulletColor;
        private float relativeSize;
        private float scaleX;
        private boolean hasStrikethrough;
        private boolean hasUnderline;
        private boolean hasSuperscript;
        private boolean hasSubscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private String typeface;
        private Layout.Alignment alignment;

        /**
         * Flags for the spans of the current segment. applySpans sets it back to
         * SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge of a segment does not
         * take on its spans.
         */
        private int spanFlags;
        private int foregroundColor;
        private int backgroundColor;

        /**
         * Holds the accumulated result; each applySpans appends to it, and build hands out this
         * same instance.
         */
        private SpannableStringBuilder spannable;

        private Builder(CharSequence text) {
            this.text = text;
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

            this.foregroundColor = NO_COLOR;
            this.backgroundColor = NO_COLOR;
            this.quoteColor = NO_COLOR;
            // -1 marks relative size and horizontal scale as unset, so a requested value of
            // exactly -1 adds no span.
            this.relativeSize = -1;
            this.scaleX = -1;
            spannable = new SpannableStringBuilder();
        }

        /**
         * The given span object is attached to the next flushed segment and then cleared, so it
         * covers only that one segment.
         */
        public Builder setClickableSpan(ClickableSpan clickableSpan) {
            this.clickableSpan = clickableSpan;
            return this;
        }

        /**
         * Flushes the previous text with its pending styles before switching. Styles set before
         * this call therefore apply to the old text, not the new one.
         */
        public Builder setText(CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        public SpannableStringBuilder build() {
            applySpans();
            return spannable;
        }

        /**
         * A null current text throws NullPointerException at the length call, before anything is
         * appended.
         */
        private void applySpans() {
            final int len = text.length();
            // Start and end are taken before appending, so spans cover only the new segment: after
            // "Hello " (6 chars), appending "world" gives the range 6 to 11.
            final int spanStart = spannable.length();
            final int spanEnd = spanStart + len;
            spannable.append(text);

            if (foregroundColor != NO_COLOR) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), spanStart, spanEnd, spanFlags);
                foregroundColor = NO_COLOR;
            }

            if (backgroundColor != NO_COLOR) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), spanStart, spanEnd, spanFlags);
                backgroundColor = NO_COLOR;
            }

            if (hasLeadingMargin) {
                spannable.setSpan(
                        new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest),
                        spanStart, spanEnd, spanFlags);
                hasLeadingMargin = false;
            }

            if (quoteColor != NO_COLOR) {
                // Quote and bullet spans are set with flags 0 instead of spanFlags.
                spannable.setSpan(new QuoteSpan(quoteColor), spanStart, spanEnd, 0);
                quoteColor = NO_COLOR;
            }

            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), spanStart, spanEnd, 0);
                hasBullet = false;
            }

            if (relativeSize != -1) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), spanStart, spanEnd, spanFlags);
                relativeSize = -1;
            }

            if (scaleX != -1) {
                spannable.setSpan(new ScaleXSpan(scaleX), spanStart, spanEnd, spanFlags);
                scaleX = -1;
            }

            if (hasStrikethrough) {
                spannable.setSpan(new StrikethroughSpan(), spanStart, spanEnd, spanFlags);
                hasStrikethrough = false;
            }

            if (hasUnderline) {
                spannable.setSpan(new UnderlineSpan(), spanStart, spanEnd, spanFlags);
                hasUnderline = false;
            }

            if (hasSuperscript) {
                spannable.setSpan(new SuperscriptSpan(), spanStart, spanEnd, spanFlags);
                hasSuperscript = false;
            }

            if (hasSubscript) {
                spannable.setSpan(new SubscriptSpan(), spanStart, spanEnd, spanFlags);
                hasSubscript = false;
            }

            // Bold, italic and bold-italic each add their own StyleSpan, so more than one can
            // stack on a segment.
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, spanFlags);
                bold = false;
            }

            if (italic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), spanStart, spanEnd, spanFlags);
                italic = false;
            }

            if (boldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), spanStart, spanEnd, spanFlags);
                boldItalic = false;
            }

            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), spanStart, spanEnd, spanFlags);
                typeface = null;
            }

            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), spanStart, spanEnd, spanFlags); 
                alignment = null;
            }

            // Only one image span is added per segment, picked in the order bitmap, drawable, Uri,
            // resource id. Any other pending image source stays set and is applied to a later
            // segment.
            if (hasBitmap || hasDrawable || hasUri || hasResId) {
                if (hasBitmap) {
                    // The bitmap, Uri and resource forms load through the application context from
                    // AppBootstrap.
                    spannable.setSpan(new ImageSpan(AppBootstrap.getInstance().getAppContext(), bitmap), spanStart, spanEnd, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), spanStart, spanEnd, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    spannable.setSpan(new ImageSpan(AppBootstrap.getInstance().getAppContext(), uri), spanStart, spanEnd, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    // resourceId
                    spannable.setSpan(
                            new ImageSpan(AppBootstrap.getInstance().getAppContext(), resId),
                            spanStart, spanEnd, spanFlags);
                    resId = 0;
                    hasResId = false;
                }
            }

            if (clickableSpan != null) {
                spannable.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                spannable.setSpan(new URLSpan(url), spanStart, spanEnd, spanFlags);
                url = null;
            }

            // Only the flag is reset; blurRadius and blurStyle keep their values for a later blur.
            if (hasBlur) {
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)),
                        spanStart, spanEnd, spanFlags);
                hasBlur = false;
            }

            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}
