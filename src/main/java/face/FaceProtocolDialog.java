/*
 * Asks the current user once to accept the face-recognition information agreement and reports the
 * decision as a Boolean through a CopyErrorListener. Acceptance is saved in AppSharedPreferences
 * under protocolKey plus the user id, so later calls for the same user answer true at once.
 * Otherwise a layout with a title bar, a checkbox and the agreement text is shown through
 * DialogUtils2. The back view and the dialog's dismiss hook report false, and the submit button
 * reports true only once the box is ticked.
 */
package face;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cache.AppSharedPreferences;
import app.util.AppContextHelper;
import cn.seltenix.caagrade.R;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

import com.hjq.bar.TitleBar;

import app.callback.CopyErrorListener;

public class FaceProtocolDialog {
  public static final String protocolKey = "app_private_info_protocol_key";
  
  public static void showProtocolDialog(final CopyErrorListener<Boolean> callback) {
    String userId = UserSession.getInstance().getUserId();
    String isAllow = AppSharedPreferences.INSTANCE.getString(protocolKey + userId);
    // The shortcut also requires a non-null callback, so with a null callback even a user who
    // already accepted is shown the dialog.
    if (isAllow != null && isAllow.equals("1") && callback != null) {
      callback.onResult(true);
      return;
    }
    Context activity = AppContextHelper.INSTANCE.getActivityContext();
    // Without an activity context nothing is shown and the callback is never called.
    if (activity == null) {
      return;
    }
    View view = View.inflate(activity, R.layout.layout_face_protocol, null);
    TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleLayout);
    TextView protocol = (TextView) view.findViewById(R.id.protocol);
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
    protocol.setClickable(true);
    // Tapping the agreement text toggles the checkbox as well.
    protocol.setOnClickListener(v -> {
      checkBox.setChecked(!checkBox.isChecked());
    });
    highlightProtocolLink(protocol);
    View left = titleBar.getLeftView();
    Button submitBtn = (Button) view.findViewById(R.id.submitBtn);
    submitBtn.setEnabled(true);
    left.setOnClickListener(v -> {
      DialogUtils2.INSTANCE.dismissPendingDialog();
      if (callback != null) {
        callback.onResult(false);
      }
    });
    submitBtn.setOnClickListener(v -> {
      if (!checkBox.isChecked()) {
        DialogUtils2.INSTANCE.showDefaultMessage("请勾选同意授权《人脸识别用户信息采集协议》");
      } else {
        // Storing "1" before dismissing is what lets the shortcut above skip the dialog on later
        // calls for this user id.
        AppSharedPreferences.INSTANCE.put(protocolKey + userId, "1");
        DialogUtils2.INSTANCE.dismissPendingDialog();
        if (callback != null) {
          callback.onResult(true);
        }
      }
    });
    DialogUtils2.INSTANCE.showAnimatedView(view, dialog -> {
      if (callback != null) {
        callback.onResult(false);
      }
    });
  }
  
  /**
   * Colors the agreement title inside the text with the theme color, without underline, using a
   * ClickableSpan whose click does nothing; LinkMovementMethod lets the span receive touches.
   */
  public static void highlightProtocolLink(TextView protocolContent) {
    String protocolText = protocolContent.getText().toString();
    SpannableStringBuilder protocolSpannable = new SpannableStringBuilder(protocolText);
    int linkText = protocolText.indexOf("《人脸识别用户信息采集协议》");
    ClickableSpan linkedSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
      }
      
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(AppContextHelper.INSTANCE.getColorCompat(R.color.common_theme_color));
        ds.setUnderlineText(false);
      }
    };
    // The span covers 14 characters, which is the length of the bracketed title. If the title is
    // absent, indexOf returns -1 and setSpan throws for the negative start.
    protocolSpannable.setSpan(linkedSpan, linkText, linkText + 14, 0);
    protocolContent.setMovementMethod(LinkMovementMethod.getInstance());
    protocolContent.setText(protocolSpannable, TextView.BufferType.SPANNABLE);
  }
}
