// Stand-in for the InMobi SDK's Destroyable.
package com.inmobi.ads;

public interface Destroyable {
    void destroy();
}
