/*
 * Holds records, each with a long userId and a nested RecordDetail that carries a time and a
 * title. UserProfile reuses RecordDetail for its detail field.
 */
package app.model2;

import java.util.List;

public class RecordList {
    public void setRecords(List<RecordItem> records) {
        this.records = records;
    }

    public List<RecordItem> records;

    public List<RecordItem> getRecords() {
        return records;
    }

    public static class RecordItem {
        public long getUserId() {
            return userId;
        }

        public RecordDetail getDetail() {
            return detail;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setDetail(RecordDetail detail) {
            this.detail = detail;
        }

        public static class RecordDetail {
            public String getTitle() {
                return title;
            }

            /**
             * time has no getter, so code that needs it reads the public field.
             */
            public void setTime(long time) {
                this.time = time;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public long time;
            public String title;
        }

        public long userId;
        /**
         * Null until setDetail runs, so getDetail().getTitle() needs a null check first.
         */
        public RecordDetail detail;
    }
}
