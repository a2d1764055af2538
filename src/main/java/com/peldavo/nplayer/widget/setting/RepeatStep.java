/*
 * Performs one repeat step of a held delay button on the handler's thread. It sets stepLocked so
 * the release click is skipped, moves the listener's accumulated delay by 0.05 s in the held
 * button's direction, and applies and shows the result.
 */
package com.peldavo.nplayer.widget.setting;

public class RepeatStep implements Runnable {
    public final RepeatTask repeatTask;

    public RepeatStep(RepeatTask repeatTask) {
        this.repeatTask = repeatTask;
    }

    @Override
    public void run() {
        this.repeatTask.touchListener.settingView.stepLocked = true;

        // Any view other than minusButton counts as plus. Starting from 0.00 and holding minus,
        // the first step gives -0.05 and the next one gives -0.10.
        if (this.repeatTask.view == this.repeatTask.touchListener.settingView.minusButton) {
            this.repeatTask.touchListener.delayValue -= 0.05f;
            this.repeatTask.touchListener.settingView.mediaControl.setAudioDelayTime(this.repeatTask.touchListener.delayValue);
            this.repeatTask.touchListener.settingView.delayText.setText(String.format("%.02f s", this.repeatTask.touchListener.delayValue));
        } else {
            this.repeatTask.touchListener.delayValue += 0.05f;
            this.repeatTask.touchListener.settingView.mediaControl.setAudioDelayTime(this.repeatTask.touchListener.delayValue);
            this.repeatTask.touchListener.settingView.delayText.setText(String.format("%.02f s", this.repeatTask.touchListener.delayValue));
        }
    }
}
