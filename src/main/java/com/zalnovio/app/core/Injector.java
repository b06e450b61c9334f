package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain registry: the start registers one object per interface and the screens ask for it.
 */
public class Injector {

	private static final Injector sInstance = new Injector();

	private final Map<Class<?>, Object> mObjects = new HashMap<Class<?>, Object>();

	public static Injector getInstance() {
		return sInstance;
	}

	/**
	 * A second register for the same type replaces the first.
	 */
	public synchronized <T> void register(Class<T> type, T object) {
		mObjects.put(type, object);
	}

	public synchronized <T> T inject(Class<T> type) {
		// Returns null when nothing is registered for the type.
		return type.cast(mObjects.get(type));
	}
}
