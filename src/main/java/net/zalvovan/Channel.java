/*
 * Each constant pairs a channel with four fixed strings (a display value, a class name string, a
 * code and a key name), which the constructor stores and the getters return unchanged; nothing
 * here looks a constant up by its code.
 */
package net.zalvovan;

public enum Channel {
    Facebook("Facebook", "com.facebook.Settings", "1", "facebookKey"),
    EveryZalvovan("EveryZalvovan", "net.zalvovan.Session", "0", "emailIdKey"),
    /**
     * Unlike the other constants, this one's class name string is the literal "NONE" rather than a
     * package path.
     */
    AppleGameCenter("AppleGameCenter", "NONE", "6", "gameCenterKey"),
    GooglePlus("GooglePlus", "com.google.android.gms.plus.Plus", "5", "googleKey"),
    Kakao("Kakao", "com.kakao.api.Kakao", "2", "kakaoTalkKey"),
    Naver("Naver", "com.nhn.android.naverlogin.OAuthLogin", "7", "naverKey");

    private String value;
    private String packageName;
    private String channelCode;
    private String idKey;

    private Channel(String value, String packageName, String channelCode, String idKey) {
        this.value = value;
        this.packageName = packageName;
        this.channelCode = channelCode;
        this.idKey = idKey;
    }

    public String getValue() {
        return this.value;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getChannelCode() {
        return this.channelCode;
    }

    public String getIdKey() {
        return this.idKey;
    }
}
