/*
 * Holds a reply's code and message, which are always set together, plus its raw text. The code
 * stays -1 when no setMessage call is made.
 */
package cn.pc.util;

/**
 * 接口返回结果: 返回码, 信息, 以及未解析的返回文本
 */
public class JsonResult {
	int		code	= -1;

	String	message;

	String	result;

	public int getCode() {
		return code;
	}

	public void setMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
