// Stands in for the device's media provider (MediaStore, authority "media") under Robolectric:
// the videos and images of the device's storage in a small SQLite table, answering queries,
// inserts (a DATA file path included), updates, deletes, file opens and thumbnails the way a
// device does for an app of the manifest's targetSdk. The host registers it and fills it with
// addFolder.
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaLibraryProvider extends ContentProvider {

    private static final String TAG = "MediaLibraryProvider";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has only these columns, so an insert naming any other, such as
                // RELATIVE_PATH, gives null, whereas the device's provider accepts RELATIVE_PATH
                // and places the new file under that folder.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                        + " _data TEXT, title TEXT, _display_name TEXT, description TEXT, mime_type TEXT,"
                        + " _size INTEGER, duration INTEGER, width INTEGER, height INTEGER, resolution TEXT,"
                        + " orientation INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " is_pending INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds every video file of the folder, as the device's media scanner does for its storage.
     * Returns how many were added.
     */
    public static int addFolder(ContentResolver resolver, File folder) {
        int added = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            String mimeType = mimeType(file);
            if (file.isFile() && mimeType != null && mimeType.startsWith("video/")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
                if (resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) != null) {
                    added++;
                }
            }
        }
        return added;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("files", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * Without a DATA path the file is named after the display name under Pictures/ (images) or
     * Movies/ (videos), made unique. Columns left out are taken from the file, as the device's
     * scan of an inserted file does.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int mediaType = mediaType(uri);
        ContentValues row = new ContentValues(values);
        row.put(FileColumns.MEDIA_TYPE, mediaType);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (name == null) {
                name = row.containsKey(MediaStore.MediaColumns.TITLE) ? row.getAsString(MediaStore.MediaColumns.TITLE)
                        : String.valueOf(System.currentTimeMillis());
            }
            boolean image = mediaType == FileColumns.MEDIA_TYPE_IMAGE;
            // The extension is always .jpg or .mp4 whatever MIME_TYPE the caller gave, whereas the
            // device's provider picks the extension from the MIME type.
            String extension = image ? ".jpg" : ".mp4";
            File folder = Environment.getExternalStoragePublicDirectory(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
            folder.mkdirs();
            File file = new File(folder, name + extension);
            try {
                for (int n = 1; !file.createNewFile(); n++) {
                    file = new File(folder, name + " (" + n + ")" + extension);
                }
            } catch (IOException e) {
                Log.w(TAG, "Can't create " + file, e);
                return null;
            }
            path = file.getAbsolutePath();
            row.put(MediaStore.MediaColumns.DATA, path);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        File file = new File(path);
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file));
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        if (file.isFile()) {
            scan(file, row);
        }
        long id = helper.getWritableDatabase().insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** Deletes the rows and, as the device does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] whereArgs = whereArgs(uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete("files", where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() <= 3) {
            return ContentResolver.CURSOR_DIR_BASE_TYPE + (mediaType(uri) == FileColumns.MEDIA_TYPE_IMAGE ? "/image" : "/video");
        }
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * A request with a size (ContentResolver.loadThumbnail, MediaStore's getThumbnail) gets a JPEG
     * thumbnail that fits the size: the video's frame at half its duration, or the image scaled.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        Point size = opts == null ? null : (Point) opts.getParcelable(ContentResolver.EXTRA_SIZE);
        if (size == null) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        String path = path(uri);
        Bitmap bitmap;
        if (mediaType(uri) == FileColumns.MEDIA_TYPE_VIDEO) {
            Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DURATION}, null, null, null);
            cursor.moveToFirst();
            long duration = cursor.getLong(0);
            cursor.close();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(duration * 1000 / 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                retriever.release();
            } catch (RuntimeException | IOException e) {
                bitmap = null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            throw new FileNotFoundException("No picture in " + path);
        }
        float scale = Math.min(1f, Math.min(size.x / (float) bitmap.getWidth(), size.y / (float) bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File folder = new File(getContext().getCacheDir(), "media_thumbnails");
        folder.mkdirs();
        File file = new File(folder, ContentUris.parseId(uri) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new FileNotFoundException("Can't write " + file);
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private String path(Uri uri) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException("No item " + uri);
        }
        return path;
    }

    /** The uri's table: content://media/VOLUME/video/media or .../images/media, then maybe an id. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.size() <= 4 && "media".equals(segments.get(2))) {
            if ("video".equals(segments.get(1))) {
                return FileColumns.MEDIA_TYPE_VIDEO;
            }
            if ("images".equals(segments.get(1))) {
                return FileColumns.MEDIA_TYPE_IMAGE;
            }
        }
        // Any table but video and images media ends here with an exception, such as Audio, Files
        // or Downloads, all of which the device's provider serves.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private static String where(Uri uri, String selection) {
        String where = FileColumns.MEDIA_TYPE + "=?" + (uri.getPathSegments().size() == 4 ? " AND _id=?" : "");
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(mediaType(uri)));
        if (uri.getPathSegments().size() == 4) {
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static String mimeType(File file) {
        String name = file.getName();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * Size from the file; for a video, the columns left out of duration and frame size from an
     * MP4/3GP/MOV file's movie header (mvhd) and its first track header with a frame size (tkhd).
     */
    private static void scan(File file, ContentValues row) {
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Images get no width, height or orientation here, while the device's scan of an image
        // fills those columns from the file.
        if (row.getAsInteger(FileColumns.MEDIA_TYPE) != FileColumns.MEDIA_TYPE_VIDEO) {
            return;
        }
        long[] found = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), found);
        } catch (IOException e) {
            Log.w(TAG, "Can't read " + file, e);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DURATION) && found[0] > 0) {
            row.put(MediaStore.MediaColumns.DURATION, found[0]);
        }
        if (!row.containsKey(MediaStore.MediaColumns.WIDTH) && found[1] > 0) {
            row.put(MediaStore.MediaColumns.WIDTH, found[1]);
            row.put(MediaStore.MediaColumns.HEIGHT, found[2]);
            row.put(MediaStore.Video.VideoColumns.RESOLUTION, found[1] + "\u00d7" + found[2]);
        }
    }

    /** Walks the boxes between start and end into found: duration in ms, width, height. */
    private static void readBoxes(RandomAccessFile in, long start, long end, long[] found) throws IOException {
        long at = start;
        while (at + 8 <= end) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header) {
                return;
            }
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, at + header, at + size, found);
            } else if (name.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    found[0] = duration * 1000 / timescale;
                }
            } else if (name.equals("tkhd") && found[1] == 0) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                found[1] = in.readInt() >>> 16;
                found[2] = in.readInt() >>> 16;
            }
            at += size;
        }
    }
}
