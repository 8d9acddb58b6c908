/*
 * Glide calls applyOptions before it builds its singleton and registerComponents afterwards. As a
 * result the builder settings shape the caches Glide is created with, and every GlideUrl load made
 * after that goes through ServerSetting.rewrite before it is fetched over HTTP.
 */
package com.belvonor.app.tool;

import android.content.Context;

import com.belvonor.app.stack.ServerSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide module that sets decode format, disk cache and memory cache sizes before Glide is first
 * built, and fetches http(s) images through the server setting.
 */
public class GlideConfig implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves bitmap
        // memory for opaque images.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 104857600));
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context, "imageCache", 1024 * 1024 * 1024));
        // 52428800 bytes is 50 MiB of decoded resources kept in memory.
        builder.setMemoryCache(new LruResourceCache(52428800));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.setMemoryCategory(MemoryCategory.NORMAL);
        // Registering for the GlideUrl to InputStream pair replaces the loader Glide would
        // otherwise use for it, so the rewrite covers every GlideUrl load.
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // width and height are ignored; only the rewritten URL string decides what
                        // is fetched.
                        return new HttpUrlFetcher(new GlideUrl(ServerSetting.rewrite(model.toStringUrl())));
                    }
                };
            }

            // Nothing is held by the factory, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }
}
