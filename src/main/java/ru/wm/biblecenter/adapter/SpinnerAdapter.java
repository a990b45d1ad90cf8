package ru.wm.biblecenter.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.wm.biblecenter.R;

/**
 * ArrayAdapter that draws the selected item in the drop-down list in action_bar_line_color.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
    /**
     * -1 means no item is highlighted.
     */
    private int mSelectedIndex = -1;

    public SpinnerAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View res = super.getDropDownView(position, convertView, parent);
        // Only TextView rows are recoloured. Other row layouts are returned unchanged. A row keeps
        // its layout's colours in its tag, so a recycled highlighted row gets them back.
        if (res instanceof TextView && res.getTag() == null) {
            res.setTag(((TextView) res).getTextColors());
        }
        if (position == mSelectedIndex && res instanceof TextView) {
            ((TextView) res).setTextColor(getContext().getResources().getColor(R.color.action_bar_line_color));
        } else if (res instanceof TextView) {
            ((TextView) res).setTextColor((ColorStateList) res.getTag());
        }
        return res;
    }

    public void setSelection(int index) {
        mSelectedIndex = index;
        // Redraws the list so the new index takes effect.
        notifyDataSetChanged();
    }
}
