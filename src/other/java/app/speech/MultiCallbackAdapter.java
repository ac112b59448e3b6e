/*
 * One adapter object implements many unrelated callback interfaces, and each method casts the
 * single target field to the type it needs. Media load callbacks, push alias status serialization,
 * an authorization binder call, track-label building, RecyclerView appear/disappear animation, XML
 * manifest parsing, an event-sink holder, upload results and a cursor method channel all work
 * through it. Which methods are usable depends on which constructor or caller set target; calling
 * a method whose cast does not match throws ClassCastException. The label helpers chain together:
 * buildTrackLabel uses buildRoleLabel and buildLanguageLabel, and all three merge parts through
 * joinNonEmpty.
 */
package app.speech;

import C1.G_2;

import H1.M_2;

import K1.U_2;

import N0.D_2;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.l0_2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

import e0.y_2;

import i0.u_2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import p0.H_2;

import s0.z_2;

public final class MultiCallbackAdapter implements OSSCompletedCallback, M_2, R0.p_2, u5.i, F2.i, f4.a_2, o.l_2, u5.o_2, R0.i {
    public static MultiCallbackAdapter instance;
    /**
     * The one object every method casts; its runtime type decides which of the callbacks can be
     * used.
     */
    public Object target;

    public MultiCallbackAdapter(Object target) {
        this.target = target;
    }

    /**
     * On load completion the event goes to dispatcher q. L is set to chunk.f minus
     * elapsedRealtimeMs before x(true) runs, so x sees the new value.
     */
    @Override
    public void F(R0.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs) {
        R0.q_2 chunk = (R0.q_2) loadable;
        z0.f_2 mediaSource = (z0.f_2) this.target;
        Object idSource = D_2.b;
        long loadTaskId = chunk.a;
        Uri uri = chunk.d.c;
        D_2 loadEventInfo = new D_2(loadDurationMs);
        // getClass() here only forces a NullPointerException when m is null.
        mediaSource.m.getClass();
        mediaSource.q.o(loadEventInfo, chunk.c);
        mediaSource.L = (Long) chunk.f - elapsedRealtimeMs;
        mediaSource.x(true);
    }

    /**
     * The error is reported with the flag true and passed to w. The method always returns
     * R0.n_2.e, so errorCount and the error's kind never change the returned decision.
     */
    @Override
    public D1.f_2 J(R0.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        R0.q_2 chunk = (R0.q_2) loadable;
        z0.f_2 mediaSource = (z0.f_2) this.target;
        G_2 eventDispatcher = mediaSource.q;
        Object idSource = D_2.b;
        long loadTaskId = chunk.a;
        Uri uri = chunk.d.c;
        eventDispatcher.r(new D_2(loadDurationMs), chunk.c, error, true);
        mediaSource.m.getClass();
        mediaSource.w(error);
        return R0.n_2.e;
    }

    /**
     * Nothing happens for this load callback.
     */
    @Override
    public void L(R0.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {}

    /**
     * Builds the base JSON through a_2.b and adds push_id only when it is non-empty. alias is
     * always put, and under org.json a null value removes the key. Returns null rather than
     * throwing when JSON building fails.
     */
    @Override
    public String a() {
        SubAliasStatus subAliasStatus = (SubAliasStatus) this.target;
        DebugLogger.i("StatusSerialize", "register status serialize subAliasStatusToString start, SubAliasStatus=" + subAliasStatus);

        try {
            JSONObject jsonObject = com.meizu.cloud.pushsdk.platform.message.a_2.b(new JSONObject(), subAliasStatus);
            if (!TextUtils.isEmpty(subAliasStatus.getPushId())) {
                jsonObject.put("push_id", subAliasStatus.getPushId());
            }

            jsonObject.put("alias", subAliasStatus.getAlias());
            String resultStr = jsonObject.toString();
            DebugLogger.i("StatusSerialize", "register status serialize subAliasStatusToString success, statusText=" + resultStr);
            return resultStr;
        } catch (JSONException e) {
            DebugLogger.e("StatusSerialize", "register status serialize subAliasStatusToString error, " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The callback binder is written before the request, and the receiving side must read them in
     * that order. service.j then sends the parcel with code 1.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        com.google.android.gms.common.internal.a_2 client = (T2.l_2) obj;
        a3.e_2 taskSource = (a3.e_2) obj2;
        T2.b_2 callback = new T2.b_2(taskSource, 3);
        T2.a_2 service = (T2.n_2) client.n();
        AuthorizationRequest authorizationRequest = (AuthorizationRequest) this.target;
        Parcel parcel = service.c();
        int ignored = T2.i.a;
        parcel.writeStrongBinder(callback);
        T2.i.c(parcel, authorizationRequest);
        service.j(parcel, 1);
    }

    /**
     * b and c return fixed keys, and d returns the target as the status; together with a they
     * describe the alias status for storage.
     */
    @Override
    public String b() {
        return "extra_app_push_sub_alias_status";
    }

    @Override
    public String c() {
        return "sub_alias_status";
    }

    @Override
    public BasicPushStatus d() {
        return (SubAliasStatus) this.target;
    }

    /**
     * Builds a human-readable label from a format's fields. -1 marks an unknown field throughout.
     */
    public String buildTrackLabel(p0.o_2 track) {
        Resources resources = (Resources) this.target;
        String sampleMimeType = track.n;
        int bitrate = track.j;
        int channelCount = track.F;
        int height = track.v;
        int width = track.u;
        String codecs = track.k;
        // 2: video, 1: audio, inferred from the mime type, the codecs or the dimensions
        int trackType = p0.G_2.i(sampleMimeType);
        // With no type from the mime type, codecs are tried for video then audio, and then the
        // fields: e.g. no codecs and width 1280 gives video, while only a channel count or G set
        // gives audio.
        if (trackType == -1) {
            if (p0.G_2.j(codecs) == null) {
                if (p0.G_2.b(codecs) == null) {
                    if (width != -1 || height != -1) {
                        trackType = 2;
                    } else if (channelCount == -1 && track.G == -1) {
                        trackType = -1;
                    } else {
                        trackType = 1;
                    }
                } else {
                    trackType = 1;
                }
            } else {
                trackType = 2;
            }
        }

        String label;
        if (trackType == 2) {
            // Bitrate is shown in millions, e.g. 2,500,000 becomes 2.5.
            label = joinNonEmpty(buildRoleLabel(track),
                    width != -1 && height != -1
                            ? resources.getString(2131755126, Integer.valueOf(width), Integer.valueOf(height))
                            : "",
                    bitrate != -1 ? resources.getString(2131755124, Float.valueOf(bitrate / 1E06F)) : "");
        } else if (trackType == 1) {
            // Channel counts pick a string: 1, 2, 6 or 7, and 8 each have their own, any other
            // count of 3 or more shares one, and -1 or below 1 adds nothing.
            label = joinNonEmpty(buildLanguageLabel(track),
                    channelCount != -1 && channelCount >= 1
                            ? channelCount != 1
                                    ? channelCount != 2
                                            ? channelCount != 6 && channelCount != 7
                                                    ? channelCount != 8
                                                            ? resources.getString(2131755135)
                                                            : resources.getString(2131755137)
                                                    : resources.getString(2131755136)
                                            : resources.getString(2131755134)
                                    : resources.getString(2131755125)
                            : "",
                    bitrate != -1 ? resources.getString(2131755124, Float.valueOf(bitrate / 1E06F)) : "");
        } else {
            label = buildLanguageLabel(track);
        }
        // An empty label falls back to the raw language tag through a format string, and without a
        // tag to a generic string, so the result is never empty.
        if (!label.isEmpty()) {
            return label;
        }
        String language = track.d;
        if (language != null && !language.trim().isEmpty()) {
            return resources.getString(2131755139, language);
        }
        return resources.getString(2131755138);
    }

    /**
     * Skips empty items. The first non-empty item starts the result and each later one is merged
     * as format(resultSoFar, item), e.g. ("", "A", "B") gives format("A", "B"). Items must be
     * non-null, since isEmpty is called on each.
     */
    public String joinNonEmpty(String... items) {
        String completeList = "";

        for (String item : items) {
            if (!item.isEmpty()) {
                completeList = TextUtils.isEmpty(completeList) ? item : ((Resources) this.target).getString(2131755123, completeList, item);
            }
        }

        return completeList;
    }

    public void flushQueue() {
        ((u_2) this.target).g.Q();
    }

    /**
     * A holder whose old position is known and has changed is animated as a move. Otherwise it is
     * treated as an addition: it is made fully transparent before being queued in the animator's i
     * list, so it starts invisible.
     */
    public void processAppeared(U_2 holder, H.h_2 preInfo, H.h_2 postInfo) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        recyclerView.getClass();
        holder.m(false);
        K1.i animator = (K1.i) recyclerView.J;
        boolean needsUpdate;
        if (preInfo != null && (preInfo.a != postInfo.a || preInfo.b != postInfo.b)) {
            needsUpdate = animator.g(holder, preInfo.a, preInfo.b, postInfo.a, postInfo.b);
        } else {
            animator.l(holder);
            holder.a.setAlpha(0.0F);
            animator.i.add(holder);
            needsUpdate = true;
        }
        // O() runs only when the animator reported work, or when an addition was queued.
        if (needsUpdate) {
            recyclerView.O();
        }
    }

    @Override
    public Object i(Uri uri, u0.j_2 inputStream) throws IOException {
        try {
            XmlPullParser parser = ((XmlPullParserFactory) this.target).newPullParser();
            parser.setInput(inputStream, null);
            return (M0.c_2) new M0.h_2(uri.toString()).e(parser);
        } catch (XmlPullParserException e) {
            throw H_2.c(null, e);
        }
    }

    /**
     * preInfo must be non-null because its coordinates are read directly. With no postInfo the
     * view's current position stands in for the end position.
     */
    public void processDisappeared(U_2 holder, H.h_2 preInfo, H.h_2 postInfo) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        recyclerView.c.n(holder);
        recyclerView.e(holder);
        holder.m(false);
        K1.i animator = (K1.i) recyclerView.J;
        animator.getClass();
        int oldLeft = preInfo.a;
        int oldTop = preInfo.b;
        View itemView = holder.a;
        int newLeft = postInfo == null ? itemView.getLeft() : postInfo.a;
        int newTop = postInfo == null ? itemView.getTop() : postInfo.b;
        boolean needsUpdate;
        // A moved holder for which g() is false is laid out at the new spot first, so the move
        // animation starts from the final layout. Otherwise it is queued in the animator's h list.
        if (!holder.g() && (oldLeft != newLeft || oldTop != newTop)) {
            itemView.layout(newLeft, newTop, itemView.getWidth() + newLeft, itemView.getHeight() + newTop);
            needsUpdate = animator.g(holder, oldLeft, oldTop, newLeft, newTop);
        } else {
            animator.l(holder);
            animator.h.add(holder);
            needsUpdate = true;
        }
        if (needsUpdate) {
            recyclerView.O();
        }
    }

    @Override
    public void onCancel() {
        ((R4.c_2) this.target).a = null;
    }

    @Override
    public void onFailure(OSSRequest request, ClientException clientExc, ServiceException serviceExc) {
        t5.g_2 result = (t5.g_2) this.target;
        if (serviceExc != null) {
            String errorCode = serviceExc.getErrorCode();
            String errorMessage = serviceExc.getMessage();
            String rawMessage = serviceExc.getRawMessage();
            String requestId = serviceExc.getRequestId();
            Log.e("PutObject", "[FileHttp] ❌ ServiceException date=" + serviceExc.getDate() + ", requestId=" + requestId + ", rawMessage=" + rawMessage);

            serviceExc.printStackTrace();
            result.c(serviceExc.getClass().getName(), errorCode + " - " + errorMessage, null);

        } else if (clientExc != null) {
            Log.e("PutObject", "[FileHttp] ❌ ClientException e=" + clientExc);
            clientExc.printStackTrace();
            String errMsg = clientExc.getMessage();
            result.c(clientExc.getClass().getName(), errMsg, null);

        } else {
            Log.e("PutObject", "[FileHttp] ❌ Failure");
            result.c("Failure", "onFailure", null);
        }
    }

    @Override
    public void onMethodCall(u5.n_2 call, u5.p_2 result) {
        l0_2 channel = (l0_2) this.target;
        if (channel.a != null) {
            String method = call.a;
            try {
                if (method.equals("activateSystemCursor")) {
                    // The arguments must be a HashMap holding a kind string.
                    String kind = (String) ((HashMap) call.b).get("kind");
                    try {
                        ((D2.h_2) channel.a).n(kind);
                    } catch (Exception reason) {
                        String text = "Error when setting cursors: " + reason.getMessage();
                        ((t5.g_2) result).c("error", text, null);
                        return;
                    }
                    ((t5.g_2) result).a(Boolean.TRUE);
                }
            } catch (Exception reason) {
                String text = "Unhandled error: " + reason.getMessage();
                ((t5.g_2) result).c("error", text, null);
            }
        }
    }

    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        PutObjectResult putObjectResult = (PutObjectResult) result;
        int statusCode = putObjectResult.getStatusCode();
        String serverResult = putObjectResult.getServerCallbackReturnBody();
        Log.d("PutObject", "[FileHttp] ✅ UploadSuccess code=" + statusCode + ", body=" + serverResult);
        ((t5.g_2) this.target).a(serverResult);
    }

    @Override
    public void q(u5.h_2 events) {
        ((R4.c_2) this.target).a = events;
    }

    @Override
    public void z(R0.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        ((z0.f_2) this.target).v((R0.q_2) loadable, loadDurationMs);
    }

    public MultiCallbackAdapter(Resources varargs) {
        // getClass() forces an early NullPointerException for a null Resources.
        varargs.getClass();
        this.target = varargs;
    }

    /**
     * An empty tag or "und" gives no display name. Otherwise the locale is named in the display
     * locale (from y_2.n() on API 24 and above), and its first code point is uppercased in that
     * locale, e.g. "español" becomes "Español". The name is joined with the role label, and when
     * both are empty the format's own label b is used, or "" if that is empty too.
     */
    public String buildLanguageLabel(p0.o_2 format) {
        String language = format.d;
        String label = format.b;
        String displayName;
        if (!TextUtils.isEmpty(language) && !"und".equals(language)) {
            Locale locale = Locale.forLanguageTag(language);
            String ignoredValue = z_2.a;
            Locale displayLocale;
            if (Build.VERSION.SDK_INT >= 24) {
                Locale.Category category = Locale.Category.DISPLAY;
                displayLocale = y_2.n();
            } else {
                displayLocale = Locale.getDefault();
            }
            displayName = locale.getDisplayName(displayLocale);
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    // offsetByCodePoints keeps a surrogate pair whole; if it throws, the name is
                    // left as it was.
                    int firstCodePointEnd = displayName.offsetByCodePoints(0, 1);
                    displayName = displayName.substring(0, firstCodePointEnd).toUpperCase(displayLocale)
                            + displayName.substring(firstCodePointEnd);
                } catch (IndexOutOfBoundsException ignored) {}
            } else {
                displayName = "";
            }
        } else {
            displayName = "";
        }
        String joined = joinNonEmpty(displayName, buildRoleLabel(format));
        return TextUtils.isEmpty(joined) ? TextUtils.isEmpty(label) ? "" : label : joined;
    }

    /**
     * Despite its name, stringResId holds the joined text. Bits are checked in a fixed order, and
     * 1088 is 1024 | 64, so either bit adds the last string.
     */
    public String buildRoleLabel(p0.o_2 format) {
        Resources resources = (Resources) this.target;
        String stringResId = "";
        if ((format.f & 2) != 0) {
            stringResId = resources.getString(2131755127);
        }
        if ((format.f & 4) != 0) {
            stringResId = joinNonEmpty(stringResId, resources.getString(2131755130));
        }
        if ((format.f & 8) != 0) {
            stringResId = joinNonEmpty(stringResId, resources.getString(2131755129));
        }
        if ((format.f & 1088) != 0) {
            stringResId = joinNonEmpty(stringResId, resources.getString(2131755128));
        }
        return stringResId;
    }

    public MultiCallbackAdapter(int optNoncaptureGroupCount) {
        // 12 gives a HashMap target and any other value an XmlPullParserFactory; failing to create
        // the factory becomes an unchecked exception.
        switch (optNoncaptureGroupCount) {
            case 12:
                this.target = new HashMap<>();
                return;
            default:
                try {
                    this.target = XmlPullParserFactory.newInstance();
                    return;
                } catch (XmlPullParserException e) {
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
                }
        }
    }

    public MultiCallbackAdapter(Field field) {
        this.target = field;
        // Makes later reflective reads of the field work even when it is not public.
        field.setAccessible(true);
    }

    public MultiCallbackAdapter() {}
}
