/*
 * Alert dialog fragment whose title, message, button labels and listeners are stored by setters
 * and read once in onCreateDialog. An empty title or message is left off. The positive button is
 * always added and, when no listener was given, dismisses the fragment. The negative button is
 * skipped while negative_text still holds its initial value, and otherwise gets the same default
 * dismiss.
 */
package com.app.akaihuto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CustomDialog extends DialogFragment {
	private String title = "";
	private String message = "";
	private String positive_text = "";
	private String negative_text = "";
	private DialogInterface.OnClickListener positive_listener;
	private DialogInterface.OnClickListener negative_listener;
	private DialogInterface.OnKeyListener key_listener;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation, say), the fragment has lost the texts and
        // listeners set before show(), so it closes instead of coming back blank.
        if( savedInstanceState != null ) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        if( !title.isEmpty() ) builder.setTitle(title);
        if( !message.isEmpty() ) builder.setMessage(message);
        // With no listener set, the positive button gets one that calls dismiss() on the fragment.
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
        // The key listener goes on the created Dialog rather than the builder, and only when one
        // was set.
        if( key_listener != null ) m_Dialog.setOnKeyListener(key_listener);
        return m_Dialog;
    }
    
    /**
     * The setters only store values, so they must be called before show() for onCreateDialog to
     * see them.
     */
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
}
