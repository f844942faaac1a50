/*
 * Shows a two-button dialog and reports which button was tapped: the connect text reports true,
 * the other text reports false, and either tap closes the dialog. The listener is optional and can
 * be set before or after showing, because it is read only at tap time.
 */
package com.cydalin.ui.doorlock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class SleepDialog extends Dialog {
    private OnSleepChoiceListener listener;

    public SleepDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dlock_sleep);

        TextView connect = (TextView) findViewById(R.id.tv_sleep_connect);
        TextView know = (TextView) findViewById(R.id.tv_sleep_know);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog dismisses even when no listener is set, so in that case the choice is
                // simply dropped.
                if(listener != null){
                    listener.onSleepChoice(true);
                }
                dismiss();
            }
        });

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onSleepChoice(false);
                }
                dismiss();

            }
        });
    }



    /**
     * Window attributes are applied after super.show(), so every show re-centers the dialog and
     * stretches it to the full width of its window.
     */
    @Override
    public void show() {
        super.show();
        setAttribute();
    }

    private void setAttribute() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    public void setOnSleepChoiceListener(OnSleepChoiceListener listener) {
        this.listener = listener;
    }
    public interface OnSleepChoiceListener {
        /**
         * isConnect is true only for the connect text.
         */
        void onSleepChoice(boolean isConnect);
    }

}
