/*
 * Shows bag items (DollInfo) in a RecyclerView. Each row gets a name, a doll id, a corner badge
 * picked from the item's status and a small icon loaded through VolleyManager. Data arrives via
 * setItems and an optional ItemClickListener via setListener. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which delegate to createHolder and bindItem. Clicks and
 * long clicks report the holder's current adapter position to that listener.
 */
package org.garrorio.app.model.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class BagAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    private List<DollInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private DollInfo currentItem;

    public BagAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public BagHolder createHolder(ViewGroup parent, int viewType) {

        return new BagHolder(
                inflater.inflate(R.layout.adapter_mine_bag, parent, false));
    }

    public void setItems(List<DollInfo> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * bindItem checks for a listener only while binding. Rows bound before this call get no click
     * handlers until RecyclerView rebinds them.
     */
    public void setListener(ItemClickListener listener) {

        this.listener = listener;
    }

    public void bindItem(final BagHolder holder, int position) {

        currentItem = items.get(position);

        // Positions 0 and 1 get a 10 dp top padding, converted with DisplayUtil.dpToPx. Every
        // other position gets 0, which also clears padding left on a recycled holder. Left, right
        // and bottom padding are set to 0 in every case.
        holder.itemView.setPadding(0,
                (0 == position || 1 == position) ? DisplayUtil.dpToPx(10.0F) : 0, 0, 0);

        holder.title.setText(currentItem.getName());
        holder.code.setText(currentItem.getDollId());

        // Status is matched against four DollInfo constants in turn. Any value that matches none
        // of them falls through to the receive badge.
        if (DollInfo.STATUS_OUT == currentItem.getStatus()) {
            holder.statusIcon.setImageResource(R.drawable.corner_status_out);
        } else if (DollInfo.STATUS_DISPATCH == currentItem.getStatus()) {
            holder.statusIcon.setImageResource(R.drawable.corner_status_dispatch);
        } else if (DollInfo.STATUS_PEND == currentItem.getStatus()) {
            holder.statusIcon.setImageResource(R.drawable.corner_status_pend);
        } else if (DollInfo.STATUS_SEND == currentItem.getStatus()) {
            holder.statusIcon.setImageResource(R.drawable.corner_status_send);
        } else {
            holder.statusIcon.setImageResource(R.drawable.corner_status_receive);
        }

        VolleyManager.getInstance().displayImage(
                currentItem.getIconSmall(),
                holder.icon, R.drawable.default_mall, R.drawable.default_mall);

        if (null != listener) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is read at click time, so it reflects moves since
                    // binding. It can be RecyclerView.NO_POSITION while an update is pending, and
                    // that value is passed on unchanged.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so when the finger lifts
                    // the click listener above runs as well.
                    return false;
                }
            });
        }
    }

    class BagHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private ImageView statusIcon;

        private TextView title;

        private TextView code;

        public BagHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.image_icon);
            statusIcon = (ImageView) view.findViewById(R.id.image_status);
            title = (TextView) view.findViewById(R.id.text_title);
            code = (TextView) view.findViewById(R.id.text_code);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem is not reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((BagHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
