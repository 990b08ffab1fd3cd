/*
 * Runs the phone meeting screen. It keeps one ordered list of participant tiles
 * (mSubSurfaceViewContainers) and turns it into ViewPager pages: gallery pages of four tiles, or a
 * single focus page. A separate landscape view shows a remote screen or window share. Conference
 * model callbacks for users, meeting info, departure and device status may arrive off the main
 * thread, so they are posted to the UI thread, where they reorder the shared list and notify the
 * affected fragment through IConferenceUpdate. On newer Android versions, camera and screen
 * capture wait for a bound BackgroundService, so a start request sets a flag and completes in
 * onServiceConnected. Whiteboard state lives in mFoldOrFinishOrCommon and is resynced on start,
 * after permission results, on rejoin and on meeting info changes.
 */
package com.zalmevik.videoconference.activity;

import com.zalnovia.himtgsig.Parameter;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zalmevik.conference.board.IWhiteBoard;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.AudioDevices;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceListBase;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.DeviceStatus;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MemberChangeCallback;
import com.zalmevik.conference.engine.model.RejoinEvent;
import com.zalmevik.conference.engine.model.Resolution;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.task.CustomTimeCount;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.fragment.VideoConferenceFocusFragment;
import com.zalmevik.videoconference.fragment.VideoConferenceFragment;
import com.zalmevik.videoconference.fragment.VideoConferenceFullFragment;
import com.zalmevik.videoconference.model.UserCloseMeetingEvent;
import com.zalmevik.videoconference.model.UserWithView;
import com.zalmevik.videoconference.rtc.HiAudioManager;
import com.zalmevik.videoconference.rtc.VideoConferenceApp;
import com.zalmevik.videoconference.service.BackgroundService;
import com.zalmevik.videoconference.view.PopupWindows;
import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneVideoConferenceActivity extends BaseMeetingActivity implements PopupWindows.ExecuteCmdListener,
    View.OnClickListener, ChangeCallback, MemberChangeCallback, ConferenceManager.RtcAllUsersReportCallback,
    ConferenceManager.ToastCallback {
  private final String TAG = PhoneVideoConferenceActivity.class.getSimpleName();
  /**
   * Request code sent with the screen-capture consent intent; onActivityResult acts only on
   * results that carry it.
   */
  private final int CAPTURE_PERMISSION_REQUEST_CODE = 100;
  public ConferenceManager mConferenceManager;
  private RelativeLayout mMainRoot;
  private View mLlHeader;
  private RelativeLayout mSubRoot;
  private HiCloudTextureView mSubVideo;
  private TextView mScreenShareProgressBar;
  private ImageView mReverseCamera;
  private ImageView mChangeMode;
  private TextView mConferenceId;
  private ViewPager mViewPager;
  /**
   * Tiles per gallery page. Every page and index calculation multiplies or divides by it; for
   * example, list index 6 falls on page 6 / 4 = 1 and a list of 9 tiles needs 3 pages.
   */
  private final int USER_NUMBER_FOR_GALLERY_MODE = 4;
  /**
   * Pages backing the ViewPager. doWithPage, doWithFocusMode and showFullscreenMode clear and
   * refill the whole list, then announce the change with notifyDataSetChanged.
   */
  private List<Fragment> mFragments = new ArrayList<>();
  /**
   * Layout mode: 0 is gallery, 1 is focus and 2 is the full-screen single tile set by
   * showFullscreenMode. Sorting, paging, tap handling and click handling all branch on it. It is
   * written from click handlers and from runnables posted to the UI thread.
   */
  private volatile Integer mLayoutType = 0;
  private PowerManager.WakeLock mWakeLock;
  private PowerManager mPowerManager;
  private PopupWindows popupWindows;
  private boolean create;
  private String conferenceId;
  private boolean startupCameraOn = true;
  private boolean startupMicOn = true;
  private HiAudioManager mHiAudioManager;
  private boolean mIsEarpiece = false;
  private boolean paused = false;
  private volatile boolean screenCaptured = false;
  /**
   * Set when device status reports camera status 2; onResume and localVideoRequest then restart
   * the local camera through recoveryCamera and clear it.
   */
  private boolean preemption = false;
  /**
   * RTC id of the user whose screen or window share is being shown or captured, local or remote;
   * null when no share view is in use.
   */
  private String shareScreenUserId = null;
  /**
   * Consent result stored by onActivityResult; startScreenCapture needs it and stopScreenCapture
   * clears it.
   */
  private Intent screenCaptureIntent = null;
  private IWhiteBoard mBoard = new WhiteBoardProxy();
  /**
   * User the local participant put in the big window with a tap or the mode button; null means no
   * such choice. It is cleared when that user leaves or when the mode button returns to gallery.
   */
  private ConferenceUser mFocusedUserByButton = null;
  /**
   * The single ordered tile list, shared by reference with the fragments through getUserData. Its
   * order is the display order: gallery page p shows indices 4p to 4p+3. Each Vector call is
   * synchronized, but the sorting and paging code expects main-thread access.
   */
  private List<UserWithView> mSubSurfaceViewContainers = new Vector<>();
  private CirclePageIndicator mIndicator;
  private int mFoldOrFinishOrCommon = 2;// 0 board打开，1是折叠,2是完成
  private boolean isReLayoutFocusBottom = false;
  private String mRtcUserId;
  /**
   * Set when screen-capture consent is requested. It is cleared when the result is handled or a
   * whiteboard starts. While it is set, a board-share change in the meeting info does not open the
   * whiteboard.
   */
  private volatile boolean canStartScreenShare = false;
  /**
   * True after onStop posted the camera notification while the app was in the background.
   * closeCameraNotification and stopForegroundNotification act only while it is set, and clear it
   * once the binder call is made.
   */
  private boolean mStartForegroundByCamera = false;
  private volatile int mToastCoveredByMute = -1;// -1 default, 1 mute_notice, 2 mute_notice_more_than
  /**
   * The first call to sortAccordingToLayout uses the init sort and later calls use the change
   * sort. Only focus mode behaves differently: after the first sort, the host is promoted when no
   * user is focused or selected.
   */
  private boolean firstSorting = true;
  /**
   * True while the PermissionX request is outstanding. startWhiteBoard returns early during that
   * time, and the request's result re-syncs the whiteboard itself.
   */
  private boolean isPermissionDialogOpen = false;
  /**
   * False until the first window focus after onCreate. The first immersive-mode call is then
   * delayed by 10 ms; later calls apply at once.
   */
  private boolean mNoFirstIn = false;
  private PermissionMediator mPermissionCollection;
  /**
   * Pages come straight from mFragments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
   * visible page reaches the resumed state.
   */
  private FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(
          getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    @NonNull
    @Override
    public Fragment getItem(int position) {
      // A position past the list end returns null, so callers here guard with a null check or
      // instanceof before casting.
      if (position < mFragments.size()) {
        Fragment fragment = mFragments.get(position);
        LogUtil.d(TAG, "getItem:" + fragment + "@position " + position);
        return fragment;
      } else {
        LogUtil.w(TAG, "getItem: no fragment @position " + position);
        return null;
      }
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
      LogUtil.d(TAG, "getItemPosition:" + object);
      // A fragment no longer in mFragments reports POSITION_NONE. After the list is rebuilt,
      // notifyDataSetChanged therefore drops its old page instead of keeping it.
      if (mFragments.contains(object)) {
        return POSITION_UNCHANGED;
      } else {
        return POSITION_NONE;
      }
    }
  };

  /**
   * Fragments get this same list instance, so every reorder done by the activity is visible to
   * them immediately. A read off the main thread only logs a warning.
   */
  public List<UserWithView> getUserData() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      LogUtil.w(TAG, "getUserData: visit user data on main thread, or data may be inconsistent!!!");
    }

    return mSubSurfaceViewContainers;
  }

  private BackgroundService.NotificationBinder notificationBinder = null;

  /**
   * Set when startCamera had to bind the service first; onServiceConnected then finds the local
   * renderer and starts the camera.
   */
  private boolean cameraNotification = false;

  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      LogUtil.d(TAG, "onServiceDisconnected:" + name);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Both deferred starts resume here. A screen capture begun by startScreenCapture before a
      // binder existed has already set screenCaptured, and a camera start deferred by startCamera
      // has set cameraNotification.
      notificationBinder = (BackgroundService.NotificationBinder) service;
      LogUtil.d(TAG, "onServiceConnected:" + name + ", notificationBinder:" + notificationBinder);
      if (screenCaptured) {
        notificationBinder.startScreenCaptureNotification();
        mConferenceManager.startScreenShare(null, screenCaptureIntent);
      }
      if (cameraNotification) {
        findViewAndStartCamera();
      }
    }
  };

  private void startNotificationService() {
    LogUtil.d(TAG, "startNotificationService");
    Intent bindIntent = new Intent(this, BackgroundService.class);

    // BIND_AUTO_CREATE creates the service if needed. The binder arrives asynchronously through
    // connection.onServiceConnected, not by the time this returns.
    bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
  }

  private void stopNotificationService() {
    LogUtil.d(TAG, "stopNotificationService:" + notificationBinder);
    // Unbinds only after a binder was received, so a bind still waiting for its connection is not
    // unbound here.
    if (notificationBinder != null) {
      unbindService(connection);
      notificationBinder = null;
    }
  }

  private void startCamera(HiCloudTextureView localVideoRenderer) {
    LogUtil.d(TAG, "startCamera:" + localVideoRenderer
        + " ,notificationBinder:" + notificationBinder
        + "for sdk " + Build.VERSION.SDK_INT);
    // From Android 8.1 (O_MR1) the local camera starts only once the notification service is
    // bound. Without a binder the start is deferred through cameraNotification and done in
    // onServiceConnected. Older versions start the camera directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      if (notificationBinder == null) {
        startNotificationService();
        cameraNotification = true;
      } else {
        mConferenceManager.startLocalVideo(localVideoRenderer);
      }
    } else {
      mConferenceManager.startLocalVideo(localVideoRenderer);
    }
  }

  private void findViewAndStartCamera() {
    LogUtil.d(TAG, "findViewAndStartCamera");
    // Starts nothing when the user chose camera off. Otherwise it hands the first local tile's
    // video_view to startCamera; with no local tile nothing happens.
    if (startupCameraOn) {
      for (UserWithView userWithView : mSubSurfaceViewContainers) {
        if (userWithView.user.isLocal()) {
          HiCloudTextureView localVideoRenderer = userWithView.view.findViewById(R.id.video_view);
          startCamera(localVideoRenderer);
          break;
        }
      }
    }
  }

  private InnerLocalBoardReceiver mBoardReceiver;
  private Dialog mDialog;
  private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                break;
            case Intent.ACTION_SCREEN_ON:
                break;
            default:
                break;
        }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    mNoFirstIn = false;
    // Whenever none of the three immersive flags remains set, for example after the system bars
    // were revealed, this listener reapplies them at once through
    // doWithStatusBarAndNavigation(false).
    getWindow().getDecorView()
        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {
            LogUtil.d(TAG, "onSystemUiVisibilityChange systemui");
            if ((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
              LogUtil.d(TAG, "onSystemUiVisibilityChange systemui reset");
              doWithStatusBarAndNavigation(false);
            }
          }
        });

    mPermissionCollection = PermissionX.init(PhoneVideoConferenceActivity.this);
    Intent intent = getIntent();
    // Startup choices come from the launching intent. Camera and mic default to on and the sponsor
    // flag defaults to false; a sponsor skips the join-mute rules in getMeetingInfo.
    startupCameraOn = intent.getBooleanExtra(ActivityParameters.VC_CAMERA_ON, true);
    startupMicOn = intent.getBooleanExtra(ActivityParameters.VC_MIC_ON, true);
    conferenceId = intent.getStringExtra(ActivityParameters.VC_CONFERENCE_ID);
    create = intent.getBooleanExtra(ActivityParameters.VC_IS_SPONSOR, false);
    LogUtil.d(TAG, "onCreate:startupCameraOn ", startupCameraOn, ",startupMicOn ", startupMicOn,
        ",conferenceId ", conferenceId, ",create ", create);

    mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // A full wake lock keeps the screen on for the whole meeting; onDestroy releases it.
    mWakeLock = mPowerManager
        .newWakeLock(PowerManager.FULL_WAKE_LOCK, "VideoConference:meeting");
    mWakeLock.acquire();

    mConferenceManager = ConferenceManager.sharedInstance(this);
    mMainRoot = findViewById(R.id.main_root);
    mLlHeader = findViewById(R.id.ll_header);
    mSubRoot = findViewById(R.id.sub_root);
    // Tapping the background outside the tiles toggles the header and bottom bars, the same as a
    // single tap on a tile.
    mSubRoot.setOnClickListener(view->responseSingleTap());
    mSubVideo = findViewById(R.id.subVideo);
    mScreenShareProgressBar = findViewById(R.id.tv_progress_start_screen_share);
    mReverseCamera = findViewById(R.id.iv_reverse_camera);
    mIvVolumeSet = findViewById(R.id.iv_volume_set);
    mIvVolumeSet.setOnClickListener(this);
    mReverseCamera.setOnClickListener(this);
    mChangeMode = findViewById(R.id.iv_mode);
    mChangeMode.setOnClickListener(this);

    mConferenceId = findViewById(R.id.tv_id);
    // Shows the conference id from the intent, or the manager's meeting id when that extra is
    // missing or empty.
    mConferenceId.setText(new StringBuilder().append("会议号:")
        .append(TextUtils.isEmpty(conferenceId) ? mConferenceManager.getMeetingId() : conferenceId).toString());

    mViewPager = findViewById(R.id.viewpager_content);
    mIndicator = findViewById(R.id.indicator);

    // The very large offscreen limit keeps every gallery page instantiated. Off-screen fragments
    // therefore still exist when addCustomer, removeCustomer or moveItem are called on them.
    mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE / 2 - 2);
    mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d(TAG, "onPageScrolled:", position, ",positionOffset:", positionOffset, ",positionOffsetPixels:", positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        LogUtil.d(TAG, "onPageSelected:", position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        LogUtil.d(TAG, "onPageScrollStateChanged:", state);
      }
    });
    mViewPager.setAdapter(mAdapter);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setSnap(true);
    mIndicator.onPageSelected(0);

    mHiAudioManager = new HiAudioManager(getApplicationContext());
    DeviceStatus deviceStatus = mConferenceManager.getDeviceStatus();
    deviceStatus.registerMonitor(this);
    Set<HiCloudRTCBase.AudioDevice> availableDevices = null;
    AudioDevices audioDevices = deviceStatus.getAudioDevices();
    if (audioDevices != null) {
      availableDevices = audioDevices.getAvailableDevices();
    }
    // When a Bluetooth or wired headset is available, audio starts with the speakerphone off and
    // the earpiece icon. Otherwise the speakerphone is switched on. Either null check falls back
    // to the speaker.
    if (availableDevices != null && (availableDevices.contains(HiCloudRTCBase.AudioDevice.BLUETOOTH)
      || availableDevices.contains(HiCloudRTCBase.AudioDevice.WIRED_HEADSET))) {
      mHiAudioManager.setSpeakerphoneOn(false);
      mIsEarpiece = true;
      mIvVolumeSet.setImageResource(R.drawable.earpiece);
    } else {
      mHiAudioManager.setSpeakerphoneOn(true);
      mIsEarpiece = false;
      mIvVolumeSet.setImageResource(R.drawable.volume);
    }
    // Order matters. getMeetingInfo sets mLayoutType and may clear startupMicOn before
    // showAllUsers builds tiles with those values. showUsersAccordingToMode runs only after the
    // tile list is complete, because it sorts and pages that list.
    getMeetingInfo();
    showAllUsers();
    ConferenceDeparture conferenceDeparture = mConferenceManager.getConferenceDeparture();
    // If the meeting already ended before this screen came up, the departure is processed
    // immediately, which finishes the activity. Otherwise the activity registers and waits for the
    // departure change.
    if (conferenceDeparture.isDeparted()) {
        LogUtil.d(TAG, "meeting is closed for some reason, quit");
        processDeparture(conferenceDeparture.getDeparture().getEvent());
    } else {
        conferenceDeparture.registerMonitor(this);
    }

    popupWindows = new PopupWindows(this);
    popupWindows.addCmdCallback(this);
    // popupWindows becomes the board-status listener, so startWhiteBoard and stopWhiteBoard update
    // its open or closed state.
    addUpdateBoardStatusListener(popupWindows);

    mBoardReceiver = new InnerLocalBoardReceiver();
    IntentFilter intentFilter = new IntentFilter();
    // Local broadcasts about the board activity: board_event opens the finish/fold dialog,
    // board_onresume may send the board activity back, and just_open_self reopens the whiteboard.
    intentFilter.addAction("board_event");
    intentFilter.addAction("just_open_self");
    intentFilter.addAction("board_onresume");
    LocalBroadcastManager.getInstance(this).registerReceiver(mBoardReceiver, intentFilter);
    IntentFilter screenFilter = new IntentFilter();
    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenFilter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenOffReceiver, screenFilter);
    showUsersAccordingToMode();

    // Marks that a meeting is in progress; onDestroy clears the flag.
    StoreUtil.getInstance(this).setInMeeting(true);

    mConferenceManager.setRtcAllUsersReport(this);
    LogUtil.d(TAG, "phone model:", BaseUtil.getPhoneModel());
    // On one specific phone model, immersive mode is applied here at once, and
    // onWindowFocusChanged skips it for that model.
    if(BaseUtil.getPhoneModel().equalsIgnoreCase("oppo r11t")){
      doWithStatusBarAndNavigation(false);
    }
  }

  public void monitorDoubleClick(UserWithView userWithView) {
    // Gives the tile a GestureDetector so single taps (confirmed, not part of a double tap) and
    // double taps are handled apart. Both callbacks return false.
    LogUtil.d(TAG, "monitorDoubleClick");
    RelativeLayout view = userWithView.view;
    ConferenceUser user = userWithView.user;
    view.setClickable(true);
    final GestureDetector gestureDetector = new GestureDetector(view.getContext(),
      new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          LogUtil.d(TAG, "onDoubleTap:" + user.getRtcUserId());
          // Double taps do nothing in gallery mode and never switch windows. In other modes, a
          // double tap on a small tile only explains by toast that a focused or selected user pins
          // the layout.
          if (mLayoutType == 0) {
            return false;
          }
          if (!userWithView.focusBigWindow) {
            ConferenceUser focusUser = mConferenceManager.getUsersAll().getFocusedUser();
            if (focusUser != null) {
              ToastUtil.toast(getApplicationContext(), getString(R.string.all_look_him_not_change_layout_window), false);
            } else {
              ConferenceUser pickupUser = mConferenceManager.getUsersAll().getSelectUser();
              if (pickupUser != null) {
                ToastUtil.toast(getApplicationContext(), getString(R.string.locked_look_him_not_change_layout_window), false);

              }
            }

          }
          return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          LogUtil.d(TAG, "onSingleTapConfirmed:" + user.getRtcUserId());
          LogUtil.d(TAG, "mLayoutType:" + mLayoutType);
          LogUtil.d(TAG, "userView.focusBigWindow:" + userWithView.focusBigWindow);
          // In focus mode, a tap on a small tile moves that user to the big window, unless a
          // focused or selected user pins the layout. A tap on the big tile, or any tap in another
          // mode, toggles the bars.
          if (mLayoutType == 1) {
            if (!userWithView.focusBigWindow) {
              ConferenceUser focusUser = mConferenceManager.getUsersAll().getFocusedUser();
              if (focusUser != null) {
                ToastUtil.toast(getApplicationContext(), getString(R.string.all_look_him_not_change_layout_window), false);
                return false;
              }
              ConferenceUser pickupUser = mConferenceManager.getUsersAll().getSelectUser();
              if (pickupUser != null) {
                ToastUtil.toast(getApplicationContext(), getString(R.string.locked_look_him_not_change_layout_window), false);
                return false;
              }
              // Remembered so later relayouts, such as showUsersAccordingToOldMode or a
              // focus-change refresh, keep this user in the big window.
              mFocusedUserByButton = user;
              selectUser(user);
              // Only a focus fragment can switch its big window; any other current page is left as
              // it is.
              final Fragment item = mAdapter.getItem(mViewPager.getCurrentItem());
              LogUtil.d(TAG, "item:", item, "---", item instanceof VideoConferenceFocusFragment);
              if (item != null && item instanceof VideoConferenceFocusFragment) {
                ((VideoConferenceFocusFragment) item).switchToBigWindow(user);
              }
            } else {
              responseSingleTap();
            }
          } else {

            responseSingleTap();
          }
          return false;
        }
      });
    view.setOnTouchListener((v, event)->gestureDetector.onTouchEvent(event));
  }

  public void responseSingleTap() {
    // mTimeCount exists only while the bars are shown and their hide countdown runs, so it also
    // serves as the shown or hidden state.
    if (mTimeCount != null) {
      showOperationBars(false);
    } else {
      showOperationBars(true);
    }
  }

  private CustomTimeCount mTimeCount;

  private void stopTimer() {
    if (mTimeCount != null) {
      LogUtil.d(TAG, "mTimeCount reset");
      mTimeCount.cancel();
      mTimeCount = null;
    }
  }

  private void initTimer() {
    // Cancels any running countdown first, so at most one timer is live. When the 5000 ms timer
    // finishes it hides the bars, and that also sets mTimeCount back to null.
    stopTimer();
    mTimeCount = new CustomTimeCount(5000, 5000, new CustomTimeCount.OnDoListener() {
      @Override
      public void onFinish() {
        LogUtil.d(TAG, "initTimer:onFinish");
        showOperationBars(false);
      }
    });
    mTimeCount.start();
  }

  private void showOperationBars(boolean showBar) {
    // Needs both the header and the popups; before onCreate sets them nothing happens.
    if (null == mLlHeader || null == popupWindows) {
      return;
    }
    LogUtil.d(TAG, "mLlHeader.getVisibility():", mLlHeader.getVisibility());
    // Hiding slides the header up by its own height, marks it INVISIBLE when the animation ends,
    // hides the bottom control and always stops the timer. Showing reverses the slide, reopens the
    // bottom control with the current camera and mic choices, and restarts the hide timer, except
    // while the activity is finishing or destroyed.
    if (!showBar) {
      if (mLlHeader.getVisibility() == View.VISIBLE) {
        mLlHeader.animate().translationY(-mLlHeader.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            mLlHeader.setVisibility(View.INVISIBLE);
          }
        });
        popupWindows.hideBottomControl();
      }
      stopTimer();
    } else {
      if (mLlHeader != null && mLlHeader.getVisibility() == View.INVISIBLE) {
        mLlHeader.setVisibility(View.VISIBLE);
        mLlHeader.animate().translationY(0).setDuration(200).setListener(null);
      }
      if (popupWindows != null && !this.isFinishing() && !this.isDestroyed()) {
        LogUtil.d(TAG, "startupCameraOn:", startupCameraOn, "-->startupMicOn:", startupMicOn);
        popupWindows.showBottomControl(mViewPager, startupCameraOn, startupMicOn);
        initTimer();
      }
    }
  }

  private void getMeetingInfo() {
    LogUtil.d(TAG, "getMeetingInfo :  isHost", create);
    // Reads the meeting info once at startup and registers for its changes. With no info yet,
    // nothing below runs and the default gallery mode stays.
    MeetingInformation info = mConferenceManager.getConferenceInfo();
    if (info != null) {
      info.registerMonitor(this);
      // Only joiners are subject to the join-mute setting. Values 1 and 2 force the mic off when
      // it was requested on and the server does not report local audio. The matching notice shows
      // now if audio permission is already granted; otherwise mToastCoveredByMute keeps it for the
      // permission result.
      if (create == false) {
        if ((info.getJoinMute()) == 1 && startupMicOn && !mConferenceManager.getLocalAudioFromServer()) {
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ToastUtil.toast(this, getString(R.string.mute_notice), false);
            mToastCoveredByMute = -1;
          } else {
            mToastCoveredByMute = 1;
          }
          startupMicOn = false;
        } else if ((info.getJoinMute()) == 2 && startupMicOn && !mConferenceManager.getLocalAudioFromServer()) {
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ToastUtil.toast(this, getString(R.string.mute_notice_more_than), false);
            mToastCoveredByMute = -1;
          } else {
            mToastCoveredByMute = 2;
          }
          startupMicOn = false;
        } else {
          mToastCoveredByMute = -1;
        }
      }
      LogUtil.d(TAG, "startupMicOn:", startupMicOn);
      // The mic is still wanted, so permissions are requested now. The null renderer means this
      // request can start audio but never the camera.
      if (startupMicOn) {
        doMediaByPermission(null, false);
      }

      // A focused user in the meeting info starts focus mode. The mode button icon shows the mode
      // a tap would switch to, so focus mode shows the gallery icon and gallery mode shows the
      // focus icon.
      if (info.getFocusedRtcId() != null) {
        mLayoutType = 1;
        mChangeMode.setImageResource(R.drawable.gongge_mode);
      } else {
        mLayoutType = 0;
        mChangeMode.setImageResource(R.drawable.foucus_mode);
      }
      LogUtil.d(TAG, "mLayoutType from response:" + mLayoutType);
      LogUtil.d(TAG, "info.getScreenSharedRtcId()：", info.getScreenSharedRtcId());
      // A screen or window share already running when the screen opens brings up the landscape
      // share view at once.
      if (info.getScreenSharedRtcId() != null || info.getWindowSharedRtcId() != null) {
        switchSubVideoVisible(true);
      }

    }
  }

  /**
   * Used when the focused or selected user leaves. Unlike showUsersAccordingToMode it does not
   * re-sort. It returns to focus only when the local user's own button choice still exists,
   * otherwise to gallery.
   */
  private void showUsersAccordingToOldMode() {
    LogUtil.d(TAG, "showUsersAccordingToMode mLayoutType:" + mLayoutType);
    if (mFocusedUserByButton != null) {
      mLayoutType = 1; //focus
      selectUser(mFocusedUserByButton);
      doWithFocusMode();
    } else {
      mLayoutType = 0; //gallery
      doWithGalleryMode();
    }
    mChangeMode.setVisibility(View.VISIBLE);
    showIndicator(true);
    hideView(null, false);
  }

  private void doWithFocusMode() {
    LogUtil.d(TAG, "doWithFocusMode");
    mFragments.clear();
    mChangeMode.setImageResource(R.drawable.gongge_mode);
    // Focus mode has a single page. Its fragment is given the bottom menu height, or 0 when no
    // popups exist yet.
    Fragment fragment = new VideoConferenceFocusFragment(popupWindows != null ? popupWindows.getBottomMenuHeight() : 0);
    mFragments.add(fragment);
    mAdapter.notifyDataSetChanged();
  }

  public boolean isBottomShow() {
    // True only while the bottom control popup exists and is showing.
    return popupWindows != null && popupWindows.getBottomControlPopup() != null ? popupWindows.getBottomControlPopup().isShowing() : false;
  }

  private void showUsersAccordingToMode() {
    LogUtil.d(TAG, "showUsersAccordingToMode mLayoutType:" + mLayoutType + ",main visible:" + mMainRoot.getVisibility());
    // Sorts the tile list for the current mode, then rebuilds the pages. Mode 2 falls through both
    // branches and leaves the pages as they are. hideView with a null view makes every tile
    // visible again.
    sortAccordingToLayout();
    if (mLayoutType == 1) {
      doWithFocusMode();
    } else if (mLayoutType == 0) {
      doWithGalleryMode();
    }
    mChangeMode.setVisibility(View.VISIBLE);
    showIndicator(true);
    hideView(null, false);
  }

  private void doWithGalleryMode() {
    mChangeMode.setImageResource(R.drawable.foucus_mode);
    doWithPage();
  }

  private void showFullscreenMode(UserWithView userView) {
    // Mode 2 shows one tile on a single page. The mode button and indicator are hidden, and every
    // other tile is made invisible.
    mLayoutType = 2;
    mChangeMode.setVisibility(View.INVISIBLE);
    showIndicator(false);
    hideView(userView.view, true);
    mFragments.clear();
    Fragment fragment = new VideoConferenceFullFragment(userView);
    mFragments.add(fragment);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Matches by object identity, so the user must be the same instance the tile was built with;
   * returns null when no tile matches.
   */
  public UserWithView findConferenceUserView(ConferenceUser user) {
    LogUtil.d(TAG, "findConferenceUserView: user:" + user);
    UserWithView userView = null;
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      if (user == userWithView.user) {
        userView = userWithView;
        break;
      }
    }
    LogUtil.d(TAG, "findConferenceUserView: userView:" + userView);
    return userView;
  }

  private void showAllUsers() {
    // Registers this activity on the user list and on each existing user, then builds one tile per
    // user. Remote users already sharing get the share view opened first. The local user's video
    // follows startupCameraOn rather than its reported status.
    LogUtil.d(TAG, "showAllUsers");
    ConferenceUsers users = mConferenceManager.getUsersAll();
    users.registerMonitor(this);
    users.getModels((user) -> {
      ConferenceUser conferenceUser = (ConferenceUser) user;
      conferenceUser.registerMonitor(this);
      if (conferenceUser.isLocal()) {
        mRtcUserId = conferenceUser.getRtcUserId();
        LogUtil.d(TAG, "set self rtcUserId:" + mRtcUserId);
        processUserVideoOnMainThread(conferenceUser, startupCameraOn);
      } else {
        if (conferenceUser.getSubStreamStatus() == true) {
          onProcessUserSubstreamOnMainThread(conferenceUser, conferenceUser.getSubStreamStatus());
        }
        processUserVideoOnMainThread(conferenceUser, conferenceUser.getVideoStatus());
      }

    });
  }

  private void sortAccordingToLayout() {
    // Mode 2 keeps the current order. In gallery mode the init and change sorts do the same work;
    // in focus mode the change sort may promote the host.
    switch (mLayoutType) {
      case 1:
        if (firstSorting) {
          sortInitFocusMode();
          firstSorting = false;
        } else {
          sortChangeToFocusMode();
        }
        break;
      case 2:
        break;
      default:
        if (firstSorting) {
          sortInitGalleryMode();
          firstSorting = false;
        } else {
          sortChangeToGalleryMode();
        }

        break;
    }
  }
  //第一次进入画廊模式

  private void sortInitGalleryMode() {
    LogUtil.d(TAG, "sortInitGalleryMode");
    clearDisplayFlagsForRelayout();
    sortGallery();
  }
  //切换到画廊模式

  private void sortChangeToGalleryMode() {
    LogUtil.d(TAG, "sortChangeToGalleryMode");
    clearDisplayFlagsForRelayout();
    sortGallery();
  }

  private void sortGallery() {
    // Order: host first, then the local user, then users with video on before those without, with
    // ties broken by ascending join time. For example, host H, local L, A (on, joined 30), B (off,
    // 10) and C (on, 20) sort to H, L, C, A, B. Every tile is then marked displayed.
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      LogUtil.d(TAG, "before sort :", userWithView.user.getMeetingNickName(),
          ",isHost:", userWithView.user.getRole() == Parameter.Role.UserRoleHost,
          ",isLocal:", userWithView.user.isLocal(),
          ",videoStatus:", userWithView.user.getVideoStatus());
    }
    Collections.sort(mSubSurfaceViewContainers, new Comparator<UserWithView>() {
      @Override
      public int compare(UserWithView o1, UserWithView o2) {
        boolean isHostO1 = o1.user.getRole() == Parameter.Role.UserRoleHost;
        boolean isHostO2 = o2.user.getRole() == Parameter.Role.UserRoleHost;
        if (isHostO1 == true || isHostO2 == true) {
          // When either tile is the host it goes first; two hosts compare equal and keep their
          // relative order, since Collections.sort is stable.
          return (isHostO2 ? 1 : 0) - (isHostO1 ? 1 : 0);
        }
        boolean isLocalVideoO1 = o1.user.isLocal();
        boolean isLocalVideoO2 = o2.user.isLocal();
        if (isLocalVideoO1 == true || isLocalVideoO2 == true) {
          return (isLocalVideoO2 ? 1 : 0) - (isLocalVideoO1 ? 1 : 0);
        }
        boolean isUserVideoO1 = o1.user.getVideoStatus();
        boolean isUserVideoO2 = o2.user.getVideoStatus();
        if (isUserVideoO1 == true && isUserVideoO2 == true) {
          //videoStatus == true ,时间升序
          return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
        } else if (isUserVideoO1 == true || isUserVideoO2 == true) {
          //有一个是true  true的在前，false在后
          return isUserVideoO2 == true ? 1 : -1;

        } else {
          //videoStatus都为false ,时间升序
          return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
        }
      }
    });

    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      LogUtil.d(TAG, "after sort:", userWithView.user.getMeetingNickName(),
          ",isHost:", userWithView.user.getRole(),
          ",isLocal:", userWithView.user.isLocal(),
          ",videoStatus:", userWithView.user.getVideoStatus());
    }
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      userWithView.displayed = true;
    }
  }

  private void sortFocus(boolean firstTime) {
    // Same ordering as sortGallery, except focused or selected users lead instead of the host.
    // Each focused or selected tile becomes a big window and is reported with setUserMode 1. On
    // later sorts with none of them, the first host in the list moves to the front as the big
    // window; the first sort promotes no one.
    Collections.sort(mSubSurfaceViewContainers, new Comparator<UserWithView>() {
      @Override
      public int compare(UserWithView o1, UserWithView o2) {
        boolean isFocusO1 = o1.user.getFocusStatus() || o1.user.getSelectStatus();
        boolean isFocusO2 = o2.user.getFocusStatus() || o2.user.getSelectStatus();
        if (isFocusO1 == true || isFocusO2 == true) {
          return (isFocusO2 ? 1 : 0) - (isFocusO1 ? 1 : 0);
        }
        boolean isLocalVideoO1 = o1.user.isLocal();
        boolean isLocalVideoO2 = o2.user.isLocal();
        if (isLocalVideoO1 == true || isLocalVideoO2 == true) {
          return (isLocalVideoO2 ? 1 : 0) - (isLocalVideoO1 ? 1 : 0);
        }
        boolean isUserVideoO1 = o1.user.getVideoStatus();
        boolean isUserVideoO2 = o2.user.getVideoStatus();
        if (isUserVideoO1 == true && isUserVideoO2 == true) {
          //videoStatus == true ,时间升序
          return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
        } else if (isUserVideoO1 == true || isUserVideoO2 == true) {
          //有一个是true  true的在前，false在后
          return isUserVideoO2 == true ? 1 : -1;

        } else {
          //videoStatus都为false ,时间升序
          return (int) -(o2.user.getJoinMeetingTime() - o1.user.getJoinMeetingTime());
        }
      }
    });
    boolean isFocusUserExist = false;
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      userWithView.displayed = true;
      if (userWithView.user.getFocusStatus() || userWithView.user.getSelectStatus()) {
        userWithView.focusBigWindow = true;
        mConferenceManager.setUserMode(userWithView.user, 1);
        isFocusUserExist = true;
      }
    }

    if (firstTime == false && !isFocusUserExist) {
      UserWithView userWithView = null;
      for (UserWithView view : mSubSurfaceViewContainers) {
        if (view.user.getRole() == Parameter.Role.UserRoleHost) {//host
          userWithView = view;
          break;
        }
      }
      if (userWithView != null) {
        mSubSurfaceViewContainers.remove(userWithView);
        mSubSurfaceViewContainers.add(0, userWithView);
        userWithView.focusBigWindow = true;
        mConferenceManager.setUserMode(userWithView.user, 1);
      }
    }
  }

  private void sortInitFocusMode() {
    LogUtil.d(TAG, "sortInitFocusMode");
    clearDisplayFlagsForRelayout();
    sortFocus(true);
  }
  //变化到焦点模式

  private void sortChangeToFocusMode() {
    LogUtil.d(TAG, "sortChangeToFocusMode:" + mSubSurfaceViewContainers.size());
    clearDisplayFlagsForRelayout();
    sortFocus(false);
  }

  private boolean selectUser(ConferenceUser pickUpUser) {
    // Moves the big-window mark from its current holder to pickUpUser, matched by RTC id, and
    // reports setUserMode 1 for pickUpUser. The former holder's position and video state are
    // recorded before its mark is cleared. Returns true on every path.
    LogUtil.d(TAG, "selectUser:" + pickUpUser + ",total size:" + mSubSurfaceViewContainers.size());
    boolean supposedFull = false;
    int fromIndex = -1;
    int toIndex = -1;
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      if (userWithView.focusBigWindow) {
        supposedFull = userWithView.user.getVideoStatus();
        userWithView.focusBigWindow = false;
        fromIndex = mSubSurfaceViewContainers.indexOf(userWithView);
      }

      if (userWithView.user.getRtcUserId().equals(pickUpUser.getRtcUserId())) {
        toIndex = mSubSurfaceViewContainers.indexOf(userWithView);
        userWithView.focusBigWindow = true;
        mConferenceManager.setUserMode(pickUpUser, 1);
      }
    }

    // The former holder is taken out and reinserted: at the front if local, at pickUpUser's old
    // index if it had video, otherwise at the end. For example, in [A, L, B, C] with A big and on,
    // picking C removes A from 0 and inserts it at 3, giving [L, B, C, A]. Nothing moves when
    // either index is missing.
    if (fromIndex != -1 && toIndex != -1) {
      UserWithView userWithView = mSubSurfaceViewContainers.remove(fromIndex);

      if (userWithView.user.isLocal()) {
        mSubSurfaceViewContainers.add(0, userWithView);
      } else {
        if (supposedFull == true) {
          mSubSurfaceViewContainers.add(toIndex, userWithView);
        } else {
          mSubSurfaceViewContainers.add(userWithView);
        }
      }
    }
    return true;
  }

  private void sortForVideoShow(UserWithView item, boolean result) {
    // Repositions one remote tile after its video changes. The tile is removed and reinserted
    // relative to the last tile with video on and the local tile. The old and new lists are then
    // compared to find the first and last changed indices, and only that span is sent to the
    // fragments.
    LogUtil.d(TAG, "sortForVideoShow:", item, ",video available:", result, ",nickname:", item.user.getMeetingNickName());
    List<UserWithView> mOldSubSurfaceViewContainers = new Vector<>();
    mOldSubSurfaceViewContainers.addAll(mSubSurfaceViewContainers);
    int indexIn = mSubSurfaceViewContainers.indexOf(item);
    mSubSurfaceViewContainers.remove(item);//先移除，再添加

    UserWithView lastShowItem = null;
    UserWithView lastLocalItem = null;
    for (UserWithView itemNew : mSubSurfaceViewContainers) {

      if (itemNew.user.getVideoStatus()) {
        lastShowItem = itemNew;
      }
      if (itemNew.user.isLocal()) {
        lastLocalItem = itemNew;
      }
    }

    int indexTmp = -1;
    if (lastShowItem != null) {
      indexTmp = mSubSurfaceViewContainers.indexOf(lastShowItem);
      LogUtil.d(TAG, "sortForVideoShow user video on index:", indexTmp, ",name:", lastShowItem.user.getMeetingNickName());
    }
    int localTmp = -1;
    if (lastLocalItem != null) {
      localTmp = mSubSurfaceViewContainers.indexOf(lastLocalItem);
      LogUtil.d(TAG, "sortForVideoShow local user index:", localTmp, ",name:", lastLocalItem.user.getMeetingNickName());
    }
    // The tile goes after the last tile with video on when that is at or after the local tile.
    // Otherwise it goes to the end when its video is off, or right after the local tile when on.
    // Example: [H, L, A, B, C] with H and B on and A turning on. B is then last with video (index
    // 2, local at 1), so A goes to 3, giving [H, L, B, A, C].
    if (indexTmp >= localTmp) {
      mSubSurfaceViewContainers.add(indexTmp + 1, item);
    } else {
      if (result == false) {
        mSubSurfaceViewContainers.add(item);//摄像头没有开启，放到最后
      } else {
        LogUtil.d(TAG, item.user.getMeetingNickName(), ",特殊更新摄像头");
        mSubSurfaceViewContainers.add(localTmp + 1, item);//摄像头开启，放到本人后面
      }
    }
    int start = -1;
    int end = -1;
    // Old and new lists are the same size because one tile was removed and one re-added. In the
    // example above indices 2 and 3 differ, so only 2..3 are notified; an unchanged order notifies
    // nothing.
    for (int i = 0; i < mSubSurfaceViewContainers.size(); i++) {
      if (mOldSubSurfaceViewContainers.get(i) != mSubSurfaceViewContainers.get(i)) {
        if (start == -1) {
          start = i;
        }
        end = i;
      }
    }
    LogUtil.d(TAG, "startIndex:", start, ",endIndex:", end);
    if (start != -1 && end != -1) {
      notifyMoveItems(start, end);
    }
  }

  private void notifyMoveItems(int startIndex, int endIndex) {
    LogUtil.d(TAG, "notifyMoveItems startIndex:" + startIndex + ",endIndex:" + endIndex);
    // In gallery mode the changed span is split by page. For example, start 2 and end 9 give page
    // 0 with 2..3, page 1 with 4..7 and page 2 with 8..9, each sent to that page's fragment. In
    // focus mode the current page receives the whole span.
    if (mLayoutType != 1) {
      int pageStartIndex = startIndex / USER_NUMBER_FOR_GALLERY_MODE;
      int pageEndIndex = endIndex / USER_NUMBER_FOR_GALLERY_MODE;
      LogUtil.d(TAG, "notifyMoveItems startPage:" + pageStartIndex + ",endPage:" + pageEndIndex);
      for (int i = pageStartIndex; i <= pageEndIndex; i++) {
        Fragment item = mAdapter.getItem(i);
        int startIndexTmp;
        int endIndexTmp;
        if (i == pageStartIndex) {
          if (i != pageEndIndex) {
            startIndexTmp = startIndex;
            endIndexTmp = pageStartIndex * USER_NUMBER_FOR_GALLERY_MODE + USER_NUMBER_FOR_GALLERY_MODE - 1;
          } else {
            startIndexTmp = startIndex;
            endIndexTmp = endIndex;
          }
        } else if (i != pageEndIndex) {
          startIndexTmp = i * USER_NUMBER_FOR_GALLERY_MODE;
          endIndexTmp = startIndexTmp + USER_NUMBER_FOR_GALLERY_MODE - 1;
        } else {
          startIndexTmp = i * USER_NUMBER_FOR_GALLERY_MODE;
          endIndexTmp = endIndex;
        }

        LogUtil.d(TAG, "notifyMoveItems pageStartIndex:" + startIndexTmp + ",pageEndIndex:" + endIndexTmp);
        if (item != null && item instanceof IConferenceUpdate) {
          ((IConferenceUpdate) item).moveItem(startIndexTmp, endIndexTmp, mSubSurfaceViewContainers);
        }
      }

    } else {
      Fragment item = mAdapter.getItem(mViewPager.getCurrentItem());
      if (item != null && item instanceof IConferenceUpdate) {
        ((IConferenceUpdate) item).moveItem(startIndex, endIndex, mSubSurfaceViewContainers);
      }
    }
  }

  private void sortAccordingToMode(UserWithView item, boolean result) {
    int indexIn = mSubSurfaceViewContainers.indexOf(item);
    // A tile missing from the list only logs an error and nothing moves.
    if (indexIn >= 0) {//在数组中
      if (mLayoutType != 1) {//非焦点模式

        // Outside focus mode, only remote non-host tiles are reordered, and only with more than
        // two tiles, because the sort fixes the host and local positions. Focus mode keeps the
        // order and lets the current fragment react to a remote user's video change through
        // userVideoChange.
        if (item.user.getRole() != Parameter.Role.UserRoleHost && !item.user.isLocal() && mSubSurfaceViewContainers.size() > 2) {//非主持人和本人
          sortForVideoShow(item, result);
        }
      } else {//焦点模式
        if (!item.user.isLocal()) {//非本人

          Fragment cur = mAdapter.getItem(mViewPager.getCurrentItem());
          if (cur instanceof IConferenceUpdate) {
            ((IConferenceUpdate) cur).userVideoChange(item, result);
          }
        }
      }
    } else {
      LogUtil.e(TAG, "can not find index of UserWithView:" + item + ", index:" + indexIn);
    }

  }

  //画廊模式更新主持人  查找相应的位置

  private void sortForHostChangedGalleryMode(ConferenceUser user) {
    LogUtil.d(TAG, "sortForHostChangedGalleryMode:" + user);
    // Moves the new host to index 0 and re-places the tile that was first. That tile goes right
    // after the host if it is local. Otherwise it goes after the last other tile with video on (or
    // at the end when that tile is last), or else after the local tile. With no local tile, only
    // an error is logged. Nothing moves when the host is already first or not found.
    if (user != null && mSubSurfaceViewContainers.size() > 0) {
      UserWithView hostUser = null;
      UserWithView videoStatusTrueUser = null;
      UserWithView localUser = null;
      UserWithView first = mSubSurfaceViewContainers.get(0);
      for (int i = 0; i < mSubSurfaceViewContainers.size(); i++) {
        UserWithView item = mSubSurfaceViewContainers.get(i);
        if (item.user == user) {
          hostUser = item;
        } else if (item.user.getVideoStatus() && item != first) {
          videoStatusTrueUser = item;
        }
        if (item.user.isLocal()) {
          localUser = item;
        }
      }
      if (hostUser != null && hostUser != first) {
        mSubSurfaceViewContainers.remove(hostUser);
        mSubSurfaceViewContainers.add(0, hostUser);
        mSubSurfaceViewContainers.remove(first);

        if (first != null && first.user.isLocal()) {
          mSubSurfaceViewContainers.add(1, first);
        } else {
          if (videoStatusTrueUser != null) {
            int index = mSubSurfaceViewContainers.indexOf(videoStatusTrueUser);
            if (index < mSubSurfaceViewContainers.size() - 1) {
              mSubSurfaceViewContainers.add(index + 1, first);
            } else {
              mSubSurfaceViewContainers.add(first);
            }
          } else {
            if (localUser != null) {
              int index = mSubSurfaceViewContainers.indexOf(localUser);
              if (index >= 0) {
                mSubSurfaceViewContainers.add(index + 1, first);
              } else {
                LogUtil.e(TAG, "can not find local user at data array!!!!");
              }

            } else {
              LogUtil.e(TAG, "can not find local user!!!!");
            }
          }
        }
        // After the reorder, every index is refreshed individually on its own page, for example
        // index 5 on page 5 / 4 = 1.
        for (int index = 0; index < mSubSurfaceViewContainers.size(); index++) {
          int groupIndex = index / USER_NUMBER_FOR_GALLERY_MODE;
          Fragment item = mAdapter.getItem(groupIndex);
          LogUtil.d(TAG, "sortForHostChangedGalleryMode move group:" + index);
          if (item != null && item instanceof IConferenceUpdate) {
            ((IConferenceUpdate) item).moveItem(index, index, mSubSurfaceViewContainers);
          }
        }

      } else if (hostUser == null) {
        LogUtil.e(TAG, "sortForHostChangedGalleryMode  can not find new host data:");
      }
    }
  }

  private void sortForHostChanged(ConferenceUser user) {
    // Runs on the UI thread, and only outside focus mode; focus layouts do not react to host
    // changes here.
    runOnUiThread(() -> {
      if (mLayoutType != 1) {
        sortForHostChangedGalleryMode(user);
      }
    });
  }

  // start whiteBoard
  private void startWhiteBoard() {
    // Skipped while the permission request is open; the request's result calls this again when a
    // board is shared.
    if (isPermissionDialogOpen) {
      return;
    }
    LogUtil.d(TAG, "startWhiteBoard");
    // Opening the board cancels a pending screen-share start and moves the board state to 0 (open)
    // before the board proxy is started for this meeting id.
    canStartScreenShare = false;
    mFoldOrFinishOrCommon = 0;
    if (mBoardStatusListener != null) {
      mBoardStatusListener.updateBoardStatus(true);
    }
    mBoard.startBoard(PhoneVideoConferenceActivity.this, mConferenceManager.getMeetingId(), "WhiteBoard", false);
  }

  private void startComment() {
    // Opens the board proxy in its comment-board variant for this meeting id; unlike
    // startWhiteBoard it changes neither the board state nor the listener.
    mBoard.startBoard(PhoneVideoConferenceActivity.this, mConferenceManager.getMeetingId(), "CommentBoard", false);
  }

  // stop whiteBoard
  private void stopWhiteBoard() {
    LogUtil.d(TAG, "stopWhiteBoard");
    // State 2 (finished) lets onStart, the permission result and rejoin reopen the board later,
    // and lets screen capture be requested again.
    mFoldOrFinishOrCommon = 2;
    if (mBoardStatusListener != null) {
      mBoardStatusListener.updateBoardStatus(false);
    }
    mBoard.closeBoard();
  }

  private void doWithStatusBarAndNavigation(boolean delay) {
    LogUtil.d(TAG, "doWithStatusBarAndNavigation");
    // The delayed form posts the flag change 10 ms later on the main thread through TaskService.
    if (delay) {
      TaskService.getInstance().postTaskInMain(() -> doSystemUI(), 10);
    } else {
      doSystemUI();
    }
  }

  private void doSystemUI() {
    LogUtil.d(TAG, "doSystemUI systemui");
    changeStatusBarTextImgColor(false);

    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void requestScreenCapture() {
    // Refused with a toast when another user shares a board, screen or window, or when the local
    // whiteboard is open or folded (state not 2). A local user must exist. Otherwise
    // canStartScreenShare is set and the system consent screen opens; the answer returns in
    // onActivityResult.
    MeetingInformation info = mConferenceManager.getConferenceInfo();
    ConferenceUser localUser = mConferenceManager.getLocalUser();
    if ((info != null
            && ((info.getBoardSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getBoardSharedRtcId()))
            || (info.getScreenSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getScreenSharedRtcId()))
            || (info.getWindowSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getWindowSharedRtcId()))))
            || mFoldOrFinishOrCommon != 2
    ){
      ToastUtil.toast(this, getString(R.string.block_share), false);
      return;
    }

    LogUtil.d(TAG, "requestScreenCapture");
    canStartScreenShare = true;
    MediaProjectionManager projectionManager =
            (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    Intent intent = projectionManager.createScreenCaptureIntent();
    startActivityForResult(intent, CAPTURE_PERMISSION_REQUEST_CODE);
  }

  private void startScreenCapture() {
    // Does nothing without a stored consent intent. From Android 10 (Q) capture needs the bound
    // notification service. If not yet bound, this only binds, and because screenCaptured is set
    // below, onServiceConnected then posts the notification and starts the share.
    if (screenCaptureIntent != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (notificationBinder == null) {
          startNotificationService();
        } else {
          notificationBinder.startScreenCaptureNotification();
          mConferenceManager.startScreenShare(null, screenCaptureIntent);
        }
      } else {
        mConferenceManager.startScreenShare(null, screenCaptureIntent);
      }

      screenCaptured = true;
      // Recording the local id lets forceRemoveRemoteScreenShareView and onDestroy tell a local
      // capture from a remote share.
      shareScreenUserId = mConferenceManager.getLocalUser().getRtcUserId();
    }
  }

  private void stopScreenCapture() {
    LogUtil.d(TAG, "stopScreenCapture:" + screenCaptured);
    // Acts only while a capture is running, so repeated calls, such as from onDestroy after a
    // share view was removed, do nothing.
    if (screenCaptured) {
      screenCaptureIntent = null;
      mConferenceManager.stopScreenCapture();
      screenCaptured = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (notificationBinder != null) {
          notificationBinder.stopScreenCaptureNotification();
        }
      }
    }
  }

  private void closeCameraNotification() {
    // Only from Android 8 (O) and only while onStop's camera notification is marked active;
    // without a binder the flag stays set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mStartForegroundByCamera) {
      if (notificationBinder != null) {
        notificationBinder.closeCameraNotification();
        mStartForegroundByCamera = false;
      }
    }
  }

  private void recoveryCamera() {
    // Restarts the local camera after preemption was reported, and only if the user still wants
    // the camera on; the flag is then cleared.
    if (preemption && startupCameraOn) {
      LogUtil.d(TAG, "try to recovery camera display");
      findViewAndStartCamera();
      preemption = false;
    }
  }

  private void stopForegroundNotification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mStartForegroundByCamera) {
      if (notificationBinder != null) {
        notificationBinder.stopForegroundNotification();
        mStartForegroundByCamera = false;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.d(TAG, "onActivityResult");
    switch (requestCode) {
      case CAPTURE_PERMISSION_REQUEST_CODE:
        MeetingInformation info = mConferenceManager.getConferenceInfo();
        ConferenceUser localUser = mConferenceManager.getLocalUser();
        // A declined consent clears the pending share and reopens the whiteboard when another user
        // is sharing a board.
        if (resultCode != Activity.RESULT_OK) {
          canStartScreenShare = false;
          if (info != null && info.getBoardSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getBoardSharedRtcId())) {
            startWhiteBoard();
          }
          return;
        }
        // Sharing may have changed while the consent screen was open, so the same block check as
        // requestScreenCapture is repeated with a toast. A board shared by another user is
        // reopened.
        if((info != null
                && ((info.getBoardSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getBoardSharedRtcId()))
                || (info.getScreenSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getScreenSharedRtcId()))
                || (info.getWindowSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getWindowSharedRtcId()))))
            ){
          ToastUtil.toast(this, getString(R.string.block_share), false);
          if (info.getBoardSharedRtcId() != null && !UserUtil.equals((localUser.getRtcUserId()), info.getBoardSharedRtcId())) {
            startWhiteBoard();
          }
          return;
        }

        if (canStartScreenShare) {
          // Consent only stores the intent and asks the server through applyChangeUserInfo(204).
          // Capture itself starts later, when the meeting info names the local user as screen
          // sharer and startScreenCapture reads screenCaptureIntent.
          mConferenceManager.applyChangeUserInfo(204, "");
          LogUtil.d(TAG, "applyChangeUserInfo  : opensharescreen");
          screenCaptureIntent = data;
          canStartScreenShare = false;
        }
        break;
      default:
        break;
    }
  }

  // start
  @Override
  protected void onStart() {
    super.onStart();
    // The bars are treated as shown on start, so the hide countdown begins.
    initTimer();
    // A share view that is visible while the requested orientation is portrait is switched back to
    // landscape when the screen returns.
    if (mSubRoot.getVisibility() == View.VISIBLE && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // Resyncs the whiteboard with the meeting: a shared board reopens unless folded (1), and a
    // board no longer shared closes unless already finished (2).
    if (mConferenceManager.getConferenceInfo() != null && mConferenceManager.getConferenceInfo().getBoardSharedRtcId() != null) {
      if (mFoldOrFinishOrCommon != 1) {// 为1说明白板被折叠了 则不启动
          startWhiteBoard();
      }
    } else {
      if (mFoldOrFinishOrCommon != 2) {// 为2说明白板被finished了 则不启动
        stopWhiteBoard();
      }
    }
    mConferenceManager.setToastCallback(this);
  }

  @Override
  protected void onResume() {
    JoiningActivity.mIsStartActvity = false;
    super.onResume();
    LogUtil.d(TAG, "onResume");
    paused = false;
    // Audio focus is requested on each resume and abandoned in onDestroy.
    mHiAudioManager.requestAudioFocus();
    recoveryCamera();
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopTimer();
    paused = true;
  }

  @Override
  protected void onStop() {
    LogUtil.d(TAG, "onStop");

    // Leaving the screen hides the header, bottom control and the more and exit popups, and stops
    // the hide timer, so bars are not left open.
    if (mLlHeader != null && mLlHeader.getVisibility() == View.VISIBLE) {
      mLlHeader.animate().translationY(-mLlHeader.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          mLlHeader.setVisibility(View.INVISIBLE);
        }
      });
    }
    if(popupWindows != null){
      popupWindows.hideBottomControl();
      popupWindows.hideMoreMenuPopup();
      popupWindows.hideExitPopup();
    }

    stopTimer();
    super.onStop();
    // When the whole app is in the background and the service is bound, a camera notification is
    // started and remembered so onDestroy can close it.
    if (notificationBinder != null && ((VideoConferenceApp) getApplication()).isActivityBackGround()) {
      notificationBinder.startCameraNotification();
      mStartForegroundByCamera = true;
    }
    mConferenceManager.setToastCallback(null);
  }

  private void relayoutSubVideoIfNeeded(boolean toLandscape) {
    // Applies only while a share view is visible for a known sharer. The share view is resized to
    // the new screen. On turning to landscape, the video is revealed and the progress text hidden
    // once a sub-video resolution is known.
    if (shareScreenUserId != null && mSubRoot.getVisibility() == View.VISIBLE) {
      ConferenceUser user = mConferenceManager.getUser(shareScreenUserId);
      if (user != null) {
        setSubVideoLayoutParams(user);
        if (toLandscape && user.getSubVideoResolution() != null && mSubVideo.getVisibility() != View.VISIBLE) {
          mSubVideo.setVisibility(View.VISIBLE);
          mScreenShareProgressBar.setVisibility(View.GONE);
          LogUtil.d(TAG, "relayoutSubVideoIfNeeded to display sub video");
        }
      } else {
        LogUtil.e(TAG, "can not find screen shared user:", shareScreenUserId);
      }
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LogUtil.d(TAG, "onConfigurationChanged:" + newConfig.orientation, "mSubVideo resolution:", mSubVideo.getWidth(), "x", mSubVideo.getHeight());
    // Landscape reveals the share video when ready; portrait only resizes it.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // 横屏
      relayoutSubVideoIfNeeded(true);

    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      // 竖屏
      relayoutSubVideoIfNeeded(false);
      // For one manufacturer in focus mode, the focus page is rebuilt on every second change to
      // portrait: the first such change only sets isReLayoutFocusBottom, and the next one rebuilds
      // and clears it.
      if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
        if (mLayoutType == 1) {//焦点模式下刷新才能正常显示
          if (isReLayoutFocusBottom) {
            doWithFocusMode();
            isReLayoutFocusBottom = false;
          } else {
            isReLayoutFocusBottom = true;
          }
        }
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      LogUtil.d(TAG, "onWindowFocusChanged:" + startupCameraOn + " " + startupMicOn);
      // Gaining focus shows the bars and restarts their hide timer.
      showOperationBars(true);
      if(!BaseUtil.getPhoneModel().equalsIgnoreCase("oppo r11t")) {
        if (mNoFirstIn == false) {
          doWithStatusBarAndNavigation(true);
          mNoFirstIn = true;
        } else {
          doWithStatusBarAndNavigation(false);
        }
      }
    }

    super.onWindowFocusChanged(hasFocus);
  }

  //destroy
  @Override
  @RequiresApi(api = Build.VERSION_CODES.O)
  protected void onDestroy() {
    // Clears the in-meeting flag first, then releases audio focus, receivers, capture,
    // notifications, the service binding, the share view, the wake lock, all model monitors, the
    // popups, the report callback and the EventBus registration.
    StoreUtil.getInstance(this).setInMeeting(false);
    LogUtil.d(TAG,"getInMeeting:",StoreUtil.getInstance(this).getInMeeting());

    LogUtil.d(TAG, "onDestroy");
    mBoardStatusListener=null;
    mHiAudioManager.abandonAudioFocus();
    mToastCoveredByMute = -1;
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mBoardReceiver);
    unregisterReceiver(screenOffReceiver);
    stopScreenCapture();
    closeCameraNotification();
    stopForegroundNotification();
    stopNotificationService();
    // Called after stopScreenCapture, so for a local share its own stopScreenCapture call finds
    // nothing running; for a remote share it stops the sub stream and restores portrait.
    forceRemoveRemoteScreenShareView();
    mFragments.clear();
    if (mWakeLock != null) {
      mWakeLock.release();
    }
    mSubSurfaceViewContainers.clear();
    mConferenceManager.getUsersAll().unregisterMonitor(this);
    mConferenceManager.getUsersAll().getModels((user) -> {
      ((ConferenceUser) user).unregisterMonitor(this);
    });
    MeetingInformation meetingInfo = mConferenceManager.getConferenceInfo();
    if (meetingInfo != null) {
      meetingInfo.unregisterMonitor(this);
    }
    mConferenceManager.getConferenceDeparture().unregisterMonitor(this);
    mConferenceManager.getDeviceStatus().unregisterMonitor(this);
    LogUtil.d(TAG, "onDestroy done");
    mFoldOrFinishOrCommon = 2;
    popupWindows.release();
    mConferenceManager.setRtcAllUsersReport(null);
    EventBus.getDefault().unregister(this);
    super.onDestroy();

  }

  @Override
  public void onBackPressed() {
    ConferenceUser localUser = mConferenceManager.getLocalUser();
    boolean isMySelfHost = false;
    // The host gets quit popup variant 1 and everyone else variant 3; the back key never leaves
    // the screen directly.
    if (localUser != null && localUser.getRole() == Parameter.Role.UserRoleHost) {
      isMySelfHost = true;
    }
    if (isMySelfHost) {
      popupWindows.showQuitMenuPopup(mViewPager, 1);
    } else {
      popupWindows.showQuitMenuPopup(mViewPager, 3);
    }
  }

  @Override
  protected boolean hasTitleBar() {
    return false;
  }

  @Override
  protected boolean hasDivider() {
    return false;
  }

  @Override
  protected String hasTitle() {
    return null;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_video_conference;
  }
  private ImageView mIvVolumeSet;
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_mode:
        // Layout changes are refused while a share view is visible or while a focused user pins
        // the layout for everyone.
        if (mSubRoot.getVisibility() == View.VISIBLE) {
          ToastUtil.toast(getApplicationContext(), getString(R.string.on_share_not_change_layout), false);
          return;
        }
        ConferenceUser fouusUser = mConferenceManager.getUsersAll().getFocusedUser();
        if (fouusUser != null) {
          ToastUtil.toast(getApplicationContext(), getString(R.string.all_look_him_not_change_layout), false);
          return;
        }
        ConferenceUser pickupUser = mConferenceManager.getUsersAll().getSelectUser();
        // With a selected user, the button toggles between gallery (reporting setUserMode 0) and
        // focus on that user. Without one, it toggles the local button choice: focus starts on the
        // host, and leaving clears the choice and reports mode 0.
        if (pickupUser != null) {
          if (mLayoutType == 1) {
            mLayoutType = 0;
            mConferenceManager.setUserMode(pickupUser, 0);
          } else {


            mLayoutType = 1;
            selectUser(pickupUser);
          }
        } else {
          if (mFocusedUserByButton == null) {
            mFocusedUserByButton = mConferenceManager.getUsersAll().getHostUser();
            mLayoutType = 1;//focus
            selectUser(mFocusedUserByButton);

          } else {
            mConferenceManager.setUserMode(mFocusedUserByButton, 0);
            mFocusedUserByButton = null;
            mLayoutType = 0;//gallary
          }
        }
        // refreshLayout rebuilds pages for the new mode on the UI thread; onKeyClick restarts the
        // bar hide timer.
        refreshLayout(mLayoutType);
        onKeyClick();
        break;
      case R.id.iv_reverse_camera:
        // Switching cameras is refused while a share view is visible.
        if (mSubRoot.getVisibility() == View.VISIBLE) {
          ToastUtil.toast(getApplicationContext(), getString(R.string.on_share_not_change_camera), false);
          return;
        }
        mConferenceManager.switchCamera();
        onKeyClick();
        break;
        case R.id.iv_volume_set:
          // The toggle flips first. Switching to the speaker is refused while a Bluetooth or wired
          // headset is available: the flag is flipped back and a toast names the device in use,
          // Bluetooth taking precedence.
          mIsEarpiece = !mIsEarpiece;
          if (mIsEarpiece) {
            mIvVolumeSet.setImageResource(R.drawable.earpiece);
            mHiAudioManager.setSpeakerphoneOn(false);
            ToastUtil.toast(getApplicationContext(), getString(R.string.switch_to_earpiece), false);
          } else {
            AudioDevices audioDevices = mConferenceManager.getDeviceStatus().getAudioDevices();
            if (audioDevices != null && (audioDevices.getAvailableDevices().contains(HiCloudRTCBase.AudioDevice.BLUETOOTH)
              || audioDevices.getAvailableDevices().contains(HiCloudRTCBase.AudioDevice.WIRED_HEADSET))) {
              mIsEarpiece = !mIsEarpiece;
              String inUse = audioDevices.getAvailableDevices().contains(HiCloudRTCBase.AudioDevice.BLUETOOTH) ? getString(R.string.bluetooth) : getString(R.string.headset);
              ToastUtil.toast(getApplicationContext(), StringUtils.jointString(inUse, getString(R.string.device_in_use)), false);
            } else {
              mIvVolumeSet.setImageResource(R.drawable.volume);
              mHiAudioManager.setSpeakerphoneOn(true);
              ToastUtil.toast(getApplicationContext(), getString(R.string.switch_to_speaker), false);
            }
          }
          onKeyClick();
          break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSignalingRoomEvent(SignalingRoomEvent event) {
    LogUtil.d(TAG, "onSignalingRoomEvent:" + (event.join ? "join" : "exit") + " room, result:" + event.result + ",detail:" + event.detail);
    // Only a room exit matters here; it finishes the activity, while a join result only logs.
    if(!event.join){
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRejoinEvent(RejoinEvent event){
    LogUtil.d(TAG,"onRejoinEvent");
    // After a reconnect the layout is rebuilt, focus mode being forced when the meeting has a
    // focused user. The screen-share id falls back to the window-share id when empty.
    if(mConferenceManager != null && mConferenceManager.getUsersAll() != null && mConferenceManager.getConferenceInfo() != null){
        String screenSharedRtcId = mConferenceManager.getConferenceInfo().getScreenSharedRtcId();
        String windowSharedRtcId = mConferenceManager.getConferenceInfo().getWindowSharedRtcId();
        if(TextUtils.isEmpty(screenSharedRtcId)){
          screenSharedRtcId = TextUtils.isEmpty(windowSharedRtcId) ? null : windowSharedRtcId;
        }
        String currentFocusedUser = null;
        currentFocusedUser = mConferenceManager.getConferenceInfo().getFocusedRtcId();
        String boardSharedId = mConferenceManager.getConferenceInfo().getBoardSharedRtcId();
        LogUtil.d(TAG,"onRejoinEvent:","screenSharedRtcId ",screenSharedRtcId,",focusedRtcId ",currentFocusedUser,",boardSharedRtcId ",boardSharedId);
          if(!TextUtils.isEmpty(currentFocusedUser)){
            refreshLayout(1);
          }else{
            refreshLayout(mLayoutType);
          }
          if(!TextUtils.isEmpty(screenSharedRtcId)){
              // A different sharer replaces the current share view.
              // forceRemoveRemoteScreenShareView(false) skips rotating to portrait, since a new
              // share view is about to open.
              if(!TextUtils.equals(screenSharedRtcId,shareScreenUserId)){
                  if(!TextUtils.isEmpty(shareScreenUserId)){
                      forceRemoveRemoteScreenShareView(false);// after any orientation change need be fit orientation
                  }
                  ConferenceUser sharedUser = mConferenceManager.getUsersAll().findUser(screenSharedRtcId);
                  if (sharedUser != null) {
                      onProcessUserSubstreamOnMainThread(sharedUser, sharedUser.getSubStreamStatus());
                  }
              }
          }else{
              if(!TextUtils.isEmpty(shareScreenUserId)){
                  forceRemoveRemoteScreenShareView();
              }
          }
          // The board reopens only if it had been finished (2). A board that is no longer shared
          // but still open or folded is closed with a reconnect toast.
          if(!TextUtils.isEmpty(boardSharedId)){
              if(mFoldOrFinishOrCommon == 2){
                  startWhiteBoard();
              }
          }else{
              if(mFoldOrFinishOrCommon != 2){
                  stopWhiteBoard();
                  ToastUtil.toast(this,getString(R.string.reconnect_close_whiteboard),false);
              }
          }

    }
  }

  private void processUserVideoOnMainThread(ConferenceUser user, boolean hasVideo) {
    LogUtil.d(TAG, "processUserVideoOnMainThread: " + user.getRtcUserId() + " " + (hasVideo ? "available" : "unavailable"));
    // A user seen for the first time gets a new tile at the list end with tap handling, and no
    // reorder; an existing tile is repositioned for its new video state.
    UserWithView userWithView = findConferenceUserView(user);
    if (userWithView == null) {
      userWithView = createLayoutForUser(user);
      monitorDoubleClick(userWithView);
    } else {
      sortAccordingToMode(userWithView, hasVideo);
    }
    RelativeLayout surfaceViewParent = userWithView.view;
    if (surfaceViewParent != null) {
      HiCloudTextureView videoView = surfaceViewParent.findViewById(R.id.video_view);
      if (hasVideo) {
        // Only the local user's video is started from here, through the permission request, whose
        // result starts the camera on this tile's renderer. Remote video needs no action in this
        // method.
        if (!user.isVideoStart()) {
          LogUtil.d(TAG, "surfaceViewParent:" + surfaceViewParent + "for user " + user.getRtcUserId());
          if (user.isLocal()) {
            doMediaByPermission(videoView, false);
          }
        }

        LogUtil.d(TAG, "mMainRoot.getVisibility():" + mMainRoot.getVisibility());
      } else {
        LogUtil.d(TAG, "video is unavailable for user:" + user.getRtcUserId());
      }
    } else {
      LogUtil.w(TAG, "unavailable layout for user:" + user.getRtcUserId());
    }
  }

  private void doMediaByPermission(final HiCloudTextureView localVideoRenderer, boolean hasClickMicButton) {
    LogUtil.d(TAG, "doMediaByPermission");
	// Asks for audio and camera together. Explaining a denial ends the meeting: a toast, finish
	// and leaveMeeting. A permanent denial shows the settings dialog. localVideoRenderer may be
	// null, in which case the camera is not started. hasClickMicButton decides whether popups or
	// the manager starts audio.
	if(mPermissionCollection == null){
        mPermissionCollection = PermissionX.init(PhoneVideoConferenceActivity.this);
   }
    isPermissionDialogOpen = true;
    mPermissionCollection
      .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
      .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
        @Override
        public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
          ToastUtil.toast(getApplicationContext(), getString(R.string.request_audio_video_must), false);
          isPermissionDialogOpen = false;
          finish();
          mConferenceManager.leaveMeeting();
        }
      })
      .onForwardToSettings(new ForwardToSettingsCallback() {
        @Override
        public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
          isPermissionDialogOpen = false;
          scope.showForwardToSettingsDialog(deniedList, getString(R.string.request_audio_video_permission), getString(R.string.know));
        }
      })
      .request(new RequestCallback() {
        @Override
        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
          isPermissionDialogOpen = false;
          LogUtil.d(TAG, "grantedList:", grantedList);
          // Audio starts only if the mic is still wanted. After a mic button press the popups
          // update their own audio state; otherwise the manager starts local audio.
          if (grantedList.contains(Manifest.permission.RECORD_AUDIO)) {
            if (startupMicOn) {
              LogUtil.d(TAG, "audio granted");
              if (popupWindows != null) {
                if (hasClickMicButton) {
                  popupWindows.updateLocalAudioAfterHasPermission();
                } else {
                  mConferenceManager.startLocalAudio();
                }
              } else {
                mConferenceManager.startLocalAudio();
              }
            }
          }
          if (grantedList.contains(Manifest.permission.CAMERA)) {
            if (localVideoRenderer != null) {
              if (startupCameraOn) {
                LogUtil.d(TAG, "camera granted");
                startCamera(localVideoRenderer);
              }
            }
          }
          // A join-mute notice deferred by getMeetingInfo is shown once all permissions are
          // granted, then reset to -1 so it shows only once.
          if (allGranted) {
            if (mToastCoveredByMute == 1) {
              mToastCoveredByMute = -1;
              ToastUtil.toast(PhoneVideoConferenceActivity.this, getString(R.string.mute_notice), false);
            } else if (mToastCoveredByMute == 2) {
              mToastCoveredByMute = -1;
              ToastUtil.toast(PhoneVideoConferenceActivity.this, getString(R.string.mute_notice_more_than), false);
            }
          }
          // The whiteboard is resynced here because startWhiteBoard was skipped while the request
          // was open.
          if (mConferenceManager.getConferenceInfo() != null && mConferenceManager.getConferenceInfo().getBoardSharedRtcId() != null) {
            if (mFoldOrFinishOrCommon != 1) {
              startWhiteBoard();
            }
          } else {
            if (mFoldOrFinishOrCommon != 2) {
              stopWhiteBoard();
            }
          }

        }
      });
  }

  private UserWithView createLayoutForUser(ConferenceUser user) {
    // Inflates one item_video tile filling its parent and appends it to the end of the shared
    // list. Page placement is left to the caller.
    RelativeLayout surfaceViewParent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_video, null, false);
    LogUtil.d(TAG, "IS HARDWARE ACCELERATE:", surfaceViewParent.isHardwareAccelerated());
    surfaceViewParent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    LogUtil.d(TAG, "put the layout for user " + user.getRtcUserId());
    UserWithView userWithView = new UserWithView(user, surfaceViewParent);
    mSubSurfaceViewContainers.add(userWithView);
    return userWithView;
  }

  private void onProcessUserJoin(ConferenceUser user) {
    LogUtil.d(TAG, "onProcessUserJoin");
    // Runs on the UI thread. In focus mode the new tile goes to the current page.
    runOnUiThread(() -> {
      UserWithView userWithView = createLayoutForUser(user);
      monitorDoubleClick(userWithView);
      final Fragment fragment;
      if (mLayoutType == 1) {//焦点
        fragment = mAdapter.getItem(mViewPager.getCurrentItem());
      } else {
        //画廊
        int size = mSubSurfaceViewContainers.size();
        // Gallery page math uses the size after appending. For example, 9 tiles give page (9 - 1)
        // / 4 = 2 with remainder 1, so a new page is created holding just that tile. Otherwise the
        // tile joins the existing last page through addCustomer.
        int lastPageIndex = (size - 1) / USER_NUMBER_FOR_GALLERY_MODE;
        int remainder = size % USER_NUMBER_FOR_GALLERY_MODE;
        LogUtil.d(TAG, "total user size:", size, ",add page index:", lastPageIndex, ",remainder:", remainder);
        if (remainder == 1) {
          VideoConferenceFragment extra = new VideoConferenceFragment(USER_NUMBER_FOR_GALLERY_MODE, lastPageIndex, remainder, new VideoConferenceFragment.GalleryItemOnClickListener() {
            @Override
            public void gallaryItemClick() {
              responseSingleTap();
            }
          });
          mFragments.add(extra);
          mAdapter.notifyDataSetChanged();
          showIndicator(true);
          fragment = null;
        } else {
          fragment = mAdapter.getItem(lastPageIndex);
        }
      }

      if (fragment != null && fragment instanceof IConferenceUpdate) {
        IConferenceUpdate fr = (IConferenceUpdate) fragment;
        fr.addCustomer(userWithView, mSubSurfaceViewContainers);
      }
    });
  }

  private void onProcessUserLeave(ConferenceUser user) {
    // Runs on the UI thread. The tile's old index is recorded before removal, because the
    // fragments need it to drop the right item.
    runOnUiThread(() -> {
      LogUtil.d(TAG, "onProcessUserLeave");
      UserWithView userWithView = findConferenceUserView(user);
      if (userWithView != null) {
        Fragment fragment;
        int indexIn = mSubSurfaceViewContainers.indexOf(userWithView);
        mSubSurfaceViewContainers.remove(userWithView);
        if (mLayoutType == 1) {//焦点
          // In focus mode, losing the focused or selected user rebuilds the previous mode. Losing
          // only the local button choice falls back to gallery when nothing else is focused or
          // selected. Any other leaver is removed from a focus page, taken as page 0 or the
          // current one.
          if (user.getSelectStatus() || user.getFocusStatus()) {
            if (user == mFocusedUserByButton) {
              mFocusedUserByButton = null;
            }
            showUsersAccordingToOldMode();
          } else if (user == mFocusedUserByButton) {
            mFocusedUserByButton = null;
            ConferenceUser pickupUser = mConferenceManager.getUsersAll().getSelectUser();
            ConferenceUser focusUser = mConferenceManager.getUsersAll().getFocusedUser();
            if (pickupUser == null && focusUser == null) {
              refreshLayout(0);
            } else {
              fragment = mAdapter.getItem(mViewPager.getCurrentItem());
              if (fragment != null && fragment instanceof IConferenceUpdate) {
                IConferenceUpdate fr = (IConferenceUpdate) fragment;
                fr.removeCustomer(userWithView, indexIn, mSubSurfaceViewContainers);
              }
            }
          } else {
            fragment = mAdapter.getItem(0);
            if (fragment != null && fragment instanceof IConferenceUpdate) {
              IConferenceUpdate fr = (IConferenceUpdate) fragment;
              fr.removeCustomer(userWithView, indexIn, mSubSurfaceViewContainers);
            }
          }
        } else {//画廊
          // Gallery example: 9 tiles, the one at index 5 leaves. groupIn is 1 and 8 remain, an
          // exact multiple of 4, so the last page index becomes 1 and the old page 2 is dropped.
          // Page 1 removes the tile, no later pages need shifting, and the view moves back first
          // if it was on the dropped page.
          int groupIn = indexIn / USER_NUMBER_FOR_GALLERY_MODE;
          int groupCountNow = mSubSurfaceViewContainers.size();
          int lastFragmentNow = groupCountNow / USER_NUMBER_FOR_GALLERY_MODE;
          boolean toRemoveLastFragment = false;
          if ((groupCountNow % USER_NUMBER_FOR_GALLERY_MODE) == 0) {
            lastFragmentNow = lastFragmentNow - 1;
            toRemoveLastFragment = true;
          }
          LogUtil.d(TAG, "onProcessUserLeave groupIn:" + groupIn + ",totalGroups:" + lastFragmentNow + ",removeLastPage:" + toRemoveLastFragment);
          if (groupIn >= 0) {
            // The leaver's own page updates unless it is the last page that is about to be
            // removed.
            if (toRemoveLastFragment == false || !(groupIn == mAdapter.getCount() - 1)) {
              fragment = mAdapter.getItem(groupIn);
              if (fragment != null && fragment instanceof IConferenceUpdate) {
                IConferenceUpdate fr = (IConferenceUpdate) fragment;
                fr.removeCustomer(userWithView, indexIn, mSubSurfaceViewContainers);
              }

            }

            for (int i = groupIn + 1; i <= lastFragmentNow; i++) {
              fragment = mAdapter.getItem(i);
              int startIndex = i * USER_NUMBER_FOR_GALLERY_MODE;
              int endIndex = startIndex + USER_NUMBER_FOR_GALLERY_MODE - 1;
              if (endIndex >= mSubSurfaceViewContainers.size()) {
                endIndex = mSubSurfaceViewContainers.size() - 1;
              }
              LogUtil.d(TAG, "onProcessUserLeave move group:" + i);
              if (fragment != null && fragment instanceof IConferenceUpdate) {
                IConferenceUpdate fr = (IConferenceUpdate) fragment;
                fr.moveItem(startIndex, endIndex, mSubSurfaceViewContainers);
              }

            }
            if (toRemoveLastFragment) {
              int currentIndex = mViewPager.getCurrentItem();
              if (currentIndex == mFragments.size() - 1) {
                mViewPager.setCurrentItem(currentIndex - 1);
              }
              mFragments.remove(mFragments.size() - 1);
              mAdapter.notifyDataSetChanged();
              showIndicator(true);
              LogUtil.d(TAG, "onProcessUserLeave refresh page");
            }
          }
        }
        // A leaving sharer also takes down the share view.
        if (UserUtil.equals(shareScreenUserId, userWithView.user.getRtcUserId())) {
          forceRemoveRemoteScreenShareView();
        }

      }
    });

  }

  private void forceRemoveRemoteScreenShareView() {
    forceRemoveRemoteScreenShareView(true);
  }

  private void forceRemoveRemoteScreenShareView(boolean needRotateScreen) {
    // Only acts while a share is known and the local user exists. A local share is stopped as a
    // capture. A remote share stops its sub stream, clears the id and, when asked, rotates back to
    // portrait and hides the share view.
    LogUtil.d(TAG, "forceRemoveRemoteScreenShareView:", shareScreenUserId, ",rotateScreen:", needRotateScreen);
    ConferenceUser localUser = mConferenceManager.getLocalUser();
    if (shareScreenUserId != null && localUser != null) {
      if (TextUtils.equals(shareScreenUserId, localUser.getRtcUserId())) {
        stopScreenCapture();
      } else {
        mConferenceManager.stopRemoteSubStream(shareScreenUserId);
        shareScreenUserId = null;
        if (needRotateScreen) {
          if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
          switchSubVideoVisible(false);
        }
      }
    }
  }

  private void switchSubVideoVisible(boolean visible) {
    LogUtil.d(TAG, "switchSubVideoVisible:" + visible);
    // Showing the share view forces landscape, swaps the main area for the share area and shows
    // the progress text until video arrives.
    if (visible) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LogUtil.d(TAG, "set to display in landscape mode");
      }
      mSubRoot.setVisibility(View.VISIBLE);
      mScreenShareProgressBar.setVisibility(View.VISIBLE);
      mMainRoot.setVisibility(View.INVISIBLE);
    } else {
      mSubVideo.setVisibility(View.INVISIBLE);
      // Removing and re-adding mSubVideo puts it last among mSubRoot's children, so it draws above
      // its siblings when the share view opens again.
      mSubRoot.removeView(mSubVideo);
      mSubRoot.addView(mSubVideo);
      mScreenShareProgressBar.setVisibility(View.INVISIBLE);
      mSubRoot.setVisibility(View.INVISIBLE);
      mMainRoot.setVisibility(View.VISIBLE);
    }
    // A floating view, when present, is 200-dimen wide: bottom-centred with a 100-dimen margin
    // while sharing, centred otherwise.
    if (getFloatingView() != null) {
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(
              (int) getResources().getDimension(R.dimen.webdemen_200),
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      Boolean hasBottomMenuShowing = false;
      LogUtil.d(TAG, "floating view layoutParams:", hasBottomMenuShowing);
      if (visible) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_100);
      } else {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.bottomMargin = 0;
      }
      getFloatingView().setLayoutParams(layoutParams);
    }
  }

  private void setOrientationAccordingToUser(ConferenceUser user) {
    // Matches the orientation to a remote user's active share: landscape content in portrait
    // switches to landscape, and portrait content in landscape switches to portrait.
    if (user != null && !user.isLocal() && user.getSubStreamStatus()) {
      if (user.isSubVideoLandscape() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LogUtil.d(TAG, "set to display in landscape mode");
      } else if (!user.isSubVideoLandscape() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LogUtil.d(TAG, "set to display in portrait mode");
      }
    }
  }

  private void onProcessUserSubstream(ConferenceUser user, boolean hasSubstream) {
    // Hops to the UI thread because share changes come from model callbacks.
    runOnUiThread(() -> onProcessUserSubstreamOnMainThread(user, hasSubstream));
  }

  private void onProcessUserSubstreamOnMainThread(ConferenceUser user, boolean hasSubstream) {
    String userId = user.getRtcUserId();
    LogUtil.d(TAG, "onProcessUserSubstream: " + userId + (hasSubstream ? " available" : " unavailable"));

    // A new share shows the share view and binds the user's sub stream to mSubVideo. An ended
    // share stops the stream and hides the video only when it belongs to the current sharer; the
    // share area itself stays until forceRemoveRemoteScreenShareView.
    if (hasSubstream) {
      switchSubVideoVisible(true);
      mConferenceManager.startRemoteSubStream(userId, mSubVideo);
      shareScreenUserId = userId;
    } else {
      if (!TextUtils.isEmpty(shareScreenUserId) && UserUtil.equals(shareScreenUserId, user.getRtcUserId())) {
        mConferenceManager.stopRemoteSubStream(shareScreenUserId);
        mSubVideo.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void setSubVideoLayoutParams(ConferenceUser user) {
    DisplayMetrics dm = new DisplayMetrics();
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // Real metrics from Android 4.2 (JELLY_BEAN_MR1) include the system bar areas, matching the
    // immersive full-screen layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(dm);
    } else {
      display.getMetrics(dm);
    }

    int width = dm.widthPixels;
    int height = dm.heightPixels;
    LogUtil.d(TAG, "setSubVideoLayoutParams:", user.getMeetingNickName(), ",screen size:", width, "x", height);
    Resolution resolution = user.getSubVideoResolution();
    if (resolution != null && resolution.width > 0 && resolution.height > 0) {
      LogUtil.d(TAG, "setSubVideoLayoutParams:", user.getMeetingNickName(), ",video size:", resolution.width, "x", resolution.height);
      // Fits the video inside the screen while keeping its aspect ratio, centred. For example,
      // 1920x1080 video on a 2340x1080 screen: 1920*1080 is not greater than 1080*2340, so width =
      // 1080*1920/1080 = 1920 and the height stays 1080. Without a positive resolution the layout
      // is left unchanged.
      if (resolution.width * height > resolution.height * width) {
        height = width * resolution.height / resolution.width;
      } else {
        width = height * resolution.width / resolution.height;
      }
      setSurfaceViewLayout(mSubVideo, width, height);
    }
  }

  private void setSurfaceViewLayout(@NonNull View surfaceView, int width, int height) {
    LogUtil.d(TAG, "setSurfaceViewLayout:", surfaceView, ", display dimension:", width, "x", height);
    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    surfaceView.setLayoutParams(layoutParam);
  }

  private void refreshLayout(int layoutType) {
    LogUtil.d(TAG, "refreshLayout:" + layoutType + ",mLayoutType:" + mLayoutType);
    // The mode is assigned inside the UI-thread runnable, so a call from a model thread does not
    // change it before the relayout runs.
    runOnUiThread(() -> {
      mLayoutType = layoutType;
      showUsersAccordingToMode();
    });
  }

  public void clearDisplayFlagsForRelayout() {
    // Clears every tile's displayed and big-window marks, so the following sort decides them
    // afresh.
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      userWithView.displayed = false;
      userWithView.focusBigWindow = false;
    }
  }

  private void doWithPage() {
    // Builds gallery pages: full pages of 4, plus one partial page for the remainder. For example,
    // 9 tiles give groups 2 and remainder 1: pages with 4, 4 and 1 tiles. With no tiles there are
    // no pages.
    mFragments.clear();
    int userNum = mSubSurfaceViewContainers.size();
    LogUtil.d(TAG, "doWithPage user num is " + userNum);
    int groups = userNum / USER_NUMBER_FOR_GALLERY_MODE;
    int remainder = userNum % USER_NUMBER_FOR_GALLERY_MODE;
    LogUtil.d(TAG, "groups is " + groups + ",remainder:" + remainder);
    for (int idx = 0; idx < groups; idx++) {
      Fragment fragment = new VideoConferenceFragment(USER_NUMBER_FOR_GALLERY_MODE, idx, USER_NUMBER_FOR_GALLERY_MODE, new VideoConferenceFragment.GalleryItemOnClickListener() {
        @Override
        public void gallaryItemClick() {
          responseSingleTap();
        }
      });
      mFragments.add(fragment);
    }
    if (remainder > 0) {
      Fragment fragment = new VideoConferenceFragment(USER_NUMBER_FOR_GALLERY_MODE, groups, remainder, new VideoConferenceFragment.GalleryItemOnClickListener() {
        @Override
        public void gallaryItemClick() {
          responseSingleTap();
        }
      });
      mFragments.add(fragment);
    }
    mAdapter.notifyDataSetChanged();
    LogUtil.d(TAG, "mFragments:" + mFragments.size());
    showIndicator(true);
  }

  private void showIndicator(boolean show) {
    int userSize = mSubSurfaceViewContainers.size();
    // The indicator appears only in gallery mode with more than 4 tiles, that is, more than one
    // page.
    if (show && mLayoutType == 0 && userSize > USER_NUMBER_FOR_GALLERY_MODE) {
      mIndicator.setVisibility(View.VISIBLE);
      mIndicator.notifyDataSetChanged();
    } else {
      mIndicator.setVisibility(View.GONE);
    }
  }

  private void hideView(RelativeLayout currentView, boolean hide) {
    for (UserWithView userWithView : mSubSurfaceViewContainers) {
      // Changes visibility for every tile except currentView; passing null applies to all tiles.
      if (currentView != userWithView.view) {
        if (hide) {
          userWithView.view.setVisibility(View.INVISIBLE);
        } else {
          userWithView.view.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private void updateConferenceInfo(ConferenceUser user, int changeId) {
    LogUtil.d(TAG, "updateConferenceInfo changeId:" + changeId);
    // Runs on the UI thread and forwards one user's change to the page showing the tile. In focus
    // mode that is the current page. In gallery mode it is index / 4, so a tile at index 6 updates
    // page 1. It only logs when there are no pages or the user has no tile.
    runOnUiThread(() -> {
      UserWithView userWithView = findConferenceUserView(user);
      if (mAdapter.getCount() > 0 && userWithView != null) {
        int index;
        if (mLayoutType == 1) {//焦点
          index = mViewPager.getCurrentItem();
          final Fragment cur = mAdapter.getItem(index);
          if (cur instanceof IConferenceUpdate) {
            IConferenceUpdate fr = (IConferenceUpdate) cur;
            fr.update(userWithView, changeId);
          }
        } else {//画廊
          index = mSubSurfaceViewContainers.indexOf(userWithView);
          index = index / USER_NUMBER_FOR_GALLERY_MODE;
          final Fragment cur = mAdapter.getItem(index);
          if (cur instanceof IConferenceUpdate) {
            IConferenceUpdate fr = (IConferenceUpdate) cur;
            fr.update(userWithView, changeId);
          }
        }
      } else {
        LogUtil.w(TAG, "updateConferenceInfo wrong data set for user:" + user + " ,or wrong page adapter size:" + mAdapter.getCount());
      }
    });
  }

  private void showBoardDialog(Activity activity) {
    mDialog = buildDialog(activity, R.layout.dialog_operate_board, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
    TextView tvFinish = mDialog.findViewById(R.id.tv_finish);
    TextView tvFold = mDialog.findViewById(R.id.tv_fold);
    TextView tvCancel = mDialog.findViewById(R.id.tv_cancel);
    final ConferenceUser user = mConferenceManager.getUsersAll().getLocalUser();
    // Finish is offered to the host, an admin, or the user sharing the board; everyone else can
    // only fold or cancel.
    if (user.getRole() == Parameter.Role.UserRoleHost || user.getRole() == Parameter.Role.UserRoleAdmin
            || UserUtil.equals(user.getRtcUserId(), mConferenceManager.getConferenceInfo().getBoardSharedRtcId())) {
      tvFinish.setVisibility(View.VISIBLE);
    } else {
      tvFinish.setVisibility(View.GONE);
    }

    tvFold.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.d(TAG, "onFold WhiteBoard");
        // Folding sends the board activity back to the meeting screen and sets state 1, so onStart
        // and the permission result do not reopen it. It does nothing once the board activity is
        // finishing or gone.
        Activity whiteboardActivity = getBoardActivity();
        if (whiteboardActivity != null && !whiteboardActivity.isFinishing()) {
          backToBeforeActivity(getBoardActivity());
          ToastUtil.toast(getApplicationContext(), getString(R.string.board_open_hint), false);
          if (mBoardStatusListener != null) {
            mBoardStatusListener.updateBoardStatus(true);
          }
          mDialog.dismiss();
          mDialog = null;
          mFoldOrFinishOrCommon = 1;
        }

      }
    });
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.d(TAG, "cancel");
        mDialog.dismiss();
        mDialog = null;
      }
    });
    tvFinish.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
        mDialog = null;
        LogUtil.d(TAG, "finish");
        // The sharer ends its own board with applyChangeUserInfo(203); anyone else asks to end the
        // sharer's board with manageUserRight(108). The local state becomes finished (2) right
        // away.
        if (UserUtil.equals((user.getRtcUserId()), mConferenceManager.getConferenceInfo().getBoardSharedRtcId())) {
          mConferenceManager.applyChangeUserInfo(203, "");
        } else {
          mConferenceManager.manageUserRight(108,
                  mConferenceManager.getConferenceInfo().getBoardSharedRtcId(), "");
        }
        mFoldOrFinishOrCommon = 2;
      }
    });
  }

  private void backToBeforeActivity(Activity boardActivity) {
    // Brings back the activity below the board, falling back to the current activity when that one
    // is not a meeting activity. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top
    // instead of stacking another.
    if (boardActivity == null) {
      return;
    }
    Activity lastActivity = AppExitManager.getInstance().lastButOneActivity();
    if(lastActivity == null){
      return;
    }
    LogUtil.d(TAG, "backActivity instanceof BaseMeetingActivity：", lastActivity instanceof BaseMeetingActivity);
    if (!(lastActivity instanceof BaseMeetingActivity)) {
      lastActivity = AppExitManager.getInstance().currentActivity();
    }
    LogUtil.d(TAG, "AppExitManager.getInstance().currentActivity().getClass()：", AppExitManager.getInstance().currentActivity().getClass(), ",lastButOneActivity:", lastActivity.getClass());
    Intent intent = new Intent(boardActivity, lastActivity.getClass());
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    boardActivity.startActivity(intent);
  }

  private void refreshPrivilegeUIIfNeeded(ConferenceUser user) {
    // When the local user drops to the normal role, the conference settings screen is closed.
    if (user != null && user.isLocal() && user.getRole() == Parameter.Role.UserRoleNormal) {
      AppExitManager.getInstance().finishActivity(SetConferenceActivity.class);
    }
  }

  private IUpdateBoardStatus mBoardStatusListener;

  public void addUpdateBoardStatusListener(IUpdateBoardStatus listener){
    mBoardStatusListener=listener;
  }

  private Activity getBoardActivity() {
    // Looks up the running board activity by the class the proxy reports; returns null when no
    // class is known or no instance is found.
    Class cls = WhiteBoardProxy.getBoardClass();
    if (cls == null) {
      LogUtil.e(TAG, "****** onBoardEvent Param_Print———->fount not boardClass");
      return null;
    }
    return AppExitManager.getInstance().find(cls);
  }

  private void processUserVideo(ConferenceUser user, boolean videoStatus) {
    // Hops to the UI thread because user video changes arrive from model callbacks.
    runOnUiThread(() -> processUserVideoOnMainThread(user, videoStatus));
  }

  private void processDeparture(int reason) {
    LogUtil.d(TAG, "processDeparture:", reason);
    UserCloseMeetingEvent userCloseMeeting = new UserCloseMeetingEvent();
    switch (reason) {
      // Departure reason 4 asks the receiver of UserCloseMeetingEvent to show a network dialog.
      // Every departure then closes the whiteboard and finishes this activity.
      case 4:
        userCloseMeeting.showNetDialog = true;
        break;
      default:
        userCloseMeeting.showNetDialog = false;
        break;
    }
    EventBus.getDefault().post(userCloseMeeting);
    stopWhiteBoard();
    finish();
  }

  @Override
  public void onChanged(ConferenceModelBase conferenceModelBase, int changeId) {
    // User changes are handled by changeId below, and every user change is then forwarded to the
    // tile's page through updateConferenceInfo. Meeting info, departure and device status changes
    // have their own branches; any other model goes to the base class.
    if (conferenceModelBase instanceof ConferenceUser) {
      ConferenceUser user = (ConferenceUser) conferenceModelBase;
      LogUtil.d(TAG, "refresh user:" + user.getMeetingNickName() + ", changeId:" + changeId);
      switch (changeId) {
        case 4:
        case 11:
          if (user.isLocal()) {
            // For changeIds 4 and 11 the local mic choice is recomputed: on only when audio is
            // started and not muted.
            startupMicOn = (user.isAudioStart() && !user.isAudioMute());
          }
          break;
        case 3:
          LogUtil.d(TAG, "next video operation");
          // For changeId 3 remote tiles are reprocessed with their video status; the local user is
          // handled by changeId 10 from its mute state.
          if (!user.isLocal()) {
            processUserVideo(user, user.getVideoStatus());
          }
          break;
        case 10:
          if (user.isLocal()) {
            startupCameraOn = (!user.isVideoMute());
            processUserVideo(user, startupCameraOn);
          }
          break;
        case 1:
          if (user.getRole() == Parameter.Role.UserRoleHost) {//主持人
            sortForHostChanged(user);
          }
          refreshPrivilegeUIIfNeeded(user);
          break;
        case 8:
        case 9:
          runOnUiThread(() -> {
            // For changeIds 8 and 9 the layout follows focus state. A focused or selected user, or
            // else the local button choice, becomes the big window and focus mode is refreshed or
            // entered. With none of these the layout returns to gallery.
            boolean isFocus = user.getFocusStatus() || user.getSelectStatus() || mFocusedUserByButton != null;
            if (isFocus) {
              if (user.getFocusStatus() || user.getSelectStatus()) {
                selectUser(user);
              } else {
                if (mFocusedUserByButton != null) {
                  selectUser(mFocusedUserByButton);
                }
              }
              if (mLayoutType == 1) {//焦点模式刷新
                doWithFocusMode();
              } else {
                mLayoutType = 1;
                showUsersAccordingToMode();
              }
            } else {
              mLayoutType = 0;
              showUsersAccordingToMode();
            }
          });
          break;
        case 5:
          MeetingInformation info = mConferenceManager.getConferenceInfo();
          if (!user.isLocal()) {
            // For changeId 5 a remote user's sub stream is shown or hidden only when the meeting
            // info names that user as screen or window sharer.
            if (info != null &&
                    ((info.getScreenSharedRtcId() != null && UserUtil.equals(info.getScreenSharedRtcId(), user)) ||
                            (info.getWindowSharedRtcId() != null && UserUtil.equals(info.getWindowSharedRtcId(), user)))) {
              LogUtil.d(TAG, "ID_SUB_STREAM_STATUS:screen window share");
              onProcessUserSubstream(user, user.getSubStreamStatus());
            }
          }
          break;
        case 7:
          runOnUiThread(() -> {
            // For changeId 7 the share video is sized and revealed, but only while the window is
            // visible and the screen is in landscape; otherwise onConfigurationChanged reveals it
            // later.
            if (getWindow().getDecorView().getVisibility() == View.VISIBLE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
              setSubVideoLayoutParams(user);
              mSubVideo.setVisibility(View.VISIBLE);
              mScreenShareProgressBar.setVisibility(View.GONE);
              LogUtil.d(TAG, "display sub video");
            }
          });
          break;
        default:
          break;
      }
      updateConferenceInfo(user, changeId);
    } else if (conferenceModelBase instanceof MeetingInformation) {
      LogUtil.d(TAG, "MeetingInformation  : changeId " + changeId);
      MeetingInformation info = (MeetingInformation) conferenceModelBase;
      switch (changeId) {
        case 5:
          // For meeting-info changeId 5 the window sharer's active sub stream is shown; a cleared
          // window-share id removes the share view on the UI thread.
          String windowIds = info.getWindowSharedRtcId();
          if (windowIds != null) {
            if (mConferenceManager.getUsersAll() != null) {
              ConferenceUser sharedUser = mConferenceManager.getUsersAll().findUser(windowIds);
              if (sharedUser != null && sharedUser.getSubStreamStatus()) {
                LogUtil.d(TAG, "windowUser.getSubStreamStatus()：", sharedUser.getSubStreamStatus());
                onProcessUserSubstream(sharedUser, sharedUser.getSubStreamStatus());
              }
            }

          } else {
            runOnUiThread(() -> forceRemoveRemoteScreenShareView());
          }
          break;
        case 4:
          String rtcId = info.getScreenSharedRtcId();
          if (rtcId != null) {
            // For changeId 4 a screen-share id naming the local user starts capture with the
            // stored consent. A remote sharer is shown only when its sub stream is active and the
            // whiteboard is finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    UserUtil.equals(mConferenceManager.getLocalUser().getRtcUserId(), rtcId)) {
              startScreenCapture();
            } else {
              if (mConferenceManager.getUsersAll() != null) {
                ConferenceUser sharedUser = mConferenceManager.getUsersAll().findUser(rtcId);
                if (sharedUser != null && sharedUser.getSubStreamStatus() && mFoldOrFinishOrCommon == 2) {
                  LogUtil.d(TAG, "screenUser.getSubStreamStatus()：", sharedUser.getSubStreamStatus());
                  onProcessUserSubstream(sharedUser, sharedUser.getSubStreamStatus());
                }
              }

            }
          } else {
            runOnUiThread(() -> forceRemoveRemoteScreenShareView());
          }
          break;
        case 6:
          if (info.getBoardSharedRtcId() != null) {
            // A shared board opens only when no screen share is pending and no screen or window
            // share is active. When the board stops, the app is brought to the front if
            // BaseUtil.isTaskTop is false and the app is not in the background.
            if (!(canStartScreenShare || info.getScreenSharedRtcId() != null || info.getWindowSharedRtcId() != null)) {
              startWhiteBoard();
            }

          } else {
            stopWhiteBoard();
            boolean hasBoardActivity = BaseUtil.isTaskTop();
            VideoConferenceApp app = (VideoConferenceApp) getApplicationContext();
            LogUtil.d(TAG,"isTaskTop",hasBoardActivity,",isActivityBackGround:",app.isActivityBackGround());
            if(!hasBoardActivity && !app.isActivityBackGround()){
              BaseUtil.moveAppToFront();
            }

          }
          break;
        default:
          break;
      }
    } else if (conferenceModelBase instanceof ConferenceDeparture) {
      ConferenceDeparture conferenceDeparture = (ConferenceDeparture) conferenceModelBase;
      LogUtil.d(TAG, "ConferenceDeparture:", conferenceDeparture.getDeparture().getEvent());
      runOnUiThread(() -> {
        processDeparture(conferenceDeparture.getDeparture().getEvent());
      });
    } else if (conferenceModelBase instanceof DeviceStatus) {
      LogUtil.d(TAG, "DeviceStatus, changeId:", changeId);
      DeviceStatus deviceStatus = (DeviceStatus) conferenceModelBase;
      switch (changeId) {
        case 0:
          // Camera status 2 marks preemption and closes the camera notification; recoveryCamera
          // restarts the camera later.
          if (deviceStatus.getCameraStatus() == 2) {
            runOnUiThread(() -> {
              preemption = true;
              closeCameraNotification();
            });
          }
          break;
        case 1:
          AudioDevices audioDevices = deviceStatus.getAudioDevices();
          if (audioDevices != null) {
            HiCloudRTCBase.AudioDevice audioDevice = audioDevices.getSelectedDevice();
            runOnUiThread(() -> {
              // Any selected audio route other than the speakerphone shows the earpiece icon,
              // keeping the volume button in step with routing done elsewhere.
              if (audioDevice != HiCloudRTCBase.AudioDevice.SPEAKER_PHONE) {
                mIsEarpiece = true;
                mIvVolumeSet.setImageResource(R.drawable.earpiece);
              } else {
                mIsEarpiece = false;
                mIvVolumeSet.setImageResource(R.drawable.volume);
              }
            });

          }
          break;
        default:
          break;
      }

    } else {
      super.onChanged(conferenceModelBase, changeId);
    }


  }

  @Override
  public void onChanged(ConferenceListBase conferenceModelList, ConferenceModelBase conferenceModelBase, boolean adding) {
    if (conferenceModelBase instanceof ConferenceUser) {
      ConferenceUser user = (ConferenceUser) conferenceModelBase;
      // A joining user is monitored before its tile is built, and a leaving user is unmonitored
      // before its tile is removed.
      if (adding) {
        user.registerMonitor(this);//add
        onProcessUserJoin(user);
        LogUtil.d(TAG, "onProcessUserJoin:", user.getRtcUserId(), ",nickname:", user.getMeetingNickName());
      } else {
        user.unregisterMonitor(this);//remove
        onProcessUserLeave(user);
        LogUtil.d(TAG, "onProcessUserLeave:", user.getRtcUserId(), ",nickname:", user.getMeetingNickName());
      }
    }
  }

  @Override
  public void share() {
    makeShare();
  }

  @Override
  public void startScreenShare(boolean start) {
    // Starting asks for consent first (requestScreenCapture); stopping ends a local capture at
    // once.
    if (start) {
      requestScreenCapture();
    } else {
      stopScreenCapture();
    }
  }

  @Override
  public void requestPermission() {
    // The mic button path: permissions are requested with the local renderer, so a granted camera
    // can start too, and audio updates through the popups.
    ConferenceUser localUser = mConferenceManager.getLocalUser();
    if (localUser != null) {
      UserWithView userWithView = findConferenceUserView(localUser);
      if (userWithView != null && userWithView.view != null) {
        HiCloudTextureView localRenderer = userWithView.view.findViewById(R.id.video_view);
        doMediaByPermission(localRenderer, true);
      }
    }
  }

  @Override
  public void onKeyClick() {
    // Any control press restarts the bar hide countdown.
    initTimer();
  }

  @Override
  public void onBottomMenuChange(boolean isHide, float distance) {
    LogUtil.d(TAG, "isHide:", isHide, ",distance:", distance);
    // In focus mode, the focus page's list slides with the bottom menu by the given distance.
    if (mLayoutType == 1 && mFragments.size() > 0) {
      Fragment fragment = mFragments.get(0);
      if (fragment instanceof VideoConferenceFocusFragment) {
        ((VideoConferenceFocusFragment) fragment).translateRecycler(isHide, distance);
      }
    }
  }

  @Override
  public void localVideoRequest(boolean start) {
    // Records the camera choice and mutes or unmutes local video. Turning the camera back on after
    // preemption also restarts it.
    startupCameraOn = start;
    mConferenceManager.muteLocalVideo(!startupCameraOn);
    recoveryCamera();
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
  }

  /**
   * Handles local board broadcasts and reaches the outer activity's state directly; registered in
   * onCreate and unregistered in onDestroy.
   */
  private class InnerLocalBoardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      LogUtil.d(TAG, "action:", intent.getAction());
      if (intent.getAction().equals("board_event")) {
        LogUtil.d(TAG, "BoardEvent");
        Activity boardActivity = getBoardActivity();
        if (boardActivity == null || boardActivity.isFinishing()) {
          LogUtil.e(TAG, "****** onBoardEvent Param_Print———->board activity is not available：", boardActivity);
          return;
        }
        showBoardDialog(boardActivity);
      } else if (intent.getAction().equals("board_onresume")) {
        Activity boardActivity = getBoardActivity();
        Activity lastActivity = AppExitManager.getInstance().currentActivity();
        if (boardActivity == null) {
          return;
        }
        LogUtil.d("onBoardResume", "receiveBoardResume1 : " + AppExitManager.getInstance().currentActivity().getClass().getName());
        LogUtil.d("onBoardResume", "receiveBoardResume2 : " + (mConferenceManager.getConferenceInfo().getBoardSharedRtcId() == null ? false : true) + "      " + mFoldOrFinishOrCommon);
        // When the board is no longer shared and was finished, but its activity is still on top,
        // that activity is sent back so the meeting screen returns.
        if (mConferenceManager.getConferenceInfo() != null && mConferenceManager.getConferenceInfo().getBoardSharedRtcId() == null && mFoldOrFinishOrCommon == 2
                && Objects.requireNonNull(boardActivity).getClass().getName().equals(lastActivity.getClass().getName())) {
          backToBeforeActivity(lastActivity);
        }
      } else if (intent.getAction().equals("just_open_self")) {

        // Reopens the whiteboard directly, subject to startWhiteBoard's permission-dialog check.
        startWhiteBoard();
      }
    }
  }

  @Override
  public Dialog getAndShowMediaRequestMenu(int layoutId, String content, MediaOperationResponseListener listener, boolean viewVisibility) {
    // Dialogs from the base class are shown here without background dimming and with the same
    // immersive flags as the meeting window.
    Dialog dialog = super.getAndShowMediaRequestMenu(layoutId, content, listener, viewVisibility);
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.dimAmount = 0.0f;
    dialog.getWindow().setAttributes(params);
    dialog.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    return dialog;
  }

  @Override
  public void onRtcAllUsersReport() {
    LogUtil.d(TAG, "onRtcAllUsersReport");
    // refreshLayout posts to the UI thread again, so the relayout runs one main-loop turn after
    // this runnable.
    runOnUiThread(()->{
      refreshLayout(mLayoutType);
    });
  }

  @Override
  public void onToast(String msg, boolean longTime) {
    // Manager toasts appear centred, offset vertically by a 60-dimen value; onStart sets and
    // onStop clears this callback, so they show only while the screen is visible.
    ToastUtil.toastOnGravityWithXYOffset(this, msg, longTime, Gravity.CENTER, 0, (int) getResources().getDimension(R.dimen.webdemen_60));
  }
}
