// Stand-in for the Kingdee Cosmic platform (host): the org view service (its name serves as a query's algorithm key).
package kd.bos.servicehelper.org;

public class OrgViewServiceHelper {
}
