/*
 * Copies a Bundle's entries into a serializable string map; Bundle.getString returns null for
 * non-String values, so such keys map to null.
 */
package app.config3;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

public class BundleStringMap implements Serializable {
	public final HashMap<String, String> values = new HashMap<>();

	public BundleStringMap(Bundle extras) {
		if (extras != null) {
			for (String key : extras.keySet()) {
				values.put(key, extras.getString(key));
			}
		}
	}
}
