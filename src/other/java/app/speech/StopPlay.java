/*
 * Stops playback as a task: invokeSuspend calls stop on AlibabaPlayManager.audioPlayer and answers
 * result.a with "success.". When stop throws, the error is printed, logged under the
 * AlibabaPlayManager tag and reported to result.c with its class name and message. create and
 * invoke build and run a fresh copy bound to the given scope, as the other request tasks do.
 */
package app.speech;

import android.util.Log;

import b6.v_2;

public final class StopPlay extends L5.h_2 implements S5.p_2 {
    public Object scope;
    public final t5.g_2 $result;

    public StopPlay(t5.g_2 result, J5.f_2 completion) {
        super(2, completion);
        this.$result = result;
    }

    @Override
    public final J5.f_2 create(Object obj, J5.f_2 completion) {
        StopPlay stopPlay = new StopPlay(this.$result, completion);
        stopPlay.scope = obj;
        return stopPlay;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StopPlay stopPlay = (StopPlay) create((v_2) obj, (J5.f_2) obj2);
        H5.i unit = H5.i.a;
        stopPlay.invokeSuspend(unit);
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
            AlibabaPlayManager.audioPlayer.stop();
            result.a("success.");
            outcome = H5.i.a;
        } catch (Throwable th) {
            // Catching Throwable keeps any failure of stop inside the task.
            outcome = b5.v_2.C(th);
        }
        Throwable error = H5.f_2.a(outcome);
        if (error != null) {
            error.printStackTrace();
            Log.e("AlibabaPlayManager", "[手动触发 - 停止播放] error: " + error);
            result.c(error.getClass().getName(), error.getMessage(), null);
        }
        return H5.i.a;
    }
}
