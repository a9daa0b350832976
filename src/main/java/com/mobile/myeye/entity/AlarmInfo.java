/*
 * Immutable holder for one alarm record: the constructor fills every field once and the getters
 * only read them, so a record never changes after it is built.
 */
package com.mobile.myeye.entity;

/** One alarm record from the push server's search, as PushResultActivity lists it. */
public class AlarmInfo {
	private final int id;
	private final int channel;
	private final String event;
	private final String startTime;
	private final String status;
	/** Size of the alarm's picture; 0 when it has none. */
	private final long picSize;

	/**
	 * Arguments map one to one onto the fields; a picSize of 0 marks a record without a picture.
	 */
	public AlarmInfo(int id, int channel, String event, String startTime, String status, long picSize) {
		this.id = id;
		this.channel = channel;
		this.event = event;
		this.startTime = startTime;
		this.status = status;
		this.picSize = picSize;
	}

	public int getId() {
		return id;
	}

	public int getChannel() {
		return channel;
	}

	public String getEvent() {
		return event;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public long getPicSize() {
		return picSize;
	}
}
