/*
 * Base for fragments that build their view once in initView and keep it. It also reads the stored
 * customer id as an int and shows or hides an empty-state view based on a list's size.
 */
package com.zalmevik.videoconference.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.conference.engine.utils.StoreUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Kept after onDestroyView, so a later onCreateView returns the same view and initView runs
     * only once per instance.
     */
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,    @Nullable Bundle savedInstanceState) {
        if(mRootView == null) {
            mRootView = initView();
        }
        Log.d(TAG,"fragment->onCreateView");
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract View initView();

    /**
     * Returns -1 when the stored id can't be parsed: a null or non-numeric string makes
     * Integer.parseInt throw NumberFormatException, which is caught and printed.
     * HistoryMeetingRecordFragment sends no request when it gets -1.
     */
    protected int getLocalCustomerId()
    {
        int mLocalCustomerId=-1;
        String mCustomerId = StoreUtil.getInstance(getContext()).getCustomerId();
        try
        {
            mLocalCustomerId = Integer.parseInt(mCustomerId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mLocalCustomerId;
    }

    /**
     * Int constants kept only in source; the IntDef lets lint check that callers pass one of these
     * two values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MeetingRecordType.HISTORY, MeetingRecordType.PENDING})
    public @interface MeetingRecordType {
        int HISTORY = 0;
        int PENDING = 1;
    }

    /**
     * The empty view becomes visible for an empty list and GONE otherwise; a null list or a null
     * view leaves it as it was.
     */
    protected <T> void loadView(List<T> tList, View viewEmpty) {
        if (viewEmpty == null || tList == null) {
            return;
        }

        if (tList.size() == 0) {
            viewEmpty.setVisibility(View.VISIBLE);
        } else {
            viewEmpty.setVisibility(View.GONE);
        }
    }

}
