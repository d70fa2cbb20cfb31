/*
 * Sets up two process-wide singletons before anything else uses them: SpUtil is given the
 * application context and the universal image loader its default configuration.
 */
package com.melletra;

import android.app.Application;

import com.melletra.utils.SpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Runs before any screen: prefs (AcLoading reads them first) and the image loader (AcSetting's QR
 * code) are ready from here on.
 */
public class MelletraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SpUtil.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
