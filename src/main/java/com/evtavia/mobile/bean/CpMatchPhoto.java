/*
 * Pairs an int id, pid, with a file URL string, exposed both as public fields and through getters
 * and setters that check nothing.
 */
package com.evtavia.mobile.bean;

// 相亲照片
public class CpMatchPhoto {
    public int pid;
    public String file_url;

    public int getPid() {
        return pid;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
