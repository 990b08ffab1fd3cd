/*
 * About screen that shows the installed version, links to the service-terms and privacy pages, and
 * runs an update check as soon as it opens. Its layout, title and divider come from hooks that
 * override BaseCheckUpdateActivity.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.account.service.AccountService;

public class AboutActivity extends BaseCheckUpdateActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";
    private TextView mTvVersion;
    private AccountService mAccountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mTvVersion = findViewById(R.id.tv_current_version);
        TextView tvSercive = findViewById(R.id.tv_service);
        TextView tvPrivate = findViewById(R.id.tv_private);
        tvSercive.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        // The version text is the localized label followed by BaseUtil.getVersionName().
        mTvVersion.setText(StringUtils.jointString(getString(R.string.current_version), BaseUtil.getVersionName()));
        mAccountService = AccountService.getInstance();
        // Starts the update check inherited from BaseCheckUpdateActivity. The views above are
        // already bound when it runs.
        checkUpdateInfo(true);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.about);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_service:
                // Both links open ServiceOrPrivacyActivity with the "serviceOrPrivacy" extra: the
                // service link passes true and the privacy link passes false.
                toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", true);
                break;
            case R.id.tv_private:
                toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", false);
                break;
        }
    }
}
