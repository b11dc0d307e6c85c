/*
 * Preset that starts with js and bin; addExtension can still add more.
 */
package gameextension;

import extension.ExtensionConfig;

/**
 * The game preset: its script and binary bundles.
 */
public class GameExtensionConfig extends ExtensionConfig {

    public GameExtensionConfig() {
        addExtension("js").addExtension("bin");
    }
}
