/*
 * Lists the DollInfo items chosen for a shipping request in a RecyclerView. Each item gets one
 * inflated row with its name, doll id, a fixed quantity and a small icon loaded by VolleyManager.
 * Data comes only through setItems, and no click handlers are attached.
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
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class BagApplyAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<DollInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private DollInfo currentItem;

    public BagApplyAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public BagApplyHolder createHolder(ViewGroup parent, int viewType) {

        return new BagApplyHolder(
                inflater.inflate(R.layout.adapter_mine_bag_apply, parent, false));
    }

    /**
     * Keeps the caller's list object rather than a copy and rebinds all visible rows.
     */
    public void setItems(List<DollInfo> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    public void bindItem(BagApplyHolder holder, int position) {

        currentItem = items.get(position);

        holder.title.setText(currentItem.getName());
        holder.code.setText(currentItem.getDollId());
        // The quantity shown is the constant 1 for every row, not a value read from the item.
        holder.count.setText(String.valueOf(1));

        // The same square default drawable is passed for both of displayImage's drawable
        // arguments.
        VolleyManager.getInstance().displayImage(
                currentItem.getIconSmall(),
                holder.icon, R.drawable.default_mall_square, R.drawable.default_mall_square);
    }

    class BagApplyHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView title;

        private TextView code;

        private TextView count;

        public BagApplyHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.image_icon);
            title = (TextView) view.findViewById(R.id.text_title);
            code = (TextView) view.findViewById(R.id.text_code);
            count = (TextView) view.findViewById(R.id.text_count);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem is not reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((BagApplyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
