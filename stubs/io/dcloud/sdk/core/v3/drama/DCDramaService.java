package io.dcloud.sdk.core.v3.drama;

import io.dcloud.sdk.core.entry.DCDramaInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the short-drama SDK's service, which no registry serves. It answers from a small
 * catalogue, dramas.json beside it on the class path, in place of the drama server. Lists are
 * paged from page 1; the history holds the dramas whose detail page it handed out, newest first.
 */
public class DCDramaService {
    private final List<DCDramaInfo> catalogue = new ArrayList<>();
    private final List<DCDramaInfo> history = new ArrayList<>();

    DCDramaService() {
        try (InputStream in = DCDramaService.class.getResourceAsStream("dramas.json")) {
            JSONArray dramas = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < dramas.length(); i++) {
                catalogue.add(new DCDramaInfo(dramas.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue unreadable", e);
        }
    }

    public void getDramaList(int page, int limit, String keyword, DCDramaResultListener listener) {
        answer(filter(drama -> contains(drama.getTitle(), keyword)), page, limit, listener);
    }

    public void getDramaRecommendedList(int page, int limit, DCDramaResultListener listener) {
        answer(filter(DCDramaInfo::isRecommended), page, limit, listener);
    }

    public void getDramaCollectionList(int page, int limit, DCDramaResultListener listener) {
        answer(filter(DCDramaInfo::isCollected), page, limit, listener);
    }

    public void getDramaHistoryList(int page, int limit, DCDramaResultListener listener) {
        answer(history, page, limit, listener);
    }

    public void searchDrama(String dramaName, int page, int limit, boolean includeTags, DCDramaResultListener listener) {
        answer(filter(drama -> contains(drama.getTitle(), dramaName)
                || includeTags && drama.getTags().stream().anyMatch(tag -> contains(tag, dramaName))), page, limit, listener);
    }

    // One entry per id asked, in that order; null for an id the catalogue lacks.
    public void getDramaInfo(List<Long> ids, DCDramaResultListener listener) {
        List<DCDramaInfo> dramas = new ArrayList<>();
        for (Long id : ids) {
            dramas.add(find(id));
        }
        listener.onSuccess(dramas, new HashMap<>());
    }

    public DCDramaPage getDramaDetailPage(long id, int cid, int subCid, int type, Map<String, Object> ext) {
        DCDramaInfo drama = find(id);
        if (drama == null) {
            return null;
        }
        history.remove(drama);
        history.add(0, drama);
        return new DCDramaPage(drama, Math.max(cid, 1), ext, drama.getTitle() + "\nEpisode " + Math.max(cid, 1));
    }

    public DCDramaPage getDramaHomePage(int page, int limit, Map<String, Object> ext) {
        StringBuilder titles = new StringBuilder();
        for (DCDramaInfo drama : slice(catalogue, page, limit)) {
            titles.append(drama.getTitle()).append('\n');
        }
        return new DCDramaPage(null, 0, ext, titles.toString());
    }

    private static boolean contains(String text, String query) {
        return query == null || text.contains(query);
    }

    private List<DCDramaInfo> filter(Predicate<DCDramaInfo> predicate) {
        List<DCDramaInfo> dramas = new ArrayList<>();
        for (DCDramaInfo drama : catalogue) {
            if (predicate.test(drama)) {
                dramas.add(drama);
            }
        }
        return dramas;
    }

    private DCDramaInfo find(Long id) {
        for (DCDramaInfo drama : catalogue) {
            if (id != null && drama.getId() == id) {
                return drama;
            }
        }
        return null;
    }

    private static List<DCDramaInfo> slice(List<DCDramaInfo> dramas, int page, int limit) {
        int from = (int) Math.min(Math.max(page - 1L, 0) * Math.max(limit, 0), dramas.size());
        return new ArrayList<>(dramas.subList(from, (int) Math.min(from + (long) Math.max(limit, 0), dramas.size())));
    }

    private static void answer(List<DCDramaInfo> matched, int page, int limit, DCDramaResultListener listener) {
        if (page < 1 || limit < 1) {
            listener.onError(-2, "page and limit start at 1");
            return;
        }
        List<DCDramaInfo> dramas = slice(matched, page, limit);
        Map<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("page", page);
        extraInfo.put("limit", limit);
        extraInfo.put("total", matched.size());
        extraInfo.put("hasMore", (long) page * limit < matched.size());
        listener.onSuccess(dramas, extraInfo);
    }
}
