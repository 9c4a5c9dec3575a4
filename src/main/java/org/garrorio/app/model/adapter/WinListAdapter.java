/*
 * Shows winners' icons followed by one trailing "more" cell. Taps and long presses on any cell,
 * including the trailing one, go to an optional ItemClickListener. setUsers swaps the list and
 * redraws, and bindHolder chooses the cell content by position.
 */
package org.garrorio.app.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class WinListAdapter extends RecyclerView.Adapter {
    private List<UserInfo> users;
    private UserInfo currentUser;
    private LayoutInflater inflater;
    private ItemClickListener itemListener;

    public WinListAdapter(LayoutInflater inflater) {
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
        // One extra row holds the more button: three users give four rows. A null list gives no
        // rows, so the more button is not shown either.
        return users == null ? 0 : users.size() + 1;
    }

    public WinHolder createHolder(ViewGroup parent, int viewType) {
        return new WinHolder(inflater.inflate(R.layout.adapter_doll_detail_win, parent, false));
    }

    public void bindHolder(final WinHolder holder, int position) {
        // The last row shows the more button; with three users that is position 3.
        if (position == getItemCount() - 1) {
            holder.iconImage.setImageResource(R.drawable.button_more);
        } else {
            // Scratch field holding only the last user bound.
            currentUser = users.get(position);

            VolleyManager.getInstance().displayFadeInImage(
                    currentUser.getUserIcon(),
                    holder.iconImage,
                    R.drawable.default_user,
                    R.drawable.default_user
            );
        }

        // A tap on the more cell reports position users.size(), so the listener has to tell it
        // apart from a user index.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver the tap to its click listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WinHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class WinHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;

        public WinHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
        }
    }
}
