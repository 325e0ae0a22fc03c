/*
 * Stands in as the MediaStore content provider for the tests, answering every query with audio
 * rows for files the test has written. `install` clears earlier rows, writes one temporary `.mp3`
 * per spec and records a row for it, then registers this provider under the MediaStore authority.
 * Each query builds a new cursor over all recorded rows and keeps it in `last`, so a test can
 * later check that the app closed it. Inserts, deletes and updates are refused.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The host's MediaStore for the tests: audio rows for files the test writes. */
public class AudioRows extends ContentProvider {
    /**
     * Static so the rows `install` records are seen by whatever provider instance Robolectric
     * creates. Each entry holds its values in the column order that `query` declares.
     */
    private static final List<Object[]> ROWS = new ArrayList<Object[]>();
    /** The cursor of the last query. */
    static Cursor last;

    /** Writes a small file for each "title|artist" and lists it in the MediaStore; returns the files. */
    public static List<File> install(String... songs) throws Exception {
        // A second `install` replaces the earlier songs instead of adding to them.
        ROWS.clear();
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < songs.length; i++) {
            // The bar is escaped because `split` takes a regex. A spec without a bar leaves `f`
            // with one element, so `f[1]` below throws.
            String[] f = songs[i].split("\\|");
            File file = File.createTempFile("track" + i, ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 64 zero bytes, so the file exists and is not empty.
                out.write(new byte[64]);
            }
            files.add(file);
            // Title, duration 20000, artist, id 40 + i, album, display name, path, album id 7, and
            // a modification time that grows by 60 per song. For example, the second song (i = 1)
            // gets id 41 and the base time plus 60.
            ROWS.add(new Object[] {f[0], 20000, f[1], 40 + i, "Album", file.getName(), file.getPath(), 7, 1765000000L + i * 60});
        }
        // Registered only after the rows are in place, so the first query already sees them.
        Robolectric.setupContentProvider(AudioRows.class, MediaStore.AUTHORITY);
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The order of these columns must match the order of the values stored in each `ROWS`
        // entry.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATE_MODIFIED});
        for (Object[] row : ROWS) {
            cursor.addRow(row);
        }
        // The projection, selection, arguments and sort order are ignored: every query returns all
        // rows in the order they were installed.
        return last = cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
