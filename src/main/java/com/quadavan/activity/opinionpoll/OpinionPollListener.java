/*
 * One-method callback that hands the clicked view to whatever handles poll option clicks.
 */
package com.quadavan.activity.opinionpoll;

import android.view.View;

/**
 * Told when an option of an opinion poll is clicked.
 */
public interface OpinionPollListener {
    void onOptionClick(View view);
}
