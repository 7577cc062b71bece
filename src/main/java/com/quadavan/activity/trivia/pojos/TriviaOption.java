/*
 * Models one trivia question page on top of a survey question: a title, a GradeRange, its list of
 * TriviaAnswer objects, and flags for display and progress. The flags are independent plain fields
 * with no logic tying them together, so callers must keep them consistent. BKTriviaActivityLayout
 * reads isActive together with the inherited isAnswered to color this page's pagination dot.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;
import java.util.ArrayList;

import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.trivia.GradeRange;

public class TriviaOption extends SurveyQuestion implements Serializable {
  private GradeRange gradeRange;
  /**
   * Null until setAnswers is called; TriviaQuestion.getMaxScore iterates it for every option, so
   * each option there needs a list.
   */
  private ArrayList<TriviaAnswer> answers;
  private boolean active;
  private boolean visible;
  private boolean locked;
  /**
   * The only flag that starts true; every other boolean here starts false.
   */
  private boolean enabled = true;
  private String title = "";
  /** The answers are image files (answerText names the file) rather than text. */
  private boolean imageAnswers;
  /** Answered and the right answer still to be shown before the page is left. */
  private boolean revealPending;
  private boolean revealed;

  public TriviaOption() {
    super();
  }

  public void setGradeRange(GradeRange gradeRange) {
    this.gradeRange = gradeRange;
  }

  public void setAnswers(ArrayList<TriviaAnswer> answers) {
    // Keeps the caller's list itself, so later changes to that list show through getAnswers.
    this.answers = answers;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public ArrayList<TriviaAnswer> getAnswers() {
    return answers;
  }


  public GradeRange getGradeRange() {
    return gradeRange;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isLocked() {
    return locked;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isImageAnswers() {
    return imageAnswers;
  }

  public void setImageAnswers(boolean imageAnswers) {
    this.imageAnswers = imageAnswers;
  }

  public boolean isRevealPending() {
    return revealPending;
  }

  public void setRevealPending(boolean revealPending) {
    this.revealPending = revealPending;
  }

  public boolean isRevealed() {
    return revealed;
  }

  public void setRevealed(boolean revealed) {
    this.revealed = revealed;
  }
}
