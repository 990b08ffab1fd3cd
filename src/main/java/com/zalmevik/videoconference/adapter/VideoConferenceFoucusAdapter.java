/*
 * Builds square tiles sized so that displayItems of them fit across the screen. Each user's own
 * video layout, taken from UserWithView.view, is moved into the tile bound to that user's
 * position. A view can have only one parent, so binding first detaches the video layout from
 * wherever it is. The holder remembers which layout it holds, so it can take that layout out when
 * it is rebound to another user. All positions share one view type, so any holder can be reused
 * for any user.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.Resolution;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.UserWithView;

import java.util.List;

public class VideoConferenceFoucusAdapter
        extends RecyclerView.Adapter<VideoConferenceFoucusAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The video layout this holder last attached; on rebind it is compared with the new one so
         * that a stale layout is removed from this tile.
         */
        private View boundVideoView;

        public ViewHolder(View view) {
            super(view);
            Log.d(TAG, "ViewHolder:" + this);
        }
    }

    private List<UserWithView> mList;
    private Context mContext;
    /**
     * Tiles per row, used as a divisor in onCreateViewHolder, so it must not be zero or the
     * division throws ArithmeticException.
     */
    private final int displayItems;
    private static final String TAG = "ConferenceFocusAdapter";
    private static final int FOCUS_VIEW_TYPE = 1;

    public VideoConferenceFoucusAdapter(Context context, List<UserWithView> list, int rowNum) {
        mList = list;
        this.mContext = context;
        displayItems = rowNum;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "viewType is " + viewType);
        // Passing the parent with attachToRoot false gives layout params of the parent's type
        // without attaching the view; RecyclerView attaches it later.
        RelativeLayout mVideoView = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_video_single, parent, false);

        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        // The real size already reflects the rotation, so the width is read from x.
        int screenW = point.x;
        int padding = (int) mContext.getResources().getDimension(R.dimen.webdemen_4);

        // Example: a screen width of 1080 px, padding of 8 px and 4 per row give (1080 - 64) / 4 -
        // 16 = 238. With the margins below, each tile takes 254 px, so the row spans 1016 px,
        // which is the width less eight paddings. Integer division rounds down.
        int width = (screenW - padding * 8) / displayItems - padding * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        // The margins use the same dimension as the padding on every side; the width formula's
        // padding * 2 covers the left and right margins of each tile.
        params.setMargins((int) mContext.getResources().getDimension(R.dimen.webdemen_4),
                (int) mContext.getResources().getDimension(R.dimen.webdemen_4),
                (int) mContext.getResources().getDimension(R.dimen.webdemen_4),
                (int) mContext.getResources().getDimension(R.dimen.webdemen_4));
        mVideoView.setLayoutParams(params);
        mVideoView.bringToFront();
        return new ViewHolder(mVideoView);
    }

    private void setLayoutForResolution(@NonNull TextView resolutionTextView) {
        Context context = resolutionTextView.getContext();

        RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsLeft.setMargins(0, 0,
                (int) context.getResources().getDimension(R.dimen.webdemen_2), 0);
        resolutionTextView.setLayoutParams(layoutParamsLeft);
        resolutionTextView
                .setTextSize(context.getResources().getDimension(R.dimen.webdemen_2));
    }


    private void showResolution(ConferenceUser user, RelativeLayout layout) {
        Log.d(TAG, "showResolution user:" + user + "@layout:" + layout);
        if (user == null || layout == null) {
            return;
        }
        Resolution resolution = user.getVideoResolution();
        TextView resolutionTextView = layout.findViewById(R.id.resolution);
        setLayoutForResolution(resolutionTextView);
        if (null != resolution) {
            Log.d(TAG, "resolution:" + resolution.width + "x" + resolution.height
                    + " for layout: " + layout);
            if ((resolution.width > 0) && (resolution.height > 0)
                    && user.getVideoStatus()) {
                resolutionTextView.setText(resolution.width + "X" + resolution.height);
                resolutionTextView.setVisibility(View.VISIBLE);
                resolutionTextView.bringToFront();
            } else {
                resolutionTextView.setText("");
                resolutionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + holder + "@position" + position + " " + this);

        View view = holder.itemView;
        ViewGroup group = null;
        // Only a RelativeLayout item view is filled; any other item view is left empty.
        if (view != null && view instanceof RelativeLayout) {
            group = (ViewGroup) view;
            // New MATCH_PARENT params on each bind replace whatever params the video layout had
            // from its previous parent, so it fills the tile.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            UserWithView userWithView = mList.get(position);
            // A null entry leaves the tile holding whatever it held before.
            if (userWithView != null) {
                RelativeLayout videoView = userWithView.view;
                // The old layout is removed only when it differs from the new one and is still a
                // child of this tile; if a later bind has already moved it into another tile, it
                // stays there.
                if (holder.boundVideoView != null && holder.boundVideoView != videoView
                        && holder.boundVideoView.getParent() == group) {
                    group.removeView(holder.boundVideoView);
                }
                holder.boundVideoView = videoView;
                videoView.setLayoutParams(params);
                // Android throws IllegalStateException when adding a child that already has a
                // parent, so the video layout is first detached from its current parent, which may
                // be another tile or this same one.
                ViewGroup vg = (ViewGroup) videoView.getParent();
                Log.d(TAG, "viewGroup:" + group);
                if (vg != null) {
                    vg.removeView(videoView);
                    Log.d(TAG, "remove " + videoView + " from " + vg);
                }
                group.addView(videoView);
            }
        }

        Log.d(TAG, "onBindViewHolder done");
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so changes to that list show after
        // a notify.
        Log.d(TAG, "getItemCount is " + mList.size());
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type for every position lets any cached holder serve any position.
        return FOCUS_VIEW_TYPE;
    }
}
