/*
 * Wraps a caller-supplied key in two AES/CBC/PKCS5Padding ciphers, one initialised for encryption
 * and one for decryption, both with the same IV, so that decrypt reverses encrypt.
 */
package com.wellevel.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * {@code StringCipher}의 AES 구현 클래스
 */
public final class AesCipher extends AbstractCipher {
	
	private Cipher cipher; /** AES 암호화 */
	private Cipher cipher2;/** AES 복호화*/

	/**
	 * 지정한 시크릿 키로 AES 암호화 인스턴스를 생성한다.
	 * @param key 암호화에 사용할 AES 시크릿 키
	 */
	public AesCipher(Key key)
			throws NoSuchAlgorithmException,
				NoSuchPaddingException,
				InvalidAlgorithmParameterException,
				InvalidKeyException {

		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
        // For AES this is 16, so 16 bytes of the literal below are copied; the literal must be at
        // least blockSize bytes long or arraycopy throws.
        int blockSize = cipher.getBlockSize();

		final byte[] ivByte = new byte[blockSize];
		System.arraycopy("abcdefghijklmnopqrstuvwxyz1234567890".getBytes(), 0, ivByte, 0, blockSize);

		IvParameterSpec ivAlgorithmParameterSpec = new IvParameterSpec(ivByte);
		
		cipher.init(Cipher.ENCRYPT_MODE, key, ivAlgorithmParameterSpec);
		// Both modes get the same IV spec, so text encrypted by any instance built from the same
		// key decrypts on another.
		cipher2.init(Cipher.DECRYPT_MODE, key, ivAlgorithmParameterSpec);
	}

	/* @inherit */
	@Override
	public final String encrypt(String raw) {
		// Every call reuses the one Cipher; doFinal returns it to its initialised state, so
		// sequential calls work, but concurrent callers share that mutable state.
		return encryptToBase64(raw, this.cipher);
	}

	/* @inherit */
	@Override
	public final String decrypt(String raw) {
		return decryptFromBase64(raw, this.cipher2);
	}
}
