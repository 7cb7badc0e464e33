/*
 * Application subclass whose onCreate runs once per process before any activity: it creates the
 * static user cache, reads the installed versionCode into localVersion, and configures the global
 * ImageLoader singleton. The cache map and login flag are static, so every caller shares one copy.
 * The getters read fixed keys such as "nickname" and "userid" from the cache and cast the values.
 * put and get rely on onCreate having created the map first.
 */
package com.pelrenor.app.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.pelrenor.app.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @describe app全局Application
 *
 */
public class EtApplication extends Application {
	public static final String TAG = "EtApplication";
    /**
     * Null until onCreate runs; all put and get calls depend on it existing.
     */
    public static Map<String, Object> userCache;    //用来缓存用户信息
	/**
	 * Stays 0 when the package lookup below fails.
	 */
	public static int localVersion = 0;
	public static boolean isLogin = false;
	@Override
	public void onCreate() {
		super.onCreate();
		userCache = new HashMap<String, Object>();
		Resources resources = this.getResources();
		String pkName = this.getPackageName();
		// Looks up this app's own package with no flags, which is enough to read versionCode.
		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			PackageInfo pif = pm.getPackageInfo(this.getPackageName(), 0);
			localVersion = pif.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "当前app的版本号为:" + localVersion);
		// The image loader must be configured here, before any screen asks ImageLoader to display
		// an image.
		initImageLoader(getApplicationContext());
	}

	/**
     * 存放临时用户缓存信息
     * @param key   名称
     * @param value 值
     */
    public void put(String key, Object value) {
        userCache.put(key, value);
    }

    /**
     * 根据名称获取值
     * @param key 名称
     * @return 变量值
     */
    public Object get(String key) {
        return userCache.get(key);
    }

    /**
     * 获取用户昵称
     * @return 用户昵称
     */
    public String getNickName() {
        return (String) userCache.get("nickname");
    }

    /**
     * 获取用户账号
     * @return 用户账号
     */
    public String getUseName() {
        return (String) userCache.get("username");
    }

    /**
     * 获取用户头像
     * @return 头像地址
     */
    public String getHeadImgPath() {
        return (String) userCache.get("headImagePath");
    }

    /**
     * 获取用户id
     * @return 用户id
     */
    public long getUserid() {
        // The value must have been stored as a Long: a missing key unboxes null and throws
        // NullPointerException, and an Integer value throws ClassCastException.
        return (Long) userCache.get("userid");
    }
    /**
     * Static and held only in memory, so the flag reads false again after the process restarts.
     */
    public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		EtApplication.isLogin = isLogin;
	}
    /**
     * 
     * <p>设置图片加载缓存</p>
     * @param context
     */
    public static void initImageLoader(Context context) {
        // StorageUtils resolves this relative path into the app's own cache directory, which the
        // disk cache below writes into.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "nxw/images/");  
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)  
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.custom_progress_dialog_loading)  
                .showImageOnFail(R.drawable.img_load_fail)
                .build();

        // The numbers give a memory cache of 2*1024*1024 = 2,097,152 bytes, a disk cache size of
        // 50*1024*1024 = 52,428,800 bytes, a 5000 ms connect timeout and a 30000 ms read timeout.
        // Three loader threads run at NORM_PRIORITY - 2 = 3. LIFO order means the most recently
        // requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) 
                .threadPoolSize(3) 
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory() 
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))  
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .discCacheFileCount(100)  
                .discCache(new UnlimitedDiscCache(cacheDir))  
                .defaultDisplayImageOptions(options)  
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) 
                .writeDebugLogs() 
                .build();  
        ImageLoader.getInstance().init(config);
    }
}
