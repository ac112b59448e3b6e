/* Stand-in for the Alibaba NUI speech SDK (native engines talking to a cloud service, not served): only its called members, reaching no server. */
package com.alibaba.idst.nui;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Recognition pulls 16-bit mono PCM from the app through onNuiNeedAudioData, paced in real time,
 * and finds sentences by energy: a chunk louder than a fixed level starts one, and the dialog's
 * max_sentence_silence of quiet ends it. Results carry times and levels measured from that audio.
 * Streaming synthesis turns each piece of text into a tone per character (silence for spaces),
 * WAV-headed on the first chunk, so the audio's length follows the text.
 */
public class NativeNui {
    private static final int ERROR_PARAMS = 240005;
    private static final int ERROR_NOT_INIT = 240011;
    private static final int ERROR_STATE = 140011;
    private static final int ERROR_NO_AUDIO = 240052;
    private static final int VOICE_RMS = 500;
    private static final int CHUNK = 640;

    private INativeNuiCallback callback;
    private int sampleRate = 16000;
    private int sentenceSilenceMs = 800;
    private volatile boolean running;
    private volatile boolean cancelled;
    private Thread dialog;

    private INativeStreamInputTtsCallback ttsCallback;
    private String ttsTaskId;
    private String ttsSessionId;
    private int ttsSampleRate = 16000;
    private boolean ttsFirstChunk;

    public NativeNui() {
    }

    /**
     * The mode is ignored in this stub, whereas in the SDK it selects what the instance does, such
     * as MODE_STREAM_INPUT_TTS for streaming synthesis.
     */
    public NativeNui(Constants.ModeType mode) {
    }

    /**
     * Returns fixed text in this stub, whereas the SDK reports its own version.
     */
    public String GetVersion() {
        return "stand-in";
    }

    /**
     * This stub ignores level and saveLog, which the SDK uses to set up its logging.
     */
    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        if (!hasCredentials(params)) return ERROR_PARAMS;
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        if (callback == null) return ERROR_NOT_INIT;
        try {
            JSONObject config = new JSONObject(params).optJSONObject("nls_config");
            if (config != null) {
                sampleRate = config.optInt("sample_rate", sampleRate);
                sentenceSilenceMs = config.optInt("max_sentence_silence", sentenceSilenceMs);
            }
            return 0;
        } catch (JSONException e) {
            return ERROR_PARAMS;
        }
    }

    public synchronized int startDialog(Constants.VadMode mode, String dialogParams) {
        if (callback == null) return ERROR_NOT_INIT;
        if (running) return ERROR_STATE;
        running = true;
        cancelled = false;
        dialog = new Thread(this::recognize, "nui-dialog");
        dialog.start();
        return 0;
    }

    public int stopDialog() {
        return endDialog(false);
    }

    public int cancelDialog() {
        return endDialog(true);
    }

    public int release() {
        endDialog(true);
        if (callback != null) callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        callback = null;
        ttsCallback = null;
        return 0;
    }

    private int endDialog(boolean cancel) {
        Thread thread;
        synchronized (this) {
            if (!running) return ERROR_STATE;
            cancelled = cancel;
            running = false;
            thread = dialog;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    private void recognize() {
        INativeNuiCallback cb = callback;
        String taskId = UUID.randomUUID().toString().replace("-", "");
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        event(cb, Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, 0, taskId, "TranscriptionStarted", new JSONObject());
        byte[] buffer = new byte[CHUNK];
        long totalBytes = 0;
        int sentences = 0;
        long sentenceBegin = -1;
        long quietMs = 0;
        double peak = 0;
        long emptyMs = 0;
        while (running) {
            int read = cb.onNuiNeedAudioData(buffer, CHUNK);
            long chunkMs = Math.max(read, 0) * 1000L / (sampleRate * 2L);
            if (read <= 0) {
                emptyMs += 20;
                if (emptyMs >= 2000) {
                    event(cb, Constants.NuiEvent.EVENT_MIC_ERROR, ERROR_NO_AUDIO, taskId, "TaskFailed", new JSONObject());
                    break;
                }
                pause(20);
                continue;
            }
            emptyMs = 0;
            long now = totalBytes * 1000L / (sampleRate * 2L);
            totalBytes += read;
            double rms = rms(buffer, read);
            peak = Math.max(peak, rms);
            cb.onNuiAudioRMSChanged((float) rms);
            if (rms >= VOICE_RMS) {
                quietMs = 0;
                if (sentenceBegin < 0) {
                    sentenceBegin = now;
                    sentences++;
                    event(cb, Constants.NuiEvent.EVENT_VAD_START, 0, taskId, "VadStart", new JSONObject());
                    event(cb, Constants.NuiEvent.EVENT_SENTENCE_START, 0, taskId, "SentenceBegin", sentence(sentences, sentenceBegin, now, peak));
                }
            } else if (sentenceBegin >= 0 && (quietMs += chunkMs) >= sentenceSilenceMs) {
                event(cb, Constants.NuiEvent.EVENT_VAD_END, 0, taskId, "VadEnd", new JSONObject());
                event(cb, Constants.NuiEvent.EVENT_SENTENCE_END, 0, taskId, "SentenceEnd", sentence(sentences, sentenceBegin, now, peak));
                sentenceBegin = -1;
                peak = 0;
            }
            pause(chunkMs);
        }
        long duration = totalBytes * 1000L / (sampleRate * 2L);
        if (!cancelled) {
            if (sentenceBegin >= 0) {
                event(cb, Constants.NuiEvent.EVENT_SENTENCE_END, 0, taskId, "SentenceEnd", sentence(sentences, sentenceBegin, duration, peak));
            }
            JSONObject result = sentence(sentences, 0, duration, peak);
            put(result, "audio_bytes", totalBytes);
            event(cb, Constants.NuiEvent.EVENT_ASR_RESULT, 0, taskId, "RecognitionResult", result);
            event(cb, Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, taskId, "TranscriptionCompleted", result);
        }
        running = false;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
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

    private static JSONObject sentence(int index, long begin, long time, double peak) {
        JSONObject payload = new JSONObject();
        put(payload, "index", index);
        put(payload, "begin_time", begin);
        put(payload, "time", time);
        put(payload, "peak_rms", Math.round(peak));
        return payload;
    }

    private static void event(INativeNuiCallback cb, Constants.NuiEvent event, int code, String taskId,
                              String name, JSONObject payload) {
        JSONObject header = new JSONObject();
        put(header, "task_id", taskId);
        put(header, "name", name);
        put(header, "status", code == 0 ? 20000000 : code);
        JSONObject response = new JSONObject();
        put(response, "header", header);
        put(response, "payload", payload);
        cb.onNuiEventCallback(event, code, 0, null, new AsrResult(response.toString()));
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(Math.max(ms, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean hasCredentials(String params) {
        try {
            JSONObject json = new JSONObject(params);
            return !json.optString("app_key").isEmpty() && !json.optString("token").isEmpty()
                    && !json.optString("url").isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    public synchronized int startStreamInputTts(INativeStreamInputTtsCallback callback, String ticket, String params,
                                                String sessionId, int logLevel, boolean saveLog) {
        if (!hasCredentials(ticket)) return ERROR_PARAMS;
        if (ttsTaskId != null) return ERROR_STATE;
        try {
            ttsSampleRate = new JSONObject(params).optInt("sample_rate", 16000);
        } catch (JSONException e) {
            return ERROR_PARAMS;
        }
        ttsCallback = callback;
        ttsTaskId = UUID.randomUUID().toString().replace("-", "");
        ttsSessionId = sessionId;
        ttsFirstChunk = true;
        ttsEvent(INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_STARTED, "SynthesisStarted");
        return 0;
    }

    public synchronized int sendStreamInputTts(String text) {
        if (ttsTaskId == null) return ERROR_STATE;
        ttsEvent(INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SENTENCE_BEGIN, "SentenceBegin");
        int perChar = ttsSampleRate / 10;
        int[] chars = text.codePoints().toArray();
        byte[] pcm = new byte[chars.length * perChar * 2];
        for (int c = 0; c < chars.length; c++) {
            if (Character.isWhitespace(chars[c])) continue;
            double frequency = 200 + chars[c] % 600;
            for (int i = 0; i < perChar; i++) {
                short sample = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / ttsSampleRate));
                int at = (c * perChar + i) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        if (ttsFirstChunk) {
            ttsFirstChunk = false;
            byte[] withHeader = new byte[44 + pcm.length];
            System.arraycopy(wavHeader(ttsSampleRate), 0, withHeader, 0, 44);
            System.arraycopy(pcm, 0, withHeader, 44, pcm.length);
            pcm = withHeader;
        }
        ttsCallback.onStreamInputTtsDataCallback(pcm);
        ttsEvent(INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SENTENCE_END, "SentenceEnd");
        return 0;
    }

    public synchronized int stopStreamInputTts() {
        if (ttsTaskId == null) return ERROR_STATE;
        ttsEvent(INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE, "SynthesisCompleted");
        ttsTaskId = null;
        return 0;
    }

    private void ttsEvent(INativeStreamInputTtsCallback.StreamInputTtsEvent event, String name) {
        String response = "{\"header\":{\"name\":\"" + name + "\",\"task_id\":\"" + ttsTaskId + "\"}}";
        ttsCallback.onStreamInputTtsEventCallback(event, ttsTaskId, ttsSessionId, 0, "",
                String.valueOf(System.currentTimeMillis()), response);
    }

    /** A streaming WAV header: 16-bit mono at the given rate, sizes left 0 until the file is fixed. */
    private static byte[] wavHeader(int rate) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(0);
        return header.array();
    }
}
