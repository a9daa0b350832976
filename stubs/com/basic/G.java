// Stand-in for the vendor SDK's com.basic.G: converts the SDK's struct classes to and from the
// bytes of the C structs (fields in the order of their st_N_ numbers, ints little-endian, byte
// arrays as is, nested structs and arrays inline; fields without st_ are the app's own) and
// reads 0-terminated strings.
package com.basic;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class G {

	/** The st_N_ fields of a struct class in the order of N. */
	static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getFields()) {
			if (f.getName().startsWith("st_") && !Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparingInt(f -> Integer.parseInt(f.getName().split("_")[1])));
		return list;
	}

	/** Walks obj (a struct or an array); reading fills it from buf at pos, else writes it there. */
	private static int walk(Object obj, byte[] buf, int pos, boolean read) {
		try {
			if (obj.getClass().isArray()) {
				Class<?> t = obj.getClass().getComponentType();
				int n = Array.getLength(obj);
				if (t == byte.class) {
					if (buf != null) {
						if (read) System.arraycopy(buf, pos, obj, 0, Math.max(0, Math.min(n, buf.length - pos)));
						else System.arraycopy(obj, 0, buf, pos, n);
					}
					return pos + n;
				}
				for (int i = 0; i < n; i++) {
					if (t.isPrimitive()) {
						pos = prim(obj, i, null, t, buf, pos, read);
					} else {
						if (Array.get(obj, i) == null) Array.set(obj, i, t.getDeclaredConstructor().newInstance());
						pos = walk(Array.get(obj, i), buf, pos, read);
					}
				}
				return pos;
			}
			for (Field f : fields(obj.getClass())) {
				Class<?> t = f.getType();
				if (t.isPrimitive()) {
					pos = prim(obj, -1, f, t, buf, pos, read);
				} else {
					if (f.get(obj) == null) f.set(obj, t.getDeclaredConstructor().newInstance());
					pos = walk(f.get(obj), buf, pos, read);
				}
			}
			return pos;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** One primitive: a field of obj (f given) or element i of the array obj. */
	private static int prim(Object obj, int i, Field f, Class<?> t, byte[] buf, int pos, boolean read)
			throws IllegalAccessException {
		int size = t == long.class || t == double.class ? 8 : t == int.class || t == float.class ? 4
				: t == short.class || t == char.class ? 2 : 1;
		if (buf == null) return pos + size;
		if (read) {
			long v = 0;
			for (int k = size - 1; k >= 0; k--) v = (v << 8) | (pos + k < buf.length ? buf[pos + k] & 0xff : 0);
			Object o = t == long.class ? (Object) v : t == int.class ? (Object) (int) v
					: t == short.class ? (Object) (short) v : t == byte.class ? (Object) (byte) v
					: t == boolean.class ? (Object) (v != 0) : t == char.class ? (Object) (char) v
					: t == float.class ? (Object) Float.intBitsToFloat((int) v) : (Object) Double.longBitsToDouble(v);
			if (f != null) f.set(obj, o); else Array.set(obj, i, o);
		} else {
			Object o = f != null ? f.get(obj) : Array.get(obj, i);
			long v = o instanceof Boolean ? ((Boolean) o ? 1 : 0) : o instanceof Character ? (Character) o
					: o instanceof Float ? Float.floatToIntBits((Float) o) : o instanceof Double
					? Double.doubleToLongBits((Double) o) : ((Number) o).longValue();
			for (int k = 0; k < size; k++, v >>= 8) buf[pos + k] = (byte) v;
		}
		return pos + size;
	}

	public static int Sizeof(Object obj) {
		return walk(obj, null, 0, false);
	}

	public static byte[] ObjToBytes(Object obj) {
		byte[] buf = new byte[Sizeof(obj)];
		walk(obj, buf, 0, false);
		return buf;
	}

	/** Fills obj (a struct or an array of them) from data; returns the bytes read. */
	public static int BytesToObj(Object obj, byte[] data) {
		return BytesToObj(obj, data, 0);
	}

	public static int BytesToObj(Object obj, byte[] data, int offset) {
		if (obj == null || data == null) return 0;
		return walk(obj, data, offset, true) - offset;
	}

	/** Writes s's bytes into dst, the rest zero; the last byte always stays 0. */
	public static void SetValue(byte[] dst, String s) {
		byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		java.util.Arrays.fill(dst, (byte) 0);
		System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
	}

	/** The text up to the first 0. */
	public static String ToString(byte[] b) {
		if (b == null) return "";
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	/** The JSON text up to the first 0, trimmed. */
	public static String ToStringJson(byte[] b) {
		return ToString(b).trim();
	}

	/** Reads the 0-terminated string at start; next[0] gets where the next one begins. */
	public static String ArrayToString(byte[] b, int start, int[] next) {
		int n = start;
		while (n < b.length && b[n] != 0) n++;
		if (next != null && next.length > 0) next[0] = Math.min(n + 1, b.length);
		return new String(b, start, n - start, StandardCharsets.UTF_8);
	}
}
