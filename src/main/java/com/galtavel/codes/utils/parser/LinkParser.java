/*
 * Stateless regex helpers that ParseStreamLink calls in turn: extractIframeSrc on embed markup
 * first, then extractGoogleDriveFileId on the result.
 */
package com.galtavel.codes.utils.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of video links that point at the file itself.
 */
public class LinkParser {

    /**
     * find, not matches, is used, so the host may sit anywhere in the text. The id stops at the
     * first character that is not a letter, digit, underscore or hyphen, such as / or &.
     */
    private static final Pattern DRIVE_FILE_ID = Pattern.compile(
            "drive\\.google\\.com/(?:file/d/|open\\?(?:.*&)?id=|uc\\?(?:.*&)?id=)([A-Za-z0-9_-]+)");

    /**
     * The src must be quoted, with single or double quotes; an unquoted src gives no match.
     */
    private static final Pattern IFRAME_SRC = Pattern.compile(
            "<iframe[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * The file id of a Google Drive link (drive.google.com/file/d/ID/..., open?id=ID, uc?id=ID),
     * or null when the link is not one.
     */
    public String extractGoogleDriveFileId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = DRIVE_FILE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The src of the first iframe in embed markup, or null when there is none. */
    public String extractIframeSrc(String embedCode) {
        if (embedCode == null) {
            return null;
        }
        Matcher matcher = IFRAME_SRC.matcher(embedCode);
        return matcher.find() ? matcher.group(1) : null;
    }
}
