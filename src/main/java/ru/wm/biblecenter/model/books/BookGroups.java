/*
 * Holds a fixed table from book-group codes to display names, filled once in a static block.
 * LinkedHashMap keeps insertion order, so iterating the map lists the groups in the order they are
 * put here.
 */
package ru.wm.biblecenter.model.books;

import java.util.LinkedHashMap;
import java.util.Map;

public class BookGroups
{
	private static Map<String, String> bookGroupsMap;
	static{
		bookGroupsMap = new LinkedHashMap<String, String>();
		bookGroupsMap.put("", "Вся Библия");
		bookGroupsMap.put("ot", "Ветхий Завет");
		bookGroupsMap.put("nt", "Новый Завет");
		
		bookGroupsMap.put("fivebooks", "Пятикнижие");
		bookGroupsMap.put("historic", "Исторические книги ВЗ");
		bookGroupsMap.put("wisdom", "Книги мудрых (учительные) ВЗ");
		bookGroupsMap.put("prophecies", "Пророческие книги ВЗ");
		
		bookGroupsMap.put("other_ot", "Остальные книги ВЗ");
		bookGroupsMap.put("gospels", "Евангелия");
		bookGroupsMap.put("acts", "Деяния");
		bookGroupsMap.put("epistles", "Послания");
		bookGroupsMap.put("revelation", "Откровения");
		bookGroupsMap.put("kanon_ot", "Канонические книги ВЗ");
		bookGroupsMap.put("kanon2_ot", "Второканонические книги ВЗ");
		
		bookGroupsMap.put("luke", "Книги ап. Луки");
		bookGroupsMap.put("john", "Книги ап. Иоанна");
		bookGroupsMap.put("pavel", "Послания ап. Павла");
		
		bookGroupsMap.put("sobor", "Соборные послания");
		
	}
	
	/**
	 * Returns the shared map itself, not a copy, so a change made by one caller is seen by every
	 * caller.
	 */
	public static Map<String, String> getBookGroupsMap()
	{
		return bookGroupsMap;
	}
	
	public static String getGroupName(String groupCode)
	{
		// A null code is looked up as the empty code. An unknown code returns null.
		if(groupCode == null)
			groupCode = "";
		return bookGroupsMap.get(groupCode);
	}
}
