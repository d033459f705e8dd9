/*
 * Each row is a plain TextView built in code and reused through convertView, so every bind resets
 * the text, the colours and the click listener for its position. The highlighted row is read from
 * the preferences file named by FontActivity.fontInteger on every bind. A tap writes the new
 * position to that file and then ends the hosting activity.
 */
package com.evtalor.autograph.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtalor.autograph.FontActivity;

/**
 * The font picker's rows: one a name, the chosen font marked. A tap stores the position under
 * "select" and returns it to the caller in the "result" extra.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] FontArray;
    private final SharedPreferences sharedpreferences;

    public FontAdapter(Context context, String[] FontArray) {
        this.context = context;
        this.FontArray = FontArray;
        // This is the preferences file FontActivity reads from, so the stored choice is shared
        // between the two.
        sharedpreferences = context.getSharedPreferences(FontActivity.fontInteger, Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return FontArray.length;
    }

    @Override
    public Object getItem(int position) {
        return FontArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 14 dp converted to pixels for the screen's density, for example 42 px at density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            // setTextSize with a plain number is in sp, so the text follows the user's font scale.
            row.setTextSize(20);
        }
        row.setText(FontArray[position]);

        // Same fallback as FontActivity: position 2 until a font has been picked.
        if (position == sharedpreferences.getInt("select", 2)) {
            row.setBackgroundColor(Color.rgb(0xF0, 0x8C, 0x00));
            row.setTextColor(Color.WHITE);
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
            row.setTextColor(Color.BLACK);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the choice is stored before the result reaches
                // the caller.
                sharedpreferences.edit().putInt("select", position).commit();
                Intent intent = new Intent();
                intent.putExtra("result", position);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });
        return row;
    }
}
