/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Records 16-bit mono PCM through AudioRecord into a WAV file, scores it locally from its loudness
 * (the share of voiced chunks) and plays WAV files back through AudioTrack. Engine types that need
 * the skegn.provision licence file fail their init: this stand-in passes no licence.
 */
public class SkEgnManager {
    private static final int VOICE_RMS = 500;
    private static SkEgnManager instance;
    private final Context context;
    public long engine;
    private OnRecorderListener recorderListener;
    private OnPlayerListener playerListener;
    private RecordSetting setting;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private Thread recordThread;
    private volatile boolean playing;
    private String lastRecordPath = "";

    private SkEgnManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) instance = new SkEgnManager(context);
        return instance;
    }

    public void initEngine(String appKey, String secretKey, String userId, EngineSetting settings) {
        OnInitEngineListener listener = settings.getOnInitEngineListener();
        if (listener != null) listener.onStartInitEngine();
        String error = null;
        if (!"cloud".equals(settings.getEngineType())) {
            String provision = settings.getProvisionPath();
            error = provision == null || !new File(provision).isFile()
                    ? "skegn.provision is missing" : "skegn.provision can't be verified by this stand-in";
        } else if (appKey == null || appKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            error = "appKey and secretKey are required";
        }
        if (error == null) engine = System.nanoTime() | 1;
        if (listener == null) return;
        if (error == null) listener.onInitEngineSuccess();
        else listener.onInitEngineFailed(error);
    }

    public void startRecord(RecordSetting setting, OnRecorderListener listener) {
        recorderListener = listener;
        if (engine == 0) {
            listener.onStartRecordFail("engine is not initialized");
            return;
        }
        if (recording) {
            listener.onStartRecordFail("already recording");
            return;
        }
        this.setting = setting;
        File file = recordFile(setting);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, setting.sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            listener.onStartRecordFail("recorder can't start");
            return;
        }
        recording = true;
        paused = false;
        cancelled = false;
        recorder.startRecording();
        listener.onStart();
        recordThread = new Thread(() -> record(recorder, file, setting, listener), "skegn-record");
        recordThread.start();
    }

    private File recordFile(RecordSetting setting) {
        String path = setting.recordFilePath;
        if (path != null && path.endsWith(".wav")) return new File(path);
        File dir = path == null || path.isEmpty() ? new File(AiUtil.externalFilesDir(context), "record") : new File(path);
        String name = setting.recordName == null || setting.recordName.isEmpty()
                ? String.valueOf(System.currentTimeMillis()) : setting.recordName;
        return new File(dir, name + ".wav");
    }

    private void record(AudioRecord recorder, File file, RecordSetting setting, OnRecorderListener listener) {
        byte[] buffer = new byte[setting.sampleRate / 10 * 2];
        long bytes = 0;
        int chunks = 0;
        int voiced = 0;
        long limitMs = setting.duration;
        try {
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[44]);
                while (recording) {
                    if (paused) {
                        sleep(20);
                        continue;
                    }
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        sleep(20);
                        continue;
                    }
                    out.write(buffer, 0, read);
                    bytes += read;
                    chunks++;
                    int intensity = (int) rms(buffer, read);
                    if (intensity >= VOICE_RMS) voiced++;
                    listener.onRecording(intensity >= VOICE_RMS ? 1 : 0, setting.needSoundIntensity ? intensity : 0);
                    long elapsed = bytes * 1000 / (setting.sampleRate * 2L);
                    if (limitMs > 0) {
                        listener.onTick(Math.max(limitMs - elapsed, 0), Math.min(100.0 * elapsed / limitMs, 100));
                        if (elapsed >= limitMs) recording = false;
                    }
                    sleep(read * 1000L / (setting.sampleRate * 2L));
                }
                out.seek(0);
                out.write(wavHeader(setting.sampleRate, (int) bytes));
            }
        } catch (IOException e) {
            listener.onStartRecordFail(e.getMessage());
        } finally {
            recorder.stop();
            recorder.release();
        }
        listener.onRecordEnd();
        if (cancelled) return;
        lastRecordPath = file.getAbsolutePath();
        listener.onScore(score(setting, bytes, chunks, voiced, lastRecordPath));
    }

    public void pauseRecord() {
        if (!recording || paused) return;
        paused = true;
        if (recorderListener != null) recorderListener.onPause();
    }

    public void restartRecord() {
        if (!recording || !paused) return;
        paused = false;
        if (recorderListener != null) recorderListener.onStart();
    }

    public void stopRecord() {
        endRecord(false);
    }

    public void cancel() {
        endRecord(true);
    }

    private void endRecord(boolean cancel) {
        Thread thread = recordThread;
        if (thread == null) return;
        cancelled = cancel;
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordThread = null;
    }

    public void existsAudioTrans(RecordSetting setting, OnRecorderListener listener) throws IOException {
        if (engine == 0) {
            listener.onStartRecordFail("engine is not initialized");
            return;
        }
        File file = new File(setting.recordFilePath);
        if (!file.isFile() || file.length() < 44) {
            listener.onStartRecordFail("audio file not found: " + setting.recordFilePath);
            return;
        }
        byte[] wav = Files.readAllBytes(file.toPath());
        int chunkSize = setting.sampleRate / 10 * 2;
        int chunks = 0;
        int voiced = 0;
        for (int at = 44; at < wav.length; at += chunkSize) {
            byte[] chunk = java.util.Arrays.copyOfRange(wav, at, Math.min(at + chunkSize, wav.length));
            chunks++;
            if (rms(chunk, chunk.length) >= VOICE_RMS) voiced++;
        }
        listener.onScore(score(setting, wav.length - 44, chunks, voiced, file.getAbsolutePath()));
    }

    /** Words of the request's refText that hold other than letters and apostrophes, as JSON. */
    public String inquireOov(RecordSetting setting) {
        if (engine == 0) return "";
        try {
            String refText = new JSONObject(setting.request).optString("refText");
            org.json.JSONArray oov = new org.json.JSONArray();
            for (String word : refText.split("\\s+")) {
                if (!word.isEmpty() && !word.matches("[A-Za-z']+")) oov.put(word);
            }
            return new JSONObject().put("oov", oov).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String getLastRecordPath() {
        return lastRecordPath;
    }

    public void setPlayerListener(OnPlayerListener listener) {
        playerListener = listener;
    }

    public void playback() {
        playWithPath(lastRecordPath);
    }

    public void playWithPath(String path) {
        OnPlayerListener listener = playerListener;
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() < 44) {
            if (listener != null) listener.onPlayStartFail("no audio at " + path);
            return;
        }
        stopPlay();
        playing = true;
        new Thread(() -> play(file, listener), "skegn-play").start();
    }

    private void play(File file, OnPlayerListener listener) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(24);
            int rate = Integer.reverseBytes(in.readInt());
            in.seek(44);
            long total = in.length() - 44;
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
            track.play();
            if (listener != null) listener.onPlayStart();
            byte[] buffer = new byte[rate / 10 * 2];
            long played = 0;
            for (int n; playing && (n = in.read(buffer)) > 0; ) {
                track.write(buffer, 0, n);
                played += n;
                if (listener != null) {
                    listener.onTick((total - played) * 1000 / (rate * 2L), 100.0 * played / total);
                }
                sleep(n * 1000L / (rate * 2L));
            }
            track.stop();
            track.release();
        } catch (IOException e) {
            if (listener != null) listener.onPlayStartFail(e.getMessage());
            return;
        }
        playing = false;
        if (listener != null) listener.onPlayEnd();
    }

    public void stopPlay() {
        playing = false;
    }

    public void clearActivityListener() {
        recorderListener = null;
        playerListener = null;
    }

    public void clearInitListener() {
        EngineSetting.getInstance(context).setOnInitEngineListener(null);
    }

    public void recycle() {
        cancel();
        stopPlay();
        engine = 0;
    }

    private static String score(RecordSetting setting, long bytes, int chunks, int voiced, String path) {
        try {
            JSONObject request = new JSONObject(setting.request);
            return new JSONObject()
                    .put("coreType", request.optString("coreType", setting.coreType))
                    .put("refText", request.optString("refText"))
                    .put("duration", bytes * 1000 / (setting.sampleRate * 2L))
                    .put("overall", chunks == 0 ? 0 : voiced * 100 / chunks)
                    .put("recordPath", path).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static double rms(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += sample * (double) sample;
        }
        return samples == 0 ? 0 : Math.sqrt(sum / samples);
    }

    private static byte[] wavHeader(int rate, int dataSize) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        return header.array();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(ms, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
