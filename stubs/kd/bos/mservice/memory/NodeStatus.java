// Stand-in for the memory checker's node status.
package kd.bos.mservice.memory;

public enum NodeStatus {
    NORMAL, QUARANTINE, STOP
}
