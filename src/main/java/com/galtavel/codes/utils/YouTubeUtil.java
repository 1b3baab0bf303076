/*
 * extractYouTubeId first requires isYouTubeUrl and only then searches for the id, so an id-shaped
 * path on another host is never returned.
 */
package com.galtavel.codes.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises YouTube links (youtube.com/watch?v=, youtu.be/, /embed/, /shorts/, /v/,
 * youtube-nocookie.com) and takes the 11-character video id out of them.
 */
public class YouTubeUtil {

    private static final Pattern YOUTUBE_HOST = Pattern.compile(
            "^(https?://)?([a-z0-9-]+\\.)?(youtube\\.com|youtube-nocookie\\.com|youtu\\.be)(/.*)?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * The lookahead rejects a longer token, so 12 id characters give no match rather than a
     * cut-off id.
     */
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtu\\.be/|/embed/|/shorts/|/v/|[?&]v=)([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])");

    public static boolean isYouTubeUrl(String url) {
        return url != null && YOUTUBE_HOST.matcher(url.trim()).matches();
    }

    /** The video id, or null when the link names none. */
    public static String extractYouTubeId(String url) {
        if (!isYouTubeUrl(url)) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url.trim());
        return matcher.find() ? matcher.group(1) : null;
    }
}
