package ru.wm.biblecenter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.faq.FaqSection;

public class FaqSectionListView extends RelativeLayout {
    private static final String LOG_TAG = FaqSectionListView.class.getName();

    private String mSectionId;

    private TextView mItemDescription;

    /**
     * Initializes a new FAQ section list item view.
     *
     * @param context A context.
     * @param parent The parent ViewGroup that is used for inflation.
     */
    public FaqSectionListView(Context context, ViewGroup parent) {
        super(context);

        // Create a new FAQ sections view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent gives the row its layout params. The row is then added
        // inside this RelativeLayout rather than to the parent.
        View itemView = inflater.inflate(R.layout.faq_sections_list_item, parent, false);
        mItemDescription = itemView.findViewById(R.id.item_content);
        addView(itemView);
    }

    /**
     * Null until updateWithItemInfo has been called.
     */
    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Called on every bind, replacing whatever section this recycled view showed before.
     */
    public void updateWithItemInfo(FaqSection item) {
        // Update view data
        mSectionId = item.id;
        mItemDescription.setText(item.name);
    }

    public interface OnItemSelectedListener {
        void onFaqSectionSelected(String sectionId);
    }
}
