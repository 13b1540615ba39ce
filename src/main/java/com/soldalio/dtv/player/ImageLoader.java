/*
 * Finds the media files behind a range of gallery list positions, makes sure each path has a row
 * in the recorded-file database, and queues a background task for every path whose thumbnail blob
 * is not stored yet. Tasks run one at a time on a single-thread executor. Each gets a thumbnail
 * and duration through DataContainer, writes them back, then has the adapter redraw on the main
 * thread. setFeedList must come before loadImage, and replacing the list or calling stopLoader
 * drops queued tasks. Private helpers read frames or cover art, scale bitmaps, and read or insert
 * thumbnail rows.
 */
package com.soldalio.dtv.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private final static String TAG = "ImageLoader";
    private BaseAdapter mAdapter = null;
    /**
     * Soft references let the runtime reclaim cached bitmaps under memory pressure; keys are list
     * positions.
     */
    private HashMap<Integer, SoftReference<Bitmap>> CacheBitmap = null;
    /**
     * Created lazily in loadImage and set back to null whenever the list changes or the loader
     * stops.
     */
    private ExecutorService _exec = null;
    private Context mContext = null;
    private ArrayList<?> mFeedList = null;
    private DataContainer mDataContainer = null;
    
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * config and init
     * @param _adapter
     * @param context
     */
    public ImageLoader(BaseAdapter _adapter, Context context){
        mContext = context;
        mDataContainer = DataContainer.getInstance(mContext);
    	mAdapter = _adapter;
        CacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
    }

    /**
     * shutdownNow drops tasks still queued for the old list and interrupts the running one without
     * waiting for it; the next loadImage builds a fresh executor. A null list throws at the log
     * call before anything changes.
     */
    public void setFeedList(ArrayList<?> feedlist, boolean clearCache) {
    	Log.i(TAG, "setFeedList, feedlist.SIZE:" + feedlist.size());
    	mFeedList = feedlist;
        if (_exec != null) {
            _exec.shutdownNow();
            _exec = null;
        }
        if(clearCache)
        	clearBitmapCache();
    }
    
    /**
     * Unlike setFeedList, this blocks the caller until the executor's running task has returned.
     */
    public void stopLoader() {
		synchronized (TAG) {
			if (_exec != null) {
				_exec.shutdownNow();
				try {
					// An interrupt ends the wait early; the executor is still cleared afterwards.
					_exec.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				_exec = null;
			}
		}
	}
    
    /**
     * @param position
     */
    public void deleteCacheAndUpdate(int position) {
    	// The int is boxed to an Integer key, so this removes that position's entry; an absent key
    	// does nothing.
    	try {
    		if(CacheBitmap!=null)
    			CacheBitmap.remove(position);
    	} catch (Exception e) {
    	}
    }
    
    /**
     * clear bitmap cache
     */
    public void clearBitmapCache(){
    	if (CacheBitmap == null || CacheBitmap.isEmpty()) {
		} else {
			CacheBitmap.clear();
		}
    }
    
    /**
     * Both bounds are inclusive: loadImage(3, 5) visits positions 3, 4 and 5. A position outside
     * the list throws, and the catch at the end stops the scan there, keeping tasks already
     * queued.
     */
    public void loadImage(int mStartPosition, int mEndPosition) {
		try {
			if (mFeedList == null) {
				return;
			}
			if(mContext != null && mContext instanceof MainActivity) {
				((MainActivity)(mContext)).stopRecordLoaderWait();
			}
			for (int i = mStartPosition; i <= mEndPosition; i++) {
				GalleryListAdapter.GalleryFileInfo galleryFileInfo = (GalleryListAdapter.GalleryFileInfo) mFeedList.get(i);
				if (galleryFileInfo == null)
				    continue;
				// Every file of a position is checked; a null fileList skips the position.
				for(int j = 0; galleryFileInfo.fileList != null && j < galleryFileInfo.fileList.size(); j++) {
				    String url = galleryFileInfo.fileList.get(j).filePath;
				Log.i(TAG,"get thumbnail --- " + url);
					if(url==null)
						url = "";
					// A null or empty path is skipped; later files and positions are still scanned.
					if(url.equals(""))
						continue;
					if(!DataContainer.containsInDB(mDataContainer.openRecoredFileDB(), url)) {
						DataContainer.RecordFileInfo info = new DataContainer.RecordFileInfo();
						info.filePath = url;
						DataContainer.insertTNInfoToDB(mDataContainer.openRecoredFileDB(), info, 0);
					}
					if(_exec == null)
					     _exec = Executors.newFixedThreadPool(1);
					int urlHashcode = url.hashCode();
					// Paths whose blob is already stored queue no task, so revisiting a range
					// costs only database lookups.
					if(!DataContainer.containsTNBlobInDB(mDataContainer.openRecoredFileDB(), url)) {
						Log.i(TAG,"use task to get thumbnail --- " + url);
						_exec.execute(new ThumbnailTask(url, urlHashcode));
					}else{
					    Log.i(TAG,"found thumbnail in DB --- " + url);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Submitted to the executor as a Runnable, not started through AsyncTask.execute, so
     * doInBackground only returns null; extending AsyncTask lets publishProgress hand
     * onProgressUpdate to the main thread.
     */
    public class ThumbnailTask extends AsyncTask<String, Void, Void> implements Runnable {
    	private final String TAG = ImageLoader.class.getSimpleName();
    	private final int SOCKET_TIMEOUT = 5000;
    	private final int CONNECT_TIMEOUT = 5000;
    	private String mThumbUrl = null;
    	private Bitmap mThumbBitmap = null;
    	private String mInfoDuration = null;
    	private int mUrlHashCode = 0;
    	public ThumbnailTask(String url, int urlHashcode) {
    		mUrlHashCode = urlHashcode;
    		mThumbUrl = url;
    	}
		@Override
	    protected Void doInBackground(String... params) {
			return null;
	    }
		/**
		 * Runs on the main thread after run has written the thumbnail; the bitmap is recycled
		 * here, then notifyDataSetChanged makes the list redraw.
		 */
		@Override
	    protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
	    	Log.e(TAG, "bitmat-->" + mThumbBitmap + ", duration-->" + mInfoDuration);
	    	if(mThumbBitmap != null) {
	    		mThumbBitmap.recycle();
	    		mThumbBitmap = null;
	    	}
	    	mAdapter.notifyDataSetChanged();
	    }
	    /**
	     * The class-wide lock lets only one task at a time, across every ImageLoader, fetch and
	     * store a thumbnail; publishProgress is called after the lock is released.
	     */
	    public void run() {
	    	synchronized (ThumbnailTask.class) {
	    		Log.i(TAG, Thread.currentThread().getName() + "--------->run--------------------------------->1");
		    	SQLiteDatabase db = DataContainer.getInstance(mContext).openRecoredFileDB();
	    		if(mThumbBitmap == null) {
	    			thumbnaiInfo mInfo = null;
	    			try{
	    				// An exception is logged and leaves mInfo null, so a null bitmap and
	    				// duration reach the update below.
	    				mInfo = DataContainer.getTNPathToDecode(mContext, db, mThumbUrl, this);
	    			} catch(Exception e) {
	    				e.printStackTrace();
	    			}
	    			if(mInfo != null) {
	    				mThumbBitmap = mInfo.mBitmap;
	    				mInfoDuration = mInfo.mDuration;
	    			}
	    			boolean isUpdateSucess = false;
	    			try {
						isUpdateSucess = DataContainer.updateTNBlobToDB(db, mThumbUrl, mInfoDuration, mThumbBitmap);
					} catch (Exception e) {
						e.printStackTrace();
						isUpdateSucess = false;
					}
	    			if(!isUpdateSucess)
		    			Log.e(TAG, "Update thumbnail to DB error");
	    		}
	    		Log.i(TAG, Thread.currentThread().getName() + "--------->run--------------------------------->2");
	    	}
	    	publishProgress();
	    }
	}

	/**
	 * Result holder for the thumbnail helpers; the SDK and retriever helpers store a null duration
	 * when they find none, despite the empty default.
	 */
	public static class thumbnaiInfo {
		Bitmap mBitmap = null;
		String mDuration = "";
		String mPath = "";
	}
	
	/**
	 * Asks MainActivity to produce a thumbnail and blocks in the task's monitor until another
	 * thread calls notify on that same task. The answer is then read from DataContainer's
	 * mTS2ThumbnailMap: the image file is decoded and its duration copied. Both the file and the
	 * map entry are then removed, so each answer is used once. Any other context, a missing file
	 * or a failed send gives a null bitmap and duration.
	 */
	private thumbnaiInfo getThumbnailInfoBySDK(Context context, String filePath, ImageLoader.ThumbnailTask task) {
		if (context != null && context instanceof MainActivity)
			((MainActivity) context).mIsThumbnaiStarted = true;
		Bitmap bitmap = null;
		String duration = null;
		synchronized (task) {
			if (context != null && context instanceof MainActivity) {
				boolean isSendSucess = false;
				File file = new File(filePath);
				if (file.exists()) {
					isSendSucess = ((MainActivity)context).sendMsgOpenSourceForTN(filePath, task);
				}
				if (isSendSucess) {
					// block until the thumbnail request has been answered
					try {
						// An interrupt also ends the wait, and the map is then read anyway,
						// possibly finding no entry.
						task.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						HashMap<String, DataContainer.RecordFileInfo> tsMap = DataContainer.getInstance(context).mTS2ThumbnailMap;
						if (tsMap != null) {
							DataContainer.RecordFileInfo info = tsMap.get(filePath);
							if (info != null && info.thumbnailPath != null) {
								file = new File(info.thumbnailPath);
								if (file.exists()) {
									bitmap = BitmapFactory.decodeFile(
											info.thumbnailPath);
									duration = info.durTime;
									file.delete();
								}
							}
		
							if (info != null) {
								try {
									tsMap.remove(filePath);
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e1) {
					}
				}
				((MainActivity) context).mIsThumbnaiStarted = false;
			}
		}
		thumbnaiInfo info = new thumbnaiInfo();
		info.mBitmap = bitmap;
		info.mDuration = duration;
		return info;
	}
	
	/**
	 * Reads the embedded cover picture for audio, otherwise a frame chosen by getFrameAtTime, plus
	 * the duration in milliseconds as text. Audio without embedded art gives a null array, the
	 * decode throws, and the catch leaves both bitmap and duration null.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private thumbnaiInfo getThumbnailInfo(String filePath, boolean isAudio) {
		Bitmap bitmap = null;
		String duration = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(filePath);
			if(isAudio) {
				byte[] image = mmr.getEmbeddedPicture();
			    bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			}else {
			    bitmap = mmr.getFrameAtTime();
			}
			if (bitmap == null) {
				Log.e(TAG, "@@@@@@@@@@@@@@getThumbnail@@@@@@@@@@");
			}
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Released in every case to free the retriever's native resources.
				mmr.release();
			} catch (RuntimeException | IOException ex) {
				ex.printStackTrace();
			}
		}
    	thumbnaiInfo info = new thumbnaiInfo();
    	info.mBitmap = bitmap;
    	info.mDuration = duration;
    	return info;
	}
	
	/**
	 * Scales to a width of 100 pixels, keeping the aspect ratio: a 400x300 source gives scale 0.25
	 * and a 100x75 result. The source is recycled, so callers must not use it afterwards.
	 */
	private static Bitmap scaleBitmap(Bitmap source) {
		if (source == null)
			return null;
		Matrix matrix = new Matrix();
		float scale = 100 / (float) source.getWidth();
		matrix.postScale(scale, scale);
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0,
				source.getWidth(), source.getHeight(), matrix, true);
		if (!source.isRecycled() && !source.isRecycled())
			source.recycle();
		return bitmap;
	}
	
	private static thumbnaiInfo getThumbnailInfoFromDB(String filePath, SQLiteDatabase db) throws Exception {
	    String duration = null;
	    byte[] thumbnailBuff = null;
	    Cursor cursor = db.rawQuery("select duration, tnblob from pctv_record_list where filepath=?", new String[] {filePath});
	    if (cursor != null) {
	        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
	                cursor.moveToFirst();
	                int colIndex = cursor.getColumnIndexOrThrow("tnblob");
	                if (colIndex >= 0)
	                    thumbnailBuff = cursor.getBlob(colIndex);
	                colIndex = cursor.getColumnIndexOrThrow("duration");
	                if (colIndex >= 0)
	                    duration = cursor.getString(colIndex);
	        }
	        cursor.close();
	    }
	    if(thumbnailBuff == null)
	        return null;
	    Bitmap mThumbBitmap = BitmapFactory.decodeByteArray(thumbnailBuff, 0, thumbnailBuff.length);
	    // An undecodable blob deletes the path's row, and the info still returns with a null
	    // bitmap.
	    if(mThumbBitmap == null) {
	        db.delete("pctv_record_list", "filepath = ?", new String[] {filePath});
	        Log.e(TAG, "something wrong, we should clear pctv_record_list one time");
	    }
	    thumbnaiInfo info = new thumbnaiInfo();
	    info.mBitmap = mThumbBitmap;
	    info.mDuration = duration != null ? duration : "";
	    return info;
	}
	
	/**
	 * Stores a PNG copy of the bitmap as a new row; PNG is lossless, so the quality 80 has no
	 * effect. A null bitmap returns false without touching the database, and any encode or insert
	 * failure is logged and returns false.
	 */
	private static boolean insertThumbnailInfoToDB(SQLiteDatabase db, String filePath, String duration, Bitmap thumbnailBitmap) throws Exception {
		if(thumbnailBitmap == null)
		    return false;
		ByteArrayOutputStream baos = null;
		try {
		    baos = new ByteArrayOutputStream();  
		    thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		    db.execSQL("insert into pctv_record_list(filepath, duration, tnblob) values(?,?,?)", new Object[]{filePath, duration, baos.toByteArray()});
		    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
