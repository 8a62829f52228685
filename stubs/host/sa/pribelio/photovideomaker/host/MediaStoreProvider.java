// Host part, not app code: Android's media store, which Robolectric lacks (its own answers no rows
// and refuses inserts of _data). A small ContentProvider over SQLite for authority "media" with the
// images, video and audio tables; bucket_id and bucket_display_name are computed from _data as
// Android does. Host.install() registers it.
package sa.pribelio.photovideomaker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Runs query, insert, update and delete on the table named by the Uri's second path segment,
 * adding an _id test when the Uri has four or more segments; the database is in memory, so rows
 * are lost with the provider, unlike Android's stored media.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "video", "audio"}) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER, duration INTEGER,"
                            + " bucket_id INTEGER, bucket_display_name TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** content://media/external/images/media[/id] → "images". */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data != null) {
            File parent = new File(data).getParentFile();
            row.put("bucket_id", parent.toString().toLowerCase().hashCode());
            row.put("bucket_display_name", parent.getName());
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", new File(data).getName());
            }
        }
        long id = db.insert(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // One fixed type per table whatever the row's mime_type, unlike Android, which reports the
        // item's own type.
        switch (table(uri)) {
            case "images":
                return "image/jpeg";
            case "video":
                return "video/mp4";
            default:
                return "audio/mpeg";
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Always read-only whatever the mode, unlike Android, which honours write modes.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
