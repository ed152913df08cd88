package com.elvalia.playversionmessage;

/**
 * One language's update message in VersionModel's JSON.
 */
public class PlayStoreVersionMessage {

    private String language;
    private String title;
    private String message;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
