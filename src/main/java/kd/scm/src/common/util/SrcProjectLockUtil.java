package kd.scm.src.common.util;

import java.util.Objects;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class SrcProjectLockUtil {

    private static final String BIDAUTOOPENLOCK = "bidAutoOpenLock";
    /**
     * 构造函数
     */
    private SrcProjectLockUtil(){
    }

    /**
     * 根据业务数据，加锁
     * @param lockKey 锁的key值
     */
    public static synchronized boolean tryLockProject(String lockKey){
        IAppCache appCache = getAppCache();
        //默认加锁30秒
        String isLock = appCache.get(lockKey, String.class);
        // Any value other than "1", including null once the 30-second entry expires, counts as
        // unlocked.
        if(Objects.equals(isLock, "1")){
            //被加锁了，不能同时执行
            return false;
        }else{
            // The method is synchronized, so two threads of one node cannot both see no lock; the
            // get and this put are still two cache calls, so callers on two nodes can. The entry
            // lapses after 30 seconds even without unlock.
            appCache.put(lockKey, "1", 30);
            return true;
        }

    }

    /**
     * 根据业务数据，解锁
     * @param lockKey 锁的key值
     */
    public static boolean unLockProject(String lockKey){
        IAppCache appCache = getAppCache();
        // Removes the key whatever its state and always reports success, so any caller holding the
        // key string can release another's lock.
        appCache.remove(lockKey);
        return true;
    }

    /**
     * 获取src的应用缓存，便于加锁
     */
    private static IAppCache getAppCache(){
        return AppCache.get("src");
    }

    /**
     * 获取缓存的key值，包含前缀
     */
    public static String getBidAutoLockKey(Long projectId){
        StringBuilder lockSb = new StringBuilder();
        // A project id of 12 gives "bidAutoOpenLock-12"; a null id gives "bidAutoOpenLock-null".
        lockSb.append(BIDAUTOOPENLOCK).append("-").append(projectId);
        return lockSb.toString();
    }

    /**
     * Same "type-id" shape as the bid key, so an autoTaskType of "bidAutoOpenLock" yields the same
     * key and shares that lock.
     */
    public static String getAutoTaskLockKey(String autoTaskType, Long projectId){
        StringBuilder lockSb = new StringBuilder();
        lockSb.append(autoTaskType).append("-").append(projectId);
        return lockSb.toString();
    }
}
