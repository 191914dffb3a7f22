/*
 * Robolectric tests that run the home grid and the episode list against CatalogServer, a local
 * HTTP server started on the port given by the http.proxyPort system property. Each test builds a
 * fresh MainActivity, waits for the asynchronous feed response by polling while idling the main
 * looper, and lays the list out so its cells exist. Taps are sent as raw touch events, and started
 * intents are read back from Robolectric's shadows. The ad flow is checked against the IronSource
 * stub, whose interstitial closes on the next main-looper run.
 */
package app.ver.peliculas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import catalog.CatalogServer;
import com.facebook.soloader.SoLoader;
import com.ironsource.mediationsdk.IronSource;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static long time;
    Activity home;

    @Before
    public void startHome() throws Exception {
        // Later calls return at once, so one server and one views map serve every test in the JVM.
        CatalogServer.start(Integer.getInteger("http.proxyPort"));
        SoLoader.setInTestMode();
        // The static queue and count would otherwise carry over from the previous test; the
        // activity below builds a new queue.
        MainActivity.queue = null;
        MainActivity.userAlbumViewCount = 0;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times 25 ms, about 5 seconds, idling the main looper each time so
        // Volley's posted responses run; on timeout it returns quietly and the next assertion
        // fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); ++i) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static RecyclerView grid(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null);
        // Without a measure and layout the RecyclerView has no child views and findViewByPosition
        // returns null; each spec packs the size 1080 or 1920 with the EXACTLY mode bits.
        list.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    RecyclerView episodes(String id) throws InterruptedException {
        Intent intent = new Intent(home, EpisodesActivity.class).putExtra("id", id);
        return grid(Robolectric.buildActivity(EpisodesActivity.class, intent).setup().get(), R.id.my_recycler_view);
    }

    static <T extends View> T view(RecyclerView list, int position, int id) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        // Each tap starts 1000 ms after the last so its events never overlap an earlier gesture;
        // the up comes 50 ms after the down, 10 px inside the cell, which the detector reads as a
        // single tap.
        time += 1000;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String started() {
        // Reads the next intent started from any context and gives its URL, or null if none is
        // pending.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void homeShowsSeriesAndOpensTheTappedOnesEpisodes() throws Exception {
        RecyclerView list = grid(home, R.id.grid);
        assertEquals("El Rio", ((TextView) view(list, 1, R.id.title)).getText());
        tap(list, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EpisodesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s2", intent.getStringExtra("id"));
    }

    @Test
    public void episodesOfASeriesAndOfAnUnknownOne() throws Exception {
        RecyclerView list = episodes("s2");
        assertEquals("La crecida", ((TextView) view(list, 1, R.id.title)).getText());
        assertEquals("s2e2", ((TextView) view(list, 1, R.id.album_id)).getText());
        // The stub server answers an unknown series with an empty items array.
        assertEquals(0, episodes("unknown").getAdapter().getItemCount());
    }

    @Test
    public void tapRecordsTheViewAndOpensThePlayer() throws Exception {
        RecyclerView list = episodes("s1");
        int before = CatalogServer.views.getOrDefault("s1e2", 0);
        tap(list, 1);
        assertEquals("s1e2", MainActivity.vID);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(home).getString("s1e2", null));
        assertEquals(70, ((ImageView) view(list, 1, R.id.fresco_image_view)).getImageAlpha());
        assertEquals("http://catalog.example/watch.php?v=s1e2", started());
        // The view is counted asynchronously, so wait for the server to see it before checking it
        // rose by exactly one.
        await(() -> CatalogServer.views.getOrDefault("s1e2", 0) > before);
        assertEquals(before + 1, (int) CatalogServer.views.get("s1e2"));
    }

    @Test
    public void everyNbAdsViewLoadsThenShowsAnInterstitial() throws Exception {
        RecyclerView list = episodes("s1");
        // With nbAds = 3, views 1 to 5 tap positions 1, 0, 1, 0, 1; each opens the player at once,
        // and the interstitial is ready from view 3 on.
        for (int view = 1; view < 2 * MainActivity.nbAds; ++view) {
            tap(list, view % 2);
            assertEquals("http://catalog.example/watch.php?v=" + MainActivity.vID, started());
            assertEquals(view >= MainActivity.nbAds, IronSource.isInterstitialReady());
        }
        // The sixth tap, on position 0, opens nothing and uses up the interstitial; once the
        // looper runs, the stub's close callback opens the player for vID, which is s1e1.
        tap(list, 0);
        assertNull(started());
        assertFalse(IronSource.isInterstitialReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://catalog.example/watch.php?v=s1e1", started());
    }
}
