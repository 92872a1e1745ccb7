package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's part for the home cards that no other part answers:
 * <pre>
 * GET /banner.json?uid&amp;iscustom                 the banners, newest first: {s:200, data:{list:[{news_id, image}]}}
 *                                                  (a banner shows a news article of AccountPart by its picture)
 * POST /find_today_interrupt_data.json uid      today's study: {interrupt_times, study_duration (s)}, summed from
 *                                                  the sessions the study timer posted (ReportPart's store)
 * </pre>
 */
public class HomePart extends LoginServer.Part {

	private final List<JSONObject> banners = new ArrayList<JSONObject>();

	public static HomePart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof HomePart) {
				return (HomePart) part;
			}
		}
		return null;
	}

	/** a banner: the news article it opens and its picture (a file id) */
	public void addBanner(int newsId, String image) {
		synchronized (server) {
			banners.add(0, new JSONObject().fluentPut("news_id", String.valueOf(newsId)).fluentPut("image", image));
		}
	}

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if ("/banner.json".equals(path)) {
			synchronized (server) {
				return new JSONObject().fluentPut("s", 200)
						.fluentPut("data", new JSONObject().fluentPut("list", new JSONArray(new ArrayList<Object>(banners))));
			}
		} else if ("/find_today_interrupt_data.json".equals(path)) {
			Map<String, String> params = form.isEmpty() ? query : form;
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			long seconds = 0, interrupts = 0;
			for (JSONObject session : ReportPart.of(server).getStudySessions(LoginServer.toInt(params.get("uid")))) {
				if (session.getLongValue("post_time") * 1000 >= today.getTimeInMillis()) {
					seconds += session.getLongValue("time");
					interrupts += session.getLongValue("interrupt_times");
				}
			}
			return new JSONObject().fluentPut("interrupt_times", interrupts).fluentPut("study_duration", seconds);
		}
		return null;
	}
}
