/*
 * Maps each quick action to the activity class it opens, and getActivityClass returns the class
 * given to that constant, so QUICK_ACTION_ID_BIBLE yields BibleActivity_.
 */
package ru.wm.biblecenter.activities;

public enum QuickActionID {
    QUICK_ACTION_ID_READINGS(ReadingsActivity_.class),
    QUICK_ACTION_ID_BIBLE(BibleActivity_.class),
    QUICK_ACTION_ID_FAQ(FaqActivity_.class),
    QUICK_ACTION_ID_TOPICS(TopicsActivity_.class),
    QUICK_ACTION_ID_LOGIN(AccountLogin_.class),
    QUICK_ACTION_ID_LIBRARY(LibraryActivity_.class);

    private Class<? extends AbstractBaseActivity> clazz;

    QuickActionID(Class<? extends AbstractBaseActivity> clazz){
        this.clazz = clazz;
    }

    public Class<? extends AbstractBaseActivity> getActivityClass() {
        return clazz;
    }
}
