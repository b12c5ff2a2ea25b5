package net.zalvovan.impl;

import android.graphics.Bitmap;

import java.util.List;

import net.zalvovan.Facebook;

// SKELETON: signatures only, to be written for real.
public class FacebookImpl {
    private static FacebookImpl instance = new FacebookImpl();

    public static FacebookImpl getInstance() { return instance; }

    public void requestMyProfile(Facebook.RequestMyProfileListener listener) {}

    public void requestFBFriends(Facebook.RequestFriendsListener listener) {}

    public void inviteFriends(String message, String title, Facebook.InviteFriendsListener listener) {}

    public void requestInviters(Facebook.RequestInvitersListener listener) {}

    public void deleteInviters(List<String> playerIDList, Facebook.DeleteInvitersListener listener) {}

    public void postPhoto(String message, Bitmap image, Facebook.PostPhotoListener listener) {}

    public void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, Facebook.PostStatusUpdateListener listener) {}
}
