// Stand-in for Flutter's ActivityPluginBinding: the activity, and the plugins' result listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Flutter's ActivityPluginBinding is an interface the engine implements; this stub is a class
 * built around one activity.
 */
public final class ActivityPluginBinding {
    private final Activity activity;
    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        listeners.add(listener);
    }

    // Hands the result to the listeners in turn until one takes it.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
