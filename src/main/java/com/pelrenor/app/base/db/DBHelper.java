/*
 * Wraps greenDAO access to ProductEvent rows behind one lazily created instance. getInstance must
 * run first: it keeps the first context it receives, takes the DaoSession from MyApplication and
 * caches the ProductEventDao that every other method uses. Each query method then builds a fresh
 * QueryBuilder on that DAO to insert, list, count, delete or look up rows by id.
 */
package com.pelrenor.app.base.db;

import android.content.Context;

import com.pelrenor.app.base.util.MyApplication;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * 数据库业务类
 */
public class DBHelper
{
    /**
     * Static and set only once, so a context passed to a later getInstance call is ignored.
     */
    private static Context mContext;
    private static DBHelper instance;
    private ProductEventDao productEventDao;

    private DBHelper()
    {

    }

    public static DBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBHelper();
            // Only the first non-null context is kept; it is then used to reach the DaoSession.
            if (mContext == null)
            {
                mContext = context;
            }
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            instance.productEventDao = daoSession.getProductEventDao();
        }

        return instance;
    }

    /**
     * 添加到产品关联表
     * @param item
     */
    public void addToProductEventTable(ProductEvent item)
    {
            productEventDao.insert(item);
    }

    /**
     * 获得产品关联列表
     * @return
     */
    public List<ProductEvent> getProductEventList()
    {
            QueryBuilder<ProductEvent> qb= productEventDao.queryBuilder();
        return qb.list();

    }

    public List<ProductEvent> getProductEventInfo() {
        return productEventDao.loadAll();
    }

    public boolean isSaved(int Id) {
        QueryBuilder<ProductEvent> qb = productEventDao.queryBuilder();
        qb.where(ProductEventDao.Properties.Id.eq(Id));
        qb.buildCount().count();
        // True when at least one row has this id, so a row is already stored under that key.
        return qb.buildCount().count()>0;
    }

    /**
     * 删除指定采购商品
     */
    public void deleteProductEventList(int Id) {
        QueryBuilder<ProductEvent> qb = productEventDao.queryBuilder();
        DeleteQuery<ProductEvent> bd = qb.where(ProductEventDao.Properties.Id.eq(Id)).buildDelete();
        // Removes matching rows in the database only; entities already loaded keep their place in
        // the DAO's identity scope, so a later load by id may still return the cached object.
        bd.executeDeleteWithoutDetachingEntities();

    }

    /**
     * 清空所有采购商品
     */
    public void clearProductEvent(){
        productEventDao.deleteAll();
    }

    /**
     * 获得对象id
     * @param cityId
     * @return
     */
    public Long getTypeId(int cityId)
    {
        QueryBuilder<ProductEvent> qb= productEventDao.queryBuilder();
        qb.where(ProductEventDao.Properties.Id.eq(cityId));
        // Returns the id of the first row matching cityId, or 0 when none matches; since the
        // filter is on the id itself, a stored row 5 gives 5L and a missing one gives 0L.
        return qb.list().size() > 0 ? qb.list().get(0).getId() : Long.valueOf(0L);
    }

    public List<ProductEvent> getIphRegionList(int id){
        QueryBuilder<ProductEvent> qb = productEventDao.queryBuilder();
        // Both conditions must hold: the id, and a date no later than the instant this query is built.
        qb.where(qb.and(ProductEventDao.Properties.Id.eq(id), ProductEventDao.Properties.Date.le(new Date())));
        // Ascending id order only affects rows sharing the id, so the list is normally empty or a
        // single row.
        qb.orderAsc(ProductEventDao.Properties.Id);
        return qb.list();
    }
}
