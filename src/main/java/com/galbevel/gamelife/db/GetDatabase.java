/*
 * Copies a prebuilt SQLite file, bundled as the raw resource game_life, into the app's data
 * directory on first use and opens it. Later calls find the file already there and open it without
 * copying.
 */
package com.galbevel.gamelife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.util.GiantLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 初始化构建本地数据库
 */
public class GetDatabase {
	private Context mContext= null;
	private String rootDirectory="/data/data/com.galbevel.gamelife/";
	private final String DATABASE_FILENAME="game_life.db";
    public GetDatabase(Context mContext) {
    	this.mContext = mContext;
    }
	public SQLiteDatabase openDatabase(){
		SQLiteDatabase db = null;
		try{
			String databaseFileName  = rootDirectory + "/"+DATABASE_FILENAME;
			File dir = new File(rootDirectory);
			if(!dir.exists()){
				dir.mkdir();
			}
			File aFile = new File(databaseFileName);
			// The copy runs only when the file is missing, so an existing database, with any rows
			// added since, is never overwritten by the resource.
			if(!aFile.exists()){
				GiantLog.d("GetDatabase", "file is not exist");
				try (InputStream is=mContext.getResources().openRawResource(
						R.raw.game_life); 
						FileOutputStream fos=new FileOutputStream(databaseFileName)) {
					// The buffer is sized from available(), and the loop writes each chunk until
					// read reports no more bytes.
					int size=is.available();
					byte[] buffer=new byte[size];
					int count;
					while((count=is.read(buffer))>0){
						fos.write(buffer,0,count);
					}
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(databaseFileName, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if any step fails, since exceptions are only printed.
		return db;
	}
}
