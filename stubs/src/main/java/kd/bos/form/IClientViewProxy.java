// Stand-in for the Kingdee Cosmic platform (host): a view's service that sends actions to the client.
package kd.bos.form;

public interface IClientViewProxy {
}
