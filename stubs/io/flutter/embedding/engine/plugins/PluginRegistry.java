/*
 * Stand-in for the Flutter engine's plugin registry (io.flutter.embedding.engine.plugins
 * .PluginRegistry with the engine's activity control surface). The Flutter engine is not served;
 * see README.
 */
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The plugins of one engine, attached to it and to its host activity while there is one. */
public class PluginRegistry {
	private final FlutterPlugin.FlutterPluginBinding binding;
	private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
	private ActivityPluginBinding activityBinding;

	public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
		this.binding = binding;
	}

	/** Adds plugin and attaches it (also to the host activity, if any); a second of a class is ignored. */
	public void add(FlutterPlugin plugin) {
		if (has(plugin.getClass())) {
			return;
		}
		plugins.put(plugin.getClass(), plugin);
		plugin.onAttachedToEngine(binding);
		if (plugin instanceof ActivityAware && activityBinding != null) {
			((ActivityAware) plugin).onAttachedToActivity(activityBinding);
		}
	}

	public boolean has(Class<? extends FlutterPlugin> pluginClass) {
		return plugins.containsKey(pluginClass);
	}

	public void attachToActivity(Activity activity) {
		activityBinding = new ActivityPluginBinding(activity);
		for (FlutterPlugin plugin : plugins.values()) {
			if (plugin instanceof ActivityAware) {
				((ActivityAware) plugin).onAttachedToActivity(activityBinding);
			}
		}
	}

	public void detachFromActivity() {
		if (activityBinding == null) {
			return;
		}
		for (FlutterPlugin plugin : plugins.values()) {
			if (plugin instanceof ActivityAware) {
				((ActivityAware) plugin).onDetachedFromActivity();
			}
		}
		activityBinding = null;
	}

	/** Hands the host activity's result to the plugins; true when one of them handled it. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return activityBinding != null && activityBinding.onActivityResult(requestCode, resultCode, data);
	}

	/** Detaches and removes every plugin, as the engine does when it is destroyed. */
	public void removeAll() {
		for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
			plugin.onDetachedFromEngine(binding);
		}
		plugins.clear();
	}
}
