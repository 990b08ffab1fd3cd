/*
 * Shows either the service agreement or the privacy policy, chosen by a boolean extra. The text is
 * loaded from a bundled file inside a BackForeTask and then placed in a TextView, and the back
 * button closes the screen.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.BackForeTask;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.util.FileUtil;

public class ServiceOrPrivacyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ServiceOrPrivacyActivity.class.getSimpleName();
    public static final String SERVICE_OR_PRIVACY = "serviceOrPrivacy";

    private boolean mIsService = false;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that mIsService is already set for any overridden hook,
        // such as hasTitle, that the parent may call during creation.
        mIsService = getIntent().getBooleanExtra(SERVICE_OR_PRIVACY, false);
        super.onCreate(savedInstanceState);
        initData();
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initData() {
        TextView tvServiceOrPrivacy = findViewById(R.id.tv_service_privacy);
        new BackForeTask<String>() {
            @Override
            protected String doInBackGround() {
                // Both calls pick service.txt when mIsService is true and privacy.txt otherwise,
                // so the logged and returned text come from the same file, read twice.
                LogUtil.d(TAG,
                        FileUtil.getServiceOrPrivacy(getApplicationContext(), mIsService ? "service.txt" : "privacy.txt"));
                return FileUtil.getServiceOrPrivacy(getApplicationContext(), !mIsService ? "privacy.txt" : "service.txt");
            }

            @Override
            protected void onPostExecute(String result) {
                tvServiceOrPrivacy.setText(result);
            }
        }.execute();
    }

    @Override
    protected String hasTitle() {
        return getString(mIsService ? R.string.service_agreement : R.string.privacy_policy);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any click that arrives here
        // closes the screen.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_privacy;
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }
}
