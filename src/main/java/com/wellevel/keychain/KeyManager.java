/*
 * Hands out per-alias AES keys that survive restarts. It keeps them in SharedPreferences,
 * encrypted under an RSA pair held in AndroidKeyStore under the fixed alias "keychain". The
 * constructor makes sure that pair exists; getKey wraps loadOrCreateKey, which decrypts a stored
 * key or generates, encrypts and stores a new one. If the constructor fails, keyHelper is null and
 * every later getKey returns null.
 */
package com.wellevel.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellevel.cipher.RsaCipher;
import com.wellevel.cipher.StringCipher;
import com.wellevel.crypto.StringUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class KeyManager {


	private KeyStoreHelper keyHelper;
	private StringCipher cipher; // RSA 대칭 Key 를 암호화하거나 복호화 하기 위한 암호기
	private SharedPreferences preferences; // KeyChain 의 키를 저장할 SharedPreferences

	/**
	 * KeyManager 생성자.
	 *
	 * @param context Activity Context
	 */
	public KeyManager(Context context) {

		// The "keychain" alias here must match the one used in loadOrCreateKey, or stored keys
		// would be decrypted with a different pair.
		try {
			this.keyHelper = new KeyStoreHelper(context);
            keyHelper.createKeyPair("keychain"); // Android keychain 에 신규로 키를 생성할 때 사용하는 alias
            this.cipher = new RsaCipher(keyHelper.getPrivateKeyEntry("keychain")); // keychain 과 이름을 맞춰야 한다.
		} catch (KeyStoreException | NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException e) {
			// 여기서 예외가 발생하면 키체인이 동작하지 않습니다.
			this.keyHelper = null;
			return;
		}

		// Reached only when the key pair and RSA cipher were set up; a failure above returns
		// before preferences is assigned.
		preferences = context.getSharedPreferences("keychain.prefs", Context.MODE_PRIVATE);
	}

    /**
     * alias 값으로부터 키를 가져옵니다. 해당하는 Key가 없을 경우 새로 생성합니다.
     *
     * @param alias 키의 이름, 만약 간단한 문자열을 Key 로 하여 암호화 및 복호화를 하고 싶다면 해당 문자열을 alias 에 넣으면 됩니다.
     * @return {@link Key} 이 Alias 에 해당하는 Key
     */
	public final Key getKey(String alias) {
        CipherAlgorithms.SecretKeyAlgorithm algorithm = CipherAlgorithms.SecretKeyAlgorithm.AES; // 현재는 AES 만 지원
		final Key key;
		try {
			// Checked failures, malformed Base64 (IllegalArgumentException) and keystore errors
			// all collapse into null, so callers must null-check the result.
			key = loadOrCreateKey(alias);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | KeyStoreException
				| BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalArgumentException e) {
			return null;
		}

		return key;
    }

    /**
     * Alias 에서 받은 이름으로 키를 가져오거나 없을 경우 생성
     *
     * @param alias
     */
    private Key loadOrCreateKey(final String alias) throws NoSuchAlgorithmException, NoSuchPaddingException, KeyStoreException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IllegalArgumentException{
    	
    	if (keyHelper == null) {
			return null;
		}
        // KeyStore에서 Entry가 시스템에서 등록했던 Entry인지 확인한다.
        // 이미 삭제되었다면 KeyStore에 새로운 Entry를 등록한다.
        boolean hasAlias = false;
        try {
            hasAlias = keyHelper.hasAlias("keychain");
        } catch (NullPointerException npe) {
			return null;
		}

        // If the pair was deleted since construction it is recreated here, and stored keys
        // encrypted under the old pair then fail to decrypt below.
        if (!hasAlias) {
            keyHelper.createKeyPair("keychain");
        }

        // AndroidKeyStore에 저장한 PrivateKey를 읽는다.
        final KeyStore.PrivateKeyEntry entry = this.keyHelper.getPrivateKeyEntry("keychain");
        final PrivateKey privateKey = entry.getPrivateKey();

        // SharedPreference에 암호화된 키가 저장되어 있는지 확인하고 없으면 새 키를 생성한다.
        Key key = null;
        if(this.preferences != null) {
            String keyEncrypted = this.preferences.getString(alias, null);
            String algorithm = this.preferences.getString(alias + "_algorithm", null);
	        // Both the encrypted bytes and the algorithm name must be present; if either is
	        // missing, the record is treated as damaged and removed.
	        if (!StringUtils.isEmpty(keyEncrypted) && !StringUtils.isEmpty(algorithm)) {
	        	// 저장된 키가 있는 경우, 생성했던 Android RSA KeyPair를 이용하여 복호화 한다.
	        	final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        	cipher.init(Cipher.DECRYPT_MODE, privateKey);
	        	
	            try {
	                // Stored values are Base64 of the RSA ciphertext, e.g. a 32-byte AES key under
	                // a 2048-bit pair becomes 256 bytes, or 344 Base64 characters. Invalid Base64
	                // throws IllegalArgumentException out to getKey.
	                final byte[] keyBytes = cipher.doFinal(Base64.decode(keyEncrypted.getBytes(), Base64.NO_WRAP));
	                // The algorithm name saved alongside the key is reused, so the rebuilt
	                // SecretKeySpec reports the same algorithm that KeyGenerator produced.
	                key = new SecretKeySpec(keyBytes, 0, keyBytes.length, algorithm);
	            } catch (BadPaddingException | IllegalBlockSizeException e) {
	                // RSA KeyPair가 바뀌어 복호화할 수 없는 키는 아래에서 새 키로 바꿔 저장한다.
	            }
	        } else {
				// 저장된 키 정보가 온전하지 않으면 지운다.
                this.preferences.edit()
                        .remove(alias)
                        .remove(alias + "_algorithm")
                        .apply();
	        }
        }

        // Reached when nothing was stored, the record was damaged or decryption failed; the new
        // key overwrites the old record, so data under the previous key can no longer be reached
        // through this alias.
        if (key == null) {
            final SecureRandom secureRandom = new SecureRandom();
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(CipherAlgorithms.KeyGeneratorAlgorithm.AES.algorithmName);
            // A 256-bit key is 32 bytes, which fits well within one PKCS1-padded RSA block.
            keyGenerator.init(256, secureRandom);
            key = keyGenerator.generateKey();
            
            final PublicKey publicKey = entry.getCertificate().getPublicKey();

            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // 새 키를 RSA 공개키로 암호화하여 저장한다.
            final String keyEncrypted = Base64.encodeToString(cipher.doFinal(key.getEncoded()), Base64.NO_WRAP);

            // If nothing is saved here the key is still returned, but a later call for the same
            // alias would generate a different one; apply() writes asynchronously.
            if (this.preferences != null && !StringUtils.isEmpty(keyEncrypted) && !StringUtils.isEmpty(key.getAlgorithm())) {
                this.preferences.edit()
                        .putString(alias, keyEncrypted)
                        .putString(alias + "_algorithm", key.getAlgorithm()) // 키의 알고리즘
                        .apply();
            }
        }

        return key;

    }
    
}
