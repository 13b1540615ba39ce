/*
 * Shows a splash screen that closes itself after five seconds unless a native ad arrives first.
 * onCreate starts that timer and, when mIsUseInmobi is set, requests an InMobi native ad. A
 * successful load parses the ad JSON and posts the screenshot download to a static worker thread
 * shared by all instances. That thread hands the bitmap back to mHandler on the main thread.
 * Showing the screenshot cancels the five-second timer and starts a countdown that finishes the
 * activity, while a failed load finishes it at once.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends Activity{
	private static final String TAG = SplashActivity.class.getSimpleName();
	
	/**
	 * Milliseconds before PMSG_LOADINGEND finishes the activity when no ad has been shown.
	 */
	private static final long LOADING_DELAY = 5000;
	private static final long DELAY = 20000;
	public static final int PMSG_LOADINGEND = 1; 
	public static final int PMSG_UPDATE_AD_CONTENT = 2;
	public static final int PMSG_AD_PRESNET_TIMEKEEPING = 3;
	
	private ImageView mIvSplash;
	
	private InMobiNative mInMobiNative;
	private ProgressBar mLoadingProgress;
	private TextView mTvAdTimeKeeping;
	private String mLandingUrl ;
	private boolean mIsUseInmobi = true;
	
	/**
	 * Countdown value shown after the ad appears; each PMSG_AD_PRESNET_TIMEKEEPING displays it and
	 * then decrements it.
	 */
	private int mAdTimeKeepingCount = 3;
	
	/**
	 * Started by the static block when the class loads, so every SplashActivity instance posts its
	 * downloads to the same thread.
	 */
	private static LooperThread mWorkingThread = new LooperThread();;
	private static Handler mLooperThreadHandler;
	
	static {
		mWorkingThread.start();
		mLooperThreadHandler = mWorkingThread.getHandler(); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		mIvSplash = (ImageView)findViewById(R.id.launch_image);
		mIvSplash.setOnClickListener(mImgClickListener);
		mTvAdTimeKeeping = (TextView) findViewById(R.id.ad_timekeeping);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		
		if(mIsUseInmobi) {
			InMobiSdk.init(SplashActivity.this, "YOUR_INMOBI_ACCOUNT_ID");
			// The ad object created here is not stored; mInMobiNative is assigned later from the
			// callback in onAdLoadSucceeded.
			InMobiNative inMobiNative = new InMobiNative(1474064591710L, nativeListener);
			inMobiNative.load();
		}
		
		mHandler.sendEmptyMessageDelayed(PMSG_LOADINGEND, LOADING_DELAY);
	}

	/**
	 * Reads the ad fields and sets mLandingUrl. Any missing key throws JSONException, which is
	 * only logged and skips the download, leaving the five-second timer to close the screen.
	 */
	private void UpdateJsonContent(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject adContent = (JSONObject) jsonParser.nextValue();
			String title = adContent.getString("title");
			String description = adContent.getString("description");
			mLandingUrl = adContent.getString("landingURL");
			String cta = adContent.getString("cta");

			JSONObject jsonObj = adContent.getJSONObject("icon");
			int iconWidth = jsonObj.getInt("width");
			int iconHeight = jsonObj.getInt("height");
			String iconUrl = jsonObj.getString("url");
			double iconAspectRatio = jsonObj.getDouble("aspectRatio");

			jsonObj = adContent.getJSONObject("screenshots");
			int screenshotsWidth = jsonObj.getInt("width");
			int screenshotsHeight = jsonObj.getInt("height");
			final String screenshotsUrl = jsonObj.getString("url");
			double screenshotsAspectRatio = jsonObj.getDouble("aspectRatio");

			Log.i(TAG, "title: " + title);
			Log.i(TAG, "description: " + description);
			Log.i(TAG, "mLandingUrl: " + mLandingUrl);
			Log.i(TAG, "cta: " + cta);
			Log.i(TAG, "iconUrl: " + iconUrl);
			Log.i(TAG, "screenshotsUrl: " + screenshotsUrl);
			
			// The download runs on the worker thread because Android forbids network access on the
			// main thread. Only a non-null bitmap is sent back.
			mLooperThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bmpScreenshots = getBitmapByURL(screenshotsUrl);
					Log.i(TAG, "bmpScreenshots: " + bmpScreenshots);
					if(bmpScreenshots!=null) {
						Message message = new Message();
						message.what = PMSG_UPDATE_AD_CONTENT;
						message.obj = bmpScreenshots;
						mHandler.sendMessageDelayed(message, 0);
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 
     * 根据一个网络连接(String)获取bitmap图像 
     *  
     * @param imageUrl 
     * @return 
     */
    private static Bitmap getBitmapByURL(String imageUrl) {
    	// Returns null if the URL is malformed, the connection fails or the stream cannot be
    	// decoded.
    	Bitmap bmp = null;
    	try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A timeout of zero means connect waits with no limit, so a stalled host blocks the
			// shared worker thread and every download queued behind it.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return bmp;
    }
	
	InMobiNative.NativeAdListener nativeListener = new InMobiNative.NativeAdListener() {

		@Override
		public void onUserLeftApplication(InMobiNative nativeAd) {
			Log.i(TAG, "onUserLeftApplication ");
		}
		@Override
		public void onAdLoadSucceeded(InMobiNative nativeAd) {
			// The ad content is handed on as JSON text for UpdateJsonContent to parse.
			String nativeContent = nativeAd.getAdContent().toString();
			Log.i(TAG, "nativeContent: " + nativeContent);
			
			mInMobiNative = nativeAd;
			
			UpdateJsonContent(nativeContent);
		}

		@Override
		public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
			Log.i(TAG, "onAdLoadFailed --- arg1: " + status.getMessage());
			// A failed ad load ends the splash immediately instead of waiting for the timer.
			finish();
		}

		@Override
		public void onAdDisplayed(InMobiNative nativeAd) {
			Log.i(TAG, "onAdDisplayed ");
		}

		@Override
		public void onAdDismissed(InMobiNative nativeAd) {
			Log.i(TAG, "onAdDismissed ");
		}
	};
	
	InMobiInterstitial.InterstitialAdListener mInterstitialAdListener = new InMobiInterstitial.InterstitialAdListener() {
		
		@Override
		public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
			Log.i(TAG, "onAdRewardActionCompleted ");
		}
		
		@Override
		public void onAdDisplayed(InMobiInterstitial interstitial) {
			Log.i(TAG, "onAdDisplayed ");
		}
		
		@Override
		public void onAdDismissed(InMobiInterstitial interstitial) {
			Log.i(TAG, "onAdDismissed ");
		}
		
		@Override
		public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params) {
			Log.i(TAG, "onAdInteraction ");
		}
		
		@Override
		public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
			if (interstitial.isReady()) {
				interstitial.show();
				Log.i(TAG, "onAdLoadSucceeded ");
			}
		}
		
		@Override
		public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
			Log.i(TAG, "Unable to load interstitial ad (error message: " + status.getMessage() + ")");
		}
		
		@Override
		public void onUserLeftApplication(InMobiInterstitial interstitial) {
			Log.i(TAG, "onUserLeftApplication ");
		}
	};
	
	public View.OnClickListener mImgClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(!mLandingUrl.isEmpty()) {
				clickLink(mLandingUrl);
			}
		}
	};
	
	private void clickLink(String url) {
		// Reports the click and opens the landing page through the SDK, using the ad stored by
		// onAdLoadSucceeded.
		mInMobiNative.reportAdClickAndOpenLandingPage(null);
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回键
				// Returning true consumes Back, so the splash ends only through its timers or a
				// failed ad load.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages, including those
	 * sent from the worker thread, run where views can be touched.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PMSG_LOADINGEND:
				finish();
				break;
				
			case PMSG_UPDATE_AD_CONTENT:
				Bitmap bmpScreenshots = (Bitmap) msg.obj;
				if(mIvSplash != null && bmpScreenshots != null) {
					Log.i(TAG, "show screenshots");
					mIvSplash.setImageBitmap(bmpScreenshots);
					mIvSplash.setVisibility(View.VISIBLE);
					// bind native ad to ImageView
					InMobiNative.bind(mIvSplash, mInMobiNative);
					// Cancels the five-second finish so the ad stays up for the countdown instead.
					mHandler.removeMessages(PMSG_LOADINGEND);
					mLoadingProgress.setVisibility(View.GONE);
					// Timeline after the screenshot appears: 3 is shown at 2 s, 2 at 3 s and 1 at
					// 4 s. At 5 s the count is 0 and the activity finishes.
					mHandler.sendEmptyMessageDelayed(PMSG_AD_PRESNET_TIMEKEEPING, 2000);
				}
				break;
			case PMSG_AD_PRESNET_TIMEKEEPING:
				if(mAdTimeKeepingCount == 0) {
					finish();
				} else {
					mTvAdTimeKeeping.setText(String.valueOf(mAdTimeKeepingCount));
					mTvAdTimeKeeping.setVisibility(View.VISIBLE);
					mAdTimeKeepingCount--;
					mHandler.sendEmptyMessageDelayed(PMSG_AD_PRESNET_TIMEKEEPING, 1000);
				}
				break;
			}
		}
	};
}
