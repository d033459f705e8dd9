/*
 * Shows a closable list of font names from a string array resource, with rows built by
 * FontAdapter. It scrolls the list to a position stored in the private preferences file named by
 * fontInteger, and refreshes the adapter when the configuration changes.
 */
package com.evtalor.autograph;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtalor.autograph.Adapter.FontAdapter;

public class FontActivity extends Activity{

    String[] FontArray;
    /**
     * Used as the name of the preferences file, not as a key; the position itself is read from the
     * key "select".
     */
    public static final String fontInteger = "font_integer";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    ListView listView;
    int selectedPosition;

    FontAdapter fontAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        getActionBar().hide();
        sharedpreferences = getSharedPreferences(fontInteger, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        FontArray = getResources().getStringArray(R.array.FontArray);


        ImageView ivClose= findViewById(R.id.closefont);
        listView = (findViewById(R.id.fontlist));

        // Falls back to position 2 when no "select" value has been saved.
        selectedPosition = sharedpreferences.getInt("select",2);

        // Posted before the adapter is attached, but the 500 ms delay lets it run after onCreate
        // returns, once the list has its rows.
        timerDelayRunForScroll(500);
        fontAdapter = new FontAdapter(this,FontArray);
        listView.setAdapter(fontAdapter);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void timerDelayRunForScroll(long time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the scroll is swallowed, so a failed scroll leaves the
                    // list where it is.
                    listView.smoothScrollToPosition(selectedPosition);
                } catch (Exception ignored) {

                }
            }
        }, time);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the list rebuild its rows under the new configuration.
        fontAdapter.notifyDataSetChanged();
    }

}
