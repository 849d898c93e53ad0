/*
 * Flutter host activity that registers the app's plugins on its engine and clears notifications on
 * resume. Its companion initializer calls EntryPoint.stub with 14 when the class loads, and
 * onCreate is declared external.
 */
package com.ixnetor.wordfeud.ui.main

import android.app.NotificationManager
import android.os.Bundle
import app.animation.AnimationScalePlugin
import app.core.CorePlugin
import app.host.HostPlugin
import app.plugins.PluginRegistrant
import app.sorting.StringSortPlugin
import imagecropper.ImageCropperPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import np.dcc.protect.EntryPoint

class MainActivity : FlutterActivity() {

    companion object {
        init {
            EntryPoint.stub(14)
        }
    }

    public external override fun onCreate(savedInstanceState: Bundle?)

    /**
     * When Flutter pops its last route, the task moves to the background instead of the activity
     * finishing.
     */
    override fun popSystemNavigator(): Boolean = moveTaskToBack(false)

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        with (flutterEngine.plugins) {
            // PluginRegistrant registers its plugins before the five added here.
            PluginRegistrant.register(this)
            add(AnimationScalePlugin())
            add(HostPlugin())
            add(CorePlugin())
            add(StringSortPlugin())
            add(ImageCropperPlugin())
        }
    }

    override fun shouldAttachEngineToActivity(): Boolean {
        window.decorView
        return super.shouldAttachEngineToActivity()
    }

    public override fun onResume() {
        super.onResume()
        // Cancels every notification this app has posted, each time the activity resumes.
        getSystemService(NotificationManager::class.java)!!.cancelAll()
    }
}
