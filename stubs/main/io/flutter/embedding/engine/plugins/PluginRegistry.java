// Stand-in for Flutter's plugin registry: it attaches each plugin added to the engine and, when
// the plugin is ActivityAware, to the activity.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public final class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final ActivityPluginBinding activityBinding;

    public PluginRegistry(Activity activity, BinaryMessenger messenger) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger);
        activityBinding = new ActivityPluginBinding(activity);
    }

    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return activityBinding.onActivityResult(requestCode, resultCode, data);
    }
}
