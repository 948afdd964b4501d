/*
 * Reads the packs once when the provider starts and serves them from memory. query builds cursors
 * of pack metadata or of one pack's stickers, openAssetFile opens one listed file, and getType
 * names each URI kind. A rewritten contents.json shows only after someone calls "reload". Insert,
 * update and delete are refused.
 */
package com.britelor.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the packs of contents.json, and their files under files/&lt;identifier&gt;/, to the
 * messaging app: content://AUTHORITY/metadata, metadata/&lt;identifier&gt;, stickers/&lt;identifier&gt;
 * and stickers_asset/&lt;identifier&gt;/&lt;file name&gt;.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * MATCHER returns these codes for the four URI shapes, and query, openAssetFile and getType
     * switch on them.
     */
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKER_FILE = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BaseActivity.AUTHORITY, "metadata", METADATA);
        // Each * matches a single path segment, so metadata/1 is METADATA_SINGLE_PACK, while
        // metadata/1/x matches nothing.
        MATCHER.addURI(BaseActivity.AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(BaseActivity.AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(BaseActivity.AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
    }

    /**
     * Replaced whole on start and on reload, never changed in place; volatile, so a reload on one
     * binder thread is seen by queries running on another.
     */
    private volatile List<StickerPack> packs;

    @Override
    public boolean onCreate() {
        // An unreadable contents.json throws IllegalStateException out of onCreate instead of
        // leaving the provider with no packs.
        packs = EntryActivity.readStickerPacks(getContext());
        return true;
    }

    /** "reload" reads contents.json again, after the app has rewritten it. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name does nothing, and the result is always null.
        if ("reload".equals(method)) {
            packs = EntryActivity.readStickerPacks(getContext());
        }
        return null;
    }

    /**
     * Linear search by identifier. If identifiers repeat, the first match wins; null means the
     * pack is unknown.
     */
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : packs) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA || match == METADATA_SINGLE_PACK) {
            // One cursor shape serves both URIs, so a single pack reads with the same columns as
            // the whole list.
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                    "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                    "sticker_pack_publisher_email", "sticker_pack_publisher_website",
                    "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
            for (StickerPack pack : packs) {
                // METADATA lists every pack. The single-pack URI keeps only the rows whose
                // identifier equals the last segment, so metadata/2 gives zero rows, not an error,
                // when pack 2 isn't loaded.
                if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{pack.identifier, pack.name, pack.getPublisher(), pack.getTrayImageFile(),
                            pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail,
                            pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite});
                }
            }
            return cursor;
        } else if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            StickerPack pack = findPack(uri.getLastPathSegment());
            // An unknown identifier gives an empty cursor rather than an error.
            if (pack != null) {
                for (Sticker sticker : pack.getStickers()) {
                    // The emojis go in one comma-joined column, so ["a","b"] becomes "a,b", and no
                    // emojis gives an empty string.
                    cursor.addRow(new Object[]{sticker.getImageFile(), TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        // Sticker file URIs also land here, because files are served only through openAssetFile.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /** Opens a pack's tray or sticker file read-only; any other name is not found. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // For stickers_asset/1/0.webp the path segments are [stickers_asset, 1, 0.webp], so index
        // 1 is the pack and index 2 the file name; a URI of any other shape gets no pack.
        StickerPack pack = MATCHER.match(uri) == STICKER_FILE ? findPack(segments.get(1)) : null;
        if (pack != null) {
            String fileName = segments.get(2);
            List<String> files = new ArrayList<>();
            files.add(pack.getTrayImageFile());
            for (Sticker sticker : pack.getStickers()) {
                files.add(sticker.getImageFile());
            }
            // Only the tray file and the sticker files the pack lists can open; any other file in
            // the same folder is refused.
            if (files.contains(fileName)) {
                File file = new File(getContext().getFileStreamPath(pack.identifier), fileName);
                // A listed file that was never written makes open throw FileNotFoundException, the
                // same as an unknown name. UNKNOWN_LENGTH lets the reader read to the end of the
                // file.
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                        0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + BaseActivity.AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + BaseActivity.AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + BaseActivity.AUTHORITY + ".stickers";
            case STICKER_FILE:
                // Tray and sticker files are both reported as WebP, whatever their names.
                return "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
