/*
 * Runs account, photo and social requests one Intent at a time on the IntentService worker thread,
 * reporting progress to a ResultReceiver carried in the Intent. The request_code extra picks the
 * action and is echoed back in the result Bundle along with any output values. Parse, Twitter and
 * ActivityNotFound exceptions are turned into a failure message by reportError. Intents without a
 * receiver are ignored entirely.
 */
package com.priratix.network;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.priratix.R;
import com.priratix.PriratixApplication;
import com.priratix.model.Answer;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.Question;
import com.priratix.repository.TaskRepository;
import com.priratix.social.SocialManager;
import com.priratix.telemetry.Logger;

import java.io.File;

import twitter4j.TwitterException;

public class UpdateService extends IntentService {
	private static final String TAG = Logger.getClassTag(UpdateService.class);

	public UpdateService() {
		super(TAG);
	}

	// Result codes sent to the receiver: 1 = started, 3 = finished, 2 = failed.
	@Override
	protected void onHandleIntent(Intent intent) {

		// Both the receiver and the request code come from extras; an unknown code falls through
		// the switch and sends nothing.
		final ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");
		int requestCode = intent.getIntExtra("request_code", -1);
		Bundle result = new Bundle();
		result.putInt("request_code", requestCode);
		DataStore dataStore = DataStore.getInstance();
		TaskRepository repository = TaskRepository.getInstance();

		if (receiver != null) {
			try {
				switch (requestCode) {
					case 1004:
						// Most cases signal the start with an empty Bundle; 1007 sends the result
						// Bundle instead.
						receiver.send(1, Bundle.EMPTY);
						dataStore.saveEmail(intent.getStringExtra("EXTRA_EMAIL"));
						receiver.send(3, result);
						break;

					case 1010:
						receiver.send(1, Bundle.EMPTY);
						String email = intent.getStringExtra("EXTRA_EMAIL");
						// With no signed-in user, the request ends as finished without saving or
						// returning an email.
						ParseUser user = ParseUser.getCurrentUser();
						if (user !=null) {
							user.fetch();
							String currentEmail = user.getString("payPalEmail");
							// If the user already has this email, success is reported without
							// saving; otherwise it is saved only when no other account uses it,
							// then the user is refetched so local data matches.
							if (currentEmail != null && currentEmail.equals(email)) {
								result.putString("EXTRA_EMAIL", email);
								receiver.send(3, result);
							} else if (!dataStore.isPaypalEmailInUse(email)) {
								dataStore.savePaypalEmail(email);
								ParseUser.getCurrentUser().fetch();
								result.putString("EXTRA_EMAIL", email);
								receiver.send(3, result);
							} else {
								result.putString("error_message", PriratixApplication.getAppContext().getString(R.string.account_paypal_inuse));
								receiver.send(2, result);
							}
						} else {
							receiver.send(3, result);
						}
						break;

					case 1007:
						receiver.send(1, result);
						ParseUser.getCurrentUser();
						receiver.send(3, result);
						break;

					case 2003:
						String taskId = intent.getStringExtra("EXTRA_TASK_ID");
						// When the required extra is missing (here, and in 1015 and 1016), the
						// receiver gets no message at all, not even the start.
						if (taskId != null) {
							receiver.send(1, Bundle.EMPTY);
							repository.clearAnswers(taskId);
							receiver.send(3, result);
						}
						break;

					case 3005:
						receiver.send(1, Bundle.EMPTY);
						Uri uri = intent.getParcelableExtra("EXTRA_URI");
						long id = SocialManager.getInstance().getSocialUserId(uri);
						result.putLong("EXTRA_SOCIAL_USER_ID", id);
						receiver.send(3, result);
						break;

					case 3007:
						receiver.send(1, Bundle.EMPTY);
						SocialManager.getInstance().postSocial(PriratixApplication.getAppContext().getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));
						receiver.send(3, result);
						break;

					case 3002:
					case 3001:
						receiver.send(1, Bundle.EMPTY);
						Answer answer = (Answer)intent.getSerializableExtra("EXTRA_ANSWER");
						Question question = (Question)intent.getSerializableExtra("EXTRA_QUESTION");
						File image = null;
						if (intent.getSerializableExtra("EXTRA_SOCIAL_IMAGE") != null) {
							image = (File)intent.getSerializableExtra("EXTRA_SOCIAL_IMAGE");
						}

						// Only 3001 actually posts; 3002 just reports success
						if (answer != null && question != null && question.getSocialContent() != null && requestCode == 3001) {
							SocialManager manager = SocialManager.getInstance();
							long socialId = 0;
							if (image != null) {
								socialId = manager.postSocialWithImage(question.getSocialContent(), image);
							} else {
								socialId = manager.postSocial(question.getSocialContent());
							}
							// A zero id is treated as no post, so the answer is left out of the
							// result.
							if (socialId != 0) {
								answer.setSocialPostId(String.valueOf(socialId));
								result.putSerializable("EXTRA_ANSWER", answer);
							}
						}
						receiver.send(3, result);
						break;

					case 3003:
						receiver.send(1, Bundle.EMPTY);
						SocialManager.getInstance().refreshSocial();
						receiver.send(3, result);
						break;

					case 1014:
						String photoPath = intent.getStringExtra("EXTRA_PHOTO_PATH");
						String thumbnailPath = intent.getStringExtra("EXTRA_THUMBNAIL_PATH");
						String photoMd5 = intent.getStringExtra("EXTRA_MD5");
						boolean duplicatePhoto = intent.getBooleanExtra("EXTRA_POSSIBLE_DUPLICATE", false);
						receiver.send(1, Bundle.EMPTY);
						ParseObject photoPO = null;
						// Each step is tried up to twice
						for (int i = 0; i < 2; i++) {
							try {
								// A thrown exception and a null result both count as a failed
								// attempt, so two misses lead to the failure branch below.
								photoPO = dataStore.findPhoto(photoPath);
							} catch (Exception ex) {
								Logger.e(ex);
							}
							if (photoPO != null) {
								break;
							}
						}

						if (photoPO != null) {
							result.putString("EXTRA_PARSE_PHOTO_ID", photoPO.getObjectId());
							// Thumbnail and MD5 failures are only logged; once the photo is found,
							// the request still ends as finished.
							if (thumbnailPath != null) {
								boolean uploadOk = false;
								for (int i = 0; i < 2; i++) {
									try {
										uploadOk = dataStore.uploadThumbnail(photoPO, thumbnailPath);
									} catch (Exception ex) {
										Logger.e(ex);
									}
									if (uploadOk) {
										break;
									}
								}

							}
							for (int i = 0; i < 2; i++) {
								try {
									dataStore.savePhotoMd5(photoPO, photoMd5, duplicatePhoto);
									// The break sits inside the try, so only a save that does not
									// throw stops the retry.
									break;
								} catch (Exception ex) {
									Logger.e(ex);
								}
							}
							receiver.send(3, result);
						} else {
							result.putString("error_message", PriratixApplication.getAppContext().getString(R.string.error_messsage_submit_photo));
							receiver.send(2, result);
						}
						break;

					case 1015:
						String parseId = intent.getStringExtra("EXTRA_PARSE_PHOTO_ID");
						if (parseId != null) {
							receiver.send(1, Bundle.EMPTY);
							dataStore.deletePhoto(parseId);
							result.putString("EXTRA_PARSE_PHOTO_ID", parseId);
							receiver.send(3, result);
						}
						break;

					case 1016:
						String md5 = intent.getStringExtra("EXTRA_MD5");
						if (md5 != null) {
							receiver.send(1, Bundle.EMPTY);
							// Stores whether another photo already has this MD5 hash.
							result.putBoolean("EXTRA_POSSIBLE_DUPLICATE", dataStore.hasDuplicateMd5(md5));
							receiver.send(3, result);
						}
						break;
				}
			} catch(ParseException e) {
				reportError(e, result, receiver);
			} catch(TwitterException e) {
				// The Twitter error code is added before reportError so it reaches the receiver
				// together with the message.
				result.putInt("EXTRA_TWITTER_ERROR_CODE", e.getErrorCode());
				reportError(e, result, receiver);
			} catch(ActivityNotFoundException e) {
				reportError(e, result, receiver);
			}
		}

	}

	/**
	 * Logs the exception and sends failure with its localized message under error_message, keeping
	 * keys already in result such as request_code.
	 */
	private void reportError(Exception e, Bundle result, ResultReceiver receiver) {
		Log.w(TAG, e.getLocalizedMessage());
		result.putString("error_message", e.getLocalizedMessage());
		receiver.send(2, result);
		e.printStackTrace();
	}

}
