// Stand-in for q.rorbin:badgeview's QBadgeView, which no registry serves. Called members only,
// written from this app's callers: a small round-backed count shown over the top-right corner of
// the view it is bound to (it joins the target's parent; removing it from that parent hides it).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class QBadgeView extends TextView {

    private View mTarget;

    public QBadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setIncludeFontPadding(false);
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    public QBadgeView bindTarget(final View target) {
        mTarget = target;
        ViewParent parent = target.getParent();
        if (getParent() != parent) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).addView(this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        place();
        return this;
    }

    private void place() {
        if (mTarget == null) {
            return;
        }
        post(() -> {
            setX(mTarget.getX() + mTarget.getWidth() - getWidth() / 2f);
            setY(mTarget.getY() - getHeight() / 2f);
        });
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        setText(badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber));
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        place();
        return this;
    }

    public QBadgeView setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    public QBadgeView setBadgeBackground(Drawable drawable) {
        setBackground(drawable);
        return this;
    }
}
