package com.dalvenia.android.internet;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS set-up of the server calls.
 */
public class SSLUtilities {

    /**
     * The platform's socket factory: the system's trusted certificates, no pinning.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
