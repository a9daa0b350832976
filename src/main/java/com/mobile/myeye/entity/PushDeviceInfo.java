/*
 * Pairs a device serial with its SDK device struct and stores a per-device push on/off flag in the
 * app settings. The flag's key is "device_push_" followed by the serial, so both getPush and
 * setPush need a non-empty serial. Equality looks only at the serial.
 */
package com.mobile.myeye.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

public class PushDeviceInfo {

    private String sn;
    private SDBDeviceInfo info;

    public PushDeviceInfo(){}

    public PushDeviceInfo(String sn, SDBDeviceInfo info){
        this.sn = sn;
        this.info = info;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public SDBDeviceInfo getInfo() {
        return info;
    }

    public void setInfo(SDBDeviceInfo info) {
        this.info = info;
    }

    /**
     * With an empty serial this returns false whatever defaultBool is; with a serial, defaultBool
     * is what the settings give back when no flag has been stored for that key.
     */
    public boolean getPush(Context context, boolean defaultBool) {
        boolean mBPush = false;
        SPUtil mSettingUtils = SPUtil.getInstance(context);
        if (this != null && !MyUtils.isEmpty(this.getSn())) {
            mBPush = mSettingUtils.getSettingParam("device_push_" + this.getSn(), defaultBool);
        }
        return mBPush;
    }

    /**
     * Does nothing when the serial is empty, so no flag is written under the bare prefix.
     */
    public void setPush(Context context, boolean mBPush) {
        SPUtil mSettingUtils = SPUtil.getInstance(context);
        if (MyUtils.notEmpty(this.getSn())) {
            mSettingUtils.setSettingParam("device_push_" + this.getSn(), mBPush);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The info struct plays no part: two objects with the same serial and different info are
        // equal.
        if(o instanceof PushDeviceInfo){
            return this.getSn().equals(((PushDeviceInfo) o).getSn());
        }
        return false;
    }

    @Override
    public String toString() {
        return "PushDeviceInfo [sn=" + sn + ", info=" + info + "]";
    }
}
