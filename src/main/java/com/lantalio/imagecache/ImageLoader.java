/*
 * Wraps the Fresco image pipeline behind a process-wide singleton whose first getInstance call
 * stores the application context and initializes Fresco with the custom network fetcher. Key-based
 * methods map a key to a fixed URL carrying the URL-encoded key. They use that string both as the
 * main disk cache key and as the request URI, so data stored by putDataByKey can be read back by
 * hasKeyData, keyIntoView, getDataSizeFromKey and getDataFromKey, and dropped by removeDataByKey.
 * getFromDiskCacheAndFetch works on a raw URI instead, and enrolledLoadFetcher hands URL handlers
 * to the network fetcher.
 */
package com.lantalio.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Set only by the first getInstance call and null before it; HttpClientNetworkFetcher reads it
     * through getContext for proxy setup and cookies.
     */
    private static Context ctx;
    private static final int NUM_THREADS = 6;
    private static ImageLoader sInstance;
    private final HttpClientNetworkFetcher networkFetcher = new HttpClientNetworkFetcher();

    private ExecutorService mExecutorService;

    /**
     * Creates its 6-thread pool on the first call and returns that same pool afterwards;
     * synchronized so concurrent first calls create only one.
     */
    public synchronized ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(NUM_THREADS);
        }
        return mExecutorService;
    }

    private ImageLoader(Context context) {
        DraweeConfig qunarDraweeConfig = DraweeConfig.newBuilder().build();
        // Downsampling on, buffer memory chunks, native code off, and network loads routed through
        // networkFetcher.
        ImagePipelineConfig config = ImagePipelineConfig
                .newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .setNetworkFetcher(networkFetcher)
                .build();
        // Fresco is initialized here, so it happens once, from the first getInstance call.
        Fresco.initialize(context, config, qunarDraweeConfig);
    }

    public static Context getContext() {
        return ctx;
    }

    public static ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    // Later calls ignore their context argument and return the same instance.
                    ctx = context.getApplicationContext();
                    sInstance = new ImageLoader(ctx);
                }
            }
        }
        return sInstance;
    }

    public void putDataByKey(String key, final byte[] data) {
        if (!TextUtils.isEmpty(key)) {
            try {
                String uri = parseKeyToUrl(key);
                ImagePipelineFactory.getInstance().getMainFileCache().insert(new SimpleCacheKey(uri), new WriterCallback() {
                    @Override
                    public void write(OutputStream outputStream) throws IOException {
                        // Writes the bytes as given, with no check that they form a decodable
                        // image; an IOException from the cache is printed and swallowed.
                        outputStream.write(data);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void putDataByKey(String key, final Bitmap bm) {
        if (!TextUtils.isEmpty(key)) {
            try {
                String uri = parseKeyToUrl(key);
                ImagePipelineFactory.getInstance().getMainFileCache().insert(new SimpleCacheKey(uri), new WriterCallback() {
                    @Override
                    public void write(OutputStream outputStream) throws IOException {
                        // Encodes as PNG, for which the quality value 100 is ignored; the encoding
                        // runs when the cache calls write.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasKeyData(String key) {
        if (!TextUtils.isEmpty(key)) {
            String uri = parseKeyToUrl(key);
            // Checks only the disk cache, not the memory cache.
            return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(uri));
        } else {
            return false;
        }
    }

    /**
     *
     * @param key query key
     * @param simpleDraweeView target view
     * @return true:load from local cache
     */
    public boolean keyIntoView(String key, SimpleDraweeView simpleDraweeView) {
        if (!TextUtils.isEmpty(key)) {
            String uri = parseKeyToUrl(key);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(uri))) {
                // The view is given the same string used as the cache key; when nothing is cached,
                // the view is left unchanged and false is returned.
                simpleDraweeView.setImageURI(Uri.parse(uri));
                return true;
            }
        }
        return false;
    }

    public int[] getDataSizeFromKey(String key) {
        int[] result = new int[2];
        if (!TextUtils.isEmpty(key)) {
            String uri = parseKeyToUrl(key);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(uri))) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                ImageRequest request = ImageRequest.fromUri(uri);
                DataSource<CloseableReference<CloseableImage>> dataSource =
                        imagePipeline.fetchDecodedImage(request, null);
                CloseableReference<CloseableImage> imageReference = null;
                try {
                    // Waits for the decode. The result stays {0, 0} for an empty key, a missing
                    // entry, a failed decode or a non-bitmap image.
                    imageReference = DataSources.waitForFinalResult(dataSource);
                    if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                        if (bitmap != null) {
                            // result[0] is the width and result[1] the height, in pixels, of the
                            // decoded bitmap.
                            result[0] = bitmap.getWidth();
                            result[1] = bitmap.getHeight();
                        }
                    }
                } catch (Throwable e) {
                } finally {
                    CloseableReference.closeSafely(imageReference);
                    // Both the reference and the data source are closed on every path, releasing
                    // the decoded image.
                    dataSource.close();
                }
            }
        }
        return result;
    }

    public interface BitmapDataSubscriber {
        /**
         * onFailure is called when the decode yields no bitmap or anything throws, including
         * onSuccess itself.
         */
        public void onSuccess(Bitmap bitmap);

        public void onFailure();
    }

    public boolean getDataFromKey(String key, BitmapDataSubscriber dataSubscriber) {
        if (!TextUtils.isEmpty(key)) {
            String uri = parseKeyToUrl(key);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(uri))) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                ImageRequest request = ImageRequest.fromUri(uri);
                DataSource<CloseableReference<CloseableImage>> dataSource =
                        imagePipeline.fetchDecodedImage(request, null);
                CloseableReference<CloseableImage> imageReference = null;
                try {
                    // Waits as getDataSizeFromKey does. The subscriber is called synchronously,
                    // and the bitmap is valid only inside onSuccess because the reference is
                    // closed right after.
                    imageReference = DataSources.waitForFinalResult(dataSource);
                    Bitmap bitmap = null;
                    if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
                        bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                    }
                    if (bitmap != null) {
                        dataSubscriber.onSuccess(bitmap);
                    } else {
                        dataSubscriber.onFailure();
                    }

                } catch (Throwable e) {
                    dataSubscriber.onFailure();
                } finally {
                    CloseableReference.closeSafely(imageReference);
                    dataSource.close();
                }
                // True whenever the disk entry exists, whatever the subscriber was told; false
                // means neither method was called.
                return true;
            }
        }
        return false;
    }

    public void removeDataByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            String uri = parseKeyToUrl(key);
            // Both caches are cleared, since removing only the disk entry would leave a decoded
            // copy in memory.
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(uri));
            ImagePipelineFactory.getInstance().getMainFileCache().remove(new SimpleCacheKey(uri));
        }
    }

    public InputStream getFromDiskCacheAndFetch(final String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // The argument is used as the cache key unchanged, not passed through parseKeyToUrl.
            SimpleCacheKey simpleCacheKey = new SimpleCacheKey(uri);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(simpleCacheKey)) {
                try {
                    // The caller owns the returned stream and must close it.
                    return ImagePipelineFactory.getInstance().getMainFileCache().getResource(simpleCacheKey).openStream();
                } catch (IOException e) {
                    return null;
                }
            } else {
                // A miss starts a background prefetch to the disk cache and returns null now; a
                // later call can find the entry.
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
            }
        }
        return null;
    }

    public String parseKeyToUrl(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://");
            sb.append("xxxxxxxxxxx");
            sb.append("/");
            sb.append("xxxx");
            sb.append("?url=");
            // The key is URL-encoded as UTF-8, so "a b/c" becomes "a+b%2Fc"; UTF-8 is always
            // supported, so the catch is not reached in practice.
            sb.append(URLEncoder.encode(key, "UTF-8"));
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void enrolledLoadFetcher(String pattern, LoadFetcher loadFetcher) {
        // Registration goes to networkFetcher, so it applies to loads made after this call.
        networkFetcher.enrolledLoadFetcher(pattern, loadFetcher);
    }

    public interface LoadFetcher {
        /**
         * Return true to take over the URL and answer the callback yourself; false passes it to
         * the next matching pattern or to the default HTTP request.
         */
        boolean onFetchUri(String url, NetworkFetcher.Callback callback);
    }
}
