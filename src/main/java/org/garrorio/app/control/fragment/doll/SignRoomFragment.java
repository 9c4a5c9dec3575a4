/*
 * Shows the rooms of the checked room type under a banner row and a type row, in a grid filled
 * page by page from the server. init parses the lists saved at login and checks the first type,
 * setupView hands them to DollAdapter, and a top swipe runs load 0 (replace from the first page)
 * while a bottom swipe runs load 1 (append the next page). Both loads request pageIndex for
 * getCheckedTypeId and move pageIndex on only when rooms came back; an empty page narrows the
 * swipe to TOP, so bottom loading stays off until a reload brings rooms. Broadcast 400 patches one
 * room's inventory in place.
 */
package org.garrorio.app.control.fragment.doll;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BannerInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonRoom;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.bean.RoomTypeInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.adapter.DollAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.remote.RoomApi;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Home tab: banners and room types saved at login, then the rooms of the checked type in a
 * two-column grid, loaded page by page.
 */
public class SignRoomFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * One Gson instance parses the saved lists, broadcast payloads and every page response.
     */
    private Gson gson;
    private GridLayoutManager layoutManager;
    private DollAdapter adapter;
    /**
     * Number of the next page to request; an action-0 load resets it to 1, and it only advances
     * after a response that brought at least one room.
     */
    private int pageIndex;
    /**
     * Last room received by broadcast 400; only its id and inventory are used.
     */
    private RoomInfo updatedRoom;
    /**
     * Last parsed page, overwritten by every successful response of either load.
     */
    private GsonRoom roomData;
    private List<BannerInfo> bannerList;
    private List<RoomTypeInfo> roomTypeList;
    /**
     * Rooms handed to the adapter: a new list on each successful action-0 load, and action-1 loads
     * add to that same list.
     */
    private List<RoomInfo> roomList;
    private LinearLayout emptyView;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * class_id of the checked room type, or "" when there is none (the request fails on a null
     * value).
     */
    private String getCheckedTypeId() {
        if (roomTypeList != null) {
            for (RoomTypeInfo info : roomTypeList) {
                // The first checked type wins; selectRoomType keeps at most one checked.
                if (info.isCheck()) {
                    return info.getTypeId();
                }
            }
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doll;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only a full reload resets the page and restricts the swipe to the top.
        if (loadType == 0) {
            pageIndex = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            // Shows the spinner; each response callback clears it, whatever the result code.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 400: take over a changed room inventory
        switch (broadcastType) {
            case 400:
                // Matching is by room id; only the inventory is copied across, and the loop stops
                // at the first match.
                updatedRoom = gson.fromJson(bundle.getString("room_info"), RoomInfo.class);
                if (roomList != null) {
                    for (int i = 0; i < roomList.size(); i++) {
                        if (roomList.get(i).getRoomId().equals(updatedRoom.getRoomId())) {
                            roomList.get(i).setInventory(updatedRoom.getInventory());
                            // The adapter gets the same list again so the changed row redraws.
                            adapter.setRooms(roomList);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Both lists are the JSON saved at login; without it fromJson yields null.
        bannerList = gson.fromJson(PersonalStore.getInstance().get("banner"), new TypeToken<List<BannerInfo>>(){}.getType());
        roomTypeList = gson.fromJson(PersonalStore.getInstance().get("roomType"), new TypeToken<List<RoomTypeInfo>>(){}.getType());
        // 默认选中第一个房间类型
        if (roomTypeList != null && !roomTypeList.isEmpty()) {
            // With it, the first load already asks for the first type's id instead of "".
            roomTypeList.get(0).setCheck(true);
        }
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        refreshLayout.setEnabled(true);
        // The empty view stays until a load brings rooms.
        emptyView.setVisibility(View.VISIBLE);

        // Two columns; the banner row and the room-type row span both.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: positions 0 and 1 take a full row each, then rooms at positions 2 and 3
                // share a row, 4 and 5 the next.
                return position < 2 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DollAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
        // Header data goes in before any rooms arrive; either list is null when nothing was saved
        // at login.
        adapter.setBanners(bannerList);
        adapter.setRoomTypes(roomTypeList);
    }

    @Override
    public void initViews(View parentView) {
        emptyView = (LinearLayout) parentView.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) parentView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            // BOTTOM only fires while a load has set the direction to BOTH.
            loadDataSilently(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            loadDataSilently(1);
        }
    }

    @Override
    public void bindViews() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: reload from the first page, 1: append the next page
        if (loadType == 0) {
            // pageIndex is the value onPreLoad(0) reset to 1, so this asks for the first page.
            RoomApi.getRoomList(getCheckedTypeId(), pageIndex, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    refreshLayout.setRefreshing(false);
                    // On a non-zero code only the message is shown; the current rooms and
                    // pageIndex stay.
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        roomData = gson.fromJson(result.getData(), GsonRoom.class);
                        if (roomData.getInfoList() != null
                                && !roomData.getInfoList().isEmpty()) {
                            // Example: page 1 brings 10 rooms, pageIndex becomes 2 and the next
                            // bottom swipe asks for page 2.
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            pageIndex++;
                        } else {
                            // No rooms: pageIndex stays, and only a pull-down can load again.
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        // A fresh list replaces every room shown before, so a type change drops
                        // the old type's rooms.
                        roomList = new ArrayList<>();
                        if (roomData.getInfoList() != null) {
                            roomList.addAll(roomData.getInfoList());
                        }
                        adapter.setRooms(roomList);

                        // The header rows stay in the list; with no rooms it shrinks to them and
                        // the empty view below shows.
                        if (!roomList.isEmpty()) {
                            // Rooms present: the grid fills the screen and the empty view is
                            // hidden.
                            recyclerView.getLayoutParams().height =
                                    ViewGroup.LayoutParams.MATCH_PARENT;
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.getLayoutParams().height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT;
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (loadType == 1) {
            // Same request as action 0; the result is added to the list that load built.
            RoomApi.getRoomList(getCheckedTypeId(), pageIndex, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    refreshLayout.setRefreshing(false);
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        roomData = gson.fromJson(result.getData(), GsonRoom.class);
                        if (roomData.getInfoList() != null
                                && !roomData.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            // Example: after pages 1 and 2 have both brought rooms, pageIndex is
                            // 3.
                            pageIndex++;
                        } else {
                            // End of data: a toast and a swipe limited to TOP; pageIndex is not
                            // advanced, so no page is skipped.
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        if (roomData.getInfoList() != null) {
                            // New rooms go after the ones already shown, with no check for rooms
                            // already in the list.
                            roomList.addAll(roomData.getInfoList());
                        }
                        // The whole list is handed back, not just the new page.
                        adapter.setRooms(roomList);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    public void onBannerClick(BannerInfo banner) {
        // A banner with a null or empty jump does nothing on click.
        if (!TextUtils.isEmpty(banner.getJump())) {
            DetailNavigator.openBannerPage(banner.getJump());
        }
    }

    /**
     * Checks only the type at the given position and reloads the rooms from the first page; -1
     * (a row no longer in the list) is ignored.
     */
    public void selectRoomType(int position) {
        if (position < 0) {
            return;
        }
        // A position past the list's end leaves every type unchecked, so the reload asks with "".
        for (int i = 0; i < roomTypeList.size(); i++) {
            roomTypeList.get(i).setCheck(i == position);
        }
        adapter.setRoomTypes(roomTypeList);
        // Reload from the first page with the newly checked type's id.
        loadDataSilently(0);
    }

    public void onRoomClick(RoomInfo room) {
        // Rooms in maintenance and rooms above the user's VIP level show a toast and are not opened.
        if (room.getStatus() == RoomInfo.STATUS_ERROR) {
            // A room in maintenance is refused before the VIP check.
            DialogUtils.showToast(getActivity(), "房间维护中, 请稍后再来!");
        } else if (room.getVipLeave() > AppConfig.currentUser.getLevelVip()) {
            DialogUtils.showToast(getActivity(), "您的VIP等级不足!");
        } else {
            // Only a room that passes both checks is opened.
            DetailNavigator.openRoom(room);
        }
    }

}
