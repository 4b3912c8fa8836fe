/*
 * Keeps paper records in tbl_paper: insertPaper adds one row, deletePapers removes a batch by id,
 * isPaperExists checks for an id, and loadAllPapers reads every row back. Each database call holds
 * the inherited dbHelper lock, opens a handle into the shared db field and closes it in finally.
 * Writes run in a transaction that is committed only if every statement succeeds. Errors are
 * logged rather than thrown, and only deletePapers reports them, as -1.
 */
package com.drarovik.main.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarovik.main.retrofit.result.PaperTypeResult.Papers;
import com.drarovik.main.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PaperDao extends BaseDao {

    private SQLiteDatabase db;

    /**
     * 新增Paper;
     */
    private static final String SQL_INSERT_PAPER = "INSERT INTO tbl_paper(id,item_name,score,year,time) VALUES (?, ?, ?, ?, ?)";

    /**
     * 根据Id删除此条Paper;
     */
    private static final String SQL_DELETE_BY_PAPERID = "DELETE FROM tbl_paper WHERE id = ? ";

    /**
     * 判断是否存在Id
     */
    private static final String SQL_FIND_PAPER_BY_PAPERID = "SELECT id,item_name,score,year,time FROM tbl_paper WHERE id = ? ";

    /**
     * 获取Paper集合;
     */
    private static final String SQL_FIND_PAPER = "select * from tbl_paper ";

    /**
     * 删除多项Paper;
     *
     * @param papers
     *            Paper集合;
     */
    public int deletePapers(List<Papers> papers) {
        // papers must not be null, since size() is called before the lock; a null element throws
        // inside the try and yields -1 with all deletes rolled back.
        LogUtil.log(" 删除Paper..." + papers.size());
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (Papers paper : papers) {
                    // 删除数据库
                    db.execSQL(SQL_DELETE_BY_PAPERID, new Object[] {
                            paper.paper_id });
                }
                db.setTransactionSuccessful();
                LogUtil.log("删除多项Paper数据成功:");
                // The finally block still runs endTransaction before this value reaches the
                // caller, so 0 means the deletes were committed; ids that match no row also count
                // as success.
                return 0;
            } catch (Exception e) {
                LogUtil.log("删除多项Paper数据异常:" + e.getMessage(), e);
                return -1;
            } finally {
                if (db != null) {
                    db.endTransaction(); // 结束事务
                    db.close();
                }
            }
        }
    }

    /**
     * 加载全部Paper
     */
    public List<Papers> loadAllPapers() {
        LogUtil.log("加载全部试题数据集合...");
        // 创建List;
        List<Papers> list = new ArrayList<Papers>();
        synchronized (dbHelper) {
            try {
                // 查询Paper;
                db = dbHelper.getReadableDatabase();
                // 执行SQL语句;
                Cursor cursor = db.rawQuery(SQL_FIND_PAPER, new String[0]);
                while (cursor.moveToNext()) {
                    Papers paper = new Papers();
                    paper.paper_id = cursor.getString(0);
                    paper.item_name = cursor.getString(1);
                    paper.score = cursor.getString(2);
                    paper.year = cursor.getString(3);
                    paper.time = cursor.getString(4);
                    list.add(paper);
                }
                LogUtil.log("加载数据成功:" + list.size());
                cursor.close();
            } catch (Exception e) {
                LogUtil.log("加载数据异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        // An empty table and a failed query both give an empty list.
        return list;
    }

    /**
     * 查询是否存在该试题Id;
     *
     * @param paperId
     *            试题Id;
     */
    public boolean isPaperExists(final String paperId) {
        LogUtil.log("是否存在该id[" + paperId + "]....查询");
        boolean flag = false;
        // 判断试题Id;
        if (TextUtils.isEmpty(paperId)) {
            return false;
        }

        synchronized (dbHelper) {
            try {
                LogUtil.log("sql:" + SQL_FIND_PAPER_BY_PAPERID);
                db = dbHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery(SQL_FIND_PAPER_BY_PAPERID,
                        new String[] { paperId });
                // Any matching row makes the id count as present; its values are not read.
                if (cursor.moveToFirst()) {
                    flag = true;
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.log("是否存在该id查询异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return flag;
    }

    /**
     * 新增Paper
     *
     * @param paper
     *            试题;
     */
    public void insertPaper(Papers paper) {
        // A null paper argument throws a NullPointerException here, so the null check inside the
        // try never takes effect for it.
        LogUtil.log(" 新增Paper..." + paper.paper_id);
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // A paper with an empty id writes nothing, yet the empty transaction is still
                // committed and logged as a success.
                if (paper != null && !TextUtils.isEmpty(paper.paper_id)) {
                    db.execSQL(SQL_INSERT_PAPER, new Object[] {
                            normalizeValue(paper.paper_id),
                            normalizeValue(paper.item_name),
                            normalizeValue(paper.score),
                            normalizeValue(paper.year),
                            normalizeValue(paper.time) });
                }
                db.setTransactionSuccessful();
                LogUtil.log("新增Paper数据成功:");
            } catch (Exception e) {
                LogUtil.log("新增Paper数据异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.endTransaction(); // 结束事务
                    db.close();
                }
            }
        }
    }

    /**
     * null不补空
     */
    private String normalizeValue(String value) {
        // For example, "  2019 " becomes "2019" and "   " becomes "", which the next line turns
        // into null, so blank input is stored as NULL instead of as an empty string.
        value = trimOrNull(value);
        return isEmptyText(value) ? null : value;
    }

    /**
     * 清除首尾空字符
     */
    public static String trimOrNull(String input) {
        // String.trim removes leading and trailing characters up to and including the space
        // character; null passes through unchanged.
        return input == null ? null : input.trim();
    }

    /**
     * 判断是否为null或空
     */
    public static boolean isEmptyText(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
