/*
 * Keeps the logged-in user and the main account in static fields backed by CacheUtil storage,
 * together with a list of all known accounts and, per main account, a list of child UIDs.
 * getCurrentUser and getMinUser read the stored entity and, when that read fails, convert an older
 * UserInfoEntity stored under the same key into UserInfoEntityNew and write it back. The save and
 * delete methods update memory and cache together, and editUserInfo pushes an edited entity into
 * the account list and into the main and current slots when UIDs match. The static getters return
 * a field of the current user only when it has authority, else "". showUserPwdErrorDialog reacts
 * to status "-1" with a blocking dialog that leads to LoginActivity or AccountAddActivity.
 */
package com.zendatra.healthy.application;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendatra.healthy.entity.UserInfoEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.messagecenter.JPushManager;
import com.zendatra.healthy.ui.AccountAddActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.widget.SingleChoiceDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录信息管理类
 */

public class UserInfoManager {
	
    /**
     * 所有用户
     */
    public static final String ALL_USER = "ALL_USER";
	/**
	 * 保存用户登录信息的key ,存放当前用户信息
	 */
	public static final String USER_KEY = "LOGIN_INFO";

	/**
	 * 保存用户登录后的登录信息key,,用来记住主帐号
	 */
	public static final String MAIN_USER_KEY = "MAIN_LOGIN_INFO";
	
	/**
	 * 主要用于保存子帐号信息
	 */
	public static final String USER_RELATIVE = "RELATIVE_INFO";


	public static final String USERLIST_UID = "UID_LIST";
	
	/**
	 * 保存主帐号拥有的所有子帐号的UID 前缀
	 */
	public static final String CHILD_OF_MIAN_UID="CHILD_OF_MIAN_UID";


	/**
	 * Created on the first getInstance call; the instance holds no state of its own, because the
	 * user data lives in static fields shared by every caller.
	 */
	private static UserInfoManager userManger = null;
	

	/**
	 * In-memory copy of the USER_KEY entity; null means not loaded yet or cleared, and the next
	 * getCurrentUser reloads it from the cache.
	 */
	private static UserInfoEntityNew currentUser = null;
	/**
	 * Overwritten on every getMinUser call, because that method rereads MAIN_USER_KEY each time
	 * instead of checking this field.
	 */
	private static UserInfoEntityNew mainUser = null;
	
	
	
	/**
	 * 将构造方法私有化
	 */
	private UserInfoManager() {
	}

	public static UserInfoManager getInstance() {
		if (userManger == null) {
			userManger = new UserInfoManager();
		}
		return userManger;
	}

    
    /**
	 * 从内存中获取UserInfoEntity 如果该对象没有初始化,则从本地读取并且初始化
	 * 
	 * @param context
	 * @return UserInfoEntity
	 */
	public UserInfoEntityNew getCurrentUser(Context context) {
		// The cache is read only while memory is empty; after that the in-memory object is
		// returned without touching storage.
		if ( currentUser== null) {
			try {
				// If the read or the cast fails, for example because the stored object is an older
				// UserInfoEntity, control moves to the catch block.
				currentUser = (UserInfoEntityNew) CacheUtil.getInstance(context)
				.readObject(USER_KEY);
			} catch (Exception e) {
				// 尝试读取旧版
				e.printStackTrace();
				UserInfoEntity  userInfoEntity = (UserInfoEntity) CacheUtil.getInstance(context)
				.readObject(USER_KEY);
				// Copies the eleven fields the older entity offers into a new entity; any other
				// field of UserInfoEntityNew keeps its default.
				UserInfoEntityNew user = new UserInfoEntityNew();
				user.setAddress(userInfoEntity.getAddress());
				user.setUid(userInfoEntity.getUid());
				user.setUserStat(userInfoEntity.getUserStat());
				user.setImgUrl(userInfoEntity.getImgUrl());
				user.setPassword(userInfoEntity.getPassword());
				user.setPWD12320(userInfoEntity.getPWD12320());
				user.setRealName(userInfoEntity.getRealName());
				user.setRemarkName(userInfoEntity.getRemarkName());
				user.setTelephone(userInfoEntity.getTelephone());
				user.setUserName(userInfoEntity.getUserName());
				user.setIDCardNo(userInfoEntity.getIDCardNo());
				// Writes the converted entity back under the same key, so the next read succeeds
				// without conversion.
				CacheUtil.getInstance(context).saveObject(user , USER_KEY);
				currentUser = user;
			}
		}
		// When nothing is stored, a fresh empty entity is returned but not kept, so callers can
		// call getUid without a null check and the next call tries the cache again.
		return currentUser ==null?new UserInfoEntityNew():currentUser;
	}
	
	public void setCurrentUser(Context context , UserInfoEntityNew user) {
		// A null user or one without authority is ignored and leaves memory and cache unchanged.
		if (user == null || (user != null && !user.hasAuthor()))
			return;

		currentUser =  user;
		CacheUtil.getInstance(context).saveObject(user, USER_KEY);
	}
	

	
	
	/**
	 * 从本地读取MAIN_USER_KEY 来指定主帐号信息
	 * @param context
	 * @return
	 */
	public UserInfoEntityNew getMinUser(Context context){
		// Unlike getCurrentUser, this always rereads the cache, so a value written by setMainUser
		// is seen immediately.
		try {
			mainUser = (UserInfoEntityNew) CacheUtil.getInstance(context)
			.readObject(MAIN_USER_KEY);
		} catch (Exception e) {
			// 尝试读取旧版
			e.printStackTrace();
			UserInfoEntity  userInfoEntity = (UserInfoEntity) CacheUtil.getInstance(context)
			.readObject(MAIN_USER_KEY);
			UserInfoEntityNew user = new UserInfoEntityNew();
			user.setAddress(userInfoEntity.getAddress());
			user.setUid(userInfoEntity.getUid());
			user.setUserStat(userInfoEntity.getUserStat());
			user.setImgUrl(userInfoEntity.getImgUrl());
			user.setPassword(userInfoEntity.getPassword());
			user.setPWD12320(userInfoEntity.getPWD12320());
			user.setRealName(userInfoEntity.getRealName());
			user.setRemarkName(userInfoEntity.getRemarkName());
			user.setTelephone(userInfoEntity.getTelephone());
			user.setUserName(userInfoEntity.getUserName());
			user.setIDCardNo(userInfoEntity.getIDCardNo());
			CacheUtil.getInstance(context).saveObject(user , MAIN_USER_KEY);
			mainUser = user;
		}
		// Returns an empty entity instead of null when nothing is stored under MAIN_USER_KEY.
		return mainUser ==null ?new UserInfoEntityNew():mainUser;
	}
	
	
	

	
	/**
	 * 返回与主帐号相关联的所有账户
	 * @param context
	 * @return
	 */
	public List<UserInfoEntityNew> getAllChildUserAndMain(Context context){
		// Child UIDs are stored under the prefix plus the main UID, for example main UID "100"
		// gives the key "CHILD_OF_MIAN_UID100".
		List<String> uidList = CacheUtil.getInstance(context).readChildUid(CHILD_OF_MIAN_UID+getMinUser(context).getUid());
		List<UserInfoEntityNew> allRelativeUserList = CacheUtil.getInstance(context).readObj(ALL_USER);
		List<UserInfoEntityNew> result = new ArrayList<UserInfoEntityNew>();
		if(null == allRelativeUserList){
			allRelativeUserList = new ArrayList<UserInfoEntityNew>();
		}
		result.clear();
		// The main account is placed first, so index 0 is the main account; clearUserRelativeInfo
		// relies on this when it removes element 0.
		result.add(getMinUser(context));
		for(int i = 0;i < allRelativeUserList.size();i++){
				// Keeps only ALL_USER entries whose UID is in the child list, in ALL_USER order,
				// and removes each matched UID so a repeated entry is skipped: child list [a,b]
				// and ALL_USER [b,a,b] give [main,b,a].
				if(uidList != null && uidList.contains(allRelativeUserList.get(i).getUid())){
					uidList.remove(allRelativeUserList.get(i).getUid());//去重
					result.add(allRelativeUserList.get(i));
				}
		}
		return result;
		
	}
	
	/**
	 * 查出主体的UID和其所属的子账户的UID
	 * @param context
	 * @return
	 */
	public List<String> getAllUidChildAndMain(Context context){
		List<String> uidList = CacheUtil.getInstance(context).readChildUid(CHILD_OF_MIAN_UID+getMinUser(context).getUid());
		if(uidList==null){
			uidList=new ArrayList<String>();
		}
		// The main UID is appended after the children, so children [a,b] give [a,b,main].
		uidList.add(getMinUser(context).getUid());
		return uidList;
	}
	

	/**
	 * 保存登录股的用户信息,内存和本地
	 * 
	 * @param context
	 * @param userEntity
	 */
	public void saveLoginInfo(Context context, UserInfoEntityNew userEntity) {
		// Rejects null or unauthorised entities before anything is written.
		if (userEntity == null || (userEntity != null && !userEntity.hasAuthor()))
			return;
		
		currentUser =  userEntity;
		CacheUtil.getInstance(context).saveObject(userEntity, USER_KEY);
		// editUserInfo replaces the matching ALL_USER entry and, since the UID equals the current
		// user's, writes USER_KEY again; it also updates MAIN_USER_KEY when this is the main
		// account.
		editUserInfo(context, userEntity);
	}
	
	/**
	 * 登录时，若添加了新的主帐号，先实例化这个主帐号
	 * @param context
	 * @param userEntity
	 */
	public void editMainPwd(Context context , UserInfoEntityNew userEntity){
		// Like saveLoginInfo, but the entity also becomes the main account instead of being merged
		// into ALL_USER.
		if (userEntity == null || (userEntity != null && !userEntity.hasAuthor()))
			return;
		
		currentUser =  userEntity;
		CacheUtil.getInstance(context).saveObject(userEntity, USER_KEY);
		// setMainUser writes only the cache; the mainUser field picks the value up on the next
		// getMinUser call.
		setMainUser(context , userEntity);
	}
	/**
	 * 设置主帐号
	 * @param context
	 * @param mainUser
	 */
	public void setMainUser(Context context , UserInfoEntityNew mainUser){
		// Writes the given entity as is, with no null or authority check.
		CacheUtil.getInstance(context).saveObject(mainUser, MAIN_USER_KEY);
	}
	
	
	/**
	 * 设置子帐号成功之后，将子帐号保存
	 * 
	 * @param context
	 * @param userEntity
	 */
	public void setRelativeAccountOk(Context context , UserInfoEntityNew userEntity){
		if (userEntity == null || (userEntity != null && !userEntity.hasAuthor()))
			return;
		// Only switches the current user; ALL_USER and the child UID list are updated separately
		// by setAddAccountOk and addChildAboutMian.
		currentUser =  userEntity;
		CacheUtil.getInstance(context).saveObject(userEntity, USER_KEY);//设为当前子帐户
	}
	
	
	
	
	public void setAddAccountOk(Context context , UserInfoEntityNew userEntity){
    	if (userEntity == null || (userEntity != null && !userEntity.hasAuthor()))
			return;
        // Inserts or replaces an account in ALL_USER by UID: a matching entry is removed and the
        // new entity is appended at the end, so a replaced account moves to the last position.
        List<UserInfoEntityNew> infoEntities = new ArrayList<UserInfoEntityNew>();//所有用户
        UserInfoEntityNew deleteUserEntity = null;
        infoEntities = CacheUtil.getInstance(context).readObj(ALL_USER);
        if(infoEntities==null){
        	infoEntities = new ArrayList<UserInfoEntityNew>();
        }
        // If several stored entries share the UID, the last one found is the one removed.
        for(UserInfoEntityNew userInfoEntity : infoEntities)
        {
       	     if(userInfoEntity.getUid().equals(userEntity.getUid())){
       	    	   deleteUserEntity = userInfoEntity;
       	     }
        }
        
        if(deleteUserEntity!=null){
      	   infoEntities.remove(deleteUserEntity);
         }
         infoEntities.add(userEntity);
         CacheUtil.getInstance(context).writeObj(infoEntities, ALL_USER);  
	}
	
	
	/**
	 * Appends the UID to the current main account's child list without checking whether it is
	 * already there, so adding the same UID twice stores it twice.
	 */
	public void addChildAboutMian(Context context ,String uid){
		String main_uid = getMinUser(context).getUid();//当前主账户的uid
		List<String> uidList =new ArrayList<String>();
		uidList = CacheUtil.getInstance(context).readChildUid(CHILD_OF_MIAN_UID+main_uid);
		if(uidList==null){
			uidList=new ArrayList<String>();
		}
		uidList.add(uid);
		CacheUtil.getInstance(context).writeChildUid(uidList, CHILD_OF_MIAN_UID+main_uid);
	}
	
	
	
	/**
	 * 对删除子帐号之后的操作
	 * @param context
	 * @param userEntity
	 */
	public void setDelAccountOk(Context context , UserInfoEntityNew userEntity){
		if (userEntity == null || (userEntity != null && !userEntity.hasAuthor()))
			return;
		
		// Read before the comparison so the current user can fall back to the main account.
		UserInfoEntityNew mainEntitiy = getMinUser(context);
        // When the deleted child is the current user, the current user becomes the main account,
        // both in memory and in USER_KEY.
        if(userEntity.getUid().equals(getCurrentUser(context).getUid())){
        	currentUser = mainEntitiy;
        	CacheUtil.getInstance(context).saveObject(mainEntitiy , USER_KEY);//切换到当前要删除的子帐号的主帐号
        }
        String main_uid = mainEntitiy.getUid();
        List<String> userInfoEntities = CacheUtil.getInstance(context).readChildUid(CHILD_OF_MIAN_UID+main_uid);
        if(userInfoEntities==null){
        	userInfoEntities = new ArrayList<String>();
        }
        // The scan runs to the end, so position is the last matching index and only that entry is
        // removed: [a,b,a] with a deleted becomes [a,b].
        int position = -1;
		for(int i = 0;i < userInfoEntities.size(); i++)
        {
       	     if(userInfoEntities.get(i).equals(userEntity.getUid())){
       	    	position=i;
       	     }
        }
        if(position != -1){
        	userInfoEntities.remove(position);
        }
        // The list is written back even when no UID matched.
        CacheUtil.getInstance(context).writeChildUid(userInfoEntities, CHILD_OF_MIAN_UID+main_uid);
	}
	
    /**
     * 将修改之后的userInfo替换之前的
     * @param entity
     */
    public void editUserInfo(Context context ,UserInfoEntityNew entity){
    	// Replaces every ALL_USER entry with the same UID at its own index, keeping the order; an
    	// entity whose UID is not in the list is not added.
    	List<UserInfoEntityNew> entities = new ArrayList();
    	entities = CacheUtil.getInstance(context).readObj(ALL_USER);
    	if(entities==null){
    		entities = new ArrayList<UserInfoEntityNew>();
    	}
    	for(int i = 0;i<entities.size();i++){
    		if(entity.getUid().equals(entities.get(i).getUid())){
    			entities.remove(i);
    			entities.add(i, entity);
    		}
    	}
    	CacheUtil.getInstance(context).writeObj(entities, ALL_USER);
    	// getMinUser rereads the cache, so the comparison uses the stored main account, not an
    	// older in-memory copy.
    	if(getMinUser(context).getUid().equals(entity.getUid())){
    		mainUser = entity;
    		CacheUtil.getInstance(context).saveObject(entity, MAIN_USER_KEY);
    	}
    	// Compared separately because the edited entity may be the current user, the main account,
    	// both or neither.
    	if(getCurrentUser(context).getUid().equals(entity.getUid())){
    		currentUser = entity;
    		CacheUtil.getInstance(context).saveObject(entity, USER_KEY);
    	}
    }

	/**
	 * 清空登录时保存的用户信息
	 * 
	 * @param context
	 */
	
	public void  clearLoginInfo(Context context){
		// Memory is nulled and both keys are overwritten with empty entities, so later reads find
		// an empty entity instead of the previous user.
		currentUser = null;
		mainUser = null;
        CacheUtil.getInstance(context).saveObject(new UserInfoEntityNew(), USER_KEY);
        CacheUtil.getInstance(context).saveObject(new UserInfoEntityNew(), MAIN_USER_KEY);
	}
	
	/**
	 * 退出登录时清除与当前账号相关联的用户信息
	 * @param context
	 */
	public void clearUserRelativeInfo(Context context ,  List<UserInfoEntityNew> entity){
		// Expects a list shaped like getAllChildUserAndMain with the main account at index 0; an
		// empty list makes remove(0) throw IndexOutOfBoundsException, and the caller's list is
		// changed in place.
		entity.remove(0);//移除列表中的第一个账号
		String uid = getMinUser(context).getUid();
		// The remaining accounts go under ALL_USER plus the main UID, a different key from the
		// ALL_USER list the other methods use.
		CacheUtil.getInstance(context).writeObj(entity, ALL_USER+uid);
	}
	
	/**
	 * 获取用户状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserState(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		// Each static getter below follows this pattern: it loads the current user through the
		// singleton and returns the field only when hasAuthor is true, otherwise an empty string.
		return loginAuthor.hasAuthor() ? loginAuthor.getUserStat() : "";
	}

	/**
	 * 获取真实姓名
	 * 
	 * @param context
	 * @return
	 */
	public static String getRealName(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getRealName() : "";
	}
	
	/**
	 * 获取论坛帐号
	 * 
	 * @param context
	 * @return
	 */
	public static String getBBSId(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getBBSUid() : "";
	}

	/**
	 * 获取昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getNickName() : "";
	}

	/**
	 * 获取电话号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getTelephone() : "";
	}

	/**
	 * 获取UID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUid(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getUid() : "";
	}

	/**
	 * 获取当前用户密码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getPassword() : "";
	}
	
	
	/**
	 * 获取当前用户身份证号
	 * 
	 * @param context
	 * @return
	 */
	public static String getIDCardNo(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getIDCardNo() : "";
	}
	
	

	
	/**
	 * 获取当前用户12320密码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPWD12320(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		return loginAuthor.hasAuthor() ? loginAuthor.getPWD12320() : "";
	}

	/**
	 * 判断当前用户是否有权限
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasAuthor(Context context) {
		UserInfoEntityNew loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(context);
		// getCurrentUser never returns null, so this returns false, not a null error, when no user
		// is stored.
		return loginAuthor.hasAuthor();
	}

	/**
	 * 用户登陆
	 * 
	 * @param context
	 */
	public static void login(Context context) {
		// Opens the login screen and then records the login-entry analytics event.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		UmengAnalysis.LoginEnter(context);
	}
	/**
	 * Shared across calls so repeated errors reuse one dialog slot: a showing dialog is dismissed
	 * before a new one is created, and a tap sets the slot back to null.
	 */
	private static SingleChoiceDialog dialog;
	public void showUserPwdErrorDialog(final Context context , String userStatus){
	    Logger.e("showUserPwdErrorDialog");
        // Only status "-1" leads to any action; other values return without effect.
        if ("-1".equals(userStatus)) {
			// The push alias is cleared before either dialog is shown.
			JPushManager.clearAlias(context);

            // 如果是主账户密码错误
            if (UserInfoManager.getUid(context).equals(getMinUser(context).getUid())) {
				 // Each of the three branches, no dialog, a showing dialog, or one that exists but
				 // is hidden, builds the same dialog and differs only in the log tag and whether
				 // dismiss is called first.
				 if(dialog==null){
					 Logger.e("dialog","0");
					 dialog = DialogUtils.showSingleChoiceDialog(context,
							 "主账号密码错误请重新登录", null, "是");
					 // The dialog cannot be cancelled, so the only way out is the "是" button.
					 dialog.setCancelable(false);
					 dialog.setChoiceTwoListener("是", new View.OnClickListener() {

					 							@Override
					 							public void onClick(View arg0) {
					 								dialog.dismiss();
					 								// Resetting the slot lets the next error create a
					 								// new dialog through the null branch.
					 								dialog = null;
					 								// 跳转到登录页之前，记下手机号
					 								String phone = UserInfoManager.getPhoneNumber(context);
					 								// The phone number is read before this call because
					 								// clearing leaves an empty current user; the saved
					 								// number is passed to the login screen as
					 								// "skip_Phone".
					 								clearLoginInfo(context);
					 								Intent intent = new Intent(context, LoginActivity.class);
					 								intent.putExtra("skip_Phone", phone);
					 								UmengAnalysis.LoginEnter(context);
					 								context.startActivity(intent);
					 							}
					 						
					 						});
		 					}else if (dialog.isShowing()){
		 						Logger.e("dialog","1");
		 						dialog.dismiss();
		 						dialog = DialogUtils.showSingleChoiceDialog(context,
		 								"主账号密码错误请重新登录", null, "是");
		 						dialog.setCancelable(false);
		 						dialog.setChoiceTwoListener("是", new View.OnClickListener() {
		
		 												@Override
		 												public void onClick(View arg0) {
		 													dialog.dismiss();
		 													dialog = null;
		 													// 跳转到登录页之前，记下手机号
		 													String phone = UserInfoManager.getPhoneNumber(context);
		 													clearLoginInfo(context);
		 													Intent intent = new Intent(context, LoginActivity.class);
		 													intent.putExtra("skip_Phone", phone);
		 													UmengAnalysis.LoginEnter(context);
		 													context.startActivity(intent);
		 												}
		 											
		 										});
		 					}else{
		 						// A dialog that exists but is not showing is replaced without
		 						// calling dismiss.
		 						Logger.e("dialog","2");
		 						dialog = DialogUtils.showSingleChoiceDialog(context,
		 								"主账号密码错误请重新登录", null, "是");
		 						dialog.setCancelable(false);
		 						dialog.setChoiceTwoListener("是", new View.OnClickListener() {
		
		 												@Override
		 												public void onClick(View arg0) {
		 													dialog.dismiss();
		 													dialog = null;
		 													// 跳转到登录页之前，记下手机号
		 													String phone = UserInfoManager.getPhoneNumber(context);
		 													clearLoginInfo(context);
		 													Intent intent = new Intent(context, LoginActivity.class);
		 													intent.putExtra("skip_Phone", phone);
		 													UmengAnalysis.LoginEnter(context);
		 													context.startActivity(intent);
		 												}
		 											
		 										});
		 					}
		 		 } else {// 如果是子帐号
		 			 // For a child account the login info is kept, and the tap opens
		 			 // AccountAddActivity with the current user passed under the "user" extra.
		 			 if(dialog==null){
		 				 Logger.e("dialog","0");
		 				 dialog = DialogUtils.showSingleChoiceDialog(context,
		 "子账户密码错误请重新登录", null, "是");
		 				 dialog.setCancelable(false);
		 				 dialog.setChoiceTwoListener("是", new View.OnClickListener() {
		
		 							@Override
		 							public void onClick(View arg0) {
		 								dialog.dismiss();
		 								dialog = null;
		 								Intent intent = new Intent(context, AccountAddActivity.class);
		 								intent.putExtra("user",
		 										UserInfoManager.getInstance().getCurrentUser(context));
		 								context.startActivity(intent);
		 							}
		 						});
		 			 }else if(dialog.isShowing()){
		 				 Logger.e("dialog","1");
		 				 dialog.dismiss();
		 				 dialog = DialogUtils.showSingleChoiceDialog(context,
		 "子账户密码错误请重新登录", null, "是");
		 				 dialog.setCancelable(false);
		 				 dialog.setChoiceTwoListener("是", new View.OnClickListener() {
		
		 							@Override
		 							public void onClick(View arg0) {
		 								dialog.dismiss();
		 								dialog = null;
		 								Intent intent = new Intent(context, AccountAddActivity.class);
		 								intent.putExtra("user",
		 										UserInfoManager.getInstance().getCurrentUser(context));
		 								context.startActivity(intent);
		 							}
		 						});
		 			 }else{
		 				 Logger.e("dialog","2");
		 				 dialog = DialogUtils.showSingleChoiceDialog(context,
		 "子账户密码错误请重新登录", null, "是");
		 				 dialog.setCancelable(false);
		 				 dialog.setChoiceTwoListener("是", new View.OnClickListener() {
		
		 							@Override
		 							public void onClick(View arg0) {
		 								dialog.dismiss();
		 								dialog = null;
		 								Intent intent = new Intent(context, AccountAddActivity.class);
		 								intent.putExtra("user",
		 										UserInfoManager.getInstance().getCurrentUser(context));
		 								context.startActivity(intent);
		 							}
		 						});
		 			 }
		 		 }
		 	
		}
	}
}
