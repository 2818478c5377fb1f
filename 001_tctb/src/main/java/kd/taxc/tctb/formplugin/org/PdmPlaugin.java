/*
 * Declares a tree form plugin whose behavior all comes from AbstractTreePlugin, since it adds no
 * members.
 */
package kd.taxc.tctb.formplugin.org;

import kd.taxc.common.plugin.AbstractTreePlugin;

public class PdmPlaugin extends AbstractTreePlugin {

}
