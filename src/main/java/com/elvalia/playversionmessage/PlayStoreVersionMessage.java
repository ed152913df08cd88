/*
 * Holds one message's language, exposed read-only through getLanguage.
 */
package com.elvalia.playversionmessage;

/**
 * One language's update message in VersionModel's JSON.
 */
public class PlayStoreVersionMessage {

    private String language;

    public String getLanguage() {
        return language;
    }
}
