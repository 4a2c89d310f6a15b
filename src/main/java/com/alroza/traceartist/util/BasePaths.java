/*
 * Holds the database location and fixed child names, and turns the root plus any number of path
 * segments into a Firebase reference pointing at that node.
 */
package com.alroza.traceartist.util;

import com.firebase.client.Firebase;

public class BasePaths {

    public String root = "https://demo-project.example/";
    public String Users = "Users";
    public String Options = "Options";
    public String Extras = "Extras";
    public String LiveSessionID_Map = "LiveSessionID_Maps";
    public String PrintJobs = "PrintJobs";
    public String ImageObjects = "Tools/ImageObjects";
    public String Backgrounds = "Tools/Backgrounds";
    public String SoundClips = "Tools/SoundClips";
    public String VoiceFilters = "Tools/VoiceFilters";
    // Chats
    public String Chats = "Chats";

    public BasePaths() {
    }


    /**
     * Each segment is appended with a leading slash; with no segments the reference points at the
     * root itself.
     */
    public Firebase getNodePath(String... segments) {
        String path = root;

        for (int i = 0; i < segments.length; i++) {
            path = path + "/" + segments[i];
        }
        return new Firebase(path);
    }


}
