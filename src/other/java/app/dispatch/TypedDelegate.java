/*
 * Routes calls from many unrelated callback interfaces through one class. The int `type` chosen at
 * construction decides which role an instance plays, and `target` holds that role's backing
 * object. Each interface method casts `target` to the type it expects, so a method called on an
 * instance built for another role fails with a ClassCastException. The one-argument constructor
 * either creates a simple container or, for any type it does not list, scans provider descriptors
 * into two concurrent maps. The shared instance from getInstance is one of those scanning
 * instances.
 */
package app.dispatch;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import actions.DeferredAction;
import callbacks.StateCallback;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;
import codec.TextDecoder;
import compat.RecordSupport;
import config.ConfigReader;
import construct.InstanceFactory;
import flags.FlagSet;
import flex.ByteSource;
import flex.ElementRef;
import flex.ElementVector;
import flex.OffsetReader;
import gmsclient.ClientApi;
import gmsclient.ParcelCodec;
import gmsclient.ServiceClient;
import gmsclient.ServiceProxy;
import gmsclient.TaskBinder;
import localization.ResourceLocalizer;
import media.StreamSource;
import menu.CascadingInfo;
import menu.CascadingPopup;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.SubMenuModel;
import menuview.ActionPresenter;
import menuview.MenuHoverListener;
import ntp.NtpClock;
import platformview.CreationRequest;
import platformview.MethodResultCallback;
import platformview.ResizeCallback;
import platformview.ResizeRequest;
import platformview.TouchEvent;
import plugin.PluginHost;
import recycler.BoundsCallback;
import recycler.ChildLayoutParams;
import recycler.LayoutHost;
import reflection.ReflectionUtil;
import remote.ClientCall;
import requests.ApiRequest;
import tasks.TaskSource;
import text.TextViewAdapter;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.xiaomi.push.service.XMPushService;

import io.flutter.plugin.platform.n_2;
import io.flutter.plugin.platform.o_2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Constructors set `type` as follows: 1, 4, 9 and 16, plus every unlisted value, come from the int
 * constructor; 3 comes from the Context constructor, 7 from the request constructor and 11 from
 * the TextView constructor. Any other value comes from the two-argument constructor, with a
 * caller-supplied target. Only toString (type 2) and onMethodCall (type 17) branch on `type` at
 * call time.
 */
public final class TypedDelegate implements BoundsCallback, ClientCall, PacketListener, StatusSerializer, StateCallback, InstanceFactory, MenuHoverListener, PresenterCallback, MethodCallHandler {
    /**
     * Lazily created shared instance; getInstance is the only code here that writes it.
     */
    public static TypedDelegate instance;
    /**
     * Role selector, fixed at construction; read again only by toString and onMethodCall.
     */
    public final int type;
    /**
     * Role object whose runtime class must match what the called method casts it to; it stays null
     * for type 9.
     */
    public Object target;
    /** Type 0's IQ providers by tag; its extension providers are in target. */
    public ConcurrentHashMap iqProviders;

    public TypedDelegate(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, which matters because
     * building it scans class-loader resources and parses XML. The instance is created with type
     * 0, which takes the provider-scanning path.
     */
    public static synchronized TypedDelegate getInstance() {
        if (instance == null) {
            instance = new TypedDelegate(0);
        }
        return instance;
    }

    /**
     * Types 1, 4, 9 and 16 return early with their container; every other value falls through to
     * the provider scan below.
     */
    public TypedDelegate(int type) {
        this.type = type;

        switch (type) {
            case 1: {
                this.target = new SparseArray();
                return;
            }
            case 4: {
                // Flat list of alternating header names and values that addHeader fills; the
                // capacity of 20 holds 10 pairs before it has to grow.
                this.target = new ArrayList(20);
                return;
            }
            case 9: {
                return;
            }
            case 16: {
                this.target = new FlagSet();
                return;
            }
        }

        // Both maps are keyed by buildTag(element, namespace). The values are either a provider
        // instance or a Class object, depending on which interface the named class implements.
        ConcurrentHashMap extensionProviders = new ConcurrentHashMap();
        this.target = extensionProviders;
        ConcurrentHashMap iqProviders = new ConcurrentHashMap();
        this.iqProviders = iqProviders;

        try {
            // Both this class's loader and the thread's context loader are searched. When they are
            // the same loader, its resources are enumerated twice, but the containsKey checks keep
            // the first entry for each key.
            ClassLoader classLoader = TypedDelegate.class.getClassLoader();
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            ClassLoader[] loaders = new ClassLoader[]{classLoader, contextClassLoader};
            ArrayList nonNullLoaders = new ArrayList();
            int index = 0;

            // Drops null loaders, for example a thread with no context loader, so getResources is
            // never called on null.
            for(int count = loaders.length; index < count; ++index) {
                ClassLoader loader = loaders[index];
                if(loader != null) {
                    nonNullLoaders.add(loader);
                }
            }

            loaders = (ClassLoader[])nonNullLoaders.toArray(new ClassLoader[nonNullLoaders.size()]);
            ClassLoader[] usableLoaders = loaders;
            int loaderCount = loaders.length;

            for(int loaderIndex = 0; loaderIndex < loaderCount; ++loaderIndex) {
                ClassLoader loader = usableLoaders[loaderIndex];
                Enumeration resources = loader.getResources("META-INF/smack.providers");

                while(resources.hasMoreElements()) {
                    URL url = (URL)resources.nextElement();
                    InputStream stream = null;

                    try {
                        stream = url.openStream();
                        // Namespace processing is switched on before input is set, which the pull
                        // parser requires for features.
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
                        parser.setInput(stream, "UTF-8");

                        // Event type 2 is XmlPullParser.START_TAG and 1 is END_DOCUMENT. The loop
                        // therefore reacts to opening tags and stops at the end of each descriptor
                        // file.
                        int eventType = parser.getEventType();
                        String elementName;
                        String namespace;
                        String className;
                        String key;
                        do {
                            if(eventType == 2) {
                                // Expects the fixed child order element name, namespace, class
                                // name. Each pair of next() calls steps past the whitespace text
                                // and onto the next child's start tag before nextText reads its
                                // content, so reordered or extra children would misread the
                                // fields.
                                if(parser.getName().equals("iqProvider")) {
                                    parser.next();
                                    parser.next();
                                    elementName = parser.nextText();
                                    parser.next();
                                    parser.next();
                                    namespace = parser.nextText();
                                    parser.next();
                                    parser.next();
                                    className = parser.nextText();
                                    key = buildTag(elementName, namespace);
                                    // First registration wins. A key already loaded from an
                                    // earlier file or loader is neither reloaded nor replaced.
                                    if(!iqProviders.containsKey(key)) {
                                        try {
                                            Class providerClass = Class.forName(className);
                                            // Provider implementations are instantiated once and
                                            // shared. Classes that are only IqPacket subtypes are
                                            // stored as Class objects, and a class that is neither
                                            // is silently skipped.
                                            if(IqProvider.class.isAssignableFrom(providerClass)) {
                                                iqProviders.put(key, providerClass.newInstance());
                                            } else if(IqPacket.class.isAssignableFrom(providerClass)) {
                                                iqProviders.put(key, providerClass);
                                            }
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if(parser.getName().equals("extensionProvider")) {
                                    parser.next();
                                    parser.next();
                                    elementName = parser.nextText();
                                    parser.next();
                                    parser.next();
                                    namespace = parser.nextText();
                                    parser.next();
                                    parser.next();
                                    className = parser.nextText();
                                    key = buildTag(elementName, namespace);
                                    // Same first-wins rule and the same split between instance and
                                    // Class object as for IQ providers, applied to the extension
                                    // map held in target.
                                    if(!extensionProviders.containsKey(key)) {
                                        try {
                                            Class providerClass = Class.forName(className);

                                            if (com.xiaomi.push.service.q0_2.class.isAssignableFrom(providerClass)) {
                                                extensionProviders.put(key, providerClass.newInstance());
                                            } else if (PacketExtension.class.isAssignableFrom(providerClass)) {
                                                extensionProviders.put(key, providerClass);
                                            }
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            eventType = parser.next();
                        } while(eventType != 1);
                    } finally {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TypedDelegate(TextView view) {
        this.type = 11;
        this.target = new TextViewAdapter(view);
    }

    /**
     * Picks a reader strategy for the named configuration entry, based on whether a non-empty
     * decoded value exists.
     */
    public TypedDelegate(Context context, String name) {
        this.type = 3;
        // The raw value is looked up with a fixed prefix and a fixed key; a null result skips
        // decoding entirely.
        String encoded = ConfigReader.read(context, name, "agc_plugin_", "crypto");

        String decoded = null;
        if (encoded != null) {
            try {
                decoded = new String(TextDecoder.decode(encoded), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.getMessage());
            }
        }

        // Both conditions must hold: a non-empty decoded value and API level 26 (Android O) or
        // newer. Otherwise PlainReaderStrategy is used.
        if (!TextUtils.isEmpty(decoded) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.target = new com.xiaomi.push.service.H_2(context, name);
        } else {
            this.target = new PlainReaderStrategy(context, name);
        }
    }

    /**
     * Type 7 keeps only the request; accept later casts target back to ApiRequest and writes it
     * into the outgoing parcel.
     */
    public TypedDelegate(ClientApi api, ApiRequest request) {
        this.type = 7;
        this.target = request;
    }

    // Provider lookup key built from element name and namespace
    public static String buildTag(String elementName, String namespace) {
        // The element name is wrapped as "<name/>". When elementName is non-null, "<namespace/>"
        // is appended, so ("query", "ns") gives a key ending in "<ns/>". The same pair always
        // yields the same key, which is what the containsKey lookups above rely on.
        StringBuilder builder = com.huawei.hms.adapter.a_2.p("<", elementName, "/>");
        if(elementName != null) {
            builder.append("<").append(namespace).append("/>");
        }

        return builder.toString();
    }

    // Digits, '#' or '*'
    public static boolean isDialpadChar(int c) {
        // The code points 48 to 57 are '0' to '9', 35 is '#' and 42 is '*'. For example,
        // isDialpadChar('7') and isDialpadChar('#') are true, and isDialpadChar('+') (43) is
        // false.
        return 48 <= c && c <= 57 || c == 35 || c == 42;
    }

    @Override
    public void accept(Object arg0, Object arg1) {
        // Builds a one-way call: a TaskBinder wraps the completion source so that the remote side
        // can report back through it.
        ServiceClient connection = (ServiceClient) arg0;
        TaskSource taskCompletionSource = (TaskSource) arg1;
        TaskBinder binder = new TaskBinder(taskCompletionSource, 0);
        ServiceProxy proxy = ((ServiceProxy) connection.n());
        ApiRequest request = (ApiRequest) target;
        Parcel parcel = proxy.obtainData();
        int token = ParcelCodec.token;
        // Writing order defines the parcel layout: the binder first, then the parcelable request.
        // Transaction code 2 is sent one-way, so this method returns without waiting for a reply.
        parcel.writeStrongBinder(binder);
        ParcelCodec.writeParcelable(parcel, request);
        proxy.transactOneway(parcel, 2);
    }

    @Override
    public String getExtraKey() {
        return "extra_app_push_switch_status";
    }

    @Override
    public String getStatusKey() {
        return "push_status";
    }

    @Override
    public BasicPushStatus getStatus() {
        // Valid only when target is a PushSwitchStatus; the cast fails for any other role.
        return ((PushSwitchStatus) target);
    }

    @Override
    public String serializeStatus() {
        PushSwitchStatus status = (PushSwitchStatus)target;
        // The status is logged before serialization so that a failure can be matched to its input.
        DebugLogger.i("StatusSerialize", "register status serialize pushSwitchStatusToString start, PushSwitchStatus=" + status);

        try {
            // The base fields come from the helper's JSON; the switch-specific keys are added on
            // top of it.
            JSONObject json = com.meizu.cloud.pushsdk.platform.message.a_2.b(new JSONObject(), status);
            // push_id is written only when non-empty, so a status without an id produces JSON with
            // no push_id key at all.
            if(!TextUtils.isEmpty(status.getPushId())) {
                json.put("push_id", status.getPushId());
            }

            json.put("is_switch_notification", status.isSwitchNotificationMessage());
            json.put("is_switch_through", status.isSwitchThroughMessage());
            String statusText = json.toString();
            DebugLogger.i("StatusSerialize", "register status serialize pushSwitchStatusToString success, statusText=" + statusText);
            return statusText;
        } catch (JSONException e) {
            DebugLogger.e("StatusSerialize", "register status serialize pushSwitchStatusToString error, " + e.getMessage());
            e.printStackTrace();
            // A JSON failure returns null instead of throwing, so callers must handle a missing
            // status string.
            return null;
        }
    }

    // Ping packets are reported with kind 2, all others with kind 0
    @Override
    public void onPacket(PushPacket packet) {
        // Valid only for an instance built around the push service.
        XMPushService service = (XMPushService) target;
        if (packet != null) {
            PacketHeader header = packet.header;
            // A null packet skips the ping test and is reported through the general path below.
            if (header.channelId == 0 && "PING".equals(header.command)) {
                // Statistics are gated on StatsPolicy in both branches; when it is disabled,
                // nothing is submitted for pings or for other packets.
                if (!StatsPolicy.isEnabled(service)) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                boolean connected = NetworkMonitor.isConnected(service);
                // The timestamp and connectivity are captured now, on the calling thread, and the
                // task is queued with delay 0, so the report reflects the moment the packet
                // arrived.
                TaskRunner.getInstance(service).submit(new PingStatTask(service, currentTimeMillis, connected, 2), 0);
                return;
            }
        }
        if (StatsPolicy.isEnabled(service)) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean connected = NetworkMonitor.isConnected(service);
            TaskRunner.getInstance(service).submit(new PingStatTask(service, currentTimeMillis, connected, 0), 0);
            return;
        }
    }

    /**
     * Validates one header pair and appends it to the type 4 list, name first and value second, so
     * names sit at even indexes and values at odd ones.
     */
    public void addHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        } else if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        } else {
            int i = 0;
            for (int length = name.length(); i < length; ++i) {
                char c = name.charAt(i);
                // Rejects control characters (0x00 to 0x1f), DEL (0x7f) and every non-ASCII
                // character. A name containing '\n' therefore fails with a message such as
                // "Unexpected char 0x0a at 3 in header name: ...".
                if (c <= '\u001f' || c >= '\u007f') {
                    throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(c), Integer.valueOf(i), name));
                }
            }
            if (value == null) {
                throw new IllegalArgumentException("value == null");
            } else {
                i = 0;
                for (int length = value.length(); i < length; ++i) {
                    char c = value.charAt(i);
                    // The same character range applies to values, so a tab (0x09) inside a value
                    // is rejected too.
                    if (c <= '\u001f' || c >= '\u007f') {
                        throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in %s value: %s", Integer.valueOf(c), Integer.valueOf(i), name, value));
                    }
                }
                ((ArrayList<String>) target).add(name);
                ((ArrayList<String>) target).add(value.trim());
            }
        }
    }

    public void onStateChanged(int index, boolean set) {
        // Valid only for type 16 instances, whose target is a FlagSet.
        FlagSet flags = (FlagSet) target;
        if (set) {
            // A true flag adds the index to the set.
            flags.add(index);
            return;
        }
        flags.getClass();
    }

    @Override
    public void cancelPendingAction(MenuModel menu, MenuItem item) {
        ((CascadingPopup) target).handler.removeCallbacksAndMessages(menu);
    }

    // Posts the action for the menu shown after the hovered one, after a short delay
    @Override
    public void schedulePendingAction(MenuModel menu, MenuEntry item) {
        CascadingPopup popup = (CascadingPopup) target;
        Handler handler = popup.handler;
        // A null token clears every pending callback and message on the handler, so at most one
        // delayed action is pending at a time.
        handler.removeCallbacksAndMessages(null);
        ArrayList showingMenus = popup.showingMenus;
        int size = showingMenus.size();
        int index = 0;
        // Finds the position of the hovered menu among the menus currently showing; index -1 means
        // it is not showing.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menu == ((CascadingInfo) showingMenus.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            // No action is posted for a menu that is not showing; earlier pending actions were
            // still cleared above.
            return;
        }
        index++;
        // The next showing menu is null when the hovered menu is the last one. For example, with
        // three menus showing and the hover on index 2, nothing follows it.
        CascadingInfo nextInfo = index < showingMenus.size() ? (CascadingInfo) showingMenus.get(index) : null;
        // The post is tokened with the menu so that cancelPendingAction(menu) can remove it. It
        // runs 200 ms later on the uptime clock, which does not advance during deep sleep.
        handler.postAtTime(new DeferredAction(this, nextInfo, item, menu, 2), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public int getLeftWithMargin(View view) {
        ChildLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
        // Outer left edge including the decoration inset and the margin. For example, left 100,
        // inset 8 and margin 4 give 88.
        return view.getLeft() - ((ChildLayoutParams)view.getLayoutParams()).decorInsets.left - params.leftMargin;
    }

    @Override
    public int getRightWithMargin(View view) {
        ChildLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
        // Mirror of the left case: right 300, inset 8 and margin 4 give 312.
        return view.getRight() + ((ChildLayoutParams)view.getLayoutParams()).decorInsets.right + params.rightMargin;
    }

    @Override
    public int getCount() {
        return ((LayoutHost)target).getPaddingLeft();
    }

    @Override
    public View getViewAt(int index) {
        // Reads the child directly from the layout host by index.
        return ((LayoutHost)target).getChildAt(index);
    }

    @Override
    public int getFreeSpace() {
        // Host width minus its right padding, which gives the right edge of the area children may
        // use. For example, width 400 and padding 16 give 384.
        return ((LayoutHost) target).width - ((LayoutHost) target).getPaddingRight();
    }

    @Override
    public Object createInstance() {
        // Target holds a no-argument constructor; passing a null argument array invokes it with no
        // arguments.
        Constructor constructor = ((Constructor) target);

        try {
            return constructor.newInstance((Object[])null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor \'" + ReflectionUtil.describe(constructor) + "\' with no args", e);
        } catch (InvocationTargetException e) {
            // The constructor's own exception is unwrapped so that the cause carries the real
            // failure rather than the reflection wrapper.
            throw new RuntimeException("Failed to invoke constructor \'" + ReflectionUtil.describe(constructor) + "\' with no args", e.getCause());
        } catch (IllegalAccessException e) {
            RecordSupport recordSupport = ReflectionUtil.recordSupport;
            // Access failures are rethrown unchecked, with the original exception kept as the
            // cause.
            throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
        }
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean b) {
        // Closing a submenu also closes its parent's root menu, with false passed to close.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }

        // The close is forwarded to the presenter's callback only when one is set.
        if (((ActionPresenter) target).callback != null) {
            ((ActionPresenter) target).callback.onMenuClosed(menu, b);
        }
    }

    @Override
    public boolean canSelect(MenuModel menu) {
        // Selecting the presenter's own root menu is always refused.
        if (menu == ((ActionPresenter) target).menu) {
            return false;
        } else {
            ((SubMenuModel) menu).item.getClass();
            ((ActionPresenter) target).getClass();

            // For any other menu, the result depends on the callback; with no callback, the answer
            // is false.
            return ((ActionPresenter) target).callback != null && ((ActionPresenter) target).callback.canSelect(menu);
        }
    }

    public ElementRef getItemAt(int index) {
        // An index at or beyond size returns the shared EMPTY reference instead of reading past
        // the vector.
        if (index >= ((ElementVector)target).size) {
            return ElementRef.EMPTY;
        } else {
            // Each element occupies `width` bytes after the vector's start. For example, offset
            // 16, width 4 and index 3 give byte position 28.
            int position = ((ElementVector)target).offset + index * ((ElementVector)target).width;
            ByteSource buffer;
            // Reads a value `width` bytes wide at that position and wraps it with the same buffer.
            return new ElementRef(buffer = (ByteSource) ((ElementVector)target).buffer, OffsetReader.read(buffer, position, ((ElementVector)target).width), 1);
        }
    }

    public String getLocalizedString(String key, String languageTag) {
        ResourceLocalizer localizer = (ResourceLocalizer) target;
        Context context = localizer.context;
        // A null language tag keeps the context's current configuration. Otherwise a copied
        // configuration with the parsed locale yields a context for that language, and the shared
        // configuration is not modified.
        if (languageTag != null) {
            Locale locale = ResourceLocalizer.toLocale(languageTag);
            Configuration configuration = new Configuration(localizer.context.getResources().getConfiguration());
            configuration.setLocale(locale);
            context = localizer.context.createConfigurationContext(configuration);
        }
        // The package name comes from the original context, so the lookup stays within this app's
        // resources whichever locale context is used.
        String packageName = localizer.context.getPackageName();
        int identifier = context.getResources().getIdentifier(key, "string", packageName);
        // Zero from getIdentifier means no string resource has that name; this method then returns
        // null instead of throwing.
        if (identifier != 0) {
            return context.getResources().getString(identifier);
        }
        return null;
    }

    public void onTimeSynced() {
        StreamSource source = (StreamSource) target;
        long offsetMs;
        // Unset offset while the clock has not been synchronized
        synchronized (NtpClock.LOCK) {
            // The sentinel equals Long.MIN_VALUE + 1, so it never collides with a real offset.
            offsetMs = NtpClock.initialized ? NtpClock.elapsedRealtimeOffsetMs : -9223372036854775807L;
        }
        // The offset is stored before processManifest(true) runs, so the manifest is processed
        // with the current offset, or with the sentinel if the clock is not yet synced.
        source.elapsedRealtimeOffsetMs = offsetMs;
        source.processManifest(true);
    }

    @Override
    public String toString() {
        // Only type 2 has a custom text form; every other type falls back to Object.toString.
        switch (type) {
            case 2:{
                ElementVector vector = ((ElementVector)target);

                int size = vector.size;
                StringBuilder builder = new StringBuilder();
                builder.append('[');

                // Elements are joined with ", " and the separator is skipped after the last one.
                // Three items print as "[a, b, c]" and an empty vector prints as "[]".
                for(int index = 0; index < size; ++index) {
                    vector.get(index).appendTo(builder);
                    if(index != size - 1) {
                        builder.append(", ");
                    }
                }

                builder.append("]");
                return builder.toString();
            }
            default:
                break;
        }

        return super.toString();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (type) {
            case 17: {
                ((PluginHost) target).getClass();
                break;
            }
            default: {
                // Every type except 17 treats target as the platform-view binding.
                PlatformViewsBinding self = (PlatformViewsBinding) target;

                n_2 handler = (n_2) self.handler;
                // With no handler attached, the call returns without sending any reply on the
                // result.
                if (handler == null) {
                    return;
                }

                Object arguments = call.arguments;

                // Dispatches on the method name. In each case, an IllegalStateException from the
                // handler is reported as error code "error" with the stack trace as the message.
                switch (call.method) {
                    case "synchronizeToNativeViewHierarchy": {
                        try {
                            ((o_2) handler.a).q = (Boolean) arguments;
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "create": {
                        Map args = (Map) arguments;

                        boolean hybrid;
                        // A missing "hybrid" key counts as false. A present key must hold a
                        // Boolean, or the unboxing cast fails.
                        if (args.containsKey("hybrid") && (Boolean) args.get("hybrid")) {
                            hybrid = true;
                        } else {
                            hybrid = false;
                        }

                        ByteBuffer params = null;
                        // Creation parameters are optional; when they are absent, params stays
                        // null.
                        if (args.containsKey("params")) {
                            params = ByteBuffer.wrap((byte[]) args.get("params"));
                        }

                        try {
                            if (hybrid) {
                                // Hybrid creation uses all-zero geometry and mode 3, and replies
                                // success with no texture id.
                                CreationRequest request = new CreationRequest((Integer) args.get("id"), (String) args.get("viewType"), 0.0D, 0.0D, 0.0D, 0.0D, (Integer) args.get("direction"), 3, params);

                                o_2 controller = ((o_2) handler.a);
                                o_2.d(19);
                                o_2.a(controller, request);
                                controller.b(request, false);
                                o_2.d(19);
                                ((MethodResultCallback) result).success(null);
                                return;
                            }

                            // Non-hybrid creation uses mode 2 when a fallback to hybrid is allowed
                            // and mode 1 otherwise.
                            boolean hybridFallback = args.containsKey("hybridFallback") && (Boolean) args.get("hybridFallback");

                            byte mode;
                            if (hybridFallback) {
                                mode = 2;
                            } else {
                                mode = 1;
                            }

                            double top;
                            // A missing "top" or "left" defaults to 0.0, but width and height must
                            // be present as Doubles.
                            if (args.containsKey("top")) {
                                top = (Double) args.get("top");
                            } else {
                                top = 0.0D;
                            }

                            double left;
                            if (args.containsKey("left")) {
                                left = (Double) args.get("left");
                            } else {
                                left = 0.0D;
                            }

                            CreationRequest request = new CreationRequest(
                                    (Integer) args.get("id"),
                                    (String) args.get("viewType"),
                                    top,
                                    left,
                                    (Double) args.get("width"),
                                    (Double) args.get("height"),
                                    (Integer) args.get("direction"),
                                    mode,
                                    params
                            );

                            long textureId = handler.c(request);
                            // The handler returns -2 when the view fell back to hybrid. That is
                            // answered with success and no value only if hybridFallback was
                            // requested. Otherwise the AssertionError is thrown, and it is not
                            // caught by the IllegalStateException handler.
                            if (textureId == -2L) {
                                if (hybridFallback) {
                                    ((MethodResultCallback) result).success(null);
                                } else {
                                    throw new AssertionError("Platform view attempted to fall back to hybrid mode when not requested.");
                                }
                            } else {
                                // Any other return value is sent to the caller as the texture id.
                                textureId = (long) Long.valueOf(textureId);
                                ((MethodResultCallback) result).success(textureId);
                            }
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "dispose": {
                        // The Map argument is replaced by its "id" entry, which must be an
                        // Integer.
                        arguments = ((Map) arguments).get("id");

                        try {
                            handler.d((Integer) arguments);
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "offset": {
                        // Expects a Map with "id" as an Integer and "top" and "left" as Doubles; a
                        // missing key fails the unboxing.
                        Map offsetArgs = (Map) arguments;
                        try {
                            handler.f(
                                    (Integer) offsetArgs.get("id"),
                                    (Double) offsetArgs.get("top"),
                                    (Double) offsetArgs.get("left")
                            );
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "touch": {
                        // The argument is a positional list of 16 entries. Indexes 9 and 10 are
                        // Doubles narrowed to float, index 15 may be any Number and is read as a
                        // long, and entries 5 and 6 are passed on uncast.
                        List touchArgs = (List) arguments;
                        TouchEvent touch = new TouchEvent(
                                (Integer) touchArgs.get(0),
                                (Number) touchArgs.get(1),
                                (Number) touchArgs.get(2),
                                (Integer) touchArgs.get(3),
                                (Integer) touchArgs.get(4),
                                touchArgs.get(5),
                                touchArgs.get(6),
                                (Integer) touchArgs.get(7),
                                (Integer) touchArgs.get(8),
                                (float) ((Double) touchArgs.get(9)).doubleValue(),
                                (float) ((Double) touchArgs.get(10)).doubleValue(),
                                (Integer) touchArgs.get(11),
                                (Integer) touchArgs.get(12),
                                (Integer) touchArgs.get(13),
                                (Integer) touchArgs.get(14),
                                ((Number) touchArgs.get(15)).longValue()
                        );

                        try {
                            handler.g(touch);
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "setDirection": {
                        Map directionArgs = (Map) arguments;
                        // Both values are unboxed before the try block, so a missing key throws
                        // here instead of being reported as an error reply.
                        int viewId = (Integer) directionArgs.get("id");
                        int direction = (Integer) directionArgs.get("direction");

                        try {
                            handler.i(viewId, direction);
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "clearFocus": {
                        // For clearFocus, the argument is the view id itself, not a map.
                        int viewId = (Integer) arguments;
                        try {
                            handler.b(viewId);
                            ((MethodResultCallback) result).success(null);
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    case "resize": {
                        Map resizeArgs = (Map) arguments;

                        ResizeRequest resize = new ResizeRequest(
                                (Integer) resizeArgs.get("id"),
                                (Double) resizeArgs.get("width"),
                                (Double) resizeArgs.get("height")
                        );

                        try {
                            // On success, the result is answered later through the ResizeCallback;
                            // only a synchronous IllegalStateException is answered here.
                            handler.h(resize, new ResizeCallback(((MethodResultCallback) result)));
                        } catch (IllegalStateException e) {
                            String stackTrace = Log.getStackTraceString(e);
                            ((MethodResultCallback) result).error("error", stackTrace, null);
                        }
                        break;
                    }
                    // Any unrecognized method name is answered with notImplemented.
                    default:
                        ((MethodResultCallback) result).notImplemented();
                }
                break;
            }
        }
    }


}
