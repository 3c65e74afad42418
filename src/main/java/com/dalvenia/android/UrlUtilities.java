package com.dalvenia.android;

/**
 * String helpers for web addresses. Prefix checks are case-insensitive.
 */
public class UrlUtilities {

    public static final String HTTP_WWW = "http://www.";
    public static final String HTTPS_WWW = "https://www.";
    public static final String HTTP_M = "http://m.";
    public static final String HTTPS_M = "https://m.";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String WWW = "www.";
    public static final String M = "m.";


    public static String fixUrlLight(String url) {
        Utilities.logCat("fixUrlLight before: " + url);
        try {
            if (Utilities.isNotEmpty(url)) {
                String lowerUrl = url.toLowerCase();
                // The match uses the lowercased copy, but any prefix is added to the original url,
                // so its case is kept.
                if (lowerUrl.startsWith(HTTP_WWW) || lowerUrl.startsWith(HTTPS_WWW) ||
                        lowerUrl.startsWith(HTTP_M) || lowerUrl.startsWith(HTTPS_M) ||
                        lowerUrl.startsWith(HTTP) || lowerUrl.startsWith(HTTPS) ||
                        lowerUrl.startsWith(WWW) || lowerUrl.startsWith(M)) {
                    if (lowerUrl.startsWith(WWW) || lowerUrl.startsWith(M))
                        url = HTTP + url;
                } else {
                    url = HTTP_WWW + url;
                }
            }
        } catch (Exception e) {
            // On failure the url is returned unchanged, and null or empty input passes through.
            Utilities.logCat("fixUrlLight", e);
        }
        Utilities.logCat("fixUrlLight after: " + url);
        return url;
    }
}
