// Stand-in for the service registry: the app id configured as -Dservice.<name>.appId.
package kd.bos.service.lookup;

public class ServiceLookup {

    public static String getServiceAppId(String service) {
        return System.getProperty("service." + service + ".appId");
    }
}
