/*
 * Sets up two players on one device and checks the SDK's channel facades for the second of them.
 * The first player, the friend, binds Facebook fb2, Kakao 7002 and EveryZalvovan bo, and its id is
 * kept. After resetSession, the second player binds fb1, 7001, n1 on Naver and al. The checks then
 * run in order in one test, against the server and the channel SDK classes the test configures,
 * because they share this session. The last check clears the session's activity, so it must stay
 * last.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookStandIn;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Cipher;
import net.zalvovan.CipherType;
import net.zalvovan.EveryZalvovan;
import net.zalvovan.Facebook;
import net.zalvovan.GooglePlus;
import net.zalvovan.Kakao;
import net.zalvovan.Naver;
import net.zalvovan.Session;
import net.zalvovan.Session.ChannelConnectOption;
import net.zalvovan.Session.ChannelConnectOptionType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's own calls for the signed-in channels (EveryZalvovan, Kakao, Naver, Facebook) and the
 * sign-in's cipher keys, made by a player whose friend is another player of this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFacadeTest {
    private MainActivity main;
    private Session session;
    private String friendID;
    /**
     * One bitmap is shared by every post, so assertSame can prove that the very same object
     * reaches the channel SDK.
     */
    private final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    private final Answers answers = new Answers();

    @Test
    public void callsForTheSignedInChannels() throws Exception {
        main = App.start();
        App.setZone();
        session = Session.getInstance();
        // the friend: a player who is fb2 on Facebook, 7002 on Kakao and bo on EveryZalvovan
        signIn();
        connect(Channel.Facebook, "fb2");
        connect(Channel.Kakao, "7002");
        connect(Channel.EveryZalvovan, "bo");
        // Read before resetSession, because after the reset getPlayerID returns the new player.
        friendID = session.getPlayerID();
        // The friend's channel bindings remain known to the server, so the second player's friend
        // lists resolve fb2, 7002 and bo to friendID.
        session.resetSession();
        // the player of the calls: fb1, 7001, n1 on Naver and al
        signIn();
        connect(Channel.Facebook, "fb1");
        connect(Channel.Kakao, "7001");
        connect(Channel.Naver, "n1");
        connect(Channel.EveryZalvovan, "al");

        everyZalvovanProfileAndFriends();
        kakaoCalls();
        naverProfileWithAnExpiredToken();
        facebookInvitersAndPosts();
        cipherDataHasTheSignInsKeys();
        withoutSessionActivityEachListenerGets196610AtOnce();
    }

    private void signIn() {
        session.signIn((result, options) -> answers.add(result.getCode()));
        assertEquals(Arrays.asList("0"), answers.next(1));
    }

    /** Connects the channel as the user id. */
    private void connect(Channel channel, String id) throws Exception {
        // Facebook, Kakao and Naver get their user before the connect. EveryZalvovan gets its id
        // through the web login instead.
        if (channel == Channel.Facebook)
            FacebookStandIn.user = new FacebookStandIn.User(id, id);
        else if (channel == Channel.Kakao)
            com.kakao.api.Kakao.setSignInUser(user(id));
        else if (channel == Channel.Naver)
            OAuthLogin.getInstance().setSignInUser(new OAuthLogin.User(id, id + "@naver", "nara", "", "F", "e" + id));
        session.connectToChannel(channel, (result, options) -> answers.add(result.getCode()));
        if (channel == Channel.EveryZalvovan)
            ChannelConnectTest.webLogin(main, id);
        assertEquals(Arrays.asList("0"), answers.next(1));
    }

    private static JSONObject user(String id) throws Exception {
        // Kakao takes a numeric user_id, so the id must parse as a long; for example, "7001" gives
        // 7001 with nickname "k7001".
        return new JSONObject().put("user_id", Long.parseLong(id)).put("nickname", "k" + id);
    }

    private void everyZalvovanProfileAndFriends() {
        String al = App.server.ezAccount("al"), bo = App.server.ezAccount("bo"), cy = App.server.ezAccount("cy");
        // al's buddies are bo, who has a player, and cy, who has none.
        App.server.addBuddy(al, bo);
        App.server.addBuddy(al, cy);
        EveryZalvovan.requestMyProfile((result, me) -> answers.add(result.getCode(), me.getEveryZalvovanID(), me.getNickname(), me.getPlayerID()));
        assertEquals(Arrays.asList("0 " + al + " al " + session.getPlayerID()), answers.next(1));
        EveryZalvovan.requestFriends((result, players, others) -> answers.add(result.getCode(),
                players.get(0).getEveryZalvovanID(), players.get(0).getPlayerID(), players.size(), others.get(0).getEveryZalvovanID(), others.size()));
        // Buddies with a player come in players (bo, mapped to friendID) and the rest come in
        // others (cy), one in each list.
        assertEquals(Arrays.asList("0 " + bo + " " + friendID + " 1 " + cy + " 1"), answers.next(1));
    }

    private void kakaoCalls() throws Exception {
        // 7002 is the friend's Kakao id, so it goes to players with friendID. 7003 belongs to no
        // player, so it goes to others.
        com.kakao.api.Kakao.setFriends(user("7002"), user("7003"));
        Kakao.requestMyProfile((result, me) -> answers.add(result.getCode(), me.getKakaoID(), me.getPlayerID()));
        assertEquals(Arrays.asList("0 7001 " + session.getPlayerID()), answers.next(1));
        List<Kakao.KakaoProfile> friends = new ArrayList<Kakao.KakaoProfile>();
        Kakao.requestFriends((result, players, others) -> {
            // The friends are kept so that sendMessage gets a profile exactly as requestFriends
            // returned it.
            friends.addAll(players);
            answers.add(result.getCode(), players.get(0).getKakaoID(), players.get(0).getPlayerID(), players.size(), others.get(0).getKakaoID(), others.size());
        });
        assertEquals(Arrays.asList("0 7002 " + friendID + " 1 7003 1"), answers.next(1));

        Kakao.sendMessage(friends.get(0), "t1", "stage=1", Collections.singletonMap("name", "kim"), result -> answers.add(result.getCode()));
        Kakao.sendMessage(friends.get(0), "t2", image, "stage=2", null, result -> answers.add(result.getCode()));
        Kakao.postStory(image, "cleared", "stage=3", result -> answers.add(result.getCode()));
        assertEquals(Arrays.asList("0", "0", "0"), answers.next(3));
        List<Map<String, Object>> messages = com.kakao.api.Kakao.getMessages();
        // The first message had no image, so the expected text is receiver 7002, template t1,
        // image null and executeUrl stage=1.
        assertEquals("7002 t1 null stage=1", messages.get(0).get("receiver") + " " + messages.get(0).get("templateId") + " "
                + messages.get(0).get("image") + " " + messages.get(0).get("executeUrl"));
        assertSame(image, messages.get(1).get("image"));
        assertSame(image, com.kakao.api.Kakao.getStoryPosts().get(0).get("image"));
        com.kakao.api.Kakao.setExecuteUrl("stage=9");
        // getExecuteUrl returns what the Kakao SDK currently holds.
        assertEquals("stage=9", Kakao.getExecuteUrl());

        Kakao.unregister(result -> answers.add(result.getCode()));
        Kakao.requestMyProfile((result, me) -> answers.add(result.getCode()));
        // The expectation lists the unregister's 0 first, then the later profile request's 196609.
        assertEquals(Arrays.asList("0", "196609"), answers.next(2));
    }

    private void naverProfileWithAnExpiredToken() {
        // The profile request must still succeed after the access token expires, answering the
        // Naver id, the email and the player id.
        OAuthLogin.getInstance().expireAccessToken();
        Naver.requestMyProfile((result, me) -> answers.add(result.getCode(), me.getNaverID(), me.getEmail(), me.getPlayerID()));
        assertEquals(Arrays.asList("0 n1 n1@naver " + session.getPlayerID()), answers.next(1));
    }

    private void facebookInvitersAndPosts() throws Exception {
        FacebookStandIn.appRequests.add(new JSONObject("{\"id\":\"9\",\"from\":{\"id\":\"fb2\",\"name\":\"fb2\"},\"to\":{\"id\":\"fb1\"}}"));
        // The app request from fb2 to fb1 resolves fb2 to the friend's player id.
        Facebook.requestInviters((result, inviters) -> answers.add(result.getCode(), inviters.get(0).getFacebookID(), inviters.get(0).getPlayerID(), inviters.size()));
        assertEquals(Arrays.asList("0 fb2 " + friendID + " 1"), answers.next(1));
        // deleteInviters takes player ids, not Facebook ids, and afterwards the app request list
        // must be empty.
        Facebook.deleteInviters(Arrays.asList(friendID), result -> answers.add(result.getCode()));
        assertEquals(Arrays.asList("0"), answers.next(1));
        assertTrue(FacebookStandIn.appRequests.isEmpty());

        Facebook.postPhoto("cleared", image, result -> answers.add(result.getCode()));
        Facebook.postStatusUpdate("hi", "Monstr", null, "http://monstr.example", null, null, result -> answers.add(result.getCode()));
        assertEquals(Arrays.asList("0", "0"), answers.next(2));
        // Posts are recorded in call order: the photo comes first, then the feed.
        Bundle photo = FacebookStandIn.posts.get(0), feed = FacebookStandIn.posts.get(1);
        assertEquals("me/photos cleared", photo.getString("graphPath") + " " + photo.getString("message"));
        assertSame(image, photo.getParcelable("picture"));
        // containsKey("caption") being false shows that this call puts no caption entry into the
        // feed's bundle.
        assertEquals("me/feed hi Monstr http://monstr.example false", feed.getString("graphPath") + " " + feed.getString("message") + " "
                + feed.getString("name") + " " + feed.getString("link") + " " + feed.containsKey("caption"));
    }

    private void cipherDataHasTheSignInsKeys() {
        Cipher aes = session.getCipherData(CipherType.AES_128_CBC), rc4 = session.getCipherData(CipherType.RC4_40);
        // Key lengths are checked in characters: 16 for the AES key and IV, and 5 for the RC4_40
        // key.
        assertEquals("AES_128_CBC 16 16 RC4_40 5", aes.getCipherType() + " " + aes.getSecretKey().length() + " "
                + aes.getAESInitialVector().length() + " " + rc4.getCipherType() + " " + rc4.getSecretKey().length());
        String text = "{\"score\":42}";
        // A round trip through each cipher must give back the same JSON text.
        assertEquals(text, aes.decrypt(aes.encrypt(text)));
        assertEquals(text, rc4.decrypt(rc4.encrypt(text)));
    }

    /** The facades' own branch when the session has no activity: 196610, on the caller's thread at once. */
    private void withoutSessionActivityEachListenerGets196610AtOnce() {
        // With no activity, every facade takes its no-activity branch.
        session.setActivity(null);
        // Only the answers that come after this count are checked.
        int before = answers.size();
        // A blank profile is enough, since every call here is expected to answer 196610 whatever
        // its arguments.
        Kakao.KakaoProfile friend = new Kakao.KakaoProfile();
        session.signIn((result, options) -> answers.add(result.getCode()));
        session.connectToChannel(Channel.Kakao, (result, options) -> answers.add(result.getCode()));
        session.selectChannelConnectOption(new ChannelConnectOption(ChannelConnectOptionType.Cancel, null, Channel.Kakao, null),
                result -> answers.add(result.getCode()));
        session.disconnectFromChannel(Channel.Kakao, result -> answers.add(result.getCode()));
        EveryZalvovan.requestMyProfile((result, me) -> answers.add(result.getCode()));
        EveryZalvovan.requestFriends((result, players, others) -> answers.add(result.getCode()));
        Kakao.requestMyProfile((result, me) -> answers.add(result.getCode()));
        Kakao.requestFriends((result, players, others) -> answers.add(result.getCode()));
        Kakao.sendMessage(friend, "t1", "", null, result -> answers.add(result.getCode()));
        Kakao.sendMessage(friend, "t1", image, "", null, result -> answers.add(result.getCode()));
        Kakao.postStory(image, "", "", result -> answers.add(result.getCode()));
        Kakao.unregister(result -> answers.add(result.getCode()));
        Naver.requestMyProfile((result, me) -> answers.add(result.getCode()));
        Facebook.requestMyProfile((result, me) -> answers.add(result.getCode()));
        Facebook.requestFriends((result, friends) -> answers.add(result.getCode()));
        Facebook.inviteFriends("", "", (result, ids) -> answers.add(result.getCode()));
        Facebook.requestInviters((result, inviters) -> answers.add(result.getCode()));
        Facebook.deleteInviters(Arrays.asList(friendID), result -> answers.add(result.getCode()));
        Facebook.postPhoto("", image, result -> answers.add(result.getCode()));
        Facebook.postStatusUpdate("", "", "", "", "", "", result -> answers.add(result.getCode()));
        GooglePlus.requestMyProfile((result, me) -> answers.add(result.getCode()));
        GooglePlus.requestFriends((result, players, others) -> answers.add(result.getCode()));
        // The 22 answers are counted right after the calls, with no wait, which shows each
        // listener ran before its call returned.
        assertEquals(22, answers.size() - before);
        // GooglePlus still reports no connection hint.
        assertNull(GooglePlus.getConnectionHint());
        // None of the answers carries the "off-UI" mark, so each listener ran on the main thread.
        assertEquals(Collections.nCopies(22, "196610"), answers.next(22));
    }
}
