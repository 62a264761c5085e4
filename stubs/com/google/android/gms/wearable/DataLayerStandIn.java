// Stand-in for Play Services' Wearable data layer (not served here): an in-memory one.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Items by path, nodes with their capabilities, and listeners, whose callbacks are posted on the
 * main looper (and dropped if the listener left meanwhile). LAYER is Wearable's DataApi and
 * CapabilityApi; the static methods are the host side (tests and the start).
 */
public final class DataLayerStandIn implements DataApi, CapabilityApi {
    static final DataLayerStandIn LAYER = new DataLayerStandIn();

    private final Map<String, Item> mItems = new TreeMap<>();
    private final Set<DataListener> mDataListeners = new LinkedHashSet<>();
    private final Map<String, Set<CapabilityListener>> mCapabilityListeners = new HashMap<>();
    private final Map<String, NodeImpl> mNodes = new LinkedHashMap<>();

    public static void registerNode(String id, String... capabilities) {
        LAYER.changeNode(id, new NodeImpl(id, capabilities));
    }

    public static void unregisterNode(String id) {
        LAYER.changeNode(id, null);
    }

    /** Clears items, listeners and nodes. */
    public static void reset() {
        synchronized (LAYER) {
            LAYER.mItems.clear();
            LAYER.mDataListeners.clear();
            LAYER.mCapabilityListeners.clear();
            LAYER.mNodes.clear();
        }
    }

    /** Whether any node is connected (for RemoteIntent). */
    public static boolean hasNodes() {
        synchronized (LAYER) {
            return !LAYER.mNodes.isEmpty();
        }
    }

    /** Puts (or with null removes) a node, then tells the listeners of each capability touched. */
    private synchronized void changeNode(String id, NodeImpl node) {
        Set<String> touched = new LinkedHashSet<>();
        NodeImpl old = mNodes.remove(id);
        if (old != null) {
            touched.addAll(old.mCapabilities);
        }
        if (node != null) {
            mNodes.put(id, node);
            touched.addAll(node.mCapabilities);
        }
        for (String capability : touched) {
            for (CapabilityListener l : listeners(capability)) {
                post(() -> {
                    if (listeners(capability).contains(l)) {
                        l.onCapabilityChanged(info(capability));
                    }
                });
            }
        }
    }

    private synchronized Set<CapabilityListener> listeners(String capability) {
        Set<CapabilityListener> set = mCapabilityListeners.get(capability);
        return set == null ? new HashSet<>() : new LinkedHashSet<>(set);
    }

    private synchronized Info info(String capability) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (NodeImpl node : mNodes.values()) {
            if (node.mCapabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        return new Info(capability, Collections.unmodifiableSet(nodes));
    }

    private synchronized boolean isDataListener(DataListener listener) {
        return mDataListeners.contains(listener);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <R extends Result> PendingResult<R> done(R result) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return result;
            }
        };
    }

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
            PutDataRequest request) {
        byte[] data = request.getData() == null ? new byte[0] : request.getData().clone();
        Item item = new Item(request.getPath(), data);
        Item old = mItems.put(item.mPath, item);
        if (old == null || !Arrays.equals(old.mData, data)) {
            DataEventBuffer events = new DataEventBuffer(Collections.singletonList(item));
            for (DataListener l : mDataListeners) {
                post(() -> {
                    if (isDataListener(l)) {
                        l.onDataChanged(events);
                    }
                });
            }
        }
        return done(item);
    }

    @Override
    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client,
            Uri uri) {
        // Matches on the path alone and ignores the URI's host, unlike Play Services, where the
        // host names the node that owns the item unless it is a wildcard.
        Item item = mItems.get(uri.getPath());
        return done(new DataItemBuffer(item == null ? Collections.emptyList()
                : Collections.singletonList(item)));
    }

    @Override
    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return done(new DataItemBuffer(new ArrayList<>(mItems.values())));
    }

    /**
     * Returns nothing here, unlike Play Services, where DataApi.addListener gives a
     * PendingResult<Status>.
     */
    @Override
    public synchronized void addListener(GoogleApiClient client, DataListener listener) {
        mDataListeners.add(listener);
    }

    @Override
    public synchronized void removeListener(GoogleApiClient client, DataListener listener) {
        mDataListeners.remove(listener);
    }

    /** Every registered node is reachable, so both filters give the same nodes. */
    @Override
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client,
            String capability, int nodeFilter) {
        return done(info(capability));
    }

    @Override
    public synchronized void addCapabilityListener(GoogleApiClient client,
            CapabilityListener listener, String capability) {
        mCapabilityListeners.computeIfAbsent(capability, k -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public synchronized void removeCapabilityListener(GoogleApiClient client,
            CapabilityListener listener, String capability) {
        mCapabilityListeners.getOrDefault(capability, new HashSet<>()).remove(listener);
    }

    /** A stored item; also its own TYPE_CHANGED event and put result. */
    private static final class Item implements DataItem, DataEvent, DataItemResult {
        private final String mPath;
        private final byte[] mData;

        Item(String path, byte[] data) {
            mPath = path;
            mData = data;
        }

        @Override
        public Uri getUri() {
            // Every item gets the fixed host local here, unlike Play Services, where the host of
            // an item's wear URI is the id of the node that put it.
            return new Uri.Builder().scheme("wear").authority("local").path(mPath).build();
        }

        @Override
        public byte[] getData() {
            return mData.clone();
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return this;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    private static final class NodeImpl implements Node {
        private final String mId;
        private final Set<String> mCapabilities;

        NodeImpl(String id, String... capabilities) {
            mId = id;
            mCapabilities = new HashSet<>(Arrays.asList(capabilities));
        }

        @Override
        public String getId() {
            return mId;
        }
    }

    /** A capability's nodes; also its own getCapability result. */
    private static final class Info implements CapabilityInfo, GetCapabilityResult {
        private final String mName;
        private final Set<Node> mNodes;

        Info(String name, Set<Node> nodes) {
            mName = name;
            mNodes = nodes;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Set<Node> getNodes() {
            return mNodes;
        }

        @Override
        public CapabilityInfo getCapability() {
            return this;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
