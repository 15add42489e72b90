/*
 * Static helpers shared by the player screens: they keep one connection to the playback service in
 * sService and forward playback, queue and equalizer calls to it, returning a fixed fallback value
 * whenever the service is not connected or a remote call throws. bindToMusicService starts and
 * binds the service for a Context, and no wrapper has any effect until the MusicServiceBinder
 * callback has arrived; unbindFromMusicService releases that Context's binding. Besides the
 * service calls, the class classifies media by file extension and URI prefix, formats times and
 * count labels, decodes and caches album art by album id, edits playlists and deletes tracks
 * through the content resolver and DataStore, and keeps a short recent-URL list in shared
 * preferences. CheckEqualizer reads the equalizer, balance and preamp settings from preferences
 * and pushes them to the service's equalizer.
 */
package com.altarel.IMP;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.SubMenu;
import android.widget.Toast;

import com.altarel.IMP.activity.core.IMPTabActivity;
import com.altarel.IMP.equalizer.HXEqualizer;
import com.altarel.RealPlayer.na.R;
import com.altarel.billing.BillingManager;
import com.altarel.util.IMPUtil;
import com.altarel.util.Log;
import com.altarel.widget.RealAlertDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaUtils {
    private static final String TAG = "RP-MediaUtils";
    
    /**
     * Type codes returned by getMediaFileType; -1 means the extension is absent or not in any of
     * the three extension tables.
     */
    public final static int UNKNOWN_FILE_TYPE = -1;
    public final static int AUDIO_FILE_TYPE = 0;
    public final static int VIDEO_FILE_TYPE = 1;
    public final static int IMAGE_FILE_TYPE = 2;
    /**
     * Category codes returned by getContentType. 0 is also that method's result when no prefix
     * matches, so media-provider content and unrecognized strings get the same code.
     */
    public final static int MEDIA_CONTENT_PROVIDER_CONTENT = 0;
    public final static int STREAMING_CONTENT = 1;
    public final static int SDCARD_FILE_CONTENT = 2;
    public final static int EMAIL_ATTACHMENT_CONTENT = 3;
    public final static int MMS_ATTACHMENT_CONTENT = 4;
    public final static int DRM_PROTECTED_CONTENT = 5;
    public final static int ON_PHONE_FLASH_CONTENT = 6;
    
    /**
     * Entries must be lower-case and carry no dot, because lookups lower-case the text after the
     * last dot before matching it against these tables.
     */
    private static final String[] videoExtensions = new String[] {
		"rm",
		"rv",
        "rmvb",
        "mp4",
        "mpv",
        "mkv",
        "mov",
        "3gp",
        "3g2",
        "wmv",
        "wm",
        "avi",
        "mpg",
        "ram",
        "rms",
	    "flv",
	    "m4v",
	    "f4v"
    };
    
    private static final String[] audioExtensions = new String[] {
        "aac",
        "ra",
        "wma",
        "mp3",
        "wav",
        "ogg",
        "m4p", //Apple protected iTunes  video and audio
        "m4a",
        "f4a"
    };
    
    private static final String[] imageExtensions = new String[] {
        "jpg",
        "jpeg",
        "jfif",
        "jpe",
        "png",
        "tiff",
        "gif",
        "bmp",
        "dib"
    };
    
    public static String LAST_TRACK_PLAYED_PREF = "lastTrackPlayedPref";
    public static String LAST_PLAYLIST_PLAYED_KEY_VAL_PREF = "lastPlaylistPlayedKeyVal";

    public static boolean slideShowMusicOn = false;
    
    public static int currentPlaylist = 0;
    
    
    public static String PLAYLIST_PREF = "playListPref";
    public static String PLAYLIST_PREF_EXTRA = "playListPrefExtra";
    public static String PLAYLIST_PREF_EXTRA1 = "playListPrefExtra1";

    public static boolean sSystemUsingDB = false;
    
    /**
     * Lower-case extension (no dot) to one of the type codes above. It is filled once by the
     * static block and only read afterwards.
     */
    private static HashMap<String, Integer> sFileTypeMap = new HashMap<String, Integer>();
    
    static {
        // Fills the map video first, then audio, then image. If an extension were listed in more
        // than one table, the type added last would win; the current tables share no entries.
        for (int i = 0; i < videoExtensions.length; i++) {
            sFileTypeMap.put(videoExtensions[i], VIDEO_FILE_TYPE);
        }
        for (int i = 0; i < audioExtensions.length; i++) {
            sFileTypeMap.put(audioExtensions[i], AUDIO_FILE_TYPE);
        }
        for (int i = 0; i < imageExtensions.length; i++) {
            sFileTypeMap.put(imageExtensions[i], IMAGE_FILE_TYPE);
        }
    }
    
    /**
     * Takes the text after the last '.', lower-cases it and looks it up. "Song.MP3" gives "mp3",
     * which is AUDIO_FILE_TYPE (0); "a.tar.gz" gives "gz", which is -1; "README" has no dot and
     * gives -1. A dot in a directory name also counts, so "/x.y/file" looks up "y/file" and
     * returns -1. filename must not be null.
     */
    public static int getMediaFileType(String filename) {
        int    eType = UNKNOWN_FILE_TYPE;
        int lastDotIndex = filename.lastIndexOf('.');
        if (-1 != lastDotIndex) {
        	Integer integer = sFileTypeMap.get(filename.substring(lastDotIndex + 1).toLowerCase());
            eType = integer == null ? UNKNOWN_FILE_TYPE : integer.intValue();
        }
        
        return(eType);
    }
    /**
     * Same suffix parsing as getMediaFileType. equals compares the boxed code with AUDIO_FILE_TYPE
     * by value, so only audio extensions return true and unknown ones return false.
     */
    public static boolean isAudio(String name) {
        boolean bRes = false;
        int lastDotIndex = name.lastIndexOf('.');
        if (-1 != lastDotIndex) {
        	Integer integer = sFileTypeMap.get(name.substring(lastDotIndex + 1).toLowerCase());
            bRes = integer != null && integer.equals(AUDIO_FILE_TYPE) ? true : false;
        } 
        return bRes;
    }
    
    /**
     * Same as isAudio, but true only for extensions in the video table.
     */
    public static boolean isVideo(String name) {
        boolean bRes = false;
        int lastDotIndex = name.lastIndexOf('.');
        if (-1 != lastDotIndex) {
        	Integer integer = sFileTypeMap.get(name.substring(lastDotIndex + 1).toLowerCase());
            bRes = (integer != null) && integer.equals(VIDEO_FILE_TYPE) ? true : false;
        } 
        return bRes;
    }
    
    /**
     * Same as isAudio, but true only for extensions in the image table.
     */
    public static boolean isImage(String name) {
        boolean bRes = false;
        int lastDotIndex = name.lastIndexOf('.');
        if (-1 != lastDotIndex) {
        	Integer integer = sFileTypeMap.get(name.substring(lastDotIndex + 1).toLowerCase());
            bRes = (integer != null) && integer.equals(IMAGE_FILE_TYPE) ?  true : false;
        } 
        return bRes;
    }
    
    /**
     * Turns milliseconds into "m:ss", or "h:mm:ss" once there is at least one hour. Zero or
     * negative input gives "0:00", and the sub-second remainder is dropped. For 3,725,000 ms: 3725
     * s, sec 5, min 62, hour 1, min 2, result "1:02:05". For 540,000 ms the result is "9:00",
     * because minutes are not padded when there is no hour part.
     */
    public static String formatTime(long nTimeMS) {
        String retString;
        
        if (0L >= nTimeMS) {
        	retString = "0:00";
        } else {
        	long seconds = nTimeMS / 1000L;
        	long sec = seconds % 60L;
        	long min = seconds / 60L;
        	long hour = min / 60L;
        	min = min % 60L;
        	StringBuilder sb = new StringBuilder();
                
        	if(hour > 0L) {
        		sb.append(hour);
        		sb.append(':');
        	}
                
        	// The minute field is padded to two digits only when an hour field comes before it;
        	// for 3,660,000 ms this gives "1:01:00", not "1:1:00".
        	if(hour > 0L && min < 10L) {
        		sb.append('0');
        	}
                
        	sb.append(min);
        	sb.append(':');
        	if (sec < 10L)
        	{
        		sb.append('0');
        	}
            sb.append(sec);
            retString = sb.toString();
        }
        return(retString);
    }
    
    /**
     * One-entry cache for getCurrentAudioMedia. It holds the last MediaFile looked up by id and is
     * reused while the service keeps reporting that id. clearMediaFile empties it.
     */
    private static RealMediaStore.MediaFile sMediaFile;
    
    public static void clearMediaFile(){
    	sMediaFile = null;
    }
    
    /**
     * Asks the service for the current audio id. A non-negative id is answered from sMediaFile
     * when the ids match, and otherwise from DataStore, which then refills the cache. A negative
     * id with sFilename set (playURL sets it) produces a placeholder MediaFile whose title is the
     * URL and whose duration comes from the service. The result is null when the service is
     * unbound, a remote call fails, or neither case applies.
     */
    public static RealMediaStore.MediaFile getCurrentAudioMedia() {
    	RealMediaStore.MediaFile media = null;
        
    	if (sService != null) {
    		try {
    			int songID = sService.getAudioId();
    			if (songID >= 0) {
    				// Clearing sFilename here means a later negative id gets no placeholder until
    				// playURL sets a name again. It also makes playURL's same-URL check fail, so
    				// the next playURL for that URL reopens it.
    				sFilename = null;
    				if(sMediaFile != null && sMediaFile.getId() == songID){
    					media = sMediaFile;
    				}else{
    					// Uses mContext, the Context last passed to bindToMusicService.
    					media = DataStore.getInstance(mContext).getAudioById(songID);
    					sMediaFile = media;
    				}
    			} else if (sFilename != null) {
    				// if we have no id, it should be streamed content, and a
    				// pseudo MediaFile is
    				// all we need here
    				media = RealMediaStore.getMediaStore().new MediaFile();
    				media.setDuration((int) sService.duration());
    				media.setTitle(sFilename);
    			}
            } catch (RemoteException cantHappen) {
            	Log.e(TAG,"getCurrentAudioMedia "+cantHappen.getMessage());
            }
        }
        
        return(media);
    }
    
    public static RealMediaStore.MediaFile getDefaultMedia() {
        return(RealMediaStore.getMediaStore().make(-1));
    }
    
    /**
     * Returns five slots around the current track: index 2 is the current track, 1 and 0 are one
     * and two ahead, and 3 and 4 are one and two behind. Slots that cannot be filled stay null,
     * and the whole array is null-filled when the service is unbound.
     */
    public static RealMediaStore.MediaFile[] get5Medias() 
    {
        RealMediaStore.MediaFile[] media = new RealMediaStore.MediaFile[5];
        
        if (sService != null) {
            try {
                int    pos;
                
                IMediaPlaybackService musicSvr = sService;
                if(musicSvr != null) {
    	            // Without shuffle, neighbours wrap around the queue with a single add or
    	            // subtract of its length. For a queue of 5 at position 4: slot 0 is position 1
    	            // (6-5), slot 1 is 0, slot 2 is 4, slot 3 is 3, slot 4 is 2. For a queue of 1,
    	            // position 2-1=1 is still out of range, so getMediaByPos leaves that slot
    	            // null.
    	            if(sService.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE) {
    	                int    queueLength = sService.getQueue().length;
    	                int    queuePos = sService.getQueuePosition();
    	                
    	                pos = queuePos + 2;
    	                if (pos < queueLength) {
    	                	media[0] = getMediaByPos(pos);
    	                } else {
    	                	media[0] = getMediaByPos(pos - queueLength);
    	                }
    	                
    	                pos = queuePos + 1;
    	                if (pos < queueLength) {
    	                	media[1] = getMediaByPos(pos);
    	                } else {
    	                	media[1] = getMediaByPos(pos - queueLength);
    	                }
    	                media[2] = getMediaByPos(queuePos);
    	                
    	                pos = queuePos - 1;
    	                if (pos >= 0) {
    	                	media[3] = getMediaByPos(pos);
    	                } else {
    	                	media[3] = getMediaByPos(queueLength + pos);
    	                }
    	                
    	                pos = queuePos - 2;    	                
    	                if (pos >= 0) {
    	                	media[4] = getMediaByPos(pos);
    	                } else {
    	                	media[4] = getMediaByPos(queueLength + pos);
    	                }
    	            } else {
    	            	// With shuffle on there is no known next track, so slots 0 and 1 stay
    	            	// null. The last two playback-history entries fill slots 3 and 4, and slot
    	            	// 4 is null when the history has only one entry.
    	            	media[0] = null;
    	            	media[1] = null;
    	            	media[2] = getCurrentAudioMedia();
    	            	int[]  history = sService.getPlaybackHistory();
    	            	if (history != null) {
    	            		pos = history.length - 1;
        	            	media[3] = getMediaByPos(history[pos]);
        	            	pos--;
        	            	if (pos < 0) {
        	            		media[4] = null;
        	            	} else {
        	            		media[4] = getMediaByPos(history[pos]);
        	            	}
    	            	} else {
    	            		media[3] = null;
    	            		media[4] = null;
    	            	}
    	            }
                }
            } catch (RemoteException cantHappen) {
            	Log.e(TAG,"getNextAudioMedia exception: " + cantHappen.getMessage());
            }
        }
        
        return(media);
    }
    
    /**
     * Next queue entry. Past the end it wraps to position 0 only when doWrap is true; otherwise it
     * returns null.
     */
    public static RealMediaStore.MediaFile getNextAudioMedia(boolean doWrap) {
        RealMediaStore.MediaFile media = null;
        if (sService != null) {
            try {
                int pos = sService.getQueuePosition() + 1;
                if (pos < sService.getQueue().length) {
                	media = getMediaByPos(pos);
                } else {
                	if (doWrap) {
                		media = getMediaByPos(0);
                	}
                }
            } catch (RemoteException cantHappen) {
            	Log.e(TAG,"getNextAudioMedia exception: " + cantHappen.getMessage());
            }
        }
        return(media);
    }
    
    /**
     * Previous queue entry. Before position 0 it wraps to the last position only when doWrap is
     * true; otherwise it returns null.
     */
    public static RealMediaStore.MediaFile getPreviousAudioMedia(boolean doWrap) {
    	RealMediaStore.MediaFile media = null;
        if (sService != null) {
            try {
                int pos = sService.getQueuePosition() - 1;
                if (pos >= 0) {
                	media = getMediaByPos(pos);
                } else {
                	if (doWrap) {
                		media = getMediaByPos(sService.getQueue().length - 1);
                	}
                }
            } catch (RemoteException cantHappen) {
            	Log.e(TAG,"getPreviousAudioMedia exception: " + cantHappen.getMessage());
            }
        }
        return(media);
    }
    /**
     * Resolves a queue position to a MediaFile through getMediaById, which asks for art update.
     * Positions outside 0 to queue length - 1, a null queue, an unbound service or a remote
     * failure all give null.
     */
    public static RealMediaStore.MediaFile getMediaByPos(int pos) {
    	RealMediaStore.MediaFile media = null;
        if (sService != null) {
            try {
                int[] queue = sService.getQueue();
                if(queue != null && pos < sService.getQueue().length && pos >= 0) {
                	media = getMediaById(queue[pos]);    	
                }
            } catch (RemoteException cantHappen) {
            	Log.e(TAG,"getMediaByPos exception: " + cantHappen.getMessage());
            }
        }
        return(media);
    }
  
    /**
     * Same as the two-argument overload with artUpdate true.
     */
    public static RealMediaStore.MediaFile getMediaById(int id) {
        return( DataStore.getInstance().getAudioById(id,true) );
    }
    
    public static RealMediaStore.MediaFile getMediaById(int id,boolean artUpdate) {
        return( DataStore.getInstance().getAudioById(id , artUpdate ) );
    }
    
    /**
     * The service's queue as audio ids, or null when unbound or when the remote call fails.
     */
    public static int[] getCurrentPlaylist() {
        int[] retVal = null; 
        if (sService != null) {
            try {
                retVal = sService.getQueue();
            }catch (RemoteException cantHappen) {
            	Log.e(TAG,"getCurrentPlaylist "+cantHappen.getMessage());
            }
        }
        return retVal;
    }
    
    /**
     * One shared builder that the formatter writes into, with the locale fixed when the class
     * loads. Each use must reset the builder length to 0 before format and copy the text out
     * before the next format.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();;
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());;
    
    /**
     * Exactly one song gives only the "onesong" string, even for a known album. Otherwise a known
     * artist or album gets the plural album text for numalbums, then the separator, then the
     * plural song text for numsongs. An unknown one gets only the song text. Each plural pattern
     * is chosen by getQuantityText for its count and then filled with that count.
     */
    public static String makeAlbumsSongsLabel(
		Context context, 
		int numalbums, 
		int numsongs,
		boolean isUnknown
	) {
        // There are two formats for the albums/songs information:
        // "N Song(s)"  - used for unknown artist/album
        // "N Album(s)" - used for known albums, artists
        
        StringBuilder songs_albums = new StringBuilder();
        
        if (numsongs == 1) {
        	songs_albums.append(context.getString(R.string.onesong));
        } else {
            Resources r = context.getResources();
            if (! isUnknown) {
                String f = r.getQuantityText(R.string.Nalbums, numalbums).toString();
                sFormatBuilder.setLength(0);
                sFormatter.format(f, Integer.valueOf(numalbums));
                songs_albums.append(sFormatBuilder);
                songs_albums.append(context.getString(R.string.albumsongseparator));
            }
            String f = r.getQuantityText(R.string.Nsongs, numsongs).toString();
            sFormatBuilder.setLength(0);
            sFormatter.format(f, Integer.valueOf(numsongs));
            songs_albums.append(sFormatBuilder);
        }
        return songs_albums.toString();
    }
    
    /**
     * Remote interface to the playback service. MusicServiceBinder sets it on connect and clears
     * it on disconnect, and every wrapper checks it for null before calling.
     */
    private static IMediaPlaybackService sService = null;
    /**
     * One binder per Context, so unbindFromMusicService can hand the same ServiceConnection back
     * to unbindService. A second bind from the same Context replaces the stored entry.
     */
    private static HashMap<Context, MusicServiceBinder> sMusicConnectionMap = new HashMap<Context, MusicServiceBinder>();
    /**
     * The Context of the most recent bindToMusicService call. It is used for the connected
     * broadcast and for DataStore lookups in getCurrentAudioMedia and deleteTracks.
     */
    private static Context mContext = null;
    
    /**
     * false both when not playing and when the service is unbound or the call fails.
     */
    public static boolean isPlaying() {
    	boolean retVal = false;
    	try {
    		if(sService != null && sService.isPlaying())retVal = true;
    	} catch(RemoteException e) {
    		Log.e(TAG, "isPlaying threw exception");
    	}
    	return retVal;
    }
    public static boolean isPaused() {
    	boolean retVal = false;
    	try {
    		if(sService != null && sService.isPaused())retVal = true;
    	} catch(RemoteException e) {
    		Log.e(TAG, "isPaused threw exception");
    	}
    	return retVal;
    }
    /**
     * Starts the service before binding, so it keeps running as a started service apart from this
     * binding, and then binds with flags 0 through a new MusicServiceBinder stored for this
     * Context. Returns bindService's result, or false if anything threw. sService is set later,
     * when the connection callback arrives.
     */
    public static boolean bindToMusicService(Context context) {
    	boolean ret = false;
    	mContext = context;
    	try {
        	context.startService(new Intent(context, MediaPlaybackService.class));
        	MusicServiceBinder sb = new MusicServiceBinder(mMusicServiceConnection);
        	sMusicConnectionMap.put(context, sb);
        	ret = context.bindService((new Intent(context, MediaPlaybackService.class)), sb, 0);
        	Log.d(TAG,"SERVICE: Bound.");
        }catch (Exception e) {
        	Log.e(TAG,"bindToMusicService "+e.getMessage());
        }    	
    	return ret;
    }
    /**
     * Chained callback behind each MusicServiceBinder. When reached that way sService is already
     * set, so the null check leaves it unchanged. The broadcast then tells listeners that the
     * wrappers in this class can reach the service.
     */
    protected static ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, android.os.IBinder obj) {
        	Log.d(TAG,"onServiceConnected");
            if(sService == null) {
            	sService = IMediaPlaybackService.Stub.asInterface(obj);
            }
            if (mContext != null) {
                Intent i = new Intent(MediaPlaybackService.MEDIA_PLAYBACK_SERVICE_CONNECTED);
                mContext.sendBroadcast(i);
            }
        }
        // Nothing to do here; MusicServiceBinder clears sService right after calling this.
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    /**
     * Unbinds only a Context that bindToMusicService stored; any other Context is logged and
     * ignored. sService is not cleared here; only a disconnect callback clears it.
     */
    public static void unbindFromMusicService(Context context) {
        MusicServiceBinder sb = sMusicConnectionMap.get(context);
        if (sb == null) {
        	Log.e(TAG,"SERVICE: Trying to unbind for unknown Context");
        } else {
        	Log.d(TAG,"SERVICE: Unbound.");
            context.unbindService(sb);
            sMusicConnectionMap.remove(context);
        }
    }
    /**
     * -1 when unbound or when the remote call fails.
     */
    public static int getAudioId() {
    	if (sService != null) {
    		try {
    			return sService.getAudioId();
    		} catch (RemoteException ex) {
    		}
    	}
		return -1;
    }
    
    /**
     * 0 when unbound or when the remote call fails.
     */
    public static int getShuffleMode() {
    	if (sService != null) {
    		try {
    			return sService.getShuffleMode();
    		} catch (RemoteException ex) {
    		}
    	}
    	return 0;
    }

    /**
     * A track counts as loaded when the service reports a non-null path; false when unbound or on
     * failure.
     */
    public static boolean isMusicLoaded() {
    	if (sService != null) {
    		try {
    			return (sService.getPath() != null);
    		} catch (RemoteException ex) {
    		}
    	}
    	return false;
    }
    
    /**
     * Per-bind ServiceConnection. It publishes the interface to sService first, so
     * initAlbumArtCache, which calls through sService, can run, and only then forwards to the
     * chained callback.
     */
    private static class MusicServiceBinder implements ServiceConnection
    {
        ServiceConnection mCallback;
        MusicServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            sService = IMediaPlaybackService.Stub.asInterface(service);
            Log.d(TAG,"SERVICE: connected, sService assigned");
            initAlbumArtCache();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
            
        }
        public void onServiceDisconnected(ComponentName className)
        {
        	if (mCallback != null) {
        		mCallback.onServiceDisconnected(className);	
        	}
            // Cleared after the callback has run, so the chained callback still sees the old
            // interface.
            sService = null;
        }
    }
    
    /**
     * Menu item ids used by makePlaylistMenu and the screens. All values differ; CHILD_MENU_BASE
     * is 12 and QUEUE is 13.
     */
    public interface Defs {
        public final static int OPEN_URL = 0;
        public final static int ADD_TO_PLAYLIST = 1;
        public final static int USE_AS_RINGTONE = 2;
        public final static int PLAYLIST_SELECTED = 3;
        public final static int NEW_PLAYLIST = 4;
        public final static int PLAY_SELECTION = 5;
        public final static int GOTO_START = 6;
        public final static int GOTO_PLAYBACK = 7;
        public final static int PARTY_SHUFFLE = 8;
        public final static int SHUFFLE_ALL = 9;
        public final static int DELETE_ITEM = 10;
        public final static int SCAN_DONE = 11;
        public final static int QUEUE = 13;
        public final static int CHILD_MENU_BASE = 12;
    }
    

    /**
     * Rebuilds the "add to" submenu: a Queue item and a New Playlist item first, then one
     * PLAYLIST_SELECTED item per named playlist, sorted by name. Each playlist item carries the
     * playlist id in the "playlist" extra of its Intent. If the query returns null, only the first
     * two items are added.
     */
    public static void makePlaylistMenu(Context context, SubMenu sub) {
        String[] cols = new String[] {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
        };
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            System.out.println("resolver = null");
            return;
        }
        
        // Leaves out playlists whose name is empty.
        String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";
        
        Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null,
                MediaStore.Audio.Playlists.NAME);
        sub.clear();
        sub.add(1, Defs.QUEUE, 0, R.string.queue);
        sub.add(1, Defs.NEW_PLAYLIST, 0, R.string.new_playlist);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            while (! cur.isAfterLast()) {
                Intent intent = new Intent();
                intent.putExtra("playlist", cur.getInt(0));
                sub.add(1, MediaUtils.Defs.PLAYLIST_SELECTED, 0, cur.getString(1)).setIntent(intent);
                cur.moveToNext();
            }
        }
        if (cur != null) {
        	cur.close();
        }
    }
    
    /**
     * Appends the ids to the end of the service queue and shows a plural "N tracks added" toast.
     * Nothing happens when unbound, and no toast appears if the remote call fails.
     */
    public static void addToCurrentPlaylist(Context context, int [] list) {
        if (sService == null) {
            return;
        }
        try {
            sService.enqueue(list, MediaPlaybackService.LAST);
            String message = context.getResources().getQuantityString(
                        R.string.NNNtrackstoplaylist, list.length, Integer.valueOf(list.length));
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (RemoteException ex) {
        }
    }

    /**
     * Counts the playlist's current members and uses that count as the first play order, so new
     * rows continue the sequence. A playlist with 4 members and list {11, 12} gets rows (play
     * order 4, id 11) and (5, id 12). Any exception in the insert returns without a toast, and the
     * finally block still closes the cursor. A null cursor means nothing is inserted.
     */
    public static void addToPlaylist(Context context, int [] list, long playlistid) {
        if (list == null) {
        	Log.e(TAG,"ListSelection null");
        } else {
            
            int size = list.length;
            ContentValues[] values = new ContentValues[size];
            ContentResolver resolver = context.getContentResolver();
            // need to determine the number of items currently in the playlist,
            // so the play_order field can be maintained.
            String[] cols = new String[] {
                    "count(*)"
            };
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
            Cursor cur = resolver.query(uri, cols, null, null, null);
            if (cur != null) {
                try {
                    cur.moveToFirst();
                    int base = cur.getInt(0);
                    for (int i = 0; i < size; i++) {
                        values[i] = new ContentValues();
                        values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
                        values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(list[i]));
                    }
                    resolver.bulkInsert(uri, values);
                    String message = context.getResources().getQuantityString(
                                R.string.NNNtrackstoplaylist, size, Integer.valueOf(size));
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    return;
                } finally {
                    cur.close();
                }
            }
        }

    }
    /**
     * Builds a file: Uri from the path.
     */
    protected static Uri getContentURIForPath(String path) {
    	File f = new File(path);
    	return Uri.fromFile(f);
	}
    
    /**
     * Reads the _ID column of every row, starting from the first. The cursor must have at least
     * one row, because the do-while reads a row before the first moveToNext test. It also moves
     * the caller's cursor.
     */
    public static int[] getCurrentPlaylistFromCursor(Cursor c) {
        int[] IDs = new int[c.getCount()];
        c.moveToFirst();
        int i=0;
        do {
            IDs[i]=c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)); 
            i++;
        } while (c.moveToNext());
      
        return IDs;
    }
    /**
     * URL or path last opened by playURL. It lets playURL skip reopening what is already playing,
     * and getCurrentAudioMedia uses it as the title of the streaming placeholder.
     */
    private static String sFilename = null;
    public static void playURL(Context context, String filename) {
    	playURL(context, filename, null);
    }
    /**
     * Records the name in the recents list first, even when the service is unbound. The file is
     * opened and played unless that same name is already playing. A name DataStore knows is opened
     * as a one-id queue; any other name is opened directly, with launchIntent passed to the
     * service first.
     */
    public static void playURL(Context context, String filename, Intent launchIntent) {
        MediaUtils.addToRecents(context, filename, 0);

        if (sService == null) {
            Log.d(TAG,"No MusicPlaybackService");
            Toast.makeText(context, "No MusicPlaybackService", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (filename == null || ! sService.isPlaying() || ! filename.equals(sFilename)) {
                    sFilename = filename;
                    sService.setPlayerType(MediaPlaybackService.PLAYER_MUSIC);
                    
                    RealMediaStore.MediaFile media = DataStore.getInstance(context).getAudioByPath(filename);
                    if (media != null) {
                    	int[] id = { media.getId() };
                    	sService.open(id, 0);
                    } else {
                   		sService.setIntent(launchIntent);
                   		sService.openfile(filename, null);
                    }

                    Log.d(TAG,"Player Open File sService "+sService.hashCode());
                    sService.play();
                }
            } catch (RemoteException ex) {
            	Log.e(TAG,"Can't play:" + filename);
            }
        }
    }

    /**
     * Same-URL check as the other overload, but it skips recents and DataStore. It switches the
     * tab activity's inline player and the service to playerType, then opens asynchronously
     * without calling play. url must not be null, since equals is called on it.
     */
    public static void playURL(Context ctx, String url, int playerType) {
        if (sService == null) {
            Log.e(TAG,"No MusicPlaybackService");
            if (ctx != null)
            	Toast.makeText(ctx, "No MusicPlaybackService", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (!sService.isPlaying() || !url.equals(sFilename)) {
                    sFilename = url;
                    IMPTabActivity.setInlinePlayer(playerType);
                    sService.setPlayerType(playerType);
                    sService.openfileAsync(url, null);
                    Log.d(TAG,"Player Open File sService "+sService.hashCode());
                }
            } catch (RemoteException ex) {
            	Log.e(TAG,"playURL: Can't play " + url);
            }
        }
    }

    /**
     * Hides any inline players when the caller is the tab activity, then starts the list without
     * forcing shuffle.
     */
    public static boolean playAll(Context context, int [] list, int position) {
        if (context instanceof IMPTabActivity) {
            ((IMPTabActivity)context).hideInlinePlayers();
        }
    	return playAll(context, list, position, false);
    }
    /**
     * Returns true after resuming or opening the list. It returns false, with a toast, for a null
     * or empty list or an unbound service, and returns false silently if a remote call fails.
     */
    private static boolean playAll(Context context, int [] list, int position, boolean force_shuffle) {
    	boolean retVal = false;
    	
    	if(! BillingManager.IS_PREMIUM)
    		IMPUtil.checkIsPremium(context);
        if (list == null || list.length == 0) {
            Log.d(TAG, "attempt to play empty song list");
            String message = context.getString(R.string.emptyplaylist);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return retVal;
        }
        
        if (sService == null) {
            Log.d(TAG,"No MusicPlaybackService");
            Toast.makeText(context, "No MusicPlaybackService", Toast.LENGTH_LONG).show();
            return retVal;
        }
        try {
        	if (force_shuffle) {
                sService.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
            }
        	
        	int curid = sService.getAudioId();
        	int curpos = sService.getQueuePosition();
        	// position -1 skips the resume check and starts at 0. Playback only resumes in place
        	// when the same track sits at the same position.
        	if (position != -1 && curpos == position && curid == list[position]) {
        		// the selected file is already playing at the selected position;
        		// if the queue is unchanged as well, just keep playing.
        		int[] playlist = sService.getQueue();
            	// Arrays.equals compares element by element. The same track at the same index
            	// inside a different queue still leads to open, which replaces the queue.
            	if (Arrays.equals(list, playlist)) {
            		sService.play();
            		retVal = true;
            		return retVal;
            	}
        	}
        	if (position < 0) {
        		position = 0;
        	}
            sService.setPlayerType(MediaPlaybackService.PLAYER_MUSIC);
            sService.open(list, position);
            sService.play();
        } catch (RemoteException ex) {
        	return retVal;
        }
        retVal = true;
        return retVal;
    }
    /**
     * The range 0 to Integer.MAX_VALUE covers a queue of any length.
     */
    public static void clearQueue() {
    	try {
    		if (sService != null)
    			sService.removeTracks(0, Integer.MAX_VALUE);
    	} catch (RemoteException ex) {
    	}
    }
    /**
     * Mounted-media count recorded at the last connect; -1 means none recorded yet. On connect, a
     * different count clears the art cache, except on the first record. Counts 3, then 4, then 4
     * give: record 3, clear and record 4, keep.
     */
    private static int sArtCacheId = -1;
    private static void initAlbumArtCache() {
        try {
        	int id = sService.getMediaMountedCount();
        	if (id != sArtCacheId) {
	            // clear the cache when the media changes
	            if (sArtCacheId != -1)
	            	clearAlbumArtCache();
	            sArtCacheId = id;
        	}
        } catch (RemoteException ex) {
        	ex.printStackTrace();
        }
    }
    /**
     * Under the map lock, recycles each cached bitmap that is not already recycled, then empties
     * the map. Entries marking albums with no art hold a null bitmap and are skipped.
     */
    private static void clearAlbumArtCache() {
        synchronized(sArtCache) {
            Iterator<FastBitmapDrawable> it = sArtCache.values().iterator();
            while (it.hasNext()) {
                Bitmap b = it.next().getBitmap();
                if (b != null && ! b.isRecycled())
                    b.recycle();
            }
            sArtCache.clear();
        }
    }
    /**
     * The cast makes the autoboxed key a Long to match the map's keys; an Integer key would never
     * be equal to one. The bitmap is dropped from the cache but not recycled.
     */
    public static void clearArblumArtByAlbumId(int albumId) {
        synchronized(sArtCache) {
        	sArtCache.remove((long)albumId);
        }
    }
    
    
    /**
     * Sent as a broadcast rather than through sService. The intent carries the toggle-pause
     * command and every audio id from DataStore in "forceList".
     */
    public static void togglePlaybackForSlideShow(Context context) {
    	
    	String action = MediaPlaybackService.TOGGLEPAUSE_ACTION;
   		Intent intent = new Intent(action);
   		intent.putExtra(MediaPlaybackService.CMDNAME, action);
   		intent.putExtra("forceList", DataStore.getInstance(context).getAllAudioIDs());
   		
   		context.sendBroadcast(intent);
    }
    
    
    /**
     * Index of the first match, or -1 if id is absent. For IDs {7, 9, 7} and id 7 the result is 0.
     */
    public static int getPositionByID(int[] IDs, int id) {
    	int position = -1;
		
		for (int i = 0; i < IDs.length; i++) {
			if (IDs[i] == id) {
				// Found the track in music list
				position =  i;
				break;
			}
		}
		return position;
    }
    

    /**
     * 16 means the real size is not loaded yet. getCachedArtwork and getScaledBitmap replace it on
     * first use with the VideoImageWidth dimension for both sides, so icons are square, or with 46
     * when that dimension is 0 or less. A loaded value of 16 or less is read again on each call.
     */
    private static int ICON_WIDTH = 16;
	private static int ICON_HEIGHT = 16;
	
	/**
	 * Album id to drawable. Entries with isDefault set mark albums known to have no art. Every
	 * access synchronizes on this map.
	 */
	private static final HashMap<Long, FastBitmapDrawable> sArtCache = new HashMap<Long, FastBitmapDrawable>();

    /**
     * Minimal drawable that draws its bitmap unscaled at the origin with no paint. It ignores
     * alpha and colour filters and always reports itself opaque.
     */
    public static class FastBitmapDrawable extends Drawable {

    	private Bitmap mBitmap;
    	/**
    	 * Set only by getCachedArtwork, for cache entries that hold no bitmap; such entries are
    	 * answered with the caller's default artwork.
    	 */
    	private boolean isDefault = false;
    	
		public FastBitmapDrawable(Bitmap b) {
	        mBitmap = b;
	    }

	    @Override
	    public void draw(Canvas canvas) {
	        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
	    }

	    @Override
	    public void setAlpha(int alpha) {
	    }

	    @Override
	    public void setColorFilter(ColorFilter cf) {
	    }

	    @Override
	    public int getOpacity() {
	        return PixelFormat.OPAQUE;
	    }

	    public Bitmap getBitmap() {
	        return mBitmap;
	    }

	    /**
	     * The copy shares the same Bitmap and starts with isDefault false.
	     */
	    @Override
	    public FastBitmapDrawable clone(){	
	    	return new FastBitmapDrawable(mBitmap);
	    }
	    
	}
    
    /**
     * An artIndex of -1 returns the default at once. A cache hit returns the entry, or the default
     * for a no-art marker. A miss decodes the art outside the lock and stores either the drawable
     * or a marker with a null bitmap, so an album without art is not decoded again until it is
     * evicted.
     */
    public static FastBitmapDrawable getCachedArtwork(
		Context context, 
		long artIndex, 
		FastBitmapDrawable defaultArtwork
	) {
        FastBitmapDrawable d = null;
        if (artIndex == -1) {
            return defaultArtwork;
        }
        synchronized (sArtCache) {
            d = sArtCache.get(artIndex);
            if (d != null && d.isDefault) {
                // Already using the default image
                return defaultArtwork;
            }
        }
        if (d == null) {
            
            // Loads the icon size on first use; see ICON_WIDTH.
            if (ICON_WIDTH <= 16) {
            	ICON_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth);
				ICON_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth);
				if(ICON_WIDTH <= 0) {
					ICON_WIDTH = 46;
					ICON_HEIGHT = 46;
				}
			}
            
            Bitmap b = getArtworkQuick(context, artIndex, ICON_WIDTH, ICON_HEIGHT);
            if (b != null) {
                d = new FastBitmapDrawable(b);
            } else {
                // We don't have an image at all.
                d = new FastBitmapDrawable(null);
                d.isDefault = true;
            }
            // make sure the value is in the cache
            synchronized (sArtCache) {
                // The lock was released while decoding, so another thread may have stored an entry
                // meanwhile. The first stored entry is kept and this decode is discarded, which
                // gives every caller the same drawable.
                FastBitmapDrawable dTemp = sArtCache.get(artIndex);
                if (dTemp == null) {
                    sArtCache.put(artIndex, d);
                } else {
                    d = dTemp;
                }
            }
            if (d.isDefault) {
                return defaultArtwork;
            } else {
                return d;
            }
        } else {
            // The image was found in the cache (d should not be null)
            return d;
        }
	}
    
    /**
     * Width is reduced by one before decoding, so a 46-pixel icon size asks for 45x46. Paths under
     * the DataStore storage directory go through BitmapUtils as a large image turned into
     * mini-thumbnail bytes and decoded again, and w and h are not used there. Other paths are
     * decoded from the file descriptor, with any exception giving null and the stream closed in
     * either case. A null path gives null.
     */
    private static Bitmap getArtworkQuick(
		Context context, 
		long album_id, 
		int w, 
		int h
	) {
    	w -= 1;
        Bitmap bitmap = null;
        String path = DataStore.getInstance(context).getAlbumArtByAlbumId((int) album_id);
        if(path != null) {
        	if(path.startsWith(DataStore.GRACENOTE_STORAGE_DIR)) {
        		bitmap = BitmapUtils.getAlbumArtLargeImage(path);
        		byte[] tn = BitmapUtils.miniThumbData(bitmap);
        		bitmap.recycle();
        		bitmap = BitmapUtils.getBitmapFromBytes(tn);
        	} else {
	            FileInputStream is = null;
	            try {
	                is = new FileInputStream(path);
	                bitmap = getArtworkThumbnail(is.getFD(), w, h);
	            } catch (Exception ex) {
	            } finally {
	                try {
	                    if (is != null) {
	                        is.close();
	                    }
	                } catch (Exception ex) {
	                }
	            }
        	}
        }
        return bitmap;
    }
    
    /**
     * First decodes bounds only, then halves both sides while both still exceed the target,
     * doubling inSampleSize each time. For a 600x600 source and a 45x46 target: 300 at scale 2,
     * 150 at 4, 75 at 8, 37 at 16, then stop. The real decode then uses RGB_565, two bytes per
     * pixel with no alpha.
     */
    private static Bitmap getArtworkThumbnail(
		FileDescriptor fd, 
		int w, 
		int h
	) {
        Bitmap b = null;
        if (fd != null) {
            // Compute the closest power-of-two scale factor 
            // and pass that to sBitmapOptionsCache.inSampleSize, which will
            // guarantee faster load time and smaller memory footprint.
            int scale = 1;
            BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
            sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
            sBitmapOptionsCache.inDither = false;
            sBitmapOptionsCache.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, sBitmapOptionsCache);
            int newW = sBitmapOptionsCache.outWidth;
            int newH = sBitmapOptionsCache.outHeight;
            while (newW > w && newH > h) {
                newW >>= 1;
                newH >>= 1;
                scale <<= 1;
            }

            sBitmapOptionsCache.inSampleSize = scale;
            sBitmapOptionsCache.inJustDecodeBounds = false;        
            b = BitmapFactory.decodeFileDescriptor(fd, null, sBitmapOptionsCache);
            if (b != null) {
                    // finally rescale to exactly the size we need
                    if (sBitmapOptionsCache.outWidth != w 
                    	|| sBitmapOptionsCache.outHeight != h
                    ) {
                        // The source is recycled only when a new bitmap came back, so the returned
                        // bitmap is never one that was recycled here.
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        // Bitmap.createScaledBitmap() can return the same bitmap
                        if (tmp != b) b.recycle();
                        b = tmp;
                    }
            }
        }
        return b;
    }
    
    /**
     * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
     * any other exception reaches the caller. A positive limit is added as a "limit" query
     * parameter, so 10 gives "?limit=10" on the URI, and the provider decides whether to honour
     * it.
     */
    public static Cursor query(
		Context context, 
		Uri uri, 
		String[] projection, 
		String selection, 
		String[] selectionArgs,
        String sortOrder, 
        int limit
	) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
            
    }
    /**
     * Limit 0 adds no limit parameter.
     */
    public static Cursor query(
		Context context, 
		Uri uri, 
		String[] projection, 
		String selection, 
		String[] selectionArgs,
        String sortOrder
	) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * A null or empty list returns false. While something is playing, a list that contains the
     * current track is refused as a whole, with a toast. Otherwise two passes over the DataStore
     * rows follow: the first removes each track from the service queue and evicts its album art,
     * and the second deletes the file and, only after a successful delete, the DataStore records.
     * The method returns true even if some files could not be deleted.
     */
    public static boolean deleteTracks(Context context, int[] list) {
    	if(list == null || list.length < 1)
    		return false;
    	
    	if(isPlaying()) {
    		int curId = getAudioId();
    		// Each int id widens to long for the loop and compares equal to curId by value. The
    		// check runs only while isPlaying is true.
    		for (long audioID : list) {
    			if (audioID == curId) {
    				Toast.makeText(context, R.string.delete_nowplaying_not_allowed,	Toast.LENGTH_LONG).show();
    				return false;
    			}
    		}
    	}
        
        // The lookup uses mContext, the Context stored by bindToMusicService, not the context
        // argument.
        Cursor c = DataStore.getInstance(mContext).getAudioByIDs(list);
        if(c != null) {
    		try {
	        	c.moveToFirst();
		        while (! c.isAfterLast()) {
		            // remove from current playlist
		            long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
		            if(sService != null) {
		            	sService.removeTrack((int) id);
		            }
		            // The cache is keyed by album id, so this also drops the art for other tracks
		            // of the same album. getCachedArtwork decodes it again on the next request.
		            long artIndex = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		            synchronized (sArtCache) {
			            sArtCache.remove(artIndex);
		            }
		            c.moveToNext();
		        }
	        }catch(RemoteException ex) {
	        }
        	
	        // remove from database
	        c.moveToFirst();
	        while (! c.isAfterLast()) {
		        String name = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
		
		        File f = new File(name);
		        try {  // File.delete can throw a security exception
		            // The DataStore rows are removed only when the file is really gone. A failed
		            // delete is logged, a SecurityException skips the row, and both keep the rows.
		            if (f.delete()) {
		            	DataStore.getInstance().deleteAudioByID( c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)) );
		            	DataStore.getInstance().deleteTracksFromRP(new int[] { c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)) });
		            }else {
		                Log.e(TAG,"Failed to delete file " + name);
		            }
		            c.moveToNext();
		        } catch (SecurityException ex) {
		            c.moveToNext();
		        }
	        }
	        c.close();
        }  
        // Notifies observers of media URIs so lists read from the provider can reload after the
        // deletions.
        context.getContentResolver().notifyChange(Uri.parse("content://media"),null);
        
        context.sendBroadcast(new Intent("RealPlayer.music.playlsit_broadcast_intent"));
        return true;
    }
    
    /**
     * Appends " (count)" and styles only that part with Font_List_Quantity. Text "Rock" with count
     * "12" gives "Rock (12)" with the span from 4 to 9. With null text the concatenation starts
     * with "null" and the span covers the whole string. A null or empty count adds nothing and
     * sets no span.
     */
    public static SpannableStringBuilder highLightText(Context context, CharSequence text, String count)
    {
    	String newCount;
    	if(count != null && !count.equals("")){
    		newCount = " (" + count + ")";
    	}else{
    		newCount = "";
    	}
    	String combineText = text + newCount;
    	SpannableStringBuilder ssb = new SpannableStringBuilder(combineText);
    	if(text != null && !newCount.equals(""))
    	ssb.setSpan(new TextAppearanceSpan(context, R.style.Font_List_Quantity), text.length(), combineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
    	else if(!newCount.equals(""))
    		ssb.setSpan(new TextAppearanceSpan(context, R.style.Font_List_Quantity), 0, combineText.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
    	return ssb;
    }
    
    public static int getContentType(String title){
    	int retVal = 0;
    	if(	title.startsWith("http://") ||
			title.startsWith("https://") ||
			title.startsWith("rtsp://")
		)
    	{
    		retVal = STREAMING_CONTENT;
    	}else if(
			title.startsWith("/mnt/") ||
			title.startsWith("/sdcard/")
		)
    	{
    		retVal = SDCARD_FILE_CONTENT;
    	}
    	else if(
			title.startsWith("content://com.htc.android.mail") ||
			title.startsWith("content://gmail")
		){
    		retVal = EMAIL_ATTACHMENT_CONTENT;
    	}else if(	title.startsWith("content://mms/") ) {
    		retVal = MMS_ATTACHMENT_CONTENT;
    	}
    	else if(	title.startsWith("content://drm/") ) {
    		retVal = DRM_PROTECTED_CONTENT;
    	}else if( title.startsWith("/") ){
    		retVal = ON_PHONE_FLASH_CONTENT;
    	}
    	return retVal;
    }
	
	/**
	 * A plain string prefix test, not a path test, so "/music" also matches "/music2/a". A null or
	 * empty child or a null set gives false, and the scan stops at the first match.
	 */
	public static boolean checkForParentFolder(Set<String> folders, String childfolder) {
		boolean found = false;
		if (childfolder == null || folders == null || childfolder.length() == 0) {
			return found;
		}
	
		Iterator<String> it = folders.iterator();
		while (!found && it.hasNext()) {
			String parentFolder = it.next();
			if (childfolder.startsWith(parentFolder)) {
				found = true;
			}
		}
	
		return found;
	}
	
	/**
	 * Longest folder in the set that is a string prefix of childfolder, or "" when none matches or
	 * the input is null or empty.
	 */
	private static String checkForClosestFolderMatch(Set<String> folders, String childfolder) {
		String match = "";
		if (childfolder == null || folders == null || childfolder.length() == 0) {
			return match;
		}
	
		Iterator<String> it = folders.iterator();
		while (it.hasNext()) {
			String parentFolder = it.next();
			if (childfolder.startsWith(parentFolder)) {
				if (parentFolder.length() > match.length()) {
					match = parentFolder;
				}
			}
		}
	
		return match;
	}
	
	/**
	 * The longer matching prefix decides. With imported {"/sd/Music"} (length 9) and blocked
	 * {"/sd/Music/Ringtones"} (length 19): "/sd/Music/Ringtones/a" gives 9 < 19, so false;
	 * "/sd/Music/Rock" gives 9 > 0, so true; "/other" matches neither, so true. A folder matched
	 * only by a blocked entry, or by equally long entries in both sets, gives false.
	 */
	public static boolean checkIfImported(Set<String> importedFolders, Set<String> blockedFolders, String folder) {
		String importedClosestMatch = checkForClosestFolderMatch(importedFolders, folder);
		String blockedClosestMatch = checkForClosestFolderMatch(blockedFolders, folder);
	
		if ((importedClosestMatch.length() > blockedClosestMatch.length())
			|| (importedClosestMatch.length() == 0 && blockedClosestMatch.length() == 0)
		) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isDRM(String mediaUri) {
		return
			mediaUri != null
			&& (mediaUri.toLowerCase().endsWith(".dcf")
				|| mediaUri.toLowerCase().endsWith(".pya")
				|| mediaUri.toLowerCase().endsWith(".pyv")
				|| mediaUri.startsWith("content://drm")
			);
	}
	
	/**
	 * For DRM content, shows a dialog whose OK button only dismisses it and returns true so the
	 * caller can stop; otherwise it shows nothing and returns false.
	 */
	public static boolean isDRMWithDialog(String mediaUri, Context context) {
		if (isDRM(mediaUri)) {
			new RealAlertDialog.Builder(context)
				.setTitle(R.string.share)
				.setMessage(R.string.drm_protected_content)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	
				return true;
		}
	
		return false;
	}
	
	public static void setPlayerType(int inlinePlayer) {
        if (sService != null) {
            try {
                sService.setPlayerType(inlinePlayer);
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not set player type.");
            }
        }
	}
	 
	/**
	 * Stops only while playing, so a paused track is left as is.
	 */
	public static void stop() {
        if (sService != null) {
            try {
            	if(sService.isPlaying()) 
            		sService.stop();
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not get playmode.");
            }
        }		
	}
	
	/**
	 * True only while playing and streaming; false when unbound or on failure.
	 */
	public static boolean isStreaming() {
        boolean retVal = false;
        if (sService != null) {
            try {
            	if(sService.isPlaying() && sService.isStreaming()) 
            		retVal = true;
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not get playmode.");
            }
        }
        return retVal;
	}
	
	/**
	 * 0 when unbound or when the remote call fails.
	 */
	public static int getPlayMode() {
        int mode = 0;
        if (sService != null) {
            try {
                mode = sService.getPlayMode();
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not get playmode.");
            }
        }
		return mode;
	}
	
	/**
	 * Unbound gives 0, but a remote failure gives -1, so the two cases can be told apart.
	 */
	public static int getPlayerType() {
        int type = -1;
        if (sService != null) {
            try {
                type = sService.getPlayerType();
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not get player type.");
            }
        } else {
        	type = 0;
        }
		return type;
	}
	/**
	 * -1 when unbound or when the remote call fails.
	 */
	public static long getPosition() {
		long pos = -1;
		if (sService != null) {
	        try {
	            pos = sService.position();
	        } catch (RemoteException ex) {
	        	Log.e(TAG, "Could not get current position.");
	        }
		}
		return pos;
	}
	
	/**
	 * -1 when unbound or when the remote call fails.
	 */
	public static long getDuration() {
		long pos = -1;
		try {
			if(sService != null)
				pos = sService.duration();
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException getDuration");
		}
		return pos;			
	}
	
	public static boolean isInitialized() {
		boolean val = false;
		try {
			if(sService != null && sService.isInitialized())
				val = true;
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException isInitialized");
		}
		return val;			
	}
	
	public static boolean isActive() {
		boolean bActive = false;
		try {
			if(sService != null && sService.isActive())
				bActive = true;
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException isActive");
		}
		return bActive;		
	}
	
	public static int getRepeatMode() {
		int mode = 0;
		try {
			if(sService != null) {
				mode = sService.getRepeatMode();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Could not get repeat mode");
		}
		return mode;		
	}

	public static String getPath() {
		String path = null;
		try {
			if(sService != null) {
				path = sService.getPath();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Could not get path");
		}
		return path;		
	}
	
	/**
	 * Fallback is 1 here, unlike 0 for toggleRepeatMode; either way it is returned without any
	 * mode having changed.
	 */
	public static int toggleShuffleMode() {
		int mode = 1;
		try {
			if(sService != null) {
				mode = sService.toggleShuffleMode();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Could not toggle mode");
		}
		return mode;		
	}
	
	public static int toggleRepeatMode() {
		int mode = 0;
		try {
			if(sService != null) {
				mode = sService.toggleRepeatMode();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Could not toggle mode");
		}
		return mode;		
	}
	
	public static void openfile(String path, String albumArtPath) {
		try {
			if(sService != null)
				sService.openfile(path, albumArtPath);
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for openfile");
		}
	}
	
	public static void play() {
		try {
			if(sService != null)
				sService.play();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not play");
		}
	}
	public static void pause() {
		try {
			if(sService != null)
				sService.pause();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not pause");
		}
	}
	public static void seek(long nextPos){
		try {
			if(sService != null)
				sService.seek(nextPos);
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not seek");
		}		
	}
	public static void next() {
		try {
			if(sService != null)
				sService.next();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not next");
		}			
	}
	public static void prev() {
		try {
			if(sService != null)
				sService.prev();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not prev");
		}			
	}
	/**
	 * Reopens the service's own queue at its current position. getCurrentPlaylist and
	 * getQueuePosition each make a separate remote call.
	 */
	public static void openCurrent() {
		try {
			if(sService != null)
				sService.open(getCurrentPlaylist(), getQueuePosition());
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not prev");
		}			
	}
	public static void setRepeatMode(int repmode) {
		try {
			if(sService != null)
				sService.setRepeatMode(repmode);
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not setRepeatMode");
		}		
	}
	
	public static void setShuffleMode(int shufmode) {
		try {
			if(sService != null)
				sService.setShuffleMode(shufmode);
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not setShuffleMode");
		}
	}
	public static void startPositionUpdate() {
		try {
   			if(MediaUtils.sService != null)
   				MediaUtils.sService.startPositionUpdate();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not startPositionUpdate");
		}			
	}
	/**
	 * Fallback 0 is also a valid queue position, so callers cannot tell failure apart from the
	 * first entry.
	 */
	public static int getQueuePosition() {
		int pos = 0;
		try {
			if(sService != null)
   				pos = sService.getQueuePosition();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not getQueuePosition");
		}	
		return pos;
	}
	
	
	public static String getTitle() {
		String title = null;
		try {
			if(sService != null)
				title = sService.getTrackName();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not get title");
		}
		return title;			
	}	

	public static String getArtist() {
		String artist = null;
		try {
			if(sService != null)
				artist = sService.getArtistName();
		} catch (RemoteException ex) {
			Log.e(TAG, "Could not get artist");
		}
		return artist;			
	}	
	
	public static String getAlbumArtPath() {
		String albumArtPath = null;
		try {
			if(sService != null)
				albumArtPath = sService.getAlbumArtPath();
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for getAlbumArtPath");
		}	
		return albumArtPath;	
	}
	
	
	public static void notifyMessage(String key, int msgval){
		try {
			if(sService != null)
				sService.notifyMessage(key, msgval);
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for notifyMessage");
		}				
	}
  
	
	/**
	 * 0 when unbound or when the remote call fails.
	 */
	public static int getBufferedPecentage(){
		int buffered = 0;
		try {
			if(sService != null)
				buffered = sService.getBufferedPecentage();
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for notifyMessage");
		}
		return buffered;
	}
	
	
    /**
     * Keeps a newest-first list in "ECPREFS" under recent0 to recent4, and a URL-to-player map in
     * "ECPREFS_PLAYER". Stored entries are read until the first gap, removed, and kept unless they
     * equal url ignoring case. url is then put first and the whole list written back. With stored
     * [a, b] and url "B", the new list is [B, a]. url must not be null.
     */
    public static void addToRecents(Context ctx, String url, int player) {
        SharedPreferences prefs = ctx.getSharedPreferences("ECPREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList<String> recents = new ArrayList<String>();
        
        SharedPreferences prefsPlayer = ctx.getSharedPreferences("ECPREFS_PLAYER", 0);
        SharedPreferences.Editor editorPlayer = prefsPlayer.edit();
        HashMap<String, Integer> recentsPlayer = new HashMap<String, Integer>();

        String key = "";
        String value = "";
        for (int i = 0; i < 5; i++) {
            key = "recent" + Integer.toString(i);
            value = prefs.getString(key, null);
            
            if (value == null) {
                // no more recents
                break;
            }
            
            editor.remove(key);
            editorPlayer.remove(value);

            if (url.compareToIgnoreCase(value) != 0) {
                recents.add(value);
            }
            
            // Carries over the player value of each entry read, so the removals above do not lose
            // it when the map is written back.
            if( prefsPlayer.contains(value) ) {
            	int curPlayer = prefsPlayer.getInt(value, 0);
            	recentsPlayer.put(value, curPlayer);
            }
        }
        // inject new value at beginning of list
        recents.add(0, url);
        recentsPlayer.put(url, player);
        
        
        int vid = player;
        
        // write out recents to disk.
        for (int i = 0; i < recents.size(); i++) {
            key = "recent" + Integer.toString(i);
            editor.putString(key, recents.get(i));
        }
        
        Iterator<Map.Entry<String, Integer>> iter = recentsPlayer.entrySet().iterator();
        Map.Entry<String, Integer> entry;
        while(iter.hasNext()) {
        	entry = iter.next();
        	key = entry.getKey();
        	vid = entry.getValue();
        	editorPlayer.putInt(key, vid);
        }
        
        // Both editors are committed only after all removals and puts, so each file changes in one
        // write.
        editor.commit();
        editorPlayer.commit();
    }
    /**
     * A null list gives an empty array. Elements must not be null, because each one is unboxed.
     */
    public static int[] convertArrayListToArray(ArrayList<Integer> val){
    	int[] temp;
    	if (val != null) {
    		temp = new int[val.size()];

    	    int i = 0;
    	    for (Integer num : val) {
    	        temp[i++] = num;
    	    }    		
    	}
    	else
    	{
    		temp = new int[0]; 
    	}

    	    
    	return temp;
    }
    
    /**
     * A null array gives an empty list.
     */
    public static ArrayList<Integer> convertArrayToArrayList(int[] val){
    	ArrayList<Integer> list = new ArrayList<Integer>();

    	if (val != null) {
    	    for (int num : val){
    	        list.add(Integer.valueOf(num));
    	    }    		
    	}
    	    
    	return list;
    }
  
    /**
     * Sends a media-mounted broadcast for the external storage root as a file: URI.
     */
    public static void startMediaScanner(Context context) {
        context.sendBroadcast(
			new Intent(Intent.ACTION_MEDIA_MOUNTED, 
			Uri.parse("file://" + Environment.getExternalStorageDirectory()))
		);
    }
    
    /**
     * Loads the icon size on first use as in getCachedArtwork, then scales to ICON_WIDTH by
     * ICON_HEIGHT when the width differs; the height is not checked. A 200x200 input with a 46
     * icon size becomes 46x46, and the input bitmap is recycled, so callers must use only the
     * returned bitmap.
     */
    public static Bitmap getScaledBitmap(
		Context ctx, 
		Bitmap b
	) {
        if (ICON_WIDTH <= 16) {
        	ICON_WIDTH = ctx.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth);
			ICON_HEIGHT = ctx.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth);
			if (ICON_WIDTH <= 0) {
				ICON_WIDTH = 46;
				ICON_HEIGHT = 46;
			}
		}
        if (b.getWidth() != ICON_WIDTH) {
			Bitmap tmp = Bitmap.createScaledBitmap(b, ICON_WIDTH, ICON_HEIGHT, true);
			// Bitmap.createScaledBitmap() can return the same bitmap
			if (tmp != b) b.recycle();
			b = tmp;
		}
		return b;
	}
    
    /**
     * null when unbound or when the remote call fails.
     */
    public static HXEqualizer getEqualizer() {
		HXEqualizer eq = null;
		try {
			if(sService != null) {
				Log.d(TAG, "Player getEqualizer "+sService.hashCode());
				eq = sService.getEqualizer();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for getEqualizer");
		}
		return eq;
	}
    
    public static void setMediaVolume(float leftVolume, float rightVolume){
		try {
			if(sService != null) {
				sService.setMediaVolume(leftVolume, rightVolume);				
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "RemoteException for getEqualizer");
		}
    }
    //parses comma-separated equalizer band values
    public static int[] parseGains(String gains, int numberofBands){
	    int[] retGains = {0, 0, 0, 0, 0, 0, 0};
	    for (int i = 0; i < numberofBands; i++) {
			int index = gains.indexOf(",");
			if (index == -1)
			    break;
			retGains[i] = Integer.parseInt(gains.substring(0, index));
			gains = gains.substring(index+1);
	    }
	    return retGains;
    }
    
    /**
     * Preference keys for the settings that CheckEqualizer applies.
     */
    public static final String EQUALIZER_ENABLE = "enableEqualizer";
    public static final String EQUALIZER_BALANCE = "equalizerBalance";
    public static final String EQUALIZER_PREAMP = "equalizerPreamp";
    public static final String EQUALIZER_BANDVALUES = "equalizerBandValues";
    public static final String EQUALIZER_TOTALBANDS = "equalizerTotalBands";
    
    public static void SetEqualizerBalance(Context context, boolean bEnable) {
    	// Balance ranges from 0 to 200 (0%--200%) with 100 indicating center
		// convert it to -100 to 100 to calculate the channel's volume
		if (bEnable) {
			int balance = (int) IMPUtil.getPref(context, EQUALIZER_BALANCE, 100L);
			// The stored 0 to 200 value becomes 100 - stored, so storing 150 gives -50 and only
			// the right channel is lowered, to 0.5. Storing 40 gives 60, which lowers the left
			// channel to 0.4. Storing 100 gives 0 and leaves both at 1.0. When disabled, both
			// channels are reset to 1.0.
			balance = 100 - balance;
			float leftVolume = 1.0f;
			float rightVolume = 1.0f;
	
			if (balance < 0) {
			    // Left tab - attenuate rightVolume
			    rightVolume = (float) ((balance + 100.0) / 100.0);
			} else if (balance > 0) {
			    // Right tab - attenuate leftVolume
			    leftVolume = (float) ((100.0 - balance) / 100.0);
			}
			setMediaVolume(leftVolume, rightVolume);
		} else {
			setMediaVolume(1.0f, 1.0f);
		}
    }

    public static void SetEqualizerPreAmp(Context context, boolean bEnable) {
		// Setting Equalizer preamp
		HXEqualizer mEqualizer = getEqualizer();
		if (mEqualizer != null) {
		    if (bEnable) {
				// Stored values are offset by 10, so the default 10 gives a gain of 0 and 15 gives
				// 5.0. When disabled, the gain is reset to 0, and nothing happens if the service
				// has no equalizer.
				int peamp = (int) IMPUtil.getPref(context, EQUALIZER_PREAMP, 10L);
				mEqualizer.SetPreAmpGain(peamp - 10.0f);
		    }else{
		    	mEqualizer.SetPreAmpGain(0.0f);
		    }
		}    	
    }
    
    /**
     * Applies the settings only when the enable preference is true, in this order: balance,
     * preamp, enable, band count, band gains. When disabled it neither applies nor resets
     * anything. Stored band values are offset by 12, so "12,20," with 2 bands gives gains 0 and 8.
     * A band string that cannot be parsed is logged and no band gains are set.
     */
    public static void CheckEqualizer(Context context) {
		Boolean EqualizerEnable = IMPUtil.getPref(context, EQUALIZER_ENABLE, false);
		if(EqualizerEnable) {
			SetEqualizerBalance(context,EqualizerEnable);
			 // Setting Equalizer preamp
			SetEqualizerPreAmp(context,EqualizerEnable);
			// Setting bands
		    HXEqualizer mEqualizer = getEqualizer();
		    if (mEqualizer != null) {
		    	Log.d(TAG,"mEqualizer is not null");
		    	mEqualizer.enable(EqualizerEnable);
		    	// The band count is set even when it is 0, and in that case the band values are
		    	// not read.
		    	int tb = (int) IMPUtil.getPref(context, EQUALIZER_TOTALBANDS, 0L);
				mEqualizer.setNumberOfBands(tb);
				if (tb > 0) {
				    // apply band settings
				    String vals = IMPUtil.getPref(context, EQUALIZER_BANDVALUES, "");
				    Log.d(TAG,"BAND VALUES "+vals);
				    if (vals.length() > 0) {
						try {
						    int[] bands = parseGains(vals, tb);
						    float[] gainsF = new float[tb];
						    for (int i = 0; i < tb; i++)
						    {
							gainsF[i] = bands[i] - 12;
						    }
						    mEqualizer.setBand(gainsF);
						} catch (Exception e) {
						    Log.e(TAG,"ERROR PARSING BAND VALUES  " + e.getMessage());
						}
				    }
				}
		    }else{
		    	Log.d(TAG,"mEqualizer is null");
		    }	
		}			
	}
    
    public static void toggleCrossfading() {
        if (sService != null) {
            try {
                sService.toggleCrossfading();
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not set player type.");
            }
        }
	}
    
    public static void resetCrossfading() {
        if (sService != null) {
            try {
                sService.resetCrossfading();
            } catch (RemoteException ex) {
            	Log.e(TAG, "Could not set player type.");
            }
        }
	}
    
    /**
     * Needs checkIsPremium to be true and the crossfading preference to be set; the preference is
     * read only when the first check passes.
     */
    public static boolean isCrossfading( Context ctx ) {
    	return IMPUtil.checkIsPremium(ctx) && (Boolean) IMPUtil.getPref(ctx, "RealPlayer.general.setting.crossfading_music_key", false);
	}
    
    /**
     * Reads only the scrobbling preference, with false as the default.
     */
    public static boolean isScrobbling( Context ctx ) {
    	return IMPUtil.getPref(ctx, "RealPlayer.general.setting.scrobbling_music_key", false);
	}
}
