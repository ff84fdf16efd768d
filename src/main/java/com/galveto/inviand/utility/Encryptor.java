/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. It reads both the IV and
 * the key from the first KeyModel row in the default Realm. encrypt returns unwrapped Base64 and
 * decrypt takes Base64 back to text. Each call opens its own Realm instance and closes it in
 * finally. Any failure, including a missing KeyModel row, is printed and the call returns null.
 */
package com.galveto.inviand.utility;

import android.util.Base64;

import com.galveto.inviand.realm.KeyModel;

import io.realm.Realm;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    public static String encrypt(String message){
        String encrypted = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            // key1 supplies the IV and key2 the AES key. Their UTF-8 byte lengths must be 16 for
            // the IV and 16, 24 or 32 for the key, or init throws and the method returns null.
            String IV = realm.where(KeyModel.class).findFirst().getKey1();
            String TOKEN_KEY = realm.where(KeyModel.class).findFirst().getKey2();
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(TOKEN_KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // getBytes() here and new String() in decrypt both use the platform default charset,
            // so a round trip on the same device gives back the same text.
            byte[] encryptedContents = cipher.doFinal(message.getBytes());
            encrypted = Base64.encodeToString(encryptedContents, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The Realm is closed on every path, including after an exception, so callers never
            // have to release it.
            realm.close();
        }
        return encrypted;
    }


    public static String decrypt(String message){
        String decrypted = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            String IV = realm.where(KeyModel.class).findFirst().getKey1();
            String TOKEN_KEY = realm.where(KeyModel.class).findFirst().getKey2();
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(TOKEN_KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // DEFAULT decoding also accepts the NO_WRAP output that encrypt produces.
            byte[] encryptedContents = Base64.decode(message, Base64.DEFAULT);
            byte[] outputText = cipher.doFinal(encryptedContents);
            decrypted = new String(outputText);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            realm.close();
        }
        return decrypted;
    }
}
