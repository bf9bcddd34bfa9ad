/*
 * Holds one Twitter client, set up from string resources, and a single stored sign-in for the
 * user. getSocialUserId completes the OAuth flow from the callback and stores the access token in
 * private preferences; postSocial, postSocialWithImage and refreshSocial each load that token back
 * into the client before calling Twitter, so they fail until a sign-in has been stored. All public
 * methods are synchronized on the one instance, so calls never overlap, and each runs its network
 * requests on the calling thread.
 */
package com.priratix.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.priratix.AppContext;
import com.priratix.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.UploadedMedia;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The user's Twitter account: signs in from the OAuth callback, posts for the user and refreshes
 * the account. The access token is kept in preferences, so later posts use it. Every call blocks
 * on the network.
 */
public class SocialManager {

    /**
     * All four values live in one private preferences file; the token and secret must both be
     * present for the account to count as signed in.
     */
    private static final String PREFERENCES_NAME = "priratix_social";
    private static final String KEY_ACCESS_TOKEN = "twitter_access_token";
    private static final String KEY_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
    private static final String KEY_USER_ID = "twitter_user_id";
    private static final String KEY_SCREEN_NAME = "twitter_screen_name";

    /**
     * Built lazily by getInstance from the application context.
     */
    private static SocialManager instance;

    private final Twitter twitter;

    private SocialManager(Context context) {
        // The OAuth endpoint names are appended directly to this string, so it must already end
        // with its path separator.
        String oauthBaseUrl = context.getString(R.string.twitter_oauth_base_url);
        String restBaseUrl = context.getString(R.string.twitter_rest_base_url);
        ConfigurationBuilder configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
                .setRestBaseURL(restBaseUrl)
                .setUploadBaseURL(restBaseUrl)
                .setOAuthRequestTokenURL(oauthBaseUrl + "request_token")
                .setOAuthAuthorizationURL(oauthBaseUrl + "authorize")
                .setOAuthAccessTokenURL(oauthBaseUrl + "access_token")
                .setOAuthAuthenticationURL(oauthBaseUrl + "authenticate");
        twitter = new TwitterFactory(configuration.build()).getInstance();
    }

    /**
     * Synchronized, so concurrent first calls still build a single client.
     */
    public static synchronized SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Trades the OAuth callback's request token and verifier for the user's access token, and keeps
     * it.
     * @param uri the callback, with oauth_token and oauth_verifier
     * @return the Twitter user id
     */
    public synchronized long getSocialUserId(Uri uri) throws TwitterException {
        String verifier = uri.getQueryParameter("oauth_verifier");
        if (verifier == null) {
            // A callback with no verifier means the flow did not finish, so no token exchange is
            // attempted.
            throw new TwitterException("The Twitter sign-in was not authorized: no oauth_verifier");
        }
        // Only the token string comes from the callback; the secret is left empty.
        RequestToken requestToken = new RequestToken(uri.getQueryParameter("oauth_token"), "");
        AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
        // The token is stored with the screen name it carries, so later calls in any process can
        // sign with it.
        keepAccessToken(token, token.getScreenName());
        return token.getUserId();
    }

    /**
     * @return the id of the status posted
     */
    public synchronized long postSocial(String content) throws TwitterException {
        // The token is loaded into the client on every call, so a post works even when no sign-in
        // happened in this process.
        useAccessToken();
        return twitter.updateStatus(content).getId();
    }

    /**
     * Uploads the image and posts it with the content.
     * @return the id of the status posted
     */
    public synchronized long postSocialWithImage(String content, File image) throws TwitterException {
        useAccessToken();
        // The image is uploaded first; the status then refers to it by the returned media id.
        UploadedMedia media = twitter.uploadMedia(image);
        StatusUpdate update = new StatusUpdate(content);
        update.setMediaIds(media.getMediaId());
        return twitter.updateStatus(update).getId();
    }

    /**
     * Checks the kept access token against Twitter and refreshes the account's user id and name.
     */
    public synchronized void refreshSocial() throws TwitterException {
        AccessToken accessToken = useAccessToken();
        User user = twitter.verifyCredentials();
        // The stored token is kept, but its user id and screen name are replaced with what Twitter
        // now reports for the account.
        keepAccessToken(new AccessToken(accessToken.getToken(), accessToken.getTokenSecret(), user.getId()), user.getScreenName());
    }

    /**
     * Signs the next calls with the kept access token.
     */
    private AccessToken useAccessToken() throws TwitterException {
        SharedPreferences preferences = getPreferences();
        String token = preferences.getString(KEY_ACCESS_TOKEN, null);
        String tokenSecret = preferences.getString(KEY_ACCESS_TOKEN_SECRET, null);
        if (token == null || tokenSecret == null) {
            throw new TwitterException("Not signed in to Twitter");
        }
        // A missing user id is stored as 0.
        AccessToken accessToken = new AccessToken(token, tokenSecret, preferences.getLong(KEY_USER_ID, 0L));
        twitter.setOAuthAccessToken(accessToken);
        return accessToken;
    }

    private void keepAccessToken(AccessToken token, String screenName) {
        // The client switches to the new token at once, before the preferences write is done.
        twitter.setOAuthAccessToken(token);
        getPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_ACCESS_TOKEN_SECRET, token.getTokenSecret())
                .putLong(KEY_USER_ID, token.getUserId())
                .putString(KEY_SCREEN_NAME, screenName)
                .apply();
    }

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable by this app only.
        return AppContext.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
