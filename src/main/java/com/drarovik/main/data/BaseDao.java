/*
 * Base for data access objects. Every instance shares one lazily created SQLiteOpenHelper for
 * data.db, built from the application context. The helper's onCreate creates all the tables the
 * first time the database file is created.
 */
package com.drarovik.main.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarovik.main.app.App;

/**
 * 数据库操作基类; all DAOs share one helper, which is also their lock.
 */
public abstract class BaseDao {

	private static final String DB_NAME = "data.db";
	private static final int DB_VERSION = 1;

	private static DBHelper sharedHelper;

	protected final SQLiteOpenHelper dbHelper;

	public BaseDao() {
		// Uses the application context so the shared helper holds on to no screen; App must
		// already have started.
		dbHelper = getHelper(App.getInstance().getApplicationContext());
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one helper.
	 */
	private static synchronized SQLiteOpenHelper getHelper(Context context) {
		if (sharedHelper == null) {
			sharedHelper = new DBHelper(context);
		}
		return sharedHelper;
	}

	/**
	 * 建表
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1 with a null cursor factory; the tables are created only once, when the
			// database file is first made.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 试题
			db.execSQL("CREATE TABLE tbl_word(id TEXT,type TEXT,opt TEXT,subject_id TEXT,content TEXT,answer TEXT,analysis TEXT,forEign_id TEXT)");
			db.execSQL("CREATE TABLE tbl_word_option(id TEXT,word_id TEXT,content TEXT,orderno TEXT)");
			db.execSQL("CREATE TABLE tbl_children(id TEXT,word_id TEXT,type TEXT,opt TEXT,subject_Id TEXT,count TEXT,content TEXT,answer TEXT,analysis TEXT)");
			db.execSQL("CREATE TABLE tbl_children_options(id TEXT,children_id TEXT,content TEXT,orderno TEXT)");
			// 试卷; loadAllPapers reads the columns in this order
			db.execSQL("CREATE TABLE tbl_paper(id TEXT,item_name TEXT,score TEXT,year TEXT,time TEXT)");
			// 课程
			db.execSQL("CREATE TABLE tbl_Lessones(class_id TEXT,id TEXT,name TEXT,videoUrl TEXT,highVideoUrl TEXT,superVideoUrl TEXT,time INTEGER,orderNo INTEGER,Year INTEGER)");
			// Every column is TEXT or INTEGER and no table declares a key, so duplicate rows are
			// accepted.
			db.execSQL("CREATE TABLE tbl_MeCourse(uid TEXT,jg_proid TEXT,protype TEXT,enddate TEXT,alljgcid TEXT,picpath TEXT,classnum TEXT,time INTEGER,orderNo INTEGER,Year INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
