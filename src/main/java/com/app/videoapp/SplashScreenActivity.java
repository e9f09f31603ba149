/*
 * Holds the app-wide switch that decides whether video views are counted; the screen itself adds
 * no behavior here.
 */
package com.app.videoapp;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's first screen. Nothing in this part of the app turns countEnabled off, so views are
 * counted whenever com.mmoney.giftcards is installed.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public static boolean countEnabled = true;
}
