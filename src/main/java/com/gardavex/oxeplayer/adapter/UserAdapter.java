/*
 * Shows User entries as rows with a name and an avatar set from the user's avatar URL, and
 * forwards a row tap to the registered listener with that user. Rows reuse a Holder kept as the
 * view tag. The list is either replaced by updataUsers or grown by addUser.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.player.User;
import com.ox.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {
    private List<User> mUsers = new ArrayList<>();
    private Context mContext;
    private onUserListener mListener;

    public UserAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than copying it, so later addUser calls append to that
     * same list.
     */
    public void updataUsers(List<User> users) {
        this.mUsers = users;

    }

    /**
     * Appends without redrawing; call notifyDataSetChanged afterwards so getCount and the rows
     * reflect the new user.
     */
    public void addUser(User user) {
        this.mUsers.add(user);

    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_user_item, null);
            holder.name = view.findViewById(R.id.iv_name);
            holder.avatar = view.findViewById(R.id.iv_avatar);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();

        }
        final User user = mUsers.get(i);
        holder.name.setText(user.getName());
        holder.avatar.setImageUrl(user.getAvatar());
        // Rebound on every getView so a recycled row reports the user it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClick(user);

                }
            }
        });
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dkplayer_translucent_color));
        return view;
    }

    public void setOnUserListener(onUserListener listener) {
        this.mListener = listener;
    }

    public interface onUserListener {
        void onClick(User user);
    }

    class Holder {
        private TextView name;
        private CircleImageView avatar;
    }
}
