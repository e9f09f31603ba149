/*
 * Part of the small replacement for the com.androidnetworking download API, which no registry
 * here serves.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
