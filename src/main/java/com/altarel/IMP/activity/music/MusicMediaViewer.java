/*
 * Base activity for the music list screens. It inflates a layout picked by the subclass
 * constructor, wires a search bar that hands queries to SearchActivity, and keeps an inline mini
 * player in step with playback. onResume registers a receiver for play-state and completion
 * broadcasts and asks MediaUtils whether anything plays, to decide if the inline player container
 * shows; onDestroy stops the player's elapsed-time loop and unregisters the receiver. The play-all
 * helpers turn a cursor, the whole external audio table or a playlist into an id array, start
 * playback through MediaUtils and open NowPlaying when that succeeds. Shuffle and repeat are tied
 * to a playlist code saved in preferences.
 */
package com.altarel.IMP.activity.music;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarel.IMP.DataStore;
import com.altarel.IMP.MediaPlaybackService;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.RealMediaStore;
import com.altarel.IMP.activity.core.IMPTabSwitchActivity;
import com.altarel.IMP.activity.search.SearchActivity;
import com.altarel.IMP.photo.MediaViewer;
import com.altarel.RealPlayer.na.R;
import com.altarel.util.IMPUtil;
import com.altarel.util.Log;

/**
 * Subclasses choose the layout through a constructor and set mCurrentPlaylistCode; the shuffle and
 * repeat helpers read that code, so it has to be set before they are called to have any effect.
 */
public abstract class MusicMediaViewer extends MediaViewer {

	private static String TAG = "RP-MusicMediaViewer";
	public static final String AB_LIST_TO_UPDATE = "audioBrowser_list_to_update";
	public static final int ALL_MUSIC = 0;
	public static final int ARTISTS = 1;
	public static final int ALBUMS = 2;
	public static final int GENRES = 3;
	public static final int PLAYLIST = 4;

	protected static String PREF_PLAYLIST_CODE = "prefPlayListCode";

    public static final String PLAYLIST_ID = "com.altarel.RealPlayer.na.musicmedia.playlistId";
    public static final String POS_IN_LIST = "com.altarel.RealPlayer.na.musicmedia.posinlist";
    public static final String TITLE_STRING = "com.altarel.RealPlayer.na.musicmedia.titleString";
    public static final String TOP_STRING = "com.altarel.RealPlayer.na.musicmedia.topString";
    public static final String TRACKS = "com.altarel.RealPlayer.na.musicmedia.tracks";
    public static final String UPDATE_LIST = "com.altarel.RealPlayer.na.updatelist";
    public static String INTENT_AUDIO_LIST = "com.altarel.RealPlayer.na.audioList";
    
    /**
     * Static, so it is shared by every screen built on this class; onResume resets it from the
     * service, while the receiver and onNetworkDisconnected read and clear it.
     */
    private static int inlinePlayer = MediaPlaybackService.PLAYER_NONE;
    /**
     * Static cache of the default album icon, built once by the first inline player and kept for
     * later screens.
     */
    private static BitmapDrawable mDefaultAlbumIcon = null;
    
    protected final static int SONG_PLAY = 11;
    protected final static int SONG_ADD_TO_PLAYLIST = 12;
    protected final static int SONG_DELETE = 13;
    protected final static int SONG_SHARE = 14;
    protected final static int SONG_FM_TRANSMIT = 15;

    protected int mRequestCodeForAudioSettings = -1;
    
    protected boolean mShuffle = false;
    /**
     * Passed unchanged to MediaUtils.setRepeatMode; forced to 0 when this screen's playlist is not
     * the saved one.
     */
    protected int mRepeat = 0;
    
    protected final static int SHUFFLE_DEFAULT = 0;
    protected final static int REPEAT_DEFAULT = 0;
    
    /**
     * Null or empty means the screen has no playlist identity: isCurrentPlaylist then returns
     * false and saveShuffleRepeatInfo only logs.
     */
    protected String mCurrentPlaylistCode;
	protected int mLayoutToInflate;
	protected Button shuffleButton;
	protected TextView topText;
	protected TextView titleText;
	private View headView = null;

	/**
	 * True while the search bar replaces the title header; only toggleSearch flips it.
	 */
	private boolean searchEntryOn = false;
	private EditText searchText;
	private RelativeLayout searchLayout;

	private _inlineMusicPlayer iMusicPlayer = null;
	private FrameLayout mInlinePlayers;
	/**
	 * Mirror of the search field kept by its TextWatcher; set to null right after a search is
	 * launched.
	 */
	private String search_key_words;

    protected MusicMediaViewer() {
    	// Inflate the "normal" list view
    	mLayoutToInflate = R.layout.tracks_browser;
    }
    
    protected MusicMediaViewer(int layoutID) {
    	// Inflate the specified list view
    	mLayoutToInflate = layoutID;
    }
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before any findViewById below, since loadSearch and the
		// _inlineMusicPlayer constructor both look up views inside it.
		setContentView(mLayoutToInflate);

		mMediaView = (ListView) findViewById(R.id.MediaItemListView);
		shuffleButton = (Button) findViewById(R.id.shuffleButtonView);
		// Starts invisible; initShuffleRepeatUI later sets its image and enabled state but never
		// its visibility.
		shuffleButton.setVisibility(View.INVISIBLE);
		topText = (TextView) findViewById(R.id.TopText);	
		titleText = (TextView) findViewById(R.id.TitleText);	
		headView = findViewById(R.id.secondLevelActivityTitle);
		loadSearch();
		// Created only after the content view exists, because its constructor looks up the player
		// views and builds the elapsed-time handler.
		iMusicPlayer = new _inlineMusicPlayer(this);
		mInlinePlayers = (FrameLayout)findViewById(R.id.inline_players);
		
		IMPTabSwitchActivity.setCurrentTabTag("music");
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
		filter.addAction(MediaPlaybackService.PLAYBACK_COMPLETE);
		// While this receiver is registered, play-state and completion broadcasts reach
		// mStatusListener, which shows, refreshes or hides the inline player.
		registerReceiver(mStatusListener, filter);
		// Sets the static field, which onNetworkDisconnected also reads.
		inlinePlayer = MediaPlaybackService.PLAYER_NONE;
		// For example, with nothing playing inlinePlayer stays PLAYER_NONE and the switch below
		// hides the whole container.
		if (MediaUtils.isPlaying()) {
			inlinePlayer = MediaUtils.getPlayerType();
		}
		
		// Reset to hidden first so the switch alone decides what shows. PLAYER_NONE (nothing
		// playing) hides the container, PLAYER_MUSIC shows the music player, and any other type
		// leaves the container visible without it.
		iMusicPlayer.hide();
		mInlinePlayers.setVisibility(View.VISIBLE);
		switch (inlinePlayer) {
		case MediaPlaybackService.PLAYER_NONE: {		
			mInlinePlayers.setVisibility(View.GONE);
		}
		break;
		case MediaPlaybackService.PLAYER_MUSIC: {
			iMusicPlayer.show();
		}
		break;
		default:
		break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued elapsed-time messages so no position update runs once the activity is gone.
		iMusicPlayer.destoryHandler();
		unregisterReceiver(mStatusListener);
	}
	
	@Override
	public void doOnServiceConnectedWork() {
	}
    
    public void doOnServiceDisconnectedWork() {
    	// do nothing special
    	 
     }

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {    
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.music_default_menu, menu);
	     return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.playAll:
	        playAllSongs();
	        return true;
	    default:
	        return false;
	    }
	}
	
	/**
	 * play all the songs
	 */
	public void playAllSongs() {
	    // Queries every external audio row sorted by TITLE_KEY, so playback order is title-key
	    // order; ids come from the _ID column and the cursor is closed right after.
	    Cursor c;
	    String [] mCursorCols = new String [] {
	            MediaStore.Audio.Media._ID,
	            MediaStore.Audio.Media.TITLE,
	            MediaStore.Audio.Media.TITLE_KEY };
	    
		int [] ids = null;
		c = getContentResolver ().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, null, null, MediaStore.Audio.Media.TITLE_KEY);
	    if (c != null) {
			ids = DataStore.getInstance().getIdsFromCursor(BaseColumns._ID, c);
			c.close();
	    }
		
		// If the query returned null, ids stays null and the call is made anyway; NowPlaying opens
		// only when playAll reports true.
		if (MediaUtils.playAll(this, ids, 0)) {
			Intent intent = new Intent(this, NowPlaying.class);
			intent.putExtra("com.altarel.RealPlayer.na", true);
			startActivity(intent);
		}
	}

	/**
	 * play all the songs in a given cursor
	 * @param c cursor with the songs; it is closed afterwards
	 */
	public void playAllSongs(Cursor c) {
	    // Same flow as the no-argument version, but the caller supplies the rows and their order;
	    // the cursor is closed here, so the caller must not use it afterwards.
	    int[] ids = null;
	    if (c != null) {
			ids = DataStore.getInstance().getIdsFromCursor(BaseColumns._ID, c);
			c.close();
	    }
		if (MediaUtils.playAll(this, ids, 0)) {
			Intent intent = new Intent(this, NowPlaying.class);
			intent.putExtra("com.altarel.RealPlayer.na", true);
			startActivity(intent);
		}
	}
	
	/**
	 * play all the songs from a given playlist
	 * @param playlistId
	 */
	public void playAllPlaylistSongs(int playlistId) {
	    // Playback starts at index 0 of the playlist's audio ids as DataStore returns them.
	    int[] IDs = DataStore.getInstance().getAudioIDsByPlaylistID(playlistId);
		if (MediaUtils.playAll(this, IDs, 0)) {
			Intent intent = new Intent(this, NowPlaying.class);
			intent.putExtra("com.altarel.RealPlayer.na", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Clears the text on every toggle, so each opening starts empty; closing also hides the soft
	 * keyboard through the field's window token.
	 */
	private void toggleSearch() {
		searchEntryOn = !searchEntryOn;
		searchText.getEditableText().clear();
		if (searchEntryOn) {
			searchLayout.setVisibility(View.VISIBLE);
			headView.setVisibility(View.GONE);
		} else {
			headView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			// hide the soft keyboard if it's showing
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
		}
	}
	
	private void loadSearch() {
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchLayout = (RelativeLayout) findViewById(R.id.screen_search_layout_tb2);
		Button searchCancelButton = (Button) findViewById(R.id.title_13_btn_1x1);
		Button searchQueryButton = (Button) findViewById(R.id.title_13_imgbtn_1x2);
		searchText = (EditText) findViewById(R.id.title_13_inputfield_1x1);
		searchButton.setVisibility(View.VISIBLE);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleSearch();
			}
		});
		
		searchQueryButton.setVisibility(View.VISIBLE);
		searchQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSearchActivity();
			}
		});
		
		// Only clears the text and leaves the bar open; the bar is closed by the search button,
		// the back key or a launched search.
		searchCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText.getEditableText().clear();
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN keeps the matching key-up from starting a second
				// search; because startSearchActivity always returns false, Enter is never
				// reported as consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						return startSearchActivity();
					}
				}
				return false;
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			// The only place the query is captured; startSearchActivity reads this copy, not the
			// field itself.
			public void afterTextChanged(Editable s) {
				search_key_words = s.toString();
			}
		});
	}
	
	/**
	 * A null or blank query does nothing, e.g. "   " trims to "" and is ignored. Otherwise
	 * SearchActivity starts with the text under SearchManager.QUERY, the copy is cleared and the
	 * bar closes; the method always returns false.
	 */
	private boolean startSearchActivity() {
		if (search_key_words != null && !search_key_words.trim().equals("")) {
			Intent intent = new Intent();
			intent.setClass(MusicMediaViewer.this, SearchActivity.class);
			intent.putExtra(SearchManager.QUERY, search_key_words);
			startActivity(intent);
			search_key_words = null;
			toggleSearch();
		}
		return false;
	}
	
	/**
	 * Returns whether this playlist is the one saved in preferences.
	 */
	protected boolean isCurrentPlaylist() {

		// True only when both codes are non-empty and equal, e.g. "A" and a saved "A" give true,
		// while no saved code gives false.
		boolean result = false;
		
		Log.v(TAG, "isCurrentPlaylist:mCurrentPlaylistCode:" + mCurrentPlaylistCode);

		if (mCurrentPlaylistCode != null && mCurrentPlaylistCode.length() != 0) {
			String savedPlayListCode = IMPUtil.getPref(MusicMediaViewer.this, PREF_PLAYLIST_CODE, null);
			if (savedPlayListCode != null && savedPlayListCode.length() != 0
					&& mCurrentPlaylistCode.equals(savedPlayListCode)) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Read shuffle and repeat preferences, and update the UI buttons.
	 * 
	 */
	protected void initShuffleRepeatUI(boolean enableShuffleButton) {

		// disable shuffle and repeat if this is not the current playlist
		if (!isCurrentPlaylist()) {
			// A screen that is not the saved playlist ignores the stored preferences and shows
			// shuffle off with repeat 0.
			mShuffle = false;
			mRepeat = 0;
		}
		else {
			mShuffle = IMPUtil.getPref(getApplicationContext(), "shuffle", false);
			// Repeat is read from preferences as a long and narrowed to int.
			mRepeat = (int) IMPUtil.getPref(getApplicationContext(), "repeat", 0L);
		}

		// initialize shuffle button to match current state

		if (mShuffle) {
			shuffleButton.setBackgroundResource(R.drawable.shuffle_on);
		} else {
			shuffleButton.setBackgroundResource(R.drawable.shuffle_off);
		}

		// Whether the button is enabled is set independently of whether shuffle is on.
		if (enableShuffleButton) {
			shuffleButton.setEnabled(true);
		} else {
			shuffleButton.setEnabled(false);
		}
	}

	/**
	 * Pushes mShuffle and mRepeat to the playback service, then saves the playlist code; saving it
	 * is what makes isCurrentPlaylist true for this playlist on a later screen.
	 */
	protected void saveShuffleRepeatInfo() {

		if (mCurrentPlaylistCode != null && mCurrentPlaylistCode.length() != 0) {

			// set shuffle and repeat state
			if (mShuffle) {
				MediaUtils.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
			} else {
				MediaUtils.setShuffleMode(MediaPlaybackService.SHUFFLE_NONE);
			}
			MediaUtils.setRepeatMode(mRepeat);

			// remember the playlist code so that we know this is the current
			// playlist
			IMPUtil.setPref(getApplicationContext(), PREF_PLAYLIST_CODE, mCurrentPlaylistCode);
		} else {
			Log.v(TAG, "saveShuffleRepeatInfo:mCurrentPlaylistCode:" + mCurrentPlaylistCode);
		}

	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back first closes an open search bar and only otherwise finishes; the search key toggles
		// the bar; any other key returns false so it is not reported as handled.
		boolean isKeyUsed = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (searchEntryOn) {
					toggleSearch();
					Log.e("jdoe", "toggleSearch");
				}	
				else {
					finish();
				}
			}
			break;
			case KeyEvent.KEYCODE_SEARCH:
				toggleSearch();
			break;		
			default:
				isKeyUsed = false;
		}
		
		return isKeyUsed;
	}
	
	/**
	 * Three cases: not playing and play mode other than 3 hides everything and resets
	 * inlinePlayer; playing with the container shown refreshes the song text for the music player;
	 * playing with the container hidden shows it, and shows the music player when that is the
	 * active type. Not playing with play mode 3 changes nothing.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (action.equals(MediaPlaybackService.PLAYBACK_COMPLETE) || 
            		action.equals(MediaPlaybackService.PLAYSTATE_CHANGED)) 
            {
            	if(!MediaUtils.isPlaying() && MediaUtils.getPlayMode() != 3) 
            	{
    				inlinePlayer = MediaPlaybackService.PLAYER_NONE;
            		iMusicPlayer.hide();
    				mInlinePlayers.setVisibility(View.GONE);
            	} 
            	else if(MediaUtils.isPlaying() && mInlinePlayers.getVisibility() == View.VISIBLE) 
            	{
					if(MediaUtils.getPlayerType() == MediaPlaybackService.PLAYER_MUSIC) 
					{
						iMusicPlayer.populateView();
					}
            	} 
            	else if(MediaUtils.isPlaying() && mInlinePlayers.getVisibility() != View.VISIBLE) 
            	{
					mInlinePlayers.setVisibility(View.VISIBLE);
					if(MediaUtils.getPlayerType() == MediaPlaybackService.PLAYER_MUSIC) 
					{
						iMusicPlayer.show();
					}
            	}
            }
        }
    };
	
	/**
	 * turn off music if it was started by this component
	 */
	@Override
	protected void onNetworkDisconnected() {
			//stop streaming when network is disconnected
			if(inlinePlayer == MediaPlaybackService.PLAYER_MUSIC && MediaUtils.isStreaming()) 
			{
				turnoffMusic();
				inlinePlayer = MediaPlaybackService.PLAYER_NONE;
				iMusicPlayer.hide();
				mInlinePlayers.setVisibility(View.GONE);
			}
	}
	
	/** Stops the music playback */
	private void turnoffMusic() {
		MediaUtils.stop();
	}
	
	/**
	 * Mini player bar inside the activity layout: song title, artist, elapsed time and duration,
	 * plus a button that opens NowPlaying. A Handler loop refreshes the elapsed time while it is
	 * shown.
	 */
	private class _inlineMusicPlayer implements View.OnClickListener {
		private final static int ALBUM_ART_ICON_WIDTH = 64;
		private final static int ALBUM_ART_ICON_HEIGHT = 64;
		private Activity mParentActivity;
		private TextView mSongTitle;
		private TextView mArtist;
		private TextView mElapsetime;
		private TextView mDuration;
		private RelativeLayout inlinePlayerView;
		private Button mNowPlaying;
		private Handler mElapseUpdater = null;
		private boolean mUpdateProgress = false;
		private boolean mViewPopulated = false;

		public _inlineMusicPlayer(Activity parent) {
			mParentActivity = parent;
			inlinePlayerView = (RelativeLayout)findViewById(R.id.inline_player_view);
			mSongTitle = (TextView) mParentActivity.findViewById(R.id.line1);
			mArtist = (TextView) mParentActivity.findViewById(R.id.line2);
			mElapsetime = (TextView) mParentActivity.findViewById(R.id.elapse);
			mDuration = (TextView) mParentActivity.findViewById(R.id.duration);
			mNowPlaying = (Button) mParentActivity.findViewById(R.id.NowPlayingButton);
			mNowPlaying.setOnClickListener(this);
			
			// Decodes the placeholder art once and scales it to 64x64 with filtering; the source
			// is recycled only when the scaler returned a different bitmap, since it can hand back
			// the same object.
			if (mDefaultAlbumIcon == null) {
				Bitmap posterArt = BitmapFactory.decodeResource(mParentActivity.getResources(), R.drawable.missing_music);
				Bitmap scaledArt = Bitmap.createScaledBitmap(posterArt, ALBUM_ART_ICON_WIDTH,
						ALBUM_ART_ICON_HEIGHT, true);
				if (posterArt != scaledArt) {
					posterArt.recycle();
				}
				mDefaultAlbumIcon = new BitmapDrawable(mParentActivity.getResources(), scaledArt);
			}

			// Each message updates the position, then queues the next one 950 ms later while
			// playback runs and mUpdateProgress is set; the hasMessages check keeps a single
			// pending message, so repeated show calls do not start parallel loops.
			mElapseUpdater = new Handler() {

				public void handleMessage(Message msg) {
					updatePosition();
					if (MediaUtils.isPlaying() && mUpdateProgress) {
						if(!mElapseUpdater.hasMessages(0))
							mElapseUpdater.sendEmptyMessageDelayed(0, 950);
					}

				}
			};
		}

		public void onClick(View v) {
			Intent intent = new Intent(mParentActivity, NowPlaying.class);
			intent.putExtra("com.altarel.RealPlayer.na", true);
			mParentActivity.startActivity(intent);
		}
		
		public void destoryHandler() {
			mElapseUpdater.removeMessages(0);
			mElapseUpdater = null;
		}

		/**
		 * Populates the views, starts the update loop and makes the bar visible; when the view is
		 * already populated it calls hide instead.
		 */
		public void show() {
			if (!mViewPopulated) {
				populateView();
				mUpdateProgress = true;
				mElapseUpdater.sendEmptyMessage(0);
				inlinePlayerView.setVisibility(View.VISIBLE);
			} else {
				hide();
			}
		}

		/**
		 * Clearing mViewPopulated makes the next show repopulate, and clearing mUpdateProgress
		 * stops the update loop after its next message.
		 */
		public void hide() {
			inlinePlayerView.setVisibility(View.GONE);
			mViewPopulated = false;
			mUpdateProgress = false;
		}

		public void populateView() 
		{		
			// With no current media nothing changes and mViewPopulated stays false.
			RealMediaStore.MediaFile audio = MediaUtils.getCurrentAudioMedia();
			if(audio != null) {
				String title = audio.getTitle();
				// MediaStore.UNKNOWN_STRING is swapped for a localized label; null titles and
				// artists are passed on as they are.
				if (title != null && title.equals(MediaStore.UNKNOWN_STRING))
					title = mParentActivity.getString(R.string.unknown);
				mSongTitle.setText(title);

				String artist = audio.getArtist();
				if (artist != null && artist.equals(MediaStore.UNKNOWN_STRING))
					artist = mParentActivity.getString(R.string.unknown_artist_name);
				mArtist.setText(artist);

				// The " / " prefix makes the duration read as a total after the elapsed time.
				StringBuffer sb = new StringBuffer(" / ");
				sb.append(MediaUtils.formatTime(audio.getDuration()));
				mDuration.setText(sb);
				updatePosition();
				mViewPopulated = true;
			}				
		}

		private void updatePosition() {
			long position = MediaUtils.getPosition();
			// A negative position is skipped, so the last shown elapsed time stays on screen.
			if (position >= 0) {
				mElapsetime.setText(MediaUtils.formatTime(position));
			}

		}
	}
}
