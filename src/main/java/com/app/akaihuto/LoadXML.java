/*
 * Fetches a settings XML in the background, first from Constraint.domain and, if that yields no
 * stream, from Constraint.domain2, and parses it into a DOM for later XPath lookups. ValidDomain
 * records which domain was used last, or invalid if neither gave a stream. When doInBackground
 * ends, onPostExecute calls OnFinishLoadXmlObj.onFinish on the UI thread, so that field must be
 * set before the task runs. Values are read afterwards through getString, getInt and getFloat,
 * which fall back to the given default when the lookup or conversion throws.
 */
package com.app.akaihuto;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class LoadXML extends AsyncTask<String, Void, String> {
	public String tag = "LoadXML";
	String url_loadxml = "akaihuto/env.php?os=android&aid=30036&version=" + Constraint.VERSION;
	/**
	 * Starts as none; doInBackground overwrites it with a domain or with invalid.
	 */
	public String ValidDomain="none";
	/**
	 * Base callback with an empty onFinish, meant to be overridden by the caller.
	 */
	public static class OnFinishLoadXml{
		public void onFinish(){};
	}

	public OnFinishLoadXml OnFinishLoadXmlObj;

	// XMLファイルを読み込むためのクラス
	private Document document;

	// XMLの要素を取得するためのクラス
	private XPath xpath;

	// コンストラクター
	LoadXML(){

	}
	/**
	 * The params are not read; the domains come from Constraint and the result string is always
	 * empty.
	 */
	@Override
	protected String doInBackground(String... params) {
		InputStream xmlIs=null;
		xmlIs = getXML(Constraint.domain);
		// Set after each attempt, so it names domain2 whenever the first fetch gave no stream, and
		// invalid if the second also failed.
		ValidDomain=Constraint.domain;
		if(xmlIs==null){
			xmlIs = getXML(Constraint.domain2);
			ValidDomain=Constraint.domain2;
		}
		if(xmlIs==null){
			ValidDomain="invalid";
		}else{
			// XMLファイルを読み込む宣言
			DocumentBuilderFactory dbFactory;
			try {
				dbFactory = DocumentBuilderFactory.newInstance();
				// 外部エンティティを読み込まない
				try {
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				DocumentBuilder builder = dbFactory.newDocumentBuilder();

				// XMLファイルを読み込む
				document = builder.parse(xmlIs);

				// XPathクラスの宣言
				XPathFactory factory = XPathFactory.newInstance();
				xpath = factory.newXPath();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 読み終えたら接続を返す
				try {
					// The stream is closed whether parsing succeeded or threw; xmlIs is never null
					// in this branch.
					xmlIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}




		// Callers learn the outcome through ValidDomain and the getters, not through this return
		// value.
		return "";


	}
	public InputStream getXML(String domain){

		java.io.InputStream is = null;

		String urlstr="https://"+domain+"/"+url_loadxml;
		Log.v(tag, "url=" + urlstr);

		try {
			URL url = new URL(urlstr);

			// HTTPの設定
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			// Redirects are not followed, so only the requested URL is read.
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			urlConn.connect();
			is = urlConn.getInputStream();

		}catch(Exception e){
			// Any failure, including an HTTP error status that makes getInputStream throw, returns
			// null, which sends doInBackground on to the next domain.
			e.printStackTrace();
			is=null;
		}
		return is;
	}
	@Override
	public void onPostExecute(String result) {
		OnFinishLoadXmlObj.onFinish();
	}
	// 要素を取得し、返すメソッド
	public String getString(String path, String defaultString){

		String string = defaultString;

		try {
			// xpath is only set after a successful parse, so before that, or after a failed load,
			// the default is returned.
			if(xpath!=null){
				string = xpath.evaluate(path, document);
			}

		} catch (XPathExpressionException e) {
			Log.e(tag, "getString ERROR");
			e.printStackTrace();
		}

		return string;
	}

	// 要素を取得し、Int型に変換して返すメソッド
	public int getInt(String path, int defaultInt){

		int int_s = defaultInt;

		try {
			// A path that matches nothing evaluates to "", which parseInt rejects, so defaultInt
			// is returned; before a successful load, the exception from the null xpath reaches the
			// same catch.
			int_s = Integer.parseInt(xpath.evaluate(path, document));
		} catch (Exception e) {
			Log.e(tag, "getString ERROR");
			e.printStackTrace();
		}

		return int_s;

	}

	// 要素を取得し、float型に変換して返すメソッド
	public float getFloat(String path, float defaultFloat){

		float float_s = defaultFloat;

		try {
			// Uses the same fallback as getInt: "1.5" gives 1.5f, while "" gives defaultFloat.
			float_s = Float.parseFloat(xpath.evaluate(path, document));
		} catch (Exception e) {
			Log.e(tag, "getString ERROR");
			e.printStackTrace();
		}

		return float_s;

	}
}
