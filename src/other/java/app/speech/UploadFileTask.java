/*
 * Runs UploadDispatcher.upload as the body of a coroutine-style task, holding the context, call
 * and result it captures. create copies those captures into a fresh task and stores the receiver,
 * and invoke creates the task and runs invokeSuspend at once. Any Throwable from the upload is
 * caught and reported to result.
 */
package app.speech;

import android.content.Context;

public final class UploadFileTask extends L5.h_2 implements S5.p_2 {
    public Object receiver;
    public final Context context;
    public final u5.n_2 call;
    public final t5.g_2 result;

    public UploadFileTask(Context context, u5.n_2 mc, t5.g_2 result, J5.f_2 cont) {
        super(2, cont);
        this.context = context;
        this.call = mc;
        this.result = result;
    }

    @Override
    public final J5.f_2 create(final Object value, J5.f_2 completion) {
        UploadFileTask task = new UploadFileTask(this.context, this.call, this.result, completion);
        task.receiver = value;
        return task;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((UploadFileTask) this.create(p1, (J5.f_2) p2)).invokeSuspend(H5.i.a);
    }

    @Override
    public final Object invokeSuspend(Object state) {
        H5.i unit = H5.i.a;
        b5.v_2.c0(state);
        Context context = this.context;
        u5.n_2 call = this.call;
        t5.g_2 result = this.result;
        Object outcome;
        try {
            UploadDispatcher dispatcher = UploadDispatcher.instance;
            T5.h_2.b(call);
            // T5.h_2.b runs on call before the upload.
            UploadDispatcher.upload(dispatcher, context, call, result);
            outcome = unit;
        } catch (Throwable e) {
            outcome = b5.v_2.C(e);
        }

        Throwable error = H5.f_2.a(outcome);
        // A failed upload is reported with the exception class name and message. Success leaves
        // replying to the upload itself, so nothing more is sent here.
        if (error != null) {
            result.c(error.getClass().getName(), error.getMessage(), null);
        }

        return unit;
    }
}
