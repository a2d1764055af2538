/*
 * Applies one brightness step on the overlayHandler thread. It reads the 0–255 screen brightness,
 * moves it by 0.1 of full scale up or down, and clamps it to 0–1. It then writes the level to the
 * screen and to PlayerSettings and shows the percentage overlay.
 */
package com.peldavo.nplayer.media.widget;

import app.settings.PlayerSettings;

import com.peldavo.nplayer.utils.Util;

class BrightnessUpdate implements Runnable {
    final BrightnessTask task;

    BrightnessUpdate(BrightnessTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        float brightness = Util.getScreenBrightness(task.view.getContext()) / 255f;
        if (task.increase) {
            brightness += 0.1f;
            if (brightness > 1.0f)
                brightness = 1.0f;
            // Example: 128 gives 0.502 + 0.1 = 0.602, which is written as 153 and shown as 60.2%.
            float newBrightness = 255f * brightness;
            Util.setScreenBrightness(task.view.getContext(), (int) newBrightness);
            PlayerSettings.getInstance(task.view.getContext()).setBrightness((int) newBrightness);
            NPlayerVideoViewV2.callShowBrightness(task.view, brightness * 100f);
        } else {
            brightness -= 0.1f;
            if (brightness < 0.0f)
                brightness = 0.0f;
            float newBrightness = 255f * brightness;
            // A level of 0 is written as 1, while the overlay still shows 0%.
            if (newBrightness == 0f) newBrightness = 1f;
            Util.setScreenBrightness(task.view.getContext(), (int) newBrightness);
            PlayerSettings.getInstance(task.view.getContext()).setBrightness((int) newBrightness);
            NPlayerVideoViewV2.callShowBrightness(task.view, brightness * 100f);
        }

    }
}
