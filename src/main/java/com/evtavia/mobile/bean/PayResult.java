/*
 * Splits a raw result string into its resultStatus and memo parts when the object is built, using
 * getValue to find each key's braced text.
 */
package com.evtavia.mobile.bean;

// 支付宝支付结果，由 SDK 返回的字符串解析："resultStatus={9000};result={...};memo={...}"
public class PayResult {
    public String resultStatus;
    public String memo;

    public PayResult(String rawResult) {
        // Returning early leaves both fields null, so callers must check getResultStatus for null
        // before comparing it.
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
    }

    /**
     * Returns the text between the braces after key, or null when the key is absent.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        // indexOf takes the first match, so a key that appears twice yields its first value, and a
        // key that ends another key, such as Status inside resultStatus, would also match.
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("}", start);
        // With no closing brace, the rest of the string is taken; for example, resultStatus={9000
        // yields 9000.
        if (end < 0) {
            return rawResult.substring(start);
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
