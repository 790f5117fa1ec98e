// Stand-in for the InMobi SDK's VerificationListener: receives each parsed verification.
package com.inmobi.ads;

import com.inmobi.ads.verification.Verification;

public interface VerificationListener {
    void addVerification(Verification verification);
}
