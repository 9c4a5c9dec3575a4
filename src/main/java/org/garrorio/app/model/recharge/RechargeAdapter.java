/*
 * Shows recharge offers in a RecyclerView, one row per RechargeInfo, with its title, amount,
 * content tip and a corner badge. The RecyclerView asks onCreateViewHolder for rows, which
 * inflates adapter_recharge into a RechargeHolder that caches its child views. onBindViewHolder
 * then fills a holder from the list given to setItems. Click handlers are attached while binding
 * and forward the row position to the ItemClickListener, so a listener set after rows are bound
 * reaches them only when they rebind.
 */
package org.garrorio.app.model.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.RechargeInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.doll.R;

public class RechargeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    private List<RechargeInfo> items;

    /**
     * Holds the item bound most recently; bindHolder overwrites it on every call, so it tracks the
     * last row bound and not any particular one.
     */
    private RechargeInfo item;

    public RechargeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public RechargeHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false gives the row the parent's layout params but leaves attaching it to
        // RecyclerView.
        return new RechargeHolder(inflater.inflate(R.layout.adapter_recharge, parent, false));
    }

    public void setItems(List<RechargeInfo> items) {
        // Keeps the caller's list itself, and notifyDataSetChanged makes every visible row rebind
        // from it.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final RechargeHolder holder, int position) {
        item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.rmb.setText(String.valueOf(item.getRmb()));
        holder.firstTip.setText(item.getContent());
        // TYPE_DISCOUNT picks the discount corner and any other value picks the recommend corner.
        // The badge is still hidden below unless isFirst is 1.
        holder.badge.setImageResource(RechargeInfo.TYPE_DISCOUNT == item.getType() ? R.drawable.corner_discount : R.drawable.corner_recommend);
        // INVISIBLE keeps the tip's space while GONE removes the badge from layout, so with
        // isFirst 0 the row shows a blank tip area and no badge.
        holder.firstTip.setVisibility(1 == item.getIsFirst() ? View.VISIBLE : View.INVISIBLE);
        holder.badge.setVisibility(1 == item.getIsFirst() ? View.VISIBLE : View.GONE);

        // Handlers are attached only if a listener exists at bind time; a recycled holder keeps
        // any handlers it was given on an earlier bind.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than taken from bind
                    // time, so it follows later moves; it can be RecyclerView.NO_POSITION while
                    // the row is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view may also treat
                    // the release as a click.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setItems supplies data.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns RechargeHolder instances.
        bindHolder((RechargeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up its child views once, so rebinding a recycled row does not search the view tree
     * again.
     */
    class RechargeHolder extends RecyclerView.ViewHolder {

        private ImageView badge;

        private TextView title, rmb, firstTip;

        public RechargeHolder(View view) {
            super(view);
            badge = (ImageView) view.findViewById(R.id.image_first);
            title = (TextView) view.findViewById(R.id.text_title);
            firstTip = (TextView) view.findViewById(R.id.text_first);
            rmb = (TextView) view.findViewById(R.id.text_rmb);
        }
    }
}
