/*
 * Builds the JSON request for a consumer command and reads back the reply's name and return code.
 * A caller sets the command name and two arguments, sends the text from getSendMsg, then passes
 * the reply to onParse and reads getRet. Parsing a reply overwrites the command name with the
 * reply's "Name" value.
 */
package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class OPConsumerProCmd {

    /**
     * Holds the simple class name, so the top-level "Name" key gets the same text as the nested
     * object's key.
     */
    public static final String CALSSNAME = OPConsumerProCmd.class.getSimpleName();

    /**
     * Fields start as empty strings, so an unset command or argument is sent as "" rather than
     * left out.
     */
    private String mCmdName = "";
    private String mArg1 = "";
    private String mArg2 = "";

    public String getCmdName() {
        return mCmdName;
    }

    public void setCmdName(String cmd) {
        mCmdName = cmd;
    }

    public String getArg1() {
        return mArg1;
    }

    public void setArg1(String arg1) {
        mArg1 = arg1;
    }

    public String getArg2() {
        return mArg2;
    }

    public void setArg2(String arg2) {
        mArg2 = arg2;
    }

    /**
     * Reports 100 minus the stored code: a reply with Ret 100 gives 0 and Ret 99 gives 1; with no
     * Ret ever parsed the stored value is 0 and this returns 100.
     */
    public int getRet() {
        return 100 - mRet;
    }

    public void setRet(int mRet) {
        this.mRet = mRet;
    }

    private int mRet;

    /**
     * Nests Cmd, Arg1 and Arg2 under the "OPConsumerProCmd" key next to the class name and a fixed
     * SessionID string; returns null instead of partial text if any put throws.
     */
    public String getSendMsg() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Name", CALSSNAME);
            jsonObj.put("SessionID", "0x00000002");

            JSONObject c_jsonObj = new JSONObject();
            c_jsonObj.put("Cmd", mCmdName);
            c_jsonObj.put("Arg1", mArg1);
            c_jsonObj.put("Arg2", mArg2);
            jsonObj.put("OPConsumerProCmd", c_jsonObj);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        return jsonObj.toString();
    }

    /**
     * Returns true once the text parses as a JSON object, even if neither "Name" nor "Ret" is
     * present; malformed text or a wrong-typed "Ret" is printed and gives false.
     */
    public boolean onParse(String json) {
        boolean ret = false;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj != null) {
                if (obj.has("Name")) {
                    setCmdName(obj.getString("Name"));
                }

                if (obj.has("Ret")) {
                    setRet(obj.getInt("Ret"));
                }
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
