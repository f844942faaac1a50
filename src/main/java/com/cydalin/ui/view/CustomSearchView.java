/*
 * Builds a search bar view that inflates its layout into itself. Typing shows or hides the clear
 * icon through a TextWatcher. The keyboard's search action hides the keyboard and passes the text
 * to onSearch. The clear icon empties the field and calls onClear. The cancel text goes through
 * clearSearch, which hides the keyboard, empties the field and calls onCancel. All callbacks go to
 * one optional SearchListener, and nothing is reported while it is null.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * <h1>搜索框</h1>
 */
public class CustomSearchView extends RelativeLayout {

    private EditText searchEdit;
    private ImageView cancelIcon;
    private TextView cancelText;
    private RelativeLayout searchLayout ;
    private SearchListener searchListener;

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomSearchView(Context context) {
        super(context, null);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search inside this view.
        View view = inflater.inflate(R.layout.view_custom_search, this,true);

        searchLayout = (RelativeLayout) view.findViewById(R.id.zone_search_layout);

        //搜索内容输入框
        searchEdit = (EditText) view.findViewById(R.id.et_search_zone_record);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for edits made in code too. So setText("") in the clear and cancel
                // paths also hides the clear icon.
                updateClearIcon(s);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored. Returning false leaves the default handling of
                // the action in place, and the search text is reported unchanged, including when
                // it is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String key = searchEdit.getText().toString();
                    if (null != searchListener) {
                        searchListener.onSearch(key);
                    }
                }
                return false;
            }
        });

        //清除搜索内容Icon
        cancelIcon = (ImageView) view.findViewById(R.id.iv_search_cancel);
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike clearSearch, this leaves the keyboard and focus as they are, so the user
                // can keep typing.
                searchEdit.setText("");
                if (searchListener != null) {
                    searchListener.onClear();
                }
            }
        });

        //取消搜索
        cancelText = (TextView) view.findViewById(R.id.tv_search_cancel);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

    }


    /**
     * Public, so callers can cancel a search from code with the same effect as tapping the cancel
     * text, including the onCancel callback.
     */
    public void clearSearch() {
        hideKeyboard();
        searchEdit.setText("");
        if (searchListener != null) {
            searchListener.onCancel();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED. The window
        // token comes from the search field, so it must be attached to a window for this to have
        // an effect.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void updateClearIcon(Editable s) {
        // A null or empty Editable hides the icon, so the icon shows only when there is text to
        // clear.
        if (s != null && s.length() > 0) {
            cancelIcon.setVisibility(VISIBLE);
        } else {
            cancelIcon.setVisibility(GONE);
        }
    }

    public interface SearchListener {
        void onCancel();

        void onSearch(String key);

        void onClear();
    }

    public void setOnSearchListener(SearchListener l) {
        searchListener = l;
    }

    /**
     * 等同于用户点的效果 （不主动弹出软键盘）
     */
    public void requestSearchFocus(){
        searchEdit.requestFocus();
    }

}
