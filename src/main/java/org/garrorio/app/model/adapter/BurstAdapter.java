/*
 * Shows a fixed pair of burst results from a list of scores, with a fallback row for any slot the
 * list does not fill. setScores swaps the list and redraws. The framework's create and bind calls
 * delegate to createHolder and bindHolder, and bindHolder fills each row from the score at its
 * position.
 */
package org.garrorio.app.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.ScoreInfo;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class BurstAdapter extends RecyclerView.Adapter {
    private List<ScoreInfo> scores;
    /**
     * Scratch field for the score being bound; it only keeps the last row bound.
     */
    private ScoreInfo currentScore;
    private LayoutInflater inflater;

    public BurstAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setScores(List<ScoreInfo> scores) {
        this.scores = scores;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There are always two rows, whatever the list holds, so scores past the second are never
        // shown.
        return 2;
    }

    public BurstHolder createHolder(ViewGroup parent, int viewType) {
        return new BurstHolder(inflater.inflate(R.layout.adapter_doll_dialog_burst, parent, false));
    }

    public void bindHolder(final BurstHolder holder, int position) {
        // A null list, or one too short for this position, gives null for the slot. For example,
        // with one score row 0 shows it and row 1 gets the fallback.
        currentScore = scores != null && scores.size() > position ? scores.get(position) : null;

        if (currentScore == null) {
            holder.nameText.setText("暴击也只中了一次啊…");
            holder.iconImage.setImageResource(R.drawable.background_burst_none);
        } else {
            // A name containing "积分" gets a second line saying points can be exchanged for prizes
            // in the mall.
            if (currentScore.getName().contains("积分")) {
                holder.nameText.setText("获得 " + currentScore.getName() + "\n（积分可以在商城兑换奖品）");
            } else {
                holder.nameText.setText("获得 " + currentScore.getName());
            }
            VolleyManager.getInstance().displayImage(
                    currentScore.getImageUrl(),
                    holder.iconImage,
                    R.drawable.default_mall_square,
                    R.drawable.default_mall_square
            );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BurstHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class BurstHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;

        public BurstHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
        }
    }
}
