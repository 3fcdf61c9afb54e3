/*
 * Wraps one org.json JSONObject held in joSet, which starts empty and is replaced by
 * ParseFromString or SetFromJSONObject. Getters read a top-level key or, with two arguments, a key
 * inside the object stored under fatherKey. On a missing key or a JSONException they print the
 * stack trace and return a default (empty string, 0, false or null) instead of throwing. Setters
 * write top-level keys in place.
 */
package com.lansalix.check;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YhJsonHelper {
	/**
	 * Replaced, not merged, by the two loaders; SetFromJSONObject stores the caller's reference,
	 * so the setters' writes and the caller's writes affect the same object.
	 */
	JSONObject	joSet = new JSONObject();
	
	public void ParseFromString( String jsonStr ) {
		try {
			JSONTokener jsonTokener	= new JSONTokener(jsonStr);
			// If parsing throws, the assignment is skipped and joSet keeps its previous content.
			joSet = new JSONObject(jsonTokener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void SetFromJSONObject( Object jo ) {
		try {
			// Any other argument, null included, is ignored and joSet stays as it was.
			if (jo instanceof JSONObject) {
				joSet = (JSONObject) jo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compact JSON text of joSet, which ParseFromString can read back.
	 */
	public String toString() {
		return joSet.toString();
	}
	
	public boolean hasKey( String key ) {
		boolean	ret	= false;
		
		if (joSet != null) {
			ret	= joSet.has(key);
		}
		
		return ret;
	}
	
	public String GetString( String key ) {
		String	ret	= "";
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * Example: with {"a":{"b":"x"}}, GetString("a","b") gives "x"; GetString("a","c") throws
	 * inside getString, is caught and gives ""; if "a" holds a non-object, getJSONObject throws
	 * and "" is returned too.
	 */
	public String GetString( String fatherKey, String key ) {
		String	ret	= "";
		
		try {
			if (joSet != null && joSet.has(fatherKey)) {
				JSONObject	jo	= joSet.getJSONObject(fatherKey);
				if (jo != null) {
					ret	= jo.getString(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * org.json converts where it can: a stored 3.7 yields 3 and a string "12" yields 12; a value
	 * it cannot convert throws, is caught, and 0 is returned.
	 */
	public int GetInt( String key ) {
		int	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public int GetInt( String fatherKey, String key ) {
		int	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(fatherKey)) {
				JSONObject	jo	= joSet.getJSONObject(fatherKey);
				if (jo != null) {
					ret	= jo.getInt(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public long GetLong( String key ) {
		long	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public long GetLong( String fatherKey, String key ) {
		long	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(fatherKey)) {
				JSONObject	jo	= joSet.getJSONObject(fatherKey);
				if (jo != null) {
					ret	= jo.getLong(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public double GetDouble( String key ) {
		double	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public double GetDouble( String fatherKey, String key ) {
		double	ret	= 0;
		
		try {
			if (joSet != null && joSet.has(fatherKey)) {
				JSONObject	jo	= joSet.getJSONObject(fatherKey);
				if (jo != null) {
					ret	= jo.getDouble(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public boolean GetBoolean( String key ) {
		boolean	ret	= false;
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	public boolean GetBoolean( String fatherKey, String key ) {
		boolean	ret	= false;
		
		try {
			if (joSet != null && joSet.has(fatherKey)) {
				JSONObject	jo	= joSet.getJSONObject(fatherKey);
				if (jo != null) {
					ret	= jo.getBoolean(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * Gives null, not an empty array, when the key is absent or holds no array, so callers must
	 * check before iterating.
	 */
	public JSONArray GetJSONArray( String key ) {
		JSONArray	ret	= null;
		
		try {
			if (joSet != null && joSet.has(key)) {
				ret	= joSet.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * A null value makes put drop the key, so SetString(key, null) leaves key absent.
	 */
	public void SetString( String key, String value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void SetInt( String key, int value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void SetLong( String key, long value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * put rejects NaN and infinities with a JSONException; since the old entry was already
	 * removed, such a call leaves the key absent rather than unchanged.
	 */
	public void SetDouble( String key, double value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void SetBoolean( String key, boolean value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void SetJSONArray( String key, JSONArray value ) {
		try {
			if ( joSet.has( key ) ) {
				joSet.remove( key );
			}
			
			joSet.put( key, value );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
