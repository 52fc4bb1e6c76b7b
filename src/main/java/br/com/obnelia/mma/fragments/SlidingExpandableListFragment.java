/*
 * Shows a two-level side menu in an ExpandableListView, filled either by parsing an XML menu
 * resource into parent items with child items or by items added in code. setMenuItems may run
 * before the fragment has an activity, so the resource id waits in mMenu until onActivityCreated,
 * and a header added before the view exists waits in mHeader until onViewCreated. The adapter
 * reads the shared menuItems list directly, draws the row whose id equals currentItemId as
 * checked, and group and child clicks hand the clicked item's id to the callback. With
 * scroll-to-item on, setAdapter finds the current item's positions and scrolls to it after layout.
 */
package br.com.obnelia.mma.fragments;

import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.mma.R;

import com.slidingmenu.lib.fragment.SlidingExpandableMenuCallback;
import com.slidingmenu.lib.fragment.SlidingMenuChildItem;
import com.slidingmenu.lib.fragment.SlidingMenuItemView;
import com.slidingmenu.lib.fragment.SlidingMenuListParentItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class SlidingExpandableListFragment extends Fragment {

	private ExpandableAdapter mAdapter;
	private ExpandableListView rbmListView;
	private ArrayList<SlidingMenuListParentItem> menuItems;
	private SlidingExpandableMenuCallback callback;
	/**
	 * Id of the checked item; -1 means none. It is matched against both group and child ids.
	 */
	private long currentItemId = -1;
	private boolean mDisplayArrows = false;
	private boolean mExpanditems;
	/**
	 * Menu resource waiting for an activity; -1 means nothing pending.
	 */
	private int mMenu = -1;
	/**
	 * Set once a resource has been parsed, so onActivityCreated does not parse the pending one
	 * again.
	 */
	private boolean menuSet = false;
	private View mHeader;
	private Typeface mCustomTypeFace;
	/**
	 * Filled by setSelectedGroupOrChild; a child position of -1 means the group row itself is the
	 * current item.
	 */
	private int mSelectedGroupPosition = -1;
	private int mSelectedChildPosition = -1;
	private boolean mScrollToItem = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only top-level items are searched, so a current id that belongs to a child gives null.
	 */
	public SlidingMenuListParentItem getCurrentParentItem(){
		if(currentItemId == -1 || menuItems == null || menuItems.size() == 0){
			return null;
		}
		
		for(SlidingMenuListParentItem item : menuItems){
			if(item.id == currentItemId){
				return item;
			}
		}
		
		return null;
		
	}
	
	public void setCustomTypeface(Typeface font){
		mCustomTypeFace = font;
	}
	
	public void setCurrentItem(long menuItemId) {
		currentItemId = menuItemId;

	}
	
    public void setScrollToItem(boolean scrollToItem) {
        mScrollToItem = scrollToItem;
    }
    
    /**
     * Groups are scanned in order and each group's own id is checked before its children, so the
     * first match wins. Example: the id of the second child of the third group gives group 2,
     * child 1. With no match the previous positions stay as they were.
     */
    private void setSelectedGroupOrChild() {
        int groupPosition = 0;
        for (SlidingMenuListParentItem item : menuItems) {
            if (item.id == currentItemId) {
                mSelectedGroupPosition = groupPosition;
                mSelectedChildPosition = -1;
                break;
            }
            if (item.mChilds != null) {
                int childPosition = 0;
                boolean stop = false;
                for (SlidingMenuChildItem child : item.mChilds) {
                    if (child.id == currentItemId) {
                        mSelectedGroupPosition = groupPosition;
                        mSelectedChildPosition = childPosition;
                        stop = true;
                        break;
                    }
                    childPosition++;
                }
                if (stop) {
                    break;
                }
            }
            groupPosition++;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			// On failure the Fragment default is used, which gives no view.
			v = inflater.inflate(R.layout.sliding_expandable_list, null);
		} catch (Exception e) {
			v = super.onCreateView(inflater, container, savedInstanceState);
		}
		return v;
	}

	/**
	 * Only one header can wait; a second call before the view exists replaces the first.
	 */
	public void addHeader(View view) {
		if (rbmListView != null) {
			rbmListView.addHeaderView(view);
		} else {
			mHeader = view;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rbmListView = (ExpandableListView) view.findViewById(R.id.rbm_listview);
		if (mHeader != null) {
			rbmListView.addHeaderView(mHeader);
			// Cleared so a later onViewCreated does not add the same header again.
			mHeader = null;
		}
		rbmListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean result = false;
				if (callback != null) {
					// The callback's result is returned to the list; true marks the click handled,
					// so the group does not expand or collapse by itself.
					result = callback.SlidingMenuItemClick(menuItems.get(groupPosition).id);
				}
				return result;
			}
		});
		rbmListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				boolean result = false;
				if (callback != null) {
					result = callback.SlidingMenuItemClick(menuItems.get(groupPosition).mChilds.get(childPosition).id);
				}
				return result;
			}
		});
	}

	public void setMenuClickCallback(SlidingExpandableMenuCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// The deferred resource can be parsed now that getActivity is non-null.
		if(!menuSet && mMenu != -1){
			setMenuItems(mMenu);
		}
		// Covers items added in code before the view existed; a non-null adapter is left in place.
		if (menuItems != null && rbmListView.getAdapter() == null) {
			setAdapter();
		}
	}
	
	/**
	 * Without an activity the id is stored and nothing is parsed. With one, an empty parse builds
	 * no adapter but still sets menuSet.
	 */
	public void setMenuItems(int menu) {
		if (getActivity() != null) {
			parseXml(menu);
			if(menuItems != null && menuItems.size() > 0){
				setAdapter();
			}
			menuSet = true;
		} else {
			mMenu = menu;
		}
	}

	/**
	 * If no adapter exists yet, the flag is kept for setAdapter to expand the groups later.
	 */
	public void setMenuItems(int menu, boolean expandItems) {
		setMenuItems(menu);
		if(mAdapter != null){
			expandGroups();
		}else{
			mExpanditems = expandItems;
		}
	}

	/**
	 * Needs rbmListView to exist.
	 */
	private void expandGroups() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			rbmListView.expandGroup(i);
		}
	}

	public void setDisplayArrows(boolean arrows) {
		mDisplayArrows = arrows;
	}

	/**
	 * The adapter is not told, so notifyDataSetChanged is needed before the list redraws.
	 */
	public void clearMenuItems() {
		if (menuItems != null) {
			menuItems.clear();
		}
	}
	/**
	 * Appends without notifying the adapter.
	 */
	public void addMenuItem(SlidingMenuListParentItem item){
		if(menuItems != null){
			menuItems.add(item);
		}else{
			menuItems = new ArrayList<SlidingMenuListParentItem>();
			menuItems.add(item);
		}
	}
	
	public void addMenuItem(int index, SlidingMenuListParentItem item){
		
		if(menuItems == null){
			menuItems = new ArrayList<SlidingMenuListParentItem>();
		}
		// The index is clamped to 0..size. Example: with 3 items, index 7 appends at 3 and index
		// -2 inserts at 0.
		if(index < 0){
			index = 0;
		}
		
		int position = index > menuItems.size() ? menuItems.size() : index;
		
		menuItems.add(position, item);
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Out-of-range indexes and a null list are ignored.
	 */
	public void removeMenuItem(int index){
		if(menuItems != null && index >= 0 && index < menuItems.size()){
			menuItems.remove(index);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each call builds a new adapter. If the list view does not exist yet, onActivityCreated
	 * attaches one later because the list has no adapter.
	 */
	public void setAdapter() {
		mAdapter = new ExpandableAdapter();
		if (rbmListView != null) {
			rbmListView.setAdapter(mAdapter);
		}
		if (mExpanditems) {
			expandGroups();
		}
		
		if (mScrollToItem) {
		    if (menuItems == null || menuItems.size() == 0) {
		        return;
		    }
		    
		    setSelectedGroupOrChild();
		    
		    if (mSelectedGroupPosition != -1) {
		        if (mSelectedChildPosition != -1) {
		            // Posting defers the work until the list has been laid out, when the first and
		            // last visible positions are known.
		            rbmListView.post(new Runnable() {
                        @Override
                        public void run() {
                            int firstVisiblePosition = rbmListView.getFirstVisiblePosition();
                            int lastVisiblePosition = rbmListView.getLastVisiblePosition();
                            
                            // A last position of -1 means no rows are laid out yet, so nothing is
                            // scrolled.
                            if (lastVisiblePosition != -1) {
                                // The flat position counts header rows first, then one row per
                                // earlier group plus its children when expanded. Example: one
                                // header, group 0 expanded with 3 children and group 1 collapsed
                                // gives 1 + 4 + 1 = 6 before the selected group.
                                int selectedPosition = rbmListView.getHeaderViewsCount();
                                if (mSelectedGroupPosition != 0) {
                                    for (int i = 0; i < mSelectedGroupPosition; i++) {
                                        if (rbmListView.isGroupExpanded(i)) {
                                            selectedPosition += mAdapter.getChildrenCount(i) + 1;
                                        } else {
                                            selectedPosition++;
                                        }
                                    }
                                }
                                
                                // The +1 steps past the group row. A selected child 1 turns 6 into
                                // 8.
                                selectedPosition += mSelectedChildPosition + 1;
                                
                                // The last visible row also counts as out of view, so an item
                                // sitting on it is scrolled as well.
                                if (selectedPosition < firstVisiblePosition
                                        || selectedPosition >= lastVisiblePosition) {
                                    // Passing true expands the group if it is collapsed, so the
                                    // child can be shown.
                                    rbmListView.setSelectedChild(mSelectedGroupPosition, mSelectedChildPosition, true);
                                }
                            }
                        }
                    });
		        } else {
		            // Same count as above without a child offset. Here no check is made for a list
		            // that has not been laid out yet.
		            rbmListView.post(new Runnable() {
                        @Override
                        public void run() {
                            int firstVisiblePosition = rbmListView.getFirstVisiblePosition();
                            int lastVisiblePosition = rbmListView.getLastVisiblePosition();
                            int selectedPosition = rbmListView.getHeaderViewsCount();
                            
                            if (mSelectedGroupPosition != 0) {
                                for (int i = 0; i < mSelectedGroupPosition; i++) {
                                    if (rbmListView.isGroupExpanded(i)) {
                                        selectedPosition += mAdapter.getChildrenCount(i) + 1;
                                    } else {
                                        selectedPosition++;
                                    }
                                }
                            }
                            
                            if (selectedPosition < firstVisiblePosition
                                    || selectedPosition >= lastVisiblePosition) {
                                rbmListView.setSelectedGroup(mSelectedGroupPosition);
                            }
                        }
                    });
		        }
		    }
		}
	}

	/**
	 * Valid only after onViewCreated, because rbmListView is null before that.
	 */
	public void setBackgroundResource(int r) {
		rbmListView.setBackgroundResource(r);
	}

	/**
	 * Replaces menuItems. An item start tag with no open parent starts a parent, and item tags
	 * inside it become its children. Trace for a parent with two children: each child's end tag
	 * only clears isChild, and the nested menu's end tag then adds the parent. A parent with no
	 * children is added at its own end tag. Reference attributes read as "@" plus a decimal
	 * resource id, so removing "@" leaves a number. A missing icon throws, which ends the parse
	 * but keeps the groups already added.
	 */
	private void parseXml(int id) {

		menuItems = new ArrayList<SlidingMenuListParentItem>();
		XmlResourceParser xpp = null;
		try {
			xpp = getResources().getXml(id);
			// Moves past START_DOCUMENT to the first real event.
			xpp.next();
			int eventType = xpp.getEventType();
			SlidingMenuListParentItem parentItem = null;
			boolean isChild = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("item")) {
						// All three attributes are read from the Android namespace.
						String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
						String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");

						if (parentItem != null) {
							SlidingMenuChildItem item = new SlidingMenuChildItem();

							if (!TextUtils.isEmpty(resId)) {
								item.id = Integer.valueOf(resId.replace("@", ""));
							}

							item.text = resourceIdToString(textId);
							item.icon = Integer.valueOf(iconId.replace("@", ""));
							parentItem.addItem(item);
							isChild = true;
						} else {
							SlidingMenuListParentItem item = new SlidingMenuListParentItem();
							if (!TextUtils.isEmpty(resId)) {
								item.id = Integer.valueOf(resId.replace("@", ""));
							}
							item.text = resourceIdToString(textId);
							item.icon = Integer.valueOf(iconId.replace("@", ""));
							parentItem = item;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (!isChild && parentItem != null) {
						menuItems.add(parentItem);
						parentItem = null;
					} else {
						isChild = false;
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// The error is only printed, and the parser is closed in finally either way.
			e.printStackTrace();
		} finally {
			if (xpp != null)
				xpp.close();
		}
	}

	/**
	 * A title containing "@" is looked up as a string resource id; any other title is shown as
	 * written.
	 */
	private String resourceIdToString(String text) {
		if (text.contains("@")) {
			String id = text.replace("@", "");
			text = getResources().getString(Integer.valueOf(id));
		}

		return text;
	}

	/**
	 * Reads the fragment's menuItems on every call, so list changes appear after
	 * notifyDataSetChanged.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public ExpandableAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			SlidingMenuListParentItem item = (SlidingMenuListParentItem) getGroup(groupPosition);
			// Positions past the end give null rather than throwing.
			if (item != null && item.mChilds != null && childPosition < item.mChilds.size()) {
				return item.mChilds.get(childPosition);
			}

			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// Ids are a constant 0, together with hasStableIds returning false.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A TextView is not reused, and a fresh row is inflated instead. Reused rows carry
			// their ViewHolder as the tag.
			if (convertView != null && !(convertView instanceof TextView)) {
				holder = (ViewHolder) convertView.getTag();

			} else {
				convertView = inflater.inflate(R.layout.sliding_child_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.rbm_item_icon);
				holder.text = (TextView) convertView.findViewById(R.id.rbm_item_text);
				if(mCustomTypeFace != null){
					holder.text.setTypeface(mCustomTypeFace);
				}

				convertView.setTag(holder);
			}

			SlidingMenuChildItem item = (SlidingMenuChildItem) getChild(groupPosition, childPosition);

			// The row layout's root must be a SlidingMenuItemView, because the view is cast to it
			// below.
			holder.image.setImageResource(item.icon);
			holder.text.setText(item.text);
			((SlidingMenuItemView) convertView).setChecked(item.id == currentItemId);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			SlidingMenuListParentItem item = (SlidingMenuListParentItem) getGroup(groupPosition);
			if (item != null && item.mChilds != null) {
				return item.mChilds.size();
			}

			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (menuItems != null && menuItems.size() > groupPosition) {
				return menuItems.get(groupPosition);
			}

			return null;
		}

		@Override
		public int getGroupCount() {
			return menuItems != null ? menuItems.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView != null && !(convertView instanceof TextView)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.sliding_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.rbm_item_icon);
				holder.text = (TextView) convertView.findViewById(R.id.rbm_item_text);
				if(mCustomTypeFace != null){
					holder.text.setTypeface(mCustomTypeFace);
				}
				
				convertView.setTag(holder);
			}

			SlidingMenuListParentItem item = (SlidingMenuListParentItem) getGroup(groupPosition);

			holder.image.setImageResource(item.icon);
			holder.text.setText(item.text);
			// With arrows off, whatever compound drawables a recycled row already has are left in
			// place.
			if (mDisplayArrows) {
				if (getChildrenCount(groupPosition) > 0) {
					if (isExpanded) {
						holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_opened, 0);
					} else {
						holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_closed, 0);
					}
				} else {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
			((SlidingMenuItemView) convertView).setExpanded(isExpanded);
			((SlidingMenuItemView)convertView).setChecked(item.id == currentItemId);

			// Even groups are transparent and odd groups get the ribbon drawable, so group rows
			// alternate.
			if (groupPosition % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			} else {
				// A row recycled from an even group gets the layout's background back.
				convertView.setBackgroundResource(R.drawable.ribbon_item_background);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}

	/**
	 * Holds one flag on top of the parent view state, stored in the parcel as 1 or 0.
	 */
	static class SavedState extends View.BaseSavedState {
		boolean bShowMenu;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// The read order must match writeToParcel: superclass state first, then the flag.
			bShowMenu = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(bShowMenu ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	
}
