// Stand-in for Icepick's Bundler (not served here): puts a custom type in a Bundle and back.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
