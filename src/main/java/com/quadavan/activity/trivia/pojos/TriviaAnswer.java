/*
 * Holds one trivia answer on top of a survey option: its text, the points it earns, whether it is
 * the right one, whether the user picked it, and whether its result is on show. All state sits in
 * plain fields behind getters and setters, with nothing derived.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

import com.quadavan.activity.survey.pojos.SurveyOption;

public class TriviaAnswer extends SurveyOption implements Serializable {

  /**
   * Starts at 0, so an answer whose points are never set adds nothing to
   * TriviaQuestion.getMaxScore.
   */
  private Integer points = 0;
  private boolean correct = false;
  private String answerText = "";
  private boolean selected = false;
  /** The page shows this answer's result (right answer and pick). */
  private boolean resultShown;

  public void setPoints(Integer points) {
    this.points = points;
  }

  public void setCorrect(boolean correct) {
    this.correct = correct;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setAnswerText(String answerText) {
    this.answerText = answerText;
  }

  public String getAnswerText() {
    return answerText;
  }

  public Integer getPoints() {
    return points;
  }

  public boolean isCorrect() {
    return correct;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isResultShown() {
    return resultShown;
  }

  public void setResultShown(boolean resultShown) {
    this.resultShown = resultShown;
  }
}
