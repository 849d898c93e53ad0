/*
 * Handles crop requests from Dart by launching the UCrop activity and reporting the cropped file's
 * path back. onAttachedToEngine registers this object as the channel handler, while the activity
 * callbacks keep activityBinding current and register this object as the result listener. crop
 * stores the caller's callback in pendingCallback and starts UCrop, and onActivityResult clears
 * that callback and completes it. Only one crop can be pending at a time.
 */
package imagecropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.ixnetor.wordfeud.full.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry
import java.io.File

/** ImageCropperPlugin */
class ImageCropperPlugin :
    FlutterPlugin,
    ActivityAware,
    PluginRegistry.ActivityResultListener,
    ImageCropperApi {

    companion object
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * A non-null value marks a crop as pending. Only onActivityResult clears it once a crop has
     * started.
     */
    private var pendingCallback: ((Result<String?>) -> Unit)? = null

    private fun getActivity(): Activity? = activityBinding?.activity

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ): Boolean {
        if (requestCode == UCrop.REQUEST_CROP) {
            // A crop result with no pending callback is still consumed, by returning true.
            val callback = pendingCallback ?: return true
            pendingCallback = null
            if (resultCode == UCrop.RESULT_ERROR) {
                val error = intent?.let { UCrop.getError(intent) }
                callback.invoke(
                    Result.failure(
                        FlutterError("crop_error",
                            error?.message ?: "Unknown UCrop error")))
            } else {
                // Any result code other than RESULT_ERROR, cancel included, counts as success;
                // with no intent or no output the path is null.
                val resultUri = intent?.let { UCrop.getOutput(intent) }
                val path = resultUri?.path
                callback.invoke(Result.success(path))
            }
            return true
        }
        return false
    }

    override fun crop(imagePath: String, callback: (Result<String?>) -> Unit) {
        // A second request fails at once with call_in_progress, and the first request keeps its
        // callback.
        if (pendingCallback != null) {
            return callback.invoke(Result.failure(FlutterError("call_in_progress")))
        }
        // With no attached activity the request succeeds with a null path, and nothing is left
        // pending.
        val ctx = getActivity() ?: return callback.invoke(Result.success(null))
        pendingCallback = callback
        // Every crop writes to the same cache file name.
        val destinationUri = Uri.fromFile(File(ctx.cacheDir, "cropped_avatar.jpeg"))
        val sourceUri = Uri.fromFile(File(imagePath))

        val uCrop = UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(1024, 1024)

        val uCropOptions = UCrop.Options().apply {
            setToolbarTitle(ctx.getString(R.string.crop_heading))
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setCompressionQuality(88)
            setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.NONE)
            setHideBottomControls(true)
        }
        uCrop.withOptions(uCropOptions).start(ctx)
    }

    /**
     * pendingCallback is not cleared here, so a crop started before a configuration change stays
     * pending after reattaching.
     */
    private fun detachActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    private fun attachActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        activityBinding?.addActivityResultListener(this)
    }

    // Life cycle
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachActivity(binding)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ImageCropperApi.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromActivity() {
        detachActivity()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        detachActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ImageCropperApi.setUp(binding.binaryMessenger, null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachActivity(binding)
    }
}
