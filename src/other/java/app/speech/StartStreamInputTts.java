/*
 * Starts a streaming synthesis as a task, built and run the same way as the other request tasks.
 * It clears buffered audio in AlibabaPlayManager.audioPlayer, calls startSynthesis and reports the
 * returned version through result.a. Then, when the call carries text, it sends that text and
 * immediately stops the stream, so one call can cover a whole passage. Failures in the send or
 * stop steps are only printed, while a failure before them is logged and reported through
 * result.c.
 */
package app.speech;

import android.util.Log;

import b6.v_2;

public final class StartStreamInputTts extends L5.h_2 implements S5.p_2 {
    public Object scope;
    public final u5.n_2 $call;
    public final t5.g_2 $result;

    public StartStreamInputTts(u5.n_2 call, t5.g_2 result, J5.f_2 completion) {
        super(2, completion);
        this.$call = call;
        this.$result = result;
    }

    @Override
    public final J5.f_2 create(Object obj, J5.f_2 completion) {
        StartStreamInputTts startStreamInputTts = new StartStreamInputTts(this.$call, this.$result, completion);
        startStreamInputTts.scope = obj;
        return startStreamInputTts;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StartStreamInputTts startStreamInputTts = (StartStreamInputTts) create((v_2) obj, (J5.f_2) obj2);
        H5.i unit = H5.i.a;
        startStreamInputTts.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        Object sendResult;
        Object stopResult;
        K5.a_2 suspended = K5.a_2.COROUTINE_SUSPENDED;
        b5.v_2.c0(obj);
        v_2 coroutineScope = (v_2) this.scope;
        u5.n_2 call = this.$call;
        t5.g_2 result = this.$result;
        try {
            // clearAudioData runs before startSynthesis, ahead of any data the new task can
            // deliver.
            AlibabaPlayManager.audioPlayer.clearAudioData();
            AlibabaPlayManager alibabaPlayManager = AlibabaPlayManager.instance;
            T5.h_2.b(call);
            // The reply goes out before any text is sent, so the caller hears of a successful
            // start even if the later send or stop fails.
            result.a("success. version=".concat(AlibabaPlayManager.startSynthesis(alibabaPlayManager, call)));
            // A missing "text" argument becomes an empty string, so the check below never sees
            // null; when that check holds, the send and stop steps are skipped and only the start
            // happens.
            String str = (String) call.a("text");
            if (str == null) {
                str = "";
            }
            if (!a6.k_2.F(str)) {
                Log.d("AlibabaPlayManager", "[语音合成 - 合成文本] text: " + str);
                try {
                    // Send and stop each have their own catch, so a failed send still lets
                    // stopStreamInputTts run, and neither failure reaches result.
                    sendResult = new Integer(AlibabaPlayManager.nativeNui.sendStreamInputTts(str));
                } catch (Throwable th) {
                    sendResult = b5.v_2.C(th);
                }
                Throwable sendError = H5.f_2.a(sendResult);
                if (sendError != null) {
                    sendError.printStackTrace();
                }
                try {
                    stopResult = new Integer(AlibabaPlayManager.nativeNui.stopStreamInputTts());
                } catch (Throwable th2) {
                    stopResult = b5.v_2.C(th2);
                }
                Throwable stopError = H5.f_2.a(stopResult);
                if (stopError != null) {
                    stopError.printStackTrace();
                }
            }
            outcome = H5.i.a;
        } catch (Throwable th3) {
            outcome = b5.v_2.C(th3);
        }
        Throwable error = H5.f_2.a(outcome);
        if (error != null) {
            error.printStackTrace();
            Log.e("AlibabaPlayManager", "[手动触发 - 开始合成] error: " + error);
            result.c(error.getClass().getName(), error.getMessage(), null);
        }
        return H5.i.a;
    }
}
