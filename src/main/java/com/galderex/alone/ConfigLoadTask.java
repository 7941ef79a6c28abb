/*
 * Background half of loadConfigAsync. It reads the file, cuts out the device-profile block,
 * decodes it, and hands the text to ConfigTextUpdater on the UI thread.
 */
package com.galderex.alone;

class ConfigLoadTask implements Runnable {
    private final MainActivity activity;

    ConfigLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Static accessor that lets ConfigTextUpdater reach the activity.
     */
    static MainActivity getActivity(ConfigLoadTask task) {
        return task.activity;
    }

    @Override
    public void run() {
        try {
            String configText = MainActivity.readConfigFile();
            // The "\n\n" suffix gives a block at the end of the file an end marker. The result
            // keeps the header, which decodeConfig strips and adds back.
            configText = MainActivity.substringBetween(configText + "\n\n", "[UserCustom DeviceProfile]", "\n\n");
            String decodedConfig = MainActivity.decodeConfig(configText);
            // Views may only be touched on the UI thread, so the editor update is posted there.
            activity.runOnUiThread(new ConfigTextUpdater(this, decodedConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
