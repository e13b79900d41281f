/*
 * A FrameLayout that stacks one banner view per entry of a stored ad policy list and shows one of
 * them at a time. The constructor parses the policy JSON from shared preferences, or a built-in
 * one-entry list, into AdInfo entries whose nth is their index. It sizes itself to the tallest
 * entry and calls initAD to build each network's view inside a black wrapper. Every load result
 * reaches callback through the AdInfo listener methods, which update counters and, once any ad has
 * loaded, let policyAD pick the activeAD. mode leaves WAIT on the first success, then resumeAD and
 * pauseAD switch it between START and PAUSE and keep the active entry's visible-time totals.
 */
package com.meltevio.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cauly.android.ad.AdListener;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.daum.adam.publisher.impl.AdError;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdMain extends FrameLayout {
	/**
	 * Holds one policy entry's settings with its view, wrapper and counters, and is the listener
	 * for all three ad SDKs; initAD sets callback so that every load or failure event goes to
	 * AdMain.callback for the entry of this name.
	 */
	public class AdInfo
	implements
		AdListener, 
		net.daum.adam.publisher.AdView.OnAdLoadedListener,
		net.daum.adam.publisher.AdView.OnAdFailedListener,
		com.google.ads.AdListener
	{
		/**
		 * Only the first entry's policy is read by policyAD: "FAIL" or null turns on the failover
		 * rule, and any other value leaves the active ad unchanged.
		 */
		public String policy = null;
		public String name = null;
		/**
		 * Banner height in dp; the constructor sizes the whole layout to the largest h among all
		 * entries.
		 */
		public int h = 48;
		/**
		 * Consecutive failures after which policyAD moves past this entry; with the default 0 any
		 * failure already meets it.
		 */
		public int retry = 0;
		/**
		 * Passed as the refresh interval to the ADAM view and to the CAULY initData call.
		 */
		public int min_sec = 12;
		public int max_sec = 60;
		/**
		 * For ADMOB, added to each request as a test device id; an empty value becomes null in the
		 * constructor.
		 */
		public String admin = null;

		/**
		 * Index of this entry in info; entries are told apart by nth, not by reference.
		 */
		public	int		nth = 0;
		/**
		 * SDK client id; when null, ADAM falls back to "TestClientId" and CAULY to "CAULY".
		 */
		public	String	code = null;
		public	View	view = null;
		/**
		 * The container that is shown, hidden and brought to front; for ADMOB it is the ad view
		 * itself.
		 */
		public	View wrapper = null;
		public RunnableT<Boolean> callback = null;
		
		/**
		 * succ and fail count consecutive results and reset each other; succSum and failSum are
		 * totals, except that a CAULY failure clears succSum.
		 */
		public	int		succ = 0;
		public	int		succSum = 0;
		public	int		fail = 0;
		public	int		failSum = 0;
		/**
		 * Seconds this entry has been shown, accumulated from activeTime (the millisecond time it
		 * last became visible) whenever it is paused, replaced or refreshed.
		 */
		public	long	activeSum = 0;
		public	long	activeTime = 0;
		/**
		 * Incremented by callback for each success that arrives while this entry is active in
		 * START mode.
		 */
		public	int		valid = 0;
		
		/**
		 * Reads string values from one parsed policy map; name must be present, and any numeric
		 * field that is present must parse as an integer, or NumberFormatException is thrown.
		 */
		public AdInfo(HashMap<String, String> m){
			this.policy = m.get("policy");
			// Names are kept in upper case, so the policy may spell them in any case.
			this.name =  m.get("name").toUpperCase();
			this.code = m.get("code");
			if("".equals(this.code)){
				this.code = null;  
			}
			this.admin = m.get("admin");
			if("".equals(this.admin)){
				this.admin = null;
			}
			if(m.get("retry")!= null) this.retry = Integer.parseInt(m.get("retry"));
			if(m.get("min_sec")!= null) this.min_sec = Integer.parseInt(m.get("min_sec"));
			if(m.get("max_sec")!= null) this.max_sec = Integer.parseInt(m.get("max_sec"));
			if(m.get("h")!= null) this.h = Integer.parseInt(m.get("h"));
		}

		/**
		 * Each SDK's success event maps to callback.run(true) and each failure to run(false); the
		 * screen events below are ignored.
		 */
		@Override
		public void OnAdLoaded() {
			this.callback.run(true);
		}

		@Override
		public void OnAdFailed(AdError arg0, String arg1) {
			this.callback.run(false);
		}

		@Override
		public void onReceiveAd() {
			this.callback.run(true);
		}

		@Override
		public void onFailedToReceiveAd(boolean state) {
			this.callback.run(false);
		}

		@Override
		public void onDismissScreen(Ad arg0) {}

		@Override
		public void onReceiveAd(Ad arg0) {
			this.callback.run(true);
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			this.callback.run(false);
		}

		@Override
		public void onPresentScreen(Ad arg0) {}

		@Override
		public void onLeaveApplication(Ad arg0) {}
	}

	/*--------------------------------------------------------------
	 * Cache
	 *------------------------------------------------------------*/
	private static final String DEFAULT_POLICY_JSON = "[{\"policy\":\"FAIL\", \"name\":\"ADAM\" ,\"h\":48,\"retry\":12,\"min_sec\":30,\"max_sec\":60,\"code\":\"YOUR_ADAM_CLIENT_ID\"}]";
	private static final String PREF_AD_LAST_UPDATE = "PREF_AD_LAST_DATE";
	/**
	 * Holds the policy JSON; when it is absent, DEFAULT_POLICY_JSON is used.
	 */
	private static final String PREF_AD_POLICY_JSON = "PREF_AD_POLICY_JSON";
	/**
	 * Also serves as the shared preferences file name for the policy and the device id.
	 */
	static final String TAG = "ADALL";
	/**
	 * Gson target type: a list of string maps, one map per policy entry.
	 */
	public static final Type listType = new TypeToken<List<HashMap<String, String>>>() {
	}.getType();
	public final static Type arrayType = new TypeToken<List<String>>() {}.getType();

	/*--------------------------------------------------------------
	 * Variable
	 *------------------------------------------------------------*/
	String mode="WAIT";
	String backup_mode=null;
	
	/**
	 * Set by resumeAD when no ad is active yet, so the first successful load starts showing
	 * instead of pausing.
	 */
	boolean autoStart = false;
	/**
	 * Counts successes from the active entry while in START mode.
	 */
	long succSeq	= 0;
	
	DisplayMetrics metrics=null;
	public	AdInfo	activeAD = null;
	Context context = null;
	AdInfo[] info = null;
	BroadcastReceiver mReceiver = null;



	/**
	 * Linear search on the upper-cased name that returns the first match, or null when there is
	 * none or info is null after onDestroy.
	 */
	public AdInfo getAdInfo(String name){
		if(info!=null){
			for(AdInfo _info : info){
				if(name.equals(_info.name)){
					return _info;
				}
			}			
		}
		return null;
	}
	
	/**
	 * Makes whatAD the active entry unless it is null or already active by nth. In START mode,
	 * activeAD must already be set: its visible time is banked and whatAD's timer starts, e.g.
	 * shown from 10 000 ms to 25 500 ms adds 15 seconds after integer division.
	 */
	void setAD( AdInfo whatAD ){ 
		if(whatAD!=null && ( activeAD==null || whatAD.nth != activeAD.nth )){
			if ( mode.equals("START") ) {
				if ( activeAD.activeTime > 0 ) {
					activeAD.activeSum += (System.currentTimeMillis()-activeAD.activeTime)/1000;
				}
				whatAD.activeTime = System.currentTimeMillis();
			}
			this.activeAD = whatAD;
			activeAD.wrapper.setVisibility(View.VISIBLE);
			activeAD.wrapper.bringToFront();
		}
	}

	/**
	 * Only ADMOB is sent an explicit request here; the ADAM and CAULY views refresh through the
	 * interval set in initAD.
	 */
	void requestAD( AdInfo whatAD) {
		if(whatAD!=null){
			if("ADAM".equals(whatAD.name)){
				
			}else if("CAULY".equals(whatAD.name)){
				
			}else if("ADMOB".equals(whatAD.name)){
				com.google.ads.AdRequest request = new AdRequest();
				request.setGender(AdRequest.Gender.FEMALE);
				if ( whatAD.admin != null ) request.addTestDevice(whatAD.admin);
				((com.google.ads.AdView) whatAD.view ).loadAd(request);
			}
		}
	}
	
	/**
	 * Fades from transparent to opaque over msec; fillAfter keeps the final opacity, and callback,
	 * if given, runs when the animation ends.
	 */
	void fadeIn(View view, int msec, final Runnable callback){
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(msec);
		animation.setFillAfter(true);
		view.startAnimation(animation);
		if ( callback != null ) animation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				callback.run();
			}
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * With null, every entry is checked and true is returned as soon as any ADAM view reports a
	 * loaded ad or any entry has succSum above zero; with an entry, only that entry is checked.
	 */
	boolean hasAD(AdInfo what){
		if(what==null){
			for(AdInfo i : info){
				if("ADAM".equals(i.name)){
					if(((net.daum.adam.publisher.AdView)i.view).hasAd()){
						return true;
					}
				}
				if(i.succSum>0){
					return true;
				}
			}
		}else{
			if("ADAM".equals(what.name)){
				if(((net.daum.adam.publisher.AdView)what.view).hasAd()){
					return true;
				}
			}
			if(what.succSum>0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Before the first ad this only sets autoStart, so callback resumes later; otherwise it sets
	 * START, shows the layout, fades the active wrapper in over one second and restarts its timer.
	 */
	public void resumeAD(){
		if( activeAD == null ) {
			autoStart = true;
			return;
		} 
		else {
			if( activeAD!=null ){
				mode = "START";
				Log.i( "+-------------------------+" );
				Log.i( "|    resumeAD ("+activeAD.name+")     |" );
				Log.i( "+-------------------------+" );
				
				setVisibility(View.VISIBLE);

				// 여기서만 처리중, 그래서 무조건 보인다.
				fadeIn(activeAD.wrapper, 1000, null );
				activeAD.activeTime = System.currentTimeMillis();
			}else{
				Log.e( "invalid~~~~~~~~~"+"resumeAD: activeAD is null" );
			}
		}
	}

	/**
	 * Banks the active entry's visible seconds and hides the layout.
	 */
	public void pauseAD(){
		Log.i( "+-------------------------+" );
		Log.i( "|     pauseAD             |" );
		Log.i( "+-------------------------+" );
		// Before the first ad, mode stays WAIT so that ad still becomes the active one.
		if ( activeAD != null ) {
			mode = "PAUSE"; 
			if ( activeAD.activeTime > 0 ) {
				activeAD.activeSum += (System.currentTimeMillis()-activeAD.activeTime)/1000;
			}
		}
		setVisibility(INVISIBLE);
	}
	
    /**
     * Destroys the SDK view of each entry whose name matches whatAD, or of every entry when whatAD
     * is null; entries without a view are skipped.
     */
    void disposeAD(AdInfo whatAD){
        for(AdInfo adInfo : info){
			if(adInfo==null) continue;
			if(adInfo.view==null) continue;
    		if(whatAD!=null && !whatAD.name.equals(adInfo.name)) continue;
			if("ADAM".equals(adInfo.name)){
		        ((net.daum.adam.publisher.AdView)adInfo.view).destroy();
			}else if("CAULY".equals(adInfo.name)){ 
				
			}else if("ADMOB".equals(adInfo.name)){
				((com.google.ads.AdView) adInfo.view).destroy();
			}
        }
    }
    
    /**
     * Resumes or pauses the ADAM view with window visibility once the first ad has arrived (mode
     * is not WAIT); the screen receiver also calls this on screen on and off.
     */
    @Override
	protected void onWindowVisibilityChanged(int visibility ) {
    	AdInfo main = getAdInfo("ADAM");
    	if(!"WAIT".equals(mode) 
    			&& main!=null
    			&& main.view != null) {
    		if ( visibility == View.VISIBLE ) {
    			((net.daum.adam.publisher.AdView)main.view).resume();
    		}else{
    			((net.daum.adam.publisher.AdView)main.view).pause();
    		}
    	}
    }

	
    /**
     *  스크린의 on/off를 위한 리시버 최초 1회 등록하여 사용
     */
    void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on is handled as VISIBLE and screen off as INVISIBLE by reusing
        // onWindowVisibilityChanged.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive (Context context, Intent intent) {
            	
            	String action = intent.getAction();
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        			onWindowVisibilityChanged(View.VISIBLE);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        			onWindowVisibilityChanged(View.INVISIBLE);
                }
            }
        };
        // Registered on the constructor's context; onDestroy unregisters it and clears mReceiver.
        context.registerReceiver(mReceiver, filter);
    }
    
	/*--------------------------------------------------------------
	 * Activity Life Cycle 
	 *------------------------------------------------------------*/
	public void onStop(){
	}

	/**
	 * Call this once: it destroys the SDK views, empties and then nulls info, and unregisters the
	 * receiver.
	 */
	public void onDestroy(){
		disposeAD(null);
		for(int i = 0; i < info.length; i++){
			info[i] = null;
		}
		info = null;
		
		if(mReceiver!=null){
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/*--------------------------------------------------------------
	 * 광고 정책 
	 *------------------------------------------------------------*/
    void callback(AdInfo whatAD, boolean success){
    	
    	// Handles every SDK result: counters first, then the first success moves mode out of WAIT,
    	// then a success from the active entry restarts its timer, and finally policyAD
    	// reconsiders the choice if any ad has loaded.
    	if(success){
    		whatAD.succSum++;
    		whatAD.succ++;      
    		whatAD.fail=0;
    	}else {
    		if("CAULY".equals(whatAD.name)){ 
    			whatAD.succSum=0;
    		}
    		whatAD.succ=0;
    		whatAD.fail++;
    		whatAD.failSum++;
    	}
    	
    	if(success){
    		// 첫 광고 수신
    		if("WAIT".equals(mode)){
    			Log.i( "+-------------------------+" );
    			Log.i( "| 2. START - " + whatAD.name + "         |" );
    			Log.i( "+-------------------------+" );

                // The first entry to succeed becomes active; autoStart decides between START and
                // PAUSE.
                if ( autoStart ) {
                	setAD(whatAD);
    				resumeAD();// 내부에서 mode = "START" 또한 수행 
                } else {
                	setAD(whatAD);
    				pauseAD();// 내부에서 mode = "PAUSE" 또한 수행 
                }
    		}

    		// 광고가 새로 들어온다.
    		if(this.activeAD!=null && "START".equals(mode) && this.activeAD.nth==whatAD.nth){
    			// A fresh ad from the entry already on screen: its elapsed seconds are banked and
    			// the timer restarts, so activeSum stays current.
    			if ( activeAD.activeTime > 0 ) {
    				activeAD.activeSum += (System.currentTimeMillis()-whatAD.activeTime)/1000;
    			}
    			activeAD.activeTime = System.currentTimeMillis();
    			activeAD.valid++;
    			
    			succSeq++;
    		}
    		
    		// 활성 광고가 아닌 광고는 숨기고 활성 광고를 앞으로
    		if ( this.activeAD != null && this.activeAD.nth != whatAD.nth ) {
				// Non-active ADMOB and CAULY wrappers are hidden when they load; an ADAM wrapper
				// stays visible and lies under the active wrapper once that is raised.
				if("ADMOB".equals(whatAD.name)){
					whatAD.wrapper.setVisibility(View.INVISIBLE);
				}else if("CAULY".equals(whatAD.name)){
					whatAD.wrapper.setVisibility(View.INVISIBLE);
				}	    			
				activeAD.wrapper.bringToFront();
				activeAD.wrapper.invalidate();
    		}
    		
    		
    		if(this.activeAD!=null){
	    		Log.i( "Success " + whatAD.succ + " "+whatAD.name+"   <"+this.activeAD.name+"> ~~~" + succSeq );
    		}
    	}else{
    		Log.i( "Failure " + whatAD.fail + " > "+whatAD.name );
    	}	    	

    	// With no loaded ad anywhere, the current choice is left as it is.
    	if(hasAD(null)){
    		policyAD(whatAD);
    	}else{
    		Log.i("blackView~~~~~~~~~~~~~~~~~~blackView");
    	}
    }
	
    /**
     * Builds the SDK view and wrapper for each entry, or only for entries with whatAD's name,
     * after destroying the old views in the same scope. Wrappers are added as children in info
     * order, so later entries sit on top until setAD raises one. Each callback looks its AdInfo up
     * by name when it runs, so with duplicate names every event goes to the first entry of that
     * name.
     */
    public void initAD(final AdInfo whatAD ){

    	Log.i( "+-------------------------+" );
        Log.i( "|1. <<<  initAD  >>>      |" );
        Log.i( "+-------------------------+" );
     		
  		disposeAD(whatAD);
    	
    	for(AdInfo adInfo : info){
    		final String name = adInfo.name;
    		
    		if(whatAD!=null && !name.equals(whatAD.name)) continue;
    		if("ADAM".equals(name)){
	    		// wrapper 생성
	    		net.daum.adam.publisher.AdView adamView = new net.daum.adam.publisher.AdView(context);
	    		RelativeLayout.LayoutParams lp;
				// Fixed at 50 dp whatever h says, e.g. density 2.0 gives 100 px.
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * metrics.density));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    		adamView.setLayoutParams(lp);
		        adamView.setClientId((adInfo.code ==null)?"TestClientId":adInfo.code);
	    		
			    adInfo.view = adamView;
		
			    adamView.setRequestInterval(adInfo.min_sec);
			    adamView.setOnAdLoadedListener(adInfo);
			    adamView.setOnAdFailedListener(adInfo);

			    FrameLayout wrapper = new FrameLayout(context);
				FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * metrics.density), Gravity.BOTTOM);
				wrapper.setLayoutParams(wlp);

				wrapper.setBackgroundColor(Color.BLACK);
				wrapper.addView(adamView);
				adamView.setGravity(Gravity.BOTTOM);
		
				adInfo.wrapper = wrapper;
				addView(wrapper);
				adInfo.callback = new RunnableT<Boolean>() {
					public void run (Boolean x) {
						callback(getAdInfo("ADAM"), x);
					};
				};
			}else if("CAULY".equals(name)){
	    		// wrapper 생성

				com.cauly.android.ad.AdInfo caulyAD = new com.cauly.android.ad.AdInfo();
				// With no configured code the literal "CAULY" is used; min_sec sets the request
				// interval.
				caulyAD.initData( 
					(adInfo.code ==null)?"CAULY":adInfo.code, 
					"cpc", 
					"all", 
					"all", 
					"off", 
					"default", 
					"yes", 
					adInfo.min_sec, 
					false);
			    com.cauly.android.ad.AdView caulyView = new com.cauly.android.ad.AdView(context);
			    adInfo.view = caulyView;
			    caulyView.setAdListener(adInfo);

    		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT, 
    				LayoutParams.WRAP_CONTENT);
			    caulyView.setLayoutParams(params);
			    
			    FrameLayout wrapper = new FrameLayout(context);
				FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * metrics.density), Gravity.BOTTOM);
				wrapper.setLayoutParams(wlp);

				// Leaves a 2 dp black strip above the CAULY view inside its wrapper.
				wrapper.setPadding(0,(int) (2 * metrics.density), 0, 0);
				wrapper.setBackgroundColor(Color.BLACK);
				wrapper.addView(caulyView);
			    adInfo.wrapper = wrapper;
				addView(wrapper);
				
				adInfo.callback = new RunnableT<Boolean>() {
					public void run (Boolean x) {
						callback(getAdInfo("CAULY"), x);
					};
				};
			}else if("ADMOB".equals(name)){
				// Needs the context to be an Activity; code is used as the ad unit id. Unlike the
				// others it is added with no wrapper and gets its first request right away.
				com.google.ads.AdView admobView = new AdView((Activity) context, AdSize.BANNER, adInfo.code);
				adInfo.view = admobView;
				adInfo.wrapper = admobView;
				admobView.setAdListener(adInfo);
				admobView.setBackgroundColor(Color.BLACK);
				addView(admobView);
				requestAD(adInfo);

				adInfo.callback = new RunnableT<Boolean>() {
					public void run (Boolean x) {
						callback(getAdInfo("ADMOB"), x);
					};
				};
			}else{
				// Unknown names are skipped, leaving view, wrapper and callback null.
				Log.e("Agent("+name+") is not support!");
			}
    	}
    }
    
    // 정책 결정
    void policyAD(AdInfo whatAd){
    	// Picks the next active entry only in START mode and under the first entry's FAIL or null
    	// policy, using at most the first three entries. A success from the first entry keeps it;
    	// a success from the second keeps it unless the first is active. A failure that reaches
    	// retry moves the first entry to the second if its last result was a success, else to the
    	// third, and moves the second to the third. Otherwise it goes back to the first entry if
    	// it has ever loaded, or keeps the current one.
    	int what = whatAd.nth;
    	final AdInfo ad1 = info[0];
    	final AdInfo ad2 = (info.length>1)?info[1]:null;
    	final AdInfo ad3 = (info.length>2)?info[2]:null;
    	
    	if ( "START".equals(mode) ) {
	    	AdInfo next = null;
	    	if ( info.length > 0 && ("FAIL".equals(info[0].policy) || info[0].policy == null) ){
	    		if(whatAd.succ>0){
	    			if(what==ad1.nth){
	    				next=ad1;
	    			}else if(what==ad2.nth && activeAD.nth != ad1.nth ){
	    				next=ad2;
	    			}
	    		}else{
		    		//ad1 fail 조회
		    		//ad2 success 조회
		    		if(ad2!=null){
			    		// E.g. with retry 3 the first entry's third straight failure gives fail 3
			    		// >= 3 and switches away; the first two failures do not.
			    		if(what==ad1.nth && ad1.fail>=ad1.retry){
			    			if(ad2.succ>0){
			    				next=ad2;
			    			}else{
			    				// With only two entries ad3 is null, so the fallback below
			    				// decides.
			    				next=ad3;
			    			}
			    		}else if(what==ad2.nth && ad2.fail>=ad2.retry){
			    			next=ad3;
			    		}
		    		}
		    		if(next==null){
		    			if(hasAD(info[0])){
				    		next=info[0];
		    			}else{
				    		next=this.activeAD;
		    			}
		    		}
	    		}
	    	}else{
	    		Log.i( "+-------------------------+" );
	    		Log.i( "|POLICY:~~~~~~~~~: NULL   |" );
	    		Log.i( "+-------------------------+" );
	    	}
	    	if(next!=null && !this.activeAD.name.equals(next.name)){
	    		Log.i( "+-------------------------+" );
	    		Log.i( "|POLICY:~~~~~~~~~: "+next.name + "   |" );
	    		Log.i( "+-------------------------+" );
	    	}
	    	setAD(next);    
    		this.activeAD.wrapper.bringToFront();
    	
    		invalidate();
    	}
    }
    
	
	/**
	 * Returns the policy list parsed from the stored JSON, or from DEFAULT_POLICY_JSON when none
	 * is stored; malformed JSON makes Gson throw.
	 */
	public List<HashMap<String, String>> getPolicyEveryDay() {
		SharedPreferences sharedPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		String tmpLastDate = sharedPrefs.getString(PREF_AD_LAST_UPDATE,      	null);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		String todayDate = simpleDateFormat.format(new Date());
		
		String json = sharedPrefs.getString(PREF_AD_POLICY_JSON, DEFAULT_POLICY_JSON);
		Gson gson = new Gson(); // Or use new GsonBuilder().create();
		
		return gson.fromJson(json, listType);
	}

	/**
	 * Returns a random UUID string stored under "UDID" and creates and commits it on the first
	 * call; the static lock keeps concurrent first calls from storing two ids.
	 */
	public synchronized static String id(Context context) {

		SharedPreferences sharedPrefs =  context.getSharedPreferences( AdMain.TAG, Context.MODE_PRIVATE );
		String uniqueID = sharedPrefs.getString( "UDID", null );

	  	if( uniqueID == null )
	  	{
			if ( uniqueID == null || uniqueID.length() != 16 ) {
		        uniqueID = UUID.randomUUID().toString();
			}
	  		SharedPreferences.Editor generatePrefs = sharedPrefs.edit();
	  		generatePrefs.putString("UDID",uniqueID);
	  		generatePrefs.commit();
	  	}
		return uniqueID;
	}

	
    /**
     * Blocking HTTP GET that reads the whole body as text in 1024-char chunks with the platform
     * default charset and returns null on any exception; Android rejects network calls on the main
     * thread.
     */
    public String getStringFromUrl( String u ){
       StringBuffer html = new StringBuffer();
       InputStreamReader br = null;
        try{
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpGet httpget = new HttpGet(u);
            HttpResponse response = httpclient.execute(httpget);
            InputStream content = response.getEntity().getContent();
            br = new InputStreamReader(content);
            char[] buffer = new char[1024];
            while(true){
                int bufferLength = br.read(buffer, 0, buffer.length);
                if(bufferLength <= 0){
                    break;
                }
                html.append(buffer, 0, bufferLength);
             }
             br.close();
        }catch(Exception e){
            Log.i("[GET REQUEST] Network exception"+ e);
            // closing the stream releases the connection
            try { if(br != null) br.close(); } catch(Exception x) {}
            return null;
        }
        return html.toString();
    }
    			
	/**
	 * Both methods have empty bodies, so every log call in this class is discarded.
	 */
	static class Log {

		public static void i(String s) {
		}

		public static void e(String s) {
		}
	}
	
	/*--------------------------------------------------------------
	 * Multi AD
	 *------------------------------------------------------------*/

	
	public AdMain(Context _context) {
		// The context must be an Activity, because it is cast for display metrics and for the
		// ADMOB view. info must exist before sizing reads h and before initAD runs, and metrics
		// must be filled before initAD converts dp to pixels.
		super(_context);
		this.context = _context; 
		
		List<HashMap<String, String>> _policy = getPolicyEveryDay();
		
		registerBroadcastReceiver();
		
		this.info = new AdInfo[_policy.size()];
		HashMap<String, String> m;
		for(int i = 0; i < _policy.size(); i++){
			m = _policy.get(i);
			this.info[i] = new AdInfo(m);
			this.info[i].nth = i;
		}

    	metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics (metrics);

		// The layout height is the tallest entry's h.
		int bannerHeight = 0;
		for(AdInfo pol : this.info){
			if(pol.h>bannerHeight){
				bannerHeight=pol.h;
			}
		}

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (bannerHeight * metrics.density), Gravity.BOTTOM);

		// Above 48 dp the extra height becomes a negative top margin, e.g. h 60 at density 2.0
		// gives a height of 120 px and a top margin of -24 px; these are LinearLayout params.
		if( bannerHeight > 48 ) {
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(fl);
			int marginTop = -(int) ( ( bannerHeight - 48 ) * metrics.density );
			margin.setMargins(0, marginTop, 0, 0);        
			setLayoutParams(new LinearLayout.LayoutParams(margin));
		} else {
			setLayoutParams(fl);
		}
		
		initAD(null);
			// Stays hidden unless mode is already START; resumeAD shows it later.
			if(!"START".equals(mode)){
				this.setVisibility(View.INVISIBLE);
			}	
			
	}

}
