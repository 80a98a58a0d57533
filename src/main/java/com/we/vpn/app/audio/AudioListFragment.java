/*
 * Shows one group of audio items, chosen by the type argument, as a list with an extra day-counter
 * row at the end, and starts playback when an item is tapped. onCreate resolves the group list and
 * the day count before onCreateView builds the adapter that reads them. While its view exists, the
 * fragment listens to MediaPlayerService and redraws on time updates and stops for its own group,
 * so rows show each item's play state and remaining time. A tap may first show an interstitial,
 * then passes the group and index to MediaPlayerService.play and logs analytics events.
 */
package com.we.vpn.app.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralveren.adsdk.AdManager;
import com.ralveren.adsdk.listener.AdListener;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.AudioItem;
import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Analytics;
import com.we.vpn.app.util.Days;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class AudioListFragment extends Fragment implements MediaPlayerService.PlaybackListener {
    /**
     * Every live instance: added in onCreate, removed in onDestroy.
     */
    private static List<AudioListFragment> instances = new ArrayList<>();

    private ListView listView;

    /**
     * Group index from the type argument; compared with MediaPlayerService.currentGroup to tell
     * whether a playback event concerns this list.
     */
    private int type;
    private List<AudioItem> audioList;
    private AudioAdapter adapter;

    private int dayCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_list, container, false);

        listView = view.findViewById(R.id.list);
        adapter = new AudioAdapter(getContext());

        listView.setAdapter(adapter);

        // Positions map straight to audioList indexes; the day row's position equals the list
        // size, and playItem ignores it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                playItem(i);
            }
        });

        // Registered here and removed in onDestroyView, so events stop once the view is gone.
        MediaPlayerService.addListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instances.add(this);
        super.onCreate(savedInstanceState);

        // Needs an arguments bundle, since a null getArguments makes this line throw; a missing
        // type key selects group 0.
        type = getArguments().getInt("type", 0);

        // Must give a non-null list, since size is called on it next; an empty list is logged, for
        // example al:3, 1 for three groups and type 1, and the fragment goes on with only the day
        // row.
        audioList = AppConfig.audioLists.get(type);

        if (audioList.size() == 0) {
            Analytics.logError("ALFC", "al:"+AppConfig.audioLists.size()+", "+type);
        }

        dayCount = Days.count(getActivity());
    }

    @Override
    public void onPlaybackEvent(MediaPlayerService.PlaybackEvent event) {
        // Events for another group are dropped, so only the fragment showing the playing group
        // redraws; event kinds other than the two below cause no redraw.
        if (type != MediaPlayerService.currentGroup) return;

        if (event == MediaPlayerService.PlaybackEvent.UPDATE_TIME ||
                event == MediaPlayerService.PlaybackEvent.STOP) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        MediaPlayerService.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs labelShow with the group index as text, such as 2, each time this page becomes
        // visible to the user.
        if (isVisibleToUser) {
            Analytics.logEvent("labelShow", type+"");
        }
    }

    @Override
    public void onDestroy() {
        instances.remove(this);
        super.onDestroy();
    }

    /**
     * Does nothing for a position past the last item, which covers the day row at index
     * audioList.size().
     */
    private void playItem(int i) {
        if (i >= audioList.size()) {
            return;
        }

        // While something is playing, the service is kept running first; a tap on the item already
        // playing in this group then returns with no ad and no restart.
        if (MediaPlayerService.isPlaying) {
            MediaPlayerService.ensureRunning(getActivity());
            if (MediaPlayerService.currentGroup == type && MediaPlayerService.currentIndex == i) {
                return;
            }
        }

        // VIP users never see ads. If the interstitial is not loaded, it is loaded and shown from
        // onAdLoaded. Playback below starts in either case without waiting for the ad.
        if (audioList.get(i).needsAd && !AppConfig.isVIP) {
            if (AdManager.getInstance(getContext()).isLoaded("interstitial")) {
                AdManager.getInstance(getContext()).show("interstitial");
            } else {
                AdManager.getInstance(getContext()).load("interstitial", new AdListener() {
                    @Override
                    public void onAdLoaded(String unitName, String adType, String providerName) {
                        AdManager.getInstance(AudioListFragment.this.getContext()).show("interstitial");
                    }
                });
            }
        }

        // Runs right after the ad request, so audio can start while an interstitial is still
        // loading or showing.
        MediaPlayerService.play(getActivity(), type, i);

        Analytics.logEvent("play", "");
        Analytics.logEvent("playDetail", audioList.get(i).title);
    }

    /**
     * Row count is one more than the number of items; positions below the size draw an audio item,
     * and the last position draws the day counter.
     */
    public class AudioAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AudioAdapter(Context con) {
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            if (audioList == null) return 0;
            return audioList.size() + 1;
        }

        @Override
        public Object getItem(int index) {
            return audioList.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // the extra last row shows the day counter
            if (i == audioList.size()) {
                // Day row: one drawable when dayCount is exactly 1 and another for any other
                // count; the number is followed by a space, so 5 is shown as 5 and a space.
                convertView = inflater.inflate(R.layout.audio_item_bottom, null);
                TextView dayNum = convertView.findViewById(R.id.day_num);
                ImageView dayEnd = convertView.findViewById(R.id.day_end);
                dayEnd.setImageResource(dayCount == 1 ? R.drawable.day_end : R.drawable.days_end);
                dayNum.setText(dayCount + " ");
                return convertView;
            }

            // Each call inflates a new row and ignores the passed convertView, so no visibility or
            // tag state carries over from another item.
            convertView = inflater.inflate(R.layout.audio_item, null);

            ImageView bgView = convertView.findViewById(R.id.audio_bg);

            AudioItem item = audioList.get(i);
            String imgUrl = item.image;

            View cloudView = convertView.findViewById(R.id.ai_cloud);
            // Asset images load from the img folder in the app assets and hide the cloud badge;
            // any other image string goes to Glide unchanged, with the badge shown.
            if (item.isAsset) {
                imgUrl = "file:///android_asset/img/" + item.image;
                cloudView.setVisibility(View.GONE);
            } else {
                cloudView.setVisibility(View.VISIBLE);
            }

            // Glide is bound to this fragment, so the load follows its lifecycle; the tag records
            // the URL last requested for this row view.
            if (!imgUrl.equals(convertView.getTag())) {
                Glide.with(AudioListFragment.this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().placeholder(R.drawable.audio_bg).into(bgView);
                convertView.setTag(imgUrl);
            }

            TextView timeView = convertView.findViewById(R.id.ai_time);
            TextView titleView = convertView.findViewById(R.id.ai_title);
            titleView.setText(item.title);

            GifImageView stateView = convertView.findViewById(R.id.ai_state);
            ProgressBar load = convertView.findViewById(R.id.ai_loading);

            // PLAYING shows the remaining time in place of the title with the playing image;
            // LOADING shows the progress bar; every other state shows the title and the stop
            // image.
            if (item.state == AudioItem.PlayState.PLAYING) {
                timeView.setText(item.remainingTime);
                timeView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setImageResource(R.drawable.audio_playing);
                load.setVisibility(View.GONE);
            } else if (item.state == AudioItem.PlayState.LOADING) {
                timeView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.INVISIBLE);
                load.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                stateView.setImageResource(R.drawable.audio_stop);
                stateView.setVisibility(View.VISIBLE);
                load.setVisibility(View.GONE);
            }

            View lockView = convertView.findViewById(R.id.ai_locked);
            // The locked badge is always hidden; only the limit-free and new badges depend on the
            // item.
            lockView.setVisibility(View.GONE);

            lockView = convertView.findViewById(R.id.ai_limit_free);
            if (item.isLimitFree) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.GONE);
            }

            lockView = convertView.findViewById(R.id.ai_new);
            if (item.isNew) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
