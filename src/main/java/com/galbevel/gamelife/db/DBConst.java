package com.galbevel.gamelife.db;

/**
 * DB相关常量
 */
public class DBConst {
	/**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "game_life";
	/**
     * 数据库版本号
     */
    public static final int DATABASE_VERSION = 1;
}
