/*
 * Stores one preference key and reads it back through PreferenceUtils. The getter returns
 * DEFAULT_SIGNATURE when nothing has been saved, so PreferenceUtils.init must run before either
 * method.
 */
package obvara.consumer.util;

/**
 * The signature behind the "token" header of the signed requests (captcha image, WeChat binding):
 * after a login the member's signature is YtBox-encrypted from the account and the device id under
 * DEFAULT_SIGNATURE and saved; each request then encrypts it with the current time. Before any
 * login the public signature is DEFAULT_SIGNATURE itself.
 */
public class SignatureStore {

    public static final String DEFAULT_SIGNATURE = "obvara.consumer";

    private static final String KEY_PUBLIC_SIGNATURE = "publicSignature";

    public static String getPublicSignature() {
        return PreferenceUtils.getString(KEY_PUBLIC_SIGNATURE, DEFAULT_SIGNATURE);
    }

    public static void setPublicSignature(String signature) {
        // Saved with apply(), so getPublicSignature returns the new value at once, while the disk
        // write happens later.
        PreferenceUtils.putString(KEY_PUBLIC_SIGNATURE, signature);
    }
}
