/*
 * A small replacement for the com.androidnetworking download API, which no registry here serves:
 * only the members this app calls. OkHttp does the HTTP; the file is written as it arrives, and
 * progress and the end are reported on the main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, new File(dirPath, fileName));
    }

    /**
     * Stops every download that is queued or running; each reports onError.
     */
    public static void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public static class DownloadBuilder {
        private final Request.Builder request;
        private final File file;

        DownloadBuilder(String url, File file) {
            this.request = new Request.Builder().url(url);
            this.file = file;
        }

        public DownloadBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        /**
         * OkHttp runs downloads in the order they come, so the priority changes nothing.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(request.build(), file);
        }
    }

    public static class DownloadRequest {
        private final Request request;
        private final File file;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private DownloadProgressListener progressListener;

        DownloadRequest(Request request, File file) {
            this.request = request;
            this.file = file;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(listener, new ANError(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            // A failed status gives an ANError holding only the text "HTTP" plus
                            // the code, while the library's ANError carries the status as its
                            // error code, along with the response body.
                            fail(listener, new ANError("HTTP " + response.code()));
                            return;
                        }
                        write(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (IOException e) {
                        file.delete();
                        fail(listener, new ANError(e));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void write(Response response) throws IOException {
            file.getParentFile().mkdirs();
            final long totalBytes = response.body().contentLength();
            long bytesDone = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    bytesDone += read;
                    if (progressListener != null) {
                        final long done = bytesDone;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onProgress(done, totalBytes);
                            }
                        });
                    }
                }
            }
        }

        private void fail(final DownloadListener listener, final ANError error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }
}
