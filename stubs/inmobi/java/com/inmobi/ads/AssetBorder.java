// Stand-in for the InMobi SDK's AssetBorder (an asset's border decoration); nothing reads its members.
package com.inmobi.ads;

public class AssetBorder {
}
