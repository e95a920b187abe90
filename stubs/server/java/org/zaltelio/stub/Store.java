// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data store, in memory and fresh per start: users registered through reg.asp,
 * sessions, purchases (granted only by test code) and per-user state of the other families.
 */
public class Store {

	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Map<String, Map<String, Object>>> purchases = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, Map<String, Object>> states = new HashMap<String, Map<String, Object>>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1001;
	private Map<String, Object> version;

	/** A new user; false if the name is taken or empty. */
	public synchronized boolean register(String name, String pwd) {
		if (name == null || name.isEmpty() || pwd == null || passwords.containsKey(name))
			return false;
		passwords.put(name, pwd);
		userIds.put(name, nextUserId++);
		return true;
	}

	public synchronized boolean exists(String name) {
		return name != null && passwords.containsKey(name);
	}

	/** True when pwd is the user's password as registered. */
	public synchronized boolean checkPassword(String name, String pwd) {
		String stored = name == null ? null : passwords.get(name);
		return stored != null && stored.equals(pwd);
	}

	public synchronized int userId(String name) {
		Integer id = userIds.get(name);
		return id == null ? 0 : id;
	}

	/** The user's profile as the login answers name it. */
	public synchronized Map<String, Object> userInfo(String name) {
		if (!exists(name))
			return null;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("UserName", name);
		m.put("UserId", userId(name));
		m.put("NickName", name);
		m.put("TrueName", null);
		m.put("Avatar", MediaRoutes.avatarUrl(userId(name)));
		m.put("RoleTypeId", 1);
		return m;
	}

	/** A new session id bound to the user. */
	public synchronized String newSession(String user) {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b)
			sid.append(String.format("%02x", x & 0xff));
		sessions.put(sid.toString(), user);
		return sid.toString();
	}

	public synchronized String sessionUser(String sid) {
		return sessions.get(sid);
	}

	/** Forgets every session, as a server restart does (ONLY tests call this, to reach the app's re-login code). */
	public synchronized void forgetSessions() {
		sessions.clear();
	}

	/** Grants the user a course (ONLY tests call this; nothing shipped grants one). */
	public synchronized void grantCourse(String user, String myClassId, String validityDate, boolean valid) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("MyClassId", myClassId);
		p.put("ValidityDate", validityDate);
		p.put("IsValidityDate", valid ? "1" : "0");
		Map<String, Map<String, Object>> m = purchases.get(user);
		if (m == null)
			purchases.put(user, m = new LinkedHashMap<String, Map<String, Object>>());
		m.put(myClassId, p);
	}

	/** The user's purchases in the order granted: maps of MyClassId, ValidityDate, IsValidityDate ("1" valid). */
	public synchronized List<Map<String, Object>> courses(String user) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Map<String, Map<String, Object>> m = purchases.get(user);
		if (m != null)
			for (Map<String, Object> p : m.values())
				l.add(new LinkedHashMap<String, Object>(p));
		return l;
	}

	public synchronized boolean hasPurchase(String user) {
		Map<String, Map<String, Object>> m = purchases.get(user);
		return m != null && !m.isEmpty();
	}

	/** Publishes a newer app version (ONLY tests call this); without one the shipped data/version/version.json is served. */
	public synchronized void publishVersion(int versionCode, String versionName, String updateMsg, String downloadUrl) {
		version = new LinkedHashMap<String, Object>();
		version.put("VersionCode", versionCode);
		version.put("VersionName", versionName);
		version.put("UpdateMsg", updateMsg);
		version.put("DownloadUrl", downloadUrl);
	}

	/** The version published by publishVersion, or null. */
	public synchronized Map<String, Object> version() {
		return version == null ? null : new LinkedHashMap<String, Object>(version);
	}

	/** Per-user state of one family (a synchronized map, kept for the server's life). */
	public synchronized Map<String, Object> userState(String user, String family) {
		String k = user + "\n" + family;
		Map<String, Object> m = states.get(k);
		if (m == null)
			states.put(k, m = Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
		return m;
	}
}
