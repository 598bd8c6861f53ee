// Stand-in for the QQ SDK's QQToken: the app id, open id and access token of a session.
package qqsdk;

public class QQToken {
    public final String appId;
    public String openId;
    public String accessToken;
    public long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
