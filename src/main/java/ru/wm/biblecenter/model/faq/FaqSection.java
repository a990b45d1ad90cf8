package ru.wm.biblecenter.model.faq;

/**
 * A FAQ category: its folder id in the feed and its title.
 */
public class FaqSection {

    public String id;
    public String name;

    public FaqSection(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
