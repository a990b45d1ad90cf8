package ru.wm.biblecenter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.wm.biblecenter.model.faq.FaqSection;

public class FaqSectionsListAdapter extends ArrayAdapter<FaqSection> {
    private static final String LOG_TAG = FaqSectionsListAdapter.class.getName();

    private final List<FaqSection> mItems;
    private Context mContext;

    /**
     * Initializes a new ArrayAdapter adapter.
     *
     * @param context A context.
     * @param items The FAQ sections to display in a list.
     */
    FaqSectionsListAdapter(Context context, final List<FaqSection> items) {
        // The stock layout is never inflated, because getView below always builds its own view.
        super(context, android.R.layout.simple_list_item_1, items);

        mItems = items;
        mContext = context;
    }

    /**
     * Returns a view with the FAQ section name.
     *
     * @param position The position of the section.
     * @param convertView The recycled view to populate.
     * @param parent The parent ViewGroup that is used for inflation.
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     *
     * @return The View for the position in the AdapterView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. The cast below expects it to be a FaqSectionListView
        // created here.
        if (convertView == null) {
            convertView = new FaqSectionListView(mContext, parent);
        }

        FaqSectionListView v = (FaqSectionListView) convertView;

        v.updateWithItemInfo(mItems.get(position));
        return convertView;
    }
}
