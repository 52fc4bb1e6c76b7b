/*
 * Pages through news or blog items in a ViewPager and offers a share action for the item on
 * screen. The launching intent supplies the items as "result" inside the ALL_NOTICIAS bundle, the
 * start page as "current_idx" and an "isblog" flag, and these go to NoticiaDetailAdapter. Each
 * page selection sends a tracking request with the item's title, and request results are ignored.
 * A private font step cycles the text size of the web views on the pager's attached pages.
 */
package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.NoticiaDetailAdapter;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvimex.utils.Utils;

import java.util.ArrayList;

public class BlogDetailActivity extends NetcoDataActivity implements ViewPager.OnPageChangeListener {

	public static final String TRACK_NAME = "blog-interna";
	private static final String TRACK_NAME2 = "blogs-na-grade-mma-interna";
	public static final String CR = "\n";

	public static final String ALL_NOTICIAS = "all_noticias";
	public static final String NOTICIA_BUNDLE = "noticia_bundle";
	public static final String CURRENT_GROUP_IDX = "group_index";
	public static final String CURRENT_CHILD_IDX = "child_index";
	public static final String NOTICIA_DETAIL = "NoticiaDetail";
	private static final int FONT_INCREMENT = 4;
	/**
	 * Static, so the click count is shared by every instance of this activity within the process.
	 */
	private static int nbClickFont = 0;
	private static final int MAX_CLICK = 4;

	private ArrayList<Noticia> mNoticias;
	private Bundle mNoticiasBundle;
	private int mDefaultTextSize;

	private NoticiaDetailAdapter mAdapter;
	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ab_title_noticias);
		// The extras must be non-null and hold the ALL_NOTICIAS bundle, or the next line throws
		// NullPointerException.
		mNoticiasBundle = this.getIntent().getExtras();
		mNoticias = mNoticiasBundle.getBundle(ALL_NOTICIAS).<Noticia> getParcelableArrayList("result");
		mAdapter = new NoticiaDetailAdapter(this.getSupportFragmentManager(), this, mNoticiasBundle,mNoticiasBundle.getBoolean("isblog"));
		// mPager must already have been assigned by setContentView() when this line runs.
		mPager.setAdapter(mAdapter);
		// A missing "current_idx" reads as 0, so the pager opens on the first item.
		mPager.setCurrentItem(mNoticiasBundle.getInt("current_idx"));
		mDefaultTextSize = getResources().getDimensionPixelSize(R.dimen.default_text_size);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			Noticia noticia = mNoticias.get(mPager.getCurrentItem());
			// The shared text is the localized message, a newline and the item's own link; the
			// title is passed as the second argument.
			Intent share = Utils.getShareIntent(getString(R.string.share_noticia_message) + CR + noticia.link_self, noticia.title, null);
			startActivity(share);
			break;
		default:
			break;
		}
		// The call still reaches super after sharing, so the base class can handle the item too.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE worker, Bundle request) {
	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE worker, Bundle request) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_media_detail_pager);
		findViewById(R.id.idx_page).setVisibility(View.GONE);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return NOTICIA_DETAIL;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME2);
		// The position indexes mNoticias directly, so the adapter's pages must follow the order of
		// the "result" list.
		track_b.putString("titulo", mNoticias.get(position).title);
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void setFontTextSize() {
		// The counter runs 1 to 4 and then wraps to 0 on the fifth click; with a default size of
		// 14 the sizes are 18, 22, 26, 30 and then 14 again.
		nbClickFont++;
		if (nbClickFont > MAX_CLICK) {
			nbClickFont = 0;
		}
		int fontSize = mDefaultTextSize + nbClickFont * FONT_INCREMENT;
		zoomTextOnAllViewPagerChild(mPager, fontSize);
	}

	private void zoomTextOnAllViewPagerChild(ViewPager viewPager, int fontSize) {
		// Only pages currently attached as children are resized, so pages created later start at
		// their own default size.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			WebView wbView = (WebView) mPager.getChildAt(i).findViewById(R.id.webview);
			// Children without a web view are skipped instead of failing.
			if (wbView != null) {
				wbView.getSettings().setDefaultFontSize(fontSize);
			}
		}
	}

	@Override
	public int getRibbonMenuId() {
		// Marks the news entry in the ribbon menu as the current screen.
		return R.id.ribbon_menu_noticias;
	}
}
