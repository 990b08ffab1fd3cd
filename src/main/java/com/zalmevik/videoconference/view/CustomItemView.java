/*
 * A settings row with an optional left icon and left text, both read from XML attributes. Its
 * right-hand TextView shows either text or an icon chosen by type: an on/off switch, a check mark,
 * or an arrow. The flag mRightChecked decides which icon is drawn, and doWithRightType redraws it
 * from the current fields. For on/off, a click on the right view updates the flag and reports it
 * to a RightCheckedListener; for check, a click anywhere on the row does the same. performClick
 * drops repeated clicks on the row view itself that come within a short interval.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomItemView extends RelativeLayout implements View.OnClickListener {

  private static final long SHORT_CLICK_MAX = 500;
  private static final String TAG = CustomItemView.class.getSimpleName();
  private Drawable mLeftDrawable;
  private String mLeftText;
  private String mRightText;
  private @RightType
  int mRightType;
  private RightCheckedListener mRightCheckedListener;
  private TextView mTvRight;
  private boolean mRightChecked;
  private int mRightIconWidth = 0;
  private int mRightIconHeight = 0;
  private int mRightIconType;
  private boolean mCheckedChangeNow = true;//右边切换时，是否采用此view提供的默认逻辑（改变icon）
  private long mLastClick = 0;
  private View mRoot;

  public CustomItemView(Context context) {
    this(context, null);
  }

  public CustomItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * 先设置右边 图标的尺寸，再设置右边图标/text，最后设置右边点击事件
   *
   * @param context
   * @param attrs
   * @param defStyleAttr
   */
  public CustomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Defaults when an attribute is absent: right checked is true, icon type is on/off, right type
    // is icon, and icon width and height come from webdemen_20. recycle runs only after the last
    // attribute is read.
    super(context, attrs, defStyleAttr);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomItemView);
    mLeftDrawable = ta.getDrawable(R.styleable.CustomItemView_ci_leftIcon);
    mLeftText = ta.getString(R.styleable.CustomItemView_ci_leftText);
    mRightText = ta.getString(R.styleable.CustomItemView_ci_rightText);
    mRightIconWidth = (int) ta
        .getDimension(R.styleable.CustomItemView_ci_rightIconWidth,
            getContext().getResources().getDimension(
                R.dimen.webdemen_20));
    mRightIconHeight = (int) ta
        .getDimension(R.styleable.CustomItemView_ci_rightIconHeight,
            getContext().getResources().getDimension(
                R.dimen.webdemen_20));
    mRightChecked = ta.getBoolean(R.styleable.CustomItemView_ci_rightChecked, true);
    mRightIconType = ta.getInt(R.styleable.CustomItemView_ci_rightIconType, RightIconType.onoff);
    mRightType = ta.getInt(R.styleable.CustomItemView_ci_rightType, RightType.icon);
    ta.recycle();
    initView();
  }

  private void initView() {
    // Passing this as the parent attaches the inflated views to this RelativeLayout, so the ids
    // below are found in this view's own tree.
    View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_item, this);
    mRoot = inflate.findViewById(R.id.rl_root);
    ImageView ivLeft = inflate.findViewById(R.id.iv_left);
    TextView tvLeft = inflate.findViewById(R.id.tv_left);
    mTvRight = inflate.findViewById(R.id.iv_right);

    //如果左侧图标非空，则显示图标
    if (mLeftDrawable != null) {
      ivLeft.setVisibility(VISIBLE);
      ivLeft.setImageDrawable(mLeftDrawable);
    }

    if (!TextUtils.isEmpty(mLeftText)) {
      tvLeft.setText(mLeftText);
    }
    doWithRightType();
  }

  /**
   * Redraws the right view from fields alone, so calling it again after any field change gives a
   * consistent result. Icon sizes are applied only when they are not zero, and text mode ignores
   * mRightChecked.
   */
  private void doWithRightType() {
    LogUtil.d(TAG, "doWithRightType");
    LogUtil.d(TAG, "right tpe", mRightType);
    LogUtil.d(TAG, "right icon tpe", mRightIconType);
    if (mRightType == RightType.icon) {
      if (mRightIconWidth != 0) {
        mTvRight.setWidth(mRightIconWidth);
      }
      if (mRightIconHeight != 0) {
        mTvRight.setHeight(mRightIconHeight);
      }

      //如果右侧是开关，则设置为开关
      if (mRightIconType == RightIconType.onoff) {
        if (mRightChecked) {
          mTvRight.setBackgroundResource(R.drawable.on);
        } else {
          mTvRight.setBackgroundResource(R.drawable.off);
        }
      } else if (mRightIconType == RightIconType.check) {
        if (mRightChecked) {
          mTvRight.setBackgroundResource(R.drawable.check);
        } else {
          // An unchecked check item shows no mark: a transparent background instead of a drawable.
          mTvRight.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
      } else {
        // Any other icon type, including arrow, gets the arrow drawable whatever mRightChecked
        // holds.
        mTvRight.setBackgroundResource(R.drawable.to_arrow);
      }
    } else {
      // Shows mRightText as read from XML, which is null when the attribute was absent.
      mTvRight.setText(mRightText);
    }

  }

  /**
   * 设置右侧是否采用默认逻辑，当点击时，自动改变mRightChecked
   *
   * @param checkedChange
   */
  public void setCheckedChangeRightNow(boolean checkedChange) {
    this.mCheckedChangeNow = checkedChange;
  }

  /**
   * 请在设置右侧各种属性如icon后调用此方法，该方法不设置各种icon
   *
   * @param listener
   */
  public void setOnRightCheckedListener(RightCheckedListener listener) {
    LogUtil.d(TAG, "setOnRightCheckedListener");
    LogUtil.d(TAG, "right tpe", mRightType);
    LogUtil.d(TAG, "right icon tpe", mRightIconType);

    // Only on/off icons (click on the right view) and check icons (click on the whole row) get a
    // click handler. For arrow or text types the listener is not even stored, so it is never
    // called.
    if (mRightType == RightType.icon && mRightIconType == RightIconType.onoff
        && mTvRight != null) {
      mTvRight.setOnClickListener(this);
      this.mRightCheckedListener = listener;
    } else if (mRightType == RightType.icon && mRightIconType == RightIconType.check
        && mRoot != null) {
      mRoot.setOnClickListener(this);
      this.mRightCheckedListener = listener;
    }

  }

  public void setRightText(String text) {
    if (TextUtils.isEmpty(text) || mTvRight == null) {
      return;
    }
    mTvRight.setText(text);
  }

  /**
   * 取右侧的默认监听，接口提供者可选择不拦截右侧点击，而是采用默认的逻辑
   *
   * @param v
   */
  @Override
  public void onClick(View v) {
    // These are the two views that setOnRightCheckedListener may register this handler on.
    if (v.getId() == R.id.iv_right || v.getId() == R.id.rl_root) {
      if (mCheckedChangeNow) {
        // With default handling, a check item becomes checked on every click and never unchecks
        // itself, while on/off toggles; e.g. a switch that is on turns off when clicked.
        if (mRightType == RightType.icon && mRightIconType == RightIconType.check) {
          mRightChecked = true;
        } else {
          mRightChecked = !mRightChecked;
        }
        LogUtil.d(TAG, "onClick checked", mRightChecked);

        if (mRightCheckedListener != null) {
          mRightCheckedListener.onChecked(CustomItemView.this, mRightChecked);
          // The icon is redrawn only after the listener returns, so the listener sees the new flag
          // before the view updates.
          doWithRightType();
        }
      } else {
        // Without default handling the flag stays as it is and the listener receives the current
        // value; the caller changes the visuals through setRightChecked.
        if (mRightCheckedListener != null) {
          mRightCheckedListener.onChecked(CustomItemView.this, mRightChecked);
        }
      }

    }
  }

  /**
   * Changes the state without calling the listener, then redraws.
   */
  public void setRightChecked(boolean rightChecked) {
    this.mRightChecked = rightChecked;
    doWithRightType();
  }

  /**
   * 获取右侧view，以便更多的逻辑处理
   *
   * @return
   */
  public TextView getTvRight() {
    return mTvRight;
  }

  /**
   * 右侧 是否勾选状态
   *
   * @return
   */
  public boolean getRightChecked() {
    return mRightChecked;
  }

  /**
   * 忽略间隔小于SHORT_CLICK_MAX毫秒的重复点击
   */
  @Override
  public boolean performClick() {
    // Example: an accepted click at T sets mLastClick to T. A click at T+300 is dropped and does
    // not move mLastClick, while a click at T+600 goes through.
    if (TimeUtil.getTimeStamp() - mLastClick < SHORT_CLICK_MAX) {
      return false;
    }
    mLastClick = TimeUtil.getTimeStamp();
    return super.performClick();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Clearing the timestamp means a click after re-attaching is not measured against one made
    // before detaching.
    mLastClick = 0;
    super.onDetachedFromWindow();
  }

  //设置监听，接口对外回调
  public interface RightCheckedListener {

    /**
     * v is this CustomItemView, not the child that was clicked; isChecked is the flag after any
     * default toggle.
     */
    void onChecked(View v, boolean isChecked);
  }

  /**
   * Source-retained, so lint checks these constants but at runtime they are plain ints read from
   * ci_rightType: 2 for icon and 1 for text.
   */
  @IntDef({RightType.icon, RightType.text})
  @Retention(RetentionPolicy.SOURCE)
  public @interface RightType {

    //icon
    int icon = 2;
    //text
    int text = 1;
  }

  /**
   * Values are read from ci_rightIconType; any value other than 1 or 2 is drawn as the arrow.
   */
  @IntDef({RightIconType.onoff, RightIconType.check, RightIconType.arrow})
  @Retention(RetentionPolicy.SOURCE)
  public @interface RightIconType {

    int onoff = 1;
    int check = 2;
    int arrow = 3;
  }
}
