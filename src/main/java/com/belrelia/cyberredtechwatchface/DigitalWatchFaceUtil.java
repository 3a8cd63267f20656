/*
 * Loads and saves the face's settings as one DataMap kept under a single Data API path.
 * fetchConfigDataMap queries that path and passes the map from the asynchronous result to the
 * caller's callback. putConfigDataItem writes a whole map under the same path, so later fetches
 * read it back.
 */
package com.belrelia.cyberredtechwatchface;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the face's config DataItem through the Wearable Data API.
 */
public final class DigitalWatchFaceUtil {
    /**
     * The query URI and the put request are both built from this path, so reads find what writes
     * store.
     */
    private static final String PATH_WITH_FEATURE = "/watch_face_config/Digital";

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    private DigitalWatchFaceUtil() {
    }

    /**
     * Hands the config item's DataMap from any node to the callback, or an empty one when there is
     * no item yet.
     */
    public static void fetchConfigDataMap(GoogleApiClient client,
                                          final FetchConfigDataMapCallback callback) {
        // The URI names no node, so the query matches the path on every node, and the result
        // arrives later on the callback, not when this method returns.
        Wearable.DataApi.getDataItems(client, Uri.parse("wear:" + PATH_WITH_FEATURE))
                .setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(DataItemBuffer items) {
                        // When several nodes hold the item, only the first one in the buffer is
                        // used.
                        DataMap config = items.getCount() > 0
                                ? DataMapItem.fromDataItem(items.get(0)).getDataMap()
                                : new DataMap();
                        // The map is taken out of the item before the buffer is released, and the
                        // callback runs only after the release.
                        items.release();
                        callback.onConfigDataMapFetched(config);
                    }
                });
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap config) {
        // The request starts from an empty map and the put replaces the stored item, so any key
        // missing from config is dropped from the item rather than kept.
        PutDataMapRequest request = PutDataMapRequest.create(PATH_WITH_FEATURE);
        request.getDataMap().putAll(config);
        // The pending result is not kept, so this returns before the item is written.
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
    }
}
