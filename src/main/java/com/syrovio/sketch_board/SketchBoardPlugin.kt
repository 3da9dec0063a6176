/*
 * Connects the Flutter channel "sketch_board" to SketchBoardDelegate. registerWith builds a single
 * delegate, adds it as the activity result listener and gives that same instance to the method
 * handler. As a result, the activities launched through the handler report back to the delegate
 * that holds the pending Result. Calls are dispatched by method name.
 */
package com.syrovio.sketch_board

import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import kotlin.jvm.JvmStatic

class SketchBoardPlugin(var registrar: Registrar, var sketchBoardDelegate: SketchBoardDelegate) : MethodCallHandler {

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "sketch_board")

      val sketchBoardDelegate = SketchBoardDelegate(registrar.activity())
      registrar.addActivityResultListener(sketchBoardDelegate)

      channel.setMethodCallHandler(SketchBoardPlugin(registrar, sketchBoardDelegate))
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // The activity is checked on every call because the delegate starts activities from it;
    // without one, the call fails at once.
    if (registrar.activity() == null) {
      result.error("no activity found", "image_cropper plugin requires a foreground activity.", null)
    } else if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "SketchBoard") {

      sketchBoardDelegate.sketchBoard(call,result)
    } else if (call.method == "CropImage") {
      sketchBoardDelegate.cropImage(call, result)
    } else {
      result.notImplemented()
    }
  }
}
