/*
 * Shows one participant's video in a large window and the others in a horizontal strip of tiles.
 * layoutDisplay sorts the activity's user list, moves the entry flagged focusBigWindow into
 * viewLayout, and copies the rest into copyList, which is the list the strip adapter shows. Remote
 * video is started for the strip positions visible once scrolling stops and stopped for the rest;
 * stopping first saves the last frame as a still background. The activity's callbacks
 * (addCustomer, removeCustomer, update, userVideoChange) and switchToBigWindow edit copyList under
 * the fragment's lock and then notify the adapter. The host must be a
 * PhoneVideoConferenceActivity, because the code casts getActivity() to that type.
 */
package com.zalmevik.videoconference.fragment;

import com.zalnovia.himtgsig.Parameter;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.Resolution;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.IConferenceUpdate;
import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;
import com.zalmevik.videoconference.adapter.VideoConferenceFoucusAdapter;
import com.zalmevik.videoconference.model.UserWithView;
import com.zalmevik.videoconference.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class VideoConferenceFocusFragment extends Fragment implements IConferenceUpdate {
    private static final String TAG = VideoConferenceFocusFragment.class.getSimpleName();
    private RecyclerView mRvContent;
    private LinearLayoutManager layoutManager;
    private Context mContext;
    /**
     * Number of strip tiles taken as visible at once. It is passed to the adapter, and onResume
     * uses it to pick positions 0 to 3.
     */
    private final int SMALL_WINDOWS_ITEM = 4;
    private VideoConferenceFoucusAdapter mAdapter;
    private RelativeLayout viewLayout;
    /**
     * The entry now in the big window. It is set only by refreshFocusView, and update() uses it to
     * send a change for the same RTC user id to the big-window layout.
     */
    private UserWithView currentFocusUserView;
    /**
     * Strip entries, never including the focus user. The adapter holds this same list object, so
     * every add, remove or move here must be followed by a matching notify call.
     */
    private List<UserWithView> copyList = new Vector<>();
    /**
     * True while the strip is in its raised position. translateRecycler moves it down only when
     * this is true and up only when it is false, so repeated calls in one direction move it once.
     */
    private boolean hasRecyclerRisen = true;
    /**
     * Read in onCreateView from the webdemen_4 dimension and applied to all four sides of the big
     * window's layout.
     */
    private int margin;
    /**
     * Distance the strip is moved down when the activity's bottom bar is hidden. It stays 0 when
     * the no-argument constructor is used.
     */
    private int mTransY = 0;

    /**
     * Fragments need a public no-argument constructor; the system uses it when it makes the page
     * anew. The strip then does not move.
     */
    public VideoConferenceFocusFragment() {
    }

    public VideoConferenceFocusFragment(int transY) {
        this.mTransY = transY;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View focusFragment = inflater.inflate(R.layout.activity_phone_video, container, false);
        viewLayout = focusFragment.findViewById(R.id.rl_one_video);
        mRvContent = focusFragment.findViewById(R.id.member_list);
        // Returning null from onSaveInstanceState means no scroll position is kept. A recreated
        // strip therefore starts at the first tile, which matches the 0-to-3 range that onResume
        // starts.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public Parcelable onSaveInstanceState() {
                LogUtil.d(TAG, "onSaveInstanceState");
                return null;
            }

            @Override
            public void onRestoreInstanceState(Parcelable state) {
                LogUtil.d(TAG, "onRestoreInstanceState:" + state);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvContent.setLayoutManager(layoutManager);
        // A view made again while the fragment lives on takes the adapter made for the old one.
        mRvContent.setAdapter(mAdapter);
        // With no item animator, notify calls redraw the tiles at once, with no move or fade
        // animation.
        mRvContent.setItemAnimator(null);
        // View type 1 gets a pool size of zero, so tiles of that type are never kept for reuse
        // after they leave the screen.
        mRvContent.getRecycledViewPool().setMaxRecycledViews(1, 0);
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.d(TAG, "onScrollStateChanged:" + newState);
                // Videos are re-chosen only when scrolling settles, so a fling does not start and
                // stop streams for every tile it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    LogUtil.d(TAG, "onScrollStateChanged visible from:" + firstVisible, " to ", lastVisible);

                    processRemoteVideo(firstVisible, lastVisible);

                    return;
                }
            }
        });
        margin = (int) getActivity().getResources().getDimension(R.dimen.webdemen_4);
        // Must run after mRvContent and margin are set, because the layout path shows or hides the
        // strip and applies margin to the big window.
        layoutDisplay();
        return focusFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the pool and removing the child views detaches the tile layouts from this
        // RecyclerView. The layouts belong to UserWithView entries that copyList keeps, and they
        // may later be attached to a new strip or to the big window.
        mRvContent.getRecycledViewPool().clear();
        mRvContent.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");

        // Restarts the big window's stream first, then the strip tiles shown after a resume.
        List<UserWithView> listAll = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        for (UserWithView data : listAll) {
            if (data.focusBigWindow) {
                startRemoteVideo(data);
                break;
            }
        }

        if (copyList.size() > 0) {
            int firstVisible = 0;
            // The range covers the first four positions, or fewer when the list is shorter. For
            // example, 6 entries give 0..3 and 2 entries give 0..1.
            int lastVisible = copyList.size() > SMALL_WINDOWS_ITEM ? SMALL_WINDOWS_ITEM - 1 : copyList.size() - 1;
            LogUtil.d(TAG, "onResume visible from:" + firstVisible, " to ", lastVisible);
            processRemoteVideo(firstVisible, lastVisible);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        List<UserWithView> listAll = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        for (UserWithView data : listAll) {
            if (data.focusBigWindow) {
                stopRemoteVideo(data);
                break;
            }
        }

        // With -1 as the end, the size check passes for any list, even an empty one, and every
        // index is above -1, so every strip stream is stopped.
        processRemoteVideo(-1, -1);
    }

    /**
     * Starts video for positions from startFirst to startEnd inclusive and stops it everywhere
     * else. For example, with 5 entries and 1..3, positions 0 and 4 are stopped and 1, 2 and 3 are
     * started. When startEnd is not below the size, nothing is changed and only an error is
     * logged. A RecyclerView with no visible items reports -1 for both ends, which stops all
     * streams.
     */
    private void processRemoteVideo(int startFirst, int startEnd) {
        LogUtil.w(TAG, "processRemoteVideo startFirst:", startFirst, ",startEnd:", startEnd);
        if (copyList.size() > startEnd) {
            for (int i = 0; i < copyList.size(); i++) {
                if (i < startFirst || i > startEnd) {
                    stopRemoteVideo(copyList.get(i));
                } else {
                    startRemoteVideo(copyList.get(i));
                }
            }
        } else {
            //error
            LogUtil.e(TAG, "processRemoteVideo overflow, total size:", copyList.size());
        }
    }

    /**
     * Skips the local user and any remote user whose video is off. A stream that was already
     * started is only unmuted; otherwise rendering is started into the tile's HiCloudTextureView.
     */
    private void startRemoteVideo(@NonNull UserWithView data) {
        HiCloudTextureView remoteView = data.view.findViewById(R.id.video_view);
        LogUtil.d(TAG, "startRemoteVideo:", data.user.getMeetingNickName());
        if (!data.user.isLocal() && data.user.getVideoStatus()) {
            ConferenceManager manager = ConferenceManager.sharedInstance(mContext);
            if (data.user.isVideoStart()) {
                manager.muteRemoteVideo(data.user.getRtcUserId(), false);
            } else {
                LogUtil.d(TAG, "startRemoteVideo:", data.user.getMeetingNickName());
                ConferenceManager.sharedInstance(mContext).startRemoteVideo(data.user.getRtcUserId(), remoteView);
            }
        }
    }

    /**
     * Acts only for a remote user whose video is on and whose stream has started. The current
     * frame is copied into the background view before stopping, so the tile shows a still image
     * instead of going blank.
     */
    private void stopRemoteVideo(@NonNull UserWithView data) {
        LogUtil.d(TAG, "stopRemoteVideo:", data.user.getMeetingNickName());
        if (!data.user.isLocal() && data.user.getVideoStatus() && data.user.isVideoStart()) {
            LogUtil.d(TAG, "stopRemoteVideo show texture bg:", data.user.getMeetingNickName());
            final View videoViewBg = data.view.findViewById(R.id.video_view_bg);
            HiCloudTextureView remoteView = data.view.findViewById(R.id.video_view);
            // The previous snapshot is recycled before a new one is set, so each background keeps
            // at most one live bitmap.
            clearBackgroundBitmap(videoViewBg);
            videoViewBg.setBackground(new BitmapDrawable(getResources(), remoteView.getBitmap()));
            ConferenceManager.sharedInstance(mContext).stopRemoteVideo(data.user.getRtcUserId());
        }
    }

    /**
     * Recycles the bitmap of a BitmapDrawable background but leaves that drawable in place. Each
     * caller therefore sets a new background right after this call.
     */
    private void clearBackgroundBitmap(@NonNull View videoViewBg) {
        Drawable drawable = videoViewBg.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    /**
     * Gives the view a fixed size, centred in its parent. The rule only takes effect when the
     * parent is a RelativeLayout.
     */
    private void setSurfaceViewLayout(@NonNull View surfaceView, int videoDisplayWidth, int videoDisplayHeight) {
        LogUtil.d(TAG, "setSurfaceViewLayout:", surfaceView, ", display dimension:", videoDisplayWidth, "x", videoDisplayHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoDisplayWidth, videoDisplayHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Sorts the activity's own list in place, so the activity sees the new order too. When no
     * entry is flagged focusBigWindow, nothing is laid out and copyList keeps its old content.
     */
    private void layoutDisplay() {
        LogUtil.d(TAG, "layoutDisplay");
        List<UserWithView> listAll = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        sortList(listAll);
        UserWithView focusBigWindowUser = null;
        for (UserWithView data : listAll) {
            if (data.focusBigWindow) {
                focusBigWindowUser = data;
                break;
            }
        }

        if (focusBigWindowUser != null) {
            refreshFocusView(focusBigWindowUser);

            // copyList is refilled in sorted order minus the focus user, so the strip order
            // follows sortList.
            copyList.clear();
            copyList.addAll(listAll);
            copyList.remove(focusBigWindowUser);
            LogUtil.d(TAG, "after remove the list size is " + copyList.size());
            // Runs after refreshFocusView has set currentFocusUserView, so update() can tell the
            // strip entries from the focus entry.
            resetViews();

            processFloatingLayout();
            // On the first layout the adapter may just have been created inside
            // processFloatingLayout. On later layouts the existing adapter is told the whole list
            // changed.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            LogUtil.e(TAG, "layoutDisplay wrong");
        }

    }

    private void resetViews() {
        for (UserWithView data : copyList) {
            resetView(data);
        }
    }

    /**
     * Replays change ids through update to redraw the whole tile from the user's current state: 2
     * sets name and role, 10 sets the local user's name icon, 3 applies remote video state, 6
     * applies resolution, and 8 sets the focus or select label.
     */
    private void resetView(@NonNull UserWithView data) {
        update(data, 2);
        update(data, 10);
        update(data, 3);
        update(data, 6);
        update(data, 8);
    }

    private void hideSmallWindowLayout() {
        LogUtil.d(TAG, "hideSmallWindowLayout");
        if (mRvContent != null) {
            mRvContent.setVisibility(View.GONE);
        }
    }

    private void showSmallWindowLayout() {
        LogUtil.d(TAG, "showSmallWindowLayout");
        mRvContent.setVisibility(View.VISIBLE);
        // Brought to front so the strip draws over the big window in the shared layout.
        mRvContent.bringToFront();
        if (mAdapter == null) {
            // The adapter is created only once and is handed copyList itself; onCreateView hands it
            // to a view made again. All later changes go through notify calls on that list.
            mAdapter = new VideoConferenceFoucusAdapter(getActivity(), copyList, SMALL_WINDOWS_ITEM);
            mRvContent.setAdapter(mAdapter);
            LogUtil.d(TAG, "showSmallWindowLayout:" + mRvContent.hasPendingAdapterUpdates());
        }
        // Posted so it runs after layout. translateRecycler only moves the strip while it is
        // raised, so calling this again does not push it further down.
        mRvContent.post(() -> {
            if (getActivity() != null && !((PhoneVideoConferenceActivity) getActivity()).isBottomShow()) {
                translateRecycler(true, mTransY);
            }
        });
    }

    private void processFloatingLayout() {
        LogUtil.d(TAG, "processFloatingLayout:" + copyList.size() + ",mAdapter:" + mAdapter);

        if (copyList.size() > 0) {
            showSmallWindowLayout();
        } else {
            hideSmallWindowLayout();
        }
    }

    /**
     * List.add on a Vector returns true, so only a null entry is skipped here.
     */
    @Override
    public void addCustomer(UserWithView data, List<UserWithView> listAll) {
        LogUtil.d(TAG, "addCustomer:" + data);
        synchronized (this) {
            if (data != null && copyList.add(data)) {
                resetView(data);
                int index = copyList.indexOf(data);
                LogUtil.d(TAG, "addCustomer index:" + index);
                processFloatingLayout();

                if (mAdapter != null) {
                    mAdapter.notifyItemInserted(index);
                    // Rebinds the inserted tile so it binds from the entry just reset.
                    mAdapter.notifyItemRangeChanged(index, 1);
                }

                // After 50 ms on the main thread, a user with video is moved ahead of the remote
                // users without video. For example, [A(video), B(none), C(none)] plus D(video)
                // first becomes [A, B, C, D], then [A, D, B, C].
                if (data.user.getVideoStatus()) {
                    //延迟后重新排序
                    TaskService.getInstance().postTaskInMain(() -> {
                        LogUtil.d(TAG, "addCustomer for sorting");
                        userVideoChange(data, true);
                    }, 50);
                }
            }
        }
    }

    @Override
    public void removeCustomer(UserWithView data, int position, List<UserWithView> listAll) {
        Log.d(TAG, "removeCustomer:" + data + ",removedPosition:" + position);
        synchronized (this) {
            if (data != null) {
                int index = copyList.indexOf(data);
                // Counted before removal, from the removed index to the old end, so every tile
                // that shifts left is rebound. For example, removing index 1 of 5 rebinds 4
                // positions.
                int range = copyList.size() - index;
                LogUtil.d(TAG, "removeCustomer index:" + index);
                copyList.remove(data);

                if (mAdapter != null) {
                    mAdapter.notifyItemRemoved(index);
                    mAdapter.notifyItemRangeChanged(index, range);
                }
                processFloatingLayout();
            }
        }
    }

    @Override
    public void update(UserWithView view, int changeId) {
        LogUtil.d(TAG, "update UserWithView:" + view + " changeId:" + changeId);
        // Returns when the fragment is not attached, because the steps below need resources and a
        // context.
        if (getContext() == null) {
            return;
        }

        UserWithView tmpView = currentFocusUserView;
        if (tmpView != null) {
            if (TextUtils.equals(tmpView.user.getRtcUserId(), view.user.getRtcUserId())) {
                view = tmpView;
            }
        }

        if (view == null || view.user == null || view.view == null) {
            return;
        }

        ConferenceUser user = view.user;
        RelativeLayout layout = view.view;

        LogUtil.d(TAG, "update:" + changeId + " for user:" + user.getRtcUserId() + "   isLocal :" + user.isLocal());

        // Ids 1 and 2 update the name, 3 applies remote video state, 10 applies local mute, 6
        // applies resolution, and 8 and 9 update the focus or select label. Any other id does
        // nothing.
        switch (changeId) {
            case 1:
            case 2:
                showCustomerNameAndRole(view);
                break;
            case 3: {
                //远端用户视频开关状态通知
                if (!user.isLocal()) {
                    // The name icon shows when video is off or the resolution is unknown. Only the
                    // big window starts or stops its stream here; strip streams follow visibility
                    // through processRemoteVideo.
                    Resolution r = user.getVideoResolution();
                    boolean hasResolutionInfo = r != null && r.width > 0 && r.height > 0;
                    showNameIcon(layout, view.focusBigWindow, !user.getVideoStatus() || !hasResolutionInfo);
                    if (view.focusBigWindow) {
                        if (user.getVideoStatus()) {
                            startRemoteVideo(view);
                        } else {
                            stopRemoteVideo(view);
                        }
                    }
                }
            }
            break;

            case 10:
                //显示名字图标
                if (user.isLocal()) {
                    // The local user's icon shows when their own video is muted.
                    showNameIcon(layout, view.focusBigWindow, user.isVideoMute());
                }
                break;
            case 6: {
                LogUtil.d(TAG, "resolution changed");
                showResolution(user, layout, view.focusBigWindow);
                // The resolution label is always refreshed, but the icon and the big-window
                // surface size change only once a resolution is known. For a local user, "has
                // video" means not muted; for a remote user, it means the video status is on.
                Resolution r = user.getVideoResolution();
                if (r != null && r.width > 0 && r.height > 0) {
                    boolean hasVideo = user.isLocal() ? !user.isVideoMute() : user.getVideoStatus();
                    showNameIcon(layout, view.focusBigWindow, !hasVideo);
                    if (view.focusBigWindow) {
                        setFocusUserLayout(view);
                    }
                }
            }
            break;
            case 8://焦点和选看一起处理
            case 9:
                final TextView label = layout.findViewById(R.id.tv_look_him_flag);
                LogUtil.d(TAG, "update focus status:", user.getFocusStatus(), " ,select status:", user.getSelectStatus());
                // Focus takes priority over select when both are set.
                if (user.getFocusStatus()) {
                    label.bringToFront();
                    label.setVisibility(View.VISIBLE);
                    label.setText(getText(R.string.rights_focus_video));
                } else if (user.getSelectStatus()) {
                    label.bringToFront();
                    label.setVisibility(View.VISIBLE);
                    label.setText(getText(R.string.rights_select_video));
                } else {
                    label.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Sorts the local user first, then remote users with video, then remote users without. Within
     * each group, earlier join time comes first, because the result equals t1 minus t2. For
     * example, L(local), A(video, 100), B(none, 50) and C(video, 200) sort to L, A, C, B.
     */
    private void sortList(List<UserWithView> listAll) {
        Collections.sort(listAll, new Comparator<UserWithView>() {
            @Override
            public int compare(UserWithView o1, UserWithView o2) {//return-正序，+逆序
                boolean user1IsLocal = o1.user.isLocal();
                boolean user2IsLocal = o2.user.isLocal();
                if (user1IsLocal || user2IsLocal) {
                    return (user2IsLocal ? 1 : 0) - (user1IsLocal ? 1 : 0);
                } else {
                    boolean user1HasCamera = o1.user.getVideoStatus();
                    boolean user2HasCamera = o2.user.getVideoStatus();

                    if (user1HasCamera && user2HasCamera) {
                        return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
                    } else if (user1HasCamera || user2HasCamera) {
                        return (user2HasCamera ? 1 : 0) - (user1HasCamera ? 1 : 0);
                    } else {
                        return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
                    }
                }
            }
        });
    }

    /**
     * Returns the index of the first remote entry in copyList whose video is off, or -1 if there
     * is none. Local entries are skipped, and the search runs on a copy of the list.
     */
    private int getLastAvalibleUserIndex() {
        int lastAvalibleUserIndex;
        List<UserWithView> tmplistAll = new ArrayList<>(copyList);
        for (UserWithView data : tmplistAll) {
            if (!data.user.isLocal() && !data.user.getVideoStatus()) {
                lastAvalibleUserIndex = tmplistAll.indexOf(data);
                return lastAvalibleUserIndex;
            }
        }
        return -1;
    }

    @Override
    public void userVideoChange(UserWithView data, boolean videoStarted) {
        synchronized (this) {
            if (!data.user.isLocal() && copyList.contains(data)) {
                int fromPosition = copyList.indexOf(data);
                UserWithView moveData = copyList.remove(fromPosition);
                int toPosition;
                int lastAvalibleUserIndex = getLastAvalibleUserIndex();
                if (lastAvalibleUserIndex != -1) {
                    toPosition = lastAvalibleUserIndex;
                    copyList.add(toPosition, moveData);
                } else {
                    // After the removal, the size equals the index the appended entry will get.
                    toPosition = copyList.size();
                    copyList.add(moveData);
                }
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                // Rebinds every position between the two ends inclusive. For example, a move from
                // 3 to 1 rebinds positions 1 to 3.
                mAdapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                LogUtil.d(TAG, "userVideoChange visible from:" + firstVisible, " to ", lastVisible);

                // Positions have shifted, so the visible range is read again and streams are
                // restarted or stopped to match.
                processRemoteVideo(firstVisible, lastVisible);
            }
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition, List<UserWithView> dataViews) {
    }

    /**
     * In the big window, the label sits at the top right, below the webdemen_80 offset. In a tile,
     * it has only a small right margin. The text reads like 1280X720. An unknown resolution leaves
     * it empty and INVISIBLE, so it keeps its space.
     */
    private void showResolution(ConferenceUser curUser, RelativeLayout layout, boolean bigWindow) {
        LogUtil.d(TAG, "showResolution user:" + curUser + "@layout:" + layout);
        if (curUser == null || layout == null) {
            return;
        }
        TextView resolutionTxt = layout.findViewById(R.id.resolution);
        Resolution r = curUser.getVideoResolution();

        if (r != null && r.width > 0 && r.height > 0) {
            LogUtil.d(TAG, "resolution:" + r.width + "x" + r.height + " for layout: " + layout);
            if (bigWindow) {
                RelativeLayout.LayoutParams resoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                resoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                resoParam.setMargins(0, (int) getResources().getDimension(R.dimen.webdemen_80), (int) getResources().getDimension(R.dimen.webdemen_14), 0);
                resolutionTxt.setLayoutParams(resoParam);
                resolutionTxt.setTextSize(getResources().getDimension(R.dimen.webdemen_6));
            } else {
                RelativeLayout.LayoutParams resoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                resoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                resoParam.setMargins(0, 0, (int) getResources().getDimension(R.dimen.webdemen_2), 0);
                resolutionTxt.setLayoutParams(resoParam);
                resolutionTxt.setTextSize(getResources().getDimension(R.dimen.webdemen_2));
            }

            resolutionTxt.setText(r.width + "X" + r.height);
            resolutionTxt.setVisibility(View.VISIBLE);
            resolutionTxt.bringToFront();

        } else {
            resolutionTxt.setText("");
            resolutionTxt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getContext();
    }

    /**
     * A local user's name gets the open-brace, me and close-brace strings appended. The role badge
     * shows only in the big window, and only for host or admin. The mic icon is always hidden.
     */
    private void updateNicknameAndRole(@NonNull RelativeLayout layout, @NonNull UserWithView userWithView) {
        TextView role = layout.findViewById(R.id.iv_host);
        TextView nickName = layout.findViewById(R.id.iv_name);

        ConferenceUser user = userWithView.user;
        String nickNameStr = user.getMeetingNickName();
        if (user.isLocal()) {
            nickName.setText(nickNameStr + mContext.getResources().getString(R.string.open_brace) +
                    mContext.getResources().getString(R.string.me) + mContext.getResources().getString(R.string.close_brace));
        } else {
            nickName.setText(nickNameStr);
        }

        if (userWithView.focusBigWindow) {
            if (user.getRole() == Parameter.Role.UserRoleHost) {
                role.setVisibility(View.VISIBLE);
                role.setText(mContext.getResources().getString(R.string.conference_host));
                role.setBackgroundResource(R.color.color_3F83F0);
            } else if (user.getRole() == Parameter.Role.UserRoleAdmin) {
                role.setVisibility(View.VISIBLE);
                role.setText(mContext.getResources().getString(R.string.manager));
                role.setBackgroundResource(R.color.color_FEB041);
            } else {
                role.setVisibility(View.GONE);
            }
        } else {
            role.setVisibility(View.GONE);
        }

        ImageView audioIcon = layout.findViewById(R.id.iv_micicon);
        audioIcon.setVisibility(View.GONE);
    }

    private void updateNameIconText(@NonNull RelativeLayout layout, @NonNull ConferenceUser user) {
        TextView nameIcon = layout.findViewById(R.id.name_icon);
        String nameFirstWord = StringUtils.getFirtChar(user.getMeetingNickName());

        nameIcon.setBackground(ScreenUtils.getIconColorBackground(mContext));
        nameIcon.setText(nameFirstWord);
    }

    /**
     * Sizes the name icon and the ll_userinof strip for a big or small window, then shows either
     * the icon or the video with its background. INVISIBLE rather than GONE keeps the hidden
     * views' layout space.
     */
    private void showNameIcon(@NonNull RelativeLayout layout, boolean bigWindow, boolean show) {
        TextView icon = layout.findViewById(R.id.name_icon);
        final RelativeLayout videoBg = layout.findViewById(R.id.video_view_bg);
        ViewGroup.LayoutParams param = icon.getLayoutParams();
        View view = layout.findViewById(R.id.ll_userinof);//大小随着字的大小变化
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        viewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        //big
        if (bigWindow) {
            viewLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.webdemen_26);
            param.width = (int) mContext.getResources().getDimension(R.dimen.webdemen_55);
            param.height = (int) mContext.getResources().getDimension(R.dimen.webdemen_55);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.webdemen_25));
        } else {
            viewLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.webdemen_20);
            param.width = (int) mContext.getResources().getDimension(R.dimen.webdemen_35);
            param.height = (int) mContext.getResources().getDimension(R.dimen.webdemen_35);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.webdemen_20));
        }
        view.setLayoutParams(viewLayoutParams);
        icon.setLayoutParams(param);
        LogUtil.d(TAG, "showNameIcon:" + (show ? "yes" : "no") + " for window " + (bigWindow ? "big" : "small"));
        int icon_video = show ? View.VISIBLE : View.INVISIBLE;
        int video = show ? View.INVISIBLE : View.VISIBLE;

        icon.setVisibility(icon_video);
        if (show) {
            // Frees the last stopped-frame snapshot once the icon replaces the video.
            clearBackgroundBitmap(videoBg);
            videoBg.setBackgroundColor(Color.TRANSPARENT);
            icon.bringToFront();
        }
        layout.findViewById(R.id.video_view).setVisibility(video);
        videoBg.setVisibility(video);
    }

    /**
     * Returns when the entry has no layout, and sets the icon text only when there is a user.
     */
    private void showCustomerNameAndRole(@NonNull UserWithView userWithView) {
        ConferenceUser user = userWithView.user;
        RelativeLayout layout = userWithView.view;
        if (layout == null) {
            return;
        }

        if (user != null) {
            updateNameIconText(layout, user);
        }

        if (userWithView != null) {
            updateNicknameAndRole(layout, userWithView);
        }
    }

    /**
     * Finds the strip entry with the given RTC user id. If it is not in copyList, nothing changes.
     * The old focus goes back into the strip and is reset as a small tile, and then the chosen
     * entry becomes the focus.
     */
    public void switchToBigWindow(ConferenceUser user) {//变更焦点视屏窗口
        synchronized (this) {
            LogUtil.d(TAG, "switchToBigWindow");
            UserWithView switchUserView = null;
            int index = -1;
            synchronized (this) {
                Iterator<UserWithView> it = copyList.iterator();
                while (it.hasNext()) {
                    UserWithView userWithView = it.next();
                    if (userWithView.user.getRtcUserId().equals(user.getRtcUserId())) {
                        index = copyList.indexOf(userWithView);
                        switchUserView = userWithView;
                        break;
                    }
                }
                if (switchUserView != null && index != -1) {
                    LogUtil.d(TAG, "修改焦点用户窗口");
                    if (currentFocusUserView != null) {//之前用户原来是本人，应该把焦点用户放回原来的位置；其他情况要调下位置
                        LogUtil.d(TAG, "当前存在焦点用户且新老用户不是同一个用户");
                        currentFocusUserView.focusBigWindow = false;
                        // Example: with [A, B, C], switching to B (index 1) while the local user L
                        // has focus gives [L, A, C] and rebinds positions 0 and 1.
                        if (currentFocusUserView.user.isLocal()) {
                            LogUtil.d(TAG, "旧的焦点用户是本人");
                            copyList.remove(switchUserView);
                            copyList.add(0, currentFocusUserView);
                            mAdapter.notifyItemRangeChanged(0, index + 1);
                        } else {
                            LogUtil.d(TAG, "旧的焦点用户不是本人");
                            // A remote old focus with video takes the chosen entry's slot: [A, B,
                            // C] becomes [A, X, C]. Without video, it goes to the end: [A, C, X].
                            if (currentFocusUserView.user.getVideoStatus()) {//前用户有画面
                                LogUtil.d(TAG, "旧的焦点用户有画面");
                                copyList.add(index, currentFocusUserView);
                                copyList.remove(switchUserView);
                                mAdapter.notifyItemChanged(index);
                            } else {//前用户没画面
                                LogUtil.d(TAG, "旧的焦点用户没有画面");
                                copyList.remove(switchUserView);
                                copyList.add(currentFocusUserView);
                                mAdapter.notifyItemRangeChanged(index, Math.abs(copyList.size() - index) + 1);
                            }
                        }
                        // focusBigWindow is already false here, so the reset lays the old focus
                        // out as a small tile.
                        resetView(currentFocusUserView);
                    }
                    refreshFocusView(switchUserView);
                }
            }
        }
    }

    @NonNull
    private Resolution getLandscapeResolution() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);

        int w = (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) ? outPoint.y : outPoint.x;
        int h = (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) ? outPoint.x : outPoint.y;
        return new Resolution(w, h);
    }

    /**
     * When the video and the display share an orientation, the video fills the display. Otherwise,
     * it is fitted inside with its aspect ratio kept. An unknown resolution leaves the layout as
     * it is, and a square video takes the fitted path.
     */
    private void setFocusUserLayout(@NonNull UserWithView userWithView) {
        RelativeLayout layout = userWithView.view;
        ConferenceUser user = userWithView.user;
        HiCloudTextureView focusView = layout.findViewById(R.id.video_view);

        Resolution r = getLandscapeResolution();
        int displayWidth = r.width;
        int displayHeight = r.height;
        LogUtil.d(TAG, "reset surface layer for fullscreen user:" + displayWidth + "x" + displayHeight);
        Resolution videoResolution = user.getVideoResolution();
        if (videoResolution != null && videoResolution.width > 0 && videoResolution.height > 0) {
            if ((displayWidth > displayHeight && videoResolution.width > videoResolution.height)
                    || (displayWidth < displayHeight && videoResolution.width < videoResolution.height)) {
                //横屏画面适配到横屏窗口，竖屏画面适配到竖屏窗口
                setSurfaceViewLayout(focusView, displayWidth, displayHeight);
            } else {
                int adjustWidth;
                int adjustHeight;
                // The cross products compare the aspect ratios without division. For example, on a
                // 1080x2340 display a 1280x720 video gets a width of 1080 and a height of
                // 720*1080/1280 = 607 after integer division.
                if (videoResolution.width * displayHeight > videoResolution.height * displayWidth) {
                    //横屏比例的先适配宽窗口
                    adjustHeight = videoResolution.height * displayWidth / videoResolution.width;
                    adjustWidth = displayWidth;
                } else {
                    adjustWidth = videoResolution.width * displayHeight / videoResolution.height;
                    adjustHeight = displayHeight;
                }
                setSurfaceViewLayout(focusView, adjustWidth, adjustHeight);
            }
        }
    }


    /**
     * Marks the entry as focus and records it, sizes its layout to the rotation-0 display size
     * inset by margin, refreshes its labels, and moves it into viewLayout.
     */
    private void refreshFocusView(UserWithView userWithView) {
        LogUtil.d(TAG, "更新焦点用户视频画面");
        userWithView.focusBigWindow = true;
        currentFocusUserView = userWithView;
        RelativeLayout layout = userWithView.view;
        ConferenceUser user = userWithView.user;

        setFocusUserLayout(userWithView);

        final TextView label = layout.findViewById(R.id.tv_look_him_flag);
        LogUtil.d(TAG, "refreshFocusView focus status:", user.getFocusStatus(), " ,select status:", user.getSelectStatus());
        if (user.getFocusStatus()) {
            label.bringToFront();
            label.setVisibility(View.VISIBLE);
            label.setText(getText(R.string.rights_focus_video));
        } else if (user.getSelectStatus()) {
            label.bringToFront();
            label.setVisibility(View.VISIBLE);
            label.setText(getText(R.string.rights_select_video));
        } else {
            label.setVisibility(View.GONE);
        }
        Resolution r = getLandscapeResolution();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(r.width, r.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(margin, margin, margin, margin);
        layout.setLayoutParams(layoutParams);

        ViewGroup parentView = (ViewGroup) layout.getParent();
        // A view can have only one parent, so a layout taken from the strip must be detached
        // before it is added to viewLayout.
        if (parentView != null && parentView != viewLayout) {
            parentView.removeView(layout);
        }

        //更新用户名和角色
        showCustomerNameAndRole(userWithView);

        // Same rule as update case 3 for remote users; the local user follows their mute flag.
        boolean mute = user.isLocal() ? user.isVideoMute() : (!user.getVideoStatus() || !(user.getVideoResolution() != null && user.getVideoResolution().width > 0 && user.getVideoResolution().height > 0));
        //如果用户没有视频，更新头像
        showNameIcon(layout, userWithView.focusBigWindow, mute);
        //显示分辨率
        showResolution(user, layout, userWithView.focusBigWindow);

        final View videoViewBg = layout.findViewById(R.id.video_view_bg);
        clearBackgroundBitmap(videoViewBg);
        videoViewBg.setBackgroundColor(Color.TRANSPARENT);

        // The children are replaced only when the layout is not already there, so refreshing the
        // current focus does not remove and re-add it.
        if (layout.getParent() != viewLayout) {
            viewLayout.removeAllViews();
            viewLayout.addView(layout);
        }
    }

    /**
     * Animates the strip by distance over 200 ms. When the animation ends, translation is reset to
     * 0 and bottomMargin is shifted by the same amount, so the final position is kept in the
     * layout params. For example, a margin of 40 moved down by 30 becomes 10.
     */
    public void translateRecycler(boolean isDown, float distance) {
        LogUtil.d(TAG, "translateRecycler:", ",isDown:", isDown, ",distance:", distance);
        if (mRvContent == null) {
            return;
        }

        final float originalY = mRvContent.getTranslationY();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvContent.getLayoutParams();

        if (isDown) {
            if (hasRecyclerRisen) {
                mRvContent.animate()
                        .translationYBy(distance)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // 恢复移动布局为初始
                                mRvContent.setTranslationY(0);
                                // 注意使用distance而不是height
                                layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - distance);
                                mRvContent.setLayoutParams(layoutParams);
                                LogUtil.d(TAG, "move down originalY:", originalY, ",distance:", distance);
                            }
                        });
                // The flag is cleared as the animation starts, so a second down call during the
                // animation does nothing.
                hasRecyclerRisen = false;
            }
        } else {
            if (hasRecyclerRisen == false) {
                mRvContent.animate()
                        .translationYBy(-distance)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mRvContent.setTranslationY(0);
                                layoutParams.bottomMargin = (int) (layoutParams.bottomMargin + distance);
                                mRvContent.setLayoutParams(layoutParams);
                                LogUtil.d(TAG, "move up originalY:", originalY, ",distance:", distance);
                            }
                        });
            }
            hasRecyclerRisen = true;
        }
    }
}
