/*
 * FAQ record with public fields. Entries sort by their order number first and then by creation
 * date. Equality and the hash use only the folder and the id, so two versions of one question
 * compare equal even if their text differs. FaqModelImpl relies on this when it replaces an entry.
 */
package ru.wm.biblecenter.model.faq;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import ru.wm.biblecenter.model.AbstractVerseRef;

public class FaqEntry
    implements Serializable, Comparable
{

    public String id;
    public String folder;
    public String question;
    public String answer;
    public String lang;
    public String excerpt;
    public int order;
    public Date createdDate;
    public List<AbstractVerseRef> referenceSpans;


    @Override
    public int compareTo(Object another) {

        // Any object that is not a FaqEntry ranks after this entry.
        if (!(another instanceof FaqEntry)) {
            return -1;
        }

        FaqEntry that = (FaqEntry) another;

        int result = Integer.compare(this.order, that.order);

        if (result == 0) {

            // With equal order, a missing date sorts first. If this entry has no date and the
            // other has one, the result is -1.
            if (this.createdDate == null && that.createdDate == null) {
                result = 0;
            }
            else if (this.createdDate == null) {
                result = -1;
            }
            else if (that.createdDate == null) {
                result = 1;
            }
            else {
                result = this.createdDate.compareTo(that.createdDate);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FaqEntry)) {
            return false;
        }

        FaqEntry that = (FaqEntry) o;

        // Question, answer, order and date are ignored, which matches the fields used in hashCode.
        return new EqualsBuilder()
            .append(this.folder, that.folder)
            .append(this.id, that.id)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(this.folder)
            .append(this.id)
            .toHashCode();
    }

}
