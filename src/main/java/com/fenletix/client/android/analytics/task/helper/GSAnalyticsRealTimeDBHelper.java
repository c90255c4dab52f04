/*
 * Stores real-time analytics events as RealTimeBean rows in a local SQLite database and reads them
 * back by page, by count or by id. One static database handle serves every method, and a static
 * read-write lock lets page and count queries run together while saves, deletes and updates run
 * one at a time. Each method catches its own exceptions and logs them, then returns null, 0 or
 * false, so callers must read those values as failure.
 */
package com.fenletix.client.android.analytics.task.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.db.GSAnalyticsDb;
import com.fenletix.client.android.analytics.task.bean.RealTimeBean;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GSAnalyticsRealTimeDBHelper {
    /**
     * The lock is static, so a write in one thread holds off reads and writes from every other
     * thread until it releases.
     */
    private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock readLock = rwl.readLock();
    private static final Lock writeLock = rwl.writeLock();


    /**
     * Built once when the class is first loaded, so GSEventManager must already hold a context at
     * that point.
     */
    private static final GSAnalyticsDb db = GSAnalyticsDb.create(GSEventManager.getContext(), "supreme_analytics.db", false, 1, new GSAnalyticsDb.DbUpdateListener() {
        @Override
        public void onUpgrade(SQLiteDatabase database, int i, int i1) {

            // Lists every table except sqlite_sequence, SQLite's own autoincrement bookkeeping
            // table, and drops each one, so all stored events are discarded on upgrade.
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    database.execSQL("DROP TABLE " + tableName);
                }
            }
            if (cursor != null)
                cursor.close();

            GSAnalyticsLogger.logReal("数据更新，删除数据库，重新创建。");
        }
    });


    /**
     * 分页查询实时事件数据
     *
     * @return 实时事件数据列表，出错时为 null
     */
    public static List<RealTimeBean> getRealTimeEventListByLimit(int page, int pageSize) {
        readLock.lock();
        try {
            // An error yields null, which callers must tell apart from an empty page.
            return db.findAllByLimit(RealTimeBean.class, page, pageSize);
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("获取实时数据出现错误", e));
        } finally {
            readLock.unlock();
        }
        return null;
    }

    /**
     * 查询全部数据条数
     *
     * @return 全部数据条数
     */
    public static int getRealTimeEventRowCount() {
        readLock.lock();
        try {
            // An error returns 0, the same value as an empty table.
            return db.getRowCount(RealTimeBean.class);
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("获取到了所有的实时事件失败", e));
        } finally {
            readLock.unlock();
        }
        return 0;
    }

    /**
     * 根据具体对象删除数据
     *
     */
    public static void deleteRealTimeEvent(RealTimeBean bean) {
        writeLock.lock();
        try {
            db.delete(bean);
            // Keeps the decorator's real-time counter in step with the table; it runs only when
            // the delete did not throw.
            GSAnalyticsEventDecorator.removeRealTimeNum();
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("删除实时事件失败", e));
        } finally {
            writeLock.unlock();
        }
    }
    /**
     * 根据具体ids删除数据
     *
     */
    public static void deleteRealTimeIds(String Ids) {
        writeLock.lock();
        try {
            // Ids must be a comma-separated id list: for example "3,7,9" gives " _id IN (3,7,9)",
            // which removes all three rows in one statement.
            String deleteRecord = " _id IN (" + Ids + ")";
            db.deleteByWhere(RealTimeBean.class, deleteRecord);
            GSAnalyticsLogger.logReal("实时事件删除成功");
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("删除实时事件失败", e));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 增加实时事件数据
     */
    public static boolean addRealTimeData(RealTimeBean bean) {
        writeLock.lock();
        try {
            db.save(bean);
            GSAnalyticsEventDecorator.addRealTimeNum();
            return true;
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("实时事件保存失败", e));
            String errInfo = "no column named";
            // A stored table whose columns lag behind the bean's fields makes the save fail with
            // "no column named"; the table is then dropped with all its rows and the bean saved
            // once more. If that second save throws, the exception leaves the method after finally
            // releases the lock, and this path returns false either way.
            if (e.getMessage() != null && e.getMessage().contains(errInfo)) {
                db.dropTable(RealTimeBean.class);
                GSAnalyticsLogger.logReal("没有命名的列，因此删除当前的数据表。");
                db.save(bean);
                GSAnalyticsLogger.logReal("实时事件重试保存成功。");
            }
            return false;
        } finally {
            writeLock.unlock();
        }
    }



    /**
     * 根据主键id删除该条记录
     */
    public static boolean deleteData(String id) {
        try {
            db.deleteById(RealTimeBean.class, id);
            return true;
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("根据主键id删除该条数据记录出错", e));
            return false;
        }
    }

    /**
     * 更新某一条数据
     */
    public static boolean updateData(RealTimeBean bean) {
        writeLock.lock();
        try {
            // Matches the row by the bean's own id, so an id of 5 gives the clause "_id = 5".
            db.update(bean, "_id = " + bean.get_id());
            return true;
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("根据主键id更新该条数据信息出错", e));
        } finally {
            writeLock.unlock();
        }
        return false;
    }

    /**
     * Guarded by this class's monitor instead of the read-write lock; a failed lookup is logged
     * and returns null.
     */
    public static synchronized RealTimeBean findData(String id) {
        RealTimeBean realTimeBean = null;
        try {
            realTimeBean = db.findById(id, RealTimeBean.class);
        } catch (Exception e) {
            GSAnalyticsLogger.logReal(new RuntimeException("根据主键id查询数据库中该条记录出现错误", e));
        }
        return realTimeBean;
    }
}
