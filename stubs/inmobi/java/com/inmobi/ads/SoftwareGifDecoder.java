// Stand-in for the InMobi SDK's SoftwareGifDecoder: decodes the GIF file at the given path with Movie (before API 28).
package com.inmobi.ads;

import android.graphics.Movie;

import java.io.IOException;

public final class SoftwareGifDecoder extends GifDecoder {
    final Movie movie;

    public SoftwareGifDecoder(String path) throws IOException {
        movie = Movie.decodeFile(path);
        if (movie == null) {
            throw new IOException("cannot decode GIF " + path);
        }
    }
}
