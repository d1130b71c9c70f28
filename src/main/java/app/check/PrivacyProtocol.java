/*
 * Tracks whether the user accepted the privacy agreement and shows the consent dialog. The state
 * is stored as "1" for agreed or "2" for cleared under one preferences key. showPrivacyDialog
 * reports true at once if the user already agreed. Otherwise it shows the dialog with its protocol
 * titles turned into links by linkifyProtocolText. Agreeing calls AnalyticsHelper.init, saves the
 * flag and reports true; closing reports false. The static showing flag tells other code whether
 * the dialog is up.
 */
package app.check;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.seltenix.caagrade.R;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.caagrade.activity.SimpleWebActivity;
import cn.seltenix.caagrade.app.SWApp;

import app.callback.CopyErrorListener;

import app.cache.AppSharedPreferences;

import app.pay3.AppConfig;

import app.util.AppContextHelper;

import app.analytics.AnalyticsHelper;

public class PrivacyProtocol {

    /**
     * The methods below repeat this literal instead of using the constant, so the two must stay
     * equal.
     */
    public static final String PROTOCOL_KEY = "app_private_protocol_key";

    /**
     * Set true when the dialog is shown. Within showPrivacyDialog, only the already-agreed path
     * and the close button reset it.
     */
    public static  boolean showing;

    public static String buildPolicyUrl() {
      return AppConfig.Companion.getConfig().getPolicyUrl() +(AppConfig.Companion.getConfig().getPolicyUrl().indexOf("?")>0?"&isAuth=":"?isAuth=") + authFlag();
    }

    public static void clearAgreement() {
        // "2" marks the agreement as withdrawn. isAgreed treats every value except "1", including
        // a missing one, as not agreed.
        AppSharedPreferences.INSTANCE.put("app_private_protocol_key", "2", false);
    }

    public static void  saveAgreement(){
        AppSharedPreferences.INSTANCE.put("app_private_protocol_key", "1", false);
    }

    public static boolean isAgreed() {
        String flag =AppSharedPreferences.INSTANCE.getString("app_private_protocol_key");
        return "1".equals(flag);
    }

    public static String authFlag() {
        // Uses the same "1"/"2" codes as the stored flag.
        return isAgreed() ? "1" : "2";
    }

    public static void checkAgreement() {
        if (!AppContextHelper.INSTANCE.getDebugEnabled() && !isAgreed()) {
            return;
        }
    }
    public static  void  linkifyProtocolText(TextView contentView){
        // Links are found by indexOf on the view's current text, so the text must already be set.
        // Only the first occurrence of each title is linked, and only when it starts after the
        // first character. Each span's length equals its title's length including the brackets: 6,
        // 6, 8 and 14 characters.
        String protocol=contentView.getText().toString();
        SpannableStringBuilder protocolSpan =
                new SpannableStringBuilder(protocol);
        int userIndex=protocol.indexOf("《用户协议》");
        if(userIndex> 0){
            // Each span draws in the theme colour without an underline; only the link target
            // differs between them.
            protocolSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String policyUrl=AppConfig.Companion.getConfig().getPolicyUrl();
                    Navigator.INSTANCE.openSimpleWeb(policyUrl, "隐私政策");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(AppContextHelper.INSTANCE.getColorCompat(R.color.common_theme_color));
                    ds.setUnderlineText(false);
                }
            },userIndex, userIndex+6, 0);
        }

        int startIndex=protocol.indexOf("《隐私政策》");
        if(startIndex> 0){
            protocolSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Unlike the other links, this one passes the isAuth flag through
                    // buildPolicyUrl and starts SimpleWebActivity directly with title and url
                    // extras.
                    String policyUrl = buildPolicyUrl();
                    Intent intent=new Intent(AppContextHelper.INSTANCE.getActivityContext(), SimpleWebActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", policyUrl);
                   Navigator.INSTANCE.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(AppContextHelper.INSTANCE.getColorCompat(R.color.common_theme_color));
                    ds.setUnderlineText(false);
                }
            },startIndex, startIndex+6, 0);
        }
        int childIndex=protocol.indexOf("《儿童隐私政策》");
        if(childIndex> 0){
            protocolSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String policyUrl=AppConfig.Companion.getConfig().getPolicyUrl();
                    Navigator.INSTANCE.openSimpleWeb(policyUrl, "隐私政策");

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(AppContextHelper.INSTANCE.getColorCompat(R.color.common_theme_color));
                    ds.setUnderlineText(false);
                }
            },childIndex, childIndex+ 8, 0);
        }

        int shareIndex=protocol.indexOf("《第三方SDK信息共享清单》");
        if(shareIndex> 0){
            protocolSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String policyUrl=AppConfig.Companion.getConfig().getPolicyUrl();
                    Navigator.INSTANCE.openSimpleWeb(policyUrl, "隐私政策");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(AppContextHelper.INSTANCE.getColorCompat(R.color.common_theme_color));
                    ds.setUnderlineText(false);
                }
            },shareIndex, shareIndex+ 14, 0);
        }

        // Without LinkMovementMethod, touches never reach the ClickableSpans. The SPANNABLE buffer
        // type keeps the spans on the text.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(protocolSpan,TextView.BufferType.SPANNABLE);
    }


    public static void showPrivacyDialog(final CopyErrorListener<Boolean> listener) {
        // With consent already stored, no dialog is shown and the listener receives true before
        // this method returns.
        if (isAgreed()) {
            checkAgreement();
            showing=false;
            if (listener != null) {
               listener.onResult(true);
            }
            return;
        }
        showing=true;
        View contentView=View.inflate(AppContextHelper.INSTANCE.getActivityContext(), R.layout.dialog_private_protocol_layout,null);
        TextView detailView=contentView.findViewById(R.id.detail);
        Button agreeBtn=contentView.findViewById(R.id.agreeBtn);
        TextView closeBtn=contentView.findViewById(R.id.closeBtn);
        // Linkifying after showing still works because detailView belongs to the shown content
        // view.
        DialogUtils2.INSTANCE.showPendingView(contentView);

        linkifyProtocolText(detailView);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireInstance needs the application object to be initialised before the user
                // can agree.
                SWApp app = SWApp.Companion.requireInstance();
                AnalyticsHelper.init(true, app);
                // Analytics is initialised before the flag is saved, so the flag is stored only
                // after that call returns.
                saveAgreement();
                DialogUtils2.INSTANCE.dismissPendingDialog();
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is left unchanged, so the next call shows the dialog again.
                showing = false;
                DialogUtils2.INSTANCE.dismissPendingDialog();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean showing) {
        PrivacyProtocol.showing = showing;
    }

    public static void resetShowing() {
        showing = false;
    }
}
