/*
 * Loads an IBibleInfo and reports the result to a listener.
 */
package ru.wm.biblecenter.model.bible;

public interface IBibleInfoLoader {

	public void load(IBibleInfoLoaderListener listener);
	
}
