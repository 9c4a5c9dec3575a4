/*
 * Shows notifications in a RecyclerView where each row can be expanded and deleted. bindItem
 * writes the content, the time, an unread marker and an arrow, based on the item's isRead and
 * isCheck fields. Taps on the toggle and delete areas are forwarded, with the row position, to the
 * NotifyFragment given at construction. The adapter itself never changes isCheck or isRead, so a
 * row's look follows those fields only when it is rebound.
 */
package org.garrorio.app.model.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.garrorio.app.bean.NotifyInfo;
import org.garrorio.app.control.fragment.mine.NotifyFragment;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class NotifyAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<NotifyInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private NotifyInfo currentItem;

    private NotifyFragment listener;

    public NotifyAdapter(NotifyFragment listener, LayoutInflater inflater) {

        this.listener = listener;
        this.inflater = inflater;
    }

    public NotifyHolder createHolder(ViewGroup parent, int viewType) {

        return new NotifyHolder(
                inflater.inflate(R.layout.adapter_mine_notify, parent, false));
    }

    public void setItems(List<NotifyInfo> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    public void bindItem(NotifyHolder holder, final int position) {

        currentItem = items.get(position);

        // Only position 0 gets a 10 dp top padding; every other row is reset to 0, which clears
        // padding a recycled holder carried. The other three sides are set to 0 in every case.
        holder.itemView.setPadding(0,
                0 == position ? DisplayUtil.dpToPx(10.0F) : 0, 0, 0);

        holder.title.setText(currentItem.getContent());
        // An expanded item (isCheck true) allows up to 100 lines of content; a collapsed one is
        // cut to a single line.
        holder.title.setMaxLines(currentItem.isCheck() ? 100 : 1);
        holder.time.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(currentItem.getTime()))));

        // The new marker is hidden only when isRead equals 1; any other value shows it.
        holder.newIcon.setVisibility(1 == currentItem.getIsRead() ? View.GONE : View.VISIBLE);
        holder.checkIcon.setImageResource(
                currentItem.isCheck() ? R.drawable.arrow_up : R.drawable.arrow_down);

        // Listeners are replaced on every bind because holders are recycled. Each one passes the
        // position captured when the row was bound.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.toggleCheck(position);
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.requestDelete(position);
            }
        });
    }

    class NotifyHolder extends RecyclerView.ViewHolder {

        private ImageView newIcon;

        private ImageView checkIcon;

        private TextView title;

        private TextView time;

        private RelativeLayout checkLayout;

        private RelativeLayout deleteLayout;

        public NotifyHolder(View view) {
            super(view);

            newIcon = (ImageView) view.findViewById(R.id.image_new);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);

            title = (TextView) view.findViewById(R.id.text_title);
            time = (TextView) view.findViewById(R.id.text_time);

            checkLayout = (RelativeLayout) view.findViewById(R.id.relative_check);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.relative_delete);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem is not reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((NotifyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
