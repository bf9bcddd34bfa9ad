package com.mibeza.sdk.android.videoad.tracking;

import android.app.Activity;
import android.view.View;

import com.moat.analytics.mobile.trm.a_2;
import com.moat.analytics.mobile.trm.b_2;
import com.moat.analytics.mobile.trm.c_2;
import com.moat.analytics.mobile.trm.d;
import com.moat.analytics.mobile.trm.e;
import com.mibeza.sdk.android.videoad.AdPlayer;
import com.mibeza.sdk.android.videoad.DebugLog;

/**
 * Reports ad events to a single Moat session, from startTracking until a complete, skip or stop
 * event.
 */
public class MoatTracker {
	
	protected AdPlayer.Listener listener;
	protected Activity activity;

	
	//Moat vars
	private c_2 tracker;
	private d session;
	private boolean started = false;
	private boolean finished = false;
	private boolean startFired = false;
	/**
	 * Saved when tracking starts and sent instead of the given position on completion.
	 */
	private int startPosition = 0;
	private long lastPausedTime=0; //this var is used to prevent repeated event call.
	private long lastPlayingTime=0; //this var is used to prevent repeated event call.

	public MoatTracker(Activity activity, AdPlayer.Listener listener) {
		this.activity=activity;
		this.listener=listener;
	}
	
	/**
	 * The session is created only if the preconfig flag and the ad flag are set and the ad has
	 * ids. Otherwise it stays null and the other methods skip.
	 */
	public void init(){

		//init MOAT
		DebugLog.d("Moat: init :: Preconfig= " + DebugLog.moatPreconfigEnabled + " :: AdRequest= " + (listener.getAd().moatEnabled && listener.getAd().moatAdIds != null));
		if(DebugLog.moatPreconfigEnabled && this.listener.getAd().moatEnabled && this.listener.getAd().moatAdIds != null) {

			DebugLog.d("Moat: initializing");
			tracker = c_2.a_(activity);
			e vast = new e(this.listener.getAd().adName);
			session = tracker.a(vast);
		} else {
			DebugLog.d("Moat in Action: disabled, skipping init");
		}

	}
	
	public void release(){
		
		// The session is kept, but no other method may run afterwards because they use listener
		// and activity.
		activity = null;
		listener = null;
		
	}

	/**
	 * Fires the given Moat event once tracking has started and until it has finished.
	 * 
	 * @param currentVideoPosition position reported with the event
	 * @param event the Moat event
	 */
	public void trackEvent(int currentVideoPosition, final b_2 event) {
		
		if (this.finished) {
			DebugLog.d("Moat: Tracking finished. Skipping: " + event.name());
		} else if (!this.started) { 
			DebugLog.d("Moat: Tracking not started. Skipping: " + event.name());
		}else{
			if(DebugLog.moatPreconfigEnabled && this.listener.getAd().moatEnabled && this.listener.getAd().moatAdIds != null && session != null){
				long currentTime = System.currentTimeMillis();
				if(event == b_2.AD_EVT_PAUSED){
					//minimalize event triggers, dont fire moat too often.
					if((currentTime - this.lastPausedTime) < 500){ //ignore repeated events for half second 
						return;
					}
					this.lastPausedTime = currentTime;
				}else if(event == b_2.AD_EVT_PLAYING){
					//minimalize event triggers, dont fire moat too often.
					if((currentTime - this.lastPlayingTime) < 1000){ //ignore repeated events for one second 
						return;
					}
					this.lastPlayingTime = currentTime;
				}
				
				
				if(event == b_2.AD_EVT_START){
					// A repeated start is dropped before it can change finished or reach the
					// session.
					if(this.startFired){
						DebugLog.d("Moat start already fired skipping event: " + event.name() + " :: " + currentVideoPosition);
						return; //dont fire event
					}else{
						this.startFired = true;
					}
					
				}
				
				if(event == b_2.AD_EVT_COMPLETE){ //tracking ends here; the stored position is reported
					// The position passed by the caller is replaced here, so completion always
					// reports the start position.
					currentVideoPosition = startPosition;
					this.finished = true;
				}else if(event == b_2.AD_EVT_SKIPPED || event == b_2.AD_EVT_STOPPED){
					this.finished = true;
				}
				
				DebugLog.d("Moat: Fire Tracking for: " + event.name() + " :: " + currentVideoPosition);
					// The event object is built on the calling thread with the final position;
					// only the session call goes to the UI thread.
					this.activity.runOnUiThread(new Runnable() {

						a_2 moatEvent;
						
						public Runnable configure(final b_2 event, final int position){
							moatEvent  = new a_2(event, position);
							return this;
						}

						@Override
						public void run() {
							session.a(moatEvent);
						}

					}.configure(event,currentVideoPosition));
				
				
			}else{
				DebugLog.d("Moat in Action: disabled, skipping event: "+ event.name() + " :: " + currentVideoPosition );				
			}
		}
		
	}
	

	/**
	 * Starts tracking the given view, or switches the target view once tracking has started.
	 * 
	 * @param view the view to track
	 * @param startPosition position passed to the session on start and reported on completion
	 * @param maxVideoPosition position reported when switching the target view
	 */
	public void startTracking(final View view,final int startPosition,final int maxVideoPosition){
		
		DebugLog.d("Moat: TrackStart :: Preconfig= " + DebugLog.moatPreconfigEnabled + " :: AdRequest= " + (this.listener.getAd().moatEnabled && this.listener.getAd().moatAdIds != null));
		if(!DebugLog.moatPreconfigEnabled || !this.listener.getAd().moatEnabled || this.listener.getAd().moatAdIds == null || session == null){
			DebugLog.d("Moat in Action: disabled, skipping TrackStart");
			return;
		}
				
		if(!this.started){
			DebugLog.d("Moat:: start tracking on mediaPlayer/view with");
			listener.getAd().setTrackingState(DebugLog.moatTrackingState);
			this.activity.runOnUiThread(new Runnable() {
				View view;
				int position;
					public Runnable configure(View view, final int position){
						this.view = view;
						this.position = position;
						return this;
					}
				   @Override
				   public void run() {	
					   session.a(listener.getAd().moatAdIds,position,view);
				   }
			
				}.configure(view,startPosition));

			// Set right after the start call is posted. Events tracked from then on are posted
			// behind it, so the session always receives start first.
			this.started = true;
			this.startPosition = startPosition;
			
		}else{
			DebugLog.d("Moat: switching target view");
			// Retargeting runs on the calling thread. The Playing report that follows is subject
			// to the one-second throttle, so it may be dropped.
			session.a(view);
			this.trackEvent(maxVideoPosition, b_2.AD_EVT_PLAYING);
		}
		
	}

}
