// Stand-in for the vendor SDK's alarm push client (com.lib.Mps.MpsClient), answered by the world's
// devices (see com.lib.World): 6000 LinkDev, 6001 UnlinkDev, 6003 SearchAlarmInfo (arg3 = record
// count, pData = the records as 0-terminated JSON {"ID", "AlarmInfo": {...}, "picSize"}), 6004
// SearchAlarmPic (str = the picture's path), 6007 an alarm pushed by a linked device (str = its
// serial, pData = {"AlarmInfo": {...}}).
package com.lib.Mps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.opengles.OpenglesRender;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.World;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class MpsClient {
	/** Logs in to the push server with an SMCInitInfo; nothing to answer. */
	public static int Init(int userId, byte[] info, int seq) {
		return info == null ? FunSDK.EE_DVR_ILLEGAL_PARAM : 0;
	}

	public static int LinkDev(int userId, String sn, String loginName, String pwd, int seq) {
		JSONObject d = World.dev(sn);
		World.post(userId, 6000, d == null ? FunSDK.EE_DVR_SDK_NOTFOUND : 0, 0, 0, 0, sn, null, seq);
		JSONObject p = d == null ? null : d.optJSONObject("push");
		if (p != null) {
			JSONObject a = new JSONObject();
			World.put(a, "AlarmInfo", p);
			World.postLater(p.optLong("delay", 2000), null, userId, 6007, 0, 0, 0, 0, sn,
					(a.toString() + "\0").getBytes(StandardCharsets.UTF_8), seq);
		}
		return 0;
	}

	public static int UnlinkDev(int userId, String sn, int seq) {
		World.post(userId, 6001, World.dev(sn) == null ? FunSDK.EE_DVR_SDK_NOTFOUND : 0, 0, 0, 0, sn, null, seq);
		return 0;
	}

	/** The device's alarms of the request's day span and channel (-1 any), at most Number (0 all). */
	public static int SearchAlarmInfo(int userId, byte[] req, int seq) {
		XPMS_SEARCH_ALARMINFO_REQ r = new XPMS_SEARCH_ALARMINFO_REQ();
		G.BytesToObj(r, req);
		String sn = G.ToString(r.st_00_Uuid);
		String from = r.st_02_StarTime.toString(), to = r.st_03_EndTime.toString();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		for (JSONObject a : alarms(sn)) {
			String t = a.optString("StartTime");
			if (t.compareTo(from) < 0 || t.compareTo(to) > 0 || (r.st_04_Channel >= 0 && a.optInt("Channel") != r.st_04_Channel)) continue;
			if (r.st_06_Number > 0 && n >= r.st_06_Number) break;
			JSONObject rec = new JSONObject();
			World.put(rec, "ID", a.optInt("ID"));
			World.put(rec, "AlarmInfo", a);
			World.put(rec, "picSize", a.optLong("picSize", 20480));
			byte[] b = (rec.toString() + "\0").getBytes(StandardCharsets.UTF_8);
			out.write(b, 0, b.length);
			n++;
		}
		World.post(userId, 6003, World.dev(sn) == null ? FunSDK.EE_DVR_SDK_NOTFOUND : 0, 0, 0, n, sn, out.toByteArray(), seq);
		return 0;
	}

	/** Writes the alarm's picture (a JPEG saying which alarm it is) at path. */
	public static int SearchAlarmPic(int userId, String path, byte[] req, int seq) {
		XPMS_SEARCH_ALARMPIC_REQ r = new XPMS_SEARCH_ALARMPIC_REQ();
		G.BytesToObj(r, req);
		String sn = G.ToString(r.st_0_Uuid);
		int ret = FunSDK.EE_NOT_FOUND_ALARM_INFO;
		for (JSONObject a : alarms(sn)) {
			if (a.optInt("ID") != r.st_2_ID) continue;
			Bitmap b = Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888);
			OpenglesRender.paint(new Canvas(b), 352, 288, sn + "\nChannel " + (a.optInt("Channel") + 1) + ": " + a.optString("Event") + "\n" + a.optString("StartTime"));
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 80, out);
				ret = 0;
			} catch (Exception e) {
				ret = FunSDK.EE_DVR_SDK_OPEN_FILE_ERROR;
			}
		}
		World.post(userId, 6004, ret, 0, 0, 0, path, null, seq);
		return 0;
	}

	private static java.util.List<JSONObject> alarms(String sn) {
		java.util.List<JSONObject> r = new java.util.ArrayList<JSONObject>();
		JSONObject d = World.dev(sn);
		JSONArray a = d == null ? null : d.optJSONArray("alarms");
		for (int i = 0; a != null && i < a.length(); i++) r.add(a.optJSONObject(i));
		return r;
	}
}
