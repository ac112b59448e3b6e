/*
 * Ends the current streaming synthesis as a task. invokeSuspend calls stopStreamInputTts on
 * AlibabaPlayManager.nativeNui directly and reports its integer return through result.a; a return
 * of 0, for example, gives "success. code=0". A throwable is printed, logged and reported through
 * result.c with its class name and message.
 */
package app.speech;

import android.util.Log;

import b6.v_2;

public final class StopStreamInputTts extends L5.h_2 implements S5.p_2 {
    public Object scope;
    public final t5.g_2 $result;

    public StopStreamInputTts(t5.g_2 result, J5.f_2 completion) {
        super(2, completion);
        this.$result = result;
    }

    @Override
    public final J5.f_2 create(Object obj, J5.f_2 completion) {
        StopStreamInputTts stopStreamInputTts = new StopStreamInputTts(this.$result, completion);
        stopStreamInputTts.scope = obj;
        return stopStreamInputTts;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StopStreamInputTts stopStreamInputTts = (StopStreamInputTts) create((v_2) obj, (J5.f_2) obj2);
        H5.i unit = H5.i.a;
        stopStreamInputTts.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        K5.a_2 suspended = K5.a_2.COROUTINE_SUSPENDED;
        b5.v_2.c0(obj);
        v_2 coroutineScope = (v_2) this.scope;
        t5.g_2 result = this.$result;
        try {
            // Unlike the start and send tasks, no argument is read from a call, so this task needs
            // only the result to reply to.
            result.a("success. code=" + AlibabaPlayManager.nativeNui.stopStreamInputTts());
            outcome = H5.i.a;
        } catch (Throwable th) {
            outcome = b5.v_2.C(th);
        }
        Throwable error = H5.f_2.a(outcome);
        if (error != null) {
            error.printStackTrace();
            Log.e("AlibabaPlayManager", "[手动触发 - 停止合成] error: " + error);
            result.c(error.getClass().getName(), error.getMessage(), null);
        }
        return H5.i.a;
    }
}
