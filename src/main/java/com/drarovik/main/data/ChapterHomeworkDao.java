/*
 * Stores chapter practice questions in SQLite, along with each question's options, its child
 * questions and each child's options, and reads or deletes them by the foreign id they were saved
 * under. Every method locks on dbHelper and shares the one database field. saveWords and
 * deleteWordsByPapers each run as a single transaction and then close the database. loadWords
 * opens the database and, for each question row, calls loadChildren and loadOptions, which find it
 * still open and leave the closing to loadWords; loadChildren calls loadChildOptions the same way.
 * Failures are only logged, so callers see a partial list, null or -1.
 */
package com.drarovik.main.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult.ChOptions;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult.Children;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult.Options;
import com.drarovik.main.retrofit.result.PaperTypeResult;
import com.drarovik.main.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节练习(做题的数据库操作类)
 */
public class ChapterHomeworkDao extends BaseDao{

	/**
	 * Each public call reassigns this field, and the load methods check whether it is still open
	 * to tell a nested call from a top-level one.
	 */
	private SQLiteDatabase database;

	/**
	 * 保存多个做题
	 * 
	 * @param words
	 *            做题列表
	 */
	public void saveWords(List<ChapterHomeworkResult> words,String forEign_id) {
		// Writes each question, then its options, then its children, then each child's options,
		// copying the parent id onto every object so the rows link up. The caller's objects are
		// changed by this.
		LogUtil.debug(" 新增试题列表" + words.size());
		synchronized (dbHelper) {
			try {
				database = dbHelper.getWritableDatabase();
				// All of the inserts share one transaction. If any insert throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back the whole
				// list, so a list is never half saved.
				database.beginTransaction();
				for (ChapterHomeworkResult word : words) {
					// A question that is null or has an empty id is skipped, together with its
					// options and children.
					if (word == null || TextUtils.isEmpty(word.id))
						continue;
					word.forEign_id = forEign_id;
					database.execSQL(
							"INSERT INTO tbl_word(id,type,opt,subject_id,content,answer,analysis,forEign_id) VALUES (?, ?, ?, ?, ?, ?, ? ,?)",
							new Object[] { emptyToNull(word.id),
									emptyToNull(word.type),
									emptyToNull(word.opt),
									emptyToNull(word.subject_Id),
									emptyToNull(word.content),
									emptyToNull(word.answer),
									emptyToNull(word.analysis),
									emptyToNull(word.forEign_id)});
					if(word.options!=null&&word.options.size()>0){
						for (int i = 0; i < word.options.size(); i++) {
							// The question id is stored on each option before the insert, so the
							// option's word_id column points back to the question row.
							word.options.get(i).word_id = word.id;
							database.execSQL("INSERT INTO tbl_word_option(id,word_id,content,orderno) VALUES (?, ?, ?, ?)",
									new Object[]{
									emptyToNull(word.options.get(i).id),
									emptyToNull(word.options.get(i).word_id),
									emptyToNull(word.options.get(i).content),
									emptyToNull(word.options.get(i).orderno),
									
							});
						}
					}
					if(word.children!=null&&word.children.size()>0){
						for (int i = 0; i < word.children.size() ; i++) {
							word.children.get(i).word_id = word.id;
							database.execSQL("INSERT INTO tbl_children(id,word_id,type,opt,subject_Id,count,content,answer,analysis) VALUES (?, ?, ?, ?, ?, ?, ?, ? , ?)",
									new Object[]{
									emptyToNull(word.children.get(i).id),
									emptyToNull(word.children.get(i).word_id),
									emptyToNull(word.children.get(i).type),
									emptyToNull(word.children.get(i).opt),
									emptyToNull(word.children.get(i).subject_Id),
									emptyToNull(word.children.get(i).count),
									emptyToNull(word.children.get(i).content),
									emptyToNull(word.children.get(i).answer),
									emptyToNull(word.children.get(i).analysis),
									
							});
							Children child = word.children.get(i);
							if(child.options!=null && child.options.size()>0){
								for (int j = 0; j < child.options.size() ; j++) {
									ChOptions option = child.options.get(j);
									// The child's id becomes the option's children_id, which is
									// the key loadChildOptions and deleteWordsByPapers use to find
									// these rows.
									option.children_id = child.id;
									database.execSQL("INSERT INTO tbl_children_options(id,children_id,content,orderno) VALUES (?, ?, ?, ?)", 
											new Object[]{
											emptyToNull(option.id),
											emptyToNull(option.children_id),
											emptyToNull(option.content),
											emptyToNull(option.orderno),
											
											  });
								}
							}
						}
					}
				}
				database.setTransactionSuccessful();
				LogUtil.debug("新增试题列表数据成功:");
			} catch (Exception e) {
				LogUtil.error("新增试题列表数据异常:" + e.getMessage(), e);
			} finally {
				// The check guards against getWritableDatabase having thrown before the field was
				// assigned on a first call.
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			}
		}
	}

	/**
	 * Trims the value and turns the blank result into null, so empty fields are stored as SQL
	 * NULL. For example, "  A " becomes "A", "   " becomes null, and null stays null.
	 */
	private String emptyToNull(String value) {
		value = trimOrNull(value);
		return isEmptyText(value)?null:value;
	}

	/**
	 * 去除字符串前后的空格
	 */
	public static String trimOrNull(String value) {
		if (value == null) {
			return null;
		}
		return value.trim();
	}

	/**
	 * Returns true if the string is null or 0-length
	 * 
	 * @param str
	 *            the string to be examined
	 * @return true if str is null or zero length
	 */
	public static boolean isEmptyText(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}
	/**
	 * 通过pageid删除某个试题的Words
	 */
	public int deleteWordsByPapers(List<PaperTypeResult.Papers> papers) {
		// The value stays -1 unless every paper's rows are deleted and the transaction is marked
		// successful, in which case it becomes 0.
		int ret;
		ret = -1;
		LogUtil.debug(" 删除多个Paper..." + papers);
		synchronized (dbHelper) {
			try {
				database = dbHelper.getWritableDatabase();
				database.beginTransaction();
				// For each paper, dependent rows are removed before the rows whose ids locate
				// them. The question ids come from tbl_word, so that table is cleared last.
				for (PaperTypeResult.Papers paper : papers) {
					/*
					 * 查找这个id下面CONTENT表的word_id  在去删除某个
					 */
					Cursor cursor = database.rawQuery("SELECT id FROM tbl_word WHERE forEign_id = ? ", new String[]{paper.paper_id});
					// Each question row of the paper has its options and children deleted before
					// the question rows themselves.
					while(cursor.moveToNext()){
						cursor.getString(0);
						database.execSQL("DELETE FROM tbl_word_option WHERE word_id = ? ", new Object[]{cursor.getString(0)});
						// The child ids have to be read before tbl_children is cleared, because
						// they are the only way to reach the child options.
						Cursor childCursor=database.rawQuery("SELECT id FROM tbl_children WHERE word_id = ? ", new String[]{cursor.getString(0)});
						while(childCursor.moveToNext()){
							childCursor.getString(0);
							database.execSQL("DELETE FROM tbl_children_options WHERE children_id = ? ", new Object[]{childCursor.getString(0)});
						}
						database.execSQL("DELETE FROM tbl_children WHERE word_id = ? ", new Object[]{cursor.getString(0)});
					}
					// This runs after the cursor loop because that loop needs these question ids
					// to find their options and children.
					database.execSQL("DELETE FROM tbl_word WHERE forEign_id = ? ",new Object[] { paper.paper_id });
					
				}
				database.setTransactionSuccessful();
				ret = 0;
				LogUtil.debug("删除多个试卷下试题数据成功:");
			} catch (Exception e) {
				LogUtil.error("删除多个试卷下试题数据异常:" + e.getMessage(), e);
			} finally {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			}
		}
		return ret;
	}
	/**
	 * 从数据库中读出多个试题的资源
	 * @param forEign_id  试题id
	 * 
	 * @return 试题资源列表
	 */
	public List<ChapterHomeworkResult> loadWords(String forEign_id) {
		List<ChapterHomeworkResult> ret = null;
		LogUtil.debug("加载多个试题数据[" + forEign_id + "]....");
		// An empty id returns null rather than an empty list, so callers must handle null.
		if (TextUtils.isEmpty(forEign_id))// 如果试题id为空
			return ret;
		ret = new ArrayList<ChapterHomeworkResult>();
		synchronized (dbHelper) {
			try {
				String sql = "SELECT id,type,opt,subject_id,content,answer,analysis,forEign_id FROM tbl_word WHERE forEign_id = ? ";
				LogUtil.debug("sql:" + sql);
				// The nested loads below see this database as open and do not close it, which
				// keeps the outer cursor readable while they run.
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery(sql,
						new String[] { forEign_id });
				while (cursor.moveToNext()) 
				{
					ChapterHomeworkResult word = new ChapterHomeworkResult();
					word.id = cursor.getString(0);
					word.type = cursor.getString(1);
					word.opt = cursor.getString(2);
					word.subject_Id = cursor.getString(3);
					word.content = cursor.getString(4);
					word.answer = cursor.getString(5);
					word.analysis = cursor.getString(6);
					// loadChildren and loadOptions find the database open and leave it so while this
					// cursor is still being read.
					word.children = loadChildren(word.id);
					word.options = loadOptions(word.id);
					word.forEign_id = forEign_id;
					ret.add(word);
				}
				// The cursor is closed only on success. The finally block then closes the database
				// for the whole nested read.
				cursor.close();
			} catch (Exception e) {
				LogUtil.error("加载数据异常:" + e.getMessage(), e);
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}
		// ret cannot be null here, because an empty id already returned before ret was assigned.
		Log.i("222", "加载题目的数目"+ret.size());
		return ret;
	}
	/*
	 * 加载子类
	 */
	public List<Children> loadChildren(String word_id) {
		List<Children> ret = null;
		LogUtil.debug("加载试题资源下面的附属表[" + word_id + "]....");
		// As in loadWords, an empty id yields null instead of an empty list.
		if (TextUtils.isEmpty(word_id))// 如果id为空
			return ret;
		ret = new ArrayList<Children>();
		synchronized (dbHelper) {
			// 嵌套调用时库已打开，由外层关闭
			boolean nested = database != null && database.isOpen();
			try {
				String sql = "SELECT id,word_id,type,opt,subject_Id,count,content,answer,analysis FROM tbl_children WHERE word_id = ? ";
				LogUtil.debug("sql:" + sql);
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery(sql, new String[] { word_id });
				while (cursor.moveToNext()) {
					Children children = new Children();
					// The child options are loaded before the other fields are filled in, using
					// the id read from the cursor. Because the database is open, loadChildOptions
					// leaves it open and this cursor can still be read.
					children.options = loadChildOptions(cursor.getString(0));
					children.id = cursor.getString(0);
					children.word_id = cursor.getString(1);
					children.type   = cursor.getString(2);
					children.opt = cursor.getString(3);
					children.subject_Id    = cursor.getString(4);
					children.count  = cursor.getString(5);
					children.content  = cursor.getString(6);
					children.answer    = cursor.getString(7);
					children.analysis     = cursor.getString(8);
					ret.add(children);
				}
				cursor.close();
			} catch (Exception e) {
				LogUtil.error("加载数据异常:" + e.getMessage(), e);
			} finally {
				// Only a top-level call closes the database. Closing it during a nested call would
				// break the caller's open cursor.
				if (database != null && !nested) {
					database.close();
				}
			}
		}
		return ret;
	}
	/*
	 * 加载子类的选项
	 */
	public List<ChOptions> loadChildOptions(String children_id) {
		List<ChOptions> ret = null;
		LogUtil.debug("加载试题资源下面的附属表[" + children_id + "]....");
		if (TextUtils.isEmpty(children_id))// 如果id为空
			return ret;
		ret = new ArrayList<ChOptions>();
		synchronized (dbHelper) {
			// 嵌套调用时库已打开，由外层关闭
			boolean nested = database != null && database.isOpen();
			try {
				String sql = "SELECT id,children_id,content,orderno FROM tbl_children_options WHERE children_id = ? ";
				LogUtil.debug("sql:" + sql);
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery(sql, new String[] { children_id });
				while (cursor.moveToNext()) {
					ChOptions options = new ChOptions();
					options.id = cursor.getString(0);
					options.children_id = cursor.getString(1);
					options.content = cursor.getString(2);
					options.orderno = cursor.getString(3);
					ret.add(options);
				}
				cursor.close();
			} catch (Exception e) {
				LogUtil.error("加载数据异常:" + e.getMessage(), e);
			} finally {
				// The database is closed here only when this method was called directly.
				if (database != null && !nested) {
					database.close();
				}
			}
		}
		return ret;
	}
	/*
	 * 加载选项
	 */
	public List<Options> loadOptions(String word_id) {
		List<Options> ret = null;
		LogUtil.debug("加载试题资源下面的选项表[" + word_id + "]....");
		if (TextUtils.isEmpty(word_id))// 如果id为空
			return ret;
		ret = new ArrayList<Options>();
		synchronized (dbHelper) {
			// 嵌套调用时库已打开，由外层关闭
			boolean nested = database != null && database.isOpen();
			try {
				String sql = "SELECT id,word_id,content,orderno FROM tbl_word_option WHERE word_id = ? ";
				LogUtil.debug("sql:" + sql);
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery(sql, new String[] { word_id });
				while (cursor.moveToNext()) {
					Options options = new Options();
					options.id = cursor.getString(0);
					options.word_id = cursor.getString(1);
					options.content = cursor.getString(2);
					options.orderno = cursor.getString(3);
					ret.add(options);
				}
				cursor.close();
			} catch (Exception e) {
				LogUtil.error("加载数据异常:" + e.getMessage(), e);
			} finally {
				if (database != null && !nested) {
					database.close();
				}
			}
		}
		return ret;
	}
}
