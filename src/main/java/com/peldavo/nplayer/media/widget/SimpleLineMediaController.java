/*
 * Tints the rotate, A-B repeat and settings buttons with the media_controller_icon_color resource,
 * and keeps the glyph text of the play and scale-mode buttons in step with the player. Events
 * arrive through onInfo and onScalingModeChanged. setMediaPlayer sets the play glyph from the
 * player's current state on attach, so the button is right before the next event.
 */
package com.peldavo.nplayer.media.widget;

import android.widget.ImageButton;

import com.peldavo.common.widget.IconTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;

public class SimpleLineMediaController extends MediaControllerV2 {

	@Override
	public void initViews() {
		// Tinting runs after the inherited initViews, and each null check skips buttons left null.
		super.initViews();
		if (rotateButton != null) {
			((ImageButton)rotateButton).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
		}
		if (abRepeatButton != null && abRepeatButton instanceof ImageButton) {
			((ImageButton)abRepeatButton).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
		}
		if (settingButton != null && settingButton instanceof ImageButton) {
			((ImageButton)settingButton).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
		}
	}
	
	@Override
	public void onInfo(IMediaController.MediaPlayerControl player, int info, int extra) {
		super.onInfo(player, info, extra);
		// Opened, paused and stopped share one glyph and playing gets another; other info codes
		// leave the button as it is. The instanceof checks leave other view kinds untouched.
		switch (info) {
		case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
		case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
		case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
			if (playButton != null && playButton instanceof IconTextView) {
				((IconTextView)playButton).setText("\ue046");
			}
			break;
		case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
			if (playButton != null && playButton instanceof IconTextView) {
				((IconTextView)playButton).setText("\ue045");
			}
			break;
		}
	}
	
	@Override
	public void onScalingModeChanged(int scalingMode) {
		// Each of the three scaling modes maps to its own glyph, chosen from the mode value alone;
		// unlisted modes change nothing.
		switch (scalingMode) {
		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
			if (scaleModeButton != null && scaleModeButton instanceof IconTextView) {
				((IconTextView)scaleModeButton).setText("\ue113");
			}
			break;
		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
			if (scaleModeButton != null && scaleModeButton instanceof IconTextView) {
				((IconTextView)scaleModeButton).setText("\ue118");
			}
			break;
		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
			if (scaleModeButton != null && scaleModeButton instanceof IconTextView) {
				((IconTextView)scaleModeButton).setText("\ue112");
			}
			break;
		}
	}

	@Override
	public void setMediaPlayer(IMediaController.MediaPlayerControl player) {
		super.setMediaPlayer(player);
		// Only an opened player sets the glyph; with a null or unopened player the button keeps
		// its current text.
		if (player != null && player.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
			if (player.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) {
				if (playButton != null && playButton instanceof IconTextView) {
					((IconTextView)playButton).setText("\ue045");
				}
			} else {
				if (playButton != null && playButton instanceof IconTextView) {
					((IconTextView)playButton).setText("\ue046");
				}
			}
		}
	}

	public SimpleLineMediaController(android.content.Context context, int layoutId) {
		super(context, layoutId);
	}
}
