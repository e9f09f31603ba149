/*
 * Part of the small replacement for the com.androidnetworking download API, which no registry
 * here serves.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDone, long totalBytes);
}
