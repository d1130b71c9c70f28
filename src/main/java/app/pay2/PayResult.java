/*
 * Wraps a raw result map in three nullable text fields, resultStatus, memo and result. The
 * constructor fills them once from matching keys, and callers can then read or overwrite them
 * through the getters and setters.
 */
package app.pay2;

import android.text.TextUtils;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 支付结果的捕获
 */
public final class PayResult {
  @Nullable
  public String resultStatus;
  @Nullable
  public String memo;
  @Nullable
  public String result;

  /**
   * A null map leaves every field null, and keys other than the three names are skipped. Each key
   * is cast to CharSequence before the comparison, so the keys must be text. A null value gives a
   * null field rather than the text "null".
   */
  public PayResult(@Nullable Map<?, ?> rawResult) {
    if (rawResult != null) {
      for (Object key : rawResult.keySet()) {
        if (TextUtils.equals((CharSequence) key, "resultStatus")) {
          Object obj = rawResult.get(key);
          resultStatus = obj == null ? null : obj.toString();
        } else if (TextUtils.equals((CharSequence) key, "result")) {
          Object obj = rawResult.get(key);
          result = obj == null ? null : obj.toString();
        } else if (TextUtils.equals((CharSequence) key, "memo")) {
          Object obj = rawResult.get(key);
          memo = obj == null ? null : obj.toString();
        }
      }
    }
  }

  @Override
  @NonNull
  public String toString() {
    // Unset fields print as null inside the braces; e.g. only a status of 0 gives
    // resultStatus={0};memo={null};result={null}.
    return "resultStatus={"
      + resultStatus + "};memo={"
      + memo + "};result={"
      + result + "}";
  }

  @Nullable
  public final String getMemo() {
    return memo;
  }

  @Nullable
  public final String getResult() {
    return result;
  }

  @Nullable
  public final String getResultStatus() {
    return resultStatus;
  }

  public final void setMemo(@Nullable String memo) {
    this.memo = memo;
  }

  public final void setResult(@Nullable String result) {
    this.result = result;
  }

  public final void setResultStatus(@Nullable String resultStatus) {
    this.resultStatus = resultStatus;
  }
}
