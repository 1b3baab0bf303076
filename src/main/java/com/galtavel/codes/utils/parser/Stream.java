/*
 * Immutable pair of a stream URL and its extension: both are set once in the constructor and are
 * only read back through the two getters.
 */
package com.galtavel.codes.utils.parser;

/**
 * One playable stream: its URL and the file extension that tells how to play it ("m3u8" for HLS).
 */
public class Stream {

    private final String url;
    private final String extension;

    public Stream(String url, String extension) {
        this.url = url;
        this.extension = extension;
    }

    public String getUrl() {
        return url;
    }

    public String getExtension() {
        return extension;
    }
}
