package com.pridevio.model.response.news;

import java.util.List;

/**
 * 资讯详情的返回 (JSON 解析, 字段名同 JSON 键).
 */
public class RsNewsContentModel {
	private String title;
	/**
	 * 作者/来源
	 */
	private String desc;
	private String date;
	private String content;
	/**
	 * 当前用户是否已点赞
	 */
	private boolean is_like;
	private String share_url;
	private List<RecommendsEntity> recommends;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIs_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public List<RecommendsEntity> getRecommends() {
		return recommends;
	}

	public void setRecommends(List<RecommendsEntity> recommends) {
		this.recommends = recommends;
	}

	/**
	 * 相关推荐资讯
	 */
	public static class RecommendsEntity {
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
