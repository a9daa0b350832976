/*
 * Carries one download's row, device serial and target object, plus the file name the service sets
 * while writing. Equality compares the row, the serial and a file name derived from the target, so
 * two requests for the same thing match.
 */
package com.mobile.myeye.entity;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.utils.MyUtils;

import java.io.Serializable;

/**
 * A download handed to DownLoadService: the list row (position, -1 for a time range), the device
 * and what to fetch (a recording's H264_DVR_FILE_DATA or a range's H264_DVR_FINDINFO).
 */
public class DownloadInfo<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int position;
	private final String sn;
	private final T obj;
	/** Where the service writes while downloading. */
	private String fileName;

	public DownloadInfo(int position, String sn, T obj) {
		this.position = position;
		this.sn = sn;
		this.obj = obj;
	}

	public int getPosition() {
		return position;
	}

	public String getSn() {
		return sn;
	}

	public T getObj() {
		return obj;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The file that obj names once downloaded. */
	private String file() {
		if (obj instanceof H264_DVR_FILE_DATA) {
			return MyUtils.getDownloadFileNameByData((H264_DVR_FILE_DATA) obj);
		} else if (obj instanceof H264_DVR_FINDINFO) {
			return MyUtils.getDownloadFileNameByInfo((H264_DVR_FINDINFO) obj);
		}
		// Any other target, or a null one, is compared by its string form.
		return String.valueOf(obj);
	}

	/** The same row of the same device fetching the same file. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadInfo)) {
			return false;
		}
		DownloadInfo<?> other = (DownloadInfo<?>) o;
		// String.valueOf lets a null sn equal another null sn instead of throwing.
		return position == other.position && String.valueOf(sn).equals(String.valueOf(other.sn))
				&& file().equals(other.file());
	}

	@Override
	public int hashCode() {
		// Only position and sn are hashed, and equal objects share both, so equal objects always
		// hash alike while the derived file name is left out.
		return position * 31 + String.valueOf(sn).hashCode();
	}
}
