package app.util;

public class SecretUtils {

    /**
     * The secretK sent with accessK: the MD5 hex of the given part of the access value.
     */
    public static String createSecret(String access) {
        return EncryptUtils.encode(access);
    }
}
