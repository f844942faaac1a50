/*
 * A popup that shows help text supplied through setHelpText. It is outside-touchable and has a
 * transparent background drawable, so the inflated helper layout provides all of its visible
 * styling.
 */
package com.cydalin.ui.cloudstore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class HelpPopupWindow extends PopupWindow {

    private TextView helpText;

    public HelpPopupWindow(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_cloud_store_helper, null);
        helpText = (TextView) layout.findViewById(R.id.tv_help_text);
        setContentView(layout);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setHelpText(String text){
        helpText.setText(text);
    }

}
