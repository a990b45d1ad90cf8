/*
 * Builds a breadcrumb column for a position in a book: a first row with its icon removed and no
 * text set, a row with the book name, then one row per non-empty id of the given path, each
 * indented 10 px further. Tapping a row with a tag opens BibleActivity_ with the tag as the
 * navigation position, and every tap dismisses the popup if one is set.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.BibleActivity;
import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BookStructureView extends FrameLayout {

    private PopupWindow popup;
    private IBookInfo bookInfo;

    /**
     * Indent step in pixels, since setPadding takes pixels; path rows start at two steps.
     */
    public static final int PADDING_STEP = 10;

    public BookStructureView(Context context, List<String> fullFragmentPath, IBookInfo bookInfo, IBookStructure bookStructure) {
        super(context);

        this.bookInfo = bookInfo;
        // With no book info, the view stays empty.
        if (bookInfo == null)
            return;

        String bookCode = bookInfo.getBookCode();
        IBookStructureElement element;
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rootView;

        rootView = (LinearLayout) inflater.inflate(R.layout.book_structure_view, this, false);

        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.book_structure_view_item, this, false);
        ImageView icon = (ImageView) item.findViewById(R.id.book_structure_item_icon);
        item.removeView(icon);
        // Each tag is the book code, two numbers and a braced dotted path of ids, passed to the
        // activity as the navigation position.
        String path = bookCode + " 0 10 {}";
        item.setTag(path);

        item.setOnClickListener(new ItemClickListener());
        rootView.addView(item);

        item = (LinearLayout) inflater.inflate(R.layout.book_structure_view_item, this, false);
        TextView text = (TextView) item.findViewById(R.id.book_structure_item_text);
        text.setText(bookInfo.getBookName());
        item.setPadding(PADDING_STEP, 0, 0, 0);
        path = bookCode + " 2 2 {}";
        item.setTag(path);

        item.setOnClickListener(new ItemClickListener());
        rootView.addView(item);

        List<String> finalFragmentPath = new ArrayList<>();
        int paddingStart = PADDING_STEP * 2;
        // Example: path a, b, c gives rows indented 20, 30 and 40 px, tagged with {a} and {a.b};
        // row c gets no tag, so tapping it only dismisses the popup. Empty ids are skipped, and
        // when any are, even the last row gets a tag, since the built path never reaches the full
        // size.
        for (String fragmentId : fullFragmentPath) {
            if (StringUtils.isEmpty(fragmentId))
                continue;

            finalFragmentPath.add(fragmentId);

            item = (LinearLayout) inflater.inflate(R.layout.book_structure_view_item, this, false);
            item.setPadding(paddingStart, 0, 0, 0);
            element = bookStructure.getElementById(fragmentId);
            text = (TextView) item.findViewById(R.id.book_structure_item_text);
            text.setText(element.getTitle());
            if (finalFragmentPath.size() < fullFragmentPath.size()) {
                path = bookCode + " 2 2"
                        + " {" + StringUtils.join(finalFragmentPath, ".") + "}";
                item.setTag(path);
            }
            item.setOnClickListener(new ItemClickListener());
            rootView.addView(item);
            paddingStart += PADDING_STEP;
        }

        addView(rootView);
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (StringUtils.isNotEmpty(tag)) {
                Intent intent = new Intent(getContext(), BibleActivity_.class);
                intent.putExtra(BibleActivity.KEY_NAVIGATION_FRAGMENT_POSITION, tag);
                getContext().startActivity(intent);
            }
            // The popup closes whether or not navigation started.
            if (popup != null)
                popup.dismiss();
        }
    }
}
