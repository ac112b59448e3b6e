/*
 * Lets Dart code upload a local file to Alibaba Cloud OSS through a Flutter method channel, using
 * temporary STS credentials that Dart supplies. bindMethod registers a handler on the channel; an
 * "uploadFile" call is launched on the IO dispatcher, where uploadFile reads three argument maps,
 * builds an OSSClient and a PutObjectRequest with server-callback settings, and starts an
 * asynchronous put. Exceptions thrown while the request is being built reach Dart through
 * runCatching, while the upload's own outcome arrives later through the OSS completion callback.
 * bindMethod must run before Dart invokes the channel.
 */
package com.lannovan.app.alibaba

import android.content.Context
import android.util.Log
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.signer.SignVersion
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every upload coroutine runs in this one MainScope, which all calls share.
 */
object AlibabaUploadManager : CoroutineScope by MainScope() {

    /**
     * The Dart side must open a channel with exactly this name.
     */
    private const val NAME_METHOD = "method/alibaba/upload"


    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(
            flutterEngine.dartExecutor, NAME_METHOD
        ).setMethodCallHandler { call, result ->
            when (call.method ?: "") {
                "uploadFile" -> {
                    // The IO dispatcher overrides MainScope's main dispatcher, so resolving the
                    // file URI and setting up the client run off the UI thread.
                    launch(Dispatchers.IO) {
                        // Only the synchronous setup inside uploadFile is covered here; failures
                        // during the upload itself are reported by the OSSCompletedCallback
                        // instead. The result is answered on the main thread, as the channel needs.
                        runCatching {
                            uploadFile(
                                context = context,
                                call = call,
                                result = result
                            )
                        }.onFailure {
                            withContext(Dispatchers.Main) { result.error(it.javaClass.name, it.message, null) }
                        }

                    }
                }
                else -> result.notImplemented()
            }
        }
    }

    private fun uploadFile(context: Context, call: MethodCall, result: MethodChannel.Result) {

        // Any of the three maps may be absent, and every lookup below then falls back to a
        // default.
        val ossInfo = call.argument<Map<String, String>>("ossInfo")
        val appInfo = call.argument<Map<String, String>>("appInfo")
        val fileInfo = call.argument<Map<String, String>>("fileInfo")

        // Credentials are kept out of the log
        Log.d("PutObject", "[FileHttp] ossInfo=${ossInfo?.filterKeys { it != "accessKeySecret" && it != "securityToken" }}")
        Log.d("PutObject", "[FileHttp] appInfo=$appInfo")
        Log.d("PutObject", "[FileHttp] fileInfo=$fileInfo")

        // ----------- ☘ 应用信息
        val userId = appInfo?.get("userId")?: ""
        // A missing or blank value becomes "0", so " " and a missing key both send "0".
        val bizType = appInfo?.get("bizType")?.takeIf { it.isNotBlank() }?: "0"
        val bizId = appInfo?.get("bizId")?.takeIf { it.isNotBlank() }?: "0"

        // ----------- ☘ 文件信息
        val path = fileInfo?.get("path")?:""
        // Size and the dimensions default to "1" and are forwarded as strings without parsing.
        val size = fileInfo?.get("size")?.takeIf { it.isNotBlank() }?:"1"
        val width = fileInfo?.get("width")?.takeIf { it.isNotBlank() }?:"1"
        val height = fileInfo?.get("height")?.takeIf { it.isNotBlank() }?:"1"

        val file = File(path)
        // The authority is the package name plus ".provider". If no provider with that authority
        // covers this path, getUriForFile throws, and runCatching reports the error to Dart.
        val fileUri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)

        // ----------- ☘ OSS 信息
        val securityToken = ossInfo?.get("securityToken")?:""
        val accessKeyId = ossInfo?.get("accessKeyId")?:""
        val accessKeySecret = ossInfo?.get("accessKeySecret")?:""
        // The prefix is joined to the file name with no separator, so "uploads/" plus "a.jpg"
        // gives "uploads/a.jpg", and the prefix must carry its own trailing slash.
        val fileKey = (ossInfo?.get("path") ?: "") + file.name
        val bucket = ossInfo?.get("bucket")?:""
        val region = ossInfo?.get("region")?:""
        val endpoint = ossInfo?.get("endpoint")?:""
        val callbackUrl = ossInfo?.get("callbackUrl")?:""

        // STS credentials pair a temporary key with a security token.
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val conf = ClientConfiguration()
        conf.signVersion = SignVersion.V4 // Signature version.
        conf.maxConcurrentRequest = 6 // Maximum concurrent requests.
        conf.socketTimeout = 30 * 1000 // The socket timeout period in milliseconds.
        conf.connectionTimeout = 30 * 1000 // The connection timeout period in milliseconds.
        conf.maxLogSize = 50L * 1024L * 1024L // The size of a log file in bytes.
        conf.maxErrorRetry = 2 // The number of retries after a request fails.
        val oss = OSSClient(context.applicationContext, endpoint, credentialProvider, conf)
        // V4 signing uses the region when it signs a request, so the region must be set along with
        // the endpoint.
        oss.setRegion(region)
        val put = PutObjectRequest(bucket, fileKey, fileUri)


        // OSS服务端配置
        // {"object":${object},"size":${size},"biz_type":${x:biz_type},"biz_id":${x:biz_id},"filename":${x:filename},"size":${x:size},"width":${x:width},"height":${x:height},"user_id":${x:user_id}}
        val callbackBody =  """
            {"object":${'$'}{object},"size":${'$'}{size},"biz_type":${'$'}{x:biz_type},"biz_id":${'$'}{x:biz_id},"filename":${'$'}{x:filename},"size":${'$'}{x:size},"width":${'$'}{x:width},"height":${'$'}{x:height},"user_id":${'$'}{x:user_id}}
        """.trimIndent()

        // After it stores the object, OSS POSTs callbackBody as JSON to callbackUrl. It fills
        // ${object} and ${size} itself and fills the ${x:...} placeholders from callbackVars.
        put.callbackParam = mapOf(
            "callbackUrl" to callbackUrl,
            "callbackBodyType" to "application/json",
            "callbackBody" to callbackBody,
        )

        // Each key keeps the "x:" prefix and must match a placeholder in callbackBody.
        put.callbackVars = mapOf(
            "x:biz_type" to bizType,
            "x:biz_id" to bizId,
            "x:user_id" to userId,
            "x:filename" to file.name,
            "x:size" to size,
            "x:width" to width,
            "x:height" to height,
        )

        Log.d("PutObject", "[FileHttp] callbackParam=${put.callbackParam}")
        Log.d("PutObject", "[FileHttp] callbackVars=${put.callbackVars}")

        // Progress is only logged and is not sent to Dart. For example, 512 of 2048 bytes logs
        // 25%.
        put.setProgressCallback { request, currentSize, totalSize ->
            Log.d("PutObject", "[FileHttp] OSSProgress pro=${(currentSize*1f/totalSize*100f).roundToInt()}%, currentSize=$currentSize, totalSize=$totalSize")
        }

        // The call returns at once, and the Dart result is completed later from one of these two
        // callbacks, which run on the SDK's worker thread and so answer through this main scope.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, putObjectResult: PutObjectResult) {
                val statusCode = putObjectResult.statusCode
                val callbackResult = putObjectResult.serverCallbackReturnBody
                Log.d("PutObject", "[FileHttp] ✅ UploadSuccess code=$statusCode, body=$callbackResult")
                // Dart receives the body returned by the callback server, not the OSS status code.
                launch { result.success(callbackResult) }
            }
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // Handle exceptions during the upload operation.
                if (serviceException != null) {
                    //server error
                    val errorCode = serviceException.errorCode
                    val message = serviceException.message
                    val rawMessage = serviceException.rawMessage
                    val requestId = serviceException.requestId
                    Log.e("PutObject", "[FileHttp] ❌ ServiceException date=${serviceException.date}, requestId=$requestId, rawMessage=$rawMessage")
                    serviceException.printStackTrace()
                    // The error code is the exception class name, and the message joins the OSS
                    // error code and text, for example "AccessDenied - ...".
                    launch { result.error(serviceException.javaClass.name, "$errorCode - $message", null) }
                } else if (clientException != null) {
                    //client error
                    Log.e("PutObject", "[FileHttp] ❌ ClientException e=$clientException")
                    clientException.printStackTrace()
                    launch { result.error(clientException.javaClass.name, clientException.message, null) }
                } else {
                    Log.e("PutObject", "[FileHttp] ❌ Failure")
                    // This branch covers a failure that carries neither a client nor a service
                    // exception.
                    launch { result.error("Failure", "onFailure", null) }
                }
            }
        })

    }
}
