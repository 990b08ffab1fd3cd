/*
 * Settings screen with a single howling-detect switch whose state is kept in StoreUtil. initView
 * sets the switch from the stored value, and onChecked writes each change back at once, so the
 * next visit shows the last choice. The back arrow simply finishes the activity.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.view.View;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.view.CustomItemView;

public class CommonActivity extends BaseActivity implements View.OnClickListener, CustomItemView.RightCheckedListener {

    private static final String TAG = CommonActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        CustomItemView howlingDetect = findViewById(R.id.howling_detect);
        howlingDetect.setOnRightCheckedListener(this);
        // The switch shows the stored setting when the screen opens, so it stays in line with the
        // value onChecked saves.
        howlingDetect.setRightChecked(StoreUtil.getInstance(getApplicationContext()).getHowlingDetect());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.common);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChecked(View v, boolean checked) {
        switch (v.getId()){
            case R.id.howling_detect:
                LogUtil.d(TAG, "checked:", checked);
                // Saved on every toggle, with no separate confirm step, so leaving the screen by
                // any route keeps the change.
                StoreUtil.getInstance(getApplicationContext()).setHowlingDetect(checked);
                break;
            default:
                break;
        }
    }
}
