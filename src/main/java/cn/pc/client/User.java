/*
 * Plain holder for one user-centre account: numeric ID, login name and nickname. The test expects
 * getUser to fill it from the getUser.jsp reply.
 */
package cn.pc.client;

/**
 * 用户中心的帐号
 */
public class User {
	long	id;

	String	nickName;

	String	userName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
