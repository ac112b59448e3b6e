/*
 * Wraps the native speech-recognition engine as one shared instance. initialize builds and
 * configures the NativeNui object, and startRecognition and stopRecognition drive a dialog on it.
 * The engine calls back into this class for audio, state and result events. All state lives in
 * static fields, so initialize must succeed before either recognition call. The AudioRecord, task
 * id, pending-audio queue and PCM output file are shared by the audio callback and the state and
 * event callbacks, and reports reach listeners as tasks posted to the main-thread Handler.
 */
package app.speech;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import b6.v_2;
import b6.w_2;

import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.alibaba.nui.NuiAuth;
import com.alibaba.nui.Utils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/** AlibabaNui 管理类：负责初始化 AlibabaNui ，开始/停止识别，释放等 */
public final class AlibabaNuiManager implements v_2, INativeNuiCallback {
    /**
     * The native engine is handed this object's callbacks through the self argument of
     * nui.initialize, and it calls the INativeNuiCallback methods on that object.
     */
    public static final AlibabaNuiManager INSTANCE = new AlibabaNuiManager();
    public final g6.e_2 scope = w_2.b();
    /**
     * Non-null with initialized false means initialize is still running, and non-null with
     * initialized true means ready. Null means never set up or a failed init. startRecognition and
     * stopRecognition only test for null.
     */
    public static NativeNui nui;
    public static boolean initialized;
    public static AudioRecord audioRecord;
    /**
     * Set by initialize, it is passed to the engine as debug_path and is also the directory of the
     * per-task PCM files.
     */
    public static String cacheDirPath = "";
    public static String recordPath = "";
    /**
     * Opened in append mode by onNuiNeedAudioData once a task id is known, then closed and cleared
     * on STATE_PAUSE or STATE_CLOSE.
     */
    public static FileOutputStream recordStream = null;
    /**
     * Holds copies of audio chunks read before the task id arrives, so they can be written to the
     * file later.
     */
    public static final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();
    /**
     * Empty until EVENT_TASK_START sets it, and emptied again on pause or close, which sends audio
     * back to the queue.
     */
    public static String taskId = "";
    /**
     * Each callback reads it once into a local, so a listener that is null at that moment means no
     * report is sent.
     */
    public static u5.h_2 eventListener;
    /**
     * Runnables posted here run on the main thread, whatever thread the engine uses for its
     * callbacks.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final J5.k_2 c() {
        return scope.a;
    }

    /**
     * 初始化
     *
     * @param args 包含以下键的 Map 对象：
     *     <ul>
     *       <li><code>appKey</code>: 应用程序密钥 (String 类型)
     *       <li><code>token</code>: 认证令牌 (String 类型)
     *       <li><code>url</code>: 服务 URL (String 类型)
     *       <li><code>deviceId</code>: 设备唯一标识符 (String 类型，可选)
     *       <li><code>cacheDirPath</code>: 缓存目录的绝对路径 (String 类型，可选)
     *     </ul>
     *
     * @return SDK 版本号 (String 类型)
     * @throws Exception 包含错误信息的异常
     */
    public static final String initialize(AlibabaNuiManager self, u5.n_2 args) throws Exception {
        if (nui != null && !initialized) {
            throw new Exception("正在初始化，无需再次初始化！");
        }
        if (nui != null) {
            throw new Exception("已初始化，无需再次初始化！");
        }
        initialized = false;

        String appKey = args.a("appKey");
        String token = args.a("token");
        String url = args.a("url");
        String deviceId = args.a("deviceId");
        if (deviceId == null) deviceId = "";
        String cacheDirPath = args.a("cacheDirPath");
        if (cacheDirPath == null) cacheDirPath = "";

        // Required values are checked before any state changes, so a missing one throws with nui
        // still null and the call can be retried.
        if (appKey == null || a6.k_2.F(appKey)) throw new Exception("缺少 appKey 参数！");
        if (token == null || a6.k_2.F(token)) throw new Exception("缺少 token 参数！");
        if (url == null || a6.k_2.F(url)) throw new Exception("缺少 url 参数！");

        // The instance is assigned before native initialization so the guard above sees a call in
        // progress; the arguments are checked first, so a refused call leaves no instance behind.
        nui = new NativeNui();
        AlibabaNuiManager.cacheDirPath = cacheDirPath;
        // Debug mode is on exactly when a6.k_2.F returns false for the cache path, the same test
        // that rejects the required arguments above.
        boolean debug = !a6.k_2.F(cacheDirPath);

        NuiAuth.setAppKey(appKey);
        NuiAuth.setToken(token);

        // The ticket from NuiAuth is extended with connection and storage settings, then
        // serialized by d() into the string given to nui.initialize.
        q2.e_2 ticketStr =
                NuiAuth.getTicket(
                        NuiAuth.GetTicketMethod.GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES);
        T5.h_2.b(ticketStr);
        ticketStr.put("url", url);
        ticketStr.put("device_id", deviceId);
        ticketStr.put("save_wav", "true");
        ticketStr.put("debug_path", cacheDirPath);
        ticketStr.put("service_mode", "1");
        String instanceParams = ticketStr.d();
        Log.d("AlibabaNuiManager", "[手动触发 - 初始化] initParams: url=" + url);

        int result =
                nui.initialize(
                        self, instanceParams, Constants.LogLevel.LOG_LEVEL_VERBOSE, debug);

        // A nonzero result releases the half-built engine and nulls nui, going back to the
        // uninitialized state so initialize can run again. The thrown message comes from
        // Utils.getMsgWithErrorCode with the init tag.
        if (result != 0) {
            initialized = false;

            if (nui != null) {
                try {
                    nui.release();
                } catch (Throwable t) {
                    b5.v_2.C(t);
                }
            }
            nui = null;

            String errMsg = Utils.getMsgWithErrorCode(result, "init");
            throw new Exception(errMsg);
        }

        initialized = true;

        String version;
        // If the version lookup fails or returns null, an empty string is returned instead of
        // undoing a successful initialization.
        try {
            version = nui.GetVersion();
        } catch (Throwable t) {
            version = null;
        }

        return version != null ? version : "";
    }

    /**
     * 开始识别
     *
     * @param args 包含以下键的 Map 对象：
     *     <ul>
     *       <li><code>appKey</code>: 应用程序密钥 (String 类型，可选)
     *       <li><code>token</code>: 认证令牌 (String 类型，可选)
     *       <li><code>maxSentenceSilence</code>: 最大句子静音时长 (int 类型，可选，默认值: 800)
     *     </ul>
     *
     * @throws Exception 包含错误信息的异常
     */
    public static final void startRecognition(
            AlibabaNuiManager self, Context context, u5.n_2 args) throws Exception {
        if (nui == null) throw new Exception("请先调用 nui.initialize 进行初始化！");

        if (y.a_2.a(context, "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED) {
            throw new Exception("需要申请 RECORD_AUDIO 权限");
        }

        // Created lazily and reused: STATE_PAUSE only stops it, while STATE_CLOSE releases and
        // nulls it so the next start builds a new one. At 16000 Hz mono 16-bit PCM that is 32000
        // bytes per second, so the 2560-byte buffer holds 80 ms.
        if (audioRecord == null) {
            audioRecord =
                    new AudioRecord(
                            MediaRecorder.AudioSource.DEFAULT,
                            16000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            2560);
        }

        Integer maxSentenceSilence = args.a("maxSentenceSilence");
        // When the argument is absent, 800 is sent as max_sentence_silence in nls_config.
        if (maxSentenceSilence == null) maxSentenceSilence = 800;

        String appKey = args.a("appKey");
        String token = args.a("token");
        q2.e_2 paramsJson = new q2.e_2();
        q2.e_2 nlsConfig = new q2.e_2();
        nlsConfig.put("enable_intermediate_result", Boolean.TRUE);
        nlsConfig.put("enable_punctuation_prediction", Boolean.TRUE);
        nlsConfig.put("max_sentence_silence", maxSentenceSilence);
        // Matches the 16000 Hz rate of the AudioRecord that supplies the audio.
        nlsConfig.put("sample_rate", 16000);
        nlsConfig.put("sr_format", "opus");
        paramsJson.put("nls_config", nlsConfig);
        paramsJson.put("service_type", 4);
        String params = paramsJson.d();
        q2.e_2 appKeyToken = new q2.e_2();
        // appKey and token are optional here, and each goes into dialogParams only when given, so
        // with neither the object stays empty.
        if (appKey != null && !a6.k_2.F(appKey)) appKeyToken.put("app_key", appKey);
        if (token != null && !a6.k_2.F(token)) appKeyToken.put("token", token);
        String dialogParams = appKeyToken.d();
        Log.d("AlibabaNuiManager", "[手动触发 - 开始识别] params: " + params);
        // dialogParams 含有 app_key 与 token，不写入日志
        Log.d("AlibabaNuiManager", "[手动触发 - 开始识别] dialogParams 已设置");
        nui.setParams(params);

        int result = nui.startDialog(
                Constants.VadMode.TYPE_P2T,
                dialogParams
        );

        // For code 240007 the dialog is cancelled, and since that code is nonzero the call still
        // throws below.
        if (result == 240007) {
            nui.cancelDialog();
        }

        if (result != 0) {
            throw new Exception("识别错误 [" + result + "]");
        }
    }

    /**
     * 停止识别
     *
     * @throws Exception 包含错误信息的异常
     */
    public static final void stopRecognition(AlibabaNuiManager self) throws Exception {
        if (nui == null) throw new Exception("请先调用 nui.initialize 进行初始化！");

        Log.d("AlibabaNuiManager", "[手动触发 - 停止识别]");

        // Only the engine dialog is stopped here. Cleanup of the recorder and the PCM file happens
        // in onNuiAudioStateChanged, not in this method.
        int result = nui.stopDialog();
        if (result != 0) {
            throw new Exception("结束错误 [" + result + "]");
        }
    }

    // MARK: - 代理方法

    /**
     * 返回实时返回当前音频录音的 RMS（均方根值）。
     *
     * @param rms float rms 值
     */
    @Override
    public final void onNuiAudioRMSChanged(float rms) {
        // The value is reported as an AudioRMSChanged map on the main thread. A failure while
        // building or posting it goes to b5.v_2.C instead of propagating into the engine.
        u5.h_2 listener = eventListener;
        if (listener != null) {
            try {
                q2.e_2 res = new q2.e_2();
                res.put("type", "AudioRMSChanged");
                res.put("value", rms);
                mainHandler.post(new StringResultTask(listener, res, 0));
            } catch (Throwable t) {
                b5.v_2.C(t);
            }
        }
    }

    /**
     * 语音识别过程中实时写入语音数据
     *
     * @param buffer 您提供的 buffer
     * @param len buffer 的最大长度
     * @return 实际写入的数据长度
     */
    @Override
    public final int onNuiNeedAudioData(byte[] buffer, int len) {
        AudioRecord record = audioRecord;
        // -1 goes back to the engine when no recorder exists, for example after STATE_CLOSE nulled
        // it, or when the recorder is not initialized.
        if (record == null) return -1;

        if (record.getState() != AudioRecord.STATE_INITIALIZED) return -1;

        int size =
                record.read(buffer, 0, len);
        // A zero or negative read result is returned to the engine as it is, and nothing is queued
        // or written.
        if (size <= 0) return size;

        // 拿到 task_id 之前的音频先放入队列，之后再写入文件
        if (recordStream == null) {
            // Once the task id is known, the file is opened in append mode. For example,
            // cacheDirPath /data/cache with task id abc gives /data/cache/record_task_id_abc.pcm.
            // If opening fails, this chunk is neither queued nor written, and the next call tries
            // again.
            if (taskId.length() > 0) {
                try {
                    String path = cacheDirPath + "/record_task_id_" + taskId + ".pcm";
                    recordPath = path;
                    Log.d("AlibabaNuiManager", "[语音识别 - 音频存储路径] path: " + path);
                    recordStream = new FileOutputStream(path, true);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                // A copy of the first size bytes is queued, so later reads into buffer do not
                // change the stored chunk.
                audioQueue.offer(java.util.Arrays.copyOf(buffer, size));
            }
        }

        OutputStream stream = recordStream;
        if (stream != null) {
            try {
                // Each call drains at most one queued chunk, written before the current one. The
                // isEmpty check keeps take from blocking on an empty queue.
                if (!audioQueue.isEmpty()) {
                    try {
                        stream.write(audioQueue.take());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                try {
                    stream.write(buffer, 0, size);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
                b5.v_2.C(t);
            }
        }

        // The engine receives the read size whether or not the file writes succeeded.
        return size;
    }

    /**
     * 返回当前语音识别的状态。
     *
     * @param state 当前语音识别状态
     */
    @Override
    public final void onNuiAudioStateChanged(Constants.AudioState state) {
        if (state != null) {
            switch (state) {
                // STATE_OPEN starts capture only on a recorder that startRecognition has already
                // created; with none, nothing starts.
                case STATE_OPEN:
                    {
                        try {
                            if (audioRecord != null) {
                                audioRecord.startRecording();
                                Log.d("AlibabaNuiManager", "[录音状态 - 开始识别]");
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e("AlibabaNuiManager", "[录音状态 - 开始识别] error: " + t);
                        }

                        break;
                    }
                // STATE_CLOSE frees the recorder for good and closes the PCM file.
                case STATE_CLOSE:
                    {
                        Log.d("AlibabaNuiManager", "[录音状态 - 关闭] path: " + recordPath);

                        try {
                            AudioRecord rec = audioRecord;
                            if (rec != null) rec.release();
                        } catch (Throwable t) {
                            b5.v_2.C(t);
                        }
                        audioRecord = null;

                        try {
                            OutputStream stream = recordStream;
                            if (stream != null) stream.close();
                        } catch (Throwable t) {
                            b5.v_2.C(t);
                        }
                        recordStream = null;

                        // An empty taskId makes onNuiNeedAudioData queue audio again until the
                        // next EVENT_TASK_START; audio this task left queued is dropped.
                        taskId = "";
                        audioQueue.clear();
                        break;
                    }
                // STATE_PAUSE stops capture but keeps the recorder for the next STATE_OPEN. The
                // file, task id and queue are reset as on close, so the next task starts a new
                // file.
                case STATE_PAUSE:
                    {
                        Log.d("AlibabaNuiManager", "[录音状态 - 结束] path: " + recordPath);

                        try {
                            AudioRecord rec = audioRecord;
                            if (rec != null) rec.stop();
                        } catch (Throwable t) {
                            b5.v_2.C(t);
                        }

                        try {
                            OutputStream stream = recordStream;
                            if (stream != null) stream.close();
                        } catch (Throwable t) {
                            b5.v_2.C(t);
                        }
                        recordStream = null;

                        taskId = "";
                        audioQueue.clear();
                        break;
                    }
            }
        }

        // When a listener is set, every call is posted as an AudioStateChanged map, and a null
        // state gives an empty event name. The third StringResultTask argument is 1 here and 0 for
        // RMS reports.
        u5.h_2 listener = eventListener;
        if (listener != null) {
            try {
                q2.e_2 res = new q2.e_2();
                res.put("type", "AudioStateChanged");
                String ev = "";
                if (state != null) {
                    String name = state.name();
                    if (name != null) ev = name;
                }
                res.put("event", ev);
                mainHandler.post(new StringResultTask(listener, res, 1));
            } catch (Throwable t) {
                b5.v_2.C(t);
            }
        }
    }

    /**
     * 返回 asr 的结果，包括中间结果、最终结果等。
     *
     * @param event 事件类型标识符
     * @param resultCode 错误码，成功为0
     * @param arg2 保留参数
     * @param kwsResult 唤醒识别结果 (此类型中的内容目前未使用)
     * @param asrResult 语音识别结果信息
     */
    @Override
    public final void onNuiEventCallback(
            Constants.NuiEvent event,
            int resultCode,
            int arg2,
            KwsResult kwsResult,
            AsrResult asrResult) {
        Object parsed;
        try {
            // A missing or blank allResponse is parsed as an empty JSON object, so each event
            // still produces a value map.
            String json =
                    (asrResult == null
                                            || asrResult.allResponse == null
                                            || a6.k_2.F(asrResult.allResponse))
                                    ? "{}"
                                    : asrResult.allResponse;

            parsed = q2.a_2.a(json);
        } catch (Throwable t) {
            // On a parse failure, parsed holds what b5.v_2.C returns for the throwable. Any
            // Throwable that H5.f_2.a finds in it is logged next, and processing continues.
            parsed = b5.v_2.C(t);
        }

        Throwable err = H5.f_2.a(parsed);
        if (err != null) {
            Log.e(
                    "AlibabaNuiManager",
                    "[语音识别 - 异常] " + (asrResult != null ? asrResult.allResponse : null));
            err.printStackTrace();
        }

        // A parsed value of type H5.e_2, or a null one, becomes an empty object, so the event is
        // still posted with a value.
        q2.e_2 results = (parsed instanceof H5.e_2) ? null : (q2.e_2) parsed;
        if (results == null) results = new q2.e_2();

        q2.e_2 map = new q2.e_2();
        map.put("type", "Event");
        map.put("event", event != null ? event.name() : "");
        map.put("value", results);

        if (event == null) {
            Log.e(
                    "AlibabaNuiManager",
                    "[语音识别 - 未知] event=" + event + " resultCode=" + resultCode);
        } else {
            switch (event) {
                case EVENT_VAD_START:
                    {
                        Log.d("AlibabaNuiManager", "[语音识别 - 人声起点] " + results);
                        break;
                    }
                case EVENT_VAD_END:
                    {
                        Log.d("AlibabaNuiManager", "[语音识别 - 人声尾点] " + results);
                        break;
                    }
                // ASR and microphone errors add a readable message from Utils.getMsgWithErrorCode
                // and the raw code to the posted map.
                case EVENT_ASR_ERROR:
                    {
                        String msg = Utils.getMsgWithErrorCode(resultCode, "start");
                        Log.e("AlibabaNuiMManager", "[语音识别 - ASR错误] " + msg + ", " + results);
                        map.put("error", msg);
                        map.put("code", resultCode);
                        break;
                    }
                case EVENT_MIC_ERROR:
                    {
                        String msg = Utils.getMsgWithErrorCode(resultCode, "start");
                        Log.e("AlibabaNuiMManager", "[语音识别 - MIC错误] " + msg + ", " + results);
                        map.put("error", msg);
                        map.put("code", resultCode);
                        break;
                    }
                case EVENT_TASK_START:
                    {
                        // The task id from the response header is what lets onNuiNeedAudioData
                        // open the per-task PCM file and start draining queued audio.
                        Object taskIdObject = results.j("header").d.get("task_id");
                        String taskId = (taskIdObject == null) ? null : taskIdObject.toString();
                        AlibabaNuiManager.taskId = taskId;
                        Log.d("AlibabaNuiManager", "[语音识别 - 开始] " + results);
                        break;
                    }
                case EVENT_SENTENCE_BEGIN:
                    {
                        Log.d("AlibabaNuiManager", "[语音识别 - 一句话的开始] " + results);
                        break;
                    }
                case EVENT_SENTENCE_END:
                    {
                        Log.d("AlibabaNuiManager", "[语音识别 - 一句话的结束] " + results);
                        break;
                    }
                case EVENT_TASK_END:
                    {
                        Log.v("AlibabaNuiManager", "[语音识别 - 结束] " + results);
                        break;
                    }
                case EVENT_RESULT_CHANGED:
                    {
                        Log.d("AlibabaNuiManager", "[语音识别 - 中间识别结果] " + results);
                        break;
                    }
                default:
                    {
                        Log.e(
                                "AlibabaNuiManager",
                                "[语音识别 - 未知] event=" + event + " resultCode=" + resultCode);
                        break;
                    }
            }
        }

        // Each event, known or not, is posted to the main thread as a map with type Event, the
        // event name and the parsed response.
        MapResultTask task = new MapResultTask(0, map);
        mainHandler.post(task);
    }

    // MARK: - 空实现

    /** VPR 事件回调，语音识别时无需实现。 */
    @Override
    public final void onNuiVprEventCallback(Constants.NuiVprEvent vprEvent) {}
}
