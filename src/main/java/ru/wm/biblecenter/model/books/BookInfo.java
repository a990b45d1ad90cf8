/*
 * Describes one book by its code, full name and short name, taking any name passed as null from a
 * built-in table looked up by code. A static block indexes that table by code once, and each
 * constructor call reads the defaults through that index. The getters return the fields as they
 * currently stand. Chapter counts are not provided here.
 */
package ru.wm.biblecenter.model.books;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.wm.biblecenter.model.bible.IBookInfo;

public class BookInfo implements Serializable, IBookInfo {

    /**
     * Each row is {full name, short name, code}. The constructor takes columns 0 and 1 as name
     * defaults, and the static block uses column 2 as the lookup key, so the column order must
     * stay fixed. A row's position matters only as the index stored in defaultBooksMap.
     */
    private static final String[][] defaultBooksData = {
            { "Бытие", "Быт", "ge" },
            { "Исход", "Исх", "ex" },
            { "Левит", "Лев", "le" },
            { "Числа", "Чис", "nu" },
            { "Второзаконие", "Втор", "de" },
            { "Книга Иисуса Навина", "Нав", "jos" },
            { "Книга Судей", "Суд", "jud" },
            { "Книга Руфь", "Руфь", "ru" },
            { "Первая книга Царств", "1 Цар", "1ki" },
            { "Вторая книга Царств", "2 Цар", "2ki" },
            { "Третья книга Царств", "3 Цар", "3ki" },
            { "Четвертая книга Царств", "4 Цар", "4ki" },
            { "Первая книга Паралипоменон", "1 Пар", "1ch" },
            { "Вторая книга Паралипоменон", "2 Пар", "2ch" },
            { "Первая книга Ездры", "1 Езд", "ezr" },
            { "Книга Неемии", "Неем", "ne" },
            { "Вторая книга Ездры", "2 Езд", "2ezr" },
            { "Книга Товита", "Тов", "tob" },
            { "Книга Иудифь", "Иф", "jdt" },
            { "Книга Есфирь", "Есф", "es" },
            { "Книга Иова", "Иов", "job" },
            { "Псалтирь", "Пс", "ps" },
            { "Книга Притчей Соломоновых", "Притч", "pr" },
            { "Книга Екклесиаста", "Еккл", "ec" },
            { "Книга Песни Песней Соломона", "Песн", "so" },
            { "Книга Премудрости Соломона", "Прем", "wis" },
            { "Книга Премудрости Иисуса сына Сирахова", "Сир", "sir" },
            { "Книга пророка Исаии", "Ис", "isa" },
            { "Книга пророка Иеремии", "Иер", "jer" },
            { "Книга плач Иеремии", "Плач", "la" },
            { "Послание Иеремии", "Посл", "ljr" },
            { "Книга пророка Варуха", "Вар", "bar" },
            { "Книга пророка Иезекииля", "Иез", "eze" },
            { "Книга пророка Даниила", "Дан", "da" },
            { "Книга пророка Осии", "Ос", "ho" },
            { "Книга пророка Иоиля", "Иоил", "joe" },
            { "Книга пророка Амоса", "Амос", "am" },
            { "Книга пророка Авдия", "Авд", "ob" },
            { "Книга пророка Ионы", "Иона", "jon" },
            { "Книга пророка Михея", "Мих", "mic" },
            { "Книга пророка Наума", "Наум", "na" },
            { "Книга пророка Аввакума", "Авв", "hab" },
            { "Книга пророка Софонии", "Соф", "sof" },
            { "Книга пророка Аггея", "Агг", "hag" },
            { "Книга пророка Захарии", "Зах", "zec" },
            { "Книга пророка Малахии", "Мал", "mal" },
            { "Первая книга Маккавейская", "1 Макк", "1ma" },
            { "Вторая книга Маккавейская", "2 Макк", "2ma" },
            { "Третья книга Маккавейская", "3 Макк", "3ma" },
            { "Третья книга Ездры", "3 Езд", "3ezr" },
            { "Евангелие от Матфея", "Мф", "mt" },
            { "Евангелие от Марка", "Мк", "mr" },
            { "Евангелие от Луки", "Лк", "lu" },
            { "Евангелие от Иоанна", "Ин", "joh" },
            { "Деяния Святых Апостолов", "Деян", "ac" },
            { "Соборное послание св. Ап. Иакова", "Иак", "jas" },
            { "Первое Соборное послание св. Ап. Петра", "1 Петр", "1pe" },
            { "Второе Соборное послание св. Ап. Петра", "2 Петр", "2pe" },
            { "Первое Соборное послание св. Ап. Иоанна Богослова", "1 Ин", "1jo" },
            { "Второе Соборное послание св. Ап. Иоанна Богослова", "2 Ин", "2jo" },
            { "Третье Соборное послание св. Ап. Иоанна Богослова", "3 Ин", "3jo" },
            { "Соборное послание св. Ап. Иуды", "Иуд", "jude" },
            { "К Римлянам послание св. Ап. Павла", "Рим", "ro" },
            { "Первое послание св. Ап. Павла к Коринфянам", "1 Кор", "1co" },
            { "Второе послание св. Ап. Павла к Коринфянам", "2 Кор", "2co" },
            { "Послание к Галатам", "Гал", "ga" },
            { "Послание к Ефесянам", "Еф", "eph" },
            { "Послание к Филиппийцам", "Флп", "php" },
            { "Послание к Колоссянам", "Кол", "col" },
            { "Первое послание св. Ап. Павла к Фессалоникийцам", "1 Фес", "1th" },
            { "Второе послание св. Ап. Павла к Фессалоникийцам", "2 Фес", "2th" },
            { "Первое послание к Тимофею", "1 Тим", "1ti" },
            { "Второе послание к Тимофею", "2 Тим", "2ti" },
            { "Послание к Титу", "Тит", "tit" },
            { "Послание к Филимону", "Флм", "phm" },
            { "Послание к Евреям", "Евр", "heb" },
            { "Апокалипсис св. Ап. Иоанна Богослова", "Откр", "re" },
    };

    /**
     * Maps each code from column 2 to its row index in defaultBooksData. It is filled once in the
     * static block and then wrapped read-only, so any later put throws
     * UnsupportedOperationException.
     */
    private static final Map<String, Integer> defaultBooksMap;

    /**
     * These fields are public and mutable, so code outside the class can change them after
     * construction, and the getters then return the changed values.
     */
    public String bookCode, name, nameShort;

    static {
        Map<String, Integer> tmp = new HashMap<String, Integer>();
        // If a code appeared in two rows, put would keep the index of the later row.
        for (int i = 0, length = defaultBooksData.length; i < length; i++) {
            String code = defaultBooksData[i][2];
            tmp.put(code, i);
        }
        // Wrapping the map stops any instance or caller from changing the shared lookup after the
        // class loads.
        defaultBooksMap = Collections.unmodifiableMap(tmp);
    }

    /**
     * Names passed as non-null are kept as given, even when empty. A null name is replaced only
     * when the code is in the table. For example, new BookInfo(null, "Ex.", "ex") keeps "Ex." as
     * the short name and takes the full name from the "ex" row. A null or unknown code leaves both
     * names exactly as passed, possibly null, because the static block never stores a null key.
     */
    public BookInfo(final String name, final String nameShort, final String booksCode) {
        this.bookCode = booksCode;
        this.name = name;
        this.nameShort = nameShort;

        if (defaultBooksMap.containsKey(booksCode)) {
            // bookCode was assigned booksCode above, so this looks up the same key that
            // containsKey just checked, and get cannot return null here.
            final String[] defaultValues = defaultBooksData[defaultBooksMap.get(bookCode)];

            if (this.name == null) {
                this.name = defaultValues[0];
            }
            if (this.nameShort == null) {
                this.nameShort = defaultValues[1];
            }
        }
    }

    @Override
    public String getBookCode() {
        return bookCode;
    }
    @Override
    public String getBookName() {
        return name;
    }
    @Override
    public String getShortName() {
        return nameShort;
    }

    /**
     * This always throws, so only code that never asks for chapter counts should receive this
     * class through IBookInfo.
     */
    @Override
    public int getChaptersCount() {
        throw new UnsupportedOperationException("This implementation does not support requested functionality!!!");
    }
}
