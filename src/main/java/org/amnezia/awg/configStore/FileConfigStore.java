/*
 * Keeps an application Context, maps a name to a .conf file in the app's private files directory,
 * and loads EmojiCompat emoji metadata off the calling thread. load creates a one-thread executor
 * and runs loadMetadata on it. loadMetadata builds a font-provider config from the stored context,
 * loads through that same executor, and passes the result or failure on to the caller's callback.
 * The executor is shut down once that result or failure has been handed over.
 */
package org.amnezia.awg.configStore;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.DefaultMetadataLoader;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FileConfigStore implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    /**
     * Keeps the context exactly as passed; the byte argument is not read.
     */
    public FileConfigStore(final Context context, final byte unused) {
        this.context = context;
    }

    /**
     * Both branches store the application context, so every kind value gives the same result and
     * the store keeps the application context rather than the given one.
     */
    public FileConfigStore(final Context context, final int kind) {
        switch (kind) {
            case 3:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * For example, name "wg0" gives the file wg0.conf inside the app's files directory.
     */
    public File fileFor(final String name) {
        return new File(context.getFilesDir(), name + ".conf");
    }

    @Override
    public void load(final EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {


        final ThreadFactory threadFactory = runnable -> new Thread(runnable, "EmojiCompatInitializer");
        // With core size 0, max 1 and an unbounded queue, the first task starts one thread, later
        // tasks queue behind it, and an idle thread ends after 15 seconds.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The executor is handed on so the font load reuses it and can shut it down when finished.
        threadPoolExecutor.execute(() -> loadMetadata(loaderCallback, threadPoolExecutor));
    }

    /**
     * Loads the emoji metadata through the device's font provider and reports to the callback; the
     * executor shuts down once the load has ended.
     */
    private void loadMetadata(final EmojiCompat.MetadataRepoLoaderCallback loaderCallback, final ThreadPoolExecutor executor) {
        try {
            final FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
            // DefaultEmojiCompatConfig.create returns null when no font provider is found; the
            // throw lands in the catch below and is reported as a failure.
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            // The font fetch runs on this same single thread instead of starting another.
            config.setLoadingExecutor(executor);
            DefaultMetadataLoader.of(config).load(new EmojiCompat.MetadataRepoLoaderCallback() {
                @Override
                public void onLoaded(final MetadataRepo metadataRepo) {
                    // The finally shuts the executor down even if the caller's callback throws.
                    try {
                        loaderCallback.onLoaded(metadataRepo);
                    } finally {
                        executor.shutdown();
                    }
                }

                @Override
                public void onFailed(final Throwable throwable) {
                    try {
                        loaderCallback.onFailed(throwable);
                    } finally {
                        executor.shutdown();
                    }
                }
            });
        } catch (final Throwable throwable) {
            // Reached for a missing provider or any exception thrown while setting up or starting
            // the load.
            loaderCallback.onFailed(throwable);
            executor.shutdown();
        }
    }
}
