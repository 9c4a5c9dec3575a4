/*
 * Drives one room screen from first draw to each grab. init parses the room from the arguments;
 * setupView shows it and builds the two lists, the winners and crit dialogs and the GameFragment
 * child. Load 0 fetches the details, which updateView then draws. GameFragment calls grab, which
 * checks detail and stock, keeps useMagic and runs load 5. A successful grab pushes the new coins
 * and stock to the stored user and other screens, shows the crit dialog when flagged, and reloads
 * the details; taps on the winner strip open the winners dialog through load 3 or a winner's
 * profile.
 */
package org.garrorio.app.control.fragment.doll;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GameInfo;
import org.garrorio.app.bean.GsonRoomDetail;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.bean.RoomRecordInfo;
import org.garrorio.app.bean.ScoreInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.doll.game.GameFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter.BurstAdapter;
import org.garrorio.app.model.adapter.RecordAdapter;
import org.garrorio.app.model.adapter.RecordAdapter2;
import org.garrorio.app.model.adapter.WinListAdapter;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.remote.RoomApi;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.view.material.MaterialDialog;
import org.garrorio.doll.R;

/**
 * Room screen: the prize, the latest winners, the user's own grabs in this room and the play area
 * (GameFragment). The room comes as JSON under "room_info" in the arguments.
 */
public class RoomFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    private Gson gson;
    /**
     * The room passed in by the caller; its inventory is overwritten with each grab's result
     * before it is broadcast.
     */
    private RoomInfo room;
    /**
     * Server copy of the room; it stays null until the action-0 load succeeds, and grabbing is
     * blocked until then.
     */
    private GsonRoomDetail detail;
    /**
     * Last winners reply, read only inside the load-3 callback that sets it.
     */
    private RoomRecordInfo roomRecord;
    /**
     * Last grab reply; getBurstScores reads its winIds right after it is set.
     */
    private GameInfo gameInfo;
    /**
     * 0 or 1, sent with the grab started by GameFragment.
     */
    private int useMagic;

    private TextView activityTitle;
    private ImageView iconImage;
    private TextView titleText;
    private TextView moneyText;
    private TextView inventoryText;
    private TextView userMoneyText;
    private TextView magicText;

    private RecyclerView winRecycler;
    private LinearLayoutManager winLayoutManager;
    private WinListAdapter winAdapter;

    private RecyclerView recordRecycler;
    private LinearLayoutManager recordLayoutManager;
    private RecordAdapter2 recordAdapter;

    /**
     * Child that draws the play area; it calls grab and receives the barrages in updateView.
     */
    private GameFragment gameFragment;

    // 中奖用户弹窗
    private MaterialDialog winDialog;
    private View winDialogView;
    private TextView countTotalText;
    private TextView countCatchText;
    private TextView rateCurrentText;
    private TextView rateAllText;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private RecyclerView winDialogRecycler;
    private LinearLayoutManager winDialogLayoutManager;
    private RecordAdapter winDialogAdapter;

    // 暴击弹窗
    private MaterialDialog burstDialog;
    private View burstDialogView;
    private ImageView burstConfirmButton;
    private RecyclerView burstRecycler;
    private GridLayoutManager burstLayoutManager;
    private BurstAdapter burstAdapter;

    /**
     * Builds the winners dialog once; load 3 fills its counts, rates and list and shows it. It
     * closes on back or an outside tap.
     */
    private void setupWinDialog(LayoutInflater inflater) {
        winDialogView = inflater.inflate(R.layout.dialog_doll_record, null, false);
        countTotalText = (TextView) winDialogView.findViewById(R.id.text_countTotal);
        countCatchText = (TextView) winDialogView.findViewById(R.id.text_countCatch);
        rateCurrentText = (TextView) winDialogView.findViewById(R.id.text_rateCurrent);
        rateAllText = (TextView) winDialogView.findViewById(R.id.text_rateAll);
        confirmButton = (ImageView) winDialogView.findViewById(R.id.image_confirm);
        cancelButton = (ImageView) winDialogView.findViewById(R.id.image_cancel);
        // Sits in a MaxHeightRelativeLayout, so the list is at most a third of the screen high.
        winDialogRecycler = (RecyclerView) winDialogView.findViewById(R.id.recycler_dialog);

        winDialogLayoutManager = new LinearLayoutManager(getActivity());
        winDialogLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        winDialogRecycler.setLayoutManager(winDialogLayoutManager);
        winDialogAdapter = new RecordAdapter(inflater);
        winDialogRecycler.setAdapter(winDialogAdapter);

        winDialog = new MaterialDialog(getActivity());
        winDialog.setCancelable(true);
        winDialog.setCanceledOnTouchOutside(true);
        winDialog.setBackgroundResource(android.R.color.transparent);
        winDialog.setContentView(winDialogView);
    }

    /**
     * Builds the crit dialog once; unlike the winners dialog it ignores outside taps and closes
     * only on back or its confirm button.
     */
    private void setupBurstDialog(LayoutInflater inflater) {
        burstDialogView = inflater.inflate(R.layout.dialog_doll_burst, null, false);
        burstConfirmButton = (ImageView) burstDialogView.findViewById(R.id.image_confirm);
        burstRecycler = (RecyclerView) burstDialogView.findViewById(R.id.recycler_dialog);

        // BurstAdapter always has two slots, side by side.
        burstLayoutManager = new GridLayoutManager(getActivity(), 2);
        burstRecycler.setLayoutManager(burstLayoutManager);
        burstAdapter = new BurstAdapter(inflater);
        burstRecycler.setAdapter(burstAdapter);

        burstDialog = new MaterialDialog(getActivity());
        burstDialog.setCancelable(true);
        burstDialog.setCanceledOnTouchOutside(false);
        burstDialog.setBackgroundResource(android.R.color.transparent);
        burstDialog.setContentView(burstDialogView);
    }

    /**
     * Redraws the room part of the screen. The else branch uses winAdapter, recordAdapter and
     * gameFragment, which setupView creates after its own call here, so that branch must not run
     * before setupView finishes.
     */
    private void updateView() {
        // Before the details arrive only the room passed in by the caller is shown.
        if (detail == null) {
            moneyText.setText(String.valueOf(room.getMoney()));
            // The same -1 → 99 rule as for detail, applied to the passed-in room.
            inventoryText.setText(String.valueOf(room.getInventory() == -1 ? 99 : room.getInventory()));
        } else {
            activityTitle.setText(detail.getRoomName());
            titleText.setText(detail.getDollInfo().getName());
            VolleyManager.getInstance().displayImage(
                    detail.getDollInfo().getIconSmall(),
                    iconImage,
                    R.drawable.default_mall_square,
                    R.drawable.default_mall_square
            );
            moneyText.setText(String.valueOf(detail.getMoney()));
            // An inventory of -1 (unlimited) is shown as 99, as in the room list.
            inventoryText.setText(String.valueOf(detail.getInventory() == -1 ? 99 : detail.getInventory()));
            magicText.setText(String.valueOf(detail.getUserMagic()));

            // The strip, the my-records list and the barrages change only here, so each successful
            // load 0 rebuilds all three.
            winAdapter.setUsers(detail.getWinList());
            recordAdapter.setRecords(detail.getRecordList());
            gameFragment.setBarrages(detail.getBarrageList());
        }
    }

    /**
     * Redrawn from AppConfig.currentUser on setup and on broadcast 202; with no current user the
     * label is left as it is.
     */
    private void updateMoney() {
        if (AppConfig.currentUser != null) {
            userMoneyText.setText(String.valueOf(AppConfig.currentUser.getUserMoney()));
        }
    }

    /**
     * The prizes of a crit, in the order of item_ids: the room's prize or one of its score items.
     */
    private List<ScoreInfo> getBurstScores() {
        // Each id in winIds that matches the doll id becomes a ScoreInfo built from the doll.
        // Otherwise the first score item with that id is added, and an id matching neither is
        // dropped. E.g. winIds [doll id, s7] with s7 in the score list gives the doll entry then
        // the s7 item, and an unknown id makes the list one shorter.
        List<ScoreInfo> scores = new ArrayList<>();
        if (gameInfo.getWinIds() != null) {
            for (String id : gameInfo.getWinIds()) {
                if (id.equals(detail.getDollInfo().getDollId())) {
                    ScoreInfo score = new ScoreInfo();
                    score.setScoreId(id);
                    score.setName(detail.getDollInfo().getName());
                    score.setImageUrl(detail.getDollInfo().getIconSmall());
                    scores.add(score);
                } else if (detail.getScoreList() != null) {
                    for (ScoreInfo score : detail.getScoreList()) {
                        if (id.equals(score.getScoreId())) {
                            scores.add(score);
                            break;
                        }
                    }
                }
            }
        }
        return scores;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doll_detail;
    }

    @Override
    public void onPreLoad(int loadType) {
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Broadcast 202 only redraws the user's coin label; other broadcasts are ignored here.
        switch (broadcastType) {
            case 202:
                updateMoney();
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Needs the room as JSON under "room_info" in the arguments.
        room = gson.fromJson(bundle.getString("room_info"), RoomInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // The title first shows the passed-in room's name; updateView replaces it with the
        // server's room name once detail is set.
        activityTitle.setText(room.getName());
        updateMoney();
        updateView();

        winLayoutManager = new LinearLayoutManager(getActivity());
        winLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The winner strip scrolls horizontally; the records list below it scrolls vertically.
        winRecycler.setLayoutManager(winLayoutManager);
        winAdapter = new WinListAdapter(inflater);
        winRecycler.setAdapter(winAdapter);
        // Set before any data, so every bound cell gets the listener.
        winAdapter.setItemListener(this);

        recordLayoutManager = new LinearLayoutManager(getActivity());
        recordLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordRecycler.setLayoutManager(recordLayoutManager);
        recordAdapter = new RecordAdapter2(inflater);
        recordRecycler.setAdapter(recordAdapter);

        setupWinDialog(inflater);
        setupBurstDialog(inflater);

        // The play area gets the room too, for its barrages.
        gameFragment = new GameFragment();
        Bundle gameBundle = new Bundle();
        // The room is passed on as JSON under the same key this fragment reads in init.
        gameBundle.putString("room_info", gson.toJson(room));
        gameFragment.setArguments(gameBundle);
        // commitAllowingStateLoss commits even after the activity has saved its state, where a
        // plain commit would throw; the child transaction may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_game, gameFragment).commitAllowingStateLoss();
    }

    @Override
    public void initViews(View parentView) {
        // The screen title lives in the activity's layout, so it is looked up there rather than in
        // this fragment's view.
        activityTitle = (TextView) getActivity().findViewById(R.id.text_title);
        iconImage = (ImageView) parentView.findViewById(R.id.image_icon);
        titleText = (TextView) parentView.findViewById(R.id.text_title);
        moneyText = (TextView) parentView.findViewById(R.id.text_money);
        inventoryText = (TextView) parentView.findViewById(R.id.text_inventory);
        userMoneyText = (TextView) parentView.findViewById(R.id.text_moneyUser);
        magicText = (TextView) parentView.findViewById(R.id.text_magic);
        winRecycler = (RecyclerView) parentView.findViewById(R.id.recycler_win);
        recordRecycler = (RecyclerView) parentView.findViewById(R.id.recycler_record);
    }

    @Override
    public void bindViews() {
        // The dialog buttons exist only once setupView has built the dialogs, so this must run
        // after setupView.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        burstConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: load the room details, 3: load the winners for the dialog, 5: grab
        if (loadType == 0) {
            // Unlike loads 3 and 5, this reply never dismisses a tip dialog. On failure detail
            // keeps its previous value, which is null at first.
            RoomApi.getRoomDetail(room.getRoomId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        // A successful reply replaces detail, which also unblocks grab.
                        detail = gson.fromJson(result.getData(), GsonRoomDetail.class);
                        updateView();
                    }
                }
            });
        } else if (loadType == 3) {
            RoomApi.getVictoryUsers(room.getRoomId(), 1, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    // Load 3 is started with a tip, so the dialog is dismissed before the result
                    // is checked.
                    DialogUtils.dismiss();
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        roomRecord = gson.fromJson(result.getData(), RoomRecordInfo.class);
                        winDialogAdapter.setUsers(roomRecord.getInfoList());
                        countTotalText.setText(String.valueOf(roomRecord.getCountTotal()));
                        countCatchText.setText(String.valueOf(roomRecord.getCountCatch()));
                        // The rates come as percentages, e.g. 12.5 for one win in eight.
                        rateCurrentText.setText(roomRecord.getMinCurrent() + "% - " + roomRecord.getMaxCurrent() + "%");
                        rateAllText.setText(roomRecord.getMinAll() + "% - " + roomRecord.getMaxAll() + "%");
                        winDialog.show(false);
                    }
                }
            });
        } else if (loadType == 5) {
            // useMagic was stored by grab just before this load started.
            RoomApi.grabRoom(room.getRoomId(), useMagic, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    DialogUtils.dismiss();
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        gameInfo = gson.fromJson(result.getData(), GameInfo.class);

                        // The new coins go to the stored user and every screen showing them; home then
                        // reloads the whole user (102), with the points of a crit.
                        AppConfig.currentUser.setUserMoney(gameInfo.getUserMoney());
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();
                        RefreshBroadcaster.refreshMain();

                        // The new stock goes to the room list (400).
                        room.setInventory(gameInfo.getRoomInventory());
                        RefreshBroadcaster.notifyRoomUpdate(room);

                        // Only a flag of 1 shows the crit dialog, filled from this reply's winIds
                        // through getBurstScores.
                        if (gameInfo.getIsBurst() == 1) {
                            burstAdapter.setScores(getBurstScores());
                            burstDialog.show(false);
                        }

                        // Stock, winners, my records and barrages are read again.
                        loadDataSilently(0);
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

    /**
     * Called by GameFragment's grab button.
     *
     * @param useMagic 1 使用魔法, 0 不使用
     */
    public void grab(int useMagic) {
        // Without details the grab is refused and a silent reload of them is started.
        if (detail == null) {
            DialogUtils.showToast(getActivity(), "正在获取房间详情, 请稍候!");
            loadDataSilently(0);
        } else if (detail.getInventory() == 0) {
            DialogUtils.showToast(getActivity(), "库存不足, 无法抓取!");
        } else {
            // Kept in a field because load 5 reads it in onLoadBackground, which takes only the
            // load type.
            this.useMagic = useMagic;
            loadDataWithTip(5, "正在抓取");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both dialogs' confirm buttons share the id image_confirm, so this case dismisses
            // both.
            case R.id.image_confirm:
                winDialog.dismiss();
                burstDialog.dismiss();
                break;

            // Only the winners dialog has a cancel button.
            case R.id.image_cancel:
                winDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // The last cell of the winner strip is "more": it opens the winners dialog; the others
        // open that winner's profile.
        if (position == winAdapter.getItemCount() - 1) {
            loadDataWithTip(3, "正在获取中奖记录");
        } else {
            // Any position before the last indexes detail.getWinList() directly, so the adapter's
            // cells must follow that list's order. The strip is filled only from detail, in
            // updateView.
            DetailNavigator.openUserProfile(detail.getWinList().get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {
    }

}
