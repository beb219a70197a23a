/*
 * Holds a return_code and return_info pair with no logic. AgentCardView reads the same return_code
 * key from raw JSON and compares it with 1000 itself.
 */
package com.evtavia.mobile.bean;

// 接口的简单返回：return_code 1000 为成功
public class SimpleReturn {
    public int return_code;
    public String return_info;

    public int getReturn_code() {
        return return_code;
    }

    public String getReturn_info() {
        return return_info;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setReturn_info(String return_info) {
        this.return_info = return_info;
    }
}
