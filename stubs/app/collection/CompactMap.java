// Stand-in for AndroidX's ArrayMap: the data of a push message, on java.util.HashMap.
package app.collection;

import java.util.HashMap;

public class CompactMap extends HashMap<String, String> {
}
