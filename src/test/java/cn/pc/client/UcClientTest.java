/*
 * Runs UcClient against a local stub server. Each test starts a fresh stub on a free port, loading
 * users from stubs/users.txt, and aims both the user-centre and queue addresses at it, then stops
 * it afterwards. Results are checked in two ways: through the client's return values, and through
 * the envelopes the stub recorded at /queue, whose msg map holds the sent fields. The tests cover
 * raw post and get, notices, newsfeeds, user lookup, activation, locking, closing the template,
 * and bad arguments or failing servers that must send nothing.
 */
package cn.pc.client;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ucstub.UcStubServer;
import cn.pc.util.JsonResult;
import cn.pconline.r.client.SimpleHttpTemplate;

public class UcClientTest {
	UcStubServer	stub;

	UcClient		client	= new UcClient();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a new stub per test resets both the
		// recorded messages and the activation flags.
		stub = UcStubServer.start(0, "stubs/users.txt");
		client.setSimpleHttpTemplate(new SimpleHttpTemplate(), false);
		client.setUcServer(stub.address());
		client.setQueueServer(stub.address() + "/queue");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	static Map<String, Object> params(String name, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(name, value);
		return params;
	}

	@SuppressWarnings("unchecked")
	String queued(int i, String key) {
		// Reads field key from the msg map of the i-th queued envelope; String.valueOf turns a
		// missing field into "null".
		return String.valueOf(((Map<String, Object>) stub.messages.get(i)
				.get("msg")).get(key));
	}

	/**
	 * Both a 404 path and an unknown user, whose reply is empty, must fail with the same message.
	 */
	void assertThrowsEmpty(String url, Map<String, Object> params) {
		try {
			client.post(url, params);
			fail();
		} catch (Exception e) {
			assertEquals("返回空结果集,提交有误!", e.getMessage());
		}
	}

	@Test
	public void post() throws Exception {
		JsonResult json = client.post(stub.address() + "/queue",
				params("data", "{}"));
		// A queue reply carrying code 0 sets the code but leaves the result null.
		assertEquals(0, json.getCode());
		assertNull(json.getResult());
		json = client.post(stub.address() + "/intf/client/isLocked.jsp",
				params("id", 2));
		// A plain "true" reply sets only the result, so the code keeps its -1 default.
		assertEquals("true", json.getResult());
		assertEquals(-1, json.getCode());
		assertThrowsEmpty(stub.address() + "/none.jsp", params("id", 1));
		assertThrowsEmpty(stub.address() + "/intf/client/getUser.jsp",
				params("id", 99));
	}

	@Test
	public void getSendsGbkQuery() throws Exception {
		// The value contains '&' and '=', so it must be percent-encoded (GBK) to reach the queue
		// in one piece.
		JsonResult json = client.get(stub.address() + "/queue",
				params("data", "{\"msg\":{\"content\":\"你好 & =\"}}"));
		assertEquals(0, json.getCode());
		assertEquals("你好 & =", queued(0, "content"));
		// The URL already ends in "?", and get must still build a query the stub can read.
		assertEquals("{\"id\":\"1\",\"userName\":\"zhangsan\",\"nickName\":\"张三\"}",
				client.get(stub.address() + "/intf/client/getUser.jsp?",
						params("id", 1)).getResult());
	}

	@Test
	public void sysnotice() {
		// A String notice is expected to arrive wrapped as {"content": ...}, while a map is sent
		// as its own JSON.
		assertEquals(0, client.sysnotice(3, 1, 2, "欢迎"));
		assertEquals(0, client.sysnotice(3, 1, 2, params("title", "公告")));
		assertEquals(2, stub.messages.size());
		assertEquals("createSysnotice", stub.messages.get(0).get("actionType"));
		assertEquals("{\"content\":\"欢迎\"}", queued(0, "content"));
		assertEquals("{\"title\":\"公告\"}", queued(1, "content"));
		// The first sysnotice argument shows up in the envelope as senderId.
		assertEquals("3", queued(1, "senderId"));
	}

	@Test
	public void newsfeed() {
		assertTrue(client.newsfeed(1, 2, params("title", "公告")));
		assertEquals("createNewsfeed", stub.messages.get(0).get("actionType"));
		assertEquals("{\"title\":\"公告\"}", queued(0, "content"));
	}

	@Test
	public void getUser() {
		User user = client.getUser(1);
		assertEquals(1, user.getId());
		assertEquals("zhangsan", user.getUserName());
		assertEquals("张三", user.getNickName());
		assertEquals("李四", client.getUserMap(2).get("nickName"));
	}

	@Test
	public void activateUser() {
		assertFalse(client.isActived(2));
		assertTrue(client.activateUser(2));
		assertTrue(client.isActived(2));
	}

	@Test
	public void isLocked() {
		assertTrue(client.isLocked(2));
		assertFalse(client.isLocked(1));
	}

	@Test
	public void closeOnDoneShutsTemplateAfterEachCall() throws Exception {
		client.setSimpleHttpTemplate(new SimpleHttpTemplate(), true);
		assertTrue(client.isLocked(2));
		// After the first call shuts the template, the second call reports false instead of
		// throwing.
		assertFalse(client.isLocked(2));
	}

	@Test
	public void badArgumentsSendNothing() {
		// A zero second or third argument, an empty text or map, and a null map must each be
		// rejected before sending, as the empty message list below confirms.
		assertEquals(-1, client.sysnotice(1, 0, 1, "a"));
		assertEquals(-1, client.sysnotice(1, 1, 0, "a"));
		assertEquals(-1, client.sysnotice(1, 1, 1, ""));
		assertEquals(-1, client.sysnotice(1, 1, 1, new HashMap<String, Object>()));
		assertFalse(client.newsfeed(0, 1, params("a", "b")));
		assertFalse(client.newsfeed(1, 1, null));
		assertTrue(stub.messages.isEmpty());
		assertNull(client.getUser(0));
		assertFalse(client.activateUser(-1));
		assertFalse(client.isActived(0));
		assertFalse(client.isLocked(0));

		// A client with no server addresses set must return failure values instead of throwing.
		UcClient unset = new UcClient();
		unset.setSimpleHttpTemplate(new SimpleHttpTemplate(), false);
		assertEquals(-1, unset.sysnotice(1, 1, 1, "a"));
		assertFalse(unset.newsfeed(1, 1, params("a", "b")));
		assertNull(unset.getUserMap(1));
		assertFalse(unset.activateUser(1));
	}

	@Test
	public void unknownUserOrFailingServer() {
		assertNull(client.getUser(99));
		assertFalse(client.activateUser(99));
		assertFalse(client.isActived(99));
		// The stub answers unknown paths with 404, which must show up as -1 and false.
		client.setQueueServer(stub.address() + "/none");
		assertEquals(-1, client.sysnotice(1, 1, 1, "a"));
		assertFalse(client.newsfeed(1, 1, params("a", "b")));
	}
}
