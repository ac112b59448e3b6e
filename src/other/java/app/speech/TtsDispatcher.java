/*
 * Packs several unrelated callbacks into one class; kind, fixed at construction, picks the branch
 * taken in a, accept and apply, and any kind without its own case falls to that method's default.
 * The method-call handler routes four speech commands to the request task classes, handing each to
 * w_2.h with AlibabaPlayManager.instance, and answers result.b for any other name. The upload
 * progress callback only logs a rounded percentage. apply extracts or converts values from media
 * objects, including packing the object it holds as cue into a Bundle.
 */
package app.speech;

import N0.J_2;
import N0.i0_2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import b5.v_2;

import b6.C;
import b6.w_2;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import d3.L_2;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import p0.M_2;
import p0.V_2;

import s0.u_2;

public final class TtsDispatcher implements u5.o_2, OSSProgressCallback, s0.f_2, B0.r_2, c3.d_2, E5.b_2, s0.j_2 {

    // Selects which of the merged behaviours this instance performs.
    public final int kind;

    public TtsDispatcher(int kind) {
        this.kind = kind;
    }

    public Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Kind 18 returns the FLAC extractor's int constructor only when FlacLibrary.isAvailable
        // returns TRUE through reflection, and null otherwise; Boolean.TRUE.equals also counts a
        // null return as unavailable. Every other kind returns the MIDI extractor's no-argument
        // constructor, so a missing class reaches the caller as ClassNotFoundException.
        switch (this.kind) {
            case 18:
                if (!Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke(null, new Object[0]))) {
                    return null;
                }
                return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(V0.p_2.class).getConstructor(Integer.TYPE);
            default:
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(V0.p_2.class).getConstructor(null);
        }
    }

    @Override
    public void accept(Object obj) {
        // Kind 2 calls a on the argument, kind 13 releases the argument's b field, and any other
        // kind shuts the argument down as an ExecutorService; passing the wrong type for a kind
        // throws ClassCastException.
        switch (this.kind) {
            case 2:
                ((B0.p_2) obj).a();
                break;
            case 13:
                ((i0_2) obj).b.release();
                break;
            default:
                ((ExecutorService) obj).shutdown();
                break;
        }
    }

    @Override
    public boolean b(View view) {
        return view.hasFocus();
    }

    @Override
    public void invoke(Object obj) {
        ((M_2) obj).N(new w0.m_2(2, 1003, new F5.c_2("Player release timed out.")));
    }

    @Override
    public void onMethodCall(u5.n_2 call, u5.p_2 result) {
        String str;
        T5.h_2.e(call, "call");
        String method = call.a;
        // A null method name is mapped to an empty string because a Java switch on a null String
        // throws NullPointerException; the empty name then falls through to result.b like any
        // unknown command.
        if (method == null) {
            str = "";
        } else {
            str = method;
        }
        switch (str) {
            case "stopPlayTts":
                // The task gets null as its completion and replies to result itself. The STOP_PLAY
                // event below is posted only when a method channel is set, and any throwable while
                // building or posting it goes to v_2.C with the return value unused.
                w_2.h(AlibabaPlayManager.instance, C.b, new StopPlay((t5.g_2) result, null), 2);
                u5.h_2 channel = AlibabaPlayManager.methodChannel;
                if (channel != null) {
                    try {
                        q2.e_2 event = new q2.e_2();
                        event.put("event", "STOP_PLAY");
                        // The map holds only "event" = "STOP_PLAY" and is posted with 2 as the
                        // third argument, where the synthesis callbacks use 4 for completion and 5
                        // for failure.
                        AlibabaPlayManager.mainHandler.post(new StringResultTask(channel, event, 2));
                        return;
                    } catch (Throwable th) {
                        v_2.C(th);
                        return;
                    }
                }
                return;
            case "stopStreamInputTts":
                w_2.h(AlibabaPlayManager.instance, C.b, new StopStreamInputTts((t5.g_2) result, null), 2);
                return;
            case "sendStreamInputTts":
                w_2.h(AlibabaPlayManager.instance, C.b, new SendStreamInputTts(call, (t5.g_2) result, null), 2);
                return;
            case "startStreamInputTts":
                w_2.h(AlibabaPlayManager.instance, C.b, new StartStreamInputTts(call, (t5.g_2) result, null), 2);
                return;
            default:
                break;
        }
        ((t5.g_2) result).b();
    }

    @Override
    public void onProgress(Object obj, long currentSize, long totalSize) {
        PutObjectRequest putObjectRequest = (PutObjectRequest) obj;
        // The percentage is computed in float: 512 of 2048 bytes gives 0.25 * 100 = 25.0, logged
        // as 25%. Zero of zero yields NaN, which throws instead of logging. A positive size over a
        // total of zero yields infinity, which Math.round turns into Integer.MAX_VALUE.
        float millis = (currentSize * 1.0f) / totalSize * 100;
        if (Float.isNaN(millis)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        Log.d("PutObject", "[FileHttp] OSSProgress pro=" + Math.round(millis) + "%, currentSize=" + currentSize + ", totalSize=" + totalSize);
    }

    @Override
    public void release() {
    }

    @Override
    public Object apply(Object obj) {
        // Kinds 5 and 12 map a list to the c fields of its elements by nesting a kind 14 instance
        // as the mapper; kind 5 calls holder.e() before it reads holder.I.b.
        switch (this.kind) {
            case 5:
                C0.r_2 holder = (C0.r_2) obj;
                holder.e();
                return L_2.n(d3.t_2.u(holder.I.b, new TtsDispatcher(14)));
            case 10:
                return L_2.r(((O0.h_2) obj).a);
            case 11:
                return ((V0.p_2) obj).c().getClass().getSimpleName();
            case 12:
                return L_2.n(d3.t_2.u(((J_2) obj).o().b, new TtsDispatcher(14)));
            case 14:
                return ((V_2) obj).c;
            case 15:
                return ((s1.a_2) obj).b;
            case 16:
                return ((s1.a_2) obj).c;
            case 22:
                p0.p_2 pair = (p0.p_2) obj;
                // Joins the two fields with a colon and a space, so fields "x" and "y" give "x:
                // y".
                return pair.a + ": " + pair.b;
            case 23:
                return (p1.p_2) obj;
            case 24:
                return ((r0.b_2) obj).r;
            case 25:
                r0.b_2 cue = (r0.b_2) obj;
                Bitmap bitmap = cue.d;
                Bundle bundle = new Bundle();
                CharSequence charSequence = cue.a;
                if (charSequence != null) {
                    bundle.putCharSequence(r0.b_2.s, charSequence);
                    if (charSequence instanceof Spanned) {
                        Spanned spanned = (Spanned) charSequence;
                        String str = r0.d_2.a;
                        ArrayList arrayList = new ArrayList();
                        // Spans of four classes are collected, tagged 1 to 4 in r0.d_2.a. The
                        // first, second and fourth store their fields in a per-span Bundle, while
                        // the third carries none and passes null.
                        for (r0.g_2 span : (r0.g_2[]) spanned.getSpans(0, spanned.length(), r0.g_2.class)) {
                            span.getClass();
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(r0.g_2.c, span.a);
                            spanBundle.putInt(r0.g_2.d, span.b);
                            arrayList.add(r0.d_2.a(spanned, span, 1, spanBundle));
                        }
                        for (r0.h_2 span : (r0.h_2[]) spanned.getSpans(0, spanned.length(), r0.h_2.class)) {
                            span.getClass();
                            Bundle spanBundle = new Bundle();
                            spanBundle.putInt(r0.h_2.d, span.a);
                            spanBundle.putInt(r0.h_2.e, span.b);
                            spanBundle.putInt(r0.h_2.f, span.c);
                            arrayList.add(r0.d_2.a(spanned, span, 2, spanBundle));
                        }
                        for (r0.e_2 span : (r0.e_2[]) spanned.getSpans(0, spanned.length(), r0.e_2.class)) {
                            arrayList.add(r0.d_2.a(spanned, span, 3, null));
                        }
                        for (r0.i span : (r0.i[]) spanned.getSpans(0, spanned.length(), r0.i.class)) {
                            span.getClass();
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(r0.i.b, span.a);
                            arrayList.add(r0.d_2.a(spanned, span, 4, spanBundle));
                        }
                        // The span list is stored only when at least one span was found, so a cue
                        // whose text has none of these spans gets no list key.
                        if (!arrayList.isEmpty()) {
                            bundle.putParcelableArrayList(r0.b_2.t, arrayList);
                        }
                    }
                }
                bundle.putSerializable(r0.b_2.u, cue.b);
                bundle.putSerializable(r0.b_2.v, cue.c);
                bundle.putFloat(r0.b_2.y, cue.e);
                bundle.putInt(r0.b_2.z, cue.f);
                bundle.putInt(r0.b_2.A, cue.g);
                bundle.putFloat(r0.b_2.B, cue.h);
                bundle.putInt(r0.b_2.C, cue.i_2);
                bundle.putInt(r0.b_2.D, cue.n);
                bundle.putFloat(r0.b_2.E, cue.o);
                bundle.putFloat(r0.b_2.F, cue.j);
                bundle.putFloat(r0.b_2.G, cue.k);
                bundle.putBoolean(r0.b_2.I, cue.l);
                bundle.putInt(r0.b_2.H, cue.m);
                bundle.putInt(r0.b_2.J, cue.p);
                bundle.putFloat(r0.b_2.K, cue.q);
                bundle.putInt(r0.b_2.L, cue.r);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 is ignored. The compressed bytes
                    // are stored under r0.b_2.x only when the cue has a bitmap.
                    s0.a_2.j(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    bundle.putByteArray(r0.b_2.x, byteArrayOutputStream.toByteArray());
                }
                return bundle;
            case 26:
                long time = ((s1.a_2) obj).b;
                // Only the exact value -9223372036854775807 is replaced with 0; every other time
                // is returned as is.
                return time == -9223372036854775807L ? 0L : time;
            default:
                return new x0.c_2((u_2) obj);
        }
    }
}
