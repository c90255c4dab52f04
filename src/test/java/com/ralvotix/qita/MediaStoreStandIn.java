/*
 * Serves the content provider calls the app makes on MediaStore images, keeping rows in an
 * in-memory list while file contents live as real files under external storage. insert gives each
 * row an id one past the list size and a DATA path built from RELATIVE_PATH, or Pictures when that
 * is absent, plus the display name. update, delete and openFile find rows by the id in the URI,
 * and query matches by that id or by equality selections. Rows are never removed from the list, so
 * an id always equals list position plus one.
 */
package com.ralvotix.qita;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's part: MediaStore's images table (the app inserts, writes, updates and looks up rows
 * by id or display name), rows in memory, files under the emulated external storage.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Row n sits at index n-1; nothing ever shrinks the list.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so later changes to the caller's values do not reach the stored row.
        ContentValues row = new ContentValues(values);
        // The first insert gets id 1 and the third gets 3; this stays valid because delete only
        // clears rows.
        long id = rows.size() + 1;
        String dir = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Only the directory is made; the file itself appears when openFile opens it in a creating
        // mode such as "w".
        file.getParentFile().mkdirs();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        rows.add(row);
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    private ContentValues row(Uri uri) {
        long id = ContentUris.parseId(uri);
        // Ids out of range give null, and so does a URI without a numeric last segment, which
        // parseId turns into -1; callers then answer 0 or FileNotFoundException.
        return id >= 1 && id <= rows.size() ? rows.get((int) id - 1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues r : rows) {
            // A numeric last segment selects by id, compared by identity with that single row, so
            // .../media/2 yields only the second row; any other URI applies the selection to every
            // row.
            boolean match = uri.getLastPathSegment().matches("\\d+") ? r == row(uri)
                    : matches(r, selection, args);
            if (match) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns the row lacks come out as null values.
                    values[i] = r.get(projection[i]);
                }
                c.addRow(values);
            }
        }
        return c;
    }

    /** The selection as the SDK writes it: "column=?" terms joined by AND. */
    private static boolean matches(ContentValues r, String selection, String[] args) {
        // Term i is paired with args[i], and stripping "=?" leaves the column name; for
        // "_display_name=? AND relative_path=?" both columns must equal their args. A null
        // selection matches every row.
        String[] terms = selection == null ? new String[0] : selection.split(" AND ");
        for (int i = 0; i < terms.length; i++) {
            if (!args[i].equals(r.getAsString(terms[i].replace("=?", "")))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues r = row(uri);
        if (r == null) {
            return 0;
        }
        // Merges into the stored row, so columns missing from values, including _ID and DATA, keep
        // their old values.
        r.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        ContentValues r = row(uri);
        if (r != null) {
            // A cleared row has no DATA, so openFile refuses it, and it no longer matches a
            // non-empty selection; its slot stays, so later ids do not shift.
            r.clear();
        }
        return r == null ? 0 : 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues r = row(uri);
        if (r == null || !r.containsKey(MediaStore.MediaColumns.DATA)) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns mode strings such as "r" or "w" into the open flags.
        return ParcelFileDescriptor.open(new File(r.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same type, whether or not a row exists for it.
        return "image/*";
    }
}
