package com.mibeza.sdk.android.videoad.tracking;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.a.a.a.a.f.c_2;
import com.a.a.a.a.f.d;
import com.a.a.a.a.f.e;
import com.a.a.a.a.f.f;
import com.a.a.a.a.h.a_2;
import com.mibeza.sdk.android.videoad.AdPlayer;
import com.mibeza.sdk.android.videoad.DebugLog;

/**
 * Forwards ad playback events to every IAS session made for the ad. In web view mode only one web
 * session is created and it only tracks the view; sessionMetrics stays null there, so processEvent
 * and fireVolumeChange skip.
 */
public class IasTracker {

	protected AdPlayer.Listener listener;
	protected Activity activity;

	//IAS Vars
	protected d[] sessions;
	protected e webSession;
	protected a_2[] sessionMetrics;
	/**
	 * started and finished bound the span in which processEvent reports; startFired keeps the
	 * Started call to one per tracker.
	 */
	protected boolean started = false;
	protected boolean finished = false;
	protected boolean startFired = false;
	protected boolean webViewMode = false;
	/**
	 * Times are in milliseconds; a Paused or Playing within 500 ms of the last accepted one is
	 * dropped. Starting at 0 lets the first one through.
	 */
	private long lastPausedTime = 0; //this var is used to prevent repeated event calls
	private long lastPlayingTime = 0;//this var is used to prevent repeated event calls

	public IasTracker(Activity activity, AdPlayer.Listener listener) {
		this.activity = activity;
		this.listener = listener;
		this.started = false;
	}

	/**
	 * No other method may be called after this, since activity and listener become null and every
	 * method uses them.
	 */
	public void release() {
		//IAS
		if (sessions != null) {
			for (int i = 0; i < sessions.length; i++) {
				if (sessions[i] != null) {
					sessions[i].b();
					sessions[i] = null;
				}
			}
		}
		sessions = null;

		if (sessionMetrics != null) {
			for (int i = 0; i < sessionMetrics.length; i++) {
				if (sessionMetrics[i] != null) {
					sessionMetrics[i] = null;
				}
			}
		}

		activity = null;
		listener = null;
	}

	public enum AdEvent {
		Impression, Started, Loaded, VideoStart, Stopped, Complete, ClickThru, VideoFirstQuartile, VideoMidpoint, VideoThirdQuartile, Paused, Playing, Skipped, VolumeChanged
	}

	/**
	 * Nothing is created unless both the global preconfig flag and the ad's flag are set, so later
	 * calls find null sessions and skip.
	 */
	public void init(boolean webViewMode) {
		this.webViewMode = webViewMode;

		//init IAS
		if (DebugLog.iasPreconfigEnabled && listener.getAd().iasEnabled) {
			f config = new f(DebugLog.getIasPartnerId());

			if (this.webViewMode) {
				DebugLog.d("IAS: init webview session");
				webSession = c_2.a(activity, config);

			} else {
				if (listener.getAd().iasJsScripts == null) {
					DebugLog.d("IAS: null IAS js-script, skipping init");
				} else {
					DebugLog.d("IAS: init session");
					// One session per JS tag, with its metrics object at the same index; for
					// example, three scripts give sessions[0..2] and sessionMetrics[0..2].
					String[] iasJsTags = listener.getAd().iasJsScripts.toArray(new String[listener.getAd().iasJsScripts.size()]);
					sessions = new d[iasJsTags.length];
					sessionMetrics = new a_2[iasJsTags.length];
					for (int i = 0; i < sessions.length; i++) {
						sessions[i] = c_2.b(activity, config);
						sessions[i].a(iasJsTags[i]);
						sessionMetrics[i] = sessions[i].c();
					}
				}
			}

		} else {
			DebugLog.d("IAS: disabled, skipping init");
		}

	}


	/**
	 * The first native call sets started and then reports Loaded, Started and Impression in that
	 * order. Later calls only retarget the view and report Playing. Web mode never sets started.
	 */
	public void startTracking(View nativeView) {
		if (DebugLog.iasPreconfigEnabled && listener.getAd().iasEnabled) {
			if (this.webViewMode) {
				if (webSession != null) {
					DebugLog.d("IAS: start tracking webview");
					trackView(nativeView, true);
				}
			} else if (sessions != null) {
				if (!started) {
					DebugLog.d("IAS: start tracking");
					// Must be set before the events below are posted, because processEvent drops
					// anything that arrives while started is false.
					started = true;
					trackView(nativeView,false);
					fireEvent(AdEvent.Loaded);
					fireEvent(AdEvent.Started);
					fireEvent(AdEvent.Impression);
				} else {
					DebugLog.d("IAS: switching target view");
					trackView(nativeView,false);
					fireEvent(AdEvent.Playing);
				}
			} else {
				DebugLog.d("IAS: Tracking object is null, skipping start");
			}
		} else {
			DebugLog.d("IAS: disabled, skipping Start/Playing");
		}
	}

	/**
	 * Unlike trackView, this runs on the calling thread and passes no activity.
	 */
	public void updateView(final View nativeView) {
		if (DebugLog.iasPreconfigEnabled && listener.getAd().iasEnabled) {
			if (sessions != null && !this.webViewMode) {
				for (int i = 0; i < sessions.length; i++) {
					if (sessions[i] != null) {
						sessions[i].a(nativeView);
					}
				}
			} else if (webSession != null && this.webViewMode) {
				webSession.a(nativeView);
			}
		}
	}

	/**
	 *
	 * @param nativeView View-object implementation for IAS metrics
	 * @param webViewMode Whether this target view used for native video object (native tracker) or webview video object (video in html)
	 */
	public void trackView(final View nativeView, final boolean webViewMode) {
		// The session calls run on the UI thread. When webViewMode is true, nativeView must be a
		// WebView or the cast throws.
		this.activity.runOnUiThread(new Runnable() {

			View view;
			boolean webViewMode;

			public Runnable configure(View view, boolean webViewMode){
				this.view = view;
				this.webViewMode = webViewMode;
				return this;
			}

			@Override
			public void run() {

				if (this.webViewMode) {
					webSession.a((WebView) nativeView, activity);

				} else {
					for (int i = 0; i < sessions.length; i++) {
						if (sessions[i] != null) {
							sessions[i].a(nativeView, activity);
						}
					}

				}

			}
		}.configure(nativeView,webViewMode));

	}
	
	public void fireEvent(final AdEvent event) {
		// -1 fills the volume slot; only VolumeChanged reads it.
		this.dispatchEvent(event,-1);
	}

	public void dispatchEvent(final AdEvent event, int volume) {
		// Every event is posted to the UI thread, so sessions see events in dispatch order, not
		// always before the caller returns.
		this.activity.runOnUiThread(new Runnable() {

			AdEvent event;
			int value;

			public Runnable configure(AdEvent event, int value){
				this.event = event;
				this.value = value;
				return this;
			}

			@Override
			public void run() {
				if(event == AdEvent.VolumeChanged){
					fireVolumeChange(value);

				} else {
					processEvent(event);
				}			
			}

		}.configure(event, volume));

	}



	/**
	 * Fires the volume change event on all IAS sessions.
	 *
	 * @param volume the new volume
	 */
	public void fireVolumeChange(int volume) {
		// Unlike processEvent, this is not limited by started or finished.
		if (DebugLog.iasPreconfigEnabled && listener.getAd().iasEnabled && sessionMetrics != null) {
			DebugLog.d("IAS: Fire IAS Event - VolumeChange("+volume+")");
			//fire IAS Metrics event
			for (int i = 0; i < sessionMetrics.length; i++) { 
				if (sessionMetrics[i] != null) {
					sessionMetrics[i].a(volume);
				}
			}
		} else {
			DebugLog.d("IAS: disabled, skip event: VolumeChange");
		}
	}
	
	/**
	 * Fires the given event on all IAS sessions once tracking has started and until it has finished.
	 */
	public void processEvent(AdEvent event) {
		// Events reach sessions only after startTracking and before a Stopped, Complete or
		// Skipped, each of which sets finished.
		if (DebugLog.iasPreconfigEnabled && listener.getAd().iasEnabled && sessionMetrics != null) {
			if (this.finished) {
				DebugLog.d("IAS: Tracking finished. Skipping: " + event.name());
			} else if (!this.started) { //events are only fired after tracking has started
				DebugLog.d("IAS: Tracking not started. Skipping: " + event.name());
			} else {
				DebugLog.d("IAS: Fire IAS Event - " + event.name());
				long currentTime = System.currentTimeMillis();
				switch (event) {
				case Impression:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].a_();
						}
					}

					break;
				case Started:
					if (!this.startFired) {
						//fire IAS Metrics event
						for (int i = 0; i < sessionMetrics.length; i++) {
							if (sessionMetrics[i] != null) {
								sessionMetrics[i].b_();
							}
						}
						this.startFired = true;
					} else {
						DebugLog.d("IAS: Start already fired, skipping");
					}
					break;
				case Loaded:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].c_();
						}
					}
					break;
				case VideoStart:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							// Makes the same call as Started, but without the startFired check.
							sessionMetrics[i].b_();
						}
					}
					break;
				case Stopped:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].d_();
						}
					}
					this.finished = true;

					break;
				case Complete:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].e();
						}
					}
					// Complete also sends the stop call, so each session gets a stop whichever of
					// the two ends tracking.
					DebugLog.d("IAS: Also firing Stop event");
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].d_();
						}
					}
					this.finished = true;

					break;
				case ClickThru:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].f();
						}
					}
					break;

				case VideoFirstQuartile:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].g();
						}
					}
					break;

				case VideoMidpoint:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].h();
						}
					}
					break;
				case VideoThirdQuartile:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].i();
						}
					}
					break;
				case Paused:
					//fire IAS Metrics event
					if((currentTime - this.lastPausedTime) < 500){ //ignore repeated events for half second 
						break;
					} else {  //set new paused position for next evaluation
						this.lastPausedTime = currentTime; 
					}
					
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].j();
						}
					}
					break;
				case Playing:
					//fire IAS Metrics event
					if((currentTime - this.lastPlayingTime) < 500){ //ignore repeated events for half second 
						break;
					} else { //set new playing position for next evaluation
						this.lastPlayingTime = currentTime; 
					}
					
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].k();
						}
					}
					break;
				case Skipped:
					//fire IAS Metrics event
					for (int i = 0; i < sessionMetrics.length; i++) {
						if (sessionMetrics[i] != null) {
							sessionMetrics[i].l();
						}
					}

					this.finished = true;
					break;
				default:
					DebugLog.d("IAS: Unknown event: " + event.name());
					break;
				}
			}
		} else {
			DebugLog.d("IAS: disabled, skip event: " + event.name());
		}
	}

}
