/*
 * Holds one shared Ad in a static field, null until set.
 */
package com.app.akaihuto;

public class AdSaveInstance {
	private static	Ad saveAd = null;
    
	// instanceをセット
	public static void setAdInstance( Ad ad ){
	    saveAd = ad;
	}
	//　インスタンスを取得   
	public static Ad getAdInstance(){
		return saveAd; 
	}        
}
