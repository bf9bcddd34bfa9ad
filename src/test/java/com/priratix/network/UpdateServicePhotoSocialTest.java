/*
 * Runs UpdateService's photo and Twitter requests against the backend for a new user with a unique
 * referral code. Each request goes through handle, which attaches a CallbackReceiver bound to the
 * main looper and runs onHandleIntent on the test thread. It then idles the looper so posted
 * results reach the callback. Finally it asserts start code 1 followed by the expected final code,
 * and that the final bundle echoes the request code. The stored helper queries a backend class by
 * one field to check what a request wrote. Temporary files supply the photo, thumbnail and image
 * bytes.
 */
package com.priratix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.R;
import com.priratix.model.Answer;
import com.priratix.model.Question;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 26-28: UpdateService's photo and social requests, read through a CallbackReceiver. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicePhotoSocialTest {

    /**
     * codes and bundles grow in step: index 0 holds the start result and index 1 the final one.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private CallbackReceiver receiver;
    private String referralCode;

    @Before
    public void signIn() throws Exception {
        // The nanoTime suffix makes the referral code, and so the invite text searched for later,
        // unique to this run.
        referralCode = "R" + System.nanoTime();
        JSONObject user = Backend.newUser(null);
        // The referral code is written on the server before become, so the user made current
        // already carries it.
        Backend.parse("PUT", "users/" + user.getString("objectId"), new JSONObject().put("referralCode", referralCode), true, null);
        ParseUser.become(user.getString("sessionToken"));
        // With a main-looper handler, results are posted rather than delivered inline, which is
        // why handle idles the looper.
        receiver = new CallbackReceiver(new Handler(Looper.getMainLooper()));
        receiver.setCallback((code, result) -> {
            codes.add(code);
            bundles.add(result);
        });
    }

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private static Intent request(int code) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("request_code", code);
    }

    /** Handles the intent as Android's worker would, and expects started then the given final code. */
    private Bundle handle(Intent intent, int finalCode) {
        codes.clear();
        bundles.clear();
        // The receiver is attached here, so callers build intents with request and add only their
        // own extras.
        intent.putExtra("extra_receiver", receiver);
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        // Results the service posted are only delivered to the callback once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, finalCode), codes);
        // Only the final bundle is checked to echo the request code.
        assertEquals(intent.getIntExtra("request_code", 0), bundles.get(1).getInt("request_code"));
        return bundles.get(1);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // createTempFile adds a generated part to the name, so repeated calls with the same name
        // get distinct files.
        File file = File.createTempFile(name, ".png");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static JSONObject stored(String className, String key, Object value) throws Exception {
        // The where clause is the JSON object {key: value}, URL-encoded for the query string.
        String where = URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
        JSONArray found = Backend.parse("GET", "classes/" + className + "?where=" + where, null, true, null)
                .getJSONArray("results");
        // Returns null when nothing matches; otherwise it returns the first match only.
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    @Test
    public void photoStepsUploadMarkDeleteAndFindDuplicates() throws Exception {
        File photo = file("photo", "photo-bytes".getBytes());
        File thumbnail = file("thumb", "thumb-bytes".getBytes());
        String md5 = "md5-" + System.nanoTime();

        // Request 1014 with photo, thumbnail, md5 and the duplicate flag succeeds and returns the
        // new Photo object's id.
        String id = handle(request(1014).putExtra("EXTRA_PHOTO_PATH", photo.getPath())
                .putExtra("EXTRA_THUMBNAIL_PATH", thumbnail.getPath()).putExtra("EXTRA_MD5", md5)
                .putExtra("EXTRA_POSSIBLE_DUPLICATE", true), 3).getString("EXTRA_PARSE_PHOTO_ID");
        JSONObject saved = Backend.parse("GET", "classes/Photo/" + id, null, true, null);
        // The saved Photo holds the local path, the current user as a pointer, both files, the md5
        // and the flag.
        assertEquals(photo.getPath(), saved.getString("localPath"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getJSONObject("user").getString("objectId"));
        assertTrue(saved.has("photo") && saved.has("thumbnail"));
        assertEquals(md5, saved.getString("md5"));
        assertTrue(saved.getBoolean("possibleDuplicate"));

        File other = file("other", "other-bytes".getBytes());
        // With only a photo path, the object gets no thumbnail and possibleDuplicate is stored as
        // false.
        String otherId = handle(request(1014).putExtra("EXTRA_PHOTO_PATH", other.getPath()), 3)
                .getString("EXTRA_PARSE_PHOTO_ID");
        JSONObject otherSaved = Backend.parse("GET", "classes/Photo/" + otherId, null, true, null);
        assertTrue(otherSaved.has("photo"));
        assertFalse(otherSaved.has("thumbnail"));
        assertFalse(otherSaved.getBoolean("possibleDuplicate"));

        // A path that doesn't exist fails with the submit-photo error string instead of saving.
        Bundle missing = handle(request(1014).putExtra("EXTRA_PHOTO_PATH", photo.getPath() + ".gone"), 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_messsage_submit_photo),
                missing.getString("error_message"));

        // Request 1016 reports a possible duplicate only when a stored Photo has the same md5; the
        // suffixed md5 matches nothing.
        assertTrue(handle(request(1016).putExtra("EXTRA_MD5", md5), 3).getBoolean("EXTRA_POSSIBLE_DUPLICATE"));
        assertFalse(handle(request(1016).putExtra("EXTRA_MD5", md5 + "-new"), 3).getBoolean("EXTRA_POSSIBLE_DUPLICATE"));

        // Request 1015 deletes the Photo and echoes its id. Fetching that id afterwards throws
        // because the object is gone.
        assertEquals(id, handle(request(1015).putExtra("EXTRA_PARSE_PHOTO_ID", id), 3).getString("EXTRA_PARSE_PHOTO_ID"));
        assertThrows(IllegalStateException.class, () -> Backend.parse("GET", "classes/Photo/" + id, null, true, null));
    }

    @Test
    public void socialCallsSignInPostAndRefreshThroughTwitter() throws Exception {
        Uri denied = Uri.parse("priratix://twitter?oauth_token=t&denied=t");
        // A callback whose query contains denied fails with Twitter error code -1.
        assertEquals(-1, handle(request(3005).putExtra("EXTRA_URI", denied), 2).getInt("EXTRA_TWITTER_ERROR_CODE"));
        // The query supplied by Backend signs in Twitter user 7100000001, under whose id the later
        // statuses are stored.
        Uri callback = Uri.parse("priratix://twitter?" + Backend.twitterCallbackQuery());
        assertEquals(7100000001L, handle(request(3005).putExtra("EXTRA_URI", callback), 3).getLong("EXTRA_SOCIAL_USER_ID"));

        // Request 3007 posts the invite text built from the referral code; the status is then
        // found by that exact text.
        handle(request(3007), 3);
        String invite = RuntimeEnvironment.getApplication().getString(R.string.invite_friends_generic_content, referralCode);
        assertEquals(7100000001L, stored("TwitterStatus", "text", invite).getLong("twitterId"));

        Question question = new Question();
        question.setSocialContent("Found it " + System.nanoTime());
        // Request 3001 posts the question's social content and puts the new status id into the
        // returned answer.
        Bundle posted = handle(request(3001).putExtra("EXTRA_QUESTION", question).putExtra("EXTRA_ANSWER", new Answer()), 3);
        JSONObject plain = stored("TwitterStatus", "text", question.getSocialContent());
        assertEquals(plain.getString("statusId"), ((Answer) posted.getSerializable("EXTRA_ANSWER")).getSocialPostId());
        // Without EXTRA_SOCIAL_IMAGE the status carries no media ids.
        assertEquals(0, plain.getJSONArray("mediaIds").length());

        // A PNG's signature and IHDR chunk (10 x 20) are what the media upload reads.
        byte[] png = ByteBuffer.allocate(33).putLong(0x89504E470D0A1A0AL).putInt(13).put("IHDR".getBytes())
                .putInt(10).putInt(20).array();
        question.setSocialContent("With a photo " + System.nanoTime());
        Answer withImage = new Answer();
        // The assertion below reads the Answer object put into the intent, so the service's change
        // to it is seen without reading the result bundle.
        handle(request(3001).putExtra("EXTRA_QUESTION", question).putExtra("EXTRA_ANSWER", withImage)
                .putExtra("EXTRA_SOCIAL_IMAGE", file("social", png)), 3);
        JSONObject withMedia = stored("TwitterStatus", "text", question.getSocialContent());
        assertEquals(withMedia.getString("statusId"), withImage.getSocialPostId());
        // With an image attached, exactly one media id is stored with the status.
        assertEquals(1, withMedia.getJSONArray("mediaIds").length());

        question.setSocialContent("Not posted " + System.nanoTime());
        Answer notPosted = new Answer();
        // Request 3002 succeeds but neither posts a status nor sets the answer's post id.
        handle(request(3002).putExtra("EXTRA_QUESTION", question).putExtra("EXTRA_ANSWER", notPosted), 3);
        assertNull(notPosted.getSocialPostId());
        assertNull(stored("TwitterStatus", "text", question.getSocialContent()));

        Context app = RuntimeEnvironment.getApplication();
        // Removing the stored screen name first shows that request 3003 writes it back.
        app.getSharedPreferences("priratix_social", Context.MODE_PRIVATE).edit().remove("twitter_screen_name").commit();
        handle(request(3003), 3);
        assertEquals("dana_demo", app.getSharedPreferences("priratix_social", Context.MODE_PRIVATE)
                .getString("twitter_screen_name", null));

        // Posting the same invite a second time fails with Twitter error 187 and an error message.
        Bundle duplicate = handle(request(3007), 2);
        assertEquals(187, duplicate.getInt("EXTRA_TWITTER_ERROR_CODE"));
        assertNotNull(duplicate.getString("error_message"));
    }

    @Test
    public void callbackReceiverWithoutCallbackDropsTheResult() throws Exception {
        // This receiver has no callback when the service's results arrive.
        CallbackReceiver unattended = new CallbackReceiver(new Handler(Looper.getMainLooper()));
        Intent intent = request(1016).putExtra("EXTRA_MD5", "md5").putExtra("extra_receiver", unattended);
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // A callback set after delivery is not handed the earlier result, so codes must stay
        // empty.
        unattended.setCallback((code, result) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes.isEmpty());
    }
}
