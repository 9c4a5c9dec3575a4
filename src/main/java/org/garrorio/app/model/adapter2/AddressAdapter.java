/*
 * Fills a RecyclerView with address rows from a list handed in through setAddresses. Each row gets
 * an inflated layout showing the name, the phone, the zone joined to the address, and a check icon
 * marking the default address. RecyclerView drives the work through onCreateViewHolder and
 * onBindViewHolder, which hand off to createHolder and bindItem. Taps on a row's check, edit and
 * delete areas are passed, with the row position, to the owning AddressListFragment.
 */
package org.garrorio.app.model.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.control.fragment.mine.AddressListFragment;
import org.garrorio.doll.R;

public class AddressAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<AddressInfo> addresses;

    /**
     * Scratch reference to the item being bound; it only ever holds whichever row was bound last.
     */
    private AddressInfo currentItem;

    private AddressListFragment listener;

    public AddressAdapter(AddressListFragment listener, LayoutInflater inflater) {

        this.listener = listener;
        this.inflater = inflater;
    }

    public AddressHolder createHolder(ViewGroup parent, int viewType) {

        return new AddressHolder(
                inflater.inflate(R.layout.adapter_mine_address, parent, false));
    }

    /**
     * Keeps the caller's list object rather than a copy, then asks RecyclerView to rebind every
     * visible row.
     */
    public void setAddresses(List<AddressInfo> addresses) {

        this.addresses = addresses;

        notifyDataSetChanged();
    }

    public void bindItem(AddressHolder holder, final int position) {

        currentItem = addresses.get(position);

        holder.name.setText(currentItem.getName());
        holder.phone.setText(currentItem.getPhone());
        // Zone and address are joined with no separator, so zone "X" and address "12 Road" show as
        // "X12 Road".
        holder.address.setText(currentItem.getZone() + currentItem.getAddress());

        // Only an isDefault value of 1 shows the pressed check; any other value shows the normal
        // one.
        holder.icon.setImageResource(
                1 == currentItem.getIsDefault() ? R.drawable.check_pressed_big : R.drawable.check_normal_big);

        // Listeners are set again on every bind because holders are recycled, and
        // setOnClickListener replaces the one left by the previous row. Each handler passes the
        // position captured at bind time.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.confirmSetDefault(position);
            }
        });

        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.editAddress(position);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.confirmDelete(position);
            }
        });
    }

    class AddressHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView name;

        private TextView phone;

        private TextView address;

        private LinearLayout checkView;

        private LinearLayout deleteView;

        private LinearLayout modifyView;

        public AddressHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.image_check);
            name = (TextView) view.findViewById(R.id.text_name);
            phone = (TextView) view.findViewById(R.id.text_phone);
            address = (TextView) view.findViewById(R.id.text_address);

            checkView = (LinearLayout) view.findViewById(R.id.linear_check);
            deleteView = (LinearLayout) view.findViewById(R.id.linear_delete);
            modifyView = (LinearLayout) view.findViewById(R.id.linear_modify);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so bindItem never runs before setAddresses supplies data.
        return null == addresses ? 0 : addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createHolder only ever builds AddressHolder instances; viewType
        // is ignored.
        bindItem((AddressHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }
}
