/*
 * Builds a draggable popup of screen settings whose pages are stacked in a NavigationLayout. It
 * has a main menu with entries for aspect ratio, screen rotation and video zoom, and tapping an
 * entry pushes a sub-page. The constructors store the video control and title color, then call
 * reset, which inflates the layout, wires the back button to the page stack and builds the main
 * menu. The ratio and zoom pages read their current state from the IVideoViewControl and write
 * choices straight back to it. The rotation page reads and writes the PlayerSettings singleton and
 * asks the hosting Activity for a matching orientation, through the Handler created in reset.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.support.navigation.core.PopBackRunnable;
import app.settings.PlayerSettings;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.common.widget.NavigationLayout;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.widget.IVideoViewControl;

import java.util.Stack;

public class ScreenSettingView extends DragPopupView {
    /**
     * Target of the ratio and scaling choices, read each time the ratio or zoom page is opened and
     * written when a row or button there is tapped.
     */
    public IVideoViewControl videoViewControl;
    public TextView titleView;
    /**
     * Applied to the title view inside reset, so each constructor assigns it before calling reset.
     */
    public int titleColor;
    public NavigationLayout navigationLayout;
    /**
     * Created in reset, bound to the looper of the thread that runs reset; the rotation choices
     * are posted to it.
     */
    public Handler handler;
    /**
     * Hidden at start and afterwards shown or hidden only by the navigation layout's change
     * listener.
     */
    public View backButton;

    /**
     * Rebuilds the view tree: inflates the layout, looks up the title, navigation layout and back
     * button, pushes the main menu page and attaches listeners to its three entries.
     */
    @Override
    public void reset() {
        // The parent reset runs first, and the inflation below then adds this view's own children.
        super.reset();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to the popup, which
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.screen_setting_view, this);

        handler = new Handler();

        titleView = (TextView)findViewById(R.id.text_title);
        navigationLayout = (NavigationLayout)findViewById(R.id.navigation_layout);
        backButton = findViewById(R.id.btn_back);

        // set text color
        titleView.setTextColor(titleColor);

        // The listener receives an int from NavigationLayout; any value above zero shows the back
        // button, and zero or below hides it.
        navigationLayout.setOnLayoutChangedListener(new NavigationLayout.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged(NavigationLayout navigationLayout, int i, View view) {
                if(i > 0)
                    backButton.setVisibility(View.VISIBLE);
                else
                    backButton.setVisibility(View.INVISIBLE);
            }
        });
        // Starts hidden because the only page pushed in reset is the main menu.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // go back to the previous page when more than one page is stacked
                if (navigationLayout.pageStack.size() >= 2) {
                    // Needs at least two pages, so with only the main menu on the stack the click
                    // does nothing. The top page's view is raised above the previous one, and
                    // PopBackRunnable, which receives both views, runs later on the navigation
                    // layout's own handler rather than inline.
                    Stack<NavigationLayout.PageHolder> pages = navigationLayout.pageStack;
                    View topView = pages.get(pages.size() - 1).getPageView();
                    View previousView = pages.get(pages.size() - 2).getPageView();
                    topView.bringToFront();
                    navigationLayout.handler.post(new PopBackRunnable(navigationLayout, topView, previousView));
                }
            }
        });

        // The main menu is an inner MenuPage of navigationLayout, hence the navigationLayout.new
        // form; pushing it makes it the root page whose buttons are looked up below.
        NavigationLayout.MenuPage menuPage = (NavigationLayout.MenuPage)navigationLayout.new MenuPage(getContext(), navigationLayout, R.layout.screen_setting_main_menu);
        navigationLayout.push(menuPage);

        // Looked up once here and captured by the listeners assigned further down.
        final View buttonRotation = menuPage.findViewById(R.id.btn_fixed_landscape);
        final View buttonZoom = menuPage.findViewById(R.id.btn_video_zoom);

        // set ratio
        menuPage.findViewById(R.id.btn_video_ratio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh ratio page is built and pushed on every tap, and the list inside it is
                // filled by an adapter that takes its own copy of the current ratio.
                NavigationLayout.MenuPage ratioMenuPage = (NavigationLayout.MenuPage) navigationLayout.new MenuPage(getContext(), navigationLayout, R.layout.screen_ratio_menu);
                navigationLayout.push(ratioMenuPage);

                final ListView listView = (ListView)ratioMenuPage.findViewById(R.id.list_view);
                videoViewControl.getAspectRatioHeight();
                videoViewControl.getAspectRatioWidth();

                // The adapter's constructor copies the control's current width and height, so the
                // first check mark shown reflects the ratio already in effect.
                final AspectRatioAdapter aspectRatioAdapter = new AspectRatioAdapter();
                listView.setAdapter(aspectRatioAdapter);
                // Each row position maps to a fixed width and height pair that is sent to the
                // control and mirrored into the adapter, so the two stay in step without rereading
                // the control.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // For example, tapping position 5 calls setAspectRatio(16, 9) and stores
                        // 16 and 9, after which getView checks only row 5. Position 0 writes the
                        // 0:0 pair that row 0 treats as its default entry. Positions outside 0 to
                        // 9 fall to the default branch and change nothing.
                        switch (i) {
                            case 0: {
                                videoViewControl.setAspectRatio(0, 0);
                                aspectRatioAdapter.aspectRatioWidth = 0;
                                aspectRatioAdapter.aspectRatioHeight = 0;
                                break;
                            }
                            case 1: {
                                videoViewControl.setAspectRatio(1, 1);
                                aspectRatioAdapter.aspectRatioWidth = 1;
                                aspectRatioAdapter.aspectRatioHeight = 1;
                                break;
                            }
                            case 2: {
                                videoViewControl.setAspectRatio(3, 2);
                                aspectRatioAdapter.aspectRatioWidth = 3;
                                aspectRatioAdapter.aspectRatioHeight = 2;
                                break;
                            }
                            case 3: {
                                videoViewControl.setAspectRatio(4, 3);
                                aspectRatioAdapter.aspectRatioWidth = 4;
                                aspectRatioAdapter.aspectRatioHeight = 3;
                                break;
                            }
                            case 4: {
                                videoViewControl.setAspectRatio(5, 3);
                                aspectRatioAdapter.aspectRatioWidth = 5;
                                aspectRatioAdapter.aspectRatioHeight = 3;
                                break;
                            }
                            case 5: {
                                videoViewControl.setAspectRatio(16, 9);
                                aspectRatioAdapter.aspectRatioWidth = 16;
                                aspectRatioAdapter.aspectRatioHeight = 9;
                                break;
                            }
                            case 6: {
                                // These fractional ratios are float literals stored into double
                                // fields; getView compares against the same float literals, which
                                // widen to the same double values, so the equality test still
                                // matches after a tap.
                                videoViewControl.setAspectRatio(1.618f, 1.0f);
                                aspectRatioAdapter.aspectRatioWidth = 1.618f;
                                aspectRatioAdapter.aspectRatioHeight = 1.0f;
                                break;
                            }
                            case 7: {
                                videoViewControl.setAspectRatio(1.85f, 1.0f);
                                aspectRatioAdapter.aspectRatioWidth = 1.85f;
                                aspectRatioAdapter.aspectRatioHeight = 1.0f;
                                break;
                            }
                            case 8: {
                                videoViewControl.setAspectRatio(2.39f, 1.0f);
                                aspectRatioAdapter.aspectRatioWidth = 2.39f;
                                aspectRatioAdapter.aspectRatioHeight = 1.0f;
                                break;
                            }
                            case 9: {
                                videoViewControl.setAspectRatio(32, 9);
                                aspectRatioAdapter.aspectRatioWidth = 32;
                                aspectRatioAdapter.aspectRatioHeight = 9;
                                break;
                            }
                            default: ;
                        }

                        // Invalidating the data set makes the ListView rebuild its rows, so
                        // getView recomputes every check mark from the fields just written.
                        aspectRatioAdapter.notifyDataSetInvalidated();
                    }
                });
            }

            // Supplies the aspect-ratio rows and marks the one whose pair equals its stored width
            // and height; the ListView calls getView for each visible row.
            public class AspectRatioAdapter extends BaseAdapter {
                /**
                 * Updated by the item click listener right after the control is changed, and
                 * compared by exact equality in getView.
                 */
                public double aspectRatioWidth;
                public double aspectRatioHeight;

                public AspectRatioAdapter() {
                    super();
                    aspectRatioHeight = videoViewControl.getAspectRatioHeight();
                    aspectRatioWidth = videoViewControl.getAspectRatioWidth();
                }

                @Override
                public int getCount() {
                    // Matches the ten positions, 0 to 9, handled by the click listener.
                    return 10;
                }

                @Override
                public Object getItem(int i) {
                    // Rows carry no item objects; getView builds each row from its position alone.
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Reuses the recycled row when the ListView supplies one, otherwise creates a
                    // new SettingItemView.
                    SettingItemView settingItemView;
                    if (view != null) {
                        settingItemView = (SettingItemView) view;
                    } else {
                        settingItemView = new SettingItemView(getContext());
                    }

                    // Clearing first matters because a recycled row may still carry the check from
                    // the position it showed before.
                    settingItemView.getCheckBox().setChecked(false);

                    switch (i) {
                        case 0: {
                            // Row 0 shows the localized default label and is checked only when
                            // both stored values are zero.
                            settingItemView.getTextName().setText(getContext().getString(R.string.default_value));

                            // init check
                            if (aspectRatioWidth == 0 && aspectRatioHeight == 0)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 1: {
                            // Each label is built from string pieces joined with a colon, and each
                            // check condition uses the same pair the click listener writes for
                            // that position.
                            settingItemView.getTextName().setText("1" + ":" + "1");

                            // init check
                            if (aspectRatioWidth == 1 && aspectRatioHeight == 1)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 2: {
                            settingItemView.getTextName().setText("3" + ":" + "2");

                            // init check
                            if (aspectRatioWidth == 3 && aspectRatioHeight == 2)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 3: {
                            settingItemView.getTextName().setText("4" + ":" + "3");

                            // init check
                            if (aspectRatioWidth == 4 && aspectRatioHeight == 3)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 4: {
                            settingItemView.getTextName().setText("5" + ":" + "3");

                            // init check
                            if (aspectRatioWidth == 5 && aspectRatioHeight == 3)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 5: {
                            settingItemView.getTextName().setText("16" + ":" + "9");

                            // init check
                            if (aspectRatioWidth == 16 && aspectRatioHeight == 9)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 6: {
                            // Compared as float literals widened to double, identical to what the
                            // click listener stores for position 6, so this row shows as checked
                            // once it is chosen.
                            settingItemView.getTextName().setText("1.618" + ":" + "1");

                            // init check
                            if (aspectRatioWidth == 1.618f && aspectRatioHeight == 1.0f)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 7: {
                            settingItemView.getTextName().setText("1.85" + ":" + "1");

                            // init check
                            if (aspectRatioWidth == 1.85f && aspectRatioHeight == 1.0f)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 8: {
                            settingItemView.getTextName().setText("2.39" + ":" + "1");

                            // init check
                            if (aspectRatioWidth == 2.39f && aspectRatioHeight == 1.0f)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 9: {
                            settingItemView.getTextName().setText("32" + ":" + "9");

                            // init check
                            if (aspectRatioWidth == 32 && aspectRatioHeight == 9)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                        case 10: {
                            settingItemView.getTextName().setText("18.5" + ":" + "9");

                            // init check
                            if (aspectRatioWidth == 18.5f && aspectRatioHeight == 9)
                                settingItemView.getCheckBox().setChecked(true);

                            break;
                        }
                    }
                    // Disabled and unfocusable so the checkbox neither toggles itself nor takes
                    // the tap, leaving the row click to the ListView's item listener, which is the
                    // only place a choice is applied.
                    settingItemView.getCheckBox().setEnabled(false);
                    settingItemView.getCheckBox().setFocusable(false);

                    return settingItemView;
                }
            }
        });

        buttonRotation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the rotation page, sets its checkboxes from the stored rotation, wires
                // the three buttons and pushes the page last.
                NavigationLayout.MenuPage menuPage = (NavigationLayout.MenuPage)navigationLayout.new MenuPage(getContext(), navigationLayout, R.layout.screen_rotation_menu);

                final View btnScreenAuto = menuPage.findViewById(R.id.btn_screen_auto);
                final CheckBox checkScreenAuto = (CheckBox)menuPage.findViewById(R.id.check_screen_auto);
                final View btnLandScape = menuPage.findViewById(R.id.btn_landscape);
                final CheckBox checkLandScape = (CheckBox)menuPage.findViewById(R.id.check_landscape);
                final View btnPortrait = menuPage.findViewById(R.id.btn_portrait);
                final CheckBox checkPortrait= (CheckBox)menuPage.findViewById(R.id.check_portrait);

                // Each checkbox gets its own drawable from the shared selector resource,
                // color-filtered with MULTIPLY by menu_text_color.
                Drawable drawableAuto = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableAuto.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);

                Drawable drawableLandScape = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableLandScape.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);

                Drawable drawablePortrait= ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawablePortrait.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);

                Drawable drawableReverseLandscape =  ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableReverseLandscape.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);

                checkScreenAuto.setButtonDrawable(drawableAuto);
                checkLandScape.setButtonDrawable(drawableLandScape);
                checkPortrait.setButtonDrawable(drawablePortrait);
                // All three are cleared before the stored value picks one. That value is read from
                // PlayerSettings each time the page opens: 0 checks the sensor-driven box, 1
                // landscape and 2 portrait, and any other value leaves none checked.
                checkScreenAuto.setChecked(false);
                checkLandScape.setChecked(false);
                checkPortrait.setChecked(false);

                int screenRotation = PlayerSettings.getInstance(getContext()).getScreenRotation();
                if (screenRotation == 0)
                    checkScreenAuto.setChecked(true);
                else if (screenRotation == 1)
                    checkLandScape.setChecked(true);
                else if (screenRotation == 2)
                    checkPortrait.setChecked(true);

                // One listener serves all three buttons and tells them apart by identity of the
                // clicked view; it clears every check and then sets the one for the tapped button.
                final OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkScreenAuto.setChecked(false);
                        checkLandScape.setChecked(false);
                        checkPortrait.setChecked(false);

                        if (btnScreenAuto == view)
                            checkScreenAuto.setChecked(true);
                        else if (btnLandScape == view)
                            checkLandScape.setChecked(true);
                        else if (btnPortrait == view)
                            checkPortrait.setChecked(true);

                        // The check updates at once, but saving the setting and requesting the
                        // orientation are posted to the handler so they run after this click
                        // returns. For example, tapping landscape stores 1 and requests
                        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
                        if (btnScreenAuto == view) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerSettings.getInstance(getContext()).setScreenRotation(0);
                                    // Orientation can only be requested through an Activity; with
                                    // any other context the choice is saved but not applied.
                                    if (getContext() instanceof Activity)
                                        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                                }
                            });
                        }
                        else if (btnLandScape == view) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerSettings.getInstance(getContext()).setScreenRotation(1);
                                    if (getContext() instanceof Activity)
                                        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                }
                            });
                        }                        else if (btnPortrait == view) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerSettings.getInstance(getContext()).setScreenRotation(2);
                                    if (getContext() instanceof Activity)
                                        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                                }
                            });
                        }
                    }
                };

                btnScreenAuto.setOnClickListener(onClickListener);
                btnLandScape.setOnClickListener(onClickListener);
                btnPortrait.setOnClickListener(onClickListener);

                // Pushed after its checks and listeners are set up, so the page appears already
                // initialized.
                navigationLayout.push(menuPage);
            }
        });

        buttonZoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rotation page, but the state comes from and goes to the
                // video control's scaling mode instead of PlayerSettings.
                NavigationLayout.MenuPage menuPage = (NavigationLayout.MenuPage)navigationLayout.new MenuPage(getContext(), navigationLayout, R.layout.video_zoom_menu);

                final View buttonFitToScale = menuPage.findViewById(R.id.btn_scale_to_fit);
                final View buttonFillScale = menuPage.findViewById(R.id.btn_scale_to_fill);
                final View buttonFitWithCroppingScale = menuPage.findViewById(R.id.btn_scale_to_fit_with_cropping);
                final CheckBox checkFitToScale = (CheckBox) menuPage.findViewById(R.id.check_scale_to_fit);
                final CheckBox checkFillScale = (CheckBox) menuPage.findViewById(R.id.check_scale_to_fill);
                final CheckBox checkFitWithCroppingScale = (CheckBox) menuPage.findViewById(R.id.check_scale_to_fit_with_cropping);

                Drawable drawableZoomType1 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableZoomType1.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);
                Drawable drawableZoomType2 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableZoomType2.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);
                Drawable drawableZoomType3 = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                drawableZoomType3.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);

                checkFitToScale.setButtonDrawable(drawableZoomType1);
                checkFillScale.setButtonDrawable(drawableZoomType2);
                checkFitWithCroppingScale.setButtonDrawable(drawableZoomType3);

                // Unlike the rotation page, nothing is cleared before this switch, so a scaling
                // mode other than the three listed leaves the checkboxes as the layout declares
                // them.
                switch (videoViewControl.getScalingMode()) {
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT: checkFitToScale.setChecked(true); break;
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING: checkFitWithCroppingScale.setChecked(true); break;
                    case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL: checkFillScale.setChecked(true); break;
                }

                // Clears all three checks, checks the tapped one and applies its scaling mode to
                // the control immediately, without posting to the handler.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkFitToScale.setChecked(false);
                        checkFillScale.setChecked(false);
                        checkFitWithCroppingScale.setChecked(false);

                        if (buttonFitToScale == view) {
                            checkFitToScale.setChecked(true);
                            videoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        }
                        else if (buttonFillScale == view) {
                            checkFillScale.setChecked(true);
                            videoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
                        }
                        else if (buttonFitWithCroppingScale == view) {
                            checkFitWithCroppingScale.setChecked(true);
                            videoViewControl.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        }
                    }
                };

                buttonFitToScale.setOnClickListener(onClickListener);
                buttonFillScale.setOnClickListener(onClickListener);
                buttonFitWithCroppingScale.setOnClickListener(onClickListener);

                navigationLayout.push(menuPage);
            }
        });

    }

    /**
     * Uses the video_setting_title_color resource as the title color. Both fields are assigned
     * before reset because reset applies titleColor to the title view.
     */
    public ScreenSettingView(Context context, IVideoViewControl videoViewControl) {
        super(context);

        this.videoViewControl = videoViewControl;
        titleColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        reset();
    }

    /**
     * Same as the other constructor, but the title color comes from the caller.
     */
    public ScreenSettingView(Context context, IVideoViewControl videoViewControl, int color) {
        super(context);

        this.videoViewControl = videoViewControl;
        titleColor = color;

        reset();
    }
}
