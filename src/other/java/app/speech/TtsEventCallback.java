/*
 * Receives streamed synthesis output. Data chunks go to AlibabaPlayManager.audioPlayer and, when a
 * file is open, to AlibabaPlayManager.outputStream. A started event begins playback and opens a
 * new output file; a completion or failure event finishes the file and reports the outcome over
 * the method channel. The callbacks share cachedText, cachedVoice and outputStream in
 * AlibabaPlayManager, plus firstChunk here, so a task's started event must arrive before its data
 * for header stripping and file capture to apply.
 */
package app.speech;

import android.util.Log;

import b5.v_2;

import com.alibaba.idst.nui.INativeStreamInputTtsCallback;
import com.alibaba.nui.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TtsEventCallback implements INativeStreamInputTtsCallback {
    public final String outputDir;
    /**
     * True until the first non-empty chunk after construction or after a started event, so only
     * that chunk has its header stripped.
     */
    public boolean firstChunk;

    public TtsEventCallback(String str) {
        this.outputDir = str;
        this.firstChunk = true;
    }

    @Override
    public final void onStreamInputTtsDataCallback(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (this.firstChunk) {
            this.firstChunk = false;
            // The first chunk starts with a 44-byte WAV header that the player must not receive.
            if (bytes.length >= 44) {
                AlibabaPlayManager.audioPlayer.setAudioData(I5.f_2.C(44, bytes.length, bytes));
            } else {
                AlibabaPlayManager.audioPlayer.setAudioData(bytes);
            }
        } else {
            AlibabaPlayManager.audioPlayer.setAudioData(bytes);
        }
        try {
            OutputStream outputStream = AlibabaPlayManager.outputStream;
            if (outputStream != null) {
                // The file receives every chunk in full, header included, and Utils.fixWavHeader
                // is applied to it when the task ends. A write failure is only printed, and the
                // player still has the chunk.
                outputStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStreamInputTtsEventCallback(StreamInputTtsEvent streamInputTtsEvent, String taskId, String value, int code, String errorMessage, String detail, String payload) {
        if (streamInputTtsEvent == null) {
            return;
        }
        switch (streamInputTtsEvent) {
            case STREAM_INPUT_TTS_EVENT_SENTENCE_BEGIN:
            case STREAM_INPUT_TTS_EVENT_SENTENCE_SYNTHESIS:
            case STREAM_INPUT_TTS_EVENT_SENTENCE_END:
                break;
            case STREAM_INPUT_TTS_EVENT_SYNTHESIS_STARTED:
                AlibabaPlayManager manager = AlibabaPlayManager.instance;
                // A null task id is stored as an empty string; in that case no file is opened and
                // cachedVoice stays empty.
                if (taskId == null) {
                    taskId = "";
                }
                AlibabaPlayManager.cachedText = taskId;
                this.firstChunk = true;
                AlibabaPlayManager.audioPlayer.play();
                // Any stream left from an earlier task is closed first, with close errors passed
                // to v_2.C and ignored, so at most one stream is open at a time.
                OutputStream outputStream = AlibabaPlayManager.outputStream;
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable th) {
                        v_2.C(th);
                    }
                }
                AlibabaPlayManager.outputStream = null;
                AlibabaPlayManager.cachedVoice = "";
                if (AlibabaPlayManager.cachedText.length() > 0) {
                    try {
                        // An outputDir of /data/tts and a task id of abc give
                        // /data/tts/play_task_id_abc.wav. The file opens in append mode, so a
                        // repeated task id adds to the existing file.
                        AlibabaPlayManager.cachedVoice = this.outputDir + "/play_task_id_" + AlibabaPlayManager.cachedText + ".wav";
                        Log.d("AlibabaPlayManager", "[语音合成 - 音频存储路径] path: " + AlibabaPlayManager.cachedVoice);
                        AlibabaPlayManager.outputStream = new FileOutputStream(AlibabaPlayManager.cachedVoice, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            case STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE:
            case STREAM_INPUT_TTS_EVENT_TASK_FAILED:
                AlibabaPlayManager.audioPlayer.isFinishSend(true);
                OutputStream outputStream2 = AlibabaPlayManager.outputStream;
                if (outputStream2 != null) {
                    try {
                        outputStream2.close();
                    } catch (Throwable th2) {
                        v_2.C(th2);
                    }
                }
                AlibabaPlayManager.outputStream = null;
                // The header fix runs only after the stream has been closed, so every written byte
                // is in the file first.
                if (a6.k_2.B(AlibabaPlayManager.cachedVoice, ".wav", false)) {
                    Utils.fixWavHeader(AlibabaPlayManager.cachedVoice);
                }
                // Failure and completion share the teardown above, and only the reported map
                // differs: a failure sends an empty value with 5, and completion sends the file
                // path with 4.
                if (streamInputTtsEvent != StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE) {
                    Log.e("AlibabaPlayManager", "[语音合成 - TTS合成失败] " + Utils.getMsgWithErrorCode(code, errorMessage));
                    u5.h_2 channel = AlibabaPlayManager.methodChannel;
                    if (channel != null) {
                        try {
                            q2.e_2 event = new q2.e_2();
                            event.put("event", streamInputTtsEvent.name());
                            event.put("value", "");
                            AlibabaPlayManager.mainHandler.post(new StringResultTask(channel, event, 5));
                            return;
                        } catch (Throwable th3) {
                            v_2.C(th3);
                            return;
                        }
                    }
                    return;
                }
                Log.d("AlibabaPlayManager", "[语音合成 - TTS合成结束] path: " + AlibabaPlayManager.cachedVoice);
                u5.h_2 channel2 = AlibabaPlayManager.methodChannel;
                if (channel2 != null) {
                    try {
                        q2.e_2 event2 = new q2.e_2();
                        event2.put("event", streamInputTtsEvent.name());
                        event2.put("value", AlibabaPlayManager.cachedVoice);
                        AlibabaPlayManager.mainHandler.post(new StringResultTask(channel2, event2, 4));
                        return;
                    } catch (Throwable th4) {
                        v_2.C(th4);
                        return;
                    }
                }
                return;
            default:
                // Reached only by an event constant not named above.
                throw new F5.c_2();
        }
    }
}
