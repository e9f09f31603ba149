/*
 * Plays one video, passed in through Intent extras, on a surface through a MediaPlayer, and acts
 * as the VideoMediaController's listener. Control runs from onCreate, which builds the player and
 * views, to surfaceCreated, which attaches the display and calls prepareAsync, then to onPrepared,
 * which starts playback and, when a fixed companion package is installed and
 * SplashScreenActivity.countEnabled is set, a ten-second countdown. The countdown's onFinish, or
 * onCompletion if the countdown has not already counted, raises the "Count_Video" preference.
 * onCompletion also records the video in SQLite watched tables and rebuilds the static
 * unwatchedVideos list. The user can download the video file, share the downloaded file to one of
 * four apps, and submit the view count to a server once it reaches ten.
 */
package com.app.videoapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.app.videoapp.api.ApiClient;
import com.app.videoapp.api.ApiService;
import com.app.videoapp.database.VideoDatabaseHelper;
import com.app.videoapp.help.DataCodec;
import com.app.videoapp.help.VideoItem;
import com.app.videoapp.view.BatteryProgressView;
import com.app.videoapp.view.ResizeSurfaceView;
import com.app.videoapp.view.VideoMediaController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lata.newyear.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPreviewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, VideoMediaController.MediaControllerListener {

    private View loadingView;
    private TextView timeText;
    private CountDownTimer countDownTimer;
    /**
     * Set to true by onCompletion and to false by onPrepared and start(). The countdown reads it
     * through isCompleted so it does not count a video that has already finished.
     */
    private boolean completed;
    /**
     * Countdown length in milliseconds. setupProgressBar turns it into 10 whole seconds for the
     * progress bar's range.
     */
    private long countdownMillis = 10000;
    private ProgressBar progressBar;
    private RelativeLayout countLayout, watchLayout;
    private ImageView facebookIcon, whatsappIcon, instagramIcon, hikeIcon, downloadIcon, doneIcon;

    private ApiService apiService;
    TextView viewCountText;
    Button submitButton;
    /**
     * Set only by the countdown's onFinish when it raises the count. onCompletion checks it so the
     * same playback is not counted a second time.
     */
    boolean counted = false;

    MediaPlayer mediaPlayer;
    ResizeSurfaceView videoSurface;
    LinearLayout contentLayout;
    VideoMediaController mediaController;
    Toolbar toolbar;
    String activityName, videoData, videoThumb;
    /**
     * vId and gId come from the "v_id" and "g_id" extras, which default to 0. registerId and
     * offerId are read from prefs in onCreate.
     */
    int vId, gId, offerId, registerId, todayCount;
    /**
     * onCompletion fills this with videos whose ids are absent from the watch or watchget table.
     */
    public static ArrayList<VideoItem> unwatchedVideos;
    VideoDatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * The "myprefadmob" file. It holds Count_Video, RegisterId, UniqueId, OfferId, ReferralCode,
     * Banner_Ad_Id and last_banner_timing.
     */
    SharedPreferences prefs;
    LinearLayout adContainer;
    AdView adView;
    ImageView overlayAdView;
    String uniqueId, shareText;
    /**
     * Stamped by downloadVideo when a download starts. The share methods rebuild the file name
     * from it, so they only find the file from the latest download started by this instance. It
     * stays 0 until a download starts.
     */
    long videoTimestamp;
    BatteryProgressView renderProgress;
    /**
     * All three arrays are passed by requestStoragePermission with request code 1, which
     * onRequestPermissionsResult handles.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String[] writePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] readPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Sends the downloaded file with ACTION_SEND, limited to one target package. It goes ahead
     * only when that package has a launch intent and the file exists. Otherwise it shows an alert
     * asking the user to install the app or to download the video first.
     */
    private void shareToInstagram() {
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            // The directory and the "Video_<timestamp>.mp4" name must match what downloadVideo
            // writes, or file.exists() fails and the user is told to download.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name),
                    "Video_" + videoTimestamp + ".mp4");
            if (file.exists()) {
                // The file is exposed through FileProvider, with the authority built as the app's
                // package name plus ".provider".
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.instagram.android");
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
                showAlert(this, getResources().getString(R.string.app_name), "Please download video", false);
            }

        } else {
            showAlert(this, getResources().getString(R.string.app_name), "Instagram doesn't installed", false);
        }

    }

    /**
     * Ticks once every 1000 ms. Each tick shows the remaining seconds and sets the bar to the
     * whole seconds left. For example, 7400 ms left shows "07" and progress 7, counting down from
     * the 10 set by setupProgressBar.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(formatTime(millisUntilFinished));
                progressBar.setProgress((int) ((millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {

                progressBar.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                // If the video has already completed, onCompletion has already handled counting,
                // so this branch only raises the count while playback is still going.
                if (!isCompleted()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.INVISIBLE);
                    counted = true;
                    // Reads the stored count, adds one and writes it back with commit(), which
                    // writes synchronously, so the label below re-reads the new value. For
                    // example, 3 becomes 4.
                    todayCount = prefs.getInt("Count_Video", 0) + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("Count_Video", todayCount);
                    editor.commit();
                    viewCountText.setText("Today video view count : " + prefs.getInt("Count_Video", 0));
                }
            }
        }.start();
    }

    /**
     * The cast applies to countdownMillis before the integer division, so 10000 / 1000 gives 10
     * for both the maximum and the start value. The bar starts full and onTick lowers it.
     */
    private void setupProgressBar() {
        progressBar.setMax((int) countdownMillis / 1000);
        progressBar.setProgress((int) countdownMillis / 1000);
    }

    /**
     * last_banner_timing is the time of the last successful ad load, written by loadBannerAd's
     * onAdLoaded. The result is true only when such a stamp exists and is at most 100000 ms (100
     * s) old. For example, a load 60 s ago gives diff 60000, and loadBannerAd(true) is called.
     */
    private void checkBannerTiming() {
        long oldTimeStamp = Long.valueOf(prefs.getString("last_banner_timing", "0"));
        long diff = System.currentTimeMillis() - oldTimeStamp;

        if (diff <= 100000 && oldTimeStamp != 0) {
            loadBannerAd(true);
        } else {
            loadBannerAd(false);
        }

    }


    /**
     * Posts the stored count, together with the package name, regId and uniqueId, as JSON encoded
     * with DataCodec. The reply is decoded with DataCodec.decode and parsed as JSON. A true
     * "status" resets Count_Video to 0 and swaps countLayout for watchLayout. A false status shows
     * the server's "message". A non-200 code, a decode error or a network failure shows a
     * connection alert.
     */
    private void submitViewCount() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("viewCount", prefs.getInt("Count_Video", 0));
            jsonObject.put("regId", registerId);
            jsonObject.put("uniqueId", uniqueId);

            // If encoding throws, the stack trace is printed and viewCountParams is still null
            // when it is passed to postViewCount.
            RequestBody viewCountParams = null;
            try {
                viewCountParams = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        DataCodec.encode(getApplicationContext(), String.valueOf(jsonObject)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiService.postViewCount(viewCountParams).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.code() == 200) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(DataCodec.decode(VideoPreviewActivity.this, response.body()));
                        } catch (Exception e) {
                            showAlert(VideoPreviewActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                            return;
                        }
                        // A JSONException here, such as a reply with no "status" or "message" key,
                        // is caught with no alert, and the count is left unchanged.
                        try {
                            if (obj.getBoolean("status")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("Count_Video", 0);
                                editor.commit();
                                viewCountText.setText("Today video view count : " + prefs.getInt("Count_Video", 0));
                                countLayout.setVisibility(View.INVISIBLE);
                                watchLayout.setVisibility(View.VISIBLE);
                            } else {
                                showAlert(VideoPreviewActivity.this, "Something wrong", obj.getString("message"), false);
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        showAlert(VideoPreviewActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    showAlert(VideoPreviewActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when both storage permissions are granted, 1 when only write is granted, 2 when
     * only read is granted and 3 when neither is. requestStoragePermission uses these codes to
     * decide what to ask for.
     */
    private int getStoragePermissionState() {
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            return 0;
        } else if (write == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (read == PackageManager.PERMISSION_GRANTED) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Asks only for what is missing: state 3 asks for both, state 1 for read and state 2 for
     * write. State 0 sends no request. The state is recomputed for each comparison.
     */
    private void requestStoragePermission() {
        if (getStoragePermissionState() == 3) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        } else if (getStoragePermissionState() == 1) {
            ActivityCompat.requestPermissions(this, readPermission, 1);
        } else if (getStoragePermissionState() == 2) {
            ActivityCompat.requestPermissions(this, writePermission, 1);
        }
    }

    // Seconds part of the remaining time, zero-padded to two digits
    private String formatTime(long millis) {
        // For 65000 ms, 65 total seconds minus the 60 seconds in whole minutes gives 5, shown as
        // "05". The ten-second countdown never reaches a minute, so it shows the total seconds.
        return String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Called with one fixed package name in onCreate, onPrepared, onCompletion and
     * toggleOrientation. The result chooses between the counting UI and the table set, and each
     * call asks the PackageManager again.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // The result is false only when the package is not found.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Removes the video from the unwatch table once onCompletion has inserted it into watch. The
     * int id is concatenated straight into the SQL.
     */
    private void deleteWatchedVideo(int vId) {
        database.execSQL("DELETE FROM unwatch WHERE V_Id = " + vId);
    }

    /**
     * The watchget counterpart of deleteWatchedVideo, used by onCompletion's other branch.
     */
    private void deleteWatchedGetVideo(int vId) {
        database.execSQL("DELETE FROM unwatchget WHERE V_Id = " + vId);
    }

    /**
     * Setting mediaPlayer to null makes the guarded controller callbacks return their defaults. It
     * also makes a later surfaceCreated finish the activity instead of preparing a released
     * player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void downloadVideo() {
        File destination = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));

        // The timestamp is taken before the download starts, so each download gets its own file
        // name and the share methods can find it by the same value.
        videoTimestamp = System.currentTimeMillis();

        // The "downloadTest" request is cancelled by AndroidNetworking.cancelAll in onStop and
        // onDestroy.
        AndroidNetworking.download(videoData, destination.getAbsolutePath(), "Video_" + videoTimestamp + ".mp4").setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(final long bytesDone, final long totalBytes) {
                // The first progress callback swaps the download icon for the progress view. The
                // progress value itself is posted to the UI thread.
                downloadIcon.setVisibility(View.GONE);
                renderProgress.setVisibility(View.VISIBLE);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percentage is computed in long integer arithmetic before it widens
                        // to float, so fractions are dropped. For example, 512 of 2048 bytes gives
                        // 25, and 1023 of 2048 gives 49.
                        renderProgress.setProgress(bytesDone * 100 / totalBytes);
                    }
                });

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // On success the progress view is replaced by the done icon. The share buttons
                // work only once this file exists.
                renderProgress.setVisibility(View.GONE);
                doneIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ANError error) {
                // On error the download icon comes back so the user can start again.
                renderProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                Toast.makeText(VideoPreviewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Must run after setContentView, because it looks up the views, and before onCreate's
     * visibility block, which uses countLayout, watchLayout, progressBar and timeText.
     */
    private void initViews() {
        downloadIcon = findViewById(R.id.imdDownload);
        facebookIcon = findViewById(R.id.facebook);
        whatsappIcon = findViewById(R.id.whatsapp);
        instagramIcon = findViewById(R.id.instagram);
        hikeIcon = findViewById(R.id.hike);
        doneIcon = findViewById(R.id.imdDone);

        renderProgress = findViewById(R.id.video_render_progress_bar);

        downloadIcon.setVisibility(View.VISIBLE);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 (M), storage permissions are checked at runtime. If they are
                // missing, the request result comes back through onRequestPermissionsResult, which
                // starts the download on grant. Older versions download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getStoragePermissionState() == 0) {
                        downloadVideo();
                    } else {

                        requestStoragePermission();
                    }

                } else {
                    downloadVideo();
                }
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp();
            }
        });

        hikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToHike();
            }
        });

        //for update views
        progressBar = findViewById(R.id.progressBarCircle);
        timeText = findViewById(R.id.textViewTime);
        countLayout = findViewById(R.id.relative);
        watchLayout = findViewById(R.id.relativewatch);
        viewCountText = findViewById(R.id.txt_coutVideo);


        submitButton = findViewById(R.id.Btn_Submit);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "myriadproregular.otf");
        submitButton.setTypeface(myFont);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs a stored count of at least 10. For example, 9 only shows a
                // toast, and 10 calls submitViewCount.
                if (prefs.getInt("Count_Video", 0) >= 10) {
                    submitViewCount();
                } else {
                    Toast.makeText(VideoPreviewActivity.this, "Watch Minimum 10 Videos", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Follows the same steps as shareToInstagram, with a different target package and a different
     * alert text for a missing app.
     */
    private void shareToHike() {

        if (getPackageManager().getLaunchIntentForPackage("com.bsb.hike") != null) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name),
                    "Video_" + videoTimestamp + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.bsb.hike");
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
                showAlert(this, getResources().getString(R.string.app_name), "Please download video", false);
            }
        } else {
            showAlert(this, getResources().getString(R.string.app_name), "Hike doesn't installed", false);
        }
    }

    /**
     * Follows the same steps as shareToInstagram, with a different target package and a different
     * alert text for a missing app.
     */
    private void shareToWhatsapp() {
        if (getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name),
                    "Video_" + videoTimestamp + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
                showAlert(this, getResources().getString(R.string.app_name), "Please download video", false);
            }
        } else {
            showAlert(this, getResources().getString(R.string.app_name), "WhatsApp doesn't installed", false);
        }
    }

    /**
     * Follows the same steps as shareToInstagram, with a different target package and a different
     * alert text for a missing app.
     */
    private void shareToFacebook() {
        if (getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name),
                    "Video_" + videoTimestamp + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
                showAlert(this, getResources().getString(R.string.app_name), "Please download video", false);
            }
        } else {
            showAlert(this, getResources().getString(R.string.app_name), "Facebook doesn't installed", false);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it or pressing back. Its one
     * "Okay" button closes it. The last parameter is not read.
     */
    public void showAlert(Context context, String title, String message, Boolean isInternetPresent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Has the same body as showAlert. It is used for the permission-denied message.
     */
    public void showError(Context context, String title, String message, Boolean isInternetPresent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Builds a request and loads it into adView. On a successful load, the current time in
     * milliseconds is stored as a string under last_banner_timing, which checkBannerTiming reads
     * in a later onCreate.
     */
    public void loadBannerAd(boolean flag) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                String savedTimeStamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_banner_timing", savedTimeStamp);
                editor.commit();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Called by the VideoMediaController. Like the other player callbacks, it is guarded because
     * releasePlayer sets mediaPlayer to null.
     */
    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Always reports 0, so the controller shows no buffered amount.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Cancelling the timer stops a pending onFinish from raising the count after the screen is
     * left. The navigation button in onCreate does the same.
     */
    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    /**
     * Marks the finished video as watched, then rebuilds unwatchedVideos. Which tables are used
     * depends on whether the package checked by isPackageInstalled is present: watch, unwatch and
     * allvideo, or watchget, unwatchget and allvideoget. Both branches must stay in step.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set before anything else, so a countdown that finishes later sees isCompleted() as true
        // and does not count this playback again.
        completed = true;
        ContentValues values;
        // Move the finished video into the watched table and reload the videos not yet watched
        if (isPackageInstalled("com.mmoney.giftcards")) {
            // The watch row is inserted, and the unwatch row removed, only if the video is not
            // already watched, so a replay adds no duplicate.
            if (!dbHelper.isInWatch(vId)) {
                values = new ContentValues();

                values.put("G_Id", gId);
                values.put("V_Id", vId);
                values.put("V_Data", videoData);
                values.put("V_VideoThumb", videoThumb);
                database.insert("watch", null, values);

                deleteWatchedVideo(vId);
            }
            Cursor c = database.rawQuery("SELECT * FROM allvideo", null);
            // Columns 1 to 4 are read by position as group id, video id, data and thumb, so this
            // depends on the table keeping that column order.
            c.moveToFirst();
            // The static list is replaced, not appended to. It ends up holding only rows whose
            // V_Id is not in the watch table.
            unwatchedVideos = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setGroupId(c.getInt(1));
                    videoItem.setVideoId(c.getInt(2));
                    videoItem.setVideoData(c.getString(3));
                    videoItem.setVideoThumb(c.getString(4));

                    // Each row costs one isInWatch lookup. The video just inserted above is
                    // therefore left out of the list.
                    if (!dbHelper.isInWatch(c.getInt(2))) {
                        unwatchedVideos.add(videoItem);
                    }

                } while (c.moveToNext());
            }
            c.close();
        } else {
            //Save new Video
            if (!dbHelper.isInWatchGet(vId)) {
                values = new ContentValues();

                values.put("G_Id", gId);
                values.put("V_Id", vId);
                values.put("V_Data", videoData);
                values.put("V_VideoThumb", videoThumb);
                database.insert("watchget", null, values);

                deleteWatchedGetVideo(vId);
            }
            // Does the same rebuild over allvideoget, filtered by isInWatchGet, when the companion
            // package is absent.
            Cursor c = database.rawQuery("SELECT * FROM allvideoget", null);
            c.moveToFirst();
            unwatchedVideos = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setGroupId(c.getInt(1));
                    videoItem.setVideoId(c.getInt(2));
                    videoItem.setVideoData(c.getString(3));
                    videoItem.setVideoThumb(c.getString(4));

                    if (!dbHelper.isInWatchGet(c.getInt(2))) {
                        unwatchedVideos.add(videoItem);
                    }

                } while (c.moveToNext());
            }
            c.close();
        }

        // Counting happens only with the companion package installed and countEnabled set. If the
        // countdown has not already counted, the timer is cancelled so its onFinish cannot fire,
        // then the stored count goes up by one, for example from 4 to 5.
        if (isPackageInstalled("com.mmoney.giftcards")) {
            if (SplashScreenActivity.countEnabled) {
                if (!counted) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.INVISIBLE);
                    todayCount = prefs.getInt("Count_Video", 0) + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("Count_Video", todayCount);
                    editor.commit();
                    viewCountText.setText("Today video view count : " + prefs.getInt("Count_Video", 0));
                }
            } else {
                // Counting is turned off, so the countdown views are hidden and watchLayout is
                // shown.
                countLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                watchLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Without the companion package, neither the count nor the watch layout is shown.
            countLayout.setVisibility(View.INVISIBLE);
            watchLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int deviceDensity = this.getResources().getDisplayMetrics().densityDpi;

        // Only DENSITY_HIGH uses activity_video_player. Every other density, XHIGH included, uses
        // the large layout.
        switch (deviceDensity) {
            case DisplayMetrics.DENSITY_HIGH:
                setContentView(R.layout.activity_video_player);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                setContentView(R.layout.activity_video_player_large);
                break;
            default:
                setContentView(R.layout.activity_video_player_large);
                break;
        }

        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        // Masks screenLayout down to its size bucket (normal, large and so on), which is used with
        // density below to choose the container height.
        int deviceSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Heights are in pixels: 320 for hdpi, and for xhdpi 500 on normal screens and 600 on
        // large ones. Other combinations keep the layout's height. The portrait branch of
        // toggleOrientation repeats these values, so both places must stay in step.
        switch (deviceDensity) {
            case DisplayMetrics.DENSITY_HIGH:

                FrameLayout layout = findViewById(R.id.videoSurfaceContainer);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = 320;
                layout.setLayoutParams(params);

                break;
            case DisplayMetrics.DENSITY_XHIGH:

                switch (deviceSize) {
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                        FrameLayout layout1 = findViewById(R.id.videoSurfaceContainer);
                        ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
                        params1.height = 500;
                        layout1.setLayoutParams(params1);

                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        FrameLayout layout2 = findViewById(R.id.videoSurfaceContainer);
                        ViewGroup.LayoutParams params2 = layout2.getLayoutParams();
                        params2.height = 600;
                        layout2.setLayoutParams(params2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        registerId = prefs.getInt("RegisterId", 0);
        uniqueId = prefs.getString("UniqueId", null);
        offerId = prefs.getInt("OfferId", 0);

        // With the companion package, an empty ReferralCode uses share_text2. Otherwise a fixed
        // token in share_text is replaced with the code, and the code is added as the referrer on
        // the store link. Without the package, myshare is used with this app's own store link.
        if (isPackageInstalled("com.mmoney.giftcards")) {
            if (prefs.getString("ReferralCode", "").isEmpty() && prefs.getString("ReferralCode", "").equals("")) {
                shareText = getResources().getString(R.string.share_text2) + "\n\n https://play.google.com/store/apps/details?id=com.mmoney.giftcards";
            } else {
                shareText = getResources().getString(R.string.share_text).replace("444422", prefs.getString("ReferralCode", "")) + "\n\n https://play.google.com/store/apps/details?id=com.mmoney.giftcards&referrer=" + prefs.getString("ReferralCode", "");
            }

        } else {
            shareText = getResources().getString(R.string.myshare) + "\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
        }


        // v_data must parse as a Uri. It is both the player's data source and the URL that
        // downloadVideo fetches.
        activityName = getIntent().getStringExtra("activity");
        vId = getIntent().getIntExtra("v_id", 0);
        gId = getIntent().getIntExtra("g_id", 0);

        videoData = getIntent().getStringExtra("v_data");
        videoThumb = getIntent().getStringExtra("v_thum");

        contentLayout = findViewById(R.id.layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels the countdown before finishing, for the same reason as onBackPressed.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                finish();
            }
        });

        videoSurface = findViewById(R.id.videoSurface);
        loadingView = findViewById(R.id.loading);

        // surfaceCreated, which attaches the display and calls prepareAsync, relies on mediaPlayer
        // being assigned just below.
        videoSurface.getHolder().addCallback(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // Errors from setting the data source are only printed, and onCreate carries on building
        // the screen.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri video = Uri.parse(videoData);
            mediaPlayer.setDataSource(this, video);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Seeking is turned off for the user, while volume and brightness gestures are allowed.
        // The controller is attached to the same container whose height is resized above.
        mediaController = new VideoMediaController.MediaControllerBuilder(this, this)
                .withSurfaceView(videoSurface)
                .canControlVolume(true)
                .canControlBrightness(true)
                .canSeekVideo(false)
                .pauseIcon(R.drawable.ic_media_pause)
                .playIcon(R.drawable.ic_media_play)
                .shrinkIcon(R.drawable.ic_media_fullscreen_shrink)
                .stretchIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(findViewById(R.id.videoSurfaceContainer));

        // Stays visible until onPrepared hides it.
        loadingView.setVisibility(View.VISIBLE);

        dbHelper = new VideoDatabaseHelper(this);
        // A single writable handle is kept for the activity's lifetime and used by onCompletion
        // and the delete helpers; onDestroy closes it.
        database = dbHelper.getWritableDatabase();


        // Gets the ApiService that submitViewCount posts through.
        apiService = ApiClient.getApiService(getApplicationContext());

        initViews();


        // for Update View
        if (isPackageInstalled("com.mmoney.giftcards")) {
            if (SplashScreenActivity.countEnabled) {
                setupProgressBar();

                todayCount = prefs.getInt("Count_Video", 0);
                viewCountText.setText("Today video view count : " + todayCount);
            } else {
                countLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                watchLayout.setVisibility(View.VISIBLE);
            }
        } else {
            watchLayout.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        }

        overlayAdView = findViewById(R.id.Image_overlayadview);
        adContainer = findViewById(R.id.adView);
        adView = new AdView(this);

        // An empty stored ad unit id hides both the banner container and the overlay. The AdView
        // is still added and asked to load through checkBannerTiming.
        String admobId = prefs.getString("Banner_Ad_Id", "");
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(admobId);
        adContainer.addView(adView);

        if (admobId.equals("") && admobId.isEmpty()) {
            adContainer.setVisibility(View.GONE);
            overlayAdView.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            overlayAdView.setVisibility(View.VISIBLE);
        }

        checkBannerTiming();

        // Registering a listener makes the overlay clickable, so it takes taps that would
        // otherwise reach the views beneath it.
        overlayAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels running downloads so their callbacks do not touch this activity's views after it
        // is destroyed, then closes the helper that owns the shared database handle.
        AndroidNetworking.cancelAll();
        dbHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is cancelled here and onResume does not restart it, so after a pause only
        // onCompletion can raise the count for this playback.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Runs when prepareAsync from surfaceCreated finishes. It starts playback, clears completed,
     * swaps the loading view for the surface and, under the counting conditions, starts the
     * countdown.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        completed = false;
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);

        if (isPackageInstalled("com.mmoney.giftcards")) {
            if (SplashScreenActivity.countEnabled) {
                startCountdown();
            } else {
                countLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                watchLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked. That is write when both permissions were
                // requested, and otherwise the single permission asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadVideo();
                } else {
                    showError(VideoPreviewActivity.this, "Error", "Permission Denied, Please allow to proceed !",
                            false);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending downloads whenever the activity stops being visible.
        AndroidNetworking.cancelAll();
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Clears completed so isCompleted reports false while a replay is playing.
     */
    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    /**
     * Reads the requested orientation, not the current one, so it returns true only after
     * toggleOrientation has asked for landscape.
     */
    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleOrientation() {
        final int deviceSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Going back to portrait shows the toolbar, the content, the ads and the count or watch
        // layout again. It then restores the container height: 320 for hdpi, and 500 or 600 for
        // normal or large screens at other densities.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            contentLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            overlayAdView.setVisibility(View.VISIBLE);
            if (isPackageInstalled("com.mmoney.giftcards")) {


                if (SplashScreenActivity.countEnabled) {
                    countLayout.setVisibility(View.VISIBLE);
                } else {
                    watchLayout.setVisibility(View.VISIBLE);
                }
            }

            int deviceDensity = this.getResources().getDisplayMetrics().densityDpi;
            switch (deviceDensity) {
                case DisplayMetrics.DENSITY_HIGH:
                    FrameLayout layout = findViewById(R.id.videoSurfaceContainer);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.height = 320;
                    layout.setLayoutParams(params);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    switch (deviceSize) {
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                            FrameLayout layout1 = findViewById(R.id.videoSurfaceContainer);
                            ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
                            params1.height = 500;
                            layout1.setLayoutParams(params1);
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            FrameLayout layout2 = findViewById(R.id.videoSurfaceContainer);
                            ViewGroup.LayoutParams params2 = layout2.getLayoutParams();
                            params2.height = 600;
                            layout2.setLayoutParams(params2);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    switch (deviceSize) {
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            FrameLayout layout3 = findViewById(R.id.videoSurfaceContainer);
                            ViewGroup.LayoutParams params3 = layout3.getLayoutParams();
                            params3.height = 500;
                            layout3.setLayoutParams(params3);
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            FrameLayout layout4 = findViewById(R.id.videoSurfaceContainer);
                            ViewGroup.LayoutParams params4 = layout4.getLayoutParams();
                            params4.height = 600;
                            layout4.setLayoutParams(params4);

                            break;
                        default:
                            break;
                    }
                    break;
            }

        } else {
            // Landscape hides everything except the video container and sets its height to 445 px
            // on hdpi and 1050 px on every other density.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            contentLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
            overlayAdView.setVisibility(View.GONE);


            int deviceDensity = this.getResources().getDisplayMetrics().densityDpi;
            switch (deviceDensity) {
                case DisplayMetrics.DENSITY_HIGH:
                    FrameLayout layout = findViewById(R.id.videoSurfaceContainer);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.height = 445;
                    layout.setLayoutParams(params);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    FrameLayout layout1 = findViewById(R.id.videoSurfaceContainer);
                    ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
                    params1.height = 1050;
                    layout1.setLayoutParams(params1);
                    break;
                default:
                    FrameLayout layout2 = findViewById(R.id.videoSurfaceContainer);
                    ViewGroup.LayoutParams params2 = layout2.getLayoutParams();
                    params2.height = 1050;
                    layout2.setLayoutParams(params2);

                    break;
            }

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A null mediaPlayer means releasePlayer has already run when the surface was destroyed
     * earlier, so a new surface closes the screen instead of replaying. Otherwise the display is
     * attached and prepareAsync leads to onPrepared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (mediaPlayer != null) {
            if (holder == null) {
                finish();
            }
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } else {
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the player as soon as its surface goes away, so it never draws to a dead
        // surface.
        releasePlayer();
    }

    /**
     * Called by the controller to close the player. It releases the player before finishing, the
     * same as surfaceDestroyed.
     */
    @Override
    public void closeAndFinish() {
        releasePlayer();
        finish();
    }
}
