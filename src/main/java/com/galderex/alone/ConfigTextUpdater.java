/*
 * Sets the editor to the decoded text on the UI thread, reaching the activity through its
 * ConfigLoadTask.
 */
package com.galderex.alone;

class ConfigTextUpdater implements Runnable {
    private final ConfigLoadTask loader;
    private final String configText;

    ConfigTextUpdater(ConfigLoadTask loader, String configText) {
        this.loader = loader;
        this.configText = configText;
    }

    @Override
    public void run() {
        ConfigLoadTask.getActivity(loader).editText.setText(configText);
    }
}
