/*
 * Connects Dart calls on one method channel to the SkEgnManager singleton, which records, plays
 * back and scores audio, and sends the engine's callbacks back to Dart on the same channel.
 * onAttachedToEngine must run first, because it creates the channel and stores the application
 * context and plugin binding that every handler and both asset-copy helpers read. The activity
 * fields come from the activity lifecycle callbacks, and only the permission checks use them.
 * Record settings arrive from Dart as a JSON string and are copied key by key into a new
 * RecordSetting. Engine settings arrive as a map and are applied to the EngineSetting instance
 * before initEngine is called with it.
 */
package com.ralrato.flutter_plugin_ralrato;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralrato.SkEgnManager;
import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

/**
 * Bridges the "flutter_plugin_ralrato" method channel to the SkEgnManager singleton. Handlers
 * reply at once, mostly with "success". Recording, playback, permission and init outcomes come
 * back later as invokeMethod calls on the same channel, so channel must be set before any SDK
 * listener fires.
 */
public class FlutterPluginRalratoPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
    /**
     * Also used as the channel name, so the Dart side must open its channel with exactly this
     * string; the log calls in this class use a different tag literal.
     */
    private static final String TAG = "flutter_plugin_ralrato";
    /**
     * The listeners built in the handlers are inner classes that read this field each time they
     * fire, so every callback uses whatever channel is current at that moment.
     */
    private MethodChannel channel;
    /**
     * Application context from the engine binding, not the activity, so it stays valid across
     * activity recreation; every SkEgnManager.getInstance and EngineSetting.getInstance call in
     * this class receives it.
     */
    private Context context;
    /**
     * Null before onAttachedToActivity and again after onDetachedFromActivity; only
     * checkPermission and initPermission read it.
     */
    private Activity activity;
    /**
     * Kept so onDetachedFromActivity can unregister this object as a permission-result listener
     * from the same binding it was added to.
     */
    private ActivityPluginBinding activityBinding;
    /**
     * Used only to turn asset names into Flutter asset keys when initEngine has to supply default
     * provision or resource paths.
     */
    private FlutterPluginBinding flutterPluginBinding;

    /**
     * Sets up the state the other methods depend on: the channel that all SDK callbacks send
     * through, the context for the SDK and asset access, and the binding for asset key lookup.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), TAG);
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
        flutterPluginBinding = binding;
    }

    /**
     * Only unregisters the handler, so no further Dart calls reach onMethodCall; the fields and
     * any listeners already handed to SkEgnManager are left as they are.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Every method name carries the "RalraTo." prefix; any other name gets notImplemented.
        if (call.method.equals("RalraTo.InitPermission")) {
            initPermission(call, result);
        } else if (call.method.equals("RalraTo.InitEngine")) {
            ralratoInitEngine(call, result);
        } else if (call.method.equals("RalraTo.Start")) {
            ralratoStart(call, result);
        } else if (call.method.equals("RalraTo.Stop")) {
            ralratoStop(call, result);
        } else if (call.method.equals("RalraTo.Cancel")) {
            ralratoCancel(call, result);
        } else if (call.method.equals("RalraTo.Playback")) {
            ralratoPlayback(call, result);
        } else if (call.method.equals("RalraTo.PlayWithPath")) {
            ralratoPlayWithPath(call, result);
        } else if (call.method.equals("RalraTo.StopPlay")) {
            ralratoStopPlay(call, result);
        } else if (call.method.equals("RalraTo.DeleteEngine")) {
            ralratoDeleteEngine(call, result);
        } else if (call.method.equals("RalraTo.GetLastRecordPath")) {
            ralratoGetLastRecordPath(call, result);
        } else if (call.method.equals("RalraTo.GetEngineStatus")) {
            ralratoGetEngineStatus(call, result);
        } else if (call.method.equals("RalraTo.Dispose")) {
            ralratoDispose(call, result);
        } else if (call.method.equals("RalraTo.ExistsAudioTrans")) {
            ralratoExistsAudioTrans(call, result);
        } else if (call.method.equals("RalraTo.PauseRecord")) {
            ralratoPauseRecord(call, result);
        } else if (call.method.equals("RalraTo.RestartRecord")) {
            ralratoRestartRecord(call, result);
        } else if (call.method.equals("RalraTo.InquireOov")) {
            ralratoInquireOov(call, result);
        } else {
            // An unknown method name answers notImplemented, which the Dart caller receives as a
            // MissingPluginException.
            result.notImplemented();
        }
    }

    /**
     * Requests all three permissions together under request code 1 if any one of them is missing,
     * and returns at once without waiting. The user's answer arrives later in
     * onRequestPermissionsResult, which matches on that same code. When all three are already
     * granted nothing is requested, so no onGrant or onDenied event follows.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * Resolves the Flutter asset key for assets/skegn.provision, copies that asset into the
     * directory returned by AiUtil.externalFilesDir and returns the copy's absolute path, because
     * EngineSetting takes the provision as a file path string. Any failure, such as the asset not
     * being bundled, is logged and yields null, and ralratoInitEngine then leaves the provision
     * path unset.
     */
    private String getDefaultProvisionPath() {
        try {
            String key = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("assets/skegn.provision");
            // try-with-resources closes the asset stream whether or not writeToFile succeeds.
            try (InputStream is = context.getAssets().open(key)) {
                File target = new File(AiUtil.externalFilesDir(context), "skegn.provision");
                AiUtil.writeToFile(target, is);
                return target.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
        }
        return null;
    }

    /**
     * Copies the named resource out of the Flutter assets and returns its absolute path, or null
     * when neither asset directory yields a file or an exception is thrown. The app's own assets
     * directory is tried first, so a file the app bundles under the same name is used instead of
     * the one shipped in the plugin package.
     */
    private String getResPath(String resFileName) {
        try {
            String dirPath = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("assets");

            File resPathFile = FileUtil.copyRes(context, dirPath, resFileName);
            if (resPathFile == null) {
                // fall back to the assets bundled with the plugin package
                String pluginDirPath = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("packages/flutter_plugin_ralrato/assets");
                resPathFile = FileUtil.copyRes(context, pluginDirPath, resFileName);
            }
            if (resPathFile != null) {
                return resPathFile.getAbsolutePath();
            }
            return null;

        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
        }
        return null;
    }

    /**
     * activity is assigned only here, on attach and on reattach after a configuration change, and
     * cleared on detach. Permission checks made before the plugin is attached to an activity have
     * no activity to pass.
     */
    private void initActivityBinding(ActivityPluginBinding binding) {
        binding.addRequestPermissionsResultListener(this);
        this.activity = binding.getActivity();
        this.activityBinding = binding;
    }

    /**
     * Runs the same check and request as checkPermission but always replies "success" immediately,
     * before the user answers. The user's choice reaches Dart later as onGrant or onDenied, and
     * only when a request was actually made. Unlike ralratoInitEngine, this handler applies no
     * API-level check.
     */
    private void initPermission(MethodCall call, Result result) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
        }
        result.success("success");
    }

    /**
     * Called only from the executor started in ralratoExistsAudioTrans. The catch passes the
     * exception message to the same listener that carries the SDK's normal events, so Dart
     * receives both kinds of outcome through one set of callbacks.
     */
    private void existsAudioTransInBackground(RecordSetting setting, OnRecorderListener listener) {
        try {
            SkEgnManager.getInstance(context).existsAudioTrans(setting, listener);
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            listener.onStartRecordFail(e.getMessage());
        }
    }

    /**
     * Replies "success" whatever cancel does; the SDK call returns nothing that is passed back
     * here.
     */
    private void ralratoCancel(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).cancel();
        result.success("success");
    }

    /**
     * Recycling happens here and not in ralratoDispose, so Dart has to call this method explicitly
     * to release the engine.
     */
    private void ralratoDeleteEngine(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).recycle();
        result.success("success");
    }

    /**
     * Detaches the listeners held by SkEgnManager and stops playback, but leaves the engine in
     * place; ralratoDeleteEngine is the separate call that recycles it.
     */
    private void ralratoDispose(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).clearActivityListener();
        SkEgnManager.getInstance(context).clearInitListener();
        SkEgnManager.getInstance(context).stopPlay();
        result.success("success");
    }

    /**
     * Every key is optional, and an absent key leaves the RecordSetting default in place. The
     * casts are strict: org.json parses 5.0 as a Double, so sending "seek":5.0 throws
     * ClassCastException. The catch then turns that into a channel error carrying the exception
     * message, and the SDK is never called.
     */
    private void ralratoExistsAudioTrans(MethodCall call, Result result) {

        RecordSetting setting = new RecordSetting();
        String js = call.argument("setting");
        try {
            JSONObject settingJson = new JSONObject(js);
            if (settingJson.has("coreType")) {
                setting.setCoreType((String) settingJson.get("coreType"));
            }

            // audioPath sets the record file path and clears the record name, but the recordName
            // and recordFilePath keys are read later and win. Example:
            // {"audioPath":"/a.wav","recordName":"x"} ends with path /a.wav and name "x".
            if (settingJson.has("audioPath")) {
                setting.setRecordFilePath((String) settingJson.get("audioPath"));
                setting.setRecordName("");
            }

            if (settingJson.has("coreProvideType")) {
                setting.setCoreProvideType((String) settingJson.get("coreProvideType"));
            }

            if (settingJson.has("seek")) {
                setting.setSeek((Integer) settingJson.get("seek"));
            }

            if (settingJson.has("ref_length")) {
                setting.setRef_length((Integer) settingJson.get("ref_length"));
            }

            if (settingJson.has("autoRetry")) {
                setting.setAutoRetry((Boolean) settingJson.get("autoRetry"));
            }

            if (settingJson.has("forceRecord")) {
                setting.setForceRecord((Boolean) settingJson.get("forceRecord"));
            }


            if (settingJson.has("recordName")) {
                setting.setRecordName((String) settingJson.get("recordName"));
            }

            if (settingJson.has("recordFilePath")) {
                setting.setRecordFilePath((String) settingJson.get("recordFilePath"));
            }

            // Each element is read with getString, so numbers in the array are turned into their
            // string form rather than failing; if errIds is not an array, getJSONArray throws and
            // the catch replies with an error.
            if (settingJson.has("errIds")) {
                JSONArray errIds = settingJson.getJSONArray("errIds");
                ArrayList<String> errIdList = new ArrayList<>();
                for (int i = 0; i < errIds.length(); i++) {
                    errIdList.add(errIds.getString(i));
                }
                setting.setErrIds(errIdList);
            }

            // This handler reads the key needSoundIntensity, while ralratoStart reads
            // isNeedSoundIntensity for the same setter, so Dart has to send a different key to
            // each method.
            if (settingJson.has("needSoundIntensity")) {
                setting.setNeedSoundIntensity((Boolean) settingJson.get("needSoundIntensity"));
            }

            if (settingJson.has("audioType")) {
                setting.setAudioType((String) settingJson.get("audioType"));
            }

            if (settingJson.has("sampleRate")) {
                setting.setSampleRate((Integer) settingJson.get("sampleRate"));
            }

            if (settingJson.has("compress")) {
                setting.setCompress((String) settingJson.get("compress"));
            }

            if (settingJson.has("max_ogg_delay")) {
                setting.setMax_ogg_delay((Integer) settingJson.get("max_ogg_delay"));
            }

            if (settingJson.has("serverTimeout")) {
                setting.setServerTimeout((Integer) settingJson.get("serverTimeout"));
            }
            if (settingJson.has("duration")) {
                setting.setDuration((Integer) settingJson.get("duration"));
            }
            if (settingJson.has("durationInterval")) {
                setting.setDurationInterval((Integer) settingJson.get("durationInterval"));
            }
            if (settingJson.has("chunkSize")) {
                setting.setChunkSize((Integer) settingJson.get("chunkSize"));
            }
            if (settingJson.has("customized_sig_url")) {
                setting.setCustomized_sig_url((String) settingJson.get("customized_sig_url"));
            }
            if (settingJson.has("customized_sig")) {
                setting.setCustomized_sig((String) settingJson.get("customized_sig"));
            }

            // When both request and serverTimeout are present, serverTimeout is also written into
            // the request before it is stored as a string. Example:
            // {"request":{"a":1},"serverTimeout":30} stores the request {"a":1,"serverTimeout":30}
            // and also passes 30 to setServerTimeout. If request is not a JSON object,
            // getJSONObject throws and the catch replies with an error.
            if (settingJson.has("request")) {
                if (settingJson.has("serverTimeout")) {
                    // The request object is rebuilt from its own string, so the put below changes
                    // only the copy and not the object held in settingJson.
                    JSONObject request = new JSONObject(settingJson.getJSONObject("request").toString());
                    request.put("serverTimeout", ((Integer) settingJson.get("serverTimeout")).intValue());
                    setting.setRequest(request.toString());

                } else {
                    setting.setRequest(settingJson.getJSONObject("request").toString());
                }
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            result.error("error", e.getMessage(), null);
            return;
        }

        // Each callback calls a Dart method with the same name as the callback. Numeric payloads
        // are packed into a JSON string under the "result" key, so the Dart side must decode that
        // string rather than read numbers from the map.
        OnRecorderListener listener = new OnRecorderListener() {
            @Override
            public void onRecording(final int vad_status, final int sound_intensity) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("vad_status", vad_status);
                    jsonObj.put("sound_intensity", sound_intensity);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    // If building the JSON fails, Dart still receives onRecording, but with null
                    // arguments instead of a map, so the Dart handler has to accept a missing map.
                    channel.invokeMethod("onRecording", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onRecording", null, null);
                }
            }

            @Override
            public void onStartRecordFail(final String message) {

                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", message);
                    }
                };
                // The failure message is passed as it is under "result"; a null message still
                // produces the event, with a null value in the map.
                channel.invokeMethod("onStartRecordFail", map, null);
            }

            @Override
            public void onStart() {

                channel.invokeMethod("onStart", null, null);
            }

            @Override
            public void onRecordEnd() {
                channel.invokeMethod("onRecordEnd", null, null);
            }

            @Override
            public void onScore(final String jsonResult) {

                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", jsonResult);
                    }
                };
                channel.invokeMethod("onScore", map, null);
            }

            @Override
            public void onPause() {
                channel.invokeMethod("onPause", null, null);
            }

            // Recording ticks go to Dart as onTick, while the player listeners send their ticks as
            // onPlayTick, so Dart can tell the two progress streams apart.
            @Override
            public void onTick(long millisUntilFinished, double percentUntilFinished) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("millisUntilFinished", millisUntilFinished);
                    jsonObj.put("percentUntilFinished", percentUntilFinished);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    channel.invokeMethod("onTick", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onTick", null, null);
                }
            }
        };
        // The SDK call runs on its own single-thread executor, so success is replied before the
        // check finishes. The outcome reaches Dart only through the listener callbacks. An
        // exception thrown by the SDK is logged and reaches Dart as onStartRecordFail.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> existsAudioTransInBackground(setting, listener));
        result.success("success");
    }

    /**
     * Reads the public engine field of SkEgnManager directly and treats any nonzero value as a
     * present engine. The reply is the string "true" or "false", not a boolean, so Dart must
     * compare strings.
     */
    private void ralratoGetEngineStatus(MethodCall call, Result result) {
        String isEngine = SkEgnManager.getInstance(context).engine != 0 ? "true" : "false";
        result.success(isEngine);
    }

    private void ralratoGetLastRecordPath(MethodCall call, Result result) {
        // The SDK's value is passed straight through with no conversion or null check.
        result.success(SkEgnManager.getInstance(context).getLastRecordPath());
    }

    /**
     * Applies the Dart settings map to the EngineSetting instance and starts initialization;
     * progress reaches Dart as onStartInitEngine, onInitEngineSuccess and onInitEngineFailed. The
     * needPermission and setting arguments are required: unboxing a missing needPermission into a
     * boolean, or calling containsKey on a missing map, throws before any setting is applied.
     */
    private void ralratoInitEngine(MethodCall call, Result result) {
        boolean needPermission = call.argument("needPermission");
        // The permission prompt is raised only on API 23 and later, where runtime permissions
        // exist, and only when Dart asks for it; initialization goes ahead without waiting for the
        // user's answer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && needPermission) {
            checkPermission();
        }
        String appKey = call.argument("appKey");
        String secretKey = call.argument("secretKey");
        String userId = call.argument("userId");
        Map<String, Object> setting = call.argument("setting");
        // The "cloud" default only steers the native and multi branches below; setEngineType is
        // not called at all when the key is absent.
        String engineType = setting.containsKey("engineType") ? (String) setting.get("engineType") : "cloud";

        EngineSetting settings = EngineSetting.getInstance(context);

        // The listener is set before initEngine is called, so even events raised early in
        // initialization find it in place.
        settings.setOnInitEngineListener(new OnInitEngineListener() {
            @Override
            public void onInitEngineSuccess() {
                channel.invokeMethod("onInitEngineSuccess", null, null);
            }

            @Override
            public void onInitEngineFailed(String error) {
                // Unlike the recorder and player callbacks, the error string is sent as the bare
                // argument and not wrapped in a "result" map.
                channel.invokeMethod("onInitEngineFailed", error, null);
            }

            @Override
            public void onStartInitEngine() {
                channel.invokeMethod("onStartInitEngine", null, null);
            }
        });

        if (setting.containsKey("engineType")) {
            settings.setEngineType((String) setting.get("engineType"));
        }

        if (setting.containsKey("serverAddress")) {
            settings.setServerAddress((String) setting.get("serverAddress"));
        }

        if (setting.containsKey("sdkCfgAddr")) {
            settings.setSdkCfgAddr((String) setting.get("sdkCfgAddr"));
        }
        if (setting.containsKey("connectTimeout")) {
            // Dart ints reach Java as Integer only when they fit in 32 bits; larger values arrive
            // as Long, and this cast then throws.
            settings.setConnectTimeout((Integer) setting.get("connectTimeout"));
        }
        if (setting.containsKey("serverTimeout")) {
            settings.setServerTimeout((Integer) setting.get("serverTimeout"));
        }
        if (setting.containsKey("enableUploadLog")) {
            settings.setEnableUploadLog((boolean) setting.get("enableUploadLog"));
        }
        if (setting.containsKey("enableSaveLogCatToFile")) {
            settings.setEnableSaveLogCatToFile((boolean) setting.get("enableSaveLogCatToFile"));
        }

        // An explicit nativeResourcePath wins. Otherwise, for native or multi engines, native.res
        // is copied from the assets when languages is absent or contains "en", and the path is set
        // to null when languages is present but null or lacks "en". Example: languages ["cn"]
        // gives a null path here and, in the next block, a copied native_cn.res. If the copy
        // fails, the path is left untouched.
        if (setting.containsKey("nativeResourcePath")) {
            settings.setNativeResourcePath((String) setting.get("nativeResourcePath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                // The list cast is unchecked; a languages value that is not a List throws
                // ClassCastException here.
                if (!setting.containsKey("languages") || (setting.get("languages") != null && ((List<String>) setting.get("languages")).contains("en"))) {
                    String resPath = getResPath("native.res");
                    if (resPath != null && !resPath.equals("")) {
                        settings.setNativeResourcePath(resPath);
                    }
                } else {
                    settings.setNativeResourcePath(null);
                }
            }
        }
        // Mirrors the English resource block, with "cn" deciding whether native_cn.res is copied
        // or the path is set to null.
        if (setting.containsKey("nativeCNResourcePath")) {
            settings.setNativeCNResourcePath((String) setting.get("nativeCNResourcePath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                if (!setting.containsKey("languages") || (setting.get("languages") != null && ((List<String>) setting.get("languages")).contains("cn"))) {
                    String resPath = getResPath("native_cn.res");
                    if (resPath != null && !resPath.equals("")) {
                        settings.setNativeCNResourcePath(resPath);
                    }
                } else {
                    settings.setNativeCNResourcePath(null);
                }

            }
        }
        if (setting.containsKey("isVADEnabled")) {
            settings.setVADEnabled((Boolean) setting.get("isVADEnabled"));
        }
        if (setting.containsKey("isSDKLogEnabled")) {
            settings.setSDKLogEnabled((Boolean) setting.get("isSDKLogEnabled"));
        }
        // A logLevel key forces SDK logging on and overrides an isSDKLogEnabled false set just
        // above. Example: {"isSDKLogEnabled":false,"logLevel":2} ends with logging enabled at
        // level 2.
        if (setting.containsKey("logLevel")) {
            settings.setSDKLogEnabled(true);
            settings.setLogLevel((int) setting.get("logLevel"));
        }
        if (setting.containsKey("autoDetectNetwork")) {
            settings.setAutoDetectNetwork((Boolean) setting.get("autoDetectNetwork"));
        }
        // An explicit provisionPath wins. For native or multi engines without one, the bundled
        // provision asset is copied, and a null result from the copy leaves the path unset.
        if (setting.containsKey("provisionPath")) {
            settings.setProvisionPath((String) setting.get("provisionPath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                String resPath = getDefaultProvisionPath();
                if (resPath != null && !resPath.equals("")) {
                    settings.setProvisionPath(resPath);
                }
            }
        }
        // The same EngineSetting instance configured above is handed over, and the reply below is
        // sent without waiting for the outcome, which comes through the init listener set earlier
        // in this method.
        SkEgnManager.getInstance(context).initEngine(appKey, secretKey, userId, settings);
        result.success("success");
    }

    /**
     * Reads only the request and serverTimeout keys and merges serverTimeout into the request in
     * the same way as the record handlers. The SDK call runs on the platform thread, and its
     * return value becomes the reply. A parse failure replies success with an empty string instead
     * of an error.
     */
    private void ralratoInquireOov(MethodCall call, Result result) {
        RecordSetting setting = new RecordSetting();
        String js = call.argument("setting");
        try {
            JSONObject settingJson = new JSONObject(js);
            if (settingJson.has("request")) {
                if (settingJson.has("serverTimeout")) {
                    JSONObject request = new JSONObject(settingJson.getJSONObject("request").toString());
                    request.put("serverTimeout", ((Integer) settingJson.get("serverTimeout")).intValue());
                    setting.setRequest(request.toString());
                } else {
                    setting.setRequest(settingJson.getJSONObject("request").toString());
                }
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            result.success("");
            return;
        }

        result.success(SkEgnManager.getInstance(context).inquireOov(setting));
    }

    private void ralratoPauseRecord(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).pauseRecord();
        result.success("success");
    }

    /**
     * The player listener is registered before playWithPath, so it is in place when playback
     * begins. Ticks are sent as onPlayTick rather than onTick so that they are kept apart from
     * recording progress. The path argument is passed on as it is, even when it is null.
     */
    private void ralratoPlayWithPath(MethodCall call, Result result) {

        String path = call.argument("path");

        OnPlayerListener listener = new OnPlayerListener() {
            @Override
            public void onPlayEnd() {
                channel.invokeMethod("onPlayEnd", null, null);
            }

            @Override
            public void onPlayStart() {
                channel.invokeMethod("onPlayStart", null, null);
            }

            @Override
            public void onPlayStartFail(final String message) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", message);
                    }
                };
                channel.invokeMethod("onPlayStartFail", map, null);
            }

            @Override
            public void onTick(long millisUntilFinished, double percentUntilFinished) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("millisUntilFinished", millisUntilFinished);
                    jsonObj.put("percentUntilFinished", percentUntilFinished);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    channel.invokeMethod("onPlayTick", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    // As in the recorder listener, a JSON failure still sends the event, but with
                    // null arguments.
                    channel.invokeMethod("onPlayTick", null, null);
                }
            }
        };

        SkEgnManager.getInstance(context).setPlayerListener(listener);
        SkEgnManager.getInstance(context).playWithPath(path);
        result.success("success");
    }

    /**
     * Builds the same listener as ralratoPlayWithPath, then calls playback() without a path.
     */
    private void ralratoPlayback(MethodCall call, Result result) {
        OnPlayerListener listener = new OnPlayerListener() {
            @Override
            public void onPlayEnd() {
                channel.invokeMethod("onPlayEnd", null, null);
            }

            @Override
            public void onPlayStart() {
                channel.invokeMethod("onPlayStart", null, null);
            }

            @Override
            public void onPlayStartFail(final String message) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", message);
                    }
                };
                channel.invokeMethod("onPlayStartFail", map, null);
            }

            @Override
            public void onTick(long millisUntilFinished, double percentUntilFinished) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("millisUntilFinished", millisUntilFinished);
                    jsonObj.put("percentUntilFinished", percentUntilFinished);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    channel.invokeMethod("onPlayTick", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onPlayTick", null, null);
                }
            }
        };

        SkEgnManager.getInstance(context).setPlayerListener(listener);
        SkEgnManager.getInstance(context).playback();
        result.success("success");
    }

    private void ralratoRestartRecord(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).restartRecord();
        result.success("success");
    }

    /**
     * Parses the settings like ralratoExistsAudioTrans, except that there is no audioPath key and
     * sound intensity comes from isNeedSoundIntensity. A parse failure replies with a channel
     * error and skips startRecord.
     */
    private void ralratoStart(MethodCall call, Result result) {
        RecordSetting setting = new RecordSetting();
        String js = call.argument("setting");
        try {
            JSONObject settingJson = new JSONObject(js);
            if (settingJson.has("coreType")) {
                setting.setCoreType((String) settingJson.get("coreType"));
            }

            if (settingJson.has("coreProvideType")) {
                setting.setCoreProvideType((String) settingJson.get("coreProvideType"));
            }

            if (settingJson.has("seek")) {
                setting.setSeek((Integer) settingJson.get("seek"));
            }

            if (settingJson.has("ref_length")) {
                setting.setRef_length((Integer) settingJson.get("ref_length"));
            }

            if (settingJson.has("autoRetry")) {
                setting.setAutoRetry((Boolean) settingJson.get("autoRetry"));
            }

            if (settingJson.has("forceRecord")) {
                setting.setForceRecord((Boolean) settingJson.get("forceRecord"));
            }


            if (settingJson.has("recordName")) {
                setting.setRecordName((String) settingJson.get("recordName"));
            }

            if (settingJson.has("recordFilePath")) {
                setting.setRecordFilePath((String) settingJson.get("recordFilePath"));
            }

            if (settingJson.has("errIds")) {
                JSONArray errIds = settingJson.getJSONArray("errIds");
                ArrayList<String> errIdList = new ArrayList<>();
                for (int i = 0; i < errIds.length(); i++) {
                    errIdList.add(errIds.getString(i));
                }
                setting.setErrIds(errIdList);
            }

            if (settingJson.has("isNeedSoundIntensity")) {
                setting.setNeedSoundIntensity((Boolean) settingJson.get("isNeedSoundIntensity"));
            }

            if (settingJson.has("audioType")) {
                setting.setAudioType((String) settingJson.get("audioType"));
            }

            if (settingJson.has("sampleRate")) {
                setting.setSampleRate((Integer) settingJson.get("sampleRate"));
            }

            if (settingJson.has("compress")) {
                setting.setCompress((String) settingJson.get("compress"));
            }

            if (settingJson.has("max_ogg_delay")) {
                setting.setMax_ogg_delay((Integer) settingJson.get("max_ogg_delay"));
            }

            if (settingJson.has("serverTimeout")) {
                setting.setServerTimeout((Integer) settingJson.get("serverTimeout"));
            }

            if (settingJson.has("duration")) {
                setting.setDuration((Integer) settingJson.get("duration"));
            }

            if (settingJson.has("durationInterval")) {
                setting.setDurationInterval((Integer) settingJson.get("durationInterval"));
            }

            if (settingJson.has("chunkSize")) {
                setting.setChunkSize((Integer) settingJson.get("chunkSize"));
            }

            if (settingJson.has("customized_sig_url")) {
                setting.setCustomized_sig_url((String) settingJson.get("customized_sig_url"));
            }

            if (settingJson.has("customized_sig")) {
                setting.setCustomized_sig((String) settingJson.get("customized_sig"));
            }

            // Same merge as in ralratoExistsAudioTrans: with both keys present, serverTimeout is
            // also written into a copy of the request before it is stored.
            if (settingJson.has("request")) {
                if (settingJson.has("serverTimeout")) {
                    JSONObject request = new JSONObject(settingJson.getJSONObject("request").toString());
                    request.put("serverTimeout", ((Integer) settingJson.get("serverTimeout")).intValue());
                    setting.setRequest(request.toString());

                } else {
                    setting.setRequest(settingJson.getJSONObject("request").toString());
                }
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            result.error("error", e.getMessage(), null);
            return;
        }

        // Identical to the listener in ralratoExistsAudioTrans, so Dart receives the same event
        // names and payload shapes from either entry point.
        OnRecorderListener listener = new OnRecorderListener() {
            @Override
            public void onRecording(final int vad_status, final int sound_intensity) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("vad_status", vad_status);
                    jsonObj.put("sound_intensity", sound_intensity);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    channel.invokeMethod("onRecording", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onRecording", null, null);
                }
            }

            @Override
            public void onStartRecordFail(final String message) {

                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", message);
                    }
                };
                channel.invokeMethod("onStartRecordFail", map, null);
            }

            @Override
            public void onStart() {

                channel.invokeMethod("onStart", null, null);
            }

            @Override
            public void onRecordEnd() {
                channel.invokeMethod("onRecordEnd", null, null);
            }

            @Override
            public void onScore(final String jsonResult) {

                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", jsonResult);
                    }
                };
                channel.invokeMethod("onScore", map, null);
            }

            @Override
            public void onPause() {
                channel.invokeMethod("onPause", null, null);
            }

            @Override
            public void onTick(long millisUntilFinished, double percentUntilFinished) {
                try {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("millisUntilFinished", millisUntilFinished);
                    jsonObj.put("percentUntilFinished", percentUntilFinished);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", jsonObj.toString());
                        }
                    };
                    channel.invokeMethod("onTick", map, null);
                } catch (Exception e) {
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onTick", null, null);
                }
            }
        };

        // Unlike the existence check, startRecord runs on the platform thread, and an exception it
        // throws is not caught here, so it does not become onStartRecordFail.
        SkEgnManager.getInstance(context).startRecord(setting, listener);
        result.success("success");

    }

    /**
     * Replies "success" without waiting; anything the SDK reports after stopping goes through the
     * listener passed to the last startRecord.
     */
    private void ralratoStop(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).stopRecord();
        result.success("success");
    }

    private void ralratoStopPlay(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).stopPlay();
        result.success("success");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        initActivityBinding(binding);
    }

    /**
     * Nothing is cleared here; onReattachedToActivityForConfigChanges assigns the new activity and
     * binding through initActivityBinding.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        initActivityBinding(binding);
    }

    /**
     * Unregisters the permission listener from the binding that added it, then clears both fields,
     * so activity is null until the next attach.
     */
    @Override
    public void onDetachedFromActivity() {
        if (activityBinding != null) activityBinding.removeRequestPermissionsResultListener(this);
        activityBinding = null;
        activity = null;
    }

    /**
     * Handles only request code 1, the code both permission requests use. Only the first entry of
     * grantResults decides the outcome, and given the order of the request array that is
     * RECORD_AUDIO. So a granted microphone with the other two permissions denied still sends
     * onGrant, while an empty array sends onDenied. Returns true only in the grant branch.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (null == grantResults || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                channel.invokeMethod("onDenied", null, null);
            } else {
                if (null != channel)
                    channel.invokeMethod("onGrant", null, null);
                return true;
            }
        }
        return false;
    }
}
