// Stand-in for the InMobi SDK's AdDataSource: the pages of a paged native ad.
package com.inmobi.ads;

public interface AdDataSource {
    int getPageCount();

    ContainerAsset getPage(int index);
}
