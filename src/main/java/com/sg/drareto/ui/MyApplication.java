/*
 * Sets up process-wide libraries once, when the application starts. onCreate configures the shared
 * ImageLoader singleton, turns on the social SDK's error codes, and enables JPush debug logging
 * before initializing JPush. initImageLoader is static, so it can be called with any Context. It
 * must run before any ImageLoader.getInstance().displayImage call, such as the one in the grid
 * adapter.
 */
package com.sg.drareto.ui;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sg.drareto.utils.AppUtils;
import com.sg.drareto.utils.LogUtil;
import com.umeng.socialize.common.SocializeConstants;

import java.io.File;
import java.io.IOException;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
		SocializeConstants.SHOW_ERROR_CODE = true;
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
	}

	public static void initImageLoader(Context context) {
		File cacheDir = new File(AppUtils.getMainExternalCacheDir(context));
		LogUtil.logError("" + cacheDir.getAbsolutePath());
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal. Only two
		// of them run.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.threadPoolSize(2);// 线程池内加载的数量
		config.denyCacheImageMultipleSizesInMemory();
		// 2 * 1024 * 1024 bytes gives a 2 MB in-memory LRU cache.
		config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		config.memoryCacheSizePercentage(13);
		try {
			// 自定义缓存路径, holding at most 50 MB and 50 files
			config.diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 50));
		} catch (IOException e) {
			// If the bounded LRU disk cache cannot be created on that directory, images go to an
			// unbounded disk cache in the same directory.
			config.diskCache(new UnlimitedDiskCache(cacheDir));
		}
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MB
		config.diskCacheFileCount(50); // 缓存的文件数量
		// LIFO serves the most recently queued load request first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// 10 * 1000 ms gives 10-second connect and read timeouts.
		config.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 10 * 1000)); // 超时时间
		config.writeDebugLogs();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
}
