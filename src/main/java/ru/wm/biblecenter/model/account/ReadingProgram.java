/*
 * Links a reading Program to a full flag. AccountInfo keeps a list of these and copies each
 * through the copy constructor, which needs a non-null source.
 */
package ru.wm.biblecenter.model.account;

import ru.wm.biblecenter.model.Program;

public class ReadingProgram {

	private Program program;
	private boolean full;

	public ReadingProgram() {
	}
	
	public ReadingProgram(ReadingProgram source) {
		this.program = source.getProgram();
		this.full = source.isFull();
	}

	public Program getProgram() {
		return program;
	}

	public boolean isFull() {
		return full;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	public void setProgram(Program program) {
		this.program = program;
	}


}
