/*
 * Shows the signed-in user's account screen: the stored nickname, an avatar made from its first
 * character, and a list whose rows open other screens. onCreate finds the views, sets up the list
 * adapter and click handlers, and calls checkUpdateInfo(false). Each onResume asks
 * ConferenceManager for the user info and redraws the name and avatar if the stored nickname has
 * changed. A UserInfoEvent arriving on the main thread redraws the account list. Tapping the user
 * info row opens AccountSetActivity.
 */
package com.zalmevik.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.adapter.AccountDisplayAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseCheckUpdateActivity implements View.OnClickListener {
    private TextView mSetUserInfo, mTvUserImage, mUserNickName;
    private ListView mAccountInfo;
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private AccountDisplayAdapter mAccountDisplayAdapter;
    private Context mContext;
    private ImageView mIvBack;
    private StoreUtil mStoreUtil;
    private String mCutomerNickName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        mContext = this;
        mAccountInfo = findViewById(R.id.userinfo_display_list);
        View userInfo = findViewById(R.id.ll_userinfo);
        mTvUserImage = findViewById(R.id.tv_name_icon);
        mUserNickName = findViewById(R.id.tv_name);
        mStoreUtil = StoreUtil.getInstance(this);
        mCutomerNickName = mStoreUtil.getCustomerNickName();
        // The stored nickname must not be null here, because trim is called on it now and onResume
        // later calls equals on it.
        mUserNickName.setText(mCutomerNickName.trim());
        mIvBack = findViewById(R.id.iv_back);
        userInfo.setOnClickListener(this);
        mSetUserInfo = findViewById(R.id.tv_setInfo);
        mAccountDisplayAdapter = new AccountDisplayAdapter(mContext);
        mAccountInfo.setAdapter(mAccountDisplayAdapter);
        doWithClickListener();
        setHeadPicture();
        checkUpdateInfo(false);
    }

    private void doWithClickListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAccountInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防止快速点击
                if (TimeUtil.isShortClick()) {
                    return;
                }
                // Positions 1, 2 and 3 open the common, conference info and about screens, and any
                // other position, including 0, does nothing.
                if (position == 1) {

                    toActivity(CommonActivity.class);
                } else if (position == 2) {

                    toActivity(ConferenceInfoActivity.class);
                } else if (position == 3) {

                    toActivity(AboutActivity.class);
                }
            }
        });
    }

    /**
     * 设置头像图片
     */
    private void setHeadPicture() {
        String namePic;
        if (TextUtils.isEmpty(mCutomerNickName)) {
            namePic = "";
        } else {
            // The avatar shows the first character of the nickname, and an empty nickname leaves
            // it blank. It is set in onCreate and refreshed in onResume when the nickname changes.
            namePic = StringUtils.getFirtChar(mCutomerNickName);
        }
        // The avatar view is made visible even when namePic is empty.
        mTvUserImage.setVisibility(View.VISIBLE);
        mTvUserImage.setText(namePic);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user info is requested again on every return to the foreground, and the list refresh
        // for it happens in onMeetingDataApiEvent.
        getUserInfo();
        String newNickName = mStoreUtil.getCustomerNickName();
        // The comparison is against the last name shown, and mCutomerNickName is updated
        // whenever it changes, together with the label and the avatar initial.
        if (!mCutomerNickName.equals(newNickName)) {
            mCutomerNickName = newNickName;
            // Only the displayed text is trimmed. mCutomerNickName keeps the raw stored value, so
            // the next comparison is against exactly what StoreUtil returns.
            mUserNickName.setText(newNickName.trim());
            setHeadPicture();
        }
    }

    @Override
    protected String hasTitle() {
        return "";
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_display;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_userinfo) {
            Intent intent = new Intent(UserInfoActivity.this, AccountSetActivity.class);
            // The activity is started through mContext, which onCreate set to this activity.
            mContext.startActivity(intent);
        }
    }


    /**调用接口请求个性化信息
     */
    private void getUserInfo() {
        StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
        try {
            // parseInt throws for a null or non-numeric customer id. The catch prints the stack
            // trace, so no request is sent and the screen keeps showing the stored values.
            int customerId = Integer.parseInt(storeUtil.getCustomerId());
            ConferenceManager manager = ConferenceManager.sharedInstance(getApplicationContext());
            manager.getUserInfo(customerId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**接口请求成功后更新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingDataApiEvent(final MeetingDataApiEvent event) {
        LogUtil.d(TAG, "dataApiEvent");
        // Only the user info event redraws the list, using whatever data the adapter already reads. Other
        // event codes are ignored.
        if (event.event == ConferenceEventId.UserInfoEvent) {
            // The null check guards an event that arrives before onCreate has created the adapter.
            if (mAccountDisplayAdapter != null) {
                mAccountDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

}
