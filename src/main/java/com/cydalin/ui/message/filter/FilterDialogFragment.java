/*
 * A full-screen translucent dialog that lists a MessageFilter's rows in a three-column grid, with
 * OK and reset actions. Taps edit the filter's items directly. Only OK copies the selection into
 * the filter's saved list through saveSelection and then passes the items to the confirm listener.
 * Tapping outside dismisses without saving, and the items stay as edited. Reset puts every group
 * back to its "all" item without saving. The filter comes from the constructor and must be set
 * before the view is created, because bindViews builds the adapter from it.
 */
package com.cydalin.ui.message.filter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cydalin.spotmau.R;
import com.cydalin.ui.message.web.WebMessageFilter;

import java.util.List;

public class FilterDialogFragment extends DialogFragment implements View.OnClickListener {

    private View outsideLayout;
    private View okView;
    private View resetView;

    public interface OnConfirmListener {
        void onConfirm(List<FilterItem> items);
    }

    /**
     * Optional; when it is null, OK still saves the selection and closes the dialog.
     */
    public OnConfirmListener listener;

    private MessageFilter filter;
    private FilterAdapter adapter;

    private RecyclerView recyclerView;

    public FilterDialogFragment(MessageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int styleNumber = STYLE_NORMAL;
        // STYLE_NORMAL with a translucent, title-less theme leaves all visible framing to the
        // inflated layout.
        int styleTheme = android.R.style.Theme_Translucent_NoTitleBar;
        setStyle(styleNumber, styleTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_filter_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindViews(View view) {
        view.setOnClickListener(this);

        outsideLayout = view.findViewById(R.id.layout_outside);
        outsideLayout.setOnClickListener(this);

        okView = view.findViewById(R.id.text_ok);
        okView.setOnClickListener(this);

        resetView = view.findViewById(R.id.text_reset);
        resetView.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManger);

        // The adapter must exist before the span lookup below runs, because that lookup asks it
        // for each position's view type.
        adapter = new FilterAdapter(getActivity(), filter);
        recyclerView.setAdapter(adapter);

        // Headers span the full row of three columns
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        Window dlgWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // Dims what lies behind the dialog to 60%; the dim only takes effect because
        // FLAG_DIM_BEHIND is added below.
        lp.dimAmount = 0.6f;
        lp.windowAnimations = R.style.anim_style_right_in_out;
        dlgWindow.setAttributes(lp);
        dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_outside:
                dismiss();
                break;
            case R.id.text_ok:
                // Saving comes before dismiss, so the listener sees the stored selection while the
                // dialog is still attached.
                confirmSelection();
                dismiss();
                break;
            case R.id.text_reset:
                resetSelection();
                break;
        }
    }

    private void confirmSelection() {
        filter.saveSelection(adapter.getItems());
        if (listener != null) {
            listener.onConfirm(adapter.getItems());
        }
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // adapter stays null until bindViews runs, so calling refresh before the view exists does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void resetSelection() {
        filter.resetSelection(adapter.getItems());
        if(filter instanceof WebMessageFilter){
            ((WebMessageFilter) filter).setEnabledExcept(adapter.getItems(), null);
        }
        // A redraw is needed because resetSelection changes the items directly.
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
