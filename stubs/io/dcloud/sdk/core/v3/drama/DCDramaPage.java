/*
 * Builds a fragment showing the page text. It reports load success when its view is created and a
 * pause on each pause. On its first resume it starts play, or for a locked episode reports unlock
 * start, an ad load failure -3 with dramaId and episode, then unlock end with success false.
 */
package io.dcloud.sdk.core.v3.drama;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.dcloud.sdk.core.entry.DCDramaInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the short-drama SDK's page, which no registry serves: a drama's episode, or the
 * home page when drama is null, shown as text. Playback starts on the first resume; an episode
 * past the free ones runs the unlock flow there instead, and the stand-in's ad never fills.
 */
public class DCDramaPage {
    private final DCDramaInfo drama;
    private final int episode;
    private final Map<String, Object> ext;
    private final String text;
    private boolean started;
    private DCDramaPageLoaderListener loadListener;
    private DCDramaListener dramaListener;
    private DCDramaAdListener adListener;
    private DCDramaUnlockListener unlockListener;

    DCDramaPage(DCDramaInfo drama, int episode, Map<String, Object> ext, String text) {
        this.drama = drama;
        this.episode = episode;
        this.ext = ext;
        this.text = text;
    }

    public void setLoadListener(DCDramaPageLoaderListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setDramaListener(DCDramaListener dramaListener) {
        this.dramaListener = dramaListener;
    }

    public void setDramaAdListener(DCDramaAdListener adListener) {
        this.adListener = adListener;
    }

    public void setDramaUnlockListener(DCDramaUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public Fragment getFragment() {
        PageFragment fragment = new PageFragment();
        fragment.page = this;
        return fragment;
    }

    private void resumed() {
        if (started) {
            if (dramaListener != null) {
                dramaListener.onResume();
            }
            return;
        }
        started = true;
        if (drama == null || episode <= drama.getFree()) {
            if (dramaListener != null) {
                dramaListener.onPlayStart();
            }
            return;
        }
        if (unlockListener != null) {
            unlockListener.unlockStart(drama, ext);
        }
        String message = "no ad to unlock episode " + episode;
        if (adListener != null) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("dramaId", drama.getId());
                extra.put("episode", episode);
            } catch (JSONException ignored) {
            }
            adListener.onLoadFail(-3, message, extra);
        }
        if (unlockListener != null) {
            unlockListener.unlockEnd(drama, false, message, ext);
        }
    }

    /**
     * Restored by Android without its page after a process restart; it then shows nothing.
     */
    public static class PageFragment extends Fragment {
        private DCDramaPage page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setTextColor(Color.WHITE);
            view.setText(page == null ? "" : page.text);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (page != null && page.loadListener != null) {
                page.loadListener.onSuccess();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (page != null) {
                page.resumed();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (page != null && page.dramaListener != null) {
                page.dramaListener.onPause();
            }
        }
    }
}
