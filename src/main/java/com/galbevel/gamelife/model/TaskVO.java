/*
 * A user task with an integer id, a name, an experience amount and an integer status. The
 * accessors store and return values unchanged, and the numeric fields read 0 until set.
 */
package com.galbevel.gamelife.model;

/**
 * 用户任务
 */
public class TaskVO {

    private int mTaskId;
    private String mName;
    private int mExperience;
    private int mStatus;

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getExperience() {
        return mExperience;
    }

    public void setExperience(int experience) {
        mExperience = experience;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
