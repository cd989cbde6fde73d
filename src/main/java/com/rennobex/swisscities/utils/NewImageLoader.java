/*
 * Configures the shared Universal Image Loader once, then displays remote images into ImageViews
 * with one fixed set of options. The first getInstance sets the size limits, builds the loader
 * configuration in the private constructor and keeps the object. Later calls return that object
 * without configuring again. loadImage hands each URL and view to the library, which fetches,
 * caches and shows missing_image for empty or failed URIs.
 */
package com.rennobex.swisscities.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rennobex.swisscities.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class NewImageLoader {
    private static final int PARAM_WIDTH_XDPI = 504;
    private static final int PARAM_HEIGHT_XHDPI = 344;
    private static final int PARAM_WIDTH_HDPI = 383;
    private static final int PARAM_HEIGHT_HDPI = 270;

    private static NewImageLoader instance;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * These are static so getInstance can set them before calling the constructor, which reads
     * them into the cache size limits; only the HDPI pair, 383 by 270, is ever assigned.
     */
    private static int param_width;
    private static int param_height;
    
    public static NewImageLoader getInstance(Context context) {
        if (instance == null) {
            param_width = PARAM_WIDTH_HDPI;
            param_height = PARAM_HEIGHT_HDPI;

            instance = new NewImageLoader(context);
        }
        return instance;
    }

    private NewImageLoader(Context context) {

        // true asks for the cache directory on external storage when it can be used.
        File cacheDir = StorageUtils.getCacheDirectory(context, true);

        // Decoded bitmaps in memory are bounded by 383 by 270 pixels, and disc cache files are
        // re-encoded as JPEG at quality 75 within the same bound. The LRU memory cache holds 4 *
        // 1024 * 1024 = 4,194,304 bytes, and downloads time out after 5,000 ms to connect and
        // 30,000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .memoryCacheExtraOptions(param_width, param_height)
            .discCacheExtraOptions(param_width, param_height, Bitmap.CompressFormat.JPEG, 75, null)
            .threadPoolSize(2)
            .threadPriority(3)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
            .discCache(new UnlimitedDiscCache(cacheDir))
            .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
            .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
            .build();
        
        imageLoader.init(config);

        // Every loadImage call uses these options: the view is cleared before loading, and bitmaps
        // are subsampled by an integer factor. They are decoded as RGB_565, 2 bytes per pixel
        // instead of 4, and cached both in memory and on disc.
        options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.missing_image)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnFail(R.drawable.missing_image)
            .delayBeforeLoading(50)
            .cacheInMemory(true) 
            .cacheOnDisc(true)   
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        
    }

    public void loadImage(final String imageUrl, final ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, options);
    }
}
