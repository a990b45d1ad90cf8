/*
 * Kinds of content, each with a display name and a title read through getters.
 */
package ru.wm.biblecenter.backend.common;

public enum DataType {

    READINGS("Чтения дня", "Чтения дня"),
    NOTES("", ""),
    FAQ("Вопросы и ответы", "Вопросы и ответы"),
    TOPICS("Что Библия говорит о…", "Что Библия говорит о…"),
    ACCOUNT("", ""),
    LIBRARY("Библиотека", "Библиотека");

    private String mName;
    private String mTitle;

    DataType(String name, String title) {
        this.mName = name;
        this.mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builds a fresh five-element array on each call and leaves out ACCOUNT, so callers can change
     * the array freely.
     */
    public static DataType[] getBasicTypes() {
        return new DataType[]{READINGS, NOTES, FAQ, TOPICS, LIBRARY};
    }

}
