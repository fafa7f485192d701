/*
 * Wraps the Firebase Realtime Database for the app. Each kind of subscription keeps a
 * DatabaseReference and its ValueEventListener in a pair of fields, and its start method first
 * stops any existing subscription of that kind before attaching the new callback. Stop methods
 * detach the listener and null the reference but keep the listener field, which the refresh
 * methods rely on to re-attach. Pro run requests are tracked per id in two maps instead. One-shot
 * reads use local references, the tracking write keeps only its last reference, and
 * stopAllListeners tears down every subscription.
 */
package com.garmevex.roby.service.realtime;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.ValueEventListener;
import com.garmevex.roby.service.Services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// This class is responsible of everything we need from real time database.
public class RealTimeService {

    // Real Time fixed database names. Ex: config, ...;
    private static final String RT_VERSIONS = "versions";
    /**
     * Path segment constants; a path is built by chaining child() calls from the database root,
     * e.g. rtRunRequests/{id}/status.
     */
    private static final String RT_DICO = "config";
    private static final String RT_TRACKING = "tracking";
    private static final String RT_TRACKING_POSITION = "position";
    private static final String RT_CONFIG = "settings";
    private static final String RT_USERS = "rtUsers";
    private static final String RT_USERS_INSTALLATIONID = "installationId";
    private static final String RT_TAXI_RANK = "checkedInTaxiRank";
    private static final String RT_STATUS = "status";
    private static final String RT_RUN_REQUESTS = "rtRunRequests";

    // Configuration
    private DatabaseReference configRef;
    private ValueEventListener configValueEventListener;

    // Taxi Rank
    private DatabaseReference taxiRankRef;
    private ValueEventListener taxiRankValueEventListener;

    // Current user installationId
    private DatabaseReference installationRef;
    private ValueEventListener installationValueEventListener;

    // Current Run Request status
    private DatabaseReference currentRunReqRef;
    private ValueEventListener currentRunReqValueEventListener;

    // Driver position tracking
    private DatabaseReference trackingReqRef;
    private ValueEventListener trackingValueEventListener;
    /**
     * Reassigned on each writeTracking call; it points to the whole tracking node of the last
     * driver written.
     */
    private DatabaseReference writeTrackingReqRef;

    // List Run Request driver
    private DatabaseReference driverRunReqsRef;
    private ValueEventListener driverRunReqsValueEventListener;

    // Pro Run Requests, keyed by run request id
    private HashMap<String, DatabaseReference> proRunReqsRef;
    /**
     * Both maps are created together on the first pro run request subscription, so whenever
     * proRunReqsRef is non-null this one is too.
     */
    private HashMap<String, ValueEventListener> proRunReqsValueEventListeners;

    // Callback class
    public interface RobyRTEventListener {
        void onNewRequestsIds(List<String> runReqsIds);
    }
    // Realtime Service work in Async
    public interface RealTimeServiceCallback
    {
        public void onSuccess();
        public void onFail(String error);
    }

    public RealTimeService()
    {
        // Called before this class obtains any reference, as Firebase expects the log level to be
        // set before the database instance is used.
        FirebaseDatabase.getInstance().setLogLevel(Logger.Level.DEBUG);
    }

    // Here is all the async get of data from the real time database.
    //------------------------------------------------------------------
    // LISTENING PART
    public void startListeningConfig(String version, ValueEventListener callback) {
        // Detaching first keeps at most one config listener attached through this field; otherwise
        // the old reference would be lost while still attached.
        if(configRef != null)
        {
            Log.d("RT SERVICE", "ALREADY LISTEN TO CONFIG, REPLACING REF");
            stopListeningConfig();
        }
        // Listens to versions/settings/{version}; a null callback leaves the new reference stored
        // with nothing attached.
        configRef = FirebaseDatabase.getInstance().getReference().child(RT_VERSIONS).child(RT_CONFIG).child(version);
        if(configRef != null && callback != null) {
            configValueEventListener = callback;
            configRef.addValueEventListener(configValueEventListener);
        }
    }

    public void stopListeningConfig()
    {
        if(configRef != null) {
            if (configValueEventListener != null) {
                configRef.removeEventListener(configValueEventListener);
            }
            // The listener field is left as it is; only the reference marks whether a subscription
            // is active.
            configRef = null;
        }
    }

    // Driver listen
    public void startListeningCurrentRunRequest(String driverRunReqId, ValueEventListener callback)
    {
        // A null id makes the call do nothing and leaves any current subscription in place.
        if(driverRunReqId != null)
        {
            if(currentRunReqRef != null)
            {
                Log.d("RT SERVICE", "ALREADY LISTEN TO RUN WITH ID " + driverRunReqId + ", REPLACING REF");
                stopListeningCurrentRunRequest();
            }
            // Only the status child of the run request is watched, so changes elsewhere in the
            // request do not fire the callback.
            currentRunReqRef = FirebaseDatabase.getInstance().getReference().child(RT_RUN_REQUESTS).child(driverRunReqId).child(RT_STATUS);
            if(currentRunReqRef != null && callback != null) {
                currentRunReqValueEventListener = callback;
                currentRunReqRef.addValueEventListener(currentRunReqValueEventListener);
            }
        }
    }

    public void refreshListeningCurrentRunRequest()
    {
        // Removing and re-adding the same listener makes Firebase deliver the current value again
        // through onDataChange, without needing the id.
        if(currentRunReqRef != null && currentRunReqValueEventListener != null) {
            Log.d("RT SERVICE", "REFRESH LISTENING CURRENT RUN");
            currentRunReqRef.removeEventListener(currentRunReqValueEventListener);
            currentRunReqRef.addValueEventListener(currentRunReqValueEventListener);
        }
    }

    public void stopListeningCurrentRunRequest()
    {
        if(currentRunReqRef != null) {
            if (currentRunReqValueEventListener != null) {
                currentRunReqRef.removeEventListener(currentRunReqValueEventListener);
            }
            currentRunReqRef = null;
        }
    }

    public void startListeningTracking(String driverId, ValueEventListener callback)
    {
        if(driverId != null)
        {
            if(trackingReqRef != null)
            {
                Log.d("RT SERVICE", "ALREADY LISTEN TRACKING IF DRIVER ID " + driverId + ", REPLACING REF");
                stopListeningTracking();
            }
            // Watches tracking/{driverId}/position; writeTracking replaces the whole
            // tracking/{driverId} node, so the map it writes decides what this listener sees.
            trackingReqRef = FirebaseDatabase.getInstance().getReference().child(RT_TRACKING).child(driverId).child(RT_TRACKING_POSITION);
            if(trackingReqRef != null && callback != null) {
                trackingValueEventListener = callback;
                trackingReqRef.addValueEventListener(trackingValueEventListener);
            }
        }
    }

    // This is to write position of tracking for a driver.
    public void writeTracking(String driverId, Map newMap, final RealTimeServiceCallback callback)
    {
        if(driverId != null)
        {
            writeTrackingReqRef = FirebaseDatabase.getInstance().getReference().child(RT_TRACKING).child(driverId);
            if(writeTrackingReqRef != null) {
                // setValue overwrites every child under tracking/{driverId}, so keys missing from
                // newMap are deleted; the completion listener reports the server result.
                writeTrackingReqRef.setValue(newMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if(databaseError == null)
                        {
                            Log.d("RT TRACKING", "SUCCESSFULLY WRITE TRACKING");
                            if(callback != null) {
                                callback.onSuccess();
                            }
                        }
                        else
                        {
                            if(callback != null) {
                                // A failed write passes only the error message to the callback; a
                                // null callback is tolerated in both branches.
                                callback.onFail(databaseError.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    public void stopListeningTracking()
    {
        if(trackingReqRef != null) {
            if (trackingValueEventListener != null) {
                trackingReqRef.removeEventListener(trackingValueEventListener);
            }
            trackingReqRef = null;
        }
    }

    public void readRunRequestOnce(String runRequestId, ValueEventListener callback)
    {
        if(runRequestId != null)
        {
            // A single-value listener fires once and then detaches, so nothing is stored and no
            // stop call is needed.
            DatabaseReference runReqRef = FirebaseDatabase.getInstance().getReference().child(RT_RUN_REQUESTS).child(runRequestId);
            if(runReqRef != null && callback != null) {
                runReqRef.addListenerForSingleValueEvent(callback);
            }
        }
    }

    public void startListeningInstallation(String userId, ValueEventListener callback)
    {
        if(installationRef != null)
        {
            Log.d("RT USER", "ALREADY LISTEN TO INSTALLATION FOR USER ID " + userId + ", REPLACING REF");
            stopListeningInstallation();
        }
        // Watches rtUsers/{userId}/installationId, a child of the same user node that the driver
        // run request listener observes as a whole.
        installationRef = FirebaseDatabase.getInstance().getReference().child(RT_USERS).child(userId).child(RT_USERS_INSTALLATIONID);
        if(installationRef != null && callback != null) {
            installationValueEventListener = callback;
            installationRef.addValueEventListener(installationValueEventListener);
        }
    }

    public void stopListeningInstallation()
    {
        if(installationRef != null) {
            if (installationValueEventListener != null) {
                installationRef.removeEventListener(installationValueEventListener);
            }
            installationRef = null;
        }
    }

    /**
     * Pro run request listeners held in the maps are detached here too.
     */
    public void stopAllListeners()
    {
        if(proRunReqsRef != null) {
            // The keys are copied first because stopListeningProRunRequest removes entries from
            // proRunReqsRef, which would break direct iteration over its key set.
            for(String proRunReqId : new ArrayList<String>(proRunReqsRef.keySet())) {
                stopListeningProRunRequest(proRunReqId);
            }
        }
        // The remaining single subscriptions are stopped one by one; each stop method returns
        // quietly when its subscription is inactive.
        stopListeningConfig();
        stopListeningInstallation();
        stopListeningTaxiRank();
        stopListeningDriverRunRequests();
        stopListeningCurrentRunRequest();
        stopListeningTracking();
    }

    public void startListeningDriverRunRequests(final String driverId, final RobyRTEventListener eventListener)
    {
        if(driverId != null)
        {
            if(driverRunReqsRef != null)
            {
                Log.d("RT SERVICE", "ALREADY LISTEN TO DRIVER RUNS WITH ID " + driverId + ", REPLACING REF");
                stopListeningDriverRunRequests();
            }
            // A new listener is built on every call, capturing driverId and eventListener, and is
            // stored so refresh and stop can find it.
            this.driverRunReqsValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An absent rtUsers/{driverId} node gives a null value, and eventListener is
                    // not called at all.
                    if(dataSnapshot.getValue() != null)
                    {
                        // The whole user node is read as a map of child maps. Its rtRunRequests
                        // child maps each run request id to a Long used for ordering, and a
                        // missing child yields an empty id list.
                        HashMap<String, HashMap<String, Long>> resultRC = (HashMap<String, HashMap<String, Long>>) dataSnapshot.getValue();
                        HashMap<String, Long> rtRunRequests = resultRC.get(RT_RUN_REQUESTS) != null ? resultRC.get(RT_RUN_REQUESTS) : new HashMap<String, Long>();
                        // Ascending by value, so {b=20, a=5} gives the ids [a, b]; the cast holds
                        // because the result is a LinkedHashMap, a HashMap subclass.
                        rtRunRequests = (HashMap<String, Long>) sortByComparator(rtRunRequests, true);
                        List<String> requestIds = new ArrayList(rtRunRequests.keySet()) ;
                        eventListener.onNewRequestsIds(requestIds);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation is only logged; the listener stays referenced and eventListener
                    // hears nothing.
                    Log.d("RT SERVICE", "CANCEL LISTEN TO DRIVER RUNS WITH ID " + driverId);
                }
            };

            // Watches the whole rtUsers/{driverId} node, so changes to any child, such as
            // installationId or checkedInTaxiRank, also fire onDataChange.
            driverRunReqsRef = FirebaseDatabase.getInstance().getReference().child("rtUsers").child(driverId);

            if(driverRunReqsRef != null && driverRunReqsValueEventListener != null) {
                driverRunReqsRef.addValueEventListener(driverRunReqsValueEventListener);
            }
        }
    }

    public void readDriverRunRequestsOnce(String driverId, ValueEventListener callback)
    {
        if(driverId != null)
        {
            // This local reference shadows the field, so a one-shot read never disturbs the live
            // subscription.
            DatabaseReference driverRunReqsRef = FirebaseDatabase.getInstance().getReference().child("rtUsers").child(driverId);
            if(driverRunReqsRef != null && callback != null) {
                driverRunReqsRef.addListenerForSingleValueEvent(callback);
            }
        }
    }

    public void refreshListeningDriverRunRequests()
    {
        // Runs only when there is a current user and that user's isDriver flag is set.
        if(Services.session().getCurrentUser() != null) {
            if(Services.session().getCurrentUser().isDriver) {
                // After stopListeningDriverRunRequests the reference is null but the listener is
                // kept, so this rebuilds the reference from the current user's id and re-attaches
                // that old listener.
                if(driverRunReqsRef == null)
                {
                    Log.e("RT SERVICE", "REFRESH LISTENING DRIVER RUNS - invalid driverRunReqsRef");
                    driverRunReqsRef = FirebaseDatabase.getInstance().getReference().child("rtUsers").child(Services.session().getCurrentUser().getId());
                }
                // Without a listener from an earlier start, the rebuilt reference stays stored
                // with nothing attached.
                if(driverRunReqsValueEventListener != null) {
                    Log.d("RT SERVICE", "REFRESH LISTENING DRIVER RUNS");
                    driverRunReqsRef.removeEventListener(driverRunReqsValueEventListener);
                    driverRunReqsRef.addValueEventListener(driverRunReqsValueEventListener);
                }
            }
        }
    }

    /**
     * Returns a new map ordered by value, ascending when order is true and descending otherwise;
     * the input map is not changed.
     */
    private static Map<String, Long> sortByComparator(Map<String, Long> unsortMap, final boolean order)
    {

        List<Map.Entry<String, Long>> list = new LinkedList<Map.Entry<String, Long>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>()
        {
            // Collections.sort is stable, so entries with equal values keep the input map's
            // iteration order.
            public int compare(Map.Entry<String, Long> o1,
                               Map.Entry<String, Long> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        // Maintaining insertion order with the help of LinkedHashMap
        Map<String, Long> sortedMap = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Long> entry : list)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    public void stopListeningDriverRunRequests()
    {
        if(driverRunReqsRef != null) {
            if (driverRunReqsValueEventListener != null) {
                driverRunReqsRef.removeEventListener(driverRunReqsValueEventListener);
            }
            // The listener field is kept so refreshListeningDriverRunRequests can re-attach it
            // later.
            driverRunReqsRef = null;
        }
    }

    public void startListeningProRunRequest(String proRunReqId, ValueEventListener callback)
    {
        if(proRunReqId != null)
        {
            if(proRunReqsRef == null)
            {
                proRunReqsRef = new HashMap<String, DatabaseReference>();
            }
            if(proRunReqsValueEventListeners == null)
            {
                proRunReqsValueEventListeners = new HashMap<String, ValueEventListener>();
            }
            // An existing subscription for the same id is detached before its map entry is
            // overwritten.
            if(proRunReqsRef.get(proRunReqId) != null)
            {
                Log.d("RT SERVICE", "ALREADY LISTEN TO PRO RUN WITH ID " + proRunReqId + ", REPLACING REF");
                stopListeningProRunRequest(proRunReqId);
            }
            // Each pro run request is watched as a whole at rtRunRequests/{id}, unlike the
            // status-only current run subscription.
            proRunReqsRef.put(proRunReqId, FirebaseDatabase.getInstance().getReference().child(RT_RUN_REQUESTS).child(proRunReqId));
            if(proRunReqsRef.get(proRunReqId) != null && callback != null) {
                // With a null callback the reference is still stored, and any earlier listener
                // entry for this id stays in the map.
                proRunReqsValueEventListeners.put(proRunReqId, callback);
                proRunReqsRef.get(proRunReqId).addValueEventListener(callback);
            }
        }
    }

    public void stopListeningProRunRequest(String proRunReqId)
    {
        if(proRunReqsRef != null) {
            if(proRunReqsRef.get(proRunReqId) != null)
            {
                if(proRunReqsValueEventListeners.get(proRunReqId) != null)
                {
                    proRunReqsRef.get(proRunReqId).removeEventListener(proRunReqsValueEventListeners.get(proRunReqId));
                }
                // Only the reference entry is removed; the listener entry stays until the next
                // start for this id replaces it.
                proRunReqsRef.remove(proRunReqId);
            }
        }
    }

    public void startListeningTaxiRank(String userId, ValueEventListener callback)
    {
        if(taxiRankRef != null)
        {
            Log.d("RT SERVICE", "ALREADY LISTEN TO CONFIG, REPLACING REF");
            stopListeningTaxiRank();
        }
        // Watches rtUsers/{userId}/checkedInTaxiRank, a child that the driver run request listener
        // on rtUsers/{driverId} also covers.
        taxiRankRef = FirebaseDatabase.getInstance().getReference().child(RT_USERS).child(userId).child(RT_TAXI_RANK);
        if(taxiRankRef != null && callback != null) {
            taxiRankValueEventListener = callback;
            taxiRankRef.addValueEventListener(taxiRankValueEventListener);
        }
    }

    public void stopListeningTaxiRank()
    {
        if(taxiRankRef != null) {
            if (taxiRankValueEventListener != null) {
                taxiRankRef.removeEventListener(taxiRankValueEventListener);
            }
            // Nulling the reference lets the next start skip its stop step.
            taxiRankRef = null;
        }
    }
}
