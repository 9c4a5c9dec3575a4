/*
 * Lists followed users as rows in a RecyclerView, each showing a UserInfo's name, VIP level, user
 * level and avatar. onCreateViewHolder inflates adapter_social_follow into a SocialFollowHolder
 * holding its views, and onBindViewHolder fills one from the list passed to setItems. Binding
 * attaches click and long-click handlers that send the row's current position to the
 * ItemClickListener, so setListener has to run before binding for rows to respond.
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

public class SocialFollowAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    private List<UserInfo> items;

    /**
     * Overwritten on each bind and reflects only the most recently bound user.
     */
    private UserInfo item;

    public SocialFollowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public SocialFollowHolder createHolder(ViewGroup parent, int viewType) {
        // With false the row takes the parent's layout params but RecyclerView does the attaching.
        return new SocialFollowHolder(inflater.inflate(R.layout.adapter_social_follow, parent, false));
    }

    public void setItems(List<UserInfo> items) {
        this.items = items;
        // Keeps a reference to the caller's list and triggers a full rebind of visible rows.
        this.notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final SocialFollowHolder holder, int position) {
        item = items.get(position);
        holder.name.setText(item.getUserName());
        holder.vip.setText(String.valueOf(item.getLevelVip()));
        // The level goes straight into setText.
        holder.leave.setText(item.getLevelUser());
        // Level 0 collapses the VIP block with GONE, hiding the "0" already written into it.
        holder.vipLayout.setVisibility(0 == item.getLevelVip() ? View.GONE : View.VISIBLE);
        // default_user is passed as both drawable arguments of the avatar load.
        VolleyManager.getInstance().displayImage(item.getUserIcon(), holder.icon, R.drawable.default_user, R.drawable.default_user);

        // Handlers are attached only if a listener exists when the row binds; older handlers
        // remain on recycled rows.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is looked up at click time so moves after binding are respected; it
                    // can be RecyclerView.NO_POSITION while the row is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Not consuming the long press lets a click fire on release as well.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, which keeps bindHolder from running before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds since createHolder is the only source of holders.
        bindHolder((SocialFollowHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Finds its views once, so recycled rows rebind without new lookups.
     */
    class SocialFollowHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView name, vip, leave;

        private LinearLayout vipLayout;

        public SocialFollowHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            name = (TextView) view.findViewById(R.id.text_name);
            vip = (TextView) view.findViewById(R.id.text_vip);
            leave = (TextView) view.findViewById(R.id.text_leave);
            vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
        }
    }
}
