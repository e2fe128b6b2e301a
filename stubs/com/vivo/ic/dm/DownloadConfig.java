/*
 * Stand-in for the download-manager SDK (com.vivo.ic.dm), which is not served anywhere: the
 * manager's configuration, here only the folder that downloads without a target path go to.
 */
package com.vivo.ic.dm;

public class DownloadConfig {
    private final String savePath;

    private DownloadConfig(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public static class Builder {
        private final String savePath;

        public Builder(String savePath) {
            this.savePath = savePath;
        }

        public DownloadConfig build() {
            return new DownloadConfig(savePath);
        }
    }
}
