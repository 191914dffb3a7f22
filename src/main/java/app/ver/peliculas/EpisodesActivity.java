/*
 * Shows the episodes of one series in a staggered grid. onCreate reads the series id from the
 * launching intent and fetches a JSON item list with Volley, which fills parallel cover, code and
 * title lists for MainActivity's masonry adapter. Tapping a cell stores its album id in
 * MainActivity's static state, pings the catalog and then either shows an interstitial or opens
 * the player. The Volley queue is a static field on MainActivity that is created here if it is
 * still null.
 */
package app.ver.peliculas;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amplitude.api.Amplitude;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(3846);
        this.setContentView(R.layout.activity_episodes);
        Amplitude.getInstance().initialize(this, MainActivity.amplitudeID).enableForegroundTracking(this.getApplication());
        RecyclerView recList = this.findViewById(R.id.my_recycler_view);
        // The id is read from the cell's album_id TextView rather than from the lists, so this
        // relies on the adapter writing the item code into that view.
        recList.addOnItemTouchListener(new RecyclerItemClickListener( this, (childView, position) -> {
            TextView albumIdView = childView.findViewById(R.id.album_id);
            MainActivity.vID = albumIdView.getText().toString();
            MainActivity.setParam(albumIdView.getText().toString(), "1", this);
            ((SimpleDraweeView) childView.findViewById(R.id.fresco_image_view)).setImageAlpha(70);
            try {
                // Any exception from this request is swallowed, so a failed ping still lets the ad
                // or the player open.
                MainActivity.runUrl("http://catalog.example/feed_movies_peliculas.php?vue=" + albumIdView.getText() + "&l=" + MainActivity.userlang);
            } catch (Exception e) {
            }

            // Every nbAds-th view shows an interstitial if one is loaded, otherwise opens the player
            ++MainActivity.userAlbumViewCount;
            // With nbAds of 3, taps 3, 6 and 9 show an ad when one is ready. Any other tap opens
            // the player even if an ad is loaded.
            if (IronSource.isInterstitialReady() && MainActivity.userAlbumViewCount % MainActivity.nbAds == 0) {
                IronSource.showInterstitial();
            } else {
                MainActivity.openPlayer(MainActivity.vID, this);
                // On a multiple-of-nbAds tap with no ad ready, the player still opens and a load
                // starts, so a later multiple can show an ad.
                if (!IronSource.isInterstitialReady() && MainActivity.userAlbumViewCount % MainActivity.nbAds == 0) {
                    IronSource.loadInterstitial();
                }
            }

            Amplitude.getInstance().logEvent("view_episode");
        }));
        List<String> data = new ArrayList<>();
        List<String> data_title = new ArrayList<>();
        List<String> data_code = new ArrayList<>();
        String albumID = this.getIntent().getStringExtra("id");
        String url = "http://catalog.example/feed_movies_peliculas.php?serie=" + albumID + "&l=" + MainActivity.userlang;
        StringRequest stringRequest = new StringRequest(url, (response) -> {
            // An empty body skips parsing, but the block below still installs the layout and an
            // adapter over empty lists.
            if (!response.equals("")) {
                try {
                    JSONArray videos = new JSONObject(response).getJSONArray("items");
                    // All three fields are read before any list is appended, so the lists stay
                    // equal in length. A missing field ends the loop and keeps the items already
                    // added.
                    for(int i = 0; i < videos.length(); ++i) {
                        JSONObject eachVideo = videos.getJSONObject(i);
                        String cover = eachVideo.getString("cover");
                        String video = eachVideo.getString("code");
                        String titre = eachVideo.getString("titre");
                        data.add(cover);
                        data_code.add(video);
                        data_title.add(titre);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Layout, spacing and adapter are set only once a response arrives. The error
                // listener does nothing, so a failed request leaves the grid unset.
                recList.setLayoutManager(new StaggeredGridLayoutManager(MainActivity.nbrMasonaryColumns, StaggeredGridLayoutManager.VERTICAL));
                recList.addItemDecoration(new MainActivity.SpacesItemDecoration(MainActivity.masonaryImgSpace));
                recList.setAdapter(new MainActivity.MasonryAdapter(this, data, data_title, data_code));
            } catch (Exception e) {
            }
        }, (volleyError) -> {
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends Spanish whatever userlang is. userlang only goes into the query string.
                headers.put("Accept-Language", "es");
                return headers;
            }
        };

        try {
            // The queue is created lazily and shared with other screens through MainActivity, so
            // only one queue is built.
            if (MainActivity.queue == null) {
                MainActivity.queue = Volley.newRequestQueue(this);
            }

            MainActivity.queue.add(stringRequest);
        } catch (Exception e) {
        }

    }

    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events to IronSource so it tracks the foreground activity.
        IronSource.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }
}
