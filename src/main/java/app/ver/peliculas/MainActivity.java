/*
 * Shows the catalogue's series as a staggered grid of covers and titles, and opens a series'
 * episodes when a cell is tapped. onCreate sets up Fresco and the layout, then asks the feed for
 * the series in the device language through a request queue kept in a static field. The response
 * fills three parallel lists that MasonryAdapter binds by position, and each cell keeps its series
 * code in its album_id text view for the tap handler to read. The static helpers save a
 * preference, send a request whose answer is ignored, and open a watch URL in whatever app handles
 * it.
 */
package app.ver.peliculas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static String amplitudeID = "PLACEHOLDER_NOT_THE_APP_AMPLITUDE_KEY";
    public static String vID;
    /**
     * Read once when the class loads, so a locale change while the process lives is not seen; sent
     * as the l parameter of the feed request.
     */
    public static String userlang = Locale.getDefault().getLanguage();
    public static int userAlbumViewCount;
    public static int nbAds = 3;
    public static int nbrMasonaryColumns = 2;
    /**
     * Pixels of offset given to every side of each cell, so two neighbouring cells end up 8 + 8 =
     * 16 apart and a cell sits 8 from the grid's edge.
     */
    public static int masonaryImgSpace = 8;
    /**
     * Shared by every activity and the static helpers; created by the first onCreate that finds it
     * null and reused after that.
     */
    public static RequestQueue queue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialised before any SimpleDraweeView is inflated, and the grid's cells
        // contain one.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);
        // Opens the video tapped on an interstitial's turn once it closes
        IronSource.setInterstitialListener(() -> openPlayer(vID, this));
        RecyclerView grid = findViewById(R.id.grid);
        // The code comes from the tapped cell's album_id text, set by onBindViewHolder, not from
        // the position.
        grid.addOnItemTouchListener(new RecyclerItemClickListener(this, (childView, position) -> startActivity(
                new Intent(this, EpisodesActivity.class).putExtra("id", ((TextView) childView.findViewById(R.id.album_id)).getText().toString()))));
        List<String> covers = new ArrayList<>(), titles = new ArrayList<>(), codes = new ArrayList<>();
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Volley runs this listener on the main thread, so the grid can be set up here; until the
        // response arrives the grid has no layout manager or adapter, and if the request fails
        // this listener never runs.
        queue.add(new StringRequest("http://catalog.example/feed_movies_peliculas.php?l=" + userlang, (response) -> {
            try {
                JSONArray series = new JSONObject(response).getJSONArray("items");
                for (int i = 0; i < series.length(); ++i) {
                    JSONObject serie = series.getJSONObject(i);
                    covers.add(serie.getString("cover"));
                    titles.add(serie.getString("titre"));
                    codes.add(serie.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached even after a parse error, so the grid shows whatever items were added before
            // it.
            grid.setLayoutManager(new StaggeredGridLayoutManager(nbrMasonaryColumns, StaggeredGridLayoutManager.VERTICAL));
            grid.addItemDecoration(new SpacesItemDecoration(masonaryImgSpace));
            grid.setAdapter(new MasonryAdapter(this, covers, titles, codes));
        }, null));
    }

    public static void setParam(String key, String value, Context context) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a read right after sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void runUrl(String url) {
        // Needs queue to be non-null, which holds only after some MainActivity.onCreate has run;
        // the response body is discarded.
        queue.add(new StringRequest(url, (response) -> {
        }, null));
    }

    public static void openPlayer(String id, Context context) {
        // The id is appended as it is, so s1e2 gives watch.php?v=s1e2.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://catalog.example/watch.php?v=" + id)));
    }

    /**
     * Binds three lists that onCreate fills in step, so index i of each describes the same series;
     * the adapter holds those same list objects, so items added later show up once it is notified.
     */
    public static class MasonryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<String> covers, titles, codes;

        public MasonryAdapter(Context context, List<String> covers, List<String> titles, List<String> codes) {
            this.context = context;
            this.covers = covers;
            this.titles = titles;
            this.codes = codes;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
            // because the RecyclerView adds the view itself.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.masonry_item, parent, false)) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View item = holder.itemView;
            ((SimpleDraweeView) item.findViewById(R.id.fresco_image_view)).setImageURI(covers.get(position));
            ((TextView) item.findViewById(R.id.title)).setText(titles.get(position));
            ((TextView) item.findViewById(R.id.album_id)).setText(codes.get(position));
        }

        public int getItemCount() {
            // covers sets the count, so titles and codes must be at least as long.
            return covers.size();
        }
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }
}
