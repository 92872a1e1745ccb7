/*
 * Shows a list of TagInfo entries in a RecyclerView, inflating one tag_item_view per entry and
 * setting each row's text to that entry's topicTag. The holder finds the content and delete text
 * views once, when it is created, so binding only has to update the text.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.common.TagInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Context context;

    private List<TagInfo> tags;

    private LayoutInflater inflater;

    public TagAdapter(Context context, List<TagInfo> tags) {
        this.context = context;
        // The list is kept by reference, so getItemCount reads its current size on each call, and
        // a null list counts as empty.
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public TagViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tag_item_view, null);
        return new TagViewHolder(view);
    }

    public void bindItemViewHolder(TagViewHolder holder, int position) {
        // The RecyclerView only asks for positions below getItemCount, so tags is non-null and the
        // index is in range whenever this runs.
        TagInfo info = tags.get(position);

        holder.contentView.setText(info.topicTag);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView deleteView;

        public TagViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView)itemView.findViewById(R.id.tag_content);
            deleteView = (TextView)itemView.findViewById(R.id.tag_del);
        }
    }
}
