/*
 * Feeds the results grid with a header row and one BKLeaderboardOptionsRow per grade from
 * triviaData, colouring each grade from the question's chart colours when present.
 */
package com.quadavan.activity.trivia.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.trivia.pojos.LeaderboardEntry;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;

/**
 * Rows of the results grid: a "Grade Range / Users" header, then one row per grade. When the
 * question holds chart colours (getValues) each grade shows its chart colour; otherwise the rows
 * are bordered and the user's grade is highlighted.
 */
public class OptionsAdapter extends BaseAdapter {
    private final TriviaQuestion triviaData;

    public OptionsAdapter(TriviaQuestion triviaData) {
        this.triviaData = triviaData;
    }

    @Override
    public int getCount() {
        // One extra row for the header; with no grades only the header shows.
        return triviaData.getGrades().getOptions().size() + 1;
    }

    /** null for the header at position 0. */
    @Override
    public LeaderboardEntry getItem(int position) {
        return position == 0 ? null : triviaData.getGrades().getOptions().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderboardEntry entry = getItem(position);
        // A recycled row keeps the entry it was built with, and bindEntry below rebinds it to this
        // position's entry.
        BKLeaderboardOptionsRow row = convertView instanceof BKLeaderboardOptionsRow ? (BKLeaderboardOptionsRow) convertView
                : new BKLeaderboardOptionsRow(parent.getContext(), triviaData, entry);
        int[] colors = triviaData.getValues();
        // Colours cycle by grade: with three colours, position 1 takes colors[0] and position 4
        // takes colors[0] again. The header and a null colour array both get null.
        row.setGradeColor(entry == null || colors == null ? null : colors[(position - 1) % colors.length]);
        row.setIndex(position);
        row.bindEntry(entry);
        return row;
    }
}
