/*
 * Tests library widgets and helpers, most of them placed in the widgets_example layout and shown
 * in a plain Activity that Robolectric builds. The tests cover row background states, the pinned
 * header of HeaderSectionListView, image views that keep their ratio, async image loading with its
 * caches, the quick-text popup, paging in IGridView and list views, and the HTTP helpers' timeout
 * and keystore trust. example() sets the inflated layout as content and idles before tests look up
 * views. Loading tests poll with AppDriver.settle, and the offline switch is reset in finally so
 * later tests find the server online.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.com.obnelia.mma.abstracts.IGridView;
import br.com.obnelia.mma.abstracts.ListAdapterWithLoader;
import br.com.obnelia.mma.abstracts.ListViewLoader;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.views.EventosListView;

import com.foxykeep.datadroid.helpers.CommunicationHelper;
import com.foxykeep.datadroid.helpers.HttpsCommunicationHelper;
import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.asyncimageview.AsyncImageViewWithLoader;
import com.galvimex.asyncimageview.ImageCache;
import com.galvimex.asyncimageview.ImageHardCache;
import com.galvimex.quicktext.QuickTextWidget;
import com.galvimex.utils.CheckableEvenRelativeLayout;
import com.galvimex.utils.EvenRelativeLayout;
import com.galvimex.utils.FullHeightAsyncImageView;
import com.galvimex.utils.FullWidthAsyncImageView;
import com.galvimex.utils.HeaderSectionListView;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The library widgets and helpers that no screen uses, from the README's example layout. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Builds a bare Activity through setup; each call returns a new one, so tests don't share view
     * state.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View example(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(R.layout.widgets_example, null);
        activity.setContentView(root);
        // Idling after setContentView lets work posted during inflation run before the test reads
        // any view.
        AppDriver.idle();
        return root;
    }

    private static int background(View view) {
        // Reads the color of the background's current drawable, which follows the even and checked
        // states; the cast requires that drawable to be a ColorDrawable.
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }

    @Test
    public void evenAndCheckedRowsDrawTheirStates() {
        View root = example(activity());
        EvenRelativeLayout even = (EvenRelativeLayout) root.findViewById(R.id.even_row);
        int normal = background(even);
        even.setEven(true);
        // An even row turns to the even color. The checkable row starts with the normal color,
        // checked takes precedence over even, and unchecking returns it to the even color.
        assertEquals(0xFF37474F, background(even));
        CheckableEvenRelativeLayout row = (CheckableEvenRelativeLayout) root.findViewById(R.id.checkable_row);
        assertEquals(normal, background(row));
        row.setEven(true);
        row.setChecked(true);
        assertEquals(0xFF546E7A, background(row));
        row.setChecked(false);
        assertEquals(0xFF37474F, background(row));
    }

    @Test
    public void sectionListPinsTheHeaderOfTheGroupAtTheTop() {
        Activity activity = activity();
        View root = example(activity);
        HeaderSectionListView list = (HeaderSectionListView) root.findViewById(R.id.sections);
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (int g = 0; g < 3; g++) {
            groups.add(Collections.singletonMap("t", "Dia " + (g + 1)));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (int c = 0; c < 8; c++)
                rows.add(Collections.singletonMap("t", "Notícia " + c));
            children.add(rows);
        }
        list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_expandable_list_item_1,
                new String[] { "t" }, new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
                new String[] { "t" }, new int[] { android.R.id.text1 }));
        for (int g = 0; g < 3; g++)
            list.expandGroup(g);
        RelativeLayout frame = (RelativeLayout) list.getParent();
        // The list wraps itself in a RelativeLayout with a second child, the pinned header
        // TextView, which starts out showing the first group's title.
        assertEquals(2, frame.getChildCount());
        TextView sticky = (TextView) frame.getChildAt(1);
        assertEquals("Dia 1", sticky.getText().toString());

        // Selecting group 1, advancing 100 ms and feeding onScroll by hand with the current first
        // visible position moves the header to that group's title and keeps it visible.
        list.setSelectedGroup(1);
        AppDriver.advance(100);
        list.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        assertEquals("Dia 2", sticky.getText().toString());
        assertEquals(View.VISIBLE, sticky.getVisibility());

        // A list built in code and added to its own RelativeLayout also gets its header once an
        // adapter is set, so its parent has two children.
        HeaderSectionListView inCode = new HeaderSectionListView(activity);
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(inCode);
        inCode.setAdapter(list.getExpandableListAdapter());
        assertEquals(2, parent.getChildCount());
    }

    /** One measure pass, as the view's first layout gives it. */
    private static int measureHeight(View view, int width) {
        // Width is exact and height at most 1000; for the full-width view in this layout, 400 wide
        // gives 200 high.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    @Test
    public void fullWidthAndHeightImagesKeepTheirRatio() {
        View root = example(activity());
        FullWidthAsyncImageView wide = (FullWidthAsyncImageView) root.findViewById(R.id.full_width);
        assertEquals(200, measureHeight(wide, 400));
        FullHeightAsyncImageView tall = (FullHeightAsyncImageView) root.findViewById(R.id.full_height);
        // A 90x30 bitmap is three times wider than tall, so with height fixed at 60 the width
        // becomes 60 * 3 = 180.
        tall.setImageBitmap(Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888));
        tall.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(180, tall.getMeasuredWidth());
    }

    @Test
    public void loaderShowsUntilTheImageArrivesAndTheDiskCacheServesItAgain() {
        Activity activity = activity();
        View root = example(activity);
        AsyncImageViewWithLoader loader = (AsyncImageViewWithLoader) root.findViewById(R.id.loader_image);
        ViewSwitcher switcher = loader;
        // The nanoTime suffix makes the URL new on every run, so no cached copy can satisfy it
        // before the network fetch.
        String url = "http://m.app.portal.example/img/exemplo-" + System.nanoTime() + ".png";
        loader.setUrl(url);
        // Child 0 is the loader shown while fetching; the switcher moves to child 1 once the image
        // has loaded.
        assertEquals(0, switcher.getDisplayedChild());
        for (int i = 0; i < 100 && !loader.isLoaded(); i++)
            AppDriver.settle(20);
        assertTrue(loader.isLoaded());
        assertEquals(1, switcher.getDisplayedChild());
        AsyncImageView fromXml = (AsyncImageView) root.findViewById(R.id.url_image);
        for (int i = 0; i < 100 && !fromXml.isLoaded(); i++)
            AppDriver.settle(20);
        assertTrue(fromXml.isLoaded());

        // Both images must now be stored under the cache's image folder. Flushing the in-memory
        // cache and going offline leaves the disk as the only source, so the new view loading the
        // same URL shows the disk cache serves it.
        File folder = new File(activity.getCacheDir(), "image");
        assertTrue(folder.listFiles().length >= 2);
        ImageCache.from(activity).flush();
        AppDriver.standInOffline(5);
        try {
            AsyncImageView again = new AsyncImageView(activity);
            assertTrue(again.setUrl(url));
            for (int i = 0; i < 100 && !again.isLoaded(); i++)
                AppDriver.settle(20);
            assertTrue(again.isLoaded());
        } finally {
            // Runs even when an assertion fails, so the next test starts with the server online.
            AppDriver.standInOffline(0);
        }
    }

    @Test
    public void diskCacheExpiresOldImagesAndFlushesWhenFull() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With this configuration the cache keeps only one entry: storing a second image makes the
        // first unreadable, and initializing again with -1 makes the second unreadable too.
        ImageHardCache.init(dir.getPath(), 60000, 1);
        ImageHardCache.put("http://a/1.png", bitmap, null);
        assertNotNull(ImageHardCache.get("http://a/1.png", null));
        ImageHardCache.put("http://a/2.png", bitmap, null);
        assertNull(ImageHardCache.get("http://a/1.png", null));
        assertNotNull(ImageHardCache.get("http://a/2.png", null));
        ImageHardCache.init(dir.getPath(), -1);
        assertNull(ImageHardCache.get("http://a/2.png", null));
    }

    @Test
    public void quickTextShowsItsTextWithAnArrowTowardsTheAnchor() {
        Activity activity = activity();
        View root = example(activity);
        QuickTextWidget quick = new QuickTextWidget(activity);
        quick.setText("Sem conexão agora");
        View anchor = root.findViewById(R.id.even_row);
        quick.show(anchor);
        // The popup is found through the application shadow; exactly one of the up and down arrows
        // must be visible, depending on where the anchor is.
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        View content = quick.getContentView();
        assertEquals("Sem conexão agora", ((TextView) content.findViewById(com.galvimex.quicktext.R.id.gdi_quick_text)).getText().toString());
        boolean up = content.findViewById(com.galvimex.quicktext.R.id.gdi_arrow_up).getVisibility() == View.VISIBLE;
        boolean down = content.findViewById(com.galvimex.quicktext.R.id.gdi_arrow_down).getVisibility() == View.VISIBLE;
        assertTrue(up != down);
    }

    /**
     * An anonymous IGridView that asks for GET_ALBUMS and passes the paging bundle through
     * unchanged.
     */
    private static IGridView grid() {
        return new IGridView(activity()) {
            public Bundle getRequestBundle(Bundle b) {
                return b;
            }

            protected DataService.WORKER_TYPE getWorkerType() {
                return DataService.WORKER_TYPE.GET_ALBUMS;
            }
        };
    }

    /**
     * Each data row is a new TextView; the counts below show the adapter also holds one loader row
     * while more pages may come.
     */
    private static ListAdapterWithLoader<String> rows(Context context) {
        return new ListAdapterWithLoader<String>(context, R.layout.list_item_loader) {
            protected View doGetView(int type, int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
    }

    @Test
    public void gridPagesUntilAShortPage() {
        final List<Bundle> asked = new ArrayList<Bundle>();
        IGridView grid = grid();
        ListAdapterWithLoader<String> adapter = rows(grid.getContext());
        grid.initListView(adapter, null, new ListViewLoader() {
            public void loadItems(DataService.WORKER_TYPE type, Bundle parameters) {
                asked.add(parameters);
            }
        });
        // Scrolling to the end asks for the first page with limit 25. A full page of 25 keeps the
        // loader row, giving 26, and the next scroll asks again. A short page of 3 drops the
        // loader, 25 + 3 = 28, and further scrolling asks for nothing.
        grid.onScroll(grid, 0, 1, 1);
        assertEquals(1, asked.size());
        assertEquals(25, asked.get(0).getInt("limit"));
        grid.onRequestFinished(Collections.nCopies(25, "x"));
        assertEquals(26, adapter.getCount());
        grid.onScroll(grid, 0, 26, 26);
        assertEquals(2, asked.size());
        grid.onRequestFinished(Collections.nCopies(3, "y"));
        assertEquals(28, adapter.getCount());
        grid.onScroll(grid, 0, 28, 28);
        assertEquals(2, asked.size());
    }

    @Test
    public void aKnownTotalKeepsGridsAndListsPagingUntilItsLastItem() {
        IGridView grid = grid();
        EventosListView list = new EventosListView(activity());
        ListAdapterWithLoader<String> inGrid = rows(grid.getContext());
        ListAdapterWithLoader<String> inList = rows(list.getContext());
        grid.initListView(inGrid, null, null);
        list.initListView(inList, null, null);
        // With 25 items and the extra counts 26 and 25, the grid and the list both keep loading,
        // since the total is not yet reached.
        grid.onRequestFinished(Collections.nCopies(25, "x"), 26, 25);
        list.onRequestFinished(Collections.nCopies(25, "x"), 26, 25);
        assertTrue(inGrid.isLoadingData());
        assertTrue(inList.isLoadingData());
    }

    @Test
    public void helpersGiveUpOnAServerThatNeverAnswers() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The socket listens on a free port but is never read, so both helpers can only fail by
        // timing out. Each runs on its own thread joined for up to 45 seconds, and the socket is
        // closed only afterwards.
        final java.net.ServerSocket silent = new java.net.ServerSocket(0);
        final String url = "http://localhost:" + silent.getLocalPort() + "/";
        final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
        Thread https = new Thread(() -> {
            try {
                HttpsCommunicationHelper.getInstance(context).getUrlContent(url, R.raw.stub_keystore, context, "changeit");
            } catch (Exception e) {
                failures.add(e);
            }
        });
        Thread plain = new Thread(() -> {
            try {
                CommunicationHelper.getInstance(context).getUrlContent(url);
            } catch (Exception e) {
                failures.add(e);
            }
        });
        https.start();
        plain.start();
        https.join(45000);
        plain.join(45000);
        silent.close();
        // Both threads must have recorded an exception; its class is not checked.
        assertEquals(2, failures.size());
    }

    @Test
    public void httpsHelperTrustsTheServerOfItsOwnKeystore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The HTTPS call to localhost trusts the server through the raw keystore and its password;
        // it succeeds only with status 200 and a body containing the splash key.
        HttpResponse response = HttpsCommunicationHelper.getInstance(context).getUrlContent(
                "https://localhost/aplicativo/portal/mma/publicidade/", R.raw.stub_keystore, context, "changeit");
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertTrue(EntityUtils.toString(response.getEntity()).contains("\"splash\""));
    }
}
