/*
 * Shows score records in a RecyclerView with content, a formatted time and a signed, colored
 * count. The type passed to setItems covers the whole list and sets each row's sign and color.
 * Lists of gains and of deductions can therefore share this adapter by calling setItems with a
 * different type.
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

public class ScoreAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * One flag for every row: 1 gives "+" and blue, any other value gives "-" and red.
     */
    private int type;

    private List<RecordInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private RecordInfo currentItem;

    public ScoreAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public ScoreHolder createHolder(ViewGroup parent, int viewType) {

        return new ScoreHolder(
                inflater.inflate(R.layout.adapter_mine_score, parent, false));
    }

    public void setItems(int type, List<RecordInfo> items) {

        this.type = type;
        this.items = items;

        notifyDataSetChanged();
    }

    public void bindItem(ScoreHolder holder, int position) {

        currentItem = items.get(position);

        holder.title.setText(currentItem.getContent());
        // The time string is read as epoch milliseconds. Null or non-numeric text makes
        // Long.parseLong throw while binding.
        holder.time.setText(DateFormats.dateTimeFormat.format(
                new Date(Long.parseLong(currentItem.getTime()))));

        // With type 1 and a count of 30 the row shows "+30" in blue; with type 0 it shows "-30" in
        // red.
        holder.status.setText((1 == type ? "+" : "-") + currentItem.getCount());
        holder.status.setTextColor(
                DisplayUtil.getColorValue(1 == type ? R.color.blue : R.color.red));
    }

    class ScoreHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private TextView time;

        private TextView status;

        public ScoreHolder(View view) {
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

        bindItem((ScoreHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
