/*
 * Talks to the account service: each public method posts account data as JSON through the
 * inherited executeRequest and hands the reply to processResponse. A successful reply is parsed
 * into an AccountInfo and sent to the listener. Its bookmarks are then reconciled with the local
 * BookmarkManager, and the email and password hash are stored in prefs. When the local bookmarks
 * win, synchronizeBookmarks calls updateAccountInfo with no listener. That reply goes through
 * processResponse, and so through the reconciliation, again.
 */
package ru.wm.biblecenter.backend.json;

import com.google.gson.Gson;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.bookmark.BookmarkManager;

public class AccountJob extends AbstractJsonRequestJob {

	public static final String RESTORE_PASSWORD = "!!--need_to_restore--!!";
	public static final String STUB_PASSWORD = "!!--stub pwd--!!";

	public static final String KEY_EMAIL = "email";
	public static final String KEY_HASH = "hash";
	/**
	 * Login posts to this URL itself; account creation and saving append "create/" and "update/".
	 */
	private String baseUrl = Util.serverUrl("https://www.bible-center.ru/accountservice/");
	private BCPrefs_ prefs;
	private BookmarkManager localBookmarkManager;
	
	public AccountJob(BCPrefs_ prefs, BookmarkManager localBookmarkManager) {
		this.prefs = prefs;
		this.localBookmarkManager = localBookmarkManager;
	}
	
	@Override
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public void createAccountInfo(AccountInfo account, final DataLoadProcessListener listener) {
		try{
			Gson gson = new Gson();
			// The save time is stamped before serializing so the server copy records it;
			// synchronizeBookmarks later compares it with the local update time.
			account.setBookmarksSaveTimestamp(new Date().getTime());
			String infoStr = gson.toJson(account);
			// Gson output is re-parsed because executeRequest takes a JSONObject.
			JSONObject postData = new JSONObject(infoStr);
			String result = executeRequest(getBaseUrl() + "create/", postData);
			// An empty result is reported as an error; processResponse reports a status other than
			// 200 ("HTTP_RESPONSE_CODE") itself.
			if (!StringUtils.isEmpty(result)) {
				processResponse(result, listener, account.getNewPassword());
			} else if (listener != null) {
				listener.onDataLoadError(result);
			}
		}
		catch(Exception ex) {
        	if (listener != null) {
    	    	listener.onException(ex);
        	}			
		}
	}

	public void loadAccountInfo(String email, String hash, final DataLoadProcessListener listener, boolean fromFcm) {
		try{
			JSONObject postData = new JSONObject();
			postData.put(KEY_EMAIL, email);
			// The hash is sent under "password" and also passed on as newHash, so a successful
			// login stores it in prefs.
			postData.put("password", hash);
			String result = executeRequest(getBaseUrl(), postData);
			// processResponse runs inside this try, so an exception thrown after onDataLoaded, for
			// example during bookmark sync, also reaches this listener's onException.
			processResponse(result, listener, hash);
		}
		catch(Exception ex) {
        	if (listener != null) {
    	    	listener.onException(ex);
        	}			
		}
	}

	/**
	 * Logs in with the stored credentials; if either is missing, no request is made and the error
	 * message is empty.
	 */
	public void loadAccountInfo(final DataLoadProcessListener listener) {
		final String email = prefs.email().get();
		final String hash = prefs.hash().get();
		if (StringUtils.isEmpty(email) || StringUtils.isEmpty(hash)) {
			if (listener != null) 
				listener.onDataLoadError("");
			return;
		}
		loadAccountInfo(email, hash, listener, true);
		
	}

	/**
	 * A reply with an errorDescription is read as ErrorInfo, with "HTTP_RESPONSE_CODE" reported
	 * raw, otherwise parsed as an account, whose data may hold the word "error".
	 */
	protected void processResponse(String result,
			final DataLoadProcessListener listener, String newHash) {
		Gson gson = new Gson();
        String error = result;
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
			// The listener receives the same object that synchronizeBookmarks may modify
			// afterwards, when the local bookmarks replace its list.
			AccountInfo account = gson.fromJson(result, AccountInfo.class);
	    	if (listener != null)
	    		listener.onDataLoaded(account);
		    
		    synchronizeBookmarks(account);
	    	
	    	// The email is always stored, but the hash only when newHash is non-empty, so a save
	    	// without a new password keeps the old hash.
	    	prefs.edit().email().put(account.getEmail()).apply();
	    	if (StringUtils.isNotEmpty(newHash))
	    		prefs.edit().hash().put(newHash).apply();
	    	return;
		}
		// Reached only from the first two branches, which have already returned when the listener
		// is null.
		listener.onDataLoadError(error);
	}

	/**
	 * If both lists hold the same bookmarks, nothing happens; otherwise the newer side overwrites
	 * the other. Example: server has 5 bookmarks at time 1000 and local has 4 at time 2000, so the
	 * 4 local ones are copied into the account and uploaded. Equal times also go to the local
	 * side.
	 */
	private void synchronizeBookmarks(AccountInfo account) {
		//synchronize bookmarks
		long serverTime = account.getBookmarksSaveTimestamp();
		long localTime = localBookmarkManager.getUpdateTime();
		// The equal sizes plus containsAll stand in for a set comparison and ignore order.
		if (account.getBookmarks().size() == localBookmarkManager.getBookmarks().size() &&
			account.getBookmarks().containsAll(localBookmarkManager.getBookmarks())) {
			//no changes
		}
		else if (serverTime > localTime) {
			localBookmarkManager.getBookmarks().clear();
			localBookmarkManager.getBookmarks().addAll(account.getBookmarks());
			localBookmarkManager.save();
		}
		else {
			account.getBookmarks().clear();
			account.getBookmarks().addAll(localBookmarkManager.getBookmarks());
			// Runs synchronously on the current thread; the update stamps a fresh timestamp, and
			// its reply is reconciled again.
			updateAccountInfo(account, null);
		}
		
	}

	/**
	 * Same flow as createAccountInfo, but against the "update/" endpoint.
	 */
	public void updateAccountInfo(AccountInfo account, final DataLoadProcessListener listener) {
		try{
			Gson gson = new Gson();
			account.setBookmarksSaveTimestamp(new Date().getTime());
			String infoStr = gson.toJson(account);
			JSONObject postData = new JSONObject(infoStr);
			String result = executeRequest(getBaseUrl() + "update/", postData);
			if (!StringUtils.isEmpty(result)) {
				processResponse(result, listener, account.getNewPassword());
			} else if (listener != null) {
				listener.onDataLoadError(result);
			}
		}
		catch(Exception ex) {
        	if (listener != null) {
    	    	listener.onException(ex);
        	}			
		}
	}
	

}
