/*
 * Binds a list of friend-request records to rows that show an avatar, a name, a status label and
 * an add button. setRequests swaps in the list and triggers a redraw. getView builds the avatar
 * address from the record's header picture value, and uses the status string to choose the
 * description text and whether the status label or the add button is visible. Clicks on the add
 * button go to the listener set through setOnAddClickListener, which can read the tapped record
 * from the button's tag_first tag.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<FriendRequstInfo> requests;

    /**
     * Read when the button is clicked, not when the row is built, so a listener set after rows are
     * drawn still receives clicks; while it is null, clicks do nothing.
     */
    private View.OnClickListener addClickListener;

    private DisplayImageOptions displayOptions;

    public void setOnAddClickListener(View.OnClickListener listener) {
        this.addClickListener = listener;
    }

    public FriendRequestAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // One option set is shared by every row: images are cached in memory and on disk, and the
        // default avatar drawable is shown when loading fails.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.avatar_def)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false).build();
    }

    /**
     * Replaces the list reference rather than copying its contents, then redraws; passing null
     * makes getCount return 0.
     */
    public void setRequests(List<FriendRequstInfo> requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return requests != null ? requests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendRequstInfo info = requests.get(position);
        FriendViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder stored in the plain
        // tag saves the findViewById lookups on reuse.
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.item_friend_verify, null, false);
            holder.headImage = (ImageView) convertView.findViewById(R.id.head_image_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.addButton = (TextView) convertView.findViewById(R.id.item_friend_request_add_friend);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        holder.nameView.setText(info.pupilUsername);
        holder.statusView.setText(statusLabel(info.status));

        String imageUrl = null;
        // A header picture value made only of digits is treated as a file id, so "1234" becomes
        // FILE_DOWNLOAD_URL?file_id=1234; any other value, an empty one included, is passed to
        // BitmapCache.md5 and the result is appended to HEADER_PIC_BASE_URL.
        if (!TextUtils.isEmpty(info.headerPic) && info.headerPic.matches("[0-9]+")) {
            imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + info.headerPic;
        } else {
            imageUrl = AppConfig.HEADER_PIC_BASE_URL + BitmapCache.md5(info.headerPic);
        }
        ImageLoader.getInstance().displayImage(imageUrl, holder.headImage, displayOptions);

        // PASS and REJECT show the status label and hide the add button, and PENDING does the
        // reverse; a status matching none of the three leaves the description and visibilities as
        // the recycled view last had them.
        if ("PASS".equals(info.status)) {
            holder.descView.setText(R.string.friend_request_add_friend_tips);
            holder.addButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if ("PENDING".equals(info.status)){
            holder.descView.setText(R.string.friend_request_add_friend_tips);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        } else if ("REJECT".equals(info.status)) {
            holder.descView.setText(R.string.friend_request_reject_tips);
            holder.addButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
        }

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onClick(v);
                }
            }
        });

        // The record is attached to both the row and the add button under tag_first, so click
        // handlers can find which request was tapped without tracking positions.
        convertView.setTag(R.id.tag_first, info);
        holder.addButton.setTag(R.id.tag_first, info);

        return convertView;
    }

    /**
     * Maps each of the three known statuses to its display text; a null, empty or unknown status
     * gives an empty label.
     */
    private String statusLabel(String status) {
        if (TextUtils.isEmpty(status)) {
            return  "";
        } else if ("PASS".equals(status)) {
            return "已添加";
        } else if ("PENDING".equals(status)) {
            return "未处理";
        } else if ("REJECT".equals(status)) {
            return "已拒绝";
        } else {
            return "";
        }
    }

    /**
     * Caches the row's child views; it is stored as the row's plain tag, separate from the record
     * kept under tag_first.
     */
    static class FriendViewHolder {
        ImageView headImage;
        TextView nameView;
        TextView statusView;
        TextView descView;
        TextView addButton;
    }
}
