/*
 * Fixed set of daily programs, each with a Russian display name and a short lowercase code that
 * Gson also uses for serialization. A static map from code to constant supports lookup by code,
 * and getReadingPrograms lists the programs that supply readings.
 */
package ru.wm.biblecenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum Program implements Serializable{

	@SerializedName("main")	MAIN("Новость дня", "main"),
    @SerializedName("orth") ORTH("Православный круг чтения", "orth"),
	    @SerializedName("cath") CATH("Католический лекционарий", "cath"),
	@SerializedName("odp1")	ODP1("Библия для начинающих", "odp1"),
	@SerializedName("odp3")	ODP3("Трёхлетний круг чтения Библии", "odp3"),
	@SerializedName("odp5")	ODP5("Библия за пять лет", "odp5");
	
	private String name;
	private String code;
	private static final Map<String, Program> lookup = new HashMap<String, Program>();
	
	static{
	     // This block runs after every constant is built, so the map holds all six codes before
	     // get can be called.
	     for(Program p : EnumSet.allOf(Program.class))
	          lookup.put(p.getCode(), p);
	}
	
	Program(String name, String aCode) {
		this.name = name;
		this.code = aCode;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() {
		return this.code;
	}	
	
	/**
	 * Null for unknown codes. Matching ignores case, as the readings model's does, so a feed that
	 * writes "ORTH" finds ORTH.
	 */
	public static Program get(String code) { 
	     return code == null ? null : lookup.get(code.toLowerCase(Locale.ROOT)); 
	}

	/**
	 * A new list on each call, holding every program except MAIN in declaration order; callers may
	 * change it freely.
	 */
	public static List<Program> getReadingPrograms() {
		List<Program> programs = new ArrayList<Program>();
		programs.add(ORTH); programs.add(CATH); programs.add(ODP1); programs.add(ODP3); programs.add(ODP5);
		return programs;
	}
}
