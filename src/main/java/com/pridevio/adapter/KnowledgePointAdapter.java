/*
 * Shows a two-level knowledge-point tree in an expandable list: each top-level TreeNode is a
 * group, and its children are the child rows. Group rows carry a selection icon. Clicking it
 * toggles the node's checked flag, restyles the row at once, reports the change to the listener
 * set by setOnSelectListener, and then redraws the list. Child rows have no icon and reflect the
 * checked flag only for leaf nodes. Both kinds of row keep their holder under tag_first and their
 * node under tag_second on the row view.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.activity.KnowledgePointSelectActivity;
import com.pridevio.common.TreeNode;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * 知识点 选择
 * <p/>
 * <ul>
 * <li>知识点选择</li>
 * </ul>
 */
public class KnowledgePointAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Called on every click of a group icon, so it must be set before the user can click one.
     */
    private KnowledgePointSelectActivity.NodeCheckListener selectListener;

    private List<TreeNode> nodes;

    public KnowledgePointAdapter(Context context, List<TreeNode> nodes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.nodes = nodes;
    }

    public void setOnSelectListener(KnowledgePointSelectActivity.NodeCheckListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getGroupCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs a non-null group list and a non-null child list on each node; an empty child list
        // gives a group that expands to nothing.
        return nodes.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getNode(groupPosition);
    }

    public TreeNode getNode(int groupPosition) {
        return nodes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildNode(groupPosition, childPosition);
    }

    public TreeNode getChildNode(int groupPosition, int childPosition) {
        // Children come back untyped and are cast to TreeNode, so each child list must hold only
        // TreeNode objects.
        return (TreeNode) nodes.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is just the child position, so it is unique only within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TreeNode node = nodes.get(groupPosition);
        if (convertView == null) {
            // Inflated with the parent so layout params apply, but not attached, because the list
            // attaches the row itself.
            convertView = inflater.inflate(R.layout.item_select_second_category, parent, false);
        }

        TreeViewHolder holder;
        // A recycled row reuses the holder in its tag_first tag; the holder's view references are
        // looked up again below either way.
        if (convertView.getTag(R.id.tag_first) == null) {
            holder = new TreeViewHolder();
        } else {
            holder = (TreeViewHolder) convertView.getTag(R.id.tag_first);
        }

        holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.item_selected_arrow);

        if (node != null) {
            holder.nameView.setText(node.getText());
        } else {
            holder.nameView.setText(R.string.item_select_all);
        }
        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_selected);
        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon's tags, set at the end of getGroupView, hold the row view (plain tag),
                // the holder (tag_first) and the node (tag_second); both must be present before
                // anything is toggled.
                if (v.getTag() != null && v.getTag(R.id.tag_second) != null) {

                    TreeNode tree = (TreeNode) v.getTag(R.id.tag_second);
                    TreeViewHolder holder = (TreeViewHolder) v.getTag(R.id.tag_first);
                    // Flips the checked flag on the node object held in the adapter's list, so
                    // later redraws read the new state.
                    tree.setChecked(!tree.isChecked());
                    v.setTag(R.id.tag_second, tree);

                    View view = (View) v.getTag();
                    // Restyles the row at once. Checked gets the selected drawable, white text and
                    // the selected icon; unchecked gets a plain white background, black text and
                    // the unselected icon. The notifyDataSetChanged that follows redraws unchecked
                    // rows with the knowledge_sec_category_bg background.
                    if (tree.isChecked()) {
                        view.setBackgroundResource(R.drawable.knowledge_sec_category_item);
                        holder.nameView.setTextColor(Color.WHITE);

                        holder.selectedIcon.setImageResource(R.drawable.knowledge_selected);
                    } else {
                        view.setBackground(new ColorDrawable(Color.WHITE));
                        TreeViewHolder tempHolder = (TreeViewHolder) view.getTag(R.id.tag_first);
                        tempHolder.nameView.setTextColor(Color.BLACK);

                        holder.selectedIcon.setImageResource(R.drawable.knowledge_unselected);
                    }
                    view.setTag(R.id.tag_first, holder);
                    view.setTag(R.id.tag_second, tree);
                    Log.d("zhouming", "---------checked:" + tree.isChecked() + " content:" + tree.getText());
                    // The listener receives the new state and the node before the list is redrawn.
                    selectListener.onNodeChecked(tree.isChecked(), tree);
                    notifyDataSetChanged();
                }
            }
        });
        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.item_selected_arrow);
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.knowledge_sec_category_arrow_down);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.knowledge_sec_category_arrow_right);
        }
        // Leaf groups hide the expand arrow because they have no children to show.
        holder.arrowIcon.setVisibility(node.isLeaf() ? View.GONE : View.VISIBLE);

        // Styling is set from the node's checked flag on every bind, so a recycled row does not
        // keep another node's look.
        if (node.isChecked()) {
            convertView.setBackgroundResource(R.drawable.knowledge_sec_category_item);
            holder.selectedIcon.setImageResource(R.drawable.knowledge_selected);
            holder.nameView.setTextColor(Color.WHITE);

        } else {
            convertView.setBackgroundResource(R.drawable.knowledge_sec_category_bg);
            holder.selectedIcon.setImageResource(R.drawable.knowledge_unselected);
            holder.nameView.setTextColor(Color.BLACK);
        }
        // Tags the row and its icon so the click handler above can recover the row, holder and
        // node without knowing the position.
        convertView.setTag(R.id.tag_first, holder);
        convertView.setTag(R.id.tag_second, node);
        holder.selectedIcon.setTag(R.id.tag_first, holder);
        holder.selectedIcon.setTag(R.id.tag_second, node);
        holder.selectedIcon.setTag(convertView);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Uses the same cast as getChildNode, so the child at this position must be a TreeNode.
        TreeNode node = (TreeNode) nodes.get(groupPosition).getChildren().get(childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_knowledege_third_category, parent, false);
        }

        TreeViewHolder holder;
        if (convertView.getTag(R.id.tag_first) == null) {
            holder = new TreeViewHolder();
        } else {
            holder = (TreeViewHolder) convertView.getTag(R.id.tag_first);
        }

        holder.nameView = (TextView) convertView.findViewById(R.id.item_name);

        if (node != null) {
            holder.nameView.setText(node.getText());
        } else {
            holder.nameView.setText(R.string.item_select_all);
        }

        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_selected);
        // Child rows never show the selection icon, so they cannot be toggled from here.
        holder.selectedIcon.setVisibility(View.GONE);

        // Only leaf children show the checked styling; non-leaf children always use the unchecked
        // look.
        if (node.isLeaf()) {

            if (node.isChecked()) {
                convertView.setBackgroundResource(R.drawable.knowledge_sec_category_item);
                holder.nameView.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundResource(R.drawable.knowledge_sec_category_bg);
                holder.nameView.setTextColor(Color.BLACK);
            }
        } else {
            convertView.setBackgroundResource(R.drawable.knowledge_sec_category_bg);
            holder.nameView.setTextColor(Color.BLACK);
        }
        convertView.setTag(R.id.tag_first, holder);
        convertView.setTag(R.id.tag_second, node);
        return convertView;
    }

    /**
     * Holds the row's name, selection icon and arrow views; each field is reassigned on every
     * bind.
     */
    public class TreeViewHolder {
        TextView nameView;
        ImageView selectedIcon;
        public ImageView arrowIcon;
        boolean initialized = false;

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
