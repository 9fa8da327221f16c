/*
 * Calls a user-center service and a message-queue endpoint over HTTP through a shared
 * SimpleHttpTemplate and turns each reply into a JsonResult. Every request goes through post or
 * get, which send the call and trim the body. A body starting with {"code": is parsed as JSON, and
 * any other body is wrapped as plain result text. The notice and newsfeed methods post a nested
 * JSON "data" parameter to queueServer, while the user methods post an id to JSP paths under
 * ucServer and read the plain text. The template and server URLs come from the setters, and an
 * unset URL makes a method return -1, false or null without sending anything.
 */
package cn.pc.client;

import cn.pc.cache.CacheParser3;
import cn.pc.util.JsonResult;
import cn.pconline.r.client.EntityBuilder;
import cn.pconline.r.client.ResponseExtractor;
import cn.pconline.r.client.SimpleHttpTemplate;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.type.TypeReference;

public class UcClient {
	SimpleHttpTemplate	simpleHttpTemplate;

	CacheParser3		cacheParser	= new CacheParser3();

	String				ucServer;
	String				bipServer;
	String				queueServer;
	/**
	 * When true, post and get shut the template down in their finally blocks after every request.
	 */
	boolean				closeOnDone	= false;

	public void setBipServer(String bipServer) {
		this.bipServer = bipServer;
	}

	public void setQueueServer(String queueServer) {
		this.queueServer = queueServer;
	}

	public void setUcServer(String ucServer) {
		this.ucServer = ucServer;
	}

	public void setSimpleHttpTemplate(SimpleHttpTemplate simpleHttpTemplate) {
		this.simpleHttpTemplate = simpleHttpTemplate;
	}

	/**
	 * Unlike the one-argument setter, this one also calls init on the template; a failure there is
	 * printed and not rethrown.
	 */
	public void setSimpleHttpTemplate(SimpleHttpTemplate simpleHttpTemplate,
			boolean closeOnDone) {
		this.simpleHttpTemplate = simpleHttpTemplate;
		this.closeOnDone = closeOnDone;
		try {
			this.simpleHttpTemplate.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public JsonResult post(String url, Map<String, Object> params)
			throws Exception {
		String result = null;
		try {
			// The extractor returns the body only for status 200; any other status throws an
			// IOException, which the catch below prints, so result stays null and the empty-result
			// exception is thrown further down.
			result = simpleHttpTemplate.post(url, null,
					new ResponseExtractor<String>() {
						@Override
						public String extractData(HttpResponse response)
								throws IOException {
							StatusLine statusLine = response.getStatusLine();
							if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
								return EntityUtils.toString(response.getEntity());
							} else
								throw new IOException(statusLine.toString());
						}
					}, EntityBuilder.entity().params(params).build());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs whether or not the request succeeded, and any error from shutdown is
			// dropped so it cannot hide the request's outcome.
			if (closeOnDone && simpleHttpTemplate != null) {
				try {
					simpleHttpTemplate.shutdown();
				} catch (Exception e) {
				}
			}
		}
		if (result != null && result.trim().length() != 0) {
			result = result.trim();
			// The prefix must match exactly after trimming, for example "  {\"code\":0}" is parsed
			// as JSON, while "{ \"code\":0}" or "true" is stored as result text.
			if (result.indexOf("{\"code\":") == 0) {
				return cacheParser.parse(result,
						new TypeReference<JsonResult>() {
						});
			} else {
				JsonResult json = new JsonResult();
				json.setResult(result);
				return json;
			}
		} else
			throw new Exception("返回空结果集,提交有误!");
	}

	@SuppressWarnings("unchecked")
	public JsonResult get(String url, Map<String, Object> params)
			throws Exception {
		// params must not be null, because isEmpty is called on it; an empty map leaves the URL
		// unchanged.
		if (!params.isEmpty()) {
			StringBuilder sd = new StringBuilder(url);
			if (url.lastIndexOf("?") == -1)
				sd.append("?");
			for (String name : params.keySet()) {
				sd.append("&").append(name).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(name)), "GBK"));
			}
			url = sd.toString();
		}
		String result = null;
		try {
			// Unlike post, no status check is made here, so whatever the template returns is
			// handled as the body.
			result = simpleHttpTemplate.get(url, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (closeOnDone && simpleHttpTemplate != null) {
				try {
					simpleHttpTemplate.shutdown();
				} catch (Exception e) {
				}
			}
		}
		if (result != null && result.trim().length() != 0) {
			result = result.trim();
			if (result.indexOf("{\"code\":") == 0) {
				return cacheParser.parse(result,
						new TypeReference<JsonResult>() {
						});
			} else {
				JsonResult json = new JsonResult();
				json.setResult(result);
				return json;
			}
		} else
			throw new Exception("返回空结果集,提交有误!");
	}

	/**
	 * 创建系统消息
	 * 
	 * @param senderId
	 * @param accountId
	 * @param typeId
	 * @param content
	 * 
	 * @return 返回码, 失败为-1
	 */
	public int sysnotice(long senderId, long accountId, long typeId,
			String content) {
		// These checks repeat the ones in the map overload, so a null or empty string is rejected
		// before it is wrapped.
		if (accountId <= 0 || typeId <= 0 || content == null
				|| content.isEmpty() || queueServer == null
				|| queueServer.length() == 0) {
			return -1;
		}

		Map<String, Object> contents = new HashMap<String, Object>(3);
		// The single string is sent under the key "content", the same as a map the caller builds
		// with one entry.
		contents.put("content", content);

		return sysnotice(senderId, accountId, typeId, contents);
	}

	/**
	 * 创建系统消息
	 * 
	 * @param senderId
	 * @param accountId
	 * @param typeId
	 * @param contents
	 * 
	 * @return 返回码, 失败为-1
	 */
	public int sysnotice(long senderId, long accountId, long typeId,
			Map<String, Object> contents) {

		if (accountId <= 0 || typeId <= 0 || contents == null
				|| contents.isEmpty() || queueServer == null
				|| queueServer.length() == 0) {
			return -1;
		}

		// contents is serialized to a JSON string and stored as a string value in msg, then the
		// whole envelope is serialized again, so the queue receives the content JSON-encoded
		// twice.
		String jsonContent = cacheParser.unparse(contents);

		Map<String, Object> msg = new HashMap<String, Object>(3);
		msg.put("act", "create");
		msg.put("accountId", accountId);
		msg.put("typeId", typeId);
		msg.put("content", jsonContent);
		msg.put("senderId", senderId);

		Map<String, Object> dataMap = new HashMap<String, Object>(2);
		dataMap.put("appName", "bip");
		dataMap.put("actionType", "createSysnotice");
		dataMap.put("msg", msg);
		String data = cacheParser.unparse(dataMap);
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("data", data);
		try {
			// Any exception from post, including an empty reply or a non-200 status, makes this
			// method return -1.
			JsonResult json = post(queueServer, params);
			return json.getCode();
		} catch (Exception e) {
			JsonResult json = new JsonResult();
			json.setMessage(-1, e.getMessage());
			return -1;
		}

	}

	/**
	 * 新建newsfeed
	 * 
	 * @param accountId
	 * @param typeId
	 * @param contents
	 * @return true or false
	 */
	public boolean newsfeed(long accountId, long typeId,
			Map<String, Object> contents) {

		// The message built here has no senderId, unlike sysnotice, and the actionType is
		// "createNewsfeed".
		if (accountId <= 0 || typeId <= 0 || contents == null
				|| contents.isEmpty() || queueServer == null
				|| queueServer.length() == 0) {
			return false;
		}
		String jsonContent = cacheParser.unparse(contents);
		Map<String, Object> msg = new HashMap<String, Object>(4);
		msg.put("act", "create");
		msg.put("accountId", accountId);
		msg.put("typeId", typeId);
		msg.put("content", jsonContent);

		Map<String, Object> dataMap = new HashMap<String, Object>(3);
		dataMap.put("appName", "bip");
		dataMap.put("actionType", "createNewsfeed");
		dataMap.put("msg", msg);
		String data = cacheParser.unparse(dataMap);
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("data", data);
		try {
			JsonResult json = post(queueServer, params);
			// Success means a reply code of exactly 0; any other code gives false.
			if (json.getCode() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			JsonResult json = new JsonResult();
			json.setMessage(-1, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据帐号ID找到用户
	 * 
	 * @param id
	 * @return userMap
	 */
	public Map<String, String> getUserMap(long id) {
		// A non-positive id or an unset ucServer returns null without sending a request.
		if (id <= 0 || ucServer == null || ucServer.length() == 0) {
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("id", String.valueOf(id));
		try {
			JsonResult json = post(ucServer + "/intf/client/getUser.jsp",
					params);
			// A reply that did not start with {"code": reaches this point as result text and is
			// parsed again as a flat map of strings.
			String result = json.getResult();
			if (result != null && result.length() > 0) {
				return cacheParser.parse(result,
						new TypeReference<Map<String, String>>() {
						});
			} else {
				return null;
			}
		} catch (Exception e) {
			// A parse error, a network failure or an empty reply all give null, so callers cannot
			// tell these cases from an unknown user.
			return null;
		}
	}

	/**
	 * 根据帐号ID找到用户
	 * 
	 * @param id
	 * @return user
	 */
	public User getUser(long id) {
		Map<String, String> m = getUserMap(id);
		if (m != null) {
			User user = new User();
			// Long.parseLong throws NumberFormatException if the map has no numeric "id", and
			// nothing here catches it.
			user.setId(Long.parseLong(m.get("id")));
			user.setNickName(m.get("nickName"));
			user.setUserName(m.get("userName"));
			return user;
		} else {
			return null;
		}
	}

	/**
	 * 用户活动激活
	 * 
	 * @param id
	 * @return true(活动激活成功)或false
	 */
	public boolean activateUser(long id) {
		if (id <= 0 || ucServer == null || ucServer.length() == 0) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("id", String.valueOf(id));
		try {
			JsonResult json = post(ucServer + "/intf/client/activate.jsp",
					params);
			String result = json.getResult();
			if (result != null && result.length() > 0) {
				// Only the exact text "true" counts as success; post has already trimmed the body,
				// so spacing around it does not matter.
				if ("true".equals(result)) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否激活帐号
	 * 
	 * @param id
	 * @return true(已激活)或false
	 */
	public boolean isActived(long id) {
		if (id <= 0 || ucServer == null || ucServer.length() == 0) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("id", String.valueOf(id));
		try {
			JsonResult json = post(ucServer + "/intf/client/isActivate.jsp",
					params);
			String result = json.getResult();
			if (result != null && result.length() > 0) {
				// The server must return the exact text "true" for the account to count as
				// activated; any other reply, or a failure, gives false.
				if ("true".equals(result)) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 是否被锁定
	 * 
	 * @param id
	 * @return true(被锁)或false
	 */
	public boolean isLocked(long id) {
		if (id <= 0 || ucServer == null || ucServer.length() == 0) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("id", String.valueOf(id));
		try {
			JsonResult json = post(ucServer + "/intf/client/isLocked.jsp",
					params);
			String result = json.getResult();
			if (result != null && result.length() > 0) {
				// A failed request gives false, so a lookup error here reads as "not locked".
				if ("true".equals(result)) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
