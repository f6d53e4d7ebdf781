/*
 * Encrypts and decrypts request text with AES in ECB mode with PKCS5 padding under one fixed key,
 * using Base64 without line breaks on the wire. Encrypt and Decrypt are inverses: UTF-8 text goes
 * to Base64 and back. A new Cipher is made on each call, so calls share no cipher state.
 */
package com.zendatra.healthy.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加密: 参数 JSON 以 AES 加密后 Base64 编码, 作为字段 P 提交; 服务器以同一密钥解密。
 */
public class EncryptHelper {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final SecretKeySpec KEY =
            new SecretKeySpec("LoveHealthMain16".getBytes(StandardCharsets.UTF_8), "AES");

    public static String Encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the result on one line. For example, 16 bytes of input become 32 bytes
        // after padding, which is 44 Base64 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String Decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        // trim drops surrounding whitespace before decoding. A wrong key or bad padding makes
        // doFinal throw.
        byte[] bytes = cipher.doFinal(Base64.decode(encrypted.trim(), Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
