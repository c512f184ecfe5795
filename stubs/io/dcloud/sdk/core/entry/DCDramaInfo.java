/*
 * Reads a drama's fields from JSON with opt getters, so a missing field gives 0, "", false or no
 * tags; toJson writes the same seven fields back.
 */
package io.dcloud.sdk.core.entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the short-drama SDK's drama entry, which no registry serves: one drama of the
 * stand-in's catalogue, read from and written back to JSON with the same fields.
 */
public class DCDramaInfo {
    private final long id;
    private final String title;
    private final int total;
    private final int free;
    private final List<String> tags = new ArrayList<>();
    private final boolean recommended;
    private final boolean collected;

    public DCDramaInfo(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        total = json.optInt("total");
        free = json.optInt("free");
        JSONArray tagArray = json.optJSONArray("tags");
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }
        recommended = json.optBoolean("recommended");
        collected = json.optBoolean("collected");
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getFree() {
        return free;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isCollected() {
        return collected;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("total", total);
            json.put("free", free);
            json.put("tags", new JSONArray(tags));
            json.put("recommended", recommended);
            json.put("collected", collected);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
