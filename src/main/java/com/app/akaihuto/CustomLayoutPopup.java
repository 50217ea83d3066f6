/*
 * Shows a view as a modal popup centred on a half-transparent black overlay, which is added to the
 * activity's RelativeLayout with id main_relative and absorbs taps. Callers queue settings by view
 * id through the setLayout* methods: click, key, focus and touch listeners, texts, visibilities,
 * image resources and ad slots. These settings reach the views only when the popup is shown. In
 * the default mode, show() builds a new overlay each time and dismiss() fades it out and removes
 * it after a delay. Once ready() has run, the overlay is built once and stays attached. From then
 * on, show() and dismiss() go through readyContentShow() and readyContentDismiss(), which move it
 * between y=0 and a parked position below the display.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomLayoutPopup {
	private View m_view;
	/**
	 * Each queued map is keyed by a view id inside m_view. A second setLayout* call with the same
	 * id replaces the earlier entry.
	 */
	private HashMap<Integer, View.OnClickListener> layout_listeners;
	private HashMap<Integer, View.OnFocusChangeListener> layout_focuslisteners;
	private HashMap<Integer, View.OnTouchListener> layout_touchlisteners;
	private HashMap<Integer, View.OnKeyListener> layout_key_listeners;
	private HashMap<Integer, CharSequence> layout_texts;
	/**
	 * Only View.VISIBLE, GONE and INVISIBLE are applied. Any other int value falls through the
	 * switch with no effect.
	 */
	private HashMap<Integer, Integer> layout_visiblity;
	private HashMap<Integer, Integer> layout_images;

	/**
	 * Popup size in dp. It is multiplied by the display density each time it is applied.
	 */
	private int view_width;
	private int view_height;

	private Activity m_activity;
	/**
	 * True between a show and the matching dismiss. Both modes use it to ignore a repeated show or
	 * dismiss.
	 */
	private boolean showing_f;
	/**
	 * Fade durations in milliseconds. They start at 0, so fades are instant unless set before
	 * showing.
	 */
	private long m_bg_duration;
	private long m_v_duration;
	/**
	 * Full-display overlay that holds m_view. It is created by show() in the default mode or by
	 * ready().
	 */
	private LinearLayout m_background;
	/**
	 * Set by ready() and never cleared, so every later show() and dismiss() uses the pre-built
	 * overlay mode.
	 */
	private boolean ready_f;

	/**
	 * Each entry is a raw map with the keys "id", "type" and "ad_name", filled by setLayoutAd.
	 */
	private ArrayList<HashMap> layout_ads;
	private Ad m_ad;

	CustomLayoutPopup(View v, Activity activity, int width, int height) {
		m_view = v;
		m_activity = activity;
		showing_f = false;
		m_bg_duration = 0L;
		m_v_duration = 0L;
		view_width = width;
		view_height = height;
		ready_f = false;
	}

	/**
	 * Inflated with a null root, so the view has no layout params until show() or ready() sets
	 * them.
	 */
	CustomLayoutPopup(int id, Activity activity, int width, int height) {
		m_view = activity.getLayoutInflater().inflate(id, null);
		m_activity = activity;
		showing_f = false;
		m_bg_duration = 0L;
		m_v_duration = 0L;
		view_width = width;
		view_height = height;
		ready_f = false;
	}

	public void setBgAnimationDuration(long duration) {
		m_bg_duration = duration;
	}

	public void setViewAnimationDuration(long duration) {
		m_v_duration = duration;
	}

	/**
	 * In the default mode the queued maps are applied but not cleared, so they are applied again
	 * on every later show(). readyContentShow clears each map after use.
	 */
	public void show() {
		if (ready_f) readyContentShow();
		else if (!showing_f) {
			showing_f = true;
			if (layout_listeners != null) {
				for (Map.Entry<Integer, View.OnClickListener> entry : layout_listeners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnClickListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
			}
			if (layout_key_listeners != null) {
				for (Map.Entry<Integer, View.OnKeyListener> entry : layout_key_listeners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnKeyListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
			}
			if (layout_focuslisteners != null) {
				for (Map.Entry<Integer, View.OnFocusChangeListener> entry : layout_focuslisteners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnFocusChangeListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
			}
			if (layout_touchlisteners != null) {
				for (Map.Entry<Integer, View.OnTouchListener> entry : layout_touchlisteners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnTouchListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
			}
			if (layout_texts != null) {
				for (Map.Entry<Integer, CharSequence> entry : layout_texts.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) {
						// This is an exact class comparison. A subclass of TextView matches
						// neither branch. An EditText gets only the text, without the asset font.
						if (view.getClass() == TextView.class) {
							// A new Typeface is created from the asset font for each matching
							// TextView, on every show.
							Typeface originFont = Typeface.createFromAsset(m_activity.getAssets(), "HGRSKP.TTF");
							((TextView) view).setText(entry.getValue());
							((TextView) view).setTypeface(originFont);
						} else if (view.getClass() == EditText.class) {
							((EditText) view).setText(entry.getValue());
						}

					} else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
			}
			if (layout_visiblity != null) {
				for (Map.Entry<Integer, Integer> entry : layout_visiblity.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					switch (entry.getValue()) {
						case View.VISIBLE:
							view.setVisibility(View.VISIBLE);
							break;
						case View.GONE:
							view.setVisibility(View.GONE);
							break;
						case View.INVISIBLE:
							view.setVisibility(View.INVISIBLE);
							break;
					}
				}
			}
			if (layout_images != null) {
				for (Map.Entry<Integer, Integer> entry : layout_images.entrySet()) {
					ImageView view = (ImageView) m_view.findViewById(entry.getKey());
					view.setImageResource(entry.getValue());
				}
			}
			WindowManager wm = m_activity.getWindowManager();
			Display disp = wm.getDefaultDisplay();
			Point p = new Point();
			// Measures the display with getSize on API 13 and later and with the older width and
			// height getters below that. The overlay is sized to this measurement.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) disp.getSize(p);
			else p = new Point(disp.getWidth(), disp.getHeight());
			m_background = new LinearLayout(m_activity);
			// swallows taps so they do not reach the views behind the popup
			m_background.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			m_background.setGravity(Gravity.CENTER);
			m_background.setBackgroundColor(Color.argb(128, 0, 0, 0));
			// A view can have only one parent. dismiss() detaches m_view from the old overlay so
			// that this call can add it to the new one.
			m_background.addView(m_view);
			float density = m_activity.getResources().getDisplayMetrics().density;
			// Converts dp to pixels. For example, a width of 300 at density 2.0 gives 600 px.
			m_view.setLayoutParams(new LinearLayout.LayoutParams((int) (view_width * density), (int) (view_height * density)));
			RelativeLayout main_layout = (RelativeLayout) m_activity.findViewById(R.id.main_relative);
			main_layout.addView(m_background);
			// "bigbanner" and "rectangle" slots go to showBigBannerAd and "banner" slots go to
			// showBannerAd. Other types are skipped. The target view is cast to LinearLayout.
			if (m_ad != null && layout_ads != null && layout_ads.size() > 0) {
				for (HashMap map : layout_ads) {
					View target = m_view.findViewById((Integer) map.get("id"));
					if (target != null) {
						if (map.get("type").equals("bigbanner") || map.get("type").equals("rectangle")) m_ad.showBigBannerAd((LinearLayout) target, (String) map.get("ad_name"));
						else if (map.get("type").equals("banner")) m_ad.showBannerAd((LinearLayout) target, (String) map.get("ad_name"));
					}
				}
			}
			m_background.setLayoutParams(new RelativeLayout.LayoutParams(p.x, p.y));
			// The overlay fades up to 0.5 alpha while the popup view fades up to full opacity.
			Animation bg_anim = new AlphaAnimation(0.0f, 0.5f);
			bg_anim.setDuration(m_bg_duration);
			m_background.startAnimation(bg_anim);
			Animation v_anim = new AlphaAnimation(0.0f, 1.0f);
			v_anim.setDuration(m_v_duration);
			m_view.startAnimation(v_anim);
		}
	}

	/**
	 * Only a showing popup is dismissed. In ready mode the call is routed to readyContentDismiss.
	 */
	public void dismiss() {
		if (ready_f) readyContentDismiss();
		else if (showing_f) {
			if (m_background != null && m_view != null) {
				// Detaching m_view right away lets a later show() add it to a new overlay without
				// a parent conflict.
				m_background.removeView(m_view);
			}
			if (m_view != null) {
				Animation v_anim = new AlphaAnimation(1.0f, 0.0f);
				v_anim.setDuration(m_v_duration);
				m_view.startAnimation(v_anim);
				// new Handler() binds to the calling thread's looper, so dismiss must run on a
				// thread that has one, such as the UI thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						RelativeLayout main_layout = (RelativeLayout) m_activity.findViewById(R.id.main_relative);
						main_layout.removeView(m_view);
					}
				}, m_v_duration);
			}
			// Removal waits m_bg_duration so the fade can play. With the default of 0, the removal
			// runs on the next message-loop pass.
			if (m_background != null) {
				// The overlay being dismissed, not one that a later show() puts up meanwhile.
				final LinearLayout background = m_background;
				Animation bg_anim = new AlphaAnimation(0.5f, 0.0f);
				bg_anim.setDuration(m_bg_duration);
				m_background.startAnimation(bg_anim);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						RelativeLayout main_layout = (RelativeLayout) m_activity.findViewById(R.id.main_relative);

						main_layout.removeView(background);

					}
				}, m_bg_duration);
			}

			// Cleared at once, before the delayed removals run. A show() during the fade therefore
			// builds a fresh overlay, which is why the old one was captured above.
			showing_f = false;
		}
	}

	/**
	 * Builds and attaches the overlay once and places the ads at this point rather than on each
	 * show. Queued listeners, texts, visibilities and images wait for readyContentShow.
	 */
	public void ready() {
		ready_f = true;
		WindowManager wm = m_activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		Point p = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) disp.getSize(p);
		else p = new Point(disp.getWidth(), disp.getHeight());
		m_background = new LinearLayout(m_activity);
		// swallows taps so they do not reach the views behind the popup
		m_background.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		m_background.setGravity(Gravity.CENTER);
		m_background.setBackgroundColor(Color.argb(128, 0, 0, 0));
		m_background.addView(m_view);
		float density = m_activity.getResources().getDisplayMetrics().density;
		m_view.setLayoutParams(new LinearLayout.LayoutParams((int) (view_width * density), (int) (view_height * density)));
		RelativeLayout main_layout = (RelativeLayout) m_activity.findViewById(R.id.main_relative);
		main_layout.addView(m_background);
		if (m_ad != null && layout_ads != null && layout_ads.size() > 0) {
			for (HashMap map : layout_ads) {
				View target = m_view.findViewById((Integer) map.get("id"));
				if (target != null) {
					if (map.get("type").equals("bigbanner") || map.get("type").equals("rectangle")) m_ad.showBigBannerAd((LinearLayout) target, (String) map.get("ad_name"));
					else if (map.get("type").equals("banner")) m_ad.showBannerAd((LinearLayout) target, (String) map.get("ad_name"));
				}
			}
		}
		// Same full-display sizing as in show(). The overlay is then parked below the visible
		// area.
		m_background.setLayoutParams(new RelativeLayout.LayoutParams(p.x, p.y));
		// keep the prepared popup off-screen below the display until shown
		m_background.setY(p.y);
	}

	/**
	 * Requires the overlay from ready(). Each queued map is applied once and then set to null, so
	 * later setLayout* calls start fresh maps that are applied on the next show.
	 */
	public void readyContentShow() {
		if (!showing_f && m_background != null && m_view != null) {
			if (layout_listeners != null) {
				for (Map.Entry<Integer, View.OnClickListener> entry : layout_listeners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnClickListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
				layout_listeners = null;
			}
			if (layout_key_listeners != null) {
				for (Map.Entry<Integer, View.OnKeyListener> entry : layout_key_listeners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnKeyListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
				layout_key_listeners = null;
			}
			if (layout_focuslisteners != null) {
				for (Map.Entry<Integer, View.OnFocusChangeListener> entry : layout_focuslisteners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnFocusChangeListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
				layout_focuslisteners = null;
			}
			if (layout_touchlisteners != null) {
				for (Map.Entry<Integer, View.OnTouchListener> entry : layout_touchlisteners.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) view.setOnTouchListener(entry.getValue());
					else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
				layout_touchlisteners = null;
			}
			if (layout_texts != null) {
				for (Map.Entry<Integer, CharSequence> entry : layout_texts.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					if (view != null) {
						if (view.getClass() == TextView.class) {
							Typeface originFont = Typeface.createFromAsset(m_activity.getAssets(), "HGRSKP.TTF");
							((TextView) view).setText(entry.getValue());
							((TextView) view).setTypeface(originFont);
						} else if (view.getClass() == EditText.class) ((EditText) view).setText(entry.getValue());
					} else Log.d("CustomLayoutDialog", "idのviewが見つからないです");
				}
				layout_texts = null;
			}
			if (layout_visiblity != null) {
				for (Map.Entry<Integer, Integer> entry : layout_visiblity.entrySet()) {
					View view = m_view.findViewById(entry.getKey());
					switch (entry.getValue()) {
						case View.VISIBLE:
							view.setVisibility(View.VISIBLE);
							break;
						case View.GONE:
							view.setVisibility(View.GONE);
							break;
						case View.INVISIBLE:
							view.setVisibility(View.INVISIBLE);
							break;
					}
				}
				layout_visiblity = null;
			}
			if (layout_images != null) {
				for (Map.Entry<Integer, Integer> entry : layout_images.entrySet()) {
					ImageView view = (ImageView) m_view.findViewById(entry.getKey());
					view.setImageResource(entry.getValue());
				}
				layout_images = null;
			}
			showing_f = true;
			// Moves the parked overlay back to the top of the screen before the fade-in starts.
			m_background.setY(0.0f);
			Animation bg_anim = new AlphaAnimation(0.0f, 0.5f);
			bg_anim.setDuration(m_bg_duration);
			m_background.startAnimation(bg_anim);
			Animation v_anim = new AlphaAnimation(0.0f, 1.0f);
			v_anim.setDuration(m_v_duration);
			m_view.startAnimation(v_anim);
		}
	}

	/**
	 * The overlay stays attached. After the fades are started it is moved straight back to its
	 * parked y, the display height, without waiting for them to finish.
	 */
	public void readyContentDismiss() {
		if (showing_f) {
			if (m_view != null) {
				Animation v_anim = new AlphaAnimation(1.0f, 0.0f);
				v_anim.setDuration(m_v_duration);
				m_view.startAnimation(v_anim);
			}
			if (m_background != null) {
				Animation bg_anim = new AlphaAnimation(0.5f, 0.0f);
				bg_anim.setDuration(m_bg_duration);
				m_background.startAnimation(bg_anim);
			}
			WindowManager wm = m_activity.getWindowManager();
			Display disp = wm.getDefaultDisplay();
			Point p = new Point();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) disp.getSize(p);
			else p = new Point(disp.getWidth(), disp.getHeight());
			m_background.setY(p.y);
			showing_f = false;
		}
	}

	/**
	 * Stores the new dp size for later shows and, if a view exists, applies it at once using the
	 * density.
	 */
	public void changeLayoutSize(int width, int height) {
		view_width = width;
		view_height = height;
		if (m_view != null) {
			float density = m_activity.getResources().getDisplayMetrics().density;
			m_view.setLayoutParams(new LinearLayout.LayoutParams((int) (view_width * density), (int) (view_height * density)));
		}
	}

	public void setLayoutClickListener(int id, View.OnClickListener listener) {
		if (layout_listeners == null) layout_listeners = new HashMap<Integer, View.OnClickListener>();
		layout_listeners.put(id, listener);
	}

	public void setLayoutFocusChangeListener(int id, View.OnFocusChangeListener listener) {
		if (layout_focuslisteners == null) layout_focuslisteners = new HashMap<Integer, View.OnFocusChangeListener>();
		layout_focuslisteners.put(id, listener);
	}

	public void setLayoutTouchListener(int id, View.OnTouchListener listener) {
		if (layout_touchlisteners == null) layout_touchlisteners = new HashMap<Integer, View.OnTouchListener>();
		layout_touchlisteners.put(id, listener);
	}

	public void setLayoutKeyListener(int id, View.OnKeyListener listener) {
		if (layout_key_listeners == null) layout_key_listeners = new HashMap<Integer, View.OnKeyListener>();
		layout_key_listeners.put(id, listener);
	}

	public void setLayoutText(int id, CharSequence str) {
		if (layout_texts == null) layout_texts = new HashMap<Integer, CharSequence>();
		layout_texts.put(id, str);
	}

	public void setLayoutVisiblity(int id, int visiblity) {
		if (layout_visiblity == null) layout_visiblity = new HashMap<Integer, Integer>();
		layout_visiblity.put(id, visiblity);
	}

	public void setLayoutImageResourceId(int id, int image_id) {
		if (layout_images == null) layout_images = new HashMap<Integer, Integer>();
		layout_images.put(id, image_id);
	}

	/**
	 * Appends to a list, so several slots for the same id are all kept, unlike the map-based
	 * setters.
	 */
	public void setLayoutAd(int id, String type, String ad_name) {
		if (layout_ads == null) layout_ads = new ArrayList<HashMap>();
		HashMap tmp = new HashMap();
		tmp.put("id", id);
		tmp.put("type", type);
		tmp.put("ad_name", ad_name);
		layout_ads.add(tmp);
	}

	/**
	 * Ad slots are filled only if this is set before show() or ready(). If it is null they are
	 * skipped.
	 */
	public void setAd(Ad ad) {
		m_ad = ad;
	}

	/**
	 * Sets the listener directly and does not queue it. In the default mode, a queued click
	 * listener for the same id is applied again on the next show() and replaces this one.
	 */
	public void changeLayoutClickListener(int id, View.OnClickListener listener) {
		View view = m_view.findViewById(id);
		if (view != null) view.setOnClickListener(listener);
	}
}
