/*
 * Pages through an album's photos in a ViewPager and, in portrait, shows an "n of total" label.
 * The album comes in as an intent extra. onCreate either asks for its photos with GET_PHOTOS or
 * rebuilds the pager from the list and position that onSaveInstanceState saved. setContentView
 * sets mIsLandscape and mPager, which onCreate, the reply handler and onPageSelected all read, so
 * it must run before them. In landscape the action bar and label are left out. An empty or failed
 * reply shows a dialog that closes the screen.
 */
package br.com.obnelia.mma.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.PhotoDetailAdapter;
import br.com.obnelia.mma.bo.Album;
import br.com.obnelia.mma.bo.Photo;
import br.com.obnelia.mma.data.DataService;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvimex.utils.Utils;

import java.util.ArrayList;

public class PhotoActivity extends NetcoDataActivity implements ViewPager.OnPageChangeListener {

	public static final String PHOTO_DETAIL 	= "PhotoDetail";
	public static final String CURRENT_GROUP_IDX= "group_index";
	public static final String CURRENT_CHILD_IDX= "child_index";
	public static final String ALL_PHOTO 		= "all_photos";
	public static final String CR 				= "\n";
	
	private ViewPager mPager;
	private PhotoDetailAdapter mAdapter;
	/**
	 * -1 means no known position. The label then counts from the first photo, and the reply
	 * handler leaves the pager where it is.
	 */
	private int mCurrentIdx = -1;
	private ArrayList<Photo> mPhotos;
	private Album mAlbum;
	private boolean mIsLandscape = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.ab_title_photos);
		if (mIsLandscape) {
			getSupportActionBar().hide();
		}

		// A saved list lets a recreated screen skip the network.
		if (savedInstanceState != null ) {
			mCurrentIdx = savedInstanceState.getInt("current_idx", -1);
			mPhotos = savedInstanceState.getParcelableArrayList("result");
		} else {
			mCurrentIdx = -1;
			mPhotos = null;
		}

		if (getIntent().getExtras() != null) {
			mAlbum = getIntent().getExtras().getParcelable("album_item");
		}
		
		if( mAlbum != null ){
			// Photos are fetched whenever no list was saved, such as on a fresh start or a rotation
			// before they arrived. A restored start with a saved list rebuilds the pager directly.
			if( mAlbum.link_alter != null && mPhotos == null ){
				Bundle bundle = new Bundle();
				bundle.putString("url_album", mAlbum.link_alter);
				loadRequest(DataService.WORKER_TYPE.GET_PHOTOS, bundle);
			}
			else if( mPhotos != null ) {
				mAdapter = new PhotoDetailAdapter(getSupportFragmentManager(),this, mPhotos, mAlbum, mCurrentIdx);
				mPager.setAdapter(mAdapter);
				// The pager reopens on the photo that was showing when the state was saved.
				mPager.setCurrentItem(mCurrentIdx);
				if( !mIsLandscape ){
					// A saved index of 4 with 12 photos gives 5, then the of_page_idx text, then
					// 12.
					int i = mCurrentIdx == -1 ? 0 : mCurrentIdx;
					i++;
					String idx_str = String.valueOf(i) + getString(R.string.of_page_idx) + mPhotos.size();
					((TextView) findViewById(R.id.idx_page)).setText(idx_str);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The reply handler checks for a null mPager to spot a reply that arrives after this
		// screen is gone.
		mAdapter = null;
		mPager = null;
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pager's live position is saved, not mCurrentIdx, so the photo last swiped to is the
		// one restored.
		outState.putInt("current_idx", mPager.getCurrentItem());
		outState.putParcelableArrayList("result", mPhotos);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			// The shared text is the share message, a newline, then the album's link_self. The
			// album title is also handed to the share helper.
			String messageToShare = getString(R.string.share_photo_message) + CR + mAlbum.link_self;
			Intent shareIntent = Utils.getShareIntent(messageToShare, mAlbum.title, null);
			startActivity(shareIntent);
			break;
		default:
			break;
		}
		// The base class still gets every item, including after a share.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {
		switch (workerType) {
		case GET_PHOTOS:
			// A reply reaching a screen already destroyed, such as one rotated before the photos
			// came, is dropped: the new screen has asked for them again.
			if( mPager == null )
				break;
			mPhotos = payload.getParcelableArrayList("result");
			// A null list and an empty one both lead to the dialog.
			if( mPhotos != null && !mPhotos.isEmpty() ){
				mAdapter = new PhotoDetailAdapter(getSupportFragmentManager(),this, mPhotos, mAlbum, mCurrentIdx);
				mPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The pager moves only when a position is known. Otherwise the new adapter starts
				// at the first photo.
				if( mCurrentIdx != -1 ){
					mPager.setCurrentItem(mCurrentIdx);
				}
				if( !mIsLandscape ){
					int i = mCurrentIdx == -1 ? 0 : mCurrentIdx;
					i++;
					String idx_str = String.valueOf(i) + getString(R.string.of_page_idx) + mPhotos.size();
					((TextView) findViewById(R.id.idx_page)).setText(idx_str);
				}
			}else{
				AlertDialog ad = new AlertDialog.Builder(this).create();
				// The dialog can't be cancelled, so the OK button, which closes the screen, is the
				// only way out.
				ad.setCancelable(false); 
				ad.setMessage(getString(R.string.no_results));
				ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PhotoActivity.this.finish();
					}
				});
				ad.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {
		// A failed album shows the same dialog as an empty one.
		if (workerType == DataService.WORKER_TYPE.GET_PHOTOS)
			onRequestFinishedSuccess(workerType, new Bundle());
	}

	@Override
	public void setContentView() {
		// The orientation read here decides for the rest of this screen's life whether the action
		// bar and page label are used.
		mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (mIsLandscape) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
		setContentView(R.layout.layout_photo_pager);
		mPager = (ViewPager)findViewById(R.id.viewPager);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return PHOTO_DETAIL;
	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_photos;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int position) {
		if( !mIsLandscape ){
			// position counts from zero, so position 0 with 12 photos shows 1, then the
			// of_page_idx text, then 12.
			String idx_str = String.valueOf(position+1) + getString(R.string.of_page_idx) + mPhotos.size();
			((TextView) findViewById(R.id.idx_page)).setText(idx_str);
		}
	}
}
