/*
 * Shows a translucent picker of share targets. newInstance stores the share parameters and an
 * optional list of share type codes in the arguments. onViewCreated then either shows a toast and
 * dismisses, when ShareHelper reports sharing unsupported, or binds the grid. loadShareItems reads
 * the arguments back into fields that the click listener later uses. A tapped item is checked
 * against its client app, then sent either to the SMS intent or to a ShareAction from
 * ShareFactory, and the optional ShareCallback is told once a share has started.
 */
package com.cydalin.ui.settings.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.ShareFactory;
import com.cydalin.spotmau.third.share.action.ShareAction;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.ui.settings.utils.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享选择列表
 */
public class ShareDialogFragment extends DialogFragment   {

    /**
     * Each row is {icon drawable, label string, type code}, and the type code equals the row
     * index. A code from the share_list argument therefore indexes its row directly and comes back
     * out as item_type for the click switch. Codes outside 0 to 5 throw
     * ArrayIndexOutOfBoundsException in loadShareItems.
     */
    private static final int[][] SHARE_ITEMS = { {R.drawable.btn_share_icon_wechat, R.string.share_list_wechat, 0},
            {R.drawable.btn_share_icon_moment, R.string.share_list_moment, 1},
            {R.drawable.btn_share_icon_qq, R.string.share_list_qq, 2},
            {R.drawable.btn_share_icon_qzone, R.string.share_list_qzone, 3},
            {R.drawable.btn_share_icon_weibo, R.string.share_list_sina_weibo, 4},
            {R.drawable.btn_share_icon_mms, R.string.share_list_mms, 5}
    };

    private GridView gridView;
    private RelativeLayout layout;
    private ShareParams shareParams;
    private ArrayList<Integer> shareTypes;

    /**
     * Set only through setCallback and not kept in the arguments Bundle, so a fragment recreated
     * by the system has none until setCallback is called again. Both share paths check it for
     * null.
     */
    ShareCallback callback;


    /**
     * Both values go into the arguments Bundle rather than fields so they survive fragment
     * recreation. A null list means every entry of SHARE_ITEMS is shown.
     */
    public static ShareDialogFragment newInstance(Context ctx, ShareParams shareParams, ArrayList<Integer> list) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("share_data", shareParams);
        args.putIntegerArrayList("share_list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent no-title theme has to be set here, before the dialog is created, for it
        // to take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ShareHelper.isShareUnsupported()) {
            ToastUtils.showShort(getActivity(), R.string.share_not_support);
            dismiss();
        } else {
            initViews(view);
            loadShareItems();
        }
    }

    public void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.share_list_gridview);
        layout = (RelativeLayout)view.findViewById(R.id.share_layout);
        // Tapping the outer layout closes the picker. Grid item taps never dismiss it, and apart
        // from this listener only the unsupported path calls dismiss.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadShareItems() {
        // The fields stay null when no arguments were set, which makes the grid list every share
        // type.
        if (getArguments() != null) {
            shareParams = getArguments().getParcelable("share_data");
            shareTypes = getArguments().getIntegerArrayList("share_list");
        }
        final ArrayList<HashMap<String, Object>> shareItems = new ArrayList<HashMap<String, Object>>();
        if (shareTypes != null) {//指定
            for (int type : shareTypes) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("item_icon", SHARE_ITEMS[type][0]);
                item.put("item_text", getString(SHARE_ITEMS[type][1]));
                item.put("item_type", SHARE_ITEMS[type][2]);
                shareItems.add(item);
            }
        } else {
            //没有指定,显示全部
            for (int[] item : SHARE_ITEMS) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_icon", item[0]);
                map.put("item_text", getString(item[1]));
                map.put("item_type", item[2]);
                shareItems.add(map);
            }
        }
        // Only the icon and text keys are bound to views. item_type stays in each map for the
        // click listener.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), shareItems, R.layout.adapter_share_list_item, new String[]{"item_icon", "item_text"}, new int[]{R.id.iv_item_image, R.id.iv_item_text});
        //这里处理GridView的列数
        if (shareItems.size() < 4) {
            // Below four items there is one column per item, e.g. 3 items give 3 columns. Four or
            // more are capped at 4 columns, so all 6 items wrap into rows of 4 and 2.
            gridView.setNumColumns(shareItems.size());
        } else {
            gridView.setNumColumns(4);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type is read from the clicked map, not derived from position, because a
                // custom share_list can reorder or skip types; e.g. the list [4, 5] puts Weibo at
                // position 0.
                int shareType = (Integer) shareItems.get(position).get("item_type");
                //判断设备是否安装对应客户端
                if((2 == shareType) || (3 == shareType)) {
                    // QQ and QZone (types 2 and 3) need the QQ app. A missing client shows a toast
                    // and returns with the dialog still open; the WeChat and Weibo checks below
                    // work the same way.
                    if( !ShareHelper.isQqInstalled( getActivity() )) {
                        ToastUtils.showLong(ShareDialogFragment.this.getActivity(), R.string.share_qq_client);
                        return;
                    }
                }
                if((1 == shareType) || (0 == shareType)) {
                    if( !ShareHelper.isWechatInstalled( getActivity() )) {
                        ToastUtils.showLong(ShareDialogFragment.this.getActivity(), R.string.share_wechat_client);
                        return;
                    }
                }
                if(4 == shareType) {
                    if( !ShareHelper.isSinaWeiboInstalled( getActivity() )) {
                        ToastUtils.showLong(ShareDialogFragment.this.getActivity(), R.string.share_weibo_client);
                        return;
                    }
                }
                if(5 == shareType) {//彩信
                    // Type 5 bypasses ShareFactory and sends the summary of the share params
                    // through the SMS composer.
                    shareBySms( shareParams.getSummary() );
                    return;
                }
                ShareAction action = null;
                switch (shareType) {
                    case 0://微信
                        action = ShareFactory.createWeChatShare(getActivity());

                        break;
                    case 1://朋友圈
                        action = ShareFactory.createWeChatMomentsShare(getActivity());
                        break;
                    case 2://QQ
                        action = ShareFactory.createQQShare(getActivity());
                        break;
                    case 3://QQ空间
                        action = ShareFactory.createQZoneShare(getActivity());
                        break;
                    case 4://新浪微博
                        action = ShareFactory.createWeiboShare(getActivity());
                        break;
                }
                // action stays null only for a code the switch does not cover; then nothing is
                // shared and the callback is not fired.
                if (action != null) {
                    action.share(getActivity(), shareParams);
                    if (callback != null) {
                        callback.onShared();
                    }
                }
            }
        });
    }

    //彩信分享
    private void shareBySms(String text) {
        // A null or empty summary does nothing and skips the callback.
        if (!TextUtils.isEmpty(text)) {
            // No recipient is given, so only the message body is prefilled through the sms_body
            // extra.
            Uri uri = Uri.parse("smsto:");
            Intent sendIntent = new Intent(new Intent(Intent.ACTION_SENDTO, uri));
            sendIntent.putExtra("sms_body", text);
            startActivity(sendIntent);
            if(callback != null) {
                callback.onShared();
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public interface ShareCallback {
        void onShared();
    }
}
