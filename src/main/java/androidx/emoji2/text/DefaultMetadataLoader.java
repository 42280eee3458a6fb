package androidx.emoji2.text;

/**
 * The app's way to the metadata loader of emoji2's default configuration, which emoji2 keeps to
 * its own package.
 */
public final class DefaultMetadataLoader {
    private DefaultMetadataLoader() {
    }

    public static EmojiCompat.MetadataRepoLoader of(final EmojiCompat.Config config) {
        return config.getMetadataRepoLoader();
    }
}
