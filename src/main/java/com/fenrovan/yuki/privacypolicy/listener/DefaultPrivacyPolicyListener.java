package com.fenrovan.yuki.privacypolicy.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a clicked policy link in the browser; agree and cancel are left to the caller.
 */
public abstract class DefaultPrivacyPolicyListener implements OnPrivacyPolicyListener {
    private final Activity activity;

    public DefaultPrivacyPolicyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPolicyClick(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
