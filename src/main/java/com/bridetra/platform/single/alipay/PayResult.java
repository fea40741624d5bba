package com.bridetra.platform.single.alipay;

/**
 * The wallet's answer, "resultStatus={...};memo={...};result={...}". 9000 is paid, 6001 cancelled.
 */
public class PayResult {
	private final String rawResult;
	private String resultMessage;
	public String resultStatus;
	public String memo;
	public String result;
	/**
	 * The answer parsed, and its result, where it carries one, holds what the server's result
	 * message says.
	 */
	public boolean verified;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	private String value(String key) {
		String prefix = key + "={";
		// Splits only at a ';' followed by a key and "={", so a ';' inside a value stays in it:
		// "memo={a;b}" gives "a;b".
		for (String part : rawResult.split(";(?=\\w+=\\{)")) {
			if (part.startsWith(prefix) && part.endsWith("}")) {
				return part.substring(prefix.length(), part.length() - 1);
			}
		}
		// A key that is absent, or whose part does not end in '}', gives null.
		return null;
	}

	public void parse() {
		resultStatus = value("resultStatus");
		memo = value("memo");
		result = value("result");
		// Without a status the answer never verifies. An empty or missing result verifies without
		// a message; otherwise setResultMessage must run before parse.
		verified = resultStatus != null
				&& (result == null || result.isEmpty() || (resultMessage != null && result.contains(resultMessage)));
	}
}
