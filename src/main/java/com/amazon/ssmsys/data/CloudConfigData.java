/*
 * Holds the experiment settings as plain fields. Gson builds the object through the no-argument
 * constructor, so the field initializers run first, and a key missing from the JSON keeps its
 * default. With an empty object the experiment is off, stops on media play, uses the IDLE trigger,
 * has empty URL and homework id, and has 0 for percent and run count. The second constructor sets
 * every field directly and bypasses those defaults.
 */
package com.amazon.ssmsys.data;

import com.google.gson.annotations.SerializedName;

/**
 * The experiment part of the cloud config: whether the background latency experiment runs, when,
 * how often, where it asks for its session (Astrite) and for which share of devices. Read with
 * Gson from the synced JSON, under the same names as the debug intent's extras.
 */
public class CloudConfigData {
    @SerializedName("aquila_enabled")
    private boolean experimentEnabled = false;

    @SerializedName("media_playback_stop")
    private boolean stopOnMediaPlay = true;

    @SerializedName("run_interval")
    private RunInterval runInterval = new RunInterval();

    @SerializedName("trigger_criteria")
    private TriggerCriteria triggerCriteria = TriggerCriteria.IDLE;

    @SerializedName("astrite_url")
    private String astriteUrl = "";

    @SerializedName("homework_id")
    private String homeworkId = "";

    /**
     * 0 by default, so a config without this key releases to no share of devices.
     */
    @SerializedName("released_percent")
    private int releasedPercent = 0;

    @SerializedName("max_run_count")
    private int maxRunCount = 0;

    public CloudConfigData() {
    }

    /**
     * Stores each argument as given, with no checks; a null runInterval or triggerCriteria passed
     * here replaces the non-null defaults.
     */
    public CloudConfigData(boolean experimentEnabled, boolean stopOnMediaPlay, RunInterval runInterval,
            TriggerCriteria triggerCriteria, String astriteUrl, String homeworkId, int releasedPercent,
            int maxRunCount) {
        this.experimentEnabled = experimentEnabled;
        this.stopOnMediaPlay = stopOnMediaPlay;
        this.runInterval = runInterval;
        this.triggerCriteria = triggerCriteria;
        this.astriteUrl = astriteUrl;
        this.homeworkId = homeworkId;
        this.releasedPercent = releasedPercent;
        this.maxRunCount = maxRunCount;
    }

    public boolean isExperimentEnabled() {
        return experimentEnabled;
    }

    public boolean getStopOnMediaPlay() {
        return stopOnMediaPlay;
    }

    public RunInterval getRunInterval() {
        return runInterval;
    }

    public TriggerCriteria getTriggerCriteria() {
        return triggerCriteria;
    }

    public String getAstriteUrl() {
        return astriteUrl;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getReleasedPercent() {
        return releasedPercent;
    }

    public int getMaxRunCount() {
        return maxRunCount;
    }

    /**
     * runInterval and triggerCriteria are joined as their toString, or as "null" when unset.
     */
    @Override
    public String toString() {
        return "CloudConfigData{experimentEnabled=" + experimentEnabled
                + ", stopOnMediaPlay=" + stopOnMediaPlay
                + ", runInterval=" + runInterval
                + ", triggerCriteria=" + triggerCriteria
                + ", astriteUrl=" + astriteUrl
                + ", homeworkId=" + homeworkId
                + ", releasedPercent=" + releasedPercent
                + ", maxRunCount=" + maxRunCount + "}";
    }
}
