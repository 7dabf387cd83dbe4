package com.android.billingclient.api;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/**
 * Test side of the billing stand-in: what the user bought in the store. The purchase is signed with a
 * key of the test's own, not the store's key the app checks against.
 */
public class StoreAccount {

    public static Purchase buy(String skuType, String sku, String token, long purchaseTime) throws Exception {
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":" + purchaseTime + "}";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(generator.generateKeyPair().getPrivate());
        signature.update(json.getBytes());
        Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
        BillingClient.addPurchase(skuType, purchase);
        return purchase;
    }

    /** The store account is shared by every client; each test starts with nothing bought. */
    public static void clear() throws Exception {
        Field held = BillingClient.class.getDeclaredField("heldPurchases");
        held.setAccessible(true);
        ((Map<?, ?>) held.get(null)).clear();
    }
}
