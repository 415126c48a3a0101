/*
 * Static helpers that read one value from an org.json object or array and swallow JSONException,
 * so the response classes in this package can parse one field per line without try blocks. Each
 * scalar reader fetches the raw value with get and skips JSONObject.NULL. It then converts through
 * toString and the matching parse method, so a number and a numeric string give the same result.
 */
package com.lorlenor.android.owner.httprsp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient readers: a null object or tag, a missing key or a JSON null value returns the type's
 * default (null, 0, 0L, 0f or false); a missing key prints the JSONException instead of throwing.
 */
public class JsonUtils {

	public static String jsonString(JSONObject object, String tag) {

		String data = null;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					// String.valueOf turns non-string values into text, e.g. the number 5 becomes
					// "5" and a nested object becomes its JSON text.
					data = String.valueOf(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static int jsonInt(JSONObject object, String tag) {

		int data = 0;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					// Going through toString lets both 12 and "12" yield 12.
					data = Integer.parseInt(temp.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static long jsonLong(JSONObject object, String tag) {

		long data = 0;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					// Values beyond the int range, such as millisecond timestamps, must be read
					// here rather than with jsonInt.
					data = Long.parseLong(temp.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static float jsonFloat(JSONObject object, String tag) {

		float data = 0;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					data = Float.parseFloat(temp.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static Object jsonJavaObject(JSONObject object, String tag) {

		Object data = null;
		try {
			if (object != null && tag != null) {
				// Unlike the other readers this returns the raw value unconverted, including
				// JSONObject.NULL for a JSON null, so callers can branch on its runtime type
				// (Integer, Long, Double).
				data = object.get(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static double jsonDouble(JSONObject object, String tag) {

		double data = 0;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					data = Double.parseDouble(temp.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static boolean jsonBoolean(JSONObject object, String tag) {

		boolean data = false;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				// JSONObject.NULL is not filtered here, but its text "null" still parses to false.
				// parseBoolean yields true only for "true" in any letter case, so 1 or "yes" give
				// false.
				if (temp != null) {
					data = Boolean.parseBoolean(temp.toString());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static JSONObject jsonObject(JSONObject object, String tag) {

		JSONObject data = null;

		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					// The stored value must be a JSON object for this cast to succeed.
					data = (JSONObject) temp;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	public static JSONArray jsonArray(JSONObject object, String tag) {

		JSONArray data = null;
		try {
			if (object != null && tag != null) {
				Object temp = object.get(tag);
				if (temp != null && temp != JSONObject.NULL) {
					data = (JSONArray) temp;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static JSONObject jsonArrayGet(JSONArray array, int index) {

		JSONObject data = null;
		try {
			if (array != null) {
				// An index outside the array makes get throw JSONException, so the result is null
				// and callers then read default values from it.
				data = (JSONObject) array.get(index);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
