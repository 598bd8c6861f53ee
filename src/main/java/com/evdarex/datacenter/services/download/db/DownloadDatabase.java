package com.evdarex.datacenter.services.download.db;

import androidx.room.RoomDatabase;

import app.download.db.RecordDao;

/**
 * The download cache database: one {@code record} row per downloaded file. Room creates
 * DownloadDatabase_Impl.
 */
public abstract class DownloadDatabase extends RoomDatabase {

    public abstract RecordDao getRecordDao();
}
