// Stand-in for the Coral task ad SDK's download handle (the vendor AAR is not available). It names the app to
// download; the progress reports that the SDK sends to its ad network go nowhere here.
package com.tz.sdk.coral.callback.h5;

public class DownloadProcess {
    private final String downloadUrl;
    private final String packageName;

    public DownloadProcess(String downloadUrl, String packageName) {
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void reportDownloadStart(boolean fromUser) {
    }

    public void reportDownloadSuccess(String path, boolean fromUser) {
    }

    public void reportInstallSuccess(boolean fromUser) {
    }

    public void reportAppActivated() {
    }
}
