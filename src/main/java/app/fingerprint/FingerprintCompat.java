/*
 * Wraps the API 23 FingerprintManager behind app-side types: CryptoWrapper for the crypto object,
 * AuthenticationListener for callbacks and AuthResultWrapper for success results. authenticate
 * looks up the manager, turns the androidx CancellationSignal into the platform one and the
 * CryptoWrapper into a CryptoObject, then wraps the listener in AuthCallbackForwarder, which
 * converts results back on success. When the device lacks the fingerprint feature, the lookup
 * yields null: authenticate then does nothing and never calls the listener, and both query methods
 * return false. All platform calls are kept inside FingerprintApi.
 */
package app.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@Deprecated
public class FingerprintCompat {
  /**
   * The manager is fetched from this context on every call rather than cached.
   */
  public final Context context;

  public FingerprintCompat(Context context) {
    this.context = context;
  }

  @NonNull
  public static FingerprintCompat newInstance(@NonNull final Context context) {
    return new FingerprintCompat(context);
  }

  @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
  public void authenticate(
      @Nullable CryptoWrapper crypto,
      int flags,
      @Nullable androidx.core.os.CancellationSignal cancel,
      @NonNull AuthenticationListener listener,
      @Nullable Handler handler) {
    FingerprintManager fingerprintManager = FingerprintApi.findFingerprintManager(context);
    if (fingerprintManager != null) {
      // The androidx signal exposes its platform object through getCancellationSignalObject, which
      // is cast here. A null cancel passes null to the platform.
      CancellationSignal signal = cancel != null ? (CancellationSignal) cancel.getCancellationSignalObject() : null;
      FingerprintApi.startAuthentication(
          fingerprintManager,
          FingerprintApi.toCryptoObject(crypto),
          signal,
          flags,
          new AuthCallbackForwarder(listener),
          handler);
    }
  }

  @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
  public boolean isFingerprintEnrolled() {
    FingerprintManager fingerprintManager = FingerprintApi.findFingerprintManager(context);
    return fingerprintManager != null && FingerprintApi.hasEnrolledFingerprints(fingerprintManager);
  }

  @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
  public boolean isFingerprintHardwareDetected() {
    FingerprintManager fingerprintManager = FingerprintApi.findFingerprintManager(context);
    return fingerprintManager != null && FingerprintApi.isHardwareDetected(fingerprintManager);
  }


  /**
   * Listener for authentication events.
   */
  public abstract static class AuthenticationListener {

    /**
     * Called when an authentication error has been reported.
     */
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    /**
     * Called when help for the authentication has been reported.
     */
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    /**
     * Called when the authentication succeeded.
     */
    public void onAuthenticationSucceeded(AuthResultWrapper result) {
    }

    /**
     * Called when the authentication failed.
     */
    public void onAuthenticationFailed() {
    }
  }

  /**
   * Wraps {@link FingerprintManager.CryptoObject}
   */
  public static class CryptoWrapper {
    /**
     * Exactly one of these three fields is non-null, since each constructor sets the other two to
     * null.
     */
    public final Signature signature;
    public final Cipher cipher;
    public final Mac mac;

    public CryptoWrapper(@NonNull Signature signature) {
      this.signature = signature;
      this.cipher = null;
      this.mac = null;
    }

    public CryptoWrapper(@NonNull Cipher cipher) {
      this.cipher = cipher;
      this.signature = null;
      this.mac = null;
    }

    public CryptoWrapper(@NonNull Mac mac) {
      this.mac = mac;
      this.cipher = null;
      this.signature = null;
    }

    @Nullable
    public Signature getSignature() {
      return signature;
    }

    @Nullable
    public Cipher getCipher() {
      return cipher;
    }

    @Nullable
    public Mac getMac() {
      return mac;
    }
  }

  /**
   * Wraps {@link FingerprintManager.AuthenticationResult}
   */
  public static final class AuthResultWrapper {
    public final CryptoWrapper cryptoWrapper;

    public AuthResultWrapper(CryptoWrapper cryptoWrapper) {
      this.cryptoWrapper = cryptoWrapper;
    }

    public CryptoWrapper getCryptoWrapper() {
      return cryptoWrapper;
    }
  }

  @RequiresApi(23)
  public static class FingerprintApi {

    @DoNotInline
    public static FingerprintManager findFingerprintManager(Context context) {
      // The feature is checked before getSystemService, so devices without it get null rather than
      // a manager.
      if (context.getPackageManager()
          .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
        return context.getSystemService(FingerprintManager.class);
      }
      return null;
    }

    @DoNotInline
    @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
    public static boolean hasEnrolledFingerprints(Object fingerprintManager) {
      return ((FingerprintManager) fingerprintManager).hasEnrolledFingerprints();
    }

    @DoNotInline
    @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
    public static void startAuthentication(Object fingerprintManager,
        Object crypto, CancellationSignal cancel, int flags, Object callback, Handler handler) {
      ((FingerprintManager) fingerprintManager)
          .authenticate((FingerprintManager.CryptoObject) crypto, cancel, flags,
              (FingerprintManager.AuthenticationCallback) callback, handler);
    }

    @DoNotInline
    @RequiresPermission(Manifest.permission.USE_FINGERPRINT)
    public static boolean isHardwareDetected(Object fingerprintManager) {
      return ((FingerprintManager) fingerprintManager).isHardwareDetected();
    }

    @DoNotInline
    public static FingerprintManager.CryptoObject getCryptoObject(Object authResult) {
      return ((FingerprintManager.AuthenticationResult) authResult).getCryptoObject();
    }

    @DoNotInline
    public static FingerprintManager.CryptoObject toCryptoObject(CryptoWrapper crypto) {
      FingerprintManager.CryptoObject ret = null;
      // Conversion order is cipher, then signature, then mac. A null wrapper, or one with all
      // fields null, yields a null CryptoObject, and authentication then runs without crypto.
      if (crypto != null) {
        if (crypto.getCipher() != null) {
          ret = new FingerprintManager.CryptoObject(crypto.getCipher());
        }
        else if (crypto.getSignature() != null) {
          ret = new FingerprintManager.CryptoObject(crypto.getSignature());
        }
        else if (crypto.getMac() != null) {
          ret = new FingerprintManager.CryptoObject(crypto.getMac());
        }
      }
      return ret;
    }

    @DoNotInline
    public static CryptoWrapper toCryptoWrapper(Object crypto) {
      CryptoWrapper ret = null;
      // Casting null is allowed, so null input returns a null wrapper.
      FingerprintManager.CryptoObject co = (FingerprintManager.CryptoObject) crypto;
      if (co != null) {
        if (co.getCipher() != null) {
          ret = new CryptoWrapper(co.getCipher());
        }
        else if (co.getSignature() != null) {
          ret = new CryptoWrapper(co.getSignature());
        }
        else if (co.getMac() != null) {
          ret = new CryptoWrapper(co.getMac());
        }
      }
      return ret;
    }
  }

  /**
   * Forwards each platform callback to the listener method of the same name, converting only the
   * success result.
   */
  public static class AuthCallbackForwarder extends FingerprintManager.AuthenticationCallback {
    public final AuthenticationListener listener;
    public AuthCallbackForwarder(AuthenticationListener listener) {
      this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
      listener.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
      listener.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
      listener.onAuthenticationSucceeded(
          new AuthResultWrapper(FingerprintApi.toCryptoWrapper(FingerprintApi.getCryptoObject(result))));
    }

    @Override
    public void onAuthenticationFailed() {
      listener.onAuthenticationFailed();
    }
  }

  /* Static helpers */

  @RequiresApi(23)
  @Nullable
  public static FingerprintManager getFingerprintManager(@NonNull Context context) {
    // The static helpers below are thin delegates to FingerprintApi for callers that hold platform
    // types.
    return FingerprintApi.findFingerprintManager(context);
  }

  @RequiresApi(23)
  public static CryptoWrapper wrapCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
    return FingerprintApi.toCryptoWrapper(cryptoObject);
  }

  @RequiresApi(23)
  public static FingerprintManager.AuthenticationCallback newAuthenticationCallback(AuthenticationListener listener) {
    return new AuthCallbackForwarder(listener);
  }

  @RequiresApi(23)
  public static FingerprintManager.CryptoObject toPlatformCryptoObject(CryptoWrapper crypto) {
    return FingerprintApi.toCryptoObject(crypto);
  }
}
