/*
 * Fixed DataInfo set, one per type except ACCOUNT, with urls such as "4/readings" built from
 * PROTOCOL_VERSION. Readings and notes use anonymous subclasses to switch invalidation from weekly
 * to daily.
 */
package ru.wm.biblecenter.backend.common;

import ru.wm.biblecenter.cache.DailyInvalidateStrategy;
import ru.wm.biblecenter.cache.InvalidateStrategy;

public class DataTypesConfiguration {

    /**
     * As an anonymous subclass, its class differs from DataInfo, so DataInfo.equals never matches
     * it with a plain DataInfo that has the same url.
     */
    public static final DataInfo readings = new DataInfo(
            "Чтения дня",
            String.valueOf(DataInfo.PROTOCOL_VERSION) + "/readings",
            DataType.READINGS) {

        @Override
        public InvalidateStrategy getInvalidateStrategy() {
            return new DailyInvalidateStrategy();
        }

    };

    public static final DataInfo notes = new DataInfo(
            "Мысли вслух",
            String.valueOf(DataInfo.PROTOCOL_VERSION) + "/notes",
            DataType.NOTES) {

        @Override
        public InvalidateStrategy getInvalidateStrategy() {
            return new DailyInvalidateStrategy();
        }
    };

    public static final DataInfo faq = new DataInfo(
            "Вопросы и ответы",
            String.valueOf(DataInfo.PROTOCOL_VERSION) + "/faq",
            DataType.FAQ);

    public static final DataInfo topics = new DataInfo(
            "Что говорит Бибилия о…",
            String.valueOf(DataInfo.PROTOCOL_VERSION) + "/topics",
            DataType.TOPICS);

    /**
     * The prefix is 5, not PROTOCOL_VERSION, giving the url "5/library".
     */
    public static final DataInfo library = new DataInfo(
            "Библиотека",
            String.valueOf(5) + "/library",
            DataType.LIBRARY);

    private static DataInfo[] infos = new DataInfo[]{
            readings,
            notes,
            faq,
            topics,
            library
    };

    /**
     * Scans infos in order and returns the first match; a type with no entry, such as ACCOUNT,
     * yields null.
     */
    public static DataInfo getConfiguration(DataType type) {
        for (DataInfo val : infos) {
            if (val.dataType.equals(type)) {
                return val;
            }
        }
        return null;
    }

}
