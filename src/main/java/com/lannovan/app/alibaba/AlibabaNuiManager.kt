/*
 * Bridges a Flutter app to the NativeNui speech recognizer. A method channel runs initialize,
 * start, stop and release on IO coroutines, and an event channel streams the recognizer and
 * audio-state callbacks back to Dart as JSON strings. initialize must succeed before start or stop
 * will work. start creates the AudioRecord, sets the recognition params and opens a dialog; the
 * SDK then pulls microphone audio through onNuiNeedAudioData and drives the recorder through
 * onNuiAudioStateChanged. Audio read before a file path or task id exists is queued in memory and
 * flushed into a .pcm file once one does, and flags guarded by stateLock keep start and stop calls
 * from overlapping.
 */
package com.lannovan.app.alibaba

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.alibaba.nui.NuiAuth
import com.alibaba.nui.Utils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Lint's missing-permission check is suppressed for the whole object; start checks RECORD_AUDIO at
 * runtime before it constructs the AudioRecord.
 */
@SuppressLint("MissingPermission")
object AlibabaNuiManager: CoroutineScope by MainScope(), INativeNuiCallback {
    /**
     * Flutter matches channels by name, so the Dart side must use exactly these two strings.
     */
    private const val NAME_EVENT = "event/alibaba/nui"
    private const val NAME_METHOD = "method/alibaba/nui"

    /**
     * Used both for the AudioRecord and for nls_config.sample_rate, so the captured audio and the
     * declared rate always agree.
     */
    const val SAMPLE_RATE = 16000

    /**
     * The AudioRecord buffer is four times this, 2560 bytes; at 16000 samples/s mono 16-bit (32000
     * bytes/s) that is 80 ms of audio.
     */
    private const val BUFFER_SIZE = 640
    /**
     * Fallback and bounds applied by clampSentenceSilence to the caller's maxSentenceSilence
     * argument.
     */
    private const val DEFAULT_SENTENCE_SILENCE_MS = 800
    private const val MIN_SENTENCE_SILENCE_MS = 200
    private const val MAX_SENTENCE_SILENCE_MS = 2000

    // 共享内容
    private var eventCallback: EventChannel.EventSink? = null

    // 智能语音识别
    private var nuiInstance: NativeNui? = null
    /**
     * Set true only after nui.initialize returns 0. It is read together with nuiInstance to tell
     * an initialization in progress from a finished one.
     */
    private var isInitSuccess: Boolean = false  // 初始化是否成功
    private var isDialogRunning: Boolean = false // 是否正在识别中
    /**
     * isStarting and isStopping are check-and-set under stateLock so that a start and a stop
     * cannot run at the same time.
     */
    private var isStarting: Boolean = false
    private var isStopping: Boolean = false
    /**
     * Every event is posted through this main-looper handler, because a Flutter EventSink must be
     * called on the platform thread while SDK callbacks arrive on other threads.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Guards isDialogRunning, isStarting and isStopping; nuiInstance and isInitSuccess are changed
     * outside it.
     */
    private val stateLock = Any()

    // 录音(后置)
    private var recorderInstance: AudioRecord? = null
    /**
     * Opened lazily in onNuiNeedAudioData and closed and cleared on STATE_PAUSE and STATE_CLOSE.
     */
    private var recordingAudioIO: OutputStream? = null // 录音文件数据流
    /**
     * Taken from initialize; used to build the default recording path when start was given no
     * recordFilePath.
     */
    private var cacheDirPath: String = ""
    /**
     * Reset on every start. Blank means the path is derived later from cacheDirPath and
     * recordingTaskId.
     */
    private var recordingAudioFilePath: String = ""
    /**
     * Holds copies of audio chunks read before an output file can be opened, in capture order.
     */
    private val tmpAudioQueue: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue()
    /**
     * Filled from EVENT_TRANSCRIBER_STARTED and cleared on pause or close; while it and the path
     * are both empty, audio goes to tmpAudioQueue.
     */
    private var recordingTaskId: String = ""

    /**
     * 绑定flutter方法
     */
    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        // Each call is launched on Dispatchers.IO, so the blocking SDK calls stay off the main
        // thread.
        val channel = MethodChannel(flutterEngine.dartExecutor, NAME_METHOD)
        channel.setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
            when(methodCall.method ?: "") {
                "initialize" -> launch(Dispatchers.IO) {
                    // Any exception becomes result.error, with the exception class name as the
                    // error code and its message as the error message.
                    runCatching {
                        val version = initialize(methodCall)
                        result.success("success. version=$version")
                    }.onFailure { error ->
                        error.printStackTrace()
                        Log.e("AlibabaNuiManager", "[手动触发 - 初始化] error: $error")
                        result.error(error.javaClass.name, error.message, null)
                    }
                }
                "start" -> launch(Dispatchers.IO) {
                    runCatching {
                        start(context, methodCall)
                        result.success("success.")
                    }.onFailure { error ->
                        error.printStackTrace()
                        Log.e("AlibabaNuiManager", "[手动触发 - 开始识别] error: $error")
                        result.error(error.javaClass.name, error.message, null)
                    }
                }
                "stop" -> launch(Dispatchers.IO) {
                    runCatching {
                        stop()
                        result.success("success")
                    }.onFailure { error ->
                        error.printStackTrace()
                        Log.e("AlibabaNuiManager", "[手动触发 - 停止识别] error: $error")
                        result.error(error.javaClass.name, error.message, null)
                    }
                }
                "release" -> launch(Dispatchers.IO) {
                    runCatching {
                        release()
                        result.success("success")
                    }.onFailure { error ->
                        error.printStackTrace()
                        Log.e("AlibabaNuiManager", "[手动触发 - 释放识别] error: $error")
                        result.error(error.javaClass.name, error.message, null)
                    }
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * 绑定flutter事件
     */
    fun bindEvent(flutterEngine: FlutterEngine) {
        // Only one listener is tracked. Events produced while no listener is attached are dropped,
        // because every send goes through eventCallback?.
        val channel = EventChannel(flutterEngine.dartExecutor, NAME_EVENT)
        channel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                eventCallback = events
            }

            override fun onCancel(arguments: Any?) {
                eventCallback = null
            }
        })
    }

    /**
     * 初始化
     */
    @Throws(Exception::class)
    @Synchronized
    internal fun initialize(methodCall: MethodCall): String {
        // Calls are serialized, so these checks and the store below are never split between two
        // calls, and a second call meets the finished state of the first.
        if (nuiInstance != null && !isInitSuccess)
            throw Exception("正在初始化，无需再次初始化！");
        if (nuiInstance != null) throw Exception("已初始化，无需再次初始化！");
        isInitSuccess = false

        // appKey, token and url are required; genInitParams throws if any of them is blank.
        // deviceId and cacheDirPath default to empty strings.
        val appKey: String? = methodCall.argument("appKey")
        val token: String? = methodCall.argument("token")
        val url: String? = methodCall.argument("url")
        val deviceId: String = methodCall.argument("deviceId") ?: ""
        val cacheDirPath: String = methodCall.argument<String>("cacheDirPath") ?: ""
        // initialize目前只需要调用一次
        val initParams = this.genInitParams(appKey, token, url, deviceId, cacheDirPath)
        val nui = NativeNui()
        // The instance is stored before the native initialize runs; a failure below clears it.
        this.nuiInstance = nui
        this.cacheDirPath = cacheDirPath
        // 仅在提供缓存目录时保存调试日志
        val debugPath = cacheDirPath.isNotBlank()
        Log.d("AlibabaNuiManager", "[手动触发 - 初始化]")
        // debugPath is true only when a non-blank cacheDirPath was given, which turns on the SDK's
        // debug-log saving.
        val ret = nui.initialize(
            this,
            initParams,
            Constants.LogLevel.LOG_LEVEL_VERBOSE,
            debugPath
        )

        // A return of 0 means success. If GetVersion throws or returns null, the caller gets
        // "success. version=".
        if (ret == 0) {
            isInitSuccess = true
            return runCatching { nui.GetVersion() }.getOrNull() ?: "";
        }

        // On a nonzero return, the half-built instance is released and cleared so that initialize
        // can be called again.
        isInitSuccess = false
        runCatching { nuiInstance?.release() }
        nuiInstance = null
        throw Exception(Utils.getMsgWithErrorCode(ret, "init"));
    }


    /**
     * 开始语音识别
     */
    @Throws(Exception::class)
    internal fun start(context: Context, methodCall: MethodCall) {
        // A start is rejected while a stop is running or another start is still in progress.
        // Otherwise it claims isStarting; the finally block below clears it on every exit path.
        synchronized(stateLock) {
            if (isStopping) {
                throw Exception("结束识别中，请稍后重试！[240010]");
            }
            if (isStarting) {
                throw Exception("正在开始识别，请勿重复触发！[240010]");
            }
            isStarting = true
        }

        try {
            val nui = this.nuiInstance ?: throw Exception("请先调用 nui.initialize 进行初始化！")
            val hasRecordPermission =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED
            if (!hasRecordPermission) {
                throw Exception("需要申请 RECORD_AUDIO 权限")
            }
            // The recorder is reused between dialogs. It is rebuilt only after STATE_CLOSE has
            // released it and set it to null.
            if (recorderInstance == null) {
                recorderInstance = AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    AlibabaNuiManager.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    BUFFER_SIZE * 4
                )
            }

            // Worked example of clampSentenceSilence: 0 or a missing value gives 800, 150 gives
            // 200, 5000 gives 2000, and 1200 is kept. Any change is logged as a warning.
            val maxSentenceSilence = methodCall.argument<Int>("maxSentenceSilence") ?: DEFAULT_SENTENCE_SILENCE_MS
            val safeSentenceSilence = clampSentenceSilence(maxSentenceSilence)
            if (safeSentenceSilence != maxSentenceSilence) {
                Log.w(
                    "AlibabaNuiManager",
                    "[手动触发 - 开始识别] maxSentenceSilence invalid($maxSentenceSilence) -> fallback $safeSentenceSilence"
                )
            }

            // Unlike in initialize, appKey and token are optional here; blank values are left out
            // of the dialog params.
            val appKey: String? = methodCall.argument("appKey")
            val token: String? = methodCall.argument("token")

            recordingAudioFilePath = (methodCall.argument<String>("recordFilePath") ?: "").trim().let {
                // "/x/a" becomes "/x/a.pcm" and "/x/a.PCM" is kept as it is. A blank argument
                // leaves the path empty, so it is derived later from the task id.
                if (it.isNotEmpty()) ensurePathWithExt(it, ".pcm") else ""
            }
            val nuiParams = this.genParams(safeSentenceSilence)
            val nuiDialogParams = this.genDialogParams(appKey, token)
            Log.d("AlibabaNuiManager", "[手动触发 - 开始识别] params: $nuiParams")
            // The params must be set before startDialog; the dialog runs in TYPE_P2T VAD mode.
            nui.setParams(nuiParams)
            val ret = nui.startDialog(Constants.VadMode.TYPE_P2T, nuiDialogParams)
            // For return code 240007 the dialog is cancelled and marked not running. The nonzero
            // check below still throws.
            if (ret == 240007) {
                nui.cancelDialog()
                synchronized(stateLock) { isDialogRunning = false }
            }
            if (ret != 0) {
                throw Exception("识别错误 [$ret]");
            }
            // The dialog is marked running only after startDialog has returned 0.
            synchronized(stateLock) { isDialogRunning = true }
        } finally {
            synchronized(stateLock) { isStarting = false }
        }
    }



    /**
     * 结束语音识别
     */
    @Throws(Exception::class)
    internal fun stop() {
        // A second stop while one is already running returns quietly, without an error and without
        // calling stopDialog.
        synchronized(stateLock) {
            if (isStopping) return
            isStopping = true
        }

        try {
            val nui = this.nuiInstance ?: throw Exception("请先调用 nui.initialize 进行初始化！")
            Log.d("AlibabaNuiManager", "[手动触发 - 停止识别]");
            val ret = nui.stopDialog()
            // isDialogRunning is cleared whatever stopDialog returns, before the nonzero check
            // throws.
            synchronized(stateLock) { isDialogRunning = false }
            if (ret != 0) {
                throw Exception("结束错误 [$ret]")
            }
        } finally {
            synchronized(stateLock) { isStopping = false }
        }
    }



    /**
     * 释放语音识别
     */
    internal fun release() {
        // Returns early only when there is no instance. Otherwise it cancels and releases the
        // instance, ignoring any failures, and resets every state flag so that initialize can run
        // again.
        if (nuiInstance == null && !isInitSuccess) return
        Log.d("AlibabaNuiManager", "[手动触发 - 释放识别]");

        isInitSuccess = false
        runCatching { nuiInstance?.cancelDialog() }

        runCatching { nuiInstance?.release() }
        nuiInstance = null
        synchronized(stateLock) {
            isDialogRunning = false
            isStarting = false
            isStopping = false
        }
    }

    /**
     * Example output for 800:
     * {"nls_config":{"enable_intermediate_result":true,"enable_punctuation_prediction":true,"max_sentence_silence":800,"sample_rate":16000,"sr_format":"opus"},"service_type":0}.
     */
    private fun genParams(maxSentenceSilence: Int): String {
        val params = JSONObject()
        val nls_config = JSONObject()
        nls_config.put("enable_intermediate_result", true) // 是否返回中间识别结果
        nls_config.put("enable_punctuation_prediction", true) // 是否在后处理中添加标点
        nls_config.put("max_sentence_silence", maxSentenceSilence) //尾部静音时长，单位是毫秒，范围是200～2000。
        nls_config.put("sample_rate", AlibabaNuiManager.SAMPLE_RATE)
        nls_config.put("sr_format", "opus")
        params["nls_config"] = nls_config
        params["service_type"] = 0
        return params.toJSONString()
    }

    /**
     * With appKey "k" and a blank token this returns {"app_key":"k"}; with both blank it returns
     * {}.
     */
    private fun genDialogParams(appKey: String?, token: String?): String {
        val dialogParams = JSONObject()
        if (!appKey.isNullOrBlank()) {
            dialogParams["app_key"] = appKey
        }
        if (!token.isNullOrBlank()) {
            dialogParams["token"] = token
        }
        return dialogParams.toJSONString()
    }

    private fun genInitParams(
        appKey: String?,
        token: String?,
        url: String?,
        deviceId: String?,
        cacheDirPath: String?
    ): String {
        // All three checks run before NuiAuth is touched, so a missing argument leaves the auth
        // state unchanged.
        if(appKey.isNullOrBlank()) throw Exception("缺少 appKey 参数！");
        if(token.isNullOrBlank()) throw Exception("缺少 token 参数！");
        if(url.isNullOrBlank()) throw Exception("缺少 url 参数！");
        NuiAuth.setAppKey(appKey)
        NuiAuth.setToken(token)
        // The ticket from NuiAuth is extended with the connection, device and debug settings. The
        // !! throws if getTicket returns null, and initialize reports that as a failure.
        val authParams = NuiAuth.getTicket(NuiAuth.GetTicketMethod.GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES)!!
        authParams.put("url", url)
        authParams.put("device_id", deviceId)
        authParams.put("save_wav", "true")
        authParams.put("debug_path", cacheDirPath)
        authParams.put("service_mode", "4")
        return authParams.toJSONString()
    }

    override fun onNuiEventCallback(
        event: Constants.NuiEvent?,
        resultCode: Int,
        arg2: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?
    ) {
        // A missing or blank response is parsed as "{}", and a parse failure is logged and
        // replaced by an empty object, so "value" is always a JSON object.
        val parseResult = runCatching {
            val responseText = asrResult?.allResponse?.takeIf { it.isNotBlank() } ?: "{}"
            JSON.parseObject(responseText)
        }
        parseResult.exceptionOrNull()?.let {
            Log.e("AlibabaNuiManager", "[语音识别 - 异常] ${asrResult?.allResponse}")
            it.printStackTrace()
        }
        val asrResJson: JSONObject = parseResult.getOrNull() ?: JSONObject();

        // Every recognizer callback is sent as {"type":"Event","event":name,"value":response},
        // with extra keys added per event below.
        val payload = JSONObject().apply {
            this["type"] = "Event"
            this["event"] = event?.name ?: ""
            this["value"] = asrResJson
        }

        when (event) {
            Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> {
                // 根据task_id收集录音数据
                val taskId = asrResJson.getJSONObject("header").getString("task_id") as String
                this.recordingTaskId = taskId
                Log.d("AlibabaNuiManager", "[语音识别 - 开始] $asrResJson");
            }
            Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                // 收集完整的识别结果
                Log.v("AlibabaNuiManager", "[语音识别 - 结束] $asrResJson");
                // audio_path is attached only to the complete, sentence-end and final-result
                // events, and only when a path is known.
                if (recordingAudioFilePath.isNotBlank()) {
                    payload["audio_path"] = recordingAudioFilePath
                }
            }
            Constants.NuiEvent.EVENT_SENTENCE_START -> {
                Log.d("AlibabaNuiManager", "[语音识别 - 一句话的开始] $asrResJson");
            }
            Constants.NuiEvent.EVENT_SENTENCE_END -> {
                // 收集每一句的识别结果
                Log.d("AlibabaNuiManager", "[语音识别 - 一句话的结束] $asrResJson");
                if (recordingAudioFilePath.isNotBlank()) {
                    payload["audio_path"] = recordingAudioFilePath
                }
            }
            Constants.NuiEvent.EVENT_VAD_START -> {
                Log.d("AlibabaNuiManager", "[语音识别 - 人声起点] $asrResJson");
            }
            Constants.NuiEvent.EVENT_VAD_END -> {
                Log.d("AlibabaNuiManager", "[语音识别 - 人声尾点] $asrResJson");
            }
            Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                // 收集每一句中间识别结果
                Log.d("AlibabaNuiManager", "[语音识别 - 中间识别结果] $asrResJson");
            }
            Constants.NuiEvent.EVENT_ASR_RESULT -> {
                // 收集完整的识别结果
                Log.d("AlibabaNuiManager", "[语音识别 - 最终结果] $asrResJson");
                if (recordingAudioFilePath.isNotBlank()) {
                    payload["audio_path"] = recordingAudioFilePath
                }
            }
            // Errors carry both a readable message from Utils and the raw resultCode, so Dart can
            // branch on the code.
            Constants.NuiEvent.EVENT_ASR_ERROR -> {
                val msg = Utils.getMsgWithErrorCode(resultCode, "start")
                Log.e("AlibabaNuiMManager", "[语音识别 - ASR错误] $msg, $asrResJson");
                payload["error"] = msg
                payload["code"] = resultCode
            }
            Constants.NuiEvent.EVENT_MIC_ERROR -> {
                val msg = Utils.getMsgWithErrorCode(resultCode, "start")
                Log.e("AlibabaNuiMManager", "[语音识别 - MIC错误] $msg, $asrResJson");
                payload["error"] = msg
                payload["code"] = resultCode
            }
            else -> {
                Log.e("AlibabaNuiManager", "[语音识别 - 未知] event=${event} resultCode=${resultCode}");
            }
        }
        // The sink is read when the posted task runs, so an event posted after onCancel is
        // dropped.
        uiHandler.post {
            eventCallback?.success(payload.toJSONString())
        }
    }

    override fun onNuiVprEventCallback(vprEvent: Constants.NuiVprEvent?) {
        // 预留函数
    }

    /**
     * Called by the SDK to pull audio. It returns -1 when there is no initialized recorder, and
     * otherwise returns the AudioRecord read count unchanged.
     */
    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        val recorder = recorderInstance ?: return -1
        if (recorder.state != AudioRecord.STATE_INITIALIZED) return -1
        val readSize = recorder.read(buffer, 0, len)
        if (readSize > 0) {
            val audioIO = recordingAudioIO ?: run {
                // 尚无文件路径和task_id时先缓存音频
                val shouldBufferAudio = recordingAudioFilePath.isBlank() && recordingTaskId.isEmpty()
                if (shouldBufferAudio) {
                    tmpAudioQueue.offer(buffer.copyOf(readSize))
                    return readSize
                }
                runCatching {
                    if (recordingAudioFilePath.isBlank()) {
                        // With cacheDirPath "/c" and task id "abc", the file becomes
                        // "/c/record_task_id_abc.pcm"; without a cacheDirPath nothing is saved.
                        if (cacheDirPath.isBlank()) return readSize
                        recordingAudioFilePath = "$cacheDirPath/record_task_id_$recordingTaskId.pcm"
                    }
                    File(recordingAudioFilePath).parentFile?.let { dir ->
                        if (!dir.exists()) dir.mkdirs()
                    }
                    Log.d(
                        "AlibabaNuiManager",
                        "[语音识别 - 音频存储路径] path: $recordingAudioFilePath"
                    )
                    // The file is opened in append mode, so reusing the same path in a later
                    // dialog adds to the existing audio instead of overwriting it.
                    val ios = FileOutputStream(recordingAudioFilePath, true)
                    recordingAudioIO = ios;
                    ios
                }.onFailure { it.printStackTrace() }.getOrNull()
            }

            // Queued chunks are written first, then the current chunk, which keeps the PCM in
            // capture order. If the file could not be opened, neither is written.
            audioIO?.let { ios ->
                runCatching {
                    while (!tmpAudioQueue.isEmpty()) {
                        runCatching { ios.write(tmpAudioQueue.take()) }
                            .onFailure { it.printStackTrace() }
                    }
                    runCatching { ios.write(buffer, 0, readSize) }
                        .onFailure { it.printStackTrace() }
                }
            }
        }
        return readSize
    }

    override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
        when (state) {
            // The SDK opening audio is what starts capture. start only builds the recorder; it
            // never calls startRecording itself.
            Constants.AudioState.STATE_OPEN -> {
                recorderInstance?.let {
                    runCatching {
                        it.startRecording()
                        Log.d("AlibabaNuiManager", "[录音状态 - 开始识别]")
                    }.onFailure { error ->
                        error.printStackTrace()
                        Log.e("AlibabaNuiManager", "[录音状态 - 开始识别] error: $error")
                    }
                }

            }
            // Pause stops the recorder but keeps the instance for the next dialog. It closes the
            // file, clears the task id and drops audio still queued for a file, and the path stays
            // set so it can be reported below.
            Constants.AudioState.STATE_PAUSE -> {
                Log.d("AlibabaNuiManager", "[录音状态 - 结束] path: $recordingAudioFilePath")
                recorderInstance?.let {
                    runCatching {
                        it.stop()
                    }
                }
                recordingAudioIO?.let {
                    runCatching {
                        it.close()
                    }
                }
                recordingAudioIO = null;
                recordingTaskId = ""
                tmpAudioQueue.clear()
                synchronized(stateLock) { isDialogRunning = false }
            }
            // Close releases the recorder and sets it to null, so the next start builds a new
            // AudioRecord.
            Constants.AudioState.STATE_CLOSE -> {
                Log.d("AlibabaNuiManager", "[录音状态 - 关闭] path: $recordingAudioFilePath")
                recorderInstance?.let {
                    runCatching {
                        it.release()
                    }
                }
                recorderInstance = null;

                recordingAudioIO?.let {
                    runCatching {
                        it.close()
                    }
                }
                recordingAudioIO = null
                recordingTaskId = ""
                tmpAudioQueue.clear()
                synchronized(stateLock) { isDialogRunning = false }
            }
            null -> {}
        }
        // Audio-state events go out as {"type":"AudioStateChanged","event":name}. Pause and close
        // also carry audio_path when a path is known.
        eventCallback?.let { sink ->
            runCatching {
                val payload = JSONObject().apply {
                    this["type"] = "AudioStateChanged"
                    this["event"] = state?.name ?: ""
                    if (state == Constants.AudioState.STATE_PAUSE ||
                        state == Constants.AudioState.STATE_CLOSE
                    ) {
                        if (recordingAudioFilePath.isNotBlank()) {
                            this["audio_path"] = recordingAudioFilePath
                        }
                    }
                }
                uiHandler.post { sink.success(payload.toJSONString()) }
            }
        }
    }

    /**
     * Each volume callback is forwarded as {"type":"AudioRMSChanged","value":value}.
     */
    override fun onNuiAudioRMSChanged(value: Float) {
        // 音量振幅回调，可根据需要处理
        eventCallback?.let { sink ->
            runCatching {
                val payload = JSONObject().apply {
                    this["type"] = "AudioRMSChanged"
                    this["value"] = value
                }
                uiHandler.post { sink.success(payload.toJSONString()) }
            }
        }
    }

    /**
     * The extension check ignores case, so ".PCM" counts as already present.
     */
    private fun ensurePathWithExt(path: String, ext: String): String {
        return if (path.endsWith(ext, ignoreCase = true)) path else path + ext
    }

    /**
     * Non-positive values fall back to the 800 ms default rather than to the minimum. Other values
     * are clamped to the range 200–2000.
     */
    private fun clampSentenceSilence(value: Int): Int {
        if (value <= 0) return DEFAULT_SENTENCE_SILENCE_MS
        if (value < MIN_SENTENCE_SILENCE_MS) return MIN_SENTENCE_SILENCE_MS
        if (value > MAX_SENTENCE_SILENCE_MS) return MAX_SENTENCE_SILENCE_MS
        return value
    }

}
