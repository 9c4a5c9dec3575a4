/*
 * Runs the play controls of one room: barrages with their input, a grab button and a magic toggle.
 * init parses the room from the arguments; a send click captures the edit text and runs load 5,
 * which posts it for the room and, on code 0, shows it locally with a border. A grab click passes
 * useMagic, 0 or 1, to the parent RoomFragment's grab, so this fragment must sit inside a
 * RoomFragment. The static isPaused follows onResume and onPause.
 */
package org.garrorio.app.control.fragment.doll.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.List;

import org.garrorio.app.bean.BarrageInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.doll.RoomFragment;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.RoomApi;
import org.garrorio.app.view.barrage.BarrageView;
import org.garrorio.doll.R;

/**
 * Play area inside RoomFragment: the barrages with their input, the grab button and the magic
 * toggle. The room comes as JSON under "room_info" in the arguments.
 */
public class GameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read by BarrageView, which adds no barrage while the room screen is not in front.
     */
    public static boolean isPaused;

    /**
     * Used only in init to parse the room JSON.
     */
    private Gson gson;
    /**
     * Parsed once in init; its room id keys every barrage sent.
     */
    private RoomInfo room;
    /**
     * Captured at click time so the callback adds the text that was sent, even if the field
     * changes while the request runs.
     */
    private String barrageText;
    /**
     * 1 when the next grab uses magic, else 0; toggled by the magic button.
     */
    private int useMagic;

    private BarrageView barrageView;
    private EditText barrageEdit;
    private ImageView sendButton;
    private ImageView grabButton;
    private ImageView magicButton;

    private void updateMagic() {
        // Red while magic is on, gray while off.
        magicButton.setImageResource(useMagic == 1 ? R.drawable.button_red : R.drawable.button_gray);
    }

    /**
     * Called by RoomFragment with the barrages of each room detail; an empty list keeps the
     * running ones.
     */
    public void setBarrages(List<BarrageInfo> barrages) {
        if (barrages != null) {
            // null is ignored, leaving the running barrages in place.
            barrageView.setBarrages(barrages);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doll_game;
    }

    @Override
    public void onPreLoad(int loadType) {
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Expects "room_info" in the arguments; there is no fallback when it is absent.
        room = gson.fromJson(bundle.getString("room_info"), RoomInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // useMagic starts at 0, so the button first shows gray.
        updateMagic();
    }

    @Override
    public void initViews(View parentView) {
        barrageView = (BarrageView) parentView.findViewById(R.id.barrage_main);
        barrageEdit = (EditText) parentView.findViewById(R.id.edit_barrage);
        sendButton = (ImageView) parentView.findViewById(R.id.image_send);
        grabButton = (ImageView) parentView.findViewById(R.id.image_grab);
        magicButton = (ImageView) parentView.findViewById(R.id.image_magic);
    }

    @Override
    public void bindViews() {
        sendButton.setOnClickListener(this);
        grabButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 5: send the barrage
        if (loadType == 5) {
            // The room id and the captured text go to the server; the barrage is shown only after
            // a code-0 reply.
            RoomApi.sendBarrage(room.getRoomId(), barrageText, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        // 自己发送的弹幕带描边
                        BarrageInfo barrage = new BarrageInfo();
                        barrage.setContent(barrageText);
                        barrage.setShowBorder(true);
                        barrageView.addBarrage(barrage);
                        // The field is cleared only on success, so failed text can be sent again.
                        barrageEdit.setText("");
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
        // Stops the barrage handler.
        barrageView.clear();
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, once the fragment is in front again.
        isPaused = false;
    }

    @Override
    public void onPause() {
        // Set before super.onPause so BarrageView sees the pause at once.
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_send:
                // The keyboard closes on every send click, including an empty one.
                AppConfig.hideSoftInput(barrageEdit);
                barrageText = barrageEdit.getText().toString();
                // TextUtils.isEmpty only rejects null or "", so text of spaces alone is still
                // sent.
                if (TextUtils.isEmpty(barrageText)) {
                    DialogUtils.showToast(getActivity(), "请输入弹幕内容!");
                } else {
                    loadDataSilently(5);
                }
                break;

            // The cast throws a ClassCastException if the parent fragment is not a RoomFragment.
            case R.id.image_grab:
                ((RoomFragment) getParentFragment()).grab(useMagic);
                break;

            case R.id.image_magic:
                // Flips between 0 and 1; no other value is ever stored.
                useMagic = useMagic == 1 ? 0 : 1;
                updateMagic();
                break;
        }
    }

}
