/*
 * Supplies the app's release history as fixed data. On each call, getChangelog builds arrays of
 * ChangelogEntry objects, each pairing a ChangelogEntryType tag with a Russian description. It
 * then wraps each array, with a version label and a java.util.Date, in a ChangelogSet. The sets
 * come back in one array that runs by label from "1.59" down to "0.1". Nothing is read from
 * outside and no state is kept between calls, so adding a release means declaring its entry array
 * and inserting a ChangelogSet where the label order needs it, normally at the head.
 */
package ru.wm.biblecenter.changelog;

import java.util.Date;

/**
 * The class declares no fields and only the implicit no-argument constructor, so every instance
 * returns the same content and callers can create one wherever they need it.
 */
public class ChangelogInfoProvider 
{
	// Для описания используем имена ENUM, например ChangelogEntry(ChangelogEntryType.FEATURE,"active")
	public ChangelogSet[] getChangelog()
	{
		// Each release's entries are first built as a local array literal, and the csset list at
		// the end pairs them with versions. The order in which these locals are declared has no
		// effect on the result; only their position in csset reaches the caller. Within one array,
		// entries keep the order written here.
		ChangelogEntry[] sevencomp1 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "улучшена безопасность приложения")};

		// This array carries the same text as sevencomp1, but it is a separate array of separate
		// entry objects, so editing one release's wording leaves the other untouched.
		ChangelogEntry[] sixcomp4 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "улучшена безопасность приложения")};

		// A single-entry array still has to be an array, because the ChangelogSet constructor
		// calls below take ChangelogEntry[] as their third argument.
		ChangelogEntry[] sixcomp3 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "добавлена поддержка новых устройств")};

		ChangelogEntry[] sixcomp2 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "обновлены тексты")};
		
		// One release may mix types; here an IMPROVEMENT precedes a BUGFIX, and the array keeps
		// exactly that order.
		ChangelogEntry[] sixcomp1 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "улучшена анимация при переходе на тексты Библии из библиотеки и справочных материалов"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "исправлены ошибки в работе приложения")};
		
		// The curly quotes inside the third string are ordinary characters and need no escaping.
		// Only straight double quotes must be written as \", as in twoonecomp1 below.
		ChangelogEntry[] fivecomp1 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Обновлен дизайн приложения"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Внедрена возможность перехода на тексты Библии из библиотеки и справочных материалов"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "улучшена разметка в разделе “Библия”")};

		ChangelogEntry[] fourcomp1 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено отображение текстов в разделе Библия")};

		ChangelogEntry[] threecomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Добавлена возможность работы при отсутствии сети")};
		
		// The escaped \" sequences place literal straight quotes inside the description, so the
		// stored text reads with quotes around the word.
		ChangelogEntry[] twoonecomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены ошибки в работе \"закладок\""),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Оптимизированы алгоритмы загрузки данных")};

		ChangelogEntry[] twoonecomp0 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены проблемы с загрузкой данных")};

		// The same description also appears as the second entry of twozerocomp6. Each literal
		// creates its own entry, so the two releases stay independent.
		ChangelogEntry[] twozerocomp7 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Aдаптация к обновлению политики Google Play")};

		ChangelogEntry[] twozerocomp6 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшена загрузка чтений дня"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Aдаптация к обновлению политики Google Play")};

		ChangelogEntry[] twozerocomp5 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Обновлена разметка текстов Библии и вывод мыслей вслух")};

		ChangelogEntry[] twozerocomp4 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшены отображение и навигация в разделе \"Чтения дня\"")};

		ChangelogEntry[] twozerocomp3 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшен вывод списка чтений дня")};

		ChangelogEntry[] twozerocomp2 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено отображение спецсимволов в текстах")};

		ChangelogEntry[] twozerocomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлен алгоритм изменения размера шрифта")};

		// The pairing in csset, not the local's name, decides the version an array belongs to.
		// This one is attached to "1.20", and sevencomp1 is attached to "1.59".
		ChangelogEntry[] twozerocode20 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлена возможность чтения статьи в приложении")};

		ChangelogEntry[] onezerocomp12 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена ошибка в работе кеша данных")};

		ChangelogEntry[] onezerocomp11 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлен порядок вывода мыслей в чтениях дня")};

		ChangelogEntry[] onezerocomp10 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшены вывод и группирование Мыслей вслух")};

		ChangelogEntry[] onezerocomp09 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено форматирование стихов Библии")};

		ChangelogEntry[] onezerocomp08 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено отображение текстов Библии")};

		// A FEATURE and a BUGFIX share one release here, again in the written order.
		ChangelogEntry[] onezerocomp07 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлен раздел \"Библиотека\""),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена ошибка отображения на устройствах с высоким разрешением")};

		ChangelogEntry[] onezerocomp06 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлен вывод уведомлений о наличии нового чтения дня")};

		ChangelogEntry[] onezerocomp05 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Улучшена совместимость с устройствами серии SAMSUNG GALAXY")};

		ChangelogEntry[] onezerocomp04 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Улучшено отображение загрузки и кэширование данных")};

		ChangelogEntry[] onezerocomp03 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Оптимизирован процесс загрузки данных"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена ошибка при выводе элементов структуры")};

		ChangelogEntry[] onezerocomp02 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена ошибка инициализации при отсутствии соединения")};

		ChangelogEntry[] onezerocomp01 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Восстановлен функционал изменения размера шрифта")};

		// Three entries with two different types form this release. Nothing in this method
		// requires entries to be grouped or sorted by type.
		ChangelogEntry[] onezerocomp00 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Поиск по Библии и контенту сайта"),
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Кабинет пользователя и управление рассылками"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Обновление дизайна")};

		ChangelogEntry[] zerofivecomp0 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшена совместимость с ранними версиями андроид")};

		ChangelogEntry[] zerofourcomp9 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены ошибки загрузки данных")};

		ChangelogEntry[] zerofourcomp8 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшения дизайна в чтениях Библии"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправления ошибок")};

		ChangelogEntry[] zerofourcomp7 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Оптимизирован вывод фрагментов чтений")};

		ChangelogEntry[] zerofourcomp6 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшен вывод страницы чтений")};

		ChangelogEntry[] zerofourcomp5 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены ошибки отображения текстов при изменении размера шрифта"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Восстановлено сохранение позиции в режиме чтения текстов")};

		ChangelogEntry[] zerofourcomp4 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлен вывод стихов в формате \"прямой речи\"")};

		ChangelogEntry[] zerofourcomp3 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Добавлена настройка размеров шрифта и улучшен анимационный эффект при переключении разделов")};

		ChangelogEntry[] zerofourcomp2 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшения анимации")};

		ChangelogEntry[] zerofourcomp1 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено форматирование и отображение номеров стихов в оглавлениях и тексте Библии")};

		ChangelogEntry[] zerofourcomp0 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены проблемы при возврате в уже запущенное приложение и другие ошибки")};

		ChangelogEntry[] zerothreecomp2 = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшено отображение стихов Библии"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена навигация по фрагментам в Android 4.4")};

		ChangelogEntry[] zerothreecomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлено отображение и навигация по стихам в различных режимах")};

		ChangelogEntry[] zerothreecomp0 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Поддержка Android 5.0"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены ошибки при навигации и показе глав в разделе \"Библия\"")};

		ChangelogEntry[] zerotwothreecomp2 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлен индикатор глав в разделе \"Библия\"")};

		ChangelogEntry[] zerotwotwocomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Улучшен функционал копирования текста в буфер обмена на устройствах с Android 3.0 и старше")};

		ChangelogEntry[] zerotwotwocomp0 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлена возможность копировать текст в буфер обмена на устройствах с Android 3.0 и старше")};

		// A release can consist of a single generic entry; the array still needs at least one
		// element to carry any text for that version.
		ChangelogEntry[] zerotwotwodot = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены некоторые ошибки")};

		ChangelogEntry[] zerotwounocomp2 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Работа при отсутствии соединения с данными из кэша"),
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Теперь отображаются несколько \"Мыслей вслух\", если они имеют отношение к данному чтению")};

		ChangelogEntry[] zerotwounodot = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправление некорректного отображения текста в некоторых случаях"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправление несовпадающих шрифтов в разделе \"Библия\"")};

		ChangelogEntry[] zerotwonocomp2 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Срочная правка ошибки в приложении при загрузке данных")};

		ChangelogEntry[] zerotwonocomp0 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Косметические правки интерфейса"),
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Правки функционала отсылки отчетов об ошибках")};

		ChangelogEntry[] zerotwoonecomp3 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Небольшие правки функционала отсылки отчетов об ошибках")};

		ChangelogEntry[] zerotwoonecomp2 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлена функция отсылки отчета об ошибке")};

		ChangelogEntry[] zerotwoonecomp1 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Перемотка наверх происходит при нажатии на верх плашки"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена отрисовка меню на Android версии младше 3.0")};

		ChangelogEntry[] zerotwoonecomp0 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "При нажатии на заголовок стиха происходит перемотка наверх"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены некоторые шрифты"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена дублирующаяся навигация в меню")};

		// Even a one-line release gets its own array, because every ChangelogSet below receives a
		// distinct ChangelogEntry[].
		ChangelogEntry[] zerotwoonecodedot = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Загрузка данных теперь происходит с нового сервера")};

		ChangelogEntry[] zerotwooneunocomp1 = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлено чтение Библии"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Небольшой редизайн приложения")};

		ChangelogEntry[] zerotwooneunocomp0 = {
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлено множество багов"),
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Новая система навигации"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Небольшой редизайн")};

		// Like the others, this array has three entries of three different types, in the order
		// FEATURE, BUGFIX, IMPROVEMENT.
		ChangelogEntry[] zerotwooneunocodedot = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Релиз для Google Play"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлена совместимость с версиями Android младше 2.2"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Улучшенный индикатор загрузки")};

		ChangelogEntry[] zerotwooneunocode = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Используется новая схема навигации"),
				new ChangelogEntry(ChangelogEntryType.BUGFIX, "Исправлены некорректные шрифты"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Оптимизирован размер приложения")};

		// The guillemets «» in these strings are plain characters like the curly quotes above, so
		// they need no escaping.
		ChangelogEntry[] zerotwooneunodot = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "«Вопросы и ответы» теперь грузятся целиком"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Добавлено кеширование данных")};

		ChangelogEntry[] zerotwooneduo = {
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлен экран «О программе»"),
				new ChangelogEntry(ChangelogEntryType.FEATURE, "Добавлен экран для лога изменений"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Изменен дизайн раздела «Чтения дня»"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Изменен дизайн сплеш-экрана")};

		ChangelogEntry[] zerooneuno = {
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Приложение совместимо с Android 4.0 (Ice Cream Sandwich)"),
				new ChangelogEntry(ChangelogEntryType.IMPROVEMENT, "Имплементирован функционал всех разделов")};

		// MISC appears only in this array; every other release uses FEATURE, IMPROVEMENT or
		// BUGFIX.
		ChangelogEntry[] zerozerodot = {
				new ChangelogEntry(ChangelogEntryType.MISC, "Первый внутренний релиз")};

		// Dates use the deprecated Date(int year, int month, int day) constructor. It builds local
		// midnight, takes the year as an offset added to 1900, and counts months from 0, so a
		// month argument of 0 is January and 11 is December. The day argument counts from 1 as
		// usual. Out-of-range values are carried into the next field rather than rejected, so a
		// mistyped day silently moves the date instead of failing. Arguments written with a
		// leading zero, such as 06 or 01, are octal literals in Java. All of them here use digits
		// below 8, so their values equal the decimal reading. Writing 08 or 09 would not compile,
		// so new entries should drop the leading zero. The list runs from the highest label down,
		// and the first element is the newest. Labels "0.22" and "0.21" carry equal date values,
		// so only the label tells those two apart.
		ChangelogSet[] csset = {
				new ChangelogSet("1.59", new Date(125, 06, 9), sevencomp1),
				new ChangelogSet("1.58", new Date(123, 11, 21), sixcomp4),
				new ChangelogSet("1.57", new Date(123, 11, 20), sixcomp3),
				new ChangelogSet("1.56", new Date(121, 04, 28), sixcomp2),
				new ChangelogSet("1.55", new Date(120, 07, 17), sixcomp1),
				new ChangelogSet("1.54", new Date(120, 07, 05), fivecomp1),
				new ChangelogSet("1.51", new Date(120, 01, 03), fourcomp1),
				new ChangelogSet("1.50", new Date(119, 9, 15), threecomp1),
				new ChangelogSet("1.29", new Date(119, 2, 15), twoonecomp1),
				new ChangelogSet("1.28", new Date(119, 01, 07), twoonecomp0),
				new ChangelogSet("1.27", new Date(118, 9, 06), twozerocomp7),
				new ChangelogSet("1.26", new Date(118, 8, 18), twozerocomp6),
				new ChangelogSet("1.25", new Date(118, 4, 8), twozerocomp5),
				new ChangelogSet("1.24", new Date(117, 10, 8), twozerocomp4),
				new ChangelogSet("1.23", new Date(117, 8, 13), twozerocomp3),
				new ChangelogSet("1.22", new Date(117, 6, 27), twozerocomp2),
				new ChangelogSet("1.21", new Date(117, 4, 22), twozerocomp1),
				new ChangelogSet("1.20", new Date(117, 4, 11), twozerocode20),
				new ChangelogSet("1.12", new Date(117, 4, 3), onezerocomp12),
				new ChangelogSet("1.11", new Date(117, 3, 19), onezerocomp11),
				new ChangelogSet("1.10", new Date(117, 3, 14), onezerocomp10),
				new ChangelogSet("1.09", new Date(117, 2, 14), onezerocomp09),
				new ChangelogSet("1.08", new Date(117, 2, 10), onezerocomp08),
				new ChangelogSet("1.07", new Date(117, 2, 3), onezerocomp07),
				new ChangelogSet("1.06", new Date(117, 1, 22), onezerocomp06),
				new ChangelogSet("1.05", new Date(117, 1, 14), onezerocomp05),
				new ChangelogSet("1.04", new Date(116,11, 22), onezerocomp04),
				new ChangelogSet("1.03", new Date(116,11, 15), onezerocomp03),
				new ChangelogSet("1.02", new Date(116,11, 5), onezerocomp02),
				new ChangelogSet("1.01", new Date(116,10, 22), onezerocomp01),
				new ChangelogSet("1.0", new Date(116,10,21), onezerocomp00),
				new ChangelogSet("0.50", new Date(116,04,04), zerofivecomp0),
				new ChangelogSet("0.49", new Date(116,03, 25), zerofourcomp9),
				new ChangelogSet("0.48", new Date(116,03,8), zerofourcomp8),
				new ChangelogSet("0.47", new Date(116,02,30), zerofourcomp7),
				new ChangelogSet("0.46", new Date(116,01,29), zerofourcomp6),
				new ChangelogSet("0.45", new Date(116,01,18), zerofourcomp5),
				new ChangelogSet("0.44", new Date(115,9,19), zerofourcomp4),
				new ChangelogSet("0.43", new Date(115,7,19), zerofourcomp3),
				new ChangelogSet("0.42", new Date(115,3,1), zerofourcomp2),
				new ChangelogSet("0.41", new Date(115,2,24), zerofourcomp1),
				new ChangelogSet("0.40", new Date(115,2,16), zerofourcomp0),
				new ChangelogSet("0.32", new Date(115,1,13), zerothreecomp2),
				new ChangelogSet("0.31", new Date(115,0,27), zerothreecomp1),
				new ChangelogSet("0.30", new Date(115,0,14), zerothreecomp0),
				new ChangelogSet("0.23", new Date(113,7,12), zerotwothreecomp2),
				new ChangelogSet("0.22", new Date(113,6,3), zerotwotwocomp1),
				new ChangelogSet("0.21", new Date(113,6,3), zerotwotwocomp0),
				new ChangelogSet("0.19", new Date(113,5,24), zerotwotwodot),
				new ChangelogSet("0.17", new Date(113,1,27), zerotwounocomp2),
				new ChangelogSet("0.16", new Date(113,1,11), zerotwounodot),
				new ChangelogSet("0.15", new Date(113,1,6), zerotwonocomp2),
				new ChangelogSet("0.14", new Date(113,1,5), zerotwonocomp0),
				new ChangelogSet("0.13", new Date(112,10,27), zerotwoonecomp3),
				new ChangelogSet("0.12", new Date(112,10,23), zerotwoonecomp2),
				new ChangelogSet("0.11", new Date(112,10,19), zerotwoonecomp1),
				new ChangelogSet("0.10", new Date(112,10,15), zerotwoonecomp0),
				new ChangelogSet("0.9", new Date(112,9,4), zerotwoonecodedot),
				new ChangelogSet("0.8", new Date(112,7,28), zerotwooneunocomp1),
				new ChangelogSet("0.7", new Date(112,5, 6), zerotwooneunocomp0),
				new ChangelogSet("0.6", new Date(112,3, 23), zerotwooneunocodedot),
				new ChangelogSet("0.5", new Date(112,2, 30), zerotwooneunocode),
				new ChangelogSet("0.4", new Date(112, 2, 5), zerotwooneunodot),
				new ChangelogSet("0.3", new Date(112,1, 14), zerotwooneduo),
				new ChangelogSet("0.2", new Date(111,1, 12), zerooneuno),
				new ChangelogSet("0.1", new Date(111,11, 25), zerozerodot)
		};

		// The array and every object in it are created anew on each call, so a caller that
		// reorders or changes the result affects only its own copy and not later calls.
		return csset;
		}
}
