/*
 * Static wrappers around platform calls for keystore key specs, task descriptions, biometric
 * prompts and image decoding, so callers reach each API through one method. Each method makes one
 * call on the argument it is given and keeps no state.
 */
package com.dorsalin.fluttersecurestorage;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;

import javax.crypto.Cipher;

public abstract class SecureStorageCompat {
    /**
     * Asks for the key to be held in StrongBox hardware; the builder is changed in place and
     * nothing is returned.
     */
    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        keyGenParameterSpecBuilder.setIsStrongBoxBacked(true);
    }

    public static ActivityManager.TaskDescription createTaskDescription(int primaryColor, String label) {
        // The label goes first, then 0 for the icon resource, then the color, which reverses this
        // method's parameter order.
        return new ActivityManager.TaskDescription(label, 0, primaryColor);
    }

    public static BiometricPrompt.Builder createBiometricPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    /**
     * Same setting as setUnlockedDeviceRequired, but this one returns the builder for chaining.
     */
    public static KeyGenParameterSpec.Builder requireUnlockedDevice(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        return keyGenParameterSpecBuilder.setUnlockedDeviceRequired(true);
    }

    public static void setUnlockedDeviceRequired(KeyGenParameterSpec.Builder keyGenParameterSpecBuilder) {
        keyGenParameterSpecBuilder.setUnlockedDeviceRequired(true);
    }

    public static void useSoftwareAllocator(ImageDecoder imageDecoder) {
        // Makes the decoder allocate its bitmap in ordinary software memory.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
