/*
 * Reads and writes information entries in the healthinfomation table through the shared DBHelper,
 * with a type column grouping entries and a bigImg value of '1' marking the big-image entry of a
 * type and '0' the list entries. The insert routine and the three typed queries serialize on
 * DBHelper.LOCK, while the delete and read-count methods synchronize only on the DAO instance.
 * Callers normally take the shared object from getDefaultInstance, though the constructor is also
 * public. SQL calls are wrapped in try blocks that print failures and return an empty result,
 * except in addInfoReadNum, whose update errors reach the caller.
 */
package com.zendatra.healthy.information.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.healthy.db.DBHelper;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class HealthInfoDao {
	private static final String TAG = "HealthInfoDao";
	private DBHelper helper;
	/**
	 * Shared instance for getDefaultInstance, built from the first context passed in and kept
	 * afterwards.
	 */
	private static HealthInfoDao instance;

	public HealthInfoDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Double-checked creation: later calls return the first instance whatever context they pass.
	 */
	public static HealthInfoDao getDefaultInstance(Context context) {
		if (instance == null) {
			synchronized (HealthInfoDao.class) {
				if (instance == null) {
					instance = new HealthInfoDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * @Description:插入或更新数据
	 * */
	public synchronized void insertOrUpdateHealthInfomation(
			List<InfomationEntity> infomationEntities, String type) {
		// The whole batch runs in one transaction under the shared lock: if any row throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row of the
		// batch, not only the failing one.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				db.beginTransaction();

				// Each entry is matched by infoId; an existing row has every column overwritten,
				// type included, and a new infoId is inserted, so an entry appearing twice in the
				// list ends up as one row holding the later values.
				for (InfomationEntity infomationEntity : infomationEntities) {
					String sql = "select * from healthinfomation where infoId= ?  ";
					Cursor c = db.rawQuery(
							sql,
							new String[] { infomationEntity.getInfoId() });
					// The cursor is closed right after the existence check so none stays open
					// across the writes of the loop.
					boolean exists = c.moveToNext();
					c.close();
					if (exists) {
						String where = "infoId= ?";
						String[] whereValue = { infomationEntity.getInfoId() };
						
						ContentValues cv = new ContentValues() ;
						cv.put("infoId", infomationEntity.getInfoId());
						cv.put("infoTitle", infomationEntity.getInfoTitle());
						cv.put("infoDesc", infomationEntity.getInfoDesc());
						cv.put("imageUrl", infomationEntity.getImageUrl());
						cv.put("contentUrl", infomationEntity.getContentUrl());
						cv.put("readNum", infomationEntity.getReadNum());
						cv.put("createTime", infomationEntity.getCreateTime());
						cv.put("sortId", infomationEntity.getSortId());
						cv.put("bigImg", infomationEntity.getBigImg());
						cv.put("type", type);
						
						db.update("healthinfomation", cv, where, whereValue);
					} else {
						ContentValues cv = new ContentValues();
						cv.put("infoId", infomationEntity.getInfoId());
						cv.put("infoTitle", infomationEntity.getInfoTitle());
						cv.put("infoDesc", infomationEntity.getInfoDesc());
						cv.put("imageUrl", infomationEntity.getImageUrl());
						cv.put("contentUrl", infomationEntity.getContentUrl());
						cv.put("readNum", infomationEntity.getReadNum());
						cv.put("createTime", infomationEntity.getCreateTime());
						cv.put("sortId", infomationEntity.getSortId());
						cv.put("bigImg", infomationEntity.getBigImg());
						cv.put("type", type);
						db.insert("healthinfomation", null, cv);
					}

				}
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

	}

	/**
	 * @Description:按照页查询普通信息
	 * @param page
	 *            要查询的页数 ，type 类型
	 * */
	public List<InfomationEntity> queryInfomationByPage(int page, String type) {
		InfomationEntity infomationEntity;
		List<InfomationEntity> infomationEntities;
		// Readers lock DBHelper.LOCK, as does the insert transaction, while the other synchronized
		// writers lock only this DAO instance and do not exclude the readers.
		synchronized (DBHelper.LOCK) {
			infomationEntities = new ArrayList<InfomationEntity>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				// Only list entries (bigImg '0') of the given type are returned, 30 per 1-based
				// page, newest createTime first; page 3 skips (3-1)*30 = 60 rows and returns rows
				// 61 to 90, while page 1 needs no offset clause.
				if (page == 1) {
					cursor = db.rawQuery(
							"select * from healthinfomation where bigImg = '0' and  type = ?"
									+ " order by createTime DESC limit 30",
							new String[]{type});
				} else {
					cursor = db.rawQuery(
							"select * from healthinfomation where bigImg = '0' and  type = ?"
									+ " order by createTime DESC limit 30 offset "
									+ (page - 1) * 30, new String[]{type});
				}
				// An empty page or a failed query returns an empty list; a failure part way
				// through returns the rows read so far.
				while (cursor.moveToNext()) {
					infomationEntity = new InfomationEntity();
					infomationEntity.setInfoId(cursor.getString(cursor
							.getColumnIndex("infoId")));
					infomationEntity.setInfoTitle(cursor.getString(cursor
							.getColumnIndex("infoTitle")));
					infomationEntity.setInfoDesc(cursor.getString(cursor
							.getColumnIndex("infoDesc")));
					infomationEntity.setImageUrl(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
					infomationEntity.setContentUrl(cursor.getString(cursor
							.getColumnIndex("contentUrl")));
					infomationEntity.setReadNum(cursor.getString(cursor
							.getColumnIndex("readNum")));
					infomationEntity.setCreateTime(cursor.getString(cursor
							.getColumnIndex("createTime")));
					infomationEntity.setSortId(cursor.getString(cursor
							.getColumnIndex("sortId")));
					infomationEntity.setBigImg(cursor.getString(cursor
							.getColumnIndex("bigImg")));
					infomationEntities.add(infomationEntity);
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
			return infomationEntities;
		}
	}

	/**
	 * @Description:根据类型查询大图信息
	 * 
	 * */
	public InfomationEntity queryBigInfomationByType(String type) {
		InfomationEntity infomationEntitie;

		synchronized (DBHelper.LOCK) {
			// The entity is created before the query, so when no big-image row exists for the type
			// the caller gets an entity with unset fields rather than null.
			infomationEntitie = new InfomationEntity();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from healthinfomation where bigImg ='1'  and type =?",
						new String[]{type});
				// Every matching row overwrites the same entity, so with several big-image rows of
				// one type the last one the cursor yields is returned.
				while (cursor.moveToNext()) {
					infomationEntitie.setInfoId(cursor.getString(cursor
							.getColumnIndex("infoId")));
					infomationEntitie
							.setInfoTitle(cursor.getString(cursor
									.getColumnIndex("infoTitle")));
					infomationEntitie.setInfoDesc(cursor.getString(cursor
							.getColumnIndex("infoDesc")));
					infomationEntitie.setImageUrl(cursor.getString(cursor
							.getColumnIndex("imageUrl")));
					infomationEntitie.setContentUrl(cursor.getString(cursor
							.getColumnIndex("contentUrl")));
					infomationEntitie.setReadNum(cursor.getString(cursor
							.getColumnIndex("readNum")));
					infomationEntitie.setCreateTime(cursor.getString(cursor
							.getColumnIndex("createTime")));
					infomationEntitie.setSortId(cursor.getString(cursor
							.getColumnIndex("sortId")));
					infomationEntitie.setBigImg(cursor.getString(cursor
							.getColumnIndex("bigImg")));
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
			return infomationEntitie;
		}
	}

	/**
	 * @Description:按照类型得到本地数据的最新创建时间
	 * 
	 * */
	public String queryNewestTimeByType(String type) {
		// Returns the latest createTime among all rows of the type, big image or not; the empty
		// string stays only if the query throws, since max() over no matching rows still yields
		// one row, holding SQL NULL.
		String maxId = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		synchronized (DBHelper.LOCK) {
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select max(createTime) from healthinfomation where type = ?"
								,  new String[]{type});
				while (cursor.moveToNext()) {
					maxId = cursor.getString(0);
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
			return maxId;
		}
	}

	/**
	 * @Description:资讯总数
	 * 
	 * */
	public int queryInfomationCount() {
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		try {
			// Counts rows of every type and both bigImg values; 0 is returned when the query
			// fails.
			cursor = db.rawQuery("select count(*) from healthinfomation", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * @Description:根据类型删除所有资讯
	 * 
	 * */
	public synchronized void delAllInfomationByType(String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Removes both the list rows and the big-image rows of the type.
			db.execSQL("delete from healthinfomation where type = ?", new String[]{type});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * @Description:删除所有资讯
	 * 
	 * */
	public synchronized void delAllInfomation() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.beginTransaction();
			// Empties the table for every type.
			db.execSQL("delete from healthinfomation");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

	}

	/**
	 * @Description:更新阅读数
	 * 
	 * */
	public synchronized void addInfoReadNum(final String info_id, final int read_num) {

		Logger.e(TAG,
				"addInfoReadNum info_id " + info_id + " read_num " + read_num);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		// Sets the count to the given value rather than adding to it, on every row with that
		// infoId; it is stored as an integer although entities carry readNum as a String.
		cv.put("readNum", read_num);
		String where = "infoId=?" ;
		String where_value[] = { info_id };
		db.update("healthinfomation", cv,  where,  where_value);
	}

	/**
	 * @Description:删除最老一条数据
	 * 
	 * */
	public synchronized void delOldestInfomation() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Deletes the single row with the smallest id, whatever its type; on an empty table
			// min(id) is NULL, matches no row and nothing is deleted.
			db.execSQL("delete from healthinfomation where  id=(select min(id) from healthinfomation)");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * @Description:根据类型删除旧的大图资讯
	 * 
	 * */
	public synchronized void delOldBigInfomationBytype(String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			
			// Only big-image rows of the type are deleted; its list rows stay.
			db.execSQL("delete from healthinfomation where  type = ? and bigImg = ?", new String[]{type , "1"});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

}
