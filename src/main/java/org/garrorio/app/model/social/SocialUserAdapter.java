/*
 * Shows records in a RecyclerView as rows with a title and an image loaded by URL from RecordInfo
 * items. onCreateViewHolder inflates adapter_social_user into a SocialUserHolder that caches its
 * two views, and onBindViewHolder fills one from the list passed to setItems. This adapter takes
 * no listener and attaches no click handlers.
 */
package org.garrorio.app.model.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

public class SocialUserAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<RecordInfo> items;

    /**
     * Overwritten by each bind, so it holds only the last record bound.
     */
    private RecordInfo item;

    public SocialUserAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public SocialUserHolder createHolder(ViewGroup parent, int viewType) {
        // False applies the parent's layout params while leaving the attaching to RecyclerView.
        return new SocialUserHolder(inflater.inflate(R.layout.adapter_social_user, parent, false));
    }

    public void setItems(List<RecordInfo> items) {
        this.items = items;
        // Keeps the caller's list and rebinds every visible row from it.
        this.notifyDataSetChanged();
    }

    public void bindHolder(final SocialUserHolder holder, int position) {
        item = items.get(position);
        holder.title.setText(item.getTitle());

        // default_mall_square is passed as both drawable arguments of the image load.
        VolleyManager.getInstance().displayImage(item.getImageUrl(),
                holder.icon, R.drawable.default_mall_square, R.drawable.default_mall_square);
    }

    @Override
    public int getItemCount() {
        // Null means no rows, so bindHolder only runs once setItems has given a list.
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((SocialUserHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches the icon and title views once, so rebinding a recycled row only updates them.
     */
    class SocialUserHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView title;

        public SocialUserHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            title = (TextView) view.findViewById(R.id.text_title);
        }
    }
}
