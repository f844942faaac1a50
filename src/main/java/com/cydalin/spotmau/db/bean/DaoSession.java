/*
 * Builds one database session that owns a DAO for each of ten entity types, all sharing the
 * Database handle passed to the superclass. The constructor works in three fixed phases: it copies
 * each shared DaoConfig and gives the copy an identity scope of the requested type, then builds
 * each DAO around its copy and this session, then registers each DAO under its entity class.
 * clear() empties the per-entity identity caches, and the getters hand out the same DAO instances
 * for the session's whole life.
 */
package com.cydalin.spotmau.db.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, so initIdentityScope and clearIdentityScope here
     * affect only this session's cache, not the map entries other sessions clone from.
     */
    private final org.greenrobot.greendao.internal.DaoConfig eZFeedbackReplyInfoDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig popupAdvertiseMessageDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig eZDeviceDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig eZRecordInfoDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig tempPwdDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig eZUserDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig eFamilyDevLogDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig ezSMessageDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig ezSMessageContactDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig eZKeyDaoConfig;

    /**
     * Assigned once in the constructor and final, so every getter call returns the same DAO, each
     * tied to its matching config above and to this session.
     */
    private final EZFeedbackReplyInfoDao eZFeedbackReplyInfoDao;
    private final PopupAdvertiseMessageDao popupAdvertiseMessageDao;
    private final EZDeviceDao eZDeviceDao;
    private final EZRecordInfoDao eZRecordInfoDao;
    private final TempPwdDao tempPwdDao;
    private final EZUserDao eZUserDao;
    private final EFamilyDevLogDao eFamilyDevLogDao;
    private final EzSMessageDao ezSMessageDao;
    private final EzSMessageContactDao ezSMessageContactDao;
    private final EZKeyDao eZKeyDao;

    /**
     * daoConfigMap must hold an entry for each of the ten DAO classes below. A missing key makes
     * get return null, and the chained clone() call then throws NullPointerException.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        // Java requires the superclass call first; the base session keeps db for its generic
        // entity operations.
        super(db);

        // Cloning before initIdentityScope matters, because scoping the map's shared config would
        // give every session built from that map one common cache. The type argument picks the
        // cache kind: with IdentityScopeType.None no cache is kept, while with Session two loads
        // of the same key return the same object.
        eZFeedbackReplyInfoDaoConfig = daoConfigMap.get(EZFeedbackReplyInfoDao.class).clone();
        eZFeedbackReplyInfoDaoConfig.initIdentityScope(type);

        popupAdvertiseMessageDaoConfig = daoConfigMap.get(PopupAdvertiseMessageDao.class).clone();
        popupAdvertiseMessageDaoConfig.initIdentityScope(type);

        eZDeviceDaoConfig = daoConfigMap.get(EZDeviceDao.class).clone();
        eZDeviceDaoConfig.initIdentityScope(type);

        eZRecordInfoDaoConfig = daoConfigMap.get(EZRecordInfoDao.class).clone();
        eZRecordInfoDaoConfig.initIdentityScope(type);

        tempPwdDaoConfig = daoConfigMap.get(TempPwdDao.class).clone();
        tempPwdDaoConfig.initIdentityScope(type);

        eZUserDaoConfig = daoConfigMap.get(EZUserDao.class).clone();
        eZUserDaoConfig.initIdentityScope(type);

        eFamilyDevLogDaoConfig = daoConfigMap.get(EFamilyDevLogDao.class).clone();
        eFamilyDevLogDaoConfig.initIdentityScope(type);

        ezSMessageDaoConfig = daoConfigMap.get(EzSMessageDao.class).clone();
        ezSMessageDaoConfig.initIdentityScope(type);

        ezSMessageContactDaoConfig = daoConfigMap.get(EzSMessageContactDao.class).clone();
        ezSMessageContactDaoConfig.initIdentityScope(type);

        eZKeyDaoConfig = daoConfigMap.get(EZKeyDao.class).clone();
        eZKeyDaoConfig.initIdentityScope(type);

        // Runs only after all ten configs are cloned and scoped, because each DAO is handed its
        // finished config together with this session.
        eZFeedbackReplyInfoDao = new EZFeedbackReplyInfoDao(eZFeedbackReplyInfoDaoConfig, this);
        popupAdvertiseMessageDao = new PopupAdvertiseMessageDao(popupAdvertiseMessageDaoConfig, this);
        eZDeviceDao = new EZDeviceDao(eZDeviceDaoConfig, this);
        eZRecordInfoDao = new EZRecordInfoDao(eZRecordInfoDaoConfig, this);
        tempPwdDao = new TempPwdDao(tempPwdDaoConfig, this);
        eZUserDao = new EZUserDao(eZUserDaoConfig, this);
        eFamilyDevLogDao = new EFamilyDevLogDao(eFamilyDevLogDaoConfig, this);
        ezSMessageDao = new EzSMessageDao(ezSMessageDaoConfig, this);
        ezSMessageContactDao = new EzSMessageContactDao(ezSMessageContactDaoConfig, this);
        eZKeyDao = new EZKeyDao(eZKeyDaoConfig, this);

        // Registration links each entity class to its DAO in the base session, so generic calls
        // given an entity object, such as an insert of an EZDevice, reach eZDeviceDao; a class not
        // registered here has no DAO in that lookup.
        registerDao(EZFeedbackReplyInfo.class, eZFeedbackReplyInfoDao);
        registerDao(PopupAdvertiseMessage.class, popupAdvertiseMessageDao);
        registerDao(EZDevice.class, eZDeviceDao);
        registerDao(EZRecordInfo.class, eZRecordInfoDao);
        registerDao(TempPwd.class, tempPwdDao);
        registerDao(EZUser.class, eZUserDao);
        registerDao(EFamilyDevLog.class, eFamilyDevLogDao);
        registerDao(EzSMessage.class, ezSMessageDao);
        registerDao(EzSMessageContact.class, ezSMessageContactDao);
        registerDao(EZKey.class, eZKeyDao);
    }
    
    /**
     * Calls clearIdentityScope() on every config in the same order they were set up. A newly added entity needs its
     * own line here too.
     */
    public void clear() {
        // Only the caches are emptied; database rows are untouched, and entities callers already
        // hold stay usable but are no longer the instances later loads return.
        eZFeedbackReplyInfoDaoConfig.clearIdentityScope();
        popupAdvertiseMessageDaoConfig.clearIdentityScope();
        eZDeviceDaoConfig.clearIdentityScope();
        eZRecordInfoDaoConfig.clearIdentityScope();
        tempPwdDaoConfig.clearIdentityScope();
        eZUserDaoConfig.clearIdentityScope();
        eFamilyDevLogDaoConfig.clearIdentityScope();
        ezSMessageDaoConfig.clearIdentityScope();
        ezSMessageContactDaoConfig.clearIdentityScope();
        eZKeyDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance created in the constructor, so it is never null.
     */
    public EZFeedbackReplyInfoDao getEZFeedbackReplyInfoDao() {
        return eZFeedbackReplyInfoDao;
    }

    public PopupAdvertiseMessageDao getPopupAdvertiseMessageDao() {
        return popupAdvertiseMessageDao;
    }

    public EZDeviceDao getEZDeviceDao() {
        return eZDeviceDao;
    }

    public EZRecordInfoDao getEZRecordInfoDao() {
        return eZRecordInfoDao;
    }

    public TempPwdDao getTempPwdDao() {
        return tempPwdDao;
    }

    public EZUserDao getEZUserDao() {
        return eZUserDao;
    }

    public EFamilyDevLogDao getEFamilyDevLogDao() {
        return eFamilyDevLogDao;
    }

    public EzSMessageDao getEzSMessageDao() {
        return ezSMessageDao;
    }

    public EzSMessageContactDao getEzSMessageContactDao() {
        return ezSMessageContactDao;
    }

    public EZKeyDao getEZKeyDao() {
        return eZKeyDao;
    }

}
