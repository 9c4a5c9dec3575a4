/*
 * Lists candidate bag items in a dialog and marks each one as mergeable or not against a single
 * reference item. setItems supplies both the reference (selectedItem) and the list. bindItem
 * compares every row with the reference and writes either a red reason or a gray quantity line. It
 * also shows the row's own check state and loads its icon. Clicks and long clicks go to an
 * optional ItemClickListener; the adapter only draws isCheck as it finds it.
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

public class BagApplyDialogAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    /**
     * Reference item that every row is compared with; it is set together with the list in
     * setItems.
     */
    private DollInfo selectedItem;

    private List<DollInfo> items;

    private DollInfo currentItem;

    public BagApplyDialogAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public BagApplyDialogHolder createHolder(ViewGroup parent, int viewType) {

        return new BagApplyDialogHolder(
                inflater.inflate(R.layout.adapter_mine_bag_apply_dialog, parent, false));
    }

    /**
     * Both values are stored by reference, and every visible row is redrawn. A null list makes the
     * adapter empty. A non-null list is read alongside selectedItem for each row in bindItem.
     */
    public void setItems(DollInfo selectedItem, List<DollInfo> items) {

        this.selectedItem = selectedItem;
        this.items = items;

        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {

        this.listener = listener;
    }

    public void bindItem(final BagApplyDialogHolder holder, int position) {

        currentItem = items.get(position);

        holder.title.setText(currentItem.getName());

        // Checks run in order: a different express type comes first, then a status other than
        // STATUS_DISPATCH, then the normal case. So an item with the same express type but another
        // status shows the second message, "not a dispatchable item, cannot ship together". The
        // first message reads "different shipping origin, cannot ship together".
        if (selectedItem.getExpressType() != currentItem.getExpressType()) {

            holder.title.setTextColor(DisplayUtil.getColorValue(R.color.red));
            holder.content.setTextColor(DisplayUtil.getColorValue(R.color.red));
            holder.content.setText("发货地不同，不能合并发货！");

        } else if (DollInfo.STATUS_DISPATCH != currentItem.getStatus()) {

            holder.title.setTextColor(DisplayUtil.getColorValue(R.color.red));
            holder.content.setTextColor(DisplayUtil.getColorValue(R.color.red));
            holder.content.setText("非可配送货品，不能合并发货！");

        } else {

            // Each branch sets both colors and the text, so a recycled holder never keeps the red
            // styling of an earlier row.
            holder.title.setTextColor(DisplayUtil.getColorValue(R.color.black));
            holder.content.setTextColor(DisplayUtil.getColorValue(R.color.gray));
            // The quantity line reads "Quantity: 1" for every mergeable row.
            holder.content.setText("数量：" + 1);
        }

        holder.checkIcon.setImageResource(
                currentItem.isCheck() ? R.drawable.check_pressed_big : R.drawable.check_normal_big);

        VolleyManager.getInstance().displayImage(
                currentItem.getIconSmall(),
                holder.icon, R.drawable.default_mall_square, R.drawable.default_mall_square);

        if (null != listener) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the position at click time. RecyclerView.NO_POSITION is passed on
                    // unchanged if an update is pending.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the click listener also
                    // runs when the finger lifts.
                    return false;
                }
            });
        }
    }

    class BagApplyDialogHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private ImageView checkIcon;

        private TextView title;

        private TextView content;

        public BagApplyDialogHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.image_icon);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);
            title = (TextView) view.findViewById(R.id.text_title);
            content = (TextView) view.findViewById(R.id.text_content);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem, which reads selectedItem, is not reached
        // before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((BagApplyDialogHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
