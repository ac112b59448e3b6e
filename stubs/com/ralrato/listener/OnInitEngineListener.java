/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed(String error);
}
