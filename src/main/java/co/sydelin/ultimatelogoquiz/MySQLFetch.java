/*
 * Talks to a remote quiz server by posting form fields with Apache HttpClient, reading the reply
 * as ISO-8859-1 text and parsing it as a JSON array. queryDB downloads the logos of one level and
 * inserts each as a row through DBAdapter.insertLogo. InsertUsername posts a username with type
 * "insert". checkUsername posts it with type "check" and returns the id found in the reply. Each
 * request blocks the calling thread until the response arrives. queryDB keeps its parsed values
 * and stream in instance fields, while the two static methods use locals only.
 */
package co.sydelin.ultimatelogoquiz;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySQLFetch {
	
	/**
	 * Overwritten for each JSON element, so after queryDB they hold the values of the last logo
	 * inserted.
	 */
	public String name, acronym, image_name, hint1, hint2, version;
	public int hints_used, status;
	Context ctx;
	/**
	 * Set only when reading the response fails; other failures just return false.
	 */
	public String errorMessage;
	
	/**
	 * Instance state reused across queryDB calls; result is replaced on each successful read.
	 */
	String result = null;
	InputStream is=null;
	StringBuilder sb=null;
	
	private int level;
	
	MySQLFetch() {
		
	}
	
	/**
	 * @param context
	 * @param lvl
	 * 
	 * @purpose: Fetches the logos of the given level from the remote server and
	 *  stores them in the local database.
	 */
	public boolean queryDB(Context context, String lvl) {
		try {
			ctx = context;
			// A non-numeric lvl throws NumberFormatException, which the IOException handler does
			// not catch, so it reaches the caller.
			level = Integer.parseInt(lvl);

			//http post
			String sel = Integer.toString(level);

			// The level is sent as the "level" form field after an int round trip, so "03" is
			// posted as "3".
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("level",sel));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://quiz-server.example/android/logoquiz/getlevelimages.php");
			// The form entity constructor can throw UnsupportedEncodingException, an IOException,
			// which ends in the outer catch and returns false.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				// Other I/O failures from execute also fall to the outer catch and return false.
				HttpResponse response = httpclient.execute(httppost);
				//Get response. 
				HttpEntity responseEntity = response.getEntity();

				is = responseEntity.getContent();
				
			} catch(ClientProtocolException e) {
				e.printStackTrace();
				return false;
			}

			//convert response to string
			try {
				//Converts from byte to String
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

				// The first line is read before the loop and every line gets a trailing newline,
				// so a two-line body "a","b" becomes "a\nb\n".
				sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				
				//Sets all results
				while ((line=reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();

			} catch(Exception e) {
				errorMessage = "Error Converting";
				return false;
			}

			//parse json data
			DBAdapter db = new DBAdapter(ctx);
			// The database is opened before parsing and closed on both the success and the
			// JSONException path.
			db.open();
			try {
				JSONArray jArray = new JSONArray(result);
				
				// Each row is inserted as soon as it is parsed, so a JSONException on element 3
				// leaves elements 0 to 2 in the database.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);

					name = json_data.getString("name");
					acronym = json_data.getString("acronym");
					image_name = json_data.getString("image_name");
					hint1 = json_data.getString("hint1");
					hint2 = json_data.getString("hint2");
					hints_used = Integer.parseInt(json_data.getString("hints_used"));
					// Takes the level from each row, so the field ends with the last row's level,
					// not necessarily the one requested.
					level = Integer.parseInt(json_data.getString("level"));
					status = Integer.parseInt(json_data.getString("status"));
					version = json_data.getString("version");
					
					db.insertLogo(name, acronym, image_name, hint1, hint2, hints_used, level, status, version);				
				}
				
				db.close();

				return true;
			} catch (JSONException e) {
				db.close();
				return false;
			}
		} catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true once the response content stream is obtained, whatever the HTTP status or body
	 * says; it returns false only on a protocol or I/O error.
	 */
	public static boolean InsertUsername(Context context, String username) {

		try {
			//http post
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("type","insert"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://quiz-server.example/android/logoquiz/managescores.php");

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = null;
			
			try {
				response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// The stream is fetched but not read.
				entity.getContent();
				return true;
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
		}
		catch (IOException e1) {

		}
		return false;
	}
	
	/**
	 * @purpose: Query the database to check if it exists, if it does, it will return the
	 * 				ID of the username, if it doesnt exists or the request fails it will return 0.
	 */
	public static int checkUsername(Context context, String username) {
		// 0 stands for "not found or request failed", so callers cannot tell the two apart.
		int userID = 0;
		InputStream is = null;
		StringBuilder sb = null;
		String result = null;
		try {
			//http post
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("type","check"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://quiz-server.example/android/logoquiz/managescores.php");

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = null;
	
			try {
				response = httpclient.execute(httppost);
				//Get response. 
				HttpEntity responseEntity = response.getEntity();
				
				is = responseEntity.getContent();
			}
			catch (ClientProtocolException e) {
				return userID;
			}
		}
		catch (IOException e1) {
			return userID;
		}

		//convert response to string
		try {
			//Converts from byte to String
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

			sb = new StringBuilder();
			// Reads the body the same way as queryDB: first line, then the rest, each followed by
			// a newline.
			sb.append(reader.readLine() + "\n");
			String line = "0";
			
			while ((line=reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();

		} catch(Exception e) {
			return 0;
		}

		//parse json data
		try {
			JSONArray jArray = new JSONArray(result);

			// If the array has several elements, the last element's id wins; an empty array leaves
			// userID at 0.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);

				// A non-numeric "id" throws NumberFormatException, which the JSONException handler
				// does not catch.
				userID = Integer.parseInt(json_data.getString("id"));
			}
			return userID;
		} catch (JSONException e) {
			return 0;
		}
	}
}
