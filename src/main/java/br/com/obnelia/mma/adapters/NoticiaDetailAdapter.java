/*
 * Pager adapter that builds one NoticiaDetailFragment for each news item. The items are the
 * "result" list inside the nested "all_noticias" bundle. Each fragment gets its item under
 * "noticia_item", and "isblog" is added only for blog pages. The fragment reported by the base
 * class through setFragmentForPosition is kept in mCurrentFrag.
 */
package br.com.obnelia.mma.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.fragments.NoticiaDetailFragment;

import com.galvimex.utils.adapter.NetcoFragmentPagerAdapter;

import java.util.ArrayList;

public class NoticiaDetailAdapter extends NetcoFragmentPagerAdapter {

	private NoticiaDetailFragment mCurrentFrag;
	private Context mContext;
	private ArrayList<Noticia> mNoticias;
	private boolean mIsBlog = false;
	private Bundle mNoticiasBundle;

	/**
	 * Pager adapter showing one NoticiaDetailFragment per item of the
	 * "all_noticias" bundle.
	 */
	public NoticiaDetailAdapter(FragmentManager fm, Context context, Bundle noticiasBundle, boolean isblog) {
		super(fm);
		this.mContext = context;

		// A null bundle leaves mNoticias null, so getCount gives 0.
		if (noticiasBundle != null) {
			this.mNoticiasBundle = noticiasBundle;
			this.mNoticias = noticiasBundle.getBundle("all_noticias").getParcelableArrayList("result");
		}
		mIsBlog = isblog;

	}

	@Override
	public int getCount() {
		return mNoticias != null ? mNoticias.size() : 0;
	}

	@Override
	protected void setFragmentForPosition(Fragment fragment, int position) {
		mCurrentFrag = (NoticiaDetailFragment) fragment;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside the list give null instead of a fragment.
		if (this.mNoticias != null && position < mNoticias.size()) {
			NoticiaDetailFragment fragment = new NoticiaDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("noticia_item", mNoticias.get(position));
			// The "isblog" key is put only when it is true, so readers must treat a missing key as
			// false.
			if (mIsBlog) {
				bundle.putBoolean("isblog", mIsBlog);
			}
			fragment.setArguments(bundle);
			return fragment;
		}
		return null;
	}
}
