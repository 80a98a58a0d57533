/*
 * Runs the home screen of an audio player: a side drawer menu, a play/stop control for the current
 * track, an animated background, and dialogs for the sleep timer, wallpaper and rating. Its state
 * lives mostly in static fields it shares with other screens: `AppConfig` holds the timer, cached
 * background bitmap, selected audio id and audio lists, while `MediaPlayerService` holds the
 * current group and index. `onCreate` binds views and menu listeners, then wires the play button
 * half a second later and registers this activity as a playback listener until `onDestroy`.
 * Playback events and `onResume` keep the title, progress views and background in step with the
 * service. `onPause` stops the background transition.
 */
package com.we.vpn.app.activity;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.appevents.AppEventsLogger;
import com.ralveren.adsdk.AdManager;
import com.lib.core.ActivityHelper;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.AudioItem;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Analytics;
import com.we.vpn.app.util.AppLog;
import com.we.vpn.app.util.PickerTheme;
import com.we.vpn.app.util.Prefs;
import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.view.TransitionView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends UnlockActivity implements MediaPlayerService.PlaybackListener {

    /**
     * Started in `onResume`, stopped in `onPause`; its bitmap is replaced when a fresh background
     * finishes loading.
     */
    private TransitionView backgroundView;
    /**
     * Hidden as soon as the screen is created.
     */
    private View limitOfferView;
    private TextView countDownTime;
    /**
     * Shows the current item's remaining time while it plays and is hidden otherwise.
     */
    private TextView audioCountDown;
    private View mainPlayView;
    /**
     * Visible only when an audio id is selected; its click handler is attached after a 500 ms
     * delay in `onCreate`.
     */
    private View playButton;
    private TextView audioTitle;
    private GifImageView playingGif;
    private ProgressBar loadingBar;

    /**
     * Dialogs are kept in fields so that listeners created before `show()` returns can dismiss
     * them; each show method overwrites the previous reference.
     */
    AlertDialog timerDialog;
    AlertDialog wallpaperDialog;
    AlertDialog rateUsDialog;
    private DrawerLayout drawerLayout;

    /**
     * Static so it can be called with any context; builds a plain-text `ACTION_SEND` whose body is
     * the share string followed by a tracking link, and always shows a chooser.
     */
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.share_info)+"https://app.appsflyer.com/com.example.app?pid=SHARE&utm_source=SHARE");
        context.startActivity(Intent.createChooser(shareIntent,"share"));
    }

    /**
     * `ACTION_SENDTO` with a mailto URI limits the chooser to mail clients; the body is the
     * feedback template formatted with a version string, with `msg` appended after it (the rating
     * dialog passes its stars here).
     */
    private void sendFeedbackEmail(String msg) {
        String emailUri = "mailto:support@mail.example";
        Uri uri = Uri.parse(emailUri);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        String appVersion = "1.1.87";
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_msg, appVersion) + msg);
        startActivity(Intent.createChooser(i, "Please select your mail client"));
    }

    /**
     * Must run after `setContentView`; it also assigns `backgroundView` and `drawerLayout`, which
     * `onPause`, `onResume` and `onBackPressed` rely on.
     */
    private void setupListeners() {

        backgroundView = findViewById(R.id.main_bg);

        findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("audioList", "");
                Intent audioIntent = new Intent(MainActivity.this, AudioActivity.class);
                startActivity(audioIntent);
            }
        });

        // This handler uses `drawerLayout`, which is assigned a few lines below; that works
        // because the field is only read when the click happens.
        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("menu", "");
                // The label is rebuilt on every open because the timer dialog may have changed
                // `timerMinutes` since the last one, e.g. 30 shows "30min".
                TextView timerVal = findViewById(R.id.menu_timer_val);
                timerVal.setText(AppConfig.timerMinutes + "min");
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        View unlock = findViewById(R.id.menu_unlock);
        // VIP status is read once here; a user who becomes VIP while this screen is alive keeps
        // the unlock entry until the activity is recreated.
        if (!AppConfig.isVIP) {
            unlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(Gravity.START);
                    showUnlockDialog("menu", "");
                }
            });
        } else {
            unlock.setVisibility(View.GONE);
        }
        findViewById(R.id.menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.START);
                sendFeedbackEmail("");
            }
        });
        findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.START);
                shareApp(MainActivity.this);
            }
        });
        findViewById(R.id.menu_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.START);
                showRateUsDialog();
            }
        });
        // The drawer stays open here, so the timer label refreshed by the dialog's OK button is
        // visible right away.
        findViewById(R.id.menu_timer_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("timer","");
                showTimerDialog();
            }
        });
        findViewById(R.id.menu_running).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("runningMate","");
                openRunningMateStore();
            }
        });

        findViewById(R.id.wall_paper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDialog();
            }
        });

    }

    /**
     * The flags open the store listing as a separate document and task, kept out of this app's
     * back stack.
     */
    private void openRunningMateStore(){
        Uri uri = Uri.parse("market://details?id=com.example.partnerapp&referrer=utm_source%3DSLEEP");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // When no app handles the market scheme, starting it throws, and the same listing is
        // opened as a web page instead.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.partnerapp&referrer=utm_source%3DSLEEP")));
        }
    }
    /**
     * Inflates a fresh view on every call. A rating change sets the tip and button text; the
     * button then opens the store for five stars, or a feedback mail for fewer. Either way it
     * marks the user as rated, which stops both the daily prompt in `onCreate` and the exit prompt
     * in `onBackPressed`.
     */
    private void showRateUsDialog() {
        View rateUsView = getLayoutInflater().inflate(R.layout.rating_us_view, null);

        rateUsView.findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUsDialog.dismiss();
            }
        });
        final TextView tip = rateUsView.findViewById(R.id.rate_us_tip);
        final Button button = rateUsView.findViewById(R.id.rate_us_btn);

        final RatingBar ratingBar = rateUsView.findViewById(R.id.rating);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The button is enabled once any rating has been chosen.
                button.setEnabled(true);
                // Only an exact 5 leads to the store text; every lower value switches to the
                // feedback wording.
                if (rating == 5) {
                    tip.setText(R.string.rateus_tip);
                    button.setText(R.string.rateus_btn);
                } else {
                    tip.setText(R.string.rateus_tip_feedback);
                    button.setText(R.string.rateus_btn_feedback);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates, so if the bar allows half steps a 4.5 becomes 4 and takes
                // the feedback path.
                int rate = (int) ratingBar.getRating();
                if (rate == 5) {
                    Uri uri = Uri.parse("market://details?id=com.example.app");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Same market-then-web fallback as the partner store link, pointing at this
                    // app's own listing.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")));
                    }
                } else {
                    // Lower ratings open a feedback mail with the given stars
                    String message = "";
                    // One star character per rating point, e.g. a 3 gives "☆☆☆" followed by two
                    // line breaks, placed after the feedback template in the mail body.
                    for (int i = 0; i < rate; i++) {
                        message += "☆";
                    }
                    message += "\n\n";
                    sendFeedbackEmail(message);
                }

                // Set on both branches, so any submission counts as rated, whatever the score.
                Prefs.put("settingRated", true);
                // The label joins the score and the current event label, e.g. "3-" followed by
                // `eventLabel`.
                Analytics.logRateEvent("rate", rate + "-" + AppConfig.eventLabel);
                rateUsDialog.dismiss();
            }
        });

        // `show()` returns the dialog, so `rateUsDialog` is set before any of the listeners above
        // can run.
        rateUsDialog = new AlertDialog.Builder(MainActivity.this).setView(rateUsView).show();
        // A default `ColorDrawable` is transparent, which lets the inflated layout draw its own
        // background.
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        Analytics.logRateEvent("show", "");

    }

    /**
     * The picker works on indices 0 to 17 and shows the matching minute strings; the chosen
     * minutes are written to `AppConfig` and prefs only when OK is pressed.
     */
    private void showTimerDialog() {
        View timerView = getLayoutInflater().inflate(R.layout.dialog_timer, null);

        final String[] values = new String[]{
                "5",
                "10",
                "15",
                "20",
                "25",
                "30",
                "35",
                "40",
                "45",
                "50",
                "55",
                "60",
                "70",
                "80",
                "90",
                "100",
                "110",
                "120",
        };

        final NumberPicker numberPicker = timerView.findViewById(R.id.number_picker);
        numberPicker.setDisplayedValues(values);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        // Preselects the entry equal to the current timer, e.g. 70 selects index 12. A value not
        // in the list leaves the picker at its initial position.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(AppConfig.timerMinutes))) {
                numberPicker.setValue(i);
                break;
            }
        }
        // Blocking descendant focus keeps the picker's text field from taking focus, so values are
        // chosen by scrolling rather than typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Passes a fixed color string to the picker styling helper.
        PickerTheme.applyColor(numberPicker, "#00ffffff");

        timerView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });

        timerView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
                // Maps the picked index back to minutes, e.g. index 12 gives "70", which becomes
                // 70 and is persisted under "audioTimer".
                AppConfig.timerMinutes = Integer.parseInt(values[numberPicker.getValue()]);
                Prefs.put("audioTimer", AppConfig.timerMinutes);
                Analytics.logTimerEvent(values[numberPicker.getValue()]);
                AppLog.log("set timer " + AppConfig.timerMinutes);
                // Updates the drawer label directly, since the drawer is still open behind the
                // dialog.
                TextView timerVal = findViewById(R.id.menu_timer_val);
                timerVal.setText(AppConfig.timerMinutes + "min");
            }
        });

        timerDialog = new AlertDialog.Builder(MainActivity.this).setView(timerView).show();
        timerDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Lets the user set the current background as the device wallpaper and shows the current
     * track's image as the dialog header when one is selected.
     */
    private void showWallpaperDialog() {

        View wallpaperView = getLayoutInflater().inflate(R.layout.dialog_wallpaper, null);

        wallpaperView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaperDialog.dismiss();
            }
        });

        wallpaperView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap;
                // Prefers the background already loaded for the current track, and otherwise
                // decodes the bundled default background.
                if (AppConfig.backgroundBitmap != null) {
                    bitmap = AppConfig.backgroundBitmap;
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_bg);
                }
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.this);
                // `setBitmap` can throw `IOException`; that case only logs and shows the failure
                // toast, and the dialog still closes.
                try {
                    wallpaperManager.setBitmap(bitmap);
                    Toast.makeText(getApplicationContext(), R.string.wallpaper_set_ok, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.wallpaper_set_fail, Toast.LENGTH_LONG).show();
                }

                Analytics.logWallpaperEvent("click");
                wallpaperDialog.dismiss();
            }
        });
        // -1 means no audio is selected, and then the layout's own header image is left unchanged.
        if (AppConfig.currentAudioId != -1){
            ImageView head = wallpaperView.findViewById(R.id.head);
            AudioItem item = AppConfig.audioLists.get(MediaPlayerService.currentGroup).get(MediaPlayerService.currentIndex);
            DrawableRequestBuilder<String> builder;
            // Asset images are read from the APK's asset `img` folder, while remote images are
            // also cached on disk; both show a placeholder until the load finishes.
            if (item.isAsset) {
                String imgPath = "file:///android_asset/img/" + item.image;
                builder = Glide.with(this).load(imgPath)
                        .placeholder(R.drawable.wallpaper_head);
            } else {
                builder = Glide.with(this).load(item.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.wallpaper_head);
            }
            builder.into(head);
        }

        wallpaperDialog = new AlertDialog.Builder(MainActivity.this).setView(wallpaperView).show();
        wallpaperDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        Analytics.logWallpaperEvent("show");
    }

    /**
     * The order matters: the layout must be set before `setupListeners` and the later view
     * lookups, and the listener is registered last, once every view it touches is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityHelper.with(this).init();

        setupListeners();

        limitOfferView = findViewById(R.id.limit_offer);
        limitOfferView.setVisibility(View.GONE);

        countDownTime = findViewById(R.id.count_down_time);
        audioCountDown = findViewById(R.id.main_count_down_audio);
        mainPlayView = findViewById(R.id.main_play);
        playButton = findViewById(R.id.main_btn_play);
        audioTitle = findViewById(R.id.audio_title);
        loadingBar = findViewById(R.id.main_loading);
        loadingBar.setVisibility(View.INVISIBLE);

        playingGif = findViewById(R.id.main_playing);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Ask for a rating at most once a day after the first purchase
        if (!Prefs.getBoolean("settingRated") && Prefs.getBoolean("firstPurchase")) {
            int rateUsDay = (int) Prefs.get("rateUsShowDay", 0);
            // Stores the day of the year, so the dialog shows at most once per calendar day, e.g.
            // a stored 41 and today 42 shows it and stores 42.
            if (rateUsDay != calendar.get(Calendar.DAY_OF_YEAR)) {
                Prefs.put("rateUsShowDay", calendar.get(Calendar.DAY_OF_YEAR));
                showRateUsDialog();
            }
        }
        Analytics.logEvent("mainView","");
        // Delays the play-button wiring and first UI sync by 500 ms on the main thread; until
        // then, taps on the play button do nothing.
        io.reactivex.Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles playback: stops if the current item is playing,
                                // otherwise starts the service on the current group and index.
                                AudioItem item = AppConfig.audioLists.get(MediaPlayerService.currentGroup).get(MediaPlayerService.currentIndex);
                                if (item.state == AudioItem.PlayState.PLAYING){
                                    MediaPlayerService.stop(MainActivity.this);
                                }else{
                                    Analytics.logEvent("mainPlay", "play");
                                    MediaPlayerService.play(MainActivity.this, MediaPlayerService.currentGroup, MediaPlayerService.currentIndex);
                                }
                            }
                        });

                        AudioItem item = AppConfig.audioLists.get(MediaPlayerService.currentGroup).get(MediaPlayerService.currentIndex);
                        audioTitle.setText(item.title);
                        // Sets the first visible state: the playing animation and countdown while
                        // playing, or the play control otherwise.
                        if (item.state == AudioItem.PlayState.PLAYING) {
                            playingGif.setVisibility(View.VISIBLE);
                            mainPlayView.setVisibility(View.INVISIBLE);
                            audioCountDown.setVisibility(View.VISIBLE);
                        } else {
                            Analytics.logEvent("mainPlay","show");
                            playingGif.setVisibility(View.INVISIBLE);
                            mainPlayView.setVisibility(View.VISIBLE);
                            audioCountDown.setVisibility(View.INVISIBLE);
                        }

                        // The first-open timestamp is recorded lazily, the first time this delayed
                        // callback runs.
                        long firstOpenTime = (long) Prefs.get("firstOpenTime", 0L);
                        if (firstOpenTime == 0) {
                            firstOpenTime = System.currentTimeMillis();
                            Prefs.put("firstOpenTime", firstOpenTime);
                        }

                        // Report how many days have passed since the first launch
                        long nowTime = System.currentTimeMillis();
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // Integer division gives whole days since the first open, e.g. 3.5 days
                        // reports 3.
                        eventValue.put("days", (nowTime - firstOpenTime) / (1000 * 60 * 60 * 24));
                        Bundle fbParams = new Bundle();
                        fbParams.putLong("days", (nowTime - firstOpenTime) / (1000 * 60 * 60 * 24));
                        // The first matching threshold wins and each test is strict, e.g. 130
                        // hours (about 5.4 days) passes the 5-day test but not the 6-day one and
                        // logs "day5", while exactly 24 hours logs "day0". The same event name
                        // goes to both analytics libraries.
                        if (nowTime - firstOpenTime > 6 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "daylong", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("daylong", fbParams);
                        } else if (nowTime - firstOpenTime > 5 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day5", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day5", fbParams);
                        } else if (nowTime - firstOpenTime > 4 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day4", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day4", fbParams);
                        } else if (nowTime - firstOpenTime > 3 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day3", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day3", fbParams);
                        } else if (nowTime - firstOpenTime > 2 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day2", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day2", fbParams);
                        } else if (nowTime - firstOpenTime > 1 * 24 * 60 * 60 * 1000) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day1", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day1", fbParams);
                        } else {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day0", eventValue);
                            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day0", fbParams);
                        }
                    }
                });

        // Paired with the removal in `onDestroy`, so the service stops calling into this activity
        // once it is destroyed.
        MediaPlayerService.addListener(this);

    }

    @Override
    protected void onDestroy() {
        MediaPlayerService.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPlaybackEvent(MediaPlayerService.PlaybackEvent playbackEvent) {
        AudioItem item = AppConfig.audioLists.get(MediaPlayerService.currentGroup).get(MediaPlayerService.currentIndex);
        audioTitle.setText(item.title);
        switch (playbackEvent) {
            case STOP:
                // A stop returns the screen to the play control and hides the loading, countdown
                // and animation views.
                audioCountDown.setVisibility(View.INVISIBLE);
                mainPlayView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                playingGif.setVisibility(View.INVISIBLE);
                break;
            case UPDATE_TIME:
                // Time updates for an item that is not yet playing show the loading bar; once it
                // plays, the remaining time and animation are shown.
                if (item.state == AudioItem.PlayState.PLAYING){
                    loadingBar.setVisibility(View.INVISIBLE);
                    mainPlayView.setVisibility(View.INVISIBLE);
                    audioCountDown.setText(item.remainingTime);
                    audioCountDown.setVisibility(View.VISIBLE);
                    playingGif.setVisibility(View.VISIBLE);

                }else{
                    loadingBar.setVisibility(View.VISIBLE);
                    mainPlayView.setVisibility(View.INVISIBLE);
                    audioCountDown.setVisibility(View.INVISIBLE);
                    playingGif.setVisibility(View.INVISIBLE);

                }
        }
    }

    @Override
    protected void onPause() {
        // Stops the background transition while the screen is hidden; `onResume` starts it again.
        backgroundView.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Taken before loading starts, so the background load time reported later covers the whole
        // Glide request.
        final long startTime = System.currentTimeMillis();

        if (AppConfig.currentAudioId != -1) {
            playButton.setVisibility(View.VISIBLE);
        }else{
            playButton.setVisibility(View.INVISIBLE);
        }

        // Shows the cached background at once while a fresh copy is fetched below.
        if (AppConfig.backgroundBitmap != null) {
            backgroundView.setBitmap(AppConfig.backgroundBitmap);
        }

        if (AppConfig.currentAudioId != -1) {
            // Guards the lookup of the current group and index when no audio lists are loaded yet.
            if(AppConfig.audioLists.size()>0) {
                Glide.with(this)
                        .load(AppConfig.audioLists.get(MediaPlayerService.currentGroup).get(MediaPlayerService.currentIndex).backgroundUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        Analytics.logBackgroundLoadTime(System.currentTimeMillis() - startTime);
                        // The loaded bitmap is cached in `AppConfig`, where the wallpaper dialog
                        // and the next `onResume` reuse it.
                        AppConfig.backgroundBitmap = resource;
                        backgroundView.setBitmap(AppConfig.backgroundBitmap);
                        // Restart a running transition so the new bitmap is shown
                        if (backgroundView.isRunning) {
                            backgroundView.stop();
                            backgroundView.start();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load keeps whatever background is already shown.
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
            }

        }
        // Runs on every resume, whether or not a new background load was started.
        backgroundView.start();
        // Preloads an interstitial for non-VIP users only if one isn't already loaded.
        if (!AdManager.getInstance(getApplicationContext()).isLoaded("interstitial") && !AppConfig.isVIP) {
            AdManager.getInstance(getApplicationContext()).load("interstitial");
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer instead of leaving the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // A user who has not rated gets the rating dialog once, on their first exit attempt;
            // that press is consumed, and later back presses leave normally.
            if (!Prefs.getBoolean("rateUsExit") && !Prefs.getBoolean("settingRated")) {
                Prefs.put("rateUsExit", true);
                showRateUsDialog();
                return;
            }
            super.onBackPressed();
        }
    }
}
