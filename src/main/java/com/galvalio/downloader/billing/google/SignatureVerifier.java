/*
 * Checks purchase data against its signature. verifyPurchase first rejects empty inputs. It then
 * turns a base64, X.509-encoded public key into a PublicKey through decodePublicKey. Finally
 * verifySignature decodes the base64 signature and verifies it over the data's bytes. Bad input
 * yields false or an IOException, while a missing algorithm is rethrown as an unchecked exception.
 */
package com.galvalio.downloader.billing.google;

import android.text.TextUtils;
import android.util.Base64;

import com.galvalio.SCObj;

import util.log.Logger;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    public static PublicKey decodePublicKey(String base64PublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT. Malformed base64 throws IllegalArgumentException, which is
            // not caught here.
            byte[] decodedKey = Base64.decode(base64PublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(SCObj.SCDec("ScKit-392653dee008e7478c33ebf98d34ab54","ScKit-c32b00840697fca6"));
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked rather than reported as an IOException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = SCObj.SCDec("ScKit-072347d7b44d5e2ffc705c22867e63c9be54aa845cb49786efe2842429698d9d","ScKit-c32b00840697fca6") + e;
            Logger.error(msg);
            // Bad key bytes become a checked IOException, which
            // GoogleBillingProvider.verifySignature turns into false.
            throw new IOException(msg);
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty treats null and empty alike, so any missing argument returns false
        // before anything is decoded.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)) {
            Logger.error(SCObj.SCDec("ScKit-911d241df6e662b20d097624b435cc59abe4f749629d11e185e499ab488c3b5ff788fdbf9013af6ccaadd6f5cfb998b0","ScKit-c32b00840697fca6"));
            return false;
        }
        return verifySignature(decodePublicKey(base64PublicKey), signedData, signature);
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // An undecodable signature returns false instead of throwing.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Logger.error(SCObj.SCDec("ScKit-59b4d831d0c4f24146bffa130745ae6cfe05414fbd0c1d827e025e5b0b93e903","ScKit-c32b00840697fca6"));
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SCObj.SCDec("ScKit-9f9879c4a6778dd144ac9973f2324b5a","ScKit-c32b00840697fca6"));
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Logger.error(SCObj.SCDec("ScKit-1f9cba873c71ab35eaaa7c1622d1ca14877b1e582c17b0524a765175c6ad7ffb","ScKit-c32b00840697fca6"));
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e2) {
            Logger.error(SCObj.SCDec("ScKit-072347d7b44d5e2ffc705c22867e63c9144af1354f6a821a81e28dff9abe9a4d","ScKit-c32b00840697fca6"));
        } catch (SignatureException e3) {
            Logger.error(SCObj.SCDec("ScKit-bf2d5f8c0f5fadd4f7e983507011638d6bba7de04d5684ca9db91bacf2bb4b32","ScKit-c32b00840697fca6"));
        }
        return false;
    }
    // Exits the app when the named class cannot be loaded
    public static void checkPkg() {try {Class.forName("c o m . . d o w n l o a d e r . d . b . b ".replace(" ",""));} catch (Exception e){System.exit(0);}}

}
