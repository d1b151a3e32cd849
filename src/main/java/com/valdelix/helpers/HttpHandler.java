/*
 * Sends HTTPS GET or POST requests with a fixed user agent and a 3000 ms connect timeout, and
 * returns the response body as text. Both calls log and swallow every exception. On failure GET
 * returns null and POST returns ERROR_CONNECTION. For a non-200 POST status, checkStatus logs a
 * warning naming the code and also yields ERROR_CONNECTION. convertStreamToString turns the body
 * of either call into a string.
 */
package com.valdelix.helpers;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    private static final int HTTP_STATUS_NOT_FOUND = 404;
    private static final int HTTP_STATUS_METHOD_NOT_ALLOWED = 405;
    private static final int HTTP_STATUS_FORBIDDEN = 403;
    private static final int HTTP_STATUS_UNAUTHORIZED = 401;
    private static final int HTTP_STATUS_BAD_REQUEST = 400;

    /**
     * POST returns this text as its response on any failure, so callers must compare against it to
     * detect errors.
     */
    public static final String ERROR_CONNECTION = "خطا در برقراری ارتباط با سرور";

    /**
     * Returns the body only on status 200. Any other status and every exception give null, so null
     * does not tell a network error from a server status.
     */
    public String makeServiceCall(String reqUrl) {
        URL url;
        HttpsURLConnection connection;
        int resCode;
        String response = null;

        try {
             url = new URL(reqUrl);

            // For an http URL, openConnection gives a plain HttpURLConnection, and this cast
            // throws ClassCastException. The last catch handles it and the method returns null.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "mobileBank-app-v0.1");
            connection.setConnectTimeout(3000);

            Log.i(TAG, "GET Requesting for " + reqUrl);

            resCode = connection.getResponseCode();

            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());

                response =  convertStreamToString(in);
            }
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        }
        catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        return response;
    }

    public String makePostServiceCall(String reqUrl, String body) {
        HttpsURLConnection connection;
        OutputStream os;
        URL url;
        InputStream in;
        int resCode;
        String response;

        try {
            url = new URL(reqUrl);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", "mobileBank-app-v0.1");
            connection.setRequestProperty("Content-Type","application/json");
            connection.setRequestProperty("Accept","application/json");
            // The fixed length must match the bytes written at the write call. Both use getBytes()
            // with the default charset, so they agree.
            connection.setFixedLengthStreamingMode(body.getBytes().length);

            connection.setConnectTimeout(3000);
            // Connects before writing. The body is written and its stream closed before
            // getResponseCode reads the reply.
            connection.connect();

            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(body.getBytes());
            os.flush();
            os.close();

            LogHelper.i(TAG, "POST Requesting for " + reqUrl);
            LogHelper.i(TAG, "Sending Parameters: " + body);

            resCode = connection.getResponseCode();

            if (resCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(connection.getInputStream());

                response = convertStreamToString(in);
            }
            else {
                // Any non-200 status becomes ERROR_CONNECTION, after a warning is logged.
                response = checkStatus(reqUrl, resCode);
            }
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
            response = ERROR_CONNECTION;
        }
        catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
            response = ERROR_CONNECTION;
        }
        catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            response = ERROR_CONNECTION;
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            response = ERROR_CONNECTION;
        }

        return response;
    }

    /**
     * For example, status 404 logs "Response from '<url>'" then "Status Code: 404 Not Found
     * Request". Whatever the status, the message is only logged.
     */
    private String checkStatus(String req, int status) {
        String message = "Response from '" + req + "'\nStatus Code: " + status;

        switch (status) {
            case HTTP_STATUS_BAD_REQUEST:
                message += " Bad Request";
                break;

            case HTTP_STATUS_UNAUTHORIZED:
                message += " Unauthorized Request";
                break;

            case HTTP_STATUS_FORBIDDEN:
                message += " Forbidden Request";
                break;

            case HTTP_STATUS_NOT_FOUND:
                message += " Not Found Request";
                break;

            case HTTP_STATUS_METHOD_NOT_ALLOWED:
                message += " Method Not Allowed";
                break;

            default:
                message += " unhandled status.";
        }
        Log.w(TAG, message);

        return ERROR_CONNECTION;
    }

    @NonNull
    private String convertStreamToString(InputStream is) {
        // No charset is given, so the platform default decodes the body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

}
