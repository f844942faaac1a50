/*
 * Shows a rating row for a feedback message. While content is empty the user picks stars and
 * submits them; once content holds a score, the bar becomes read-only and shows it. A rating
 * listener keeps the description text in step with the star count. The submit button reports the
 * message id and the current whole-star rating through the item's score listener.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.bean.FeedbackMessageItem;

public class FeedbackScoreViewHolder extends FeedbackViewHolder {

    private RatingBar ratingBar;
    private TextView descView;
    private Button submitButton;
    private TextView submittedView;

    public FeedbackScoreViewHolder(View itemView) {
        super(itemView);
        ratingBar = itemView.findViewById(R.id.rb_score_start);
        descView = itemView.findViewById(R.id.tv_score_desc);
        submitButton = itemView.findViewById(R.id.btn_score_submit);
        submittedView = itemView.findViewById(R.id.tv_score_already_submit);
    }

    @Override
    public void bind(Context context, final FeedbackMessageItem item) {
        super.bind(context, item);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int descResId = R.string.feedback_score_desc_5;
                // Fractional ratings are truncated, so 3.5 maps to desc_3. A rating of 0, or any
                // value outside 1–5, keeps the desc_5 default.
                switch ((int) rating) {
                    case 1:
                        descResId = R.string.feedback_score_desc_1;
                        break;
                    case 2:
                        descResId = R.string.feedback_score_desc_2;
                        break;
                    case 3:
                        descResId = R.string.feedback_score_desc_3;
                        break;
                    case 4:
                        descResId = R.string.feedback_score_desc_4;
                        break;
                    case 5:
                        descResId = R.string.feedback_score_desc_5;
                        break;
                }
                descView.setText(descResId);
            }
        });
        // Empty content means that no score has been submitted yet.
        if (TextUtils.isEmpty(item.data.content)) {
            ratingBar.setIsIndicator(false);
            submitButton.setVisibility(View.VISIBLE);
            submittedView.setVisibility(View.GONE);
            // Editing starts at five stars.
            ratingBar.setRating(5);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.onScoreSubmitListener != null) {
                        // Sends whatever the bar shows at click time, truncated to an int.
                        item.onScoreSubmitListener.onScoreSubmit(item.data.message_id, (int) ratingBar.getRating());
                    }
                }
            });
        } else {
            ratingBar.setIsIndicator(true);
            submitButton.setVisibility(View.GONE);
            submittedView.setVisibility(View.VISIBLE);
            // In this branch content must be an integer string such as "4", which is shown as that
            // many stars.
            int score = Integer.parseInt(item.data.content);
            ratingBar.setRating(score);
        }
    }
}
