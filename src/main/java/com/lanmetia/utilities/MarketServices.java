package com.lanmetia.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up the store's current version of this app and, when it is newer than the installed
 * versionName, offers the store page in a dialog. The store's address is the system property
 * "hotradio.market.url" (default https://play.google.com).
 */
public class MarketServices {
    private static final String TAG = "MarketServices";
    private static final Pattern VERSION = Pattern.compile(
            "itemprop=[\"']softwareVersion[\"'][^>]*>([^<]*)<");

    private final Activity activity;
    private String locale = "en";
    private int level = 0;

    public MarketServices(Activity activity) {
        this.activity = activity;
    }

    public MarketServices locale(String locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Level n compares the first n+1 numbers of the versions: 0 the major number only, 1
     * major.minor, 2 all three.
     */
    public MarketServices level(int level) {
        this.level = level;
        return this;
    }

    /**
     * The lookup runs on its own thread; the dialog is shown on the UI thread. Any failure is
     * only logged.
     */
    public void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String storeVersion = fetchStoreVersion();
                    String installed = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                    Log.d(TAG, "store " + storeVersion + ", installed " + installed);
                    if (storeVersion != null && isNewer(storeVersion, installed)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(storeVersion);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w(TAG, "version check failed: " + e);
                }
            }
        }).start();
    }

    private String fetchStoreVersion() throws Exception {
        String base = System.getProperty("hotradio.market.url", "https://play.google.com");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String url = base + "/store/apps/details?id=" + URLEncoder.encode(activity.getPackageName(), "UTF-8")
                + "&hl=" + URLEncoder.encode(locale, "UTF-8");
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                Log.w(TAG, "store answered " + response.code() + " for " + url);
                return null;
            }
            Matcher m = VERSION.matcher(response.body().string());
            if (!m.find()) {
                Log.w(TAG, "no version on the store page");
                return null;
            }
            return m.group(1).trim();
        } finally {
            response.close();
        }
    }

    /**
     * True when the store version is higher in one of the first level+1 numbers, compared from
     * the left. Missing or non-numeric parts count as 0.
     */
    private boolean isNewer(String store, String installed) {
        String[] s = store.split("\\.");
        String[] i = installed == null ? new String[0] : installed.split("\\.");
        for (int n = 0; n <= level; n++) {
            int a = number(s, n);
            int b = number(i, n);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int number(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].trim().replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Shows nothing for a screen that is gone: finished, or replaced by a recreate. */
    private void showUpdateDialog(String storeVersion) {
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            return;
        }
        final String packageName = activity.getPackageName();
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle("Update Available");
        ad.setMessage("Version " + storeVersion + " is available on the store.");
        ad.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no app opens the store page");
                }
            }
        });
        ad.setNegativeButton("LATER", null);
        ad.show();
    }
}
