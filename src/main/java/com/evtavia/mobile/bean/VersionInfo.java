/*
 * Holds version_latest as an int, plus download_url and update_des as strings. Comparing
 * version_latest with the installed build, and acting on the URL, is left to whoever reads this
 * object.
 */
package com.evtavia.mobile.bean;

// 版本信息
public class VersionInfo {
    public int version_latest;
    public String download_url;
    public String update_des;

    public int getVersion_latest() {
        return version_latest;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getUpdate_des() {
        return update_des;
    }

    public void setVersion_latest(int version_latest) {
        this.version_latest = version_latest;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setUpdate_des(String update_des) {
        this.update_des = update_des;
    }
}
