/*
 * Runs one send request as a task. create copies the call and result into a fresh instance bound
 * to the given scope, and invoke runs that copy straight through invokeSuspend. invokeSuspend
 * passes the call to AlibabaPlayManager.sendStreamText and reports either the returned code or the
 * error's class name and message through result.
 */
package app.speech;

import android.util.Log;

import b6.v_2;

public final class SendStreamInputTts extends L5.h_2 implements S5.p_2 {
    public Object scope;
    public final u5.n_2 $call;
    public final t5.g_2 $result;

    public SendStreamInputTts(u5.n_2 call, t5.g_2 result, J5.f_2 completion) {
        super(2, completion);
        this.$call = call;
        this.$result = result;
    }

    @Override
    public final J5.f_2 create(Object obj, J5.f_2 completion) {
        SendStreamInputTts sendStreamInputTts = new SendStreamInputTts(this.$call, this.$result, completion);
        sendStreamInputTts.scope = obj;
        return sendStreamInputTts;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SendStreamInputTts sendStreamInputTts = (SendStreamInputTts) create((v_2) obj, (J5.f_2) obj2);
        H5.i unit = H5.i.a;
        sendStreamInputTts.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        K5.a_2 suspended = K5.a_2.COROUTINE_SUSPENDED;
        b5.v_2.c0(obj);
        v_2 coroutineScope = (v_2) this.scope;
        u5.n_2 call = this.$call;
        t5.g_2 result = this.$result;
        try {
            AlibabaPlayManager manager = AlibabaPlayManager.instance;
            T5.h_2.b(call);
            // The reply text embeds whatever sendStreamText returns; a return of 0, for example,
            // gives "success. code=0".
            result.a("success. code=" + AlibabaPlayManager.sendStreamText(manager, call));
            outcome = H5.i.a;
        } catch (Throwable th) {
            // Any throwable from the lines in the try is caught here, so a failure reaches
            // result.c below instead of escaping the task.
            outcome = b5.v_2.C(th);
        }
        Throwable error = H5.f_2.a(outcome);
        if (error != null) {
            error.printStackTrace();
            Log.e("AlibabaPlayManager", "[手动触发 - 发送合成文本] error: " + error);
            result.c(error.getClass().getName(), error.getMessage(), null);
        }
        return H5.i.a;
    }
}
