/*
 * Checks purchase data against an RSA signature before a purchase is accepted. verifyPurchase is
 * the entry point. When the key, data and signature are all present, it turns the Base64 key into
 * a PublicKey with generatePublicKey and checks the data with verify; otherwise it falls back to
 * the productId inside the data. A missing algorithm raises RuntimeException, an unparseable key
 * spec raises IOException out of verifyPurchase, and bad signature bytes or signing errors make
 * the result false.
 */
package com.lib.pay.paytech.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.util.BillingHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Helpers for checking purchase data.</p>
 * <p>Functions in this class:</p>
 * <ul>
 * <li>generatePublicKey</li>
 * <li>verify</li>
 * <li>verifyPurchase(String base64PublicKey, String signedData, String signature)</li>
 * </ul>
 */

public class Security {

    private static final String TAG = "IABUtil/Security";

    public static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjl4ofSZYx0g7oGKIIzcN/mCggilpvHA5zZidxnL2V3YhUy1U7OPcKPI/7p5pSV4O+TS5Abdp+TlIEF0h0wFj/ZnS7JyiXjb7EH5cy6GOhSReFpdd+tc3V4JfoaKbnIU84Pokf67Sd/kxIsdEFK1NEMLl6JWJ+ptD6qtLB3RSvEfax9AitQF2KRrRE5unkTj680AuXsiP1ZXxr/32GNCLP3sdKDDSjcgI0cJfiPebx8tSFgXCVCsJWMgERFNUSbIg6pL7Cp77ksXbBDhBChjuqcwd5bdXYz0THl8JhanGLTdJd6S8Qahpgly4kd7ja46old+TIzrJ9UoKm5S4uj+lBQIDAQAB";

    /**
     * Generates a public key from a key string using {@link KeyFactory}
     *
     * @param encodedKey Base64-encoded X.509 key
     * @return PublicKey
     * @throws IOException If the key specification fails
     */
    public static PublicKey generatePublicKey(String encodedKey) throws IOException {
        try {
            // A string that is not valid Base64 is not caught here, so the
            // IllegalArgumentException from Base64.decode reaches the caller unchanged.
            byte[] decodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure holding an RSA
            // key; anything else ends in InvalidKeySpecException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            BillingHelper.b(TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            // A malformed signature string returns false instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            BillingHelper.b(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the data must be checked in the same
            // byte form in which it was signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                BillingHelper.b(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Invalid keys and signature errors are only logged and fall through to the final
            // return false.
            BillingHelper.b(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            BillingHelper.b(TAG, "Signature exception.");
        }
        return false;
    }

    /**
     * Checks that the purchase data is present and correctly signed.
     * <p>
     * When the key, data and signature are all present, the signature is verified against the
     * key and the purchase is accepted only if it matches. When something is missing, only the
     * Google Play test product ids are accepted.
     *
     * @param base64PublicKey Security key.
     * @param signedData      A String representing a JSON object received from a purchase reply.
     * @param signature       Signature data for purchase.
     * @return true if the purchase was accepted.
     * @throws IOException If the key cannot be parsed.
     */
    public static boolean verifyPurchase(
            String base64PublicKey, String signedData, String signature) throws IOException {
        // isOk starts true so that the early returns for test product ids report acceptance; every
        // other path sets it explicitly.
        boolean isOk = true;

        // TextUtils.isEmpty treats null and empty alike, so a single missing or empty argument
        // sends the call to the fallback branch.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey)
                && !TextUtils.isEmpty(signature)) {
            PublicKey key = generatePublicKey(base64PublicKey);
            isOk = verify(key, signedData, signature);
        } else {
            if (!TextUtils.isEmpty(signedData)) {
                try {
                    JSONObject obj = new JSONObject(signedData);

                    // getString throws JSONException when productId is absent; that exception is
                    // caught and leads to rejection below. For example, an empty signature with
                    // data {"productId":"android.test.purchased"} returns true, while the same
                    // data with productId sku1 returns false.
                    String productId = obj.getString("productId");
                    if (productId.equals("android.test.purchased") ||
                            productId.equals("android.test.canceled") ||
                            productId.equals("android.test.refunded")) {
                        return isOk;
                    }
                    if (productId.equals("android.test.item_unavailable")) {
                        return isOk;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached in any missing-data case whose product id is not one of the four test ids,
            // including empty data and unparseable JSON.
            String message = "Purchase verification failed: missing data.";
            BillingHelper.b(TAG, message);
            isOk = false;
        }

        return isOk;
    }

}
