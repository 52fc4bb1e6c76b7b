package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.utils.HorizontalScrollViewWithScrollListener;
import com.galvimex.utils.OnHorizontalScrollListener;

import java.util.ArrayList;

/**
 * Fighters activity
 */
public class FightersActivity extends NetcoDataActivity implements View.OnTouchListener, OnHorizontalScrollListener, HorizontalScrollViewWithScrollListener.OnScrollStoppedListener {

    private static String FIGHTERS = "Fighters";

    private static String TRACK_NAME = "lutadores-home";
    private static String TRACK_NAME2 = "lutadores-interna";

    //variaveis que auxiliam a parte do hsv
    private ArrayList<AsyncImageView> mListOfPlayersView = new ArrayList<AsyncImageView>();
    private View mDisplayCanvas;
    private String mClickPub = null;
    private LinearLayout compo;

    //Dados do Presenter
    private ArrayList<Lutador> mLutadores;
    private ArrayList<String> mIndexes;
    private int mPosition;

    // Scroll view
    private HorizontalScrollViewWithScrollListener mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRequest(DataService.WORKER_TYPE.GET_FIGHTERS, null);
        // The ad is requested only when online, which matches the webview being shown only when
        // connected.
        if (isConnected(this))
            loadRequest(DataService.WORKER_TYPE.GET_PUB, null);
    }

    @Override
    public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {
        switch (workerType) {
            case GET_PUB:
                String url = payload.getString("banner_url");
                String banner_click = payload.getString("banner_click");

                // The click target is stored only when both values are present. The ad webview
                // loads the url either way.
                if (url != null && banner_click != null) {
                    mClickPub = banner_click;
                }
                // Load data in the ads webview
                ((WebView) findViewById(R.id.pub_fighters)).loadUrl(url);
                break;
            case GET_FIGHTERS:
                mLutadores = payload.getParcelableArrayList("result");
                mIndexes = payload.getStringArrayList("indexes");

                // A null or empty list builds no gallery, so the info panel stays unfilled.
                if (mLutadores != null && mLutadores.size() > 0) {
                    Bundle b = getIntent().getExtras();
                    // With no extras, mPosition is left unchanged.
                    if (b != null) {
                        Lutador l = b.getParcelable("fighter_to_show");
                        if (l != null) {
                            for (int i = 0; i < mLutadores.size(); i++) {
                                // When several fighters match, the last one wins. When none match,
                                // mPosition keeps its previous value, which is 0 on first load.
                                if (l.name.equalsIgnoreCase(mLutadores.get(i).name) && l.lastname.equalsIgnoreCase(mLutadores.get(i).lastname))
                                    mPosition = i;

                            }
                        } else
                            mPosition = 0;
                    }
                    setGallery();
                }
                break;
        }
    }

    public void setGallery() {
        compo = (LinearLayout) findViewById(R.id.composition);
        // One params object is shared by both spacers and every image, so all children get the
        // same width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.effectif_image_width), LinearLayout.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        AsyncImageView image;
        int count = 0;
        int playerIdx;

        // ADD a spacer between the start and the rest of the list
        View v = new View(this);
        v.setLayoutParams(params);
        v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        compo.addView(v);
        for (int i = 0; i < mLutadores.size(); i++) {
            // Populate the presenters
            Lutador player = mLutadores.get(i);
            image = new AsyncImageView(this);
            image.setDefaultImageResource(R.drawable.default_player);
            image.setUrl(player.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(params);

            // The view id is the fighter's list index. The click listener reads it back with
            // mLutadores.get(v.getId()), so the id must stay in step with mLutadores.
            playerIdx = mLutadores.indexOf(player);
            image.setId(playerIdx);
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A left of 0 means the view has not been laid out yet. Otherwise the gallery
                    // scrolls so the view's left edge lines up with the left edge of the display
                    // canvas.
                    Lutador clickedPlayer = mLutadores.get(v.getId());
                    // Only scrolls if left coordinates not equals to zero
                    if (v.getLeft() != 0)
                        mScrollView.scrollTo((v.getLeft() - mDisplayCanvas.getLeft()), v.getRight());
                    else
                        Log.d("GALERRY ISSUE", "Click performed on non-created view => no scroll !!");
                    // Update the description display
                    setFighterInfos(clickedPlayer);
                }

            });
            mListOfPlayersView.add(image);

            compo.addView(image);
            count++;
        }
        // ADD a spacer between the end and the rest of the list
        View v_end = new View(this);
        v_end.setLayoutParams(params);
        v_end.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        compo.addView(v_end);

        // Child 0 of the composition is the leading spacer, so fighter i sits at child i + 1.
        // Posting defers the click until after layout, so the clicked view already has a real left
        // coordinate and the scroll in its listener can run.
        compo.post(new Runnable() {
            @Override
            public void run() {
                //simular um toque no lutador selecionado (o indice 0 da composicao e o espacador)
                if (mPosition == -1)
                    compo.getChildAt(1).performClick();
                else
                    compo.getChildAt(mPosition + 1).performClick();
            }
        });
    }

    /**
     * Setup the UI with the data received (fill the data square view)
     *
     * @param lutador the fighter to display
     */
    private void setFighterInfos(Lutador lutador) {
        //fazer tracking de lutador especifico
        Bundle track_b = new Bundle();
        track_b.putString("page_name", TRACK_NAME2);
        track_b.putString("lutador", lutador.lastname);
        // Each fighter shown sends one tracking request keyed by last name, including the
        // automatic selection after the gallery is built.
        loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);

        // Update the fighter name "header"
        ((TextView) findViewById(R.id.header_name)).setText(new StringBuilder(String.valueOf(lutador.name)).append(' ').append(lutador.lastname).toString());

        // Every field is set, so an empty one clears the previous fighter's value
        ((TextView) findViewById(R.id.birth)).setText(lutador.birthdate);
        ((TextView) findViewById(R.id.victory_defeat)).setText(lutador.defeats);
        ((TextView) findViewById(R.id.especialidad)).setText(lutador.specialskills);
        ((TextView) findViewById(R.id.last_fight)).setText(lutador.lastmatch);
        ((TextView) findViewById(R.id.titulos)).setText(lutador.titles);
        ((TextView) findViewById(R.id.cartel_vitorias)).setText(lutador.victories);
        ((TextView) findViewById(R.id.envergure)).setText(lutador.envergadura);
        ((TextView) findViewById(R.id.height)).setText(lutador.height);
        ((TextView) findViewById(R.id.country)).setText(lutador.country);
        ((TextView) findViewById(R.id.weight)).setText(lutador.weight);
        ((TextView) findViewById(R.id.age)).setText(lutador.age);
    }

    @Override
    public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {
    }

    @Override
    public void setContentView() {
        // Update the main content view
        setContentView(R.layout.layout_fighters);
        findViewById(R.id.pub_fighters).setOnTouchListener(this);
        mScrollView = (HorizontalScrollViewWithScrollListener) findViewById(R.id.fighters_gallery);
        mScrollView.setOnScrollListener(this);
        mScrollView.setOnScrollStoppedListener(this);
        mDisplayCanvas = findViewById(R.id.display_canvas);

        // Setup the WebView with ads data
        final WebView wv = (WebView) findViewById(R.id.pub_fighters);
        wv.setOnTouchListener(this);
        WebViewClient client = new MyWebViewClient();
        wv.setWebViewClient(client);
        ShowHidePubWebView(isConnected(this), wv);
    }

    @Override
    public int getRibbonMenuId() {
        return 0;
    }

    @Override
    public String getGoogleAnalyticsPageName() {
        return FIGHTERS;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Do nothing
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap's release on the ad opens the click target once it is known. Returning false lets
        // the webview still handle the event.
        if (v.getId() == R.id.pub_fighters && mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mClickPub));
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onScrollStopped(int left, int right, int top, int bottom) {
        if (mListOfPlayersView.isEmpty() || mDisplayCanvas == null) {
            // We do nothing if the list is empty or the display canvas is null
            return;
        }
        // This turns the scroll offset into content coordinates measured against the canvas. For
        // example, a scroll of 300 with the canvas at 40 gives 340, to be compared with each
        // image's left.
        int hsv_left_point = left + mDisplayCanvas.getLeft();
        // Go through the list of views to find the one whose left point is
        // closest to the left point of the display canvas
        //
        // ir guardando a menor diferença e guardar o objecto referente a
        // essa "menor" diferença
        int minimum_delta = 10000;
        // Reference to the closest VIEW found so far
        AsyncImageView closest_view = null;
        for (int i = 0; i < mListOfPlayersView.size(); i++) {
            AsyncImageView v = mListOfPlayersView.get(i);
            int view_left_point = v.getLeft();
            if (Math.abs(hsv_left_point - view_left_point) < minimum_delta) {
                minimum_delta = Math.abs(hsv_left_point - view_left_point);
                closest_view = v;
            }
        }
        if (closest_view != null) {
            // Clicking snaps the chosen image to the canvas, refreshes the info panel and sends
            // another tracking request.
            closest_view.performClick();

        }
    }
}
