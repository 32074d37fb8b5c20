// Part of a small replacement of the app's web service (for tests and local runs): all in-memory data.
package com.quanelio.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data of the service, in memory: the seed, entity tables keyed by id, and stored files.
 * Not thread-safe by itself: callers synchronize on the store (ServiceStub does so around every handler).
 */
public class Store {
	/** stubs/seed.json as loaded. */
	public final JSONObject seed;
	private final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private long lastId = 1000;

	public Store() throws IOException {
		this(loadSeed());
	}

	public Store(JSONObject seed) {
		this.seed = seed;
	}

	/** Reads the seed from stubs/seed.json relative to the working directory. */
	public static JSONObject loadSeed() throws IOException {
		Path p = Paths.get("stubs/seed.json");
		try {
			return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed " + p.toAbsolutePath() + ": " + e.getMessage(), e);
		}
	}

	/** The table of that name (LinkedHashMap by id, in insertion order), created on first use. */
	public Map<String, JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	/** A unique, increasing decimal id (starting above 1000), never one already used as a key in any table. */
	public String nextId() {
		while (true) {
			String id = String.valueOf(++lastId);
			boolean used = false;
			for (Map<String, JSONObject> t : tables.values())
				used |= t.containsKey(id);
			if (!used)
				return id;
		}
	}

	/** The date daysAgo days before today, as dd/MM/yyyy (the service's date format). */
	public static String day(int daysAgo) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	/** Stores a file served at DOMAIN + path (path starts with "/"). */
	public void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** The bytes stored at path, or null. */
	public byte[] getFile(String path) {
		return files.get(path);
	}
}
