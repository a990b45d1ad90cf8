/*
 * Base for FAQ screens that gives every search hook of SearchableContent an empty default, so a
 * subclass overrides only the hooks it supports. Each subclass must supply a caption and react to
 * text-size changes.
 */
package ru.wm.biblecenter.fragment.faq;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.fragment.SearchableContent;

public abstract class BaseFaqFragment extends Fragment implements SearchableContent {
    /**
     * Bundle key under which both FAQ fragments save their section id.
     */
    public static final String FAQ_SECTION_ID = "sectionId";

    @Override
    public void clearSearch() {

    }

    public abstract String getCaption();

    @Override
    public void prepareToSearch() {

    }

    @Override
    public void search() {

    }

    @Override
    public void showNextSearch() {

    }

    @Override
    public void showPrevSearch() {

    }

    public abstract void updateTextSize();
}
