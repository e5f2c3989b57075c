/*
 * Static helpers that play short effects through one shared SoundPool and looping music through
 * one MediaPlayer per resource id. The two-argument setContext builds the pool and loads each
 * listed resource once, mapping resource id to the pool's sound id. playSound looks an id up in
 * that map and does nothing if it was never loaded. playMedia creates, stores and starts a looping
 * player on first use. stopMedia stops and releases that player and removes it from the map, so
 * the next playMedia builds a fresh one.
 */
package com.li.game.ten.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolUtils {
	/**
	 * Stays null unless the two-argument setContext ran first.
	 */
	private static SoundPool soundPool;

	private static Context soundContext;
	/**
	 * Only the first setContext call takes effect. If the one-argument version ran first, the pool
	 * is never built and no ids are loaded, so playSound does nothing.
	 */
	private volatile static boolean isInit = false;

	/**
	 * Resource id to SoundPool sound id; mediaPlayMap holds resource id to its looping player.
	 */
	private static Map<Integer,Integer> soundPlayMap = new HashMap<>();
	private static Map<Integer,MediaPlayer> mediaPlayMap = new HashMap<>();

	public static void setContext(Context context){
		if (isInit ==false) {
			isInit = true;
			soundContext = context;

		}
	}

	public static void setContext(Context context,int[] soundIdList){
		if(isInit == false){
		    isInit =true;
            soundContext = context;
            // From API 21 the builder allows three streams on the music stream type; older
            // versions use the constructor with two streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder =  new SoundPool.Builder();  //设置音频池的最大数量 SoundPool.Builder
                builder.setMaxStreams(3);  //设置音效流的合适的属性 AudioAttributes.Builder
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attrBuilder.build());
                soundPool = builder.build();
            } else{
                soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0); //该方法在API21之后已废弃
            }
			int priority = 1;
			for (int id:soundIdList) {
                // A resource listed twice is loaded only once.
                Integer soundInt = soundPlayMap.get(id);
				if(soundInt == null){
                    soundInt = soundPool.load(soundContext, id, priority);
                    soundPlayMap.put(id,soundInt);
                }

			}
		}

	}
	
	public static void playSound(int id){
		Integer soundInt = soundPlayMap.get(id);
		if(soundInt != null){
			// Full volume on both channels, priority 0, no repeat, normal rate.
			soundPool.play(soundInt, 1, 1, 0, 0, 1);
		}

	}
	
	/**
	 * 初始化音乐
	 * @param sound 音乐资源id
	 * @return 循环播放的MediaPlayer
	 */
	private static MediaPlayer initMedia(int sound){
		MediaPlayer player = MediaPlayer.create(soundContext, sound);
		player.setLooping(true);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		return player;
		
	}

	public static void playMedia(int sound){

		MediaPlayer player = null;

		try{
			player = mediaPlayMap.get(sound);
			// A player that exists but is not playing is neither restarted nor replaced here.
			if(player != null && player.isPlaying()){
				return;
			}

			if(player == null){
                // The map is checked again under the lock so two concurrent callers cannot both
                // create a player for one id.
                synchronized (mediaPlayMap){
                    player = mediaPlayMap.get(sound);
                    if(player == null){
                        player = initMedia(sound);
                        mediaPlayMap.put(sound,player);
                        player.start();
                    }
                }
			}

		}catch (Exception e){

		}
	}
	
	/**
	 * 停止播放并释放播放器
	 */
	public static void stopMedia(int sound) {
        MediaPlayer player = mediaPlayMap.get(sound);
        if (player != null) {
        	try{
		        synchronized (mediaPlayMap){
		        	player = mediaPlayMap.get(sound);
					if(player != null){
						// The player is removed only after release, so a later playMedia cannot
						// get a released player from the map.
						player.stop();
						player.reset();
						player.release();
						mediaPlayMap.remove(sound);
					}
		        }
			}catch (Exception e){

			}
	        
        }
		
	}
	
}
