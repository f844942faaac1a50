/*
 * Hosts a message list and a log view as child fragments in one container and switches between
 * them from the two tabs of a custom title bar. onCreate builds both children and refreshes the
 * member cache, and onCreateView inflates the layout and wires the title bar, which selects the
 * message tab first. msgTabSelected decides whether the right title button opens a popup menu or
 * the log filter dialog. Hidden-state changes are passed down to the added children, and onStart
 * shows a one-time guide when visible.
 */
package com.cydalin.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.list.MessageListFragment;
import com.cydalin.ui.message.web.LogFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.ListMenuPopup;

public class MessageTabFragment extends BaseFragment {
    private CustomTitlebar titleBar;
    private FragmentActivity activity;
    private MessageListFragment msgFragment;
    private LogFragment logFragment;
    /**
     * Stays false until the first switchTab call, so that call is not skipped even though
     * msgTabSelected already starts as true.
     */
    boolean initialized = false;

    /**
     * True while the message list tab is showing; the right-button handler and the tab switch both
     * read it.
     */
    boolean msgTabSelected = true;
    private FragmentManager childFragmentManager = null;
    private CommonGuideDialog guideDialog;

    public MessageTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Both children are created once here; switchTab adds each one to the container only when
        // its tab is first selected.
        msgFragment = new MessageListFragment();
        logFragment = new LogFragment();

        childFragmentManager = getChildFragmentManager();

        MemberCache.getInstance().refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // do inflate here for finding the ids of titlebar in later step
        View view = inflater.inflate(R.layout.msg_fragment_main_tab, container, false);
        // initTitleBar calls getString on activity, so it relies on onCreate having run first,
        // which the fragment lifecycle ensures.
        initTitleBar(view);
        return view;
    }

    private void initTitleBar(View layout)
    {
        titleBar = (CustomTitlebar)layout.findViewById(R.id.title_bar);
        titleBar.showTabs(activity.getString(R.string.msg_title_msg),
                activity.getString(R.string.msg_title_log),
                R.drawable.btn_title_icon_msg_set_selector, true);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
        {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view)
            {
                switch (type)
                {
                    case LeftimgBtn:
                        // Finishes the whole host activity, not just this fragment.
                        activity.finish();
                        break;
                    // The same button does different things per tab: on the message tab it opens
                    // the popup menu, and on the log tab it asks the log fragment for its filter
                    // dialog.
                    case RightimgBtn:{
                        if(msgTabSelected){
                            showRightMenu(view);
                        }else{
                            logFragment.showFilterDialog();
                        }
                        break;
                    }
                    case LeftTab:
                        switchTab(true);
                        break;
                    case RightTab :
                        switchTab(false);
                        break;
                    default:
                        break;

                }
            }
        });

        // Because initialized is still false here, this call adds the message list fragment even
        // though msgTabSelected is already true.
        switchTab(true);
    }

    private ListMenuPopup listPopup;

    private void showRightMenu(View anchorView){

        // The popup is built once and reused on later clicks; its item listener dismisses it after
        // each pick.
        if(listPopup == null){
            final String[] items = activity.getResources().getStringArray(R.array.msg_right_img);
            listPopup = new ListMenuPopup(activity,items);
            listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order of R.array.msg_right_img: 0 opens the frequently
                    // used screen and 1 opens cloud store pay. Any other position only dismisses
                    // the popup.
                    switch (position){
                        case 0:
                            ActivityLauncher.openFrequentlyUsed(activity);
                            break;
                        case 1: {
                            ActivityLauncher.openCloudStorePay(activity);
                            break;
                        }
                    }

                    listPopup.dismiss();
                }
            });
        }

        // Skips a second show while the popup is open. The y offset is the negated
        // public_list_margin, so the popup is pulled up by that margin.
        if(!listPopup.isShowing()){
            listPopup.showAsDropDown(anchorView,
                    ResourceUtil.getDimen(R.dimen.list_menu_show_x), -ResourceUtil.getDimen(R.dimen.public_list_margin));
        }
    }

    private void switchTab(boolean isMsgTab){
        // After the first call this does nothing when the requested tab is already selected, for
        // example when the left tab is tapped while messages are showing.
        if(initialized && msgTabSelected == isMsgTab) return;

        // Swaps the right icon to match the button's action on that tab: the settings selector for
        // messages and the filter icon for logs.
        titleBar.setRightIV2Background(isMsgTab?R.drawable.btn_title_icon_msg_set_selector:R.drawable.icon_filter);

        initialized = true;
        msgTabSelected = isMsgTab;
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // The selected child is shown if already added, or added to fragment_container on first
        // use. The other child is hidden only if it was added, so each child is added once and is
        // only shown or hidden afterwards.
        if(isMsgTab){
            if(msgFragment.isAdded()){
                fragmentTransaction.show(msgFragment);
            }else {
                fragmentTransaction.add(R.id.fragment_container, msgFragment);
            }
            if(logFragment.isAdded()){
                fragmentTransaction.hide(logFragment);
            }
        }else{
            if(logFragment.isAdded()){
                fragmentTransaction.show(logFragment);
            }else {
                fragmentTransaction.add(R.id.fragment_container, logFragment);
            }
            if(msgFragment.isAdded()){
                fragmentTransaction.hide(msgFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // but the change may then be lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showGuide(){
        // The guide runs only while the MSG_SET guide key has not been recorded as shown; the
        // dialog object is created once and reused.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MSG_SET)) {
            if (guideDialog == null) {
                guideDialog = new CommonGuideDialog();
            }
            // Deferred through the title bar's message queue, so the runnable checks again,
            // because the fragment may be hidden or the dialog already added by the time it runs.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (isHidden() || guideDialog.isAdded()) {
                        return;
                    }
                    guideDialog.showGuide(UserShowGuideUtils.GuideKey.MSG_SET, titleBar.getIvRight());
                    guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MSG_SET.name());
                }
            });
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // This tab has no presenter.
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes this fragment's hidden flag to each added child, whether or not that child is the
        // selected tab.
        if(msgFragment.isAdded()){
            msgFragment.onHiddenChanged(hidden);
        }
        if(logFragment.isAdded()){
            logFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that starts hidden gets no guide here.
        if (!isHidden()) {
            showGuide();
        }
    }
}
