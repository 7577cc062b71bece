/*
 * Builds a poll chart's legend list. Each row is made in code: a fixed-size square swatch, then a
 * dark grey label. The arrays are kept as passed, so keys decide the row count. The colour wrap
 * matches BKPollChartView.color, so a legend and a chart given the same colours agree row for
 * slice.
 */
package com.quadavan.activity.opinionpoll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One legend row per key: a swatch in the key's colour (colours repeat when there are fewer) and
 * the key.
 */
public class LegendAdapter extends BaseAdapter {
    private final Context context;
    private final int[] colors;
    private final String[] keys;

    public LegendAdapter(Context context, int[] colors, String[] keys) {
        this.context = context;
        this.colors = colors;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One length drives the whole row: 14 dp turned into px. At density 2.0 that gives 28 px,
        // with a third of it (9) as top and bottom padding and half of it (14) as the gap after
        // the swatch.
        int size = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, size / 3, 0, size / 3);
        View swatch = new View(context);
        // position % colors.length repeats the palette: with 3 colours, row 4 takes colour 1.
        // colors must hold at least one entry.
        swatch.setBackgroundColor(colors[position % colors.length]);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, size / 2, 0);
        row.addView(swatch, params);
        TextView label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        label.setText(keys[position]);
        row.addView(label);
        return row;
    }
}
