// Stand-in for the InMobi SDK's OmidSessionFactoryImpl: builds native session contexts from verification resources.
package com.inmobi.ads.verification;

import android.content.Context;

import com.iab.omid.library.inmobi.adsession.AdSessionContext;
import com.iab.omid.library.inmobi.adsession.VerificationScriptResource;
import com.inmobi.ads.OmidConfig;

import java.util.List;

public final class OmidSessionFactoryImpl extends OmidSessionFactory {
    private boolean enabled;

    @Override
    public AdSessionContext createSession(List<VerificationScriptResource> verificationScriptResourceList,
                                          String customReferenceData) {
        return new AdSessionContext(verificationScriptResourceList, customReferenceData);
    }

    @Override
    public void start(Context context, OmidConfig omidConfig) {
        enabled = true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
