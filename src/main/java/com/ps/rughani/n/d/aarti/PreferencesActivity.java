/*
 * Lets the user pick one arti from seven radio buttons, stored as a string under the "Arti" key in
 * the "com.ps.rughani.n.d.aarti" shared preferences. At creation the stored value, "1" if none is
 * stored, selects the matching button. Every click writes the clicked button's tag at once, so no
 * save step is needed, and the up button just finishes with RESULT_OK.
 */
package com.ps.rughani.n.d.aarti;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

public class PreferencesActivity extends AppCompatActivity {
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

    /**
     * Values "0" to "6" map in order to radioButton through radioButton7; any other stored value
     * leaves no button checked by this method.
     */
    private void setRadioButton() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);
        // With nothing stored, "1" checks radioButton2.
        String artiId = sharedPreferences.getString("Arti", "1");
        if (artiId.equalsIgnoreCase("0")) {
            RadioButton bt = findViewById(R.id.radioButton);
            if (!bt.isChecked())
                bt.setChecked(true);
        } else if (artiId.equalsIgnoreCase("1")) {
            RadioButton bt = findViewById(R.id.radioButton2);
            if (!bt.isChecked())
                bt.setChecked(true);
        } else if (artiId.equalsIgnoreCase("2")) {
            RadioButton bt = findViewById(R.id.radioButton3);
            if (!bt.isChecked())
                bt.setChecked(true);
        }else if (artiId.equalsIgnoreCase("3")) {
            RadioButton bt = findViewById(R.id.radioButton4);
            if (!bt.isChecked())
                bt.setChecked(true);
        }else if (artiId.equalsIgnoreCase("4")) {
            RadioButton bt = findViewById(R.id.radioButton5);
            if (!bt.isChecked())
                bt.setChecked(true);
        }else if (artiId.equalsIgnoreCase("5")) {
            RadioButton bt = findViewById(R.id.radioButton6);
            if (!bt.isChecked())
                bt.setChecked(true);
        }else if (artiId.equalsIgnoreCase("6")) {
            RadioButton bt = findViewById(R.id.radioButton7);
            if (!bt.isChecked())
                bt.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Runs only when an action bar exists, so without one no stored choice is shown.
            setRadioButton();
        }
    }

    public void onRadioButtonClicked(View view) {
            RadioButton radioButton = (RadioButton) view;

            SharedPreferences sharedPreferences =
                    getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);
        String key = "Arti";
        // The tag must be a String for this cast, and it is the value setRadioButton later
        // matches, so tags "0" to "6" are what let a choice show again on the next visit.
        String value = (String)radioButton.getTag();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).apply();

    }
}
