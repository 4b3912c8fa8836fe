/*
 * Displays the activity_my_course_lesson layout and adds no behaviour beyond the standard
 * AppCompatActivity setup.
 */
package com.drarovik.main.course;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drarovik.main.jsxt.R;

/**
 * 我的课程课时列表Activity
 */
public class MyCourseLessonAct extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_course_lesson);
	}
	
	
}
