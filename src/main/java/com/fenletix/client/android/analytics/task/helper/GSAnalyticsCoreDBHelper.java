/*
 * Stores, counts, pages through and deletes core analytics events in the shared analytics
 * database. A class-wide read-write lock lets reads overlap, while a save or delete runs alone.
 * Every method takes its lock before touching the database and releases it in finally. A failure
 * is logged and becomes a null list, a zero count, a plain return or false rather than an
 * exception. A save that succeeds also raises the core event counter kept by
 * GSAnalyticsEventDecorator.
 */
package com.fenletix.client.android.analytics.task.helper;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.db.GSAnalyticsDb;
import com.fenletix.client.android.analytics.task.bean.EventCoreBean;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Static helper for the 核心 event table, like GSAnalyticsRealTimeDBHelper (same database file).
 */
public class GSAnalyticsCoreDBHelper {
    /**
     * This lock orders only the calls made through this class; GSAnalyticsNoCoreDBHelper uses its
     * own lock on the same database file.
     */
    private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock readLock = rwl.readLock();
    private static final Lock writeLock = rwl.writeLock();

    /**
     * Evaluated during class initialisation, so GSEventManager.getContext() is read the first time
     * any method here is called.
     */
    private static final GSAnalyticsDb db = GSAnalyticsDb.create(GSEventManager.getContext(), "supreme_analytics.db", false, 1, null);

    /**
     * @return 事件数据列表，出错时为 null
     */
    public static List<EventCoreBean> getEventListByLimit(int page, int pageSize) {
        readLock.lock();
        try {
            return db.findAllByLimit(EventCoreBean.class, page, pageSize);
        } catch (Exception e) {
            GSAnalyticsLogger.logCore(new RuntimeException("获取核心数据出现错误", e));
        } finally {
            readLock.unlock();
        }
        // Reached only when findAllByLimit threw, so null means failure and is distinct from an
        // empty page.
        return null;
    }

    public static int getEventRowCount() {
        readLock.lock();
        try {
            return db.getRowCount(EventCoreBean.class);
        } catch (Exception e) {
            GSAnalyticsLogger.logCore(new RuntimeException("获取核心事件数量失败", e));
        } finally {
            readLock.unlock();
        }
        // A zero result can mean either an empty table or a failed count.
        return 0;
    }

    /**
     * @param ids comma-separated ids, e.g. "3,7,9"
     */
    public static void deleteCoreEvent(String ids) {
        writeLock.lock();
        try {
            // ids is placed into the SQL text unchanged; for example "3,7,9" gives the clause "
            // _id IN (3,7,9)".
            db.deleteByWhere(EventCoreBean.class, " _id IN (" + ids + ")");
            GSAnalyticsLogger.logCore("核心事件删除成功");
        } catch (Exception e) {
            GSAnalyticsLogger.logCore(new RuntimeException("删除核心事件失败", e));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Saves one event; a table lacking a column is dropped and the save retried once.
     */
    public static boolean addCoreData(EventCoreBean bean) {
        writeLock.lock();
        try {
            db.save(bean);
            // The counter goes up only after save returned without throwing.
            GSAnalyticsEventDecorator.addCoreEventNum();
            return true;
        } catch (Exception e) {
            GSAnalyticsLogger.logCore(new RuntimeException("核心事件保存失败", e));
            // Dropping the table loses every stored core event. The retry runs under the same
            // write lock. If the retry throws, that exception leaves the method after finally
            // unlocks. If the retry succeeds, the method still returns false and the counter is
            // not raised.
            if (e.getMessage() != null && e.getMessage().contains("no column named")) {
                db.dropTable(EventCoreBean.class);
                db.save(bean);
                GSAnalyticsLogger.logCore("核心事件重试保存成功。");
            }
            return false;
        } finally {
            writeLock.unlock();
        }
    }
}
