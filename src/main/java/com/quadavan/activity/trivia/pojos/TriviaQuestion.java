/*
 * Holds a whole trivia activity on top of survey data: its TriviaOption pages, its scoring state,
 * its grade table and how its results are charted. score and pendingScore are plain values that
 * callers update. getUserGradeName maps the score to a grade through Grades, and getMaxScore
 * totals the best answer of each option. getTag returns that computed grade name, and the stored
 * tag only serves as the fallback when no range holds the score. The chart type is stored as a
 * ChartType but is also read and written by name as a string.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.trivia.ChartType;
import com.quadavan.activity.trivia.GradeRange;

public class TriviaQuestion extends SurveyData implements Serializable {

  private ChartType type;
  private String text = "";
  private String label = "";
  private String hint = "";
  private int values[];
  private String tag = "";
  private boolean selected;
  private int position = 0;
  private String caption = "";
  private String subtitle;
  private int count = 0;
  private int score = 0;
  private JSONObject json;
  private boolean flagged = false;
  private ArrayList<TriviaOption> options;
  /**
   * Created up front so getGrades is non-null until setGrades replaces it.
   */
  private Grades grades = new Grades();
  /** Points of picks not yet added to score; TriviaActivityView adds them when a page is left. */
  private int pendingScore;
  private boolean showingResults;

  public TriviaQuestion() {
    // The map is created and discarded.
    new HashMap<>();
  }

  public String getHint() {
    return hint;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public JSONObject getJson() {
    return json;
  }

  public void setJson(JSONObject json) {
    this.json = json;
  }

  public ArrayList<TriviaOption> getOptions() {
    return options;
  }

  public void setOptions(ArrayList<TriviaOption> options) {
    this.options = options;
  }

  public void setType(ChartType type) {
    this.type = type;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setValues(int[] values) {
    this.values = values;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void ignoreFlag(boolean flagged) {
    // Intentionally empty.
  }

  public void setSelected(boolean flag) {
    this.selected = flag;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public ChartType getType() {
    return type;
  }

  public String getLabel() {
    return label;
  }

  public int getScore() {
    return score;
  }

  public String getTag() {
    // Returns the computed grade name; the value given to setTag comes back only when no grade
    // range contains the score.
    return getUserGradeName();
  }

  public int[] getValues() {
    return values;
  }

  public String getText() {
    return text;
  }

  public int getCount() {
    return count;
  }

  public boolean isSelected() {
    return selected;
  }

  public void ignoreNote(String notes) {
    // Intentionally empty.
  }

  public String getCaption() {
    return caption;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public Grades getGrades() {
    return grades;
  }

  public void setGrades(Grades grades) {
    this.grades = grades;
  }

  /** The name of the grade whose range holds the score, or the tag when none does. */
  public String getUserGradeName() {
    // Ranges are checked in list order and the first that contains the score wins, so where ranges
    // overlap the earlier one decides.
    for (GradeRange grade : grades.getOptions()) {
      if (grade.contains(score)) {
        return grade.getName();
      }
    }
    return tag;
  }

  /** The results' chart, a ChartType name; tabular_form until a type is set. */
  public String getChartType() {
    return type == null ? ChartType.tabular_form.name() : type.name();
  }

  public void setChartType(String chartType) {
    // valueOf needs the exact constant name, such as "bar_graph"; any other string, including a
    // different case, throws IllegalArgumentException, and null throws NullPointerException.
    this.type = ChartType.valueOf(chartType);
  }

  public int getPendingScore() {
    return pendingScore;
  }

  public void setPendingScore(int pendingScore) {
    this.pendingScore = pendingScore;
  }

  /** The best total: the highest points among each question's answers, added up. */
  public int getMaxScore() {
    // Example: two options whose answers give points {0, 5, 2} and {3, 3} total 5 + 3 = 8. Because
    // best starts at 0, negative points never lower the total. The options list and each option's
    // answers must be non-null.
    int max = 0;
    for (TriviaOption option : options) {
      int best = 0;
      for (TriviaAnswer answer : option.getAnswers()) {
        best = Math.max(best, answer.getPoints());
      }
      max += best;
    }
    return max;
  }

  /** True once the results were shown, so opening the trivia again shows them at once. */
  public boolean isCompleted() {
    return showingResults;
  }

  public void setShowingResults(boolean showingResults) {
    this.showingResults = showingResults;
  }

  public boolean hasExtendedBottomLayout() {
    // Delegates to the inherited isExpanded; BKTriviaActivityLayout multiplies its bottom bar
    // height by 1.6 when this is true.
    return isExpanded();
  }
}
