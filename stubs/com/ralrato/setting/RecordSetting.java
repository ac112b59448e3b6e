/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato.setting;

import java.util.ArrayList;

/** One recording or scoring request; the stand-in reads the core type, paths, rate, duration and request. */
public class RecordSetting {
    public String coreType = "";
    public String recordFilePath = "";
    public String recordName = "";
    public int sampleRate = 16000;
    public int duration;
    public int durationInterval = 100;
    public boolean needSoundIntensity;
    public String request = "{}";

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationInterval(int durationInterval) {
        this.durationInterval = durationInterval;
    }

    public void setNeedSoundIntensity(boolean needSoundIntensity) {
        this.needSoundIntensity = needSoundIntensity;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    // Settings for the cloud connection and audio encoding: kept, not used by this stand-in.
    public void setCoreProvideType(String value) {
    }

    public void setSeek(int value) {
    }

    public void setRef_length(int value) {
    }

    public void setAutoRetry(boolean value) {
    }

    public void setForceRecord(boolean value) {
    }

    public void setErrIds(ArrayList<String> value) {
    }

    public void setAudioType(String value) {
    }

    public void setCompress(String value) {
    }

    public void setMax_ogg_delay(int value) {
    }

    public void setServerTimeout(int value) {
    }

    public void setChunkSize(int value) {
    }

    public void setCustomized_sig_url(String value) {
    }

    public void setCustomized_sig(String value) {
    }
}
