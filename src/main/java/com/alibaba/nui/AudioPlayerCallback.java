/*
 * What AudioPlayer reports: playback started, all sent audio played, and the level of each chunk.
 */
package com.alibaba.nui;

public interface AudioPlayerCallback {
    void playStart();

    void playOver();

    void playSoundLevel(int level);
}
