package com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.hall.like API; the field names are the JSON names.
 */
public class StatusBean {
    private List<StatusBean.ResultBean> results;

    public List<StatusBean.ResultBean> getResults() {
        return results;
    }

    public static class ResultBean {
        private long id;
        private int likeNum;
        private boolean like;

        public long getId() {
            return id;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public boolean isLike() {
            return like;
        }
    }
}
