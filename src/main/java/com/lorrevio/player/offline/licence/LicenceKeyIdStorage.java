package com.lorrevio.player.offline.licence;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.lorrevio.player.Constants;
import com.lorrevio.player.Exceptions.NoOfflineLicenceKeyIdException;

import java.nio.charset.StandardCharsets;

/**
 * Offline licence key ids kept in private SharedPreferences, keyed by manifest URI string.
 */
public class LicenceKeyIdStorage {
    private final SharedPreferences sharedPref;

    public LicenceKeyIdStorage(Context context) {
        this.sharedPref = context.getSharedPreferences(Constants.LICENCE_KEY_STORAGE_FILE, Context.MODE_PRIVATE);
    }

    public void store(Uri manifestUri, byte[] keyId) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // get must receive the same string that manifestUri.toString() produced here. ISO-8859-1
        // maps each byte to one char and back, so key ids that are not text survive.
        editor.putString(manifestUri.toString(), new String(keyId, StandardCharsets.ISO_8859_1));
        // apply writes to disk asynchronously; the in-memory value is visible at once.
        editor.apply();
    }

    /**
     * Throws instead of returning null when nothing is stored for the URI.
     */
    public byte[] get(String manifestUri) throws NoOfflineLicenceKeyIdException {
        @Nullable String keyId = sharedPref.getString(manifestUri, null);
        if (keyId == null) {
            throw new NoOfflineLicenceKeyIdException();
        }
        return keyId.getBytes(StandardCharsets.ISO_8859_1);
    }
}
