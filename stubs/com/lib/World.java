// Part of the vendor SDK stand-in (not in the SDK): the in-process "world" that stands in for the
// cloud account server, the alarm push server and the devices. It is read from the JSON file that
// the system property funsdk.world names (read again when that path or the file's time changes),
// keeps what the calls change in memory, and posts the answers to the main looper. Schema:
// { "accounts": { NAME: { "password": P, "devices": [ENTRY...] } },
//   "devices": { ID: { "name", "user" (admin), "password" (""), "online" (true), "net" (0 P2P, 1 relay),
//       "version", "built" (build time), "serial", "channels": [NAME...], "maxStreams" (relay stream cap, 0 none),
//       "talk" (true), "upgrade": NEW_VERSION, "wifiSetup": true (answers Wi-Fi setup), "ip",
//       "lan": true (found by a LAN search at "ip", "port" 34567),
//       "configs": { ECONFIG_NAME: { st_field: value, ... } } (a number or object for an array fills
//       every element; configs not named answer -607; what is set is kept per channel, but the device's
//       own, SYSNORMAL, DISK_INFO, SYS_TIME, CFG_TIME_ZONE and ABILITY_SUPPORT_EXTSTREAM, once per
//       device), "reboot": [ECONFIG_NAME...] (configs whose set restarts the device: kept, answered
//       -11401), "json": { NAME: value }, "pairRet" (the Ret
//       of StartAddDev: 100 pairs a module; 108 none answered in time, 112 no such type, 140 failed),
//       "records": [{ "chn", "start", "end" ("yyyy-MM-dd HH:mm:ss"; "today HH:mm:ss" is read as the
//           current date, also in alarms), "type" (0 normal, 1 alarm), "size" KB }],
//       "alarms": [{ "ID", "Channel", "Event", "StartTime", "Status", "ExtInfo", "picSize" }],
//       "push": { "Event", "Channel", "delay" ms } (sent once linked / alarm switched on) } } }
// ENTRY (an account's list and the local list file): { "id", "name", "user", "pwd", "port", "type" }.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class World {
	private static Handler main;
	private static final Map<Integer, IFunSDKResult> users = new HashMap<Integer, IFunSDKResult>();
	private static int lastId;
	private static JSONObject world = new JSONObject();
	private static String loaded = "";
	/** Configs set on devices: "id/config/chn" to bytes (chn -1 for a device's own config). */
	static final Map<String, byte[]> configs = new HashMap<String, byte[]>();
	/** The device list that Sys* calls work on: an account's or the local file's. */
	private static JSONArray list = new JSONArray();
	private static File localFile;
	static int logUser, logType;
	static String logServer, logFile;
	static int logPort;
	private static ExecutorService udp;

	private World() {
	}

	static synchronized int newId() {
		return ++lastId;
	}

	static void addUser(int id, IFunSDKResult l) {
		users.put(id, l);
	}

	static boolean hasUser(int id) {
		return users.containsKey(id);
	}

	static void dropUser(int id) {
		users.remove(id);
	}

	/** Asynchronous, so answers also come while a view traversal waits for the next frame. */
	public static Handler main() {
		if (main == null || main.getLooper() != Looper.getMainLooper()) main = Handler.createAsync(Looper.getMainLooper());
		return main;
	}

	public static void post(int user, int what, int arg1, int arg2, int sender, int arg3, String str, byte[] data, int seq) {
		postLater(0, null, user, what, arg1, arg2, sender, arg3, str, data, seq);
	}

	/** Answers later, on the main looper; a token lets the series be cancelled. */
	public static void postLater(long delay, Object token, final int user, final int what, final int arg1,
			final int arg2, final int sender, final int arg3, final String str, final byte[] data, final int seq) {
		if (what != 5099) log("user " + user + " msg " + what + " result " + arg1 + "," + arg2 + (str == null ? "" : " " + str));
		main().postDelayed(new Runnable() {
			@Override
			public void run() {
				IFunSDKResult l = users.get(user);
				if (l == null) return;
				Message m = new Message();
				m.what = what;
				m.arg1 = arg1;
				m.arg2 = arg2;
				MsgContent ex = new MsgContent();
				ex.sender = sender;
				ex.arg3 = arg3;
				ex.str = str;
				ex.pData = data;
				ex.seq = seq;
				l.OnFunSDKResult(m, ex);
			}
		}, token, delay);
	}

	/** The SDK's log line: bit 1 to the log user as 5099, bit 2 to the file, bit 4 over UDP. */
	static void log(String line) {
		if ((logType & 1) != 0) post(logUser, 5099, 0, 0, 0, 0, line, null, 0);
		if ((logType & 2) != 0 && logFile != null) {
			try (FileOutputStream out = new FileOutputStream(logFile, true)) {
				out.write((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US).format(new Date()) + line + "\n")
						.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				// a log line that can't be written is dropped
			}
		}
		if ((logType & 4) != 0 && logServer != null) {
			final byte[] b = line.getBytes(StandardCharsets.UTF_8);
			final String server = logServer;
			final int port = logPort;
			if (udp == null) udp = Executors.newSingleThreadExecutor();
			udp.execute(new Runnable() {
				@Override
				public void run() {
					try (DatagramSocket s = new DatagramSocket()) {
						s.send(new DatagramPacket(b, b.length, InetAddress.getByName(server), port));
					} catch (Exception e) {
						// dropped, as UDP would
					}
				}
			});
		}
	}

	/** The world, read again when the file named by funsdk.world changes. */
	static synchronized JSONObject world() {
		String path = System.getProperty("funsdk.world");
		File f = path == null ? null : new File(path);
		String key = f == null ? "" : path + ":" + f.lastModified();
		if (!key.equals(loaded)) {
			loaded = key;
			configs.clear();
			list = new JSONArray();
			try {
				String text = f == null ? "{}" : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				world = new JSONObject(text.replace("\"today ", "\"" + java.time.LocalDate.now() + " "));
			} catch (Exception e) {
				log("world " + path + ": " + e);
				world = new JSONObject();
			}
		}
		return world;
	}

	static JSONObject obj(JSONObject o, String name) {
		JSONObject r = o.optJSONObject(name);
		if (r == null) {
			r = new JSONObject();
			put(o, name, r);
		}
		return r;
	}

	public static void put(JSONObject o, String name, Object v) {
		try {
			o.put(name, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject accounts() {
		return obj(world(), "accounts");
	}

	/** The device with that id, or null. */
	public static JSONObject dev(String id) {
		return obj(world(), "devices").optJSONObject(id);
	}

	static JSONArray list() {
		world();
		return list;
	}

	static void useList(JSONArray devices, File local) {
		list = devices;
		localFile = local;
	}

	static void loadLocal(String path) {
		world();
		File f = new File(path);
		if (f.isDirectory() || path.endsWith("/")) f = new File(f, "devlist.json");
		JSONArray a = new JSONArray();
		try {
			if (f.exists()) a = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			log("local list " + f + ": " + e);
		}
		useList(a, f);
	}

	/** Keeps the local list in its file. */
	static void saveList() {
		if (localFile == null) return;
		try {
			File dir = localFile.getParentFile();
			if (dir != null) dir.mkdirs();
			Files.write(localFile.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log("local list " + localFile + ": " + e);
		}
	}

	static int find(String id) {
		JSONArray l = list();
		for (int i = 0; i < l.length(); i++) {
			if (id.equals(l.optJSONObject(i).optString("id"))) return i;
		}
		return -1;
	}

	static JSONObject entry(SDBDeviceInfo info) {
		JSONObject e = new JSONObject();
		put(e, "id", G.ToString(info.st_0_Devmac));
		put(e, "name", G.ToString(info.st_1_Devname));
		put(e, "user", G.ToString(info.st_4_loginName));
		put(e, "pwd", G.ToString(info.st_5_loginPsw));
		put(e, "port", info.st_6_nDMZTcpPort);
		put(e, "type", info.st_7_nType);
		return e;
	}

	static SDBDeviceInfo info(JSONObject e) {
		SDBDeviceInfo info = new SDBDeviceInfo();
		String id = e.optString("id");
		G.SetValue(info.st_0_Devmac, id);
		G.SetValue(info.st_1_Devname, e.optString("name", id));
		if (id.contains(":")) G.SetValue(info.st_2_Devip, id.substring(0, id.indexOf(':')));
		info.st_3_nPort = info.st_6_nDMZTcpPort = e.optInt("port", 34567);
		G.SetValue(info.st_4_loginName, e.optString("user", "admin"));
		G.SetValue(info.st_5_loginPsw, e.optString("pwd"));
		info.st_7_nType = e.optInt("type");
		return info;
	}

	/** Logs in to the device with the list's name and password: 0, or the error. */
	static int login(String id) {
		JSONObject d = id == null ? null : dev(id);
		if (d == null) return FunSDK.EE_DVR_SOCKET_CONNECT;
		if (!d.optBoolean("online", true)) return FunSDK.EE_DVR_SDK_TIMEOUT;
		int i = find(id);
		JSONObject e = i < 0 ? new JSONObject() : list().optJSONObject(i);
		if (!e.optString("user", "admin").equals(d.optString("user", "admin"))
				|| !FunSDK.DevMD5Encrypt(e.optString("pwd")).equals(md5(d))) {
			return FunSDK.EE_DVR_PASSWORD_NOT_VALID;
		}
		return 0;
	}

	/** The device's password hash (DevMD5Encrypt), as changed by MODIFY_PSW. */
	static String md5(JSONObject d) {
		return d.optString("md5", FunSDK.DevMD5Encrypt(d.optString("password")));
	}

	/** Sets the struct's st_ fields from a JSON object (see the schema above). */
	static void fill(Object o, Object v) throws Exception {
		if (o.getClass().isArray()) {
			int n = java.lang.reflect.Array.getLength(o);
			Class<?> t = o.getClass().getComponentType();
			for (int i = 0; i < n; i++) {
				Object each = v instanceof JSONArray ? ((JSONArray) v).opt(i) : v;
				if (each == null) continue;
				if (t.isPrimitive()) java.lang.reflect.Array.set(o, i, value(t, each));
				else if (t == byte[].class && each instanceof String) G.SetValue((byte[]) java.lang.reflect.Array.get(o, i), (String) each);
				else fill(java.lang.reflect.Array.get(o, i), each);
			}
			return;
		}
		JSONObject j = (JSONObject) v;
		for (Iterator<String> it = j.keys(); it.hasNext();) {
			String k = it.next();
			Field f = o.getClass().getField(k);
			Object x = j.get(k);
			if (f.getType().isPrimitive()) f.set(o, value(f.getType(), x));
			else if (f.getType() == byte[].class && x instanceof String) G.SetValue((byte[]) f.get(o), (String) x);
			else fill(f.get(o), x);
		}
	}

	private static Object value(Class<?> t, Object x) {
		if (t == boolean.class) return x instanceof Boolean ? x : ((Number) x).intValue() != 0;
		Number n = x instanceof Boolean ? ((Boolean) x ? 1 : 0) : (Number) x;
		return t == byte.class ? (Object) n.byteValue() : t == short.class ? (Object) n.shortValue()
				: t == long.class ? (Object) n.longValue() : (Object) n.intValue();
	}
}
