/*
 * Signs a string with SHA1withRSA using a PKCS#8 private key. ByteCodec decodes the key text to
 * bytes, which KeyFactory turns into a PrivateKey. The content's UTF-8 bytes are signed, and the
 * signature bytes are encoded back to text with ByteCodec. Any failure, including a malformed key,
 * prints the stack trace and returns null.
 */
package app.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import app.common.ByteCodec;

public class RsaSigner {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHM = "SHA1WithRSA";
    public static final String CHARSET = "UTF-8";

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
                    ByteCodec.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);

            signature.initSign(priKey);
            // The content is hashed as UTF-8 bytes, so a verifier has to use the same encoding to
            // get a matching signature.
            signature.update(content.getBytes(CHARSET));

            byte[] signed = signature.sign();

            return ByteCodec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
