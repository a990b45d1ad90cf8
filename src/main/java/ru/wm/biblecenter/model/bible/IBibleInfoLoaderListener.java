/*
 * Receives the IBibleInfo once a loader has finished loading it.
 */
package ru.wm.biblecenter.model.bible;

public interface IBibleInfoLoaderListener {

	void onBibleInfoLoaded(IBibleInfo bible);
	
}
