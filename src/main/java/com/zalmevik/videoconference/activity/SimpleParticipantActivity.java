/*
 * Shows a vertical list of the attendees passed in through the launching intent. onCreate runs
 * initView and then initData, which copies the attendee array into lists and attaches a
 * SimpleParticipantAdapter to the RecyclerView. The back icon finishes the activity, and the
 * remaining overrides answer the base class's title bar, title, divider and layout hooks.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.SimpleParticipantAdapter;
import com.zalmevik.videoconference.model.Attendee;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Look for participants
 * </p>
 */
public class SimpleParticipantActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private SimpleParticipantAdapter mAdapter;
    private List<Attendee> mAttendees;
    private static final String TAG = SimpleParticipantActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData attaches the adapter to mRecyclerView, which
        // only initView looks up.
        initView();
        initData();
    }

    /**
     * Initialize view
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView_participants);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // The intent is expected to carry a Parcelable array under the "data" key whose elements
        // are all Attendee, since each element is cast and any other type throws
        // ClassCastException.
        Parcelable[] attendeesP = getIntent().getParcelableArrayExtra("data");
        mAttendees  = new ArrayList<>();
        for (int i = 0; i < attendeesP.length; i++) {
            mAttendees.add((Attendee) attendeesP[i]);
        }
        LogUtil.d(TAG, "data:", mAttendees);
        // The adapter gets its own list, built from mAttendees, so both lists hold the same
        // Attendee objects but adding or removing in one leaves the other unchanged.
        List<Attendee> mDatas = new ArrayList<>();
        for (Attendee attendee : mAttendees) {
            mDatas.add(attendee);
        }
        mAdapter = new SimpleParticipantAdapter(getApplicationContext(), mDatas);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        // A vertical layout manager makes the attendees scroll top to bottom, one per row.
        manager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.inviters);
    }


    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_participant;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }


}
