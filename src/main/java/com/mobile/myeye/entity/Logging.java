/*
 * Plain holder for one log record: a date, a mobile value, the app's version name, an integer
 * Android version and the log text, all set together by the constructor and each replaceable
 * through its setter.
 */
package com.mobile.myeye.entity;

public class Logging {
    private String date;
    private String mobile;
    private String versionName;
    private int androidVsrsion;
    private String log;

    public Logging(String date, String mobile, String versionName, int androidVsrsion, String log) {
        super();
        this.date = date;
        this.mobile = mobile;
        this.versionName = versionName;
        this.androidVsrsion = androidVsrsion;
        this.log = log;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getAndroidVsrsion() {
        return androidVsrsion;
    }

    public void setAndroidVsrsion(int androidVsrsion) {
        this.androidVsrsion = androidVsrsion;
    }

    /**
     * Renders all five fields in constructor order, printing null fields as "null", which makes
     * the whole record readable in a single log line.
     */
    @Override
    public String toString() {
        return "Logging [date=" + date + ", mobile=" + mobile + ", versionName=" + versionName + ", androidVsrsion="
                + androidVsrsion + ", log=" + log + "]";
    }

}
