/*
 * Maps a content URI onto a packaged asset and hands back that asset's file descriptor for
 * reading, while getType reports a MIME type only for PNG names. The query, insert, delete and
 * update methods do no work and return null or zero.
 */
package gov.pelraro.healthiq;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps, e.g. content://gov.pelraro.healthiq/twitter-posts-trivia.png
 * for HomeActivity's share button. The last path segment names the asset. openFd needs the asset
 * stored uncompressed in the package.
 */
public class AssetContentProvider extends ContentProvider {

    private static final String TAG = "AssetContentProvider";

    @Override
    public boolean onCreate() {
        // Nothing needs setting up here, since each open reads the assets through the current
        // context.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetName = uri.getLastPathSegment();
        try {
            // openFd throws IOException when no asset has that name.
            return getContext().getAssets().openFd(assetName);
        } catch (IOException e) {
            Log.e(TAG, "Exception while opening asset " + assetName + "->" + e.getMessage());
            // The IOException is rethrown as FileNotFoundException, the only checked exception
            // openAssetFile may declare.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        if (uri.getLastPathSegment().endsWith(".png")) {
            return "image/png";
        }
        // Any other name, such as one ending in ".jpg", gets null, an unknown type.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
