/*
 * Shows exchange records in a RecyclerView, one row each with content text, a code and a formatted
 * time. setItems swaps in the list. RecyclerView pulls rows through onCreateViewHolder and
 * onBindViewHolder, which delegate to createHolder and bindItem.
 */
package org.garrorio.app.model.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.garrorio.app.bean.ExchangeInfo;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.doll.R;

public class ExchangeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<ExchangeInfo> items;

    /**
     * Scratch reference to the row being bound; it only holds the last one.
     */
    private ExchangeInfo currentItem;

    public ExchangeAdapter(LayoutInflater inflater) {

        this.inflater = inflater;
    }

    public ExchangeHolder createHolder(ViewGroup parent, int viewType) {

        return new ExchangeHolder(
                inflater.inflate(R.layout.adapter_mine_exchange_input, parent, false));
    }

    /**
     * Keeps the caller's list object rather than a copy and rebinds all visible rows.
     */
    public void setItems(List<ExchangeInfo> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    public void bindItem(ExchangeHolder holder, int position) {

        currentItem = items.get(position);

        holder.content.setText(currentItem.getContent());
        holder.code.setText(currentItem.getCode());
        // The time string is parsed as epoch milliseconds and formatted with the shared
        // DateFormats.dateTimeFormat. A null or non-numeric value throws NumberFormatException
        // during binding.
        holder.time.setText(DateFormats.dateTimeFormat.format(
                new Date(Long.parseLong(currentItem.getTime()))));
    }

    class ExchangeHolder extends RecyclerView.ViewHolder {

        private TextView content;

        private TextView code;

        private TextView time;

        public ExchangeHolder(View view) {
            super(view);

            content = (TextView) view.findViewById(R.id.text_content);
            code = (TextView) view.findViewById(R.id.text_code);
            time = (TextView) view.findViewById(R.id.text_time);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem is not reached before setItems.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ExchangeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
