package com.pridevio.common;

import com.pridevio.model.ItemDefineSortData;

import java.util.List;

/**
 * 知识点树 (带本人题目数量) 的回调.
 */
public interface KnowledgeTreeListener extends Marker {
	/** 没有登录用户或没有科目时调用, 列表为空. */
	void onKnowledgeTreeUnavailable(List<ItemDefineSortData> points, SubjectInfo subject);

	/** hasKnowledge: 本地有这个科目的知识点. */
	void onKnowledgeTreeLoaded(List<ItemDefineSortData> points, SubjectInfo subject, boolean hasKnowledge);
}
