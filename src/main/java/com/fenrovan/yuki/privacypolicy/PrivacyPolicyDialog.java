/*
 * The privacy agreement dialog is shown through a Builder that collects the texts, the two URLs
 * and one listener. show() turns the message into a SpannableString, makes each policy name a
 * link, wires both buttons to the listener and shows the dialog. Only after that does it give the
 * message view a LinkMovementMethod, without which the links would not respond to taps. The link,
 * agree and cancel paths all call the listener, so it must be set before the dialog is used.
 */
package com.fenrovan.yuki.privacypolicy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenrovan.yuki.privacypolicy.listener.OnPrivacyPolicyListener;

/**
 * The agreement dialog: back and outside touches don't close it, the two policy names in the
 * message are links, and the buttons agree or cancel.
 */
public class PrivacyPolicyDialog extends AlertDialog {

    /**
     * The constructor is package-private, so dialogs are only made through Builder.show().
     */
    PrivacyPolicyDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String userText;
        private String privacyText;
        private String userUrl;
        private String privacyUrl;
        private String affirmText;
        private String cancelText;
        /**
         * This receives link clicks, agree and cancel. It is read when each click happens, not
         * when show() runs.
         */
        private OnPrivacyPolicyListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPolicySpan(String userText, String privacyText) {
            this.userText = userText;
            this.privacyText = privacyText;
            return this;
        }

        public Builder setPolicyUrl(String userUrl, String privacyUrl) {
            this.userUrl = userUrl;
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setAffirmText(String affirmText) {
            this.affirmText = affirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setListener(OnPrivacyPolicyListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only the first occurrence of span is linked, and a name missing from the message leaves
         * it unlinked. For example, "请阅读《用户协议》" with span "《用户协议》" links chars 3 to 9.
         * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
         */
        private void link(SpannableString text, String span, final String url) {
            int start = text.toString().indexOf(span);
            if (start < 0) return;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onPolicyClick(url);
                }
            }, start, start + span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public PrivacyPolicyDialog show() {
            // Both policy names are linked before the dialog exists, so the message it shows
            // already carries the spans.
            SpannableString text = new SpannableString(message);
            link(text, userText, userUrl);
            link(text, privacyText, privacyUrl);

            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(text);
            // A non-cancelable dialog ignores both back and outside touches, which leaves the two
            // buttons as the only way out.
            dialog.setCancelable(false);
            // AlertDialog dismisses itself after a button click, so the listener is only told
            // which choice was made.
            dialog.setButton(BUTTON_POSITIVE, affirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onPolicyAgree();
                }
            });
            dialog.setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onPolicyCancel();
                }
            });
            // The message view only exists once the dialog's content is created by show(), so
            // findViewById must come after this call.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            return dialog;
        }
    }
}
