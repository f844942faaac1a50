/*
 * Lets the user pick a count from a single picker that lists every integer from startCount to
 * endCount, optionally followed by a text entry. setupDialog reads the range and the initial
 * selection from the arguments. bindViews and initPicker then build the list and preselect an
 * entry, and the picker's select events keep selectedCount current. Tapping finish passes
 * selectedCount and extraParam to the listener, with -1 standing for the text entry.
 */
package com.cydalin.ui.doorlock.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

/**
 * 门锁 - "选择有效次数"
 */
public class ValidCountDialog extends BaseDialogFragment implements View.OnClickListener {

	private TextView cancelText;
	private TextView finishText;
	private CustomNumberPickerView countPicker;

	private int selectedCount;
    private int startCount;
    private int endCount;

	private OnValidCountSetListener listener;
	private ArrayList<String> counts;

	/** 额外参数，随回调原样传回 */
	private int extraParam = -1;

    private boolean showCustom = true;
    private String customLabel = null;

    public ValidCountDialog() {}

    /**
     * This overload stores extraParam as 0, so the field's -1 default remains only when no
     * arguments are set at all.
     */
    public static ValidCountDialog newInstance(int selectCount, int startCount, int endCount) {
        return newInstance(selectCount, startCount, endCount, 0);
    }

    public static ValidCountDialog newInstance(int selectCount, int startCount, int endCount, int extraParam) {
        ValidCountDialog fragment = new ValidCountDialog();
        Bundle args = new Bundle();
        args.putInt("select_count", selectCount);
        args.putInt("start_count", startCount);
        args.putInt("end_count", endCount);
        args.putInt("extra_param", extraParam);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	protected void setupDialog() {
		setCancelable(true);
        if(getArguments() != null) {
            this.selectedCount = getArguments().getInt("select_count");
            this.startCount = getArguments().getInt("start_count");
            this.endCount = getArguments().getInt("end_count");
            this.extraParam = getArguments().getInt("extra_param");
        }

        // The default label applies only when no label was set earlier through setCustomOption.
        if(customLabel == null) {
            customLabel = ResourceUtil.getString(R.string.dlock_auth_manager_cont_max);
        }
	}

	@Override
	protected void initContentView(View view) {
		bindViews(view);
		initPicker();

	}

	private void bindViews(View view) {
		cancelText = (TextView) view.findViewById(R.id.tv_set_valid_count_cancel);
		finishText = (TextView) view.findViewById(R.id.tv_set_valid_count_finish);
		countPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_set_valid_count);

		cancelText.setOnClickListener(this);
		finishText.setOnClickListener(this);

		countPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The text entry is not a number, so choosing it sets selectedCount to -1.
				try {
					selectedCount = Integer.parseInt(text);
				}catch (NumberFormatException e) {
					selectedCount = -1;
				}
			}
		});
	}

	private void initPicker() {
        // Capacity is one slot per count plus one for the text entry: a range of 1 to 10 gives 10
        // - 1 + 2 = 11.
        counts = new ArrayList<>(endCount - startCount + 2);

        for(int i=startCount; i<=endCount; i++) {
            counts.add("" + i);
        }

        // setCustomOption takes effect only if it is called before this list is built.
        if(showCustom && customLabel != null) {
            counts.add(customLabel);
        }

		refreshPicker();
	}

    /**
     * Besides returning the index, this rewrites selectedCount for a value below the range.
     * Tapping finish without touching the picker then reports the entry that is shown.
     */
    private int computeSelectedIndex() {

        int selectedIndex = 0;

        // A negative value, or one below startCount, selects the last entry and becomes -1 when
        // that entry is the custom option, or endCount otherwise.
        // Otherwise the index is the offset from startCount: start 1 with selection 3 gives index
        // 2.
        if(selectedCount < 0 || (selectedCount - startCount) < 0) {
            selectedIndex = counts.size() - 1;
            selectedCount = (showCustom && customLabel != null) ? -1 : endCount;
        }else {
            selectedIndex = selectedCount - startCount;
        }

        return selectedIndex;
    }

    private void refreshPicker() {
		countPicker.setData(counts, computeSelectedIndex());
	}

    /**
     * 是否在末尾显示附加选项，以及该选项的文字
     */
    public void setCustomOption(boolean show, String desc) {
        this.showCustom = show;
        this.customLabel = desc;
    }


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_set_valid_count_cancel:
				dismiss();
				break;
			case R.id.tv_set_valid_count_finish:
				// The count reported is the last value set by setup, computeSelectedIndex or the
				// picker, and extraParam is returned exactly as it came in.
				if(listener != null){
					listener.onValidCountSet(selectedCount, extraParam);
				}
				dismiss();
				break;

		}
	}


	/**
	 * Despite its name, this stores the count listener. That listener is called only when finish
	 * is tapped, not on cancel.
	 */
	public void setOnDismissListener(OnValidCountSetListener listener) {
		this.listener = listener;
	}


	public interface OnValidCountSetListener {
		void onValidCountSet(int validCount, int extraParam);
	}



	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected double getWidthRatio() {
		return 1;
	}

	@Override
	protected double getHeightRatio() {
		return 0.453;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dlock_set_valid_count;
	}
}
