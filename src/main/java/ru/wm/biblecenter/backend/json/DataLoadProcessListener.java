/*
 * Callbacks reporting a job's outcome: error message, loaded result, or exception.
 */
package ru.wm.biblecenter.backend.json;

public interface DataLoadProcessListener {
	void onDataLoadError(String message);
	void onDataLoaded(Object message);
	void onException(Exception e);
}
