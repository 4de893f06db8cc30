/*
 * Downloads one backend file over HTTP and parses the body as a JSON object, retrying failed
 * reads.
 */
package com.renvato.liga1.connectivity;

import android.content.Context;

import com.zz.football.league.mex.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the backend's JSON files from the base URL in R.string.backend_url.
 */
public class BackendClient {

    // Tries up to attempts times; the last failure is thrown.
    public static JSONObject get(Context context, String file, int attempts) throws IOException, JSONException {
        // Thrown as is when attempts is zero or less, since the loop then never runs.
        IOException failure = new IOException("No attempt made for " + file);

        for (int i = 0; i < attempts; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.backend_url) + file).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);

            // Only IOExceptions from reading are retried; a JSONException from a bad body escapes
            // at once.
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes next() return the whole stream as one string.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException e) {
                failure = e;
            } finally {
                // Runs after the return as well, so each attempt's connection is released.
                connection.disconnect();
            }
        }

        throw failure;
    }
}
