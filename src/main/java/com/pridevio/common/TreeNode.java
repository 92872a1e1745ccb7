package com.pridevio.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树 (知识点树、学校/年级/班级树) 的节点.
 */
public class TreeNode implements Serializable {
	private String text;
	private String id;
	private TreeNode parent;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean checked;
	private boolean expanded;
	/**
	 * 图标资源, -1 表示没有图标
	 */
	private int icon = -1;
	/**
	 * 该知识点下的错题数
	 */
	private int topicCount;

	public TreeNode(String text, String id) {
		this.text = text;
		this.id = id;
	}

	public void add(TreeNode node) {
		children.add(node);
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public String getText() {
		return text;
	}

	/**
	 * 根节点为 0 级.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isLeaf() {
		return children == null || children.size() == 0;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * 是否有祖先节点处于收起状态 (此时本节点不显示).
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		if (!parent.isExpanded()) {
			return true;
		}
		return parent.isParentCollapsed();
	}

	public boolean hasCheckBox() {
		return true;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
}
