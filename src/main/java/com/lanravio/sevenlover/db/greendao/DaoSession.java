/*
 * Gives one unit of work over the database, with one DAO per entity. The constructor clones each
 * DaoConfig registered by DaoMaster and gives the clone its own identity scope, so caches are not
 * shared between sessions. It then builds each DAO on its clone and registers it under its entity
 * class, so the generic session calls can find it. clear() empties those caches without touching
 * stored rows.
 */
package com.lanravio.sevenlover.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; they hold this session's identity scopes.
     */
    private final DaoConfig gDRecentMessageDaoConfig;
    private final DaoConfig gDAtMessageDaoConfig;
    private final DaoConfig gDUserAddressDaoConfig;
    private final DaoConfig gDDraftDaoConfig;
    private final DaoConfig gDTypeDaoConfig;
    private final DaoConfig gDFeatureDaoConfig;
    private final DaoConfig gDMainDataDaoConfig;

    /**
     * Built once per session and returned by the getters below; each is bound to this session.
     */
    private final GDRecentMessageDao gDRecentMessageDao;
    private final GDAtMessageDao gDAtMessageDao;
    private final GDUserAddressDao gDUserAddressDao;
    private final GDDraftDao gDDraftDao;
    private final GDTypeDao gDTypeDao;
    private final GDFeatureDao gDFeatureDao;
    private final GDMainDataDao gDMainDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A DAO class that DaoMaster did not register makes get return null and clone throw
        // NullPointerException. Cloning first means the scope set on the next line belongs to this
        // session only, not to the master's shared config.
        gDRecentMessageDaoConfig = daoConfigMap.get(GDRecentMessageDao.class).clone();
        gDRecentMessageDaoConfig.initIdentityScope(type);

        gDAtMessageDaoConfig = daoConfigMap.get(GDAtMessageDao.class).clone();
        gDAtMessageDaoConfig.initIdentityScope(type);

        gDUserAddressDaoConfig = daoConfigMap.get(GDUserAddressDao.class).clone();
        gDUserAddressDaoConfig.initIdentityScope(type);

        gDDraftDaoConfig = daoConfigMap.get(GDDraftDao.class).clone();
        gDDraftDaoConfig.initIdentityScope(type);

        gDTypeDaoConfig = daoConfigMap.get(GDTypeDao.class).clone();
        gDTypeDaoConfig.initIdentityScope(type);

        gDFeatureDaoConfig = daoConfigMap.get(GDFeatureDao.class).clone();
        gDFeatureDaoConfig.initIdentityScope(type);

        gDMainDataDaoConfig = daoConfigMap.get(GDMainDataDao.class).clone();
        gDMainDataDaoConfig.initIdentityScope(type);

        // Each DAO receives its config only after that config has its identity scope set.
        gDRecentMessageDao = new GDRecentMessageDao(gDRecentMessageDaoConfig, this);
        gDAtMessageDao = new GDAtMessageDao(gDAtMessageDaoConfig, this);
        gDUserAddressDao = new GDUserAddressDao(gDUserAddressDaoConfig, this);
        gDDraftDao = new GDDraftDao(gDDraftDaoConfig, this);
        gDTypeDao = new GDTypeDao(gDTypeDaoConfig, this);
        gDFeatureDao = new GDFeatureDao(gDFeatureDaoConfig, this);
        gDMainDataDao = new GDMainDataDao(gDMainDataDaoConfig, this);

        // Keying each DAO by entity class lets insert, update or delete calls given an entity
        // object reach the right DAO.
        registerDao(GDRecentMessage.class, gDRecentMessageDao);
        registerDao(GDAtMessage.class, gDAtMessageDao);
        registerDao(GDUserAddress.class, gDUserAddressDao);
        registerDao(GDDraft.class, gDDraftDao);
        registerDao(GDType.class, gDTypeDao);
        registerDao(GDFeature.class, gDFeatureDao);
        registerDao(GDMainData.class, gDMainDataDao);
    }
    
    /**
     * Drops cached entity instances so that later loads read from the database again.
     */
    public void clear() {
        gDRecentMessageDaoConfig.getIdentityScope().clear();
        gDAtMessageDaoConfig.getIdentityScope().clear();
        gDUserAddressDaoConfig.getIdentityScope().clear();
        gDDraftDaoConfig.getIdentityScope().clear();
        gDTypeDaoConfig.getIdentityScope().clear();
        gDFeatureDaoConfig.getIdentityScope().clear();
        gDMainDataDaoConfig.getIdentityScope().clear();
    }

    public GDRecentMessageDao getGDRecentMessageDao() {
        return gDRecentMessageDao;
    }

    public GDAtMessageDao getGDAtMessageDao() {
        return gDAtMessageDao;
    }

    public GDUserAddressDao getGDUserAddressDao() {
        return gDUserAddressDao;
    }

    public GDDraftDao getGDDraftDao() {
        return gDDraftDao;
    }

    public GDTypeDao getGDTypeDao() {
        return gDTypeDao;
    }

    public GDFeatureDao getGDFeatureDao() {
        return gDFeatureDao;
    }

    public GDMainDataDao getGDMainDataDao() {
        return gDMainDataDao;
    }

}
