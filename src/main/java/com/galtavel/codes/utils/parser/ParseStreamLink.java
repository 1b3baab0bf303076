/*
 * parseLink runs a fixed pipeline: trim, unwrap iframe markup through LinkParser, rewrite Drive
 * links, check the scheme, then wrap the link in a one-element Stream list. Each failure stops at
 * the first onError, so exactly one callback fires per call.
 */
package com.galtavel.codes.utils.parser;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a video link into the stream to play, at once and on the caller's thread: embed markup
 * gives its iframe's src, a Google Drive link its direct download URL, a plain link itself. The
 * stream's extension is the one the URL's path ends in, else the link type. An empty link or one
 * that is not a web address is answered with onError.
 */
public class ParseStreamLink {

    private static final String DRIVE_DOWNLOAD = "https://drive.google.com/uc?export=download&id=";

    private final String url;
    private final String type;
    private final LinkParserCallback callback;

    public ParseStreamLink(Context context, String url, String type, LinkParserCallback callback) {
        this.url = url;
        this.type = type;
        this.callback = callback;
    }

    public void parseLink() {
        if (url == null || url.trim().isEmpty()) {
            callback.onError("No video link to play");
            return;
        }
        LinkParser parser = new LinkParser();
        String link = url.trim();
        // Markup is unwrapped before the Drive check, so an iframe that points at a Drive file
        // still becomes a download link.
        if (link.contains("<iframe")) {
            link = parser.extractIframeSrc(link);
            if (link == null) {
                callback.onError("No video link in the embed code");
                return;
            }
        }
        String driveId = parser.extractGoogleDriveFileId(link);
        if (driveId != null) {
            link = DRIVE_DOWNLOAD + driveId;
        }

        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            callback.onError("Unsupported video link: " + link);
            return;
        }

        List<Stream> streams = new ArrayList<>();
        streams.add(new Stream(link, extensionOf(uri)));
        callback.onSuccess(streams);
    }

    private String extensionOf(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment != null) {
            int dot = segment.lastIndexOf('.');
            // A dot at the very end, as in "clip.", is ignored, while "movie.MP4" gives "mp4".
            if (dot >= 0 && dot < segment.length() - 1) {
                return segment.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }
        // Drive download links end in the segment uc, which has no dot, so they fall back to the
        // link type.
        return type == null ? "" : type.toLowerCase(Locale.ROOT);
    }
}
