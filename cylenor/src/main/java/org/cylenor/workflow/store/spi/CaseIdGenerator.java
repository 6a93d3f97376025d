package org.cylenor.workflow.store.spi;

/**
 * The generator of case ids, work ids and path batches. Every id is unique in
 * this JVM and later ids sort after earlier ones as strings, so the latest path
 * batch is the greatest one.
 */
public class CaseIdGenerator {

    /**
     * The last value handed out: milliseconds since 1970 times 1000, plus a
     * counter within the millisecond.
     */
    private static long last = 0;

    /**
     * Return the next value as a string of fixed length.
     */
    private static synchronized String next() {
        long value = System.currentTimeMillis() * 1000;
        if (value <= last)
            value = last + 1;
        last = value;
        String digits = String.valueOf(value);
        StringBuffer sb = new StringBuffer();
        for (int i = digits.length(); i < 19; i++)
            sb.append('0');
        return sb.append(digits).toString();
    }

    /**
     * Return a new case id.
     */
    public String genCaseId() {
        return next();
    }

    /**
     * Return a new work id.
     */
    public String genWorkId() {
        return next();
    }

    /**
     * Return a new path batch for the paths that leave one work of the
     * specified activity together.
     *
     * @param packageId Id of the package
     * @param processId Id of the process
     * @param activityId Id of the source activity
     * @param caseId Id of the case
     */
    public String genWorkflowPathBatch(String packageId, String processId, String activityId,
            String caseId) {
        return next();
    }
}
