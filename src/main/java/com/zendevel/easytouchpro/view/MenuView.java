/*
 * Builds the floating touch panel, which has three areas on one shared background: a circular main
 * layout, a circular settings layout under a center button, and a favorites grid; showPanel makes
 * one of them visible. Rows come from ShortcutItem maps that AppSettingsManager returns keyed from
 * 1. They are either built anew (setKey*List, populateMainLayout, loadSettings) or refreshed in
 * place (update*Icons), and every row sends its click and long click through KeyClickListener and
 * KeyLongClickListener to the single OnKeyClickListener. Favorites reach the grid through
 * KeyAdapter, whose live list loadFavorites and refreshFavor refill. Moving between areas is
 * animated: showSettingAfterLayout or showFavorAfterLayout expands an area out of an anchor view
 * and stores that anchor, and the back button or returnToMain later shrinks the area back into it
 * while the main layout reappears.
 */
package com.zendevel.easytouchpro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.utils.AnimatorUtils;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.AppUtils;
import com.zendevel.easytouchpro.utils.circlelayout.CenterButton;
import com.zendevel.easytouchpro.utils.circlelayout.CircleLayout;
import com.zendevel.easytouchpro.utils.textview.TvRobotoLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuView extends RelativeLayout {

	private static final String TAG = MenuView.class.getSimpleName();
	private Context context;
	private Button backButton;
	private CenterButton settingParentButton;
	private KeyAdapter favorAdapter;
	private AppSettingsManager settings;
	private CircleLayout settingLayout;
	private CircleLayout mainLayout;
	private GridView favorGrid;
	private OnKeyClickListener keyListener;
	/**
	 * Anchor of the last settings expansion, stored by showSettingAfterLayout when its layout pass
	 * runs; the back button shrinks the settings rows back into it.
	 */
	private View settingAnchor;
	/**
	 * Anchor of the last favorites expansion, stored by showFavorAfterLayout and used by
	 * returnToMain.
	 */
	private View favorAnchor;
	/**
	 * Its background must be a LayerDrawable holding a GradientDrawable layer with id
	 * shape_background_gridview, because updateBackground casts to both.
	 */
	private View keysLayout;

	public MenuView(Context context) {
		super(context);
		this.context = context;
		settings = AppSettingsManager.getInstance(this.context);
		init();
	}
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		settings = AppSettingsManager.getInstance(this.context);
		init();
	}
	
	private void init(){
		// The lookups below only work after float_menu_view is inflated into this layout, and
		// updateBackground needs keysLayout, so this order is required.
		inflate(context, R.layout.float_menu_view, this);
		keysLayout = findViewById(R.id.top_view_keys_layout);
		favorGrid = findViewById(R.id.key_favor);
		mainLayout = findViewById(R.id.layout_main);
		settingLayout = findViewById(R.id.layout_setting);
		backButton = findViewById(R.id.btn_setting_panel_back);
		settingParentButton = findViewById(R.id.layout_setting_parent);
		updateBackground();
		// The adapter keeps this list object for its whole life; favorites are later added to and
		// cleared from it in place rather than replaced.
		List<ShortcutItem> list = new ArrayList<ShortcutItem>();
		favorAdapter = new KeyAdapter(context.getApplicationContext(), list);
		favorGrid.setAdapter(favorAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collapses the settings rows into the anchor they expanded from and, in the same
				// frame, starts the main layout's animation; hideGroupTo makes the main layout
				// visible when its animation starts.
				MenuView.this.hideGroupTo(settingAnchor, settingLayout);
				MenuView.this.hideGroup(mainLayout);
			}
		});
	}
	
	public void hideBackButton(){
		backButton.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the RGB of the configured panel color and forces alpha to 224 (0xE0). For example, a
	 * setting of 0xFF336699 becomes 0xE0336699, so the panel stays slightly see-through whatever
	 * alpha the setting held.
	 */
	public void updateBackground(){
		LayerDrawable layerDrawable = (LayerDrawable) keysLayout.getBackground();
		GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_background_gridview);
		gradientDrawable.setColor(224 << 24 | settings.getTouchPanelColor() & 0x00FFFFFF);
	}
	
	/**
	 * Shows one of three areas and hides the other two: 1 is the main layout, 2 the settings
	 * button, 3 the favorites grid. Any other value leaves visibility unchanged.
	 */
	public void showPanel(int panel){
		switch(panel){
		case 1:
			mainLayout.setVisibility(View.VISIBLE);
			settingParentButton.setVisibility(View.GONE);
			favorGrid.setVisibility(View.GONE);
			break;
		case 2:
			mainLayout.setVisibility(View.GONE);
			settingParentButton.setVisibility(View.VISIBLE);
			favorGrid.setVisibility(View.GONE);
			break;
		case 3:
			mainLayout.setVisibility(View.GONE);
			settingParentButton.setVisibility(View.GONE);
			favorGrid.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Feeds the favorites grid from a list it shares with loadFavorites and refreshFavor; those
	 * callers change the list directly and then call notifyDataSetChanged.
	 */
	private class KeyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ShortcutItem> items;

		public KeyAdapter(Context context, List<ShortcutItem> items){
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        public List<ShortcutItem> getItems() {
        	return items;
        }

        public ShortcutItem getItemAt(int position) {
        	return items.get(position);
        }

		/**
		 * Reuses recycled rows through the ItemHolder kept in the row's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			View row = null;
			if (convertView == null){
				row = inflater.inflate(R.layout.item_float_menu_favorite, null, false);
				holder = new ItemHolder();
				holder.titleView = row.findViewById(R.id.key_item_title_text);
				holder.iconView = row.findViewById(R.id.key_item_icon_img);
				holder.containerView = row.findViewById(R.id.key_grid_item_view);
				row.setTag(holder);
			}else{
				row = convertView;
				holder = (ItemHolder)row.getTag();
			}

			final ShortcutItem item = getItemAt(position);
			

			// A recycled row may have had its title hidden by an earlier item without a label, so
			// visibility is reset before binding.
			holder.titleView.setVisibility(View.VISIBLE);
			
			if (null == item){
				holder.titleView.setText("");
				holder.iconView.setImageBitmap(null);
			}else{
				// Listeners are replaced on every bind so that a recycled row reports the item now
				// at this position.
				holder.containerView.setOnClickListener(new KeyClickListener(position, item));
				holder.containerView.setOnLongClickListener(new KeyLongClickListener(position, item));
				
				if(AppUtils.isEmpty(item.getLabel())){
					holder.titleView.setVisibility(View.GONE);
				}else{
					holder.titleView.setText(item.getLabel());
				}
				holder.iconView.setImageDrawable(item.getIcon());
				
			}
			return row;
		}
		
		private class ItemHolder{
			TvRobotoLight titleView;
			ImageView iconView;
			View containerView;
		}
	}
	
	/**
	 * Holds the position and item captured when its row was bound; clicks on a row bound to a null
	 * item are dropped.
	 */
	private class KeyClickListener implements OnClickListener{
		
		private ShortcutItem item;
		private int position;
		
		public KeyClickListener(int position, ShortcutItem item){
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if(keyListener != null && item != null){
				keyListener.onKeyClick(view, position, item);
			}
		}
		
	}
	
	private class KeyLongClickListener implements OnLongClickListener{
		
		private ShortcutItem item;
		private int position;
		
		public KeyLongClickListener(int position, ShortcutItem item){
			this.item = item;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if(keyListener != null && item != null){
				keyListener.onKeyLongClick(position, item);
			}
			// Returns true even when nothing is forwarded, so a long press never also fires the
			// row's click.
			return true;
		}
		
	}
	
	/**
	 * Rebuilds the main layout from a list indexed from 0. The list must hold at least
	 * getPanelItemSize() items, or list.get throws. The positions passed to the listeners are the
	 * same 0-based list indexes.
	 */
	public void setKeyMainList(List<ShortcutItem> list){
		mainLayout.removeAllViews();
		for (int i = 0; i < settings.getPanelItemSize(); i++) {
			View v = inflate(context, R.layout.item_float_menu_setting, null);
			ImageView img = v.findViewById(R.id.key_item_icon_img);
			TvRobotoLight text = v.findViewById(R.id.key_item_title_text);
			img.setImageDrawable(list.get(i).getIcon());
			text.setText(list.get(i).getLabel());
			mainLayout.addView(v);
			v.setOnClickListener(new KeyClickListener(i, list.get(i)));
			v.setOnLongClickListener(new KeyLongClickListener(i, list.get(i)));
		}
	}
	
	/**
	 * Works like setKeyMainList for the settings layout, bounded by getSettingItemSize() instead.
	 */
	public void setKeySettingsList(List<ShortcutItem> list) {
		// set top main panel settings layout views
		this.settingLayout.removeAllViews();
		ShortcutItem item;
		View v;
        for (int i = 0; i < settings.getSettingItemSize(); i++) {
            v = inflate(context, R.layout.item_float_menu_setting, null);
            ImageView img = v.findViewById(R.id.key_item_icon_img);
            TvRobotoLight text = v.findViewById(R.id.key_item_title_text);
            item = list.get(i);
            img.setImageDrawable(item.getIcon());
            text.setText(list.get(i).getLabel());
            settingLayout.addView(v);
            v.setOnClickListener(new KeyClickListener(i, item));
            v.setOnLongClickListener(new KeyLongClickListener(i, item));
        }
	}
	
	/**
	 * Only one listener is held: a later call replaces it, and null silences every row.
	 */
	public void setOnKeyClickListener(OnKeyClickListener listener){
		this.keyListener = listener;
	}
	
	@SuppressLint("StaticFieldLeak")
    public void loadFavorites(){
		new AsyncTask<String, ShortcutItem, String>() {

			// The adapter's list is changed only on the main thread, each change with its refresh.
			@Override
			protected void onPreExecute() {
				favorAdapter.getItems().clear();
				favorAdapter.notifyDataSetChanged();
			}

            @Override
			protected String doInBackground(String... params) {
		    	// Favorites are read for keys 1 to size(). A missing key is skipped and a key
		    	// above size() is never read, so a map with keys {1, 3} yields only item 1.
		    	Map<Integer, ShortcutItem> favorItems = settings.loadFavorItems();
		    	for (int i = 1; i <= favorItems.size(); i++) {
					ShortcutItem item = favorItems.get(i);
					if (item != null){
						// Each publish adds the item and refreshes the grid on the main thread.
						publishProgress(item);
					}
				}
				return null;
			}
			protected void onProgressUpdate(ShortcutItem... values) {
				super.onProgressUpdate(values);
				favorAdapter.getItems().add(values[0]);
				favorAdapter.notifyDataSetChanged();
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A last refresh once loading ends. With no favorites nothing was published, and the
				// grid was emptied before loading began.
				favorAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	@SuppressLint("StaticFieldLeak")
    public void loadSettings(){
		// Reads the setting items in the background and builds the rows on the main thread. Rows
		// are appended to settingLayout without clearing it first.
		new AsyncTask<String, Void, Map<Integer, ShortcutItem>>() {
			@Override
			protected Map<Integer, ShortcutItem> doInBackground(String... params) {
				return settings.loadSettingItems();
			}

			@Override
			protected void onPostExecute(Map<Integer, ShortcutItem> settingItems) {
				super.onPostExecute(settingItems);
				// Slots are 1-based and listener positions are i-1. An empty slot still gets a
				// blank row, so later rows keep the child index that updateSettingIcons relies on;
				// that row's listeners forward nothing because its item is null.
				for (int i = 1; i <= settings.getSettingItemSize(); i++) {
					ShortcutItem item = settingItems.get(i);
					View row = View.inflate(context, R.layout.item_float_menu, null);
					ImageView iconView = row.findViewById(R.id.key_item_icon_img);
					TvRobotoLight titleView = row.findViewById(R.id.key_item_title_text);
					if (null == item){
						titleView.setText("");
						iconView.setImageBitmap(null);
					}else{
						if(AppUtils.isEmpty(item.getLabel())){
							titleView.setVisibility(View.GONE);
						}else{
							titleView.setText(item.getLabel());
						}
						iconView.setImageDrawable(item.getIcon());
					}
					settingLayout.addView(row);
					row.setOnClickListener(new KeyClickListener(i-1, item));
					row.setOnLongClickListener(new KeyLongClickListener(i-1, item));
				}
			}
			
		}.execute();
	}
	
	public void refreshAdapter(){
		if (null != favorAdapter){
			favorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Main-layout counterpart of loadSettings, run on the calling thread: it appends one row per
	 * slot from 1 to getPanelItemSize(), blank when the slot is empty, with 0-based listener
	 * positions.
	 */
	public void populateMainLayout() {
        ShortcutItem item;
        View row;
		Map<Integer, ShortcutItem> mainItems = settings.loadMainItems();
        for (int i = 1; i <= settings.getPanelItemSize(); i++) {
            item = mainItems.get(i);
            row = inflate(context, R.layout.item_float_menu, null);
            ImageView iconView = row.findViewById(R.id.key_item_icon_img);
            TvRobotoLight titleView = row.findViewById(R.id.key_item_title_text);
            if (item == null) {
				titleView.setText("");
				iconView.setImageBitmap(null);
            } else {
                if (AppUtils.isEmpty(item.getLabel())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(item.getLabel());
                }
                iconView.setImageDrawable(item.getIcon());
            }
            mainLayout.addView(row);

            row.setOnClickListener(new KeyClickListener(i-1, item));
			row.setOnLongClickListener(new KeyLongClickListener(i-1, item));
        }
	}
	
	/**
	 * Synchronous counterpart of loadFavorites: it clears and refills the adapter's list with the
	 * same 1-to-size() key walk, then refreshes once. Because it changes the list the grid reads,
	 * it must run on the main thread.
	 */
	public void refreshFavor(){
		List<ShortcutItem> items = favorAdapter.getItems();
    	items.clear();
    	Map<Integer, ShortcutItem> favorItems = settings.loadFavorItems();
    	for (int i = 1; i <= favorItems.size(); i++) {
			ShortcutItem item = favorItems.get(i);
			if (item != null){
				items.add(item);
			}
		}
    	favorAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Updates the existing setting rows in place instead of rebuilding them. Row i-1 must exist
	 * for every slot and be a LinearLayout with the icon at child 0 and the title at child 1.
	 */
	public void updateSettingIcons(){
		Map<Integer, ShortcutItem> settingItems = settings.loadSettingItems();
		for (int i = 1; i <= settings.getSettingItemSize(); i++) {
			ShortcutItem item = settingItems.get(i);
			if (item == null){
				continue;
			}
			// An empty slot is skipped without shifting the index, because every slot, empty or
			// not, was given a row when the layout was built.
			LinearLayout child = (LinearLayout) settingLayout.getChildAt(i - 1);
            ((ImageView) child.getChildAt(0)).setImageDrawable(item.getIcon());
            ((TextView) child.getChildAt(1)).setText(item.getLabel());
		}
	}

	/**
	 * Same in-place refresh for the main layout, with the same requirements on its rows: row i-1
	 * exists for each slot and is a LinearLayout with the icon at child 0 and the title at child
	 * 1.
	 */
	public void updateMainIcons() {
		Map<Integer, ShortcutItem> mainItems = settings.loadMainItems();
		for (int i = 1; i <= settings.getPanelItemSize(); i++) {
			ShortcutItem item = mainItems.get(i);
			if (item == null){
				continue;
			}
			LinearLayout child = (LinearLayout) mainLayout.getChildAt(i - 1);
            ((ImageView) child.getChildAt(0)).setImageDrawable(item.getIcon());
            ((TextView) child.getChildAt(1)).setText(item.getLabel());
		}
	}
	
	/**
	 * Waits for the next layout pass so the rows have measured positions for
	 * AnimatorUtils.expandFromView to start from; the anchor is stored only at that point.
	 */
	protected void showSettingAfterLayout(final View anchor){
		settingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				settingAnchor = anchor;
				showGroup(anchor, settingLayout);
				// Removed through the layout itself, so it runs once even when the layout has no
				// child.
				settingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Same deferral for the favorites grid; the anchor stored here is where returnToMain later
	 * shrinks the grid back.
	 */
	protected void showFavorAfterLayout(final View anchor){
		favorGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				favorAnchor = anchor;
				showGroup(anchor, favorGrid);
				favorGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	
	/**
	 * Favorites counterpart of the back button; it uses the anchor stored by the last
	 * showFavorAfterLayout expansion.
	 */
	protected void returnToMain(){
		hideGroupTo(favorAnchor, favorGrid);
		hideGroup(mainLayout);
	}
	
	/**
	 * Runs AnimatorUtils.fadeIn on every child, last child first, all together over 500 ms; an
	 * empty group starts an empty set.
	 */
	private void hideGroup(ViewGroup vg){
		List<Animator> animators = new ArrayList<Animator>();
		int count = vg.getChildCount();
		for (int i = count-1; i >= 0; i--) {
			animators.add(AnimatorUtils.fadeIn(vg.getChildAt(i)));
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(500);
		set.playTogether(animators);
		set.start();
	}
	
	/**
	 * Expands every child out of the anchor together over 200 ms. The back button is gone while
	 * the animation runs and returns when it ends, so it cannot be pressed in the middle of an
	 * expansion.
	 */
	private void showGroup(View anchor, ViewGroup vg){
		List<Animator> animators = new ArrayList<Animator>();
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			animators.add(AnimatorUtils.expandFromView(anchor, vg.getChildAt(i)));
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				MenuView.this.backButton.setVisibility(View.GONE);
			}
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				MenuView.this.backButton.setVisibility(View.VISIBLE);
			}
		});
		set.playTogether(animators);
		set.start();
	}
	
	/**
	 * Shrinks every child into the anchor over 200 ms. The main layout becomes visible as soon as
	 * this starts, so it animates in at the same time. The settings button and favorites grid are
	 * hidden only at the end, once their rows have finished shrinking.
	 */
	private void hideGroupTo(View anchor, ViewGroup vg){
		List<Animator> animators = new ArrayList<Animator>();
		int count = vg.getChildCount();
		for (int i = count-1; i >= 0; i--) {
			animators.add(AnimatorUtils.shrinkIntoView(anchor, vg.getChildAt(i)));
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.playTogether(animators);
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				MenuView.this.settingParentButton.setVisibility(View.GONE);
				MenuView.this.favorGrid.setVisibility(View.GONE);
			}
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				MenuView.this.backButton.setVisibility(View.GONE);
				MenuView.this.mainLayout.setVisibility(View.VISIBLE);
			}
		});
		set.start();
	}

    /**
     * The single receiver of row events; position is the 0-based row or adapter position within
     * the area that was touched.
     */
    public interface OnKeyClickListener {

    	public void onKeyLongClick(int position, ShortcutItem item);
    	
    	public void onKeyClick(View view, int position, ShortcutItem item);
    }
}
