/*
 * Feeds one list with three kinds of rows: a looping banner at position 0, a horizontal strip of
 * room types at position 1, and one row per room from position 2 on. Banners and room types each
 * refresh only their own row with a payload. The payload sends the bind through the partial path,
 * which swaps the data without restarting the banner timer or setting listeners again. setRooms
 * redraws everything. Taps on banners, room types and rooms are passed to the owning
 * SignRoomFragment.
 */
package org.garrorio.app.model.adapter;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.BannerInfo;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.bean.RoomTypeInfo;
import org.garrorio.app.control.fragment.doll.SignRoomFragment;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.app.view.convenientbanner.listener.OnItemClickListener;
import org.garrorio.doll.R;

public class DollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and in both
     * bind methods.
     */
    private final int TYPE_BANNER = 0;
    private final int TYPE_ROOM_TYPE = 1;
    private final int TYPE_ROOM = 2;

    private List<BannerInfo> bannerList;
    private List<RoomTypeInfo> roomTypeList;
    private List<RoomInfo> roomList;

    private SignRoomFragment fragment;
    private LayoutInflater inflater;

    public DollAdapter(SignRoomFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    public void setBanners(List<BannerInfo> bannerList) {
        this.bannerList = bannerList;
        // The random number only serves as a non-null payload. With it the three-argument bind
        // takes its partial branch and just replaces the banner pages.
        notifyItemChanged(0, Math.random());
    }

    public void setRoomTypes(List<RoomTypeInfo> roomTypeList) {
        this.roomTypeList = roomTypeList;
        notifyItemChanged(1, Math.random());
    }

    public void setRooms(List<RoomInfo> roomList) {
        this.roomList = roomList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The banner and room-type rows always exist. A null room list leaves just those two rows,
        // and five rooms give seven.
        return roomList == null ? 2 : roomList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = TYPE_BANNER;
        } else if (1 == position) {
            viewType = TYPE_ROOM_TYPE;
        } else {
            viewType = TYPE_ROOM;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The full banner bind sets the pages and starts five-second turning only if the banner is
        // not already turning. It maps a tapped page position to the matching bannerList entry.
        if (getItemViewType(position) == TYPE_BANNER) {
            final BannerHolder bannerItem = (BannerHolder) holder;
            bannerItem.banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    // The creator returns the same image holder every time, and each banner row
                    // has exactly one.
                    return bannerItem.bannerHolder;
                }
            }, bannerList);
            if (!bannerItem.banner.isTurning()) {
                bannerItem.banner.startTurning(5000L);
            }
            bannerItem.banner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    fragment.onBannerClick(bannerList.get(position));
                }
            });
        } else if (getItemViewType(position) == TYPE_ROOM_TYPE) {
            RoomTypeListHolder roomTypeListHolder = (RoomTypeListHolder) holder;
            roomTypeListHolder.roomTypeAdapter.setRoomTypes(roomTypeList);
            roomTypeListHolder.roomTypeAdapter.setListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Short taps pass the strip position to the fragment; long presses are
                    // ignored.
                    fragment.selectRoomType(position);
                }

                @Override
                public void onItemLongClick(int position) {
                }
            });
        } else {
            GoodsHolder goodsHolder = (GoodsHolder) holder;

            // Rooms are offset by the two header rows, so position 2 is room 0.
            final RoomInfo roomInfo = roomList.get(position - 2);

            // With i = position - 2: an even i gets 5dp left padding and an odd i gets 5dp right
            // padding, and i 0 and 1 also get 10dp top padding. For example, position 3 is i 1,
            // padded 0 left, 10dp top and 5dp right.
            goodsHolder.itemView.setPadding(
                    (position - 2) % 2 == 0 ? DisplayUtil.dpToPx(5.0F) : 0,
                    (position - 2 == 0 || (position - 2) == 1) ? DisplayUtil.dpToPx(10.0F) : 0,
                    (position - 2) % 2 == 0 ? 0 : DisplayUtil.dpToPx(5.0F),
                    0
            );
            goodsHolder.itemView.setBackgroundColor(DisplayUtil.getColorValue(R.color.white));

            goodsHolder.titleText.setText(roomInfo.getName());
            goodsHolder.vipText.setText(String.valueOf(roomInfo.getVipLeave()));
            goodsHolder.moneyText.setText(String.valueOf(roomInfo.getMoney()));
            goodsHolder.moneyOldText.setText(String.valueOf(roomInfo.getMoneyOld()));
            // An inventory of -1 is shown as 99. An inventory of 0 is shown as 0 and also turns on
            // the out overlay below.
            goodsHolder.inventoryText.setText(String.valueOf(roomInfo.getInventory() == -1 ? 99 : roomInfo.getInventory()));

            goodsHolder.vipLayout.setVisibility(roomInfo.getVipLeave() > 0 ? View.VISIBLE : View.GONE);
            goodsHolder.moneyOldLayout.setVisibility(1 == roomInfo.getIsDiscount() ? View.VISIBLE : View.GONE);
            goodsHolder.outLayout.setVisibility(roomInfo.getInventory() == 0 ? View.VISIBLE : View.GONE);

            // The background is resolved by name: a background value X loads the drawable named
            // background_X from this app's package.
            goodsHolder.backgroundImage.setImageResource(fragment.getResources().getIdentifier(
                    "background_" + roomInfo.getBackground(),
                    "drawable",
                    AppConfig.getContext().getPackageName()
            ));

            VolleyManager.getInstance().displayImage(
                    roomInfo.getImageUrl(),
                    goodsHolder.iconImage,
                    R.drawable.default_mall,
                    R.drawable.default_mall
            );
            // A recycled row keeps its image: the tag is emptied until this room's tag loads.
            goodsHolder.tagImage.setImageDrawable(null);
            VolleyManager.getInstance().displayImage(
                    roomInfo.getTagUrl(),
                    goodsHolder.tagImage,
                    0,
                    0
            );

            // Each bind sets a new listener that captures this row's room, so a recycled view
            // opens the room it now shows.
            goodsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onRoomClick(roomInfo);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a plain full bind. With payloads, only the banner pages or the
        // room-type data are replaced, and the timer and listeners from the earlier full bind stay
        // in place.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (getItemViewType(position) == TYPE_BANNER) {
                final BannerHolder bannerItem = (BannerHolder) holder;
                bannerItem.banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return bannerItem.bannerHolder;
                    }
                }, bannerList);
            } else if (getItemViewType(position) == TYPE_ROOM_TYPE) {
                RoomTypeListHolder roomTypeListHolder = (RoomTypeListHolder) holder;
                roomTypeListHolder.roomTypeAdapter.setRoomTypes(roomTypeList);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.adapter_doll_top, parent, false));
        } else if (viewType == TYPE_ROOM_TYPE) {
            return new RoomTypeListHolder(inflater.inflate(R.layout.adapter_doll_middle, parent, false));
        } else {
            return new GoodsHolder(inflater.inflate(R.layout.adapter_doll_bottom, parent, false));
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        private ConvenientBanner banner;

        private BannerImageHolder bannerHolder;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.banner_main);

            // One image holder is made per banner row and returned by every creator built in the
            // bind paths.
            bannerHolder = new BannerImageHolder(inflater);

            // 设置指示器位置
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // 设置指示器的indicator
            banner.setPageIndicator(new int[]{R.drawable.shape_item_index_gray, R.drawable.shape_item_index_red});
            banner.setManualPageable(true);
            banner.setCanLoop(true);
        }
    }

    class RoomTypeListHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;

        private RoomTypeAdapter roomTypeAdapter;

        public RoomTypeListHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_main);

            // The inner list is horizontal. Its adapter is created once per holder, and later
            // binds only feed it new room types.
            layoutManager = new LinearLayoutManager(fragment.getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            roomTypeAdapter = new RoomTypeAdapter(inflater);
            recyclerView.setAdapter(roomTypeAdapter);
        }
    }

    class GoodsHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundImage, iconImage, tagImage;
        private TextView titleText, vipText, moneyText, moneyOldText, moneyOldTipText, inventoryText;
        private LinearLayout vipLayout, moneyOldLayout;
        private RelativeLayout outLayout;

        public GoodsHolder(View itemView) {
            super(itemView);
            backgroundImage = (ImageView) itemView.findViewById(R.id.image_background);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            tagImage = (ImageView) itemView.findViewById(R.id.image_tag);

            titleText = (TextView) itemView.findViewById(R.id.text_title);
            vipText = (TextView) itemView.findViewById(R.id.text_vip);
            moneyText = (TextView) itemView.findViewById(R.id.text_money);
            moneyOldText = (TextView) itemView.findViewById(R.id.text_moneyOld);
            moneyOldTipText = (TextView) itemView.findViewById(R.id.text_moneyOldTip);
            inventoryText = (TextView) itemView.findViewById(R.id.text_inventory);

            vipLayout = (LinearLayout) itemView.findViewById(R.id.linear_vip);
            moneyOldLayout = (LinearLayout) itemView.findViewById(R.id.linear_moneyOld);
            outLayout = (RelativeLayout) itemView.findViewById(R.id.relative_out);

            // The strike-through marks the old prices. It is set once when the holder is built,
            // not on each bind.
            moneyOldText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            moneyOldTipText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
