package com.wellevel.cipher;

/**
 * 문자열을 암호화/복호화 할 수 있는 CIPHER 의 기본적인 기능을 정의한다.
 *
 */
public interface StringCipher {

	/**
	 * 원문자열을 암호화하여 BASE64 문자열로 반환한다.
	 *
	 * @param raw 암호화하려는 원문 문자열
	 * @return 암호화된 문자열(BASE64 Encoded)
	 */
	public String encrypt(String raw);

	/**
	 * BASE64 암호화 문자열을 복호화하여 원문을 반환한다.
	 *
	 * @param raw 복호화하려는 문자열(BASE64 Encoded)
	 * @return 복호화된 원문 문자열
	 */
	public String decrypt(String raw);
}
