/*
 * Shows an about screen whose text view displays the app name followed by the installed version
 * name, read from the package manager when the activity is created. The action bar up button
 * closes the screen with RESULT_OK. If the package lookup fails, the error is logged and the
 * activity finishes instead of showing the screen.
 */
package com.ps.rughani.n.d.aarti;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    /**
     * Fixed at false, so the Log.i calls guarded by it are skipped; set it to true to get the
     * enter and destroy traces.
     */
    private final boolean mDebug = false;

    protected void onCreate(Bundle savedInstanceState) {
        PackageManager pm = getPackageManager();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mDebug)
            Log.i("info", "AboutActivity::onCreate() Enter...");
        try {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            // Three spaces separate the name from "Version", so an app name "Arti" with
            // versionName "1.2" shows as "Arti   Version 1.2".
            String appVer = getResources().getString(R.string.app_name) + "   Version " + pinfo.versionName;
            TextView aboutAppVerTView = findViewById(R.id.textView_appVersion);
            aboutAppVerTView.setText(appVer);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("info", "Error:AboutActivity.onCreate() package name not found - msg = " + e.getMessage());
            e.printStackTrace();
            // Closing the activity here means a failed lookup never leaves the screen up without a
            // version line.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mDebug)
            Log.i("info", "AboutActivity.onDestroy()");
        super.onDestroy();
    }
}
