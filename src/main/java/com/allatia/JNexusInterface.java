/*
 * Hosts a native game engine inside an Android activity, reached through the static native methods
 * declared near the end of the class. The engine draws through the surface view's renderer
 * callbacks, and it calls back into CallExtension for platform services such as intents, the soft
 * keyboard, popups and ads. The Android lifecycle callbacks forward to the onXxxJNexusInterface
 * methods, which pass pause, stop and destroy state to the native side and to every loaded
 * component. Optional features are plug-in classes loaded by name through GetComponent, and any
 * class that fails to load is skipped. Settings come from an encoded manifest meta-data entry,
 * decoded once into a key/value table and read through the ReadConfig helpers.
 */
package com.allatia;

import compat.PackageInfoHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements JNexusSurfaceView.Renderer{

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refills its text before each showing.
	 */
	static final int POPUP_NEXUS_WARNING = 1;
	static final int POPUP_VERIFICATION_MESSAGE = 2;
	static final int POPUP_ACHIEVEMENT_MANAGER_YES_NO = 3;
	/**
	 * Static, so it is shared by every instance; SwapBuffers reads it to skip buffer swaps between
	 * onPause and onResume.
	 */
	public static boolean isPaused = false;
	
	/**
	 * Startup order matters: the debug flag is set first so later PrintDebug calls print, the
	 * config table is filled before AppRater and the achievement manager read it, and the
	 * components are created before super.onCreate runs.
	 */
	public void onCreateJNexusInterface(Bundle savedInstanceState) {
				
		// Debug mode is on only when this component exists and its DebugMode extension returns
		// "true" in any letter case.
		SimpleComponent dm = GetComponent("com.allatia.BuildConfiguration");
        if (dm != null && dm.CallExtension(null, "DebugMode", "").compareToIgnoreCase("True") == 0)
        {
        	DebugMode = true;
        }
        
		
		PrintDebug("JNexus.onCreate()");
		        
		// The native side receives the app's private files directory before anything else calls
		// into it.
		String absPath = getFilesDir().getAbsolutePath();
		PrintDebug("Absolute Path is " + absPath);
		androidsetpath(absPath);
		
		// Filled by onKeyDown on the UI thread and drained by onDrawFrame on the GL thread.
		upkey_queue = Collections.synchronizedList(new ArrayList<KeyEvent>());
	    hasKeyPressed = false;
		
		// Must run before any ReadConfig call; if it fails, configs stays null and every lookup
		// falls back to "" or 0.
		InitializeConfig();
		componentQueryList = new LinkedList<String>();
		components = new LinkedList<SimpleComponent>();
		// Candidate plug-in classes, tried in this order; the order is also the order in which
		// CallExtension consults them.
		componentQueryList.add("com.allatia.IMediaAdManager");
		componentQueryList.add("com.allatia.MobclixManager");
		componentQueryList.add("com.allatia.GoogleIAPManager");
		componentQueryList.add("com.allatia.CrittercismManager");
		componentQueryList.add("com.allatia.ZubhiumManager");
		componentQueryList.add("com.allatia.AppscribeManager");
		componentQueryList.add("com.allatia.FlurryManager");
		componentQueryList.add("com.allatia.ChatOn");
		componentQueryList.add("com.allatia.TapjoyManager");
		componentQueryList.add("com.allatia.GamePadController");
		componentQueryList.add("com.allatia.TStoreIAPManager");
			
		// Classes that cannot be instantiated are skipped.
		for(String s : componentQueryList)
			tryAddComponent(s);
		
        // The licensing component is created separately, not kept in components, and only gets
        // Initialize and StartChecking.
        LicenseManager lic = GetComponent("com.allatia.Licensing");
        if (lic != null)
        {
            lic.Initialize(this);
            lic.StartChecking();
        }
        
        
		super.onCreate(savedInstanceState);	

		// remove window header and note bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        layout = new RelativeLayout(this);

        try
        {
        	PrintDebug("Starting AppRater");
            if (ReadConfigBoolean("apprater.enabled"))
            {
            	PrintDebug("AppRater is enabled");
                AppRater.app_launched(this, ReadConfigInt("apprater.daysuntilprompt"), ReadConfigInt("apprater.launchesuntilprompt"));
            }
        }
        catch(Exception ex)
        {
        	PrintDebug("AppRater error: " + ex.getMessage());
        }

        // Runs before the ad setup; it may leave achievementManager null if neither candidate
        // class can be created.
        StartAchievementManager();

        // The first ad manager is tried only when its application id meta-data is non-empty; if
        // GetComponent returns null, the Initialize call throws, the catch resets adManager to
        // null, and the fallback below is tried.
        if (ReadMetaDataString("com.mobclix.APPLICATION_ID").length() > 0 && adManager == null)
        {
            try
            {
                adManager = GetComponent("com.allatia.MobclixAdManager");
                adManager.Initialize(this, layout);
                adManager.onCreate(this);
                PrintDebug("Mobclix Loaded");
            }
            catch(Exception ex)
            {
            	PrintDebug("Mobclix failed:" + ex.getMessage() );
                adManager = null;
            }
        }

        // Fallback ad manager; when this one also fails, adManager stays null and every ADS_
        // extension call falls through and returns "0".
        if (adManager == null)
        {
            try
            {
                adManager = GetComponent("com.allatia.CaseeAdManager");
                adManager.Initialize(this, layout);
                adManager.onCreate(this);
                PrintDebug("CaseeAd Loaded");
            }
            catch (Exception ex)
            {
            	PrintDebug("CaseeAd failed:" + ex.getMessage());
                adManager = null;
            }
        }

        int size = 0;
        // Masks out the size bits of screenLayout and maps them to 0 to 4 through the SCREEN_TYPE
        // fields, e.g. SCREENLAYOUT_SIZE_LARGE gives 3.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
        {
            size = SCREEN_TYPE_UNDEFINED;
        }
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            size = SCREEN_TYPE_SMALL;
        }
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            size = SCREEN_TYPE_NORMAL;
        }
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            size = SCREEN_TYPE_LARGE;
        }
        // Any other value leaves size at 0.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            size = SCREEN_TYPE_XLARGE;
        }
        PrintDebug("Screen Size is " + size);
		androidsetscreentype(size);
	}
	

	/**
	 * A created component gets onCreate before it joins components, so it receives later lifecycle
	 * calls and extension calls only after its own setup.
	 */
	private void tryAddComponent(String name){
		SimpleComponent sc = GetComponent(name);
        if (sc != null)
        {
        	PrintDebug("loading " + name);
        	sc.onCreate(this);
        	components.add(sc);
        }
        else
        	PrintDebug(name + " not loaded");
	}
	
	/**
	 * Reads the encoded config from manifest meta-data, decodes it and splits it on ';' into
	 * key=value entries.
	 */
	private void InitializeConfig()
	{
		try
		{
            // Try get global config
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
            String codedConfig = (String) ai.metaData.get("com.allatia.config");
            
            String[] lines = DecodeConfig(codedConfig).split(";");
            configs = new Hashtable();
            for(String s : lines)
            {
            	try
            	{
            		// Line breaks are stripped first; an entry with no '=' throws on keypair[1]
            		// and is skipped, and "a=b=c" stores only "b" under "a".
            		String[] keypair = s.replace("\n", "").replace("\r", "").split("=");
            		configs.put(keypair[0], keypair[1]);
            	}
            	catch(Exception e)
            	{
                    //trying to read corrupted config line, continue
                }
            }
        }
        catch(Exception e)
        {
            // Any failure here, such as missing meta-data, leaves configs unassigned.
            PrintDebug("Config) = ''");
        }
    }

	/**
	 * Rotates each ASCII letter 13 places within its case ('a' becomes 'n', 'N' becomes 'A') and
	 * leaves other characters alone, then Base64-decodes the result into a string in the platform
	 * default charset.
	 */
	private String DecodeConfig(String codedValue)
    {		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codedValue.length(); i++)
		{
			char c = codedValue.charAt(i);
			if (c >= 'a' && c <= 'm') c += 13;
			else if (c >= 'n' && c <= 'z') c -= 13;
			else if (c >= 'A' && c <= 'M') c += 13;
			else if (c >= 'N' && c <= 'Z') c -= 13;
			sb.append(c);
		}
		byte[] bytes = Base64.decode(sb.toString(), Base64.DEFAULT);
		String decodedValue = new String(bytes);
		
		return decodedValue;
    }
	
	/**
	 * Each key press is sent to the native side at once as action 1; the same event is queued so
	 * onDrawFrame can send the matching action 2 and the character later on the GL thread.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		PrintDebug("JNexus.onKeyDown()");

	    hasKeyPressed = true;			
	    // The native result decides whether Android treats the key as handled; 1 means handled.
	    boolean returnValue = androidkeyinput(keyCode, 1) == 1;
		upkey_queue.add(event);
		return returnValue;
	}
		
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{			
		PrintDebug("JNexus.onKeyUp()");		
		return false;
	}
	
	/**
	 * The native side is told about the pause before the GL view pauses, and components and the ad
	 * manager are told afterwards.
	 */
	protected void onPauseJNexusInterface() 
	{		
		isPaused = true;
		PrintDebug("JNexus.onPause()");
		setpaused(true);
		layout.setVisibility(View.GONE);
		mGLView.onPause();
		super.onPause();
		layout.clearFocus();	
		
		for(SimpleComponent sc : components)
			sc.onPause(this);
		if (adManager != null)
		{
			adManager.onPause(this);
		}
		
	}
	
	/**
	 * Mirrors onPause in reverse order: the native flag first, then the GL view, then components
	 * and the ad manager.
	 */
	protected void onResumeJNexusInterface() {
		isPaused = false;
		PrintDebug("JNexus.onResume()");			
		setpaused(false);		
		super.onResume();		
		layout.setVisibility(View.VISIBLE);
		mGLView.onResume();	
		for(SimpleComponent sc : components)
			sc.onResume(this);
		if (adManager != null)
			adManager.onResume(this);
	}
	
	/**
	 * Android calls onStart before onResume, so the GL view created here exists before onResume
	 * calls mGLView.onResume.
	 */
	public void onStartJNexusInterface() 
	{
		PrintDebug("JNexus.onStart()");
		setstopped(false);
		super.onStart();
		
		for(SimpleComponent sc : components)
			sc.onStart(this);
			
		// Expansion file paths saved under "shared_settings" are passed to the native side; an
		// empty or missing path is not sent.
		SharedPreferences prefs = getSharedPreferences("shared_settings", Context.MODE_PRIVATE);
		if(prefs != null){
			String obb_path_main  = prefs.getString("obb_path_main", "");
			String obb_path_patch = prefs.getString("obb_path_patch", "");
			
			if (obb_path_main != null && !obb_path_main.equals(""))
				setobbpath(true, obb_path_main);
			if (obb_path_patch != null  && !obb_path_patch.equals(""))
				setobbpath(false, obb_path_patch);
			
			PrintDebug("Obb main path is " + obb_path_main);
			PrintDebug("Obb patch path is " + obb_path_patch);
		}
			
		// The view and layout are built only on the first start; later starts reuse them.
		if (mGLView == null) {
	        // Create an OpenGL view. This must be created to query the display
	        // information after rotations
		    mGLView = new JNexusSurfaceView(this);
		    // use activity's OnKeyDown / OnKeyUp method instead while in debug mode  
		    if (DebugMode)
		    	mGLView.requestFocus();	   			    
	        mGLView.setWillNotDraw(false);	 
	        mGLView.setVisibility(View.VISIBLE);	
	        mGLView.setKeepScreenOn(DebugMode); // if debug keep screen on
	        layout.addView(mGLView);
	        setContentView(layout);	        
		}
	    	    
	    // The asset manager is handed to the native side again on every start.
	    vm_am = getAssets();
	    setassetmanager(vm_am);
	}
	
	public void onStopJNexusInterface() 
	{		
		PrintDebug("JNexus.onStop()");		
		setstopped(true);
		super.onStop();		
		for(SimpleComponent sc : components)
			sc.onStop(this);
		if (adManager != null)
			adManager.onStop(this);
	
	}
	
	/**
	 * Components are notified before the native ondestroy, and super.onDestroy comes last.
	 */
	protected void onDestroyJNexusInterface() {	 
		PrintDebug("JNexus.onDestroy()");
		for(SimpleComponent sc : components)
			sc.onDestroy(this);
		ondestroy();
		
		super.onDestroy();
	}	
			
	/**
	 * Managed dialogs are created once per id and reused, so the title and message are set here
	 * from args each time the dialog is shown; the yes/no dialog is built with empty text and
	 * depends on this.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) 
        {
        case POPUP_NEXUS_WARNING:{
        	dialog.setTitle("NEXUS WARNING");
        	((AlertDialog)dialog).setMessage(args.getString("Message"));
        	        	
        }break;
        case POPUP_ACHIEVEMENT_MANAGER_YES_NO: {
        	dialog.setTitle(args.getString("Title"));
        	((AlertDialog)dialog).setMessage(args.getString("Question"));
        }break;
        }       
        super.onPrepareDialog(id, dialog, args);
    }
	
	/**
	 * Builds a dialog the first time an id is shown; unknown ids and unknown verification types
	 * fall back to the Activity default.
	 */
	protected Dialog onCreateDialogJNexusInterface(int id, Bundle args) 
	{		
        Dialog dialog;
        switch(id) {
        case POPUP_NEXUS_WARNING:{        	
        	dialog = new AlertDialog.Builder(this)
            .setTitle("NEXUS WARNING")
            .setMessage(args.getString("Message"))
            .create();           
        	break;
        }
        case POPUP_VERIFICATION_MESSAGE:{
        	PrintDebug("onCreateDialog(" + id + ")");
        	// Only the "LicenseFailed" type produces a dialog; "Buy now" opens the store page,
        	// while "Quit" or cancelling ends the activity.
        	String dialog_type = args.getString("Dialog_type");
        	if(dialog_type.compareTo("LicenseFailed") == 0)
    			dialog = new AlertDialog.Builder(this)	        
    	        .setTitle("License verification failed")
    	        .setMessage("This copy did not pass the license verification. Would you like to purchase this game?")
    	        .setPositiveButton("Buy now", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int whichButton){OpenStorePage();} })
    	        .setNegativeButton("Quit", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int whichButton){finish();} })
    	        .setOnCancelListener(new DialogInterface.OnCancelListener(){public void onCancel(DialogInterface dialog){finish();} })
    	        .create();
        	else
        		 dialog = super.onCreateDialog(id, args);
        	break;
        }
        // All three answers call the same handler, so which answer was chosen is not passed on.
        case POPUP_ACHIEVEMENT_MANAGER_YES_NO: 
        	dialog = new AlertDialog.Builder(this)	        
	        .setTitle("")
	        .setMessage("")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int whichButton){OnYesNoAnswered();}})
	        .setNegativeButton("No",  new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int whichButton){OnYesNoAnswered();}})
	        .setOnCancelListener(new DialogInterface.OnCancelListener(){public void onCancel(DialogInterface dialog){OnYesNoAnswered();}})
	        .create();
        	
        	break;
        default:
        	dialog = super.onCreateDialog(id, args);
        	break;
        }
        return dialog;
	}
	
	/**
	 * Follows the Activity default path: the window gets the event first, and otherwise
	 * KeyEvent.dispatch routes it to this activity's onKeyDown or onKeyUp.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		onUserInteraction();
	    Window win = getWindow();
	    if (win.superDispatchKeyEvent(event)) {
	        return true;
	    }
	    View decor = win.getDecorView();
	    return event.dispatch(this, decor != null
	            ? decor.getKeyDispatcherState() : null, this);
	}
	
	/**
	 * Prints to standard output only while DebugMode is set; nothing is printed before onCreate
	 * reads the flag.
	 */
	public static void PrintDebug(String text)
    {
        if (DebugMode)
        {
            System.out.println(text);
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		PrintDebug("JNexus.onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Screen type codes are instance finals, so they can only be assigned here; the native side
	 * receives the value that onCreate picks from them.
	 */
	public JNexusInterface()
	{
		SCREEN_TYPE_UNDEFINED = 0;
		SCREEN_TYPE_SMALL = 1;
		SCREEN_TYPE_NORMAL = 2;
		SCREEN_TYPE_LARGE = 3;
		SCREEN_TYPE_XLARGE = 4;
	}
	
	/**
	 * Tries two achievement manager classes in order and stops at the first one that loads; once
	 * one is set, later calls leave it in place.
	 */
	private void StartAchievementManager()
	{
		if (TestConnection())
		{
			if (achievementManager == null)
            {
                achievementManager = GetComponent("com.allatia.OpenfeintManager");
                if (achievementManager != null)
                {
                    achievementManager.Initialize(this, ReadConfig("openfeint.productkey"), ReadConfig("openfeint.secretkey"), ReadConfig("openfeint.gamename"), ReadConfigInt("openfeint.appid"));
                }
            }
			// Reached only when the first class could not be created; it is initialized from keys
			// with its own config prefix.
			if (achievementManager == null)
            {
                achievementManager = GetComponent("com.allatia.OppoManager");
                if (achievementManager != null)
                {
                    achievementManager.Initialize(this, ReadConfig("oppo.productkey"), ReadConfig("oppo.secretkey"), ReadConfig("oppo.gamename"), ReadConfigInt("oppo.appid"));
                }
            }
		}
	}

	public int GetScreenWidth() {
		return surfaceWidth;
	}
	
	public int GetScreenHeight() {
		return surfaceHeight;
	}
	
	/**
	 * Creates an instance of the named class through its no-argument constructor, or returns null
	 * on any failure.
	 */
	@SuppressWarnings("unchecked")
	public <T> T GetComponent(String name)
    {
        try
        {
            Class<?> classObj = Class.forName(name);
            // The cast is unchecked because of erasure, so a class of the wrong type shows up as a
            // ClassCastException where the caller assigns the result, not here.
            return (T)classObj.newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            // Fine
        }
        catch (Exception ex)
        {
        }
        return null;
    } 
	
	private Hashtable configs;
	List<String> componentQueryList;
	List<SimpleComponent> components;
	AchievementManager  achievementManager;
    AdManager adManager;
    AssetManager vm_am;
    /**
     * Key events waiting for their release to be sent to the native side.
     */
    private List<KeyEvent> upkey_queue;
    
    /**
     * Set by onKeyDown and cleared after each drawn frame; while it is set, onDrawFrame does not
     * drain the queue.
     */
    private boolean hasKeyPressed;
	
	public View CurrentView;
	public ViewGroup layout;
    // GL Surface view
	JNexusSurfaceView mGLView;
	/**
	 * Guards SetContent: true from the moment a content switch is queued until the UI thread
	 * finishes it.
	 */
	public boolean ContentPending = false;
	private boolean isScreenLocked = false;
	
	/**
	 * Shows at most one popup at a time and only in debug mode; the static dialog_shown flag is
	 * cleared when the popup is confirmed or cancelled.
	 */
	public void ShowPopup(String title, String message)
    {
		try
		{
			if (DebugMode && !dialog_shown)
			{
				AlertDialog.Builder ab=new AlertDialog.Builder (this);  
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog_shown = false;
					}
				});
				ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) 
					{
						dialog_shown = false;
					}
				});
				ab.setTitle (title);  
				ab.setMessage (message);
				AlertDialog dialog = ab.create();
				// Set just before show, so a second call arriving before the first popup closes is
				// ignored.
				dialog_shown = true;
				dialog.show();
				  
			}
		}
		catch(Exception ex)
		{
			PrintDebug("ShowPopup: " + ex.getMessage());
		}
    }
	
	private static boolean dialog_shown = false;
	
	/**
	 * Entry point for string commands from the native side. Components are asked first, and the
	 * first result other than NOTPROCESSED is returned. Otherwise the built-in names below are
	 * matched, and anything unmatched returns "0".
	 */
	public String CallExtension(Object obj, String functionName, String data)
    {
		for(SimpleComponent sc : components)
        {
			String result = sc.CallExtension(obj, functionName, data);
            if (NOTPROCESSED.compareTo(result)!= 0)
                return result;
        }

        if (functionName.compareTo("START_ACTIVITY_PACKAGE") == 0)
        {
            try
            {
            	// Launches the installed package named in data; failures are only logged, and "OK"
            	// is returned either way.
            	Intent intent = getPackageManager().getLaunchIntentForPackage(data);
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);
            }
            catch(Exception ex)
            {
            	PrintDebug("Error: " + ex.getMessage());
            }
            return "OK";
        }
        if (functionName.compareTo("ANDROID_POPUP") == 0)
        {
            try
            {
            	// Expects "anything;message"; only the second part is shown. This branch then
            	// falls through to the ad and sharing checks and ends with "0".
            	String parts[] = data.split(";");
            	final String message = parts[1];
            	runOnUiThread(new Runnable(){
            		public void run()
            		{
            			ShowPopup("Nexus warning",message);
            		}
            	});
            	
                       
            }
            catch(Exception ex)
            {
            	PrintDebug("ANDROID_POP: " + ex.getMessage());
            }            
        }
        else if (functionName.compareTo("BeginKeyboardInput") == 0)
        {
            SetKeyboardVisibilityInput(true);
            return "OK";
        }
        else if (functionName.compareTo("EndKeyboardInput") == 0)
        {
            SetKeyboardVisibilityInput(false);
            return "OK";
        }
        else if (functionName.compareTo("GameCenter") == 0)
        {    
        	PrintDebug("GameCenter is");
            // Tries again to create an achievement manager, then passes data to it; "0" means none
            // is available.
            StartAchievementManager();
            if (achievementManager == null)
            {
            	PrintDebug("Null");
                return "0";
            }            	
            PrintDebug("Available");
       	  	if (achievementManager != null)
       	  		return achievementManager.ProcessParameter(data);
       	  	return "0";
        }
        else if (functionName.compareTo("IPHONE_Vibration") == 0 && !DebugMode)
        {
            try
            {            	
            	// Vibrates for 400 ms; this branch is matched only when DebugMode is off.
            	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            	if (v != null)
            		v.vibrate(400);            	
            }
            catch(Exception ex)
            {
            }
        }
        
        // Ad commands are recognised only while an ad manager is loaded; otherwise these names
        // fall through and return "0".
        if (adManager != null)
        {
            if (functionName.compareTo("ADS_USER_DISPLAYING_FULLSCREEN") == 0)
            {
                if (adManager.IsWatchingFullScreen())
                {
                    return "YES";
                }
                else return "NO";
            }
            if (functionName.compareTo("ADS_REQUEST_AD") == 0)
            {
                int id = adManager.NewAd(data);
                return Integer.toString(id);
            }
            if (functionName.compareTo("ADS_IS_AD_FULLSCREEN") == 0)
            {
                try
                {
                    if (adManager.IsAdFullScreen(Integer.parseInt(data)))
                        return "YES";
                    else
                        return "NO";
                }
                catch(Exception ex)
                {
                }
                return "0";
            }
            if (functionName.compareTo("ADS_IS_ADVIEW_ANIMATING") == 0)
            {
                try
                {
                    if (adManager.IsAdAnimating(Integer.parseInt(data)))
                        return "YES";
                    else
                        return "NO";
                }
                catch(Exception ex)
                {
                }
                return "0";
            }
            // Returns "OK" only for a ready ad; a bad id or an exception gives "NO".
            if (functionName.compareTo("ADS_IS_AD_READY") == 0)
            {
                try
                {
                    int id = Integer.parseInt(data);
                    if (adManager.IsAdReady(id))
                        return "OK";
                }
                catch(Exception ex)
                {
                    PrintDebug("Excepion at ADS_IS_AD_READY \nparameters=" + data + "\nException=" + ex.getMessage());
                }
                return "NO";
            }
            if (functionName.compareTo("ADS_REQUEST_NEW_AD") == 0)
            {
                adManager.RefreshAd(Integer.parseInt(data));
                return "0";
            }
            if (functionName.compareTo("ADS_SET_AD_POSITION") == 0)
            {
            	// Two fields mean an id and a named position, e.g. "3,top"; three mean an id and
            	// two floats, e.g. "3,0.5,1.0"; any other count changes nothing but still returns
            	// "OK".
            	String parameters[] = data.split(",");
            	if (parameters.length == 2)
                    adManager.SetPosition(Integer.parseInt(parameters[0]), parameters[1]);
            	if (parameters.length == 3)
                    adManager.SetPosition(Integer.parseInt(parameters[0]), Float.parseFloat(parameters[1]), Float.parseFloat(parameters[2]));
                return "OK";
            }
            if (functionName.compareTo("ADS_SHOW_AD") == 0)
            {                
                int key = Integer.parseInt(data);
                if (adManager.ShowAd(key))
                return "OK";
                else
                    return "0";
            }
            if (functionName.compareTo("ADS_DISMISS_AD") == 0)
            {
            	if (adManager.DismissAd())
            		return "OK";
                else
                    return "0";
            }
        }

        if (functionName.compareTo("Share") == 0)
        {
            try
            {
            	// Expects "chooserTitle;subject;text"; fewer parts throw and are ignored, and the
            	// command returns "0".
            	String txt[] = data.split(";");
            	Intent i = new Intent(android.content.Intent.ACTION_SEND); 
            	i.setType("text/plain");
            	i.putExtra(android.content.Intent.EXTRA_SUBJECT, txt[1]);
            	i.putExtra(android.content.Intent.EXTRA_TEXT, txt[2]);
            	Intent chosenIntent = Intent.createChooser(i, txt[0]);
	            startActivity(chosenIntent);
            }
            catch(Exception ex)
            {
            }
            
        }
        else if (functionName.compareTo("OpenURL") == 0)
        {
            try
            {
            	Uri u = Uri.parse(data);
            	Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, u);
            	startActivity(myIntent);
            	return "OK";
            }
            catch (Exception ex)
            {
            	PrintDebug("Error:" + ex.getMessage() + " value: " + data);
            }
        }
        else if (functionName.compareTo("ComposeMail") == 0)
        {
            // Parses a mailto-style string such as "mailto:X?subject=S&body=B" into recipient "X",
            // subject "S" and body "B".
            String[] uriExpl = data.split(":");
	        if(uriExpl.length < 2)
                return "0";
	        
	        String email = "";
	        String subject = "";
	        String body = "";
	        if (uriExpl[0].toLowerCase().compareTo("mailto") == 0)
		    {
	        	// The recipient is taken only when the scheme is "mailto"; it lies between the
	        	// first ':' and the first '?'.
	        	email = data.substring(data.indexOf(':')+1, data.indexOf('?'));
		    }
	        // The subject runs up to the first '&' and the body is everything after "body=".
	        subject = data.substring(data.indexOf("subject=")+"subject=".length(), data.indexOf('&'));
	        body = data.substring(data.indexOf("body=")+"body=".length());
	        
	        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	        emailIntent.setType("text/html");
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        
	        // A body containing "<html>" is turned into styled text; any other body is sent as
	        // plain text.
	        if (body.contains("<html>"))
	        {
	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
	        }
	        else
	        {
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	        }
	        Intent chosenIntent = Intent.createChooser(emailIntent, "Choose your email program");
	        if (chosenIntent != null)
	        {
	        	startActivity(chosenIntent);
	        }	
        }//end send mail
        else if (functionName.compareTo("NEXUS_END") == 0)
        {
        	// Ends the whole process at once, skipping the usual lifecycle callbacks.
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        return "0";
    }
	
	
	/**
	 * Returns the manifest meta-data value as a string, or "" if the key is missing, since
	 * toString on a missing value throws inside the try.
	 */
	public String ReadMetaDataString(String name)
    {
        String result = "";
        try
        {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.get(name).toString();
        }
        catch(Exception e)
        {
        }

        return result;
    }
	
	/**
	 * Returns "" for a missing key and also when configs was never built.
	 */
	public String ReadConfig(String name)
    {
        String result;
        try
        {
            result = configs.get(name).toString();
        }
        catch(Exception e)
        {
            PrintDebug("ReadConfig('" + name + "') = ''");
            result = "";
        }
        return result;
    }

	/**
	 * Frame counter and millisecond timestamps used by onDrawFrame to log the frame rate about
	 * once a second.
	 */
	private long fps;
    private long lastms;
    private long currentms;
    /**
     * Runs once per app data: the flag in "tentonslogging" is set after the first report, whether
     * or not any component handled the LogEvent call.
     */
    private void LogSystemPropertiesOnce(int width, int height)
    {
        // reports the device properties once through the LogEvent extension
        SharedPreferences prefs = getSharedPreferences("tentonslogging", Context.MODE_PRIVATE);
        boolean isLogged = prefs.getBoolean("logsystempropertiesonce", false);
        if (!isLogged)
        {
            // Produces e.g.
            // "DEVICE_INFO_ONCE,Resolution,720x1280,Model,<model>,API_LEVEL,<level>".
            String logStr = "DEVICE_INFO_ONCE,Resolution," + width + "x" + height
                         + ",Model,"+ android.os.Build.MODEL
                         + ",API_LEVEL,"+ android.os.Build.VERSION.SDK_INT;

            CallExtension(this, "LogEvent", logStr);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("logsystempropertiesonce", true);
            editor.commit();
        }

    }

    private long ReadConfigLong(String name)
    {
        long result;
        try
        {
            result = Long.parseLong(ReadConfig(name));
        }
        catch(Exception e)
        {
            PrintDebug("ReadConfig('" + name + "') = ''");
            result = 0;
        }
        return result;
    }

    /**
     * Yields 0 for a missing or non-numeric value, e.g. "" or "abc".
     */
    private int ReadConfigInt(String name)
    {
        int result;
        try
        {
            result = Integer.parseInt(ReadConfig(name));
        }
        catch(Exception e)
        {
            PrintDebug("ReadConfig('" + name + "') = ''");
            result = 0;
        }
        return result;
    }

    private boolean ReadConfigBoolean(String name)
    {
        boolean result;
        try
        {
            // parseBoolean does not throw; any value other than "true" in any letter case yields
            // false.
            result = Boolean.parseBoolean(ReadConfig(name));
		}
        catch(Exception e)
        {
            PrintDebug("ReadConfig('" + name + "') = ''");
            result = false;
        }
        return result;
    }

    private boolean TestConnection()
    {
        return true;
    }
    
    private boolean keyboard_shown = false;
    
    /**
     * Shows the keyboard by toggling it only when it is recorded as hidden, and hides it through
     * the GL view's window token.
     */
    private void SetKeyboardVisibilityInput(boolean visible)
    {
    	InputMethodManager mgr=null;
    	if (getSystemService(Context.INPUT_METHOD_SERVICE)!=null)
    	{
    		mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	}
		if (mgr != null)
		{
			try
			{
				if (visible && !keyboard_shown)
				{
					mgr.toggleSoftInput(0, 0);
				}
				else if (!visible && keyboard_shown)
				{
					mgr.hideSoftInputFromWindow(mGLView.getWindowToken(),0);
				}
			}
			catch(Exception e)
			{
				PrintDebug("JAVA COMMENT! Exception "+e);
			}
		}
		// The recorded state follows the request even if the input method manager was unavailable
		// or threw.
		keyboard_shown = visible;
    }
    
	/**
	 * Compares by identity with the view found for that resource id in the current content.
	 */
	public boolean IsContentView(int view)
    {
		return CurrentView == findViewById(view);
    }
    
    public boolean IsContentView(ViewGroup view)
    {
        return CurrentView == view; 
    }

    /**
     * Drops the call while an earlier switch is still waiting on the UI thread; otherwise it
     * queues setContentView and records the new root.
     */
    public void SetContent(int view)
    {
        if (! ContentPending)
        {
        	PrintDebug("SetContent("+view+")");
        	ContentPending = true;
            runOnUiThread( new Runnable()
            {
                public void run()
                {
                    setContentView(view);
                    CurrentView = findViewById(android.R.id.content);
                    ContentPending = false;
                }
            });
        }
    }

    public void SetContent(ViewGroup view)
    {
        if (! ContentPending)
        {
        	PrintDebug("SetContent("+view.toString()+")");
            ContentPending = true;
            runOnUiThread( new Runnable()
            {
                public void run()
                {
                    setContentView(view);
                    CurrentView = view;
                    ContentPending = false;
                }
            });
        }
    }
    
    /**
     * Cleared once the native loop reports it is finished, after which frames do nothing.
     */
    private boolean isRunning = true;
   
	//Draw GL here
    public void onDrawFrame(GL10 gl) { 
    	if(isRunning)  
    	{	
    	    // When 1000 ms or more have passed since the last report, the frame count is printed
    	    // and restarted, e.g. 58 frames in 1003 ms prints 58.
    	    currentms = SystemClock.elapsedRealtime();
    		if ( (currentms - lastms) >= 1000){
    			PrintDebug("Framerate: " + fps);	
    			fps = 0;
    			lastms = currentms;
    		}
    		// The native side is told only when the keyguard state changes: locking the screen
    		// sends userpresent(false), and unlocking sends true.
    		KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
    	    boolean lockState = myKM.inKeyguardRestrictedInputMode();    	  
    	    if (isScreenLocked != lockState)
    	    {
    	    	isScreenLocked = lockState;
    	    	userpresent(!lockState);
    	    }
    	    if (gl != null)
    	    {    	    	
    	    	gl.glColorMask(true,true,true,true);
	    		gl.glClearColor(0, 0, 0, 1.0f);
	    		gl.glClearDepthf(1.0f);
	    		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);		
    	    }
    	    
    		// The first frame starts the engine with the current surface size; every later frame
    		// runs the update extension and one native loop step.
    		if (NexusStarted)
    		{	    					
    			CallExtension(this, "OnUpdate", "");
    		    // A false result stops frame processing and ends the process from the UI thread.
    		    if (! androidnativeloop(this))
    		    {	
    		    	isRunning = false;
    		    	runOnUiThread(new Runnable()
    				{
    					public void run()
    					{	
    						PrintDebug("Detaching GLThread from Window at onDrawFrame");
    			    		android.os.Process.killProcess(android.os.Process.myPid());
    					}
    				});
    			   	    			
    		    } 
    		    
    		    // Sends the queued releases only if no key went down since the last frame. For
    		    // example, a key pressed before frame N is skipped there, since the flag is
    		    // cleared at the end of that frame, and frame N+1 then sends action 2 and its
    		    // character.
    		    while (upkey_queue.size() > 0  && !hasKeyPressed)
                {
                	KeyEvent newEvent = upkey_queue.get(0);
                	androidkeyinput(newEvent.getKeyCode(), 2);    
                    androidcharinput(newEvent.getUnicodeChar(), newEvent.getKeyCode());
                    upkey_queue.remove(0);
                }
    		    hasKeyPressed = false;
    		}else{
    			PrintDebug("onDrawFrame():androidinit(" + this.GetScreenWidth()+"," + this.GetScreenHeight() + ")");
    			JNexusInterface.androidinit(this, this.GetScreenWidth(), this.GetScreenHeight());
    			NexusStarted = true;
    		}

	    	fps++;
    	}
	}
    
    /**
     * Skipped while paused so no swap is requested after the GL view has been paused.
     */
    public void SwapBuffers()
    {
    	if (!isPaused)
    		mGLView.SwapBuffers();
    }
    /**
     * Defaults used if the engine starts before any surface size has been accepted.
     */
    private int surfaceWidth = 800;
    private int surfaceHeight = 480;
	private boolean NexusStarted = false;
	
	public static boolean DebugMode = false;
	

	public static final String NOTPROCESSED = "NOTPROCESSED";
	
	/**
	 * Accepts a new surface size only when it matches the orientation declared for the first
	 * activity in the manifest, and passes it to the native side once the engine has started.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		PrintDebug("JNexus.onSurfaceChanged() " + width + "x" + height);
        int defined_orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        try {
			// If the package lookup fails, the method returns before clearing the surface or
			// updating the size.
			defined_orientation = PackageInfoHelper.getPackageInfo(getPackageManager(),
								getPackageName(),
								PackageManager.GET_ACTIVITIES).activities[0].screenOrientation;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		boolean changed = false;
		if (surfaceHeight != height || surfaceWidth != width)
		{
			changed = true;
		}

		int old_width = surfaceWidth;
		int old_height = surfaceHeight;

		// A square surface counts as portrait.
		boolean isPortrait = (width <= height);		
		
		if (gl != null)
    	{
			gl.glColorMask(true,true,true,true);
    		gl.glClearColor(0, 0, 0, 1.0f);
    		gl.glClearDepthf(1.0f);
    		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
    	}

        if (changed)
        {
        	PrintDebug("JNexus.onSurfaceChanged(), defined orientation is " + defined_orientation);
            // Example: with a landscape declaration, 1280x720 is accepted and 720x1280 is ignored;
            // any declaration other than portrait, including unspecified, accepts only landscape
            // sizes.
            if (isPortrait == (defined_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
            {
            	// The smaller side is always logged first, e.g. 720x1280 for both orientations.
            	if (width < height )
            	{LogSystemPropertiesOnce(width, height);}
            	else
            	{LogSystemPropertiesOnce(height, width);}

            	surfaceWidth = width;
            	surfaceHeight = height;

                // Before the engine starts, the stored size is picked up later by androidinit in
                // onDrawFrame instead.
                if (NexusStarted)
                {
                    androidsurfacechanged(surfaceWidth, surfaceHeight);
                }
                PrintDebug("JNexus.onSurfaceChanged(), size changed from " + 
                		old_width + "x" + old_height + " to " + 
                		surfaceWidth + "x" + surfaceHeight);
            }
            else
            {
            	PrintDebug("JNexus.onSurfaceChanged(), current orientation does not equal to defined_orientation.");
            }
        }
	}

	/**
	 * Only clears the color and depth buffers to opaque black; engine setup happens on the first
	 * onDrawFrame.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{	
		PrintDebug("JNexus.onSurfaceCreated()");
		if (gl != null)
    	{
			gl.glColorMask(true,true,true,true);
    		gl.glClearColor(0, 0, 0, 1.0f);
    		gl.glClearDepthf(1.0f);
    		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
    	}
	}	
	
	private static native void androidinit(JNexusInterface jnexus, int width, int height);
		
	private static native void setpaused(boolean set);
	
	private static native void setstopped(boolean set);
	
	private static native void setassetmanager(AssetManager assetManager);
	
	/**
	 * In this class, action 1 is sent on key down and action 2 on the later release; the returned
	 * 1 means the key was handled.
	 */
	private static native int androidkeyinput(int key, int action);
	
	private static native int androidmouseinput(float mouseX, float mouseY, int down, int id);	
	
	private static native int androidcharinput(int key, int vk);
	
	/**
	 * Runs one engine step and returns false when the engine wants to stop.
	 */
	private static native boolean androidnativeloop( JNexusInterface jnexus);

	private static native void androidsetpath(String absolutePath);

	private static native void androidsurfacechanged(int width, int height);

	private static native void androidsetscreentype(int screenType);

	private static native void userpresent(boolean isPresent);
	
	private static native boolean iap_getiapstate(String key);
	
	private static native void setobbpath(boolean main, String path);	
	
	private static native void ondestroy();
	
	final int SCREEN_TYPE_UNDEFINED;
    final int SCREEN_TYPE_SMALL;
    final int SCREEN_TYPE_NORMAL;
    final int SCREEN_TYPE_LARGE;
    final int SCREEN_TYPE_XLARGE;
        static {
		// Loads the native library when the class is initialized, before any native method here
		// can be called.
		System.loadLibrary("native-activity");
    }

	/**
	 * Opens a store search and then finishes this activity, so the result of the started activity
	 * is never handled here.
	 */
	private void OpenStorePage() 
	{		
    	Uri u = Uri.parse("market://search?q=pub:Example Studio");
    	Intent myIntent = new Intent(Intent.ACTION_VIEW, u);
    	startActivityForResult(myIntent, 0);
    	finish();
    }
	
	private void OnYesNoAnswered()
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each lifecycle override below only forwards to its onXxxJNexusInterface method, which calls
	 * the superclass method itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		onCreateJNexusInterface(savedInstanceState);
    }

	@Override
	public void onDestroy() 
	{			
		onDestroyJNexusInterface();		
	}
	

	@Override
	public void onPause() 
	{			
		onPauseJNexusInterface();
	}
	
	@Override
	public void onResume() 
	{	
		onResumeJNexusInterface();
	}
	
	@Override
	public void onStart() 
	{		
		onStartJNexusInterface();
	}
	
	@Override
	public void onStop() 
	{
		onStopJNexusInterface();
	}

	@Override
	public Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
	}

	
	/**
	 * Routes dialog creation with arguments to onCreateDialogJNexusInterface; the one-argument
	 * form above keeps the Activity default.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialogJNexusInterface(id, args);
	}

}
