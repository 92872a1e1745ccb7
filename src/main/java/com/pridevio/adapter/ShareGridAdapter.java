/*
 * Backs a grid of share targets built from a list of ShareItem, with each cell showing an icon and
 * a text label. getView reuses a recycled cell when one is passed in; otherwise it inflates
 * grid_item_share and stores a new holder as the cell's tag.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.common.ShareItem;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    private Context context;
    private List<ShareItem> shares;

    public ShareGridAdapter(Context context, List<ShareItem> shares) {
        this.context = context;
        this.shares = shares;
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so it must be non-null.
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_item_share, null);
            holder = new ShareItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShareItemViewHolder) convertView.getTag();
        }

        // Views are looked up again on every call and stored in the holder, since the holder's
        // constructor does not fill them.
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
        holder.label = (TextView) convertView.findViewById(R.id.tv_share_text);

        ShareItem item = shares.get(position);
        holder.icon.setImageResource(item.getIconResId());
        holder.label.setText(item.getText());

        return convertView;
    }

    static class ShareItemViewHolder {

        ImageView icon;
        TextView label;

        /**
         * Receives the cell view but stores nothing; getView assigns the fields.
         */
        ShareItemViewHolder(View container) {

        }
    }
}
