/* Stand-in for the Alibaba NUI speech SDK (native engines talking to a cloud service, not served): only its called members, reaching no server. */
package com.alibaba.idst.nui;

public interface INativeStreamInputTtsCallback {
    enum StreamInputTtsEvent {
        STREAM_INPUT_TTS_EVENT_SYNTHESIS_STARTED, STREAM_INPUT_TTS_EVENT_SENTENCE_BEGIN,
        STREAM_INPUT_TTS_EVENT_SENTENCE_SYNTHESIS, STREAM_INPUT_TTS_EVENT_SENTENCE_END,
        STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE, STREAM_INPUT_TTS_EVENT_TASK_FAILED
    }

    void onStreamInputTtsEventCallback(StreamInputTtsEvent event, String taskId, String sessionId, int code,
                                       String errorMsg, String timestamp, String allResponse);

    void onStreamInputTtsDataCallback(byte[] audioData);
}
