/*
 * Tests Security.verifyPurchase directly: a genuine RSA signature over purchase JSON, unsigned
 * test product ids, and a key that cannot be used.
 */
package com.lib.pay.paytech.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void signedDataIsAcceptedOnlyUnchanged() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"gold\",\"purchaseToken\":\"t\"}";
        // This signature is accepted, so verifyPurchase must check SHA1withRSA over the UTF-8
        // bytes of the data.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Changing one field of the data, or checking against the built-in key instead of the
        // signer's, both fail.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("gold", "silver"), signature));
        assertFalse(Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, data, signature));
    }

    @Test
    public void unsignedDataIsAcceptedOnlyForTestProducts() throws Exception {
        String key = Security.BASE_64_ENCODED_PUBLIC_KEY;
        // Empty and null signatures are accepted for android.test.purchased and
        // android.test.item_unavailable, but not for gold or for text that is not JSON.
        assertTrue(Security.verifyPurchase(key, "{\"productId\":\"android.test.purchased\"}", ""));
        assertTrue(Security.verifyPurchase(key, "{\"productId\":\"android.test.item_unavailable\"}", null));
        assertFalse(Security.verifyPurchase(key, "{\"productId\":\"gold\"}", ""));
        assertFalse(Security.verifyPurchase(key, "not json", ""));
    }

    @Test
    public void badKeyIsAnError() {
        // A key string that is not a usable public key raises IOException, which BillingManager
        // treats as a failed check.
        assertThrows(IOException.class, () -> Security.verifyPurchase("AAAA", "{}", "AAAA"));
    }
}
