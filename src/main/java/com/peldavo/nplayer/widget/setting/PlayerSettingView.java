/*
 * Shows a draggable, tabbed settings popup whose ViewPager holds up to three pages, coded 1 for
 * video, 2 for audio and 3 for subtitles. reset() scans the player's tracks to decide which codes
 * go into pageTypes, places them on tab buttons in tabs, and installs an adapter that builds the
 * page views on demand. pageTypes, tabs and pager positions share one index, so tab clicks, page
 * swipes and highlightTab all address the same slot. The subtitle listener and subtitle list are
 * read when a subtitle page is built. onDismissed() later closes the child pages' dialogs and
 * notification observers.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;

public class PlayerSettingView extends DragPopupView {
    /**
     * Read when a subtitle page is built: if it is set, the page's add button is wired to it, and
     * file removals are forwarded to it.
     */
    public OnWillSubtitleListener willSubtitleListener;

    public interface OnWillSubtitleListener {
        void OnWillRemoveSubtitle(String path);
        void onWillAddSubtitle();
    }

    /**
     * Page codes in pager order (1 video, 2 audio, 3 subtitle); index i here matches tabs.get(i)
     * and pager position i.
     */
    public ArrayList<Integer> pageTypes = new ArrayList<>();
    /**
     * The tab buttons in use, in the same order as pageTypes; buttons left out of this list stay
     * GONE.
     */
    public ArrayList<TabHolder> tabs = new ArrayList<>();

    public IMediaController.MediaPlayerControl playerControl;
    public IVideoViewControl videoControl;
    /**
     * Handed to each subtitle page when it is created, so a change made through setSubtitleInfos
     * only reaches pages built afterwards.
     */
    public ArrayList<SubtitleInfo> subtitleInfos;

    /**
     * Passed through unchanged to every child settings page.
     */
    public View anchorView;

    public ViewPager pager;
    public TextView titleText;
    public TextView tab1Text, tab2Text, tab3Text;
    public ImageView tab1Icon, tab2Icon, tab3Icon;
    public View tab1Button, tab2Button, tab3Button;
    public View closeButton;
    /**
     * The video and audio pages are created once and reused by the adapter, while subtitleView is
     * replaced each time a subtitle page is built. onDismissed() acts on whichever instances these
     * fields hold.
     */
    public AudioSettingView audioView;
    public VideoSettingView videoView;
    public SubtitleSettingView subtitleView;

    /**
     * Color for the selected tab's icon and label; it is also passed to the audio page and the
     * non-UPNP subtitle page.
     */
    public int tabTextColor;

    /**
     * Uses the setting_tab_text_color resource as the tab color; otherwise this matches the other
     * constructor.
     */
    public PlayerSettingView(Context context, View anchorView, IMediaController.MediaPlayerControl playerControl, IVideoViewControl videoControl) {
        super(context);

        this.anchorView = anchorView;
        this.playerControl = playerControl;
        this.videoControl = videoControl;
        this.tabTextColor = ResourcesCompat.getColor(context.getResources(), R.color.setting_tab_text_color, null);

        reset();
    }

    public PlayerSettingView(Context context, View anchorView, IMediaController.MediaPlayerControl playerControl, IVideoViewControl videoControl, int tabTextColor) {
        super(context);

        this.anchorView = anchorView;
        this.playerControl = playerControl;
        this.videoControl = videoControl;
        this.tabTextColor = tabTextColor;

        reset();
    }

    @Override
    public void reset() {
        super.reset();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.player_setting_view, this);

        pager = (ViewPager)findViewById(R.id.pager);
        closeButton = findViewById(R.id.btn_close);
        titleText = (TextView)findViewById(R.id.text_title);
        tab1Button = findViewById(R.id.btn_tab1);
        tab2Button = findViewById(R.id.btn_tab2);
        tab3Button = findViewById(R.id.btn_tab3);
        tab1Icon = (ImageView)findViewById(R.id.image_tab1);
        tab2Icon = (ImageView)findViewById(R.id.image_tab2);
        tab3Icon = (ImageView)findViewById(R.id.image_tab3);
        tab1Text = (TextView)findViewById(R.id.text_tab1);
        tab2Text = (TextView)findViewById(R.id.text_tab2);
        tab3Text = (TextView)findViewById(R.id.text_tab3);

        TabHolder tab1 = new TabHolder();
        tab1.tab = tab1Button;
        tab1.icon = tab1Icon;
        tab1.label = tab1Text;
        // Every button starts hidden; only those added to tabs below are made visible again.
        tab1Button.setVisibility(View.GONE);

        TabHolder tab2 = new TabHolder();
        tab2.tab = tab2Button;
        tab2.icon = tab2Icon;
        tab2.label = tab2Text;
        tab2Button.setVisibility(View.GONE);

        TabHolder tab3 = new TabHolder();
        tab3.tab = tab3Button;
        tab3.icon = tab3Icon;
        tab3.label = tab3Text;
        tab3Button.setVisibility(View.GONE);

        // For decoder type UPNP the track scan is skipped, so only page 3 is offered.
        if (playerControl.getDecoderType() != MediaPlayer.DecoderType.UPNP) {
            boolean hasVideo = false;
            boolean hasAudio = false;

            // A null track list is treated as empty, which leaves only the subtitle page. For
            // example, one video and one audio track give pageTypes [1, 2, 3]; audio alone gives
            // [2, 3].
            for (TrackInfo entry : (playerControl.getTrackInfos() != null ? playerControl.getTrackInfos() : new ArrayList<TrackInfo>())) {
                if (entry.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    hasVideo = true;
                } else if (entry.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    hasAudio = true;
                }
            }

            if (hasVideo) {
                pageTypes.add(1);
            }

            if (hasAudio) {
                pageTypes.add(2);
            }
        }

        // The subtitle page is added unconditionally and always comes last.
        pageTypes.add(3);

        Util.dp2px(getResources(), 10);

        Drawable videoSelector = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_video_button, null);
        Drawable subtitleSelector = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_subtitle_button, null);
        Drawable audioSelector = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_audio_button, null);

        // Tab slots are chosen by page count: one page uses the first button, two pages use the
        // first and third with the middle slot hidden, and three pages use all three. The labels
        // and icons are set later from pageTypes.
        if (pageTypes.size() == 1) {
            tab1.tab.setBackground(audioSelector);
            tabs.add(tab1);
        } else if (pageTypes.size() == 2) {
            tab1.tab.setBackground(videoSelector);
            tab3.tab.setBackground(subtitleSelector);

            tabs.add(tab1);
            tabs.add(tab3);
        } else if (pageTypes.size() == 3) {

            tab1.tab.setBackground(videoSelector);
            tab2.tab.setBackground(audioSelector);
            tab3.tab.setBackground(subtitleSelector);

            tabs.add(tab1);
            tabs.add(tab2);
            tabs.add(tab3);
        }

        for (TabHolder tab : tabs) {
            tab.tab.setVisibility(View.VISIBLE);
        }

        // Swiping to a page moves the highlight to the tab with the same index.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageTypes.size();
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ViewPager containerView = (ViewPager)container;

                int page = pageTypes.get(position);
                View newView = null;

                // Under decoder type UPNP the page is always built as a subtitle view, without
                // tabTextColor.
                if (playerControl.getDecoderType() == MediaPlayer.DecoderType.UPNP) {
                    subtitleView = new SubtitleSettingView(getContext(), anchorView, playerControl, videoControl, subtitleInfos, new SubtitleSettingView.OnSubtitleFileRemovedListener() {
                        @Override
                        public void onFileRemoved(String path) {
                            if (willSubtitleListener != null) {
                                willSubtitleListener.OnWillRemoveSubtitle(path);
                            }
                        }
                    });
                    // The add-subtitle button is wired only if a listener is already set when the
                    // page is built; without one the button is hidden, and it is not revisited if
                    // a listener is set later.
                    View addSubtitleButton = subtitleView.findViewById(R.id.btn_add_subtitle);

                    if (addSubtitleButton != null) {
                        if (willSubtitleListener != null) {
                            addSubtitleButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (willSubtitleListener != null) {
                                        willSubtitleListener.onWillAddSubtitle();
                                    }
                                }
                            });
                        } else {
                            addSubtitleButton.setVisibility(View.GONE);
                        }
                    }
                    newView = subtitleView;
                    newView.setTag(2);
                } else if (page == 1) {
                    // The cached instance is reused, so the video page keeps its state when the
                    // pager destroys it and later recreates it.
                    if (videoView == null) {
                        videoView = new VideoSettingView(getContext(), anchorView, playerControl, videoControl);
                    }
                    newView = videoView;
                    newView.setTag(page);
                } else if (page == 2) {
                    if (audioView == null) {
                        audioView = new AudioSettingView(getContext(), anchorView, playerControl, tabTextColor);
                    }
                    newView = audioView;
                    newView.setTag(page);
                } else if (page == 3) {
                    // A fresh subtitle page is built each time, and the field is overwritten, so
                    // subtitleView refers to the most recently built one.
                    subtitleView = new SubtitleSettingView(getContext(), anchorView, playerControl, videoControl, subtitleInfos, new SubtitleSettingView.OnSubtitleFileRemovedListener() {
                        @Override
                        public void onFileRemoved(String path) {
                            if (willSubtitleListener != null) {
                                willSubtitleListener.OnWillRemoveSubtitle(path);
                            }
                        }
                    }, tabTextColor);
                    View addSubtitleButton = subtitleView.findViewById(R.id.btn_add_subtitle);

                    if (addSubtitleButton != null) {
                        if (willSubtitleListener != null) {
                            addSubtitleButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (willSubtitleListener != null) {
                                        willSubtitleListener.onWillAddSubtitle();
                                    }
                                }
                            });
                        } else {
                            addSubtitleButton.setVisibility(View.GONE);
                        }
                    }
                    newView = subtitleView;
                    newView.setTag(page);
                }

                // The page fills the pager. It is also returned as the key object, which is why
                // isViewFromObject compares for identity.
                containerView.addView(newView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                return newView;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ViewPager containerView = (ViewPager) container;

                // Removal only detaches the view; the cached video and audio instances survive and
                // can be added again.
                containerView.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void startUpdate(View container) {

            }

            @Override
            public void finishUpdate(View container) {

            }

            // The pager keeps no adapter state across save and restore.
            @Override
            public Parcelable saveState() { return null; }
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {}
        });

        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        for (int i=0; i<tabs.size(); i++) {
            TabHolder tab = tabs.get(i);
            int page = pageTypes.get(i);
            // The loop index is copied to a final local so that each click handler captures its
            // own value.
            final int index = i;

            if (page == 1) {
                tab.icon.setImageResource(R.drawable.tab_video_normal);
                tab.label.setText(getContext().getString(R.string.video));
            } else if (page == 2) {
                tab.icon.setImageResource(R.drawable.tab_audio_normal);
                tab.label.setText(getContext().getString(R.string.audio));
            } else if (page == 3) {
                tab.icon.setImageResource(R.drawable.tab_subtitle_normal);
                tab.label.setText(getContext().getString(R.string.subtitle));
            }

            tab.tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The jump is made without smooth scrolling; onPageSelected then updates the
                    // highlight.
                    pager.setCurrentItem(index, false);
                }
            });
        }

        // Highlights the first tab at setup, since no page-selection event has occurred yet.
        highlightTab(0);
    }

    /**
     * Cleans up the child pages after the popup closes. The audio and video pages are removed from
     * the named notifications, and any of their open dialogs are dismissed. The audio delay dialog
     * reference is also cleared, but the track dialog reference is kept.
     */
    @Override
    public void onDismissed() {
        if (subtitleView != null) {
            subtitleView.dismiss();
        }

        if (audioView != null) {
            NotificationCenter.defaultCenter().removeObserver("onAudioStreamChanged", audioView);

            if (audioView.trackDialog != null) {
                if (audioView.trackDialog.isShowing()) {
                    audioView.trackDialog.dismiss();
                }
            }

            if (audioView.delayDialog != null) {
                if (audioView.delayDialog.isShowing()) {
                    audioView.delayDialog.dismiss();
                }

                audioView.delayDialog = null;
            }
        }

        if (videoView != null) {
            NotificationCenter.defaultCenter().removeObserver("onVideoStreamChanged", videoView);

            if (videoView.dialog != null) {
                if (videoView.dialog.isShowing()) {
                    videoView.dialog.dismiss();
                }
            }
        }
    }

    public void setThemeColor(int color) {
    }

    /**
     * Takes effect only for subtitle pages built after this call, because the add button and
     * removal callback are wired at page creation.
     */
    public void setOnWillAddSubtitleListener(OnWillSubtitleListener listener) {
        this.willSubtitleListener = listener;
    }

    /**
     * The list is read when a subtitle page is created, so it should be set before that page is
     * built.
     */
    public void setSubtitleInfos(ArrayList<SubtitleInfo> subtitleInfos) {
        this.subtitleInfos = subtitleInfos;
    }

    /**
     * Selects the tab at index, sets the title from its page code, and tints it with tabTextColor;
     * every other tab is deselected and tinted dark gray. An index outside tabs leaves all tabs
     * gray and the title unchanged.
     */
    public final void highlightTab(int index) {
        for (int i=0; i<tabs.size(); i++) {
            TabHolder tab = tabs.get(i);
            int page = pageTypes.get(i);

            if (i == index) {
                if (page == 1) {
                    titleText.setText(getContext().getString(R.string.video));
                } else if (page == 2) {
                    titleText.setText(getContext().getString(R.string.audio));
                } else if (page == 3) {
                    titleText.setText(getContext().getString(R.string.subtitle));
                }

                tab.tab.setSelected(true);
                tab.icon.setColorFilter(tabTextColor);
                tab.label.setTextColor(tabTextColor);
            } else {
                tab.tab.setSelected(false);
                tab.icon.setColorFilter(Color.DKGRAY);
                tab.label.setTextColor(Color.DKGRAY);
            }
        }
    }

    /**
     * Groups one tab's button, icon and label so that they can be styled together by index.
     */
    public class TabHolder {
        public View tab;
        public ImageView icon;
        public TextView label;
    }
}
