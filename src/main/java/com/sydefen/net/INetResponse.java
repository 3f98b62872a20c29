package com.sydefen.net;

/**
 * A push API answer: 1 success, -1 communication error, others as the API says.
 */
public interface INetResponse {
	void onResult(int result);
}
