/*
 * Home screen that shows a news list under a header for the next or live match, with an
 * advertising banner in a web view. onCreate queues the banner, events, tracking and live
 * requests. onRequestFinishedSuccess then switches the header container between the match and live
 * views, fills the news adapter and stores the banner's click target. The request handlers work on
 * views built in setContentView. checkAppStatus may show a blocking, required or optional update
 * dialog based on the version settings.
 */
package br.com.obnelia.mma.phone;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.mma.AppSettings;
import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.ExpandableListViewLoader;
import br.com.obnelia.mma.abstracts.ExpandableListViewWithLoader;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.NoticiasAdapter;
import br.com.obnelia.mma.bo.AppVersionConf;
import br.com.obnelia.mma.bo.Evento;
import br.com.obnelia.mma.bo.Live;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import com.galvimex.andpush.GCMUtil;
import com.galvimex.asyncimageview.AsyncImageView;

import java.util.ArrayList;

/**
 * Serves as the news list's loader through loadItems, as the click target for the header, match
 * icon and live view, as the child-click handler that opens a news item, and as the banner's touch
 * handler.
 */
public class HomeActivity extends NetcoDataActivity implements ExpandableListViewLoader,
                                                               View.OnClickListener,
                                                               ExpandableListView.OnChildClickListener,
                                                               View.OnTouchListener {

    /**
     * Separator between the parts of the match title built in setHomeMatch.
     */
    private static final String SPACED_DASH = " - ";
    private ExpandableListViewWithLoader mList;
    private NoticiasAdapter mAdapter;

    /**
     * Full payload of the last news response: one list per key in mIndexes plus the flat "result"
     * list. It is passed whole to the news screen.
     */
    private Bundle mNoticias;
    /**
     * Group keys of the news list, where the key at position i names the items of group i.
     */
    private ArrayList<String> mIndexes;

    private View mHeader;

    /**
     * mHeaderLive and mHeaderMatch are alternatives, and the handlers keep only one of them inside
     * mHeaderContener at a time.
     */
    private View mHeaderLive;
    private View mHeaderMatch;
    private LinearLayout mHeaderContener;
    private static final String HOME = "Home";
    
    private ArrayList<Evento> mEvents;
    private Live mLive;
    /**
     * Tells whether the live view is showing, so the switch back to the match view happens only on
     * the first non-live status after a live one.
     */
    private boolean mIsLive = false;
    
    /**
     * Stays null until a banner response carries both a URL and a click target, so taps on the
     * banner do nothing before that.
     */
    private String mClickPub = null;

    /**
     * 10000 ms, meaning ten seconds, used both as the live auto-refresh period and as the delay of
     * the extra live request posted in onCreate.
     */
    private static final long REFRESH = 10000;
    /**
     * Positions of the left and right fighters in mLive.lutadores.
     */
    private static final int FIRST = 0;
    private static final int SECOND = 1;
        
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.home_title));
        
        // The banner is requested only when connected, while events and tracking are requested
        // either way.
        if (isConnected(this)) {
            loadRequest(DataService.WORKER_TYPE.GET_PUB, null);    
        }
        
        loadRequest(DataService.WORKER_TYPE.GET_EVENTOS, null);
        
        // The tracking request names the same page as getGoogleAnalyticsPageName.
        Bundle track_b = new Bundle();
        track_b.putString("page_name", HOME);
        
        loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
                
        addAutoRefresh(REFRESH, DataService.WORKER_TYPE.GET_LIVE);
    
        // Posts one live request REFRESH ms after creation, besides the auto-refresh registered
        // above.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                loadRequest(DataService.WORKER_TYPE.GET_LIVE, null);
            }
        }, REFRESH);


        // Registers the device for push alerts, or retries an unanswered registration.
        GCMUtil.onCreateHomeActivity(this, getString(R.string.gcm_sender_id));

        // Runs after the requests are queued, so a dialog it shows does not hold them back.
        checkAppStatus();
    }
    
    @Override
    public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {

        String url;
        String banner_click;
        
        switch (workerType) {
        
        // The match view is put back in the container only when the event list is non-null.
        case GET_EVENTOS:
            ArrayList<Evento> events = payload.getParcelableArrayList("result");
            
            if(events != null) {
                mEvents = events;
                
                mHeaderContener.removeAllViews();
                mHeaderContener.addView(mHeaderMatch);
                
            }
            break;
        case GET_NOTICIAS:
            // The loader is told first, so it stops even when the response has no indexes.
            mList.onRequestFinished(payload);

            mNoticias = payload;
            mIndexes = payload.getStringArrayList("indexes");
            
            if (mIndexes != null && payload != null) {
                mAdapter.setDatas(payload, mIndexes, true);
                mAdapter.notifyDataSetChanged();

                // Expands every group so all news shows at once; for example, three keys expand
                // groups 0, 1 and 2.
                for (int i = 0; i < mIndexes.size(); i++) {
                    mList.expandGroup(i);
                }
            }
            break;
        case GET_PUB:
            url = payload.getString("banner_url");
            banner_click = payload.getString("banner_click");
            
            if(url != null && banner_click != null) {
                mClickPub = banner_click;
                ((WebView)findViewById(R.id.pub_home)).loadUrl(url);
            }
            
            break;
        case GET_LIVE:
            mLive = payload.getParcelable("result");
            
            if(mLive != null) {
                // The match header is refreshed on every live response, so it is current whenever
                // the container switches back to it.
                setHomeMatch();
                
                // Compared case-insensitively with the localized "going on" string; a match means
                // the live view replaces whatever the container held.
                if(mLive.status.equalsIgnoreCase(getString(R.string.going_on))) {
                    
                    ((TextView)mHeaderLive.findViewById(R.id.minuto_text)).setText(mLive.name);
                    mIsLive = true;
                    
                    setHomeMatch();
                    
                    mHeaderContener.removeAllViews();
                    mHeaderContener.addView(mHeaderLive);
                    
                } else if (mIsLive) {
                    // A live match that has ended gives the container back to the match view.
                    mIsLive = false;
                    mHeaderContener.removeAllViews();
                    mHeaderContener.addView(mHeaderMatch);
                }
            }
            
            // the live response may also carry a banner
            url = payload.getString("banner_url");
            banner_click = payload.getString("banner_click");
            
            if(url != null && banner_click != null) {
                mClickPub = banner_click;
                ((WebView)findViewById(R.id.pub_home)).loadUrl(url);
            }
            
            break;
            
        default:
            break;
        }
        
    }

    /**
     * Fills the match header from mLive. The title reads "date horario - title - category", so
     * values D, H, T and C give "D H - T - C". It needs mLive to be non-null and to hold at least
     * two fighters, or get throws IndexOutOfBoundsException.
     */
    public void setHomeMatch() {
        String title = 
                new StringBuilder(String.valueOf(mLive.date))
                      .append(' ').append(mLive.horario)
                      .append(SPACED_DASH).append(mLive.title)
                      .append(SPACED_DASH).append(mLive.category)
                      .toString();
                
                ((TextView)mHeaderMatch.findViewById(R.id.infos_nextmatch)).setText(title);

                // Fighter names and images go into mHeader itself, outside the container, so they
                // show with either view.
                Lutador lut_left = mLive.lutadores.get(FIRST);
                Lutador lut_right = mLive.lutadores.get(SECOND);
                
                ((TextView)mHeader.findViewById(R.id.left_first_name)).setText(lut_left.name);
                ((TextView)mHeader.findViewById(R.id.left_last_name)).setText(lut_left.lastname);
                
                ((TextView)mHeader.findViewById(R.id.right_first_name)).setText(lut_right.name);
                ((TextView)mHeader.findViewById(R.id.right_last_name)).setText(lut_right.lastname);
                
                ((AsyncImageView)mHeader.findViewById(R.id.opponent_left)).setUrl(lut_left.image);
                ((AsyncImageView)mHeader.findViewById(R.id.opponent_right)).setUrl(lut_right.image);
    }
    

    @Override
    public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {
        // A failed page ends loading, so the loader row does not spin forever.
        if (workerType == DataService.WORKER_TYPE.GET_NOTICIAS)
            mList.onRequestFinished(payload);
    }

    /**
     * Builds the views that the request handlers use: the list, the outer header with its
     * container, and the two alternative header views, which are inflated without a parent so they
     * can be added to the container later.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.layout_home);
        
        mList = (ExpandableListViewWithLoader)findViewById(R.id.home_list);
        mList.setOnChildClickListener(this);
        mHeader = getLayoutInflater().inflate(R.layout.home_header_match, null);
        mHeader.findViewById(R.id.opponent_left).setOnClickListener(this);
        mHeader.findViewById(R.id.opponent_right).setOnClickListener(this);
        mHeaderContener = (LinearLayout) mHeader.findViewById(R.id.contener);

        mHeaderMatch = getLayoutInflater().inflate(R.layout.header_match, null);
        mHeaderLive = getLayoutInflater().inflate(R.layout.home_header_live, null);
        mHeaderLive.setOnClickListener(this);

        // The header is added before the adapter is set, which older ListView versions require.
        mList.addHeaderView(mHeader);
        mAdapter = new NoticiasAdapter(this);
        // Passes this as the loader, so the list fetches news through loadItems.
        mList.setAdapter(mAdapter, this);

        findViewById(R.id.match_icon).setOnClickListener(this);
        
        WebView wv = (WebView) findViewById(R.id.pub_home);
        // Taps on the banner are handled in onTouch and not through a click listener.
        wv.setOnTouchListener(this);
        
        WebViewClient client = new MyWebViewClient();
        wv.setWebViewClient(client);
        
        // The banner's visibility follows the connection state at the time the views are built.
        ShowHidePubWebView(isConnected(this),wv);
    }

    @Override
    public int getRibbonMenuId() {
        return R.id.ribbon_menu_home;
    }

    @Override
    public String getGoogleAnalyticsPageName() {
        return HOME;
    }

    /**
     * Carrega itens da lista via bundle.
     * 
     * @param bundle com idx.
     */
    public void loadItems(Bundle bundle) {
        // The bundle goes straight into the news request, and its answer comes back as
        // GET_NOTICIAS in onRequestFinishedSuccess or onRequestFinishedError.
        loadRequest(DataService.WORKER_TYPE.GET_NOTICIAS, bundle);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both fighter images and the match icon open the calendar.
        switch (v.getId()) {

        case R.id.header_minuto:
            startActivity(IntentActionHelper.getLiveActionIntent(this));
            break;
            
        case R.id.opponent_left:
            startActivity(IntentActionHelper.getCalendarActionIntent(this));
            break;

        case R.id.opponent_right:
            startActivity(IntentActionHelper.getCalendarActionIntent(this));
            break;

        case R.id.match_icon:
            startActivity(IntentActionHelper.getCalendarActionIntent(this));
            break;
        // Targets one named browser component; if it is not installed, startActivity throws and
        // the exception is caught and logged. Nothing opens while mClickPub is null.
        case R.id.pub_home:
            
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.google.android.browser", "com.google.android.browser.BrowserActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = null;
            
            if(mClickPub != null) {
                uri = Uri.parse(mClickPub);
                intent.setData(uri);

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Maps the group position to its key and the child position to the item in that key's
        // list.
        String groupIdx = mIndexes.get(groupPosition);
        Noticia noticia = (Noticia) mNoticias.getParcelableArrayList(groupIdx).get(childPosition);
        ArrayList<Noticia> list = mNoticias.getParcelableArrayList("result");

        Intent intent = IntentActionHelper.getNoticiaActionIntent(this);
        // The item's position in the flat "result" list comes from indexOf, so it is -1 if the
        // item is not found there. The whole bundle is sent along for the news screen.
        intent.putExtra("current_idx", list.indexOf(noticia));
        intent.putExtra("all_noticias", mNoticias);
        startActivity(intent);

        return true;
    }
    
    /**
     * Reads the remote version settings, records the installed version, and picks at most one
     * dialog, in order of priority: blocked, then required update, then optional update.
     */
    private void checkAppStatus() {
        final AppVersionConf conf = AppSettings.VERSIONS_CONF;
        String actual_version = null;
        
        try {
            actual_version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // The installed version is stored globally even when no settings are loaded.
        if(actual_version != null)
            AppSettings.AppVersion = actual_version;
        
        // Nothing is shown without settings or with a missing or empty installed version.
        if(conf != null && actual_version != null && !actual_version.equalsIgnoreCase("")) {
            
            boolean blocked = conf.blocked_enabled;
            boolean mustUpdate = false;
            boolean simpleUpdate = false;
            
            // Both version thresholds must be present, or neither comparison runs and both flags
            // stay false.
            if(conf.requiredVersion_version != null && 
                    conf.update_version != null) {
                
                mustUpdate = AppVersionConf.compareAppVersion(actual_version, conf.requiredVersion_version);
                simpleUpdate = AppVersionConf.compareAppVersion(actual_version, conf.update_version);
            }
            
            // Title and message are set in each case only when both texts are present.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this).setCancelable(true);
            
            if(blocked) {
                
                if(    conf.blocked_title != null && 
                        conf.blocked_description != null) {
                    
                    dialog.setTitle(conf.blocked_title);
                    dialog.setMessage(conf.blocked_description);
                }
                
                dialog.setCancelable(true);
                // The blocked dialog has no buttons, and cancelling it closes the activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                
            } else if (mustUpdate) {
            
                if(    conf.requiredVersion_title != null && 
                        conf.requiredVersion_description != null) {
                    
                    dialog.setTitle(conf.requiredVersion_title);
                    dialog.setMessage(conf.requiredVersion_description);
                }
                
                // The required-update dialog cannot be cancelled. Download opens the required URL
                // and then closes the activity.
                dialog.setCancelable(false);
                dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(conf.requiredVersion_url));
                        startActivity(i);
                        finish();
                    }
                });
                
            } else if (simpleUpdate) {
            
                if(    conf.update_title != null && 
                        conf.update_description != null) {
                    
                    dialog.setTitle(conf.update_title);
                    dialog.setMessage(conf.update_description);
                }

                // The optional Download button acts only when update_url is set; otherwise the
                // dialog closes with no effect.
                dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        if(conf.update_url != null) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(conf.update_url));
                            startActivity(i);
                            finish();
                        }
                    }
                });
                
                // Later stores, in seconds, the earliest time for the next reminder: now / 1000
                // plus the repeat time. For example, 5000 ms with a repeat time of 60 gives 65.
                dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        AppSettings.timeToRepeatUpdate = (System.currentTimeMillis() / 1000) + conf.update_repeat_time;
                    }
                });
                
            } 

            // The dialog is shown only when one of the three cases applied.
            if(blocked || mustUpdate || simpleUpdate)
                dialog.create().show();
        }
    }

    /**
     * Returns false, so the web view still gets every touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if(v.getId() == R.id.pub_home) {
            
            // Acting only on ACTION_UP opens the link once per tap and not on every move event.
            if(mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(mClickPub));
                startActivity(browserIntent);
            }
        }
        
        return false;
    }
    
}
