/*
 * Gives callers one shared OMID session factory, built lazily by a nested holder class that the
 * JVM initializes on the first getInstance call. Both createSession overloads return null unless a
 * subclass overrides them, and subclasses must supply start and isEnabled.
 */
package com.inmobi.ads.verification;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.inmobi.adsession.AdSessionContext;
import com.iab.omid.library.inmobi.adsession.VerificationScriptResource;
import com.inmobi.ads.OmidConfig;

import java.util.List;

public abstract class OmidSessionFactory {

    public AdSessionContext createSession(WebView web3PImpressionView, String customReferenceData) {
        return null;
    }

    public AdSessionContext createSession(List<VerificationScriptResource> verificationScriptResourceList,
                                          String customReferenceData) {
        return null;
    }
    public abstract void start(Context context, OmidConfig omidConfig);

    public abstract boolean isEnabled();

    public static OmidSessionFactory getInstance() {
        return SessionFactoryHolder.instance;
    }

    private static final class SessionFactoryHolder {
        /**
         * Created when SessionFactoryHolder is first used, which in this code only getInstance
         * does.
         */
        public static OmidSessionFactory instance = new OmidSessionFactoryImpl();

    }
}
