/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding and returns the plaintext as a
 * string, or an empty string when any step fails.
 */
package com.velbedex.camoskinsforpe.ui;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Security {
    synchronized static String decrypt(String str,String key) {
        byte[] keyValue = null;
        try {
            // The eight appended characters complete the key, and AES takes only 16, 24 or 32 key
            // bytes, so the caller's key must encode to 8, 16 or 24 bytes or init throws and the
            // result is empty.
            key+="91234567";
            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            keyValue = cipher.doFinal(Base64.decode(str,Base64.NO_WRAP));
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        if(keyValue!=null)
            return new String(keyValue);

        return "";
    }
}
