/*
 * Stand-in for the game's native library (the engine is not rebuilt here): a Robolectric shadow of
 * the native methods of Net. Handles stand for real nested containers (a List for a CCArray, a Map
 * for a CCDictionary), so a run can read each dictionary handed to nativeOnResponse as the engine
 * would have received it.
 */
package standin;

import com.selranex.zombie.net.Net;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Net.class)
public class ShadowNet {
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Object> containers = new ConcurrentHashMap<>();
    public static final List<Map<String, Object>> responses = new CopyOnWriteArrayList<>();
    public static final List<String> connectModes = new CopyOnWriteArrayList<>();

    public static void reset() {
        containers.clear();
        responses.clear();
        connectModes.clear();
    }

    private static long keep(Object container) {
        long handle = lastHandle.incrementAndGet();
        containers.put(handle, container);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(long handle) {
        return (List<Object>) containers.get(handle);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dictionary(long handle) {
        return (Map<String, Object>) containers.get(handle);
    }

    @Implementation
    protected static long nativeCCArray() {
        return keep(new ArrayList<>());
    }

    @Implementation
    protected static long nativeCCDictionary() {
        return keep(new LinkedHashMap<String, Object>());
    }

    @Implementation
    protected static void nativeAddCCObjectToCCArray(long array, long obj) {
        array(array).add(containers.get(obj));
    }

    @Implementation
    protected static void nativeAddStringToCCArray(long array, String obj) {
        array(array).add(obj);
    }

    @Implementation
    protected static void nativeAddCCObjectToCCDictionary(long dic, String key, long value) {
        dictionary(dic).put(key, containers.get(value));
    }

    @Implementation
    protected static void nativeAddStringToCCDictionary(long dic, String key, String value) {
        dictionary(dic).put(key, value);
    }

    @Implementation
    protected static void nativeConnectMode(String mode) {
        connectModes.add(mode);
    }

    @Implementation
    protected static void nativeOnResponse(long dic) {
        responses.add(dictionary(dic));
    }
}
