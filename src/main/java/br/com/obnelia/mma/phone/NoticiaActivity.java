package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.NoticiaDetailAdapter;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvimex.utils.Utils;

import java.util.ArrayList;

/**************************************************************************
 * NoticiaActivity affichage d'une noticias
 * 
 *************************************************************************/
public class NoticiaActivity extends NetcoDataActivity implements View.OnTouchListener,ViewPager.OnPageChangeListener {

	/**
	 * Intent extras keys; the caller must pass ALL_NOTICIAS as a Bundle holding a "result" list.
	 */
	public static final String NOTICIA_BUNDLE = "noticia_bundle";
	public static final String ALL_NOTICIAS = "all_noticias";
	public static final String CURRENT_CHILD_IDX = "child_index";
	public static final String CURRENT_GROUP_IDX = "group_index";
	public static final String CR = "\n";
	private ViewPager mPager;
	private NoticiaDetailAdapter mAdapter;
	private Bundle mNoticiasBundle;
	private ArrayList<Noticia> mNoticias;

	public static final String NOTICIA_DETAIL = "NoticiaDetail";

	private static final String TRACK_NAME="noticias-interna";
	private static final String BLOG_TRACK_NAME="blogs-na-grade-mma-interna";
	private boolean mIsBlog;
	//On vérifie si l'utilisateur a cliqué sur la pub
	private String mClickPub = null;
	
	// nombre max de fois qu'on change varialbe de texte
	private static final int MAX_CLICK = 4; 
	private static final int FONT_INCREMENT = 4;
	/**
	 * Static, so the zoom step is shared by every instance and survives the activity being
	 * recreated.
	 */
	private static int nbClickFont = 0;
	private int mDefaultTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNoticiasBundle = getIntent().getExtras();
		// A missing "isblog" extra means news; the flag sets the title and is passed to the
		// adapter.
		boolean isBlog = mIsBlog = mNoticiasBundle.getBoolean("isblog",false);
		if(isBlog)setTitle(R.string.ab_title_blog);
		else setTitle(R.string.ab_title_noticias);
		// On recupere la liste des elements de la derniere requete dans le menu
		// mere
		mNoticias = mNoticiasBundle.getBundle(ALL_NOTICIAS).getParcelableArrayList("result");
		// Creating The ViewPager Adapter
		mAdapter = new NoticiaDetailAdapter(getSupportFragmentManager(),this,mNoticiasBundle,isBlog);
		// On swip jusq'a la noticia à afficher
		mPager.setAdapter(mAdapter);
		// Without "current_idx" the pager opens on page 0.
		mPager.setCurrentItem(mNoticiasBundle.getInt("current_idx"));
		// Base font size in pixels; zoom steps are added to it.
		mDefaultTextSize = getResources().getDimensionPixelSize(R.dimen.default_text_size);
		if(isConnected(this)) loadRequest(WORKER_TYPE.GET_PUB,null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent shareIntent = null;
		switch (item.getItemId()) {
		case R.id.menu_share:
		{	
			// The current pager position selects the noticia to share.
			Noticia noticia = mNoticias.get(mPager.getCurrentItem());

			shareIntent = Utils.getShareIntent(getString(R.string.share_noticia_message) + CR + noticia.link_self, noticia.title,null);
			startActivity(shareIntent);
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinishedSuccess(WORKER_TYPE type, Bundle resultData) {
		switch (type) {
		case GET_PUB:
			String url = resultData.getString("banner_url");
			String banner_click=resultData.getString("banner_click");
			if(url !=null  && banner_click !=null ){
				mClickPub = banner_click; //On stock le nom du lien dans une variable
				WebView wv = (WebView)findViewById(R.id.pub_newsdetail);
				wv.loadUrl(url);
			}
			break;
		default: 
			break;
		}
	}

	@Override
	public void onRequestFinishedError(WORKER_TYPE type, Bundle resultData) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_media_detail_pager);
		findViewById(R.id.idx_page).setVisibility(View.GONE);//On cache le padding lié à l'indexeur
		 mPager = (ViewPager)findViewById(R.id.viewPager);
		 mPager.setOnPageChangeListener(this);
		 // Initialisation de la pube
		WebView wv = (WebView)findViewById(R.id.pub_newsdetail);
		wv.setOnTouchListener(this);
		WebViewClient client = new MyWebViewClient();
		wv.setWebViewClient(client);
		//Si pas de connexion on cache la pub
		ShowHidePubWebView(isConnected(this), wv);
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return NOTICIA_DETAIL;
	}

	@SuppressWarnings("unused")
	private void setFontTextSize() {
		// Cycles through steps 1 to 4, then back to 0. With a default of 14 the sizes are 18, 22,
		// 26, 30, then 14.
		nbClickFont++;
		if (nbClickFont > MAX_CLICK)
			nbClickFont = 0;
		int size = mDefaultTextSize + nbClickFont * FONT_INCREMENT;
		zoomTextOnAllViewPagerChild(mPager,size);

	}

	private void zoomTextOnAllViewPagerChild(ViewPager viewPager,int size) {
		// Only pages the ViewPager currently holds as children are resized; pages built later keep
		// their own size.
		for (int i  = 0 ; i < viewPager.getChildCount() ;++i){
			// On recupere toutes les vues du viewPager afin de changer leur taille
			WebView web = (WebView) mPager.getChildAt(i).findViewById(R.id.webview);
			// Children without an R.id.webview view are skipped.
			if(web!=null){
				WebSettings settings = web.getSettings();
				settings.setDefaultFontSize(size);
			}
		}
	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_noticias;// on retourne le menu ou nous sommes positionner
	}

	// Gestion du clic sur les pub
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (v.getId()) {
		case R.id.pub_newsdetail:
			if(mClickPub!=null && event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickPub));
				startActivity(intent);
			}
			break;

		}
		return false; //On renvoi false pour que le clic sur la pub se comporte
		//comme s'il n'était pas intercepter
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// A tracking request with the page title is sent on every page selection.
		Bundle track_b = new Bundle();
		track_b.putString("page_name",mIsBlog ? BLOG_TRACK_NAME : TRACK_NAME);
		// On ajoute le parametre titre
		String title = mNoticias.get(position).title;
		track_b.putString("titulo", title);
		loadRequest(WORKER_TYPE.GET_TRACK_URL,track_b);
	}
}
