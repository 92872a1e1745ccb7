/*
 * Flattens a forest of TreeNode roots into one depth-first list and shows the currently visible
 * part of it, with indentation, expand arrows, icons and optional checkboxes. allNodes holds the
 * full pre-order list, built once by the constructor. visibleNodes is the filtered list the
 * ListView reads; toggleNode and expandToLevel rebuild it and then call notifyDataSetChanged.
 * Checked and expanded state live on the nodes themselves, and setShowCheckBox and setIcons only
 * change fields read in getView, so they apply on the next redraw.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {
    private TreeAdapter self = this;
    private Context context;
    /**
     * Pre-order: a parent comes before its subtree, so root A with children B and C, where B has
     * child D, is stored as A, B, D, C.
     */
    private List<TreeNode> allNodes = new ArrayList<TreeNode>();
    /**
     * Starts identical to allNodes, so every node shows until expandToLevel or toggleNode filters
     * the list.
     */
    private List<TreeNode> visibleNodes = new ArrayList<TreeNode>();
    private LayoutInflater inflater;
    private boolean showCheckBox = true;
    private int expandedIconRes = -1;
    private int collapsedIconRes = -1;

    public TreeAdapter(Context context, List<TreeNode> allNodes) {
        super();
        this.context = context;
        // With a null context no inflater is obtained.
        if (context != null) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The argument should hold only roots; a child also listed there would be added twice,
        // once under its parent and once on its own.
        for (TreeNode node : allNodes) {
            addNode(node);
        }
    }

    private void addNode(TreeNode node) {
        visibleNodes.add(node);
        allNodes.add(node);
        if (!node.isLeaf()) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                TreeNode tempTreeNode = (TreeNode) node.getChildren().get(i);
                addNode(tempTreeNode);
            }
        }
    }

    public class TreeViewHolder {
        ImageView arrowView;
        ImageView iconView;
        TextView titleView;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return visibleNodes != null ? visibleNodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes != null ? visibleNodes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recurses through all descendants, so checking a parent checks its whole subtree.
     */
    private void setNodeChecked(TreeNode node, boolean b) {
        node.setChecked(b);
        for (int i = 0; i < node.getChildren().size(); i++) {
            setNodeChecked((TreeNode) node.getChildren().get(i), b);
        }
    }

    /**
     * Scans allNodes, not visibleNodes, so checked nodes hidden under a collapsed parent are still
     * returned, in pre-order.
     */
    public List<TreeNode> getCheckedNodes() {
        List<TreeNode> novelNodes = new ArrayList<TreeNode>();
        for (int i = 0; i < allNodes.size(); i++) {
            TreeNode node = allNodes.get(i);
            if (node.isChecked()) {
                novelNodes.add(node);
            }

        }
        return novelNodes;

    }

    /**
     * Keeps pre-order and keeps a node when isParentCollapsed is false or it is a root.
     */
    private void refreshVisibleNodes() {
        visibleNodes.clear();
        for (int i = 0; i < allNodes.size(); i++) {
            TreeNode node = allNodes.get(i);
            if (!node.isParentCollapsed() || node.isRoot()) {
                visibleNodes.add(node);
            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TreeViewHolder holder = null;
        if (view == null) {
            view.setTag(null);
        } else {
            holder = (TreeViewHolder) view.getTag();
        }

        final TreeNode node = visibleNodes.get(position);
        if (node != null) {
            // The node is tagged on the checkbox so it can be read back from that view.
            holder.checkBox.setTag(node);
            holder.checkBox.setChecked(node.isChecked());

            if (node.hasCheckBox() && showCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // An icon of -1 means no icon, and the image view is hidden.
            if (node.getIcon() == -1) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(node.getIcon());
            }
            Log.e("ijinshan", position + "  ----  " + node.getText());
            holder.titleView.setText(node.getText());

            if (node.isLeaf()) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
                // With no icon set (-1), the arrow keeps whatever image the view already had,
                // possibly from a recycled row.
                if (node.isExpanded()) {
                    if (expandedIconRes != -1)
                        holder.arrowView.setImageResource(expandedIconRes);
                } else {
                    if (collapsedIconRes != -1)
                        holder.arrowView.setImageResource(collapsedIconRes);
                }
            }
            // The indent is in pixels, 75 per level, so a level-2 node gets 150 px of left
            // padding.
            view.setPadding(75 * (node.getLevel()), 3, 3, 3); // 字view偏移padding

        }
        return view;
    }

    // --- 扩展方法-----------------

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Passing -1 for either leaves that arrow state's image untouched.
     */
    public void setIcons(int expandedIconRes, int collapsedIconRes) {
        this.expandedIconRes = expandedIconRes;
        this.collapsedIconRes = collapsedIconRes;
    }

    /**
     * Ignores earlier expand state: with level 1, level-0 nodes are expanded and shown, level-1
     * nodes are collapsed and shown, and deeper nodes are hidden.
     */
    public void expandToLevel(int level) {
        visibleNodes.clear();
        for (int i = 0; i < allNodes.size(); i++) {
            TreeNode node = allNodes.get(i);
            if (node.getLevel() <= level) {
                if (node.getLevel() < level) {
                    node.setExpanded(true);
                } else {
                    node.setExpanded(false);
                }
                visibleNodes.add(node);
            }

        }
        notifyDataSetChanged();

    }

    /**
     * Leaves do nothing; otherwise the flag flips and the visible list is recomputed from allNodes
     * before the list redraws.
     */
    public void toggleNode(int position) {
        TreeNode node = visibleNodes.get(position);
        if (node != null) {
            if (!node.isLeaf()) {
                node.setExpanded(!node.isExpanded());
                refreshVisibleNodes();
                notifyDataSetChanged();
            }
        }
    }
}
