/*
 * Collects stateless static helpers: null-safe equality, a Cyrillic first-letter check, escaping
 * and normalising strings, link spans without underlines, HTML loading into a WebView, default
 * shared-preference access, MD5 hex hashing and redirecting server URLs through a system property.
 * None of the methods call one another.
 */
package ru.wm.biblecenter.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.component.URLSpanNoUnderline;

/* 
 * Общие внутренние утилитарные методы 
 * 
 */
public class Util {
    public static boolean equals(Object fst, Object snd) {
        // The same reference, including both being null, counts as equal.
        if (fst == snd) {return true;}
        if (fst != null) {return fst.equals(snd);}
        if (snd != null) {return snd.equals(fst);}
        return false;
    }

	public static boolean startWithVowel(String str){
		if(StringUtils.isEmpty(str)) return false;
		// The check is case-sensitive: only the five lowercase Cyrillic letters listed match, so a
		// capitalised first letter gives false.
		return "ауоиэ".indexOf(str.charAt(0))>=0;
	}
	
	public static String escapeJavascriptQuotes(String str){
		// Null or empty input gives an empty string, not null.
		if(StringUtils.isEmpty(str)) return "";
		// The replacement yields a literal backslash sequence, so an apostrophe becomes \x27;
		// guillemets become HTML entities, and each newline becomes a br tag.
		return str.replaceAll("'", "\\\\x27").replaceAll("«", "&laquo;")
				.replaceAll("»", "&raquo;").replaceAll("\\n", "<br/>");		
	}
	
	public static void removeUnderlines(Spannable p_Text) { 
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class); 

        for (URLSpan span: spans) { 
            int start = p_Text.getSpanStart(span); 
            int end = p_Text.getSpanEnd(span); 
            p_Text.removeSpan(span); 
            span = new URLSpanNoUnderline(span.getURL()); 
            p_Text.setSpan(span, start, end, 0); 
        } 
	}

	public static void removeUnderlines(TextView p_TextView) { 
       // The view's text is copied into a new SpannableString, so the view changes only when the
       // copy is set back.
       Spannable spann = new SpannableString(p_TextView.getText()); 

       URLSpan[] spans = spann.getSpans(0, spann.length(), URLSpan.class); 

       for (URLSpan span: spans) { 
            int start = spann.getSpanStart(span); 
            int end = spann.getSpanEnd(span); 
            spann.removeSpan(span); 
            span = new URLSpanNoUnderline(span.getURL()); 
            spann.setSpan(span, start, end, 0); 
       } 

       p_TextView.setText(spann); 
       // Without LinkMovementMethod, the replaced link spans would not react to clicks.
       p_TextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Preclean content from + sign
	 * @param webView
	 * @param content
	 */
	public static void renderHTML(final WebView webView, final String content){
        try {
            // Every plus sign becomes a space, and the asset base URL lets relative references in
            // the HTML resolve against the app's bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", content.replaceAll("\\+"," "), "text/html; charset=utf-8", "UTF-8", null);
        }catch (Exception curlExc){
            // This fallback loads the raw content, with no plus replacement and no base URL.
            webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
        }
	}
	
	public static String normalizeStr(String value){
	    if(StringUtils.isEmpty(value)) return "";
	    // Example: a value of "Hello ," then a line break then "world;" becomes "Hello , world;",
	    // then "Hello , world...", then "Hello, world...".
	    value = value.replaceAll("[\\r\\n]+", " ");
	    // Only one trailing comma, semicolon or colon is replaced with an ellipsis.
	    value = value.replaceAll("[,;:]$", "...");
	    value = value.replaceAll("\\s+([,;:!.?])","$1");
	    value = value.replaceAll("([^.\"])$","$1");
	    // A leading quote is dropped only when no other quote follows it, so a quote followed by
	    // Text becomes Text.
	    value = value.replaceAll("^\"([^\"]+)$","$1"); //непарная открывающая кавычка "
	    value = value.replaceAll("^([^\"]+)\"$","$1"); //непарная закрывающая кавычка "
	    return value.replaceAll("\\s+", " ");
	}
	/**
	 * Get application preference value by desired key, or return default value if cannot find value    
     *
	 * @param context
	 * @param key
	 * @param defVal
	 * @return
	 */
	public static float loadFloatPrefVal(Context context, String key, float defVal){
		// Returns defVal when the key is absent; a value stored under the key with another type
		// makes getFloat throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defVal);
	}
	
	/**
	 * Save application preference value by desired key
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void storeFloatPrefVal(Context context, final String key, final float val){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, val);

		// commit writes synchronously, and its success flag is ignored.
		editor.commit();
	}

	public static int loadIntPrefVal(Context context, String key, int defVal){
		return  PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defVal);
	}
	
	public static void storeIntPrefVal(Context context, final String key, final int val){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, val);

		editor.commit();
	}

    /**
     * Simple MD5 hash function
     * @param msg
     * @return
     */
    public static String md5(String msg) {
        // Stays empty if MD5 is unavailable, so callers get an empty string rather than an
        // exception.
        String msgdigest = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it.
            md.update(msg.getBytes());
            byte[] hash = md.digest();

            StringBuffer hexString = new StringBuffer();
            for(int i = 0 ; i < hash.length ; i++) {
                // (0xFF & b) | 0x100 always has three hex digits, and substring(1, 3) keeps the
                // low two, zero-padded: byte 0x0A gives 10a, then 0a. The result is 32 lowercase
                // hex characters.
                hexString.append
                        (Integer.toHexString(0xFF & hash[i] | 0x100).substring(1, 3));
            };
            msgdigest = hexString.toString();
        }catch (NoSuchAlgorithmException e){
            //do nothing
        }

        return msgdigest;
    }

    /**
     * The server setting: when the system property "server.url" is set (e.g.
     * "http://127.0.0.1:8089"), a server URL keeps its path and takes that scheme, host and port;
     * otherwise the URL stands as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        if (StringUtils.isEmpty(server)) {
            return url;
        }
        // The path starts at the first '/' after "scheme://".
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // A trailing slash on the setting is dropped so the path joins cleanly. A URL with no
        // slash after its host gives a path index of -1 and yields the server value alone. A URL
        // without "://" starts the search at index 2.
        return StringUtils.removeEnd(server, "/") + (path < 0 ? "" : url.substring(path));
    }
}
