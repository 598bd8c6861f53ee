package com.evdarex.datacenter.db;

import e2.w_2;

import dao.FriendDao;
import json.JsonParser;
import dao.MessageProviderBase;
import dao.NotifyDao;
import dao.UserDao;

/**
 * Concrete subclasses supply each DAO; Database_Impl creates each one lazily, at most once.
 */
public abstract class Database extends w_2 {
    public abstract UserDao getUserDao();

    public abstract FriendDao getFriendDao();

    public abstract JsonParser getConversationDao();

    public abstract NotifyDao getNotifyDao();

    public abstract MessageProviderBase getDressDao();
}
