// Stand-in for Aliyun face verification's ZIMCallback: receives the verification outcome.
package com.aliyun.aliyunface.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
