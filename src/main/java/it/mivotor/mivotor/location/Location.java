/*
 * Builds one place from a JSON object of the server's search results by reading its id, name,
 * region and city with getString. A missing key makes the constructor throw JSONException. A
 * numeric id such as 15146 comes back as the string "15146".
 */
package it.mivotor.mivotor.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place of the server's search results.
 */
public class Location {

	private String mId;
	private String mName;
	private String mRegion;
	private String mCity;

	Location(JSONObject json) throws JSONException {
		mId=json.getString("id");
		mName=json.getString("name");
		mRegion=json.getString("region");
		mCity=json.getString("city");
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getRegion() {
		return mRegion;
	}

	public String getCity() {
		return mCity;
	}
}
