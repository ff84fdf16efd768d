/*
 * Checks Encryptor against a standard AES/CBC/PKCS5 cipher, using the KeyModel stored in Realm.
 * Key2 serves as the AES key and key1 as the IV, and decrypt must reverse encrypt.
 */
package com.galveto.inviand.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galveto.inviand.realm.KeyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    /**
     * Each string is 16 bytes in UTF-8, the size AES-128 needs for both the key and the IV.
     */
    private static final String KEY1 = "k3yStandInIv0001";
    private static final String KEY2 = "k3yStandInKey002";

    @Test
    public void roundTripsWithTheStoredKeyPairAsAesCbcWithKey1AsIv() throws Exception {
        // With no KeyModel stored, encrypt yields null, so the key pair must be in Realm before
        // any text can be sealed.
        assertNull(Encryptor.encrypt("Hello, Bob"));
        Realm.getDefaultInstance().executeTransaction(realm -> {
            KeyModel keys = new KeyModel();
            keys.setKey1(KEY1);
            keys.setKey2(KEY2);
            realm.copyToRealm(keys);
        });
        String sealed = Encryptor.encrypt("Hello, Bob");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY2.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(KEY1.getBytes(StandardCharsets.UTF_8)));
        assertEquals("Hello, Bob", new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
        assertEquals("Hello, Bob", Encryptor.decrypt(sealed));
        // Input that is valid Base64 but was not produced by encrypt makes decrypt return null
        // rather than throw.
        assertNull(Encryptor.decrypt("bm90IHNlYWxlZA=="));
    }
}
