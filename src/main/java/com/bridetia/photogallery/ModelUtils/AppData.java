/*
 * Holds process-wide static state that every screen reads and writes. The string constants are the
 * intent extra and preference key names the screens agree on. The lists are filled and consumed by
 * other screens. They are never copied, so a change made by one screen is seen at once by all the
 * others.
 */
package com.bridetia.photogallery.ModelUtils;

import java.util.ArrayList;

import model.Album;
import model.Album2;
import model.FileItem;
import model.MediaItem;

/**
 * The lists every screen shares, and the keys they pass to each other.
 */
public class AppData {
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ALBUM_NAME = "albumName";
    public static final String KEY_ALBUM_INDEX = "albumIndex";
    public static final String KEY_ALBUM_NAME = "albumTitle";
    public static final String KEY_ALBUM_PATH = "albumPath";
    public static final String KEY_FIRST_RUN = "privateFirstRun";
    public static final String PIN_LOCK_STATE = "pinLockState";
    /**
     * A process-wide switch that starts false on every launch.
     */
    public static boolean useDatabase = false;

    /** Every image and video the media store gave, newest first. */
    public static ArrayList<MediaItem> allMedia = new ArrayList<>();
    /**
     * One entry per folder, as described by Album.
     */
    public static ArrayList<Album> albums = new ArrayList<>();
    /**
     * One entry per month, as described by Album2.
     */
    public static ArrayList<Album2> moments = new ArrayList<>();
    /** The items the current grid shows; the viewer, the slideshow and the media sort work on it. */
    public static ArrayList<MediaItem> mediaList = new ArrayList<>();
    /**
     * The private records, as FileItem objects.
     */
    public static ArrayList<FileItem> privateItems = new ArrayList<>();
}
