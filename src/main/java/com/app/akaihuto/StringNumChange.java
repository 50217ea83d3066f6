/*
 * Converts an int to kanji numerals by reading decimal digits from the lowest, prepending each
 * digit's 十/百/千 place and each four-digit group's 万/億 unit; zero gives 零 and negatives give an
 * empty string.
 */
package com.app.akaihuto;

public class StringNumChange {

	StringNumChange(){}

	public static String ArabicChangeJapanese(int a_num){
		
		String ret = "";
		
		//入力が0のとき
		if(a_num == 0){
			ret = "零";
		}else{
		
			//日本語の単位
			String[] kl = {"","十","百","千"};
			String[] tl = {"","万","億","兆","京"};
			//数字分の配列
		    String[] nl = {"","一","二","三","四","五","六","七","八","九"};
		
			int cnt = 0;
		
			while (a_num > 0) {
		    	//単位の選択
		        int k = cnt % 4;
		        //数字の選択
		        int n = (a_num) % 10;

		        // The group unit is added only when the group's four digits are not all zero:
		        // 12345 builds 五, 四十五, 三百四十五, 二千三百四十五, then 一万二千三百四十五, while 100000000 skips 万 and
		        // gives 一億.
		        if (k == 0 && a_num % 10000 > 0) { // 1万・1億等の事
		            ret = tl[cnt/4] + ret;
		        }
		        // 10 gives 十 and 110 gives 百十, but the ones place of a group keeps 一, as in 一万.
		        if (k != 0 && n == 1) { // 十・百・千の位が1のときは数字を付けない
		            ret = kl[k] + ret;
		        } else if (n != 0) { // それ以外
		            ret = nl[n] + kl[k] + ret;
		        }
		        a_num /= 10;
		        cnt++;
		    }
		}
		return ret;
		
		
	}

}
