/*
 * Runs a text search: the SearchOptions fields marked with @Expose are serialized to JSON, with an
 * optional firstItemIndex for paging. The result is posted to the search service. A reply that
 * parses as a JSON object goes to onDataLoaded, and anything else, including an empty reply or an
 * HTTP status marker, goes to onDataLoadError.
 */
package ru.wm.biblecenter.backend.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.SearchOptions;

public class SearchJob extends AbstractJsonRequestJob {

	private String baseUrl = Util.serverUrl("https://www.bible-center.ru/searchservice/");
	
	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

    private void notifyAnalytics() {
    }

	public void search(SearchOptions searchOptions, final DataLoadProcessListener listener) {
		// The index -1 means no paging index is sent.
		search(searchOptions, -1, listener);
	}

	public void search(SearchOptions searchOptions, int firstItemIndex, final DataLoadProcessListener listener) {
		notifyAnalytics();
		try{
			JSONObject postData = null;
			// Only fields annotated with @Expose reach the request.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String searchOptionsStr = gson.toJson(searchOptions);
			postData = new JSONObject(searchOptionsStr);
			// Zero and negative indexes are left out, so a request for the first page carries no
			// index at all.
			if (firstItemIndex > 0)
				postData.put("firstItemIndex", firstItemIndex);
			String result = executeRequest(getBaseUrl(), postData);
			if (!StringUtils.isEmpty(result) && !StringUtils.contains(result, "HTTP_RESPONSE_CODE")) {
				processResponse(result, listener);
			} else if (listener != null) {
				// An empty reply or an HTTP error status is a failed search too.
				listener.onDataLoadError(result);
			}
		}
		catch(Exception ex) {
        	if (listener != null) {
    	    	listener.onException(ex);
        	}			
		}
	}

	private void processResponse(String result,
			final DataLoadProcessListener listener) {
		Gson gson = new Gson();
        String error = result;
		// An error reply is an object with errorDescription; results may quote the word "error".
		if (result.contains("\"errorDescription\"")){
        	ErrorInfo errorInfo = gson.fromJson(result, ErrorInfo.class);
        	if (listener == null)
        		return;
        	error = errorInfo.errorDescription;
        }
        else if (result.contains("HTTP_RESPONSE_CODE")) {
        	if (listener == null)
        		return;
		}
        else {
        	try {
        		// A reply that is not valid JSON falls through to onDataLoadError, with the raw
        		// reply as the message.
        		JSONObject response = new JSONObject(result);
				if (listener != null)
					listener.onDataLoaded(response);
        		return; 
			} catch (JSONException e) {
			}
        }
    	if (listener != null)
    		listener.onDataLoadError(error);
	}


}
