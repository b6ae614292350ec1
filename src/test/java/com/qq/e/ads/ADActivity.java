package com.qq.e.ads;

import android.app.Activity;

/** An interstitial ad page under one of the ad SDK class names the app knows. */
public class ADActivity extends Activity {
}
