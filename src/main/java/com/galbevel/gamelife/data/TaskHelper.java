/*
 * Two static calls against the account task endpoints, each building a GET URL from the stored
 * udid, uid and inner_token and handling the reply in an AsyncHttpRunner callback that reports to
 * a UI Handler. finishTask reports one task as done, shows the earned experience in a custom toast
 * and updates local state for the task ids it knows. getTaskInfo rebuilds the UserData task list
 * and its unfinished-task flag from the server's list. In both calls a server error code passes
 * the strInfo text to the handler as a message whose what is 0.
 */
package com.galbevel.gamelife.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.TaskVO;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user task helper
 */

public class TaskHelper {

    private static final String TAG = "TaskHelper";


    /**
     * finish system task
     */
    public static void finishTask(final Context context, final String taksId, final ViewGroup viewGroup, final Handler mUiHandler) {

        String baseUrl = "http://api.sample.example/common/account/finishMyTask";
        String udid = SharePersistent.getInstance().get(context, "udid");
        String uid = SharePersistent.getInstance().get(context, "uid");
        String inner_token = SharePersistent.getInstance().get(context, "inner_token");
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("uid", uid);
        paraMap.put("udid", udid);
        paraMap.put("inner_token", inner_token);
        paraMap.put("task_id", taksId);
        String url = HttpParames.generateHttpGetUrl(baseUrl, paraMap);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(context, url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String result) {
                try {
                    GiantLog.d(TAG, " response data after finsish task" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // CODE_HSA_FINISHED_TASK is handled exactly like success, so the toast and
                    // local updates also run for a task the server already counted.
                    if (code == 0 || code == Constant.Code.CODE_HSA_FINISHED_TASK) {
                        try {
                            String taskExperience = jsonObject.getJSONObject("dataObject").getString("task_experience");
                            // For task_experience "10" the toast text is "+10学分".
                            String mesage = "+" + taskExperience + "学分";
                            ToastUtils.showCustomToast(context, viewGroup, mesage);
                            GiantLog.d(TAG, " taskExperience:" + taskExperience);
                            // taksId must be numeric or Integer.valueOf throws
                            // NumberFormatException, caught below after the toast has already been
                            // shown; ids other than the three cases get only the toast.
                            switch (Integer.valueOf(taksId)) {
                                case Constant.TaskId.SET_USER_INFO:
                                    UserData.getInstance().updateTaskStatus(Constant.TaskId.SET_USER_INFO);
                                    // Besides the in-memory status, this task also records
                                    // has_finished_set_user in SharePersistent.
                                    SharePersistent.getInstance().put(context, "has_finished_set_user", true);
                                    break;
                                case Constant.TaskId.LAUCH_APP:
                                    // This task changes no UserData status; only the handler is
                                    // told.
                                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_LAUCH_APP_SUCCESS);
                                    break;
                                case Constant.TaskId.SEND_MESSAGE:
                                    UserData.getInstance().updateTaskStatus(Constant.TaskId.SEND_MESSAGE);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        String strInfo = jsonObject.getString("strInfo");
                        Message message = mUiHandler.obtainMessage();
                        message.obj = strInfo;
                        message.sendToTarget();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks code or strInfo, is only printed, and the
                    // handler receives nothing.
                    e.printStackTrace();
                }
            }

            // A network failure is not passed to the handler in this call.
            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * get system task list
     */
    public static void getTaskInfo(final Context context, final Handler mUiHandler) throws Exception {
        String baseUrl = "http://api.sample.example/common/account/getMyTask";
        final String udid = SharePersistent.getInstance().get(context, "udid");
        final String uid = SharePersistent.getInstance().get(context, "uid");
        final String inner_token = SharePersistent.getInstance().get(context, "inner_token");
        Map<String, String> parame = new HashMap<String, String>();
        parame.put("udid", udid);
        parame.put("uid", uid);
        parame.put("inner_token", inner_token);
        String url = HttpParames.generateHttpGetUrl(baseUrl, parame);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(context, url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String result) {
                GiantLog.d(TAG, "response data after get task  info:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        try {
                            // The shared list and flag are reset before parsing, so a failure
                            // partway leaves only the tasks parsed so far, followed by a failure
                            // message.
                            UserData.getInstance().getDataList().clear();
                            UserData.getInstance().setHasTaskNotFinished(false);
                            JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                                int taskId = dataJsonObject.getInt("task_id");
                                String taskName = dataJsonObject.getString("task_name");
                                int taskExperience = dataJsonObject.getInt("task_experience");
                                int status = dataJsonObject.getInt("task_status");  //  0: not excuted; 1: has excuted
                                GiantLog.d(TAG, " taskId:" + taskId + "task Exp:" + taskExperience);
                                TaskVO taskVO = new TaskVO();
                                taskVO.setTaskId(taskId);
                                taskVO.setName(taskName);
                                // LAUCH_APP is always stored as done, so it never sets the
                                // unfinished flag; for example, if it is the only task with status
                                // 0 the flag stays false.
                                if (taskId == Constant.TaskId.LAUCH_APP) { //  invite task should be finish
                                    status = 1;
                                }
                                taskVO.setStatus(status);
                                // Any single task with status 0 sets the flag, and it stays true
                                // for the rest of the loop.
                                if (status == 0) {
                                    UserData.getInstance().setHasTaskNotFinished(true);
                                }
                                taskVO.setExperience(taskExperience);
                                UserData.getInstance().getDataList().add(taskVO);
                            }
                            // Success is sent only after every task has been parsed and added.
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_TASK_INFO_SUCCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                        }
                    } else {
                        String strInfo = jsonObject.getString("strInfo");
                        Message message = mUiHandler.obtainMessage();
                        message.obj = strInfo;
                        message.sendToTarget();
                    }
                } catch (JSONException e) {
                    // Here too a malformed reply is only printed with no message to the handler,
                    // unlike network errors, which send MESSAGE_CONNECT_CONNECT_FAILUR.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            }
        });

    }


}
