/*
 * Shows one mall item and lets the user exchange it for score points. The item arrives as JSON in
 * the bundle and fills in the name, score and inventory straight away. A type-0 load then fetches
 * the full details into detailDoll, which feeds the banner images, price, inventory and text
 * through updateView. Tapping exchange checks that details are loaded, that the user's score
 * covers the cost and that stock is left, then asks for confirmation and runs a type-5 load. A
 * successful exchange updates and saves the shared current user's score, broadcasts the item and
 * user changes and shows a success dialog.
 */
package org.garrorio.app.control.fragment.mall;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Arrays;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.mall.MallDetailBannerHolder;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.ItemApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.app.view.convenientbanner.listener.OnItemClickListener;
import org.garrorio.app.view.material.MaterialDialog;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Shows the details of a mall item and exchanges it for user score.
 */
public class MallDetailFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private Gson gson;
    private View dialogView;
    private MaterialDialog dialog;
    /**
     * Item passed in through the bundle. It supplies the id for both requests and the name and
     * score shown, and its inventory is shown until the details arrive.
     */
    private DollInfo doll;
    /**
     * Null until a type-0 load succeeds. The banner and every exchange check rely on it, so null
     * means the details are still missing.
     */
    private DollInfo detailDoll;
    /**
     * Parsed from the exchange response, but only its inventory is used.
     */
    private DollInfo exchangedDoll;
    /**
     * Parsed from the same exchange response as exchangedDoll, but only its score is used.
     */
    private UserInfo userInfo;
    private MallDetailBannerHolder bannerHolder;
    private TextView activityTitle;
    private TextView userScoreText;
    private TextView titleText;
    private TextView scoreText;
    private TextView priceTitleText;
    private TextView priceText;
    private TextView inventoryText;
    private TextView contentText;
    private ImageView exchangeButton;
    private TextView successText;
    private TextView bagText;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private ConvenientBanner banner;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Builds the success dialog once and looks up its buttons here, so this must run before
     * bindViews attaches listeners to them.
     */
    private void setupDialog(LayoutInflater inflater) {
        dialogView = inflater.inflate(R.layout.dialog_mall, null, false);
        successText = (TextView) dialogView.findViewById(R.id.text_success);
        bagText = (TextView) dialogView.findViewById(R.id.text_bag);
        confirmButton = (ImageView) dialogView.findViewById(R.id.image_confirm);
        cancelButton = (ImageView) dialogView.findViewById(R.id.image_cancel);

        // Underlines the bag text, which opens the user's bag when tapped.
        bagText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dialog = new MaterialDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
    }

    /**
     * Takes the item fields from detailDoll when it is set, and otherwise only the inventory from
     * doll. The detail branch needs bannerHolder, which setupView creates only after its own call
     * here. That early call works only because detailDoll is still null at that point.
     */
    private void updateView() {
        if (detailDoll == null) {
            inventoryText.setText(String.valueOf(doll.getInventory()));
        } else {
            // Every page gets the same bannerHolder instance, and the pages come from the detail
            // image array.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return bannerHolder;
                }
            }, Arrays.asList(detailDoll.getImageList()));

            inventoryText.setText(String.valueOf(detailDoll.getInventory()));
            priceText.setText(String.valueOf(detailDoll.getPrice()));
            contentText.setText(String.valueOf(detailDoll.getContent()));
        }
    }

    private void updateScore() {
        // Does nothing while AppConfig.currentUser is null, which leaves the text as it was
        // inflated.
        if (AppConfig.currentUser != null) {
            userScoreText.setText(String.valueOf(AppConfig.currentUser.getUserScore()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall_detail;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the details load shows the pull spinner. The exchange load instead closes its
        // DialogUtils dialog in its callback.
        if (loadType == 0) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        switch (broadcastType) {
            case 202:
                updateScore();
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Gson returns null for a null string, so a missing "doll_info" key leaves doll null and
        // setupView would fail on its first read.
        doll = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Reads doll and the found views, so init and initViews must have run first.
        activityTitle.setText(doll.getName());
        updateScore();
        updateView();
        // The price is drawn struck through. The score shown below comes from the passed-in item,
        // while the exchange check and confirmation use detailDoll's score.
        priceTitleText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        titleText.setText(doll.getName());
        scoreText.setText(String.valueOf(doll.getScore()));
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setPageIndicator(new int[]{R.drawable.shape_item_index_gray,
                                  R.drawable.shape_item_index_red});
        banner.setManualPageable(true);
        banner.setCanLoop(true);

        bannerHolder = new MallDetailBannerHolder(inflater);
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Opens the image viewer at the tapped position. This fragment sets banner pages
                // only after detailDoll is set.
                DetailNavigator.openDollImages(detailDoll, index);
            }
        });

        setupDialog(inflater);
        // Pull gestures are turned off, so the layout serves only as the loading spinner driven by
        // onPreLoad and the details callback.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initViews(View parentView) {
        // Looked up in the activity's view tree instead of parentView, even though titleText uses
        // the same id inside this layout.
        activityTitle = (TextView) getActivity().findViewById(R.id.text_title);
        userScoreText = (TextView) parentView.findViewById(R.id.text_scoreUser);
        titleText = (TextView) parentView.findViewById(R.id.text_title);
        scoreText = (TextView) parentView.findViewById(R.id.text_score);
        priceTitleText = (TextView) parentView.findViewById(R.id.text_price_title);
        priceText = (TextView) parentView.findViewById(R.id.text_price);
        inventoryText = (TextView) parentView.findViewById(R.id.text_inventory);
        contentText = (TextView) parentView.findViewById(R.id.text_content);
        exchangeButton = (ImageView) parentView.findViewById(R.id.image_exchange);
        banner = (ConvenientBanner) parentView.findViewById(R.id.banner_main);
        refreshLayout = (SwipyRefreshLayout) parentView.findViewById(R.id.swipy_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        bagText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: load the item details, 5: exchange the item
        if (loadType == 0) {
            ItemApi.getItemDetail(doll.getDollId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    // The spinner stops before the code is checked, so it ends on both success and
                    // error responses.
                    refreshLayout.setRefreshing(false);
                    // On an error code detailDoll keeps its old value. If it is still null, the
                    // exchange button starts a new load.
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        detailDoll = gson.fromJson(result.getData(), DollInfo.class);
                        updateView();
                    }
                }
            });
        } else if (loadType == 5) {
            // Reached only through the confirm dialog in onClick, which requires detailDoll to be
            // set, so the callback below can dereference it.
            ItemApi.exchangeItem(doll.getDollId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    DialogUtils.dismiss();
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        // Only the inventory is copied over and the rest of detailDoll stays as
                        // loaded. The broadcast hands the updated item to other listeners.
                        exchangedDoll = gson.fromJson(result.getData(), DollInfo.class);

                        detailDoll.setInventory(exchangedDoll.getInventory());
                        RefreshBroadcaster.notifyDollUpdate(detailDoll);
                        updateView();

                        // The same data parsed as a user gives the new score. That score replaces
                        // the shared current user's score, is saved through UserDao and is then
                        // announced.
                        userInfo = gson.fromJson(result.getData(), UserInfo.class);
                        AppConfig.currentUser.setUserScore(userInfo.getUserScore());
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();

                        // The text is set before show so the dialog opens naming the exchanged
                        // item.
                        successText.setText("您已成功兑换" + detailDoll.getName());
                        dialog.show(false);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm and cancel both only close the success dialog.
            case R.id.image_confirm:
                dialog.dismiss();
                break;

            case R.id.image_cancel:
                dialog.dismiss();
                break;

            case R.id.text_bag:
                // Closes the dialog first, then opens the bag screen.
                dialog.dismiss();
                DetailNavigator.openMyBag();
                break;

            case R.id.image_exchange:
                // Checks run in order: details loaded, enough score, stock left. Only then is
                // confirmation asked.
                if (detailDoll == null) {
                    // A showing spinner means a load is already running, so only a wait message
                    // appears. Otherwise a new details load starts.
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取商品详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取商品详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else if (detailDoll.getScore() > AppConfig.currentUser.getUserScore()) {
                    DialogUtils.showToast(getActivity(),
                            "您的积分不足" + detailDoll.getScore() + ", 无法兑换!");
                } else if (detailDoll.getInventory() <= 0) {
                    DialogUtils.showToast(getActivity(), "库存不足, 无法兑换!");
                } else {
                    DialogUtils.showMessageDialog(getActivity(),
                            "是否确认消耗" + detailDoll.getScore() + "积分兑换?",
                            new OnItemSelectListener() {
                                @Override
                                public void onSelect(int index) {
                                    loadDataWithTip(5, "正在兑换");
                                }
                            });
                }
                break;
        }
    }

}
