// Stand-in for the operation log's operation types: the ones used here.
package kd.bos.eye.api.oplog;

public enum OpType {
    RESTART("restart");

    private final String typeDescription;

    OpType(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getTypeDescription() {
        return typeDescription;
    }
}
