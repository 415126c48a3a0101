// Replacement for the maker's utility library class tonpeUtils.JtangSharedPreHelper: key/value settings kept in
// one SharedPreferences file; writes use apply().
package tonpeUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class JtangSharedPreHelper {
    private static final JtangSharedPreHelper INSTANCE = new JtangSharedPreHelper();
    private SharedPreferences mPrefs;

    public static JtangSharedPreHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("jtang_shared_pre", Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        return mPrefs.getString(key, "");
    }

    public boolean getBooleanValue(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void setValue_apply(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void setValue_apply(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setValue_apply(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void setValue_apply(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setValue_apply(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }
}
