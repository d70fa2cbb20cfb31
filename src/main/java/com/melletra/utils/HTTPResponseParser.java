/*
 * Turns JSON response bodies from the server into string-keyed maps, and for a few endpoints also
 * writes the values into shared static state in Constants. Every parser first maps a null or empty
 * body to null, then calls parseCommonResponse for state, error and errcode. Parsers that read
 * more parse the "data" member again only when state is true, then add endpoint-specific entries
 * such as lists of value objects. Exceptions are printed and swallowed, so a caller gets null for
 * malformed JSON, or a map lacking some of the endpoint's entries when a later step fails. The
 * login, user-info and device-launch parsers also update Constants: the login flag, token, user
 * fields, URLs, keyword list and period list.
 */
package com.melletra.utils;

import android.text.TextUtils;

import com.melletra.vo.AdsVO;
import com.melletra.vo.MsgVO;
import com.melletra.vo.PeriodVO;
import com.melletra.vo.ProductVO;
import com.melletra.vo.TicketVO;
import com.melletra.vo.TradeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; each parse method takes a raw response string and returns a new map
 * or null.
 */
public class HTTPResponseParser {

	private static final String TAG = HTTPResponseParser.class.getSimpleName();
	/**
	 * Keys read from the "data" object of the device-launch response; parseDeviceLaunch copies
	 * their values into Constants.
	 */
	public static final String PARAMETER_VERSION = "version";
	public static final String PARAMETER_MAX_HP = "max_hp";
	public static final String PARAMETER_QRCODE_URL = "qrcode_url";
	public static final String PARAMETER_HOT_KEYWORDS = "hot_keywords";
	public static final String PARAMETER_VALIDATE_PERIOD = "validate_period";


	/**
	 * Basic response parser, all response contain the same basic stuff.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseCommonResponse(String repString) {

		// A null or empty body gives null without touching JSON. Absent fields fall back to the
		// opt defaults: state false, error "" and errcode 0. So "{}" yields a map that reads as a
		// failed request, not null. Only a body that is not a JSON object makes the constructor
		// throw, and the catch then leaves resMap null. The values are boxed into the map, which
		// is why the other parsers cast state back with (boolean).
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			JSONObject jo = new JSONObject(repString);
			boolean state = jo.optBoolean("state");
			String error = jo.optString("error");
			int errcode = jo.optInt("errcode");
			// The map is created only after the constructor has succeeded, so a non-null result
			// always holds all three keys.
			resMap = new HashMap<String, Object>();
			resMap.put("state", state);
			resMap.put("error", error);
			resMap.put("errcode", errcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resMap;
	}
	
	/**
	 * Returns the common map, plus ssoToken and userGuid when state is true. On malformed JSON,
	 * parseCommonResponse returns null and the constructor below throws first, so the method
	 * returns null. A missing "data" member gives optString "", which the JSONObject constructor
	 * rejects; the catch then returns the common map without the token keys.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseLoginResponse(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				// "data" is fetched as text and parsed again; when it holds a JSON object,
				// optString yields that object's JSON text, so this rebuilds an equivalent object.
				JSONObject dataObject = new JSONObject(jo.optString("data"));
				String token = dataObject.optString("ssoToken");
				String guid = dataObject.optString("userGuid");
				resMap.put("ssoToken", token);
				resMap.put("userGuid", guid);
				
				if ((boolean) resMap.get("state")) {

					// Login state, token and guid go into shared static fields;
					// parseSearchResponse later compares ads against the guid set here.
					Constants.isLogin = true;
					Constants.PRAGMA_TOKEN = token;
					Constants.userVO.setGuid(guid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	
	/**
	 * The registration response adds nothing beyond the common fields, so the result is exactly
	 * parseCommonResponse's map, or null for empty or malformed input.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseRegResponse(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Copies the profile from "data" into the shared Constants.userVO rather than into the map;
	 * the returned map holds only the common keys. Fields are set one at a time, so if an
	 * exception occurs partway, the fields already set keep their new values.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseUserInfoResponse(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject dataObject = new JSONObject(jo.optString("data"));
				Constants.userVO.setHp(dataObject.optInt("currentHP"));
				Constants.userVO.setNickName(dataObject.optString("nickName"));
				Constants.userVO.setMobile(dataObject.optString("mobileNo"));
				Constants.userVO.setPulishExp(dataObject.optBoolean("isPublishExpire"));
				Constants.userVO.setTotalgotLikeCount(dataObject.optInt("totalGotLikeCount"));
				Constants.userVO.setAwardHp(dataObject.optInt("leftHpCanReceive"));
				Constants.userVO.setState(dataObject.optString("state"));
				// The expiry date is parsed only when present, so an absent field keeps whatever
				// date userVO already held. If sdf3.parse throws, the catch below takes over and
				// the login check after it does not run.
				if(!TextUtils.isEmpty(dataObject.optString("publishexpirdate"))){
					Constants.userVO.setPublishexpiredDate(Constants.sdf3.parse(dataObject.optString("publishexpirdate")));
				}
				// This is the only place here that raises isLogin, and only when the stored mobile
				// number is non-empty; an empty number leaves the flag as it was.
				if(!TextUtils.isEmpty(Constants.userVO.getMobile())){
					Constants.isLogin=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Loads app-wide settings from the launch response into Constants: version, max HP, several
	 * URLs, the contact string, hot keywords, validity periods and share settings. The returned
	 * map holds only the common keys.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseDeviceLaunch(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject dataObject = new JSONObject(jo.optString("data"));
				Constants.APP_VERSION = dataObject.optString(PARAMETER_VERSION);
				Constants.MAX_HP = dataObject.optInt(PARAMETER_MAX_HP);
				Constants.QRCODE_URL = dataObject.optString(PARAMETER_QRCODE_URL);
				Constants.HELP_URL = dataObject.optString("help_url");
				Constants.REG_LAW_URL = dataObject.optString("service_url");
				Constants.CLIENT_QQ = dataObject.optString("client_qq");
				Constants.URL_PUBLISH_NOTICE =dataObject.optString("publish_msg_notice");
				
				// Calling removeAll with the list itself empties it, so each launch response
				// replaces the keywords instead of appending to earlier ones.
				Constants.HOT_KEYWORD_LIST.removeAll(Constants.HOT_KEYWORD_LIST);
				// optJSONArray returns null when the key is absent, which leaves this list empty.
				JSONArray hotArray = dataObject.optJSONArray(PARAMETER_HOT_KEYWORDS);
				for(int n = 0; hotArray != null && n < hotArray.length(); n++){
					Constants.HOT_KEYWORD_LIST.add(hotArray.getString(n));
				}
				
				JSONObject tmp;
				// The period list is cleared the same way. Each entry becomes a PeriodVO, with 0
				// or "" for an absent field. getJSONObject throws on an element that is not an
				// object, ending the method with the list only partly refilled.
				Constants.VALID_DATE_LIST.removeAll(Constants.VALID_DATE_LIST);
				JSONArray validateDateArray = dataObject.optJSONArray(PARAMETER_VALIDATE_PERIOD);
				for(int n =0; validateDateArray != null && n< validateDateArray.length(); n++){
					tmp = validateDateArray.getJSONObject(n);
					PeriodVO vo = new PeriodVO();
					vo.setKey(tmp.optInt("keyValue"));
					vo.setDes(tmp.optString("description"));
					vo.setRelatedValue(tmp.optInt("relatedValue"));
					Constants.VALID_DATE_LIST.add(vo);
				}
				// The share title and URL are read last, after both lists have been rebuilt.
				JSONObject obj = dataObject.optJSONObject("share_setting");
				Constants.SHARE_TITLE = obj.optString("title");
				Constants.SHARE_URL = obj.optString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	
	/**
	 * The publish response adds nothing beyond the common fields.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parsePublishAdsResponse(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Returns the common map plus "adsList", a list of AdsVO built from data.Ads that leaves out
	 * the current user's own ads. getJSONArray throws when "Ads" is missing or not an array, so
	 * the map then lacks "adsList" even though state is true.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseSearchResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("Ads");
				List<AdsVO> list = new ArrayList<AdsVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					// The match ignores case: with a stored guid "ABC", an ad whose publishBy is
					// "abc" is skipped. The guid is the one parseLoginResponse stored in
					// Constants.userVO.
					if (!Constants.userVO.getGuid().equalsIgnoreCase(obj.optString("publishBy"))) {
						AdsVO adsVO = new AdsVO();
						adsVO.setCanSentLike(obj.optBoolean("canSentLike"));
						adsVO.setHasCalled(obj.optBoolean("hasCalled"));
						adsVO.setPublishBy(obj.optString("publishBy"));
						adsVO.setGotLikeCount(obj.optInt("gotLikeCount"));
						adsVO.setDistance(obj.optDouble("distance"));
						adsVO.setNickName(obj.optString("nickName"));
						// If sdf3.parse throws on publishDate or expireDate for any ad, the loop
						// stops and no list is put in the map, so ads already parsed are dropped
						// as well.
						adsVO.setPublishDate(Constants.sdf3.parse(obj.optString("publishDate")));
						adsVO.setDes(obj.optString("description"));
						adsVO.setMobileNum(obj.optString("mobileNo"));
						adsVO.setTitle(obj.optString("title"));
						adsVO.setType(obj.optString("type"));
						adsVO.setKeyword(obj.optString("keyWord"));
						adsVO.setAdsId(obj.optInt("adId"));
						adsVO.setUserState(obj.optInt("userState"));
						adsVO.setExpireDate(Constants.sdf3.parse(obj.optString("expireDate")));
						list.add(adsVO);
					}
				}
				resMap.put("adsList", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	
	/**
	 * Builds a lighter AdsVO per entry of data.Ads: ids, title, type, keyword, user state and
	 * coordinates, with no filtering and no date parsing. optDouble yields NaN for an absent
	 * coordinate, not 0.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseNearbyResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("Ads");
				List<AdsVO> list = new ArrayList<AdsVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					AdsVO adsVO = new AdsVO();
					adsVO.setPublishBy(obj.optString("publishBy"));
					adsVO.setTitle(obj.optString("title"));
					adsVO.setType(obj.optString("type"));
					adsVO.setKeyword(obj.optString("keyWord"));
					adsVO.setAdsId(obj.optInt("adId"));
					adsVO.setLongitude(obj.optDouble("longitude"));
					adsVO.setLatitude(obj.optDouble("latitude"));
					adsVO.setUserState(obj.optInt("userState"));
					list.add(adsVO);
				}
				resMap.put("adsList", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Reads the user's ad history from data.adHistory. Each AdsVO carries both adId and historyId
	 * plus the expire flag and state. The list goes under "adsList", the same key the search and
	 * nearby parsers use.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseMyAdsResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("adHistory");
				List<AdsVO> list = new ArrayList<AdsVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					AdsVO adsVO = new AdsVO();
					adsVO.setAdsId(obj.optInt("adId"));
					adsVO.setExpireFlag(obj.optBoolean("expireFlag"));
					adsVO.setHistoryId(obj.optInt("historyId"));
					adsVO.setDes(obj.optString("description"));
					adsVO.setState(obj.optString("state"));
					adsVO.setTitle(obj.optString("title"));
					adsVO.setType(obj.optString("type"));
					adsVO.setKeyword(obj.optString("keyWord"));
					list.add(adsVO);
				}
				resMap.put("adsList", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Turns data.product into ProductVO entries under "productList". Prices come from optDouble,
	 * so a missing price is NaN, while a missing hp is 0.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseProductResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("product");
				List<ProductVO> list = new ArrayList<ProductVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					ProductVO productVO = new ProductVO();
					productVO.setId(obj.optInt("id"));
					productVO.setName(obj.optString("name"));
					productVO.setDes(obj.optString("description"));
					productVO.setOriPrice(obj.optDouble("oriPrice"));
					productVO.setPrice(obj.optDouble("price"));
					productVO.setHp(obj.optInt("hp"));
					list.add(productVO);
				}
				resMap.put("productList", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}


	/**
	 * Adds the order id from data under "orderid" as a string; it is "" when absent.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseCreateOrder(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				resMap.put("orderid", jobj.optString("orderid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Parses a single ad under "ad"; here data.Ads is read as an object, whereas
	 * parseSearchResponse reads it as an array. The fields match the search parser, but there is
	 * no filtering by publisher.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseAdResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONObject obj = jobj.getJSONObject("Ads");
				AdsVO adsVO = new AdsVO();
				adsVO.setHasCalled(obj.optBoolean("hasCalled"));
				adsVO.setCanSentLike(obj.optBoolean("canSentLike"));
				adsVO.setPublishBy(obj.optString("publishBy"));
				adsVO.setGotLikeCount(obj.optInt("gotLikeCount"));
				adsVO.setDistance(obj.optDouble("distance"));
				adsVO.setNickName(obj.optString("nickName"));
				// If sdf3.parse throws on either date, the put below is skipped and the map has no
				// "ad".
				adsVO.setPublishDate(Constants.sdf3.parse(obj.optString("publishDate")));
				adsVO.setDes(obj.optString("description"));
				adsVO.setMobileNum(obj.optString("mobileNo"));
				adsVO.setTitle(obj.optString("title"));
				adsVO.setType(obj.optString("type"));
				adsVO.setKeyword(obj.optString("keyWord"));
				adsVO.setAdsId(obj.optInt("adId"));
				adsVO.setUserState(obj.optInt("userState"));
				adsVO.setExpireDate(Constants.sdf3.parse(obj.optString("expireDate")));
				resMap.put("ad", adsVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Adds the remaining receivable HP under "leftHpCanReceive", 0 when absent; unlike
	 * parseUserInfoResponse, it leaves Constants.userVO unchanged.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseGetAwardHpResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				resMap.put("leftHpCanReceive", jobj.optInt("leftHpCanReceive"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * The version code and download URL are both stored as strings, so any numeric comparison
	 * falls to the caller.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseCheckUpdateResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject dataObject = new JSONObject(jo.optString("data"));
				resMap.put("android_version_code", dataObject.optString("android_version_code"));
				resMap.put("android_download_URL", dataObject.optString("android_download_URL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Both unread counts default to 0 when absent, so a missing field reads as nothing unread.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseUnreadStatusResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject dataObject = new JSONObject(jo.optString("data"));
				resMap.put("unreadTrade", dataObject.optInt("unreadTrade"));
				resMap.put("unreadMsg", dataObject.optInt("unreadMsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Merges two arrays from data into one list under "list": broadcasts from broadCastList first,
	 * then ads from Ads. For example, 2 broadcasts and 3 ads give 5 items, with the ads at indices
	 * 2 to 4. Both arrays are required; if either is absent, getJSONArray throws and "list" is
	 * never put.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseHomeResponse(String repString) {

		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("broadCastList");
				AdsVO adsVO;
				List<AdsVO> list = new ArrayList<AdsVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					adsVO = new AdsVO();
					adsVO.setAdsId(obj.optInt("id"));
					adsVO.setDes(obj.optString("content"));
					adsVO.setState(obj.optString("state"));
					adsVO.setTitle(obj.optString("title"));
					// Broadcasts get type "B" and a fixed nickname. Their id comes from "id"
					// rather than "adId", and their date from updatedDateStr.
					adsVO.setType("B");
					adsVO.setNickName("系统广播");
					adsVO.setUpdateBy(obj.optString("updatedBy"));
					adsVO.setUpdateDate(Constants.sdf3.parse(obj.optString("updatedDateStr")));
					list.add(adsVO);
				}
				// The array variable is reused for the ads. If sdf3.parse throws in either loop,
				// the whole merged list is dropped.
				array = jobj.getJSONArray("Ads");
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					adsVO = new AdsVO();
					adsVO.setAdsId(obj.optInt("adId"));
					adsVO.setDes(obj.optString("description"));
					adsVO.setUserState(obj.optInt("userState"));
					adsVO.setTitle(obj.optString("title"));
					adsVO.setType(obj.optString("type"));
					adsVO.setExpireDate(Constants.sdf3.parse(obj.optString("expireDate")));
					adsVO.setPublishDate(Constants.sdf3.parse(obj.optString("publishDate")));
					adsVO.setPublishBy(obj.optString("publishBy"));
					adsVO.setNickName(obj.optString("nickName"));
					adsVO.setMobileNum(obj.optString("mobileNo"));
					adsVO.setKeyword(obj.optString("keyWord"));
					list.add(adsVO);
				}
				resMap.put("list", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resMap;
	}
	
	/**
	 * Messages from data.resultList become MsgVO entries under "list". The updated date and isRead
	 * stay raw strings, so no date format can fail here.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseMyMsgResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("resultList");
				List<MsgVO> list = new ArrayList<MsgVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					MsgVO msgVO = new MsgVO();
					msgVO.setId(obj.optInt("id"));
					msgVO.setAdsId(obj.optInt("adId"));
					msgVO.setTicketId(obj.optString("ticketId"));
					msgVO.setTitle(obj.optString("title"));
					msgVO.setContent(obj.optString("content"));
					msgVO.setUpdateDateStr(obj.optString("updatedDate"));
					msgVO.setIsRead(obj.optString("isRead"));
					msgVO.setUserGuid(obj.optString("userGuid"));
					list.add(msgVO);
				}
				resMap.put("list", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Trades from data.resultList become TradeVO entries under "list". As with messages, the trade
	 * date, isRead and sentLike are stored as strings without parsing.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseMyTradeResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("resultList");
				List<TradeVO> list = new ArrayList<TradeVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					TradeVO tradeVO = new TradeVO();
					tradeVO.setTradeId(obj.optInt("tradeId"));
					tradeVO.setAdsId(obj.optInt("adId"));
					tradeVO.setTradeParterMobile(obj.optString("tradeParterMobile"));
					tradeVO.setTitle(obj.optString("title"));
					tradeVO.setTradeParterNickName(obj.optString("tradeParterNickName"));
					tradeVO.setTradeDateStr(obj.optString("tradeDate"));
					tradeVO.setIsRead(obj.optString("isRead"));
					tradeVO.setUserGuid(obj.optString("userGuid"));
					tradeVO.setSentLike(obj.optString("sentLike"));
					tradeVO.setState(obj.optString("state"));
					tradeVO.setKeyWord(obj.optString("keyWord"));
					tradeVO.setPublishGuid(obj.optString("publishGuid"));
					list.add(tradeVO);
				}
				resMap.put("list", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Tickets from data.resultList become TicketVO entries under "list". The expiry date is kept
	 * as a string, and hp and ticketId are ints that default to 0.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseMyTicketResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				JSONArray array = jobj.getJSONArray("resultList");
				List<TicketVO> list = new ArrayList<TicketVO>();
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = (JSONObject) array.get(i);
					TicketVO ticketVO = new TicketVO();
					ticketVO.setHp(obj.optInt("hp"));
					ticketVO.setTicketId(obj.optInt("ticketId"));
					ticketVO.setTitle(obj.optString("title"));
					ticketVO.setExpiredDateStr(obj.optString("expiredDate"));
					ticketVO.setUserGuid(obj.optString("userGuid"));
					ticketVO.setState(obj.optString("state"));
					list.add(ticketVO);
				}
				resMap.put("list", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/**
	 * Parses one ad from data.Ads into "ad", like parseAdResponse but with fewer fields: no expire
	 * date, distance or like and call flags. Only publishDate goes through sdf3, so only that date
	 * can keep "ad" out of the map.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Object> parseAdHisResponse(String repString) {
		if (repString == null || repString.equals("")) {
			return null;
		}

		Map<String, Object> resMap = null;
		try {
			resMap = parseCommonResponse(repString);
			JSONObject jo = new JSONObject(repString);
			JSONObject obj;
			if ((boolean) resMap.get("state")) {
				JSONObject jobj = new JSONObject(jo.optString("data"));
				obj = jobj.getJSONObject("Ads");
				AdsVO adsVO = new AdsVO();
				adsVO.setPublishBy(obj.optString("publishBy"));
				adsVO.setGotLikeCount(obj.optInt("gotLikeCount"));
				adsVO.setNickName(obj.optString("nickName"));
				adsVO.setPublishDate(Constants.sdf3.parse(obj.optString("publishDate")));
				adsVO.setDes(obj.optString("description"));
				adsVO.setMobileNum(obj.optString("mobileNo"));
				adsVO.setTitle(obj.optString("title"));
				adsVO.setType(obj.optString("type"));
				adsVO.setKeyword(obj.optString("keyWord"));
				adsVO.setAdsId(obj.optInt("adId"));
				adsVO.setUserState(obj.optInt("userState"));
				resMap.put("ad", adsVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
}
