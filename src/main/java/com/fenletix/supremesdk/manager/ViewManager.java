/*
 * Chooses which SDK dialog view to open, by canonical class name, from the requested view type and
 * the login switches, and fills those switches from server login configuration. Two config formats
 * feed the same LoginSwitchModel: a JSON string parsed with fastjson into SdkLoginConfigModel, and
 * a v2 JSONObject holding arrays of integer codes. Both parsers clear the third-party sort map and
 * list, fill the map from sort position to login id, then call sortThirdModel. sortThirdModel
 * walks the map in ascending key order and appends ThirdModel entries. The view-choice methods
 * read the switches, so a parse must run first for them to reflect server settings.
 */
package com.fenletix.supremesdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.gs.sdk.utils.ResourceUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.model.LoginSwitchModel;
import com.fenletix.supremesdk.model.SdkLoginConfigModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.activity.AccountDialogView;
import com.fenletix.supremesdk.view.activity.BindPhoneDialogView;
import com.fenletix.supremesdk.view.activity.HistoryDialogView;
import com.fenletix.supremesdk.view.activity.MoreLoginDialogView;
import com.fenletix.supremesdk.view.activity.PayCodeDialogView;
import com.fenletix.supremesdk.view.activity.PayDialogView;
import com.fenletix.supremesdk.view.activity.PaySingleCodeDialogView;
import com.fenletix.supremesdk.view.activity.PhoneCodeDialogView;
import com.fenletix.supremesdk.view.activity.RealNameDialogView;
import com.fenletix.supremesdk.view.activity.RegisterDialogView;
import com.fenletix.supremesdk.view.activity.ShanYanDialogView;
import com.fenletix.supremesdk.view.activity.SmsCodeDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewManager {

	/**
	 * 是否是选择历史账户时 调用了退出登录
	 */
	private boolean isLogoutCall = false;
	/**
	 * Plain flag read and written by other code through its accessors; nothing in this class
	 * changes it.
	 */
	private boolean isFirstHistoryView =false;

	/**
	 * These canonical names are the values getViewClassName and getHistoryOtherView return, so
	 * callers compare results against these constants.
	 */
	public static final String ACCOUNT_CLASS_NAME = AccountDialogView.class.getCanonicalName();
	public static final String PHONE_CODE_CLASS_NAME = PhoneCodeDialogView.class.getCanonicalName();
	public static final String REGISTER_CLASS_NAME = RegisterDialogView.class.getCanonicalName();
	public static final String REAL_NAME_CLASS_NAME = RealNameDialogView.class.getCanonicalName();
	public static final String SMS_CODE_CLASS_NAME = SmsCodeDialogView.class.getCanonicalName();
	public static final String HISTORY_CLASS_NAME = HistoryDialogView.class.getCanonicalName();
	public static final String SHAN_YAN_CLASS_NAME = ShanYanDialogView.class.getCanonicalName();
	public static final String PAY_CLASS_NAME = PayDialogView.class.getCanonicalName();
	public static final String PAY_CODE_CLASS_NAME = PayCodeDialogView.class.getCanonicalName();
	public static final String PAY_SINGLE_CODE_CLASS_NAME = PaySingleCodeDialogView.class.getCanonicalName();
	public static final String BIND_PHONE_CLASS_NAME = BindPhoneDialogView.class.getCanonicalName();
	public static final String MORE_LOGIN_CLASS_NAME = MoreLoginDialogView.class.getCanonicalName();

	public static final String VIEW_TYPE_LOGIN = "login";
	public static final String VIEW_TYPE_PAY = "pay";
	public static final String VIEW_TYPE_BIND = "bind";
	public static final String VIEW_TYPE_REAL_NAME = "real_name";

	/**
	 * Set with setViewType. A matching VIEW_TYPE constant selects the view; anything else falls
	 * back to the account page.
	 */
	private String mViewType;

	/**
	 * 获取历史账号界面上另一个view
	 */
	public String getHistoryOtherView() {
		// Same choice as getLoginView without the logout check, so it names the view shown
		// alongside the history list rather than the history view itself.
		if (isShanYanOpen()) {
			return SHAN_YAN_CLASS_NAME;
		} else {
			if (showPhoneCodePage()) {
				return PHONE_CODE_CLASS_NAME;
			} else {
				return ACCOUNT_CLASS_NAME;
			}
		}
	}

	/**
	 * 1、选择历史账户时调用了退出登录，回到历史账号界面
	 * 2、闪验可用时，去闪验界面
	 * 3、否则按配置去短信验证码或账号密码界面
	 */
	private String getLoginView(){
		
			if (isLogoutCall){
				return HISTORY_CLASS_NAME;
			}
			if (isShanYanOpen()) {
				return SHAN_YAN_CLASS_NAME;
			} else {
				if (showPhoneCodePage()) {
					return PHONE_CODE_CLASS_NAME;
				} else {
					return ACCOUNT_CLASS_NAME;
				}
			}
	}

	public boolean isShanYanOpen(){
		// Both must hold: the ShanYan configuration succeeded and the server turned free login on.
		return  (getLoginSwitchModel().isShanYanConfigSuccess && getLoginSwitchModel().isFreeLoginOpen());
	}

	/**
	 * 获取登陆界面信息
	 */
	public String getViewClassName(){
		// A null type, an empty type and any unmatched type all end at the account page, because
		// the default branch keeps this initial value.
		String viewName = ACCOUNT_CLASS_NAME;

		if (TextUtils.isEmpty(mViewType)){
			viewName = ACCOUNT_CLASS_NAME;
		}else {
			switch (mViewType){
				case VIEW_TYPE_LOGIN:
					viewName = getLoginView();
					break;
				case VIEW_TYPE_PAY:
					viewName = PAY_CLASS_NAME;
					break;
				case VIEW_TYPE_BIND:
					viewName = BIND_PHONE_CLASS_NAME;
					break;
				case VIEW_TYPE_REAL_NAME:
					viewName = REAL_NAME_CLASS_NAME;
					break;
				default:
					break;
			}
		}
		return viewName;
	}

	/**
	 * 是否是第一次进入 HistoryDialogView
	 */
	public boolean isFirstHistoryView() {
		return isFirstHistoryView;
	}

	public void setFirstHistoryView(boolean firstHistoryView) {
		isFirstHistoryView = firstHistoryView;
	}

	public boolean isSmsSortAfterAccountLogin(){
		// Example: SMS sort 2 and password sort 1 give true; equal sorts give false.
		return  getLoginSwitchModel().getSmsLoginSort() > getLoginSwitchModel().getPwdLoginSort();
	}

	/**
	 * 是否显示账号密码登陆
	 */
	public boolean showAccountPage(){
		if (getLoginSwitchModel() ==null)return  false;
		boolean isAccountOpen = getLoginSwitchModel().isPwdLoginOpen();
		boolean isSmsLoginOpen = getLoginSwitchModel().isSmsLoginOpen();
		// When both are open, the lower sort wins. Equal sorts make both this method and
		// showPhoneCodePage false, so getLoginView falls back to ACCOUNT_CLASS_NAME.
		if (isAccountOpen && !isSmsLoginOpen){
			// 仅打开账号密码登陆 返回true
			return  true;
		}else if (isAccountOpen && isSmsLoginOpen){
			// 都打开了 根据 sort 判断
			if (getLoginSwitchModel().getPwdLoginSort() < getLoginSwitchModel().getSmsLoginSort()){
				return true;
			}else {
				return  false;
			}
		}else {
			return  false;
		}
	}

	/**
	 * 是否显示手机号登陆
	 */
	public boolean showPhoneCodePage(){
		if (getLoginSwitchModel() ==null) return false;
		boolean isAccountOpen = getLoginSwitchModel().isPwdLoginOpen();
		boolean isSmsLoginOpen = getLoginSwitchModel().isSmsLoginOpen();

		// Mirror of showAccountPage: the SMS page is shown when only SMS is open, or when both are
		// open and SMS has the lower sort. Example: password sort 3 and SMS sort 1 give true.
		if (!isAccountOpen && isSmsLoginOpen){
			return true;
		}else
			return (isAccountOpen && isSmsLoginOpen)
					&& getLoginSwitchModel().getPwdLoginSort() > getLoginSwitchModel().getSmsLoginSort();
	}

	/**
	 * 解析 登陆配置
	 */
	public void parseLoginConfig(String configResult){
		if (configResult == null) return;
		// Both collections are cleared before parsing so that sortThirdModel, which only appends,
		// rebuilds them instead of adding duplicates.
		getThirdSortModel().clear();
		getThirdLoginSortMap().clear();
		SdkLoginConfigModel loginConfigModel =
				JSON.parseObject(configResult,SdkLoginConfigModel.class);
		if (loginConfigModel !=null && loginConfigModel.data !=null){
			if (loginConfigModel.data.free !=null){
				// In this format a login flag of 0 means open, while realname uses 1 for open.
				getLoginSwitchModel().setFreeLoginOpen(loginConfigModel.data.free.login == 0);
			}
			getLoginSwitchModel().setRealNameOpen(loginConfigModel.data.realname ==1);

			if (loginConfigModel.data.sms !=null){
				getLoginSwitchModel().setSmsLoginSort(loginConfigModel.data.sms.sort);
				getLoginSwitchModel().setSmsLoginOpen( loginConfigModel.data.sms.login == 0);
			}else {
				// A missing section turns that login type off but keeps its previous sort value.
				getLoginSwitchModel().setSmsLoginOpen( false);
			}
			if (loginConfigModel.data.pwd !=null){
				getLoginSwitchModel().setPwdLoginSort(loginConfigModel.data.pwd.sort);
				getLoginSwitchModel().setPwdLoginOpen( loginConfigModel.data.pwd.login == 0);
				getLoginSwitchModel().setRegisterOpen(loginConfigModel.data.pwd.reg == 0);
			}else {
				getLoginSwitchModel().setPwdLoginOpen( false);
			}
			settingThirdLoginConfig(loginConfigModel);
		}
	}

	/**
	 * 解析v2 的登陆配置 接口
	 */
	public void parseLoginAndRegisterV2Config(JSONObject  v2LoginConfig) throws JSONException {
		// getJSONArray throws JSONException when the key is missing or not an array. A missing
		// register key throws only after the login config has already been saved.
		JSONArray login = v2LoginConfig.getJSONArray("login");
		if (login.length()>0){
			// The raw config is written to shared preferences under login_config_V2 only when the
			// login array has entries.
			SpUtils.setSpString(SdkManager.getInstance().getApplication(), "login_config_V2",
					v2LoginConfig.toString());
		}
		JSONArray register = v2LoginConfig.getJSONArray("register");
		parseLoginV2Config(login);
		parseRegisterV2Config(register);
	}

	private void parseLoginV2Config(JSONArray loginArray) throws JSONException {
		if (loginArray.length() < 0) return;
		getThirdSortModel().clear();
		getThirdLoginSortMap().clear();
		boolean smsLogin = false;
		boolean pwdLogin = false;
		// Each array position becomes the sort value for its login type, so earlier codes rank
		// first. Example: [101, 103, 102, 313] turns free login on, gives password sort 1 and SMS
		// sort 2, and puts 3 -> 313 in the sort map; showAccountPage then returns true.
		for (int i = 0; i < loginArray.length(); i++) {
			Integer integer = loginArray.getInt(i);
			if (String.valueOf(integer).equals("101")){
				//闪验
				getLoginSwitchModel().setFreeLoginOpen(true);
			}
			if (String.valueOf(integer).equals("102")){
				//短信
				getLoginSwitchModel().setSmsLoginSort(i);
				smsLogin = true;
			}
			if (String.valueOf(integer).equals("103")){
				//密码
				getLoginSwitchModel().setPwdLoginSort(i);
				pwdLogin = true;
			}
			if (String.valueOf(integer).equals("313")){
				//微信
				getThirdLoginSortMap().put(i,String.valueOf(integer));
				getLoginSwitchModel().setWechatLoginOpen(true);
			}

			if (String.valueOf(integer).equals("312")){
				//QQ
				getThirdLoginSortMap().put(i,String.valueOf(integer));
				getLoginSwitchModel().setQQLoginOpen(true);
			}

			// Any extra third-party model whose company id equals the code is opened and recorded
			// in the sort map at this position.
			for(ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()){
				if (String.valueOf(integer).equals(thirdModel.getCompanyId())){
					getThirdLoginSortMap().put(i,String.valueOf(integer));
					thirdModel.setOpen(true);
				}
			}
		}
		// Password and SMS switches follow whether their codes appeared, so an absent code turns
		// them off. Free login is only ever switched on here.
		if (pwdLogin){
			getLoginSwitchModel().setPwdLoginOpen(true);
		}else {
			getLoginSwitchModel().setPwdLoginOpen(false);
		}
		if (smsLogin){
			getLoginSwitchModel().setSmsLoginOpen(true);
		}else {
			getLoginSwitchModel().setSmsLoginOpen(false);
		}
		sortThirdModel();
	}

	private void parseRegisterV2Config(JSONArray registerArray) throws JSONException {
		if (registerArray.length() < 0) return;
		boolean pwdRegister = false;
		for (int i = 0; i < registerArray.length(); i++) {
			// getInt throws JSONException for an entry that cannot be read as an int.
			Integer integer = registerArray.getInt(i);
			if (String.valueOf(integer).equals("103")){
				// Registration is open only when code 103 appears somewhere in the register array.
				pwdRegister = true;
			}
		}
		if (pwdRegister){
			getLoginSwitchModel().setRegisterOpen(true);
		}else {
			getLoginSwitchModel().setRegisterOpen(false);
		}
	}

	/**
	 * 设置三方登陆配置
	 */
	private void settingThirdLoginConfig(SdkLoginConfigModel configResult){
		// Here the server's sort field is the map key, so two entries with the same sort keep only
		// the last id.
		if (configResult.data !=null&&configResult.data.loginconfig !=null){
			for (int i = 0; i < configResult.data.loginconfig.size(); i++) {
				SdkLoginConfigModel.DataDTO.LoginconfigDTO data = configResult.data.loginconfig.get(i);
			      if (String.valueOf(data.id).equals("312")){
					  getThirdLoginSortMap().put(data.sort,String.valueOf(data.id));
					  getLoginSwitchModel().setQQLoginOpen(data.login == 0);
				  }else if (String.valueOf(data.id).equals("313")){
					  getThirdLoginSortMap().put(data.sort,String.valueOf(data.id));
					  getLoginSwitchModel().setWechatLoginOpen(data.login == 0);
				  }
				// Matching extra third-party models are opened by the same login == 0 rule and
				// share the sort map.
				for(ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()){
						if (String.valueOf(data.id).equals(thirdModel.getCompanyId())){
							getThirdLoginSortMap().put(data.sort,String.valueOf(data.id));
							thirdModel.setOpen(data.login == 0);
						}
					}
			}
			sortThirdModel();
		}
	}

	public boolean hasQQLogin(){
		 // QQ counts only when the SDK config has a non-empty QQ app id and the server switch is
		 // open; hasWechatLogin applies the same rule to WeChat.
		 boolean enable = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId()) ;
		boolean open =  getLoginSwitchModel().isQQLoginOpen();
		 return  enable && open;
	}
	protected boolean hasWechatLogin(){
		boolean enable = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId()) ;
		boolean open =  getLoginSwitchModel().isWechatLoginOpen();
		return  enable && open;
	}

	public void sortThirdModel(){
		 // TreeMap iteration follows ascending sort keys, so the list order matches the configured
		 // order. Example: {1: 312, 3: 313} with both enabled yields the QQ model, then the WeChat
		 // model.
		 TreeMap<Integer,String> treeMap =  getThirdLoginSortMap();
		  Context context = SdkManager.getInstance().getApplication();
		  for (Integer integer : treeMap.keySet()){
			  if (hasWechatLogin() && treeMap.get(integer).equals("313")){
				 ThirdModel thirdModel = new ThirdModel();
				 thirdModel.setLoginTypeInt(4);
				 thirdModel.setThirdViewResId( ResourceUtils.getResourceID(context,
						 "R.drawable.supreme_btn_wechat_img"));
				 thirdModel.setThirdViewName("wechat");
				 thirdModel.setLoginType("wechat");
				  // A new ThirdModel carrying a drawable resource and type names is built on each
				  // pass; entries are only appended here, never removed.
				  getThirdSortModel().add(thirdModel);
			  }
			if (hasQQLogin() &&  treeMap.get(integer).equals("312")){
				ThirdModel thirdModel = new ThirdModel();
				thirdModel.setLoginTypeInt(3);
				thirdModel.setThirdViewResId( ResourceUtils.getResourceID(context,
						"R.drawable.supreme_btn_qq_img"));
				thirdModel.setThirdViewName("qq");
				thirdModel.setLoginType("qq");
				getThirdSortModel().add(thirdModel);
			}
			if (!SdkManager.getInstance().getLoginThirdModels().isEmpty()){
				for(ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()){
					// An extra model is added only if the config opened it, it is marked as
					// configured, and its id matches this key.
					if (thirdModel.isOpen() && thirdModel.isConfigSetting() &&treeMap.get(integer).equals(thirdModel.getCompanyId())){
						getThirdSortModel().add(thirdModel);
					}
				}
			}
		  }
	  }

	/**
	 * Created on the first getLoginSwitchModel call, so that getter never returns null.
	 */
	private LoginSwitchModel mLoginSwitchModel;

	private TreeMap<Integer, String> mThirdLoginSortMap = new TreeMap<>();
	private List<ThirdModel> mThirdSortModel = new ArrayList<>();

	/**
	 * Only set and read through its accessors; the v2 parse saves to shared preferences, not to
	 * this field.
	 */
	private String mV2LoginConfig;

	public boolean isLogoutCall() {
		return isLogoutCall;
	}

	public void setLogoutCall(boolean logoutCall) {
		isLogoutCall = logoutCall;
	}

	public LoginSwitchModel getLoginSwitchModel() {
		if (mLoginSwitchModel ==null){
			mLoginSwitchModel = new LoginSwitchModel();
		}
		return mLoginSwitchModel;
	}

	public void setLoginSwitchModel(LoginSwitchModel loginSwitchModel) {
		mLoginSwitchModel = loginSwitchModel;
	}

	public String getViewType() {
		return mViewType;
	}

	public void setViewType(String viewType) {
		mViewType = viewType;
	}


	public TreeMap<Integer, String> getThirdLoginSortMap() {
		// Recreates an empty map if the field was set to null, so callers always get a map.
		if (mThirdLoginSortMap ==null){
			mThirdLoginSortMap =new TreeMap<Integer, String>();
		}
		return mThirdLoginSortMap;
	}

	public void setThirdLoginSortMap(TreeMap<Integer, String> thirdLoginSortMap) {
		mThirdLoginSortMap = thirdLoginSortMap;
	}

	public List<ThirdModel> getThirdSortModel() {
		if (mThirdSortModel == null) {
			mThirdSortModel = new ArrayList<>();
		}
		return mThirdSortModel;
	}

	public void setThirdSortModel(List<ThirdModel> thirdSortModel) {
		mThirdSortModel = thirdSortModel;
	}

	public String getV2LoginConfig() {
		return mV2LoginConfig;
	}

	public void setV2LoginConfig(String v2LoginConfig) {
		mV2LoginConfig = v2LoginConfig;
	}



}
