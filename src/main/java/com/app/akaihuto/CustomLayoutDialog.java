/*
 * Dialog fragment that builds its title, message and buttons by the same rules as CustomDialog,
 * and can also inflate a layout and prepare its child views. Callers record, by view id, click and
 * key listeners, texts, visibility values, image resources and ad slots through the setLayout*
 * methods. Those methods only fill collections, and onCreateDialog applies them to a freshly
 * inflated layout, so they must be called before show(). Ad slots are filled through the Ad object
 * given to setAd.
 */
package com.app.akaihuto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomLayoutDialog extends DialogFragment {
	private int layout_id = 0;
	private String title = "";
	private String message = "";
	private String positive_text = "";
	private String negative_text = "";
	private DialogInterface.OnClickListener positive_listener;
	private DialogInterface.OnClickListener negative_listener;
	private DialogInterface.OnKeyListener key_listener;
	/**
	 * Each map is keyed by a view id inside the layout and stays null until its first setter call.
	 * A second call with the same id replaces the earlier value.
	 */
	private HashMap <Integer, View.OnClickListener> layout_listeners;
	private HashMap <Integer, View.OnKeyListener> layout_key_listeners;
	private HashMap <Integer, CharSequence> layout_texts;
	private HashMap <Integer, Integer> layout_visiblity;
	private HashMap <Integer, Integer> layout_images;
	/**
	 * Ad slots are kept in a list rather than a map, so adding the same view id twice keeps both
	 * entries.
	 */
	private ArrayList <HashMap> layout_ads;
	private Ad m_ad;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation, say), the fragment has lost the texts and
        // listeners set before show(), so it closes instead of coming back blank.
        if( savedInstanceState != null ) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        // A layout is inflated only when setLayout gave a non-zero id. The cast requires its root
        // to be a LinearLayout.
        if( layout_id != 0 ){
        	LinearLayout new_layout = (LinearLayout)getActivity().getLayoutInflater().inflate(layout_id,null);
	    	if( layout_listeners != null ){
		    	for (Map.Entry<Integer, View.OnClickListener> entry : layout_listeners.entrySet()) {
		    		// An id not found in the layout is logged and skipped.
		    		View view = new_layout.findViewById(entry.getKey());
		    		if( view != null ) view.setOnClickListener(entry.getValue());
		    		else Log.d("CustomLayoutDialog","idのviewが見つからないです");
		    	}
	    	}
	    	if( layout_key_listeners != null ){
		    	for (Map.Entry<Integer, View.OnKeyListener> entry : layout_key_listeners.entrySet()) {
		    		View view = new_layout.findViewById(entry.getKey());
		    		if( view != null ) view.setOnKeyListener(entry.getValue());
		    		else Log.d("CustomLayoutDialog","idのviewが見つからないです");
		    	}
	    	}
	    	if( layout_texts != null ){
		    	for (Map.Entry<Integer, CharSequence> entry : layout_texts.entrySet()) {
		    		View view = new_layout.findViewById(entry.getKey());
		    		if( view != null ){
		    			// The class must match exactly: only views whose class is TextView or
		    			// EditText get the text. Views of any other class, subclasses included,
		    			// are left unchanged.
		    			if( view.getClass() == TextView.class ){
		    				((TextView)view).setText(entry.getValue());
		    			}else if( view.getClass() == EditText.class ){
		    				((EditText)view).setText(entry.getValue());
		    			}
		    		}else{
		    			Log.d("CustomLayoutDialog","idのviewが見つからないです");
		    		}
		    	}
	    	}
	    	if( layout_visiblity != null ){
		    	for (Map.Entry<Integer, Integer> entry : layout_visiblity.entrySet()) {
		    		View view = new_layout.findViewById(entry.getKey());
		    		// Only GONE, INVISIBLE and VISIBLE are applied, and any other stored integer
		    		// is ignored.
		    		switch( entry.getValue()){
		    		case View.GONE:
		    			view.setVisibility(View.GONE);
		    			break;
		    		case View.INVISIBLE:
		    			view.setVisibility(View.INVISIBLE);
		    			break;
		    		case View.VISIBLE:
		    			view.setVisibility(View.VISIBLE);
		    			break;
		    		}
		    	}
	    	}
	    	if( layout_images != null ){
	    		for (Map.Entry<Integer, Integer> entry : layout_images.entrySet()) {
	    			// Each id here is cast to ImageView and given the stored drawable resource.
	    			ImageView image = (ImageView)new_layout.findViewById(entry.getKey());
	    			image.setImageResource(entry.getValue());
	    		}
	    	}
	    	// Ad slots are filled only when setAd was called and at least one slot was added.
	    	if( m_ad != null && layout_ads != null && layout_ads.size() > 0)
	    		for( HashMap hash : layout_ads ){
	    			View ad_view = new_layout.findViewById((Integer)hash.get("id"));
	    			if( ad_view != null ){
	    				// bigbanner and rectangle both go to showBigBannerAd, and banner goes to
	    				// showBannerAd, each with the slot's ad_name. Other type strings, and ids
	    				// missing from the layout, get no ad.
	    				if( hash.get("type").equals("bigbanner")||
	    					hash.get("type").equals("rectangle")){
	    					m_ad.showBigBannerAd((LinearLayout)ad_view,(String)hash.get("ad_name"));
	    				}else if( hash.get("type").equals("banner")){
	    					m_ad.showBannerAd((LinearLayout)ad_view,(String)hash.get("ad_name"));
	    				}
	    			}
	    		}
	    	builder.setView(new_layout);
        }
        if( !title.isEmpty() ) builder.setTitle(title);
        if( !message.isEmpty() ) builder.setMessage(message);
        if( positive_listener == null ){
        	builder.setPositiveButton( positive_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
        }else{
        	builder.setPositiveButton( positive_text, positive_listener);
        }
        // When the negative button is added, it gets the default dismiss listener unless
        // setNegativeClickListener supplied one.
        if( negative_text != "" ){
        	if( negative_listener == null ){
        		builder.setNegativeButton( negative_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
            }else{
            	builder.setNegativeButton( negative_text, negative_listener);
            }
        }
        Dialog m_Dialog = builder.create();
        if( key_listener != null ) m_Dialog.setOnKeyListener(key_listener);
        return m_Dialog;
    }
    /**
     * This takes a layout resource id. The default 0 means no layout is inflated.
     */
    public void setLayout(int id){
    	this.layout_id = id;
    }
    public void setTitle( String new_title ){
    	this.title = new_title;
    }	
    public void setMessage( String new_message ){
    	this.message = new_message;
    }
    public void setPositive_text( String new_positive_text ){
    	this.positive_text = new_positive_text;
    }
    public void setNegative_text( String new_negative_text ){
    	this.negative_text = new_negative_text;
    }
    public void setPositiveClickListener( DialogInterface.OnClickListener listener ){
    	this.positive_listener = listener;
    }
    public void setNegativeClickListener( DialogInterface.OnClickListener listener ){
    	this.negative_listener = listener;
    }
    public void setKeyListener( DialogInterface.OnKeyListener listener ){
    	this.key_listener = listener;
    }
    public void setLayoutClickListener( int id, View.OnClickListener listener ){
    	if( this.layout_listeners == null ) this.layout_listeners = new HashMap<Integer, View.OnClickListener>();
    	this.layout_listeners.put(id, listener);
    }
    public void setLayoutKeyListener( int id, View.OnKeyListener listener ){
    	if( this.layout_key_listeners == null ) this.layout_key_listeners = new HashMap<Integer, View.OnKeyListener>();
    	this.layout_key_listeners.put(id, listener);
    }
    public void setLayoutText( int id, CharSequence str ){
    	if( this.layout_texts == null ) this.layout_texts = new HashMap<Integer, CharSequence>();
    	this.layout_texts.put(id,str);
    }
    public void setLayoutVisiblity( int id, int visiblity ){
    	if( this.layout_visiblity == null ) this.layout_visiblity = new HashMap<Integer, Integer>();
    	this.layout_visiblity.put(id, visiblity);
    }
    public void setLayoutImageResourceId( int id, int image_id){
		if( this.layout_images == null ) this.layout_images = new HashMap<Integer, Integer>();
		this.layout_images.put(id, image_id);
    }
    /**
     * Records one ad slot: the container view id, the type, and the ad_name passed to the Ad
     * object. onCreateDialog acts only on the types bigbanner, rectangle and banner.
     */
    public void setLayoutAd( int id, String type, String ad_name ){
    	if( this.layout_ads == null ) this.layout_ads = new ArrayList <HashMap> ();
    	HashMap tmp = new HashMap();
    	tmp.put("id",id);
    	tmp.put("type", type);
    	tmp.put("ad_name",ad_name);
    	this.layout_ads.add(tmp);
    }
    public void setAd(Ad ad){
    	m_ad = ad;
    }
}
