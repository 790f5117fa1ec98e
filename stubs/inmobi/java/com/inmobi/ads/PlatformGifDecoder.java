// Stand-in for the InMobi SDK's PlatformGifDecoder: decodes the GIF file at the given path with ImageDecoder (API 28+).
package com.inmobi.ads;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PlatformGifDecoder extends GifDecoder {
    final Drawable drawable;

    public PlatformGifDecoder(String path) throws IOException {
        drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)))));
    }
}
