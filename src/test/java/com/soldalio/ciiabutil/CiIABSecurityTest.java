/*
 * Checks CiIABSecurity.verifyPurchase with keys made fresh for each test. A purchase JSON is
 * signed with SHA1withRSA by a new 2048-bit RSA key, and the Base64 public key, the data and the
 * Base64 signature go in. Robolectric supplies the android.util.Base64 used for both encodings.
 */
package com.soldalio.ciiabutil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CiIABSecurityTest {
	private static final String PURCHASE = "{\"orderId\":\"1\",\"productId\":\"sub\",\"purchaseState\":0}";

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	/**
	 * Signs the UTF-8 bytes of data. NO_WRAP keeps the Base64 text on one line, with no newline
	 * characters.
	 */
	private static String sign(PrivateKey key, String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	/**
	 * getEncoded gives the X.509 form of the RSA public key, which is the form passed as the app
	 * key.
	 */
	private static String publicKey(KeyPair pair) {
		return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	@Test
	public void onlyTheSignatureOfTheAppKeyOverTheSameDataPasses() throws Exception {
		KeyPair app = newKeyPair();
		String signature = sign(app.getPrivate(), PURCHASE);
		assertTrue(CiIABSecurity.verifyPurchase(publicKey(app), PURCHASE, signature));

		// Changing orderId from 1 to 2 alters the signed data, so the old signature must fail.
		assertFalse(CiIABSecurity.verifyPurchase(publicKey(app),
				PURCHASE.replace("\"1\"", "\"2\""), signature));
		// A signature from a second, unrelated key pair over the same data must fail.
		assertFalse(CiIABSecurity.verifyPurchase(publicKey(app), PURCHASE,
				sign(newKeyPair().getPrivate(), PURCHASE)));
		// An empty or non-Base64 signature gives false rather than an exception, unlike the
		// unreadable key below.
		assertFalse(CiIABSecurity.verifyPurchase(publicKey(app), PURCHASE, ""));
		assertFalse(CiIABSecurity.verifyPurchase(publicKey(app), PURCHASE, "not*base64"));
	}

	@Test(expected = IOException.class)
	public void unreadableKeyThrows() throws Exception {
		// The key text is Base64 but does not parse as a public key, and this must surface as
		// IOException rather than false.
		CiIABSecurity.verifyPurchase("bm90IGEga2V5", PURCHASE, "c2ln");
	}
}
