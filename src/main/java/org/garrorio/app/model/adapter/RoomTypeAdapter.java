/*
 * Shows room types as image tiles in a RecyclerView. setRoomTypes supplies the data, and each bind
 * loads the pressed or normal image, depending on the item's check flag. When an ItemClickListener
 * has been set, taps and long presses report the row's current adapter position to it.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindRoomType.
 */
package org.garrorio.app.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.garrorio.app.bean.RoomTypeInfo;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class RoomTypeAdapter extends RecyclerView.Adapter {
	/**
	 * This holds the item most recently bound, overwritten on each bind, so it is not tied to any
	 * single row.
	 */
	private RoomTypeInfo roomType;
	private List<RoomTypeInfo> roomTypes;
	private LayoutInflater inflater;
	private ItemClickListener listener;
	
	public RoomTypeAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	public RoomTypeHolder createHolder(ViewGroup parent, int viewType) {
		return new RoomTypeHolder(inflater.inflate(R.layout.adapter_doll_middle_item, parent, false));
	}
	
	/**
	 * Swapping the list redraws every row, so a changed check flag shows once the new list is set.
	 */
	public void setRoomTypes(List<RoomTypeInfo> roomTypes) {
		this.roomTypes = roomTypes;
		notifyDataSetChanged();
	}

	public void bindRoomType(final RoomTypeHolder holder, int position) {
		roomType = roomTypes.get(position);
		// Checked items show the pressed image and others the normal one; the error argument is 0,
		// and the default drawable is passed as the placeholder shown while loading.
		VolleyManager.getInstance().displayImage(roomType.isCheck() ? roomType.getImagePressed() : roomType.getImageNormal(), holder.iconView, 0, R.drawable.default_mall_square);

		// Handlers are attached only while a listener exists. setListener does not rebind, so rows
		// already on screen get handlers on their next bind.
		if (null != listener) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at tap time, so it follows later inserts and moves. It
					// can be RecyclerView.NO_POSITION (-1) while a layout is pending.
					listener.onItemClick(holder.getAdapterPosition());
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onItemLongClick(holder.getAdapterPosition());
					// Returning false leaves the long press unconsumed, so the view still runs its
					// normal click on release and onItemClick fires after onItemLongClick.
					return false;
				}
			});
		}
	}
	
	/**
	 * Set this before the list is bound, or visible rows stay without handlers until they rebind.
	 */
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return null == roomTypes ? 0 : roomTypes.size();
	}

	class RoomTypeHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		
		public RoomTypeHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.image_icon);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindRoomType((RoomTypeHolder) holder, position);
	}
}
