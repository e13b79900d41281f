package com.meltevio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

 @SuppressLint("NewApi")
 public class CoupleDday extends Activity 
 {
	/**
	 * Background download for httpRequest: fetches the "url" of the first json object and calls
	 * success.run(text) on HTTP 200, or success.run() with no arguments on any other status or any
	 * exception. The json is parsed in the constructor, on the caller's thread, so malformed json
	 * throws there, before the thread is started.
	 */
	class HtmlDownThread extends Thread
	{
		Runnable1 success =null;
		HashMap	sender;
		List<HashMap<String, String>> json;
		HtmlDownThread(HashMap sender,Runnable1 success)
		{
			super();
			this.sender=sender;
			String temp = (String)sender.get("json");
			json = new Gson().fromJson(temp, listType);
			this.success = success;
		}
		
		@Override
        public void run()
        {
			StringBuilder html = new StringBuilder();
			try
			{
				Log.i("progress~~~~~~~~~~~~~~~~~~~~"+json.get(0).get("progress"));
				Log.i("url~~~~~~~~~~~~~~~~~~~~"+json.get(0).get("url"));
				 
				String url=json.get(0).get("url");
				int iScheme = url.indexOf("://");
				int iHost = url.indexOf('/', iScheme + 3);
				int iPath = (url.indexOf('?')>-1)?url.indexOf('?'):url.length();
				if(iHost < 0 || iHost > iPath) iHost = iPath;
				String scheme = url.substring(0, iScheme);
				String host = url.substring(iScheme + 3, iHost);
				String path = url.substring(iHost, iPath);
				String query = (iPath == url.length()) ? "" : url.substring(iPath + 1, url.length());
				Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+scheme+"://"+host+path+"?"+query);
				
				// The five-argument URI constructor quotes characters that are illegal in the path
				// and query, such as spaces, so the raw page text can go in unencoded.
				URI uri = new URI(scheme, host, path, query, null);
				Log.i("url~~~~~~~~~~~~~~~~~~~~~"+uri.toString());
				HttpURLConnection conn  = (HttpURLConnection)uri.toURL().openConnection();
				if(conn != null)
				{
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						InputStreamReader br =new InputStreamReader(conn.getInputStream());
						
						// Reads 1024 chars at a time with the reader's default charset until read
						// reports end of stream (-1) or returns nothing.
						char buffer[] = new char[1024];
						int bufferLength=0;
						while(true)
						{
							bufferLength = br.read(buffer, 0,1024);
							if(bufferLength <=0) break;
							html.append(buffer, 0,bufferLength);
						}
						br.close();
						Log.i("HtmlDownThread result~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+html.toString());
						if(success !=null) success.run(html.toString());
					}
					else if(success != null) success.run();
					conn.disconnect();
				}
			}
			catch(Exception e)
			{
				// Catches URL parsing, connection and read errors alike.
				if(success != null) success.run();
			}
        }
	}
	static final String TAG = "CoupleDday";
    private final static int REQ_CODE_PICK_IMG = 0;
    private final static int REQ_CODE_PICK_IMG2 = 1;
    private final static int REQ_CODE_CROP_IMG3 = 2;
    private final static int REQ_CODE_TABLE_EDIT = 3;
    /**
     * Static fields shared by every handler and by onActivityResult. engine is replaced whenever
     * setWebView runs, so handlers must read it at call time rather than keep a copy.
     */
    private static RelativeLayout webpper=null;
	private static WebView engine =null;
	/**
	 * JavaScript function name saved when an image pick starts. onActivityResult uses it once the
	 * picker or cropper returns.
	 */
	private static String callback4pickImage=null;
	/**
	 * Set by pickImage: true makes the REQ_CODE_PICK_IMG result copy the picked file into savePath
	 * instead of passing its original path.
	 */
	private static boolean cropPickImage = false;
	/**
	 * Saved by popupTableEdit and cleared once the edit result has been delivered.
	 */
	private static String callback4tableEdit=null;
	
	
	public Context context = this; 
	/**
	 * True until the first performTransition. That call uses it to add the ad view, and onPause
	 * only syncs cookies once it is false.
	 */
	private boolean isFirstLoad=true;
	/**
	 * Target of the bridge's reflective lookup. getClass() gives the runtime class, so public
	 * HashMap methods of a subclass are reachable as well.
	 */
	private Object self= this;    
	private GeoLocation geoLocation=null;        
	public BroadcastReceiver  mReceiver=null;
	public BroadcastReceiver  mBootReceiver=null;
	public boolean screenOn=true;
	/**
	 * Decides whether onResume asks the page to lock. It is set by screen-off, by going to the
	 * background, and by returning from a sub-activity with PRESS_HOME_BUTTON.
	 */
	public boolean doLock=true;

    /**
     * Gson target types for the bridge's json parameter: most commands send an array of string
     * maps, while location_href and get send an array of strings.
     */
    public static final Type listType = new TypeToken<List<HashMap<String, String>>>(){}.getType();
    public static final Type arrayType = new TypeToken<List<String>>(){}.getType();
    public boolean mAd;
    public Uri userThumbnailUri=null;
    public String savePath=null;
    public boolean isLoadComplete=false;
    private static final int PRESS_HOME_BUTTON = 1024768;
	/**
	 * 100 MiB, i.e. 104,857,600 bytes, the limit past which onExceededDatabaseQuota stops growing
	 * the web database quota.
	 */
	private static final long MAX_QUOTA = 100 * 1024 * 1024;

    /**
     * Copies source to target with a single channel transferTo over the whole source size. Errors
     * are printed and swallowed, so the caller gets no failure signal.
     */
    public  void copy(String source, String target)
	{
		FileChannel  fcin = null;
		FileChannel  fcout = null;
		FileInputStream fis =null;
		FileOutputStream fos =null;
		File f = new File(source);
		try
		{
			fis = new FileInputStream(f);
			fos = new FileOutputStream(target);
			fcin = fis.getChannel();
			fcout = fos.getChannel();
			long size = fcin.size();
			fcin.transferTo(0, size, fcout);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each close has its own try, so a failure closing one channel or stream does not skip
			// closing the rest.
			try { if(fcout != null) fcout.close(); } catch (IOException ioe) {}
			try { if(fcin != null) fcin.close(); } catch (IOException ioe) {}
			try { if(fos != null) fos.close(); } catch (IOException ioe) {}
			try { if(fis != null) fis.close(); } catch (IOException ioe) {}
		}
	}	

        
    /**
     * Resolves a content URI to a file path by reading the "_data" column of the first row. The
     * query must return a row; otherwise reading the column fails.
     */
    public String content2file(String content)
    {
    	Cursor c =  CoupleDday.this.getContentResolver().query(Uri.parse(content), null, null, null, null);
    	c.moveToNext();
    	String path= c.getString(c.getColumnIndex("_data"));
    	Uri uri = Uri.fromFile(new File(path));
    	Log.i("URI->path:"+uri.toString());
		c.close();
		return path;
    }
           
	
	/**
	 * Turns a "yyyy-MM-dd-HH-mm-ss" fire date, read in the default time zone, into epoch seconds
	 * cast to int. The result is the PendingIntent request code, so each distinct second gets its
	 * own alarm slot, and two dates one second apart give keys that differ by 1.
	 */
	public static int StringToAlertKey(String tdate)
	{
		final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");
		// parse with a ParsePosition returns null instead of throwing when the text does not
		// match, so getTime then throws. The alarm loops rely on this to skip preference keys that
		// are not dates.
		final Date date = formatter.parse(tdate, new ParsePosition(0));
		return (int)(date.getTime() / 1000);
	}
	
	public static Date StringToDate(String tdate)
	{
		final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");
		return formatter.parse(tdate, new ParsePosition(0));
	}
	
	/**
	 * Animates alpha from 0 to 1 over msec and calls callback.run() from onAnimationEnd when one
	 * is given.
	 */
	public void fadeIn(View view,int msec,final Runnable1 callback)
	{
		Animation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(msec);
		// Fill-after keeps the view at the end alpha once the animation finishes, instead of
		// snapping back.
		alphaAnimation.setFillAfter(true);
		view.startAnimation(alphaAnimation);
		if(callback != null)
		{
			alphaAnimation.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation){
					callback.run();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
				});
		}		
	}
	/**
	 * Mirror of fadeIn, animating alpha from 1 to 0 with the same fill-after and end callback.
	 */
	public void fadeOut(View view,int msec,final Runnable1 callback)
	{
		Animation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(msec);
		alphaAnimation.setFillAfter(true);
		view.startAnimation(alphaAnimation);
		if(callback != null)
		{
			alphaAnimation.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation){
					callback.run();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
				});
		}		
	}

	/**
	 * Requests a garbage collection, then calls the page callback with no arguments.
	 */
	public void  gc(HashMap sender)
    { 
		String callback = (String)sender.get("callback");
		System.gc();

		if(callback!=null)  
		    engine.loadUrl("javascript:"+callback+"();");
    }	
	/**
	 * Passes DeviceInfo's JSON text to the callback inside a single-quoted JavaScript string
	 * literal.
	 */
	public void deviceInfo(HashMap sender)
    { 
		String callback = (String)sender.get("callback");
		String content = DeviceInfo.toJSON(getBaseContext());

		if(callback!=null)  
		    engine.loadUrl("javascript:"+callback+"('"+content+"');");
    }	
	
	/**
	 * Reads "toast", "to", "subject" and "body" from the first json object, shows the optional
	 * toast, then opens a chooser for an email send intent.
	 */
	public void sendEmail(HashMap sender)
	{	
		String callback = (String)sender.get("callback");
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		if(json.get(0).get("toast") != null)
		{
			Toast.makeText(getBaseContext(), json.get(0).get("toast"), Toast.LENGTH_SHORT).show();	
		}
		Intent it = new Intent(Intent.ACTION_SEND);
		String[] tos = { json.get(0).get("to") }; 
		it.putExtra(Intent.EXTRA_EMAIL, tos); 
		it.putExtra(Intent.EXTRA_SUBJECT, json.get(0).get("subject")); 
		String body = json.get(0).get("body");
		if(body != null) 
			it.putExtra(Intent.EXTRA_TEXT, body); 
		// The "message/rfc822" type limits the chooser to apps that handle mail messages.
		it.setType("message/rfc822"); 
		
		startActivity(Intent.createChooser(it, "Choose Email Client"));
		// The callback runs as soon as the chooser is started, not after the user sends anything.
		if(callback!=null)  
		    engine.loadUrl("javascript:"+callback+"();");
	}	

	public AdMain adMain=null;
	/**
	 * Only acts when mAd is set: the first call creates AdMain and appends it to the R.id.main
	 * layout, later calls re-initialise the existing one. The callback runs only when it is
	 * non-empty.
	 */
	public void initAD(HashMap sender)
	{
		if(mAd){
			if(adMain==null)
			{
				adMain = new AdMain(this);
				LinearLayout main= (LinearLayout)findViewById(R.id.main);
				main.addView(adMain);
			} else {
					adMain.initAD(null);  	
			}
		}

		if(sender!=null)
		{
			String callback = (String)sender.get("callback");
			if(callback!=null && !"".equals(callback))
				engine.loadUrl("javascript:"+callback+"();");
		}
	}
	/**
	 * pauseAD and resumeAD do nothing to ads until initAD has created adMain, but they still call
	 * a non-empty callback.
	 */
	public void pauseAD(HashMap sender)
	{
		if(adMain!=null)
			adMain.pauseAD();
		if(sender!=null)
		{
			String callback = (String)sender.get("callback");
			if(callback!=null && !"".equals(callback))
				engine.loadUrl("javascript:"+callback+"();");
		}
	}
	public void resumeAD(HashMap sender)
	{
		if(adMain!=null)
			adMain.resumeAD();
		if(sender!=null)
		{
			String callback = (String)sender.get("callback");
			if(callback!=null && !"".equals(callback))
				engine.loadUrl("javascript:"+callback+"();"); 
		}
	}
	
	/**
	 * Layout state kept across setMode calls. mForcedHeight is the wanted content height in dp and
	 * starts at 533.
	 */
	private boolean mStatusbar=true;
	private int mForcedHeight=533;
	/**
	 * Sizes and centres the web frame in dp units. It can first switch full screen on or off and
	 * pause or resume the ad. Keys can come straight in sender (as onCreate passes "statusbar") or
	 * inside the first json object, which is merged into sender.
	 */
	public void setMode(HashMap sender)
	{
		
    	Display dis = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	float width = dis.getWidth() / metrics.density;
    	float height = dis.getHeight() / metrics.density; 
		
    	// Clamps the stored height to the screen before any "height" parameter is applied, so a
    	// larger passed value survives this call.
    	if(mForcedHeight>height) mForcedHeight = (int)height;
    	
		FrameLayout frame=(FrameLayout)findViewById(R.id.wrapper);
		ViewGroup.LayoutParams lp = frame.getLayoutParams();
		if(sender != null)
		{
			if(sender.get("json") != null)
				sender.putAll(((List<HashMap<String, String>>)new Gson().fromJson((String)sender.get("json"), listType)).get(0));
			if(sender.get("statusbar") != null)
			{
				// "1" keeps the status bar (forced not full screen); any other value switches to
				// full screen.
				mStatusbar = "1".equals(sender.get("statusbar"));
				if(mStatusbar)
				{
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				else
				{
					 getWindow().setFlags(
							 WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			if(sender.get("ad")!=null)
			{
				// Ad "1" resumes at once on the first load and after 2000 ms on later ones. Any
				// other value pauses.
				if("1".equals(sender.get("ad"))){
					if(!isFirstLoad){
						new Handler().postDelayed(new Runnable(){
							  @Override
							  public void run() {
								  resumeAD(null);
							  }
						},2000);
					}else resumeAD(null);
				}
				else pauseAD(null);
			}
        	String _height = (String)sender.get("height");
        	// "100%" means the full screen height in dp; any other value must parse as an integer
        	// dp height.
        	if(_height != null) mForcedHeight ="100%".equals(_height)? (int)height: Integer.parseInt(_height);
		}
		
		// Example on a 360x640 dp screen with density 2, status bar, ad, mForcedHeight 533 and
		// frame width 720 px: all_height is 25+460+48=533, not above 640, so banner_offset_top is
		// 0. padding_left is (360-720/2)/2=0 and padding_top is (640-533)/2=53 dp. new_height is
		// (640-25-48-106-0)*2=922 px.
		int status_height = mStatusbar?25:0;
		int adHeight = mAd?48:0;
		int webkit_height = mForcedHeight - status_height - adHeight;
		int all_height =status_height + webkit_height + adHeight;  
		// all_height always equals mForcedHeight, so this offset is positive only when ads are on
		// and a passed height exceeds the screen.
		int banner_offset_top = (mAd && all_height > height)? all_height - (int)height : 0;
    	int padding_left = ((int)(width - lp.width / metrics.density))/2;
    	int padding_top = (((int)height - mForcedHeight) /2);
	    int new_height = (int)((height - status_height -adHeight - padding_top*2 - banner_offset_top ) * metrics.density);

	    // Layout params and padding are only set again when they change, which avoids a relayout
	    // on repeated calls.
	    if(lp.height != new_height)
		{
	    	lp.height  = new_height;
	    	frame.setLayoutParams(lp);
		}
	    padding_top = (int)(padding_top * metrics.density);
	    padding_left =(int)(padding_left * metrics.density);
	    LinearLayout main= (LinearLayout)findViewById(R.id.main);
	    if(padding_top != main.getPaddingTop() || padding_left != main.getPaddingLeft())
	    	main.setPadding(padding_left,padding_top,padding_left, 0);
	    	
		if(sender!=null)
		{
			String callback = (String)sender.get("callback");
			if(callback!=null && !"".equals(callback))
				engine.loadUrl("javascript:"+callback+"();");
		}
	}
	/**
	 * Reveals the WebView that setWebView created hidden, and applies the first json object's "ad"
	 * flag. The json parameter must be present, since its first element is read.
	 */
	public void performTransition(HashMap sender)
	{
		Log.i("performTransition~~~~~~~~~~~~~~~~~~~~~~~~~~");
		Log.i("performTransition called");
		Log.i("sender "+sender.get("cmd"));
		
		String callback = (String)sender.get("callback");
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		
		// The first load makes the view visible directly on older systems and calls initAD, so the
		// ad view is added before the ad flag is applied.
		if(isFirstLoad)
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				engine.setAlpha(1.0f);
				fadeIn(engine, 200,null);
			}else
				engine.setVisibility(View.VISIBLE);
			initAD(null);  
			if (callback != null && !"".equals(callback))
				engine.loadUrl("javascript:" + callback + "();");
			if (json.get(0)!=null) {
				String ad = json.get(0).get("ad");
				if (ad != null) {
					if("1".equals(ad) )
						resumeAD(null);
					else
						pauseAD(null);
				}
			}
		}
		else
		{
			// Later loads fade in as well; below Honeycomb a 0 ms fade restores full alpha on the
			// existing view.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				engine.setAlpha(1.0f);
				fadeIn(engine, 200,null);
			}else
				fadeIn(engine, 0,null);
			if (callback != null && !"".equals(callback))
				engine.loadUrl("javascript:" + callback + "();");
			if (json.get(0)!=null) {
				String ad = json.get(0).get("ad");
				if (ad != null) {
					if("1".equals(ad) )
						resumeAD(null);
					else
						pauseAD(null);
				}
			}
		}
		// Marks that the page has finished its transition. onPause and setMode check isFirstLoad.
		isFirstLoad=false;
		isLoadComplete=true;
	}

	/**
	 * Loads an asset page under html/ named by the first string of the json array, in one of three
	 * ways chosen by SDK level.
	 */
	public void location_href(HashMap sender)
	{
		WebView view = (WebView)sender.get("webview");

		String temp = (String)sender.get("json");
		List<String> json = new Gson().fromJson(temp, arrayType);
		String url = json.get(0);
		
	    // API 7 and API 21 or above load straight into the calling WebView.
	    if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1 || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	    {
            view.loadUrl("file:///android_asset/html/"+url);		
	    }
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
			// API 14 to 20 drop the static WebView and build a new one. setWebView adds it hidden,
			// so the page must call performTransition to show it again.
			webpper.removeView(engine);
			engine = null;
			System.gc();
			setWebView("file:///android_asset/html/"+url);
        }
        else
        {
			// Older systems load the URL cut at the first '?' or '#', while the full URL, query
			// included, goes in a Referer header. For "page.html?a=1#b": pos1=9, pos2=13, min 9 is
			// not -1, so "page.html" is loaded. For "page.html#b": max 9, min -1, so pos stays 9.
			Map<String, String> map = new HashMap<String, String>();
	        map.put("Referer", url);
			int pos1 = url.indexOf('?');
			int pos2 = url.indexOf('#');
			int pos = Math.max(pos1, pos2);
			 
			if(Math.min(pos1, pos2) != -1) pos = Math.min(pos1, pos2);
			engine.loadUrl("file:///android_asset/html/"+((pos != -1)?url.substring(0,pos):url),map);
      	}
	}
	/**
	 * Shows the first json object's "msg" with one OK button, then calls the callback with no
	 * arguments in the WebView that sent the command.
	 */
	public void	alert(HashMap sender)
    {  
		final WebView view = (WebView)sender.get("webview");
		final String callback = (String)sender.get("callback");
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		new AlertDialog.Builder(CoupleDday.this)
        .setTitle("")
        .setMessage(json.get(0).get("msg"))
        /* Alert Dialog Ok BTN */
        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {            public void onClick(DialogInterface dialog, int whichButton) 
        {   
        	if(callback!=null)  
        		view.loadUrl("javascript:"+callback+"();");
        	}            
        })           
	    .show();
    }	
	
	public void popupBottom(HashMap sender)
	{
		confirm(sender);
	}

	
	/**
	 * Two-button dialog for the first json object's "msg": OK calls callback(0) and No calls
	 * callback(1) in the sending WebView. Dismissing the dialog any other way calls nothing.
	 */
	public void	confirm(HashMap sender){
			final WebView view = (WebView)sender.get("webview");
			final String callback = (String)sender.get("callback");
			String temp = (String)sender.get("json");
			List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
			new AlertDialog.Builder(CoupleDday.this)
	        .setTitle("")
	        .setMessage(json.get(0).get("msg"))
	        /* Alert Dialog Ok BTN */
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	        {            public void onClick(DialogInterface dialog, int whichButton) 
	        {   
	        	if(callback!=null)  
	        		view.loadUrl("javascript:"+callback+"(0);");
	        	}            
	        })           
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{            
				public void onClick(DialogInterface dialog, int whichButton) 
				{			            	
					if(callback!=null)  
						view.loadUrl("javascript:"+callback+"(1);");
			        }
			   
		    })
		    .show();
	
	}
	
	
	/**
	 * Writes every key/value pair of every json object into the "CoupleDday" preferences. Later
	 * objects overwrite earlier keys. The alarm entries share this file, which the alarm loops
	 * handle by skipping keys that do not parse as dates. No callback is made.
	 */
	public void set(HashMap sender)
    { 
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		SharedPreferences prefs = getSharedPreferences("CoupleDday", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit(); 
		Iterator<Entry<String, String>> it; 
		Entry<String, String> e; 
		
		for(int i=0;i< json.size();i++)
		{
			for(it = json.get(i).entrySet().iterator(); it.hasNext(); ) 
			{
				e = it.next(); 
				ed.putString(e.getKey(), e.getValue());
			} 
		}
		ed.commit();
    }	
	
	/**
	 * Looks up the first string of the json array in the "CoupleDday" preferences, with "" for a
	 * missing key. The value is both returned and passed to the callback as a single-quoted
	 * string.
	 */
	public String get(HashMap sender)
    { 
		String temp = (String)sender.get("json");
		String callback = (String)sender.get("callback");
		SharedPreferences prefs = getSharedPreferences("CoupleDday", MODE_PRIVATE);
		String val="";
		List<String> json = new Gson().fromJson(temp, arrayType);
		val = prefs.getString(json.get(0),"");
		if(callback != null)		
			engine.loadUrl("javascript:"+callback+"('"+val+"');");
		
		return val;
    }	
	/**
	 * Hands the raw json to DragNDropListActivity and keeps the callback in a static field, since
	 * the result comes back through onActivityResult.
	 */
	public void popupTableEdit(HashMap sender)
	{
		Intent intent= new Intent(getBaseContext(), DragNDropListActivity.class);
		intent.putExtra("json", (String)sender.get("json"));
		callback4tableEdit = (String)sender.get("callback");
		startActivityForResult(intent, REQ_CODE_TABLE_EDIT);
		
	}

	/**
	 * First step of the native crop flow: pick an image, whose REQ_CODE_PICK_IMG2 result starts
	 * the crop activity.
	 */
	public void pickNativeCropImage(HashMap sender)
	{
		Intent intent = new Intent(Intent.ACTION_PICK );
    	intent.setType( android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		callback4pickImage=(String)sender.get("callback");
		startActivityForResult(intent, REQ_CODE_PICK_IMG2 ); 
	}
	/**
	 * Lets a page close the activity with a "finish" bridge command.
	 */
	public void finish(HashMap sender)
	{
		this.finish();
	}
	
	
	/**
	 * Shows the first json object's "msg", long only when "len" is exactly "long".
	 */
	public void toast(HashMap sender)
	{
		int toastLen=Toast.LENGTH_SHORT;
		
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		String msg = json.get(0).get("msg");
		if("long".equals(json.get(0).get("len"))) 
			toastLen=Toast.LENGTH_LONG;
		Toast.makeText(this, msg,toastLen).show(); 
	}
	
	/**
	 * Opens a date picker starting at the first json object's "date" ("yyyy MM dd"), or today. The
	 * chosen date goes back to the callback in the same format.
	 */
	public void popupWheel(HashMap sender)
    { 
		final WebView view = (WebView)sender.get("webview");
		final String callback = (String)sender.get("callback");
		String json = (String)sender.get("json");
		final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy MM dd");
		
		OnDateSetListener d = new OnDateSetListener () {
			@Override
			public void onDateSet(DatePicker v,int year,int monthOfYear,int dayOfMonth){  
				Calendar dateAndTime = Calendar.getInstance();
				dateAndTime.set(Calendar.YEAR, year);          
				dateAndTime.set(Calendar.MONTH, monthOfYear);          
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
		     	// Calendar months and the picker's monthOfYear are both zero-based, and the MM
		     	// pattern prints them one-based, so January goes out as "01".
		     	view.loadUrl("javascript:"+callback+"('"+formatter.format(dateAndTime.getTime())+"');");

			}
		}; 
		Calendar dateAndTime = Calendar.getInstance();
		if(json !=null)
		{
			List<HashMap<String, String>> temp = new Gson().fromJson(json, listType);
			String in_date =  temp.get(0).get("date");
			if(in_date != null && !"".equals(in_date))
				dateAndTime.setTime(formatter.parse(in_date, new ParsePosition(0)));
		}
		new DatePickerDialog(this,d,dateAndTime.get(Calendar.YEAR),dateAndTime.get(Calendar.MONTH),dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }
	/**
	 * Any active network counts as available, whatever its connection state.
	 */
	private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    Log.i("isNetworkAvailable~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+(connectivity.getActiveNetworkInfo() != null ));
	    return connectivity.getActiveNetworkInfo() != null;
	}
	
	/**
	 * Downloads the URL given in json on a background thread and returns the body to the callback
	 * as a JSON string literal. Without a network the callback is called at once with no
	 * arguments.
	 */
	public void httpRequest(HashMap sender)
    {  
		final String callback = (String)sender.get("callback");
		
		if(!isNetworkAvailable())
		{
			if(callback!=null && !"".equals(callback))
				engine.loadUrl("javascript:"+callback+"();");
			return;
		}
		
		String temp = (String)sender.get("json");
		
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		
		// Only the exact value "o" shows the progress spinner. The spinner is hidden when the
		// request ends either way.
		final String fProgress=json.get(0).get("progress");
		if("o".equals(fProgress))
		{
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.progcircle2);
			progressBar.setVisibility(View.VISIBLE);
			Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~progressBar.setVisibility");
		}
	   	new HtmlDownThread(sender,new Runnable1(){
        	public void run(final String... html)
        	{	// called on the download thread with the page text, or with none when it failed
        		runOnUiThread(new Runnable(){
        		public void run()
        		{
           		// Gson's toJson turns the body into a quoted, escaped JavaScript string literal. A
           		// failed request makes the call "callback()".
           		if(callback!=null && !"".equals(callback))  
		    		engine.loadUrl("javascript:"+callback+"("+(html.length > 0 ? new Gson().toJson(html[0]) : "")+");");
           		 ProgressBar progressBar = (ProgressBar)findViewById(R.id.progcircle2);
        		 progressBar.setVisibility(View.GONE);
        		}
        		});
        	}
    	}).start();
    }        
	
	/**
	 * For each json object, stores fire_date to msg in the preferences and sets an RTC wakeup
	 * alarm that starts AlarmService with both values. Fire dates earlier than now are skipped. A
	 * fire_date that does not parse throws out of this method.
	 */
	public void setNotify(HashMap sender)
    { 
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		
		AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		SharedPreferences prefs = getSharedPreferences("CoupleDday", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit(); 
		
		for(int i=0;i<json.size();i++)
		{
			Date fire_date=StringToDate(json.get(i).get("fire_date"));
			int alertKey = StringToAlertKey(json.get(i).get("fire_date"));
			if(fire_date.before(new Date())== false) 
			{ 
				Log.i("setNotify:"+alertKey);
				Intent intent=new Intent(getBaseContext(),AlarmService.class);
				intent.putExtra("fire_date", json.get(i).get("fire_date"));
				intent.putExtra("msg",  json.get(i).get("msg"));
				ed.putString(json.get(i).get("fire_date"),  json.get(i).get("msg"));
				// The request code is the fire date in seconds, and FLAG_UPDATE_CURRENT makes
				// setting the same date again replace the message extra.
				PendingIntent servicePending= PendingIntent.getService(getBaseContext(),alertKey,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP,fire_date.getTime(),servicePending);
			}
		}
		ed.commit();		
		String callback = (String)sender.get("callback");
		if(callback!=null)
		    engine.loadUrl("javascript:"+callback+"();");
    }	
	
	/**
	 * Re-creates an alarm for every preference entry whose key parses as a fire date, with its
	 * value as the message. onCreate calls it after a reboot, since the system drops alarms then.
	 */
	public void setAllNotifyAgain(HashMap sender)
    { 	    
		AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		final String PREFS_NAME = "CoupleDday";
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if(prefs != null)
		{
			Map<String,?> localStorage = prefs.getAll();  
			Iterator<Entry<String,?>> entries2 = (Iterator) localStorage.entrySet().iterator(); 
			Entry<String, String> entry;
			Log.i("~~~~~~~~~~~~~~~~~~~~ setAllNotifyAgain start:");
			while (entries2.hasNext())
			{  
			    entry = (Entry) entries2.next(); 
			    try
			    {
			    	// Keys that are not dates, such as values saved by set, throw here and are
			    	// skipped by the catch.
			    	int alertKey = StringToAlertKey(entry.getKey());
					Date fire_date=StringToDate(entry.getKey());
					Log.i(" setAllNotifyAgain:"+entry.getKey()+":"+ alertKey);
					Intent intent=new Intent(getBaseContext(),AlarmService.class);
					intent.putExtra("fire_date", entry.getKey());
					intent.putExtra("msg", entry.getValue());
					PendingIntent servicePending= PendingIntent.getService(getBaseContext(),alertKey,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Past fire dates are scheduled as well, and AlarmManager fires an alarm whose
					// time has passed right away.
					am.cancel(servicePending);
					am.set(AlarmManager.RTC_WAKEUP,fire_date.getTime(),servicePending);
			    } catch(Exception e){
			    	e.printStackTrace();
			    }
			}   
		}
    }	
	
	/**
	 * Cancels the alarm and deletes the preference entry for each json fire_date.
	 */
	public void cancelNotify(HashMap sender)
    { 
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		
		AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		SharedPreferences prefs = getSharedPreferences("CoupleDday", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit(); 
		for(int i=0;i<json.size();i++)
		{
			try
			{
				int alertKey = StringToAlertKey(json.get(i).get("fire_date"));
				Intent intent=new Intent(getBaseContext(),AlarmService.class);
				// PendingIntent matching ignores extras, so a bare intent for AlarmService with
				// the same request code finds the alarm setNotify made.
				PendingIntent servicePending= PendingIntent.getService(getBaseContext(),alertKey,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(servicePending);
				ed.remove(json.get(i).get("fire_date"));
				Log.i(i+" cancelNotify:"+ alertKey);
			} catch(Exception e){
		    	e.printStackTrace();
		    	// The first failure stops the loop, but removals made before it are still
		    	// committed.
		    	break;	
		    }
		}
		ed.commit();		
    }	
	
	

	/**
	 * Cancels and removes every preference entry whose key parses as a fire date. Other keys
	 * throw, stay in place and are skipped.
	 */
	public void cancelAllNotify(HashMap sender)
    { 
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		final String PREFS_NAME = "CoupleDday";
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if(prefs != null)
		{
			Map<String,?> localStorage = prefs.getAll();  
			Iterator<Entry<String,?>> entries2 = (Iterator) localStorage.entrySet().iterator(); 
			Entry<String, String> entry;
			SharedPreferences.Editor ed = prefs.edit(); 
			while (entries2.hasNext())
			{  
			    entry = (Entry) entries2.next(); 
			    try
			    {
			    	int alertKey = StringToAlertKey(entry.getKey());
			    	Log.i(" cancelAllNotify:"+ alertKey);
					Intent intent=new Intent(getBaseContext(),AlarmService.class);
					PendingIntent servicePending= PendingIntent.getService(getBaseContext(),alertKey,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.cancel(servicePending);
					ed.remove(entry.getKey());
			    } catch(Exception e){
			    	e.printStackTrace();
			    }
			}
			ed.commit();
		}
    }  
	
	/**
	 * Result hub for every startActivityForResult in this class, matched by request code to the
	 * static callback name saved when the request was made.
	 */
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
		// onActivityResult runs before onResume, so clearing doLock here stops a return from a
		// sub-activity from locking the page. Only PRESS_HOME_BUTTON keeps the lock.
		if(resultCode==PRESS_HOME_BUTTON) 
			doLock=true;
		else
			doLock=false;
		
		// A table edit that returns no data still answers its page with null and clears the saved
		// callback.
		if(data== null && requestCode==REQ_CODE_TABLE_EDIT)
		{
			if(callback4tableEdit!=null)
			{
				engine.loadUrl("javascript:"+callback4tableEdit+"(null);");
				callback4tableEdit=null;
			}
			return;
		}

    	// Every other request needs RESULT_OK, so cancelled picks and crops give the page no
    	// callback.
    	if(data == null && resultCode != Activity.RESULT_OK) return;
        if(resultCode != Activity.RESULT_OK) return;
        switch(requestCode)
		{
			// Reads the picked image's file path from the media DATA column. Without crop the path
			// goes to the callback as is; with crop the file is first copied into savePath.
			case REQ_CODE_PICK_IMG:
	    		{
					Uri selectedImage = data.getData();
			        String[] filePathColumn = {MediaStore.Images.Media.DATA};
			        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			        cursor.moveToFirst();
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String filePath = cursor.getString(columnIndex);
			        cursor.close();
			        Log.i("filePath:"+filePath);
			        if(!cropPickImage)
			        	engine.loadUrl("javascript:"+callback4pickImage+"('"+filePath+"');");
			        else
			        {
			        	 try{
			                 File myDir = new File(savePath);
			                 if(!myDir.exists()) myDir.mkdir();
			        	     // The copy keeps the source extension: "/x/photo.jpg" gives an
			        	     // "img_…" temp file ending ".jpg". A path without '.' makes
			        	     // substring(-1) throw, which is only logged.
			        	     String suffix = filePath.substring(filePath.lastIndexOf('.'));
			                 File dest = File.createTempFile("img_",suffix,myDir);
			                 copy(filePath,dest.getAbsolutePath());
			        		 Log.i("file copy from:"+filePath+" to:"+dest.getAbsolutePath());
			        		 engine.loadUrl("javascript:"+callback4pickImage+"('"+dest.getAbsolutePath()+"');");
			        	    	
			        	    }catch(Exception e){
			        	        Log.i("image file copy error:"+e.getMessage());
			        	        e.printStackTrace();
			        	    }
			        }
	    		}
	    	    break;
	        
        	case REQ_CODE_PICK_IMG2:
        		{
    	        	userThumbnailUri = data.getData();
    	        	
    	            // Asks a crop activity for a 400x300 image at 4:3, returned as a bitmap in the
    	            // "data" extra, which arrives as REQ_CODE_CROP_IMG3.
    	            Intent intent = new Intent("com.android.camera.action.CROP");
    	            intent.setDataAndType(userThumbnailUri, "image/*");
    	            intent.putExtra("outputX", 400);	// output image dimensions
    	            intent.putExtra("outputY", 300);
    	            intent.putExtra("aspectX", 4);		// x:y aspect ratio 
    	            intent.putExtra("aspectY", 3);
    	            intent.putExtra("scale", true);
    	            intent.putExtra("return-data", true);
    	            intent.putExtra("noFaceDetection", true);
    	            startActivityForResult(intent, REQ_CODE_CROP_IMG3);
        		}
    		    break;
    		case REQ_CODE_CROP_IMG3:
    			{
    		    	Bundle extras = data.getExtras();
    		    	if(extras != null )
    		    	{
    		    		Bitmap photo = extras.getParcelable("data");	
            	    	try{
            	        	File myDir = new File(savePath);
            	        	if(!myDir.exists()) myDir.mkdir();
                            File dest = File.createTempFile("img_",".jpg",myDir);
                            FileOutputStream fileOutputStream = new FileOutputStream(dest.getAbsolutePath());
                			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                			// Saves the cropped bitmap as JPEG at quality 50 in a new temp file
                			// under savePath and passes its path to the callback. If no callback
                			// name is held, a toast is shown instead.
                			photo.compress(CompressFormat.JPEG, 50, bos);
                			bos.flush();
                			bos.close();
                	        if(callback4pickImage == null)
                	        	Toast.makeText(getBaseContext(), getString(R.string.out_of_mem), Toast.LENGTH_LONG).show();
                	        else
                	        	engine.loadUrl("javascript:"+callback4pickImage+"('"+dest.getAbsolutePath()+"');");
                	       
            	    	}catch(Exception e){
            	    		e.printStackTrace();
            	    	}
    		    	}
    		    	// Afterwards it deletes the file at the picked URI's path, but only if such a
    		    	// file exists.
    		    	File f = new File(userThumbnailUri.getPath());
    		    	if(f.exists()) f.delete();
    			}
    		    break;
    		case REQ_CODE_TABLE_EDIT:
    			if(resultCode != Activity.RESULT_OK)
    			{
    				engine.loadUrl("javascript:"+callback4tableEdit+"(null);");
    			}
    			else
    			{
    				// The edited list comes back as the "json" extra and is passed to the callback
    				// in single quotes. The saved callback is then cleared.
    				String json = data.getStringExtra("json");
    				engine.loadUrl("javascript:"+callback4tableEdit+"('"+json+"');");
    				callback4tableEdit=null;
    			}
        }
   }
	
	/**
	 * Stops any running GeoLocation first, so only one runs. It then posts a new one, with the
	 * json "interval" (default 0), to a Handler on the calling thread.
	 */
	public void startGPS(HashMap sender)
    { 
		String callback = (String)sender.get("callback");
		stopGPS(sender);
		int interval=0;
		String temp = (String)sender.get("json");
		if(temp !=null)
		{
			List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
			if(json.get(0)!=null  && json.get(0).get("interval")!=null)
				interval =  Integer.parseInt(json.get(0).get("interval"));
		}
		geoLocation= new GeoLocation(this,interval,callback,engine);
		Handler x = new Handler();
        x.post(geoLocation);
    }	

	public void stopGPS(HashMap sender)
    { 
		if(geoLocation != null)
		{
			geoLocation.stop();
			geoLocation=null; 
		}
    }

	/**
	 * Picks any image through a content chooser. A non-empty "crop" value makes the result be
	 * copied into savePath (see REQ_CODE_PICK_IMG).
	 */
	public void pickImage(HashMap sender)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.setType("image/*");

		String temp = (String)sender.get("json");
		if(temp !=null)
		{
			List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
			if(json.get(0).get("crop") != null && !"".equals(json.get(0).get("crop"))) 
				cropPickImage=true;
			else cropPickImage=false;
		}
		else cropPickImage=false;
		callback4pickImage=(String)sender.get("callback");

		startActivityForResult(intent, REQ_CODE_PICK_IMG ); 
	}
	/**
	 * Cuts a region out of the "src" image and saves it as a JPEG temp file in savePath; x, y, w
	 * and h are fractions of the source size. Any failure shows a JavaScript alert with the
	 * exception message instead of calling back.
	 */
	public void cropImage(HashMap sender)
	{
		String callback = (String)sender.get("callback");
		String temp = (String)sender.get("json");
		List<HashMap<String, String>> json = new Gson().fromJson(temp, listType);
		try
		{
    		File myDir = new File(savePath);
    		if(!myDir.exists()) myDir.mkdir();

    		String src = json.get(0).get("src");
    		if(src.startsWith("file://"))
    			src = src.substring(7);	
    		Bitmap srcBitmap = BitmapFactory.decodeFile(src);
            File dest = File.createTempFile("img_",".jpg",myDir);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5; 
            int mWidth = srcBitmap.getWidth();
            int mHeight = srcBitmap.getHeight();
            // Example: a 1000x800 image with x=0.1, y=0.25, w=0.5, h=0.5 gives the region x=100,
            // y=200, w=500, h=400. The region must lie inside the bitmap or createBitmap throws.
            int x = (int)Math.round(Double.parseDouble(json.get(0).get("x"))* mWidth);
            int y = (int)Math.round(Double.parseDouble(json.get(0).get("y"))* mHeight);
            int w = (int)Math.round(Double.parseDouble(json.get(0).get("w"))* mWidth);
            int h = (int)Math.round(Double.parseDouble(json.get(0).get("h"))* mHeight);
            Log.i("width, height, x,y,w,h"+mWidth+":"+ mHeight +":"+x+","+y+","+w+","+h);
            Bitmap destBitmap =  Bitmap.createBitmap(srcBitmap, x, y, w, h);
            FileOutputStream fileOutputStream = new FileOutputStream(dest.getAbsolutePath());
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			destBitmap.compress(CompressFormat.JPEG, 50, bos);
			bos.flush();
			bos.close();
			Log.i("file crop from: ("+mWidth+","+ mHeight+") -> ("+x+","+y+","+w+","+h+")"+dest.getAbsolutePath());
			engine.loadUrl("javascript:"+callback+"('"+dest.getAbsolutePath()+"');");
		}catch(Exception e){
			engine.loadUrl("javascript:alert('Native crop Error! ("+e.getMessage()+")');");
			Log.i("image file crop error:"+e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Registers a screen on/off receiver and a BootReceiver instance. onDestroy unregisters both.
	 */
	private void registerBroadcastReceiver()
	{
	  	IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  	screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);        
	  	mReceiver = new BroadcastReceiver() 
	  	{
	  		// This field shadows the activity's screenOn, so the receiver's assignments leave the
	  		// outer field unchanged. Only doLock is shared.
	  		private boolean screenOn = false;
	  		@Override
	  		public void onReceive(Context context, Intent intent) 
	  		{                               
	  			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	  			{
	  				screenOn = false;
	  				doLock = true;
	  			}
	  			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
	  			{                    
	  				screenOn = true;
	  			}                
	  		}
	  	};
	  	registerReceiver(mReceiver, screenStateFilter);
	  	
	  	//BOOT
	  	mBootReceiver= new BootReceiver();
	  	// The boot receiver is registered with a filter that has no actions added.
	  	IntentFilter bootReceiverFilter = new IntentFilter();
	  	registerReceiver(mBootReceiver, bootReceiverFilter);
	}
	/**
	 * Builds a new hidden WebView in webpper, sets it up for the bridge and loads html_url, or
	 * index.html when null. It stays invisible until performTransition.
	 */
	private void setWebView(final String html_url)
    {
		engine = new WebView(context); 
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			engine.setVisibility(View.INVISIBLE);	
		}
		else 
		{
			engine.setAlpha(0.0f); 
		}
		webpper.addView(engine, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));

	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
	    {
	        getWindow().setFlags(
	        		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
	    		    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	    }

		engine.setInitialScale(100);
		engine.setVerticalScrollBarEnabled(false);
    	Display dis = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	// Screen size in dp, passed to the pages through the user agent.
    	int width = (int)(dis.getWidth() / metrics.density);
    	int height = (int)(dis.getHeight() / metrics.density); 
		// These key=value pairs are appended to the user agent after '?', so pages can read the
		// SDK, app version, network, model, id, ad flag and dp size from navigator.userAgent.
		StringBuffer sbuf = new StringBuffer();        
	    sbuf.append("sdk="+Build.VERSION.SDK);
	    sbuf.append("&app_ver="+DeviceInfo.getVersionName(getBaseContext()));
	    sbuf.append("&network="+DeviceInfo.getNetworkInfo(getBaseContext()));
	    sbuf.append("&model="+Build.MODEL);
	    sbuf.append("&uuid="+DeviceInfo.getUUID(16,getBaseContext()));
	    sbuf.append("&ad="+(mAd?"1":"0"));
	    sbuf.append("&w="+width);
	    sbuf.append("&h="+height);
	    sbuf.append("&hybrid="+1);

		WebSettings settings =  engine.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true); // enable Database
		settings.setDomStorageEnabled(true); // enable LocalStorage
		
		settings.setUserAgentString(settings.getUserAgentString() + "?" + sbuf.toString());
		String appPackage = getClass().getPackage().getName();
		settings.setDatabasePath("/data/data/" + appPackage + "/databases");
		settings.setGeolocationDatabasePath("/data/data/" + appPackage + "/databases");
		engine.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				// Grants geolocation to every origin without prompting; the false means the grant
				// is not remembered.
				callback.invoke(origin, true, false);
			}
			@Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
                new AlertDialog.Builder(CoupleDday.this)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
                // Returning true tells the WebView that the alert is handled. result.confirm()
                // from the OK button lets the page script continue.
                return true;
            }
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
			{
				Log.i("before-------------estimatedSize->"+"onExceededDatabaseQuota:"+currentQuota+""+(32 * 1024));
				// Example: an estimatedSize of 10 MiB is under MAX_QUOTA, so 20 MiB is granted. An
				// estimate of 0 doubles the current quota, and an estimate of MAX_QUOTA or more
				// keeps the current quota.
				if(estimatedSize < MAX_QUOTA)
				{
					if(estimatedSize>0)
						quotaUpdater.updateQuota(estimatedSize * 2);
					else
						quotaUpdater.updateQuota(currentQuota * 2);
					
			        Log.i("after------------------------>"+"onExceededDatabaseQuota:"+2 * estimatedSize );
				}
				else
				{
					quotaUpdater.updateQuota(currentQuota);
				}
			}
		});
		// Routes every navigation. Web, mail, market, tel and sms links go to other apps;
		// "native:" is the bridge; "file:" loads pages; any other scheme is swallowed by returning
		// true.
		engine.setWebViewClient(new WebViewClient() 
		{ 
			Calendar dateAndTime=Calendar.getInstance();
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				boolean ret=false;
				if(url.startsWith("http://") || url.startsWith("https://"))
				{
					Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity( browse );
					ret = true;
				}
				else if(url.startsWith("mailto:"))
				{
					Intent email = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
					startActivity(email);
					ret = true;
				}
				else if(url.startsWith("market:"))
				{
					Uri uri = Uri.parse(url);
				    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(intent);
					ret = true;
				}
				else if(url.startsWith("tel://"))
				{
					Intent dial = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					startActivity(dial);
					ret = true;
				}
				else if(url.startsWith("sms:"))
				{
					Uri smsUri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,smsUri);
					intent.setType("vnd.android-dir/mms-sms"); 
					startActivity(intent);
					ret = true;
				}
				else if(url.startsWith("native:")) 
				{
					String cmd = url.substring(9,url.indexOf('?'));
					Log.i("native func:"+cmd);
					HashMap	sender = new HashMap();
					sender.put("webview", view);
					sender.put("cmd", cmd);

					// Parameters are split on '&' before decoding, so an encoded '&' inside the
					// json stays part of its value. Only "callback" and "json" are kept, and pairs
					// without '=' are ignored.
					String[] params = url.substring(url.indexOf('?')+1).split("&");
					for(int i=0;i<params.length;i++)
					{
						int index = params[i].indexOf('=');
						if(index != -1)
						{
							String key = params[i].substring(0,index);
							String val = params[i].substring(index +1);
							Log.i("key:"+ key);
							Log.i("val:"+ val);
							if("callback".equals(key))
								sender.put("callback", val);
							else if("json".equals(key)) 
							{
								// A bare object is wrapped in brackets, so handlers can read it as
								// a one-element array. The test is on the still-encoded text, so a
								// value starting with an encoded '{' is not wrapped.
								if(val.startsWith("{")) val= "["+ val +"]";
								val = URLDecoder.decode(val);
								sender.put("json", val);
							}
							else
								Log.i("Unknown:"+key+":"+val);
						}	
					}
					 
					// dispatch to the public method named by the command
					try
					{
						// Any public method taking exactly one HashMap can be reached this way. A
						// missing method and an exception thrown inside the handler both end in
						// the "unknown command" alert.
						Class cls = self.getClass();
						Method method = cls.getMethod(cmd,HashMap.class);	   
						method.invoke(self,sender);
					}
					catch(Exception e)
					{
						Log.i("Unknown command called:"+cmd);
						e.printStackTrace();
						view.loadUrl("javascript:alert('native unknown command called: "+cmd+"');");
					}
					ret=true;
				}
				else if(url.startsWith("file:"))
				{
					// Cleared here and set again by performTransition, so the flag is false while
					// a page load is pending.
					isLoadComplete =false;
                    
  				    // Same three SDK paths as location_href, applied to a full file: URL. The
  				    // rebuild path replaces the static engine.
  				    if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1 || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
  				    {
	                    view.loadUrl(url);	
  				    }
					else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
					{
						webpper.removeView(engine);
						engine = null;
						System.gc();
						setWebView(url);
					}
					else
					{
						Map<String, String> map = new HashMap<String, String>();
				        map.put("Referer", url);
						int pos1 = url.indexOf('?');
						int pos2 = url.indexOf('#');
						int pos = Math.max(pos1, pos2);
						if(Math.min(pos1, pos2) != -1) pos = Math.min(pos1, pos2);
						engine.loadUrl((pos != -1)?url.substring(0,pos):url,map);
					}
		      	}
				else
				{
					ret = true;
				}

				return ret;
			}
		});
		// On Froyo and older the first load waits 500 ms; later systems post it with no delay.
		int delay=0;
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) delay=500;
		engine.postDelayed(new Runnable() {
            @Override
            public void run() {
            	

				String url;
            	if(html_url != null)
            		url= html_url;
            	else
            		url= "file:///android_asset/html/index.html";
                if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1 || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    			{
                	engine.loadUrl(url);
    			}
    			else
    			{
    				Map<String, String> map = new HashMap<String, String>();
    		        map.put("Referer", url);
    				int pos1 = url.indexOf('?');
    				int pos2 = url.indexOf('#');
    				int pos = Math.max(pos1, pos2);
    				 
    				if(Math.min(pos1, pos2) != -1) pos = Math.min(pos1, pos2);
    				engine.loadUrl((pos != -1)?url.substring(0,pos):url,map);
                }
            }
        }, delay);
		
    }

	 	
	/**
	 * True when the top activity of the most recent task belongs to another package. An empty task
	 * list gives false.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
	  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  List<RunningTaskInfo> tasks = am.getRunningTasks(1);
	  if (!tasks.isEmpty()) {
	    ComponentName topActivity = tasks.get(0).topActivity;
	    if (!topActivity.getPackageName().equals(context.getPackageName())) {
	      return true;
	    }
	  }
	
	  return false;
	}

	
    /** Called with the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
        // Sets savePath, picks full screen and ads from the screen shape, chooses a layout by
        // country, lays it out, registers receivers and reschedules alarms after a reboot. It then
        // creates the WebView. requestFeature must precede setContentView, and setMode and
        // setWebView need the layout set first.
        super.onCreate(icicle); 
        this.savePath = getApplicationContext().getDir("files",MODE_PRIVATE).getPath();
        
        CookieSyncManager.createInstance(this);
	    CookieSyncManager.getInstance().startSync();
	    
		Display dis = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width= dis.getWidth();
		int height= dis.getHeight();
		// Ads are shown only above API 7 on screens taller than 1.5 times their width. 480x800
		// gives 720<800, true; 480x720 gives 720<720, false.
		mAd = ( (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) && ( width*3/2 < height)  );
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		if( (width*3)/2 <height ) 
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		else
			getWindow().setFlags(
				 WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Country comes from the default locale, or from the mobile network when the locale has
    	// none. "kr" in either case selects R.layout.main, and anything else selects main_en.
    	String kr;
    	Locale systemLocale = Locale.getDefault();
    	kr = systemLocale.getCountry(); 
    	if(kr== null || "".equals(kr))
    	{
    		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    		kr=tm.getNetworkCountryIso();
    	}
		// Screens that are not tall send statusbar "0", so setMode goes full screen. Tall screens
		// send no key, and mStatusbar stays true.
		HashMap h=new HashMap();
		if((width*3)/2 >=height)
		{
			h.put("statusbar", "0");
		}
        if("kr".equals(kr) || "KR".equals(kr)) 
        	setContentView(R.layout.main);
        else
        	setContentView(R.layout.main_en);
        // Must be set before setMode and setWebView, which both use the layout.
        webpper =(RelativeLayout)findViewById(R.id.webpper);
		
        if(Build.VERSION.SDK.equals("7"))
        	Toast.makeText(getBaseContext(), "안드로이드 OS버전(2.1)이 낮습니다. 더 높은 버전으로 업그레이드를 권장합니다.", Toast.LENGTH_LONG).show();
		setMode(h);
		Log.i("MobileAdView start-----------------------------");
		registerBroadcastReceiver();
		
		//check and set alarm
		SharedPreferences prefs = getSharedPreferences("localStorage", MODE_PRIVATE);
		// Boot time is now minus the time since boot, kept in the separate "localStorage"
		// preferences. A later value than the saved one means a restart has happened since it was
		// saved.
		long lastBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		long savedBootTime = prefs.getLong("last_boot_time",0);
		if(savedBootTime < lastBootTime)
		{
			SharedPreferences.Editor ed = prefs.edit(); 
			ed.putLong("last_boot_time", lastBootTime);
			ed.commit();
			// A saved value of 0 means first run, so the boot time is only recorded and no alarms
			// are rescheduled.
			if(savedBootTime != 0) setAllNotifyAgain(null);
			Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~last_boot_time:"+ lastBootTime);
		}
		setWebView(null);
    }
	@Override
    protected void onResume() 
    {
    	super.onResume();
    	CookieSyncManager.getInstance().startSync();
    	if(adMain != null)
    	{
    	}
		// Removes the notification with id 0 whenever the activity comes back.
		NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
		
		// Asks the page to lock only when doLock is set and a non-empty "pwd" preference exists.
		// Otherwise it re-arms doLock for the next resume.
		if(doLock) 
		{
			SharedPreferences prefs = getSharedPreferences("CoupleDday", MODE_PRIVATE);
			if(engine !=null && !prefs.getString("pwd", "").equals(""))
			{
				engine.loadUrl("javascript:prepareToSleep();");
			}
		}
		else doLock =true;
		
    }
	/**
	 * Back is handed to the page's onBackPressed function instead of finishing the activity; a
	 * page can close it with the finish command.
	 */
	@Override
	public void onBackPressed() {  
		engine.loadUrl("javascript:onBackPressed();");
	}
	 /**
	  * On a device whose model is "vm", the left Ctrl key acts as Back.
	  */
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		boolean ret = false; 
		
	    if ("vm".equals(Build.MODEL) && keyCode == KeyEvent.KEYCODE_CTRL_LEFT)
	    {       
	    	this.onBackPressed();
	    	ret=true;
	    }   
	    else
	    {
	    	ret = super.onKeyDown(keyCode, event);
	    } 
	    return ret;
	 }	
	
	
	@Override 
    protected void onPause() 
    {
    	super.onPause();
    	// Cookie syncing is stopped and flushed only after the first page transition.
    	if(!isFirstLoad)
    	{
	    	CookieSyncManager.getInstance().stopSync();
	    	CookieSyncManager.getInstance().sync();
    	}
    	// Going behind another app's activity arms the lock for the next resume. Switching within
    	// this app, such as to a picker it started, does not.
    	if(isApplicationBroughtToBackground(this))
    	{
    		Log.i("onPause go to background~~~~~~~~~~~~~~~~~~~~~");
    		doLock=true;
    	}
    	else
    	{
    		doLock=false;
    	}
    	
    } 
    
    
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    public void onDestroy() {
  	  super.onDestroy();
  	  
  	  if(adMain!=null)
  		  adMain.onDestroy();
  	  
  	  // Unregisters the receivers registered in registerBroadcastReceiver.
  	  unregisterReceiver(mReceiver);
  	  if(mBootReceiver != null) { unregisterReceiver(mBootReceiver);};
     }
    @Override 
    public void onRestart() 
    {
        super.onRestart();
        Log.e("Activity", "onRestart()");
	}
    @Override
    public void onStop() {
    Log.e("Activity", "onStop()");
    	if(adMain != null){
    		adMain.onStop();
    	}
    	super.onStop();
    }
    /**
     * The options menu key opens the page's settings through gotoSetting().
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	 engine.loadUrl("javascript:gotoSetting();");
		 return super.onCreateOptionsMenu(menu);
    }

	// logging is disabled in this build
	static class Log
	{
		/**
		 * These empty bodies make every Log.i and Log.e call in this class a no-op. Being nested,
		 * this Log is the one those calls resolve to.
		 */
		public static void i(String s) {}
		public static void e(String s, String msg) {}
	}
}
