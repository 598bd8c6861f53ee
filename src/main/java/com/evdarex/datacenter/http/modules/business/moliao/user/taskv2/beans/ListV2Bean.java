/*
 * Models the task-list reply as nested read-only beans. Each TaskBean pairs the server's progress
 * on one task (deadline, completeValue, rewardState, rewardNum) with a TaskInfoBean that describes
 * the task. That TaskInfoBean's rewardV2 in turn nests a RewardBean and its ItemBean. Nothing is
 * computed here: deserialization fills the objects and callers read them through getters.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

/**
 * Data of the server's business.moliao.user.taskv2 API; the field names are the JSON names.
 */
public class ListV2Bean {
    /**
     * An array rather than a List, and null when the reply omits tasks.
     */
    private TaskBean[] tasks;

    public TaskBean[] getTasks() {
        return tasks;
    }

    public static class TaskBean {
        private TaskInfoBean taskInfo;
        private long deadline;
        /**
         * No method here compares completeValue with TaskInfoBean.target; both are plain ints with
         * no range check.
         */
        private int completeValue;
        private int rewardState;
        private int rewardNum;

        public TaskInfoBean getTaskInfo() {
            return taskInfo;
        }

        public long getDeadline() {
            return deadline;
        }

        public int getCompleteValue() {
            return completeValue;
        }

        public int getRewardState() {
            return rewardState;
        }

        public int getRewardNum() {
            return rewardNum;
        }

        public static class TaskInfoBean {
            private int type;
            private int target;
            private int period;
            private String title;
            /**
             * May be null when the reply has no such object, so getRewardV2().getItem() needs a
             * null check at each step.
             */
            private RewardBean rewardV2;
            private long id;
            private String content;

            public int getType() {
                return type;
            }

            public int getTarget() {
                return target;
            }

            public int getPeriod() {
                return period;
            }

            public String getTitle() {
                return title;
            }

            public RewardBean getRewardV2() {
                return rewardV2;
            }

            public long getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            /**
             * Inside TaskInfoBean this nested RewardBean shadows the package's top-level
             * RewardBean of the same name, so rewardV2 is of this type, not that one.
             */
            public static class RewardBean {
                private ItemBean item;
                private int type;

                public ItemBean getItem() {
                    return item;
                }

                public int getType() {
                    return type;
                }

                public static class ItemBean {
                    private int id;
                    /**
                     * num and max are doubles here, while the top-level RewardBean keeps num as an
                     * int, so fractional amounts survive only in this bean.
                     */
                    private double num;
                    private double max;

                    public int getId() {
                        return id;
                    }

                    public double getNum() {
                        return num;
                    }

                    public double getMax() {
                        return max;
                    }
                }
            }
        }
    }
}
