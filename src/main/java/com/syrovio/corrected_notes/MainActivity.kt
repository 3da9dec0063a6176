/*
 * Starts the Flutter host activity, then initializes Stetho with its defaults and registers the
 * generated Flutter plugins against this activity.
 */
package com.syrovio.corrected_notes

import android.os.Bundle
import com.facebook.stetho.Stetho
import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Stetho.initializeWithDefaults(this)
    GeneratedPluginRegistrant.registerWith(this)
  }
}
