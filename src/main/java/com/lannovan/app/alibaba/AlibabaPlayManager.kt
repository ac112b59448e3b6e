/*
 * Bridges Flutter to a native streaming-input text-to-speech engine (NativeNui), plays the
 * synthesized PCM through an AudioPlayer and can also save it to a WAV file. Flutter method calls
 * arrive on a MethodChannel and run on IO-dispatched coroutines. A start call builds auth and
 * voice parameters, then opens a session whose callback feeds audio chunks to the player and the
 * open file. Progress events go back over an EventChannel, always posted to the main looper.
 * Session state is shared across calls: the engine instance, the output stream, the task id and
 * file path, a generation counter, and a pending fallback runnable. Stop and release paths
 * serialize on ttsLock.
 */
package com.lannovan.app.alibaba

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeStreamInputTtsCallback
import com.alibaba.idst.nui.NativeNui
import com.alibaba.nui.AudioPlayer
import com.alibaba.nui.AudioPlayerCallback
import com.alibaba.nui.NuiAuth
import com.alibaba.nui.Utils

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope means every launch below is cancelled with this scope; each handler
 * moves its work to Dispatchers.IO.
 */
object AlibabaPlayManager : CoroutineScope by MainScope() {
    private const val NAME_METHOD = "method/alibaba/play"
    private const val NAME_EVENT = "event/alibaba/play"
    /**
     * Set when Flutter starts listening and cleared on cancel, so every emit path null-checks it
     * and events are dropped while nobody listens.
     */
    internal var eventCallback: EventChannel.EventSink? = null
    /**
     * Replaced with a fresh instance by releaseEngineInternal, so callers must not hold on to a
     * reference across a release.
     */
    private var nuiInstance = NativeNui(Constants.ModeType.MODE_STREAM_INPUT_TTS)
    /**
     * Opened in append mode per task on SYNTHESIS_STARTED and closed on completion, failure or
     * hard stop; null means no file is being written.
     */
    internal var playAudioIO: OutputStream? = null
    internal var playTaskId: String = ""
    internal var playAudioFilePath: String = ""
    /**
     * Read from engine callback threads and bumped under ttsLock; a session captures it at start
     * and drops its callbacks once it no longer matches.
     */
    @Volatile
    internal var ttsGeneration = 0
    /**
     * Flutter's EventSink must be called on the platform thread, so every emit is posted through
     * this handler.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Guards hard stop and release; release nests a hard stop inside the same monitor, which works
     * because JVM monitors are reentrant.
     */
    private val ttsLock = Any()
    /**
     * Holds at most one pending runnable; scheduling a new one always cancels the previous one
     * first.
     */
    private var stopPlayFallback: Runnable? = null

    /**
     * The player reports the end of playback back through these callbacks, and that is what
     * normally completes a session for Flutter.
     */
    private val audioPlayer: AudioPlayer = AudioPlayer(object : AudioPlayerCallback {
        override fun playStart() {
            Log.d("AlibabaPlayManager", "[语音合成 - 开始播放]")
        }

        // The end of playback sends STOP_PLAY then PLAY_AUDIO_FINISH in one posted block, so
        // Flutter sees them in that order. It first cancels any failure fallback so STOP_PLAY is
        // not sent twice.
        override fun playOver() {
            Log.d("AlibabaPlayManager", "[语音合成 - 播放结束]")
            cancelStopPlayFallback()
            eventCallback?.also {
                runCatching {
                    val obj = JSONObject().apply {
                        put("event", "STOP_PLAY")
                    }
                    val objFinish = JSONObject().apply {
                        put("event", "PLAY_AUDIO_FINISH")
                    }
                    uiHandler.post {
                        it.success(obj.toJSONString())
                        it.success(objFinish.toJSONString())
                    }
                }
            }
        }

        override fun playSoundLevel(level: Int) {
            Log.d("AlibabaPlayManager", "[语音合成 - 播放等级] level: $level")
        }
    })

    /**
     * Runs the hard stop on IO with events, so the Flutter side is told playback ended even though
     * it did not ask for the stop.
     */
    fun stopForSystemInterruption(reason: String) {
        Log.w("AlibabaPlayManager", "[系统中断 - 停止播放] reason: $reason")
        launch(Dispatchers.IO) { hardStopInternal(true, reason) }
    }

    /**
     * Sends the same two-event sequence as the player's playOver, for stops that bypass the
     * player's own end-of-playback callback.
     */
    private fun emitStopAndFinishEvent() {
        cancelStopPlayFallback()
        eventCallback?.also {
            runCatching {
                val obj = JSONObject().apply {
                    put("event", "STOP_PLAY")
                }
                val objFinish = JSONObject().apply {
                    put("event", "PLAY_AUDIO_FINISH")
                }
                uiHandler.post {
                    it.success(obj.toJSONString())
                    it.success(objFinish.toJSONString())
                }
            }
        }
    }

    /**
     * Sends only STOP_PLAY, without PLAY_AUDIO_FINISH; it is used just by the failure fallback.
     */
    private fun emitStopPlayEvent() {
        cancelStopPlayFallback()
        eventCallback?.also {
            runCatching {
                val obj = JSONObject().apply {
                    put("event", "STOP_PLAY")
                }
                uiHandler.post { it.success(obj.toJSONString()) }
            }
        }
    }

    /**
     * After a failure the player may never report the end of playback. This timer makes sure
     * Flutter still gets STOP_PLAY after delayMs unless something cancels it first.
     */
    private fun scheduleStopPlayFallback(delayMs: Long = 2200L) {
        cancelStopPlayFallback()
        stopPlayFallback = Runnable {
            Log.w("AlibabaPlayManager", "[语音合成 - 播放结束兜底] emit STOP_PLAY")
            emitStopPlayEvent()
        }.also { uiHandler.postDelayed(it, delayMs) }
    }

    private fun cancelStopPlayFallback() {
        stopPlayFallback?.let { uiHandler.removeCallbacks(it) }
        stopPlayFallback = null
    }

    /**
     * Each step is wrapped separately so one failing teardown step does not skip the rest. The
     * shared state is always reset to empty. The generation is bumped first, so callbacks of the
     * stopped session fail the generation check and send nothing after the stop.
     */
    private fun hardStopInternal(emitEvent: Boolean, reason: String) {
        synchronized(ttsLock) {
            Log.w("AlibabaPlayManager", "[语音合成 - 硬停止] reason=$reason")
            ttsGeneration += 1
            cancelStopPlayFallback()
            runCatching { audioPlayer.stop() }
            runCatching { audioPlayer.clearAudioData() }
            runCatching { nuiInstance.stopStreamInputTts() }
            runCatching { playAudioIO?.close() }
            playAudioIO = null
            playTaskId = ""
            playAudioFilePath = ""
            if (emitEvent) {
                emitStopAndFinishEvent()
            }
        }
    }

    /**
     * The hard stop bumps the generation first, which makes every callback of the old session
     * return early. Only then are playback, the file and the engine torn down and a new NativeNui
     * built for the next start.
     */
    private fun releaseEngineInternal(reason: String) {
        synchronized(ttsLock) {
            Log.w("AlibabaPlayManager", "[语音合成 - 释放合成器] reason=$reason")
            // Passes false so a release does not send stop events to Flutter.
            hardStopInternal(false, "release_$reason")
            runCatching { nuiInstance.release() }
            nuiInstance = NativeNui(Constants.ModeType.MODE_STREAM_INPUT_TTS)
        }
    }

    /**
     * Every branch replies to result exactly once, with success or with an error carrying the
     * exception class and message; unknown methods get notImplemented.
     */
    fun bindMethod(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor, NAME_METHOD).setMethodCallHandler { call, result ->
            when (call.method ?: "") {
                "startStreamInputTts" -> launch(Dispatchers.IO) {
                    // Buffered audio from an earlier session is cleared before starting, so it is
                    // not played ahead of the new session.
                    runCatching {
                        audioPlayer.clearAudioData()
                        val version = startStreamInputTts(call)
                        result.success("success. version=$version")
                        // With a non-blank text argument this becomes a one-shot synthesis: the
                        // text is sent and input is closed right away. The reply has already been
                        // sent, so failures here are only printed.
                        call.argument<String>("text").orEmpty().takeIf { it.isNotBlank() }?.let { text ->
                            Log.d("AlibabaPlayManager", "[语音合成 - 合成文本] text: $text")
                            runCatching {
                                nuiInstance.sendStreamInputTts(text)
                            }.onFailure {
                                it.printStackTrace()
                            }
                            runCatching {
                                nuiInstance.stopStreamInputTts()
                            }.onFailure {
                                it.printStackTrace()
                            }
                        }

                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 开始合成] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                "sendStreamInputTts" -> launch(Dispatchers.IO) {
                    runCatching {
                        result.success("success. code=${sendStreamInputTts(call)}")
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 发送合成文本] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                "stopStreamInputTts" -> launch(Dispatchers.IO) {
                    runCatching {
                        // Replies with the engine's return code instead of throwing, so a nonzero
                        // code still arrives as success.
                        result.success("success. code=${nuiInstance.stopStreamInputTts()}")
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 停止合成] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                "release" -> launch(Dispatchers.IO) {
                    runCatching {
                        // Unlike the stop methods, release sends no STOP_PLAY or PLAY_AUDIO_FINISH
                        // events.
                        releaseEngineInternal("flutter_release")
                        result.success("success.")
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 释放合成器] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                "hardStopTts" -> launch(Dispatchers.IO) {
                    runCatching {
                        // hardStopTts and stopPlayTts differ only in the reason string logged.
                        hardStopInternal(true, "flutter_hard_stop_tts")
                        result.success("success.")
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 硬停止] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                "stopPlayTts" -> launch(Dispatchers.IO) {
                    runCatching {
                        hardStopInternal(true, "flutter_stop_play_tts")
                        result.success("success.")
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        Log.e("AlibabaPlayManager", "[手动触发 - 停止播放] error: $throwable")
                        result.error(throwable.javaClass.name, throwable.message, null)
                    }
                }

                else -> {
                    // Also reached when call.method is null, since null is mapped to an empty
                    // string.
                    result.notImplemented()
                }
            }
        }
    }

    fun bindEvent(flutterEngine: FlutterEngine) {
        EventChannel(flutterEngine.dartExecutor, NAME_EVENT).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                eventCallback = eventSink
            }

            override fun onCancel(arguments: Any?) {
                eventCallback = null
            }
        })
    }

    /**
     * Validates arguments, starts a session and returns the engine version, or an empty string if
     * the version cannot be read. A nonzero start code is thrown as an Exception, which the caller
     * turns into a Flutter error.
     */
    private fun startStreamInputTts(call: MethodCall): String {
        // Captured once per session so the callbacks below can tell whether a release happened
        // after this session started.
        val generation = ttsGeneration
        val appKey: String? = call.argument<String?>("appKey")
        val token: String? = call.argument<String?>("token")
        val url: String? = call.argument<String?>("url")
        val voiceName: String? = call.argument<String>("voiceName")
        // A null or blank voiceName falls back to this fixed default.
        val voiceNameFinal = if (voiceName.isNullOrBlank()) "zhixiaoxia" else voiceName
        val cacheDirPath: String = call.argument<String?>("cacheDirPath").orEmpty()
        val speechRate: Double = call.argument<Double?>("speechRate") ?: 1.0

        // Caching is enabled only when a non-blank cacheDirPath is given.
        val enableCache = cacheDirPath.isNotBlank()
        val strInitParams = genInitParams(appKey, token, url)
        val strParams = genParams(voiceNameFinal, speechRate)
        Log.d("AlibabaPlayManager", "[手动触发 - 初始化] initParams: url=$url")
        Log.d("AlibabaPlayManager", "[手动触发 - 初始化] params: $strParams")
        val ret = nuiInstance.startStreamInputTts(object : INativeStreamInputTtsCallback {
            private var isFirstWriteData = true

            override fun onStreamInputTtsEventCallback(
                streamInputTtsEvent: INativeStreamInputTtsCallback.StreamInputTtsEvent?,
                taskId: String?,
                sessionId: String?,
                code: Int,
                errorMsg: String?,
                timestamp: String?,
                allResponse: String?
            ) {
                // Ignore callbacks from a superseded session
                if (generation != ttsGeneration) {
                    return
                }
                when (streamInputTtsEvent) {
                    INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_STARTED -> {
                        // A file is opened only with a task id and a cache dir. A new task also
                        // resets header stripping for its first chunk, clears the previous task's
                        // path and closes any stream left from a previous task.
                        playTaskId = taskId.orEmpty()
                        isFirstWriteData = true
                        audioPlayer.play()
                        playAudioIO?.also {
                            runCatching {
                                it.close()
                            }
                        }
                        playAudioIO = null
                        playAudioFilePath = ""
                        if (playTaskId.isNotEmpty() && enableCache) {
                            try {
                                // For example, taskId "abc" and cacheDirPath "/c" give the path
                                // "/c/play_task_id_abc.wav". The file is opened for append, and an
                                // IOException leaves playAudioIO null and the path empty, so only
                                // playback continues.
                                playAudioFilePath = cacheDirPath + "/play_task_id_" + playTaskId + ".wav"
                                Log.d("AlibabaPlayManager", "[语音合成 - 音频存储路径] path: $playAudioFilePath")
                                playAudioIO = FileOutputStream(playAudioFilePath, true)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                playAudioFilePath = ""
                            }
                        }
                    }

                    INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE,
                        INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_TASK_FAILED -> {
                        // Completion and failure both tell the player no more data is coming and
                        // finalize the file; the WAV header is rewritten only after the stream is
                        // closed.
                        audioPlayer.isFinishSend(true)
                        playAudioIO?.also {
                            runCatching {
                                it.close()
                            }
                        }
                        playAudioIO = null
                        if (playAudioFilePath.endsWith(".wav")) {
                            Utils.fixWavHeader(playAudioFilePath)
                        }
                        // On success Flutter gets the event name with the file path. playOver
                        // later adds STOP_PLAY and PLAY_AUDIO_FINISH.
                        if (streamInputTtsEvent == INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SYNTHESIS_COMPLETE) {
                            Log.d("AlibabaPlayManager", "[语音合成 - TTS合成结束] path: $playAudioFilePath")
                            cancelStopPlayFallback()
                            eventCallback?.also {
                                runCatching {
                                    val obj = JSONObject().apply {
                                        put("event", streamInputTtsEvent.name)
                                        put("value", playAudioFilePath)
                                    }
                                    uiHandler.post { it.success(obj.toJSONString()) }
                                }
                            }
                        } else {
                            Log.e("AlibabaPlayManager", "[语音合成 - TTS合成失败] ${Utils.getMsgWithErrorCode(code, errorMsg)}")
                            // On failure Flutter gets the event with an empty value, and STOP_PLAY
                            // follows 200 ms later unless playback ending cancels the timer first.
                            scheduleStopPlayFallback(200L)
                            eventCallback?.also {
                                runCatching {
                                    val obj = JSONObject().apply {
                                        put("event", streamInputTtsEvent.name)
                                        put("value", "")
                                    }
                                    uiHandler.post { it.success(obj.toJSONString()) }
                                }
                            }
                        }
                    }

                    // Sentence-level events and a null event are accepted without action.
                    INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SENTENCE_BEGIN, INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SENTENCE_SYNTHESIS, INativeStreamInputTtsCallback.StreamInputTtsEvent.STREAM_INPUT_TTS_EVENT_SENTENCE_END, null -> {}
                }
            }

            override fun onStreamInputTtsDataCallback(audioData: ByteArray?) {
                if (generation != ttsGeneration) {
                    return
                }
                audioData?.also {
                    if (it.isNotEmpty()) {
                        // Header stripping applies only to the first non-empty chunk of each task;
                        // later chunks go to the player unchanged.
                        if (isFirstWriteData) {
                            isFirstWriteData = false
                            // The first chunk starts with a 44-byte WAV header that the player must not get
                            if (it.size >= 44) {
                                audioPlayer.setAudioData(it.copyOfRange(44, it.size))
                            } else {
                                audioPlayer.setAudioData(it)
                            }
                        } else {
                            audioPlayer.setAudioData(it)
                        }
                        // The file always gets the chunk as received, header included, while the
                        // player gets it without the header.
                        try {
                            playAudioIO?.let { playAudioIO ->
                                playAudioIO.write(it)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }, strInitParams, strParams, "", Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_VERBOSE), enableCache)
        return if (ret == 0) {
            runCatching { nuiInstance.GetVersion() }
                .getOrNull() ?: ""
        } else {
            throw Exception(Utils.getMsgWithErrorCode(ret, "start"))
        }
    }

    /**
     * Blank or missing text skips the send and returns 0; only isEnd decides whether input is
     * closed. This lets Flutter end a stream with an empty final call.
     */
    private fun sendStreamInputTts(call: MethodCall): Int {
        val text: String? = call.argument<String?>("text")
        // Only a Boolean true counts; a missing or null isEnd means false.
        val isEnd: Boolean = call.argument<Boolean>("isEnd") == true
        Log.d("AlibabaPlayManager", "[语音合成 - 合成文本] text: $text, isEnd: $isEnd")
        val code = if (!text.isNullOrBlank()) {
            nuiInstance.sendStreamInputTts(text)
        } else {
            0
        }
        if (isEnd) {
            nuiInstance.stopStreamInputTts()
        }
        return code
    }

    /**
     * Builds the fixed synthesis settings: 16000 Hz WAV at volume 100 with subtitles on and pitch
     * 0, with only the voice and speech rate coming from the caller.
     */
    private fun genParams(voiceName: String, speechRate: Double): String {
        val nls_config = JSONObject()
        val hasConfig = true
        val enableSubtitle = true
        val volume = 100
        val sampleRate = 16000
        // Maps a 1.0-based multiplier to an offset clamped to ±500. For example, 1.5 gives 250,
        // 2.0 gives 500, 3.0 gives 1000 clamped to 500, and 0.0 gives -500.
        val finalSpeechRate = ((speechRate - 1) * 500).toInt().coerceAtLeast(-500).coerceAtMost(500)
        val pitchRate = 0
        val format = "wav"
        if (hasConfig) {
            nls_config.apply {
                put("enable_subtitle", enableSubtitle)
                put("voice", voiceName)
                put("format", format)
                put("sample_rate", sampleRate)
                put("volume", volume)
                put("speech_rate", finalSpeechRate)
                put("pitch_rate", pitchRate)
            }
        }
        return nls_config.toJSONString()
    }

    /**
     * Any blank credential throws before auth state is touched. Otherwise NuiAuth receives the key
     * and token, and the ticket it returns is extended with the service url and serialized as the
     * init parameters.
     */
    private fun genInitParams(appKey: String?, token: String?, url: String?): String {
        if (appKey.isNullOrBlank()) {
            throw Exception("缺少 appKey 参数！")
        }
        if (token.isNullOrBlank()) {
            throw Exception("缺少 token 参数！")
        }
        if (url.isNullOrBlank()) {
            throw Exception("缺少 url 参数！")
        }
        NuiAuth.setAppKey(appKey)
        NuiAuth.setToken(token)
        val ticket = NuiAuth.getTicket(NuiAuth.GetTicketMethod.GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES)
        ticket["url"] = url
        return ticket.toJSONString()
    }
}
