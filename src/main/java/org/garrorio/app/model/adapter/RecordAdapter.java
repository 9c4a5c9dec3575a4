/*
 * Lists user records with name, levels, icon and a timestamp, and forwards taps and long presses
 * to an optional ItemClickListener. setUsers swaps the list and redraws. The framework's create
 * and bind calls delegate to createHolder and bindHolder.
 */
package org.garrorio.app.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.doll.R;

public class RecordAdapter extends RecyclerView.Adapter {
    private List<UserInfo> users;
    private LayoutInflater inflater;
    private ItemClickListener itemListener;

    public RecordAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return users == null ? 0 : users.size();
    }

    public RecordHolder createHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(inflater.inflate(R.layout.adapter_doll_dialog_record, parent, false));
    }

    public void bindHolder(final RecordHolder holder, int position) {
        UserInfo info = users.get(position);

        holder.nameText.setText(info.getUserName());
        holder.vipText.setText(String.valueOf(info.getLevelVip()));
        holder.leaveText.setText(info.getLevelUser());
        // getTime must be a decimal count of milliseconds since the epoch. A non-numeric string
        // makes Long.parseLong throw NumberFormatException during the bind.
        holder.timeText.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(info.getTime()))));

        // A VIP level of 0 hides the VIP badge, while any other value shows it.
        holder.vipLayout.setVisibility(info.getLevelVip() == 0 ? View.GONE : View.VISIBLE);

        VolleyManager.getInstance().displayImage(
                info.getUserIcon(),
                holder.iconImage,
                R.drawable.default_user,
                R.drawable.default_user
        );

        // Listeners are attached only if one was set before this bind, so setItemListener must
        // come before the rows are bound.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that has moved reports where it
                    // is now.
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver the tap to its click listener afterwards.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText, vipText, leaveText, timeText;
        private LinearLayout vipLayout;

        public RecordHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            vipText = (TextView) itemView.findViewById(R.id.text_vip);
            leaveText = (TextView) itemView.findViewById(R.id.text_leave);
            timeText = (TextView) itemView.findViewById(R.id.text_time);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.linear_vip);
        }
    }
}
