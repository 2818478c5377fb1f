// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the events of a declaration/provision message
// (their lower-case names are the operation keys sent).
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQEvent {
    AUDIT, UNAUDIT
}
