/*
 * Settings screen that opens the common settings and about screens and shows the app version in a
 * red-dot view. onCreate builds the views before it calls checkUpdateInfo(false), so
 * mRedDotRightCornerView already exists if doHasNewVersionOperation runs. That override then shows
 * the dot and replaces the installed version name with the latest one from UpdateInfo.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.view.View;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.view.RedDotRightCornerView;

public class HomeSettingsActivity extends BaseCheckUpdateActivity implements View.OnClickListener {

    private static final String TAG = HomeSettingsActivity.class.getSimpleName();

    private AccountService mAccountService;
    private RedDotRightCornerView mRedDotRightCornerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView has to run before checkUpdateInfo, because doHasNewVersionOperation writes to
        // mRedDotRightCornerView, which initView assigns.
        initView();

        mAccountService = AccountService.getInstance();

        checkUpdateInfo(false);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.home_settings_custom_common).setOnClickListener(this);
        findViewById(R.id.home_settings_custom_about).setOnClickListener(this);

        mRedDotRightCornerView = findViewById(R.id.red_dot_view);
        // The label starts with the installed version name and is only replaced when a newer
        // version is reported.
        mRedDotRightCornerView.setText(StringUtils.jointString(getString(R.string.version), BaseUtil.getVersionName()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.home_settings_custom_common:
                toActivity(CommonActivity.class);
                break;
            case R.id.home_settings_custom_about:
                // When isShortClick returns true, the tap is dropped and AboutActivity is not
                // opened.
                if (TimeUtil.isShortClick()) {
                    return;
                }
                toActivity(AboutActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.settings);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {
        // The dot becomes visible and the label switches from the installed version to
        // updateInfo's latest version name.
        mRedDotRightCornerView.setDotVisibility(View.VISIBLE);
        mRedDotRightCornerView.setText(StringUtils.jointString(getString(R.string.version), updateInfo.getLatestVersionName()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_settings;
    }

}
