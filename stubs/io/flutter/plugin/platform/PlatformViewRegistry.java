/*
 * Stand-in for Flutter's PlatformViewRegistry. The Flutter engine is not served; see README.
 */
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** The engine's platform view factories, by view type. */
public class PlatformViewRegistry {
	private final Map<String, PlatformViewFactory> factories = new HashMap<>();

	/** Registers factory for viewTypeId; false when that view type already has one. */
	public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
		return factories.putIfAbsent(viewTypeId, factory) == null;
	}

	/** The factory the engine uses when the Flutter side creates a view of viewTypeId. */
	public PlatformViewFactory getFactory(String viewTypeId) {
		return factories.get(viewTypeId);
	}
}
