package com.drarovik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.activity.TheTestTypeAct;
import com.drarovik.main.activity.login.StartActivity;
import com.drarovik.main.utils.ConfigStore;

import org.junit.Test;

public class StartJobTest extends JobTestBase {

	/** First launch: pick an exam type, land on the tabs with its classes; the next start skips the picker. */
	@Test
	public void firstLaunchPicksExamTypeThenOpensTabs() {
		TheTestTypeAct picker = follow(open(StartActivity.class, new Intent()));
		click(withText(picker.getWindow().getDecorView(), "初级会计"));
		MainTabAct tabs = follow(picker);
		// Picking the type stores its id before the tabs show; the last check below relies on that
		// id surviving the restart.
		assertEquals("1", ConfigStore.getInstance(tabs).getString("com.drarovik.main.jsxtexamid"));
		assertTrue(texts(tabs).contains("初级会计实务精讲班"));

		// A second launch in the same test, which starts from the exam type stored above.
		assertTrue(follow(open(StartActivity.class, new Intent())) instanceof MainTabAct);
	}
}
