/*
 * Wraps the game activity with string loading and SDK-driven ads. Before the parent onCreate runs,
 * two asset property files are loaded into maps. getString1 then resolves a resource id to a key
 * through one map and the key to display text through the other. Lifecycle events are forwarded to
 * a CORESDK instance. Counters on game over and replay decide when a video or popup is shown.
 */
package com.tordavo.pandaadventure.supermario.junglerun;

import android.os.Bundle;
import android.text.TextUtils;

import com.core.libsdk12.CORESDK;
import com.game.adventure.GameActivity;
import com.unityads.connected.ADS;
import com.unityads.connected.AbsADS;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class MainGame extends GameActivity implements AbsADS {
	
	/**
	 * Stays null if SDK setup fails, so every use below checks it first.
	 */
	private CORESDK mCORESDK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// String tables must be loaded before the game activity starts asking for them
		loadData();
		loadData_source();
		super.onCreate(savedInstanceState);
		// Any exception from ad or SDK setup is swallowed and the game runs without it.
		try {
			ADS.init(this);
			mCORESDK =new CORESDK(MainGame.this);
			
		} catch (Exception e) {
		}
		
	}
	
	// Maps resource ids (values in string.data) to their string keys
	private void loadData() {
		properties = new Properties();
		mapStrings = new HashMap<Integer, String>();
		try (InputStream in = this.getAssets().open("string.data")) {
			properties.load(in);
			Enumeration<Object> keys = properties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = properties.getProperty(key);
				if (!TextUtils.isEmpty(value)) {
					// Semicolons are removed before parsing, so a value of "123;" becomes the id
					// 123.
					String s = value.replace(";", "").trim();
					try {
						int keyres = Integer.parseInt(s);
						mapStrings.put(keyres, key);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// A missing or unreadable asset leaves the map empty, so every lookup yields "".
			e.printStackTrace();
		}
		
	}
	Properties properties;
	HashMap<Integer, String> mapStrings;
	
	// Maps string keys to their display text from source.data
	private void loadData_source() {
		properties2 = new Properties();
		mapStringsSource = new HashMap<String, String>();
		try (InputStream in = this.getAssets().open("source.data")) {
			properties2.load(in);
			Enumeration<Object> keys = properties2.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = properties2.getProperty(key);
				if (!TextUtils.isEmpty(value)) {
					// Values that are empty are skipped, and the rest are trimmed.
					String s = value.trim();
					try {
						mapStringsSource.put(key, s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	Properties properties2;
	HashMap<String, String> mapStringsSource;
	
	/**
	 * An unknown id gives a null key, and HashMap.get(null) returns null, so the result is "".
	 * Fetching the "levelcomplete" text also counts as a game over and may show an ad.
	 */
	public String getString1(int resid){
		String res = mapStrings.get(resid);
		String stringapp = mapStringsSource.get(res);
		if ("levelcomplete".equals(res)) {
			onGameOver();
		}
    	return stringapp != null ? mapStringsSource.get(res): "";
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mCORESDK != null) {
    		mCORESDK.onDestroySDK();
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (mCORESDK != null) {
    		mCORESDK.onResumeSDK();
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (mCORESDK != null) {
    		mCORESDK.onPauseSDK();
		}
    }
    
	/**
	 * This and the other empty AbsADS callbacks do nothing.
	 */
	@Override
	public void onShare() {
		
	}
	@Override
	public void onRate() {
		
	}
	
	@Override
	public void onGamePause() {
		
	}
	
	@Override
	public void onGameResume() {
		
	}
	
	// Alternates between a video ad and a popup on each game over
	@Override
	public void onGameOver() {
		// The first call sets countOv to 1 and shows a popup; the second sets it to 2 and shows a
		// video.
		countOv++;
		if (countOv % 2 == 0) {
			if (mCORESDK != null) {
				mCORESDK.showVideo();
			}
		}else {
			if (mCORESDK != null) {
				mCORESDK.showPopup();
			}
		}
	}
	
	@Override
	public void onGameNextLevel() {
		
	}
	
	@Override
	public void onExit() {
		// Runs showExit on the UI thread, not on the caller's thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					if (mCORESDK != null) {
						mCORESDK.showExit();
					}
			}
		});
	}
	
	@Override
	public void onShowInteristitial() {
		
	}
	
	@Override
	public void onShowBanner(int mode) {
		
	}
	
	@Override
	public void onShowBanner() {
		
	}
	
	@Override
	public void onHideBanner() {
		
	}
	
	@Override
	public void onShowMore() {
		
	}
	
	@Override
	public void onGameMenuHome() {
		
	}
	
	@Override
	public void onBuy(int index) {
		
	}
	
	@Override
	public void onBuy(String pid) {
		
	}
	
	@Override
	public void onShowVideo(int mode) {
		
	}
	
	@Override
	public void onShowVideo(String name) {
		
	}
	
	@Override
	public void onShowVideo() {
		
	}
	
	@Override
	public void onShowToast() {
		
	}
	
	@Override
	public void onShowAd(String name) {
		
	}
	
	@Override
	public void openURL() {
		
	}
	
	@Override
	public void onShowRewardVideo() {
		
	}
	
	/**
	 * Only onGameOver changes this count.
	 */
	int countOv = 0;
	
	@Override
	public void onRequestAd() {
		
	}
	int countplayagain = 0;
	// Shows a popup on every third replay
	@Override
	public void onPlayAgain() {
		countplayagain++;
		// Replays 3, 6 and 9 each show a popup.
		if (countplayagain % 3 == 0 && mCORESDK != null) {
			mCORESDK.showPopup();
		}
	}
}
