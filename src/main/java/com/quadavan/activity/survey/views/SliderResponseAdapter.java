/*
 * Supplies a list view with one slider row per option of a question. A new slot gets a freshly
 * built row. A recycled row is found again through the view holder kept in its tag and is rebound
 * to the option at that position.
 */
package com.quadavan.activity.survey.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

public class SliderResponseAdapter extends BaseAdapter {

    private final SurveyQuestion question;
    private final OptionSelectedCallback callback;
    /**
     * Taken once from the option list size in the constructor, so later changes to that list do
     * not change the count.
     */
    private int count = 0;

    public SliderResponseAdapter(SurveyQuestion question, OptionSelectedCallback responseCallback) {
        this.question = question;
        count = question.getOptions().size();
        callback = responseCallback;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        return position;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyOption option = question.getOptions().get(position);
        ViewHolder holder;
        // A new row is built with this position's option. A recycled row keeps the question and
        // callback it was created with, and gets the new option through bindOption below.
        if (convertView == null) {
            BKSurveySliderResponseRow row = new BKSurveySliderResponseRow(parent.getContext(), question, option, callback);
            convertView = row;
            holder = new ViewHolder();
            holder.row = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.row.bindOption(option);
        // The position goes on the row's root layout tag, while the holder sits in the row's own
        // tag, so neither overwrites the other.
        holder.row.setIndex(position);
        return convertView;
    }

    private static final class ViewHolder {
        BKSurveySliderResponseRow row;
    }
}
