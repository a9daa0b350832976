/*
 * Checks that a device's JSON answer holds the named config object and every item set by
 * setItemName, and returns a code instead of throwing.
 */
package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's Consumer.CommDevCfg config, which a device able to pair wireless modules has.
 * setItemName names the items it must hold.
 */
public class CommDevCfg {
	public static final String NAME = "Consumer.CommDevCfg";
	/**
	 * Starts empty, so until setItemName is called, onParse returns 0 whenever the config object
	 * itself is present.
	 */
	private String[] itemNames = new String[0];

	public void setItemName(String[] names) {
		itemNames = names;
	}

	/** 0 when the config holds every item; -607 when it is missing or lacks one; -2 when json doesn't parse. */
	public int onParse(String json) {
		try {
			JSONObject cfg = new JSONObject(json).optJSONObject(NAME);
			if (cfg == null) {
				return -607;
			}
			for (String name : itemNames) {
				if (!cfg.has(name)) {
					return -607;
				}
			}
			return 0;
		} catch (JSONException e) {
			return -2;
		}
	}
}
