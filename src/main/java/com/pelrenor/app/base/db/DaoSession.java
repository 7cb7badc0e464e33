/*
 * Builds a greenDAO session that owns the ProductEvent DAO. The constructor clones the shared
 * config for ProductEventDao, gives the clone an identity scope of the requested type, builds the
 * DAO on it and registers it for ProductEvent. clear() empties that scope, so later loads read the
 * database again.
 */
package com.pelrenor.app.base.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig productEventDaoConfig;
    
    private final ProductEventDao productEventDao;
    
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the config held in the shared
        // map; a map without a ProductEventDao entry makes this throw NullPointerException.
        productEventDaoConfig = daoConfigMap.get(ProductEventDao.class).clone();
        productEventDaoConfig.initIdentityScope(type);


        productEventDao = new ProductEventDao(productEventDaoConfig, this);

        registerDao(ProductEvent.class, productEventDao);
    }
    
    public void clear() {
        productEventDaoConfig.getIdentityScope().clear();
    }

    public ProductEventDao getProductEventDao() {
        return productEventDao;
    }

}
