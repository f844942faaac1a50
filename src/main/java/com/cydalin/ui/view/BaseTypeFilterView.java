/*
 * Base for a filter with a type wheel and an optional name wheel. Subclasses fill typeIds, types
 * and namesByType. The wheels are looked up once the view's XML has been inflated, and
 * setSelectedItem then turns a type id and a name into wheel positions through those collections.
 */
package com.cydalin.ui.view;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.common.view.wheelselection.WheelViewConfig;
import com.cydalin.spotmau.R;

import java.util.List;
import java.util.Map;

/**
 * 类别筛选器的基类，扩展自LinearLayout，包含两个WheelView：类别和名称
 */
public abstract class BaseTypeFilterView extends LinearLayout implements OnWheelChangedListener {
    /**
     * Position i in this list is the type wheel position that setSelectedItem picks for the id
     * stored there.
     */
    protected List<Integer> typeIds;
    protected List<String> types;
    private WheelView typeWheel;
    private WheelView nameWheel;
    /**
     * Name arrays keyed by type id; setSelectedItem uses an array's index as the name wheel
     * position.
     */
    protected Map<Integer, String[]> namesByType;
    private OnTypeChangedListener listener;
    private boolean showNames;
    private String[] fixedTypes;

    protected BaseTypeFilterView() {
        super(null);
    }

    public void setFixedType(String[] types){
        this.fixedTypes = types;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The wheels exist only after inflation, so setSelectedItem must not run before this.
        typeWheel = (WheelView) findViewById(R.id.wv_product_type);
        nameWheel = (WheelView) findViewById(R.id.wv_dev_name);
    }

    public void setSelectedItem(int typeId, String name) {
        // Falls back to the first wheel item when typeId is absent; for example, typeIds [3, 7, 9]
        // with typeId 7 selects position 1.
        int initItemIndex = 0;

        for (int i = 0; i < typeIds.size(); i++) {
            if (typeIds.get(i) == typeId) {
                initItemIndex = i;
                break;
            }
        }

        typeWheel.setCurrentItem(initItemIndex);

        // Names are selected only when showNames is set and this type has an array; an empty or
        // unmatched name selects position 0.
        if (showNames) {
            String[] nameList = namesByType.get(typeId);

            if (nameList != null) {
                int selectItemIndex = 0;

                for (int i = 0; i < nameList.length; i++) {
                    String n = nameList[i];
                    if (!TextUtils.isEmpty(name) && name.equals(n)) {
                        selectItemIndex = i;
                        break;
                    }
                }

                nameWheel.setCurrentItem(selectItemIndex);
            }
        }
    }

    public void setOnTypeChangedListener(OnTypeChangedListener listener) {
        this.listener = listener;
    }

    private WheelViewConfig getWheelViewConfig() {
        WheelViewConfig config = new WheelViewConfig();
        config.selectedTextSize = 14;
        config.normalTextSize = 14;
        config.itemPadding = 3;
        config.visibleItemCount = 3;
        config.cyclic = true;
        config.showDivider = false;
        return config;
    }

    private String[] getTypeArray() {
        String[] array = new String[types.size()];
        return types.toArray(array);
    }


    public interface OnTypeChangedListener {
    }
}
