/*
 * Serializable holder of the page URL that BKCustomWebActivity loads; it has no setter here.
 */
package com.quadavan.activity.customactivity.pojo;

import java.io.Serializable;

/** A web component: the page it shows. */
public class CustomActivityData implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
