/*
 * Binds a list of grab records to rows of a RecyclerView. onCreateViewHolder and onBindViewHolder
 * delegate to createHolder and bindRecord. Each row shows the record's time, formatted from epoch
 * milliseconds. If the grab succeeded, the title lists the won item names in red; otherwise it
 * shows a fixed failure text in blue.
 */
package org.garrorio.app.model.adapter;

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

/**
 * 抓取记录适配器
 */
public class RecordAdapter2 extends RecyclerView.Adapter {
	/**
	 * This is scratch state, overwritten on every bind. It holds only the record most recently
	 * bound, not any one row's record.
	 */
	private RecordInfo currentRecord;
	private List<RecordInfo> records;
	private LayoutInflater inflater;
	
	public RecordAdapter2(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	public RecordHolder createHolder(ViewGroup parent, int viewType) {
		return new RecordHolder(inflater.inflate(R.layout.adapter_doll_dialog_record_mine, parent, false));
	}
	
	/**
	 * The list is kept as given rather than copied. notifyDataSetChanged then rebinds every
	 * visible row, and passing null empties the list.
	 */
	public void setRecords(List<RecordInfo> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	public void bindRecord(RecordHolder holder, int position) {
		currentRecord = records.get(position);
		// The time string must parse as a long of epoch milliseconds; otherwise Long.parseLong
		// throws NumberFormatException during binding.
		holder.timeView.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(currentRecord.getTime()))));
		
		// Only the value 1 counts as success; any other value takes the failure branch.
		if (1 == currentRecord.getIsSuccess()) {
			StringBuffer buffer = new StringBuffer();
			// This joins the names with newlines and no trailing break: ["A", "B"] becomes "A\nB".
			// An empty array leaves the title blank but still red.
			for (int i = 0; i < currentRecord.getWinNames().length; i++) {
				if (0 != i) {
					buffer.append("\n");
				}
				buffer.append(currentRecord.getWinNames()[i]);
			}
			holder.titleView.setText(buffer.toString());
			holder.titleView.setTextColor(DisplayUtil.getColorValue(R.color.red));
		} else {
			holder.titleView.setText("抓取失败");
			holder.titleView.setTextColor(DisplayUtil.getColorValue(R.color.blue));
		}
	}

	@Override
	public int getItemCount() {
		return null == records ? 0 : records.size();
	}

	class RecordHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView timeView;
		
		public RecordHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.text_title);
			timeView = (TextView) itemView.findViewById(R.id.text_time);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindRecord((RecordHolder) holder, position);
	}
}
