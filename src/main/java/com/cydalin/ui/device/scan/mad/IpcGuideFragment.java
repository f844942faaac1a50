/*
 * Shows a camera setup guide page: a fixed illustration, an intro line, a list of tips from a
 * string array and a next button. The button moves the flow forward only when the host is a
 * ManuallyQrCodeAddActivity, by calling its nextStep; under any other activity the tap does
 * nothing. The layout's asv_set_count view is hidden on this page.
 */
package com.cydalin.ui.device.scan.mad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.TipsIndexView;

public class IpcGuideFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mad_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView img = (ImageView) view.findViewById(R.id.imv_icon);
        img.setImageResource(R.drawable.deviceadd_ipcamera_img1);
        TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
        tvTips.setText(R.string.add_dev_ipc_net_in);
        TipsIndexView layoutTipsView = (TipsIndexView) view.findViewById(R.id.layout_tips_content);
        layoutTipsView.setUpTips(getResources().getStringArray(R.array.device_ipc_camera_add_tips));

        Button btn = (Button) view.findViewById(R.id.btn_next);
        btn.setText(R.string.add_dev_next_step);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An instanceof check rather than a bare cast, so a different host activity does
                // not crash on the tap.
                if (getActivity() instanceof ManuallyQrCodeAddActivity) {
                    ((ManuallyQrCodeAddActivity) getActivity()).nextStep();
                }
            }
        });
        view.findViewById(R.id.asv_set_count).setVisibility(View.GONE);
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the page has no logic beyond its views.
        return null;
    }
}
