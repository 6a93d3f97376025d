package org.cylenor.workflow.impl.monitor;

/**
 * What the monitor decided for one arrival at a join: the source's batch
 * number, the join work, and whether the arrival is the first and the last of
 * its round. A failure leaves only the exception.
 */
public class MonitorEventResult {

    private Exception exception;

    private int batchNo;

    private String joinWorkID;

    private boolean first;

    private boolean last;

    /**
     * Construct the result of a failed event.
     *
     * @param exception The failure
     */
    public MonitorEventResult(Exception exception) {
        this.exception = exception;
    }

    /**
     * Construct the result of a handled event.
     *
     * @param batchNo The batch number of the source activity in the case, 0 without a row
     * @param joinWorkID The id of the join work, or <code>null</code>
     * @param first Is this the first arrival of its round?
     * @param last Is this the last arrival of its round?
     */
    public MonitorEventResult(int batchNo, String joinWorkID, boolean first, boolean last) {
        this.batchNo = batchNo;
        this.joinWorkID = joinWorkID;
        this.first = first;
        this.last = last;
    }

    /**
     * Return the failure of the event (an SQLException or another), or <code>null</code>.
     */
    public Exception getException() {
        return exception;
    }

    public int getBatchNo() {
        return batchNo;
    }

    public String getJoinWorkID() {
        return joinWorkID;
    }

    public boolean first() {
        return first;
    }

    public boolean last() {
        return last;
    }

    public String toString() {
        if (exception != null)
            return new StringBuffer("MonitorEventResult[exception=").append(exception).append("]")
                .toString();
        return new StringBuffer("MonitorEventResult[batchNo=").append(batchNo)
            .append(",joinWorkID=").append(joinWorkID).append(",first=").append(first)
            .append(",last=").append(last).append("]").toString();
    }
}
