/*
 * Command-line run of the user-centre client against real servers: it points a UcClient at the
 * servers given as the first two arguments. For the account ID in the third it reads the user and
 * its active and locked flags, activates it and checks again. It then sends two system notices and
 * one newsfeed item, and prints the unparsed text of a direct GET to getUser.jsp.
 */
package example;

import java.util.HashMap;
import java.util.Map;

import cn.pc.client.UcClient;
import cn.pc.client.User;
import cn.pconline.r.client.SimpleHttpTemplate;

/**
 * 调用示例: UcClientExample <ucServer> <queueServer> <帐号ID>
 */
public class UcClientExample {
	public static void main(String[] args) throws Exception {
		UcClient client = new UcClient();
		// Passing false keeps the template open for the many calls below; with true, the test
		// shows a second call already returning false.
		client.setSimpleHttpTemplate(new SimpleHttpTemplate(), false);
		client.setUcServer(args[0]);
		client.setQueueServer(args[1]);
		long id = Long.parseLong(args[2]);

		// getUser can give null, for example for an unknown ID, so the print below guards against
		// it.
		User user = client.getUser(id);
		System.out.println("getUser: " + (user == null ? null : user.getId()
				+ " " + user.getUserName() + " " + user.getNickName()));
		System.out.println("isActived: " + client.isActived(id));
		System.out.println("isLocked: " + client.isLocked(id));
		System.out.println("activateUser: " + client.activateUser(id));
		// Repeats the check after activateUser, so the output shows whether activation took
		// effect.
		System.out.println("isActived: " + client.isActived(id));
		System.out.println("sysnotice: " + client.sysnotice(1, id, 1, "欢迎"));
		Map<String, Object> contents = new HashMap<String, Object>();
		contents.put("title", "公告");
		System.out.println("sysnotice: "
				+ client.sysnotice(1, id, 2, contents));
		System.out.println("newsfeed: " + client.newsfeed(id, 1, contents));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// get returns a JsonResult, and getResult is the reply text without any parsing.
		System.out.println("get: "
				+ client.get(args[0] + "/intf/client/getUser.jsp", params)
						.getResult());
	}
}
