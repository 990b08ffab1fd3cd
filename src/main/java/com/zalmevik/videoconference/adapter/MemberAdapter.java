/*
 * Fills the rows of a member list with each member's nick name, a role label and a coloured
 * initial badge. For each row the member's user id is looked up in the ConferenceManager's user
 * collection. A found user whose role is not normal gets the role name appended in braces;
 * otherwise the plain nick is shown. bindView finds the views for each item and stores them in a
 * MemberHolder, which bindData then fills.
 */
package com.zalmevik.videoconference.adapter;

import com.zalnovia.himtgsig.Parameter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.Member;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.view.HeadCircle;

import java.util.List;

public class MemberAdapter extends MyBaseAdapter<Member, MemberHolder> {

    /**
     * Consulted on every bind for the current user list.
     */
    private final ConferenceManager mConferenceManager;

    private static final String TAG = MemberAdapter.class.getSimpleName();

    public MemberAdapter(Context context, List<Member> list) {
        super(list);
        mConferenceManager = ConferenceManager.sharedInstance(context);
    }

    /**
     * Replaces the inherited list reference and redraws all rows; the list is stored as given.
     */
    public void update(List<Member> list) {
        this.list = list;
        notifyDataSetChanged();
        }


    @Override
    public MemberHolder getViewHolder() {
        return new MemberHolder();
    }

    @Override
    public View getItemView(LayoutInflater inflater) {
        View item_member = inflater.inflate(R.layout.item_select, null);
        return item_member;
    }

    @Override
    public void bindData(MemberHolder memberHolder, Member member, int position) {
        LogUtil.d( TAG ,"data userid:",member.getUserId());
     // When getUsersAll returns null no lookup is made and the row falls back to the bare nick.
     ConferenceUser user = mConferenceManager.getUsersAll() == null
                ? null : mConferenceManager.getUsersAll().findUser(member.getUserId());
        LogUtil.d(TAG,"user == null:",user == null);
        if (mConferenceManager.getUsersAll() != null && user != null) {
            String nickName;
            // Example: a host named Ann shows as Ann, open_brace, the conference_host text,
            // close_brace. An admin gets the manager text, and any other non-normal role gets an
            // empty label between the braces.
            if (user.getRole() == Parameter.Role.UserRoleNormal) {
                nickName = member.getNick();
            } else {
                nickName = StringUtils.jointString(
                        member.getNick(),
                        memberHolder.tv_nick.getContext().getString(R.string.open_brace),
                        getRoleString(memberHolder.tv_nick, user),
                        memberHolder.tv_nick.getContext().getString(R.string.close_brace));
            }
            memberHolder.tv_nick.setText(nickName);
        } else {
            memberHolder.tv_nick.setText(member.getNick());
        }

        Context context = memberHolder.headCircle.getContext();
        LogUtil.d("position",String.valueOf(position));
        // position % 4 cycles four backgrounds, so rows 0 and 4 share a colour; the colour follows
        // position, not the member.
        Drawable iconColorBcg = ScreenUtils.getIconColorBckgroundByIndex(context, position % 4);
        memberHolder.headCircle.setBackground(iconColorBcg);
        memberHolder.headCircle.setText(member.getFirstLetter());
    }

    private String getRoleString(View view, ConferenceUser user) {
        if (user == null) {
            return "";
        }
        String role = "";
        if (user.getRole() == Parameter.Role.UserRoleHost) {
            role = view.getContext().getResources().getString(R.string.conference_host);
        } else if (user.getRole() == Parameter.Role.UserRoleAdmin) {
            role = view.getContext().getResources().getString(R.string.manager);
        }
        return role;
    }
    @Override
    public Object getItem(int i) {
        return getData().get(i);
    }

    @Override
    public void bindView(View item, MemberHolder holder) {
        holder.headCircle = item.findViewById(R.id.head_circle);
        holder.tv_nick = item.findViewById(R.id.tv_nick);

    }

}
