// Stand-in for the OM SDK's AdSessionContext: the verification scripts and reference data of an ad session.
package com.iab.omid.library.inmobi.adsession;

import java.util.List;

public final class AdSessionContext {
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String customReferenceData;

    public AdSessionContext(List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        this.verificationScriptResources = verificationScriptResources;
        this.customReferenceData = customReferenceData;
    }
}
