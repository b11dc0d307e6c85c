/*
 * Set of extensions without the dot, compared case-insensitively.
 */
package extension;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions whose files are cached.
 */
public class ExtensionConfig {
    private final Set<String> extensions = new HashSet<>();

    public ExtensionConfig addExtension(String extension) {
        // All three methods lowercase with Locale.ROOT, so "PNG", "Png" and "png" are one entry
        // whatever the device language.
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public ExtensionConfig removeExtension(String extension) {
        extensions.remove(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean isCacheable(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
