/*
 * Reads a JSON file into one string and maps it with Gson onto a version code, an error code and
 * an array of per-language messages. getPlayStoreMessage picks the entry whose language matches
 * exactly, or falls back to the first entry. The constants rank update severity, and
 * PlayStoreVersionDialog compares its error type against UPDATE_FATAL.
 */
package com.elvalia.playversionmessage;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class VersionModel {

    public static final String TAG = "VersionModel";

    /**
     * Zero is also the default of an unset int, so a missing error code reads as fatal.
     */
    public static final int UPDATE_FATAL = 0;
    public static final int UPDATE_NORMAL = 1;
    public static final int UPDATE_TRIVIAL = 2;

    private int versionCode;
    private int errorCode;

    /**
     * Gson fills this from the JSON key of the same name; it stays null when the key is absent.
     */
    private PlayStoreVersionMessage[] playStoreVersionMessages;

    public static VersionModel loadFromJson(String filename) {

        String json = "";

        String line;

        FileInputStream fstream;

        try {
            fstream = new FileInputStream(filename);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which JSON tolerates because newlines are
                // only whitespace between tokens.
                json += line;
            }
            //Close the input stream
            in.close();
            return new Gson().fromJson(json, VersionModel.class);

        } catch ( Exception e) {
            //Catch exception if any
            Log.e(TAG, "Error: " + e.getMessage());
            // Any failure, whether a missing file or malformed JSON, is logged and yields null, so
            // callers must check for null.
            return null;
        }
    }

    public PlayStoreVersionMessage getPlayStoreMessage(String language) {

        if(playStoreVersionMessages == null){
            return null;
        }

        for (PlayStoreVersionMessage playStoreVersionMessage : this.playStoreVersionMessages) {
            // Matching is exact and case-sensitive: asking for "fr" against entries "en" and "de"
            // falls through to the first entry, "en".
            if (playStoreVersionMessage!= null && playStoreVersionMessage.getLanguage().equals(language)) {
                return playStoreVersionMessage;
            }
        }

        return this.playStoreVersionMessages[0];
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

}
