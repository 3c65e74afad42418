/*
 * Sends requests to one HTTPS API base path plus an action name and returns the response body as
 * text. The two callServer entry points first check connectivity through ConnectionDetector. They
 * then call callServerSSL or callServerSSLObject up to five times, sleeping a randomized, doubling
 * delay after each IOException, and post an error to the main thread when every attempt fails or
 * there is no connection. Each request method sets the version, build and machineType headers,
 * writes a query string, JSON body or multipart body, reads the reply into one string and passes
 * it to parseAndFireEvents, which may broadcast an app dialog callback. Gson, JSON and Base64
 * helpers convert maps and strings for callers.
 */
package com.dalvenia.android.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.camera.PhotoPath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * All members are static; the only shared objects are the Random used for backoff jitter and the
 * process-wide default SSL socket factory that each request method replaces.
 */
final public class ServerUtilities {
    /**
     * Counts every attempt, the first included, so at most four sleeps happen between five
     * attempts.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay before the first retry. The retry loops add 0 to 999 ms of jitter, then double
     * the delay after each sleep. With a jitter of 500 the sleeps are 2500, 5000, 10000 and 20000
     * ms, 37.5 s in all.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    private static final String USER_AGENT = "Mozilla/5.0";
    /**
     * Used as both the connect and the read timeout, in milliseconds, by callServerSSL and
     * callServerSSLObject; the multipart upload sets no timeouts.
     */
    private static final int TIMEOUT_SOCKET = 45000;
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String UTF8 = "UTF-8";
    public static final String BASE64 = "BASE64";

    /**
     * Shortcut that URL-encodes GET parameters and passes no Gson map, so a POST body can only
     * come from params.
     */
    public static String callServer(final String action, final String method, final Map<String, String> params, final Context context) {
        return callServer(action, method, params, context, true, null);
    }

    /**
     * Returns the body from the first attempt that does not throw IOException. It returns null
     * when offline, after five failed attempts or on interruption. The sleeps block the calling
     * thread.
     */
    public static String callServer(final String action, final String method, final Map<String, String> params, final Context context,
                                    final boolean isUTF8, final Map<String, Object> map) {
        // As the server might be down, we will retry it a couple
        // times.
        String result = null;
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Starts as true so that an exception from the connectivity check still lets the attempts
        // run.
        boolean connectingToInternet = true;

        try {
            connectingToInternet = ConnectionDetector.isConnecting(context);
        } catch (Exception e) {

        }

        if (connectingToInternet) {
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                Utilities.logCat("Attempt #" + i + " to " + action);
                try {
                    // Any return ends the loop, null included: callServerSSL swallows non-I/O
                    // exceptions, so only an IOException leads to another attempt.
                    result = callServerSSL(action, method, params, context, isUTF8, map);
                    break;
                } catch (IOException e) {
                    // Retry on any I/O error.
                    Utilities.logCat("Failed to register on attempt " + i + ":" + e);
                    // On the last failure the error is shown at once and no sleep follows.
                    if (i == MAX_ATTEMPTS) {
                        showInternetError(context);
                        break;
                    }

                    try {
                        Utilities.logCat("Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted - exit.
                        Utilities.logCat("Thread interrupted: abort remaining retries!");
                        // Sleep clears the interrupt flag when it throws; setting it again lets
                        // code further up the stack still see the interrupt.
                        Thread.currentThread().interrupt();
                        result = null;
                        break;
                    }

                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        } else {
            // No attempt is made when the check reports no connection; the caller gets null.
            showInternetError(context);
        }

        return result;
    }

    /**
     * Same retry rules as callServer, but each attempt goes through callServerSSLObject, which
     * sends the whole map as a Gson body when method is POST and never builds a query string.
     */
    public static String callServerObject(final String action, final String method, final Map<String, Object> map, final Context context) {
        // As the server might be down, we will retry it a couple
        // times.
        String result = null;
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        boolean connectingToInternet = true;

        try {
            connectingToInternet = ConnectionDetector.isConnecting(context);
        } catch (Exception e) {

        }

        if (connectingToInternet) {
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                Utilities.logCat("Attempt #" + i + " to " + action);
                try {
                    // The four-argument overload passes isAuthenticating as false, so these calls
                    // carry no Authorization header.
                    result = callServerSSLObject(action, method, map, context);
                    break;
                } catch (IOException e) {
                    // Retry on any I/O error.
                    Utilities.logCat("Failed to register on attempt " + i + ":" + e);
                    if (i == MAX_ATTEMPTS) {
                        showInternetError(context);
                        break;
                    }

                    try {
                        Utilities.logCat("Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted - exit.
                        Utilities.logCat("Thread interrupted: abort remaining retries!");
                        Thread.currentThread().interrupt();
                        result = null;
                        break;
                    }

                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        } else {
            showInternetError(context);
        }

        return result;
    }

    /**
     * Posts Utilities.serverException to the main looper, so worker threads such as the retry
     * loops can call this; an exception while posting is ignored.
     */
    public static void showInternetError(final Context context) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Utilities.serverException(context, 2);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Joins URL-encoded key=value pairs with & in the map's iteration order. URLEncoder turns a
     * space into +, and the replace below then turns every + into %20; a literal plus was already
     * encoded as %2B, so it is left alone. Example: {q: "a b"} gives q=a+b, then q=a%20b. A null
     * map or a null value throws inside the try, and the result is an empty string.
     */
    private static String buildQuery(final Map<String, String> map) {
        String query = "";
        try {
            StringBuilder data = new StringBuilder();
            boolean isFirstItem = true;

            for (String key : map.keySet()) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    data.append("&");
                }
                data.append(URLEncoder.encode(key, UTF8));
                data.append("=");
                data.append(URLEncoder.encode(map.get(key), UTF8));
            }

            query = data.toString();
            query = query.replace("+", "%20");
        } catch (Exception e) {

        }
        return query;
    }

    /**
     * Writes keys and values exactly as given and only turns spaces into %20. Characters such as &
     * or = pass through unchanged, so callers must pass text that is already valid in a query.
     * Example: {name: "a b"} gives name=a%20b. A null value appends the text null.
     */
    private static String buildQueryNoURLEncoder(final Map<String, String> map) {
        String query = "";
        try {
            StringBuilder data = new StringBuilder();
            boolean isFirstItem = true;

            for (String key : map.keySet()) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    data.append("&");
                }
                data.append(key);
                data.append("=");
                data.append(map.get(key));
            }

            query = data.toString();
            query = query.replace(" ", "%20");
        } catch (Exception e) {

        }
        return query;
    }

    /**
     * Returns an empty string, not null, if Gson throws; an empty map gives {}.
     */
    public static String mapToGson(final Map<String, Object> map) {
        String result = "";
        try {
            Gson gson = new Gson();
            result = gson.toJson(map);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns null when the text cannot be parsed or is not a JSON object, for example a JSON
     * array or a null input.
     */
    public static JsonObject stringToJsonObject(final String result) {
        JsonObject jsonObject = null;
        try {
            JsonParser parser = new JsonParser();
            jsonObject = parser.parse(result).getAsJsonObject();
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * flags are android.util.Base64 flags such as DEFAULT or NO_WRAP. Only
     * UnsupportedEncodingException is caught, so a null string throws NullPointerException to the
     * caller.
     */
    public static String stringToBase64(final String string, final int flags) {
        String base64 = null;
        try {
            byte[] data = string.getBytes(UTF8);
            base64 = Base64.encodeToString(data, flags);
        } catch (UnsupportedEncodingException e) {
            Utilities.logCat("stringToBase64", e);
        }
        return base64;
    }

    /**
     * An IOException inside is logged and rethrown. Any other exception is logged and swallowed,
     * which leaves result null. The timeouts are 45 s each for connecting and for reading.
     */
    public static String callServerSSL(final String action, final String method, final Map<String, String> params, final Context context,
                                       final boolean isUTF8, final Map<String, Object> map) throws IOException {
        String result = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        long startTime = System.currentTimeMillis();

        // action is appended without escaping, so any slash or query text in it becomes part of
        // the URL.
        String strURL = "https://webapi.example/api/production/" + action;
        boolean isGet = method.equalsIgnoreCase(GET);

        // For GET the parameters go into the query string. Example: params {id: "7"} with isUTF8
        // true gives an URL ending in action?id=7. Null or empty params leave a trailing ?.
        if (isGet) {
            if (!strURL.endsWith("?")) {
                strURL += "?";
            }
            strURL += params != null && params.size() > 0 ? (isUTF8 ? buildQuery(params) : buildQueryNoURLEncoder(params)) : "";
        }
        Utilities.logCat("Url: " + strURL);

        try {
            URL url = new URL(strURL);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestProperty("User-Agent", USER_AGENT);
            httpsURLConnection.setReadTimeout(TIMEOUT_SOCKET);
            httpsURLConnection.setConnectTimeout(TIMEOUT_SOCKET);
            httpsURLConnection.setRequestMethod(method);
            httpsURLConnection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply takes the non-200 branch below like any
            // other status.
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpsURLConnection.setRequestProperty("Accept", "application/json; charset=UTF-8");
            httpsURLConnection.setRequestProperty("version", context.getString(R.string.app_version));
            httpsURLConnection.setRequestProperty("build", String.valueOf(Utilities.getVersionCode(context)));
            httpsURLConnection.setRequestProperty("machineType", "0");
            httpsURLConnection.setRequestProperty("Connection", "keep-alive");

            try {
                // This sets the process-wide default and then copies it to this connection. If
                // getSSLSocketFactory throws, both steps are skipped and the connection keeps the
                // factory it was created with.
                HttpsURLConnection.setDefaultSSLSocketFactory(SSLUtilities.getSSLSocketFactory(context));
                httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            } catch (Exception e) {

            }

            if (method.equalsIgnoreCase(POST)) {
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setDoInput(true);
                String post = "";
                // params take priority over map when both are given. With neither, an empty string
                // is still written as the body.
                if (params != null && params.size() > 0) {
                    post = new JSONObject(params).toString();
                } else if (map != null && map.size() > 0) {
                    post = mapToGson(map);
                }
                Utilities.logCat(post);
                // Opening the output stream connects. The writer is flushed and closed before the
                // response code is read.
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, UTF8));
                bufferedWriter.write(post);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
            }

            Utilities.logCat("httpsURLConnection.getResponseCode(): " + httpsURLConnection.getResponseCode());

            // Any status other than 200, other 2xx codes included, reads the error stream. That
            // stream can be null, and then result stays null and only a log line records it.
            if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                inputStream = httpsURLConnection.getErrorStream();
            } else {
                inputStream = httpsURLConnection.getInputStream();
            }

            if (inputStream != null) {
                result = convertStreamToString(inputStream);
                Utilities.logCat(result);
            } else {
                Utilities.logCat("inputStream == null");
            }
        } catch (IOException e) {
            Utilities.logCat("postSSL", e);
            // Rethrowing lets the callServer loop retry. The finally block still closes the stream
            // and disconnects before the exception leaves.
            throw e;
        } catch (Exception e) {
            Utilities.logCat("postSSL", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Utilities.logCat("postSSL", e);
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        long totalTime = System.currentTimeMillis() - startTime;
        Utilities.logCat(action + " - Total time in millis: " + totalTime);
        // This also runs after a non-I/O failure. A null or empty result makes parseAndFireEvents do
        // nothing.
        parseAndFireEvents(context, action, result);
        return result;
    }

    /**
     * Reads appDialogCallback from a JSON object body and broadcasts it when non-empty. The lookup
     * is skipped for the onStartUp action, compared without case, once sign-up has ended. A
     * missing key makes getString throw, and like a body that is not JSON this is swallowed, so
     * nothing is broadcast.
     */
    public static void parseAndFireEvents(Context context, String action, String result) {
        try {
            if (Utilities.isNotEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (!(MySharedPreferences.isSignUpProcessEnds(context) && action.equalsIgnoreCase("onStartUp"))) {
                    String appDialogCallback = jsonObject.getString("appDialogCallback");
                    if (Utilities.isNotEmpty(appDialogCallback)) {
                        Utilities.broadcastAppDialogCallback(context, appDialogCallback);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends no Authorization header; callers that need a JWT use the five-argument form with true.
     */
    public static String callServerSSLObject(final String action, final String method, final Map<String, Object> map,
                                             final Context context) throws IOException {
        return callServerSSLObject(action, method, map, context, false);
    }

    /**
     * Never builds a query string, so a GET goes to the bare action URL and the map is sent only
     * as a POST body. An IOException is logged and rethrown; any other exception is logged and
     * leaves result null.
     */
    public static String callServerSSLObject(final String action, final String method, final Map<String, Object> map,
                                             final Context context, final boolean isAuthenticating) throws IOException {
        String result = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        long startTime = System.currentTimeMillis();

        String strURL = "https://webapi.example/api/production/" + action;
        Utilities.logCat("Url: " + strURL);

        try {
            URL url = new URL(strURL);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestProperty("User-Agent", USER_AGENT);
            httpsURLConnection.setReadTimeout(TIMEOUT_SOCKET);
            httpsURLConnection.setConnectTimeout(TIMEOUT_SOCKET);
            httpsURLConnection.setRequestMethod(method);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpsURLConnection.setRequestProperty("Accept", "application/json; charset=UTF-8");
            if (isAuthenticating) {
                // If JWT.generateJWT gives an empty token, the request still goes out, just
                // without an Authorization header.
                String jwt = JWT.generateJWT(context);
                if (Utilities.isNotEmpty(jwt)) {
                    jwt = "Bearer " + jwt;
                    httpsURLConnection.setRequestProperty("Authorization", jwt);
                }
            }
            httpsURLConnection.setRequestProperty("version", context.getString(R.string.app_version));
            httpsURLConnection.setRequestProperty("build", String.valueOf(Utilities.getVersionCode(context)));
            httpsURLConnection.setRequestProperty("machineType", "0");
            httpsURLConnection.setRequestProperty("Connection", "keep-alive");

            try {
                // Only the process-wide default changes here; nothing is set on this connection,
                // which was opened earlier.
                HttpsURLConnection.setDefaultSSLSocketFactory(SSLUtilities.getSSLSocketFactory(context));
            } catch (Exception e) {

            }

            if (method.equalsIgnoreCase(POST)) {
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setDoInput(true);
                // The whole map becomes the body even when it is empty; an empty map is sent as
                // {}.
                String post = mapToGson(map);
                Utilities.logCat(post);
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, UTF8));
                bufferedWriter.write(post);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
            }

            Utilities.logCat("httpsURLConnection.getResponseCode(): " + httpsURLConnection.getResponseCode());

            if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                inputStream = httpsURLConnection.getErrorStream();
            } else {
                inputStream = httpsURLConnection.getInputStream();
            }

            if (inputStream != null) {
                result = convertStreamToString(inputStream);
                Utilities.logCat(result);
            } else {
                Utilities.logCat("inputStream == null");
            }
        } catch (IOException e) {
            Utilities.logCat("postSSL", e);
            // Rethrown for the callServerObject retry loop after the finally block has cleaned up.
            throw e;
        } catch (Exception e) {
            Utilities.logCat("postSSL", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Utilities.logCat("postSSL", e);
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        long totalTime = System.currentTimeMillis() - startTime;
        Utilities.logCat(action + " - Total time in millis: " + totalTime);
        // Also runs when a non-I/O exception left result null; parseAndFireEvents ignores an empty
        // result.
        parseAndFireEvents(context, action, result);
        return result;
    }

    /**
     * Uploads params as one JSON form field named viewModel, then one files part for each photo
     * that can be opened, and returns the body. It makes a single attempt with no timeouts. Any
     * exception, I/O included, is logged and gives null instead of being rethrown.
     */
    public static String callServerSSLMultipart(final String action, final Map<String, Object> params,
                                                final ArrayList<PhotoPath> photoPathList, final Context context) {
        String result = null;
        HttpsURLConnection httpsUrlConnection = null;
        String twoHyphens = "--";
        // The timestamp makes the boundary differ between calls. Every part below opens with "--"
        // plus the boundary, and the body ends with the closing boundary after the last part.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String lineEnd = "\r\n";
        int bytesRead, bytesAvailable, bufferSize;
        // Upper limit of one read buffer: 1 MiB.
        int maxBufferSize = 1024 * 1024;

        try {
            String serverUrl = "https://webapi.example/api/production/" + action;
            Utilities.logCat(serverUrl);

            URL url = new URL(serverUrl);
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();

            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setUseCaches(false);
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpsUrlConnection.setRequestProperty("version", context.getString(R.string.app_version));
            httpsUrlConnection.setRequestProperty("build", String.valueOf(Utilities.getVersionCode(context)));
            httpsUrlConnection.setRequestProperty("machineType", "0");
            httpsUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(SSLUtilities.getSSLSocketFactory(context));
            } catch (Exception e) {

            }

            // Getting the output stream opens the connection, so every request property must be
            // set before this line.
            DataOutputStream dataOutputStream = new DataOutputStream(httpsUrlConnection.getOutputStream());

            // The viewModel part is left out when params is null or empty, or when it serializes
            // to an empty string.
            if (params != null && params.size() > 0) {
                String post = mapToGson(params);
                if (Utilities.isNotEmpty(post)) {
                    Utilities.logCat(post);
                    dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"viewModel\"" + lineEnd);
                    dataOutputStream.writeBytes(lineEnd);
                    dataOutputStream.write(post.getBytes(UTF8));
                    dataOutputStream.writeBytes(lineEnd);
                }
            }

            if (photoPathList != null && photoPathList.size() > 0) {
                for (int i = 0; i < photoPathList.size(); i++) {
                    InputStream fileInputStream;
                    PhotoPath photoPath = photoPathList.get(i);
                    // source 0 is a local file, anything else is loaded from a URL
                    if (photoPath.getSource() == 0) {
                        File file = new File(photoPath.getPath());
                        // A missing file throws FileNotFoundException, which ends the whole upload
                        // with a null result.
                        fileInputStream = new FileInputStream(file);
                    } else {
                        Utilities.logCat("photoPath.getPath(): " + photoPath.getPath());
                        // Can return null when the image fails to load. That photo is then
                        // skipped, but its index is still used, so filenames can have gaps, for
                        // example 0 and 2.
                        fileInputStream = urlToInputStream(photoPath.getPath());
                    }
                    if (fileInputStream != null) {
                        try {
                            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                            // The filename is the photo's position in the list, not its path, for
                            // example 0, 1, 2.
                            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\"" + i + "\"" +lineEnd);
                            dataOutputStream.writeBytes("Content-Type: " + photoPath.getMimeType() + lineEnd);
                            dataOutputStream.writeBytes(lineEnd);

                            // available() sets the buffer size: for a FileInputStream it is the
                            // number of bytes left in the file, and for the in-memory stream from
                            // urlToInputStream it is the whole JPEG.
                            bytesAvailable = fileInputStream.available();
                            Utilities.logCat("bytesAvailable: " + bytesAvailable);

                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            byte[] buffer = new byte[bufferSize];
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                            // A 2.5 MiB file is read as 1 MiB, 1 MiB and 0.5 MiB. Once available()
                            // is 0, the read asks for 0 bytes, returns 0 and the loop stops.
                            while (bytesRead > 0) {
                                dataOutputStream.write(buffer, 0, bufferSize);
                                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                            }
                            dataOutputStream.writeBytes(lineEnd);
                        } finally {
                            // Each source is closed even if writing its part throws.
                            fileInputStream.close();
                        }
                    }
                }
            }

            // Closing delimiter: two hyphens, the boundary, then two more hyphens.
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            InputStream inputStream;

            // getResponseCode finishes sending the body and waits for the reply.
            if (httpsUrlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                inputStream = httpsUrlConnection.getErrorStream();
            } else {
                inputStream = httpsUrlConnection.getInputStream();
            }

            if(inputStream != null) {
                result = convertStreamToString(inputStream);
                Utilities.logCat(result);
            } else {
                Utilities.logCat("inputStream == null");
            }

            if (inputStream != null) inputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();
            // Reached only when the upload and the stream cleanup finished without an exception.
            parseAndFireEvents(context, action, result);
        } catch (Exception e) {
            Utilities.logCat("callServerSSLMultipart", e);
            // Also drops a body that was already read if closing the streams throws afterwards.
            result = null;
        } finally {
            if (httpsUrlConnection != null) {
                httpsUrlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Loads the image synchronously through the shared Picasso instance and encodes it again as
     * JPEG at quality 100, so the uploaded bytes are a new JPEG, not the original file. Picasso's
     * get() blocks and cannot run on the main thread. An empty path or any load or encode failure
     * returns null.
     */
    public static InputStream urlToInputStream(final String path) {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            if (Utilities.isNotEmpty(path)) {
                Bitmap bitmap = Dalvenia.picasso.load(path).get();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayInputStream = new ByteArrayInputStream(byteArray);
            }
        } catch (Exception e) {

        }
        return byteArrayInputStream;
    }

    /**
     * Reads lines in the platform default charset and joins them with no separator, so line breaks
     * are dropped. For example, a body of two lines, a and b, comes back as ab. A read error is
     * printed, and whatever was read before it is returned. The stream is always closed here.
     */
    private static String convertStreamToString(final InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
