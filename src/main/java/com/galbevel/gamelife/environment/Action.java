/*
 * Four string identifiers for list actions: initial load, refresh, loading more, and clearing
 * history.
 */
package com.galbevel.gamelife.environment;

/**
 * 动作定义
 *
 */
public class Action {
    public static final String ACTION_INIT = "init";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_LOAD_MORE = "load_more";
    public static final String ACTION_CLEAR_HISTORY = "clear_history";
}
