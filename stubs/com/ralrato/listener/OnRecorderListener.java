/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato.listener;

public interface OnRecorderListener {
    void onStart();

    void onStartRecordFail(String message);

    void onRecording(int vad_status, int sound_intensity);

    void onTick(long millisUntilFinished, double percentUntilFinished);

    void onPause();

    void onRecordEnd();

    void onScore(String jsonResult);
}
