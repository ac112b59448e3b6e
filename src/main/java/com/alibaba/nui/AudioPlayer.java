/*
 * Plays 16 kHz mono 16-bit PCM through a streaming AudioTrack. Chunks queue through setAudioData
 * and a playing thread writes them; once isFinishSend(true) has said no more will come and the
 * queue is empty, it reports playOver. stop ends playback without playOver.
 */
package com.alibaba.nui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The fields are shared between the caller's thread and the playing thread. play, stop and the
 * end-of-playback step in drain all lock this object, so a play or stop never runs in the middle
 * of that step.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 16000;

    private final AudioPlayerCallback callback;
    /**
     * The queue is unbounded, and stop does not empty it. Chunks left over after a stop are played
     * on the next play() unless clearAudioData runs first.
     */
    private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();
    private volatile boolean finishSend;
    private volatile boolean playing;
    private Thread playThread;
    private AudioTrack audioTrack;

    public AudioPlayer(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    public synchronized void play() {
        if (playing) return;
        if (audioTrack == null) {
            int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 3200 bytes, which is 1600 samples or 100 ms of 16 kHz mono
            // 16-bit audio.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 3200), AudioTrack.MODE_STREAM);
        }
        // Clearing the flag here keeps a finish signal from the last round from ending this round
        // at its first empty poll.
        finishSend = false;
        playing = true;
        audioTrack.play();
        callback.playStart();
        playThread = new Thread(this::drain, "audio-player");
        playThread.start();
    }

    public synchronized void stop() {
        // Clearing playing ends drain's loop at its next check, and the interrupt wakes it if it
        // is waiting in poll.
        playing = false;
        if (playThread != null) playThread.interrupt();
        playThread = null;
        if (audioTrack != null) {
            // Pausing and then flushing discards audio already written to the track. Queued chunks
            // stay in the queue.
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    public void setAudioData(byte[] data) {
        // offer on an unbounded LinkedBlockingQueue always succeeds, but a null chunk throws
        // NullPointerException.
        audioQueue.offer(data);
    }

    public void clearAudioData() {
        audioQueue.clear();
    }

    public void isFinishSend(boolean finishSend) {
        // This takes effect only when a poll comes back empty, so chunks that are already queued
        // still play before playOver.
        this.finishSend = finishSend;
    }

    private void drain() {
        AudioTrack track = audioTrack;
        while (playing) {
            byte[] chunk;
            try {
                // The 20 ms timeout makes the loop recheck playing and finishSend at least that
                // often while no data comes.
                chunk = audioQueue.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (chunk != null) {
                // In stream mode this write blocks until the track has accepted the chunk, which
                // paces the loop to playback speed.
                track.write(chunk, 0, chunk.length);
                callback.playSoundLevel(level(chunk));
            } else if (finishSend) {
                synchronized (this) {
                    // The check is repeated under the lock because a stop(), or a chunk queued
                    // after the empty poll, must keep playback from being declared over. continue
                    // goes back to the while test.
                    if (!playing || !audioQueue.isEmpty()) continue;
                    playing = false;
                    playThread = null;
                    track.stop();
                }
                // playOver runs outside the lock with playing already false, so a callback that
                // calls play() starts a fresh thread.
                callback.playOver();
            }
        }
    }

    /** Peak amplitude of a chunk on a 0..100 scale. */
    private static int level(byte[] pcm) {
        int peak = 0;
        // Samples are little-endian: the low byte is masked and the high byte keeps its sign. For
        // example 0xE8,0x03 gives 1000, and a trailing odd byte is skipped.
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        // The division is integer division: a peak of 1000 gives 3, the extreme sample -32768
        // gives 100, and an empty chunk gives 0.
        return peak * 100 / 32768;
    }
}
