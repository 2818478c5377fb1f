// Stand-in for the Kingdee Cosmic platform (host): a form plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
