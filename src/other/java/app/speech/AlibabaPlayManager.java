/*
 * Starts a streaming text-to-speech session on one shared NativeNui engine and then feeds text
 * into it, with both steps driven by method-call argument maps read through mc.a. startSynthesis
 * fills in defaults, checks the credentials, sets NuiAuth state, builds the init and synthesis
 * parameter sets and starts the stream with a TtsEventCallback bound to the cache directory.
 * sendStreamText pushes text into whatever session the static engine holds, so startSynthesis must
 * succeed before it has anything to feed.
 */
package app.speech;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import b6.v_2;
import b6.w_2;

import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.NativeNui;
import com.alibaba.nui.AudioPlayer;
import com.alibaba.nui.NuiAuth;
import com.alibaba.nui.Utils;
import com.xiaomi.push.service.q0_2;

import java.io.FileOutputStream;

public final class AlibabaPlayManager implements v_2 {
    public static final AlibabaPlayManager instance = new AlibabaPlayManager();
    /**
     * Static, so every call from any caller drives the same engine; a session opened by
     * startSynthesis is the one sendStreamText writes to and stops.
     */
    public static final NativeNui nativeNui = new NativeNui(Constants.ModeType.MODE_STREAM_INPUT_TTS);
    public static u5.h_2 eventSink;

    public static String cachedText = "";

    public static String cachedVoice = "";

    /** 主线程 Handler */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final AudioPlayer audioPlayer = new AudioPlayer(new q0_2(2));

    public static FileOutputStream outputStream;

    public final g6.e_2 scope = w_2.b();

    @Override
    public final J5.k_2 c() {
        return this.scope.a;
    }

    /**
     * Returns the engine version string, or "" when reading it fails. Throws with a message when
     * appKey, token or url is missing or rejected by a6.k_2.F, or when the engine refuses to
     * start.
     */
    public static final String startSynthesis(AlibabaPlayManager playManager, u5.n_2 mc) throws Exception {
        String appKey = (String) mc.a("appKey");
        String token = (String) mc.a("token");
        String url = (String) mc.a("url");

        String voiceName = (String) mc.a("voiceName");
        // A null voiceName becomes "" first so F never sees null; any name F flags is then
        // replaced by the default voice.
        if (voiceName == null) {
            voiceName = "";
        }
        if (a6.k_2.F(voiceName)) {
            voiceName = "zhixiaoxia";
        }
        String cacheDirPath = (String) mc.a("cacheDirPath");

        if (cacheDirPath == null) {
            cacheDirPath = "";
        }
        Double speechRateRaw = (Double) mc.a("speechRate");
        double speechRateDouble;
        if (speechRateRaw != null) {
            speechRateDouble = speechRateRaw.doubleValue();
        } else {
            speechRateDouble = 1.0;
        }
        final double speechRate = speechRateDouble;
        // The file-saving flag handed to the engine is on only when a cache directory path was
        // supplied and F does not flag it.
        boolean saveAudioFile = !a6.k_2.F(cacheDirPath);

        // These checks run before NuiAuth is touched, so a missing credential throws without
        // changing the shared auth state.
        if (appKey == null || a6.k_2.F(appKey)) {
            throw new Exception("缺少 appKey 参数！");
        }
        if (token == null || a6.k_2.F(token)) {
            throw new Exception("缺少 token 参数！");
        }
        if (url == null || a6.k_2.F(url)) {
            throw new Exception("缺少 url 参数！");
        }

        NuiAuth.setAppKey(appKey);
        NuiAuth.setToken(token);


        q2.e_2 initBuilder = NuiAuth.getTicket(NuiAuth.GetTicketMethod.GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES);
        T5.h_2.b(initBuilder);
        initBuilder.put("url", url);
        String initParams = initBuilder.d();


        q2.e_2 paramBuilder = new q2.e_2();
        paramBuilder.put("enable_subtitle", Boolean.TRUE);
        paramBuilder.put("voice", voiceName);
        paramBuilder.put("format", "wav");
        paramBuilder.put("sample_rate", 16000);
        paramBuilder.put("volume", 100);
        // Maps the rate multiplier onto an offset around 0, e.g. 1.5 gives (0.5 × 500) = 250 and
        // 0.5 gives -250. The int cast truncates toward zero, and the value is then passed to
        // T3.c_2.i with the bounds -500 and 500.
        int sr = (int) ((speechRate - 1) * 500);
        paramBuilder.put("speech_rate", T3.c_2.i(sr, -500, 500));
        paramBuilder.put("pitch_rate", 0);
        String params = paramBuilder.d();

        Log.d("AlibabaPlayManager", "[手动触发 - 初始化] url: " + url);
        Log.d("AlibabaPlayManager", "[手动触发 - 初始化] params: " + params);

        TtsEventCallback callback = new TtsEventCallback(cacheDirPath);
        int logLevel = Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_VERBOSE);

        int ret = nativeNui.startStreamInputTts(
                callback,
                initParams,
                params,
                "",
                logLevel,
                saveAudioFile
        );
        // A non-zero code is turned into readable text by Utils and thrown, so the caller never
        // gets a version string from a failed start.
        if (ret != 0) {
            String errMsg = Utils.getMsgWithErrorCode(ret, "start");
            throw new Exception(errMsg);
        }

        // A Throwable from GetVersion is wrapped rather than rethrown; the wrapper is an H5.e_2
        // and maps to null below, so a failed version read still counts as a successful start.
        Object versionObj;
        try {
            versionObj = nativeNui.GetVersion();
        } catch (Throwable th) {
            versionObj = b5.v_2.C(th);
        }
        String version = (String) (versionObj instanceof H5.e_2 ? null : versionObj);
        return version != null ? version : "";
    }

    /**
     * Null text, or text that F flags, is not sent and leaves the return code at 0. isEnd stops
     * the stream even then, so a final call with only isEnd closes the session. The returned code
     * comes from the send call only, never from the stop.
     */
    public static final int sendStreamText(AlibabaPlayManager playManager, u5.n_2 mc) {
        String text = (String) mc.a("text");
        Boolean isEndRaw = (Boolean) mc.a("isEnd");
        boolean isEnd = isEndRaw != null ? isEndRaw : false;

        Log.d("AlibabaPlayManager", "[语音合成 - 合成文本] text: " + text + ", isEnd: " + isEnd);

        int ret = 0;
        if (text != null && !a6.k_2.F(text)) {
            ret = nativeNui.sendStreamInputTts(text);
        }
        if (isEnd) {
            nativeNui.stopStreamInputTts();
        }
        return ret;
    }
}
