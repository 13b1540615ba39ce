package com.soldalio.ciiabutil;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * A purchase counts only when its JSON (signedData) carries a base64 SHA1withRSA signature that
 * the app's public key (base64 X.509) verifies.
 */
public class CiIABSecurity {
    private static final String TAG = "CiIABSecurity";

    /**
     * False for an empty argument, a signature that is not base64 or that does not verify. A
     * public key that can't be read throws IOException, so no purchase passes with it either.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "[verifyPurchase] key, data or signature is empty");
            return false;
        }

        PublicKey publicKey;
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("public key can't be read", e);
        }

        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.w(TAG, "[verifyPurchase] signature does not match");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "[verifyPurchase] signature can't be checked: " + e);
        }
        return false;
    }
}
