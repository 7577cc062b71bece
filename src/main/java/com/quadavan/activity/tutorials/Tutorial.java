/*
 * Holds one tutorial as plain data that ActivityParser fills by reflection. It has no setters for
 * these values, so each JSON key lands straight in the field of the same name: "id" fills id,
 * which getActivityId reads back. The pages and units lists start empty, so a tutorial without
 * those keys has zero pages rather than null lists. Only maxPosition changes after parsing, and
 * TutorialActions sends it with the tutorial's response.
 */
package com.quadavan.activity.tutorials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A swipe tutorial, read from the activity's tutorials.txt. The dispatcher adds "id", "campaignId"
 * and "actDirPath" (the unzipped activity folder that holds the media).
 */
public class Tutorial implements Serializable {
    private String id;
    private String campaignId;
    private String actDirPath;
    /**
     * Filled from a JSON array: each element becomes a TutorialPage through the parser's
     * nested-object path.
     */
    private ArrayList<TutorialPage> pages = new ArrayList<>();
    private ArrayList<TutorialUnit> units = new ArrayList<>();
    /** 0: the button bar always shows on the last page; otherwise showButtons decides. */
    private int lastPageButtonMode;
    /** 1 shows the button bar on the last page (when lastPageButtonMode is not 0). */
    private int showButtons;
    private boolean windowed;
    /** 2: a tap on a page ends the tutorial. */
    private int displayMode;
    /** A WebVTT file in the activity folder, shown over video pages; "" for none. */
    private String captionsFileName = "";
    /** 1 shows the playback controls on video pages. */
    private int videoConfig;
    /** The furthest page index the user has reached (kept while the tutorial is shown). */
    private int maxPosition;

    public String getActivityId() {
        return id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getMediaDirectory() {
        return actDirPath;
    }

    public List<TutorialPage> getPages() {
        return pages;
    }

    /**
     * Zero when the data had no pages key, since the list starts empty.
     */
    public int getPageCount() {
        return pages.size();
    }

    public List<TutorialUnit> getUnits() {
        return units;
    }

    public int getLastPageButtonMode() {
        return lastPageButtonMode;
    }

    public int getShowButtons() {
        return showButtons;
    }

    public boolean isWindowed() {
        return windowed;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getCaptionsFileName() {
        return captionsFileName;
    }

    public int getVideoConfig() {
        return videoConfig;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    /**
     * Whatever was last set here is what recordAction sends.
     */
    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
    }
}
