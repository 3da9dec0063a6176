/*
 * Stand-in for the Flutter engine's FlutterActivity, which is not rebuilt here: an Activity that is
 * also the plugin registry. Its registrar gives this activity and its messenger, and keeps the
 * activity-result listeners, to which onActivityResult hands each result until one takes it.
 */
package io.flutter.app;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    /** The messenger that the Dart side sends its method calls through. */
    public BinaryMessenger getMessenger() {
        return messenger;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                activityResultListeners.add(listener);
                return this;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
