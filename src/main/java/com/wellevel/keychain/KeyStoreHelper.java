/*
 * Wraps the AndroidKeyStore. The constructor loads it, and createKeyPair generates a self-signed
 * RSA pair under an alias unless a private-key entry already exists there. getPrivateKeyEntry and
 * hasAlias read the store back. Failures surface as KeyStoreException, except in hasAlias, which
 * returns false; createKeyPair must run before getPrivateKeyEntry, which throws when the alias is
 * absent.
 */
package com.wellevel.keychain;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import com.wellevel.crypto.StringUtils;

/**
 * Android Keystore를 관리하기 위한 클래스.
 */
public final class KeyStoreHelper {
	/** 안드로이드 키스토어 KeyStore 객체 */
	KeyStore keyStore; 
	
	/** 안드로이드 컨텍스트 */
	Context context;
	
	KeyPairHolder helper;

	/**
	 * 안드로이드 키스토어 헬퍼 클래스 생성자.
	 *
	 * @param context 안드로이드 컨텍스트 객체
	 * @throws KeyStoreException
	 */
	public KeyStoreHelper(Context context) throws KeyStoreException {
		// Below API 18 there is no AndroidKeyStore, so construction fails and KeyManager disables
		// itself.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
			// Android Keystore는 API 버전 18 이상부터 지원한다.
			throw new KeyStoreException("KeyStore needs API18+");
		}

		this.keyStore = KeyStore.getInstance("AndroidKeyStore");
		try {
			// The store is loaded with no stream; a failure here is swallowed, and later
			// containsAlias calls on an unloaded KeyStore throw KeyStoreException instead.
			keyStore.load(null);
		} catch (IOException | NoSuchAlgorithmException | CertificateException e) {
			// Nothing to do
		}
		this.context = context;
		this.helper = new KeyPairHolder();
	}

	/**
	 * 안드로이드 Alias 값으로부터 {@link PrivateKeyEntry} 객체를 추출한다.
	 *
	 * @param alias Private Key를 추출할 Alias 값
	 * @return {@link PrivateKeyEntry} 객체
	 * @throws KeyStoreException Alias 값이 유효하지 않거나 Entry가 {@link PrivateKeyEntry} 유형이 아닐 경우 발생
	 */
	public final PrivateKeyEntry getPrivateKeyEntry(String alias) throws KeyStoreException {
		// Three cases throw: the alias is absent, the entry cannot be read (cause attached), or
		// the entry is of another kind, such as a secret key.
		if(!keyStore.containsAlias(alias)) {
			throw new KeyStoreException("Alias(" + alias + ")에 해당하는 Entry가 없습니다.");
		}
		Entry entry = null;
		try {
			entry = keyStore.getEntry(alias, null);
		} catch (Exception e) {
			throw new KeyStoreException("Alias(" + alias + ")의 Entry를 읽을 수 없습니다.", e);
		}
		if(entry == null || (entry instanceof PrivateKeyEntry == false)) {
			throw new KeyStoreException("Alias(" + alias + ")의 KeyEntry가 PrivateKeyEntry가 아닙니다.");
		}
		return (PrivateKeyEntry) entry;
	}

	/**
	 * 아규먼트로 넘어온 Alias 값의 Entry가 현재 KeyStore에 존재하는지 여부를 반환한다.
	 *
	 * @param alias KeyStore에 저장된 PrivateKey의 alias 값
	 * @return Entry가 존재할 경우 true, Entry가 존재하지 않을 경우 false
	 */
	public final boolean hasAlias(final String alias) {
		try {
			// A keystore error reads as "absent", so KeyManager then tries to create the pair.
			return this.keyStore.containsAlias(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	/**
	 * 지정된 Alias 값으로 등록할 KeyEntry를 생성한다.
	 * 이미 Entry가 있으면 PrivateKeyEntry인지만 확인한다.
	 *
	 * @param alias KeyPair가 등록될 Alias 값
	 * @throws KeyStoreException
	 */
	public final void createKeyPair(String alias) throws KeyStoreException {
		if(keyStore == null) {
			throw new KeyStoreException("Alias(" + alias + ")를 초기화 할 수 없습니다. KeyStore is null.");
		}
		try {
			// 1. 특정 Alias 값에 해당하는 Keystore Entry 유무 확인
			if(this.keyStore.containsAlias(alias)) {
				final Entry entry = keyStore.getEntry(alias, null);
				if (!(entry instanceof PrivateKeyEntry)) {
					throw new KeyStoreException("Entry is not a private key entry!");
				}
				((PrivateKeyEntry) entry).getCertificate().getType();
				return; // KeyPair가 이미 있으므로 여기서 메소드를 종료한다.
			}
			
			// 2. 어플리케이션 이름 추출 with Context
			final String applicationName = context.getString(context.getApplicationInfo().labelRes);
			final String country = Locale.getDefault().getCountry();
			final String org = "Android Authority";
			// Plus signs are stripped from the label, e.g. "Note+Pad" becomes "NotePad"; an empty
			// result drops the CN part entirely.
			final String sanitizedApplicationName = applicationName.replaceAll("\\+", "");
			StringBuilder subjectBuilder = new StringBuilder();
			if(!StringUtils.isEmpty(sanitizedApplicationName)) {
				subjectBuilder.append("CN=");
				subjectBuilder.append(sanitizedApplicationName);
			}
			if(!StringUtils.isEmpty(org)) {
				// A comma is added only when something precedes it, so the subject never starts
				// with a separator.
				if(subjectBuilder.length() > 0) {
					subjectBuilder.append(", ");
				}
				subjectBuilder.append("O=");
				subjectBuilder.append(org);
			}
			// A locale without a region gives an empty country, and then the C part is left out.
			if(!StringUtils.isEmpty(country)) {
				if(subjectBuilder.length() > 0) {
					subjectBuilder.append(", ");
				}
				subjectBuilder.append("C=");
				subjectBuilder.append(country);
			}
			// 3. 인증서 서명에 들어가는 Subject Principal 정보를 생성
			final X500Principal subject = new X500Principal(subjectBuilder.toString());
			
			// 4. 현재부터 1년 동안 이 키의 유효기간을 설정하고 RSA 알고리즘 Keypair 생성 Builder 객체를 생성한다.
			Calendar validFrom = Calendar.getInstance();
			Calendar validTo = Calendar.getInstance();
			validTo.add(Calendar.YEAR, 1); // 인증서 유효기간은 1년
			
			AlgorithmParameterSpec kepairSpec;
			kepairSpec = new KeyPairGeneratorSpec.Builder(context)
					.setAlias(alias) //
					.setSubject(subject) //
					.setSerialNumber(BigInteger.valueOf(1337))
					.setStartDate(validFrom.getTime()) //
					.setEndDate(validTo.getTime()) //
					.build(); // KeyEntry 생성 관련 설정 정보의 Holder
			// Asking the AndroidKeyStore provider stores the generated pair under the spec's
			// alias, so the KeyPair returned by generateKeyPair need not be kept.
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			
			// 5. KeyPairGenerator 초기화
			keyPairGen.initialize(kepairSpec);
			
			// 6. Keypair 생성
			keyPairGen.generateKeyPair();
		} catch(Exception e) {
			// Every failure in the steps above, including the non-private-entry case, is rethrown
			// with the alias and the original cause.
			throw new KeyStoreException("Alias(" + alias + ")를 초기화 할 수 없습니다.", e);
		}
	}

    final class KeyPairHolder {
    }
}
