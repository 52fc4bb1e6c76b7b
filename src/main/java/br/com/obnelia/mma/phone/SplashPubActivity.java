package br.com.obnelia.mma.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import br.com.obnelia.mma.AppSettings;
import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

/**
 * Shows a sequence of ad splashes in a WebView, each for PUBTIME seconds, then opens the home
 * screen and finishes.
 */
public class SplashPubActivity extends NetcoDataActivity
implements View.OnClickListener, View.OnTouchListener
{
	// Log
	private final String LOG_TAG = "Splash";
	private Context mContext;
	// Arrayque receberá as url do serviço, onde cada uma será um splash
	private ArrayList<String> mSplash_urls;
	// Duração da splash padrão em segundos
	private long PUBTIME = 0;
	private final String XML_PUB = "Params.styles=uol-img-xml";
	private int INDEX_PUB_URL = 0;
	private String mClickUrl = null;
	private boolean mHasBeenLaunched = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate, because a window feature has to be requested before any
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, false);
		// Faz o download da configuração padrão
		loadRequest(DataService.WORKER_TYPE.GET_PUB_CONF, null);
		// Faz o download das configurações das splash
		loadRequest(DataService.WORKER_TYPE.GET_PUB, null);
	}

	// Prepara o intervalo para a próxima splash
	// Verifica se a lista ainda possuí url das pub para imprimir,
	// Caso possua, espera um intervalo informado e envia uma nova requisição após o término do intervalo.
	// Caso contrário, espera o término do intervalo informado e dispara para a próxima tela.
	private void nextSplashPub()
	{
		// Returns without doing anything until GET_PUB has delivered the url list.
		if(mSplash_urls == null) return;
		// One step at a time: a step already posted, such as by onResume, gives way to this one.
		mHandler.removeCallbacks(mNextSplash);
		
		// An index equal to the size means every url has been shown. The last splash still stays
		// up for PUBTIME seconds, so with 2 urls and PUBTIME 5 the home screen opens 5 s after the
		// second one appears.
		if(INDEX_PUB_URL == mSplash_urls.size())
			mHandler.postDelayed(mGoHome, PUBTIME * 1000);
		else
			mHandler.postDelayed(mNextSplash, PUBTIME * 1000);
	}
	
	// Próxima splash
	private Runnable mNextSplash = new Runnable()
	{
		public void run()
		{
			// XML entries are not shown here. The GET_PUB_XML reply shows them and advances the
			// index.
			if(mSplash_urls.get(INDEX_PUB_URL).contains(XML_PUB))
			{
				// Caso seja uma splash via XML, envia para o serviço para seja feito o download e depois coloca na tela
				Bundle b = new Bundle();
				b.putString("url", mSplash_urls.get(INDEX_PUB_URL));
				loadRequest(DataService.WORKER_TYPE.GET_PUB_XML, b);
			}
			else
			{
				// Caso não seja uma splash XML, coloca na tela e dispara o próximo runnable com o tempo determinado do campo PUBTIME
				printPub(mSplash_urls.get(INDEX_PUB_URL));
				// The index advances before nextSplashPub so that its end check counts this splash
				// as shown.
				INDEX_PUB_URL++;
				nextSplashPub();
			}
		}
	};
	
	// Vai para a Home
	private Runnable mGoHome = new Runnable()
	{
		@Override
		public void run()
		{
			startActivity(IntentActionHelper.getHomeActionIntent(mContext));
			finish();
		}
	};
	
	// OnClick
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.splash_pub:
				if(mClickUrl!= null)
				{
					// Dispara a url recebida pelo WebService para open url
					Bundle b = new Bundle();
					b.putString("url", mClickUrl);
					loadRequest(DataService.WORKER_TYPE.CUSTOM.ordinal(), b);
				}
				break;
		}
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload)
	{
		switch(workerType)
		{
			case GET_PUB_CONF:
				// Versoes do app, caso queira fazer o download para atualizar o app
				AppSettings.VERSIONS_CONF = payload.getParcelable("result");
				break;
			case GET_PUB:
				// Lets onResume know that the list and PUBTIME are now set.
				mHasBeenLaunched = true;
				// Timeout de cada splash pub
				PUBTIME = payload.getInt("splash_pub_timeout");
				// Urls que irão para o webview para imprimir
				mSplash_urls = payload.getStringArrayList("splash_urls");
				// Caso não tenha splash, vai para a home
				if(mSplash_urls.size() <= 0){
					startActivity(IntentActionHelper.getHomeActionIntent(mContext));
					finish();
				}else
					// The first splash goes up at once: an image directly, an XML one through
					// GET_PUB_XML.
					mNextSplash.run();
				break;
			case GET_PUB_XML:
				String url = payload.getString("result");
				// Each XML reply replaces the click target. A splash that is not XML keeps the
				// previous target.
				mClickUrl = payload.getString("url");
				// Método que coloca a splash na tela
				if(url != null )
					printPub(url);
				
				// The index advances even when the reply has no image, so that entry is skipped
				// rather than retried.
				INDEX_PUB_URL++;
				// Caso seja uma splash XML, coloca na tela e dispara o próximo runnable com o tempo determinado do campo PUBTIME
				nextSplashPub();
				break;
		}
	}

	// Insere a url da splash em uma página html simples e imprime na tela utilizando um webview
	
	public void printPub(String url){
		WebView wv = (WebView)findViewById(R.id.splash_pub);
		// "%25" is the URL-encoded '%': loadData treats the markup as URL-encoded, so splash_width
		// is read as a percentage of the page width.
		wv.loadData("<html><head><style type='text/css'>body{margin:auto auto;text-align:center;} img{width:"+getResources().getString(R.string.splash_width)+"%25;} </style></head><body style='background-color:black;'><img src='"+url+"'/></body></html>", "text/html", "UTF-8");
	}
	
	// OnclickListener do WebView para levar ao link para onde a splash apontar
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only a tap's release opens the link, not its down or move events.
		if(v.getId() == R.id.splash_pub)
		{
			if(mClickUrl!=null && event.getAction() == MotionEvent.ACTION_UP)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickUrl));
				startActivity(intent);
			}
		}
		// Returning false leaves the event unconsumed, so the WebView still receives it.
		return false;
	}
	

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload)
	{
		switch(workerType)
		{
			case GET_PUB:
				// Without ads the home screen opens at once.
				mGoHome.run();
				break;
			case GET_PUB_XML:
				// A failed XML splash is skipped.
				INDEX_PUB_URL++;
				nextSplashPub();
				break;
		}
	}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.layout_splash_pub);
		findViewById(R.id.splash_pub).setOnTouchListener(this);
		findViewById(R.id.splash_pub).setOnClickListener(this);
		// The runnables build the home intent from this context.
		mContext = this;
	}

	@Override
	public int getRibbonMenuId()
	{
		return 0;
	}

	@Override
	public String getGoogleAnalyticsPageName()
	{
		return null;
	}

	// Cancela o múltiplo disparo de Runnables e Handlers
	@Override
	protected void onPause()
	{
		// Only the next-splash step is cancelled. A pending mGoHome stays queued and still fires.
		mHandler.removeCallbacks(mNextSplash);
		super.onPause();
	}
	
	// Retoma o disparo de Runnables e Handlers e continua a sequência de splash padrão
	@Override
	protected void onResume()
	{
		// Só retoma se ainda houver splash a exibir
		if(mHasBeenLaunched && mSplash_urls != null && INDEX_PUB_URL < mSplash_urls.size())
			nextSplashPub();
		super.onResume();
	}
	
	
}
