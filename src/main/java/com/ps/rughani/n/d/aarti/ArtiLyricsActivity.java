/*
 * Shows the arti lyrics layout with an up button that finishes the activity with RESULT_OK. At
 * creation the lyrics layout is measured with no size limit and given bottom padding of one and a
 * half times that height, so the scroll container can move the last lines well above the bottom
 * edge.
 */
package com.ps.rughani.n.d.aarti;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class ArtiLyricsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arti_lyrics);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Pad the bottom by one and a half times the measured height.
        LinearLayout linearLayout = findViewById(R.id.linlayoutlViewId);
        if (null != linearLayout) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the layout's natural height; for
            // example 400 px gives 600 px of padding.
            linearLayout.measure(0, 0);
            double pad = 1.5 * linearLayout.getMeasuredHeight();
            linearLayout.setPadding(0, 0, 0, (int)pad);
            // Measuring again makes the measured height include the padding just added.
            linearLayout.measure(0, 0);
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
}
