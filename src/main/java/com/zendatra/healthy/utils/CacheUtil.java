/*
 * Stores and reads back app cache data in the application's private files directory:
 * Java-serialized objects, lists of user entries and PNG bitmaps, plus helpers that age-check
 * image files and wipe cache files. Callers get the single instance through getInstance, whose
 * first Context is kept and used for every later file lookup. Writers delete any old file, then
 * write through an ObjectOutputStream. Readers check that the file exists, then deserialize; they
 * return null on failure and delete the file when the stored class no longer matches. The
 * user-list reader falls back to converting entries in the older UserInfoEntity format and
 * rewriting them in the new one, and clearAll uses the name prefixes below to pick which files to
 * delete.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.information.dao.HealthInfoDao;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.messagecenter.JPushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheUtil {

	/**
	 * Created lazily by getInstance and shared by all callers for the life of the process.
	 */
	private static CacheUtil instance = null;
	/**
	 * Resolves every cache name passed to the instance methods to a file in this context's private
	 * files directory.
	 */
	private Context context;

	public static final String DEBUG_TAG = "Cache_util";

	/**
	 * Constants ending in _RQ are request identifiers; constants ending in _CACHE or described as
	 * prefixes are file name prefixes, and only those listed in isCacheFile are removed by
	 * clearAll.
	 */
	public static final String GET_HOS_COORDINATE_RQ = "GET_HOS_COORDINATE_RQ";
	public static final String HOS_COORDINATE_CACHE = "HOS_COORDINATE_CACHE";

	public static final String BLINK_CACHE = "BLINK_CACHE";

	/**
	 * 医院列表缓存前缀
	 */
	public static final String HOSPITAL_LIST_CACHE = "HospitalListActivity_cache";
	/**
	 * 科室列表缓存前缀
	 */
	public static final String DEPARTMENT_LIST_CACHE = "DepartmentActivity_cache";
	/**
	 * 专家列表缓存前缀
	 */
	public static final String DOCTOR_LIST_CACHE = "DoctorListActivity_cache";
	/**
	 * 医院详情缓存前缀
	 */
	public static final String HOSPITAL_DETAIL_CACHE = "HospitalDescActivity_cache";
	/**
	 * 专家详情缓存前缀
	 */
	public static final String DOCTOR_DETAIL_CACHE = "DoctorDescActivity_cache";
	/**
	 * 我的收藏列表缓存前缀
	 */
	public static final String COLLECTION_CACHE = "MyCollectionActivity_cache";
	/**
	 * 健康咨询广告滚动图片缓存前缀
	 */
	public static final String AD_CACHE = "HomeFragment_ad_cache";
	/**
	 * 医院广告滚动图片缓存前缀
	 */
	public static final String HOSPITAL_AD_CACHE = "hospital_ad_cache";
	/**
	 * 楼层缓存前缀
	 */
	public static final String FLOORS_CACHE = "FLOORS_CACHE";
	/**
	 * 健康报告缓存前缀
	 */
	public static final String HEALTH_REPORT_CACHE = "health_report_cache";
	/**
	 * Begins with the HEALTH_REPORT_CACHE text, so in isCacheFile a name such as
	 * "health_report_detail_cache_1" already matches the shorter prefix.
	 */
	public static final String HEALTH_REPORT_DETAIL_CACHE = "health_report_detail_cache";

	/**
	 * 新首页楼层缓存前缀
	 */
	public static final String GET_HOS_BUILDING_RQ = "GET_HOS_BUILDING_RQ";
	public static final String HOS_BUILDING_CACHE = "HOS_BUILDING_CACHE";

	/**
	 * 挂号最近一次查询记录前缀
	 */
	public static final String QueueDetail = "QueueDetail";
	/**
	 * 挂号实时查询规则前缀
	 */
	public static final String QueueDetailRQ = "QueueDetailRQ";

	// 请求标识
	/**
	 * 获取医院列表请求标识
	 */
	public static final String GET_HOSPITAL_LIST_RQ = "get_hospital_list_request";
	/**
	 * 获取科室列表请求标识
	 */
	public static final String GET_DEMPARTMENT_LIST_RQ = "get_department_list_request";
	/**
	 * 获取专家列表请求标识
	 */
	public static final String GET_DOCTOR_LIST_RQ = "get_doctor_list_request";
	/**
	 * 获取医院详情请求标识
	 */
	public static final String GET_HOSPITAL_DETAIL_RQ = "get_hospital_detail_request";
	/**
	 * 获取专家详情请求标识
	 */
	public static final String GET_DOCTOR_DETAIL_RQ = "get_doctor_detail_request";
	/**
	 * 获取科室详情请求标识
	 */
	public static final String GET_DEPARTMENT_DETAIL_RQ = "get_department_detail_request";
	/**
	 * 获取我的收藏列表请求标识
	 */
	public static final String GET_MYCOLLECTIONS_RQ = "get_my_collections_request";
	/**
	 * 获取健康咨询信息列表请求标识
	 */
	public static final String GET_INFOMATION_LIST_RQ = "get_infomation_list_request";
	/**
	 * 获取最新版本请求标识
	 */
	public static final String GET_LAST_VERSION_CHECK_RQ = "get_last_version_check_request";
	/**
	 * 获取医院广告滚动图信息请求标识
	 */
	public static final String GET_HOS_AD_CHECK_RQ = "get_hos_advertisement_request";
	/**
	 * 获取广告滚动图信息请求标识
	 */
	public static final String GET_AD_CHECK_RQ = "get_advertisement_request";
	/**
	 * These request identifiers have no matching file prefix in isCacheFile.
	 */
	public static final String GET_HEALTH_REPORT_RQ = "get_health_report_request";
	public static final String GET_HEALTH_REPORT_DETAIL_RQ = "get_health_report_detail_request";
	public static final String GET_SCORE_MONEY_RQ = "GET_SCORE_MONEY_RQ";
	/**
	 * 获取首页楼层信息
	 */
	public static final String GET_FLOORS_RQ = "GET_FLOORS_RQ";
	/**
	 * 获取常见病信息
	 */
	public static final String COMMON_DISEASE_CACHE = "COMMON_DISEASE_CACHE";
	public static final String GET_COMMON_DISEASE_RQ = "GET_COMMON_DISEASE_RQ";

	/**
	 * 获取更新医院热点的标志
	 */
	public static final String UPDATE_HOS_HOT_FLAG_RQ="UPDATE_HOS_HOT_FLAG_RQ";
	/**
	 * Not listed in isCacheFile, so files with this prefix survive clearAll.
	 */
	public static final String UPDATE_HOS_HOT_FLAG_CACHE="UPDATE_HOS_HOT_FLAG_CACHE";
	/**
	 * 获取日间号表
	 */
	public static final String GET_NORMAL_SCHEDULE_RQ = "GET_NORMAL_SCHEDULE_RQ";
	/**
	 * Not listed in isCacheFile, so schedule cache files survive clearAll.
	 */
	public static final String NORMAL_SCHEDULE_CACHE = "NORMAL_SCHEDULE_CACHE";

	/**
	 * 获取电子病历信息
	 */
	public static final String GET_ELECTRIC_CASE_CACHE_RQ = "GET_ELECTRIC_CASE_CACHE_RQ";
	public static final String ELECTRIC_CASE_CACHE = "ELECTRIC_CASE_CACHE";

	/**
	 * 获取圈子列表
	 */
	public static final String GET_CIRCLE_LIST_RQ = "GET_CIRCLE_LIST_RQ";
	public static final String CIRCLE_LIST_CACHE = "CIRCLE_LIST_CACHE";
	/**
	 * Starts with "MINE_", so it does not match the CIRCLE_LIST_CACHE prefix and these files
	 * survive clearAll.
	 */
	public static final String MINE_CIRCLE_LIST_CACHE = "MINE_CIRCLE_LIST_CACHE";
	public static final String GET_MINE_CIRCLE_LIST_RQ = "GET_MINE_CIRCLE_LIST_RQ";

	/**
	 * 圈子置顶话题
	 */
	public static final String GET_CIRCLE_TOP_TOPIC_RQ = "GET_CIRCLE_TOP_TOPIC_RQ";
	public static final String CIRCLE_TOP_TOPIC = "CIRCLE_TOP_TOPIC";

	/**
	 * 圈子最新话题
	 */
	public static final String GET_NEW_TOPIC_RQ = "GET_NEW_TOPIC_RQ";
	public static final String NEW_TOPIC_CACHE = "NEW_TOPIC_CACHE";


	/**
	 *圈子话题详情
	 */
	public static final String GET_CIRCLE_DETAIL_TOPIC_RQ = "GET_CIRCLE_DETAIL_TOPIC_RQ";
	public static final String CIRCLE_DETAIL_TOPIC = "CIRCLE_DETAIL_TOPIC";
	/**
	 * 保存时间信息的SharedPreferences名称
	 */
	public static final String PREFT_NAME = "request_last_time";

	/**
	 * Neither name is checked in isCacheFile, so files named with them are kept by clearAll.
	 */
	public static final String MESSAGES_LIST = "MESSAGES_LIST";
	public static final String MOOD_LIST = "MOOD_LIST";


	private CacheUtil(Context context) {
		this.context = context;
	}

	/**
	 * Only the Context from the first call is stored; contexts passed on later calls are ignored.
	 */
	public static CacheUtil getInstance(Context context) {
		if (instance == null) {
			instance = new CacheUtil(context);
		}
		return instance;
	}

	/**
	 * 获取bitmap
	 *
	 * @param pathString  路径
	 * @param diff_max 最大缓存时间差距（毫秒）
	 * */
	public static Bitmap getDiskBitmap(String pathString, long diff_max) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				long last_modift_time = file.lastModified();
				long now = System.currentTimeMillis();
				long diff = now - last_modift_time;
				// A file exactly diff_max old still counts as fresh; only a strictly larger age
				// rejects it.
				if (diff > diff_max) {
					bitmap = null;
				} else {
					bitmap = BitmapFactory.decodeFile(pathString);
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 把bitmap缓存到本地
	 *
	 * @param bm        content
	 * @param path      路径
	 * @param pic_name 文件名
	 * */
	public static void saveBitmap(Bitmap bm, String path, String pic_name) {
		File bitmap_dir = new File(path);
		if (!bitmap_dir.exists()) {
			bitmap_dir.mkdirs();
		}
		File bitmap_file = new File(bitmap_dir, pic_name);
		try {
			// FileOutputStream truncates an existing file, so a previous image with the same name
			// is replaced.
			FileOutputStream out = new FileOutputStream(bitmap_file);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				// Runs even when compress or flush throws, so the stream is closed before the
				// IOException reaches the outer catch.
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断缓存是否可读取
	 *
	 * @return 能否读取到缓存对象
	 * */
	public boolean isReadDataCache(String cachefile) {
		return readObject(cachefile) != null;
	}

	/**
	 * 读取缓存
	 *
	 * @return Serializable 序列化对象
	 * */
	public Serializable readObject(String file) {
		Logger.e("读取缓存 " + file);
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable data = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			data = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data2 = context.getFileStreamPath(file);
				data2.delete();
			}
		} finally {
			// Each close sits in its own try so a failure closing one stream, or a stream that was
			// never opened, still lets the other close run.
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Reads one String written by saveMainUid. If the stored object is not a String, the cast
	 * throws, the exception is caught, and null is returned.
	 */
	public String readMainUid(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		String data = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			data = (String) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data2 = context.getFileStreamPath(file);
				data2.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 写缓存
	 *
	 * @param ser  序列化对象
	 * @param file 缓存名称
	 * @return 是否写入成功
	 * */
	public boolean saveMainUid(String ser, String file) {
		File data = context.getFileStreamPath(file);
		if (data.exists())
			data.delete();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断缓存是否存在
	 *
	 * @return 存在、不存在
	 * */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 删除某一时间前缓存的文件
	 *
	 * @param context 上下文
	 * @param name    文件名称
	 * */
	public void clearCache(Context context, String name) {
		clearTypeCacheFolder(context.getFilesDir(), System.currentTimeMillis(),
				name);
	}

	/**
	 * 清除缓存目录
	 *
	 * @param dir     目录
	 * @param curTime 当前系统时间
	 * @return 删除文件总数
	 */
	public int clearTypeCacheFolder(File dir, long curTime, String type) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles can return null for an unreadable directory; the resulting exception
				// is caught and the count so far is returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearTypeCacheFolder(child, curTime,
								type);
					}
					if (child.lastModified() < curTime) {
						if (child.getName().indexOf(type) >= 0) {
							if (child.delete()) {
								deletedFiles++;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * 删除缓存
	 */
	public void deleteFile(String file) {
		saveObject(null, file);
	}

	// 序列化与读取，写入缓存相关
	/**
	 * 保存对象
	 *
	 * @param ser  序列化对象
	 * @param file 文件名称
	 * @return 是否写入成功
	 * */
	public boolean saveObject(Serializable ser, String file) {
		Logger.e("保存缓存 " + file);
		if ("LOGIN_INFO".equals(file.toString().trim())) {
			if (ser == null) {
				// 清除极光推送别名
				JPushManager.clearAlias(context);
			} else {
				// 设置极光推送别名
				JPushManager.setAlias(context,((UserInfoEntityNew) ser).getUid());
			}
		}

		// The old file is deleted first, so if the write below fails the previous cache is gone
		// rather than left in place.
		File data = context.getFileStreamPath(file);
		if (data.exists())
			data.delete();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 保存图片
	 *
	 * @param bm   图片对象
	 * @param file 文件名称
	 * */
	public void saveBitmap(Bitmap bm, String file) {
		Logger.e("保存图片缓存 " + file);
		File data = context.getFileStreamPath(file);
		if (data.exists())
			data.delete();
		try {
			FileOutputStream out = new FileOutputStream(data);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存中获取图片
	 *
	 * @param fileName 文件名称
	 * @return Bitmap 文件不存在时为null
	 */
	public Bitmap getBitmap(String fileName) {
		File data = context.getFileStreamPath(fileName);
		Logger.e("BLINK_TAG", "bitmap getAbsolutePath "
				+ data.getAbsolutePath());
		Bitmap bitmap = null;
		if (data.exists()) {
			Logger.e("bitmap exsited ");
			bitmap = BitmapFactory.decodeFile(data.getAbsolutePath());
		}
		return bitmap;
	}

	/**
	 * 写缓存
	 *
	 * @param ls       序列化对象
	 * @param filename 缓存名称
	 * */
	public void writeObj(List<UserInfoEntityNew> ls, String filename) {
		File data = context.getFileStreamPath(filename);
		if (data.exists())
			data.delete();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			for (UserInfoEntityNew st : ls) {
				oos.writeObject(st);
			}
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 写缓存
	 *
	 * @param ls       序列化对象
	 * @param filename 缓存名称
	 * */
	public void writeUserInfoEntityObj(List<UserInfoEntity> ls, String filename) {
		File data = context.getFileStreamPath(filename);
		if (data.exists())
			data.delete();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			for (UserInfoEntity st : ls) {
				oos.writeObject(st);
			}
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取缓存
	 *
	 * @param filename 文件名称
	 * @return 用户列表，读取失败时为null
	 * */
	public List<UserInfoEntityNew> readObj(String filename) {
		List<UserInfoEntityNew> ls = new ArrayList<UserInfoEntityNew>();
		Logger.e("读取缓存 " + filename);
		if (!isExistDataCache(filename))

		{
			ls = null;
			return ls;
		} else {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = context.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				// Stops reading when the file stream reports no more available bytes, because
				// writeObj stores no entry count.
				while (fis.available() > 0) {
					ls.add((UserInfoEntityNew) ois.readObject());
				}
			} catch (FileNotFoundException e) {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				// 反序列化失败 - 删除缓存文件
				if (e instanceof InvalidClassException) {
					File data2 = context.getFileStreamPath(filename);
					data2.delete();
				}
				// If the file was deleted just above, the fallback cannot open it and returns
				// null. If the entries were only of the old type, so the cast failed, the fallback
				// converts and rewrites them.
				ls = readUserInfoEntityObj(filename);
			} finally {
				try {
					ois.close();
				} catch (Exception e) {
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return ls;
	}

	/**
	 * 以旧格式读取缓存，转换为新格式后重新写入
	 *
	 * @param filename 文件名称
	 * @return 用户列表，读取失败时为null
	 * */
	private List<UserInfoEntityNew> readUserInfoEntityObj(String filename) {
		List<UserInfoEntity> ls = new ArrayList<UserInfoEntity>();
		List<UserInfoEntityNew> lss = new ArrayList<UserInfoEntityNew>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			while (fis.available() > 0) {
				ls.add((UserInfoEntity) ois.readObject());
			}

			for (UserInfoEntity infoEntity : ls) {
				UserInfoEntityNew entityNew = new UserInfoEntityNew();
				entityNew.setAddress(infoEntity.getAddress());
				entityNew.setUid(infoEntity.getUid());
				entityNew.setUserStat(infoEntity.getUserStat());
				entityNew.setImgUrl(infoEntity.getImgUrl());
				entityNew.setPassword(infoEntity.getPassword());
				entityNew.setPWD12320(infoEntity.getPWD12320());
				entityNew.setRealName(infoEntity.getRealName());
				entityNew.setRemarkName(infoEntity.getRemarkName());
				entityNew.setTelephone(infoEntity.getTelephone());
				entityNew.setUserName(infoEntity.getUserName());
				entityNew.setIDCardNo(infoEntity.getIDCardNo());
				lss.add(entityNew);
			}
			// Runs while this method's input streams on the same file are still open; writeObj
			// deletes and recreates the file.
			writeObj(lss,filename);
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return lss;
	}

	/**
	 * 读取缓存
	 *
	 * @param filename 文件名称
	 * @return 缓存不存在时为空列表，读取失败时为null
	 * */
	public List<String> readChildUid(String filename) {
		List<String> strings = new ArrayList<String>();
		if (isExistDataCache(filename)) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = context.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				while (fis.available() > 0) {
					strings.add((String) ois.readObject());
				}
			} catch (FileNotFoundException e) {
				strings = null;
			} catch (Exception e) {
				e.printStackTrace();
				// 反序列化失败 - 删除缓存文件
				if (e instanceof InvalidClassException) {
					File data2 = context.getFileStreamPath(filename);
					data2.delete();
				}
				strings = null;
			} finally {
				try {
					ois.close();
				} catch (Exception e) {
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return strings;
	}

	/**
	 * 写缓存
	 *
	 * @param ls       序列化对象
	 * @param filename 缓存名称
	 * */
	public void writeChildUid(List<String> ls, String filename) {
		Logger.e("hjk", "writeObj file " + filename);
		File data = context.getFileStreamPath(filename);
		if (data.exists())
			data.delete();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			for (String st : ls) {
				oos.writeObject(st);
			}
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 清除缓存路径下所有缓存
	 *
	 * @param context 上下文
	 * @param clear_login_info 是否清除登录信息
	 */
	public void clearAll(Context context, boolean clear_login_info) {
		Logger.e("删除所有缓存 （是否删除登录信息:" + clear_login_info + "）");

		// 删除全部本地缓存
		File root = context.getFilesDir();
		if (root != null && root.isDirectory()) {
			try {
				// Only top-level entries whose names match isCacheFile are removed; files such as
				// LOGIN_INFO are left for the clear_login_info step.
				for (File child : root.listFiles()) {
					if (isCacheFile(child.getName())) {
						Logger.e("即将删除缓存 " + child.getName());
						child.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 清除时间信息
		SharedPreferences mSharedPreferences = context.getSharedPreferences(PREFT_NAME, Context.MODE_PRIVATE);
		// Empties the whole PREFT_NAME preferences file; commit writes it synchronously.
		mSharedPreferences.edit().clear().commit();

		// 清除网络图片文件夹
		BaseApplication.getInstance().getImageLoader().clearDiscCache();
		BaseApplication.getInstance().getImageLoader().clearMemoryCache();
		Logger.e("已删除ImageLoader硬盘缓存和内存缓存");

		File img_cache_root = new File(AppConfig.getIMGFolderName(context));
		if (img_cache_root != null && img_cache_root.isDirectory()) {
			try {
				// Deletes only direct children; File.delete fails on a non-empty subdirectory, so
				// such folders stay.
				for (File child : img_cache_root.listFiles()) {
					Logger.e("删除图片文件 " + child.getName());
					child.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 清除登录信息
		if (clear_login_info) {
			UserInfoManager.getInstance().clearLoginInfo(context);
			Logger.e("已删除登录信息");
		}

		HealthInfoDao healthInfoDao = new HealthInfoDao(context);
		healthInfoDao.delAllInfomation();

	}

	/**
	 * Matches name prefixes only, so "HospitalListActivity_cache_42" is a cache file, while a name
	 * that merely contains a prefix further in is not.
	 */
	private boolean isCacheFile(String name) {
		return name.startsWith(HOSPITAL_LIST_CACHE) || //
				name.startsWith(DEPARTMENT_LIST_CACHE) || //
				name.startsWith(DOCTOR_LIST_CACHE) || //
				name.startsWith(HOSPITAL_DETAIL_CACHE) || //
				name.startsWith(DOCTOR_DETAIL_CACHE) || //
				name.startsWith(COLLECTION_CACHE) || //
				name.startsWith(AD_CACHE) || //
				name.startsWith(HOSPITAL_AD_CACHE) || //
				name.startsWith(HEALTH_REPORT_CACHE) || //
				name.startsWith(HEALTH_REPORT_DETAIL_CACHE) || //
				name.startsWith(HOS_BUILDING_CACHE) || //
				name.startsWith(FLOORS_CACHE) || //
				name.startsWith("HOS_HOSPITALS_HISTORY") || //
				name.startsWith("DEPARTMENT_HISTORY_CACHE") || //
				name.startsWith("DOC_HISTORY_CACHE") || //
				name.startsWith("HomeFragment_LH_cache") || //
				name.startsWith("HealthInfomation_cache_") || //
				name.startsWith("DiseaseDetailActivity_DD_cache") || //
				name.startsWith("MedicineOrDiseaseHistory") || //
				name.startsWith(COMMON_DISEASE_CACHE) || //
				name.startsWith(ELECTRIC_CASE_CACHE) || //
				name.startsWith(CIRCLE_LIST_CACHE) || //
				name.startsWith(CIRCLE_TOP_TOPIC) || //
				name.startsWith(CIRCLE_DETAIL_TOPIC) || //
				name.startsWith(NEW_TOPIC_CACHE) //
				;
	}

	/**
	 * 清除缓存路径下所有文件
	 *
	 * @param directory 目录
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
			return;
		}
	}


}
