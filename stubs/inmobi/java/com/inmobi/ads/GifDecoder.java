// Stand-in for the InMobi SDK's GifDecoder: a decoded GIF.
package com.inmobi.ads;

public abstract class GifDecoder {
}
