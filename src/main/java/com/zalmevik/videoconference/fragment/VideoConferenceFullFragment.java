/*
 * Shows one participant's video layout full-screen by moving that UserWithView's view into this
 * fragment. onCreateView saves the view's current layout params, resizes it to the real display
 * size and re-parents it into full_video_layout. onDestroyView puts the saved params back on the
 * view.
 */
package com.zalmevik.videoconference.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.UserWithView;

public class VideoConferenceFullFragment extends Fragment {
    private final static String TAG = "ConferenceFullFragment";
    /**
     * Holds the params the participant view had before it was enlarged. It stays null when no
     * participant was given, and onDestroyView uses that to skip restoring.
     */
    private ViewGroup.LayoutParams savedParams = null;
    private RelativeLayout viewLayout;
    @NonNull
    private UserWithView fullScreenUserView;

    /**
     * Used when the system recreates the fragment; fullScreenUserView then stays null.
     */
    public VideoConferenceFullFragment() {
    }

    public VideoConferenceFullFragment(UserWithView userWithView) {
        fullScreenUserView = userWithView;
    }

    /**
     * getRealSize includes the system bars, so a 1080 x 2340 display gives params of 1080 by 2340,
     * anchored to the parent's left and bottom edges with no margins.
     */
    private RelativeLayout.LayoutParams createFullscreenRelativeLayout() {
        Log.d(TAG, "createFullscreenRelativeLayout:" + fullScreenUserView.user.getRtcUserId());
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point displaysize = new Point();
        display.getRealSize(displaysize);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                displaysize.x, displaysize.y);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_full_screen, container, false);
        viewLayout = view.findViewById(R.id.full_video_layout);
        if (fullScreenUserView == null) {
            // Recreated by the system without a participant, so there is no view to show.
            return view;
        }
        RelativeLayout fullScreenLayout = fullScreenUserView.view;
        // Saved before it is replaced, so onDestroyView can put the original size back.
        savedParams = fullScreenLayout.getLayoutParams();
        fullScreenLayout.setLayoutParams(createFullscreenRelativeLayout());
        // A View can have only one parent, and addView throws if it is still attached elsewhere,
        // so the view is detached first.
        ViewGroup parent = (ViewGroup) fullScreenLayout.getParent();
        if (!(parent == null)) {
            parent.removeView(fullScreenLayout);
        }
        viewLayout.addView(fullScreenLayout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView:" + savedParams);
        if (savedParams != null) {
            fullScreenUserView.view.setLayoutParams(savedParams);
            savedParams = null;
        }
    }
}
