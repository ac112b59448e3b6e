/* Stand-in for the Alibaba NUI speech SDK (native engines talking to a cloud service, not served): only its called members, reaching no server. */
package com.alibaba.idst.nui;

public class Constants {
    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR;

        public static int toInt(LogLevel level) {
            return level.ordinal();
        }
    }

    public enum ModeType { MODE_DIALOG, MODE_STREAM_INPUT_TTS }

    public enum VadMode { TYPE_P2T, TYPE_VAD }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum NuiVprEvent { VPR_EVENT_NONE }

    public enum NuiEvent {
        EVENT_TRANSCRIBER_STARTED, EVENT_TRANSCRIBER_COMPLETE, EVENT_SENTENCE_START, EVENT_SENTENCE_END,
        EVENT_VAD_START, EVENT_VAD_END, EVENT_ASR_PARTIAL_RESULT, EVENT_ASR_RESULT, EVENT_ASR_ERROR,
        EVENT_MIC_ERROR
    }
}
