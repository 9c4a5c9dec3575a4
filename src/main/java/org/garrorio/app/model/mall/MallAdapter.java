/*
 * Lays out the mall's goods as tiles in a RecyclerView. setDolls supplies the items, and bindDoll
 * fills each row with name, VIP level, score and inventory. It also pads the row by column and
 * cycles a background through six drawables by position. It loads the icon and tag images through
 * VolleyManager and, if setListener was called, forwards taps to an ItemClickListener.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindDoll.
 */
package org.garrorio.app.model.mall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.control.fragment.mall.MallFragment;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class MallAdapter extends RecyclerView.Adapter {
	private MallFragment fragment;
	private List<DollInfo> dolls;
	private LayoutInflater inflater;
	private ItemClickListener listener;
	/**
	 * These six drawables are picked by position modulo 6, so their order sets the repeating
	 * background pattern down the list.
	 */
	private List<Integer> backgrounds;
	
	public MallAdapter(MallFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
		this.backgrounds = new ArrayList<>();
		backgrounds.add(R.drawable.background_11010);
		backgrounds.add(R.drawable.background_11011);
		backgrounds.add(R.drawable.background_11012);
		backgrounds.add(R.drawable.background_11013);
		backgrounds.add(R.drawable.background_11014);
		backgrounds.add(R.drawable.background_11015);
	}
	
	public MallHolder createHolder(ViewGroup parent, int viewType) {
		return new MallHolder(inflater.inflate(R.layout.adapter_mall, parent, false));
	}
	
	/**
	 * The list is kept as given, and every visible row rebinds. Passing null makes the count 0.
	 */
	public void setDolls(List<DollInfo> dolls) {
		this.dolls = dolls;
		notifyDataSetChanged();
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void bindDoll(final MallHolder holder, int position) {
		DollInfo doll = dolls.get(position);
		
		// Even positions are treated as the left column and get left padding, odd ones right
		// padding; only the first row (positions 0 and 1) gets the 10dp top gap.
		int paddingTop = 0, paddingLeft = 0, paddingRight = 0, paddingBottom = 0;
		// For example, position 0 gets 5dp on the left and 10dp on top. Position 3 gets 5dp on the
		// right and no top gap. Bottom padding is always 0.
		if (0 == position % 2) {
			paddingTop = 0 == position || 1 == position ? DisplayUtil.dpToPx(10.0F) : 0;
			paddingLeft = DisplayUtil.dpToPx(5.0F);
		} else {
			paddingTop = 0 == position || 1 == position ? DisplayUtil.dpToPx(10.0F) : 0;
			paddingRight = DisplayUtil.dpToPx(5.0F);
		}
		holder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// The colour is reset on every bind, so a recycled row never keeps an earlier background.
		holder.itemView.setBackgroundColor(DisplayUtil.getColorValue(R.color.white));
		holder.titleView.setText(doll.getName());
		holder.vipView.setText(String.valueOf(doll.getVipLeave()));
		holder.scoreView.setText(String.valueOf(doll.getScore()));
		holder.inventoryView.setText(String.valueOf(doll.getInventory()));
		// The VIP block is removed from the layout (GONE, not INVISIBLE) when the level is 0 or
		// below, so it takes no space.
		holder.vipLayout.setVisibility(doll.getVipLeave() > 0 ? View.VISIBLE : View.GONE);
		// Position 7 gives index 1, so background_11011 is used. The pattern repeats every six
		// rows no matter how long the list is.
		holder.backgroundView.setImageResource(backgrounds.get(position % 6));
		// default_mall fills both the loading and error slots, so a row never shows a stale icon
		// from its previous item.
		VolleyManager.getInstance().displayImage(doll.getIconSmall(), holder.iconView, R.drawable.default_mall, R.drawable.default_mall);
		// The tag is emptied first (a recycled row keeps its image, and 0 for both default and error
		// images sets none), so it stays empty until a tag image loads.
		holder.tagView.setImageDrawable(null);
		VolleyManager.getInstance().displayImage(doll.getTagUrl(), holder.tagView, 0, 0);
		
		// Handlers are added only when a listener is set at bind time. Each bind replaces the
		// previous handlers on the recycled row.
		if (null != listener) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter position is read when tapped, not captured at bind, so it stays
					// correct after items shift. It may be NO_POSITION (-1).
					listener.onItemClick(holder.getAdapterPosition());
				}
			});
	
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onItemLongClick(holder.getAdapterPosition());
					// Returning false leaves the long press unconsumed, so the release also fires
					// onItemClick.
					return false;
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		return dolls == null ? 0 : dolls.size();
	}
	
	class MallHolder extends RecyclerView.ViewHolder {
		private ImageView tagView;
		private ImageView iconView;
		private ImageView backgroundView;
		
		private TextView vipView;
		private TextView scoreView;
		private TextView titleView;
		private TextView inventoryView;
		private LinearLayout vipLayout;
		
		public MallHolder(View itemView) {
			super(itemView);
			backgroundView = (ImageView) itemView.findViewById(R.id.image_background);
			iconView = (ImageView) itemView.findViewById(R.id.image_icon);
			tagView = (ImageView) itemView.findViewById(R.id.image_tag);
			titleView = (TextView) itemView.findViewById(R.id.text_title);
			vipView = (TextView) itemView.findViewById(R.id.text_vip);
			scoreView = (TextView) itemView.findViewById(R.id.text_score);
			inventoryView = (TextView) itemView.findViewById(R.id.text_inventory);
			vipLayout = (LinearLayout) itemView.findViewById(R.id.linear_vip);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindDoll((MallHolder) holder, position);
	}
}
