/*
 * Reads and writes the medication_remind table through the shared DBHelper. Each method takes
 * DBHelper.LOCK before touching the database, and insertOrUpdateRemind also holds this object's
 * monitor. insertOrUpdateRemind looks up a row by the entity's id and either updates every column
 * or inserts a new row. The two queries map each column onto a MedicationToRemindEntity, and
 * delAlarmLog removes a row by id. Exceptions are printed and swallowed, so callers get an empty
 * list, null or no change rather than an error.
 */
package com.zendatra.healthy.find.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.healthy.db.DBHelper;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;

import java.util.ArrayList;
import java.util.List;

public class MedRemindDao {
	private DBHelper helper;
	/**
	 * Lazily created by getDefaultInstance with double-checked locking; whichever context reaches
	 * the first call is used, and later contexts are ignored. The public constructor still allows
	 * separate instances.
	 */
	private static MedRemindDao instance;
	public MedRemindDao( Context context) {
		helper = DBHelper.getInstance(context);
	}
	public static MedRemindDao getDefaultInstance(Context context) {
		if (instance == null) {
			synchronized (MedRemindDao.class) {
				if (instance == null) {
					instance = new MedRemindDao(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 插入或更新一条用药提醒
	 */
	public synchronized void insertOrUpdateRemind(MedicationToRemindEntity remind) {
		synchronized (DBHelper.LOCK) {
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			// The numeric id is turned into a string argument with +"".
			cursor = db.rawQuery("select * from medication_remind where id= ?  ",new String[]{remind.getId()+""});
			// The loop body returns on its first row, so it acts as an "if a row exists" check;
			// the return still runs the finally block, which closes the cursor and ends the
			// transaction.
			while (cursor.moveToNext()) {//存在数据则更新
				String table = "medication_remind";  
	            String whereClause = "id= ?";  
	            String[] whereArgs = {remind.getId()+""};  
	            ContentValues cv = new ContentValues();
	            cv.put("med_name", remind.getMed_name());
	            cv.put("user_name", remind.getUser_name());
	            cv.put("time", remind.getTime());
	            cv.put("remark", remind.getRemark());
	            cv.put("circle", remind.getCircle());
	            cv.put("isopen", remind.getIsOpen());
	            cv.put("createtime", remind.getCreatetime());
	            db.update(table, cv,whereClause,whereArgs); 
	            return;
			}
			
			// Reached only when no row has this id; the entity's id is not written, so the new
			// row's id is left to the table.
			ContentValues cv = new ContentValues();
            cv.put("med_name", remind.getMed_name());
            cv.put("user_name", remind.getUser_name());
            cv.put("time", remind.getTime());
            cv.put("remark", remind.getRemark());
            cv.put("circle", remind.getCircle());
            cv.put("isopen", remind.getIsOpen());
            cv.put("createtime", remind.getCreatetime());
            db.insert("medication_remind", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			// The transaction is marked successful and ended on every path that obtained a
			// database, whether the method updated, inserted or caught an exception.
			if (db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		}
		
	}
	public List<MedicationToRemindEntity> queryAllRemind(){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<MedicationToRemindEntity> list = new ArrayList<MedicationToRemindEntity>();
			try {
				db = helper.getReadableDatabase();
				// Rows come back highest id first; with no rows the empty list is returned.
				cursor = db.rawQuery("select * from medication_remind  order by id  DESC", null);
				while (cursor.moveToNext()) {
					MedicationToRemindEntity dp = new MedicationToRemindEntity();
					// Column indexes are looked up by name for every row, so the mapping does not
					// depend on the table's column order.
					dp.setId(cursor.getInt(cursor.getColumnIndex("id")));
					dp.setMed_name(cursor.getString(cursor.getColumnIndex("med_name")));
					dp.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					dp.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					dp.setTime(cursor.getString(cursor.getColumnIndex("time")));
					dp.setCircle(cursor.getInt(cursor.getColumnIndex("circle")));
					dp.setIsOpen(cursor.getInt(cursor.getColumnIndex("isopen")));
					dp.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					list.add(dp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return list;
		}
	}
	
	
	public MedicationToRemindEntity queryRemindByCreateTime(String createtime){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			MedicationToRemindEntity dp = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from medication_remind  where createtime = ?", new String[] { createtime });
				// Each matching row overwrites dp, so with several rows sharing a createtime the
				// last one read is returned, and null when none match.
				while (cursor.moveToNext()) {
					dp = new MedicationToRemindEntity();
					dp.setId(cursor.getInt(cursor.getColumnIndex("id")));
					dp.setMed_name(cursor.getString(cursor.getColumnIndex("med_name")));
					dp.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					dp.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					dp.setTime(cursor.getString(cursor.getColumnIndex("time")));
					dp.setCircle(cursor.getInt(cursor.getColumnIndex("circle")));
					dp.setIsOpen(cursor.getInt(cursor.getColumnIndex("isopen")));
					dp.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return dp;
		}
	}
	
	/**
	 * Deleting an id that has no row changes nothing and raises no error.
	 */
	public void delAlarmLog(int id){
		synchronized (DBHelper.LOCK){
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				db.execSQL("delete from medication_remind where id = ? ", new String[] { id+"" });
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.close();
				}
			}
		}
	}
}
