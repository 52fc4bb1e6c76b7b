package com.galvimex.quicktext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

 /**
  * Popup showing one line of text with an arrow aimed at an anchor view, placed above or below it
  * by available room.
  */
 public class QuickTextWidget extends PopupWindow {

	 /**
	  * Default auto-dismiss delay in milliseconds.
	  */
	 private static final int DISPLAY_TIME = 5000;
	 
    /**
     * Bit in mPrivateFlags set by setWidgetSpecs and checked by show().
     */
    private static final int MEASURE_AND_LAYOUT_DONE = 2;

    private int mPrivateFlags;

    private int mPopupY;

    private boolean mIsOnTop;

    private boolean mDismissOnClick;
    private int mArrowOffsetY;

    private final Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    private Context mContext;
    
    private TextView mTextView;
    private boolean mIsDirty;
    private String mText;
    private int mScreenWidth;
	private int mScreenHeight;

    private Runnable disappearRunnable = new Runnable()
    {
        @Override
        public void run() 
        {
            dismiss();
        }
    };
    
    private Handler mHandler;
	private boolean mDisappearAutomatically;
    
	private int mDisplayTime;
    
    public QuickTextWidget(Context context) {
        super(context);      
        this.mContext = context;
        // Must follow the mContext assignment, since it reads resources through it.
        initializeDefault();

        // Set default properties
        setFocusable(true);
        setTouchable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        
        // Calculate screen size        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once here; all later placement uses these stored values.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		// set default content view
		setContentView(R.layout.gd_quick_action_bar);
		
		View contentView = getContentView();
		mTextView = (TextView)contentView.findViewById(R.id.gdi_quick_text);
		
		mHandler = new Handler();
		mDisappearAutomatically = false;
		mDisplayTime = DISPLAY_TIME;
    }

    /**
     * Set Content View 
     * 
     * @param layoutResId Resource id for the content view
     */
    public void setContentView(int layoutResId) {
        LayoutInflater inflator = LayoutInflater.from(mContext);
        // Inflated with no parent; onMeasureAndLayout sets the layout params before measuring.
        setContentView(inflator.inflate(layoutResId, null));
    }

    /**
     * Sets the default values
     */
    private void initializeDefault() {
        mDismissOnClick = true;
        mArrowOffsetY = mContext.getResources().getDimensionPixelSize(R.dimen.gd_arrow_offset);
    }

    public int getArrowOffsetY() {
		return mArrowOffsetY;
	}

	public void setArrowOffsetY(int mArrowOffsetY) {
		this.mArrowOffsetY = mArrowOffsetY;
	}

	/**
     * Set the quick text widget to disappear automatically after
     * DISPLAY_TIME
     * 
     * @param disappearAutomatic If <code>true</code> the quick text widget should disappear
     * automatically. <code>False</code> otherwise
     */
    public void setDisappearAutomatically(boolean disappearAutomatic) {
        mDisappearAutomatically = disappearAutomatic;        
    }
    
    /**
     * Set the quick text widget to disappear automatically after
     * a custom time.
     * 
     * @param disappearAutomatic If <code>true</code> the quick text widget should disappear
     * automatically. <code>False</code> otherwise
     */
    public void setDisappearAutomatically(boolean disappearAutomatic, int displayTime) {
        // displayTime is in milliseconds and passed to postDelayed.
        mDisappearAutomatically = disappearAutomatic;
        mDisplayTime = displayTime;
    }
    
    /**
     * Get screen width
     */
	protected int getScreenWidth() {	
		return mScreenWidth;
	}

	/**
     * Get screen height
     */
	protected int getScreenHeight() {	
		return mScreenHeight;
	}

    /**
     * Stores whether the popup should be dismissed on click.
     * 
     * @param dismiss The dismiss-on-click flag
     */
    public void setDismissOnClick(boolean dismiss) {
        mDismissOnClick = dismiss;
    }

    /**
     * @return The dismiss-on-click flag
     */
    public boolean getDismissOnClick() {
        return mDismissOnClick;
    }
    
    public void setText(String text){
    	// Null or empty text is ignored and the previous text stays.
    	if (!TextUtils.isEmpty(text)){
    		mText = text;
    		mIsDirty = true;
    	}
    }

    /**
     * Show the quick text popup from the anchor to the top or bottom,
     * depending on anchor's position on the screen.
     * 
     * @param anchor Target that will be used as anchor
     */
    public void show(View anchor, int widthActivity, int heightActivity) {    	    	
        // Same as show(View), but shifted for an activity area smaller than the screen.
        View contentView = getContentView();
        if (contentView == null) {
            throw new IllegalStateException(
                    "You need to set the content view using the setContentView method");
        }

        // Set the transparent background for the PopupWindow
        setBackgroundDrawable(new ColorDrawable(0));

        // Get anchor coordinates in screen coordinates
        anchor.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
                mLocation[1] + anchor.getHeight());

        // Measure and position the content
        onMeasureAndLayout(mRect, contentView);

        if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
            throw new IllegalStateException(
                    "onMeasureAndLayout() did not set the widget specification by calling"
                            + " setWidgetSpecs()");
        }
        
        // Update text
        if (mIsDirty){
        	mTextView.setText(mText);
        }
        
        TextView t = (TextView)contentView.findViewById(R.id.gdi_quick_text);
        t.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // By default the arrow sits mid-popup, under the anchor's centre. Example: text width 200
        // puts it at 100.
        int arrowOffset = t.getMeasuredWidth() /2;
        
        // Move arrow of quick text popup
        if ((mRect.centerX() + (t.getMeasuredWidth() / 2)) > mScreenWidth) {
        	arrowOffset = (mRect.centerX() +  t.getMeasuredWidth()) - mScreenWidth;        	
		} 
        else if ((mRect.centerX() - (t.getMeasuredWidth() / 2)) < 0) {
        	
        	// If it would run past the left edge, the window sits at x = 0, so the arrow goes at
        	// the anchor's own centre.
        	arrowOffset = +mRect.centerX();        	
        }
                
        showArrow(arrowOffset);

        prepareAnimationStyle();
       
        // Takes half the gap between screen and activity size off both coordinates, so the
        // activity area is taken to be centred on screen. Example: screen 800 wide, activity 600,
        // shifts left by 100.
        showAtLocation(anchor, Gravity.NO_GRAVITY, mRect.centerX() - (t.getMeasuredWidth() / 2) - ((getScreenWidth() - widthActivity) / 2),
        		mPopupY - ((getScreenHeight() - heightActivity)/ 2));
        
        if (mDisappearAutomatically )
        {
        	mHandler.postDelayed(disappearRunnable, mDisplayTime);
        	        	
            // This replaces any dismiss listener set earlier. It removes a pending auto-dismiss so
            // it cannot close a later showing.
            setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {					
					mHandler.removeCallbacks(disappearRunnable);					
				}
			});
        }
    }
    
    /**
     * Show the quick text popup from the anchor to the top or bottom,
     * depending on anchor's position on the screen.
     * 
     * @param anchor Target that will be used as anchor
     */
    public void show(View anchor) {    	    	
        View contentView = getContentView();
        if (contentView == null) {
            throw new IllegalStateException(
                    "You need to set the content view using the setContentView method");
        }

        // Set the transparent background for the PopupWindow
        setBackgroundDrawable(new ColorDrawable(0));

        // Get anchor coordinates in screen coordinates
        anchor.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
                mLocation[1] + anchor.getHeight());

        // Measure and position the content
        onMeasureAndLayout(mRect, contentView);

        if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
            throw new IllegalStateException(
                    "onMeasureAndLayout() did not set the widget specification by calling"
                            + " setWidgetSpecs()");
        }
        
        // Update text
        if (mIsDirty){
        	mTextView.setText(mText);
        }
        
        TextView t = (TextView)contentView.findViewById(R.id.gdi_quick_text);
        t.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        int arrowOffset = t.getMeasuredWidth() /2;
        
        // Move arrow of quick text popup
        if ((mRect.centerX() + (t.getMeasuredWidth() / 2)) > mScreenWidth) {
        	arrowOffset = (mRect.centerX() +  t.getMeasuredWidth()) - mScreenWidth;        	
		} 
        else if ((mRect.centerX() - (t.getMeasuredWidth() / 2)) < 0) {
        	
        	arrowOffset = +mRect.centerX();        	
        }
                
        showArrow(arrowOffset);
        prepareAnimationStyle();
                
        showAtLocation(anchor, Gravity.NO_GRAVITY, mRect.centerX() - (t.getMeasuredWidth() / 2),
        		mPopupY);
        
        if (mDisappearAutomatically )
        {
        	mHandler.postDelayed(disappearRunnable, mDisplayTime);
        	        	
            setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {					
					mHandler.removeCallbacks(disappearRunnable);					
				}
			});
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onClearQuickActions() {

    }

    /**
     * Callback method invoked by show() to measure the content and compute
     * the popup position.
     * 
     * @param anchorRect The anchor's bounds on the screen.
     * @param contentView Your content view. This is set using the
     *            #setContentView(View) method.
     */
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {        
      
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        contentView.measure(MeasureSpec.makeMeasureSpec(getScreenWidth(),
                MeasureSpec.EXACTLY), LayoutParams.WRAP_CONTENT);

        // The measured height is needed to place the popup above the anchor.
        int rootHeight = contentView.getMeasuredHeight(); 

        // Arrow offset
        int arrowHeight = getArrowOffsetY();
        
        int dyTop = anchorRect.top;
        int dyBottom = getScreenHeight() - anchorRect.bottom;

        int xPos = anchorRect.left;
        int dxRight = getScreenWidth() - anchorRect.right;

        // The popup goes on the side with more room; a tie places it below.
        boolean onTop = dyTop > dyBottom;

        // The popup overlaps the anchor by the arrow offset so the arrow tip meets it. Example:
        // top 300, height 120, offset 10 gives y = 190.
        int yPos = onTop ? anchorRect.top - rootHeight + arrowHeight :  anchorRect.bottom - arrowHeight;

        // setWidgetSpecs ignores the third argument.
        setWidgetSpecs(yPos, onTop, dxRight < xPos);
    }

    /**
     * This method must be called by
     * {@link #onMeasureAndLayout(Rect, android.view.View)} in order to set the
     * correct widget's specifications.
     * 
     * @param popupY The Y offset that the PopupWindow should have.
     * @param isOnTop <code>true</code> to signal that the widget is on top of
     *            the view. <code>False</code> to signal the widget is below the
     *            view. In the latter case this widget should arrow pointing up.
     * @param alignRight Whether the anchor has less room on its right than on
     *            its left. Not used by this implementation.
     */
    protected void setWidgetSpecs(int popupY,
            boolean isOnTop, boolean alignRight) {

        this.mPopupY = popupY;
        this.mIsOnTop = isOnTop;

        // show() throws unless this bit is set, so an override of onMeasureAndLayout must call
        // setWidgetSpecs.
        mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
    }
    
    /**
     * Show arrow
     * 
     * @param xpos distance of the arrow's center from the left edge
     */
    private void showArrow(int xpos) {

        View contentView = getContentView();
        View arrowUp = contentView.findViewById(R.id.gdi_arrow_up);
        View arrowDown = contentView.findViewById(R.id.gdi_arrow_down);  

        // Above the anchor the arrow points down; below it, up.
        int whichArrow = mIsOnTop ? R.id.gdi_arrow_down : R.id.gdi_arrow_up;
        View showArrow = (mIsOnTop) ? arrowDown : arrowUp;          
        
        if (whichArrow == R.id.gdi_arrow_up) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        } 
        else if (whichArrow == R.id.gdi_arrow_down) {
        	arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
        }

        // Padding is cleared first so the measured width is the arrow's own, not last call's
        // padding.
        showArrow.setPadding(0, 0, 0, 0);
        showArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left padding puts the arrow's centre at xpos. Example: xpos 100, arrow 20 wide gives
        // padding 90.
        showArrow.setPadding(xpos - showArrow.getMeasuredWidth() / 2, 0, 0, 0);
    }

    /**
     * Set animation style that will be played when showing the popup
     * based on the positioning of the widget
     */
    private void prepareAnimationStyle() {
        final int screenWidth = mScreenWidth;
        final boolean onTop = mIsOnTop;

        final int arrowPosition = mRect.centerX();

        // The anchor centre picks the animation by screen quarter. Example: on a 480 screen, up to
        // 120 is left and 360 or more is right.
        if (arrowPosition <= screenWidth / 4) {
            setAnimationStyle(onTop ? R.style.QuickTextAnimationPopUpLeft
                            : R.style.QuickTextAnimationPopDownLeft);
        } else if (arrowPosition >= screenWidth * 3 / 4) {
           
            setAnimationStyle(onTop ? R.style.QuickTextAnimationPopUpRight
                            : R.style.QuickTextAnimationPopDownRight);
        } else {
            setAnimationStyle(onTop ? R.style.QuickTextAnimationPopUpCenter
                            : R.style.QuickTextAnimationPopDownCenter);
        }
    }
    
    protected Context getContext(){
    	return mContext;
    }
}
