package com.dassault_systemes.catrgn.pervasive.server;

import java.util.HashMap;
import java.util.Map;

// A value a tenant, computed the first time the tenant asks for it.
public abstract class Cache<T> {
	public static class CacheException extends Exception {
	}

	private final Map<String, T> values = new HashMap<>();

	protected abstract T compute(String key, RequestNfo nfo) throws CacheException;

	public synchronized T get(RequestNfo nfo) throws CacheException {
		String key = nfo.context.getTenant();
		if (!values.containsKey(key)) {
			values.put(key, compute(key, nfo));
		}
		return values.get(key);
	}
}
