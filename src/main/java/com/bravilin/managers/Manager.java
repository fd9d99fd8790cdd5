package com.bravilin.managers;

import java.util.Date;

/**
 * Base Manager
 *
 */
public class Manager {

    /**
     * Check if a cache is out of date
     * @param cacheDate -- last update time in millis, 0 if never updated
     * @param maxInterval -- cache validity in millis
     * @return true if the cache is out of date
     */
    protected boolean isCacheOutOfDate(long cacheDate, long maxInterval) {
        Date now = new Date();
        boolean bIsCacheOutOfDate = false;

        // It's out of date if there is no date or it's too old
        if (cacheDate == 0 || (now.getTime() - cacheDate) > maxInterval) {
            bIsCacheOutOfDate = true;
        }

        return bIsCacheOutOfDate;
    }
}
