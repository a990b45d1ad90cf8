package ru.wm.biblecenter.model.topics;

import java.io.Serializable;
import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;

/**
 * One topic of "What the Bible says about…": alias is its id, predl its name in the
 * prepositional case for the title, text its HTML with links, annotation a plain-text summary.
 */
public class TopicEntry implements Serializable {

    public boolean active;
    public String alias;
    public String lang;
    public String name;
    public String predl;
    public String text;
    public String annotation;
    public List<AbstractVerseRef> referenceSpans;
}
