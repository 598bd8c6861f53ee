/*
 * Data access for TRecord rows, adding delete by id and find by URL.
 */
package app.download.db;

import com.evdarex.datacenter.services.download.db.entity.TRecord;

import db.BaseDao;

public interface RecordDao extends BaseDao<TRecord> {


    int deleteById(long id);


    TRecord findByUrl(String url);


}
