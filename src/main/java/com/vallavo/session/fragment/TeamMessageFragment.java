package com.vallavo.session.fragment;

import com.netease.nimlib.sdk.team.model.Team;
import com.pridevio.cuotiben.R;

/**
 * 群聊消息列表和输入框：不在群里时不能发消息
 */
public class TeamMessageFragment extends MessageFragment {

	public void setTeam(Team team) {
		if (getView() != null) {
			findView(R.id.buttonSendMessage).setEnabled(team.isMyTeam());
			findView(R.id.buttonSendTopic).setEnabled(team.isMyTeam());
		}
	}
}
