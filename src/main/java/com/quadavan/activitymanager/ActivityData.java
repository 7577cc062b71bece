/*
 * Serializable holder for one parsed activity, which ActivityDispatcher passes to the launched
 * screen inside a Bundle. The identifying strings, the numeric and enum types and the selection
 * flag sit beside one payload field per kind of activity. The code usually fills only the payload
 * that matches the type and leaves the others null. Every accessor is a plain get or set with no
 * checks, so callers must null-check the payload they read.
 */
package com.quadavan.activitymanager;

import java.io.Serializable;

import com.quadavan.activity.ads.pojos.AdData;
import com.quadavan.activity.badges.BadgeData;
import com.quadavan.activity.customactivity.pojo.CustomActivityData;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.minigames.pojo.MiniGame;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.utils.ColorUtils;

/**
 * Holds data of each activity. One of the parameter in this class will be available for each activity according to Activity type.
 */

public class ActivityData implements Serializable {
    /**
     * data keeps the activity content as a string exactly as it was set. The three ids, together
     * with jid, identify the activity, its campaign and its delivery.
     */
    private String campaignId, data, activityId, jid;
    /**
     * One nullable payload field exists per activity kind, and a caller reads the one that matches
     * type or activityType.
     */
    private ScreenTip screenTip;
    private SurveyData survey;
    private OpinionPoll opinionPoll;
    private RatingData ratings;
    private InAppMessage inAppMessage;
    private BadgeData badges;
    private Tutorial tutorial;
    private AdData ads;
    private CustomActivityData customActivity;
    /**
     * activityType is the raw integer code and type is the enum form. Each has its own setter, so
     * nothing in this class keeps the two in step.
     */
    private int activityType;
    private BKActivityTypes type;
    private TriviaQuestion trivia;
    private MiniGame miniGame;
    /**
     * Only the setter changes this flag, and a new instance starts unselected.
     */
    private boolean selected = false;

    public boolean isSelected() {

        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    public String getCampaignId() {

        return campaignId;
    }

    public void setCampaignId(String campaignId) {

        this.campaignId = campaignId;
    }

    public ScreenTip getScreenTip() {
        return screenTip;
    }

    public SurveyData getSurvey() {
        return survey;
    }

    public OpinionPoll getOpinionPoll() {
        return opinionPoll;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }


    public BKActivityTypes getType() {
        return type;
    }


    public InAppMessage getInAppMessage() {
        return inAppMessage;
    }

    public BadgeData getBadges() {
        return badges;
    }

    public AdData getAds() {
        return ads;
    }

    public RatingData getRatings() {
        return ratings;
    }

    public String getActivityId() {
        return activityId;
    }


    public String getJid() {
        return jid;
    }

    /** The key of this activity and campaign, as in AppSessionState.presentedActivities. */
    public String getActivityKey() {
        // Because the key is built the same way as in ActivityDispatcher, an instance can be
        // matched against the session's key sets.
        return ColorUtils.activityKey(activityId, campaignId);
    }

    public String getData() {
        return data;
    }

    public void setType(BKActivityTypes type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setScreenTip(ScreenTip screenTip) {
        this.screenTip = screenTip;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRatings(RatingData ratings) {
        this.ratings = ratings;
    }


    public void setSurvey(SurveyData survey) {
        this.survey = survey;
    }

    public void setOpinionPoll(OpinionPoll opinionPoll) {
        this.opinionPoll = opinionPoll;
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setInAppMessage(InAppMessage inAppMessage) {
        this.inAppMessage = inAppMessage;
    }

    public void setBadges(BadgeData badges) {
        this.badges = badges;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setAds(AdData ads) {
        this.ads = ads;
    }

    public CustomActivityData getCustomActivity() {
        return customActivity;
    }

    public void setCustomActivity(CustomActivityData customActivity) {
        this.customActivity = customActivity;
    }

    public void setTrivia(TriviaQuestion trivia) {
        this.trivia = trivia;
    }

    public TriviaQuestion getTrivia() {
        return trivia;
    }

    public void setMiniGame(MiniGame miniGame) {
        this.miniGame = miniGame;
    }

    public MiniGame getMiniGame() {
        return miniGame;
    }
}
