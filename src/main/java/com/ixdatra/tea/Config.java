/*
 * Shared settings: the SQLite file name, the content server's base URL (a mutable static that
 * tests repoint) and the download folder.
 */
package com.ixdatra.tea;

import android.content.Context;

/**
 * Settings that every screen shares: the lessons database, the folder the downloaded files live in
 * and the content server they come from.
 */
public class Config {
    public static final String dbName = "tea.db";

    /**
     * The content server's base URL, ending in "/" because file names are appended to it. The
     * default is this machine, where the content server's stand-in listens (see README).
     */
    public static String DOWNLOAD_URL = "http://localhost:8000/";

    /**
     * The folder Download_TASK writes into. It ends in a separator because callers append file
     * names.
     */
    public static String GET_PATH(Context ctx) {
        // Gives <filesDir>/files/, so the name files appears twice in the path.
        return ctx.getFilesDir().getAbsolutePath() + "/files/";
    }
}
