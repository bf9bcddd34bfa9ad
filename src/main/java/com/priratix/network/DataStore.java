/*
 * Wraps blocking Parse SDK calls for the signed-in user: account data, the installation owner,
 * task completions and photo uploads. Methods that act for a user get it from getSignedInUser,
 * which turns a missing sign-in into a ParseException. Every failure therefore reaches the caller
 * the same way. The class keeps no state of its own; the singleton only shares one object.
 */
package com.priratix.network;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.util.List;

/**
 * Reads and writes the signed-in user's data on Parse. Every call blocks until Parse answers and
 * reports a failure as a ParseException, so callers run it off the main thread.
 */
public class DataStore {

    private static final String PAYPAL_EMAIL = "payPalEmail";

    private static final String CLASS_COMPLETED_TASK = "CompletedTask";
    private static final String CLASS_TASK = "Task";
    private static final String CLASS_PHOTO = "Photo";

    /**
     * Created lazily; getInstance is synchronized so that concurrent first calls cannot build two
     * objects.
     */
    private static DataStore instance;

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /**
     * @return true when another user already uses this PayPal email
     */
    public boolean isPaypalEmailInUse(String email) throws ParseException {
        requireEmail(email);
        // Compares the email exactly as given, so a different case or surrounding spaces count as
        // another address.
        ParseQuery<ParseUser> query = ParseUser.getQuery().whereEqualTo(PAYPAL_EMAIL, email);
        ParseUser current = ParseUser.getCurrentUser();
        // Leaving out the signed-in user keeps the user's own saved email from counting as in use.
        // With nobody signed in, every match counts.
        if (current != null) {
            query.whereNotEqualTo("objectId", current.getObjectId());
        }
        return query.count() > 0;
    }

    public void savePaypalEmail(String email) throws ParseException {
        requireEmail(email);
        ParseUser user = getSignedInUser();
        user.put(PAYPAL_EMAIL, email);
        saveOrRevert(user, PAYPAL_EMAIL);
    }

    public void saveEmail(String email) throws ParseException {
        requireEmail(email);
        ParseUser user = getSignedInUser();
        user.setEmail(email);
        // "email" is the key setEmail writes, so a failed save reverts exactly that change.
        saveOrRevert(user, "email");
    }

    /**
     * Saves the user; a refused save leaves the key as it was, so the value does not ride along
     * with a later save.
     */
    private void saveOrRevert(ParseUser user, String key) throws ParseException {
        try {
            user.save();
        } catch (ParseException e) {
            // revert drops the unsaved local value; rethrowing lets the caller still see the
            // failure.
            user.revert(key);
            throw e;
        }
    }

    private void requireEmail(String email) throws ParseException {
        if (email == null || email.trim().isEmpty()) {
            throw new ParseException(ParseException.INVALID_EMAIL_ADDRESS, "An email address is required");
        }
    }

    /**
     * Makes the user the owner of this device's installation, so pushes reach the user.
     */
    public void linkUser(ParseUser user) throws ParseException {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // put replaces any earlier owner, so the installation belongs to the user linked last.
        installation.put("owner", user);
        installation.save();
    }

    /**
     * Completes the task for the signed-in user, recording where the user was. The completion is
     * kept as a CompletedTask pointing at the task, its location and its campaign.
     */
    public void updateLocation(String taskId, double latitude, double longitude) throws ParseException {
        ParseUser user = getSignedInUser();
        // get throws a ParseException when no Task has this id, so nothing is written for an
        // unknown task.
        ParseObject task = ParseQuery.getQuery(CLASS_TASK).get(taskId);

        // Reusing an existing completion means repeated calls for the same user and task update
        // one record.
        ParseObject completedTask = first(ParseQuery.getQuery(CLASS_COMPLETED_TASK)
                .whereEqualTo("user", user)
                .whereEqualTo("task", task));
        if (completedTask == null) {
            completedTask = ParseObject.create(CLASS_COMPLETED_TASK);
            completedTask.put("user", user);
            completedTask.put("task", task);
        }
        // Location and campaign are copied only when the task has them; otherwise a reused
        // completion keeps what it had.
        if (task.getParseObject("location") != null) {
            completedTask.put("location", task.getParseObject("location"));
        }
        if (task.getParseObject("campaign") != null) {
            completedTask.put("campaign", task.getParseObject("campaign"));
        }
        // Overwritten on every call, so the completion holds the latest reported position.
        completedTask.put("submittedLocation", new ParseGeoPoint(latitude, longitude));
        completedTask.save();
    }

    /**
     * Finds the signed-in user's Photo for the file at this path, uploading the file the first
     * time.
     * @return the photo, null when the file is not there
     */
    public ParseObject findPhoto(String photoPath) throws ParseException {
        ParseUser user = getSignedInUser();
        // Matching on the path alone means a changed file at the same path still returns the
        // stored photo, with no new upload.
        ParseObject photo = first(ParseQuery.getQuery(CLASS_PHOTO)
                .whereEqualTo("user", user)
                .whereEqualTo("localPath", photoPath));
        if (photo != null) {
            return photo;
        }

        File file = new File(photoPath);
        // isFile is false for a missing path and for a directory; nothing is uploaded then.
        if (!file.isFile()) {
            return null;
        }
        ParseFile parseFile = new ParseFile(file);
        parseFile.save();

        photo = ParseObject.create(CLASS_PHOTO);
        photo.put("user", user);
        photo.put("localPath", photoPath);
        photo.put("photo", parseFile);
        photo.save();
        return photo;
    }

    /**
     * @return true once the thumbnail is uploaded and set on the photo, false when the file is not
     * there
     */
    public boolean uploadThumbnail(ParseObject photo, String thumbnailPath) throws ParseException {
        File file = new File(thumbnailPath);
        if (!file.isFile()) {
            return false;
        }
        ParseFile thumbnail = new ParseFile(file);
        thumbnail.save();
        photo.put("thumbnail", thumbnail);
        photo.save();
        return true;
    }

    public void savePhotoMd5(ParseObject photo, String md5, boolean possibleDuplicate) throws ParseException {
        // A null md5 keeps any stored checksum, while possibleDuplicate is written every time.
        if (md5 != null) {
            photo.put("md5", md5);
        }
        photo.put("possibleDuplicate", possibleDuplicate);
        photo.save();
    }

    public void deletePhoto(String photoId) throws ParseException {
        ParseObject.createWithoutData(CLASS_PHOTO, photoId).delete();
    }

    /**
     * @return true when a photo with this checksum was already submitted
     */
    public boolean hasDuplicateMd5(String md5) throws ParseException {
        // The query is not limited to the signed-in user or to other photos. Once savePhotoMd5 has
        // stored this checksum on a photo, that photo itself makes the answer true. The check only
        // reports other photos when it runs before that save.
        return ParseQuery.getQuery(CLASS_PHOTO).whereEqualTo("md5", md5).count() > 0;
    }

    /**
     * @return the query's first result, null when it has none
     */
    private ParseObject first(ParseQuery<ParseObject> query) throws ParseException {
        // setLimit(1) fetches at most one object; with no sort order, the server decides which
        // match comes first.
        List<ParseObject> results = query.setLimit(1).find();
        return results.isEmpty() ? null : results.get(0);
    }

    private ParseUser getSignedInUser() throws ParseException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            // Uses the session-token error code, so callers can handle "no sign-in" like an
            // expired session.
            throw new ParseException(ParseException.INVALID_SESSION_TOKEN, "No user is signed in");
        }
        return user;
    }
}
