package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Small helpers for reading the seed's JSON, paging lists and writing HTML. */
final class Json {
    private Json() {
    }

    /** The text under the key, or "" when it is missing or null. */
    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long lng(JsonObject object, String key, long defValue) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? defValue : value.getAsLong();
    }

    static double dbl(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    /** A boolean flag of the seed; missing is false. */
    static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /** Whether the seed item's id list under the key holds the id. */
    static boolean hasId(JsonObject object, String key, long id) {
        JsonArray ids = object.getAsJsonArray(key);
        if (ids != null) {
            for (JsonElement element : ids) {
                if (element.getAsLong() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    /**
     * One page of the list, by the call's pageNum (from 1) and pageSize. Without a pageSize the
     * whole list is one page. A page past the end is empty; the app takes a page shorter than
     * pageSize as the last one.
     */
    static <T> List<T> page(List<T> all, Call call) {
        int pageSize = call.intParam("pageSize", 0);
        if (pageSize <= 0) {
            return all;
        }
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        long from = (long) (pageNum - 1) * pageSize;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
    }

    /** Whether any of the texts holds the key, ignoring case. */
    static boolean matches(String key, String... texts) {
        String lower = key.toLowerCase();
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(lower)) {
                return true;
            }
        }
        return false;
    }

    /** Text escaped for HTML. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
