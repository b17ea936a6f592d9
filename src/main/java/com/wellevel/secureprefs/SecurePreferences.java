/*
 * Wraps a SharedPreferences so that every key passes through keyCipher and every value through
 * valueCipher before it is stored. Ints, longs, floats and booleans are written as encrypted
 * String.valueOf text and parsed back after decryption, so every stored entry is a string or a
 * string set. Lookups work only if keyCipher.encrypt returns the same output for the same key each
 * time, because reads encrypt the key again and match it against what the editor stored. One
 * SecureEditor is built in the constructor and shared by every edit() call.
 */
package com.wellevel.secureprefs;

import android.content.SharedPreferences;

import com.wellevel.cipher.StringCipher;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SecurePreferences implements SharedPreferences {

    /**
     * Both ciphers must be the same ones used when the data was written, or keys won't match and
     * values won't decrypt.
     */
    private StringCipher keyCipher, valueCipher;
    private android.content.SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SecurePreferences(SharedPreferences prefs, StringCipher keyCipher,  StringCipher valueCipher) {
        this.keyCipher = keyCipher;
        this.prefs = prefs;
        this.valueCipher = valueCipher;
        // A single underlying editor is captured here, so changes queued by different edit()
        // callers build up together until commit or apply.
        this.editor = new SecureEditor(this.prefs.edit());
    }

    public final Map<String, ?> getAll() {
        // Every call throws, so code that iterates over all preferences cannot use this class.
        throw new IllegalStateException("Secure Preferences doesn't provides 'getAll()' method.");
    }

    public final String getString(String key, String defValue) {
        key = this.keyCipher.encrypt(key);
        if(prefs.contains(key)) {
            // contains was checked first, so the "" fallback is not normally reached.
            String value = this.prefs.getString(key, "");
            return this.valueCipher.decrypt(value);
        } else {
            return defValue;
        }
    }

    public final Set<String> getStringSet(String key, Set<String> defValues) {
        key = this.keyCipher.encrypt(key);
        if(!prefs.contains(key)) return defValues;
        Set<String> valueSet = this.prefs.getStringSet(key, defValues);
        // An identity check: if the defaults came back, they are returned as is, with no
        // decryption.
        if(valueSet == defValues) return defValues;
        // Decrypted values go into a new HashSet, so two stored values that decrypt to the same
        // text become one entry.
        Set<String> secureValueSet = new HashSet<>(valueSet.size());
        for(String value : valueSet) {
            value = this.valueCipher.decrypt(value);
            secureValueSet.add(value);
        }
        return secureValueSet;
    }

    public final int getInt(String key, int defValue) {
        key = this.keyCipher.encrypt(key);
        if(!this.prefs.contains(key)) return defValue;
        String value = this.prefs.getString(key, "");
        value = this.valueCipher.decrypt(value);
        // Throws NumberFormatException when the decrypted text is not an int, such as an entry
        // written by putString("n", "abc"). putInt("n", 42) stores the encryption of "42", which
        // reads back as 42.
        return Integer.parseInt(value);
    }

    public final long getLong(String key, long defValue) {
        key = this.keyCipher.encrypt(key);
        if(!this.prefs.contains(key)) return defValue;
        String value = this.prefs.getString(key, "");
        value = this.valueCipher.decrypt(value);
        return Long.parseLong(value);
    }

    public final float getFloat(String key, float defValue) {
        key = this.keyCipher.encrypt(key);
        if(!this.prefs.contains(key)) return defValue;
        String value = this.prefs.getString(key, "");
        value = this.valueCipher.decrypt(value);
        return Float.parseFloat(value);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        key = this.keyCipher.encrypt(key);
        if(!this.prefs.contains(key)) return defValue;
        String value = this.prefs.getString(key, "");
        value = this.valueCipher.decrypt(value);
        // Boolean.parseBoolean never throws: only "true", in any letter case, gives true, and any
        // other text gives false.
        return Boolean.parseBoolean(value);
    }

    public final boolean contains(String key) {
        return prefs.contains(this.keyCipher.encrypt(key));
    }

    public final SharedPreferences.Editor edit() {
        return this.editor;
    }

    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the underlying prefs, so the key they receive is the stored,
        // encrypted form.
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public final class SecureEditor implements SharedPreferences.Editor {

        private SharedPreferences.Editor delegate;

        private SecureEditor(SharedPreferences.Editor editor) {
            this.delegate = editor;
        }

        public final SharedPreferences.Editor putString(String key, String value) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            value = SecurePreferences.this.valueCipher.encrypt(value);
            this.delegate.putString(key, value);
            return this;
        }

        public final SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // Each value is encrypted into a new set, leaving the caller's set untouched.
            Set<String> secureValueSet = new HashSet<>(values.size());
            for(String value : values) {
                value = SecurePreferences.this.valueCipher.encrypt(value);
                secureValueSet.add(value);
            }
            key = SecurePreferences.this.keyCipher.encrypt(key);
            this.delegate.putStringSet(key, secureValueSet);
            return this;
        }

        public final SharedPreferences.Editor putInt(String key, int value) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            // Saved through putString, so the underlying file holds this as a string; only getInt
            // in this class decrypts and parses it back.
            String secureValue = SecurePreferences.this.valueCipher.encrypt(String.valueOf(value));
            this.delegate.putString(key, secureValue);
            return this;
        }

        public final SharedPreferences.Editor putLong(String key, long value) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            String secureValue = SecurePreferences.this.valueCipher.encrypt(String.valueOf(value));
            this.delegate.putString(key, secureValue);
            return this;
        }

        public final SharedPreferences.Editor putFloat(String key, float value) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            String secureValue = SecurePreferences.this.valueCipher.encrypt(String.valueOf(value));
            this.delegate.putString(key,  secureValue);
            return this;
        }

        public final SharedPreferences.Editor putBoolean(String key, boolean value) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            String secureValue = SecurePreferences.this.valueCipher.encrypt(String.valueOf(value));
            this.delegate.putString(key, secureValue);
            return this;
        }

        public final SharedPreferences.Editor remove(String key) {
            key = SecurePreferences.this.keyCipher.encrypt(key);
            this.delegate.remove(key);
            return this;
        }

        public final SharedPreferences.Editor clear() {
            // Passed straight through, so it removes every entry in the underlying file, including
            // ones not written through this wrapper.
            this.delegate.clear();
            return this;
        }

        public final boolean commit() {
            // Writes everything queued on the shared editor, whichever caller queued it.
            return this.delegate.commit();
        }

        public final void apply() {
            this.delegate.apply();
        }
    }
}
