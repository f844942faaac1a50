/*
 * Shows a text feedback message and turns the deep-link markup found by the parser into
 * underlined, clickable spans. The parser returns the display string together with entries whose
 * start and end indexes point into that string. Each entry gets an underline and a click span, and
 * a tap reports the message id and the entry's group through the item's rich text listener.
 * Content without entries is shown as plain text.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalin.business.h.deeplink.DeepLinkParser;
import com.cydalin.business.push.deeplink.bean.DeepLinkEntry;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.bean.FeedbackMessageItem;

public class FeedbackTextViewHolder extends FeedbackViewHolder {

    private TextView contentView;

    public FeedbackTextViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Context context, FeedbackMessageItem item) {
        super.bind(context, item);
        renderRichText(context, contentView, item);
    }

    /**
     * Empty content clears the text view.
     */
    private void renderRichText(final Context context, TextView textView, final FeedbackMessageItem item) {
        if (TextUtils.isEmpty(item.data.content)) {
            textView.setText(item.data.content);
            return;
        }
        // Turns the two-character sequence backslash-n into a real line break before parsing.
        String content = item.data.content.replace("\\n", "\n");
        DeepLinkParser parser = new DeepLinkParser();
        DeepLinkParseResult result = parser.parse(content);
        // Only a result with at least one entry gets spans; otherwise the converted text is shown
        // as it is.
        if (result != null && result.getEntries() != null && result.getEntries().size() > 0) {
            SpannableString spannableString = new SpannableString(result.getFinalString());
            for (final DeepLinkEntry entry : result.getEntries()) {
                // Captured for each entry so that each span reports its own group.
                final String group = entry.getGroup();
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // The indexes refer to getFinalString rather than the raw content, because that is
                // the text the spans sit on.
                spannableString.setSpan(underlineSpan, entry.getStartIndex(), entry.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        if (item.onRichTextClickListener != null) {
                            item.onRichTextClickListener.onRichTextClick(item.data.message_id, group);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The link color comes from the main color resource, and the underline is
                        // forced here as well.
                        ds.setColor(context.getResources().getColor(R.color.public_color_main));
                        ds.setUnderlineText(true);
                    }
                };
                spannableString.setSpan(clickableSpan, entry.getStartIndex(), entry.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // A color with zero alpha makes the tap highlight invisible.
            textView.setHighlightColor(0x0000000);
            textView.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(content);
        }
    }
}
