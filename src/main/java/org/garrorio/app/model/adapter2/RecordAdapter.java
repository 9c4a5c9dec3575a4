/*
 * Shows grab records in a RecyclerView with a title, a formatted time and a status label chosen
 * from two flags on each record. setItems swaps in the list. RecyclerView pulls rows through
 * onCreateViewHolder and onBindViewHolder, which delegate to createHolder and bindItem.
 */
package org.garrorio.app.model.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class RecordAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<RecordInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private RecordInfo currentItem;

    public RecordAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public RecordHolder createHolder(ViewGroup parent, int viewType) {

        return new RecordHolder(inflater.inflate(R.layout.adapter_mine_record, parent, false));
    }

    public void setItems(List<RecordInfo> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    public void bindItem(RecordHolder holder, int position) {

        currentItem = items.get(position);

        holder.title.setText(currentItem.getTitle());
        // The time string is read as epoch milliseconds. Null or non-numeric text makes
        // Long.parseLong throw while binding.
        holder.time.setText(DateFormats.dateTimeFormat.format(
                new Date(Long.parseLong(currentItem.getTime()))));

        // An isSuccess of 1 gives a red label: "got a real item" when isDoll is also 1, and "got
        // points" otherwise. Any other isSuccess gives "grab failed" in blue, whatever isDoll
        // holds. Text and color are set in each case, so recycled rows are fully restyled.
        if (1 == currentItem.getIsSuccess()) {

            if (1 == currentItem.getIsDoll()) {

                holder.status.setText("获取实物");

            } else {

                holder.status.setText("获得积分");
            }

            holder.status.setTextColor(DisplayUtil.getColorValue(R.color.red));

        } else {

            holder.status.setText("抓取失败");
            holder.status.setTextColor(DisplayUtil.getColorValue(R.color.blue));
        }
    }

    class RecordHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private TextView time;

        private TextView status;

        public RecordHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.text_title);
            time = (TextView) view.findViewById(R.id.text_time);
            status = (TextView) view.findViewById(R.id.text_status);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem is not reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((RecordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
