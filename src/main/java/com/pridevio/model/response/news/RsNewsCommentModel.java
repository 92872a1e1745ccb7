package com.pridevio.model.response.news;

import java.util.List;

/**
 * 资讯评论列表的返回 (JSON 解析, 字段名同 JSON 键).
 */
public class RsNewsCommentModel {
	private List<ListEntity> list;

	public List<ListEntity> getList() {
		return list;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	/**
	 * 一条评论
	 */
	public static class ListEntity {
		private int cid;
		private int likes;
		private boolean isLike;
		private String name;
		private String content;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public boolean getIsLike() {
			return isLike;
		}

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public void setIsLike(boolean isLike) {
			this.isLike = isLike;
		}
	}
}
