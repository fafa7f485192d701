/*
 * Holds one shared instance of each app-wide service and the current Config, reached through
 * static accessors such as api() and session(). The instance is created lazily by the nested
 * holder class the first time getInstance runs. Every accessor returns a field of that one object,
 * so all callers share the same service objects and config.
 */
package com.garmevex.roby.service;

import com.garmevex.roby.service.analytics.AnalyticsController;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.dico.DicoService;
import com.garmevex.roby.service.installationManager.InstallationManagerService;
import com.garmevex.roby.service.realtime.RealTimeService;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.tools.gps.GpsService;

import java.util.Date;

public class Services {
    public RebuApiService api = new RebuApiService();
    public RealTimeService rtService = new RealTimeService();
    public AnalyticsController analyticsController = new AnalyticsController();
    public DicoService dico = new DicoService();
    public Config config = new Config();
    public GpsService gpsService = new GpsService();
    public InstallationManagerService installationManager = new InstallationManagerService();

    /**
     * Field initializers run in textual order, so api is already built here; moving this line
     * above api would throw a NullPointerException on api.getMoshi().
     */
    public SessionService session = new SessionService(api.getMoshi());

    Services() {
    }

    /*
     *  Dependency injection
     */
    static Services getInstance() {
        return SingletonHolder.instance;
    }

    public static RebuApiService api() {
        return getInstance().api;
    }

    public static AnalyticsController analytics() {
        return getInstance().analyticsController;
    }

    public static RealTimeService realTimeService() {
        return getInstance().rtService;
    }

    public static DicoService dico() {
        return getInstance().dico;
    }

    public static GpsService gpsService(){
        return getInstance().gpsService;
    }

    public static void setConfig(Config conf){
        // Stamps the incoming config with the current time in milliseconds and the GPS service's
        // current myLocation before storing it; a null conf throws here.
        conf.setLastFetch(new Date().getTime(), gpsService().myLocation);
        getInstance().config = conf;
    }

    public static Config config(){
        return getInstance().config;
    }

    /*
     *   Services
     */

    public static SessionService session() {
        return getInstance().session;
    }

    public static InstallationManagerService installationManager(){
        return getInstance().installationManager;
    }

    /*
     *   Singleton creation
     */
    private static class SingletonHolder {
        private static final Services instance = new Services();
    }

}
