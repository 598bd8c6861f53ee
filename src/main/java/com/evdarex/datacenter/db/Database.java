/*
 * Declares the Room database as an abstract class with five abstract getters, each returning one
 * data access object; Database_Impl supplies the concrete instances and the schema.
 */
package com.evdarex.datacenter.db;

import androidx.room.RoomDatabase;

import dao.FriendDao;
import dao.JsonParser;
import dao.MessageProviderBase;
import dao.NotifyDao;
import dao.UserDao;

public abstract class Database extends RoomDatabase {
    public abstract UserDao getUserDao();

    public abstract FriendDao getFriendDao();

    public abstract JsonParser getConversationDao();

    public abstract NotifyDao getNotifyDao();

    public abstract MessageProviderBase getDressDao();
}
