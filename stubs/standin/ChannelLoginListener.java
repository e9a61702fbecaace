// Stand-in for the channel login SDKs (QQ, Weibo, Douyin, carrier): the answer of a login.
package standin;

public interface ChannelLoginListener {
    void onComplete(String credential);

    void onCancel();

    void onError(String message);
}
