package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.view.ListenerProvider;

/**
 * Menu of three FAQ sections; a tap reports the section key ("church", "live" or "bibletext") to
 * the selected-section listener.
 */
public class FaqSectionsListFragment extends BaseFaqFragment  {
    private static final String LOG_TAG = FaqSectionsListFragment.class.getCanonicalName();

    protected ListenerProvider mListenerProvider;
    protected FaqModel mFaqModel;

    private View sectionChurch;
    private View sectionLive;
    private View sectionBibletext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.faq_sections_list, container, false);
        sectionChurch = rootView.findViewById(R.id.faq_section_church);
        sectionLive = rootView.findViewById(R.id.faq_section_live);
        sectionBibletext = rootView.findViewById(R.id.faq_section_bibletext);

        sectionChurch.setOnClickListener(v -> {
            // The provider is assigned in the FaqSectionsListFragment_ init step; without it taps
            // are ignored.
            if (mListenerProvider != null)
                mListenerProvider.getFaqSectionSelectedListener().onFaqSectionSelected("church");
        });
        sectionLive.setOnClickListener(v -> {
            if (mListenerProvider != null)
                mListenerProvider.getFaqSectionSelectedListener().onFaqSectionSelected("live");
        });
        sectionBibletext.setOnClickListener(v -> {
            if (mListenerProvider != null)
                mListenerProvider.getFaqSectionSelectedListener().onFaqSectionSelected("bibletext");
        });

        return rootView;
    }

    @Override
    public String getCaption() {
        // The caption is the FAQ data type title, the same for every section.
        return DataType.FAQ.getTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTextSize() {
    }
}
