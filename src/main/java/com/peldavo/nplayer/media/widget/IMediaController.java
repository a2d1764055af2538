package com.peldavo.nplayer.media.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.upnp.DeviceInfo;

import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * nPlayer mediaController framework View.
 *
 */

public abstract class IMediaController extends RelativeLayout {
    /**
     * Set only by setAnchorView, and only when the anchor is that exact type; otherwise null.
     */
    public VideoView videoView;
    public VideoViewV2 videoViewV2;
    public MediaPlayerControl mediaPlayerControl;
    public UPnPControl uPnPControl;
    public ABRepeatControl aBRepeatControl;
    public HardwareDecoderControl hardwareDecoderControl;
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    public OnRepeatListener onRepeatListener;
    public OnCloseListener onCloseListener;
    public OnLockListener onLockListener;
    public View.OnClickListener onMenuClickListener;
    public double defaultStartPosition = 10000.0;
    public double defaultEndPosition = 10000.0;

    public IMediaController(Context context) {
        super(context);
    }

    public IMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses build the actual UI; this class only holds the controls and listeners and handles
     * showing, hiding and anchoring.
     */
    public abstract boolean isPossibleHideUI();
    public abstract void updateControlls();
    public abstract void setCurrentTime(double pos);
    public abstract void close();
    public abstract void setTitle(String title);
    public abstract void beginPreview();
    public abstract void endPreview();
    public abstract void onInfo(MediaPlayerControl mp, int arg1, int arg2);
    public abstract void onScalingModeChanged(int currentScalingMode);
    public abstract boolean isShowChildeView();
    public abstract void hideChildeView();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void setStatusBarMode(int nMode);
    public abstract void lockUI();
    public abstract void unlockUI();
    public abstract boolean isLockUI();
    public abstract View getBtnUnlock();
    /**
     * Defaults to false. Subclasses that track user input override it.
     */
    public boolean isTracking() { return false; }

    /**
     * MediaPlayer를 컨트롤 하기 위한 Interface
     *
     */
    public interface MediaPlayerControl {

        /**
         * 미리보기를 시작한다.
         */
        void beginPreview();

        /**
         * 미리보기를 끝낸다.
         */
        void endPreview();

        /**
         * 비디오 재생 지속시간을 초단위로 반환한다.
         *
         * @return 비디오 재생 지속 시간(초)
         */
        double getDuration();

        int getOpenState();

        int getMaxDrillCount();

        void setMaxDrillCount(final int drillCount);

        void setDrillMode(boolean bUsed);

        boolean isDrillMode();

        boolean isShowDrillModeSubtitle();

        void setShowDrillModeSubtitle(boolean bShow);

        void setTTSEnabled(boolean bEnabled);

        boolean getTTSEnabled();

        int getDecoderType();

        String getDecoderName();

        int getPlaybackState();

        void addTimedTextSource(String path, String language, String encoding);

        void removeTimedTextSource(String strSubPath);

        /**
         * 비디오 재생 볼륨을 설정한다.
         *
         * @param volume 볼륨
         */
        void setVolume(double volume);
        double getVolume();

        /**
         * 스트림 볼륨을 설정한다.
         *
         * @param volume 볼륨
         */
        void setStreamVolume(double volume);

        /**
         * 자막 보기를 설정 한다.
         *
         * @param bShow 보기 여부
         */
        void showSubtitle(boolean bShow);

        /**
         * Audio SPDIF 출력 여부를 설정한다.
         * @param SPDIFOutput SPDIF 출력 여부
         */
        void setSPDIFOutput(boolean SPDIFOutput);

        /**
         * Audio SPDIF 출력 여부를 반환한다.
         */
        boolean isSPDIFOutput();

        /**
         * 현재 재생 위치가 멈춰있는지 확인 한다.
         *
         * @return 멈춰 있으면 true
         */
        boolean isBuffering();
        void setBuffering(boolean isShowJni, boolean isDirectEvent);

        boolean isShowLyrics();
        void setShowLyrics(boolean bShow);
        boolean isAvaiableLyrics();
        String getLyrics();
        boolean isScrubbing();
        void playPrevFile();
        void playNextFile();
        double getPlayTime();
        double getRealPlayTime();

        void suspendResume();
        void suspendPause();
        void toggleScreen();
        void startScrubbing(boolean isBackward);
        void scrubToTime(double fCurTime);
        void stopScrubbing();

        /**
         * 비디오 재생위치를 지정된 시간으로 이동한다.
         *
         * @param msec 비디오의 시작부터 재생 위치(초)
         */
        void seekTo(double msec);

        void seekTo(double position, double repeatStart, double repeatEnd);

        /**
         * 주어진 항목을 재생한다.
         *
         * @param playItem 재생에 필요한 정보를 담고 있는 MediaPlayerItem.
         */
        void playMediaPlayItem(MediaPlayerItem playItem);

        /**
         * 비디오 재생을 시작한다.
         */
        void start();

        /**
         * 비디오 재생을 일시 정지한다.
         */
        void pause();

        /**
         * 비디오가 재생 중이면 true 아니면 false를 반환한다.
         *
         * @return 비디오가 재생 중인지 여부
         */
        boolean isPlaying();

        /**
         * 현재 재생 위치를 초단위로 반환한다.
         *
         * @return 현재 재생 위치 (초)
         */
        double getCurrentPosition();

        /**
         * 비디오 재생 컨트롤이 가능한지 여부를 반환한다.
         */
        boolean canPause();

        /**
         * 주어진 시간만큼 뒤로 이동 가능한지 여부를 반환한다.
         */
        boolean canSeekBackward();

        /**
         * 주어진 시간만큼 앞으로 이동 가능한지 여부를 반환한다.
         */
        boolean canSeekForward();

        /**
         * 하나의 비디오에 대한 오디오 Delay 시간을 설정한다..
         */
        void setAudioDelayTime(double fDelay);

        /**
         * 하나의 비디오에 대한 오디오 Delay 시간을 반환한다.
         */
        double getAudioDelayTime();

        /**
         * 하나의 비디오에 대한 오디오 BOOST 값을 설정한다.
         */
        void setAudioBoost(double fBoost);

        /**
         * 하나의 비디오에 대한 오디오 BOOST 값을 반환한다.
         */
        double getAudioBoost();

        /**
         * 자막 싱크를 설정한다.
         */
        void setSubtitleDelay(double fValue);

        /**
         * 자막 싱크 시간을 반환한다.
         */
        double getSubtitleDelay();

        /**
         * 하나의 비디오에 대한 재생속도를 설정한다.
         */
        void setPlaybackRate(double fPlaybackRate);

        /**
         * 하나의 비디오에 대한 재생속도를 반환한다.
         */
        double getPlaybackRate();

        /**
         * 주어진 시간만큼 뒤로 이동한다.
         */
        void doBackward();

        /**
         * 주어진 시간만큼 앞으로 이동한다.
         */
        void doForward();

        /**
         * 볼륨을 높인다.
         */
        void doVolumeUp();

        /**
         * 볼륨을 낮춘다.
         */
        void doVolumeDown();

        /**
         * 반복재생을 설정한다.
         */
        void setLooping(boolean bLoop);
        boolean isLooping();
        void setMediaListRepeat(boolean bRepeat);
        void setShuffle(boolean bShuffle);

        /**
         * 재생 목록을 반환한다.
         */
        MediaPlayerPlayList getMediaPlayerPlayList();

        /**
         * 현재 재생 중인 미디어 타입 (Audio, Video)을 반환한다.
         */
        int getMediaType();

        /**
         * 미디어의 video Width 를 반환한다.
         */
        double getVideoWidth();

        /**
         * 미디어의 video Height 를 반환한다.
         */
        double getVideoHeight();

        List<Subtitle> getSubtitleList();

        ArrayList<TrackInfo> getTrackInfos();
        ArrayList<TrackInfo> getSubtitleTrackInfos();
        void selectTrack(final int index);
        void selectVideoTrack(final int index);
        void selectAudioTrack(final int index);
        void selectSubtitleTrack(int index, boolean bTimedText);
        void deselectTrack(final int index);
        void setEnabledEmbeddedSubtitleFonts(boolean bEnabled);
        /**
         * 자막 시작 Position으로 이동 한다
         */
        double seekToPreviousSubtitlePos();


        /**
         * 자막 끝 Position으로 이동 한다
         */
        double seekToNextSubtitlePos();

        /**
         * 현재 동영상 파일 혹은 음악의 Attached Image 이다.
         * 앨범 아트와 같은 용도로 현재 재생 중인 동영상파일 혹은 음악 파일에 기입 되어 있다면
         * 그에 대한 Bitmap Image 를 반환한다.
         */
        Bitmap getAttachedPicture();
    }

    /**
     * 실시간 Device List를 반환하는 인터페이스
     *
     * @see DeviceInfo
     */
    public interface UPnPControl {
        /**
         * 실시간 Renderer Device List를 반환한다.
         *
         * @return Renderer List
         */
        List<DeviceInfo> getDeviceList();
    }

    /**
     * Lets the controller read and set the A-B repeat positions and mode without holding the
     * player itself.
     */
    public interface ABRepeatControl {
        double getABRepeatStartPosition();
        void setABRepeatStartPosition(double position);
        double getABRepeatEndPosition();
        void setABRepeatEndPostion(double position);
        boolean isABRepeatMode();
        void setABRepeatMode(int mode);
        MediaPlayer.ABRepeatInfo getCurABRepeatInfo();
        void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener);
    }

    public interface OnRepeatListener {
        void onSetRepeatStart();
        void onSetRepeatEnd();
        void onRepeatStart();
        void onRepeatEnd();
        void onRepeatModeInit();
        void onRepeatModeRelease();
    }

    public interface  OnShowSettingListener {
        void onShow();
    }

    /**
     * Lets the controller switch hardware video decoding as a whole or per codec name.
     */
    public interface HardwareDecoderControl {
        void setHardwareVideoDecodingEnabled(boolean b);
        boolean isHardwareVideoDecodingEnabled();
        boolean getHardwareCodecEnabled(String codecName);
        void setHardwareCodecEnabled(String codecName, boolean b);
        boolean isHardwareVideoDecodingAvailable();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnLockListener {
        void onLock(boolean lock);
    }

    public OnLockListener getOnLockListener() {
        return onLockListener;
    }

    public void setOnLockListener(OnLockListener onLockListener) {
        this.onLockListener = onLockListener;
    }

    /**
     * Only stores the reference. Subclasses read the public field directly, so the setter and a
     * direct write have the same effect.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {

        this.mediaPlayerControl = mediaPlayerControl;
    }

    public MediaPlayerControl getMediaPlayerControl() {
        return mediaPlayerControl;
    }

    public UPnPControl getUPnPControl() {
        return uPnPControl;
    }

    public void setUPnPControl(UPnPControl uPnPControl) {
        this.uPnPControl = uPnPControl;
    }

    public ABRepeatControl getABRepeatControl() {
        return aBRepeatControl;
    }

    public void setABRepeatControl(ABRepeatControl aBRepeatControl) {
        this.aBRepeatControl = aBRepeatControl;
    }

    public HardwareDecoderControl getHardwareDecoderControl() {
        return hardwareDecoderControl;
    }

    public void setHardwareDecoderControl(HardwareDecoderControl hardwareDecoderControl) {
        this.hardwareDecoderControl = hardwareDecoderControl;
    }

    /**
     * The controller is added to the view itself when it is a ViewGroup, otherwise to its parent.
     * view must not be null. A parent of null leaves the controller unattached. Calling this again
     * while the controller already has a parent makes addView throw IllegalStateException.
     */
    public final void setAnchorView(View view) {
        ViewGroup anchorView;
        if (view instanceof ViewGroup) {
            anchorView = (ViewGroup) view;
        } else {
            anchorView = (ViewGroup) view.getParent();
        }

        // Each check is independent. Fields from an earlier anchor are not cleared when a view of
        // another type is passed.
        if (view instanceof VideoView) {
            this.videoView = (VideoView) view;
        }

        if (view instanceof VideoViewV2) {
            this.videoViewV2 = (VideoViewV2) view;
        }

        // Both dimensions use MATCH_PARENT, so the controller covers the whole anchor.
        if (anchorView != null)
            anchorView.addView(this,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    }
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        this.onSeekBarChangeListener = seekBarChangeListener;
    }
    public void setOnRepeatListener(OnRepeatListener onRepeatListener) {
        this.onRepeatListener = onRepeatListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }
    /**
     * The listener is stored for subclasses. This class never calls it itself.
     */
    public void setOnMenuClickListener(OnClickListener onMenuClickListener) { this.onMenuClickListener = onMenuClickListener;}

    public  void show() {
        show(true);
    }

    /**
     * Returns at once when already VISIBLE. Otherwise the controller fades in over 200 ms, or
     * appears at once when showAnimation is false.
     */
    public void show(boolean showAnimation) {
        if (getVisibility() == View.VISIBLE)
            return;

        if (showAnimation) {
            AnimatorSet animSet = new AnimatorSet();
            // Alpha starts at 0 explicitly, so the fade always begins fully transparent whatever
            // alpha was before.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(IMediaController.this, View.ALPHA, 0.0f, 1.0f);
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is switched when the fade starts. The view is not visible yet
                    // when show() returns, only once the animator runs.
                    IMediaController.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            fadeIn.setInterpolator(new LinearInterpolator());

            // A duration set on the AnimatorSet overrides the duration of its child animators, so
            // the fade takes 200 ms.
            animSet.setDuration(200);
            animSet.play(fadeIn);
            animSet.start();
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        hide(true);
    }

    /**
     * Only GONE counts as hidden. An INVISIBLE controller still runs the fade and ends up GONE.
     */
    public void hide(boolean bAnim) {
        if (getVisibility() == View.GONE)
            return;

        if (bAnim) {
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(IMediaController.this, View.ALPHA, 1.0f, 0.0f);
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only here, so the controller stays VISIBLE and takes touches
                    // during the 200 ms fade. A cancelled animator also reaches onAnimationEnd, so
                    // cancelling still ends GONE. Alpha goes back to 1 so that show(false) shows
                    // an opaque controller.
                    IMediaController.this.setVisibility(View.GONE);
                    IMediaController.this.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            fadeOut.setInterpolator(new LinearInterpolator());

            animSet.setDuration(200);
            animSet.play(fadeOut);
            animSet.start();
        } else {
            setVisibility(View.GONE);
        }
    }
}
