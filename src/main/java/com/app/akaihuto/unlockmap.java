/*
 * Maps a full-clear rank to the stage numbers it unlocks, returned as a new two-element list.
 */
package com.app.akaihuto;

import java.util.ArrayList;

public class unlockmap {
	//開放のマス目を返却
	
	public static ArrayList<Integer> unlockmapping(int AllClearRank) {
		
		//引数に入れたランク達成で開放するステージ
		ArrayList<Integer> unlocklist = new ArrayList<Integer>();
		
		// Ranks 1 to 10 each give two stage numbers, such as rank 3 giving [25, 34], so callers
		// can always read indexes 0 and 1.
		switch(AllClearRank){
		//ランク達成別のマッピング、開放するステージを設定↓↓
	    case 1:
			unlocklist.add(2);
			unlocklist.add(14);
			break;
	    case 2:
			unlocklist.add(15);
			unlocklist.add(24);
			break;
	    case 3:
			unlocklist.add(25);
			unlocklist.add(34);
			break;
	    case 4:
			unlocklist.add(35);
			unlocklist.add(44);
			break;
	    case 5:
			unlocklist.add(45);
			unlocklist.add(54);
			break;
	    case 6:
			unlocklist.add(55);
			unlocklist.add(64);
			break;
	    case 7:
			unlocklist.add(65);
			unlocklist.add(74);
			break;
	    case 8:
			unlocklist.add(75);
			unlocklist.add(84);
			break;
	    case 9:
			unlocklist.add(85);
			unlocklist.add(94);
			break;
	    case 10:
			unlocklist.add(95);
			unlocklist.add(100);
			break;
	    default:	
	    	//セットがないので0,0
	    	unlocklist.add(0);
	    	unlocklist.add(0);
	    	break;
		
		}
		
	    return unlocklist;
	}
}
