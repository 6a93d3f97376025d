package org.cylenor.workflow.store.spi;

import com.bellalio.commons.store.Store;

import java.util.Date;
import java.util.List;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowProcess;

/**
 * The service provider interface of a case database. A registered instance is
 * a prototype: each service uses a clone with its own Store and SchemaContext.
 */
public interface SpiCaseDatabase extends Cloneable {

    /**
     * The path type of a dispatch.
     */
    public static final int PATH_DISPATCH = 502;

    /**
     * Return a copy of this prototype.
     */
    public Object clone() throws CloneNotSupportedException;

    public void setSchemaContext(SchemaContext schemaContext);

    public SchemaContext getSchemaContext();

    public void setStore(Store store);

    public Store getStore();

    /**
     * Prepare this database for use.
     *
     * @exception WorkflowException if the store can not be used
     */
    public void start() throws WorkflowException;

    /**
     * Return the generator of case, work and path batch ids.
     */
    public CaseIdGenerator getCaseIdGenerator();

    /**
     * Create a LIVE case of the specified process and return its id.
     *
     * @param participantId The participant the case is created for
     */
    public String createWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String participantId, String name, String description,
            Date expired, String postpone) throws WorkflowException;

    /**
     * Return the case of the specified process with the specified id, or <code>null</code>.
     */
    public WorkflowCase findWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String caseId) throws WorkflowException;

    /**
     * Return the live (LIVE or SUSPENDED) cases of the process for the participant.
     */
    public List findLiveWorkflowCases(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String participantId) throws WorkflowException;

    public void updateWorkflowCaseState(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String state) throws WorkflowException;

    /**
     * Delete the case with its works, paths and dispatch rows.
     */
    public void deleteWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase) throws WorkflowException;

    /**
     * Create a CREATED work of the specified activity and return its id.
     *
     * @param performer The performer, or <code>null</code> for the activity's
     *  Performer, else the case's participant
     */
    public String createWorkflowWork(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, WorkflowActivity activity,
            String performer, Date dispatchTime) throws WorkflowException;

    /**
     * Return the work with the specified id, or <code>null</code>.
     */
    public WorkflowWork findWorkflowWork(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String workId) throws WorkflowException;

    /**
     * Return the works of the case, oldest first, in one of the states.
     *
     * @param activityId Only the works of this activity, or <code>null</code> for all
     */
    public List findWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String activityId, String[] states)
            throws WorkflowException;

    /**
     * Return one page (20 works, pages from 1) of the performer's NEW and ACCEPTED
     * works in LIVE cases of the process, oldest first.
     *
     * @param workflowCase Only the works of this case, or <code>null</code> for all
     */
    public List findLiveWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String performer, int pageNumber)
            throws WorkflowException;

    public void updateWorkflowWorkState(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowWork work, String state) throws WorkflowException;

    /**
     * Return the work of the latest path that leads to the specified work, or <code>null</code>.
     */
    public WorkflowWork findPreviousWorkflowWork(WorkflowProcess process,
            WorkflowParticipant operator, UserTransaction ut, WorkflowWork work)
            throws WorkflowException;

    /**
     * Return the works that the latest path batch from the specified work leads to.
     */
    public List findNextWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowWork work) throws WorkflowException;

    /**
     * Record a path from one work to another.
     *
     * @param batch The path batch
     * @param type PATH_DISPATCH for a dispatch
     */
    public void createWorkflowPath(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, WorkflowWork fromWork,
            WorkflowWork toWork, String batch, int type) throws WorkflowException;
}
