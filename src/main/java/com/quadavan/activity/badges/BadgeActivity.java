/*
 * Extends ActivityInfo with one read-only locale code, which has no setter in this class.
 */
package com.quadavan.activity.badges;

import com.quadavan.activity.inappmessage.pojos.ActivityInfo;

/** A badge as its screen reports it: an ActivityInfo that knows the locale it was shown in. */
public class BadgeActivity extends ActivityInfo {
    private String localeCode;

    public String getLocaleCode() {
        return localeCode;
    }
}
