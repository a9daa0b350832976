/*
 * Builds the JSON of the talk command from the action that was set last.
 */
package com.mobile.myeye.other;

import org.json.JSONException;
import org.json.JSONObject;

/** The talk command sent with DevCmdGeneral: pauses or resumes the phone's audio upload. */
public class OPTalk {
	/**
	 * The message name comes from the class name, so renaming the class changes what is sent.
	 */
	public static final String CLASSNAME = OPTalk.class.getSimpleName();
	private String mAction = "";

	public void setAction(String action) {
		mAction = action;
	}

	public String getSendMsg() {
		JSONObject json = new JSONObject();
		try {
			json.put("Name", CLASSNAME);
			json.put("SessionID", "0x00000002");
			json.put(CLASSNAME, new JSONObject().put("Action", mAction));
		} catch (JSONException e) {
			e.printStackTrace();
			// null is returned when the JSON can't be built.
			return null;
		}
		return json.toString();
	}
}
