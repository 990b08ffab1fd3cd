/*
 * Shows one page of a paged video-conference gallery: a slice of the activity's user list, each
 * user drawn in its own RelativeLayout tile and placed with one of a set of tile presets. The
 * slice starts at mPageIndex * mTotal and holds mPageSize users. The activity's IConferenceUpdate
 * callbacks (addCustomer, removeCustomer, moveItem, update) move tiles between slots as the list
 * changes and refresh their labels, badges and video state. Remote streams start on resume and
 * stop on pause, and a stopped stream leaves its last frame as a still background. The root view
 * is cached across view recreations, and mParent is null while no view exists, which the callbacks
 * use to tell off-screen pages.
 */
package com.zalmevik.videoconference.fragment;

import com.zalnovia.himtgsig.Parameter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.Resolution;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.IConferenceUpdate;
import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;
import com.zalmevik.videoconference.model.UserWithView;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoConferenceFragment extends Fragment implements IConferenceUpdate {
    private static final String TAG = "VideoConferenceFragment";
    /**
     * Number of users shown on this page; on the last page it can be below mTotal, and the
     * callbacks raise or lower it as users join, leave or move.
     */
    private int mPageSize;
    /**
     * Tiles per full page; a user's slot is its index in the full list modulo this value.
     */
    private int mTotal;
    /**
     * Zero-based page number; page 0 is the only page whose preset follows mPageSize.
     */
    private int mPageIndex;
    private Context mContext;
    /**
     * Inflated once and then reused; see onCreateView and onDestroyView.
     */
    private View mFragmentRootView = null;
    /**
     * Container the user tiles are added to; null while the fragment has no view, which the update
     * callbacks read as an off-screen page.
     */
    private RelativeLayout mParent;
    /**
     * Gets taps on the root area; it is not kept in the arguments, so a page rebuilt by the
     * no-argument constructor has none.
     */
    GalleryItemOnClickListener mGalleryItemOnClickListener;
    /**
     * Entry k holds the tile positions for k + 1 users, as built by createLayoutPatten.
     */
    private List<RelativeLayout.LayoutParams[]> mLayoutParam;


    /**
     * Fragments need a public no-argument constructor. The system uses it when it makes the page
     * anew, and onCreate then takes the counts back from the arguments.
     */
    public VideoConferenceFragment(){

    }

    /**
     * Keeps the counts in fields and also in the arguments bundle, which the system keeps when it
     * rebuilds the fragment; the click listener is held only in the field.
     */
    public VideoConferenceFragment(int total, int page, int size, GalleryItemOnClickListener onClickListener) {
        LogUtil.d(TAG, "VideoConferenceFragment:page:" + page + ",size:" + size);
        mTotal = total;
        mPageIndex = page;
        mPageSize = size;
        mGalleryItemOnClickListener = onClickListener;
        Bundle arguments = new Bundle();
        arguments.putInt("total", total);
        arguments.putInt("page", page);
        arguments.putInt("size", size);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Only a page made anew through the no-argument constructor is still without counts; the
        // others keep theirs, which addCustomer may have changed since.
        if (mTotal == 0 && arguments != null) {
            mTotal = arguments.getInt("total");
            mPageIndex = arguments.getInt("page");
            mPageSize = arguments.getInt("size");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView:" + mFragmentRootView);
        // Only the first call inflates; later calls return the cached root, so createLayoutPatten
        // and the click listener run once for the fragment's life, and the presets keep the
        // display size read that first time.
        if (mFragmentRootView == null) {
            mFragmentRootView = inflater.inflate(R.layout.activity_phone_video, container, false);
            createLayoutPatten();
            mFragmentRootView.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mGalleryItemOnClickListener) {
                        mGalleryItemOnClickListener.gallaryItemClick();
                    }
                }
            });
        }

        if (null != mFragmentRootView) {
            // mParent is looked up on every call because onDestroyView clears it;
            // refreshContainers then re-adds this page's tiles.
            mParent = mFragmentRootView.findViewById(R.id.rl_one_video);
            refreshContainers();
        }
        return mFragmentRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView:" + mFragmentRootView);
        // The cached root is taken out of its old container so onCreateView can return it again,
        // since a view that still has a parent cannot be added to another one.
        if (null != mFragmentRootView) {
            ViewParent viewParent = mFragmentRootView.getParent();
            if (null != viewParent && viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(mFragmentRootView);
            }
        }
        // With mParent cleared, the update callbacks treat this page as off-screen until the view
        // is created again.
        mParent = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext is used for resources in createLayoutPatten and the tile updates; onAttach runs
        // before onCreateView, so it is set by then.
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume:", mPageIndex, ",mPageSize:", mPageSize);
        List<UserWithView> list = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        // Streams start only when the whole slice exists. Example with mTotal 4, page 1 and
        // mPageSize 2: the slice is indices 4 and 5, so the list must hold at least 6 users, or
        // nothing starts.
        if (mPageIndex * mTotal + mPageSize - 1 < list.size()) {
            for (int i = 0; i < mPageSize; i++) {
                startRemoteVideo(list.get(mPageIndex * mTotal + i));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause:", mPageIndex);
        List<UserWithView> list = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        // Same slice check as onResume, so pause and resume act on the same users.
        if (mPageIndex * mTotal + mPageSize - 1 < list.size()) {
            for (int i = 0; i < mPageSize; i++) {
                stopRemoteVideo(list.get(mPageIndex * mTotal + i));
            }
        }
    }

    /**
     * Freezes a remote tile: the texture view's current frame is copied into a bitmap set as the
     * background view's background, so the last picture stays visible, and then the engine stops
     * that user's stream. Local users and users whose video is not started are left alone.
     */
    private void stopRemoteVideo(@NonNull UserWithView userWithView) {
        if (userWithView.user.isLocal()
                || !userWithView.user.isVideoStart()) {
            return;
        }

        ConferenceManager phoneConferenceManager = ConferenceManager.sharedInstance(mContext);
        LogUtil.d(TAG, "stopRemoteVideo show texture bg:", userWithView.user.getMeetingNickName());
        View bgView = userWithView.view.findViewById(R.id.video_view_bg);
        HiCloudTextureView localTextureView = userWithView.view.findViewById(R.id.video_view);

        // The old frame bitmap is recycled before the new one replaces it, so each tile holds at
        // most one copied frame.
        clearBackgroundBitmap(bgView);
        bgView.setBackground(new BitmapDrawable(getResources(), localTextureView.getBitmap()));
        phoneConferenceManager.stopRemoteVideo(userWithView.user.getRtcUserId());
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable background; other drawables and a missing
     * background are left as they are. The view still points at the recycled bitmap afterwards, so
     * each caller sets a new background right after.
     */
    private void clearBackgroundBitmap(@NonNull View bgView) {
        Drawable drawable = bgView.getBackground();

        if (null == drawable) {
            return;
        }

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Builds mTotal presets from the display size, less a margin on every side. One tile fills the
     * screen, two split it into top and bottom halves, three put one half-height tile on top and
     * two quarters below, and four make a 2x2 grid; from five on the arrays stay full of nulls.
     * Example with a 1080x2340 display and a margin of 3: one tile is 1074x2334, and each quadrant
     * is 540 - 6 by 1170 - 6, so 534x1164.
     */
    private void createLayoutPatten() {
        mLayoutParam = new ArrayList<>(mTotal);
        int margin = (int) mContext.getResources().getDimension(R.dimen.webdemen_1);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int rotation = display.getRotation();
        // For rotations of 90 or 270 degrees, the x and y of the real size are swapped before use.
        int width = (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) ? point.y : point
                .x;
        int height = (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) ? point.x : point
                .y;
        int mHalf_width = width / 2;
        int mHalf_height = height / 2;
        RelativeLayout.LayoutParams[] params;
        LogUtil.d(TAG, "width-->height:" + width + "-->" + height + ",rotation:" + rotation);
        for (int i = 0; i < mTotal; i++) {
            // Array i has i + 1 slots, one for each tile, so a slot number matches a user's place
            // on the page.
            params = new RelativeLayout.LayoutParams[(i + 1)];
            RelativeLayout.LayoutParams layoutParam = null;
            switch (i) {
                case 0:
                    layoutParam = createLayoutParam(width - margin * 2, height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[0] = layoutParam;
                    break;
                case 1:
                    layoutParam = createLayoutParam(width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, margin);
                    params[0] = layoutParam;

                    layoutParam = createLayoutParam(width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[1] = layoutParam;
                    break;
                case 2:
                    layoutParam = createLayoutParam(width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, margin);
                    params[0] = layoutParam;

                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[1] = layoutParam;

                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[2] = layoutParam;
                    break;
                case 3:
                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, margin);
                    params[0] = layoutParam;

                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, margin);
                    params[1] = layoutParam;

                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[2] = layoutParam;

                    layoutParam = createLayoutParam(mHalf_width - margin * 2, mHalf_height - margin * 2, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
                    params[3] = layoutParam;
                    break;
                default:
                    break;
            }

            mLayoutParam.add(params);
        }
    }

    /**
     * Anchors a tile of fixed size to one horizontal and one vertical parent edge, for example
     * ALIGN_PARENT_RIGHT with ALIGN_PARENT_BOTTOM for the lower right quadrant, with the same
     * margin on all four sides.
     */
    private RelativeLayout.LayoutParams createLayoutParam(int width, int height
            , int horizontalRule, int verticalRule, int margin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        layoutParams.addRule(horizontalRule);
        layoutParams.addRule(verticalRule);
        layoutParams.setMargins(margin, margin, margin, margin);
        return layoutParams;
    }

    /**
     * Rebuilds the page from scratch: it clears the container, then puts each user of the slice
     * into the slot for its place on the page. Example with mTotal 4: page 0 holding 3 users takes
     * the 3-tile preset (wide top, two quarters below), while page 1 holding 2 users takes the
     * 4-tile preset and fills only the two top quarters.
     */
    private void refreshContainers() {
        mParent.removeAllViews();

        List<UserWithView> mUserWithViews = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        int viewCount = 0;
        int start = mPageIndex * mTotal;
        RelativeLayout.LayoutParams[] params = null;

        if (0 == mPageIndex) {
            // Page 0 uses the preset for its own size, so fewer users get bigger tiles; other
            // pages keep the full grid and leave the trailing slots empty.
            params = mLayoutParam.get(mPageSize - 1);
        } else {
            params = mLayoutParam.get(mTotal - 1);
        }

        if (params == null) {
            return;
        }

        LogUtil.d(TAG, "refreshContainers:" +
                "mPageSize:" + mPageSize + ",mPageIndex:" + mPageIndex
                + ",params.length:" + params.length + ",data.size:" + mUserWithViews.size());


        // When the list is shorter than the slice, nothing is placed and the page stays empty.
        if ((null == mUserWithViews) || (mUserWithViews.size() < start
                + mPageSize)) {
            LogUtil.w(TAG,
                    "refreshContainers, wrong calculation: total data size:",
                    mUserWithViews.size(),
                    ",request size:" + (start + mPageSize));
            return;
        }

        // viewCount and i advance together, so user start + i takes slot i.
        for (int i = 0; i < mPageSize; i++) {
            UserWithView tmp = mUserWithViews.get(start + i);
            LogUtil.d(TAG, "refreshContainers: position:", i, ",nickname:", tmp.user.getMeetingNickName());
            setVideoLayout(tmp, params[viewCount]);
            viewCount++;
        }
    }

    /**
     * Moves a user's tile into this page at the given slot and redraws its labels, badges and
     * video state; it returns early when the user, the slot or the tile view is null.
     */
    private void setVideoLayout(UserWithView data, RelativeLayout.LayoutParams params) {
        LogUtil.d(TAG, "setVideoLayout");
        if (null == data || null == params) {
            return;
        }

        RelativeLayout userLayout = data.view;
        if (null == userLayout) {
            return;
        }

        LogUtil.d(TAG, "setVideoLayout:" + data.user.getRtcUserId() + ",nickname:" + data.user.getMeetingNickName());
        userLayout.setLayoutParams(params);
        // -1 is MATCH_PARENT, so the texture view fills the tile and stays centred.
        setSurfaceViewLayout(userLayout.findViewById(R.id.video_view), -1, -1);
        // A tile can still sit in another container; it must be detached first, because addView
        // rejects a view that already has a parent.
        ViewGroup viewGroup = (ViewGroup) userLayout.getParent();
        if (null != viewGroup) {
            viewGroup.removeView(userLayout);
        }
        mParent.addView(userLayout);
        // nickname, local video, video status, role, audio, resolution
        updateConferenceInfo(data, 2);
        updateConferenceInfo(data, 10);
        updateConferenceInfo(data, 3);
        updateConferenceInfo(data, 1);
        updateConferenceInfo(data, 4);
        updateConferenceInfo(data, 6);

        userLayout.findViewById(R.id.tv_look_him_flag).setVisibility(View.GONE);

        // The info bar is set to wrap its width at a fixed height, and the name icon below it to a
        // fixed square with a matching text size, all in pixels read from dimension resources.
        LinearLayout userInfo = userLayout.findViewById(R.id.ll_userinof);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userInfo.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int)mContext.getResources().getDimension(R.dimen.webdemen_26);
        userInfo.setLayoutParams(layoutParams);

        TextView mIconColor = userLayout.findViewById(R.id.name_icon);
        ViewGroup.LayoutParams attr = mIconColor.getLayoutParams();
        attr.width = (int) userLayout.getResources().getDimension(R.dimen.webdemen_55);
        attr.height = (int) userLayout.getResources().getDimension(R.dimen.webdemen_55);
        mIconColor.setLayoutParams(attr);
        mIconColor.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.webdemen_25));


        List<UserWithView> mUserWithViews = ((PhoneVideoConferenceActivity) getActivity()).getUserData();
        // This runs after the nickname updates above, so the colour chosen from the user's index
        // in the full list, cycling through four, replaces the one updateNickname set.
        if (null != mUserWithViews && null != mIconColor) {
            int position = mUserWithViews.indexOf(data);
            mIconColor.setBackground(ScreenUtils.getIconColorBckgroundByIndex(mContext, position%4));
        }
    }

    /**
     * Shows the user's video size as text such as 1280X720 in the tile's lower right corner,
     * brought in front of the video. With no resolution the label is left as it is; when a side is
     * zero or negative, the label is emptied and hidden but keeps its space.
     */
    private void showResolution(ConferenceUser mSubscribedUser, RelativeLayout userLayout) {
        LogUtil.d(TAG, "showResolution user:" + mSubscribedUser.getMeetingNickName() + "@layout:" + userLayout);
        if (mSubscribedUser == null || userLayout == null) {
            return;
        }

        Resolution resolution = mSubscribedUser.getVideoResolution();
        if (null == resolution) {
            return;
        }
        LogUtil.d(TAG, "resolution:" + resolution.width + "x" + resolution.height + " for layout: " + userLayout);
        TextView mResolutionView = userLayout.findViewById(R.id.resolution);
        if (resolution.width > 0 && resolution.height > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.webdemen_6), (int) getResources().getDimension(R.dimen.webdemen_6));
            mResolutionView.setLayoutParams(params);
            mResolutionView.setTextSize(getResources().getDimension(R.dimen.webdemen_4));
            String resolutionText = resolution.width + "X" + resolution.height;
            LogUtil.d(TAG, "resolutionText:" + resolutionText);
            mResolutionView.setText(resolutionText);
            mResolutionView.setVisibility(View.VISIBLE);
            mResolutionView.bringToFront();
        } else {
            mResolutionView.setText("");
            mResolutionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The name icon shows the first character given by StringUtils.getFirtChar; the name label
     * shows the nickname, with the me string in braces added for the local user.
     */
    private void updateNickname(@NonNull UserWithView data, String nickname, boolean isLocal) {
        TextView mIconColor = data.view.findViewById(R.id.name_icon);
        TextView mName = data.view.findViewById(R.id.iv_name);
        String text = StringUtils.getFirtChar(nickname);

        // A generic icon colour is set here; setVideoLayout later replaces it with one picked by
        // the user's position.
        mIconColor.setBackground(ScreenUtils.getIconColorBackground(mContext));
        mIconColor.setText(text);
        mName.setText((isLocal ? nickname + mContext.getResources().getString(R.string.open_brace)
                +mContext.getResources().getString(R.string.me)
                +mContext.getResources().getString(R.string.close_brace) : nickname));

        if (isLocal) {
            // The label's width is known only after layout, so the check runs in a one-shot global
            // layout listener that removes itself at the end. If the label is ellipsized,
            // UIUtils.recursiveAdjustNick shortens the nickname to fit the measured width with the
            // suffix kept; when its result equals nickname plus ellipsis plus suffix, the bare
            // nickname is shown instead.
            mName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (UIUtils.isEllipase(mName)) {
                        String srcStr = StringUtils.jointString(nickname, mContext.getString(R.string.ellipse),
                                mContext.getString(R.string.open_brace),mContext.getString(R.string.me),
                                mContext.getString(R.string.close_brace));
                        String text = UIUtils.recursiveAdjustNick(mContext,mName, nickname,
                                mName.getMeasuredWidth(), StringUtils.jointString(mContext.getString(R.string.open_brace),
                                        mContext.getString(R.string.me),mContext.getString(R.string.close_brace)));
                        if (TextUtils.equals(srcStr, text)) {
                            mName.setText(nickname);
                        } else {
                            mName.setText(text);
                        }
                    }
                    mName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Switches a tile between its video and its initial icon. Video shows only when it is on and a
     * resolution is known; otherwise the frozen background is recycled and cleared, the texture
     * and background are hidden, and the icon is brought to the front.
     */
    private void updateVideoStatus(@NonNull UserWithView data, boolean videoIsOn, boolean hasVideoResoluton) {
        LogUtil.d(TAG, "updateVideoStatus:",videoIsOn, ",videoShow:",hasVideoResoluton );
        TextView mIconColor = data.view.findViewById(R.id.name_icon);
        HiCloudTextureView localTextureView = data.view.findViewById(R.id.video_view);
        RelativeLayout btBackground = data.view.findViewById(R.id.video_view_bg);
        if (videoIsOn && hasVideoResoluton) {
            btBackground.setVisibility(View.VISIBLE);
            localTextureView.setVisibility(View.VISIBLE);
            mIconColor.setVisibility(View.INVISIBLE);
        } else {
            clearBackgroundBitmap(btBackground);
            btBackground.setBackgroundColor(Color.TRANSPARENT);
            btBackground.setVisibility(View.INVISIBLE);
            localTextureView.setVisibility(View.INVISIBLE);
            mIconColor.setVisibility(View.VISIBLE);
            mIconColor.bringToFront();
        }

    }

    private void setSurfaceViewLayout(@NonNull View surfaceView, int width, int height) {
        LogUtil.d(TAG, "setSurfaceViewLayout:", surfaceView, ", display dimension:", width, "x", height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width,
                height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
    }

    /**
     * Applies one kind of change to a user's tile, chosen by id: 2 nickname, 1 role badge plus
     * nickname, 4 or 11 mic icon, 3 remote video state, 6 resolution label with remote video
     * state, 10 local video state; other ids do nothing. It returns early when the fragment is
     * detached or the page has no view, so off-screen pages skip the work.
     */
    private void updateConferenceInfo(@NonNull UserWithView data, int id) {
        Context context = getContext();
        if (null == context || null == mParent) {
            return;
        }

        RelativeLayout userLayout = data.view;
        ConferenceUser user = data.user;

        switch (id) {
            case 2: {
                LogUtil.d(TAG, "update nickname:", user.getMeetingNickName(), ",role:", user.getRole());
                updateNickname(data, user.getMeetingNickName(), user.isLocal());
            }
            break;
            case 1: {
                LogUtil.d(TAG, "update Role nickname:", user.getMeetingNickName(), ",role:",  user.getRole());
                TextView mNameView = userLayout.findViewById(R.id.iv_host);
                // Host and admin each get a labelled, coloured badge; any other role hides the
                // badge and frees its space.
                if (user.getRole() == Parameter.Role.UserRoleHost) {
                    mNameView.setVisibility(View.VISIBLE);
                    mNameView.setText(context.getResources().getString(R.string.conference_host));
                    mNameView.setBackgroundResource(R.color.color_3F83F0);
                } else if (user.getRole() == Parameter.Role.UserRoleAdmin){
                    mNameView.setVisibility(View.VISIBLE);
                    mNameView.setText(context.getResources().getString(R.string.manager));
                    mNameView.setBackgroundResource(R.color.color_FEB041);
                } else {
                    mNameView.setVisibility(View.GONE);
                }
                updateNickname(data, user.getMeetingNickName(), user.isLocal());
            }
            break;
            case 4:
            case 11: {
                ImageView mImageView = userLayout.findViewById(R.id.iv_micicon);
                mImageView.setVisibility(View.VISIBLE);
                // The mic counts as on only when audio runs and is not muted; the running flag
                // comes from isAudioStart for the local user and from getAudioStatus for remote
                // users.
                boolean micOn = (user.isLocal() ? (user.isAudioStart() && !user.isAudioMute()) : (user.getAudioStatus() && !user.isAudioMute()));
                LogUtil.d(TAG, "micOn:", micOn);
                if (micOn) {
                    mImageView.setBackgroundResource(R.drawable.open_mic);
                } else {
                    mImageView.setBackgroundResource(R.drawable.close_mic);
                }
            }
            break;
            case 3: {
                LogUtil.d(TAG, "local user: " + user.isLocal() +",videoOn:"+user.getVideoStatus()+",Resolution:"+user.getVideoResolution());
                if (!user.isLocal()) {
                    Resolution videoResolution = user.getVideoResolution();
                    // Video counts as shown only with a resolution whose sides are both positive;
                    // until then the icon stays up even if video is on.
                    boolean videoShow = (videoResolution == null || videoResolution.width <= 0 || videoResolution.height <= 0) ? false : true;
                    updateVideoStatus(data, user.getVideoStatus(), videoShow);
                    // The stream follows the video status alone, and it is started or stopped only
                    // while the page is resumed, so a page out of view never starts a stream here.
                    if(isResumed()) {
                        if(user.getVideoStatus()){
                            startRemoteVideo(data);
                        }else {
                            stopRemoteVideo(data);
                        }
                    }
                }
            }
            break;
            case 6: {
                LogUtil.d(TAG,"ID_VIDEO_RESOLUTION user: " + user.getMeetingNickName()+",Resolution:"+user.getVideoResolution());
                showResolution(user, userLayout);
                if (!user.isLocal()) {
                    Resolution videoResolution = user.getVideoResolution();
                    boolean videoShow = (videoResolution == null || videoResolution.width <= 0 || videoResolution.height <= 0) ? false : true;
                    updateVideoStatus(data, user.getVideoStatus(), videoShow);
                }
            }
            break;
            case 10: {//for local attendee
                LogUtil.d(TAG,"local user: " + user.isLocal() +",videoOn:"+!user.isVideoMute()+",Resolution:"+user.getVideoResolution());
                if (user.isLocal()) {
                    // The local tile treats the resolution as known, so only the video mute flag
                    // decides between video and icon.
                    updateVideoStatus(data, !user.isVideoMute(), true);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Removes the tile only if it is a direct child of this page's container, compared by
     * identity. It returns false when the page has no view or the tile is elsewhere, which
     * removeCustomer takes to mean the user was not on this page.
     */
    private boolean removeView(@NonNull View userLayout) {
        if (null == mParent) {
            return false;
        }

        for (int i = 0; i < mParent.getChildCount(); i++) {
            View child = mParent.getChildAt(i);
            if (userLayout == child) {
                mParent.removeView(child);
                LogUtil.d(TAG, "removeView view:" + child + "@position" + i);
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes a remote user's stream in the tile's texture view. Local users and users whose video
     * status is off are skipped; a stream that is already started is unmuted, and otherwise the
     * engine starts rendering into the texture view.
     */
    private void startRemoteVideo(@NonNull UserWithView userWithView) {
        HiCloudTextureView textureView = userWithView.view.findViewById(R.id.video_view);
        LogUtil.d(TAG, "startRemoteVideo:", userWithView.user.getMeetingNickName());
        if (userWithView.user.isLocal()
                || !userWithView.user.getVideoStatus()) {
            return;
        }

        ConferenceManager phoneConferenceManager = ConferenceManager.sharedInstance(mContext);
        if (userWithView.user.isVideoStart()) {
            phoneConferenceManager.muteRemoteVideo(userWithView.user.getRtcUserId(), false);
        } else {
            LogUtil.d(TAG, "startRemoteVideo:", userWithView.user.getMeetingNickName());
            phoneConferenceManager.startRemoteVideo(userWithView.user.getRtcUserId(), textureView);
        }
    }

    /**
     * Handles a user joining: mPageSize grows by one up to mTotal, the existing tiles move to the
     * slots of the matching preset, and the new tile takes the first free slot. Example with
     * mTotal 4 on page 0 holding 2: mPageSize becomes 3, the two tiles move to the wide top slot
     * and the lower left slot, and the new tile goes to the lower right. An off-screen page only
     * updates its count.
     */
    @Override
    public void addCustomer(UserWithView data, @NonNull List<UserWithView> allCustomers) {
        RelativeLayout.LayoutParams[] params;

        if (mPageSize < mTotal) {
            mPageSize++;
        }
        LogUtil.d(TAG, "addCustomer mPageSize:" + mPageSize+",mPageIndex:"+mPageIndex);
        if (mPageSize <= mTotal) {
            if (mParent != null) {
                if (0 == mPageIndex) {
                    params = mLayoutParam.get(mPageSize - 1);
                } else {
                    params = mLayoutParam.get(mTotal - 1);
                }

                for (int i = 0; i < mParent.getChildCount(); i++) {
                    View child = mParent.getChildAt(i);
                    // Each child's slot is its index in the full list modulo the preset size: on
                    // page 0 that is the index itself, and on other pages it is the place within
                    // the page.
                    for (int j = 0; j < allCustomers.size(); j++) {
                        if (allCustomers.get(j).view == child) {
                            LogUtil.d(TAG, "addCustomer move view @position" + j % (params.length)
                                    + ",data position:" + j);
                            child.setLayoutParams(params[j % (params.length)]);
                            break;
                        }
                    }
                }
                if (params != null) {
                    // A tile is added only while the preset has more slots than children, so a
                    // page that was already full gets no new tile.
                    if (params.length > mParent.getChildCount()) {
                        setVideoLayout(data, params[mParent.getChildCount()]);
                        if (isResumed()) {
                            startRemoteVideo(data);
                        }
                    }
                }
            } else {
                LogUtil.w(TAG, "addCustomer at offscreen page, mPageIndex:" + mPageIndex);
            }
        } else {
            LogUtil.w(TAG, "addCustomer wrong mPageSize:" + mPageSize + ",mPageIndex:" + mPageIndex);
            // A size already above mTotal is set back to mTotal.
            mPageSize = mTotal;
        }
    }

    /**
     * Handles a user leaving. The list is read as it is after the removal: the entries from
     * deletePosition on shift up one slot each, and on a page that is not the last one the first
     * user of the next page moves into the freed last slot.
     */
    @Override
    public void removeCustomer(UserWithView data, int deletePosition, List<UserWithView> allCustomers) {
        LogUtil.d(TAG, "removeCustomer userView:" + data + " removedPosition " + deletePosition);

        if (null == data || deletePosition < 0 || null == allCustomers) {
            return;
        }
        boolean isLastPage = false;
        // The deleted index is on the last page when it shares a page number with the list's final
        // index; with mTotal 4 and 7 users left, indices 5 and 6 are both on page 1.
        if (deletePosition / mTotal == (allCustomers.size() - 1) / mTotal) {
            isLastPage = true;
        }
        LogUtil.d(TAG, "removeCustomer: removedPosition " + deletePosition + ",lastPage:" + isLastPage,
                ", data size:", allCustomers.size());

        int end;
        final int begin;

        if (mParent != null) {
            if (removeView(data.view)) {
                //move subsequent views one time.
                RelativeLayout.LayoutParams[] params;
                if (isLastPage) {
                    // When the count left is a multiple of mTotal, the page stays full. Example
                    // with mTotal 4, 8 users left and index 5 deleted: end is 7, users 5 and 6
                    // take slots 1 and 2, and user 7 moves into slot 3. Otherwise the page loses a
                    // tile; page 0 reaches that case only with fewer than mTotal users, which the
                    // branch below handles.
                    if ((allCustomers.size()) % mTotal == 0) {
                        end = allCustomers.size() - 1;
                    } else {
                        end = allCustomers.size();
                        if (0 != mPageIndex) {
                            mPageSize--;
                        }
                    }
                } else {
                    // On an earlier page the shift stops at the page's last index; with mTotal 4
                    // and index 1 deleted, end is 3, and the user now at index 3 comes in from the
                    // next page.
                    end = deletePosition / mTotal * mTotal + mTotal - 1;
                }

                // When page 0 has fewer than mTotal users left, it shrinks to the smaller preset,
                // so every remaining tile is placed again from index 0, not only those after the
                // deleted one.
                if (0 == mPageIndex && allCustomers.size() < mTotal) {
                    begin = mPageIndex * mTotal;
                    mPageSize--;
                    end = mPageIndex * mTotal + mPageSize;
                    LogUtil.d(TAG, "removeCustomer relayout all page views");
                } else {
                    begin = deletePosition;
                }

                if (0 == mPageIndex) {
                    params = mLayoutParam.get(mPageSize - 1);
                } else {
                    params = mLayoutParam.get(mTotal - 1);
                }
                LogUtil.d(TAG, "removeCustomer move from:" + begin + " to :" + end);

                // Each user in the range keeps its tile and gets the slot of its index modulo
                // mTotal.
                for (int start = begin; start < end; start++) {
                    UserWithView startView = allCustomers.get(start);
                    for (int position = 0; position < mParent.getChildCount(); position++) {
                        View child = mParent.getChildAt(position);
                        if (child == startView.view) {
                            int paramsIndex = start % mTotal;
                            LogUtil.d(TAG, "removeCustomer move view:" + child + "@position" + paramsIndex
                                    + ",params.length:" + params.length);
                            child.setLayoutParams(params[paramsIndex]);
                        }
                    }
                }
                // The user at end, if there is one, moves in: on page 0 into the preset's last
                // slot, elsewhere into the slot of its index. A tile still held by another
                // container is moved over as it is, while a free tile goes through setVideoLayout,
                // which also refreshes its labels.
                if (end < allCustomers.size()) {
                    int moveInIndex = end;
                    UserWithView endView = allCustomers.get(moveInIndex);
                    RelativeLayout.LayoutParams lp = null;
                    if (0 == mPageIndex) {
                        lp = params[params.length - 1];
                    } else {
                        lp = params[moveInIndex % mTotal];
                    }
                    ViewGroup viewGroup = (ViewGroup) endView.view.getParent();
                    if (null != viewGroup) {
                        viewGroup.removeView(endView.view);
                        mParent.addView(endView.view, lp);
                    } else {
                        setVideoLayout(endView, lp);
                    }
                    if (isResumed()) {
                        startRemoteVideo(endView);
                    }
                    LogUtil.d(TAG, "removeCustomer moveInIndex:" + moveInIndex + " for user:" + endView.user.getMeetingNickName());
                }
            } else {
                LogUtil.w(TAG, "removeCustomer wrong calculation: view", data.view, " not at page ", mPageIndex, ",mPageSize:", mPageSize);
            }
        } else {
            // With no view, only the count changes, and only on the last page, since an earlier
            // page is refilled from the next page and stays full.
            if (isLastPage) {
                mPageSize--;
            }
            LogUtil.w(TAG, "removeCustomer at non-last off screen page:", mPageIndex, ",mPageSize:", mPageSize);
        }
    }


    @Override
    public void update(UserWithView data, int changeId) {
        LogUtil.d(TAG, "update user:" + data+",changeId:"+changeId);
        if (null == data) {
            return;
        }

        RelativeLayout userLayout = data.view;
        ConferenceUser user = data.user;
        if (null == userLayout || null == user) {
            return;
        }

        updateConferenceInfo(data, changeId);
    }

    @Override
    public void moveItem(int start, int end, List<UserWithView> allCustomers) {
        LogUtil.d(TAG, "moveItem startIndex:" + start + ",endIndex:"+end +",mPageSize:"+mPageSize, ",total data size:", allCustomers.size());
        // Example with mTotal 4 and 10 users: the final index 9 is on page 2, so an end on page 2
        // sets mPageSize to 9 % 4 + 1 = 2.
        if (end / mTotal == (allCustomers.size() - 1) / mTotal) {
            // on the last page the page size follows the remaining data
            mPageSize = (allCustomers.size() -1) % mTotal + 1;
            LogUtil.d(TAG, "mPageSize:", mPageSize, " after moveItem");
        }
        // With a page size of 0 there is no preset to pick, so nothing is moved.
        if (0 == mPageSize) {
            LogUtil.e(TAG, "error: mPageSize is 0 after moveItem, please check!!!");
            return;
        }
        if (mParent != null) {
            RelativeLayout.LayoutParams[] params;
            if (0 == mPageIndex) {
                params = mLayoutParam.get(mPageSize - 1);
            } else {
                params = mLayoutParam.get(mTotal - 1);
            }

            for (int index = start; index <= end; index++) {
                int paramsIndex = index % mTotal;
                LogUtil.d(TAG, "moveItem paramIndex:" + paramsIndex + ",child view count:" + mParent.getChildCount());

                UserWithView curr = allCustomers.get(index);
                boolean found = false;
                for (int i = 0; i < mParent.getChildCount(); i++) {
                    View currView = mParent.getChildAt(i);
                    if (curr.view == currView) {
                        found = true;
                        // On page 0 the preset follows mPageSize, so a slot beyond it is only
                        // logged and the tile keeps its old position.
                        if(paramsIndex < params.length) {
                            currView.setLayoutParams(params[paramsIndex]);//adjust layout.
                        } else {
                            LogUtil.w(TAG, "wrong calculation, paramIndex:", paramsIndex, ",mPageSize:", mPageSize);
                        }
                        LogUtil.d(TAG, "moveItem found:", currView, "@position", i, ",move to position:",
                                index % mTotal, ",nickname:", curr.user.getMeetingNickName());
                        break;
                    }
                }
                if ((!found)) {
                    setVideoLayout(curr, params[paramsIndex]);
                    LogUtil.d(TAG, "moveItem addView:", curr.view, " in page ", mPageIndex, ",nickname:", curr.user.getMeetingNickName());
                }
                // Every user in the range has its stream set to match whether the page is resumed
                // right now.
                if (isResumed()) {
                    startRemoteVideo(curr);
                } else {
                    stopRemoteVideo(curr);
                }
            }
        } else {
            for (int index = start; index <= end; index++) {
                stopRemoteVideo(allCustomers.get(index));
            }
            LogUtil.d(TAG, "moveItem mute stream for invisibility from " + start + " to " + end);
        }
    }

    @Override
    public void userVideoChange(UserWithView newActiveSpeaker, boolean isLocalAttendee1) {
    }

    /**
     * Callback for taps on the page's root area, supplied through the four-argument constructor.
     */
    public interface GalleryItemOnClickListener {
        void gallaryItemClick();
    }
}
