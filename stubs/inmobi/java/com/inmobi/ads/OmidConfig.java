// Stand-in for the InMobi SDK's OmidConfig (the OM SDK settings); nothing reads its members.
package com.inmobi.ads;

public class OmidConfig {
}
