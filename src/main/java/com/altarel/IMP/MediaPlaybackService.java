/*
 * Runs audio playback as an Android Service. Bound clients reach it through the mBinder stub, and
 * broadcasts and start intents reach it through mIntentReceiver and onStart; all of these funnel
 * into the same open, play, pause, stop, next, prev and seek methods. Queue order, shuffle, repeat
 * and the current file are kept in mPlaylister, while mPlayer does the decoding. An IMediaSource
 * registered in mMediaSourceMap for the current player type can take over those events and supply
 * track metadata. Every state change passes through notifyChange, which broadcasts the track
 * details, saves the queue and refreshes home-screen widgets, while phone calls, storage events
 * and audio focus pause or resume playback.
 */
package com.altarel.IMP;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.altarel.IMP.activity.music.RPLargeWidgetProvider;
import com.altarel.IMP.activity.music.RPWidgetProvider;
import com.altarel.IMP.activity.music.UnlockScreenActivity;
import com.altarel.IMP.activity.video.VideoPlayer;
import com.altarel.IMP.equalizer.HXEqualizer;
import com.altarel.IMP.receiver.MediaKeyReceiver;
import com.altarel.IMP.scrobbling.Scrobbler;
import com.altarel.RealPlayer.na.R;
import com.altarel.reporting.DLPStatsManager;
import com.altarel.util.IMPUtil;
import com.altarel.util.Log;

import java.util.HashMap;

/**
 * onCreate builds the player and playlist and registers three listeners: the command receiver, the
 * storage receiver and the phone-state listener. onDestroy releases and unregisters those same
 * objects, so anything added to one of these methods needs a matching step in the other.
 */
public class MediaPlaybackService extends Service
{
    private AudioManager mAudioManager = null;
    /**
     * Created in onCreate and set to null in onDestroy. isPlaying, isPaused, isInitialized and
     * getPlayMode check it for null; methods that call it directly, such as getBufferedPecentage,
     * assume the service has been created and not yet destroyed.
     */
    protected RPPlayer mPlayer = null;
    /**
     * Starts at full volume (1.0). In this class it is only written by setTargetVolume and read
     * back by getTargetVolume.
     */
    private float mTargetVolume = 1.0f;
    /**
     * Incremented once for each ACTION_MEDIA_SCANNER_FINISHED broadcast and exposed to clients
     * through getMediaMountedCount.
     */
    private int mMediaMountedCount = 0;
    /**
     * Counts consecutive failed opens in open(String, String, boolean), which skips forward at
     * most ten times before giving up and reporting a single playback error.
     */
    private int mOpenFailedCounter = 0;
    private BroadcastReceiver mUnmountReceiver = null;
    /**
     * Holds the startId from the most recent onStart call.
     */
    private int mServiceStartId = -1;
    /**
     * Set to true by onBind and onRebind. It is cleared when onUnbind brings the bind count to
     * zero, and again in onDestroy. isActive reports its value to clients.
     */
    private boolean mServiceInUse = false;
    /**
     * Set to true when an incoming or active call pauses music. The return to the idle call state
     * resumes playback only while this flag is set.
     */
    private boolean mResumeAfterCall = false;

    /**
     * Broadcast actions sent through notifyChange. Each one carries id, artist, album, track and
     * isplaying extras taken from the current track.
     */
    public static final String ASYNC_OPEN_COMPLETE = "com.altarel.RealPlayer.na.asyncopencomplete";
    public static final String META_CHANGED = "com.altarel.RealPlayer.na.metachanged";
    public static final String QUEUE_CHANGED = "com.altarel.RealPlayer.na.queuechanged";
    public static final String PLAYSTATE_CHANGED = "com.altarel.RealPlayer.na.playstatechanged";
    public static final String PLAYBACK_COMPLETE = "com.altarel.RealPlayer.na.playbackcomplete";
    public static final String PLAYING_NEXT = "com.altarel.RealPlayer.na.playingnext";
    public static final String START_POSITION_UPDATE = "com.altarel.RealPlayer.na.startpositionupdate";
    public static final String MEDIA_PLAYBACK_SERVICE_CONNECTED = "com.altarel.RealPlayer.na.MediaPlaybackServiceCONNECTED";
    public static final String MEDIA_PLAYBACK_SERVICE_ERROR = "com.altarel.RealPlayer.na.MediaPlaybackServiceERROR";
    public static final String PLAYBACK_SERVER_DIED = "com.altarel.RealPlayer.na.playbackserverdied";
    public static final String PLAYBACK_TRACK_ENDED = "com.altarel.RealPlayer.na.playbacktrackended";
    // Mimimun time between widget updates
    private final static long MINIMUN_UPDATE_INTERVAL_MILISECONDS = 1000;
    /**
     * Passed as the "what" argument to the widget providers' buildUpdate when the widget should be
     * redrawn in full.
     */
    public final static String INIT_WIDGET = "com.altarel.RealPlayer.na.initwidget";

    public final static String SEND_MEDIA_INFO = "com.RealPlayer.music.musicservicecommand.mediainfo";
    /**
     * SERVICECMD and IMPSERVICECMD are broadcast actions whose CMDNAME ("command") extra picks one
     * of the CMD values below. The *_ACTION strings are actions that imply the command without any
     * extra.
     */
    public final static String SERVICECMD = "com.RealPlayer.music.musicservicecommand";
    public final static String IMPSERVICECMD = "com.altarel.RealPlayer.na.musicservicecommand";
    public final static String CMDNAME = "command";
    public final static String CHECK_STATUS_ACTION = "com.RealPlayer.music.musicservicecommand.checkplaystatus";
    public final static String NEXT_ACTION = "com.RealPlayer.music.musicservicecommand.next";
    public final static String PREVIOUS_ACTION = "com.RealPlayer.music.musicservicecommand.previous";
    public final static String PAUSE_ACTION = "com.RealPlayer.music.musicservicecommand.pause";
    public final static String TOGGLEPAUSE_ACTION = "com.RealPlayer.music.musicservicecommand.togglepause";

    /**
     * Values of the CMDNAME extra. If the extra is missing, onStart also compares these values
     * against the intent's action.
     */
    public final static String CMDTOGGLEPAUSE = "togglepause";
    public final static String CMDSTOP = "stop";
    public final static String CMDPAUSE = "pause";
    public final static String CMDNEXT = "next";
    public final static String CMDPREV = "prev";
    public final static String CMDSHUFFLE = "shuffle";
    public final static String CMDREPEAT = "repeat";

    /**
     * Commands forwarded from media keys carry this prefix. onStart strips it only while audio
     * focus is held; for example, "KEYnext" becomes "next" with focus, but without focus it
     * matches no branch and is ignored.
     */
    public final static String CMDKEYPREFIX = "KEY";
    public final static String CMDKEYTOGGLEPAUSE = "KEYtogglepause";
    public final static String CMDKEYPAUSE = "KEYpause";
    public final static String CMDKEYNEXT = "KEYnext";
    public final static String CMDKEYPREV = "KEYprev";

    public static final String SDCARD_EJECTED = "com.altarel.RealPlayer.na.sdcardejected";

    /**
     * Id of the ongoing status notification. It is used for notify, for cancel in gotoIdleState
     * and onCreate, and for startForeground.
     */
    public static final int  PLAYBACKSERVICE_STATUS = 1;
    /**
     * Message codes that RPPlayer posts to mMediaplayerHandler. TRACK_ENDED is also passed to
     * IMediaSource.onEvent, so a media source can consume the end of a track.
     */
    public static final int  TRACK_ENDED = 1;
    public static final int  RELEASE_WAKELOCK = 2;
    public static final int  SERVER_DIED = 3;

    /**
     * FADEIN is a handler message posted by startAndFadeIn. The EVENT_* codes are passed to
     * IMediaSource.onEvent; a true result means the source has handled the action and the service
     * skips its own handling.
     */
    public static final int FADEIN = 4;
    public static final int EVENT_PLAY = 5;
    public static final int EVENT_PAUSE = 6;
    public static final int EVENT_STOP = 7;
    public static final int EVENT_PREV = 8;
    public static final int EVENT_NEXT = 9;
    public static final int EVENT_SEEK = 10;
    public static final int EVENT_OPEN_ASYNC = 11;

    /**
     * Enqueue actions that are forwarded to Playlister.enqueue. enqueue treats NOW specially by
     * opening and playing at once; NEXT and LAST start playback only when no queue position is set
     * yet.
     */
    public static final int NOW = 1;
    public static final int NEXT = 2;
    public static final int LAST = 3;

    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    /**
     * Repeat modes stored in mPlaylister. REPEAT_CURRENT makes onTrackEnded rewind and replay the
     * same track instead of advancing.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int SHUFFLE_AUTO = 2;

    public final static int MAX_HISTORY_SIZE = 10;

    private final static String TAG = "RP-MediaPlaybackService";

    public static boolean mWidgetProgress = true;

    // allows MediaPlaybackService to clear notification on AudioFocusLoss
    // If false then upon getting a focus lost change notification will persist even if the audio is stopped
    public static boolean bClearNotificationOnAudioFocusLoss = false;

    /**
     * Key into mMediaSourceMap. Changing it through setPlayerType stops playback, and any value
     * other than PLAYER_MUSIC also clears the queue.
     */
    private int mPlayerType = PLAYER_MUSIC;
    /**
     * Set when widgets are found in onCreate or when an appwidgetupdate command arrives. onUnbind
     * does its bind-count bookkeeping and queue save only while this flag is false.
     */
    private boolean mHaveWidgets = false;
    /**
     * Static flags, set in onCreate when widget instances of each size exist. updateWidgets and
     * widgetHandler read them to decide which providers receive new views.
     */
    public static boolean isHasWidget = false;
    public static boolean isHasLargeWidget = false;
    /**
     * Holds the last storage broadcast action received by mUnmountReceiver.
     */
    private String mSDCardAction = null;

    /**
     * Optional media source for each player type. When the current type has an entry, its onEvent
     * can consume play, pause, stop, next, prev, seek, async-open and track-end events, and its
     * getters replace mMedia as the source of title, artist, album, art and playback intent.
     */
    private HashMap<Integer, IMediaSource> mMediaSourceMap = new HashMap<Integer, IMediaSource>();

    /**
     * Built by AudioManagerHelper in onCreate and passed to requestAudioFocus on every successful
     * play call.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = null;

    /**
     * Incremented by onBind and onRebind and decremented by onUnbind, which clears mServiceInUse
     * once the count reaches zero or below.
     */
    private int mBindCount = 0;
    private Playlister mPlaylister = null;
    /**
     * True only after AudioManagerHelper was constructed without a VerifyError. Every helper call
     * checks both this flag and a non-null helper, so on older platforms all focus, fade and
     * media-button branches are skipped.
     */
    private boolean mAudioFocusSupported = false;
    private AudioManagerHelper mAudioManagerHelper = null;

    // counts started plays so a delayed scrobble only fires for the play that queued it
    private int mCurrentPlayCount = 0;

    /**
     * Registered with the AudioManager as the media-button receiver each time play succeeds and
     * audio focus support is present.
     */
    private ComponentName mMediaKeyResponder;

    public static final int PLAYER_MUSIC = 0;
    public static final int PLAYER_NONE  = -1;
    /**
     * Action of the notification's content intent when no media source supplies its own through
     * getPlaybackIntent.
     */
    public static final String MUSIC_PLAYER_INTENT = "com.altarel.RealPlayer.na.PLAYBACK_VIEWER";
    public static final String FM_PLAYER_INTENT = "com.altarel.RealPlayer.na.FM_PLAYBACK_VIEWER";

    // we use this to notify the now playing view to kill itself when stop is pressed
    public static final String INTENT_KILL_NP_UI = "com.altarel.RealPlayer.na.kill_np_ui";

    // Crossfading config parameter
    private boolean isCrossfading = false;

    private Context mContext = null;
    /**
     * Set through setIntent. When open has no database MediaFile, it builds one from this intent's
     * data string and MIME type.
     */
    private Intent mIntent = null;

    /**
     * Hash of the external storage path, used as the key when mPlaylister reloads the saved queue.
     * It is replaced with the hash of the scanned path on each ACTION_MEDIA_SCANNER_FINISHED.
     */
    private int mCardId;

    /**
     * Receives TRACK_ENDED, RELEASE_WAKELOCK and SERVER_DIED from RPPlayer through setHandler, and
     * FADEIN from startAndFadeIn. Because it is created without an explicit Looper, it runs on the
     * thread that constructs the service.
     */
    private Handler mMediaplayerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case TRACK_ENDED:
                onTrackEnded();
                break;

            case RELEASE_WAKELOCK:
                // The wake lock is not reference counted, so a single release drops it no matter
                // how many times onTrackEnded acquired it.
                mWakeLock.release();
                break;

            case SERVER_DIED:
                Log.w(TAG, "Received SERVER_DIED message.");
                // The track details are broadcast before stop, and then stop removes the
                // notification, leaves the foreground and sends INTENT_KILL_NP_UI.
                notifyChange(PLAYBACK_SERVER_DIED);
                stop();
                break;

            // Fade the player in.
            case FADEIN:
                // The fade itself lives in AudioManagerHelper, so without audio focus support
                // FADEIN does nothing.
                if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
                    mAudioManagerHelper.handleFadeIn(this, mPlayer);
                }
                break;

            default:
                break;
            }
        }
    };

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    // While VideoPlayer.isActive is true, every broadcast command is dropped, including
		    // screen-off and appwidgetupdate.
		    if (VideoPlayer.isActive)
            {
                return;// dont toggle music player update on a video playing
            }
		    String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);

            // A command can arrive either as the CMDNAME extra or as one of the *_ACTION actions.
            // The first branch that matches wins, and CHECK_STATUS_ACTION is only logged.
            if (CHECK_STATUS_ACTION.equals(action))
            {
                Log.d(TAG, CHECK_STATUS_ACTION);
            }
			else if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action))
			{
				// true marks the skip as requested by the user. onTrackEnded advances with false
				// instead, which also broadcasts PLAYING_NEXT.
				next(true);
			}
			else if (CMDPREV.equals(cmd) || PREVIOUS_ACTION.equals(action))
			{
				prev();

			}
			else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action))
			{
				if (isPlaying())
				{
				    pause();
					// Marks this pause as user-requested rather than caused by a transient loss of
					// audio focus.
					if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
						mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
					}
				}
				else
				{
					// With nothing loaded, the optional int[] "forceList" extra is opened at
					// position 0 before play. Without that extra, play on an empty queue takes its
					// failure path: idle state, a possible error broadcast and a widget refresh.
					if (!isInitialized() || (mPlaylister.getPlaylistLen() <= 0)) {
						Log.v(TAG, "isInitialized=" + isInitialized());
						int [] list = (int[]) intent.getSerializableExtra("forceList");
						if (list != null) {
							open(list, 0);
						}
					}
					play();
				}
			}
			else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action))
			{
			    pause();
				if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
					mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
				}
			}
			else if (CMDSTOP.equals(cmd))
			{
			    // Stop is done as pause plus a rewind rather than stop(), so the player stays
			    // initialized and the queue and current file are kept.
			    pause();
				if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
					mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
				}
				seek(0);
			}
			else if (CMDSHUFFLE.equals(cmd))
			{
				toggleShuffleMode();
			}
            else if (CMDREPEAT.equals(cmd))
            {
                toggleRepeatMode();
            } else if ("appwidgetupdate".equals(cmd)) {
                // Marking widgets as present makes onUnbind skip its bookkeeping. The full widget
                // state is then pushed immediately.
                mHaveWidgets = true;
                Log.d(TAG, "WIDGET: MediaPlaybackService:onReceive");
                updateWidgets(INIT_WIDGET);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) ) {
            	//if the screen turn off and the music is playing, we should turn to the unlock screen activity.
                if (isPlaying()) {
                	// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                	// CLEAR_TOP makes an existing instance of UnlockScreenActivity come to the
                	// front instead of stacking a new copy on top of it.
                	Intent intent_unlock = new Intent(MediaPlaybackService.this, UnlockScreenActivity.class);
                	intent_unlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent_unlock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	startActivity(intent_unlock);
                }
            }
		}
	};

	/**
	 * Periodic widget refresh, using message 0 as its only message. Each tick alternates between
	 * buildUpdateSecond and full buildUpdate views and re-posts itself after 1000 ms while
	 * playing. gotoIdleState removes the pending message to end the loop, and play starts it
	 * again.
	 */
	private Handler widgetHandler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
	        super.handleMessage(msg);
	        // Removes any duplicate tick so that at most one is pending at a time.
	        widgetHandler.removeMessages(0);
	        // Too soon after the last push, whether from updateWidgets or an earlier tick, so the
	        // tick is postponed rather than dropped.
	        if ((System.currentTimeMillis() - time) < MINIMUN_UPDATE_INTERVAL_MILISECONDS) {
	            widgetHandler.sendEmptyMessageDelayed(0, System.currentTimeMillis() - time);
	        } else {
                AppWidgetManager amwidget = AppWidgetManager.getInstance(MediaPlaybackService.this);
                if (updateCount) {
                    if (isHasWidget) {
                        RemoteViews views = RPWidgetProvider.getInstance().buildUpdateSecond(MediaPlaybackService.this);
                        amwidget.updateAppWidget(RPWidgetProvider.IMP_MUSIC_APPWIDGET, views);
                    }
                    if (isHasLargeWidget) {
                        RemoteViews views = RPLargeWidgetProvider.getInstance().buildUpdateSecond(MediaPlaybackService.this);
                        amwidget.updateAppWidget(RPLargeWidgetProvider.IMP_MUSIC_APPWIDGET, views);
                    }
                }else{
                    if (isHasWidget) {
                        RemoteViews views = RPWidgetProvider.getInstance().buildUpdate(MediaPlaybackService.this ,INIT_WIDGET);
                        amwidget.updateAppWidget(RPWidgetProvider.IMP_MUSIC_APPWIDGET, views);
                    }
                    if (isHasLargeWidget) {
                        RemoteViews views = RPLargeWidgetProvider.getInstance().buildUpdate(MediaPlaybackService.this ,INIT_WIDGET);
                        amwidget.updateAppWidget(RPLargeWidgetProvider.IMP_MUSIC_APPWIDGET, views);
                    }
                }
                // Flipping the flag makes the next tick use the other kind of view.
                updateCount = !updateCount;
                // The loop continues only while playing; when paused or stopped, this push is the
                // last one.
                if(isPlaying()) {
                    widgetHandler.removeMessages(0);
                    widgetHandler.sendEmptyMessageDelayed(0,1000);
                }
                time = System.currentTimeMillis();
            }
	    }
	};

	/**
	 * Static, so the last-update time and the alternation flag are shared within the process
	 * rather than tied to one service instance.
	 */
	private static long time = 0l;
	private static boolean updateCount = false;

	public MediaPlaybackService()
	{
	}

	private RealMediaStore.MediaFile mMedia = null;

	/**
	 * Passed to setDataSourceAsync. Once the player is prepared, it only broadcasts
	 * ASYNC_OPEN_COMPLETE; playback is not started here.
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
	{
	    public void onPrepared(MediaPlayer mp)
	    {
	        notifyChange(ASYNC_OPEN_COMPLETE);
	    }
	};

	/**
	 * Reset to false on every play and stop call. play sets it to true for http or rtsp paths, or
	 * when a one-shot file with no track name is classified as STREAMING_CONTENT.
	 */
	private boolean mIsStreaming = false;
	private PowerManager.WakeLock mWakeLock;

	private Bitmap mDefaultAlbumIcon;

	/**
	 * Scrobbles a track only if it is still the current one after the 8 s delay set in play. For
	 * example, starting track 42 raises mCurrentPlayCount to 5 and posts (42, 5); a skip at 3 s
	 * starts track 43 and raises the count to 6, so the message arrives with 5 ≠ 6 and is dropped.
	 * Any new play call, even a resume, discards the pending scrobble in the same way.
	 */
	private Handler mScroHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int audioIdForSc = msg.arg1;
			int currentPlayCountForSc = msg.arg2;

			if(audioIdForSc == getAudioId() && currentPlayCountForSc==mCurrentPlayCount){
				Scrobbler.getInstance(MediaPlaybackService.this).executeScrobbling(getTrackName(), getArtistName());
			}
		}

	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.v(TAG, "SERVICE: onCreate");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Note that registerMediaButtonEventReceiver and
		// unregisterMediaButtonEventReceive method of AudioManager were
		// introduced in froyo. However, in order prevent
		// the crash of phone which is below v2.2, I still used component name
		// to register it instead of PendingIntent .
		mMediaKeyResponder = new ComponentName(getPackageName(), MediaKeyReceiver.class.getName());

        // The storage path's hash identifies which card the saved queue belongs to, both for
        // reloadQueue here and after later scans.
        mCardId = Environment.getExternalStorageDirectory().getPath().hashCode();

		registerExternalStorageListener();
		mPlayer = new RPPlayer(getApplicationContext(), isCrossfading);
		// Must be set before any open, because the player reports track end, server death and
		// wake-lock release through this handler.
		mPlayer.setHandler(mMediaplayerHandler);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The service starts with no status notification and outside the foreground state; play
		// creates both when playback begins.
		nm.cancel(PLAYBACKSERVICE_STATUS);
		_stopForeground(true);

		mPlaylister = new Playlister(getApplicationContext());
		// Restores the saved queue for this card. If its current entry cannot be opened, the
		// player stays uninitialized and the whole queue is discarded.
		mPlaylister.reloadQueue(mCardId);
		if (mPlaylister.getPlaylistLen() > 0)
		{
			openCurrent();
			if (!mPlayer.isInitialized())
			{
				mPlaylister.clear();
			}
		}

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction(IMPSERVICECMD);
		commandFilter.addAction(TOGGLEPAUSE_ACTION);
		commandFilter.addAction(PAUSE_ACTION);
		commandFilter.addAction(NEXT_ACTION);
		commandFilter.addAction(PREVIOUS_ACTION);
		commandFilter.addAction(CHECK_STATUS_ACTION);
		commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// One receiver handles both the command actions and ACTION_SCREEN_OFF; its onReceive tells
		// them apart by action and extra.
		registerReceiver(mIntentReceiver, commandFilter);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off. Turning off reference
		// counting lets onTrackEnded acquire it repeatedly while a single release frees it.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		mWakeLock.setReferenceCounted(false);
		// Either widget size being present sets mHaveWidgets, which changes how onUnbind behaves.
		int[] ids = null;
		AppWidgetManager amWidget = AppWidgetManager.getInstance(this);
		ids = amWidget.getAppWidgetIds(RPWidgetProvider.IMP_MUSIC_APPWIDGET);
		if (ids != null && ids.length > 0) {
		    isHasWidget = true;
		    mHaveWidgets = true;
		}

		ids = amWidget.getAppWidgetIds(RPLargeWidgetProvider.IMP_MUSIC_APPWIDGET);
		if (ids != null && ids.length > 0) {
            isHasLargeWidget = true;
            mHaveWidgets = true;
        }

		updateWidgets(INIT_WIDGET);
		mDefaultAlbumIcon = BitmapFactory.decodeResource(getResources(), R.drawable.missing_music);
		// Build.VERSION.SDK is a string, so it is parsed before being compared with the FROYO
		// constant. The VerifyError catch leaves mAudioFocusSupported false on platforms where the
		// helper class cannot load.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.FROYO)
		{
			/**
			 * Audio focus is only supported from froyo.
			 */
			try {
			    mAudioManagerHelper = new AudioManagerHelper();
	            mAudioFocusListener = mAudioManagerHelper.createAudioFocusChangeListener(this);
	            mAudioFocusSupported = true;
			} catch (VerifyError e) {
				Log.w(TAG, "Audio focus not supported in version before froyo.");
			}
		}
	}

	/**
	 * _stopForeground is called because sdk below 5 does not support stopForeground method.
	 *
	 * @param removeNotification
	 */
    private void _stopForeground(boolean removeNotification) {
        // Service.stopForeground only exists from API level 5. It is reached through
        // MediaPlaybackServiceHelper after a level check, and a VerifyError is logged instead of
        // crashing the service.
        try {
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR) {
                MediaPlaybackServiceHelper.stopForeground(this, removeNotification);
            }
        } catch (VerifyError e) {
            Log.e(TAG, "stopForeground not supported.");
        }
    }

	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		Log.d(TAG, "Removing pending mDelayedStop request...");
		// Pending player messages are cleared before the player is released, so a queued
		// TRACK_ENDED or FADEIN cannot run against a null player.
		mMediaplayerHandler.removeCallbacksAndMessages(null);
		mMediaplayerHandler = null;
		mPlayer.release();
		mPlayer = null;
		unregisterReceiver(mIntentReceiver);
		mIntentReceiver = null;
		if (mUnmountReceiver != null)
		{
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE unregisters the call-state listener that was added in onCreate.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		mWakeLock.release();
		mServiceInUse = false;
		// May close the shared database once playback is shutting down; see checkForDBCleanUp.
		checkForDBCleanUp();
		super.onDestroy();
		Log.d(TAG, "super.onDestroy() done");
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Widget views are rebuilt in full on any configuration change.
        updateWidgets(INIT_WIDGET);
        Log.d(TAG, "onConfigurationChanged");
    };

     /**
     * Check whether the DB is being used by the app or a background service
     * like MediaScannerService.
     */
    private void checkForDBCleanUp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean appOpen = prefs.getBoolean("appLaunch", false);
        // The database is closed only if the "appLaunch" preference is false and neither the media
        // scan nor the data scan is running.
        if (!appOpen && !RealMediaStore.getMediaStore().isMediaScanning()
                && !RealMediaStore.getMediaStore().isRealDataScanning()) {
            Log.v(TAG, "Closing DB");
            DataStore.cleanUp();
        }
        Log.d(TAG, "checkForDBCleanUp() Done");
    }

	/**
	 * fades the player back in.
	 */
	void startAndFadeIn()
	{
		// Posts FADEIN after 10 ms, so the fade runs on mMediaplayerHandler's thread.
		mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
	}

	private void onTrackEnded()
	{
		// Holds a 30 s wake lock so the device stays awake while the next track is set up. A media
		// source registered for the current player type gets the first chance to consume the
		// event.
		notifyChange(PLAYBACK_TRACK_ENDED);
		/*
		 * Hold a wake lock for 30 seconds while the next track is set up.
		 */
		mWakeLock.acquire(30000);
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			if (mMediaSourceMap.get(mPlayerType).onEvent(MediaPlaybackService.TRACK_ENDED, null))
			{
				return;
			}
		}
		if (mMedia != null)
		{
			// endTrack() is evaluated while building this log string, so it runs on every track
			// end that has a media file; deleting the log line would also drop the call.
			Log.v(TAG, "mMediaplayerHandler():TRACK_ENDED, do play count stuff for :" + mPlayer.endTrack());
			// While crossfading, the following track may already be playing, so this track's play
			// count is not incremented.
			if (isCrossfading && isPlaying()) {
				// dont update count for crossfading
			}else{
				mMedia.incrementPlayCount();
				DataStore.getInstance(this).updateAudioPlayCount(mMedia.getId(), mMedia.getTitle(),	mMedia.getPlayCount());
			}
            // This broadcast is sent on every track end that has a media file, whether or not the
            // count was updated.
            sendBroadcast(new Intent("RealPlayer.music.playlsit_broadcast_intent"));
			if (getRepeatMode() == REPEAT_CURRENT)
			{
				seek(0);
				play();
			}
			else
			{
				if (!mPlaylister.getOneShot()) {
					// Advancing is skipped while something is already playing, for example when
					// crossfading has started the following track.
					if (!isPlaying()) {
						next(false);
					}	
				} else {
					gotoIdleState();
					notifyChange(PLAYBACK_COMPLETE);
				}	
			}
		}
		else
		{
			// With no mMedia, as after openAsync or a one-shot open, a track end always goes idle
			// and broadcasts PLAYBACK_COMPLETE.
			gotoIdleState();
			notifyChange(PLAYBACK_COMPLETE);
		}
	}

	private void setPlayerType(int playerType)
	{
		if (mPlayerType != playerType)
		{
			// Switching to a different type stops the current playback first. Any type other than
			// PLAYER_MUSIC also empties the queue.
			stop();
		}
		mPlayerType = playerType;
		if (mPlayerType != PLAYER_MUSIC)
		{
			resetPlaylist();
		}
	}
	
   private void setContext(Context context) {
        mContext = context;

     }

	private void setIntent(Intent intent)
	{
		// Clearing mMedia makes the next open build its MediaFile from this intent instead of
		// reusing the previous track's metadata.
		mMedia = null;
		mIntent = intent;
	}

	public int getPlayerType()
	{
		return mPlayerType;
	}

	private void updateWidgets(String what) {
	    // Stamping the time here makes widgetHandler postpone a tick that falls within
	    // MINIMUN_UPDATE_INTERVAL_MILISECONDS of this full update.
	    time = System.currentTimeMillis();

        AppWidgetManager amWidget = AppWidgetManager.getInstance(this);
        if (isHasWidget) {
            RemoteViews views = RPWidgetProvider.getInstance().buildUpdate(this, what);
            // Push update for this widget to the home screen
            amWidget.updateAppWidget(RPWidgetProvider.IMP_MUSIC_APPWIDGET, views);
        }
        if (isHasLargeWidget) {
            RemoteViews views = RPLargeWidgetProvider.getInstance().buildUpdate(this, what);
            amWidget.updateAppWidget(RPLargeWidgetProvider.IMP_MUSIC_APPWIDGET, views);
        }
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i(TAG, "MUSICSERVICE: onBind");
		// Every client receives the same mBinder stub; only the count and the in-use flag change.
		mServiceInUse = true;
		mBindCount++;
		Log.i(TAG, "MUSICSERVICE: onBind, count=" + mBindCount);
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		Log.i(TAG, "MUSICSERVICE: onRebind");
		mServiceInUse = true;
		mBindCount++;
		Log.i(TAG, "MUSICSERVICE: onRebind, count=" + mBindCount);
	}

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.i(TAG, "MUSICSERVICE: onStartCommand, startId=" + startId);
        super.onStart(intent, startId);
        // Getting the DataStore instance here ensures the store exists before any command touches
        // track data.
        DataStore.getInstance(this);
        mServiceStartId = startId;
        if (intent != null)
        {
        	String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);
            // If the command extra is missing, the action itself is used as the command, so a
            // start intent with action "next" also works.
            if (cmd == null)
            {
            	cmd = intent.getAction();
            }
            Log.i(TAG, "MUSICSERVICE: onStartCommand, cmd=" + cmd);

			/**
			 * The cmd will have prefix KEY if MediaKeyReceiver forwards it to
			 * this service. The prefix is stripped only while this service
			 * holds audio focus; otherwise the command is left unhandled.
			 */
        	if ((cmd != null) && cmd.startsWith(CMDKEYPREFIX)) {
        		// Example: "KEYnext" becomes "next" while AUDIOFOCUS_GAIN is held; otherwise it
        		// stays "KEYnext", matches no branch and is dropped.
        		if (mAudioFocusSupported && (mAudioManagerHelper != null) &&
        				(mAudioManagerHelper.getAudioFocusState() == AudioManager.AUDIOFOCUS_GAIN)) {
            	cmd = cmd.substring(CMDKEYPREFIX.length());
        		}
        	}

            // Unlike mIntentReceiver, this path ignores VideoPlayer.isActive and the "forceList"
            // extra, and it does not handle screen-off.
            if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action))
            {
                next(true);
            }
            else if (CMDPREV.equals(cmd) || PREVIOUS_ACTION.equals(action))
            {
                prev();
            }
            else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action))
            {
                if (isPlaying())
                {
                	pause();
					if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
						mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
					}
                }
                else
                {
                    play();
                }
            }
            else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action))
            {
                pause();
				if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
					mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
				}
            }
            else if (CMDSTOP.equals(cmd))
            {
                pause();
				if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
					mAudioManagerHelper.setPausedByTransientLossOfFocus(false);
				}
                seek(0);
            }
            else if (CMDSHUFFLE.equals(cmd))
            {
                toggleShuffleMode();
            }
            else if (CMDREPEAT.equals(cmd))
            {
                toggleRepeatMode();
            }
            else if ("appwidgetupdate".equals(cmd))
            {
                updateWidgets(INIT_WIDGET);
            }
        }
    }

    private long getCurrentPosition() {
        // Returns 0 rather than -1 when no track is open, so the position saved with the queue is
        // never negative.
        return isInitialized() ? mPlayer.position() : 0;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i(TAG, "MUSICSERVICE: onUnbind");
        if (mHaveWidgets == false)
        {
            // A pre-decrement reaching zero or below marks the service as no longer in use.
            if (--mBindCount <= 0) {
                mServiceInUse = false;
            }
            Log.i(TAG, "MUSICSERVICE: onUnbind, count=" + mBindCount);
            // Save the current playlist
            mPlaylister.saveQueue(true, getCurrentPosition());
            if (isPlaying() || mResumeAfterCall || mHaveWidgets || (mAudioFocusSupported
            		&& (mAudioManagerHelper != null) && mAudioManagerHelper.isPausedByTransientLossOfFocus()) || mServiceInUse)
            {
                // something is currently playing, or will be playing once
                // an in-progress call ends, so don't stop the service now.
            }
            else
            {
                Log.w(TAG, "MUSICSERVICE: onUnbind - NOT STOPPING SERVICE.");
                Log.i(TAG, "stoped Self(" + mServiceStartId + ")");
            }
        }
        // Returning true makes the system call onRebind, rather than onBind, for later clients.
        return true;
    }

    public boolean isActive()
    {
        return mServiceInUse;
    }

    // This function is used when sd card is ejected.
    public void closeExternalStorageFiles(String storagePath)
    {
        if (mPlayerType == PLAYER_MUSIC)
        {
        }

        // QUEUE_CHANGED comes first, so the queue is saved in full before the eject notice goes
        // out.
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
        notifyChange(SDCARD_EJECTED);
    }

    public void registerExternalStorageListener()
	{
		// The null check keeps repeated calls from registering a second receiver.
		if (mUnmountReceiver == null)
		{
			mUnmountReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					mSDCardAction = intent.getAction();
					Log.i(TAG, "SDCARD onReceive: " + mSDCardAction);
					if (mSDCardAction.equals(Intent.ACTION_MEDIA_EJECT) || mSDCardAction.equals(Intent.ACTION_MEDIA_UNMOUNTED))
					{
						// Save the current playlist
						mPlaylister.saveQueue(true, getCurrentPosition());
						// Making the queue one-shot means a track end goes idle instead of trying
						// to advance into files on the removed card.
						mPlaylister.setOneShot(true);
						closeExternalStorageFiles(intent.getData().getPath());
						stop(true);
					}
					else if (mSDCardAction.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
					{
						mMediaMountedCount++;
						mCardId = intent.getData().getPath().hashCode();
						// The queue is reloaded for the new card only while idle and not
						// streaming, so a scan finishing mid-playback leaves the live queue alone.
						if (!mIsStreaming && !isPlaying())
						{
							mPlaylister.reloadQueue(mCardId);
							notifyChange(QUEUE_CHANGED);
							notifyChange(META_CHANGED);
						}
					}
				}
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Storage broadcasts carry file: URIs, and an IntentFilter with no data scheme does
			// not match intents that have data.
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
	}

	private void notifyChange(String what)
	{
		Intent i = new Intent(what);
		// The extras are read at the moment of the call, so the order of a broadcast relative to
		// state changes decides which track it describes.
		i.putExtra("id", Integer.valueOf(getAudioId()));
		i.putExtra("artist", getArtistName());
		i.putExtra("album", getAlbumName());
		i.putExtra("track", getTrackName());
		i.putExtra("isplaying", isPlaying());
		sendBroadcast(i);

		// Save the current playlist with most recent position
    	if (what.equals(QUEUE_CHANGED)) {
    		mPlaylister.saveQueue(true, getCurrentPosition());
    	}else{
    		mPlaylister.saveQueue(false, getCurrentPosition());
    	}

		// A play-state change refreshes widgets only while playing or paused, so the broadcast
		// from stop() leaves widgets alone.
		if (META_CHANGED.equals(what) || PLAYBACK_COMPLETE.equals(what)
				|| (PLAYSTATE_CHANGED.equals(what)
						&& (mPlayer.isPlaying() || mPlayer.isPaused()))) {
			updateWidgets(what);
		}
	}

	public static void notifyError(Context ctx, int what)
	{
		// Static so that callers without a service instance can report errors; "error" holds a
		// string resource id such as R.string.playback_failed.
		Intent i = new Intent(MEDIA_PLAYBACK_SERVICE_ERROR);
		i.putExtra("error", what);
		ctx.sendBroadcast(i);
	}

	protected void notifyMessage(String type, int msgId)
	{
		// Lets binder clients trigger the service's own broadcasts. Types other than the four
		// listed are ignored.
		if (MEDIA_PLAYBACK_SERVICE_ERROR.equals(type))
		{
			notifyError(this, msgId);
		}
		else if (PLAYING_NEXT.equals(type) || PLAYBACK_COMPLETE.equals(type) || META_CHANGED.equals(type))
		{
			notifyChange(type);
		}
	}

	private void resetPlaylist()
	{
		mPlaylister.clear();
	}

	public void enqueue(int[] list, int action)
	{

		synchronized (this)
		{
			mPlaylister.enqueue(list, action);
			notifyChange(QUEUE_CHANGED);
			// NOW opens and plays the new current track at once. Otherwise playback starts only if
			// no position was set; for example, LAST with [7, 8] on an empty queue leaves the
			// position at -1, so it is set to 0 and track 7 opens and plays.
			if (action == NOW)
			{
				openCurrent();
				play();
				notifyChange(META_CHANGED);
			}
			else
				if (mPlaylister.getQueuePosition() < 0)
				{
					mPlaylister.setQueuePosition(0);
					openCurrent();
					play();
					notifyChange(META_CHANGED);

				}
		}
	}

	public void open(int[] list, int position)
	{
		synchronized (this)
		{
			// Replaces the queue and opens the entry at position, but does not start playback.
			mPlaylister.setPlaylist(list, position);
			openCurrent();
		}
	}

	public int[] getQueue()
	{
		synchronized (this)
		{
			return mPlaylister.getQueue();
		}
	}

	private void openCurrent()
	{
		synchronized (this)
		{
			// Ensure there's a file to open...
			if (mPlaylister.getPlaylistLen() == 0)
				return;
			// Close off what we had opened before...
			stop(false);

			// The previous track is stopped without removing the notification. If the id is not in
			// the DataStore, mMedia stays null and nothing new is opened.
			mMedia = DataStore.getInstance(this).getAudioById(mPlaylister.getCurrentId(), true);
			if (mMedia != null) {
				// Passes oneshot=false so next and prev keep walking the queue.
				open(mMedia.getUri(), getAlbumArtPath(), false);
			}
		}
	}

	public void openAsync(String path, String imagePath)
	{
		synchronized (this)
		{
			if (path != null)
			{
				String sPath = path;
				// A media source can consume the open or rewrite the URL through the "URL" bundle
				// entry. mPlaylister records the original path, while the player receives the
				// possibly rewritten sPath.
				if (mMediaSourceMap.containsKey(mPlayerType))
				{
					Bundle extras = new Bundle();
					extras.putString("URL", path);
					if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_OPEN_ASYNC, extras))
					{
						return;
					}
					else
					{
						sPath = extras.getString("URL");
					}
				}
				mPlaylister.setFileToPlay(path, imagePath, true);
				// With mMedia cleared, the metadata getters return null and a track end goes idle.
				mMedia = null;
				mPlayer.setDataSourceAsync(sPath, mPlaylister, mPreparedListener);
				DLPStatsManager.getInstance(this).trackEvent("mp", 1);
			}
		}
	}

	public void open(String path, String imagePath, boolean oneshot)
	{
		synchronized (this)
		{
			Log.v(TAG, "open:" + path);
			if (path == null || mPlayer == null)
				return;
			// Only positive ids are recorded as the last track played.
			if (mPlaylister.getCurrentId()> 0) {
			    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    SharedPreferences.Editor sed = sp.edit();

			    sed.putInt(MediaUtils.LAST_TRACK_PLAYED_PREF, mPlaylister.getCurrentId());
			    sed.commit();
			}

			if (mMedia == null && mIntent != null) {
				RealMediaStore.MediaFile med = RealMediaStore.getMediaStore().new MediaFile();
				med.setUri(mIntent.getDataString());
				med.setMimeType(mIntent.getType());
				mMedia = med;
			}

			mPlaylister.setFileToPlay(path, imagePath, oneshot);
			mPlayer.setDataSource(path, mMedia, mPlaylister);
			DLPStatsManager.getInstance(this).trackEvent("mp", 1);
			if (!mPlayer.isInitialized())
			{
				stop(true);
				// A failed open skips forward, and each recursive next call can fail in turn. When
				// the counter reaches 10, or the queue has one entry, the innermost call resets
				// the counter and reports the error. Outer calls then see 0 and stay silent; for
				// example, a single failing file makes one attempt and raises one error.
				if (mOpenFailedCounter++ < 10 && mPlaylister.getPlaylistLen() > 1)
				{
					next(false);
				}

				if (!mPlayer.isInitialized() && mOpenFailedCounter != 0)
				{
					mOpenFailedCounter = 0;
					notifyError(this, R.string.playback_failed);
				}
			}
			else
			{
				notifyChange(PLAYSTATE_CHANGED);
				mOpenFailedCounter = 0;
			}

			// One-shot opens drop mMedia after passing it to the player, so the metadata getters
			// return null and a track end goes idle.
			if (mPlaylister.getOneShot())
			{
				mMedia = null;
			}
		}

	}

	public boolean isStreaming()
	{
		return mIsStreaming;
	}

	public int[] getPlaybackHistory()
	{
		return mPlaylister.getPlaybackHistory();
	}

	public void play()
	{
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_PLAY, null))
			{
				return;
			}
		}
		// Audio focus is requested on every play, including resume after a pause or a call.
		if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
		    mAudioManagerHelper.requestAudioFocus(mAudioManager, mAudioFocusListener);
		}

		mIsStreaming = false;

		//set equalizer here
		MediaUtils.CheckEqualizer(this);

		// isInitialized short-circuits, so start is called only on a player that has a data
		// source.
		if (!isInitialized() || !mPlayer.start())
		{
			Log.e(TAG, "play: Player is not initialized.");
			gotoIdleState();
			// The error is broadcast only when IMPUtil.checkIsPremiumWithToastForAudio returns
			// true for this media.
			if (IMPUtil.checkIsPremiumWithToastForAudio(this, mMedia)) {
				notifyError(this, R.string.playback_failed);
			}

			updateWidgets(INIT_WIDGET);
		}
		else
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
            String strIntent = getPlaybackIntent();
            String trackname = getTrackName();

            String path = getPath();
            // Paths beginning with "http" (which also covers https) or "rtsp" count as streaming,
            // and streaming tracks are never scrobbled.
            if (path != null && (path.startsWith("http") || path.startsWith("rtsp")))
            {
                mIsStreaming = true;
            }
            else if (getArtistName() != null)
            {
                // A track without an artist is not scrobbled, and its play count is not bumped.
                mCurrentPlayCount++;
                Message m = Message.obtain();
                m.arg1 = getAudioId();
                m.arg2 = mCurrentPlayCount;
                mScroHandler.sendMessageDelayed(m, 8*1000);
            }

            if (trackname != null && trackname.length() > 0)
            {
                views.setTextViewText(R.id.trackname, trackname);
                String artist = getArtistName();
                // Empty or missing artist and album names are replaced with the localized
                // "unknown" strings.
                if (artist == null || artist.length() == 0) {
                	artist = getString(R.string.unknown_artist_name);
                }
                String album = getAlbumName();
                if (album == null || album.length() == 0) {
                	album = getString(R.string.unknown_album_name);
                }
                views.setTextViewText(R.id.artistalbum, artist + "-" 
                									  + album	);
            }
            else
            {
                // When there is no track name and the file is not a one-shot with a non-empty
                // path, the layout's own default text stays.
                String title = getPath();
                // With no track name, a one-shot file shows its path as the title plus a source
                // label. Only STREAMING_CONTENT also sets mIsStreaming.
                if (mPlaylister.getOneShot() && title != null && title.length() > 0)
                {
                    views.setTextViewText(R.id.trackname, title);
                    int contentType = MediaUtils.getContentType(title);
                    switch (contentType)
                    {
                        case MediaUtils.STREAMING_CONTENT:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.streaming));
                            mIsStreaming = true;
                            break;

                        case MediaUtils.EMAIL_ATTACHMENT_CONTENT:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.email_attachment));
                            break;

                        case MediaUtils.MMS_ATTACHMENT_CONTENT:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.mms_attachment));
                            break;
                        case MediaUtils.SDCARD_FILE_CONTENT:
                        case MediaUtils.ON_PHONE_FLASH_CONTENT:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.local_file));
                            break;

                        case MediaUtils.DRM_PROTECTED_CONTENT:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.drm_file));
                            break;

                        default:
                            views.setTextViewText(R.id.artistalbum, getResources().getString(R.string.unknown));
                            break;
                    }
                }
            }
            // A media source's bitmap, the cached album art or the default icon is used; only a
            // null result falls back to the default resource id.
            Bitmap bitmap = getAlbumArtBitmap();
            if (bitmap != null)
            {
                views.setImageViewBitmap(R.id.impicon, bitmap);
            }else{
            	views.setImageViewResource(R.id.impicon, getDefaultResId());
            }
			if (nm != null) {
				Intent statusintent = new Intent(strIntent);
				Notification status = new Notification();
				status.contentView = views;
				status.flags |= Notification.FLAG_ONGOING_EVENT;
				status.icon = R.drawable.icon_status;
				// The content intent opens the viewer named by getPlaybackIntent. The notification
				// is posted, and the service made foreground, only if the PendingIntent was
				// created.
				status.contentIntent = PendingIntent.getActivity(this, 0, statusintent, 0);
				if (status.contentIntent != null) {
					try {
						nm.notify(PLAYBACKSERVICE_STATUS, status);
					} catch (Exception e) {
						Log.e(TAG, "notify failed. " + e.getMessage());
					}
					if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
						mAudioManagerHelper.startForeground(PLAYBACKSERVICE_STATUS, status);
					}
				}
			}
			
			notifyChange(PLAYSTATE_CHANGED);

			//registerMediaButtonEventReceiver exists after froyo
			try {
				if (mAudioFocusSupported && (mAudioManagerHelper != null)) {
					mAudioManagerHelper.registerMediaButtonEventReceiver(mAudioManager, mMediaKeyResponder);
				}
			} catch (NoSuchMethodError e) {
				Log.e(TAG,"No registerMediaButtonEventReceiver found, must be below 2.2 device");
			}
			// Starts the once-per-second widget refresh loop after the first second of playback.
			widgetHandler.sendEmptyMessageDelayed(0, 1000);
			Log.e(TAG, "play: Player is playing.");
		}
	}

	private void stop(boolean remove_status_icon)
	{
		if (isInitialized())
		{
			mPlayer.stop();
		}
		// Clearing the playlister's file means getPath returns what the playlister holds after a
		// stop. The PLAYSTATE_CHANGED broadcast below is sent whether or not remove_status_icon is
		// set.
		mPlaylister.setFileToPlay(null, null, false);
		if (remove_status_icon)
		{
			gotoIdleState();
			_stopForeground(true);
		}

		mIsStreaming = false;
		notifyChange(PLAYSTATE_CHANGED);
	}

	public void stop()
    {
        if (mMediaSourceMap.containsKey(mPlayerType))
        {
            if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_STOP, null))
            {
                return;
            }
        }
        // Unlike pause, a full stop removes the notification and the foreground state, and tells
        // the now-playing screen to close.
        stop(true);

		Intent i = new Intent(INTENT_KILL_NP_UI);
		sendBroadcast(i);
    }

	public void pause()
	{
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_PAUSE, null))
			{
				return;
			}
		}
		// Pausing when nothing is playing does nothing, so no broadcast is sent.
		if (isPlaying())
		{
			mPlayer.pause();
			gotoIdleState();
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	public boolean isPlaying()
	{
		return mPlayer != null && mPlayer.isPlaying();
	}

	public boolean isPaused()
    {
        return mPlayer != null && mPlayer.isPaused();
    }

	public int getPlayMode()
	{
		// Returns 0 when there is no player.
		return mPlayer != null ? mPlayer.getPlayMode() : 0;
	}

	public void setTargetVolume(float volume) {
		mTargetVolume = volume;
	}

	public float getTargetVolume() {
		return mTargetVolume;
	}

	/**
	 * Allows ui to clear notification
	 * @return
	 */
	public boolean getClearNotificationOnAudioFocusLossConfig() {
		return bClearNotificationOnAudioFocusLoss;
	}

	public void prev()
	{
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_PREV, null))
			{
				return;
			}
		}
		synchronized (this)
		{
			// A one-shot file has no neighbours, so prev and next just restart it from the
			// beginning.
			if (mPlaylister.getOneShot())
			{
				seek(0);
				play();
			}
			else
			{
				mPlaylister.prev();
				// The old track is stopped without removing the notification, since play posts a
				// new one right away.
				stop(false);
				openCurrent();
				play();
				notifyChange(META_CHANGED);
			}
		}
	}

	public void next(boolean force)
	{
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_NEXT, null))
			{
				return;
			}
		}
		synchronized (this)
		{

			if (mPlaylister.getOneShot())
			{
				seek(0);
				play();
			}
			else
			{
				// The position is captured first so it can be restored if there is no next track.
				int curPos = mPlaylister.getQueuePosition();

				int pos;
				if (isCrossfading) {
					// While crossfading, the player decides which track follows; otherwise
					// mPlaylister does, taking force into account.
					pos = mPlayer.next(force);
				} else {
					pos = mPlaylister.next(force);
				}			    
			    
				if (pos >= 0)
				{
					// An automatic advance broadcasts PLAYING_NEXT before META_CHANGED; a user
					// skip sends only META_CHANGED.
					if (!force) {
						// lets the ui know the next track starts on its own
						notifyChange(PLAYING_NEXT);
					}
					stop(false);
					openCurrent();
					play();
					notifyChange(META_CHANGED);
				}
				else
				{
					// A negative result means there is no next track. The position read before the
					// call is put back, and the service goes idle with PLAYBACK_COMPLETE.
					if (curPos >= 0)
					{
						mPlaylister.setQueuePosition(curPos);
					}
					gotoIdleState();
					notifyChange(PLAYBACK_COMPLETE);
				}
			}
		}
	}

	private void gotoIdleState()
	{
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			nm.cancel(PLAYBACKSERVICE_STATUS);
			// When bClearNotificationOnAudioFocusLoss is false, stopForeground also removes the
			// notification; when it is true, the notification is kept.
			_stopForeground(bClearNotificationOnAudioFocusLoss?false:true);
		}
		// Removing message 0 ends the widget refresh loop until the next successful play.
		widgetHandler.removeMessages(0);
	}

	public int removeTracks(int first, int last)
	{
		// Returns 0 for a negative first index or an inverted range; last is clamped to the
		// queue's final index.
		if (first < 0 || last < first)
			return 0;
		synchronized (this)
		{
			boolean gotonext = false;
			int pos = mPlaylister.getQueuePosition();
			int newPos = pos;
			if (last >= mPlaylister.getPlaylistLen())
				last = mPlaylister.getPlaylistLen() - 1;
			// Example with 10 tracks: current 7 and removing 2..4 gives 7 - 3 = 4, and 3 is
			// returned. Current 3 and removing 3..4 keeps position 3, which now holds the track
			// formerly at 5.
			if (pos >= first && pos <= last)
			{
				gotonext = true;
				newPos = first;
			}
			else
				if (pos > last)
				{
					newPos -= (last - first + 1);
				}

			mPlaylister.removeTracks(first, last);

			mPlaylister.setQueuePosition(newPos);

			if (gotonext)
			{
				// If the current track was removed while not playing, or the queue is now empty,
				// the service stops and the whole queue is cleared; otherwise the new current
				// track opens and plays.
				if (mPlaylister.getPlaylistLen() == 0 || !isPlaying())
				{
					stop(true);
					mPlaylister.clear();
				}
				else
				{
					stop(false);
					openCurrent();
					play();
					notifyChange(META_CHANGED);
				}
			}
			notifyChange(QUEUE_CHANGED);
			return last - first + 1;
		}
	}

	public int removeTrack(int id)
	{
		synchronized (this)
		{
			// Checked before removal because removing the track shifts positions.
			boolean removingCurrent = isRemovingCurrent(id);
			int n = mPlaylister.removeTrack(id);
			if (removingCurrent) {
				stop(false);
				openCurrent();
			}
			notifyChange(QUEUE_CHANGED);
			if (mPlaylister.isEmpty()) {
				// An emptied queue redraws the widgets as finished; otherwise they are fully
				// refreshed.
				updateWidgets(PLAYBACK_COMPLETE);
			} else {
				updateWidgets(INIT_WIDGET);
			}
			return n;
		}
	}

	private boolean isRemovingCurrent(int id) {
		// A position of -1 means nothing is current, so no removal counts as removing the current
		// track.
		return mPlaylister.getQueuePosition() != -1 && mPlaylister.getQueuePosition() == mPlaylister.getPositionById(id);
	}

	public void setShuffleMode(int shufflemode)
	{
		synchronized (this)
		{
			// Setting the mode it already has leaves the playlist and widgets untouched.
			if (getShuffleMode() != shufflemode)
			{
				mPlaylister.setShuffleMode(shufflemode);
				updateWidgets(CMDSHUFFLE);
			}
		}
	}

	public int getShuffleMode()
	{
		return mPlaylister.getShuffleMode();
	}

	public void setRepeatMode(int repeatmode)
	{
		synchronized (this)
		{
			if (getRepeatMode() != repeatmode)
			{
				mPlaylister.setRepeatMode(repeatmode);
				updateWidgets(CMDREPEAT);
			}
		}
	}

	public int getRepeatMode()
	{
		return mPlaylister.getRepeatMode();
	}

	public int getMediaMountedCount()
	{
		return mMediaMountedCount;
	}

	public int getBufferedPecentage()
	{
		return mPlayer.getBuffered();
	}

	public int toggleShuffleMode() {
        // The new mode comes from mPlaylister; the widgets are refreshed so their shuffle and
        // repeat indicators match.
        int mode = mPlaylister.toggleShuffleMode();
        updateWidgets(CMDSHUFFLE);
        return mode;
	}

	public int toggleRepeatMode() {
        int mode = mPlaylister.toggleRepeatMode();
        updateWidgets(CMDREPEAT);
        return mode;
	}

	public String getPath()
	{
		return mPlaylister.getPath();
	}

	public int getAudioId()
	{
		synchronized (this)
		{
			return mPlaylister.getCurrentId();
		}
	}

	public int getQueuePosition()
	{
		synchronized (this)
		{
			return mPlaylister.getQueuePosition();
		}
	}

	public String getArtistName()
    {
        // Metadata comes from the media source for the current player type if there is one,
        // otherwise from mMedia; null means neither is available.
        return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getArtist()
                : mMedia == null ? null : mMedia.getArtist();
    }

    public String getAlbumName()
    {
        return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getAlbum()
                : mMedia == null ? null : mMedia.getAlbum();
    }

	public String getTrackName()
	{
        return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getTitle() : mMedia == null ? null
                : mMedia.getTitle();
    }

	private String getPlaybackIntent()
	{
	    return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getPlaybackIntent() : MUSIC_PLAYER_INTENT;
	}

	public long duration()
	{
		// Both duration and position return -1 when no track is open.
		return isInitialized() ? mPlayer.duration() : -1;
	}

	public long position()
	{
		return isInitialized() ? mPlayer.position() : -1;
	}

	public long seek(long pos)
	{
		// A media source that consumes the seek makes this return -1.
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
			Bundle b = new Bundle();
			b.putLong("position", pos);
			if (mMediaSourceMap.get(mPlayerType).onEvent(EVENT_SEEK, b))
			{
				return -1;
			}
		}
		if (isInitialized())
		{
			// The position is clamped to the track; for example, with a duration of 200000,
			// seek(250000) goes to 200000 and seek(-5) goes to 0.
			if (pos < 0)
				pos = 0;
			if (pos > mPlayer.duration())
				pos = mPlayer.duration();
			return mPlayer.seek(pos);
		}
		return -1;
	}

	public HXEqualizer getEqualizer()
	{
		Log.d(TAG, "Get Equalizer " + ((mPlayer != null) ? mPlayer.hashCode() : null));
		return (mPlayer != null) ? mPlayer.getEqualizer() : null;
	}

	public void setMediaVolume(float leftVolume, float rightVolume)
	{
	    if (mPlayer != null) {
	        mPlayer.setVolume(leftVolume, rightVolume);
	    } else {
	    	Log.w(TAG, "can not setVolume since mPlayer is null.");
	    }
	}

	private boolean isInitialized()
	{
		return mPlayer != null && mPlayer.isInitialized();
	}

	private Bitmap getAlbumArtBitmap()
	{
		Bitmap b = null;
		if (mMediaSourceMap.containsKey(mPlayerType))
		{
		    b = mMediaSourceMap.get(mPlayerType).getAlbumArtBitmap();
		}
		else if (mMedia == null)
		{
			// With no media file at all, the default icon is returned.
			b = mDefaultAlbumIcon;
		}
		else
		{
			Log.v(TAG, "getAlbumArtBitmap:" + mMedia.getThumbnailFile());
			b = null;

			long album_id = mMedia.getAlbumId();
			// An album id of -1 means the art is read from the media file itself; otherwise the
			// cached artwork for that album is used, and the default icon covers a miss.
			if (album_id == -1)
			{
				b = mMedia.getAlbumArt();
			}
			else
			{
				MediaUtils.FastBitmapDrawable tmp = MediaUtils.getCachedArtwork(getApplicationContext(), album_id, null);

				if (tmp != null)
				b = tmp.getBitmap();
			}

			if (b == null)
			{
				b = mDefaultAlbumIcon;
			}
		}
		return b;
	}

	private int getDefaultResId()
	{
		return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getDefaultResId()
				: R.drawable.missing_music;
	}

	private String getAlbumArtPath()
	{
		// If there is no media source and no mMedia, the playlister's own art path is used, for
		// example the imagePath given to openfile.
		return mMediaSourceMap.containsKey(mPlayerType) ? mMediaSourceMap.get(mPlayerType).getAlbumArtPath()
				: mMedia == null ? mPlaylister.getAlbumArtPath() : mMedia.getThumbnailFile();
	}

	private PhoneStateListener mPhoneListener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// retrieve if the resume music user setting is on
			boolean resumeMusic = IMPUtil.getPref(MediaPlaybackService.this, "RealPlayer.general.setting.resume_music_key", true);
			try
			{
				switch (state)
				{
					case TelephonyManager.CALL_STATE_RINGING:
					{
						int ringvol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
						// A ringer set to zero volume leaves music alone; otherwise the case falls
						// through and is handled exactly like an answered call.
						if (ringvol == 0)
						{
							break;
						}
					}
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// pause the music while a conversation is in progress
						if (mBinder.isPlaying() && !mBinder.isPaused())
						{
							mResumeAfterCall = true;
							mBinder.pause();
							if (resumeMusic) {
								mPlayer.setPlayMode(3);
							}
						}
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						// Playback is resumed only if it was paused by a call and the resume
						// setting is on.
						if (mResumeAfterCall && resumeMusic)
						{
							// resume playback only if music was paused
							// because of a phone call and resume on playcall user setting is on
							mBinder.play();
							mResumeAfterCall = false;
						}
						break;
					default:
						Log.d(TAG, "Unknown phone state=" + state);
						break;
				}
			}
			catch (RemoteException e)
			{
			}
		}
	};

   private void toggleCrossfading() {
        if (mPlayer != null) {
            // The flag is copied back from the player so that next and onTrackEnded agree with the
            // player's actual mode.
            mPlayer.toggleCrossfading();
            isCrossfading = mPlayer.isCrossfading();
        }
    }

       private void resetCrossfading() {
        if (mPlayer != null) {
            // Re-reads the player's crossfading state without changing it.
            isCrossfading = mPlayer.isCrossfading();
        }
    }

	/**
	 * Interface handed to bound clients; each method forwards to the service method of the same
	 * name. Remote calls can arrive on binder threads rather than the main thread.
	 */
	private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub()
	{

		public void open(int[] list, int position)
		{
			MediaPlaybackService.this.open(list, position);
		}

		public int getQueuePosition()
		{
			return MediaPlaybackService.this.getQueuePosition();
		}

		public boolean isPlaying()
		{
			return MediaPlaybackService.this.isPlaying();
		}

		public boolean isPaused()
        {
		    return MediaPlaybackService.this.isPaused();
		}

		public void stop()
		{
			MediaPlaybackService.this.stop();
		}

		public void pause()
		{
			MediaPlaybackService.this.pause();
		}

		public void play()
		{
			MediaPlaybackService.this.play();
		}

		public void prev()
		{
			MediaPlaybackService.this.prev();
		}

		public void next()
		{
			// A skip requested by a client always counts as forced.
			MediaPlaybackService.this.next(true);
		}

		public void enqueue(int[] list, int action)
		{
			MediaPlaybackService.this.enqueue(list, action);
		}

		public int[] getQueue()
		{
			return MediaPlaybackService.this.getQueue();
		}

		public String getPath()
		{
			return MediaPlaybackService.this.getPath();
		}

		public int getAudioId()
		{
			return MediaPlaybackService.this.getAudioId();
		}

		public long position()
		{
			return MediaPlaybackService.this.position();
		}

		public long duration()
		{
			return MediaPlaybackService.this.duration();
		}

		public long seek(long pos)
		{
			return MediaPlaybackService.this.seek(pos);
		}

		public void setShuffleMode(int shufflemode)
		{
			MediaPlaybackService.this.setShuffleMode(shufflemode);
		}

		public int getShuffleMode()
		{
			return MediaPlaybackService.this.getShuffleMode();
		}

		public int removeTracks(int first, int last)
		{
			return MediaPlaybackService.this.removeTracks(first, last);
		}

		public int removeTrack(int id)
		{
			return MediaPlaybackService.this.removeTrack(id);
		}

		public void setRepeatMode(int repeatmode)
		{
			MediaPlaybackService.this.setRepeatMode(repeatmode);
		}

		public int getRepeatMode()
		{
			return MediaPlaybackService.this.getRepeatMode();
		}

		public int getMediaMountedCount()
		{
			return MediaPlaybackService.this.getMediaMountedCount();
		}

		public int getBufferedPecentage()
		{
			return MediaPlaybackService.this.getBufferedPecentage();
		}

		public int getPlayMode()
		{
			return MediaPlaybackService.this.getPlayMode();
		}

		public void openfileAsync(String path, String imagePath)
		{
			MediaPlaybackService.this.openAsync(path, imagePath);
		}

		public void openfile(String path, String imagePath)
		{
			// Files opened by path from a client are always one-shot, so next and prev restart
			// them instead of moving through the queue.
			MediaPlaybackService.this.open(path, imagePath, true);
		}

		public String getAlbumArtPath() throws RemoteException
		{
			return MediaPlaybackService.this.getAlbumArtPath();
		}

		public String getTrackName() throws RemoteException
		{
			return MediaPlaybackService.this.getTrackName();
		}

		public void setPlayerType(int playerType)
		{
			MediaPlaybackService.this.setPlayerType(playerType);
		}

		public void setContext(Context context) {
		    MediaPlaybackService.this.setContext(context);
		}

	    public void setIntent(Intent intent) {
	        MediaPlaybackService.this.setIntent(intent);
	    }

		public int getPlayerType()
		{
			return MediaPlaybackService.this.getPlayerType();
		}

		public String getAlbumName() throws RemoteException
		{
			return MediaPlaybackService.this.getAlbumName();
		}

		public String getArtistName() throws RemoteException
		{
			return MediaPlaybackService.this.getArtistName();
		}

		@Override
		public int toggleRepeatMode() throws RemoteException
		{

			return MediaPlaybackService.this.toggleRepeatMode();
		}

		@Override
		public int toggleShuffleMode() throws RemoteException
		{
			return MediaPlaybackService.this.toggleShuffleMode();
		}

		@Override
		public void startPositionUpdate() throws RemoteException
		{
			// Pushes a widget update tagged START_POSITION_UPDATE.
			MediaPlaybackService.this.updateWidgets(START_POSITION_UPDATE);
		}

		@Override
		public boolean isActive() throws RemoteException
        {
            return MediaPlaybackService.this.isActive();
        }

		public boolean isStreaming()
        {
            return MediaPlaybackService.this.isStreaming();
        }
		
		public int[] getPlaybackHistory()
		{
			return MediaPlaybackService.this.getPlaybackHistory();
		}
		
		@Override
		public boolean isInitialized() throws RemoteException
		{
			return MediaPlaybackService.this.isInitialized();
		}
		
		@Override
		public void notifyMessage(String type, int msgId) throws RemoteException {
			MediaPlaybackService.this.notifyMessage(type, msgId);
		}

		@Override
		public void toggleCrossfading() throws RemoteException {
			MediaPlaybackService.this.toggleCrossfading();
		}

		@Override
		public void resetCrossfading() throws RemoteException {
			MediaPlaybackService.this.resetCrossfading();
		}

		@Override
		public HXEqualizer getEqualizer()
		{
			return MediaPlaybackService.this.getEqualizer();
		}

		@Override
		public void setMediaVolume(float leftVolume, float rightVolume) {
			MediaPlaybackService.this.setMediaVolume(leftVolume, rightVolume);
		}
	};

	/**
	 * stopForeground is called from this class to avoid
	 * VerifyError on older os.
	 *
	 */
	public static class MediaPlaybackServiceHelper {
		/**
		 * Called only after the API-level check in _stopForeground.
		 */
		public static void stopForeground(Service service, boolean removeNotification) {
			service.stopForeground(removeNotification);
		}
	}
}
