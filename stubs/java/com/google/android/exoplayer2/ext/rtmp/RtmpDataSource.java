/*
 * Stands in for ExoPlayer's RTMP extension (com.google.android.exoplayer:extension-rtmp, class
 * com.google.android.exoplayer2.ext.rtmp.RtmpDataSource), which is not served here. It keeps the
 * members PlayerActivity uses: RtmpDataSource.Factory makes a DataSource whose open() fails with an
 * IOException saying that RTMP is not available here, so an "rtmp" stream ends in a player error.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSource extends BaseDataSource {

    public static final class Factory implements DataSource.Factory {
        @Override
        public RtmpDataSource createDataSource() {
            return new RtmpDataSource();
        }
    }

    public RtmpDataSource() {
        super(/* isNetwork= */ true);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // No transfer events reach listeners here: the library's open calls transferInitializing
        // and transferStarted, whereas this one throws before either.
        throw new IOException("RTMP is not available here: " + dataSpec.uri);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        throw new IOException("RTMP is not available here");
    }

    @Nullable
    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public void close() {
    }
}
