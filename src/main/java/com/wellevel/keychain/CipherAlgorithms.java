/*
 * Holds two enums of standard JCA algorithm names, each constant carrying the string passed to the
 * corresponding factory. Only KeyGeneratorAlgorithm's string is read elsewhere, by KeyManager when
 * it generates its AES keys.
 */
package com.wellevel.keychain;

/**
 * 이 클래스는 암호화 알고리즘을 Enum 형태로 관리한다.
 */
public final class CipherAlgorithms {

	/**
	 * KeyGenerator 에서 사용하는 알고리즘 이름.
	 */
	public enum KeyGeneratorAlgorithm {
		/**
		 * KeyManager uses this constant to obtain the KeyGenerator for its 256-bit AES keys.
		 */
		AES("AES"),
		AESWRAP("AESWRAP"),
		ARC4("ARC4"),
		Blowfish("Blowfish"),
		DES("DES"),
		DESede("DESede"),
		DESedeWRAP("DESedeWRAP"),
		HmacMD5("HmacMD5"),
		HmacSHA1("HmacSHA1"),
		HmacSHA224("HmacSHA224"),
		HmacSHA256("HmacSHA256"),
		HmacSHA384("HmacSHA384"),
		HmacSHA512("HmacSHA512"),
		RC4("RC4");

		/**
		 * Package-private with no accessor, so only code in com.wellevel.keychain can read it; the
		 * string must match the provider's algorithm spelling exactly.
		 */
		String algorithmName;
		KeyGeneratorAlgorithm(String algorithmName) {
			this.algorithmName = algorithmName;
		}
	}

	/**
	 * {@link javax.crypto.SecretKeyFactory} 의 알고리즘 이름.
	 */
	public enum SecretKeyAlgorithm {
		/**
		 * Each string is a SecretKeyFactory algorithm name; whether a given one is available
		 * depends on the security providers installed on the device.
		 */
		AES("AES"),
		DES("DES"),
		DESede("DESede"),
		HmacSHA1("HmacSHA1"),
		HmacSHA224("HmacSHA224"),
		HmacSHA256("HmacSHA256"),
		HmacSHA384("HmacSHA384"),
		HmacSHA512("HmacSHA512"),
		PBEwithHmacSHA1("PBEwithHmacSHA1"),
		/**
		 * Hyphens are not legal in Java identifiers, so the constant name uses underscores while
		 * the string keeps the hyphenated form that a provider looks up.
		 */
		PBEwithMD5and128BITAES_CBC_OPENSSL("PBEwithMD5and128BITAES-CBC-OPENSSL"),
		PBEwithMD5and192BITAES_CBC_OPENSSL("PBEwithMD5and192BITAES-CBC-OPENSSL"),
		PBEwithMD5and256BITAES_CBC_OPENSSL("PBEwithMD5and256BITAES-CBC-OPENSSL"),
		PBEwithMD5andDES("PBEwithMD5andDES"),
		PBEwithMD5andRC2("PBEwithMD5andRC2"),
		PBEwithSHA1andDES("PBEwithSHA1andDES"),
		PBEwithSHA1andRC2("PBEwithSHA1andRC2"),
		PBEwithSHA256and128BITAES_CBC_BC("PBEwithSHA256and128BITAES-CBC-BC"),
		PBEwithSHA256and192BITAES_CBC_BC("PBEwithSHA256and192BITAES-CBC-BC"),
		PBEwithSHA256and256BITAES_CBC_BC("PBEwithSHA256and256BITAES-CBC-BC"),
		PBEwithSHAand128BITAES_CBC_BC("PBEwithSHAand128BITAES-CBC-BC"),
		PBEwithSHAand128BITRC2_CBC("PBEwithSHAand128BITRC2-CBC"),
		PBEwithSHAand128BITRC4("PBEwithSHAand128BITRC4"),
		PBEwithSHAand192BITAES_CBC_BC("PBEwithSHAand192BITAES-CBC-BC"),
		PBEwithSHAand2_KEYTRIPLEDES_CBC("PBEwithSHAand2-KEYTRIPLEDES-CBC"),
		PBEwithSHAand256BITAES_CBC_BC("PBEwithSHAand256BITAES-CBC-BC"),
		PBEwithSHAand3_KEYTRIPLEDES_CBC("PBEwithSHAand3-KEYTRIPLEDES-CBC"),
		PBEwithSHAand40BITRC2_CBC("PBEwithSHAand40BITRC2-CBC"),
		PBEwithSHAand40BITRC4("PBEwithSHAand40BITRC4"),
		PBEwithSHAandTWOFISH_CBC("PBEwithSHAandTWOFISH-CBC"),
		PBKDF2withHmacSHA1("PBKDF2withHmacSHA1"),
		PBKDF2withHmacSHA1and8BIT("PBKDF2withHmacSHA1and8BIT");

		@SuppressWarnings("unused")
		private String algorithmName;

		SecretKeyAlgorithm(String algorithmName) {
			this.algorithmName = algorithmName;
		}
	}

}
