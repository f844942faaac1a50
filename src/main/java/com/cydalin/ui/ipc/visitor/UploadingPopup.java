/*
 * Bottom popup that shows one line of text in an inflated layout and closes itself when its close
 * button is tapped. The constructor builds the whole view once; setMessage only swaps the text.
 * Callers position and show it themselves.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class UploadingPopup extends PopupWindow {

    private TextView messageView;

    public UploadingPopup(Context context) {
        super(context);

        // Inflated without a parent, so the layout root's own layout attributes are not applied to
        // it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_cloud_record_uploading,
                null);
        messageView = (TextView) contentView.findViewById(R.id.tv_content);

        ImageButton closeBtn = (ImageButton) contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only dismisses the popup; nothing is reported back to the
                // caller.
                dismiss();
            }
        });

        setContentView(contentView);
        setOutsideTouchable(false);

        // A transparent background keeps the window frame invisible, so only the inflated layout
        // is seen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * messageView is bound in the constructor, so this can be called before or after the popup is
     * shown.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
