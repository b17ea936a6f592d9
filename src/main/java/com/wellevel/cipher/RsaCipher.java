/*
 * Builds a StringCipher from an RSA key pair with PKCS#1 v1.5 padding. It encrypts with the public
 * key taken from the entry's certificate and decrypts with the matching private key. Each call
 * processes exactly one RSA block.
 */
package com.wellevel.cipher;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * {@code StringCipher}의 RSA 구현 클래스
 *
 */
public final class RsaCipher extends AbstractCipher {
	/** RSA 암호화 */
	private final Cipher encryptCipher;
	
	/** RSA 복호화 */
	private final Cipher decryptCipher;
	
	/**
	 * KeyStore의 PrivateKeyEntry를 이용하여 RSA 암호화 인스턴스를 생성한다.
	 *
	 * @param entry 암호화에 사용할 PrivateKeyEntry
	 * @throws javax.crypto.NoSuchPaddingException 
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.InvalidKeyException 
	 */
	public RsaCipher(KeyStore.PrivateKeyEntry entry)
			throws NoSuchPaddingException,
				NoSuchAlgorithmException,
				InvalidKeyException {
		// The public half is read from the entry's certificate, because a PrivateKeyEntry exposes
		// only the private key directly.
		this(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
	}

	/**
	 * RSA 공개키/개인키로 RSA 암호화 인스턴스를 생성한다.
	 *
	 * @param publicKey 암호화에 사용할 RSA 공개키
	 * @param privateKey 복호화에 사용할 RSA 개인키
	 */
	private RsaCipher(PublicKey publicKey, PrivateKey privateKey)
			throws NoSuchPaddingException,
				NoSuchAlgorithmException,
				InvalidKeyException {
		// PKCS1 padding caps one plaintext at the modulus length minus 11 bytes, e.g. 245 bytes of
		// UTF-8 for a 2048-bit key; longer input is rejected by the cipher, not split.
		this.encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		this.decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);
	}

	/*@inherit*/
	@Override
	public final String encrypt(String raw) {
		return encryptToBase64(raw, this.encryptCipher);
	}

	/*@inherit*/
	@Override
	public final String decrypt(String raw) {
		// Only text encrypted with the matching public key decrypts, and the Base64 input must
		// decode to exactly one RSA block of modulus length.
		return decryptFromBase64(raw, this.decryptCipher);
	}
}
