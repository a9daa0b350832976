/*
 * Collects static helpers that share no state: text checks by regular expression, sizes and unit
 * conversions, the media folder, a mobile-data warning, QR code bitmaps, parsing of the device's
 * alarm-module JSON and the names given to downloaded recordings. Both download-name pairs build
 * the same channel, start and end name from two different device structs, and both hand their
 * times to the private time formatter.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.entity.RemoteDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyUtils {

	public static boolean isEmpty(String s) {
		// Blank text counts as empty: "  " gives true, and so does null.
		return s == null || s.trim().length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isPatternMatches(String s, String regex) {
		// String.matches needs the whole string to match, not just a part of it, and null never
		// matches.
		return s != null && s.matches(regex);
	}

	/** A device serial: 16 to 20 letters and digits. */
	public static boolean isSn(String s) {
		return isPatternMatches(s, "[A-Za-z0-9]{16,20}");
	}

	/** An IPv4 address, optionally with :port. */
	public static boolean isIP(String s) {
		// Each of the four numbers must be 0 to 255 with no leading zero, so a part such as "01"
		// or "256" fails, and the port is 1 to 5 digits.
		return isPatternMatches(s, "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?");
	}

	/** A host name such as cam.example.com, optionally with scheme, :port and path. */
	public static boolean isURL(String s) {
		// The name needs at least one dot and a last label of two or more letters only, and case
		// is ignored.
		return isPatternMatches(s, "(?i)(https?://)?([a-z0-9-]+\\.)+[a-z]{2,}(:\\d{1,5})?(/\\S*)?");
	}

	public static boolean isInteger(String s) {
		return isPatternMatches(s, "-?\\d+");
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String date2Str(String pattern, Date date) {
		// A new formatter is made on each call, in the phone's locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** The app's media folder on external storage, or in internal storage when there is none. */
	public static String getMediaPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Makes the folder when it is absent, so callers can write into the returned path at once.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Warns that video will use mobile data when the phone is online but not on WiFi. */
	public static void alertIsWIFIConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null network means the phone is offline, which gets no warning.
		if (ni != null && ni.isConnected() && ni.getType() != ConnectivityManager.TYPE_WIFI) {
			Toast.makeText(context, R.string.Consumption_Warning, Toast.LENGTH_LONG).show();
		}
	}

	/** The size in bytes of the file at path; 0 when there is none. */
	public static long getFileSize(String path) {
		File f = new File(path);
		// A folder or a missing path gives 0 instead of File.length's value.
		return f.isFile() ? f.length() : 0;
	}

	/** A size given in MB, as MB below 1 GB and as GB with two decimals above. */
	public static String getFileSizeByMB(int mb) {
		// 1536 gives "1.50 GB" and 512 gives "512 MB", and Locale.US keeps a dot as the decimal
		// sign.
		return mb < 1024 ? mb + " MB" : String.format(Locale.US, "%.2f GB", mb / 1024.0);
	}

	/** Bytes of the text in UTF-8, the length the device keeps. */
	public static int strCountByByte(String s) {
		// A plain letter counts 1 byte, "é" 2 and a CJK character 3, so the result can be larger
		// than length().
		return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
	}

	public static int sp2px(Context context, float sp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 sp at a scale of 1.25 gives
		// 12.5, plus 0.5 is 13.0, cast to 13.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** The SSID without the quotes Android puts around it; "" for null. */
	public static String initSSID(String ssid) {
		if (ssid == null) {
			return "";
		}
		// Quotes are removed only when there is a pair at both ends, and a lone quote of length 1
		// is left as it is.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** A size x size QR code of content; null when it can't be encoded. */
	public static Bitmap createBitmap(String content, int size) {
		if (isEmpty(content)) return null;
		try {
			// Bad input, such as a negative size, raises IllegalArgumentException, which also ends
			// in null.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			// The pixels are row-major: module (x, y) goes to index y * size + x and is black when
			// set.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The wireless modules in the device's Consumer.AddedAlarmDev JSON; empty when it doesn't parse. */
	public static List<RemoteDeviceInfo> getRemoteDeviceInfo(String json) {
		List<RemoteDeviceInfo> list = new ArrayList<RemoteDeviceInfo>();
		try {
			// A missing key gives a null array, which the loop test turns into an empty list.
			JSONArray devs = new JSONObject(json).optJSONArray("Consumer.AddedAlarmDev");
			for (int i = 0; devs != null && i < devs.length(); i++) {
				JSONObject dev = devs.getJSONObject(i);
				// optString gives "" for a missing DevID or DevName instead of throwing.
				list.add(new RemoteDeviceInfo(dev.optString("DevID"), dev.optString("DevName")));
			}
		} catch (JSONException e) {
			// A malformed entry stops the parsing there, but the modules read before it are still
			// returned.
			e.printStackTrace();
		}
		return list;
	}

	/** The file a recording downloads to: channel, start and end, e.g. ch0_20240105101500_20240105103000.h264. */
	public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data) {
		return getDownloadFileNameByData(data, "h264");
	}

	/** As above with another extension, such as "temp" while downloading. */
	public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data, String ext) {
		// The stamps have a fixed width, so names of one channel sort in time order when compared
		// as text.
		return "ch" + data.st_0_ch + "_" + time(data.st_3_beginTime.st_0_year, data.st_3_beginTime.st_1_month, data.st_3_beginTime.st_2_day,
				data.st_3_beginTime.st_4_hour, data.st_3_beginTime.st_5_minute, data.st_3_beginTime.st_6_second)
				+ "_" + time(data.st_4_endTime.st_0_year, data.st_4_endTime.st_1_month, data.st_4_endTime.st_2_day,
				data.st_4_endTime.st_4_hour, data.st_4_endTime.st_5_minute, data.st_4_endTime.st_6_second)
				+ "." + ext;
	}

	/** The file a time range downloads to, named as getDownloadFileNameByData names a recording. */
	public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO info) {
		return getDownloadFileNameByInfo(info, "h264");
	}

	public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO info, String ext) {
		// Uses the same layout as getDownloadFileNameByData, read from the search struct's start
		// and end times, so a range and a recording with the same channel and times get the same
		// name.
		return "ch" + info.st_0_nChannelN0 + "_" + time(info.st_2_startTime.st_0_dwYear, info.st_2_startTime.st_1_dwMonth, info.st_2_startTime.st_2_dwDay,
				info.st_2_startTime.st_3_dwHour, info.st_2_startTime.st_4_dwMinute, info.st_2_startTime.st_5_dwSecond)
				+ "_" + time(info.st_3_endTime.st_0_dwYear, info.st_3_endTime.st_1_dwMonth, info.st_3_endTime.st_2_dwDay,
				info.st_3_endTime.st_3_dwHour, info.st_3_endTime.st_4_dwMinute, info.st_3_endTime.st_5_dwSecond)
				+ "." + ext;
	}

	private static String time(int y, int mo, int d, int h, int mi, int s) {
		// Each field is zero-padded, so month 3 becomes 03 and second 7 becomes 07, giving a
		// 14-digit stamp.
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", y, mo, d, h, mi, s);
	}
}
