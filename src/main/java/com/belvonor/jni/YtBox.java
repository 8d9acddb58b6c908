/*
 * Encodes text into ciphertext and back by passing byte buffers to the two native routines from
 * the library loaded when the class initialises, with ByteTextCodec converting between raw bytes
 * and a string. Both directions size the output buffer up to a whole number of 16-byte blocks
 * before the native call fills it.
 */
package com.belvonor.jni;

/**
 * AES加密解密
 */
public class YtBox {

    static {
        System.loadLibrary("AES");
    }

    public static String encryptText(String addditional, String content) {
        byte[] passwordBytes = addditional.getBytes();
        byte[] data = content.getBytes();
        // Rounds up to whole 16-byte blocks: 20 bytes gives 2 blocks and a 32-byte buffer, while
        // 32 bytes stays at 2 blocks.
        int bLen = data.length / 16;
        if (data.length % 16 > 0) {
            bLen = bLen + 1;
        }
        byte[] encData = new byte[bLen * 16];
        Encrypt(data, passwordBytes, encData, data.length);
        return ByteTextCodec.encode(encData);
    }

    public static String decryptText(String addditional, String content) {
        byte[] passwordBytes = addditional.getBytes();
        byte[] data = ByteTextCodec.decode(content);
        int bLen = data.length / 16;
        if (data.length % 16 > 0) {
            bLen = bLen + 1;
        }
        byte[] decData = new byte[bLen * 16];
        Decrypt(data, passwordBytes, decData, data.length);
        return new String(decData);
    }

    public static native int Encrypt(byte[] data, byte[] passwordBytes, byte[] encData, int dataLength);

    public static native int Decrypt(byte[] data, byte[] passwordBytes, byte[] decData, int dataLength);

}
