/*
 * Builds the results chart of an opinion poll: a bar or pie graph, chosen by graphType, together
 * with a one-column legend listing each option's label. Tablets place the graph and legend side by
 * side; other devices align the legend to the bottom with the graph above it. The constructor only
 * builds the views. animateData must be called afterwards to fill in values, colours and labels
 * and to start the animation, and it drives whichever of barView or pieView was built for the same
 * graphType. Colours come from the UI preferences when they supply at least four, and from the
 * defaults otherwise.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.LegendAdapter;
import com.quadavan.activity.opinionpoll.OpinionGraph;
import com.quadavan.activity.opinionpoll.OpinionPollListener;
import com.quadavan.activity.opinionpoll.charting.ChartMathUtils;
import com.quadavan.activity.opinionpoll.pojos.OpinionOption;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.opinionpoll.pojos.PollGraphColors;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;
import com.quadavan.utils.DeviceTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class BKOpinionGraphView extends RelativeLayout implements OpinionGraph {
    private final OpinionPollListener listener;
    private final int graphType;
    private final OpinionPoll pollData;
    private BKOpinionPollPieView pieView;
    /**
     * Set by getLegendsGridLayout; animateData gives it its adapter.
     */
    GridView legendGrid;
    private BKOpinionPollBarView barView;

    /**
     * Bar labels come from this array; getLabels leaves options past the fourth unlabelled.
     */
    private String[] barLetters = new String[]{"A", "B", "C", "D"};

    public BKOpinionGraphView(Context context, int graphType, OpinionPoll poll, OpinionPollListener listener) {
        super(context);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BKOpinionGraphView.this.listener.onOptionClick(view);
            }
        };
        // The fields are assigned before createChartLayout runs, because building the layout reads
        // pollData and graphType.
        this.graphType = graphType;
        pollData = poll;
        this.listener = listener;
        addView(createChartLayout());
    }

    private View createHorizontalChart() {
        LinearLayout chartView = new LinearLayout(getContext());
        chartView.setContentDescription("chartView");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chartView.setLayoutParams(params);
        chartView.setOrientation(LinearLayout.HORIZONTAL);
        // The graph is added before the legend, so on tablets the graph sits on the left.
        chartView.addView(getGraphLayout());
        chartView.addView(getLegendsGridLayout());
        return chartView;
    }

    private View createChartLayout() {
        RelativeLayout chartView = new RelativeLayout(getContext());
        // The height comes from getChartSize, and the width fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getChartSize(getContext()));
        // The device type picks the arrangement: side by side only for tablets, stacked for every
        // other type.
        if (DeviceTypeUtils.getDeviceType(getContext()) == DeviceTypeUtils.TABLET) {
            chartView.addView(createHorizontalChart());
        } else {
            chartView.addView(createVerticalChart());
        }
        chartView.setLayoutParams(params);
        return chartView;
    }

    private String[] getGraphLabels() {
        ArrayList<OpinionOption> options = pollData.getOptions();
        // One legend key per option, in option order; animateData uses these for the legend
        // entries.
        String[] graphLabels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            graphLabels[i] = options.get(i).getLabel();
        }
        return graphLabels;
    }

    private View getGraphLayout() {
        final RelativeLayout graphMainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams graphLayoutParams;
        if (DeviceTypeUtils.getDeviceType(getContext()) == DeviceTypeUtils.TABLET) {
            // On tablets the graph takes half the popup width, leaving the other half for the
            // legend.
            graphLayoutParams = new RelativeLayout.LayoutParams(BKActivityLayout.getPopupDimension(true, getContext()) / 2,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            graphLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The ABOVE rule takes effect only when the parent is a RelativeLayout, as in
        // createVerticalChart, where it keeps the graph above the bottom-aligned legend.
        graphLayoutParams.addRule(RelativeLayout.ABOVE, R.id.OPINION_LEGEND_VIEW);
        graphMainLayout.setLayoutParams(graphLayoutParams);

        RelativeLayout graphLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams;
        if (DeviceTypeUtils.getDeviceType(getContext()) == DeviceTypeUtils.TABLET) {
            // Inner graph width, worked for a chart size of 650 px: on a tablet 650 / 1.3 = 500
            // px, centred; on a phone in percentage mode 650 / 3 = 216 px, centred horizontally;
            // otherwise full width.
            layoutParams = new RelativeLayout.LayoutParams((int) (getChartSize(getContext()) / 1.3),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        } else if (DeviceTypeUtils.getDeviceType(getContext()) == DeviceTypeUtils.PHONE && pollData.isPercentageMode()) {
            layoutParams = new RelativeLayout.LayoutParams(getChartSize(getContext()) / 3, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        graphLayout.setLayoutParams(layoutParams);
        // Only one of barView and pieView is created, and the other stays null.
        if (graphType == GraphType.OPINION_GRAPH_BAR.getValue()) {
            barView = new BKOpinionPollBarView(getContext(), BKActivityTypes.ACTIVITY_OPINION_POLL);
            barView.setLabelsVisibilty(true);
            graphLayout.addView(barView);
        } else {
            pieView = new BKOpinionPollPieView(getContext());
            pieView.setLabelsVisibilty(true);
            graphLayout.addView(pieView);

        }
        graphMainLayout.addView(graphLayout);
        return graphMainLayout;
    }

    private View getLegendsGridLayout() {
        RelativeLayout statsViewLayout = new RelativeLayout(getContext());
        // The field is reassigned on each call, and each chart layout calls this method once.
        legendGrid = new GridView(getContext());
        RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams statsLegendParams;
        if (DeviceTypeUtils.getDeviceType(getContext()) == DeviceTypeUtils.TABLET) {
            statsLegendParams = new RelativeLayout.LayoutParams(BKActivityLayout.getPopupDimension(true, getContext()) / 2,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            gridViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            statsLegendParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            gridViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // The graph's ABOVE rule refers to this id.
        statsViewLayout.setId(R.id.OPINION_LEGEND_VIEW);
        // Margins are raw pixels, 20 on each side.
        statsLegendParams.setMargins(20, 0, 20, 0);
        statsViewLayout.setGravity(Gravity.CENTER);
        statsLegendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        statsViewLayout.setLayoutParams(statsLegendParams);

        legendGrid.setNumColumns(1);
        legendGrid.setHorizontalSpacing(0);
        legendGrid.setLayoutParams(gridViewParams);
        legendGrid.setScrollbarFadingEnabled(false);
        legendGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        legendGrid.setOverScrollMode(OVER_SCROLL_NEVER);
        // Disabled so the legend does not respond to touches.
        legendGrid.setEnabled(false);
        statsViewLayout.addView(legendGrid);
        return statsViewLayout;
    }

    private int getChartSize(Context context) {
        // Percentage mode sizes the chart from the popup dimension, and other modes size it from
        // the body height.
        if (pollData.isPercentageMode()) {
            return BKActivityLayout.getPopupDimension(false, context);
        }
        return BKActivityLayout.getBodyHeight(false, context);
    }

    private View createVerticalChart() {
        RelativeLayout chartView = new RelativeLayout(getContext());
        chartView.setContentDescription("chartView");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        chartView.setLayoutParams(params);
        // The legend is aligned to the bottom, and the graph is placed above it through the
        // legend's id.
        chartView.addView(getLegendsGridLayout());
        chartView.addView(getGraphLayout());
        return chartView;
    }

    private int[] getValues(int index) {
        ArrayList<OpinionOption> options = pollData.getOptions();
        // One value per option, in option order, matching getGraphLabels index by index.
        int[] values = new int[options.size()];
        for (int i = 0; i < options.size(); i++) {
            values[i] = index == i ? options.get(i).getValue() : options.get(i).getValue();
        }
        return values;
    }

    /**
     * Example: size 2 gives A, B; size 6 gives A, B, C, D, null, null; size 0 gives an empty
     * array.
     */
    private String[] getLabels(int size) {
        String[] labels = new String[size];
        System.arraycopy(barLetters, 0, labels, 0, Math.min(size, barLetters.length));
        return labels;
    }

    public void animateData(int index) {
        BKUtilLogger.showDebugLog("bk_test", " OP animateViewAndSetData");
        int[] values = getValues(index);
        String[] keys = getGraphLabels();
        // Bars are labelled with the letters, one per option, while the legend shows the full
        // option labels held in keys.
        String[] labels = getLabels(keys.length);
        // The defaults stay in use unless the preferences fill the list with at least four
        // colours.
        int[] colors = PollGraphColors.DEFAULT_COLORS;

        List<Integer> pieColorsList = new ArrayList<>();
        List<Integer> barColorList = new ArrayList<>();

        if (graphType == GraphType.OPINION_GRAPH_BAR.getValue()) {
            // The preferences fill barColorList in place; with no preferences the list stays empty
            // and the defaults are used.
            if (AppSessionState.getInstance().uiPreferences != null) {
                AppSessionState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH, barColorList, BKActivityTypes
                        .ACTIVITY_OPINION_POLL);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph");
            }
            if (barColorList.size() >= 4) {
                colors = ColorUtils.toIntArray(barColorList);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph - should provide minimum four colors");
            }

            barView.setDataToBarView(values, labels, colors);
            legendGrid.setAdapter(new LegendAdapter(getContext(), colors, keys));
            // The bar animation runs for 1000 ms once the data and the legend are set.
            barView.animator.animate(1000);


        } else {
            if (AppSessionState.getInstance().uiPreferences != null) {
                AppSessionState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH, pieColorsList, BKActivityTypes
                        .ACTIVITY_OPINION_POLL);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph");
            }
            if (pieColorsList.size() >= 4) {
                colors = ColorUtils.toIntArray(pieColorsList);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph - should provide minimum four colors");
            }
            ArrayList<OpinionOption> options = pollData.getOptions();
            // Only the first highlighted option is passed to the pie, and later highlighted ones
            // are ignored.
            for (int option = 0; option < options.size(); option++) {
                if (options.get(option).highlighted) {
                    pieView.setOpinionPollHighlightIndex(option);
                    break;
                }
            }
            // Pie slices are labelled with percentages of the total rather than option names; the
            // legend carries the names.
            pieView.setData(values, formatLabels(keys, values, true), colors, null);
            legendGrid.setAdapter(new LegendAdapter(getContext(), colors, keys));
            pieView.animator.animate(1000, 1000);
        }

    }

    /**
     * Turns values into percentage labels using ChartMathUtils.percentage of each value against
     * the sum. With showValues, a percentage that parses to zero gives an empty label, and one
     * that is not a plain integer (parseInt throws) keeps its text followed by %. Without
     * showValues, each label reads "name (p%)". Null or empty values yield a single empty label.
     */
    private String[] formatLabels(String[] labels, int[] values, boolean showValues) {
        if (values == null || values.length == 0)
            return new String[]{""};
        int sum = ChartMathUtils.sum(values);
        String[] valueLabels = new String[labels.length];
        for (int i = 0; i < values.length; i++) {
            String per = ChartMathUtils.percentage(values[i], sum);
            if (showValues) {
                try {
                    valueLabels[i] = Integer.parseInt(per) == 0 ? "" : per + "%";
                } catch (Exception e) {
                    valueLabels[i] = per + "%";
                }
            } else {
                valueLabels[i] = labels[i] + " (" + per + "%)";
            }
        }
        return valueLabels;
    }

}
