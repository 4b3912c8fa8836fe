/*
 * Caches lesson resources per class and a user's course list in local SQLite tables, writing each
 * record as a count query followed by an update or an insert inside one transaction. Each method
 * that reaches the database locks on the inherited dbHelper, opens a handle into the shared db
 * field and closes it in finally. Errors are logged and swallowed: the writers roll back the whole
 * batch and return normally, and loadLesson returns null. Keys such as classId, lesson id and uid
 * are trimmed before binding, so padded and unpadded ids reach the same rows.
 */
package com.drarovik.main.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarovik.main.retrofit.result.Lesson;
import com.drarovik.main.retrofit.result.MeCourseResult;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LessonDao extends BaseDao {

    /**
     * Reassigned at the start of every locked block and closed in its finally, so it only holds
     * the handle of the call that currently owns the dbHelper lock.
     */
    private SQLiteDatabase db;

    /**
     * 删除此班级Id下的课程资源集合;
     */
    private static final String SQL_DELETE_BY_CLASSID = "DELETE FROM  tbl_Lessones WHERE class_id = ?";

    /**
     * 查询班级Id下是否存在该课程资源;
     */
    private static final String SQL_FIND_LESSONES_BY_CLASSID = "select count(0) from tbl_Lessones where class_id = ? and id = ?";

    // 根据课程ID,获取班级课程;
    private static final String SQL_FIND_LESSONES_BY_LESSONID = "SELECT id,name,videoUrl,highVideoUrl,superVideoUrl,time,orderNo FROM tbl_Lessones WHERE id = ? ";

    /**
     * 新增我的课程;
     */
    private static final String SQL_INSERT_MECOURSE = "INSERT INTO tbl_MeCourse(uid,jg_proid,protype,enddate,alljgcid,picpath,classnum,time,orderNo,Year) values (?,?,?,?,?,?,?,?,?,?)";

    /**
     * 新增课程资源;
     */
    private static final String SQL_INSERT_LESSONES = "INSERT INTO tbl_Lessones(class_id,id,name,videoUrl,highVideoUrl,superVideoUrl,time,orderNo,Year) values (?,?,?,?,?,?,?,?,?)";
    /**
     * 查询用户id下是否存在我的课程;
     */
    private static final String SQL_FIND_MECOURSE_BY_UID = "select count(0) from tbl_MeCourse where uid = ?";
    /**
     * 更新课程;
     */
    private static final String SQL_UPDATE_LESSONES = "update tbl_Lessones set name = ?," + "videoUrl = ?," + "highVideoUrl = ?," + "superVideoUrl = ? ," + "time = ?," + "orderNo = ?,Year = ? where class_id = ? and id = ?";

    /**
     * 更新我的课程;
     */
    private static final String SQL_UPDATE_MECOURSE = "update tbl_MeCourse set  jg_proid = ?," + "protype = ?," + "enddate = ? ," + "alljgcid=?," + "picpath=?, " + "classnum = ? , " + "time = ?," + "orderNo = ?,Year = ? where uid = ?";

    /**
     * 删除此班级Id下的课程资源集合;
     *
     * @param classId
     *            班级Id;
     */
    public void deleteByClassId(final String classId) {
        Log.d("lessonDao", "删除班级ID[" + classId + "]下的课程资源数据...");
        // Locking on dbHelper serialises every DAO call that shares it, which keeps one call from
        // closing the db handle while another is still using it.
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // 删除数据库
                db.execSQL(SQL_DELETE_BY_CLASSID, new Object[] { StringUtils.trimToEmpty(classId) });
                // Success is marked only after the delete runs; if execSQL throws, endTransaction
                // in finally rolls the delete back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("lessonDao", "删除班级ID[" + classId + "]下的课程资源数据异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.endTransaction(); // 结束事务
                    db.close();
                }
            }
        }
    }

    /**
     * 新增课程资源集合;
     *
     * @param classId
     *            班级Id;
     * @param list
     *            课程资源集合;
     */
    public void saveLessons(final String classId, final List<Lesson.Old> list) {
        Log.d("lessonDao", "新增班级ID[" + classId + "]下的课程资源数据集合...");
        // A blank classId or an empty or null list returns before any database access, so nothing
        // is opened or locked.
        if (StringUtils.isBlank(classId) || list == null || list.size() == 0)
            return;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (Lesson.Old lesson : list) {
                    // Null entries and entries with a blank lesson id are skipped one by one; the
                    // rest of the batch is still saved.
                    if (lesson == null || StringUtils.isBlank(lesson.getLessonID()))
                        continue;
                    // 查询是否存在;
                    Cursor cursor = db.rawQuery(SQL_FIND_LESSONES_BY_CLASSID, new String[] { StringUtils.trimToEmpty(classId), StringUtils.trimToEmpty(lesson.getLessonID()) });
                    // count(0) always yields one row, so this branch depends on the count: with
                    // classId " C1 " and lesson id "L1", both are trimmed and a stored row
                    // ("C1","L1") gives 1 and an update, while 0 gives an insert.
                    if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                        // Arguments follow the SET list and then the WHERE pair (class_id, id);
                        // the superVideoUrl slot is bound to an empty string on both update and
                        // insert.
                        db.execSQL(SQL_UPDATE_LESSONES, new Object[] {
                                StringUtils.trimToEmpty(lesson.getCnName()), StringUtils.trimToEmpty(lesson.getVideoUrl()),
                                StringUtils.trimToEmpty(lesson.getHightUrl()), "", lesson.getTime(), lesson.getOrderNo(),
                                lesson.getYear(), StringUtils.trimToEmpty(classId),
                                StringUtils.trimToEmpty(lesson.getLessonID()) });
                        // 更新数据库
                    } else {
                        // 插入数据空
                        db.execSQL(SQL_INSERT_LESSONES, new Object[] {
                                StringUtils.trimToEmpty(classId), StringUtils.trimToEmpty(lesson.getLessonID()),
                                StringUtils.trimToEmpty(lesson.getCnName()), StringUtils.trimToEmpty(lesson.getVideoUrl()),
                                StringUtils.trimToEmpty(lesson.getHightUrl()), "", lesson.getTime(), lesson.getOrderNo(),
                                lesson.getYear() });
                    }
                }
                // Reached only when every statement in the loop succeeded; any exception skips it,
                // so endTransaction discards the whole batch rather than keeping part of it.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("lessonDao", "新增班级ID[" + classId + "]下的课程资源数据集合异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.endTransaction(); // 结束事务
                    db.close();
                }
            }
        }
    }

    /**
     * 加载课程资源;
     *
     * @param lessonId
     *            课程资源ID;
     */
    public Lesson.Old loadLesson(final String lessonId) {
        Log.d("lessonDao", "加载课程资源[" + lessonId + "]....");
        Lesson.Old lesson = null;

        // A blank id returns null without taking the lock or opening the database.
        if (StringUtils.isBlank(lessonId)) {
            return lesson;
        }
        synchronized (dbHelper) {
            try {
                Log.d("lessonDao", "sql:" + SQL_FIND_LESSONES_BY_LESSONID);
                db = dbHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery(SQL_FIND_LESSONES_BY_LESSONID,
                        new String[] { StringUtils.trimToEmpty(lessonId) });
                // Only the first matching row is used; trimToNull turns the empty strings that
                // saveLessons stores, such as the superVideoUrl, into null on the returned object.
                if (cursor.moveToFirst()) {
                    lesson = new Lesson.Old();
                    lesson.setLessonID(StringUtils.trimToNull(cursor.getString(0)));// 课程资源ID;
                    lesson.setCnName(StringUtils.trimToNull(cursor.getString(1)));
                    lesson.setVideoUrl(StringUtils.trimToNull(cursor.getString(2)));// 视频地址;
                    lesson.setHightUrl(StringUtils.trimToNull(cursor.getString(3)));// 高清视频地址;
                    // Indices follow the SELECT list, so 5 and 6 are time and orderNo; column 4 is
                    // never read, and Year is not selected, so both stay at their defaults on the
                    // result.
                    lesson.setTime(cursor.getInt(5));// 时长;
                    lesson.setOrderNo(cursor.getInt(6));// 顺序;
                }

                cursor.close();
            } catch (Exception e) {
                Log.e("lessonDao", "加载数据异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        // Null means a blank id, no matching row, or a failed query; the caller cannot tell these
        // apart.
        return lesson;
    }

    /******** 我的精品课程 ***********************************************************************************************/
    /**
     * 新增我的课程资源集合;
     *
     * @param uid
     *            用户id;
     * @param meCourseResults
     *            我的课程集合;
     */
    public void saveMyCourses(final String uid, final MeCourseResult[] meCourseResults) {
        Log.d("lessonDao", "新增用户id[" + uid + "]下的课程资源数据集合...");
        // A blank uid or an empty or null array returns before any database access.
        if (StringUtils.isBlank(uid) || meCourseResults == null || meCourseResults.length == 0)
            return;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (MeCourseResult meCourseResult : meCourseResults) {
                    if (meCourseResults == null || StringUtils.isBlank(uid))
                        continue;
                    // 查询是否存在;
                    Cursor cursor = db.rawQuery(SQL_FIND_MECOURSE_BY_UID,
                            new String[] { StringUtils.trimToEmpty(uid) });
                    if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                        db.execSQL(SQL_UPDATE_MECOURSE, new Object[] {
                                StringUtils.trimToEmpty(meCourseResult.getJG_ProID()),
                                StringUtils.trimToEmpty(meCourseResult.getProType()),
                                StringUtils.trimToEmpty(meCourseResult.getEndDate()),
                                StringUtils.trimToEmpty(meCourseResult.getAllJGCID()),
                                StringUtils.trimToEmpty(meCourseResult.getPicPath()),
                                StringUtils.trimToEmpty(meCourseResult.getClassNum()),
                                meCourseResult.getTime(), meCourseResult.getOrderNo(),
                                meCourseResult.getYear(),
                                StringUtils.trimToEmpty(uid) });
                        // 更新数据库
                    } else {
                        // 插入数据空
                        db.execSQL(SQL_INSERT_MECOURSE, new Object[] {
                                StringUtils.trimToEmpty(uid),
                                StringUtils.trimToEmpty(meCourseResult.getJG_ProID()),
                                StringUtils.trimToEmpty(meCourseResult.getProType()),
                                StringUtils.trimToEmpty(meCourseResult.getEndDate()),
                                StringUtils.trimToEmpty(meCourseResult.getAllJGCID()),
                                StringUtils.trimToEmpty(meCourseResult.getPicPath()),
                                StringUtils.trimToEmpty(meCourseResult.getClassNum()),
                                meCourseResult.getTime(), meCourseResult.getOrderNo(),
                                meCourseResult.getYear() });
                    }
                }
                // As in saveLessons, the commit happens only if every insert and update in the
                // loop succeeded.
                db.setTransactionSuccessful();
                Log.e("lessonDao", "新增我的课程ID[" + uid + "]下的课程资源数据集合成功");
            } catch (Exception e) {
                Log.e("lessonDao", "新增我的课程ID[" + uid + "]下的课程资源数据集合异常:" + e.getMessage(), e);
            } finally {
                if (db != null) {
                    db.endTransaction(); // 结束事务
                    db.close();
                }
            }
        }

    }

}
