/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato.listener;

public interface OnPlayerListener {
    void onPlayStart();

    void onPlayStartFail(String message);

    void onTick(long millisUntilFinished, double percentUntilFinished);

    void onPlayEnd();
}
