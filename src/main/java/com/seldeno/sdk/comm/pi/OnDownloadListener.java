/*
 * Callbacks for a download's start, progress as a percent, success and failure.
 */
package com.seldeno.sdk.comm.pi;

/**
 * KEEP AGGSDK!
 */

public interface OnDownloadListener {

    void onDownloadStart();
    void onDownloading(int percent);
    void onDownloadSuccess();
    void onDownloadFailed();

}
