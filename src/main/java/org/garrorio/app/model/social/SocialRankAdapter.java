/*
 * Shows a ranking of users in a RecyclerView, each row giving a UserInfo's name, VIP and user
 * levels, win count, rank value and avatar. onCreateViewHolder inflates adapter_social_rank into a
 * SocialRankHolder that caches its views, and onBindViewHolder fills it from the list passed to
 * setItems. The top three adapter positions get their own background and rank images, and every
 * other position shares one background. Click and long-click handlers attached while binding
 * report the row's current position to the ItemClickListener.
 */
package org.garrorio.app.model.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class SocialRankAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    private List<UserInfo> items;

    /**
     * Reassigned by every bind, so it only refers to the last user bound.
     */
    private UserInfo item;

    public SocialRankAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public SocialRankHolder createHolder(ViewGroup parent, int viewType) {
        // False gives the row the parent's layout params and lets RecyclerView attach it.
        return new SocialRankHolder(inflater.inflate(R.layout.adapter_social_rank, parent, false));
    }

    public void setItems(List<UserInfo> items) {
        this.items = items;
        // Stores the caller's list as is; the ranking order is whatever order that list has, since
        // positions 0 to 2 decide the top styling.
        this.notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final SocialRankHolder holder, int position) {
        item = items.get(position);
        holder.name.setText(item.getUserName());
        holder.vip.setText(String.valueOf(item.getLevelVip()));
        // The level is passed directly to setText.
        holder.leave.setText(item.getLevelUser());
        holder.win.setText(String.valueOf(item.getCountWin()));
        holder.value.setText(String.valueOf(item.getRankValue()));
        // A VIP level of 0 hides the VIP block, so the "0" text set above never shows.
        holder.vipLayout.setVisibility(0 == item.getLevelVip() ? View.GONE : View.VISIBLE);

        // Every branch sets both images, because a recycled row would otherwise keep the images of
        // the position it last showed. For example, a holder that showed position 0 and is rebound
        // at position 5 gets user_background_other and a cleared rank image.
        if (0 == position) {
            holder.background.setImageResource(R.drawable.user_background_first);
            holder.rank.setImageResource(R.drawable.user_background_first_tip);
        } else if (1 == position) {
            holder.background.setImageResource(R.drawable.user_background_second);
            holder.rank.setImageResource(R.drawable.user_background_second_tip);
        } else if (2 == position) {
            holder.background.setImageResource(R.drawable.user_background_third);
            holder.rank.setImageResource(R.drawable.user_background_third_tip);
        } else {
            holder.background.setImageResource(R.drawable.user_background_other);
            // Resource id 0 clears the rank image instead of loading a drawable.
            holder.rank.setImageResource(0);
        }
        // default_user is passed as both drawable arguments of the avatar load.
        VolleyManager.getInstance().displayImage(item.getUserIcon(), holder.icon, R.drawable.default_user, R.drawable.default_user);

        // Handlers are attached only when a listener exists at bind time; a recycled row keeps
        // handlers from an earlier bind.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, so it follows moves after binding; it can
                    // be RecyclerView.NO_POSITION while the row is removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // False leaves the long press unconsumed, so a click may also fire on release.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing binds before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe because createHolder makes every holder this adapter receives.
        bindHolder((SocialRankHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up all its image and text views once, so each rebind only sets their contents.
     */
    class SocialRankHolder extends RecyclerView.ViewHolder {

        private ImageView icon, background, rank;

        private TextView name, vip, leave, win, value;

        private LinearLayout vipLayout;

        public SocialRankHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            background = (ImageView) view.findViewById(R.id.image_background);
            rank = (ImageView) view.findViewById(R.id.image_rank);

            name = (TextView) view.findViewById(R.id.text_name);
            vip = (TextView) view.findViewById(R.id.text_vip);
            leave = (TextView) view.findViewById(R.id.text_leave);
            win = (TextView) view.findViewById(R.id.text_win);
            value = (TextView) view.findViewById(R.id.text_value);
            vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
        }
    }
}
