// Stand-in for the GDT SDK class NativeExpressAD: the native adapter probes for this class by name to tell
// that the SDK is present; nothing else of it is used.
package com.qq.e.ads.nativ;

public class NativeExpressAD {
}
