/*
 * Builds the client's server requests and returns the raw server replies. Most public static
 * methods follow one pattern: fill a fresh JSONObject, often with the shared device id, device OS
 * and current user guid read from Constants, URL-encode its JSON text as UTF-8 into a single form
 * value named jsonText, and pass the endpoint URL and that query to CommonUtils.getConnResponse.
 * The reply string is returned unchanged. A failure while building or sending is printed and
 * produces a null return, so callers must treat null as no response.
 */
package com.melletra.utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method is static and creates its own JSONObject, so concurrent
 * calls share only the values they read from Constants. Any method that calls
 * Constants.userVO.getGuid() needs userVO to be set first, because a NullPointerException is not
 * caught by the IOException or JSONException handlers and reaches the caller.
 */
public class HTTPRequestHelper {
	private static String TAG = HTTPRequestHelper.class.getSimpleName();

	/**
	 * 打开应用统计启动量接口
	 */
	public static String doDeviceLaunch() {
		// Stays null unless getConnResponse returns normally, so an exception from building the
		// JSON, encoding it or connecting leaves null as the result.
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			// URLEncoder escapes the JSON so it travels as one form value. For example,
			// {"deviceId":"a b"} becomes jsonText=%7B%22deviceId%22%3A%22a+b%22%7D, with the space
			// encoded as + rather than %20. Most of the methods below build their query the same
			// way.
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_DEVICE_LAUNCH,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 登录
	 * 
	 * @param mobilenum
	 *            登录账号
	 * @param pwd
	 *            登录密码
	 */
	public static String doLogin(String mobilenum, String pwd) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Sends the device identity together with the credentials but no userGuid, so unlike
			// most methods this one does not read Constants.userVO and can run before it is set.
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userName", mobilenum);
			jo.put("password", pwd);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_LOGIN, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 用户注册
	 * 
	 * @param mobilenum
	 *            用户账号
	 * @param pwd
	 *            密码
	 * @param recomendNum
	 *            推荐人
	 */
	public static String doRegister(String mobilenum, String pwd,
			String recomendNum) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Sends neither device fields nor a guid. In org.json, putting a null value removes
			// the key, so a null recomendNum leaves "recommend" out of the JSON rather than
			// sending null.
			jo.put("mobileNo", mobilenum);
			jo.put("password", pwd);
			jo.put("recommend", recomendNum);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_REGISTER,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取用户的个人信息
	 * 
	 * @param guid
	 *            用户guid
	 */
	public static String getUserInfo(String guid) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// The guid comes from the argument, not from Constants.userVO, so the request is made
			// for whichever user guid the caller passes.
			jo.put("userGuid", guid);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_USERINFO,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 更新当前用户地理位置
	 */
	public static String updateLocation() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			// The coordinates are read from the shared Constants.LOCATION_CURRENT at call time, so
			// the request carries whatever position was stored there last.
			jo.put("latitude", Constants.LOCATION_CURRENT.latitude);
			jo.put("longitude", Constants.LOCATION_CURRENT.longitude);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(
					Constants.URL_UPDATE_LOCATION, query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 发布广告
	 */
	public static String publishAds(String type, String title, String keyword,
			String des, String addDays, String deleteHp) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// All six arguments go into the JSON as strings, exactly as given, with no parsing
			// here. For example, addDays "3" is sent as the quoted string "3", not the number 3.
			jo.put("userGuid", Constants.userVO.getGuid());
			jo.put("type", type);
			jo.put("title", title);
			jo.put("keyWord", keyword);
			jo.put("description", des);
			jo.put("addDays", addDays);
			jo.put("deleteHP", deleteHp);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_PUBLISH_ADS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取附近广告
	 */
	public static String getNearbyAds() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// The payload has the same five fields as updateLocation and differs only in the
			// endpoint URL, so the nearby search uses the position held in
			// Constants.LOCATION_CURRENT.
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			jo.put("latitude", Constants.LOCATION_CURRENT.latitude);
			jo.put("longitude", Constants.LOCATION_CURRENT.longitude);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_NEAR_ADS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 搜索广告
	 */
	public static String searchAds(String keyword) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Unlike getNearbyAds, this search sends neither device fields nor coordinates, only
			// the user guid and the keyword.
			jo.put("userGuid", Constants.userVO.getGuid());
			jo.put("keyWord", keyword);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_SEARCH_ADS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 查看个人发布的广告列表
	 */
	public static String getMyAds(String guid) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Like getUserInfo, this takes the guid as an argument instead of reading
			// Constants.userVO.
			jo.put("userGuid", guid);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_VIEW_ADS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 删除个人发布的广告
	 * 
	 * @param id
	 *            广告ID
	 */
	public static String deleteAds(String id) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// id is a String, so the JSON carries it quoted, as {"adId":"7"}. getAd puts an int
			// and sends {"adId":7}, so changing either parameter type changes what the server
			// receives.
			jo.put("adId", id);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_DELETE_ADS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 删除个人发布的广告(History)
	 * 
	 * @param id
	 *            广告ID
	 */
	public static String deleteAdsHis(String id) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// The key here is adHistoryId, sent as a string. getAdsByHisId sends the same key from
			// an int, so the two requests differ in JSON type for the same name.
			jo.put("adHistoryId", id);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_DELETE_ADS_HIS,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取火票商品信息
	 */
	public static String getProducts() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// No fields are put, so the query is always the encoding of {}, which is
			// jsonText=%7B%7D. No put call is made, which is why there is no JSONException catch
			// here.
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_HP_PRODUCT,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 请求购买火票
	 * 
	 * @param id
	 *            商品id
	 * @param price
	 *            商品价格
	 */
	public static String buyProduct(String id, String price) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// The price travels as the string the caller supplies and is not checked against the
			// product here. The user guid is added last from Constants.userVO.
			jo.put("productId", id);
			jo.put("boughtPrice", price);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_ORDER_HP, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 用户充值成功，更新服务器订单状态
	 * 
	 * @param orderId
	 *            订单id
	 */
	public static String updateOrder(String orderId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// This key is all lowercase ("orderid"), unlike the camel-case keys used in the other
			// requests, so copying a neighbouring method's key would change the field name sent.
			jo.put("orderid", orderId);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_ORDER_STATE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取点开广告时广告的状态
	 * 
	 * @param adId
	 *            广告id
	 */
	public static String getAd(int adId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Sends the full device identity and user guid along with the ad id, the same leading
			// fields as likeit and callit.
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			// adId is an int, so it is written as a JSON number, e.g. {"adId":12}, not a quoted
			// string.
			jo.put("adId", adId);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_GET_AD, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 点赞
	 * 
	 * @param publisGuid
	 *            广告发布者roleGuuid
	 */
	public static String likeit(String publisGuid) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			// publishBy comes from the parameter and userGuid from the current user, so both the
			// acting user and the ad publisher appear in one request.
			jo.put("publishBy", publisGuid);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_LIKE, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 联系电话
	 * 
	 * @param publisGuid
	 *            广告发布者roleGuuid
	 * @param adId
	 *            广告id
	 */
	public static String callit(String publisGuid, int adId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", Constants.DEVICE_ID);
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			jo.put("publishBy", publisGuid);
			// Same payload as likeit plus the int adId, sent to a different endpoint.
			jo.put("adId", adId);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_CALL_USER,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends only the current user's guid, URL-encoded as jsonText, to Constants.URL_GET_AWARD_HP
	 * and returns the raw reply, or null if building or sending fails.
	 */
	public static String getAwardHp() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_GET_AWARD_HP,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 设置当前用户的状态
	 */
	public static String changeUserState(String state) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("userGuid", Constants.userVO.getGuid());
			// state is forwarded as given with no check against allowed values, so the server
			// alone decides whether it is valid.
			jo.put("state", state);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_CHANGE_STATE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 反馈提交接口
	 * 
	 * @param title
	 *            反馈标题
	 * @param des
	 *            反馈内容
	 */
	public static String doFeedbackSubmit(String title, String des) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Sends no device fields and no user guid, only the two texts. A null title or des
			// removes that key from the JSON rather than sending null.
			jo.put("title", title);
			jo.put("description", des);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_FEEDBACK, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 检查当前版本对应的最新版本
	 */
	public static String checkUpdate() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// The payload holds only the OS and the user guid. No version number is put here, so
			// the request itself carries no client version.
			jo.put("deviceOs", Constants.DEVICE_OS);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_CHECK_UPDATE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取首页数据
	 */
	public static String getHome() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Like getProducts, this always sends jsonText=%7B%7D, the encoding of an empty
			// object, and has no put call to catch a JSONException from.
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_GET_HOME, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 设置消息阅读状态
	 * 
	 * @param msgId
	 *            消息id
	 */
	public static String readMyMsg(int msgId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// msgId is an int, so it is written as a JSON number. The current user guid is sent
			// alongside it.
			jo.put("msgId", msgId);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_READ_MY_MSG,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 删除当前用户消息
	 * 
	 * @param msgId
	 *            消息id
	 */
	public static String deleteMyMsg(int msgId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Same two fields as readMyMsg, msgId and the current user guid, sent to the delete
			// endpoint instead.
			jo.put("msgId", msgId);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_DELETE_MY_MSG,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 设置当前用户的交易为已读
	 * 
	 * @param tradeId
	 *            交易
	 */
	public static String readMyTrade(int tradeId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// tradeId goes out as a JSON number next to the current user guid.
			jo.put("tradeId", tradeId);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_READ_MY_TRADE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取当前用户的未读信息数量
	 */
	public static String getUnReadStatus() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Sends only the current user guid and returns the raw reply without parsing any
			// counts.
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(
					Constants.URL_GET_UNREAD_STATUS, query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取当前用户消息列表
	 */
	public static String getMyMsgList() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// Like getMyTradeList and getMyHpTicketList, this sends only the current user guid and
			// differs from them only in the endpoint URL.
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_VIEW_MY_MSG,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取当前用户的交易列表
	 */
	public static String getMyTradeList() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_VIEW_MY_TRADE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取当前用户的火票列表
	 */
	public static String getMyHpTicketList() {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(
					Constants.URL_VIEW_MY_HP_TICKET, query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 领取火票
	 * 
	 * @param ticketId
	 *            火票ID
	 */
	public static String receiveTicket(int ticketId) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// ticketId is an int and is written as a JSON number, followed by the current user
			// guid.
			jo.put("ticketId", ticketId);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_REV_HP_TICKET,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 更新当前用户的交易状态
	 * 
	 * @param tradeId
	 * @param tradeStatus
	 */
	public static String updateTradeStatus(int tradeId, String tradeStatus) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("tradeId", tradeId);
			// The parameter is tradeStatus, but the JSON key is tradeState, and that key is the
			// name the server receives.
			jo.put("tradeState", tradeStatus);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_UPDATE_TRADE,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取发布公告
	 */
	public static String getPublishNotice() {
		String response = null;
		try {
			// The only request that builds no JSON: it passes a null query and true as the third
			// argument, while every other method passes its jsonText query with false, false. What
			// those flags select is decided inside CommonUtils.getConnResponse.
			response = CommonUtils.getConnResponse(Constants.URL_PUBLISH_NOTICE,
					null, true, false);
		} catch (IOException e) {
			// No JSON is built, so IOException from the connection is the only exception caught
			// here.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param nickName
	 */
	public static String updateUserInfo(String nickName) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			// nickName is the only profile field sent. A null nickName removes the key, so the
			// JSON then holds only the user guid.
			jo.put("nickName", nickName);
			jo.put("userGuid", Constants.userVO.getGuid());
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_UPDATE_USERINFO,
					query, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 按历史记录ID获取广告
	 * 
	 * @param id
	 *            广告历史记录ID
	 */
	public static String getAdsByHisId(int id) {
		String response = null;
		final JSONObject jo = new JSONObject();
		try {
			jo.put("userGuid", Constants.userVO.getGuid());
			// id is an int, so adHistoryId is a JSON number here, whereas deleteAdsHis sends the
			// same key as a quoted string.
			jo.put("adHistoryId", id);
			String query = String.format("jsonText=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(Constants.URL_GET_HIS, query,
					false, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
