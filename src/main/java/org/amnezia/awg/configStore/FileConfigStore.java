package org.amnezia.awg.configStore;

import android.content.Context;

import androidx.emoji2.text.ConcurrencyHelpers$$ExternalSyntheticLambda0;
import androidx.emoji2.text.EmojiCompat$MetadataRepoLoader;
import androidx.fragment.app.FragmentKt;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.amnezia.awg.util.NetworkState$networkCallback$2$1$$ExternalSyntheticLambda1;

/**
 * Loads metadata on a background thread and maps configuration names to files in the app's private
 * files directory.
 */
public final class FileConfigStore implements EmojiCompat$MetadataRepoLoader {
    public final Context context;

    public FileConfigStore(final Context context, final byte unused) {
        this.context = context;
    }

    public FileConfigStore(final Context context, final int kind) {
        switch (kind) {
            case 3:
                // Both branches keep the application context, so the store never holds a
                // shorter-lived context such as an Activity.
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * For example, "home" maps to "home.conf" inside the files directory.
     */
    public File fileFor(final String name) {
        return new File(context.getFilesDir(), name + ".conf");
    }

    @Override
    public void load(FragmentKt loaderCallback) {


        final ConcurrencyHelpers$$ExternalSyntheticLambda0 threadFactory = new ConcurrencyHelpers$$ExternalSyntheticLambda0("EmojiCompatInitializer");
        // Zero core threads, at most one worker, and an unbounded queue, so tasks run one at a
        // time.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
        // Lets the idle worker exit after 15 seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new NetworkState$networkCallback$2$1$$ExternalSyntheticLambda1(1, this, loaderCallback, threadPoolExecutor));
    }
}
