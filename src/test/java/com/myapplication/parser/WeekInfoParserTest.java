package com.myapplication.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.myapplication.model.WeekInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeekInfoParserTest {

	@Test
	public void parsesTheWeeklyStudyReport() {
		String json = "{\"total_time\":\"300\",\"interrupt_times\":\"4\",\"avg_time\":\"43\","
				+ "\"week_time\":[{\"key\":\"周一\",\"value\":\"60\"},{\"key\":\"周二\",\"value\":\"45\"}],"
				+ "\"week_interrupt\":[{\"key\":\"周一\",\"value\":\"1\"}],"
				+ "\"week_subject\":[{\"key\":\"数学\",\"value\":\"120\"}]}";
		WeekInfo info = (WeekInfo) new WeekInfoParser().parse(json);
		assertEquals("300", info.getTotalTime());
		assertEquals("4", info.getInterruptTimes());
		assertEquals(2, info.getGroups().get(WeekInfoParser.WEEK_TIME).size());
		assertEquals("45", info.getGroups().get(WeekInfoParser.WEEK_TIME).get(1).getValue());
		assertEquals("数学", info.getGroups().get(WeekInfoParser.WEEK_SUBJECT).get(0).getKey());
	}

	@Test
	public void givesNullWhenAGroupIsMissing() {
		assertNull(new WeekInfoParser().parse("{\"total_time\":\"1\",\"interrupt_times\":\"0\",\"avg_time\":\"1\"}"));
	}
}
