// Stand-in for the OM SDK's VerificationScriptResource: one verification script (vendor, URL, parameters).
package com.iab.omid.library.inmobi.adsession;

public final class VerificationScriptResource {
    public final String vendorKey;
    public final String url;
    public final String parameters;

    public VerificationScriptResource(String vendorKey, String url, String parameters) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.parameters = parameters;
    }
}
