// Stand-in for the memory checker's receiver: the checker does not run here, it holds the last status given.
package kd.bos.mservice.memory;

public class StatusReceiver {

    private static volatile NodeStatus status = NodeStatus.NORMAL;

    public static NodeStatus getStatus() {
        return status;
    }

    public static void setStatus(NodeStatus newStatus) {
        status = newStatus;
    }
}
