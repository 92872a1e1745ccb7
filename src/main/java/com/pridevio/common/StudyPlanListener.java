package com.pridevio.common;

import java.util.List;

/**
 * 学习计划的回调.
 */
public interface StudyPlanListener extends Marker {
	void onStudyPlansLoaded(List<StudyPlanInfo> plans);

	void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> plans);
}
