/*
 * Lets an answer row ask its page for the current option and report back to that page the answer
 * the row stands for.
 */
package com.quadavan.activity.trivia.views;

import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaOption;

/** The page that owns a question's answer rows. */
public interface OptionsController {
    TriviaOption getCurrentOption();

    /** A row reports its answer: the user's pick when it is selected, else the right answer as the row is built. */
    void onOptionChanged(TriviaAnswer answer);
}
