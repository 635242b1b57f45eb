// Stand-in for OmegaIntentBuilder, which no registry here serves: called on the main thread once the files to share are downloaded.
package com.omega_r.libs.omegaintentbuilder.downloader;

import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;

public interface DownloadCallback {

    void onDownloaded(boolean success, ContextIntentHandler handler);
}
