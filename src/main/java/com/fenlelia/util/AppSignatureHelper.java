package com.fenlelia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app hash the SMS Retriever API expects at the end of an OTP message: SHA-256 of
 * "<package name> <signing certificate>", the first 9 bytes in base64, the first 11 characters.
 * A Java class so Kotlin callers can use both appSignatures and getAppSignatures().
 */
public class AppSignatureHelper {

    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * One hash per signing certificate of this package; empty when none can be read.
     */
    @SuppressWarnings("deprecation")
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        if (context == null) return hashes;
        String packageName = context.getPackageName();
        Signature[] signatures;
        try {
            signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return hashes;
        }
        if (signatures == null) return hashes;
        for (Signature signature : signatures) {
            hashes.add(appHash(packageName + " " + signature.toCharsString()));
        }
        return hashes;
    }

    private static String appHash(String appInfo) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(appInfo.getBytes(StandardCharsets.UTF_8));
            String encoded = Base64.encodeToString(Arrays.copyOf(digest, 9), Base64.NO_PADDING | Base64.NO_WRAP);
            return encoded.substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
