/*
 * Feeds the reply parsers of HTTPResponseParser with made-up server text and checks the maps they
 * return. The parsers are gathered by name in one map, so each case runs against every parser and
 * a failure message names the one at fault. The failure case also checks that shared state in
 * Constants (the user's hp, the login flag and the session token) stays as it was. This holds even
 * when the reply carries data that a successful parse would store.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melletra.utils.Constants;
import com.melletra.utils.HTTPResponseParser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.Test;

public class ReplyParserTest extends AppTestBase {

	/**
	 * These are the keys every reply map holds; the TreeSet lets the comparison ignore key order.
	 */
	private static final Set<String> COMMON = new TreeSet<>(Arrays.asList("state", "error", "errcode"));

	/** The parsers behind the user's own pages, the me tab and publishing. */
	private static Map<String, Function<String, Map<String, Object>>> parsers() {
		// A LinkedHashMap keeps insertion order, so the parsers always run and report in the same
		// order.
		Map<String, Function<String, Map<String, Object>>> p = new LinkedHashMap<>();
		p.put("common", HTTPResponseParser::parseCommonResponse);
		p.put("login", HTTPResponseParser::parseLoginResponse);
		p.put("userInfo", HTTPResponseParser::parseUserInfoResponse);
		p.put("publish", HTTPResponseParser::parsePublishAdsResponse);
		p.put("myAds", HTTPResponseParser::parseMyAdsResponse);
		p.put("adHis", HTTPResponseParser::parseAdHisResponse);
		p.put("myMsg", HTTPResponseParser::parseMyMsgResponse);
		p.put("myTrade", HTTPResponseParser::parseMyTradeResponse);
		p.put("myTicket", HTTPResponseParser::parseMyTicketResponse);
		p.put("product", HTTPResponseParser::parseProductResponse);
		p.put("createOrder", HTTPResponseParser::parseCreateOrder);
		p.put("unread", HTTPResponseParser::parseUnreadStatusResponse);
		p.put("awardHp", HTTPResponseParser::parseGetAwardHpResponse);
		return p;
	}

	// a missing, empty or non-JSON reply parses to null (the screens then show the network error).
	@Test
	public void unusableRepliesParseToNull() {
		for (Map.Entry<String, Function<String, Map<String, Object>>> p : parsers().entrySet()) {
			// The third reply is an HTML error page, the kind a gateway returns in place of JSON.
			for (String reply : new String[] { null, "", "<html>502 Bad Gateway</html>" }) {
				assertNull(p.getKey() + " of " + reply, p.getValue().apply(reply));
			}
		}
	}

	// a failed reply gives its state, error and errcode and no data, and leaves the session and user as they were;
	// a successful reply missing its list gives no list.
	@Test
	public void failedRepliesAndMissingListsGiveNoData() {
		// A known hp of 7 makes any use of currentHP 99 from the failed reply show up as a changed
		// value.
		Constants.userVO.setHp(7);
		// One data block holds the fields of every parser at once, so each parser could find its
		// data if it ignored the false state.
		String data = "{\"adHistory\":[],\"resultList\":[],\"product\":[],\"orderid\":\"9\",\"unreadMsg\":3,\"unreadTrade\":1,"
				+ "\"leftHpCanReceive\":2,\"currentHP\":99,\"ssoToken\":\"t\",\"userGuid\":\"g\","
				+ "\"Ads\":{\"publishDate\":\"2024-01-01 09:00:00\"}}";
		for (Map.Entry<String, Function<String, Map<String, Object>>> p : parsers().entrySet()) {
			Map<String, Object> failed = p.getValue().apply("{\"state\":false,\"error\":\"登录已失效\",\"errcode\":1999,\"data\":" + data + "}");
			// Only state, error and errcode may come back, whatever the data held.
			assertEquals(p.getKey(), COMMON, new TreeSet<>(failed.keySet()));
			assertFalse(p.getKey(), (Boolean) failed.get("state"));
			assertEquals(p.getKey(), "登录已失效", failed.get("error"));
			assertEquals(p.getKey(), 1999, failed.get("errcode"));
		}
		// The token and guid in the data must not have logged anyone in.
		assertEquals(7, Constants.userVO.getHp());
		assertFalse(Constants.isLogin);
		assertEquals("", Constants.PRAGMA_TOKEN);

		// A true state with an empty data object must still give only the common keys, with no
		// empty list added.
		for (String name : new String[] { "myAds", "myMsg", "myTrade", "myTicket", "product", "adHis" }) {
			Map<String, Object> noList = parsers().get(name).apply("{\"state\":true,\"error\":\"\",\"errcode\":0,\"data\":{}}");
			assertEquals(name, COMMON, new TreeSet<>(noList.keySet()));
		}
	}
}
