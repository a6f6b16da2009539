/*
 * Runs two tick counters in an Android service that a repeating alarm keeps restarting, with each
 * onStartCommand counting as one tick. Each command stores any extras in the pref2 shared
 * preferences and reads back whatever is missing. It then advances a local countdown, which runs
 * only after a start request, and a global counter, which runs on every command. The remaining
 * counts are broadcast to Reciver, and a notification is posted when a counter reaches its
 * maximum. The counters live in static fields that are written to preferences after each step, so
 * a restarted process picks up where it left off.
 */
package com.talvedor.tools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Services extends Service {

	public int x;
	public int id = 0;
	private Timer timer = new Timer();
	public AlarmManager alarmManager;
	public static NotificatinTimer localTimer;
	public static GlobalNotificatinTimer globalTimer;
	public int flager;
	public boolean allowToSendBroadcast = false;
	public Intent mainIntent;
	/**
	 * Counts up from 0 toward maxCountdownTimerValue; the remaining local time is max minus this
	 * value.
	 */
	public static int currentTimerValue;
	public static int maxCountdownTimerValue   = 10;
	public static int currentGlobalTimerValue = 0;
	public static int maxGlobalTimerValue   = 10;
	public static int defaultMaxTimerValue = 0;
	public static NotificationManager notificationManager;
	/**
	 * True while the local countdown is running; it is mirrored in preferences under the same key.
	 */
	public static boolean calculateCountdownNotification = false;
	public static boolean isStarted;

	public static Services instance = null;
	public boolean go = true;
	public Handler handler2 = new Handler();
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String.valueOf(currentTimerValue);
		}
	};


	public static long GTime = 360000, Ginterval = 1000;
	public static long LTime = 360000, Linterval = 1000;
	public static long localTimerValue = 1500;

	public PendingIntent pi;
	public Intent i;
	public String[] logs;
	public static SharedPreferences sharedpreferences;

	public String localNotificationTitle, globalNotificationTitle, globalNotifiContextTitle, localNotifiContextTitle;

	public String packageName;
	public boolean useForgroundNotifi = false;
	public String forgroundNotificationTitle;

	public static Services instance() {
		if (instance == null) 
		{
			instance = new Services();
		}
		return instance;
	}

	@Override  
	public void onCreate(){
		// The alarm's PendingIntent targets this service, so each firing arrives as another
		// onStartCommand. The preferences must be assigned here before any command reads them.
		alarm(true);
		sharedpreferences = getSharedPreferences("pref2",Context.MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {

		// A sticky restart after the process was killed brings no intent; the saved state is used.
		if(i == null){
			i = new Intent();
		}
		if(mainIntent == null){
			mainIntent = i;

		}
		// The first start id stays the notification id, so later commands replace its notification.
		if(this.id == 0){
			this.id = startId;
		}
		// Each block below commits at once, so a value written early is already stored when it is
		// read back later in this method.
		SharedPreferences.Editor editor = sharedpreferences.edit();

		// Alarm-driven commands carry no extras, so they fall back to the saved package name, or
		// to this app's own package if none was saved.
		if(i.getStringExtra("packageName") != null)
		{
			this.packageName = i.getStringExtra("packageName");

			editor.putString("packageName", i.getStringExtra("packageName"));

			editor.commit();

		}else{
			packageName = sharedpreferences.getString("packageName", getApplicationContext().getPackageName());
		}
		if(i.getStringExtra("localTimeNotifiTitle") != null)
		{
			editor.putString("localNotificationTitle", i.getStringExtra("localTimeNotifiTitle"));
			editor.commit();

		}

		if(i.getStringExtra("globalTimeNotifiTitle") != null)
		{
			editor.putString("globalNotificationTitle", i.getStringExtra("globalTimeNotifiTitle"));
			editor.commit();
		}
		if(i.getStringExtra("globalNotifiContextTitle") != null)
		{
			editor.putString("globalNotifiContextTitle", i.getStringExtra("globalNotifiContextTitle"));
			editor.commit();
		}
		if(i.getStringExtra("localNotifiContextTitle") != null)
		{
			editor.putString("localNotifiContextTitle", i.getStringExtra("localNotifiContextTitle"));
			editor.commit();
		}
		if(i.getStringExtra("forgroundNotificationTitle") != null)
		{
			editor.putString("forgroundNotificationTitle", i.getStringExtra("forgroundNotificationTitle"));
			editor.commit();
		}

		// Titles are stored only when an extra supplies them, so a title set once stays in use on
		// later ticks; the fallback is this app's package name.
		localNotificationTitle  = sharedpreferences.getString("localNotificationTitle", getApplicationContext().getPackageName());
		globalNotificationTitle  = sharedpreferences.getString("globalNotificationTitle", getApplicationContext().getPackageName());
		localNotifiContextTitle  = sharedpreferences.getString("localNotifiContextTitle", getApplicationContext().getPackageName());
		globalNotifiContextTitle  = sharedpreferences.getString("globalNotifiContextTitle", getApplicationContext().getPackageName());
		forgroundNotificationTitle  = sharedpreferences.getString("forgroundNotificationTitle", getApplicationContext().getPackageName());
		
		
		// A start request resets progress only when no countdown is running. A repeated start
		// takes the else branch and keeps the saved progress, while the next block still replaces
		// the maximum. For example, with 30 ticks done and localTime 100, 70 remain.
		if(i.getIntExtra("startLocal", 0) == 1 && calculateCountdownNotification == false)
		{
			calculateCountdownNotification = true;
			currentTimerValue = 0;
			editor.putBoolean("calculateCountdownNotification", calculateCountdownNotification);
			editor.commit();			
		}
		else
		{
			currentTimerValue = sharedpreferences.getInt("currentTimerValue", 0);
			calculateCountdownNotification =sharedpreferences.getBoolean("calculateCountdownNotification", false);

		}
		

		if(i.getIntExtra("startLocal", 0) == 1)
		{
			// A missing localTime gives 0. The tick below then finds 0 < 0 false and ends the
			// countdown on this same command.
			maxCountdownTimerValue = i.getIntExtra("localTime", 0);

		}
		else
		{
			// The default of 1000 applies only when no maximum has been saved yet.
			maxCountdownTimerValue = sharedpreferences.getInt("maxCountdownTimerValue", 1000);
		}
		
		
		// This only switches the foreground option on; nothing in this method writes false for it.
		if (i.getIntExtra("forgroundNotifi", 0) == 1) {
			useForgroundNotifi = true;
			editor.putBoolean("forgroundNotifi", useForgroundNotifi);
			editor.commit();
		}
		

        // A stop request (-1) runs after the saved flag was read above, so it overrides that flag
        // and the tick below is skipped.
        if(i.getIntExtra("startLocal", 0) == -1)
		{
			calculateCountdownNotification = false;
			currentTimerValue = 0;
			this.stopForeground(true);
			editor.putBoolean("calculateCountdownNotification", calculateCountdownNotification);
			editor.putInt("currentTimerValue", currentTimerValue);
			editor.commit();			
		}
		
		editor.putInt("maxCountdownTimerValue", maxCountdownTimerValue);
		editor.commit();

		useForgroundNotifi = sharedpreferences.getBoolean("forgroundNotifi", false);

		// Each command adds one tick. With a maximum of 5 started from 0, five commands broadcast
		// remaining counts 4 down to 0, and the sixth posts the local notification and clears the
		// flag.
		if(calculateCountdownNotification == true){
			if(currentTimerValue < maxCountdownTimerValue )
			{
				currentTimerValue++;
				BroadCatster();
				if(useForgroundNotifi)
				{

					ForgroundNotification();
				}


			}else{

				this.stopForeground(true);
				localNotifacation();
				calculateCountdownNotification = false;
				
			}
		}	
		// The state is saved after every command so that a sticky restart resumes from the same
		// tick.
		editor.putInt("currentTimerValue", currentTimerValue);
		editor.putBoolean("calculateCountdownNotification", calculateCountdownNotification);
		editor.commit();	



		if(i.getIntExtra("startGlobal", 0) == 1){
			maxGlobalTimerValue = i.getIntExtra("globalTime", 0);
		}
		else
		{
			maxGlobalTimerValue = sharedpreferences.getInt("maxGlobalTimerValue", 10);
		}

		editor.putInt("maxGlobalTimerValue", maxGlobalTimerValue);
		editor.commit();

		// The global count is read from preferences rather than the static field. At the maximum
		// it wraps to 0 and notifies, so with a maximum of 10 a notification is posted on every
		// 11th command.
		currentGlobalTimerValue = sharedpreferences.getInt("currentGlobalTimerValue", 0);

		if(currentGlobalTimerValue < maxGlobalTimerValue)
		{	
			currentGlobalTimerValue++;
			// Both branches call the same broadcast, which carries both remaining values, so one
			// command can send it twice.
			BroadCatster();
		}
		else
		{
			currentGlobalTimerValue = 0;
			globalNotifacation();

		}
		editor.putInt("currentGlobalTimerValue", currentGlobalTimerValue);
		editor.commit();
		// While Unity is in front, notifications for this service's id and the global id 1000 are
		// removed.
		if(UnityPlayer.currentActivity != null ){

			NotificationManager nManager = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(id);
			nManager.cancel(1000);
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}  

	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "\u0633\u0631\u0648\u06cc\u0633 \u0628\u0627\u0632\u06cc \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0634\u062f.\u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u0645\u0634\u06a9\u0644\u0627\u062a\u06cc \u062f\u0631 \u0628\u0627\u0632\u06cc \u067e\u06cc\u0634 \u0622\u06cc\u062f !", Toast.LENGTH_LONG).show();

		// Cancels the repeating alarm using the pi created in alarm(), so the alarm stops starting
		// the service.
		alarmManager.cancel(pi);
	}


	public void alarm(boolean tamam)
	{

		Intent i = new Intent(this,Services.class);

		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// setting the alarm again replaces it rather than adding a second one.
		pi=PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
		// A trigger time of 0 elapsed ms is already past, so the first firing is immediate and
		// then repeats about every 1000 ms. ELAPSED_REALTIME does not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME
				, 0,1000, pi);



	}

	public class NotificatinTimer extends CountDownTimer{

		public NotificatinTimer(long startTime, long interval ) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}
	public class GlobalNotificatinTimer extends CountDownTimer {

		public GlobalNotificatinTimer(long startTime, long interval ) {
			super(startTime, interval);

		}

		@Override
		public void onFinish() {
			// When the timer runs out, the global notification is posted under id 1000.
			globalNotifacation();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division, so this is whole seconds: 359500 ms left gives
			// 359.
			currentGlobalTimerValue = (int) millisUntilFinished / 1000;
			BroadCatster();
		}

	}

	public void cancelNotification(Context ctx) {

		// Removes every notification this app has posted, including the service's id and 1000, and
		// keeps the manager in the static field.
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/*
	 * Sends the remaining local and global timer values to Reciver.
	 */
	public void BroadCatster()
	{
		// The explicit component means only Reciver gets this broadcast. Values are remaining
		// counts: a maximum of 10 with 3 done sends 7. Reciver ignores negative results because of
		// its > -1 check.
		Intent intent = new Intent(this, Reciver.class);
		intent.setAction("IMEDIA_GETWAY_RECIVER_FILTER");
		intent.putExtra("value", maxCountdownTimerValue - currentTimerValue);
		intent.putExtra("value1", maxGlobalTimerValue - currentGlobalTimerValue);
		this.sendBroadcast(intent);	  
	}

	/**
	 * The title shows the remaining local count. Posting and starting the foreground state under
	 * the same id on each tick updates that one notification in place.
	 */
	public void ForgroundNotification()
	{
		// Tapping the notification opens the Unity activity.
		Intent notificationIntent = new Intent(this, UnityPlayerActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification notification = new Notification.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(String.valueOf(maxCountdownTimerValue - currentTimerValue) + "  " + forgroundNotificationTitle)
		.setContentText(localNotifiContextTitle)
		.setContentIntent(pendingIntent).build();

		NotificationManager notificationManager = 
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(id, notification);
		this.startForeground(id, notification);
	}

	public void localNotifacation(){

		// The tap target is limited to the saved package name, and setAutoCancel removes the
		// notification once it is tapped.
		Intent intent = new Intent(this, UnityPlayerActivity.class);
		intent.setPackage(packageName);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification notification = new Notification.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(localNotificationTitle)
		.setContentText(localNotifiContextTitle)
		.setContentIntent(pendingIntent).setAutoCancel(true)
		.build();


		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The local notification uses the service's id, so a later command replaces it instead of
		// stacking.
		manager.notify(id, notification);
	}
	public void globalNotifacation(){


		Intent intent = new Intent(this, UnityPlayerActivity.class);
		intent.setPackage(packageName);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification notification = new Notification.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(globalNotificationTitle)
		.setContentText(globalNotifiContextTitle)
		.setContentIntent(pendingIntent).setAutoCancel(true)
		.build();
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// The fixed id 1000 keeps the global notification apart from the local one and makes each
		// global cycle replace the previous notice.
		manager.notify(1000, notification);

	}


	public void StartGlobalTimer(long startTime, long interval)
	{
		// The static reference is replaced, but an earlier timer is not cancelled here and keeps
		// ticking.
		globalTimer = new GlobalNotificatinTimer(startTime, interval);
		globalTimer.start();
	}

	public void StartLocalTimer(long startTime, long interval)
	{
		localTimer = new NotificatinTimer(startTime , interval);
		localTimer.start();
	}

	/**
	 * The task runs on the Timer's background thread, not the main thread.
	 */
	private void startServiceTimer(){
		//schedule the timer, after the first 0ms the TimerTask will run every 1000ms
		timer.scheduleAtFixedRate(new mainTask(), 0, 1000);
	}

	private class mainTask extends TimerTask
	{
		public void run() 
		{
			// Unlike onStartCommand, this loop wraps to 0 at the maximum and posts no local
			// notification.
			if(currentTimerValue < maxCountdownTimerValue){

				currentTimerValue++;
				BroadCatster();
				ForgroundNotification();
			}
			else
			{
				currentTimerValue = 0;

			}

		}
	}

	/**
	 * Passes a string to a Unity object's method, naming the object and the method.
	 */
	public static void CallBack(String reciver, String function, String arg )
	{	 
		UnityPlayer.UnitySendMessage(reciver, function, arg);
	}

	public void CallBack(){

		// Reports the local maximum and the broadcast flag together as one text string.
		String currentSattics = "maxTimerValue " + String.valueOf(maxCountdownTimerValue) + "  " + "allowToSendBroadcast " + String.valueOf(allowToSendBroadcast) ;
		UnityPlayer.UnitySendMessage("NativeBridge", "Callback", currentSattics);
	}

	public void GetLocalTimerValue(){

		// Sends the count of elapsed local ticks, not the remaining time.
		String currentSattics =  String.valueOf(currentTimerValue);
		Services.CallBack("NativeBridge", "Callback", currentSattics);

	}


	public void CallApplication()
	{
		Intent i = new Intent(this,UnityPlayerActivity.class);
		i.setPackage(packageName);
		// NEW_TASK is needed because the activity is started from a service context instead of an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public static String[] getAdbLogCat() {
		try {
			// Runs the command and collects its standard output line by line; standard error is
			// not read.
			Process p = Runtime.getRuntime().exec("/path/to/adb shell logcat -d");
			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String line;
			ArrayList<String> arrList = new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				System.out.println(line);
				arrList.add(line);
			}
			br.close();
			p.destroy();
			return arrList.toArray(new String[0]);
		} catch (IOException e) {
			System.err.println(e);
			e.printStackTrace();
		}
		// An IOException gives an empty array, so callers get no lines rather than null.
		return new String[0];
	}


}
