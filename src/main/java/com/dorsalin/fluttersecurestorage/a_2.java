package com.dorsalin.fluttersecurestorage;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;

import javax.crypto.Cipher;

public abstract class a_2 {
    /**
     * Asks for a StrongBox-backed key. Key generation can then fail on devices that have no
     * StrongBox.
     */
    static public void C(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        keyGenParameterSpecBuilder.setIsStrongBoxBacked(true);
    }

    /**
     * Note the swapped order: label comes first in the constructor. Icon resource 0 means no icon.
     */
    static public ActivityManager.TaskDescription c(int primaryColor, String label) {
        return new ActivityManager.TaskDescription(label, 0, primaryColor);
    }

    static public BiometricPrompt.Builder j(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    static public BiometricPrompt.CryptoObject l(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    /**
     * Same setting as u, but this one returns the builder for chaining.
     */
    static public KeyGenParameterSpec.Builder n(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        return keyGenParameterSpecBuilder.setUnlockedDeviceRequired(true);
    }

    static public void u(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        keyGenParameterSpecBuilder.setUnlockedDeviceRequired(true);
    }

    static public void r(ImageDecoder imageDecoder) {
        // Decodes into software memory instead of hardware bitmaps.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
