package com.pridevio.model.response.news;

import java.util.List;

/**
 * 资讯列表的返回 (JSON 解析, 字段名同 JSON 键).
 */
public class RsNewsListModel {
	private List<ListEntity> list;

	public List<ListEntity> getList() {
		return list;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	/**
	 * 一条资讯
	 */
	public static class ListEntity {
		private String title;
		private int news_id;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getNews_id() {
			return news_id;
		}

		public void setNews_id(int news_id) {
			this.news_id = news_id;
		}
	}
}
