// Stand-in for the vendor SDK's entry point (com.lib.FunSDK). Every call answers later on the main
// looper, to the listener of the user id passed in (see World for the world it works on). Direct
// answers are posted at once (a looper idle delivers them); the series of a download (every 300 ms),
// an upgrade (every 300 ms), a push or a Wi-Fi setup come spaced in time.
//
// Messages: 5000 SysGetDevList, 5003 SysPswChange, 5004 SysAddDevice, 5005 SysChangeDevInfo,
// 5006 SysDeleteDev, 5009 SysGetDevState, 5010 SysRegUserToXM, 5099 log line, 5100 DevGetChnName,
// 5101 DevFindFile, 5103/5104 upgrade reconnecting/done, 5107 DevGetConfig, 5108 DevSetConfig,
// 5109 DevGetAttr, 5110 DevSetAttrAlarm, 5111 DevStarTalk, 5113 DevStopTalk, 5116/5118/5117 download
// start/progress/end, 5119/5120 upgrade start/progress, 5128 DevGetConfigByJson, 5131 DevCmdGeneral,
// 5132 device alarm, 5140 DevFindFileByTime, 5141 DevStartWifiConfig, 5501 MediaRealPlay error,
// 5506 MediaStopRecord, 5507 MediaSnapImage, 5508 stream info, 5516 buffering, 5517 playing.
// Calls the stand-in adds: SysRegUserToXM(user, name, pwd, code, phone, email, seq) -> 5010
// (arg1 >= 0, or EE_USER_EXIST / EE_DVR_ACCOUNT_INPUT_NOT_VALID); DevStartWifiConfig(user, ssid, pwd,
// timeout, seq) -> 5141 after 2 s from the device waiting for setup (str = its id, pData =
// SDK_CONFIG_NET_COMMON_V2), or EE_DVR_SDK_TIMEOUT after the timeout; DevStopWifiConfig() cancels it.
// DevCheckUpgrade(user, id, seq) -> 5142: arg1 = 1 (the upgrade type) and str = the offered version, 0 when
// the device runs the newest, or the login error. DevSearchDevice(user, timeout, seq) -> 5143 (arg1 =
// count, pData = SDK_CONFIG_NET_COMMON_V2 array of the world's devices with "lan": true).
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.opengles.OpenglesRender;
import com.basic.G;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_CONF_MODIFY_PSW;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FunSDK {
	// Error codes (the stand-in's numbers; APP.ShowSDKError shows the EE_ string of that name).
	public static final int EE_DVR_SDK_NOTFOUND = -10001;
	public static final int EE_DVR_ILLEGAL_PARAM = -10002;
	public static final int EE_DVR_INVALID_HANDLE = -10003;
	public static final int EE_DVR_SOCKET_CONNECT = -10004;
	public static final int EE_DVR_SDK_TIMEOUT = -10005;
	public static final int EE_DVR_SDK_NOTSUPPORT = -10006;
	public static final int EE_DVR_SDK_OPEN_FILE_ERROR = -10007;
	public static final int EE_DVR_NATCONNET_REACHED_MAX = -122;
	public static final int EE_DVR_OPT_CONFIG_NOT_EXIST = -607;
	public static final int EE_DVR_PASSWORD_NOT_VALID = -11301;
	/** A set that is kept and restarts the device (configs named by the world's "reboot"). */
	public static final int EE_DVR_NEED_REBOOT = -11401;
	public static final int EE_DVR_ACCOUNT_OBJECT_NONE = -11302;
	public static final int EE_DVR_ACCOUNT_PWD_NOT_VALID = -11303;
	public static final int EE_USER_EXIST = -11304;
	public static final int EE_DVR_ACCOUNT_INPUT_NOT_VALID = -11305;
	public static final int EE_ADD_DEVICE_EXSIT_ERROR = -11306;
	public static final int EE_NOT_FOUND_ALARM_INFO = -11307;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] CONFIGS = { "SYSNORMAL:SDK_CONFIG_NORMAL", "SYSENCODE_SIMPLIIFY:SDK_EncodeConfigAll_SIMPLIIFY",
			"RECORD:SDK_RECORDCONFIG", "CFG_EXT_RECORD:SDK_RECORDCONFIG", "CFG_CLOUD_STORAGE:SDK_CloudRecordConfig",
			"MOTION:SDK_MOTIONCONFIG", "SHELTER:SDK_BLINDDETECTCONFIG", "VIDEO_LOSS:SDK_VIDEOLOSSCONFIG",
			"CAMERA:SDK_CameraParam", "DISK_INFO:SDK_StorageDeviceInformationAll", "SYS_TIME:SDK_SYSTEM_TIME",
			"CFG_TIME_ZONE:SDK_TimeZone", "MODIFY_PSW:SDK_CONF_MODIFY_PSW", "ABILTY_ENCODE:CONFIG_EncodeAbility",
			"ABILITY_SUPPORT_EXTSTREAM:SDK_AbilityMask" };

	/** A stream, download, talk or Wi-Fi setup under way. */
	private static class Job {
		int user, chn, seq, handle;
		String id, text, record;
		Object view;
		long since;
	}

	private static final Map<Integer, Job> jobs = new HashMap<Integer, Job>();
	private static boolean cloud;
	private static int alarmUser;
	private static Job wifi;

	public static int RegUser(IFunSDKResult listener) {
		int id = World.newId();
		World.addUser(id, listener);
		return id;
	}

	/** id itself if it is a user already, else a new user for the listener. */
	public static int GetId(int id, IFunSDKResult listener) {
		return World.hasUser(id) ? id : RegUser(listener);
	}

	public static void UnRegUser(int id) {
		World.dropUser(id);
	}

	/** Starts the SDK: reads the world. */
	public static void MyInitNetSDK() {
		World.world();
		World.log("SDK started");
	}

	public static void LogInit(int user, String server, int port, String file, int type) {
		World.logUser = user;
		World.logServer = server;
		World.logPort = port;
		World.logFile = file;
		World.logType = type;
		World.log("log to " + server + ":" + port + " type " + type);
	}

	/** The device's password hash: MD5 as 32 lowercase hex digits. */
	public static String DevMD5Encrypt(String pwd) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((pwd == null ? "" : pwd).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the account server and the local list ----

	public static void SysInitNet(String servers, int port) {
		cloud = true;
		World.useList(new JSONArray(), null);
		World.log("cloud " + servers + ":" + port);
	}

	public static void SysInitLocal(String path) {
		cloud = false;
		World.loadLocal(path);
	}

	/** The account's (name, pwd) or the local file's device list, as SDBDeviceInfo bytes. */
	public static int SysGetDevList(int user, String name, String pwd, int seq) {
		int ret = 0;
		if (cloud) {
			JSONObject a = World.accounts().optJSONObject(name);
			ret = a == null ? EE_DVR_ACCOUNT_OBJECT_NONE : !a.optString("password").equals(pwd) ? EE_DVR_ACCOUNT_PWD_NOT_VALID : 0;
			if (ret == 0) {
				if (a.optJSONArray("devices") == null) World.put(a, "devices", new JSONArray());
				World.useList(a.optJSONArray("devices"), null);
				ret = 1;
				for (Iterator<String> it = World.accounts().keys(); it.hasNext() && !it.next().equals(name);) ret++;
			}
		}
		JSONArray l = World.list();
		byte[] data = null;
		if (ret >= 0) {
			SDBDeviceInfo[] infos = new SDBDeviceInfo[l.length()];
			for (int i = 0; i < infos.length; i++) infos[i] = World.info(l.optJSONObject(i));
			data = G.ObjToBytes(infos);
		}
		World.post(user, 5000, ret, 0, 0, 0, name, data, seq);
		return 0;
	}

	public static int SysRegUserToXM(int user, String name, String pwd, String code, String phone, String email, int seq) {
		int ret = name == null || name.isEmpty() || pwd == null || pwd.isEmpty() ? EE_DVR_ACCOUNT_INPUT_NOT_VALID
				: World.accounts().has(name) ? EE_USER_EXIST : 0;
		if (ret == 0) {
			JSONObject a = new JSONObject();
			World.put(a, "password", pwd);
			World.put(a, "email", email == null ? "" : email);
			World.put(a, "phone", phone == null ? "" : phone);
			World.put(a, "devices", new JSONArray());
			World.put(World.accounts(), name, a);
		}
		World.post(user, 5010, ret, 0, 0, 0, name, null, seq);
		return 0;
	}

	public static int SysPswChange(int user, String name, String oldPwd, String newPwd, int seq) {
		JSONObject a = World.accounts().optJSONObject(name);
		int ret = a == null ? EE_DVR_ACCOUNT_OBJECT_NONE : !a.optString("password").equals(oldPwd) ? EE_DVR_ACCOUNT_PWD_NOT_VALID
				: newPwd == null || newPwd.isEmpty() ? EE_DVR_ACCOUNT_INPUT_NOT_VALID : 0;
		if (ret == 0) World.put(a, "password", newPwd);
		World.post(user, 5003, ret, 0, 0, 0, name, null, seq);
		return 0;
	}

	public static int SysAddDevice(int user, byte[] info, String a, String b, int seq) {
		JSONObject e = entry(info);
		int ret = e.optString("id").isEmpty() ? EE_DVR_ILLEGAL_PARAM : World.find(e.optString("id")) >= 0 ? EE_ADD_DEVICE_EXSIT_ERROR : 0;
		if (ret == 0) {
			World.list().put(e);
			World.saveList();
		}
		World.post(user, 5004, ret, 0, 0, 0, e.optString("id"), info, seq);
		return 0;
	}

	public static int SysChangeDevInfo(int user, byte[] info, String a, String b, int seq) {
		JSONObject e = entry(info);
		int i = World.find(e.optString("id"));
		if (i >= 0) {
			try {
				World.list().put(i, e);
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
			World.saveList();
		}
		World.post(user, 5005, i < 0 ? EE_DVR_SDK_NOTFOUND : 0, 0, 0, 0, e.optString("id"), info, seq);
		return 0;
	}

	public static int SysDeleteDev(int user, String id, String a, String b, int seq) {
		int i = World.find(id);
		if (i >= 0) {
			World.list().remove(i);
			World.saveList();
		}
		World.post(user, 5006, i < 0 ? EE_DVR_SDK_NOTFOUND : 0, 0, 0, 0, id, null, seq);
		return 0;
	}

	/** One answer per id of "A;B;": arg1 1 online, 0 not. */
	public static int SysGetDevState(int user, String ids, int seq) {
		for (String id : ids.split(";")) {
			if (id.isEmpty()) continue;
			JSONObject d = World.dev(id);
			World.post(user, 5009, d != null && d.optBoolean("online", true) ? 1 : 0, 0, 0, 0, id, null, seq);
		}
		return 0;
	}

	/** 5143: the devices on the LAN ("lan": true), each as SDK_CONFIG_NET_COMMON_V2. */
	public static int DevSearchDevice(int user, int timeout, int seq) {
		List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<SDK_CONFIG_NET_COMMON_V2>();
		JSONObject devs = World.obj(World.world(), "devices");
		for (Iterator<String> it = devs.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject d = devs.optJSONObject(id);
			if (!d.optBoolean("lan")) continue;
			SDK_CONFIG_NET_COMMON_V2 c = netCommon(id, d, "0.0.0.0");
			c.st_05_TCPPort = d.optInt("port", 34567);
			found.add(c);
		}
		World.post(user, 5143, found.size(), 0, 0, 0, null, G.ObjToBytes(found.toArray(new SDK_CONFIG_NET_COMMON_V2[0])), seq);
		return 0;
	}

	/** A world device as the SDK's network struct: its name, address (ip, else the default) and serial. */
	private static SDK_CONFIG_NET_COMMON_V2 netCommon(String id, JSONObject d, String defaultIp) {
		SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
		G.SetValue(c.st_00_HostName, d.optString("name", id));
		String[] ip = d.optString("ip", defaultIp).split("\\.");
		for (int i = 0; i < 4 && i < ip.length; i++) c.st_01_HostIP[i] = (byte) Integer.parseInt(ip[i]);
		G.SetValue(c.st_10_sSn, d.optString("serial", id));
		return c;
	}

	private static JSONObject entry(byte[] bytes) {
		SDBDeviceInfo info = new SDBDeviceInfo();
		G.BytesToObj(info, bytes);
		return World.entry(info);
	}

	// ---- devices ----

	public static int DevGetAttr(int user, String id, int cmd, int a, int b, int timeout, int seq) {
		int ret = World.login(id);
		JSONObject d = World.dev(id);
		byte[] data = null;
		if (ret == 0) {
			H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
			G.SetValue(info.st_00_sSoftWareVersion, d.optString("version", "V1.00"));
			G.SetValue(info.st_04_sSerialNumber, d.optString("serial", id));
			if (d.has("built")) set(info.st_03_tmBuildTime, time(d.optString("built")));
			info.st_05_byChanNum = channels(d).length();
			info.st_09_iTalkInChannel = info.st_10_iTalkOutChannel = d.optBoolean("talk", true) ? 1 : 0;
			info.st_23_status[0] = d.optInt("maxStreams");
			data = G.ObjToBytes(info);
		}
		World.post(user, 5109, ret == 0 ? 1 : ret, d == null ? 0 : d.optInt("net"), 0, cmd, id, data, seq);
		return 0;
	}

	public static int DevGetChnName(int user, String id, String a, String b, int seq) {
		int ret = World.login(id);
		byte[] data = null;
		if (ret == 0) {
			JSONArray names = channels(World.dev(id));
			SDK_ChannelNameConfigAll all = new SDK_ChannelNameConfigAll();
			for (int i = 0; i < names.length() && i < all.st_0_channelTitle.length; i++) G.SetValue(all.st_0_channelTitle[i], names.optString(i));
			ret = names.length();
			data = G.ObjToBytes(all);
		}
		World.post(user, 5100, ret, 0, 0, 0, id, data, seq);
		return 0;
	}

	private static JSONArray channels(JSONObject d) {
		JSONArray a = d.optJSONArray("channels");
		return a == null ? new JSONArray().put("CH01") : a;
	}

	/** Where a set config is kept: the device's own configs (no per-channel data) once per device, others per channel. */
	private static String key(String id, int cfg, int chn) {
		boolean own = cfg == ECONFIG.SYSNORMAL || cfg == ECONFIG.DISK_INFO || cfg == ECONFIG.SYS_TIME
				|| cfg == ECONFIG.CFG_TIME_ZONE || cfg == ECONFIG.ABILITY_SUPPORT_EXTSTREAM;
		return id + "/" + cfg + "/" + (own ? -1 : chn);
	}

	/** The config's bytes as set, or as the world gives them; null if the device lacks it. */
	private static byte[] config(String id, int cfg, int chn) throws Exception {
		String name = null, cls = null;
		for (String c : CONFIGS) {
			String n = c.substring(0, c.indexOf(':'));
			if (ECONFIG.class.getField(n).getInt(null) == cfg) {
				name = n;
				cls = c.substring(n.length() + 1);
			}
		}
		if (name == null) return null;
		byte[] b = World.configs.get(key(id, cfg, chn));
		if (b != null) return b;
		JSONObject values = World.obj(World.dev(id), "configs").optJSONObject(name);
		if (values == null && cfg != ECONFIG.SYS_TIME && cfg != ECONFIG.CFG_TIME_ZONE && cfg != ECONFIG.MODIFY_PSW) return null;
		Object o = Class.forName("com.lib.sdk.struct." + cls).getDeclaredConstructor().newInstance();
		if (values != null) World.fill(o, values);
		return G.ObjToBytes(o);
	}

	public static int DevGetConfig(int user, String id, int cfg, int size, int chn, int timeout, int seq) {
		int ret = World.login(id);
		byte[] data = null;
		if (ret == 0) {
			try {
				data = config(id, cfg, chn);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (data == null) ret = EE_DVR_OPT_CONFIG_NOT_EXIST;
		}
		World.post(user, 5107, ret, 0, 0, cfg, id, data, seq);
		return 0;
	}

	public static int DevSetConfig(int user, String id, int cfg, byte[] data, int chn, int timeout, int seq) {
		int ret = World.login(id);
		try {
			if (ret == 0 && config(id, cfg, chn) == null) ret = EE_DVR_OPT_CONFIG_NOT_EXIST;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (ret == 0 && cfg == ECONFIG.MODIFY_PSW) {
			SDK_CONF_MODIFY_PSW p = new SDK_CONF_MODIFY_PSW();
			G.BytesToObj(p, data);
			JSONObject d = World.dev(id);
			if (!G.ToString(p.st_0_UserName).equals(d.optString("user", "admin")) || !G.ToString(p.st_1_Password).equals(World.md5(d))) {
				ret = EE_DVR_PASSWORD_NOT_VALID;
			} else {
				World.put(d, "md5", G.ToString(p.st_2_NewPassword));
			}
		} else if (ret == 0) {
			World.configs.put(key(id, cfg, chn), data.clone());
			JSONArray reboot = World.dev(id).optJSONArray("reboot");
			for (int i = 0; reboot != null && i < reboot.length(); i++) {
				try {
					if (ECONFIG.class.getField(reboot.optString(i)).getInt(null) == cfg) ret = EE_DVR_NEED_REBOOT;
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		World.post(user, 5108, ret, 0, 0, cfg, id, null, seq);
		return 0;
	}

	/** 5128: {"Name": name, "Ret": 100, name: the value} from the device's "json", or -607. */
	public static int DevGetConfigByJson(int user, String id, String name, int size, int chn, int timeout, int seq) {
		int ret = World.login(id);
		byte[] data = null;
		if (ret == 0) {
			Object v = World.obj(World.dev(id), "json").opt(name);
			if (v == null) ret = EE_DVR_OPT_CONFIG_NOT_EXIST;
			else data = json(name, 100, v);
		}
		World.post(user, 5128, ret, 0, 0, 0, name, data, seq);
		return 0;
	}

	/**
	 * 5131: {"Name": the command, "Ret": 100}. OPConsumerProCmd works on the device's wireless
	 * modules (json "Consumer.AddedAlarmDev", entries {"DevID", "DevName", "DevType"}): StartAddDev
	 * (Arg1 = the type) pairs a new one, DeleteDev (Arg1 = DevID), ChangeDevName (Arg1 = DevID,
	 * Arg2 = name), StopAddDev. StartAddDev answers the world's "pairRet" (100: a module paired; 108:
	 * none answered in time, ...).
	 */
	public static int DevCmdGeneral(int user, String id, int cmdId, String name, int size, int timeout, byte[] data, int chn, int seq) {
		int ret = World.login(id), answer = 100;
		byte[] out = null;
		if (ret == 0) {
			String cmd = name;
			try {
				JSONObject c = new JSONObject(G.ToStringJson(data)).optJSONObject(name);
				if (c != null && c.has("Action")) World.log(id + " talk " + c.getString("Action"));
				if (c != null && c.has("Cmd")) {
					cmd = c.getString("Cmd");
					JSONObject js = World.obj(World.dev(id), "json");
					JSONArray mods = js.optJSONArray("Consumer.AddedAlarmDev");
					if (mods == null) World.put(js, "Consumer.AddedAlarmDev", mods = new JSONArray());
					String arg1 = c.optString("Arg1");
					for (int i = mods.length() - 1; i >= 0; i--) {
						JSONObject m = mods.getJSONObject(i);
						if (!m.optString("DevID").equals(arg1)) continue;
						if (cmd.equals("DeleteDev")) mods.remove(i);
						if (cmd.equals("ChangeDevName")) m.put("DevName", c.optString("Arg2"));
					}
					if (cmd.equals("StartAddDev")) answer = World.dev(id).optInt("pairRet", 100);
					if (answer == 100 && cmd.equals("StartAddDev")) {
						mods.put(new JSONObject().put("DevID", String.format("%08X", Math.abs((id + mods.length() + System.nanoTime()).hashCode())))
								.put("DevName", arg1 + " " + (mods.length() + 1)).put("DevType", arg1));
					}
				}
			} catch (Exception e) {
				ret = EE_DVR_ILLEGAL_PARAM;
			}
			out = json(cmd, answer, null);
		}
		World.post(user, 5131, ret, 0, 0, cmdId, name, out, seq);
		return 0;
	}

	private static byte[] json(String name, int ret, Object v) {
		JSONObject o = new JSONObject();
		World.put(o, "Name", name);
		World.put(o, "Ret", ret);
		if (v != null) World.put(o, name, v);
		return (o.toString() + "\0").getBytes(StandardCharsets.UTF_8);
	}

	private static LocalDateTime time(String s) {
		return LocalDateTime.parse(s, TIME);
	}

	private static LocalDateTime time(SDK_SYSTEM_TIME t) {
		return time(t.toString());
	}

	private static void set(SDK_SYSTEM_TIME t, LocalDateTime d) {
		t.st_0_year = d.getYear();
		t.st_1_month = d.getMonthValue();
		t.st_2_day = d.getDayOfMonth();
		t.st_3_wday = d.getDayOfWeek().getValue() % 7;
		t.st_4_hour = d.getHour();
		t.st_5_minute = d.getMinute();
		t.st_6_second = d.getSecond();
	}

	/** The device's records of the channel (-1 any) and type (0 any) overlapping from..to. */
	private static List<JSONObject> records(String id, int chn, int type, LocalDateTime from, LocalDateTime to) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray a = World.dev(id).optJSONArray("records");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if ((chn < 0 || o.optInt("chn") == chn) && (type == 0 || o.optInt("type") == type)
					&& time(o.optString("start")).isBefore(to) && time(o.optString("end")).isAfter(from)) {
				r.add(o);
			}
		}
		return r;
	}

	public static int DevFindFile(int user, String id, byte[] find, int max, int timeout, int seq) {
		int ret = World.login(id);
		byte[] data = null;
		if (ret == 0) {
			H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
			G.BytesToObj(f, find);
			try {
				List<JSONObject> r = records(id, f.st_0_nChannelN0, f.st_1_nFileType, time(f.st_2_startTime.toString()), time(f.st_3_endTime.toString()));
				H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[Math.min(r.size(), Math.max(max, 0))];
				for (int i = 0; i < files.length; i++) {
					JSONObject o = r.get(i);
					files[i] = new H264_DVR_FILE_DATA();
					files[i].st_0_ch = o.optInt("chn");
					files[i].st_1_size = o.optInt("size", 1024);
					set(files[i].st_3_beginTime, time(o.optString("start")));
					set(files[i].st_4_endTime, time(o.optString("end")));
					G.SetValue(files[i].st_2_sFileName, String.format("/ch%02d/%s.h264", files[i].st_0_ch, o.optString("start").replace(' ', '_')));
				}
				ret = files.length;
				data = G.ObjToBytes(files);
			} catch (Exception e) {
				ret = EE_DVR_ILLEGAL_PARAM;
			}
		}
		World.post(user, 5101, ret, 0, 0, 0, id, data, seq);
		return 0;
	}

	/** 5140: arg1 = channels found, pData = SDK_SearchByTimeResult with each channel's minute map of the day. */
	public static int DevFindFileByTime(int user, String id, byte[] search, int timeout, int seq) {
		int ret = World.login(id);
		byte[] data = null;
		if (ret == 0) {
			SDK_SearchByTime s = new SDK_SearchByTime();
			G.BytesToObj(s, search);
			SDK_SearchByTimeResult r = new SDK_SearchByTimeResult();
			try {
				LocalDateTime day = time(s.st_3_stBeginTime).toLocalDate().atStartOfDay();
				for (int chn = 0; chn < 64 && r.st_0_nInfoNum < r.st_1_ByTimeInfo.length; chn++) {
					if (((chn < 32 ? s.st_1_nLowChannel >>> chn : s.st_0_nHighChannel >>> (chn - 32)) & 1) == 0) continue;
					byte[] map = r.st_1_ByTimeInfo[r.st_0_nInfoNum].st_1_cRecordBitMap;
					r.st_1_ByTimeInfo[r.st_0_nInfoNum++].st_0_iChannel = chn;
					for (JSONObject o : records(id, chn, 0, day, day.plusDays(1))) {
						long from = Math.max(0, java.time.Duration.between(day, time(o.optString("start"))).toMinutes());
						long to = Math.min(1440, java.time.Duration.between(day, time(o.optString("end"))).toMinutes());
						for (long m = from; m < to; m++) map[(int) m / 2] |= (o.optInt("type") + 1) << (m % 2 * 4);
					}
				}
				ret = r.st_0_nInfoNum;
				data = G.ObjToBytes(r);
			} catch (Exception e) {
				ret = EE_DVR_ILLEGAL_PARAM;
			}
		}
		World.post(user, 5140, ret, 0, 0, 0, id, data, seq);
		return 0;
	}

	public static int DevDowonLoadByFile(int user, String id, byte[] file, String path, int seq) {
		H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
		G.BytesToObj(f, file);
		return download(user, id, f.st_0_ch, f.st_3_beginTime.toString(), f.st_4_endTime.toString(), path, seq);
	}

	public static int DevDowonLoadByTime(int user, String id, byte[] find, String path, int seq) {
		H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
		G.BytesToObj(f, find);
		return download(user, id, f.st_0_nChannelN0, f.st_2_startTime.toString(), f.st_3_endTime.toString(), path, seq);
	}

	/** 5116, then 5118 (arg1 total, arg2 done) every 300 ms, then 5117 once the file is written. */
	private static int download(final int user, String id, int chn, String from, String to, final String path, final int seq) {
		int ret = World.login(id);
		if (ret == 0) {
			try {
				if (records(id, chn, 0, time(from), time(to)).isEmpty()) ret = EE_DVR_SDK_NOTFOUND;
			} catch (Exception e) {
				ret = EE_DVR_ILLEGAL_PARAM;
			}
		}
		if (ret < 0) {
			World.post(user, 5116, ret, 0, 0, 0, id, null, seq);
			return 0;
		}
		Job j = job(user, id, chn, null, seq);
		final byte[] body = ("Recording of " + id + " channel " + (chn + 1) + " from " + from + " to " + to + "\n").getBytes(StandardCharsets.UTF_8);
		World.postLater(0, j, user, 5116, 0, 0, j.handle, 0, id, null, seq);
		for (int k = 1; k <= 4; k++) World.postLater(300L * k, j, user, 5118, body.length, body.length * k / 4, 0, 0, id, null, seq);
		final int h = j.handle;
		World.main().postDelayed(new Runnable() {
			@Override
			public void run() {
				jobs.remove(h);
				World.post(user, 5117, write(path, body), 0, h, 0, path, null, seq);
			}
		}, j, 1500);
		return h;
	}

	public static int DevStopDownLoad(int handle) {
		return stop(handle) == null ? EE_DVR_INVALID_HANDLE : 0;
	}

	public static int DevCheckUpgrade(int user, String id, int seq) {
		int ret = World.login(id);
		String v = ret == 0 ? World.dev(id).optString("upgrade", null) : null;
		World.post(user, 5142, ret < 0 ? ret : v == null ? 0 : 1, 0, 0, 0, v == null ? id : v, null, seq);
		return 0;
	}

	/** 5119, 5120 stages 1-3 with percents, 5120 (10, 200), 5103, 5104; the device then reports the new version. */
	public static int DevStartUpgrade(int user, final String id, int type, int seq) {
		int ret = World.login(id);
		final JSONObject d = World.dev(id);
		if (ret == 0 && !d.has("upgrade")) ret = EE_DVR_SDK_NOTFOUND;
		World.post(user, 5119, ret, 0, 0, 0, id, null, seq);
		if (ret < 0) {
			World.post(user, 5120, 10, ret, 0, 0, id, null, seq);
			return 0;
		}
		long t = 0;
		for (int stage = 1; stage <= 3; stage++) {
			for (int p = 0; p <= 100; p += 50) World.postLater(t += 300, null, user, 5120, stage, p, 0, 0, id, null, seq);
		}
		World.main().postDelayed(new Runnable() {
			@Override
			public void run() {
				World.put(d, "version", d.optString("upgrade"));
				d.remove("upgrade");
			}
		}, t += 300);
		World.postLater(t, null, user, 5120, 10, 200, 0, 0, id, null, seq);
		World.postLater(t + 300, null, user, 5103, 0, 0, 0, 0, id, null, seq);
		World.postLater(t + 600, null, user, 5104, 0, 0, 0, 0, id, null, seq);
		return 0;
	}

	public static int DevStarTalk(int user, String id, int seq) {
		int ret = World.login(id);
		if (ret == 0 && !World.dev(id).optBoolean("talk", true)) ret = EE_DVR_SDK_NOTSUPPORT;
		Job j = job(user, id, 0, null, seq);
		if (ret < 0) jobs.remove(j.handle);
		World.post(user, 5111, ret, 0, j.handle, 0, id, null, seq);
		return ret < 0 ? 0 : j.handle;
	}

	public static int DevStopTalk(int handle) {
		Job j = stop(handle);
		if (j != null) World.post(j.user, 5113, 0, 0, handle, 0, j.id, null, j.seq);
		return j == null ? EE_DVR_INVALID_HANDLE : 0;
	}

	/** The device hears the phone's audio: its "talkBytes" counts what came. */
	public static int DevSendTalkData(String id, byte[] data, int len) {
		JSONObject d = World.dev(id);
		if (d != null) World.put(d, "talkBytes", d.optLong("talkBytes") + len);
		return len;
	}

	public static int DevPTZControl(int user, String id, int chn, int cmd, int stop, int speed, int seq) {
		World.log("PTZ " + id + " channel " + chn + " command " + cmd + (stop != 0 ? " stop" : " start"));
		return World.login(id);
	}

	/** 5110, arg2 = the alarm switch (cfg[0]); switched on, the device's "push" alarm comes as 5132 to DevGetAlarmState's user. */
	public static int DevSetAttrAlarm(int user, String id, int cmd, byte[] cfg, int len, int a, int timeout, int seq) {
		int ret = World.login(id);
		boolean on = cfg != null && len > 0 && cfg[0] != 0;
		if (ret == 0) {
			World.put(World.dev(id), "alarmOn", on);
			JSONObject p = World.dev(id).optJSONObject("push");
			if (on && p != null && alarmUser != 0) {
				SDK_ALARM_INFO info = new SDK_ALARM_INFO();
				info.st_0_nChannel = p.optInt("Channel");
				String e = p.optString("Event");
				info.st_1_iEvent = e.equals("VideoMotion") ? 4 : e.equals("VideoLoss") ? 5 : e.equals("VideoBlind") ? 6 : 0;
				info.st_2_iStatus = 1;
				set(info.st_3_SysTime, LocalDateTime.now());
				World.postLater(p.optLong("delay", 2000), null, alarmUser, 5132, 0, 0, 0, 0, id, G.ObjToBytes(info), 0);
			}
		}
		World.post(user, 5110, ret, on ? 1 : 0, 0, cmd, id, null, seq);
		return 0;
	}

	public static int DevGetAlarmState(int user, int seq) {
		alarmUser = user;
		return 0;
	}

	public static int DevStartWifiConfig(int user, String ssid, String pwd, int timeout, int seq) {
		DevStopWifiConfig();
		wifi = job(user, null, 0, null, seq);
		JSONObject devs = World.obj(World.world(), "devices");
		for (Iterator<String> it = devs.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject d = devs.optJSONObject(id);
			if (!d.optBoolean("wifiSetup")) continue;
			SDK_CONFIG_NET_COMMON_V2 c = netCommon(id, d, "192.168.1.10");
			c.st_02_Submask[0] = c.st_02_Submask[1] = c.st_02_Submask[2] = (byte) 255;
			c.st_03_GateWay[0] = c.st_01_HostIP[0];
			c.st_03_GateWay[1] = c.st_01_HostIP[1];
			c.st_03_GateWay[2] = c.st_01_HostIP[2];
			c.st_03_GateWay[3] = 1;
			c.st_04_HttpPort = 80;
			c.st_05_TCPPort = 34567;
			World.postLater(2000, wifi, user, 5141, 0, 0, 0, 0, id, G.ObjToBytes(c), seq);
		}
		World.postLater(Math.max(timeout, 0), wifi, user, 5141, EE_DVR_SDK_TIMEOUT, 0, 0, 0, ssid, null, seq);
		return 0;
	}

	public static int DevStopWifiConfig() {
		if (wifi != null) stop(wifi.handle);
		wifi = null;
		return 0;
	}

	// ---- media ----

	private static Job job(int user, String id, int chn, Object view, int seq) {
		Job j = new Job();
		j.user = user;
		j.id = id;
		j.chn = chn;
		j.view = view;
		j.seq = seq;
		j.handle = World.newId();
		jobs.put(j.handle, j);
		return j;
	}

	/** Ends the job: its pending answers are dropped and its view goes blank. */
	private static Job stop(int handle) {
		Job j = jobs.remove(handle);
		if (j != null) {
			World.main().removeCallbacksAndMessages(j);
			show(j, null);
		}
		return j;
	}

	private static void show(Job j, String text) {
		j.text = text;
		if (j.view instanceof OpenglesRender) ((OpenglesRender) j.view).show(text);
	}

	private static int write(String path, byte[] data) {
		try {
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(data);
			}
			return 0;
		} catch (Exception e) {
			World.log(path + ": " + e);
			return EE_DVR_SDK_OPEN_FILE_ERROR;
		}
	}

	private static String title(String id, int chn) {
		JSONObject d = World.dev(id);
		int i = World.find(id);
		String name = i < 0 ? d.optString("name", id) : World.list().optJSONObject(i).optString("name", id);
		return name + " (" + id + ")\nChannel " + (chn + 1) + ": " + channels(d).optString(chn, "");
	}

	/** 5516, 5517 (sender = the handle) and 5508 "id;chn;bits=N;", or 5501 with the error. */
	public static int MediaRealPlay(int user, String id, int chn, int stream, Object view, int seq) {
		int ret = World.login(id);
		JSONObject d = World.dev(id);
		if (ret == 0 && (chn < 0 || chn >= channels(d).length())) ret = EE_DVR_ILLEGAL_PARAM;
		if (ret == 0 && d.optInt("net") == 1 && d.optInt("maxStreams") > 0) {
			int n = 0;
			for (Job o : jobs.values()) if (id.equals(o.id) && o.text != null) n++;
			if (n >= d.optInt("maxStreams")) ret = EE_DVR_NATCONNET_REACHED_MAX;
		}
		Job j = job(user, id, chn, view, seq);
		if (ret < 0) {
			jobs.remove(j.handle);
			World.post(user, 5501, ret, 0, j.handle, 0, id, null, seq);
			return j.handle;
		}
		show(j, title(id, chn) + (stream == 0 ? " (main stream)" : " (extra stream)"));
		World.postLater(0, j, user, 5516, 0, 0, j.handle, 0, id, null, seq);
		World.postLater(0, j, user, 5517, 0, 0, j.handle, 0, id, null, seq);
		World.postLater(0, j, user, 5508, 0, 0, j.handle, 0, id + ";" + chn + ";bits=" + (stream == 0 ? 1024 : 256) + ";", null, seq);
		return j.handle;
	}

	/** Plays the records of the H264_DVR_FINDINFO's channel from its start time. */
	public static int MediaNetRecordPlayByTime(int user, String id, byte[] find, Object view, int seq) {
		int ret = World.login(id);
		H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
		G.BytesToObj(f, find);
		if (ret == 0) {
			try {
				if (records(id, f.st_0_nChannelN0, 0, time(f.st_2_startTime.toString()), time(f.st_3_endTime.toString())).isEmpty()) ret = EE_DVR_SDK_NOTFOUND;
			} catch (Exception e) {
				ret = EE_DVR_ILLEGAL_PARAM;
			}
		}
		Job j = job(user, id, f.st_0_nChannelN0, view, seq);
		if (ret < 0) {
			jobs.remove(j.handle);
			World.post(user, 5501, ret, 0, j.handle, 0, id, null, seq);
			return j.handle;
		}
		show(j, title(id, j.chn) + "\nRecord from " + f.st_2_startTime);
		World.postLater(0, j, user, 5516, 0, 0, j.handle, 0, id, null, seq);
		World.postLater(0, j, user, 5517, 0, 0, j.handle, 0, id, null, seq);
		return j.handle;
	}

	public static int MediaSeekToTime(int handle, int time, int absTime, int seq) {
		Job j = jobs.get(handle);
		if (j == null) return EE_DVR_INVALID_HANDLE;
		show(j, title(j.id, j.chn) + "\nRecord from " + LocalDateTime.ofInstant(Instant.ofEpochSecond(absTime), ZoneId.systemDefault()).format(TIME));
		return 0;
	}

	public static int MediaPause(int handle, int pause, int seq) {
		Job j = jobs.get(handle);
		if (j == null || j.text == null) return EE_DVR_INVALID_HANDLE;
		String t = j.text.replace("\n(paused)", "");
		show(j, pause != 0 ? t + "\n(paused)" : t);
		return 0;
	}

	public static int MediaSetSound(int handle, int volume, int seq) {
		return jobs.containsKey(handle) ? 0 : EE_DVR_INVALID_HANDLE;
	}

	public static int MediaStop(int handle) {
		Job j = jobs.get(handle);
		if (j != null && j.record != null) write(j.record, recording(j));
		return stop(handle) == null ? EE_DVR_INVALID_HANDLE : 0;
	}

	/** 5507, str = the path of the JPEG written (the frame the view shows). */
	public static int MediaSnapImage(int handle, String path, int seq) {
		Job j = jobs.get(handle);
		int ret = EE_DVR_INVALID_HANDLE;
		if (j != null) {
			android.view.View v = j.view instanceof android.view.View ? (android.view.View) j.view : null;
			int w = v != null && v.getWidth() > 0 ? v.getWidth() : 352;
			int h = v != null && v.getHeight() > 0 ? v.getHeight() : 288;
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			OpenglesRender.paint(new Canvas(b), w, h, j.text);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
			ret = write(path, out.toByteArray());
		}
		World.post(j == null ? 0 : j.user, 5507, ret, 0, handle, 0, path, null, seq);
		return 0;
	}

	public static int MediaStartRecord(int handle, String path, int seq) {
		Job j = jobs.get(handle);
		if (j == null) return EE_DVR_INVALID_HANDLE;
		j.record = path;
		j.since = System.currentTimeMillis();
		return 0;
	}

	/** 5506, str = the path of the recording written. */
	public static int MediaStopRecord(int handle, int seq) {
		Job j = jobs.get(handle);
		if (j == null || j.record == null) return EE_DVR_INVALID_HANDLE;
		World.post(j.user, 5506, write(j.record, recording(j)), 0, handle, 0, j.record, null, seq);
		j.record = null;
		return 0;
	}

	private static byte[] recording(Job j) {
		return ("Recording of " + j.text + "\nstarted " + LocalDateTime.ofInstant(Instant.ofEpochMilli(j.since), ZoneId.systemDefault()).format(TIME) + "\n")
				.getBytes(StandardCharsets.UTF_8);
	}
}
