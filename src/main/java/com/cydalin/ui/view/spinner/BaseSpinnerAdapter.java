package com.cydalin.ui.view.spinner;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * An abstract adapter that handles creating dropdown views and provides a method to retrieve the underlying object that
 * backs a certain row.
 *
 * @param <T> the data type in this adapter
 */
public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {
    private final SpannableFormatter formatter;
    private final Alignment alignment;
    private int textColor;
    private int backgroundResId;
    /**
     * Package-private so subclasses can skip the hint row. It stays 0 until setHintPosition, so
     * raw item 0 counts as the hint.
     */
    int hintPosition;

    BaseSpinnerAdapter(Context context, int textColor, int backgroundResId,
                       SpannableFormatter formatter, Alignment alignment) {
        this.formatter = formatter;
        this.backgroundResId = backgroundResId;
        this.textColor = textColor;
        this.alignment = alignment;
    }

    @Override
    public long getItemId(int i) {
        // The id is the displayed position, not shifted past the hint.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        TextView textView;
        // A new row is inflated once and its TextView is cached in the tag. Recycled rows reuse
        // the cached TextView.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_list_item, viewGroup, false);
            textView = (TextView) view.findViewById(R.id.text_view_spinner);
            // Below Jelly Bean the layout's own background is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackgroundResource(backgroundResId);
            }
            view.setTag(new ViewHolder(textView));
        } else {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            textView = viewHolder.textView;
        }

        // Text, color and alignment are set on every call, because a recycled view may still carry
        // another row's values.
        textView.setText(formatter.format(getItem(i)));
        textView.setTextColor(textColor);
        applyAlignment(textView);

        return view;
    }

    private void applyAlignment(TextView textView) {
        // alignment must not be null, since switching on a null enum throws NullPointerException.
        switch (alignment) {
            case START:
                textView.setGravity(Gravity.START);
                break;
            case END:
                textView.setGravity(Gravity.END);
                break;
            case CENTER:
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }

    /**
     * Positions at or after this one are shifted by one in getItem.
     */
    void setHintPosition(int position) {
        hintPosition = position;
    }

    /**
     * Get the raw item at a certain position in this adapter.
     * If the spinner has a hint, this does not take into account the hint view, i.e. the data might be on 1 position
     * further than specified in this position
     *
     * @param i the position of the item to get
     * @return an object of type T
     */
    public abstract T getRawItem(int i);

    @Override
    public abstract T getItem(int i);

    @Override
    public abstract int getCount();

    static class ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
