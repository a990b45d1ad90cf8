/*
 * Shows the library's two section entries, books and articles, and reports a tap on either one as
 * an ItemType through the listener provider's section-select listener. The provider field is not
 * filled here. While it stays null, taps are ignored.
 */
package ru.wm.biblecenter.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.library.ItemType;
import ru.wm.biblecenter.view.ListenerProvider;

public class SectionListFragment extends AbstractFragment {


    protected View sectionBooks;
    protected View sectionArticles;
    protected ListenerProvider mListenerProvider;

    @Override
    public String getCaption() {
        // Returns an empty caption while the fragment has no activity, since the resource lookup
        // needs one.
        if (getActivity() != null) {
            return getActivity().getResources().getString(R.string.menu_library);
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.library_sections_list, container, false);
        sectionBooks = v.findViewById(R.id.library_section_books);
        sectionArticles = v.findViewById(R.id.library_section_articles);

        // Each row sends a fixed type, BOOK here and ARTICLE below. The provider is checked at tap
        // time, so a provider set after the view was built is still used.
        sectionBooks.setOnClickListener( v1 -> {
            if (mListenerProvider != null) {
                mListenerProvider.getLibrarySectionSelectListener().onSectionSelected(ItemType.BOOK);
            }
        });

        sectionArticles.setOnClickListener( v1 -> {
            if (mListenerProvider != null) {
                mListenerProvider.getLibrarySectionSelectListener().onSectionSelected(ItemType.ARTICLE);
            }
        });

        return v;
    }


    /**
     * Callback that receives the section type when a section row is tapped.
     */
    public interface OnItemSelectListener {
        public void onSectionSelected(ItemType sectionType);
    }
}
