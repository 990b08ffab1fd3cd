/*
 * Base for activities that share a meeting invitation through the system share sheet.
 * hasSystemError checks that the conference manager, the stored invitation URL and the long URL
 * all exist; when a URL is missing it requests the invitation again and shows a toast. makeShare
 * asks asynchronously for a short URL, falls back to the long URL when none comes back, and passes
 * the formatted link to doShare.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.videoconference.R;

/**
 * @describe : 分享基类
 */
public abstract class BaseShareActivity extends BaseActivity {
    private final static String TAG = BaseShareActivity.class.getSimpleName();

    protected boolean hasSystemError() {
        if (ConferenceManager.sharedInstance(getApplicationContext()) == null) {
            return true;
        }
        // The invitation URL comes from StoreUtil storage, while the long URL comes from the
        // conference manager; both must be non-empty.
        String invitationUrl = StoreUtil.getInstance(getApplicationContext()).getInvitationUrl();
        LogUtil.d(TAG, "invitationUrl:", invitationUrl);
        if (TextUtils.isEmpty(invitationUrl) || TextUtils.isEmpty(getLongUrl())) {
            // Requests the invitation again so that a later share attempt can succeed; this
            // attempt still reports an error.
            ConferenceManager.sharedInstance(BaseShareActivity.this).getMeetingInvitation(0, false);
            ToastUtil.toast(getApplicationContext(), getString(R.string.system_fix), false);
            return true;
        }
        return false;
    }

    protected void makeShare() {
        if (hasSystemError()) return;
        ConferenceManager conferenceManager = ConferenceManager.sharedInstance(BaseShareActivity.this);
        String longUrl = conferenceManager.getLongUrl();
        conferenceManager.getShortUrl(longUrl, new ConferenceManager.OnGetShortUrlCallback() {
            @Override
            public void getShortUrl(String shortUrl) {
                LogUtil.d(TAG, "shortUrl", shortUrl);
                // A null or empty short URL falls back to the long URL, so sharing goes ahead
                // either way.
                if (TextUtils.isEmpty(shortUrl)) {
                    shortUrl = longUrl;
                }
                doShare(getString(R.string.meeting_invite), "meeting",
                        ConferenceManager.sharedInstance(BaseShareActivity.this).makeShortUrl(shortUrl));
            }
        });
    }

    protected void doShare(String title, String tip, String content) {
        // 系统分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // tip becomes the message subject and content the shared text; title is used only as the
        // chooser heading.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, tip);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Starts the chooser in a new task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, title));
    }


    protected String getLongUrl() {
        return ConferenceManager.sharedInstance(getApplicationContext()).getLongUrl();
    }

}
