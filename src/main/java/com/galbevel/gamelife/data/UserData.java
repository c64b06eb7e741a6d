/*
 * Process-wide holder for the user's task list plus three static flags for unfinished tasks,
 * unread messages and group membership. The single instance is created eagerly. TaskHelper refills
 * the list and marks tasks done through updateTaskStatus, and clearData resets the list and all
 * three flags.
 */
package com.galbevel.gamelife.data;

import com.galbevel.gamelife.model.TaskVO;

import java.util.ArrayList;
import java.util.List;

/**
 * User data
 */

public class UserData {

    private static UserData instance = new UserData();

    public static boolean hasTaskNotFinished = false;
    public static boolean hasNewUnReadMessage = false;
    public static boolean hasGroup = false;

    private List<TaskVO> taskList = new ArrayList<TaskVO>();

    private UserData() {
    }

    public static UserData getInstance() {
        return instance;
    }

    public List<TaskVO> getDataList() {
        return taskList;
    }

    public void setDataList(List<TaskVO> taskList) {
        this.taskList = taskList;
    }

    public void setHasTaskNotFinished(boolean hasTaskNotFinished) {
        // Although this is an instance method, it assigns the static field, so it changes the one
        // flag shared by all callers.
        this.hasTaskNotFinished = hasTaskNotFinished;
    }

    public static void setHasNewUnReadMessage(boolean hasNewUnReadMessage) {
        UserData.hasNewUnReadMessage = hasNewUnReadMessage;
    }

    public static void setHasGroup(boolean hasGroup) {
        UserData.hasGroup = hasGroup;
    }

    public static void clearData() {
        getInstance().getDataList().clear();
        hasTaskNotFinished = false;
        hasNewUnReadMessage = false;
        hasGroup = false;
    }

    /**
     * update user task status
     */
    public List<TaskVO> updateTaskStatus(int taskId) {
        // copy first, the task list is cleared and refilled below
        List<TaskVO> tempDataList = new ArrayList<TaskVO>(UserData.getInstance().getDataList());
        taskList.clear();
        // The same TaskVO objects are re-added, so the returned copy and the live list both show
        // status 1 for the matching id; if no task matches, every status stays unchanged.
        for (TaskVO taskVO : tempDataList) {
            if (taskId == taskVO.getTaskId()) {
                taskVO.setStatus(1);
            }
            taskList.add(taskVO);
        }
        return tempDataList;
    }

    /**
     * check if has task not finished
     */
    public boolean hasNewTask() {
        // True if any task has status 0; an empty list gives false.
        boolean hasNewTask = false;
        for (TaskVO aTaskList : taskList) {
            if (aTaskList.getStatus() == 0) {
                hasNewTask = true;
            }
        }
        return hasNewTask;
    }
}
