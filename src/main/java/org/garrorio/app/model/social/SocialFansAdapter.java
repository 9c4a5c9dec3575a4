/*
 * Lists fans as rows in a RecyclerView, each showing a UserInfo's name, VIP level, user level and
 * avatar. onCreateViewHolder inflates adapter_social_fans into a SocialFansHolder that caches its
 * views, and onBindViewHolder fills one from the list passed to setItems. While binding, click and
 * long-click handlers are attached that report the row's current position to the
 * ItemClickListener, so the listener should be set before rows are bound.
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

public class SocialFansAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    private List<UserInfo> items;

    /**
     * Reassigned on every bind, so it only holds the last user bound.
     */
    private UserInfo item;

    public SocialFansAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public SocialFansHolder createHolder(ViewGroup parent, int viewType) {
        // False lets the row take the parent's layout params without attaching it; RecyclerView
        // attaches it.
        return new SocialFansHolder(inflater.inflate(R.layout.adapter_social_fans, parent, false));
    }

    public void setItems(List<UserInfo> items) {
        this.items = items;
        // The adapter keeps the caller's list, and every visible row rebinds after
        // notifyDataSetChanged.
        this.notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final SocialFansHolder holder, int position) {
        item = items.get(position);
        holder.name.setText(item.getUserName());
        holder.vip.setText(String.valueOf(item.getLevelVip()));
        // The level is passed straight to setText.
        holder.leave.setText(item.getLevelUser());
        // A VIP level of 0 hides the whole VIP block, so its "0" text is set but never shown.
        holder.vipLayout.setVisibility(0 == item.getLevelVip() ? View.GONE : View.VISIBLE);
        // The avatar load passes default_user as both of its drawable arguments.
        VolleyManager.getInstance().displayImage(item.getUserIcon(), holder.icon, R.drawable.default_user, R.drawable.default_user);

        // With no listener at bind time, no handlers are attached, but handlers from an earlier
        // bind stay on a recycled row.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time so it follows later inserts and
                    // removals; it may be RecyclerView.NO_POSITION during removal.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // False leaves the long press unconsumed, so a click can follow on release.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so bindHolder is never reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast because every holder comes from createHolder.
        bindHolder((SocialFansHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches its child views once per row so rebinding a recycled row skips the view lookups.
     */
    class SocialFansHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView name, vip, leave;

        private LinearLayout vipLayout;

        public SocialFansHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            name = (TextView) view.findViewById(R.id.text_name);
            vip = (TextView) view.findViewById(R.id.text_vip);
            leave = (TextView) view.findViewById(R.id.text_leave);
            vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
        }
    }
}
